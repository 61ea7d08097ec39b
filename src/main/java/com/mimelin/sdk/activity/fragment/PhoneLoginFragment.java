/*
 * Drives a phone-number and SMS-code login screen, with side routes to guest login, another login
 * screen, an agreement page and a support page. Typing into the two fields enables or disables the
 * get-code and login buttons. Clicks hand the phone and code to a LoginPresenter, which answers
 * through the LoginVcodeView callbacks implemented here. Those callbacks hide spinners, start the
 * countdown, send certain error codes to other fragments and report each outcome tagged with the
 * entry source in from. The click handlers and later callbacks share mPhone, mVcode, from and
 * mIsFirstGetVcodePB, so reports carry the values captured when the request started.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.log.SdkLog;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.utils.ui.KeyboardUtils;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.iqiyigame.plugin.utils.GameConfigs;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.CountDownButton;
import com.mimelin.sdk.activity.widget.EditTextWithClear;
import com.mimelin.sdk.activity.widget.LoadingAlertDialog;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.gameui.TryPlayController;
import com.mimelin.sdk.presenter.LoginPresenter;
import com.mimelin.sdk.presenter.LoginVcodeView;
import com.mimelin.sdk.presenter.SdkRequestParams;
import com.mimelin.sdk.utils.config.SdkConfig;

/**
 * Serves as the view side of the presenter: the constructor wires the presenter to this fragment,
 * and request results come back through the on...Success and on...Fail methods further down.
 */
public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener, LoginVcodeView {

    private TextView tvCustomService;
    private LinearLayout llWarning;
    private TextView tvWarningPrompt;
    private TextView tvAccountTitle;
    private EditTextWithClear etAccount;
    private View vLineAccount;
    private TextView tvVcodeTitle;
    private EditTextWithClear etVcode;
    private View vLineVcode;
    private CountDownButton btnGetVcode;
    private ProgressBar pbGetVcodeLoading;
    private Button btnLogin;
    private TextView tvAgreement;
    private View tvTryPlay;
    private TextView tvNormalLogin;
    private TextView tvVersionCode;

    //登录及试玩的加载框
    private LoadingAlertDialog dlgLoading;

    /**
     * Created in the constructor, so it exists before onCreate; the code, login and guest requests
     * all go through this one instance.
     */
    private LoginPresenter mPhoneLoginPresenter;

    /**
     * Snapshots of the field text taken when a code is requested or a login starts; callbacks and
     * redirects read these, not the live fields, so edits after the tap do not change what is
     * reported or forwarded.
     */
    private String mPhone = "";
    private String mVcode = "";
    // 账号有过全屏登录的行为
    private boolean mLoginPageOpened = false;

    public PhoneLoginFragment() {
        mPhoneLoginPresenter = new LoginPresenter(this);
    }

    /**
     * Lets only the first focus of either input field send an item-click report; onHiddenChanged
     * resets it each time visibility changes.
     */
    private boolean isInputPingbacked = false;
    /**
     * Source tag attached to most reports; stays empty without arguments, and becomes null if
     * arguments exist but lack the key.
     */
    private String from = "";
    /**
     * Holds "1" until a code request of the current visible period gets any answer, then "2";
     * reports use it to tell a first request from a repeat, and onHiddenChanged sets it back to
     * "1" on showing.
     */
    private String mIsFirstGetVcodePB = "1";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to false, so without the flag the first move to the other login screen is
            // reported as not repeated.
            mLoginPageOpened = bundle.getBoolean("login_opened", false);
            from = bundle.getString("from");
            // Only the reporting tag is remapped here; the raw argument is what reportCenterOpen
            // receives below.
            if (isPullPBFromAboutAuth(from)) {
                //认证相关来源拉起的登录页，from统一记为23
                from = 23 + "";
            }
            // Reads the argument again instead of using from, so the open report carries the
            // unmapped source value.
            GameActionController.getInstance().reportCenterOpen(getActivity(), bundle.getString("from"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.frag_phone_login, container, false);
        // initView must run first, since initData writes into etAccount, which initView looks up
        // and wires with the text watcher.
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // After every hide or show, the next field focus may send its report again.
        this.isInputPingbacked = false;
        if (hidden) {
            // Stopping the countdown here is why the other branch must restore the button label
            // and re-check enablement when shown again.
            btnGetVcode.stopCountDown();
        } else {
            btnGetVcode.setText(getString(R.string.iqiyigame_login_get_vcode));
            // 重新记为首次获取验证码
            mIsFirstGetVcodePB = "1";
            changeVCodeStateIfNeed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        btnGetVcode.stopCountDown();
    }

    private void initData() {
        // Prefills the phone only when a cached account is non-empty and the cached user type
        // equals 26; otherwise the field stays blank.
        String phone = AccountManager.getInstance().getCachedAccount(getActivity());
        if (!TextUtils.isEmpty(phone) && AccountManager.getInstance().getCachedUserType(getActivity()) == 26) {
            // The text watcher added in initView fires on this, so a prefilled 11-character number
            // enables the get-code button at once.
            etAccount.setText(phone);
        }
    }

    private void initView(View view) {
        //注册控件id
        tvCustomService = (TextView) view.findViewById(R.id.tv_custom_service);
        llWarning = (LinearLayout) view.findViewById(R.id.ll_warning);
        tvWarningPrompt = (TextView) view.findViewById(R.id.tv_warning_prompt);
        tvAccountTitle = (TextView) view.findViewById(R.id.tv_account_title);
        etAccount = (EditTextWithClear) view.findViewById(R.id.et_account);
        vLineAccount = view.findViewById(R.id.v_line_account);
        tvVcodeTitle = (TextView) view.findViewById(R.id.tv_vcode_title);
        etVcode = (EditTextWithClear) view.findViewById(R.id.et_vcode);
        vLineVcode = view.findViewById(R.id.v_line_vcode);
        btnGetVcode = (CountDownButton) view.findViewById(R.id.btn_get_vcode);
        pbGetVcodeLoading = (ProgressBar) view.findViewById(R.id.pb_get_vcode_loading);
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        tvAgreement = (TextView) view.findViewById(R.id.tv_agreement);
        tvTryPlay = view.findViewById(R.id.demo_game);
        tvNormalLogin = (TextView) view.findViewById(R.id.tv_normal_login);
        tvVersionCode = (TextView) view.findViewById(R.id.tv_version_code);

        //添加监听事件
        tvCustomService.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvTryPlay.setOnClickListener(this);
        tvNormalLogin.setOnClickListener(this);
        btnGetVcode.setOnClickListener(this);

        //版本号显示，新加的一级小版本号+原有的三级小版本号
        tvVersionCode.setText("V" + SdkConfig.MAIN_VERSION + "." + GameConfigs.getSdkVersion().replace("v", ""));

        //控件赋值变量
        etAccount.setTitleTextView(tvAccountTitle);
        etAccount.setLineView(vLineAccount);

        // Next either closes the keyboard, when no countdown runs, or moves to the code field
        // while one runs; returning true consumes every editor action, including ones other than
        // Next.
        etAccount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etAccount.clearFocus();
                    if (!btnGetVcode.isCountDown()) {
                        KeyboardUtils.hideKeyboard(getActivity());
                    } else {
                        etVcode.requestFocus();
                    }
                }
                return true;
            }
        });

        // Both button states depend on the phone length, so every edit re-checks both.
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                changeVCodeStateIfNeed();
                changeButtonStateIfNeed();
            }
        });

        // Focusing either field clears any warning; the report fires at most once per visible
        // period through isInputPingbacked.
        etAccount.setOnFocusChangeListener(new EditTextWithClear.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                if (hasFocus) {
                    if (!isInputPingbacked) {
                        GameActionController.getInstance().reportItemClick(getActivity(), from);
                        isInputPingbacked = true;
                    }
                    hideWarning();
                }
            }
        });

        etVcode.setTitleTextView(tvVcodeTitle);
        etVcode.setLineView(vLineVcode);

        // Done submits directly; phoneLoginAction checks only for empty fields, not the
        // 11-character rule that gates the login button.
        etVcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    etVcode.clearFocus();
                    KeyboardUtils.hideKeyboard(getActivity());
                    phoneLoginAction();
                }
                return true;
            }
        });

        // Code edits affect only the login button, since the get-code button ignores the code
        // field.
        etVcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                changeButtonStateIfNeed();
            }
        });

        etVcode.setOnFocusChangeListener(new EditTextWithClear.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                if (hasFocus) {
                    if (!isInputPingbacked) {
                        GameActionController.getInstance().reportItemClick(getActivity(), from);
                        isInputPingbacked = true;
                    }
                    hideWarning();
                }
            }
        });

        // Shared by phone login and guest login; showLoading and dismissLoading guard against
        // showing or dismissing twice.
        dlgLoading = new LoadingAlertDialog(getActivity());

        // The guest entry is shown, and a report sent, only when TryPlayController allows it.
        if (TryPlayController.getInstance().checkTryPlay(getActivity())) {
            GameActionController.getInstance().reportPlayerEvent(getActivity());
            tvTryPlay.setVisibility(View.VISIBLE);
        } else {
            tvTryPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Enabled only when all three hold: exactly 11 characters, no countdown running, and the
     * request spinner INVISIBLE. Example: with 11 digits typed and the spinner visible after a
     * tap, it stays disabled until dismissVcodeLoading runs. Nothing refreshes this on its own, so
     * every state change must call it.
     */
    private void changeVCodeStateIfNeed() {
        if (etAccount.length() == 11 && !btnGetVcode.isCountDown() && pbGetVcodeLoading.getVisibility() == View
                .INVISIBLE) {
            btnGetVcode.setEnabled(true);
        } else {
            btnGetVcode.setEnabled(false);
        }
    }

    /**
     * Example: 11 phone characters plus a 4-digit code enables login; 10 characters or an empty
     * code disables it.
     */
    private void changeButtonStateIfNeed() {
        if (etAccount.length() == 11 && etVcode.length() > 0) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first closes the keyboard and takes focus from both fields, so the next
        // focus is a fresh one.
        KeyboardUtils.hideKeyboard(getActivity());
        etAccount.clearFocus();
        etVcode.clearFocus();
        switch (v.getId()) {
            case R.id.tv_custom_service: //客服中心
                StatReporter2.getInstance(getActivity()).reportLoginFaq();
                redirectCustomService();
                break;
            case R.id.btn_get_vcode://获取验证码
                getVCodeAction();
                break;
            case R.id.tv_agreement:
                redirectAgreement();
                break;
            case R.id.btn_login: {
                phoneLoginAction();
                break;
            }
            // The login way is reported twice, once with the fixed source 23 and once with from.
            case R.id.demo_game: //免注册试玩
                GameActionController.getInstance().reportLoginMode(getActivity(), "23");
                GameActionController.getInstance().reportLoginWay(getActivity(), "5", "23");
                SdkLog.logDebug("\u6e38\u5ba2\u767b\u5f55");
                showLoading();
                GameActionController.getInstance().reportLoginWay(getActivity(), "5", from);
                // The answer arrives in onGuestSuccess or onGuestFail, both of which dismiss the
                // dialog shown above.
                mPhoneLoginPresenter.guestLogin(getActivity());
                break;
            case R.id.tv_normal_login://普通登录
                redirectNormalLogin();
                break;
            default:
                break;

        }
    }

    /**
     * Only an empty phone is rejected here; the 11-character gate on the button keeps other
     * lengths out when tapped. The spinner is shown before changeVCodeStateIfNeed so that check
     * sees it visible and disables the button, blocking a second tap until the presenter answers.
     */
    private void getVCodeAction() {
        mPhone = etAccount.getEditableText().toString();
        if (TextUtils.isEmpty(mPhone)) {
            showWarning(getString(R.string.iqiyigame_login_invalid_phone_num));
        } else {
            SdkLog.logDebug("\u83b7\u53d6\u77ed\u4fe1\u9a8c\u8bc1\u7801");
            showVcodeLoading();
            changeVCodeStateIfNeed();
            // Reports the current first-request flag; it flips to "2" only in the result
            // callbacks.
            GameActionController.getInstance().reportPhoneCode(getActivity(), from, mIsFirstGetVcodePB, mPhone);
            mPhoneLoginPresenter.requestVcode(getActivity(), mPhone);
        }
    }

    /**
     * Captures both fields into mPhone and mVcode so the failure reports send what was submitted,
     * checking phone before code and showing one warning at a time.
     */
    private void phoneLoginAction() {
        mPhone = etAccount.getEditableText().toString();
        mVcode = etVcode.getEditableText().toString();
        if (TextUtils.isEmpty(mPhone)) {
            showWarning(getString(R.string.iqiyigame_login_invalid_phone_num));
        } else if (TextUtils.isEmpty(mVcode)) {
            showWarning(getString(R.string.iqiyigame_login_vcode_error_tip));
        } else {
            SdkLog.logDebug("\u5f00\u59cb\u77ed\u4fe1\u767b\u5f55");
            showLoading();
            GameActionController.getInstance().reportLoginWay(getActivity(), "6", from);
            mPhoneLoginPresenter.login(getActivity(), mPhone, mVcode);
        }
    }

    /**
     * Opens a web page whose URL SdkRequestParams builds. If the keyboard is up, the activity is
     * switched to portrait and that is recorded in the arguments for the page fragment.
     */
    private void redirectCustomService() {
        GameActionController.getInstance().reportConfirmTimes(getActivity(), from, 0);
        TitleWebviewFragment customServiceFragment = new TitleWebviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", SdkRequestParams.buildSignedParams(getActivity()));
        bundle.putString("title", getActivity().getString(R.string.payment_server));
        bundle.putBoolean("isFromLogin", true);
        if (KeyboardUtils.isKeyboardVisible(getActivity())) {
            KeyboardUtils.changeOrientationToPortrait(getActivity());
            bundle.putBoolean("isChangeOrientation2Portrait", true);
        }
        customServiceFragment.setArguments(bundle);
        switchFragment(customServiceFragment, true);
    }

    /**
     * Unlike the support page, no isFromLogin flag is passed here.
     */
    private void redirectAgreement() {
        TitleWebviewFragment titleWebviewFragment = new TitleWebviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", SdkConfig.PAY_BASE_URL + "ver2/interface/pay/detail");
        bundle.putString("title", getActivity().getString(R.string.iqiyigame_user_agreement_title));
        titleWebviewFragment.setArguments(bundle);
        switchFragment(titleWebviewFragment, true);
    }

    /**
     * Passes the flag before setting it, so the first trip sends pb_repeat false (unless the
     * arguments already set it) and every later trip sends true.
     */
    private void redirectNormalLogin() {
        LoginViewFragment loginFragment = new LoginViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putBoolean("pb_repeat", mLoginPageOpened);
        loginFragment.setArguments(bundle);
        switchFragment(loginFragment, true);
        // 对普通登录pb打点
        mLoginPageOpened = true;
    }

    /**
     * Reached when a code request fails with P00107. A successful check there starts the countdown
     * directly, without onGetVcodeSuccess, so no code-success report is sent; onFail leaves the
     * button as it is.
     */
    private void redirectSecurityFragment() {
        GameSecurityCodeFragment fragment = new GameSecurityCodeFragment();
        fragment.setVerifyListener(new GameSecurityCodeFragment.VerifyListener() {
            @Override
            public void onSuccess() {
                btnGetVcode.beginCountDown();
            }

            @Override
            public void onFail() {

            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("phone", mPhone);
        bundle.putString("authcookie", AccountManager.getInstance().getUserSession().getAuthCookie());
        bundle.putString("from", "22");
        fragment.setArguments(bundle);
        switchFragment(fragment, true);
    }

    /**
     * Reached on P00174; forwards the captured phone with request type 22, the same value the
     * security screen gets as its source.
     */
    private void redirectMsgUpperLimitFragment() {
        GameMsgUpperLimitFragment gameMsgUpperLimitFragment = new GameMsgUpperLimitFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", mPhone);
        bundle.putString("requestType", "22");
        gameMsgUpperLimitFragment.setArguments(bundle);
        switchFragment(gameMsgUpperLimitFragment, true);
    }

    //菊花加载动画
    private void showLoading() {
        // Guarded so that overlapping paths can call show and dismiss freely.
        if (!dlgLoading.isShowing()) {
            dlgLoading.show();
        }
    }

    private void dismissLoading() {
        if (dlgLoading.isShowing()) {
            dlgLoading.dismiss();
        }
    }

    private void showVcodeLoading() {
        // Clears the label so the spinner sits in its place; failure callbacks other than the two
        // redirect codes put the retry text back.
        btnGetVcode.setText("");
        pbGetVcodeLoading.setVisibility(View.VISIBLE);
    }

    private void dismissVcodeLoading() {
        // Must be INVISIBLE, not GONE, because changeVCodeStateIfNeed tests for INVISIBLE exactly;
        // GONE would leave the button disabled.
        pbGetVcodeLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * The warning takes the account title's place, so the title is hidden while it shows.
     */
    private void showWarning(String message) {
        tvWarningPrompt.setText(message);
        llWarning.setVisibility(View.VISIBLE);
        tvAccountTitle.setVisibility(View.INVISIBLE);
    }

    private void hideWarning() {
        tvWarningPrompt.setText("");
        llWarning.setVisibility(View.INVISIBLE);
        // Brings the title back only if the field is focused or has text; an empty, unfocused
        // field keeps it hidden.
        if (etAccount.hasFocus() || !etAccount.getEditableText().toString().isEmpty()) {
            tvAccountTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The spinner is hidden and the countdown begun before the state check, so the check leaves
     * the button disabled during the countdown. The flag is reported before it becomes "2".
     */
    @Override
    public void onGetVcodeSuccess() {
        SdkLog.logDone("\u83b7\u53d6\u77ed\u4fe1\u9a8c\u8bc1\u7801");
        dismissVcodeLoading();
        btnGetVcode.beginCountDown();
        changeVCodeStateIfNeed();
        GameActionController.getInstance().reportVipCheck(getActivity(), from, mIsFirstGetVcodePB);
        mIsFirstGetVcodePB = "2";
    }

    /**
     * Maps the error code to a report type: 4 for the security redirect, 8 for the limit redirect,
     * 1 otherwise, with the message sent only for type 1. Example: P00402 sets the retry label,
     * shows the phone-format warning and reports type 1 with the server message.
     */
    @Override
    public void onGetVcodeFail(String code, String message, String ip, String requestId, String cacheLogJson, String
            detailResultJson, String cookie) {
        dismissVcodeLoading();
        changeVCodeStateIfNeed();
        String type = "", msg = "";
        if ("P00107".equals(code)) {
            redirectSecurityFragment();
            type = "4";
        } else if ("P00174".equals(code)) {
            //短信发送达到上限
            redirectMsgUpperLimitFragment();
            type = "8";
        } else {
            //获取验证码失败
            btnGetVcode.setText(getString(R.string.pps_register_repeat));
            if ("P00402".equals(code)) {
                //手机号格式错误
                showWarning(getString(R.string.game_phone_error_msg));
            } else if ("P00412".equals(code) || "P00413".equals(code)) {
                //获取验证码失败
                ToastGame.makeText(getActivity(), getString(R.string.iqiyigame_login_vcode_get_fail), Toast
                        .LENGTH_SHORT).show();
            } else {
                ToastGame.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            type = "1";
            msg = message;
        }
        GameActionController.getInstance().reportPayResult(getActivity(), from, type, msg, mIsFirstGetVcodePB, code,
                mPhone, requestId, cacheLogJson, detailResultJson, ip, cookie);
        // Any answer, success or failure, ends the first request for reporting.
        mIsFirstGetVcodePB = "2";
    }

    /**
     * Same cleanup as onGetVcodeFail, but always reports type 2 with empty message and code and
     * always toasts the message.
     */
    @Override
    public void onGetVcodeNetworkFail(String code, String message, String ip, String requestId, String cacheLogJson,
                                      String detailResultJson, String cookie) {
        dismissVcodeLoading();
        changeVCodeStateIfNeed();
        btnGetVcode.setText(getString(R.string.pps_register_repeat));
        GameActionController.getInstance().reportPayResult(getActivity(), from,"2", "", mIsFirstGetVcodePB, "",
                mPhone, requestId, cacheLogJson, detailResultJson, ip, cookie);
        ToastGame.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        mIsFirstGetVcodePB = "2";
    }

    @Override
    public void onLoginSuccess(String status, String msg, String ip, String extra) {
        // Reporting starts before finish; for status 1 it completes through an asynchronous fetch
        // after finish has been called.
        dismissLoading();
        loginSuccessPB(status, msg, ip, extra);
        getActivity().finish();
    }

    /**
     * The report type is always "1", and the code appears twice in the report arguments. The
     * report waits for NetworkUtils.fetchData and uses its result, or an empty string on an API
     * error.
     */
    @Override
    public void onLoginFail(final String code, final String message, final String requestId, final String ip, final
    String detailResult) {
        dismissLoading();
        changeVCodeStateIfNeed();
        if ("P00402".equals(code)) {
            //上送了错误的手机号码
            showWarning(getString(R.string.iqiyigame_login_invalid_phone_num));
        } else if ("P00405".equals(code)) {
            ToastGame.makeText(getActivity(), getString(R.string.iqiyigame_login_vcode_expired), Toast.LENGTH_SHORT).show();
            // Clearing the code fires the watcher, which disables login until a new code is typed.
            etVcode.setText("");
        } else {
            ToastGame.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
        NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {

            @Override
            public void onResult(String result) {
                GameActionController.getInstance().reportPhoneLoginFail(getActivity(), from,"1", message, code, mPhone, mVcode,
                        ip, code, result, requestId, detailResult);
            }

            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                GameActionController.getInstance().reportPhoneLoginFail(getActivity(), from,"1", message, code, mPhone, mVcode,
                        ip, code, "", requestId, detailResult);
            }
        });

    }

    /**
     * Same reporting path as onLoginFail, but the report type comes from the caller.
     */
    @Override
    public void onLoginNetworkFail(final String errorCode, final String errorMsg, String type, final String requestId,
                                   final String ip, final String detailResult) {
        dismissLoading();
        changeVCodeStateIfNeed();
        ToastGame.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        // Example: a null type reports as "2"; any other value, such as "3", is passed through.
        final String typePb = type == null ? "2" : type;
        NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {

            @Override
            public void onResult(String result) {
                GameActionController.getInstance().reportPhoneLoginFail(getActivity(), from,typePb, errorMsg, errorCode, mPhone, mVcode,
                        ip, errorCode, result, requestId, detailResult);
            }

            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                GameActionController.getInstance().reportPhoneLoginFail(getActivity(), from,typePb, errorMsg, errorCode, mPhone, mVcode,
                        ip, errorCode, "", requestId, detailResult);
            }
        });

    }

    @Override
    public void onGuestSuccess() {
        // The account manager is marked ready before the activity closes.
        dismissLoading();
        AccountManager.getInstance().setReady(true);
        GameActionController.getInstance().reportShiwanEvent(getActivity(), "23");
        getActivity().finish();
    }

    @Override
    public void onGuestFail(String message) {
        dismissLoading();
        ToastGame.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Compares as strings: "57" gives true and "23" false. Null gives false, so a missing argument
     * leaves from null.
     */
    private boolean isPullPBFromAboutAuth(String from) {
        return from != null && (from.equals(47 + "") || from.equals(48 + "") || from.equals(49 + "") || from.equals
                (56 + "") || from.equals(57 + "") || from.equals(58 + ""));
    }

    /**
     * Only status "1" waits for fetchData to supply the extra value; any other status reports at
     * once with an empty one. The parameter named ver receives the ip from onLoginSuccess.
     */
    private void loginSuccessPB(final String status, final String msg, final String ver, final String extra) {
        if ("1".equals(status)) {
            NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {

                @Override
                public void onResult(String message) {
                    GameActionController.getInstance().reportLoginSuccess(getActivity(), "6", from, status, msg, message,
                            ver, extra);
                }

                @Override
                public void onApiError(ApiExceptions.ApiException e) {
                    GameActionController.getInstance().reportLoginSuccess(getActivity(), "6", from, status, msg, "", ver, extra);
                }
            });
        } else {
            GameActionController.getInstance().reportLoginSuccess(getActivity(), "6", from, status, msg, "", ver, extra);
        }
    }
}
