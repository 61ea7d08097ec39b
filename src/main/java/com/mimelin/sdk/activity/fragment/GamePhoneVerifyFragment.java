/*
 * Drives a phone-verification screen: the user types a phone number, asks for an SMS code, types
 * the code and submits it. Edits to either field reach afterTextChanged, which decides whether the
 * code and verify buttons can be pressed. getPhoneCode sends the SMS request, getHAInfo gathers
 * network details, and processVerifyFailPB acts on the result code, either starting the resend
 * countdown or switching to a security or upper-limit fragment. verifyAction submits the phone and
 * code, and verifySuccess then makes a second request chosen by toBind and bindType, ending on
 * another fragment or by finishing the activity. Shared fields hold the views, the first-request
 * flag and the network details sent with failure reports.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.cache.sdcard.DataFileManager;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.log.SdkLog;
import com.iqiyi.gamesdk.net.ApiExceptions.ApiException;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.iqiyi.gamesdk.utils.common.PrefsWrapper;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.ui.KeyboardUtils;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.CountDownButton;
import com.mimelin.sdk.activity.widget.EditTextWithClear;
import com.mimelin.sdk.activity.widget.LoadingAlertDialog;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.activity.widget.ToastLoginSuccess;
import com.mimelin.sdk.utils.common.EventDispatcher;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机验证界面
 */
public class GamePhoneVerifyFragment extends BaseFragment implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, GameSecurityCodeFragment.VerifyListener {
    private RelativeLayout verifyLayout;    // 手机验证布局
    private ImageView closeImage;   // 关闭弹窗
    private EditTextWithClear phoneEt; // 输入手机号的编辑框
    private EditTextWithClear codeEt; // 输入验证码的编辑框
    private CountDownButton codeBtn; // 验证码按钮
    private ImageView codeButtonLoading;    // 发送中动画图标
    private LinearLayout errorLayout;    // 错误tips布局
    private TextView errorMsg;    // 错误提示语
    private TextView phoneTip;    // 手机号提示
    private TextView codeTip;    // 验证码提示
    private Button verifyBtn;   // 确认验证按钮
    private View phoneLine; // 手机号的线
    private View codeLine;  // 验证码的线
    private LoadingAlertDialog alertDialog; // 加载提示框，验证的时候显示
    private int is_fir_get = 1;    // 用户是否第一次获取验证码 1：第一次； 非1：非第一次
    /**
     * Set once in onCreate, so that showThisFragment can open transactions when the security-code
     * screen calls back through onSuccess or onFail.
     */
    private FragmentManager fragmentManager;
    /**
     * Holds the latest transaction opened in showThisFragment; each call replaces it with a fresh
     * one.
     */
    private FragmentTransaction transaction;
    /**
     * These four, with localDNSIP, are filled by getHAInfo from an SMS-code response and sent with
     * every later trackRequestCodeFail report. A key that a response omits leaves the earlier
     * value in place, so values can carry over between requests.
     */
    private String isHA = "";
    private String haFailCode = "";
    private String haIP = "";
    private String hostName = "";
    private String localDNSIP = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because showThisFragment runs later, from callbacks, and needs a manager
        // to begin its transactions.
        fragmentManager = getActivity().getSupportFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_phone_verify_view, container, false);
        // initView must run before clickEvent, which attaches listeners to the views that initView
        // looks up.
        initView(view);
        clickEvent();
        // Reported each time the view is created, so a recreated view reports again.
        GameActionController.getInstance().reportBindOpen(getActivity());
        return view;
    }

    /**
     * 初始化视图
     */
    private void initView(View view) {
        verifyLayout = (RelativeLayout) view.findViewById(R.id.game_phone_verify_view);
        closeImage = (ImageView) view.findViewById(R.id.game_verify_close);
        phoneTip = (TextView) view.findViewById(R.id.game_verify_phone_tip);
        phoneEt = (EditTextWithClear) view.findViewById(R.id.game_verify_phone_edit_text);
        phoneLine = view.findViewById(R.id.game_verify_phone_line);
        phoneEt.setTitleTextView(phoneTip);
        phoneEt.setLineView(phoneLine);
        // When either field gains focus, any shown error tip is cleared; losing focus does nothing
        // here.
        phoneEt.setOnFocusChangeListener(new EditTextWithClear.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                if (hasFocus) {
                    hideErrorTip();
                }
            }
        });

        codeTip = (TextView) view.findViewById(R.id.game_verify_code_tip);
        codeEt = (EditTextWithClear) view.findViewById(R.id.game_verify_code_edit_text);
        codeLine = view.findViewById(R.id.v_line_vcode);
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
        codeBtn = (CountDownButton) view.findViewById(R.id.game_verify_code_btn);
        codeButtonLoading = (ImageView)view.findViewById(R.id.game_verify_code_loading);
        // Both buttons start disabled; afterTextChanged enables them once the input allows it.
        codeBtn.setEnabled(false);

        errorLayout = (LinearLayout) view.findViewById(R.id.game_verify_error_layout);
        errorMsg = (TextView) view.findViewById(R.id.game_verify_error_msg);
        verifyBtn = (Button) view.findViewById(R.id.game_verify_ok_btn);
        verifyBtn.setEnabled(false);

        // Created once per view and shown during verifyAction; the result paths of verifyAction
        // and verifySuccess dismiss it.
        alertDialog = new LoadingAlertDialog(getActivity());
    }

    /**
     * 设置点击事件
     */
    private void clickEvent() {
        // The fragment itself is the TextWatcher and editor-action listener for both fields.
        // afterTextChanged therefore rereads both fields on any edit, and onEditorAction tells the
        // fields apart by view id.
        phoneEt.setOnEditorActionListener(this);
        phoneEt.addTextChangedListener(this);
        codeEt.setOnEditorActionListener(this);
        codeEt.addTextChangedListener(this);
        closeImage.setOnClickListener(this);
        codeBtn.setOnClickListener(this);
        verifyBtn.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown that getPhoneCodeSuccess starts, when the fragment is destroyed.
        codeBtn.stopCountDown();
    }

    @Override
    public void onClick(View v) {
        // Focus is cleared and the keyboard hidden before any of the three button actions runs.
        phoneEt.clearFocus();
        codeEt.clearFocus();
        KeyboardUtils.hideKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.game_verify_close:
                closeIfNeed();
                break;
            case R.id.game_verify_code_btn:
                getPhoneCode();
                break;
            case R.id.game_verify_ok_btn:
                verifyAction();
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
        // Runs after an edit to either field. A valid phone enables the code button only while no
        // countdown is running, so typing during a countdown cannot enable it early. An invalid
        // phone disables it in any case.
        if (isPhoneCorrect()) {
            if (!codeBtn.isCountDown()) {
                codeBtn.setEnabled(true);
            }
        } else {
            codeBtn.setEnabled(false);
        }

        // The verify button needs a valid phone and any non-empty code; the code's length is not
        // checked.
        if (isPhoneCorrect() && !TextUtils.isEmpty(codeEt.getEditableText().toString())) {
            setVerifyEnableTrue();
        } else {
            setVerifyEnableFalse();
        }
    }

    // 检测手机号的合法性
    private boolean isPhoneCorrect() {
        // Spaces are stripped and only the length is compared. For example, "123 4567 8901"
        // becomes 11 characters and passes, while 10 or 12 characters fail. A null editable counts
        // as incorrect.
        return phoneEt.getEditableText() != null && phoneEt.getEditableText().toString().replaceAll(" ", "").length() == 11;
    }

    // 验证按钮可点击
    private void setVerifyEnableTrue() {
        // Enabled state, text color and background are changed together, so the button's look
        // matches whether it can be pressed.
        verifyBtn.setEnabled(true);
        verifyBtn.setTextColor(getResources().getColor(R.color.game_white));
        verifyBtn.setBackgroundResource(R.drawable.game_corner_green_button);
    }

    // 验证按钮不可点击
    private void setVerifyEnableFalse() {
        verifyBtn.setEnabled(false);
        verifyBtn.setTextColor(getResources().getColor(R.color.game_black_38));
        verifyBtn.setBackgroundResource(R.color.game_button_gray);
    }

    // 获取手机验证码
    private void getPhoneCode() {
        SdkLog.logDebug("手机验证获取短信验证码");
        // The label is blanked and the button disabled while the spinner runs, so the request
        // cannot be sent twice. stopAnimation re-enables the button when either callback arrives.
        codeBtn.setText("");
        codeBtn.setEnabled(false);
        codeButtonLoading.setVisibility(View.VISIBLE);
        beginAnimation();
        // Spaces are removed so that the number sent matches the 11 characters that isPhoneCorrect
        // counted.
        final String phone = phoneEt.getEditableText().toString().replace(" ", "");
        String authCookie = AccountManager.getInstance().getUserSession().getAuthCookie();

        // is_fir_get is reported as text: "1" for the first request made from this fragment and
        // "2" after that.
        GameActionController.getInstance().reportPhoneCode(getActivity(), "35", is_fir_get + "", phone);
        AccountManager.getInstance().requestSmsCode(getActivity(), "26", phone, authCookie, SdkConfig.agentType, "", new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject response) {
                SdkLog.logDone("手机验证获取短信验证码");
                stopAnimation();
                // If code or msg is missing, or getHAInfo throws, the catch below reports failure
                // with category "1", an empty code and an empty message.
                try {
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    getHAInfo(response, code, msg, phone);
                } catch (JSONException e) {
                    GameActionController.getInstance().trackRequestCodeFail(getActivity(), "35", "1", "", is_fir_get + "", "", phone, isHA, haFailCode, localDNSIP, hostName, haIP);
                    e.printStackTrace();
                    ToastGame.makeText(getActivity(), getString(R.string.net_time_out), Toast.LENGTH_SHORT).show();
                    codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
                }
                // Set in both callbacks, so every request after the first reports "2" whatever the
                // earlier outcome was.
                is_fir_get = 2;
            }

            @Override
            public void onApiError(ApiException e) {
                stopAnimation();
                // A transport or API error is reported with category "2", while parse failures
                // above use "1".
                GameActionController.getInstance().trackRequestCodeFail(getActivity(), "35", "2", "", is_fir_get + "", "", phone, isHA, haFailCode, localDNSIP, hostName, haIP);
                ToastGame.makeText(getActivity(), e.message, Toast.LENGTH_SHORT).show();
                codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
                is_fir_get = 2;
            }
        });
    }

    /**
     * Hides the error tip, restores the phone label and starts the resend countdown. Called from
     * processVerifyFailPB on code A00000, and from onSuccess when the security-code screen
     * succeeds.
     */
    private void getPhoneCodeSuccess() {
        errorLayout.setVisibility(View.GONE);
        phoneTip.setVisibility(View.VISIBLE);
        codeBtn.beginCountDown();
    }

    // 验证手机短信验证码
    private void verifyAction() {
        SdkLog.logDebug("验证手机认证短信验证码");
        // The phone is stripped of spaces as in getPhoneCode, and both values are trimmed before
        // sending.
        final String phone = phoneEt.getEditableText().toString().replace(" ", "").trim();
        final String authCookie = AccountManager.getInstance().getUserSession().getAuthCookie();
        final String code = codeEt.getEditableText().toString().trim();

        // The loading dialog stays up across this request and, on the success path, across the
        // follow-up request in verifySuccess.
        GameActionController.getInstance().reportBindShow(getActivity());
        alertDialog.show();
        AccountManager.getInstance().requestAuthCookie(getActivity(), authCookie, "26", code, phone, SdkConfig.agentType, new ResultCallback<String>() {
            @Override
            public void onResult(String response) {
                SdkLog.logDone("验证手机认证短信验证码");
                // The response string has two parts joined by '|'. The first is the JSON result;
                // the second is a cookie-style string from which getTokenOfSetPwd takes the token.
                // A response without a second part makes responses[1] throw, and the catch below
                // handles that like a parse failure.
                String[] responses = response.split("\\|");
                try {
                    JSONObject jsonObj = new JSONObject(responses[0]);
                    String resultCode = jsonObj.getString("code");
                    String msg = jsonObj.getString("msg");
                    // On A00000 all five verifyPhoneResult fields are required. A missing key
                    // throws into the catch, so nothing is saved and verifySuccess is not called.
                    if ("A00000".equals(resultCode)) {
                        JSONObject data = jsonObj.getJSONObject("data");
                        JSONObject verifyPhoneResult = data.getJSONObject("verifyPhoneResult");
                        String newUser = verifyPhoneResult.getString("newUser");
                        String toBind = verifyPhoneResult.getString("toBind");
                        String bindType = verifyPhoneResult.getString("bind_type");
                        String accountType = verifyPhoneResult.getString("accountType");
                        String name = verifyPhoneResult.getString("name");
                        GameActionController.getInstance().reportBindAction(getActivity(), toBind, bindType);
                        // The token is URL-decoded as UTF-8. For example, a second part
                        // "token=ab%3D;path=/" yields "ab%3D" from getTokenOfSetPwd, which decodes
                        // to "ab=".
                        String token = URLDecoder.decode(getTokenOfSetPwd(responses[1]), "UTF-8");
                        // A per-user flag in the "PHONE_VERIFY" preferences, keyed by uid, is
                        // written before verifySuccess issues its follow-up request. It is
                        // therefore stored whatever that request later returns.
                        PrefsWrapper config = PrefsWrapper.getInstance(getActivity(), "PHONE_VERIFY");
                        config.putBoolean(AccountManager.getInstance().getUserSession().getUid(), true);
                        verifySuccess(token, newUser, toBind, bindType, accountType, name, authCookie, phone, code);
                    } else {
                        GameActionController.getInstance().reportBindFail(getActivity(), "1", msg, resultCode);
                        alertDialog.dismiss();
                        // Known failure codes map to fixed messages. Two codes give upper-limit
                        // toasts and P00402 gives an inline error tip. P00405 gives a toast and
                        // clears the code field, which through afterTextChanged disables the
                        // verify button again. Any other code shows the server's msg.
                        if ("P00421".equals(resultCode)) {
                            ToastGame.makeText(getActivity(), getString(R.string.game_verify_phone_upper_limit_week), Toast.LENGTH_SHORT).show();
                        } else if ("P00422".equals(resultCode)) {
                            ToastGame.makeText(getActivity(), getString(R.string.game_verify_phone_upper_limit), Toast.LENGTH_SHORT).show();
                        } else if ("P00402".equals(resultCode)) {
                            errorMsg.setText(R.string.game_phone_error_msg);
                            showErrorTip();
                        } else if ("P00405".equals(resultCode)) {
                            ToastGame.makeText(getActivity(), getString(R.string.iqiyigame_login_vcode_expired), Toast.LENGTH_SHORT).show();
                            codeEt.setText("");
                        } else {
                            ToastGame.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    alertDialog.dismiss();
                    GameActionController.getInstance().reportBindFail(getActivity(), "2", "", "");
                    e.printStackTrace();
                    ToastGame.makeText(getActivity(), getString(R.string.net_time_out), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onApiError(ApiException e) {
                GameActionController.getInstance().reportBindFail(getActivity(), "2", "", "");
                alertDialog.dismiss();
                ToastGame.makeText(getActivity(), e.message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Chooses the follow-up step from the verify result. toBind "0" confirms the code with
     * verifyPhoneCode and, on success, shows the bind-used screen with name. Otherwise bindType
     * "1" or "2" binds the phone through resetPassword. Any other bindType treats the phone as
     * already bound and finishes.
     */
    private void verifySuccess(final String token, String newUser, final String toBind, final String bindType, String accountType
            , final String name, String authCookie, final String phone, final String code) {
        if ("0".equals(toBind)) {
            SdkLog.logDebug("手机认证");
            AccountManager.getInstance().verifyPhoneCode(getActivity(), authCookie, SdkConfig.agentType, phone, code, new ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject response) {
                    SdkLog.logDone("手机认证");
                    alertDialog.dismiss();
                    try {
                        String verifyCode = response.getString("code");
                        String msg = response.getString("msg");
                        if ("A00000".equals(verifyCode)) {
                            toVerifyUsedFragment(name);
                        } else {
                            ToastGame.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastGame.makeText(getActivity(), getString(R.string.net_time_out), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onApiError(ApiException e) {
                    alertDialog.dismiss();
                    ToastGame.makeText(getActivity(), e.message, Toast.LENGTH_SHORT).show();
                }
            });
        } else if ("1".equals(bindType) || "2".equals(bindType)) {
            SdkLog.logDebug("手机认证绑定");
            // Binding uses resetPassword with request type "26" and the SMS code. Inside its
            // callback, the local name code holds the response's result code, shadowing the SMS
            // code parameter.
            AccountManager.getInstance().resetPassword(getActivity(), "26", phone, SdkConfig.agentType, authCookie, code, "", new ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject response) {
                    SdkLog.logDone("手机认证绑定");
                    alertDialog.dismiss();
                    try {
                        String code = response.getString("code");
                        String msg = response.getString("msg");
                        if ("A00000".equals(code)) {
                            // 绑定手机号，要把登录账号的手机号置为已绑定
                            AccountManager.getInstance().getUserSession().setPhone(phone);
                            // A non-empty authcookie in the response replaces the session cookie;
                            // an absent or empty one keeps the current cookie.
                            JSONObject data = response.getJSONObject("data");
                            if (data.has("authcookie")) {
                                String ac = data.getString("authcookie");
                                if (!StringUtils2.isEmpty(ac)) {
                                    AccountManager.getInstance().getUserSession().setAuthCookie(ac);
                                }
                            }

                            // bindPhoneSuccess must come after the setPhone and cookie updates
                            // above, because it reads both from the session to build the saved
                            // record.
                            bindPhoneSuccess();
                            // bindType "1" continues to the set-password screen with the token
                            // from verifyAction. "2" finishes with a toast and the delayed
                            // welcome.
                            if ("1".equals(bindType)) {
                                toSetPwdFragment(token);
                            } else {
                                ToastLoginSuccess.makeText(getActivity(), getString(R.string.game_bind_without_set_pwd), Toast.LENGTH_SHORT).show();
                                showLoginSuccessDelay();
                            }
                        } else if ("P00402".equals(code)) {
                            errorMsg.setText(R.string.game_phone_error_msg);
                            showErrorTip();
                        } else if ("P00405".equals(code)) {
                            // Here P00405 shows an inline tip and clears the code field, while the
                            // same code in verifyAction shows a toast instead.
                            errorMsg.setText(R.string.iqiyigame_login_vcode_verify_fail);
                            showErrorTip();
                            codeEt.setText("");
                        } else {
                            ToastGame.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastGame.makeText(getActivity(), getString(R.string.net_time_out), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onApiError(ApiException e) {
                    alertDialog.dismiss();
                    ToastGame.makeText(getActivity(), e.message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Reached when toBind is not "0" and bindType is neither "1" nor "2", for example
            // toBind "1" with bindType "0".
            alertDialog.dismiss();
            Toast.makeText(getActivity(), getString(R.string.game_verify_already_bind), Toast.LENGTH_SHORT).show();
            showLoginSuccessDelay();
        }
    }

    // 延迟两秒显示登录成功
    private void showLoginSuccessDelay() {
        // The passed flag and event 1 with the session are set before the toast is built. A
        // Handler on the calling thread's looper shows the toast 2000 ms later, while finish is
        // requested at once, so the welcome appears after the screen begins closing.
        AccountManager.getInstance().setPhoneVerifyPassed(true);
        final UserInfo userInfo = AccountManager.getInstance().getUserSession();
        EventDispatcher.getInstance().dispatch(1, userInfo);
        final ToastLoginSuccess toast;
        // A session source of 30 selects a fixed welcome string and a short toast; any other
        // source uses the display name and a long toast.
        if (30 == userInfo.getSource()) {
            toast = ToastLoginSuccess.makeText(getActivity(), getString(R.string.iqiyigame_extreme_loging_welcome), Toast.LENGTH_SHORT);
        } else {
            toast = ToastLoginSuccess.makeText(getActivity(), "欢迎，" + com.iqiyi.gamesdk.account.UserInfo.getInstance().getDisplayName(), Toast.LENGTH_LONG);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, 2 * 1000);

        getActivity().finish();
    }

    private void bindPhoneSuccess() {     // 绑定手机号成功。存本地
        // Builds a fresh local record from the session and hands it to
        // DataFileManager.saveUserInfo. The record holds the bound phone as user id, the current
        // auth cookie as token and the text "26" as user name.
        com.iqiyi.gamesdk.cache.sdcard.UserInfo user = new com.iqiyi.gamesdk.cache.sdcard.UserInfo();
        user.setUserId(AccountManager.getInstance().getUserSession().getPhone()); // 绑定手机后，使用手机号作为userId
        user.setToken(AccountManager.getInstance().getUserSession().getAuthCookie());
        user.setUserName(String.valueOf(26));
        DataFileManager.getInstance(getActivity()).saveUserInfo(user);
    }

    // 显示错误tips
    private void showErrorTip() {
        // The error layout and the phone label are toggled opposite ways. hideErrorTip restores
        // the label only when the phone field has text or focus, so an empty, unfocused field
        // keeps it hidden.
        phoneTip.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    // 隐藏错误tips
    private void hideErrorTip() {
        errorLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(phoneEt.getEditableText().toString()) || phoneEt.hasFocus()) {
            phoneTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始绘制
     */
    private void beginAnimation() {
        // Loads the rotation from resources and sets a linear interpolator, so the spinner turns
        // at a constant rate.
        Animation rotateAnim= AnimationUtils.loadAnimation(getActivity(), R.anim.image_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);
        if (rotateAnim != null) {
            codeButtonLoading.startAnimation(rotateAnim);
        }
    }
    /**
     * Returns the value of the first ';'-separated entry. It splits on ';', splits that first
     * entry on '=', and returns the second piece; "token=abc;path=/" gives "abc". An entry without
     * '=' throws, and verifyAction's catch handles that.
     */
    private String getTokenOfSetPwd(String str) {
        String[] result = str.split(";");
        String[] token = result[0].split("=");
        return token[1];
    }
    /**
     * 停止绘制
     */
    private void stopAnimation(){
        // Re-enables the code button without checking the phone; afterTextChanged applies the
        // phone check again on the next edit.
        codeButtonLoading.clearAnimation();
        codeButtonLoading.setVisibility(View.INVISIBLE);
        codeBtn.setVisibility(View.VISIBLE);
        codeBtn.setEnabled(true);
    }


    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * 强制验证提示用户完成验证。
     */
    private void closeIfNeed() {
        // The close click is reported first in both cases. When verification is optional, the
        // welcome toast, event 1 and finish run as after a completed login. When it is forced, the
        // screen stays and only a reminder toast appears.
        GameActionController.getInstance().reportPayClick(getActivity(), "35");
        if (!SdkConfig.forcePhoneVerify) {
            // 显示欢迎提示
            showLoginSuccessToast();
            EventDispatcher.getInstance().dispatch(1, AccountManager.getInstance().getUserSession());
            getActivity().finish();
        } else {
            ToastGame.makeText(getActivity(), getString(R.string.game_verified_phone_force_tip), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An editor action on the phone field moves on through dealWithEditTextImeOptions. An
        // action from the code field checks both fields and submits only if they pass.
        if (v.getId() == R.id.game_verify_phone_edit_text) {
            dealWithEditTextImeOptions();
        } else {
            codeEt.clearFocus();
            KeyboardUtils.hideKeyboard(getActivity());
            // The first failing check decides the message. A phone that is empty or not 11
            // characters shows the phone error; otherwise an empty code shows the code error.
            if (TextUtils.isEmpty(phoneEt.getEditableText().toString()) || !isPhoneCorrect()) {
                errorLayout.setVisibility(View.VISIBLE);
                phoneTip.setVisibility(View.GONE);
                errorMsg.setText(R.string.iqiyigame_login_phone_error_tip);
            } else if (TextUtils.isEmpty(codeEt.getEditableText().toString())) {
                errorLayout.setVisibility(View.VISIBLE);
                phoneTip.setVisibility(View.GONE);
                errorMsg.setText(R.string.iqiyigame_login_vcode_error_tip);
            } else if (!TextUtils.isEmpty(phoneEt.getEditableText().toString()) && !TextUtils.isEmpty(codeEt.getEditableText().toString())) {
                verifyAction();
            }
        }
        // Returning true marks the action as handled for both fields.
        return true;
    }

    private void dealWithEditTextImeOptions() {
        phoneEt.clearFocus();
        // A running countdown means a code was sent, so focus moves to the code field. Otherwise
        // the keyboard is hidden so that the code button can be pressed.
        if (!codeBtn.isCountDown()) {
            KeyboardUtils.hideKeyboard(getActivity());
        } else {
            codeEt.requestFocus();
        }
    }

    @Override
    public void onSuccess() {
        // GameSecurityCodeFragment calls this through VerifyListener. Both outcomes show this
        // fragment again, and only success starts the countdown, as if the SMS request had passed.
        showThisFragment();
        getPhoneCodeSuccess();
    }

    @Override
    public void onFail() {
        showThisFragment();
    }

    private void showThisFragment() {
        // A new transaction is opened on each call, since a committed transaction cannot be
        // committed again.
        transaction = fragmentManager.beginTransaction();
        transaction.show(this);
        transaction.commit();
    }

    // 跳转到绑定账号已存在界面
    private void toVerifyUsedFragment(String name) {
        // Passes the name from the verify result under "name" and swaps screens through
        // replaceFragment.
        GameVerifyToBindUsedFragment fragment = new GameVerifyToBindUsedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        replaceFragment(fragment);
    }

    // 跳转到安全验证界面
    private void toSecurityFragment(String phone) {
        // This fragment is registered as the listener so the security screen can report back to
        // onSuccess or onFail. Its arguments carry the phone, the current auth cookie and from
        // "26".
        GameSecurityCodeFragment fragment = new GameSecurityCodeFragment();
        fragment.setVerifyListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("authcookie", AccountManager.getInstance().getUserSession().getAuthCookie());
        bundle.putString("from", "26");
        fragment.setArguments(bundle);
        switchFragment(fragment, true);
    }

    // 跳转到发短信达到上限
    private void toMsgUpperLimitFragment(String phone) {
        GameMsgUpperLimitFragment fragment = new GameMsgUpperLimitFragment();
        // When the upper-limit screen supplies a code, it is put in the code field and
        // verifyAction runs at once, without the verify button being pressed. setText also
        // triggers afterTextChanged, which updates the buttons.
        fragment.setGetVCodeListener(new GameMsgUpperLimitFragment.IGetVCodeListener() {
            @Override
            public void onGetVCode(String vCode) {
                codeEt.setText(vCode);
                verifyAction();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        // requestType "26" and isFromLogin false are passed along with the phone.
        bundle.putString("requestType", "26");
        bundle.putBoolean("isFromLogin", false);
        fragment.setArguments(bundle);
        switchFragment(fragment, true);
    }

    // 跳转到设置密码界面
    private void toSetPwdFragment(String token) {
        GameSetPwdFragment fragment = new GameSetPwdFragment();
        Bundle bundle = new Bundle();
        // The token comes from the second part of verifyAction's response, already URL-decoded.
        bundle.putString("token", token);
        fragment.setArguments(bundle);
        replaceFragment(fragment);
    }

    /**
     * Makes the same welcome choice as showLoginSuccessDelay but shows it at once; used when the
     * screen is closed without verifying.
     */
    private void showLoginSuccessToast() {
        if (30 == AccountManager.getInstance().getUserSession().getSource()) {
            ToastLoginSuccess.makeText(getActivity(),
                    getString(R.string.iqiyigame_extreme_loging_welcome),
                    Toast.LENGTH_SHORT).show();
        } else {
            ToastLoginSuccess.makeText(getActivity(),
                    "欢迎，" + com.iqiyi.gamesdk.account.UserInfo.getInstance().getDisplayName(),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void getHAInfo(JSONObject response, final String code, final String msg, final String phone) throws JSONException {
        // Each field is overwritten only when its key is present. Note that hostName takes the
        // "dns_ip" key, while localDNSIP comes from NetworkUtils.fetchData below.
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
        // The result code is handled only after NetworkUtils.fetchData returns. Success stores its
        // string as localDNSIP and an error clears it; both continue to processVerifyFailPB, so
        // the failure reports carry the latest value.
        NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
            @Override
            public void onResult(String response) {
                localDNSIP = response;
                processVerifyFailPB(code, msg, phone);
            }

            @Override
            public void onApiError(ApiException e) {
                localDNSIP = "";
                processVerifyFailPB(code, msg, phone);
            }
        });
    }

    /**
     * Acts on the SMS request's result code. A00000 reports the success and starts the countdown.
     * Every other branch reports through trackRequestCodeFail and resets the button label to the
     * resend text. The category is "1" for P00402, P00412, P00413 and unknown codes, "4" for
     * P00107 and "8" for P00174.
     */
    private void processVerifyFailPB(String code, String msg, String phone) {
        if ("A00000".equals(code)) {
            GameActionController.getInstance().reportVipCheck(getActivity(), "35", is_fir_get + "");
            getPhoneCodeSuccess();
        } else if ("P00402".equals(code)) {
            GameActionController.getInstance().trackRequestCodeFail(getActivity(), "35", "1", msg, is_fir_get + "", code, phone, isHA, haFailCode, localDNSIP, hostName, haIP);
            showErrorTip();
            codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
        } else if ("P00107".equals(code)) {
            GameActionController.getInstance().trackRequestCodeFail(getActivity(), "35", "4", msg, is_fir_get + "", code, phone, isHA, haFailCode, localDNSIP, hostName, haIP);
            // P00107 opens the security-code screen, whose result comes back through onSuccess or
            // onFail.
            toSecurityFragment(phone);
            codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
        } else if ("P00174".equals(code)) {
            GameActionController.getInstance().trackRequestCodeFail(getActivity(), "35", "8", msg, is_fir_get + "", code, phone, isHA, haFailCode, localDNSIP, hostName, haIP);
            // P00174 opens the upper-limit screen, which can deliver a code straight into
            // verifyAction.
            toMsgUpperLimitFragment(phone);
            codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
        } else if ("P00412".equals(code) || "P00413".equals(code)) {
            GameActionController.getInstance().trackRequestCodeFail(getActivity(), "35", "1", msg, is_fir_get + "", code, phone, isHA, haFailCode, localDNSIP, hostName, haIP);
            ToastGame.makeText(getActivity(), getString(R.string.iqiyigame_login_vcode_get_fail), Toast.LENGTH_SHORT).show();
            codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
        } else {
            GameActionController.getInstance().trackRequestCodeFail(getActivity(), "35", "1", msg, is_fir_get + "", code, phone, isHA, haFailCode, localDNSIP, hostName, haIP);
            ToastGame.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            codeBtn.setText(getResources().getString(R.string.pps_register_repeat));
        }
    }
}
