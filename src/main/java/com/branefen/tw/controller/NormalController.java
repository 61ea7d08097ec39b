/*
 * Manages fragments and a loading dialog for one FragmentActivity. Fragments live in
 * R.id.mimelin_fragment_container and are swapped by hiding and showing or by replacing. Back
 * navigation pops the back stack or finishes the activity when the stack is empty. The constructor
 * takes the activity's support FragmentManager at once, so it needs a non-null activity.
 */
package com.branefen.tw.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.mimelin.sdk.activity.widget.LoadingDialog;
import com.mimelin.sdk.R;

public class NormalController {
    private static final String LOADING_TAG = "loading";

    public interface UpdateAppCallBackListener<T> {
        void asynCallBack(int type, T t);
    }
    private static boolean isUpdate = false;
    public static boolean isCheckUpdate(){
        return isUpdate;
    }
    private FragmentActivity activity;
    protected FragmentManager fragmentManager;

    public NormalController(FragmentActivity activity) {
        super();
        this.activity = activity;
        fragmentManager = activity.getSupportFragmentManager();
    }

    /**
     * A null or empty msg shows nothing. The dialog is created lazily and reused across calls.
     */
    public void showLoading(int resId, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog();
            }
            loadingDialog.setLoadingMessage(msg);
            if (!loadingDialog.isAdded()) {
                loadingDialog.show(fragmentManager, LOADING_TAG);
            } else {
                // When the dialog is already added, it is dismissed and shown again so the new
                // text is displayed.
                dimissLoading();
                loadingDialog.setLoadingMessage(msg);
                loadingDialog.show(fragmentManager, LOADING_TAG);
            }
        }
    }

    public void dimissLoading() {
        // Exceptions from dismiss are printed and swallowed, so callers may call this whether or
        // not the dialog is showing.
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first switch hides fromFragment and adds toFragment; later switches only hide and show,
     * so both fragments keep their views and state. No back-stack entry is added.
     */
    public void switchFragment(Fragment fromFragment, Fragment toFragment) {
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!toFragment.isAdded()) {
                transaction.hide(fromFragment);
                transaction.add(R.id.mimelin_fragment_container, toFragment);
            } else {
                transaction.hide(fromFragment).show(toFragment);
            }
            // commitAllowingStateLoss avoids IllegalStateException after onSaveInstanceState, at
            // the cost of losing this change if the activity state is restored.
            transaction.commitAllowingStateLoss();
        }
    }
    public void replaceFragment(Fragment fromFragment, Fragment toFragment) {
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace removes whatever fragments the container holds and adds toFragment, without
            // adding a back-stack entry.
            transaction.replace(R.id.mimelin_fragment_container, toFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    private LoadingDialog loadingDialog;

    public void removeFragment() {
        // popBackStackImmediate runs the pop synchronously; with an empty stack the whole activity
        // finishes instead.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            activity.finish();
        } else {
            fragmentManager.popBackStackImmediate();
        }
    }

    public void onBackPressed() {
        if(fragmentManager.getBackStackEntryCount() == 0){
            activity.finish();
        }else{
            fragmentManager.popBackStackImmediate();
        }
    }

}
