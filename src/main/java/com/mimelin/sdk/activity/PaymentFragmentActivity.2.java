package com.mimelin.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.iqiyi.gamesdk.account.AccountHolder;
import com.iqiyi.gamesdk.statistics.IqiyiStatistics;
import com.iqiyi.gamesdk.utils.text.StringUtils;
import com.mimelin.core.config.GameConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.exception.InvalidRoleIdException;
import com.mimelin.sdk.exception.InvalidServerIdException;
import com.mimelin.sdk.activity.fragment.PaymentFragment;
import com.mimelin.sdk.activity.fragment.PaymentLandFragment;
import com.mimelin.sdk.activity.widget.GameDailog;
import com.mimelin.sdk.activity.widget.GameGuestPayWarningDialog;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.presenter.PaymentPresenter;
import com.mimelin.sdk.utils.platform.ApiUrlConfig;
import com.mimelin.sdk.utils.platform.EventDispatcher;

/**
 * 支付界面activity
 *
 */

public class PaymentFragmentActivity extends BaseFragmentActivity implements PaymentPresenter.PrefWayListener {

	private int money = 0;
	private String customParameter;
	private boolean isLeavePlatform;
	private Bundle bundle;

	private String roleId;
	private String serverId;

	private String pref_way;
	private String channels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 重置登录和支付的通知标记
		ApiUrlConfig.isLoginNotified = false;
		ApiUrlConfig.isPaymentNotified = false;

		setContentView(R.layout.pps_user_activity); // 加布局文件
		if (!AccountHolder.getInstance().isLogin()) {
			GeneraryUsing.showToast(this, getString(R.string.mimelin_payment_notlogin));
			finish();
		}

		initData();
		bundle = new Bundle();
		bundle.putInt("money", money);
		bundle.putString("customParameter", customParameter);
		bundle.putBoolean("isLeavePlatform", isLeavePlatform);

		showPaymentFragment(bundle);

	}

	private void initData() {
		isLeavePlatform = getIntent().getExtras().getBoolean("isLeavePlatform", false);
		money = getIntent().getExtras().getInt("money", 0);
		customParameter = getIntent().getExtras().getString("customParameter");
		roleId = getIntent().getExtras().getString("roleId");
		serverId = getIntent().getExtras().getString("serverId");
		try {
			StringUtils.checkRoleId(roleId); // 验证roleId的合法性
			GameConfig.getInstance().setRoleId(roleId);
			// region 游戏多区服适配
			if (EventDispatcher.isZoneServerEnabled(this)) {
				GameConfig.getInstance().setServerId("");
				GameConfig.getInstance().setZoneServerId(StringUtils.checkServerId(serverId));// 验证serverId的合法性
			} else {
				GameConfig.getInstance().setServerId(StringUtils.checkServerId(serverId));// 验证serverId的合法性
				GameConfig.getInstance().setZoneServerId("");
			}
			// endregion
		} catch (InvalidRoleIdException e) {
			Log.e("PPSSDKPlatfrom", getString(R.string.mimelin_payment_roleid_invalid));
			GeneraryUsing.showToast(PaymentFragmentActivity.this,
					"payment:" + getString(R.string.mimelin_payment_roleid_invalid));
			finish();
		} catch (InvalidServerIdException e) {
			Log.e("PPSSDKPlatfrom", getString(R.string.mimelin_payment_serverid_invalid));
			GeneraryUsing.showToast(PaymentFragmentActivity.this,
					"payment:" + getString(R.string.mimelin_payment_serverid_invalid));
			finish();
		}
	}

	/**
	 * 通过管理Fragment的FragmentManager来确定有多少Fragment在活动的返回栈中
	 * 如果多于一个，我们返回到栈的下一个Fragment；否则弹出退出支付的确认框
	 */
	@Override
	public void onBackPressed() {
		FragmentManager manager = getSupportFragmentManager();
		if (manager != null) {
			if (manager.getBackStackEntryCount() > 1) {
				manager.popBackStackImmediate();
			} else {
				new PaymentPresenter();
				IqiyiStatistics.getInstance().sendPageEvent(this, "19");
				String msg = getResources().getString(R.string.mimelin_payment_logout_msg);
				// region 游戏层添加取消支付和离开平台支付
				GeneraryUsing.createPaymentDialog(this, msg, true, new GameDailog.MimeLinDialogListener() {
					@Override
					public void onclick() {
						IqiyiStatistics.getInstance().sendClickEvent(PaymentFragmentActivity.this, "21", 0, "");

						if (isLeavePlatform) {
							EventDispatcher.getInstance().notifyLeavePlatform();
						}
						finish();

					}
				}, new GameDailog.CancelListener() {
					@Override
					public void onCancel() {
						IqiyiStatistics.getInstance().sendClickEvent(PaymentFragmentActivity.this, "20", 0, "");
					}
				});
				// endregion
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String payResult = data.getExtras().getString("pay_result");
			if (payResult.equalsIgnoreCase("success")) {
				// region 游戏回调
				EventDispatcher.getInstance().notifyPaymentResult(2, money);
				if (isLeavePlatform) {
					EventDispatcher.getInstance().notifyLeavePlatform();
				}
				// endregion
				finish();
			} else if (payResult.equalsIgnoreCase("fail")) {
				final String failMsg = getResources().getString(R.string.mimelin_payment_failed);
				GeneraryUsing.createMimeLinDialog(this, failMsg, false, new GameDailog.MimeLinDialogListener() {

					@Override
					public void onclick() {
						// region 游戏回调
						EventDispatcher.getInstance().notifyPaymentResult(3, money);
						if (isLeavePlatform) {
							EventDispatcher.getInstance().notifyLeavePlatform();
						}
						// endregion
						IqiyiStatistics.getInstance().sendPayEvent(PaymentFragmentActivity.this, pref_way, channels, "5", failMsg);
						finish();

					}
				});
			} else if (payResult.equalsIgnoreCase("cancel")) {
				final String failMsg = getResources().getString(R.string.mimelin_payment_failed);
				GeneraryUsing.createMimeLinDialog(this, failMsg, false, new GameDailog.MimeLinDialogListener() {

					@Override
					public void onclick() {
						// region 游戏回调
						EventDispatcher.getInstance().notifyPaymentResult(3, money);
						if (isLeavePlatform) {
							EventDispatcher.getInstance().notifyLeavePlatform();
						}
						// endregion
						IqiyiStatistics.getInstance().sendPayEvent(PaymentFragmentActivity.this, pref_way, channels, "5", failMsg);
						finish();

					}
				});
			}
		}
	}

	private boolean isLandScape() {
		return getResources().getConfiguration().orientation == 2;
	}

	/**
	 * guest 支付提示bind操作
	 */
	private void showGuestPayBindDialog() {
		GameGuestPayWarningDialog dialog = new GameGuestPayWarningDialog(this, R.style.PPSProgressDialog);
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	private void showPaymentFragment(Bundle arguments) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		if (!isLandScape()) {
			PaymentFragment mFragment = new PaymentFragment();
			mFragment.setPrefWayListener(this);
			mFragment.setArguments(arguments);
			mFragmentTransaction.add(R.id.mimelin_fragment_container, mFragment);
		} else {
			PaymentLandFragment mFragment = new PaymentLandFragment();
			mFragment.setPrefWayListener(this);
			mFragment.setArguments(arguments);
			mFragmentTransaction.add(R.id.mimelin_fragment_container, mFragment);
		}
		mFragmentTransaction.addToBackStack(null);
		mFragmentTransaction.commit();
	}

	@Override
	public void getPrefWay(String prefWay) {
		this.pref_way = prefWay;
	}

	@Override
	public void getAllChannel(String ch) {
		this.channels = ch;

	}
}
