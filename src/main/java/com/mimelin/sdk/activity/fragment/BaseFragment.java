/*
 * Gives the SDK's fragments shared navigation helpers that pass switching, replacing and removing
 * fragments to a BaseFragmentActivity host, plus a controller created on attach and a toast
 * helper. When the host is any other activity these helpers do nothing, and each fragment's root
 * view is made to consume all touches.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.mimelin.sdk.activity.BaseFragmentActivity;
import com.mimelin.sdk.controller.NormalController;

public class BaseFragment extends Fragment implements View.OnTouchListener {

    protected NormalController mNormalController;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created on every attach, so the controller is bound to the current activity and is null
        // until then.
        mNormalController = new NormalController(getActivity());
    }

    /**
     * 打开Fragment
     */
    protected void switchFragment(BaseFragment fg) {
        switchFragment(fg, false);
    }

    /**
     * 打开Fragment
     */
    protected void switchFragment(BaseFragment fg, boolean animate) {
        // A null target is ignored rather than passed to the activity.
        if (fg != null) {
            if (getActivity() instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) getActivity()).switchFragment(this, fg,
                        animate);
            }
        }
    }

    /**
     * 替换Fragment
     */
    protected void replaceFragment(BaseFragment fg) {
        replaceFragment(fg, false);
    }

    /**
     * 替换Fragment
     */
    protected void replaceFragment(BaseFragment fg, boolean animate) {
        if (fg != null) {
            if (getActivity() instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) getActivity()).replaceFragment(this,
                        fg, animate);
            }
        }
    }

    /**
     * 关闭Fragment
     */
    protected void dismissFragment() {
        // Removal defaults to animated, while the single-argument switch and replace default to no
        // animation.
        dismissFragment(true);
    }

    /**
     * 关闭Fragment
     */
    protected void dismissFragment(boolean animate) {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).removeFragment(animate);
        }
    }

    protected boolean isRootFragment() {
        if (getActivity() instanceof BaseFragmentActivity) {
            // True only when the host reports exactly one fragment; any other host type returns
            // false.
            return ((BaseFragmentActivity) getActivity()).getFragmentSize() == 1;
        }
        return false;
    }

    /**
     * 默认捕获返回键事件, true: 自行处理 false: 中断
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void showToast(String msg) {
        // Empty or null messages are skipped, and no toast is shown once the fragment has no
        // activity.
        if (!TextUtils.isEmpty(msg)) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the root view, so taps do not reach views lying
        // beneath this fragment.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setOnTouchListener(this);
    }
}
