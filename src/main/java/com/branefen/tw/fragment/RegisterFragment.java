/*
 * Runs a two-step phone registration screen: the user first enters a phone number and an image
 * captcha to request an SMS code, then enters that code and a password to register. getPhoneVcode
 * and registerActionWithPhone both pass through checkElementsAlreadyGet, then call the user
 * controller asynchronously while a loading dialog is shown. A successful SMS request switches the
 * layout to the second step and starts a 90-second countdown driven by a Timer that posts to a
 * Handler. The area code chosen in the popup is shared by both requests, and codeFlag stops
 * overlapping captcha-image loads.
 */
package com.branefen.tw.fragment;

import com.mimelin.sdk.activity.widget.GeneraryUsing;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.branefen.tw.activity.SkipActivity;
import com.branefen.tw.activity.UserActivity;
import com.iqiyi.passportsdk.bean.Region;
import com.branefen.tw.presenter.MimeLinSliderBindPresenter;
import com.branefen.tw.widget.GeneralPopupWindow;
import com.mimelin.sdk.activity.widget.LoadingDialog;
import com.iqiyi.gamesdk.listener.UserControllerListener;
import com.iqiyi.gamesdk.callback.Listener;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyigame.plugin.internal.GameIntent;
import com.iqiyigame.plugin.internal.GamePluginManager;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.config.ConfigManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click, touch, checkbox, area-popup selection and popup-dismiss listener for its own
 * views, so every callback below works on the same fields.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener,
		GeneralPopupWindow.SelectedCallBack,PopupWindow.OnDismissListener {
	private Button mRegister;
	private EditText userNameText;
	private EditText phoneCodeText;
	private Button registerNext;
	private Button phoneCodeButton;
	private EditText userPwdText;
	private ImageView passwordEyes;
	/**
	 * Set to true while a captcha image request is pending, and cleared when it fails or returns a
	 * non-null URL; onResume and onTouch only start a new load when it is false.
	 */
	private boolean codeFlag = false;
	private EditText identifyText;// 验证码输入框
	private ImageView identifyCodeView;// 验证码图片层
	private ImageView googleLogin;
	private ImageView facebokLogin;
	private ImageView close;
	private LoadingDialog loadingDialog;
	/**
	 * True while the password field masks its text; the eye button toggles it together with the
	 * transformation method.
	 */
	private boolean passwordType = true;
	private ImageButton backRegisterDialog;
	private CheckBox agreeCheckBox;
	private TextView agreement;
	
	private RelativeLayout pwdLayout;
	private RelativeLayout identifyLayout;
	private RelativeLayout phoneCodeLayout;
	private LinearLayout agreementLayout;
	private LinearLayout registerLayout;
	
	private ViewFlipper viewFlipperBtn;
	private Button mailRegister;
	private RelativeLayout accountLayout;
	private RelativeLayout areaLayout;
	private TextView areaTv;
	private ImageView areaDown;
	/**
	 * Starts as the presenter's default and is replaced on area selection; it is sent with both
	 * the SMS-code and the register requests.
	 */
	private String areaCode;
	private View accountLine;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register_fragment, container, false);
		initView(view);
		viewClick();
		return view;
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Loads a captcha image each time the fragment resumes, unless a load is already pending.
		if(!codeFlag) {
			getIdentifyCode();
		}
	}	
	
	private void initView(View view) {
		mRegister = (Button) view.findViewById(R.id.register_register);
		backRegisterDialog = (ImageButton) view.findViewById(R.id.register_go_back);
		
		registerNext = (Button) view.findViewById(R.id.register_vcode);
		// The next button starts with the not-agreed background, matching an unchecked agreement
		// box; onCheckedChanged swaps it later.
		registerNext.setBackgroundResource(R.drawable.game_login_not_agree); 	
		phoneCodeButton = (Button) view.findViewById(R.id.register_code_btn);// 发送短信按钮
		
		userNameText = (EditText) view.findViewById(R.id.register_username);
		userPwdText = (EditText) view.findViewById(R.id.register_password);
		phoneCodeText = (EditText) view.findViewById(R.id.register_code_text);

		passwordEyes = (ImageView) view.findViewById(R.id.mimelin_register_eye);
		identifyText = (EditText) view.findViewById(R.id.register_identify_text);// 验证码输入框
		identifyCodeView = (ImageView) view.findViewById(R.id.register_identify_image);// 验证码图片 
		agreeCheckBox = (CheckBox) view.findViewById(R.id.register_agree);
		agreement = (TextView) view.findViewById(R.id.register_agreement);
		
		close = (ImageView) view.findViewById(R.id.register_close);
		googleLogin = (ImageView) view.findViewById(R.id.login_google);
		facebokLogin = (ImageView) view.findViewById(R.id.login_fb);
		pwdLayout = (RelativeLayout) view.findViewById(R.id.mimelin_register_password_layout); // 密码
		identifyLayout = (RelativeLayout) view.findViewById(R.id.register_identify_view); // 验证码
		phoneCodeLayout = (RelativeLayout) view.findViewById(R.id.register_code_view); // 手机验证码
		agreementLayout = (LinearLayout) view.findViewById(R.id.register_check_layout); // 协议
		registerLayout = (LinearLayout) view.findViewById(R.id.game_register_viewflipper_layout);
		
		viewFlipperBtn = (ViewFlipper) view.findViewById(R.id.register_viewflipper_btn);
		// Child 0 of the flipper is the first-step button set; the SMS success callback switches
		// to child 1.
		viewFlipperBtn.setDisplayedChild(0);
		mailRegister = (Button) view.findViewById(R.id.register_mail_new); //邮箱注册
		accountLayout = (RelativeLayout) view.findViewById(R.id.mimelin_login_account_layout);
		areaLayout = (RelativeLayout) view.findViewById(R.id.game_login_area_layout); // 区号
		areaTv = (TextView) view.findViewById(R.id.game_login_area_name);
		areaDown = (ImageView) view.findViewById(R.id.game_login_area_icon);
		
		MimeLinSliderBindPresenter presenter = new MimeLinSliderBindPresenter();
		areaTv.setText(presenter.getDefaultAreaName(getActivity()));
		areaCode = presenter.getDefaultAreaCode();
		
		accountLine =  (View) view.findViewById(R.id.game_register_account_line);
	}
	
	/**
	 * Cancels any running countdown so the timer thread stops posting to the handler after the
	 * fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		clearTimer();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void viewClick() {
		mRegister.setOnClickListener(this);
		backRegisterDialog.setOnClickListener(this);
		
		registerNext.setOnClickListener(this);
		phoneCodeButton.setOnClickListener(this);
		
		// The captcha image uses a touch listener, not a click listener, so a new image is
		// requested as soon as the finger goes down.
		identifyCodeView.setOnTouchListener(this);// 验证码图片
		agreeCheckBox.setOnCheckedChangeListener(this);
		agreement.setOnClickListener(this);
		
		googleLogin.setOnClickListener(this);
		facebokLogin.setOnClickListener(this);
		
		passwordEyes.setOnClickListener(this);
		
		mailRegister.setOnClickListener(this);
		close.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.game_login_area_layout:
			showPopupWindow();
			break;
		case R.id.register_go_back:
			// Next-button visibility tells which step is shown; on the second step, back replaces
			// this fragment with a fresh instance, which resets the form to step one.
			if(registerNext.getVisibility()==View.VISIBLE){
				getActivity().finish();
				backRegisterDialog();
			}else{
				RegisterFragment registerFragment = new RegisterFragment();
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.game_fragment_container, registerFragment);
				ft.commit();
			}			
			break;
		case R.id.mimelin_register_eye: // 眼睛
			// The branches swap the eye icon and transformation method, then move the cursor to
			// the end of the text, because changing the transformation method can move the
			// selection.
			if (passwordType == true) { // 不显示密码
				passwordEyes.setBackgroundResource(R.drawable.iqiyi_password_eyes_opened);
				userPwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passwordType = false;	
				Editable et = userPwdText.getEditableText();
			    Selection.setSelection(et, et.length());
			} else { // 显示密码
				passwordEyes.setBackgroundResource(R.drawable.iqiyi_password_eyes);
				userPwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordType = true;	
				Editable et = userPwdText.getEditableText();
			    Selection.setSelection(et, et.length());
			}
			break;
		case R.id.register_agreement:// 用户服务协议
			// Opens the agreement page by passing the fragment class name and its arguments in an
			// intent to the plugin host activity, which shows that fragment.
			WebFragment webFragment=new WebFragment();
			Bundle bundle = new Bundle();
	        bundle.putInt("type", WebFragment.AGREEMENT);
	        bundle.putBoolean("isShowTitle", true);				
	        bundle.putString("title", getString(R.string.iqiyi_agreement));
	        GamePluginManager pluginManager2 = GamePluginManager.getInstance(getActivity());
	        GameIntent dlIntent2 = new GameIntent(
					"com.mimelin.sdk", 
					SkipActivity.class);
	        dlIntent2.putExtra("className",webFragment.getClass().getName());
	        dlIntent2.putExtra("params",bundle);
	        dlIntent2.setFlags(268435456);
	        pluginManager2.startPluginActivity(getActivity(), dlIntent2);
			break;
		case R.id.register_vcode:// 获取短信验证码
			getPhoneVcode();
			break;
		case R.id.login_fb:// 第三方登录
			toThirdLogin(11,getString(R.string.facebook));
			break;
		case R.id.login_google:// 第三方登录
			toThirdLogin(32,getString(R.string.google));
			break;
		// Reports result code 22 with no data to the configured listener after closing the
		// activity; nothing happens if the fragment is already detached.
		case R.id.register_close:
			if (getActivity()!=null) {
				getActivity().finish();
				ConfigManager.getListener().loginResult(22, null);
			}
			break;
		case R.id.register_code_btn:
			// Returns to step one after the countdown: a new captcha is requested, the phone field
			// is editable again, and the agreement layout is re-anchored below the captcha row so
			// the layout matches the first step.
			getIdentifyCode();
			userNameText.setEnabled(true);
			viewFlipperBtn.setDisplayedChild(0);
			pwdLayout.setVisibility(View.GONE); // 密码
			identifyLayout.setVisibility(View.VISIBLE); // 验证码
			phoneCodeLayout.setVisibility(View.GONE); // 手机验证码
			agreementLayout.setVisibility(View.VISIBLE); // 协议
			//重新设置界面
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) agreementLayout
					.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.register_identify_view);
			agreementLayout.setLayoutParams(params);
			RelativeLayout.LayoutParams registerParams = (RelativeLayout.LayoutParams) registerLayout
					.getLayoutParams();
			registerParams.addRule(RelativeLayout.BELOW, R.id.register_check_layout);
			registerLayout.setLayoutParams(registerParams);
			// Both code fields are cleared so a stale captcha or SMS code is not sent with the
			// next request.
			identifyText.setText("");
			phoneCodeText.setText("");
			break;
		case R.id.register_register: // 注册
			registerActionWithPhone();
			break;
		case R.id.register_mail_new:
			RegisterEmailFragment registerEmailFragment = new RegisterEmailFragment();
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransation = fragmentManager.beginTransaction();
			fragmentTransation.replace(R.id.game_fragment_container, registerEmailFragment);
			fragmentTransation.commit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shared precondition for both network actions: the agreement must be checked and a network
	 * must be available, otherwise a toast names the first failed check and false is returned.
	 */
	private boolean checkElementsAlreadyGet() {
		boolean result = false;	
		if (!agreeCheckBox.isChecked()){
			GeneraryUsing.showToast(getActivity(),getString(R.string.mimelin_register_user_delegete));
		}else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			GeneraryUsing.showToast(getActivity(),getString(R.string.mimelin_net_invalid));
		} else {
			result = true;
		}
		return result;
	}

	
	/**
	 * 获取手机验证码
	 */
	private void getPhoneVcode() {		
		// Fields are checked in order (phone, then captcha) and only the first empty one is
		// reported; the loading dialog is shown only once both are present.
		if (checkElementsAlreadyGet()) {
			final String userPhoneNo = userNameText.getEditableText().toString().trim();
			final String verificationCode = identifyText.getEditableText().toString().trim();// 图片验证码
			if(TextUtils.isEmpty(userPhoneNo)){
				GeneraryUsing.showToast(getActivity(),getString(R.string.pps_register_username_hint_phone));
			}else if(TextUtils.isEmpty(verificationCode)){
				GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_register_code_null)); 
			}else{
				try {
					showLoadingDialog(0,getString(R.string.pps_register_phone_code_loading));
				} catch (Exception e) {
				}
				// The phone number, typed captcha and current area code go to the controller
				// together; the callbacks run later and update this fragment's views.
				UserController.getInstance().getPhoneCodeSecure(getActivity(), userPhoneNo,verificationCode,areaCode, new UserControllerListener<Boolean>(){
					@Override
					public void onSuccess(Boolean successResult) {
						dismissLoadingDialog();
						// The phone field is locked so the number that received the SMS cannot be
						// changed before registering.
						userNameText.setEnabled(false);
						pwdLayout.setVisibility(View.VISIBLE); // 密码
						agreementLayout.setVisibility(View.GONE); // 协议
						//重新设置界面
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pwdLayout
								.getLayoutParams();
						// With the captcha row hidden, the password row is re-anchored below the
						// SMS code row, and the register button group below the password row.
						params.addRule(RelativeLayout.BELOW, R.id.register_code_view);
						pwdLayout.setLayoutParams(params);
						
						// Child 1 of the flipper shows the second-step buttons, which include the
						// register button.
						viewFlipperBtn.setDisplayedChild(1);
						identifyLayout.setVisibility(View.GONE); // 验证码
						phoneCodeLayout.setVisibility(View.VISIBLE); // 手机验证码
						RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) registerLayout
								.getLayoutParams();
						param.addRule(RelativeLayout.BELOW, R.id.mimelin_register_password_layout);
						registerLayout.setLayoutParams(param);
						// Starts the 90-second lockout on the resend button.
						countdown();
					}
					@Override
					public void onFail(String failResult) {	
						dismissLoadingDialog();
						String msg;
						// Two known result codes get fixed messages; any other result string is
						// shown to the user unchanged.
						if("P00404".equals(failResult)){
							msg = "手機號已經被註冊";
						}else if("P00107".equals(failResult)){
							msg = getString(R.string.pps_register_code_hint);
						}else{
							msg = failResult;
						}
						GeneraryUsing.showToast(getActivity(), msg);
						// A captcha is assumed to be single-use, so a fresh image is requested
						// after every failed SMS request.
						getIdentifyCode();
					}
				});
			}
		}
	}
	
	
	/**
	 * 根据手机号码注册
	 */
	private void registerActionWithPhone() {	
		// Checks run in the order phone, password format, SMS code, and only the first failure is
		// shown; the password is trimmed before the format check.
		if (checkElementsAlreadyGet()) {	
			final String phoneCode = phoneCodeText.getEditableText().toString().trim(); 
			final String phone = userNameText.getEditableText().toString().trim();
			final String phonePwd = userPwdText.getEditableText().toString().trim();
			if(TextUtils.isEmpty(phone)){
				GeneraryUsing.showToast(getActivity(), getString(R.string.pps_register_username_hint_phone));
			}else if (!StringUtils2.isValidPassword(phonePwd)) {
				GeneraryUsing.showToast(getActivity(),getString(R.string.pps_register_pwd_hint));
			}else if (TextUtils.isEmpty(phoneCode)) {
				GeneraryUsing.showToast(getActivity(), getString(R.string.pps_register_phone_code_hint));
			} else {										
				try {
					showLoadingDialog(0, getString(R.string.mimelin_register_loading));
				} catch (Exception e) {
				}
				// On success the host activity is closed; on failure only a toast is shown and the
				// form keeps its values.
				UserController.getInstance().registerByPhone(getActivity(), phone,phonePwd,phoneCode,areaCode, new UserControllerListener<Boolean>() {
							@Override
							public void onSuccess(Boolean successResult) {
								dismissLoadingDialog();
								// The fragment may be detached when the callback arrives, so the
								// activity is only finished while it is still attached.
								if (getActivity() != null) {
									getActivity().finish();
								}
							}

							@Override
							public void onFail(String failResult) {
								dismissLoadingDialog();
								GeneraryUsing.showToast(getActivity(), failResult);
							}
						});
			}
		}
	}

	/**
	 * 获取验证码
	 */
	private void getIdentifyCode() {
		// Set before the asynchronous call so that touches or resumes during the request do not
		// start a second load.
		codeFlag = true;
		UserInfo.getInstance().buildSignedParams(getActivity(),new Listener<String>() {
				@Override
				public void onError(String failResult) {
					codeFlag = false;
				}

				@Override
				public void onSuccess(String successResult) {
					// A null result leaves codeFlag set, so automatic reloads in onResume and
					// onTouch stay blocked.
					if(identifyCodeView!=null && successResult != null){
						codeFlag = false;
						// Glide is only given the activity while the fragment is attached, since
						// getActivity() returns null once it is detached.
						if (isAdded()) {
							Glide.with(getActivity()).load(successResult).
									placeholder(R.color.game_loading_gray).into(identifyCodeView);
						}
					}
				}
		});
	}
	
	// 读秒
	// 准备计时器用

	private Timer timer;
	/**
	 * Countdown state: time holds the milliseconds left, and lenght is the full lockout of 90 000
	 * ms.
	 */
	private TimerTask timerTask;
	private long time;
	private long lenght = 90 * 1000;

	/**
	 * The button text is set before the first tick, and the task runs at once and then every
	 * second, so the first tick overwrites it almost immediately.
	 */
	private void countdown() {
		initTimer();
		phoneCodeButton.setText(time / 1000 + "  "+ getString(R.string.pps_register_repeat));
		phoneCodeButton.setEnabled(false);
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * A new Timer and task are created for every countdown, because a cancelled java.util.Timer
	 * cannot schedule further tasks.
	 */
	private void initTimer() {
		time = lenght;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				timehandler.sendEmptyMessage(1);
			}
		};
	}
	
	/**
	 * Safe to call when no countdown is running; both references are nulled so the next countdown
	 * builds new ones.
	 */
	private void clearTimer() {	
		if (timerTask != null) {
			timerTask.cancel(); 
			timerTask = null;
		}
		if (timer != null){
			timer.cancel();
		}
		timer = null;
	}

	
	
	/*** 计时器 **/
	@SuppressLint("HandlerLeak")
	Handler timehandler = new Handler() {
		// The timer task posts here, so button updates run on the handler's thread and not on the
		// timer thread.
		@Override
		public void handleMessage(Message msg) {
			if(getActivity()!=null){
				// Shows the remaining seconds, then subtracts one second; from 90 000 ms the ticks
				// show 90, 89 … 0, and the tick that shows 0 drives time to −1000.
				phoneCodeButton.setText((int) (time / 1000)+ getString(R.string.pps_second));
			}			
			time -= 1000;
			// Once time is below zero the button is re-enabled with its resend label and the timer
			// is cancelled, but only while the fragment is attached.
			if (time < 0) {
				if(getActivity()!=null){
					phoneCodeButton.setEnabled(true);
					phoneCodeButton.setText(getString(R.string.pps_register_repeat));
					clearTimer();
				}				
			}
		}
	};

	/**
	 * Opens the combined register/login dialog by starting the plugin's user activity with the
	 * REGISTERLOGINDIALOG type.
	 */
	private void backRegisterDialog() {
		if(getActivity()!=null){
			GameIntent dlIntent = new GameIntent(
					"com.mimelin.sdk", 
					UserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", UserActivity.REGISTERLOGINDIALOG);
			dlIntent.putExtras(bundle);
			GamePluginManager.getInstance(getActivity()).startPluginActivity(getActivity(),dlIntent);
		}		
	}
	
	/**
	 * Passes the login type and title to a third-party login fragment, which is launched through
	 * the plugin host activity in the same way as the agreement page.
	 */
	private void toThirdLogin(int loginType,String title){
		ThirdLoginFragment thirdFragment=new ThirdLoginFragment();
		Bundle bundle = new Bundle();
        bundle.putInt("loginType", loginType);
        bundle.putBoolean("isShowTitle", true);				
        bundle.putString("title", title);
        GamePluginManager pluginManager2 = GamePluginManager.getInstance(getActivity());
		GameIntent dlIntent2 = new GameIntent(
				"com.mimelin.sdk", 
				SkipActivity.class);
		dlIntent2.putExtra("className",thirdFragment.getClass().getName());
		dlIntent2.putExtra("params",bundle);
		dlIntent2.setFlags(268435456);
		pluginManager2.startPluginActivity(getActivity(), dlIntent2);
	}

	/**
	 * Reuses one dialog instance; the type argument is not read. If the dialog is already added,
	 * it is dismissed and shown again with the new message.
	 */
	private void showLoadingDialog(int type, String msg) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog();
		}
		loadingDialog.setLoadingMessage(msg);
		if (!loadingDialog.isAdded()) {
			loadingDialog.show(getActivity().getSupportFragmentManager(),"loading");
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			loadingDialog.setLoadingMessage(msg);
			loadingDialog.show(getActivity().getSupportFragmentManager(),"loading");
		}
	}

	/**
	 * Does nothing if no loading dialog has been created yet.
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(!codeFlag){
				getIdentifyCode();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Passing ACTION_UP on to performClick keeps normal click handling and accessibility
			// click events for the image.
			v.performClick();
			break;
		}
		// Returning false means the touch is not consumed, so the view's default handling still
		// runs.
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		if(b){
			registerNext.setBackgroundResource(R.drawable.game_login_btn); 
		}else{
			registerNext.setBackgroundResource(R.drawable.game_login_not_agree); 
		}
	}	

	// popupwindow 选择国家地区
	private void showPopupWindow() {
		areaDown.setImageResource(R.drawable.area_choose_push);
		// The popup takes the width and height of the account divider and drops down under it;
		// until that view has been laid out, both values are zero.
		int accountWidth = accountLine.getMeasuredWidth();
		int accountHeight = accountLine.getMeasuredHeight();
		GeneralPopupWindow accountPopupWindow = new GeneralPopupWindow(getActivity(), accountWidth, accountHeight,0);
		accountPopupWindow.setData();
		accountPopupWindow.setItemSelectedListener(this);
		accountPopupWindow.setOnDismissListener(this);
		accountPopupWindow.showAsDropDown(accountLine);
	}
	
	@Override
	public void onSelectAccount(String account) {
	}

	@Override
	public void onSelectArea(Region area) {
		areaTv.setText(area.getAreaName());
		// The first character of the area code is dropped before storing, e.g. a code of +86 is
		// kept as 86.
		areaCode = area.getAreaCode().substring(1);
	}

	@Override
	public void onDismiss() {
		// The arrow icon is reset on every dismissal, whether or not an area was chosen.
		areaDown.setImageResource(R.drawable.area_choose_pull);
	}
}
