/*
 * Real-name check dialog: it takes a name and an ID number, validates them locally, checks the
 * network, then calls UserInfo.verifyRealNameWithFlag and acts on the reply according to the entry
 * point. The from field (0 default, 1 pay, 2 login) has to be set with setFrom before the dialog
 * is shown, because initView reads it in onCreate, and the dismiss listener, closeDialog and the
 * reply handler all branch on it. The pay entry reports to the IdVerifiedCanSkipListener, while
 * the login entry finishes the activity and dispatches event 203, or redirects to a login page,
 * depending on SdkConfig flags.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.callback.Listener;
import com.iqiyi.gamesdk.log.SdkLog;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.iqiyi.gamesdk.utils.common.PrefsWrapper;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.BaseFragmentActivity;
import com.mimelin.sdk.activity.fragment.BaseFragment;
import com.mimelin.sdk.activity.fragment.LoginViewFragment;
import com.mimelin.sdk.activity.fragment.PhoneLoginFragment;
import com.mimelin.sdk.utils.common.EventDispatcher;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.text.ParseException;

/**
 * 
 * 类描述：实名认证窗口
 */
public class GameIDVerifiedDialog extends Dialog implements View.OnClickListener {

	/**
	 * Used for strings and toasts; it is finished when the default entry is dismissed and when the
	 * login flow completes.
	 */
	private Activity context;
	private ImageView mCloseImage;
	private TextView mTitle;
	private TextView mContent;
	private EditText et_name;
	private EditText et_id;
	private Button btn_verified;
	/** 从那个入口打开实名认证的弹窗 0=默认，1=支付，2=登录 */
	private int from;

	/**
	 * Callback for the pay entry: skipVerify reports the result of a close (true when the check
	 * may be skipped), and finishVerify signals that payment may continue.
	 */
	public interface IdVerifiedCanSkipListener {
		void skipVerify(boolean canSkip);

		void finishVerify();
	}

	public GameIDVerifiedDialog(Activity context) {
		super(context);
		from = 0;
		this.context = context;
	}

	/**
	 * Optional: each call site checks it for null, and without it the pay entry never gets a
	 * result.
	 */
	private IdVerifiedCanSkipListener idVerifiedCanSkipListener;

	public void setSkipListener(IdVerifiedCanSkipListener idVerifiedCanSkipListener) {
		this.idVerifiedCanSkipListener = idVerifiedCanSkipListener;
	}

	public GameIDVerifiedDialog(Activity context, int theme) {
		super(context, theme);
		from = 0;
		this.context = context;
	}

	/**
	 * Must be called before show(), since onCreate reads the value once to set up the close image
	 * and the texts.
	 */
	public void setFrom(int from) {
		this.from = from;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_account_verified);
		getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		initView();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.game_account_verified_title);
		mContent = (TextView) findViewById(R.id.game_account_verified_content);
		mCloseImage = (ImageView) findViewById(R.id.game_account_verified_close);
		mCloseImage.setOnClickListener(this);

		et_name = (EditText) findViewById(R.id.game_verified_name);
		et_id = (EditText) findViewById(R.id.game_verified_id);
		btn_verified = (Button) findViewById(R.id.game_verified_btn);
		btn_verified.setOnClickListener(this);

		setCancelable(false);
		setCanceledOnTouchOutside(false);
		// For entry 0, any dismiss finishes the host activity; the pay and login entries keep it
		// running because their own handlers decide the next step.
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (from != 1 && from != 2) {
					context.finish();
				}
			}
		});

		// Only the pay and login entries make the close image visible and switch to the pay title
		// and text; the default entry keeps the layout's own settings.
		if (from == 1 || from == 2) {
			mCloseImage.setVisibility(View.VISIBLE);
			mTitle.setText(context.getString(R.string.id_verified_for_pay_title));
			mContent.setText(context.getString(R.string.id_verified_for_pay_content));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.game_account_verified_close:
			closeDialog();
			break;
		case R.id.game_verified_btn:
			if (et_name.getEditableText() != null && et_id.getEditableText() != null) {
				String name = et_name.getEditableText().toString();
				String idnum = et_id.getEditableText().toString();
				// The name is checked before the ID number; the first check that fails shows its
				// toast and returns, leaving the dialog open for correction.
				if (TextUtils.isEmpty(name) || !StringUtils2.isValidName(name)) {
					GeneraryUsing.showToast(context, context.getString(R.string.game_verified_input_warning));
					return;
				}

				try {
					if (TextUtils.isEmpty(idnum) || !StringUtils2.isValidIdNumber(idnum)) {
						GeneraryUsing.showToast(context, context.getString(R.string.game_verified_input_warning_id));
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
					GeneraryUsing.showToast(context, context.getString(R.string.game_verified_input_warning_id));
					return;
				}

				final PPSProgressDialog dialog = PPSProgressDialog.createDialog(context, R.layout.mimelin_loading_progress);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setLoadingMsg("实名认证中...");
				dialog.show();
				// The progress dialog is already showing, so when offline it is dismissed straight
				// away and no request is sent.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					dialog.dismiss();
					String msg = context.getString(R.string.net_fail);
					GeneraryUsing.showToast(context, msg);
					return;
				}
				// The request's reply dismisses the progress dialog.
				updateUserId(name, idnum, dialog);
			}
			break;
		}
	}

	/**
	 * Because the dialog is not cancelable, super does not dismiss it, and back then follows the
	 * same path as the close image.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeDialog();
	}

	/**
	 * Entry 0 has no branch here, so close and back do nothing for it.
	 */
	private void closeDialog() {
		if (from == 1) {
			closeEventForPay();
		} else if (from == 2) {
			closeEventForLogin();
		}
	}

	/**
	 * Three outcomes: if the check is not required and skipping is allowed, the dialog is
	 * dismissed and skipVerify(true) is called; if it is not required and skipping is not allowed,
	 * nothing happens; if it is required, skipVerify(false) is called while the dialog stays open.
	 * The dismiss only happens when a listener is set.
	 */
	private void closeEventForPay() {
		if (!SdkConfig.payVerifyRequired) {
			if (SdkConfig.paySkipAllowed) {
				if (idVerifiedCanSkipListener != null) {
					dismiss();
					idVerifiedCanSkipListener.skipVerify(true);
				}
			}
		} else {
			if (idVerifiedCanSkipListener != null) {
				idVerifiedCanSkipListener.skipVerify(false);
			}
		}

	}

	/**
	 * If no redirect is required and finishing is allowed, the activity is finished and event 203
	 * carries the session; if neither flag is set, nothing happens; if a redirect is required, the
	 * dialog is dismissed, a warning is shown and a login page is opened.
	 */
	private void closeEventForLogin() {
		if (!SdkConfig.loginRedirectRequired) {
			if (SdkConfig.loginFinishAllowed) {
				UserInfo userInfo = AccountManager.getInstance().getUserSession();
				context.finish();
				EventDispatcher.getInstance().dispatch(203, userInfo);
			}
		} else {
			dismiss();
			GeneraryUsing.showToast(context, context.getString(R.string.id_verified_for_login_warning));
			redirectLoginPage();
		}
	}

	/**
	 * Picks LoginViewFragment when the cached user type is 27 and PhoneLoginFragment otherwise,
	 * passing "from" = "27" as an argument. The switch only takes place when the host is a
	 * BaseFragmentActivity.
	 */
	private void redirectLoginPage() {
		Bundle data = new Bundle();
		data.putString("from", "27");
		BaseFragment loginFragment;
		if (AccountManager.getInstance().getCachedUserType(getContext()) == 27) {
			loginFragment = new LoginViewFragment();
		} else {
			loginFragment = new PhoneLoginFragment();
		}
		loginFragment.setArguments(data);
		if (context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).switchFragment(null, loginFragment, true);
		}
	}

	/**
	 * Both callbacks dismiss the progress dialog, so it never outlives the request.
	 */
	private void updateUserId(String name, String idnum, final PPSProgressDialog dialog) {
		SdkLog.logDebug("更新身份信息");

		UserInfo.getInstance().verifyRealNameWithFlag(context, name, idnum, new Listener<Boolean>() {

			@Override
			public void onSuccess(Boolean isSuccess) {
				SdkLog.logDone("更新身份信息");
				dialog.dismiss();
				// On success the ID number goes into the session and a flag keyed by the user's
				// uid is stored under IDVERIFY, and a payment goes on.
				if (isSuccess) {
					String passport = AccountManager.getInstance().getUserSession().getUid();
					AccountManager.getInstance().getUserSession().setIdCard(idnum);
					GeneraryUsing.showToast(context, context.getString(R.string.id_verified_success));
					PrefsWrapper.getInstance(context, "IDVERIFY").putBoolean(passport, true);
					if (from == 1) {
						if (idVerifiedCanSkipListener != null) {
							idVerifiedCanSkipListener.finishVerify();
						}
					}
				} else {
					// A refused check goes on to payment only where the pay prompt may be skipped
					// (as its close does), else the dialog stays.
					if (from == 1) {
						if (SdkConfig.canSkipPayVerify()) {
							if (idVerifiedCanSkipListener != null) {
								idVerifiedCanSkipListener.finishVerify();
							}
						} else {
							GeneraryUsing.showToast(context, context.getString(R.string.id_verified_for_pay_warning));
						}
					}
				}
				// For login, the activity is finished and event 203 is dispatched with the
				// session; a refused check goes on only where the login prompt may be skipped
				// (as its close does), else the dialog stays.
				if (from == 2) {
					if (isSuccess || SdkConfig.canSkipLoginVerify()) {
						UserInfo userInfo = AccountManager.getInstance().getUserSession();
						context.finish();
						EventDispatcher.getInstance().dispatch(203, userInfo);
					} else {
						GeneraryUsing.showToast(context, context.getString(R.string.id_verified_for_login_warning));
					}
				}

			}

			@Override
			public void onError(String error) {
				dialog.dismiss();
				GeneraryUsing.showToast(context, context.getString(R.string.net_time_out));
			}
		});
	}

}
