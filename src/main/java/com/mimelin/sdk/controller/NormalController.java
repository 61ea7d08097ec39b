/*
 * Manages one FragmentActivity's fragment container, loading dialog and back navigation, and runs
 * an app update check once per process. Fragments are hidden, shown, added or replaced in
 * R.id.mimelin_fragment_container through the activity's support FragmentManager. Back actions pop
 * that manager's back stack, or finish the activity when the stack is empty. Each controller
 * reuses one LoadingDialog across showLoading calls. The update flag is static, so after the first
 * check has started, later updateAppVersion calls from any controller only register their
 * listener.
 */
package com.mimelin.sdk.controller;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.LoadingDialog;
import com.mimelin.sdk.service.AppUpdateManager;
import com.mimelin.sdk.utils.config.SdkConfig;

public class NormalController {

    protected FragmentManager fragmentManager;
    private FragmentActivity activity;
    private LoadingDialog loadingDialog;
    private static final String LOADING_TAG = "loading";
    /**
     * Set once a check is started, never cleared in this class, and shared by all instances.
     */
    private static boolean isUpdate = false;

    public static boolean isCheckUpdate() {
        return isUpdate;
    }

    public NormalController(FragmentActivity activity) {
        this.activity = activity;
        fragmentManager = activity.getSupportFragmentManager();
    }

    /**
     * An empty message shows nothing. Any exception from showing or dismissing the dialog is
     * swallowed, so a failure here leaves no trace.
     */
    public void showLoading(final int id, final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog();
            }
            loadingDialog.setLoadingMessage(msg);
            if (!loadingDialog.isAdded()) {
                if (fragmentManager != null) {
                    loadingDialog.show(fragmentManager, LOADING_TAG);
                }
            } else {
                // When the dialog is already added, it is dismissed and pending transactions are
                // run so the dismissal takes effect before isAdded is checked again; the dialog is
                // then shown with the new text.
                dimissLoading();
                fragmentManager.executePendingTransactions();
                loadingDialog.setLoadingMessage(msg);
                if (!loadingDialog.isAdded()) {
                    loadingDialog.show(fragmentManager, LOADING_TAG);
                }
            }
        } catch (Exception e) {
        }
    }

    public void dimissLoading() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void switchFragment(Fragment pf, Fragment cf) {
        switchFragment(pf, cf, false);
    }

    /**
     * If cf is new, pf is hidden and cf is added to the container, with a back-stack entry only
     * when isAdd is set. If cf is already added, pf is hidden, cf is shown and isAdd has no
     * effect. commitAllowingStateLoss lets this run after the activity has saved its state, at the
     * cost that the change may be lost on restore.
     */
    public void switchFragment(Fragment pf, Fragment cf, boolean isAdd) {
        if (fragmentManager != null) {
            FragmentTransaction mTransaction = fragmentManager.beginTransaction();
            if (!cf.isAdded()) {
                mTransaction.hide(pf);
                mTransaction.add(R.id.mimelin_fragment_container, cf);
                if (isAdd) {
                    mTransaction.addToBackStack(null);
                }
            } else {
                mTransaction.hide(pf).show(cf);
            }
            mTransaction.commitAllowingStateLoss();
        }
    }


    public void replaceFragment(Fragment pf, Fragment cf) {
        replaceFragment(pf, cf, false);
    }

    /**
     * Whatever is in the container is replaced by cf. With isAdd, a later back press pops this
     * replacement.
     */
    public void replaceFragment(Fragment pf, Fragment cf, boolean isAdd) {
        if (fragmentManager != null) {
            FragmentTransaction mTransaction = fragmentManager.beginTransaction();
            mTransaction.replace(R.id.mimelin_fragment_container, cf);
            if (isAdd) {
                mTransaction.addToBackStack(null);
            }
            mTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Behaves the same as onBackPressed. With an empty back stack the activity finishes; otherwise
     * the top entry is popped at once, before the call returns.
     */
    public void removeFragment() {
        if (fragmentManager.getBackStackEntryCount() == 0) {
            activity.finish();
        } else {
            fragmentManager.popBackStackImmediate();
        }
    }

    public void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() == 0) {
            activity.finish();
        } else {
            fragmentManager.popBackStackImmediate();
        }
    }

    /**
     * Returns 10 when a check is started now or was started earlier, and 9 when SdkConfig disables
     * checks. In the disabled case the flag stays false, so a later call reads the setting again.
     * The check runs on the UI thread, while isUpdate is set on the calling thread right after the
     * check is posted.
     */
    public static int updateAppVersion(final Activity activity, final UpdateAppCallBackListener<Integer> callBackListener) {
        int code = 10;
        if (!isUpdate) {
            if (SdkConfig.isCheckUpdateEnabled()) {
                GameLog.log_i("updateAppVersion");
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AppUpdateManager.getInstance().checkAndUpgrade(activity, callBackListener);
                    }
                });
                isUpdate = true;
            } else {
                code = 9;
            }
        } else {
            AppUpdateManager.getInstance().setResultCallback(callBackListener);
        }
        return code;
    }

    /**
     * Handed to AppUpdateManager on every updateAppVersion call except when checks are disabled.
     */
    public interface UpdateAppCallBackListener<T> {
        public void asynCallBack(int state, T t2);
    }

}
