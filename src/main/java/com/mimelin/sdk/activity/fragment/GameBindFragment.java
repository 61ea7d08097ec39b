/*
 * Runs a phone-binding screen where the user enters an 11-digit phone number, requests an SMS
 * code, then submits that code to bind the phone to the current session, adding a password when
 * the password row is shown. Every text change re-checks which buttons are enabled. A code request
 * first collects routing fields from the response and a local DNS value through getHAInfo, and
 * only then does processBindFailedEvent branch on the response code and report the outcome. Some
 * codes hand off to another fragment in the same container: the already-bound page replaces this
 * one, while the security-code page is added with this fragment hidden and shown again through the
 * VerifyListener callbacks. is_fir_get and the routing fields are shared state sent with the
 * reports.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.cache.sdcard.DataFileManager;
import com.iqiyi.gamesdk.cache.sdcard.UserInfo;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.utils.ui.KeyboardUtils;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.CountDownButton;
import com.mimelin.sdk.activity.widget.EditTextWithClear;
import com.mimelin.sdk.activity.widget.LoadingAlertDialog;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.activity.widget.ToastLoginSuccess;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.common.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own text watcher, click listener, editor-action listener and security-code verify
 * listener, so all input events arrive at the methods below.
 */
public class GameBindFragment extends BaseFragment implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, GameSecurityCodeFragment.VerifyListener {

    /**
     * 初始第一次获取验证码
     **/
    private int is_fir_get = 1;

    private RelativeLayout bindLayout;
    private ImageView closeImage;
    private TextView phoneTip;
    private EditTextWithClear phoneEt;
    private View phoneLine;
    private TextView codeTip;
    private EditTextWithClear codeEt;
    private View codeLine;
    private TextView pwdTip;
    private EditTextWithClear pwdEt;
    private View pwdLine;
    private CountDownButton codeBtn;
    private Button bindBtn;
    private ImageView codeButtonLoading;
    private LinearLayout errorLayout;
    private TextView errorText;
    private RelativeLayout pwdLayout;
    /**
     * Set only by isShowPwdLayout during initView. It decides whether bind needs a non-empty
     * password and whether one is sent.
     */
    private boolean isShowPwd;
    private LoadingAlertDialog alertDialog;
    /**
     * Reassigned for every fragment switch, because a FragmentTransaction can be committed only
     * once.
     */
    private FragmentTransaction transaction;
    /**
     * Taken from the host activity, so these transactions act on the activity's fragment container
     * and not on a child container.
     */
    private FragmentManager fragmentManager;
    private View mView;

    /** 获取验证码：机房调度信息 **/
    private String isHA = "";
    /**
     * Filled by getHAInfo from an SMS-code response and passed with each bind-result report. A
     * field keeps its earlier value when a later response lacks its key, and stays empty until one
     * arrives.
     */
    private String haFailCode = "";
    private String haIP = "";
    private String hostName = "";
    /**
     * Set by the NetworkUtils.fetchData callback inside getHAInfo, and reset to empty when that
     * lookup fails.
     */
    private String localDNSIP = "";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, so the fragment must already be attached to an activity at this point.
        fragmentManager = getActivity().getSupportFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.game_bind_view, container, false);
        // initView must run before clickEvent, because clickEvent attaches listeners to the views
        // that initView looks up. initView also sets isShowPwd before any text change can read it.
        initView();
        clickEvent();
        return mView;
    }

    private void initView() {
        bindLayout = (RelativeLayout) mView.findViewById(R.id.game_bind_view);
        closeImage = (ImageView) mView.findViewById(R.id.game_bind_close);
        phoneTip = (TextView) mView.findViewById(R.id.game_bind_phone_tip);
        phoneEt = (EditTextWithClear) mView.findViewById(R.id.game_bind_phone_edit_text);
        phoneLine = mView.findViewById(R.id.game_bind_phone_line);
        phoneEt.setTitleTextView(phoneTip);
        phoneEt.setLineView(phoneLine);
        phoneEt.setOnFocusChangeListener(new EditTextWithClear.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                if (hasFocus) {
                    hideErrorTip();
                }
            }
        });
        codeTip = (TextView) mView.findViewById(R.id.game_bind_code_tip);
        codeEt = (EditTextWithClear) mView.findViewById(R.id.game_bind_code_edit_text);
        codeLine = mView.findViewById(R.id.v_line_vcode);
        codeEt.setTitleTextView(codeTip);
        codeEt.setLineView(codeLine);
        codeEt.setOnFocusChangeListener(new EditTextWithClear.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                if (hasFocus) {
                    hideErrorTip();
                }
            }
        });
        pwdTip = (TextView) mView.findViewById(R.id.game_bind_pwd_tip);
        pwdEt = (EditTextWithClear) mView.findViewById(R.id.game_bind_pwd_edit_text);
        pwdLine = mView.findViewById(R.id.game_bind_pwd_line);
        pwdEt.setTitleTextView(pwdTip);
        pwdEt.setLineView(pwdLine);
        pwdEt.setOnFocusChangeListener(new EditTextWithClear.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                if (hasFocus) {
                    hideErrorTip();
                }
            }
        });
        codeBtn = (CountDownButton) mView.findViewById(R.id.game_bind_code_btn);
        codeButtonLoading = (ImageView) mView.findViewById(R.id.game_bind_code_loading);
        // The code button starts disabled until afterTextChanged sees a valid phone number.
        codeBtn.setEnabled(false);
        errorLayout = (LinearLayout) mView.findViewById(R.id.game_bind_error_layout);
        errorText = (TextView) mView.findViewById(R.id.game_bind_error_msg);
        pwdLayout = (RelativeLayout) mView.findViewById(R.id.game_bind_pwd_layout);
        bindBtn = (Button) mView.findViewById(R.id.game_bind_ok_btn);
        // The bind button starts disabled. Only setBindEnableTrue, called from afterTextChanged,
        // turns it on.
        bindBtn.setEnabled(false);
        // With no password row the card is shortened to 270dp, converted to pixels for this
        // device, so no empty space is left where the row was.
        if (isShowPwdLayout()) {
            pwdLayout.setVisibility(View.VISIBLE);
        } else {
            pwdLayout.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = bindLayout.getLayoutParams();
            layoutParams.height = CommonUtils2.dpToPx(getActivity(), 270.0F);
            bindLayout.setLayoutParams(layoutParams);
        }
    }

    private void clickEvent() {
        phoneEt.setOnEditorActionListener(this);
        pwdEt.setOnEditorActionListener(this);
        phoneEt.addTextChangedListener(this);
        codeEt.addTextChangedListener(this);
        pwdEt.addTextChangedListener(this);
        closeImage.setOnClickListener(this);
        codeBtn.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the button's countdown so its timer does not keep running after the fragment is
        // destroyed.
        codeBtn.stopCountDown();
    }

    @Override
    public void onClick(View v) {
        // Focus is cleared from all three fields and the keyboard is hidden before any click is
        // handled, so a focus-driven title or error state does not linger under a dialog or the
        // next page.
        phoneEt.clearFocus();
        codeEt.clearFocus();
        pwdEt.clearFocus();
        KeyboardUtils.hideSoftKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.game_bind_close:///点击关闭按钮
                // The close is reported before finish() ends the whole host activity.
                GameActionController.getInstance().reportClose(getActivity(), "11");
                getActivity().finish();
                break;
            case R.id.game_bind_code_btn:/// 点击验证码按钮
                getPhoneCode();
                break;
            case R.id.game_bind_ok_btn:/// 点击确认按钮
                bindAction();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-run after each edit to any of the three fields. For example, "138 0013 8000" becomes
        // 11 characters once spaces are removed, so the code button is enabled, unless a countdown
        // is running, which keeps it locked.
        if (isPhoneCorrect()) {
            if (!codeBtn.isCountDown()) {
                ///验证码未在倒计时中恢复验证码按钮可点击状态
                codeBtn.setEnabled(true);
            }
        } else {
            codeBtn.setEnabled(false);
        }
        // Bind needs a valid phone and a non-empty code. When the password row is shown it also
        // needs a non-empty password. Any failed condition disables the button.
        if (isPhoneCorrect() && !TextUtils.isEmpty(codeEt.getEditableText().toString())) {
            if (isShowPwd) {
                if (!TextUtils.isEmpty(pwdEt.getEditableText().toString())) {
                    setBindEnableTrue();
                } else {
                    setBindEnableFalse();
                }
            } else {
                setBindEnableTrue();
            }
        } else {
            setBindEnableFalse();
        }
    }

    private boolean isPhoneCorrect() {
        // Only the length after removing spaces is checked, not whether the characters are digits.
        // Twelve characters, or a null editable, give false.
        return phoneEt.getEditableText() != null && phoneEt.getEditableText().toString().replaceAll(" ", "").length() == 11;
    }

    /**
     * @Title setBindEnableTrue()
     * @Detail 将绑定按钮设置可点击状态
     */
    private void setBindEnableTrue() {
        bindBtn.setEnabled(true);
        bindBtn.setTextColor(getResources().getColor(R.color.game_white));
        bindBtn.setBackgroundResource(R.drawable.game_corner_green_button);
    }

    /**
     * @Title setBindEnableFalse()
     * @Detail 将绑定按钮设置为不可点击状态
     */
    private void setBindEnableFalse() {
        bindBtn.setEnabled(false);
        bindBtn.setTextColor(getResources().getColor(R.color.game_black_38));
        bindBtn.setBackgroundResource(R.color.game_button_gray);
    }

    /**
     * @Title getPhoneCode()
     * @Detail 用户点击验证码，获取验证码
     */
    private void getPhoneCode() {
        // Spaces are removed from the phone number here, the same as in isPhoneCorrect, so the
        // number sent is the one that was validated.
        final String phone = phoneEt.getEditableText().toString().replace(" ", "");
        // is_fir_get is 1 before any response has arrived and 2 after the first response of either
        // kind.
        GameActionController.getInstance().reportPhoneCode(getActivity(), "11", String.valueOf(is_fir_get), phone);
        // The button is blanked and disabled while the spinner turns, so a second request cannot
        // start until stopAnimation re-enables it.
        codeBtn.setText("");
        codeBtn.setEnabled(false);
        codeButtonLoading.setVisibility(View.VISIBLE);
        beginAnimation();
        // The session's auth cookie ties the code request to the logged-in account.
        final String authcookie = AccountManager.getInstance().getUserSession().getAuthCookie();
        AccountManager.getInstance().requestSmsCode(getActivity(), "3", phone, authcookie, SdkConfig.appId, "", new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject response) {
                //请求返回后关闭加载动画
                stopAnimation();
                try {
                    // getString throws JSONException when "code" or "msg" is missing, which sends
                    // control to the catch block below.
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // getHAInfo continues asynchronously. The code button's label and any page
                    // change are set later in processBindFailedEvent.
                    getHAInfo(response, code, msg, phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastGame.makeText(getActivity(), getString(R.string.net_time_out), Toast.LENGTH_SHORT).show();
                    // A malformed response is reported with "1" and the exception message, and an
                    // empty response code.
                    GameActionController.getInstance().reportBindResult(getActivity(), "11", "1", e.getMessage(), String.valueOf(is_fir_get), "", phone, isHA, haFailCode, localDNSIP, hostName, haIP);
                    codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
                }
                // Set after every response, whether or not it parsed.
                is_fir_get = 2;
            }

            @Override
            public void onApiError(ApiExceptions.ApiException error) {
                // Transport or API failures are reported with "2", and the error's own message is
                // shown as a toast.
                GameActionController.getInstance().reportBindResult(getActivity(), "11", "2", "", String.valueOf(is_fir_get), "", phone, isHA, haFailCode, localDNSIP, hostName, haIP);
                stopAnimation();
                ToastGame.makeText(getActivity(), error.message, Toast.LENGTH_SHORT).show();
                codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
                is_fir_get = 2;
            }
        });
    }

    /**
     * @Title getPhoneCodeSuccess()
     * @Detail 获取验证码成功调用
     */
    private void getPhoneCodeSuccess() {
        errorLayout.setVisibility(View.GONE);
        phoneTip.setVisibility(View.VISIBLE);
        // While the countdown runs, afterTextChanged leaves the code button disabled, and
        // dealWithEditTextImeOptions moves focus to the code field.
        codeBtn.beginCountDown();
    }

    /**
     * @Title bindAction()
     * @Detail 点击绑定按钮
     */
    private void bindAction() {
        KeyboardUtils.hideSoftKeyboard(getActivity());
        // The phone number is built the same way as in getPhoneCode, so the bind uses the number
        // the code was sent to.
        final String phone = phoneEt.getEditableText().toString().replace(" ", "").trim();
        final String authcookie = AccountManager.getInstance().getUserSession().getAuthCookie();
        String code = codeEt.getEditableText().toString().trim();
        // When the password row is hidden, an empty password is sent.
        String pwd = isShowPwd ? pwdEt.getEditableText().toString().trim() : "";
        // A new dialog is created for each attempt, and both callbacks dismiss it before handling
        // the result.
        alertDialog = new LoadingAlertDialog(getActivity());
        alertDialog.show();
        // Uses the same "3" value and session cookie as the SMS-code request.
        AccountManager.getInstance().resetPassword(getActivity(), "3", phone, SdkConfig.appId, authcookie, code, pwd, new ResultCallback<JSONObject>() {

            @Override
            public void onResult(JSONObject response) {
                alertDialog.dismiss();
                try {
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    // On "A00000" the new auth cookie from data.authcookie is saved, a success
                    // toast is shown, and the activity finishes. A missing data object throws
                    // JSONException and falls to the catch block.
                    if ("A00000".equals(code)) {
                        GameActionController.getInstance().reportUserCheck(getActivity());
                        String authcookie = response.getJSONObject("data").getString("authcookie");
                        // The value 26 is stored in the UserInfo user name slot by bindSuccess.
                        bindSuccess(phone, authcookie, String.valueOf(26));
                        ToastLoginSuccess.makeText(getActivity(), getString(R.string.iqiyigame_bind_success_tip), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    } else if ("P00106".equals(code) || "P00404".equals(code)) {
                        /// 该手机号已经被绑定
                        toPhoneBindAlreadyFragment(phone);
                    } else if ("P00402".equals(code)) {
                        // "P00402" shows the same phone error tip that processBindFailedEvent
                        // uses.
                        showErrorTip();
                    } else {
                        // Any other code shows the server's msg text unchanged.
                        ToastGame.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable response shows the network time-out string and leaves the form
                    // as it was, so the user can retry.
                    ToastGame.makeText(getActivity(), getString(R.string.net_time_out), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onApiError(ApiExceptions.ApiException error) {
                alertDialog.dismiss();
                ToastGame.makeText(getActivity(), error.message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @Title showErrorTip()
     * @Detail 显示错误提示语句
     */
    private void showErrorTip() {
        // The error row takes the place of the phone title. hideErrorTip brings the title back.
        phoneTip.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(getString(R.string.game_phone_error_msg));
    }

    /**
     * @Title hideErrorTip()
     * @Detail 隐藏错误提示语句
     */
    private void hideErrorTip() {
        errorLayout.setVisibility(View.GONE);
        // The title comes back only if the phone field has text or focus, so an empty, unfocused
        // field stays bare.
        if (!TextUtils.isEmpty(phoneEt.getEditableText().toString()) || phoneEt.hasFocus()) {
            phoneTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @Title beginAnimation()
     * @Detail 开启动画
     */
    private void beginAnimation() {
        // The rotation is loaded on each request and given a linear interpolator, so the spinner
        // turns at a constant speed.
        Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.image_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        if (rotate != null) {
            codeButtonLoading.startAnimation(rotate);
        }
    }

    /**
     * @Title stopAnimation()
     * @Detail 关闭动画
     */
    private void stopAnimation() {
        // Called from both SMS callbacks. It enables the code button whether or not the phone is
        // valid. afterTextChanged applies the phone check again on the next edit.
        codeButtonLoading.clearAnimation();
        codeButtonLoading.setVisibility(View.GONE);
        codeBtn.setVisibility(View.VISIBLE);
        codeBtn.setEnabled(true);
    }

    /**
     * @Title isShowPwdLayout()
     * @Detail 是否展示密码输入框
     */
    private boolean isShowPwdLayout() {
        // The session's login type code is parsed as an int. A string that is not numeric makes
        // Integer.valueOf throw NumberFormatException.
        String logintypecode = AccountManager.getInstance().getUserSession().getLoginTypeCode();
        int loginTypeCode = Integer.valueOf(logintypecode);
        // The password row is shown when the phone is already verified or the login type is 1 to
        // 9. For example, type 0 with an unverified phone hides it.
        if (AccountManager.getInstance().isPhoneVerified() || isThirdLoginType(loginTypeCode)) {
            isShowPwd = true;
            return true;
        } else {
            // With no password row the code field is the last input. Its Done action and this
            // listener let the user submit from the code field through onEditorAction.
            codeEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            codeEt.setOnEditorActionListener(this);
            isShowPwd = false;
            return false;
        }
    }

    /**
     * 判断登录类型是否在第三方登录类型范围（1 到 9）内
     */
    private boolean isThirdLoginType(int type) {
        // The range is inclusive: 1 and 9 return true, while 0 and 10 return false.
        if (type < 1 || type > 9) {
            return false;
        }
        return true;
    }

    /**
     * @Title toPhoneBindAlreadyFragment()
     * @Detail 跳转到手机号已注册页面
     */
    private void toPhoneBindAlreadyFragment(String phone) {
        GameBindAlreadyUsedFragment gameBindAlreadyUsedFragment = new GameBindAlreadyUsedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone",phone);
        gameBindAlreadyUsedFragment.setArguments(bundle);
        transaction = fragmentManager.beginTransaction();
        // replace removes this fragment from the container. The transaction is not added to the
        // back stack, so back navigation does not return here.
        transaction.replace(R.id.pps_fragment_bady, gameBindAlreadyUsedFragment);
        transaction.commit();
    }

    /**
     * @Title toSecurityFragment()
     * @Detail 点击getPhoneCode， P00107时转跳到验证码页面，监听验证码页面状态
     */
    private void toSecurityFragment(String phone) {
        // The verify listener is set so that the security page's onSuccess and onFail calls reach
        // this fragment.
        GameSecurityCodeFragment gameSecurityCodeFragment = new GameSecurityCodeFragment();
        gameSecurityCodeFragment.setVerifyListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("phone",phone);
        String authcookie = AccountManager.getInstance().getUserSession().getAuthCookie();
        bundle.putString("authcookie",authcookie);
        // The security page receives the phone number, the session cookie and the same "3" value
        // used for the SMS request.
        bundle.putString("from","3");
        gameSecurityCodeFragment.setArguments(bundle);
        transaction = fragmentManager.beginTransaction();
        // This fragment is hidden, not replaced, so its views, typed values and countdown state
        // survive until showThisFragment shows it again.
        transaction.hide(this);
        transaction.add(R.id.pps_fragment_bady, gameSecurityCodeFragment);
        transaction.commit();
    }


    /**
     * Call when the user take an action on the text view.
     *
     * @param v        The text view that called the callback.
     * @param actionId The id of the action.
     * @param event    The key event, if the event caused the action.
     * @return true if the action was handled, false otherwise.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The phone field's action only moves on. Every other field's action checks the form and
        // may submit.
        if (v.getId() == R.id.game_bind_phone_edit_text) {
            dealWithEditTextImeOptions();
        } else {
            ///当用户没有填写完整的账户名和密码时，点击回车闪出错误提示文案和弹出的软键盘
            pwdEt.clearFocus();
            codeEt.clearFocus();
            KeyboardUtils.hideSoftKeyboard(getActivity());
            // The first empty field decides the message. For example, a filled phone with an empty
            // code shows the code tip. The phone is checked only for emptiness here, not for its
            // length.
            if (TextUtils.isEmpty(phoneEt.getEditableText().toString())) {
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText(R.string.game_phone_error_msg);
            } else if (TextUtils.isEmpty(codeEt.getEditableText().toString())) {
                errorLayout.setVisibility(View.VISIBLE);
                phoneTip.setVisibility(View.GONE);
                errorText.setText(R.string.iqiyigame_login_vcode_error_tip);
            } else if (isShowPwd && TextUtils.isEmpty(pwdEt.getEditableText().toString())) {
                errorLayout.setVisibility(View.VISIBLE);
                phoneTip.setVisibility(View.GONE);
                errorText.setText(R.string.iqiyigame_login_password_error_tip);
            } else if (!TextUtils.isEmpty(phoneEt.getEditableText().toString()) && !TextUtils.isEmpty(codeEt.getEditableText().toString())) {
                if (isShowPwd) {//--显示密码输入框时需密码不为空
                    if (!TextUtils.isEmpty(pwdEt.getEditableText().toString())) {
                        bindAction();
                    }
                } else {
                    bindAction();
                }
            }
        }

        // Always returns true, so the keyboard's own default action never runs.
        return true;
    }

    private void dealWithEditTextImeOptions() {
        phoneEt.clearFocus();
        // A running countdown means a code was already sent, so focus moves to the code field.
        // Otherwise only the keyboard is hidden.
        if (!codeBtn.isCountDown()) {
            KeyboardUtils.hideSoftKeyboard(getActivity());
        } else {
            codeEt.requestFocus();
        }
    }

    @Override
    public void onSuccess() {
        // After a successful verification this fragment is shown again and the code countdown
        // starts, the same as a direct "A00000" response.
        showThisFragment();
        getPhoneCodeSuccess();
    }

    @Override
    public void onFail() {
        // A failed verification only shows this fragment again. The code button keeps the label
        // set by processBindFailedEvent.
        showThisFragment();
    }

    /**
     * @Title showThisFragment()
     * @Detail 显示当前页面
     */
    private void showThisFragment() {
        transaction = fragmentManager.beginTransaction();
        transaction.show(this);
        transaction.commit();
    }

    /**
     * @Title bindSuccess()
     * @Detail 绑定成功，保存到本地
     */
    private void bindSuccess(String phone, String authcookie, String userType) {
        // Binding updates three stores: the session's phone number, the global SdkConfig.isBound
        // flag, and a UserInfo file holding the new token.
        AccountManager.getInstance().getUserSession().setPhone(phone);
        SdkConfig.isBound = true;
        UserInfo userinfo = new UserInfo();
        userinfo.setToken(authcookie);
        userinfo.setUserName(userType);
        DataFileManager.getInstance(getActivity()).saveUserInfo(userinfo);
    }

    /**
     * Copies optional routing keys from the response. The "dns_ip" value is stored in hostName,
     * while localDNSIP comes from the fetchData call below.
     */
    private void getHAInfo(final JSONObject response, final String code, final String msg, final String phone) throws JSONException {
        if (response.has("is_ha")) {
            isHA = response.getString("is_ha");
        }
        if (response.has("dns_ip")) {
            hostName = response.getString("dns_ip");
        }
        if (response.has("ha_failcode")) {
            haFailCode = response.getString("ha_failcode");
        }
        if (response.has("ha_ip")) {
            haIP = response.getString("ha_ip");
        }
        // Both callbacks call processBindFailedEvent, so the response code is handled whether or
        // not the local DNS lookup succeeds.
        NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
            @Override
            public void onResult(String localDns) {
                localDNSIP = localDns;
                processBindFailedEvent(code, msg, phone);
            }

            @Override
            public void onApiError(ApiExceptions.ApiException error) {
                localDNSIP = "";
                processBindFailedEvent(code, msg, phone);
            }
        });
    }

    private void processBindFailedEvent(String code, String msg, String phone) {
        // "A00000" is the only branch that starts the countdown and leaves the button label
        // unchanged. Every other branch reports a result and restores the button's label.
        if ("A00000".equals(code)) {
            GameActionController.getInstance().reportVipCheck(getActivity(), "11", String.valueOf(is_fir_get));
            getPhoneCodeSuccess();
        } else if ("P00402".equals(code)) {
            GameActionController.getInstance().reportBindResult(getActivity(), "11", "1", msg, String.valueOf(is_fir_get), code, phone, isHA, haFailCode, localDNSIP, hostName, haIP);
            showErrorTip();
            codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
        } else if ("P00107".equals(code)) {
            GameActionController.getInstance().reportBindResult(getActivity(), "11", "4", "", String.valueOf(is_fir_get), code, phone, isHA, haFailCode, localDNSIP, hostName, haIP);
            toSecurityFragment(phone);
            codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
        } else if ("P00106".equals(code) || "P00404".equals(code)) {
            GameActionController.getInstance().reportBindResult(getActivity(), "11", "1", msg, String.valueOf(is_fir_get), code, phone, isHA, haFailCode, localDNSIP, hostName, haIP);
            toPhoneBindAlreadyFragment(phone);
            codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
        } else if ("P00174".equals(code)) {
            // "P00174" is reported with "8" and an empty message, while the server msg is still
            // shown as a toast.
            GameActionController.getInstance().reportBindResult(getActivity(), "11", "8", "", String.valueOf(is_fir_get), code, phone, isHA, haFailCode, localDNSIP, hostName, haIP);
            ToastGame.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
        } else if ("P00405".equals(code)) {
            GameActionController.getInstance().reportBindResult(getActivity(), "11", "1", msg, String.valueOf(is_fir_get), code, phone, isHA, haFailCode, localDNSIP, hostName, haIP);
            // "P00405" clears the code field, which disables bind on the next afterTextChanged,
            // and shows the code-expired string.
            codeEt.setText("");
            ToastGame.makeText(getActivity(), getString(R.string.iqiyigame_login_vcode_expired), Toast.LENGTH_SHORT).show();
            codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
        } else {
            GameActionController.getInstance().reportBindResult(getActivity(), "11", "1", msg, String.valueOf(is_fir_get), code, phone, isHA, haFailCode, localDNSIP, hostName, haIP);
            ToastGame.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
        }
    }

}
