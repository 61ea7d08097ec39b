/*
 * Opens the payment screen for a logged-in user. It reads the amount, custom parameter, role and
 * server ids and a leave-platform flag from the intent extras. The role and server ids are checked
 * and stored in the shared AppConfig, and any check that fails shows a toast and finishes. The
 * remaining values go to a PaymentFragment as arguments. Back walks the fragment back stack and,
 * at its last entry, asks before leaving, calling the platform's leavePlatform listener when the
 * flag is set.
 */
package com.branefen.tw.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.mimelin.sdk.activity.fragment.PaymentFragment;
import com.mimelin.sdk.activity.widget.GameDailog;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.openudid.DataVerification;
import com.iqiyigame.plugin.GameBasePluginFragmentActivity;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.exception.RoleIdException;
import com.mimelin.sdk.exception.ServerIdException;
import com.mimelin.sdk.utils.common.ActivityStackManager;
import com.mimelin.sdk.utils.config.ConfigManager;

/**
 * 支付
 */
public class PaymentActivity extends GameBasePluginFragmentActivity {
	/**
	 * Static reference to the most recently created instance, set in onCreate and never cleared
	 * here.
	 */
	public static PaymentActivity instance = null;
	private int money = 0;
	private String customParameter, roleId, serverId;
	private boolean isLeavePlatform;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameLog.log_i("PaymentActivity");
		ActivityStackManager.getInstance().addActivity(this);
		instance = this;
		setContentView(R.layout.user_activity);

		// Runs before the login check, so role and server ids are validated and stored in
		// AppConfig even when the user is not logged in.
		initData();

		// When not logged in, the user sees a not-logged-in toast and the activity is finished.
		if (!UserController.getInstance().isLogin()) {
			GeneraryUsing.showToast(that, getString(R.string.mimelin_payment_notlogin));
			finish();
		}
		// Only money, customParameter and isLeavePlatform reach the fragment; roleId and serverId
		// travel through AppConfig instead.
		Bundle bundle = new Bundle();
		bundle.putInt("money", money);
		bundle.putString("customParameter", customParameter);
		bundle.putBoolean("isLeavePlatform", isLeavePlatform);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		PaymentFragment paymentFragment = new PaymentFragment();
		paymentFragment.setArguments(bundle);
		ft.add(R.id.game_fragment_container, paymentFragment);
		ft.commit();

	}

	private void initData() {
		GameLog.log_i("Extras : " + (getIntent().getExtras() == null));
		// money defaults to 0 when the extra is absent; the string extras default to null.
		money = getIntent().getExtras().getInt("money", 0);
		customParameter = getIntent().getExtras().getString("customParameter");
		roleId = getIntent().getExtras().getString("roleId");
		serverId = getIntent().getExtras().getString("serverId");
		isLeavePlatform = getIntent().getExtras().getBoolean("isLeavePlatform");
		GameLog.log_i("money : " + money);
		GameLog.log_i("customParameter : " + customParameter);
		GameLog.log_i("isLeavePlatform : " + isLeavePlatform);
		GameLog.log_i("roleId : " + roleId);
		GameLog.log_i("serverId : " + serverId);
		try {
			// The role id is checked before anything is stored, so a RoleIdException leaves
			// AppConfig untouched.
			DataVerification.verifyRoleId(roleId);
			AppConfig.getInstance().setRoleId(roleId);
			// The plain server id is cleared, and the dev server id is set to whatever
			// TWverifyServerId returns. A ServerIdException thrown there comes after the role id
			// and the empty server id are already stored.
			AppConfig.getInstance().setServerId("");
			AppConfig.getInstance().setDevServerId(DataVerification.TWverifyServerId(serverId));
		} catch (RoleIdException e) {
			GeneraryUsing.showToast(this, "payment:" + getString(R.string.mimelin_payment_roleid_invalid));
			finish();
		} catch (ServerIdException e) {
			GeneraryUsing.showToast(this, "payment:" + getString(R.string.mimelin_payment_serverid_invalid));

			finish();
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager manager = getSupportFragmentManager();
		if (null != manager) {
			// Entries beyond the first are popped one at a time. With zero or one entry a confirm
			// dialog appears instead, and the activity closes only once the user confirms.
			if (manager.getBackStackEntryCount() > 1) {
				manager.popBackStackImmediate();
			} else {
				String msg = getResources().getString(R.string.payment_dialog_exit_msg);
				GeneraryUsing.createMimeLinDialog(that, msg, true, new GameDailog.MimeLinDialogListener() {

					public void onclick() {
						// leavePlatform is sent to the global ConfigManager listener before
						// finish, and only when the caller asked for it through the
						// isLeavePlatform extra.
						if (isLeavePlatform) {
							ConfigManager.getListener().leavePlatform();
						}

						finish();
					}
				});
			}
		}
	}

}
