/*
 * Hosts one of several SDK flows, chosen by the integer "type" extra of the launch intent. These
 * include the login screens, the update check, the bind and phone-verify prompts, address
 * deletion, the exit guide, ID checks before in-game payment, VIP launch results, and the
 * pay-for-game and parental-lock dialogs. onCreate keeps the type in a field and either puts a
 * fragment in the container or opens a dialog. Most flows end in finish, called from an async
 * callback or a dismiss listener. The payment flow stores the order fields from the extras so that
 * later callbacks can open payment with them.
 */
package com.mimelin.sdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.callback.Callback;
import com.iqiyi.gamesdk.callback.Listener;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.fragment.AutoLoginFragment;
import com.mimelin.sdk.activity.fragment.BaseFragment;
import com.mimelin.sdk.activity.fragment.GameBindPromptFragment;
import com.mimelin.sdk.activity.fragment.GamePhoneVerifyPromptFragment;
import com.mimelin.sdk.activity.fragment.IqiyiAuthorizedLoginFragment;
import com.mimelin.sdk.activity.fragment.LoginViewFragment;
import com.mimelin.sdk.activity.fragment.MimeLinSliderAddressFragment;
import com.mimelin.sdk.activity.fragment.PhoneLoginFragment;
import com.mimelin.sdk.activity.fragment.VipInPayFragment;
import com.mimelin.sdk.activity.widget.GameDailog;
import com.mimelin.sdk.activity.widget.GameIDVerifiedDialog;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.activity.widget.LoadingAlertDialog;
import com.mimelin.sdk.activity.widget.PPSExitDialog;
import com.mimelin.sdk.activity.widget.ProgressDialog;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.controller.EventController;
import com.mimelin.sdk.controller.GameController;
import com.mimelin.sdk.controller.NormalController;
import com.mimelin.sdk.data.ExitInfo;
import com.mimelin.sdk.gameui.AutoLoginErrorDialog;
import com.mimelin.sdk.gameui.GameStartupAuth;
import com.mimelin.sdk.gameui.ParentLockDialog;
import com.mimelin.sdk.gameui.PayForGameDialog;
import com.mimelin.sdk.utils.common.EventDispatcher;
import com.mimelin.sdk.utils.config.SdkConfig;

/**
 * Implements the skip listener so the GameIDVerifiedDialog it opens can call back skipVerify or
 * finishVerify.
 */
public class PPSUserActivity extends BaseFragmentActivity implements GameIDVerifiedDialog.IdVerifiedCanSkipListener {

	/**
	 * Values of the "type" extra; onCreate switches on it, and onActivityBackPressed compares it
	 * against BINDDIALOG, BINDACCOUNT and ARGEEMENT.
	 */
	public final static int LOGIN = 1;
	public final static int BINDDIALOG = 2;
	public final static int BINDACCOUNT = 3;
	public final static int ARGEEMENT = 4;
	public final static int CHECKUPDATE = 5;
	public final static int AUTOLOAGINDIALOG = 6; // 自动登录
	public final static int GUEST = 16; // 绑定提示
	public final static int DELETE_USER_ADDRESS = 19;
	public final static int CHECKIDVERIFIEDFORPAY = 20; // 游戏中支付 检测是否
														// 需要验证身份证
	public final static int IDVERIFY = 26; // 实名验证
	public final static int PHONE_VERIFY = 27; // 手机验证

	/**
	 * Replaced in onCreate by the intent's "type" extra and read again when back is pressed.
	 */
	private int type = 1;
	public final static int PHONE_LOGIN = 0;
	public final static int AUTHLOGIN = 9; // 授权登录
	public final static int AUTHCOOKIELOGIN = 11;
	public final static int GAMEEXIT = 8; // 游戏退出
	public final static int VIP_LAUNCH_CHECK_RESULT = 31; // VIP牵引检测结果
	public final static int VIP_PAY_FOR_GAME = 32; // 游戏付费弹窗
	public final static int PARENT_CONTROL_TIP = 33;
	public final static int VIP_IN_PAY = 34;
	/**
	 * onActivityResult pairs request 1024 with result 2048, and request 1025 with result 2049
	 * (activation succeeded) or 2050 (account changed).
	 */
	public final static int REQUEST_CODE_FOR_VIP_IN_PAY = 1024;
	public final static int RESULT_CODE_FOR_VIP_IN_PAY = 2048;
	public final static int REQUEST_CODE_FOR_VIP_LAUNCH_FAIL_IN_PAY = 1025;
	public final static int RESULT_CODE_FOR_VIP_LAUNCH_FAIL_IN_PAY_SUCCESS = 2049;
	public final static int RESULT_CODE_FOR_VIP_LAUNCH_CHANGE_ACCOUNT = 2050;
	/**
	 * Points at the most recently created instance; it is set in onCreate.
	 */
	public static PPSUserActivity instance = null;
	public static int switch_type = -1;

	/**
	 * Filled only in the CHECKIDVERIFIEDFORPAY case and passed unchanged to every
	 * openPaymentActivity call below; if the extras lack them they stay 0 or null.
	 */
	private int money;
	private String serverId;
	private String roleId;
	private String developerInfo;
	/**
	 * Created in checkIdVerifiedCloudSettingsForPay; the pay-check callbacks dismiss it, so they
	 * are reached only after it exists.
	 */
	private ProgressDialog dialog;
	/**
	 * Read once before the async check so that both failure callbacks can show the same text.
	 */
	private String netTimeOutMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.pps_user_activity);
		Bundle data = getIntent().getExtras();
		// getInt returns 0 for a missing key, so an intent without "type" falls into the
		// PHONE_LOGIN case; a value with no case adds nothing to the layout.
		type = data.getInt("type");
		switch (type) {
		case PHONE_LOGIN:
			phoneLogin();
			break;
		case LOGIN:
			// 初始化布局
			LoginViewFragment loginpageview = new LoginViewFragment();
			Bundle loginBundle = new Bundle();
			loginBundle.putString("from",
					getIntent().getStringExtra("from"));
			loginpageview.setArguments(loginBundle);
			switchFragment(null, loginpageview, true);
			break;
		case AUTHLOGIN:
			authLogin();
			break;
		case CHECKUPDATE:
			updateAppVersion();
			break;
		case AUTOLOAGINDIALOG:
			switchFragment(null, new AutoLoginFragment(), false);
			break;
		case GUEST:
			switchFragment(null, new GameBindPromptFragment(), true);
			break;
		case DELETE_USER_ADDRESS:
			deleteUserAddress();
			break;
		case GAMEEXIT:
			getExitGuide();// 获取游戏退出信息
			break;
		case CHECKIDVERIFIEDFORPAY:
			// The fields keep their defaults when the extras are absent, and the check still runs.
			Bundle paybundle = getIntent().getExtras();
			if (paybundle != null) {
				money = paybundle.getInt("money");
				serverId = paybundle.getString("serverId");
				roleId = paybundle.getString("roleId");
				developerInfo = paybundle.getString("developerInfo");
			}
			checkIdVerifiedCloudSettingsForPay();
			break;
		case IDVERIFY:
			// Where the login prompt may be skipped (as its close does), a prompt shown within the
			// interval counts as passed; where it is required, it shows at every sign-in. The
			// activity finishes before event 203 is dispatched.
			if (SdkConfig.canSkipLoginVerify()
					&& !AccountManager.getInstance().isIdVerifyExpired(this)) {
				UserInfo userInfo = AccountManager.getInstance()
						.getUserSession();
				AccountManager.getInstance().setIdVerifyPassed(true);
				finish();
				EventDispatcher.getInstance().dispatch(203, userInfo);
			} else {
				showIDVerifiedDialog(2);
			}
			break;
		case PHONE_VERIFY:
			// Clears the passed flag before the prompt, so verification only counts if it passes
			// again in this flow.
			AccountManager.getInstance().setPhoneVerifyPassed(false);
			GamePhoneVerifyPromptFragment gamePhoneVerifyPromptFragment = new GamePhoneVerifyPromptFragment();
			Bundle phoneVerifyBundle = new Bundle();
			phoneVerifyBundle.putBoolean("needPhoneVerify",
					getIntent().getBooleanExtra("needPhoneVerify", true));
			gamePhoneVerifyPromptFragment.setArguments(phoneVerifyBundle);
			switchFragment(null, gamePhoneVerifyPromptFragment, true);
			break;
		case VIP_LAUNCH_CHECK_RESULT:
			showVipLaunchResultDialog();
			break;
		case VIP_PAY_FOR_GAME:
			showPayForGameDialog();
			break;
		case PARENT_CONTROL_TIP:
			showParentControlDialog();
			break;
		case VIP_IN_PAY:
			Bundle vipInPayBundle = new Bundle();
			vipInPayBundle.putString("entrance", getIntent()
					.getStringExtra("entrance"));
			vipInPayBundle.putString("from",
					getIntent().getStringExtra("from"));
			VipInPayFragment vipInPayFragment = new VipInPayFragment();
			vipInPayFragment.setArguments(vipInPayBundle);
			switchFragment(null, vipInPayFragment, true);
			break;
		}
	}

	@Override
	protected void onActivityBackPressed() {
		// A stacked fragment is popped first; at the root only the bind and agreement types close,
		// so back does nothing for the other types.
		if (getFragmentSize() > 1) {
			removeCurrentFragmentDirectly();
		} else {
			if (type == BINDDIALOG || type == BINDACCOUNT || type == ARGEEMENT) {
				finish();
			}
		}
	}

	@Override
	protected int getFragmentContainerResId() {
		return R.id.mimelin_fragment_container;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The current fragment is taken before the super call and handed the result directly, and
		// this activity then does its own request-code handling.
		BaseFragment fragment = getCurrentFragment();
		super.onActivityResult(requestCode, resultCode, data);
		if (null != fragment) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
		// Turns the nested VIP payment success (2048) into code 2049 for this activity's own
		// caller, then closes.
		if (requestCode == REQUEST_CODE_FOR_VIP_IN_PAY
				&& resultCode == RESULT_CODE_FOR_VIP_IN_PAY) {
			setResult(RESULT_CODE_FOR_VIP_LAUNCH_FAIL_IN_PAY_SUCCESS);
			finish();
		}

		if (requestCode == REQUEST_CODE_FOR_VIP_LAUNCH_FAIL_IN_PAY) {
			if (resultCode == RESULT_CODE_FOR_VIP_LAUNCH_FAIL_IN_PAY_SUCCESS) {
				finish();
				ToastGame.makeText(this,
						getString(R.string.iqiyigame_vip_active_success),
						Toast.LENGTH_SHORT).show();
			} else if (resultCode == RESULT_CODE_FOR_VIP_LAUNCH_CHANGE_ACCOUNT) {
				// 给切换账号情况
				finish();
			} else {
				// Any other result for request 1025, including a cancel, shows the failure toast
				// and keeps the activity open.
				ToastGame.makeText(this,
						getString(R.string.iqiyigame_vip_active_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/*************************** 升级更新 **************************************/
	/**
	 * 版本更新UI
	 */
	private void updateAppVersion() {
		// Debug mode follows the isDebug string resource, compared to "true" without regard to
		// case.
		if (getString(R.string.isDebug).equalsIgnoreCase("true")) {
			SdkConfig.setDebugMode(true);
		} else {
			SdkConfig.setDebugMode(false);
		}
		NormalController.updateAppVersion(PPSUserActivity.this,
				new NormalController.UpdateAppCallBackListener() {

					@Override
					public void asynCallBack(int errorcode, Object data) {
						handleUpdateResult(errorcode, (Integer) data);
					}

					public void handleUpdateResult(final int errorcode, Integer data) {
						// 结果为 16 或 17 时不在这里 finish
						if (errorcode != 16 && data.intValue() != 17) {
							PPSUserActivity.this.finish();
						}
					}
				});
	}

	/*************************** 游戏退出 **************************************/

	private void getExitGuide() {
		// The loading dialog is shown only after the request has started and its cancel listener
		// is set.
		final LoadingAlertDialog loadingDialog = new LoadingAlertDialog(this);
		EventController.getExitInfo(new EventController.EventControllerListener() {

			@Override
			public void onSuccess(Object data) {
				onExitInfo((ExitInfo) data);
			}

			public void onExitInfo(final ExitInfo exitInfo) {
				// Both outcomes dismiss the loading dialog, skip the exit dialog if the activity
				// is already finishing, and build it on the UI thread.
				loadingDialog.dismiss();
				if (!PPSUserActivity.this.isFinishing()) {
					PPSUserActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							PPSExitDialog dia = new PPSExitDialog(
									PPSUserActivity.this, R.style.PPSExitDialog);
							// Closing the exit dialog in any way ends this activity.
							dia.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									GameLog.log_i("ExitDialog Dismiss");
									PPSUserActivity.this.finish();
								}
							});
							// The success path passes the fetched info with true; the failure path
							// passes null with false.
							dia.setActivity(PPSUserActivity.this, exitInfo,
									true);
							dia.show();
						}
					});
				}
			}

			@Override
			public void onFailed(String message) {
				loadingDialog.dismiss();
				if (!PPSUserActivity.this.isFinishing()) {
					PPSUserActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							PPSExitDialog dia = new PPSExitDialog(
									PPSUserActivity.this, R.style.PPSExitDialog);
							dia.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									GameLog.log_i("ExitDialog Dismiss");
									PPSUserActivity.this.finish();
								}
							});
							dia.setActivity(PPSUserActivity.this, null, false);
							dia.show();
						}
					});
				}
			}

		});
		// Cancelling the loading dialog ends the activity and logs the user out.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				PPSUserActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PPSUserActivity.this.finish();
						AccountManager.getInstance().logout();
					}
				});
			}
		});
		loadingDialog.show();
	}

	/**
	 * 极速登录
	 */
	private void extremeLoginWay() {
		final LoadingAlertDialog loadingDialog = new LoadingAlertDialog(this);
		loadingDialog.show();
		// Extreme login runs only when the cloud settings load reports true and
		// SdkConfig.extremeLoginEnabled is set; any other outcome falls back to authorized login.
		UserInfo.getInstance().loadCloudSettings(this, new Listener<Boolean>() {

			@Override
			public void onSuccess(Boolean data) {
				if (data && SdkConfig.extremeLoginEnabled) {
					// 极速登录
					extremeLogin(loadingDialog);
				} else {
					loadingDialog.dismiss();
					// 授权登录
					authLogin();
				}
			}

			@Override
			public void onError(String message) {
				loadingDialog.dismiss();
				// 授权登录
				authLogin();
			}
		});

	}

	private void extremeLogin(final LoadingAlertDialog loadingDialog) {
		// Reports the login way with the same "2" that is passed to loginByPhone.
		GameActionController.getInstance().reportLoginWay(PPSUserActivity.this,
				"2", "");
		AccountManager.getInstance().loginByPhone(PPSUserActivity.this, "2",
				"", new Callback<Boolean>() {

					@Override
					public void onSuccess(Boolean result) {
						// Success finishes only while the loading dialog is still showing; if it
						// was already closed, the activity stays.
						if (null != loadingDialog && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							finish();
						}
					}

					@Override
					public void onFailure(String message) {
						if (null != loadingDialog && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// Any phone-login failure falls back to the authorized login fragment.
						authLogin();
					}
				});
	}

	/**
	 * 手机登录
	 */
	private void phoneLogin() {
		// 初始化布局
		PhoneLoginFragment phoneLoginFragment = new PhoneLoginFragment();
		Bundle phoneLoginBundle = new Bundle();
		phoneLoginBundle.putString("from",
				getIntent().getStringExtra("from"));
		phoneLoginFragment.setArguments(phoneLoginBundle);
		switchFragment(null, phoneLoginFragment, true);
	}

	/**
	 * 授权登录
	 */
	private void authLogin() {
		// Used both for the AUTHLOGIN type and as the fallback after extreme login fails.
		switchFragment(null, new IqiyiAuthorizedLoginFragment(), false);
	}

	/**
	 * 删除用户收获地址
	 */
	private void deleteUserAddress() {
		// The confirm listener sets the deletion flags and finishes; the dismiss listener also
		// finishes.
		GeneraryUsing
				.createDeleteAddressDialog(
						this,
						getResources()
								.getString(
										R.string.slidebar_user_center_address_delete_inquiry),
						true,
						"取消",
						getString(R.string.payment_dialog_exit_exit),
						new GameDailog.MimeLinDialogListener() {

							@Override
							public void onclick() {
								// These static flags tell MimeLinSliderAddressFragment that the
								// deletion was confirmed. The dismiss listener below also
								// finishes, so any close ends the activity.
								MimeLinSliderAddressFragment.saveOrUpdatePass = true;
								MimeLinSliderAddressFragment.isDeleteBtnClick = true;
								finish();
							}
						}, new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								// Finishing here does not set the deletion flags, so the deletion
								// counts as confirmed only when onclick ran first.
								finish();
							}
						});
	}

	/************************ 游戏内支付, 验证身份证 *********************************/

	/**
	 * 游戏内支付, 验证身份证
	 */
	private void checkIdVerifiedCloudSettingsForPay() {
		// Without a network it shows a toast, cancels the pending dispatch and finishes before any
		// dialog is created.
		if (!NetworkUtils.isNetworkAvailable(PPSUserActivity.this)) {
			GeneraryUsing.showToast(PPSUserActivity.this,
					getString(R.string.net_fail));
			EventDispatcher.getInstance().cancel();
			finish();
			return;
		}

		// The progress dialog can't be cancelled or closed by an outside touch, so only the
		// callbacks below can dismiss it.
		dialog = ProgressDialog.createDialog(this,
				R.layout.mimelin_loading_progress);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setMessage("");
		dialog.show();

		netTimeOutMsg = this.getString(R.string.net_time_out);
		// The Boolean result is not read; every success goes on to judgeIfVerifyID.
		AccountManager.getInstance().checkIdVerified(this,
				new Callback<Boolean>() {

					@Override
					public void onSuccess(Boolean result) {
						judgeIfVerifyID();
					}

					@Override
					public void onFailure(String message) {
						dialog.dismiss();
						GeneraryUsing.showToast(PPSUserActivity.this,
								netTimeOutMsg);
						EventDispatcher.getInstance().cancel();
						finish();
					}
				});
	}

	/**
	 * 判断是否需要验证
	 */
	private void judgeIfVerifyID() {
		// If either flag is set the ID card info is fetched; only when both are off does payment
		// open at once (true/false or false/true both fetch, false/false pays).
		if (SdkConfig.idVerifyForPayEnabled) { // 如果支付页开启了验证身份证,
												// 那么需要请求一下身份证接口看是否通过
			getIdVerifiedForPay();
		} else {
			if (SdkConfig.idVerifyEnabled) { // 账号中心开启了验证身份证
				getIdVerifiedForPay();
			} else { // 支付页没开启，账号中心没开启
				dialog.dismiss();
				GameController.getInstance().openPaymentActivity(this, money,
						serverId, roleId, developerInfo);
				finish();
			}

		}

	}

	/**
	 * 获取是否需要验证
	 */
	private void getIdVerifiedForPay() {
		// A true result means payment opens directly; false goes to the skip check or the verify
		// dialog.
		AccountManager.getInstance().fetchIdCardInfo(this,
				new Callback<Boolean>() {

					@Override
					public void onSuccess(Boolean result) {
						if (result) {
							dialog.dismiss();
							GameController.getInstance().openPaymentActivity(
									PPSUserActivity.this, money, serverId,
									roleId, developerInfo);
							finish();
						} else {
							dialog.dismiss();
							// Where the pay prompt may be skipped, an unverified user goes
							// straight to payment while the last prompt has not expired;
							// otherwise the verify dialog is shown again.
							if (SdkConfig.canSkipPayVerify()
									&& !AccountManager.getInstance().isIdVerifyExpired(
									PPSUserActivity.this)) {
								finishVerify();
							}else{
								showIDVerifiedDialog(1);
							}
						}
					}

					@Override
					public void onFailure(String message) {
						// A failed fetch is handled like a failed check: toast, cancel the
						// dispatch, finish.
						dialog.dismiss();
						GeneraryUsing.showToast(PPSUserActivity.this,
								netTimeOutMsg);
						EventDispatcher.getInstance().cancel();
						finish();
					}
				});
	}

	private void showIDVerifiedDialog(int from) {
		// The time is saved before the dialog is built, so it is recorded even if show fails
		// below.
		AccountManager.getInstance().saveIdVerifyTime(PPSUserActivity.this);
		GameIDVerifiedDialog idVerifiedDialog = new GameIDVerifiedDialog(
				PPSUserActivity.this, R.style.PPSProgressDialog);
		// 2 marks the sign-in path from onCreate and 1 the payment path.
		idVerifiedDialog.setFrom(from);
		idVerifiedDialog.setSkipListener(this);
		try {
			if (!idVerifiedDialog.isShowing()) {
				idVerifiedDialog.show();
			}
		} catch (Exception e) {
		}
	}

	@Override
	// 跳过验证的点击事件
	public void skipVerify(boolean needPay) {
		// With needPay the activity finishes and payment opens with the stored order; without it a
		// warning toast is shown and no payment opens.
		if (needPay) {
			finish();
			GameController.getInstance().openPaymentActivity(
					PPSUserActivity.this, money, serverId, roleId,
					developerInfo);
		} else {
			GeneraryUsing
					.showToast(this, getString(R.string.id_verified_for_pay_warning));
			finish();
		}
	}

	@Override
	// 直接结束验证并打开支付
	public void finishVerify() {
		// Also called directly from getIdVerifiedForPay when the pay prompt may be skipped.
		finish();
		GameController.getInstance().openPaymentActivity(PPSUserActivity.this,
				money, serverId, roleId, developerInfo);
	}

	/**
	 * 游戏启动参数校验后的返回信息
	 */
	private void showVipLaunchResultDialog() {
		AutoLoginErrorDialog autoLoginErrorDialog = new AutoLoginErrorDialog(
				this, R.style.PPSProgressDialog);
		// The result entity comes from the "data" parcelable extra and is passed to the dialog
		// after it is shown.
		HttpResponseEntity data = getIntent().getExtras().getParcelable(
				"data");
		autoLoginErrorDialog.show();
		autoLoginErrorDialog.showResult(data);
	}

	/**
	 * 家长锁显示
	 */
	private void showParentControlDialog() {
		ParentLockDialog parentLockDialog = new ParentLockDialog(this,
				R.style.PPSProgressDialog);
		parentLockDialog.show();
	}

	/**
	 * 调起游戏付费dialog
	 */
	private void showPayForGameDialog() {
		// The extras are read once into final locals so the async callbacks can use them.
		final HttpResponseEntity entity = getIntent().getExtras()
				.getParcelable("data");
		final boolean tryPlayEnded = getIntent().getExtras().getBoolean(
				"isTryPlayEnd", false);
		final LoadingAlertDialog loadingDialog = new LoadingAlertDialog(
				this);
		GameStartupAuth.fetchPositionContents(new ResultCallback<ExitInfo>() {

			@Override
			public void onResult(final ExitInfo exitInfo) {
				loadingDialog.dismiss();
				if (!PPSUserActivity.this.isFinishing()) {
					PPSUserActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							PayForGameDialog payForGameDialog = new PayForGameDialog(
									PPSUserActivity.this,
									R.style.PPSProgressDialog);
							// Fetched content is passed with true; the error path passes null with
							// false.
							payForGameDialog.setGameInfo(exitInfo, true);
							payForGameDialog.setTryPlayEnded(tryPlayEnded);
							// Pay status is set only when the trial has not ended.
							if (!tryPlayEnded)
								payForGameDialog.setPayStatus(entity);
							payForGameDialog.show();
						}
					});
				}
			}

			@Override
			public void onApiError(ApiExceptions.ApiException apie) {
				loadingDialog.dismiss();
				if (!PPSUserActivity.this.isFinishing()) {
					PPSUserActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							PayForGameDialog payForGameDialog = new PayForGameDialog(
									PPSUserActivity.this,
									R.style.PPSProgressDialog);
							payForGameDialog.setGameInfo(null, false);
							payForGameDialog.setTryPlayEnded(tryPlayEnded);
							if (!tryPlayEnded)
								payForGameDialog.setPayStatus(entity);
							payForGameDialog.show();
						}
					});
					apie.printStackTrace();
				}
			}
		});
		// The loading dialog appears after the fetch starts, and each callback dismisses it.
		loadingDialog.show();
	}
}
