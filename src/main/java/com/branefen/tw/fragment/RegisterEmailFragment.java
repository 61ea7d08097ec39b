/*
 * Runs the first step of email registration by collecting an email, a password and an image
 * captcha, then submitting them. On success it passes the returned token and P00011 to
 * RegisterEmailNextFragment. The captcha image is fetched through buildSignedParams and drawn with
 * Glide. codeFlag is true while a fetch is running, so onResume, a touch on the image and a failed
 * registration never start a second fetch. The agreement checkbox gates submission and sets the
 * register button's background. Back swaps in RegisterFragment, and close finishes the activity
 * and reports loginResult 22.
 */
package com.branefen.tw.fragment;

import com.mimelin.sdk.activity.widget.GeneraryUsing;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branefen.tw.activity.SkipActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱注册第一步界面
 */
public class RegisterEmailFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,CompoundButton.OnCheckedChangeListener {

	private View view;
	private ImageButton backBtn;
	private LoadingDialog loadingDialog;
	private EditText username,userPwd,identifyText;
	private ImageView identifyImage,passwordEyes,close;
	private Button registerBtn;
	/**
	 * True only while a captcha request is in flight; every caller checks it before calling
	 * getIdentifyCode.
	 */
	private boolean codeFlag = false;
	private boolean passwordType=true;//是否闭眼（即false为睁眼，密码明文，true为闭眼，密文(默认))
	private CheckBox agreeCheckBox;//注册协议勾选框
	private TextView agreementText;//注册协议


	/**
	 * email, token and pCode are filled from a successful registration response, then forwarded to
	 * the next step.
	 */
	private String email;
	private String token;
	private String pCode;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.game_register_email, container, false);
		initView();
		return view;
	}

	private void initView() {
		backBtn = (ImageButton) view.findViewById(R.id.register_go_back);
		backBtn.setOnClickListener(this);
		username = (EditText) view.findViewById(R.id.register_username);
		userPwd = (EditText) view.findViewById(R.id.register_password);
		identifyText = (EditText) view.findViewById(R.id.register_identify_text);
		identifyImage = (ImageView) view.findViewById(R.id.register_identify_image);
		identifyImage.setOnTouchListener(this);
		passwordEyes=(ImageView)view.findViewById(R.id.mimelin_register_eye);
		passwordEyes.setOnClickListener(this);
		agreeCheckBox = (CheckBox) view.findViewById(R.id.register_agree);
		agreeCheckBox.setOnCheckedChangeListener(this);
		registerBtn = (Button) view.findViewById(R.id.register_vcode);
		// Starts with the not-agreed background; onCheckedChanged switches it each time the box
		// changes.
		registerBtn.setBackgroundResource(R.drawable.game_login_not_agree);
		registerBtn.setOnClickListener(this);
		agreementText = (TextView) view.findViewById(R.id.register_agreement);
		agreementText.setOnClickListener(this);
		close = (ImageView) view.findViewById(R.id.register_email_close);
		close.setOnClickListener(this);

	}

	@Override public void onResume() {
		super.onResume();
		// A new captcha is requested on every resume, including the first display, unless one is
		// already loading.
		if(!codeFlag){
			getIdentifyCode();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.register_go_back:
				toRegisterPhone();
				break;
			case R.id.register_email_close:
				// The activity is finished before loginResult(22, null) is sent. With no activity
				// attached, neither happens.
				if (getActivity() != null) {
					getActivity().finish();
					ConfigManager.getListener().loginResult(22, null);
				}
				break;

			case R.id.register_identify_image:
				if(!codeFlag){
					getIdentifyCode();
				}
				break;
			case R.id.mimelin_register_eye:
				//密码明文显示
				if(passwordType){
					passwordEyes.setBackgroundResource(R.drawable.iqiyi_password_eyes_opened);
					userPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					passwordType=false;
				}else {
					passwordEyes.setBackgroundResource(R.drawable.iqiyi_password_eyes);
					userPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordType = true;
				}
				// Moves the cursor to the end of the password after the display mode changes, so
				// typing continues after the last character.
				Editable et = userPwd.getEditableText();
				Selection.setSelection(et, et.length());
				break;
			case R.id.register_agreement:
				toAgreementFragment();
				break;
			case R.id.register_vcode:
				registerAction();
				break;
		}
	}

	private void toRegisterPhone() {
		RegisterFragment registerFragment = new RegisterFragment();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.game_fragment_container, registerFragment);
		ft.commit();
	}


	private void toAgreementFragment() {

		WebFragment webFragment = new WebFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", WebFragment.AGREEMENT);
		bundle.putBoolean("isShowTitle", true);
		bundle.putString("title", getString(R.string.iqiyi_agreement));
		GamePluginManager pluginManager = GamePluginManager.getInstance(getActivity());
		// The agreement page is described only by the extras: the WebFragment class name, and a
		// bundle holding type AGREEMENT, isShowTitle and the title text.
		GameIntent dlIntent = new GameIntent("com.mimelin.sdk", SkipActivity.class);
		dlIntent.putExtra("className", webFragment.getClass().getName());
		dlIntent.putExtra("params", bundle);
		dlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pluginManager.startPluginActivity(getActivity(), dlIntent);

	}

	/**
	 * 提交邮箱注册
	 */
	public void registerAction() {
		// Checks run in order, and each failure shows one toast and stops. The order is network,
		// agreement, email format, password rule, then empty captcha. Only input that passes all
		// of them is sent.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_net_invalid));
		} else {
			if(!agreeCheckBox.isChecked()){
				GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_register_user_delegete));
				return;
			}

			// All three inputs are trimmed, so leading or trailing spaces in the password are not
			// sent.
			final String name = username.getEditableText().toString().trim();
			String pwd = userPwd.getEditableText().toString().trim();
			String vcode = identifyText.getEditableText().toString().trim();

			if (!StringUtils2.isEmail(name)) {
				GeneraryUsing.showToast(getActivity(), getString(R.string.pps_register_username_hint_email));
			} else if (!StringUtils2.isValidPassword(pwd)) {
				GeneraryUsing.showToast(getActivity(), getString(R.string.pps_register_pwd_hint));
			}else if(TextUtils.isEmpty(vcode)){
				GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_register_code_null));

			} else {

				// Any exception from showing the dialog is ignored, so the registration request is
				// still sent.
				try{
					showLoadingDialog(0, getString(R.string.mimelin_register_loading));
				}catch(Exception e){
				}

				UserController.getInstance().register(getActivity(), name, pwd, vcode, new UserControllerListener<String>() {
					@Override
					public void onSuccess(String response) {
						dismissLoadingDialog();
						try {
							// The response must be JSON with a data object holding token and
							// P00011. If either is missing, the JSONException is printed and the
							// user stays on this screen with the dialog already closed.
							JSONObject result = new JSONObject(response);
							JSONObject data = result.getJSONObject("data");
							email = name;
							token = data.getString("token");
							pCode = data.getString("P00011");
							toEmailRegisterNextFragment(email, token, pCode);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String msg) {
						GeneraryUsing.showToast(getActivity(), msg);
						dismissLoadingDialog();
						// After a failed registration a fresh captcha is requested, unless one is
						// already loading.
						if (!codeFlag) {
							getIdentifyCode();
						}
					}


				});
			}
		}
	}

	private void toEmailRegisterNextFragment(String email, String token, String pCode) {
		RegisterEmailNextFragment gameEmailRegisterFragment = new RegisterEmailNextFragment();
		Bundle bundle = new Bundle();
		bundle.putString("email", email);
		bundle.putString("token", token);
		bundle.putString("P00011", pCode);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		gameEmailRegisterFragment.setArguments(bundle);
		// replace swaps out whatever game_fragment_container currently holds for the next step.
		ft.replace(R.id.game_fragment_container, gameEmailRegisterFragment);
		ft.commit();
	}

	/**
	 * 获取验证图片
	 */

	private void getIdentifyCode() {

		// Set before the asynchronous call so that triggers arriving meanwhile see it; both
		// callbacks clear it before doing anything else.
		codeFlag = true;
		UserInfo.getInstance().buildSignedParams(getActivity(), new Listener<String>() {
			@Override
			public void onSuccess(String response) {
				codeFlag = false;
				// The response can arrive after the fragment has left its activity, and Glide
				// needs a live activity. The response string itself is used as the image source.
				if (!isAdded() || getActivity() == null) {
					return;
				}
				Glide.with(getActivity()).load(response).placeholder(R.color.game_loading_gray).into(identifyImage);
			}

			@Override
			public void onError(String msg) {
				codeFlag = false;
				GeneraryUsing.showToast(getActivity(), msg);
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			// A finger down starts a fetch, and a finger up forwards the gesture as a click.
			// Returning false leaves the touch unconsumed for the view's own handling.
			case MotionEvent.ACTION_DOWN:
				if (!codeFlag) {
					getIdentifyCode();
				}
				break;
			case MotionEvent.ACTION_UP:
				view.performClick();
				break;
	    }
    	return false;
	}


	/**
	 * A single LoadingDialog is reused. If it is already showing, it is dismissed and shown again
	 * with the new message.
	 */
	private void showLoadingDialog(int style, String msg) {

		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog();
		}
		loadingDialog.setLoadingMessage(msg);
		if (!loadingDialog.isAdded()) {
			loadingDialog.show(getActivity().getSupportFragmentManager(), "loading");
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			loadingDialog.setLoadingMessage(msg);
			loadingDialog.show(getActivity().getSupportFragmentManager(), "loading");
		}

	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Only the background changes here; registerAction checks the box state itself when
		// submitting.
		if(isChecked){
			registerBtn.setBackgroundResource(R.drawable.game_login_btn);
		}else{
			registerBtn.setBackgroundResource(R.drawable.game_login_not_agree);
		}
	}
}
