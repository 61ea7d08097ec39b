/*
 * A demo screen that drives an SDK controller from buttons. onCreate binds the views, shows the
 * app version and calls initSDK. initSDK builds the shared openController, registers the login and
 * payment listeners and starts platform initialization with gameID. Each action checks
 * SdkConfig.isInitialized first and, where needed, openController.isLogin, and shows a toast
 * instead of calling the controller when a check fails. Lifecycle hooks forward to the controller:
 * back triggers ppsLogout, restart triggers back2Game, and both finish and onDestroy end the whole
 * process.
 */
package com.mimelin.sdk.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.sdk.listener.LoginListener;
import com.iqiyi.sdk.listener.PayListener;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.GameUser;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.sdk.R;
import com.mimelin.sdk.controller.OpenController;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.io.File;

public class TestActivity extends Activity implements View.OnClickListener {

	private Button btn_login, btn_init_qq_login, btn_payment, btn_any, btn_cache, btn_version,btn_createrole,btn_entergame,setGameIDBtn;
	private EditText et_money;
	private OpenController openController;
	private View loading;
	EditText gameIDTxt;
	/**
	 * Game id passed to initPlatform. setGameID replaces it, but the new value only reaches the
	 * platform when initSDK runs again through init(View).
	 */
	String gameID = "10003";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		StatReporter2.getInstance(this).getDeviceId2(this);
		gameIDTxt = (EditText) findViewById(R.id.game_id);
		loading = findViewById(R.id.loading);
		et_money = (EditText) findViewById(R.id.et_payment_money);
		btn_login = (Button) findViewById(R.id.button_login);
		btn_init_qq_login = (Button) findViewById(R.id.button_init_qq_login);
		btn_payment = (Button) findViewById(R.id.button_payment);
		btn_any = (Button) findViewById(R.id.button_any_payment);
		btn_cache = (Button) findViewById(R.id.clean_cache);
		btn_version = (Button) findViewById(R.id.version);
		btn_createrole = (Button) findViewById(R.id.createrole);
		btn_entergame = (Button) findViewById(R.id.entergame);
		setGameIDBtn = (Button) findViewById(R.id.set_game_id);

		try {
			// The button shows versionName and versionCode joined by a dash, e.g. "1.2" and 5 give
			// "1.2-5". If the package lookup fails, only the stack trace is printed and the button
			// keeps its layout text.
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = pi.versionName;
			int versionCode = pi.versionCode;
			btn_version.setText(versionName + "-" + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		btn_login.setOnClickListener(this);
		btn_init_qq_login.setOnClickListener(this);
		btn_payment.setOnClickListener(this);
		btn_any.setOnClickListener(this);
		btn_cache.setOnClickListener(this);
		btn_createrole.setOnClickListener(this);
		btn_entergame.setOnClickListener(this);
		setGameIDBtn.setOnClickListener(this);
		// Runs after every listener is attached. The loading view stays visible until platform
		// init reports success.
		initSDK();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_game_id:
			setGameID();
			break;
		case R.id.button_login:
			userLogin();
			break;
		case R.id.button_init_qq_login:
			initQQLogin();
			break;
		case R.id.button_payment:
			userPaymentWithMoney();
			break;
		case R.id.button_any_payment:
			userPayment();
			break;
		case R.id.createrole:
			createRole();
			break;
		case R.id.entergame:
			enterGame();
			break;
		case R.id.clean_cache:
			cleanCache();
			break;

		default:
			break;
		}
	}

	/**
	 * Calls initSDK again, which creates a fresh OpenController and registers new listeners on it.
	 */
	public void init(View view) {
		initSDK();
	}

	private void setGameID(){
		String txt = gameIDTxt.getText().toString();
		// Blank input is ignored, so the previous id is kept.
		if(! StringUtils2.isEmpty(txt)){
			gameID= txt;
		}
	}

	/**
	 * createRole and enterGame both pass the fixed area id "ppsmobile_s1", the same one the
	 * payment methods use.
	 */
	private void createRole() {
		/* 前提条件：一定要在初始化后 */
		if (!SdkConfig.isInitialized()) {
			Toast.makeText(this, "请先初始化", Toast.LENGTH_LONG).show();
			return;
		}
		/* 前提条件：一定要在登录后 */
		if (openController.isLogin()) {
			openController.createRole(this, "ppsmobile_s1");
		} else {
			Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
		}
	}
	
	private void enterGame() {
		/* 前提条件：一定要在初始化后 */
		if (!SdkConfig.isInitialized()) {
			Toast.makeText(this, "请先初始化", Toast.LENGTH_LONG).show();
			return;
		}
		/* 前提条件：一定要在登录后 */
		if (openController.isLogin()) {
			openController.enterGame(this, "ppsmobile_s1");
		} else {
			Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Listeners are added before initPlatform is called so that no callback is missed. Replacing
	 * openController drops the reference to any earlier controller.
	 */
	private void initSDK() {
		openController = new OpenController();

		/* 添加登陆回调 */
		openController.addLoginListener(new LoginListener() {
			@Override
			public void loginResult(int code, GameUser user) {

				// Login codes handled: 1 is success, 23 is account logout (only logged), and 24
				// closes the activity through finish, which also exits the process. Any other code
				// is ignored.
				if (code == 1) {
					/* code 1,登录成功 */
					Log.i("test", "用户--" + user.name + "\n" + user.uid + "\n昵称--" + user.nickName + "成年人-- " + user.isAdult);
					/* 登录成功，初始化悬浮窗 */
					openController.initSliderBar(TestActivity.this);
					// Once logged in, the cache button is relabelled and made unclickable, so
					// cleanCache cannot run during a session.
					btn_cache.setText("登录成功以后不能再清理缓存");
					btn_cache.setClickable(false);
				} else if (code == 23) {
					/* code 23,注销账号 */
					Log.i("test", "注销账号");
				} else if (code == 24) {
					/* code 24,退出游戏 */
					finish();
				}
			}
		});

		/* 如果已经登陆，初始化悬浮窗 */
		if (openController.isLogin()) {
			// Handles a session that is already logged in when the controller is built; the
			// listener above fires only on later login results.
			openController.initSliderBar(this);
			btn_cache.setText("登录成功以后不能再清理缓存");
			btn_cache.setClickable(false);
		}

		/* 添加支付回调 */
		openController.addPaymentListener(new PayListener() {

			@Override
			public void paymentResult(int result) {
				// Result 2 is success, 3 is failure and 25 is cancel, each shown as a short toast
				// (duration 0 is LENGTH_SHORT). Other values are ignored.
				if (result == 3) {
					/* result 3, 支付失败 */
					Log.i("test", "支付失败");
					Toast.makeText(TestActivity.this, "支付失败", 0).show();

				} else if (result == 2) {
					/* result 2, 支付成功 */
					Log.i("test", "支付成功:");
					Toast.makeText(TestActivity.this, "支付成功", 0).show();

				} else if (result == 25) {
					/* result 25, 支付取消 */
					Log.i("test", "支付取消");
					Toast.makeText(TestActivity.this, "支付取消", 0).show();

				}
			}
		});

		/* 初始化平台 */
		openController.initPlatform(this, gameID, new GamePlatformInitListener() {
			@Override
			public void onSuccess() {
				/* 初始化成功 */
				GameLog.log_i("initPlatform success");
				// This is the only place the loading view is hidden; onFail does nothing, so after
				// a failure the view stays visible.
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onFail(String message) {
				/* 初始化失败 */
			}
		});
	}

	/**
	 * Calls ppsLogin only when the controller is initialized and not yet logged in; the outcome
	 * arrives through the login listener.
	 */
	private void userLogin() {
		/* 前提条件：一定要在初始化后 */
		if (!SdkConfig.isInitialized()) {
			Toast.makeText(this, "请先初始化", Toast.LENGTH_LONG).show();
			return;
		}

		/* 已经登陆过了 */
		if (openController.isLogin()) {
			Toast.makeText(this, "已登陆", Toast.LENGTH_LONG).show();
			return;
		}

		/* 调用登陆接口 */
		openController.ppsLogin(this);
	}
	
	private void initQQLogin(){
		if (!SdkConfig.isInitialized()) {
			Toast.makeText(this, "请先初始化", Toast.LENGTH_LONG).show();
			return;
		}
		// The ids are fixed literals. The success toast is shown right after initQQLogin returns,
		// with no callback confirming the result.
		String appId = "222222";
		String wxAppId = "";
		openController.initQQLogin(appId, wxAppId);
		Toast.makeText(this, "初始化成功：appId="+appId, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * 任意金额支付
	 */
	private void userPayment() {

		if (!SdkConfig.isInitialized()) {
			Toast.makeText(this, "请先初始化", Toast.LENGTH_LONG).show();
			return;
		}

		if (!openController.isLogin()) {
			Toast.makeText(this, "请先登陆", Toast.LENGTH_LONG).show();
			return;
		}

		String roleId = "roleid";
		String areaId = "ppsmobile_s1";
		String cpMessage = "cp message";
		// Integer.valueOf throws NumberFormatException on empty or non-numeric input; it is caught
		// here and shown as a toast.
		int fee;
		try {
			fee = Integer.valueOf(et_money.getEditableText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_LONG).show();
			return;
		}

		openController.ppsPayment(this, fee, roleId, areaId, cpMessage);
	}

	/**
	 * 指定金额支付
	 */
	private void userPaymentWithMoney() {

		if (!SdkConfig.isInitialized()) {
			Toast.makeText(this, "请先初始化", Toast.LENGTH_LONG).show();
			return;
		}

		if (!openController.isLogin()) {
			Toast.makeText(this, "请先登陆", Toast.LENGTH_LONG).show();
			return;
		}

		String roleId = "roleid";
		String areaId = "ppsmobile_s1";
		String cpMessage = "cp message";

		// Always charges the fixed amount 30 and ignores the amount field, unlike userPayment.
		openController.ppsPayment(this, 30, roleId, areaId, cpMessage);
	}
	

	/**
	 * 清理缓存
	 */
	private void cleanCache() {
		// In the first directory only two named files are deleted and the directory itself stays.
		// The other two directories are emptied recursively but kept. Log lines are written even
		// if a delete fails, because File.delete results are not checked.
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		Log.i("GAMELOG", "sdcard path : " + sdcard);
		String fileDir1 = sdcard + "/mimelin";
		String fileDir2 = sdcard + "/iqiyigame/.data";
		String fileDir3 = sdcard + "/Android/data/com.iqiyigame.sdk";
		File baseFile = new File(fileDir1);
		if (baseFile.exists()) {
			File configFile = new File(fileDir1 + "/.mimelin_config.data");
			if (configFile.exists()) {
				configFile.delete();
				Log.i("GAMELOG", "mimelin_config delete");
			}

			File userListFile = new File(baseFile + "/.userList.data");
			if (userListFile.exists()) {
				userListFile.delete();
				Log.i("GAMELOG", "userList delete");
			}
		}

		File baseFile2 = new File(fileDir2);
		if (baseFile2.exists()) {
			deleteAllFiles(baseFile2);
			Log.i("GAMELOG", "iqiyigame/.data delete");
		}

		File baseFile3 = new File(fileDir3);
		if (baseFile3.exists()) {
			deleteAllFiles(baseFile3);
			Log.i("GAMELOG", "/Android/data/com.iqiyigame.sdk delete");
		}
	}

	/**
	 * 删除文件夹下的所有文件
	 */
	private void deleteAllFiles(File root) {
		// Deletion is depth-first: children go before their directory, since File.delete cannot
		// remove a non-empty directory. listFiles returns null for a plain file or on an I/O
		// error, so those cases do nothing. Exceptions from delete are swallowed.
		File files[] = root.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory()) {
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) {
						deleteAllFiles(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so back does not close the screen itself; it only asks the
		// controller to log out.
		openController.ppsLogout(this);
	}
	
	@Override
	public void finish() {
		Log.i("test", "finish");
		super.finish();
		// System.exit ends the process right after the activity finishes, so login code 24
		// terminates the whole app.
		System.exit(0);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Called each time the activity comes back from the stopped state.
		openController.back2Game(this);
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Logs out an active session before the process exits; the null check covers destruction
		// before openController was assigned.
		if(openController != null && openController.isLogin()){
			openController.logout();
		}
		System.exit(0);
	}
}
