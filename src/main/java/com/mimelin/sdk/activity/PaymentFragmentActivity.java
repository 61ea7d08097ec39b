/*
 * Each launch resets the static notification flags and checks login; initData then validates the
 * role and server IDs into AppConfig before the amount, custom parameter and isLeavePlatform are
 * bundled for the fragment. The first fragment is itself added to the back stack, so onBackPressed
 * treats a count of one as the root and asks whether to leave instead of popping it. A result
 * Intent carrying pay_result triggers the final EventDispatcher callback, and isLeavePlatform
 * decides whether leavePlatform is also called before finishing.
 */
package com.mimelin.sdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.openudid.DataVerification;
import com.mimelin.sdk.R;
import com.mimelin.sdk.errors.CodedSdkException;
import com.mimelin.sdk.activity.fragment.PaymentFragment;
import com.mimelin.sdk.activity.fragment.PaymentLandFragment;
import com.mimelin.sdk.activity.widget.GameDailog;
import com.mimelin.sdk.activity.widget.GameGuestPayWarningDialog;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.presenter.PaymentPresenter;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.common.EventDispatcher;

/**
 * 支付界面activity
 *
 * Hosts the payment fragment, in a portrait or landscape layout. It also reports the outcome
 * through EventDispatcher and collects pref_way and channels from the presenter callbacks.
 */
public class PaymentFragmentActivity extends BaseFragmentActivity implements
        PaymentPresenter.PrefWayListener {

    /**
     * Stays 0 when the intent has no money extra; it is put in the fragment's Bundle and passed
     * with every dispatch call.
     */
    private int money = 0;
    private boolean isLeavePlatform;
    private String customParameter;
    private String roleId;
    private String serverId;
    private Bundle bundle;
    private String channels;
    private String pref_way;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset these two static flags on every launch so that state from a previous payment does
        // not carry over.
        // 重置登录和支付的通知标记
        SdkConfig.isLoginNotified = false;
        SdkConfig.isPaymentNotified = false;
        setContentView(R.layout.pps_user_activity); // 加布局文件
        // When login is not finished, finish() only schedules the close and the method carries on,
        // so initData and the fragment setup still run.
        if (!com.iqiyi.gamesdk.account.AccountManager.getInstance().isLoginFinished()) { // 用户是否登录
            GeneraryUsing.showToast(
                    this,
                    getString(R.string.mimelin_payment_notlogin));
            this.finish();
        }

        initData();

        // The fragment receives only these three keys; roleId and serverId reach it through
        // AppConfig instead.
        bundle = new Bundle();

        bundle.putInt("money", money);
        bundle.putString("customParameter", customParameter);
        bundle.putBoolean("isLeavePlatform", isLeavePlatform);

        showPaymentFragment(bundle);

    }

    private void initData() {
        // getExtras() is used without a null check, so the launching intent must carry extras; the
        // string getters yield null for absent keys, while the others fall back to the defaults
        // given.
        isLeavePlatform = this.getIntent().getExtras().getBoolean("isLeavePlatform", false);
        money = this.getIntent().getExtras().getInt("money", 0);
        customParameter = this.getIntent().getExtras().getString("customParameter");
        roleId = this.getIntent().getExtras().getString("roleId");
        serverId = this.getIntent().getExtras().getString("serverId");

        try {
            // Validation happens first: an invalid roleId or serverId makes DataVerification throw one of the two
            // exceptions caught below. The toast and finish() follow, but onCreate still goes on
            // to build the fragment.
            DataVerification.verifyRoleId(roleId); // 验证roleId的合法性
            // setRoleId runs only after verifyRoleId returns, so a rejected roleId leaves the role
            // ID in AppConfig unchanged.
            com.mimelin.account.AppConfig.getInstance().setRoleId(roleId);

            // region 游戏多区服适配
            // Depending on EventDispatcher.isSplitMode(this), the server ID goes into one of two slots and the other
            // slot is cleared, so exactly one slot holds it.
            if (EventDispatcher.isSplitMode(this)) {
                com.mimelin.account.AppConfig.getInstance().setServerId("");
                // 验证serverId的合法性
                com.mimelin.account.AppConfig.getInstance().setDevServerId(DataVerification.verifyServerId(serverId));// 以明码传递服务器ID
            } else {
                // 验证serverId的合法性
                com.mimelin.account.AppConfig.getInstance().setServerId(DataVerification.verifyServerId(serverId));// 以明码传递服务器ID
                com.mimelin.account.AppConfig.getInstance().setDevServerId("");
            }
            // endregion

        } catch (com.mimelin.sdk.errors.DefaultSdkException e) {
            Log.e("PPSSDKPlatfrom", getString(R.string.mimelin_payment_roleid_invalid));

            GeneraryUsing.showToast(this, "payment:"
                    + getString(R.string.mimelin_payment_roleid_invalid));
            finish();
        } catch (CodedSdkException e) {
            Log.e("PPSSDKPlatfrom",
                    getString(R.string.mimelin_payment_serverid_invalid));
            GeneraryUsing.showToast(this, "payment:"
                    + getString(R.string.mimelin_payment_serverid_invalid));
            finish();
        }
    }

    /**
     * 通过管理Fragment的FragmentManager来确定有多少Fragment在活动的返回栈中
     * 如果多于一个，我们返回到栈的下一个Fragment；否则弹出退出支付的确认框
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragments = getSupportFragmentManager();
        if (fragments == null) {
            return;
        }
        // Because showPaymentFragment puts the first fragment on the back stack, a count of 1
        // means only that root fragment is showing; popping it would empty the container, so this
        // case asks about leaving instead.
        if (fragments.getBackStackEntryCount() > 1) {
            // 此处处理fragment中的返回按钮
            fragments.popBackStackImmediate();
        }else {

            PaymentPresenter presenterCtrl = new PaymentPresenter();
            // Codes "19", "20" and "21" are passed to GameActionController when the leave
            // dialog is shown, cancelled and confirmed.
            com.iqiyi.gamesdk.report.GameActionController.getInstance().reportPayClick(this, "19");
            // region 游戏层添加取消支付和离开平台支付
            GeneraryUsing.createPaymentDialog(PaymentFragmentActivity.this,
                    getResources().getString(R.string.mimelin_payment_logout_msg),
                        true, new GameDailog.MimeLinDialogListener() {
                        @Override
                        public void onclick() {
                            com.iqiyi.gamesdk.report.GameActionController.getInstance().reportEvent(
                                    PaymentFragmentActivity.this,
                                    "21", 0, "");
                            // When isLeavePlatform is set, leavePlatform() runs before every exit
                            // path: confirmed leave, success and failure.
                            if (isLeavePlatform) {
                                EventDispatcher.getInstance().leavePlatform();
                            }
                            PaymentFragmentActivity.this.finish();
                        }
                    }, new GameDailog.CancelListener() {
                    @Override
                    public void onCancel() {
                        com.iqiyi.gamesdk.report.GameActionController.getInstance().reportEvent(PaymentFragmentActivity.this,
                                "20", 0,
                                "");

                    }
                }

                );
            // endregion
        }
    }

    /**
     * Only a non-null data Intent is handled, and pay_result is read from its extras without a
     * null check, so the caller must set it; any value other than success, fail or cancel (case
     * ignored) does nothing and leaves the activity open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String result = data.getExtras().getString("pay_result");
            if (result.equalsIgnoreCase("success")) {
                // Success reports code 2 with the amount. Both "fail" and "cancel" report code 3
                // and show the same failure message.
                // region 游戏回调
                EventDispatcher.getInstance().dispatch(2, money);
                if (isLeavePlatform) {
                    EventDispatcher.getInstance().leavePlatform();
                }
                // endregion
                finish();

            } else if (result.equalsIgnoreCase("fail")) {
                // For failure, the dispatch, leavePlatform and report calls are deferred until the
                // user taps the dialog's button, not made when the result arrives.
                final String failedMsg = getResources().getString(
                        R.string.mimelin_payment_failed);
                GeneraryUsing.createMimeLinDialog(PaymentFragmentActivity.this,
                        failedMsg, false, new GameDailog.MimeLinDialogListener() {

                            @Override
                            public void onclick() {
                                // region 游戏回调
                                EventDispatcher.getInstance().dispatch(3, money);
                                if (isLeavePlatform) {
                                    EventDispatcher.getInstance().leavePlatform();
                                }
                                // endregion
                                // pref_way and channels come from the presenter callbacks below
                                // and are still null if those callbacks have not yet fired.
                                com.iqiyi.gamesdk.report.GameActionController.getInstance().reportPayFail(PaymentFragmentActivity.this, pref_way, channels, "5", failedMsg);
                                finish();
                            }
                        });

            } else if (result.equalsIgnoreCase("cancel")) {
                // A cancel is handled the same way as a failure: same message, dispatch code 3 and
                // reason code "5" sent to reportPayFail.
                final String failedMsg = getResources().getString(
                        R.string.mimelin_payment_failed);
                GeneraryUsing.createMimeLinDialog(PaymentFragmentActivity.this,
                        failedMsg, false, new GameDailog.MimeLinDialogListener() {
                            @Override
                            public void onclick() {
                                // region 游戏回调
                                EventDispatcher.getInstance().dispatch(3, money);
                                if (isLeavePlatform) {
                                    EventDispatcher.getInstance().leavePlatform();
                                }
                                // endregion
                                com.iqiyi.gamesdk.report.GameActionController.getInstance().reportPayFail(PaymentFragmentActivity.this, pref_way, channels, "5", failedMsg);
                                finish();
                            }
                        });

            }
        }
    }

    private boolean isLandScape() {
        Configuration config = getResources().getConfiguration();
        // Orientation is read from the current resources at call time; portrait and undefined both
        // count as not landscape.
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * guest 支付提示bind操作
     */
    private void showGuestPayBindDialog() {
        GameGuestPayWarningDialog dialog = new GameGuestPayWarningDialog(this,
                R.style.PPSProgressDialog);
        // Any exception from show() is swallowed, so a dialog that cannot be displayed is simply
        // not shown.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    private void showPaymentFragment(Bundle bundle) {

        // Both fragment variants get this activity as PrefWayListener and the same Bundle, and go
        // into the same container, so the rest of the activity does not depend on which one was
        // chosen.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (!isLandScape()) {
            PaymentFragment payFragment = new PaymentFragment();
            payFragment.setPrefWayListener(this);
            payFragment.setArguments(bundle);
            transaction.add(R.id.mimelin_fragment_container, payFragment);

        } else {
            PaymentLandFragment payLandFragment = new PaymentLandFragment();
            payLandFragment.setPrefWayListener(this);
            payLandFragment.setArguments(bundle);
            transaction.add(R.id.mimelin_fragment_container, payLandFragment);
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void getPrefWay(String prefWay) {
        // Only stores the value; it is read later by the reportPayFail calls in the fail and
        // cancel dialogs.
        pref_way = prefWay;
    }

    @Override
    public void getAllChannel(String channel) {
        // Same pattern as getPrefWay: the latest call wins and the value is used only in failure
        // reporting.
        channels = channel;
    }
}
