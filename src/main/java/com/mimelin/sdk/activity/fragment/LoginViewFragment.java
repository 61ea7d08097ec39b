/*
 * Runs the account-and-password login screen and its other entry points: third-party login
 * buttons, QQ login through the Tencent SDK, phone login, password recovery and customer service.
 * Typed credentials go to LoginPresenter2, which answers through the LoginView callbacks near the
 * end of the class. Those callbacks close the loading dialog and then either finish the activity,
 * show a warning or toast, or open a follow-up fragment. Each outcome is also reported through
 * GameActionController, tagged with pbFrom. pbFrom is read once in onCreate and forwarded to every
 * report and to the arguments of each fragment opened from here.
 */
package com.mimelin.sdk.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.log.SdkLog;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.utils.ui.KeyboardUtils;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.iqiyi.gamesdk.utils.common.PackageInstallChecker;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.EditTextWithClear;
import com.mimelin.sdk.activity.widget.LoadingAlertDialog;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.presenter.LoginPresenter2;
import com.mimelin.sdk.presenter.LoginView;
import com.mimelin.sdk.presenter.SdkRequestParams;
import com.mimelin.sdk.session.SessionInfo;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginViewFragment extends BaseFragment implements View.OnClickListener, LoginView
{
    private ImageView ivBack;
    private TextView tvRedirectPhone;
    private TextView tvCustomService;

    private LinearLayout llWarning;
    private TextView tvWarningPrompt;
    private TextView tvAccountTitle;
    private View vLineAccount;
    private TextView tvPasswordTitle;
    private View vLinePassword;

    private EditTextWithClear etAccount;
    private EditTextWithClear etPassword;
    private Button btnLogin;

    private ImageView ivSinaLogin;
    private ImageView ivQQLogin;
    private ImageView ivBaiduLogin;

    private TextView tvForgetPassword;

    private LoadingAlertDialog dlgLoading;
    private boolean mIsRootFragment = false; // 是否是最底层的 fragment
    /**
     * The presenter is built when the fragment is created, with this fragment as its LoginView, so
     * its results come back through onLoginSuccess, onLoginFail and the other callbacks below.
     */
    private LoginPresenter2 mNormalLoginPresenter = new LoginPresenter2(this);


    /**
     * Holds the "from" argument, or null when there are no arguments. It is passed unchanged to
     * every report and to the next fragments as their own "from".
     */
    private String pbFrom;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // Reports the payment choice only when arguments exist and "pb_repeat" is not true; a
        // missing "pb_repeat" key defaults to false and so still reports.
        if(bundle != null && !bundle.getBoolean("pb_repeat", false)) {
            GameActionController.getInstance().reportPaymentChoice(this.getActivity(), bundle.getString("from"));
        }

        pbFrom = bundle != null ? bundle.getString("from") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.game_login, container,
                false);
        // initView must run before initData, because initData writes to views that initView looks
        // up.
        initView(rootView);
        initData();
        return rootView;
    }

    @Override
    public boolean onBackPressed()
    {
        // At the root, back is swallowed with no report or dismissal; otherwise it reports and
        // dismisses, the same way the back arrow does in onClick.
        if (!mIsRootFragment) {
            GameActionController.getInstance().reportPayClick(this.getActivity(), pbFrom);
            dismissFragment();
        }

        // Returns true in both branches, so back is handled here whether or not the fragment was
        // dismissed.
        return true;
    }

    /**
     * 处理数据
     */
    private void initData()
    {
        // Cached here so onBackPressed and the link in showNoAccountTip can use it later. A root
        // fragment has no back arrow and shows the phone-login link instead.
        mIsRootFragment = isRootFragment();
        if (mIsRootFragment)
        {
            ivBack.setVisibility(View.GONE);
            tvRedirectPhone.setVisibility(View.VISIBLE);
        }
        String cachedAccout = AccountManager.getInstance().getCachedAccount(getActivity());
        if (!TextUtils.isEmpty(cachedAccout))
        {
            int cachedLoginType = AccountManager.getInstance()
                    .getCachedUserType(getActivity());
            // The cached account fills the field only when the cached user type is 27; for any
            // other type the field stays empty.
            if (cachedLoginType == 27)
            {
                etAccount.setText(cachedAccout);
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView(View rootView)
    {
        ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
        tvRedirectPhone = (TextView) rootView.findViewById(R.id.tv_redirect_phone);
        tvCustomService = (TextView) rootView.findViewById(R.id.tv_custom_service);

        llWarning = (LinearLayout) rootView.findViewById(R.id.ll_warning);
        tvWarningPrompt = (TextView) rootView.findViewById(R.id.tv_warning_prompt);
        tvAccountTitle = (TextView) rootView.findViewById(R.id.tv_account_title);
        etAccount = (EditTextWithClear) rootView.findViewById(R.id.et_account);
        vLineAccount = rootView.findViewById(R.id.v_line_account);
        tvPasswordTitle = (TextView) rootView.findViewById(R.id.tv_password_title);
        etPassword = (EditTextWithClear) rootView.findViewById(R.id.et_password);
        vLinePassword = rootView.findViewById(R.id.v_line_password);

        tvForgetPassword = (TextView) rootView.findViewById(R.id.tv_forget_password);
        btnLogin = (Button) rootView.findViewById(R.id.btn_login);

        ivSinaLogin = (ImageView) rootView.findViewById(R.id.iv_sina_login);
        ivQQLogin = (ImageView) rootView.findViewById(R.id.iv_qq_login);
        ivBaiduLogin = (ImageView) rootView.findViewById(R.id.iv_baidu_login);

        // All eight clickable views share the one onClick handler below, which dispatches on the
        // view id.
        ivBack.setOnClickListener(this);
        tvRedirectPhone.setOnClickListener(this);
        tvCustomService.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        ivSinaLogin.setOnClickListener(this);
        ivQQLogin.setOnClickListener(this);
        ivBaiduLogin.setOnClickListener(this);

        // 不允许输入空格
        InputFilter filter = new InputFilter() {
            // Rejects an inserted chunk as a whole if it holds any space: typing "ab" passes (null
            // keeps the source), but pasting "a b" inserts nothing (returns ""). The filter keeps
            // no state, so one instance serves both fields.
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                Pattern pattern = Pattern.compile(" ");
                Matcher matcher = pattern.matcher(source.toString());
                if (!matcher.find()) {
                    return null;
                } else {
                    return "";
                }
            }
        };


        // The account field is linked to its own title and underline views; the password field
        // gets its matching pair further down.
        etAccount.setTitleTextView(tvAccountTitle);
        etAccount.setLineView(vLineAccount);
        etAccount.setFilters(new InputFilter[]{filter});
        etAccount.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // IME NEXT moves focus from account to password. Returning true for every action
                // id means other editor actions on this field are consumed as well.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:// 软键盘右下角按钮变成NEXT
                        etAccount.clearFocus();
                        etPassword.requestFocus();
                        break;
                }
                return true;
            }
        });

        etAccount.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Every edit re-checks whether the login button may be enabled.
            public void afterTextChanged(Editable s) {
                changeButtonStateIfNeed();
            }
        });
        etAccount.setOnFocusChangeListener(new EditTextWithClear.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                // Focusing either field clears any warning left by a failed attempt.
                if (hasFocus) {
                    hideWarning();
                }
            }
        });

        etPassword.setTitleTextView(tvPasswordTitle);
        etPassword.setLineView(vLinePassword);
        etPassword.setFilters(new InputFilter[]{filter});
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                switch (actionId) {
                    // IME DONE on the password field hides the keyboard and submits through the
                    // same login() path as the button.
                    case EditorInfo.IME_ACTION_DONE:// 软键盘右下角按钮变成DONE
                        etPassword.clearFocus();
                        KeyboardUtils.hideKeyboard(getActivity());
                        login();
                        break;
                }
                return true;
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                changeButtonStateIfNeed();
            }
        });
        etPassword.setOnFocusChangeListener(new EditTextWithClear.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                if (hasFocus) {
                    hideWarning();
                }
            }
        });

        // One dialog per created view; showLoading and dismissLoading check isShowing, so repeated
        // calls neither stack dialogs nor dismiss twice.
        dlgLoading = new LoadingAlertDialog(getActivity());
    }

    /**
     * 账号和密码都不为空时才允许点击登录
     */
    private void changeButtonStateIfNeed()
    {
        // Enabled only when both fields hold at least one character; for example, account "a" with
        // an empty password leaves the button disabled.
        if (etAccount.length() > 0 && etPassword.length() > 0)
        {
            btnLogin.setEnabled(true);
        } else
        {
            btnLogin.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Every click first hides the keyboard and clears focus from both fields, before the
        // switch picks the action.
        KeyboardUtils.hideKeyboard(getActivity());
        etAccount.clearFocus();
        etPassword.clearFocus();
        switch (v.getId())
        {
            case R.id.iv_back:
                GameActionController.getInstance().reportPayClick(this.getActivity(), pbFrom);
                dismissFragment();
                break;
            case R.id.tv_custom_service:
                StatReporter2.getInstance(getActivity()).reportLoginFaq();
                redirectCustomService();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_redirect_phone:
                redirectPhoneLogin();
                break;
            case R.id.tv_forget_password:
                redirectFindPassword();
                break;
            case R.id.iv_sina_login:
                StatReporter2.getInstance(getActivity()).reportSinaLogin();
                // Each third-party button passes its own login type (2 here, 4 for QQ, 1 for the
                // last button) and a title built from two string resources.
                redirectThirdLogin(2,
                        getString(R.string.mimelin_login_account_sina) + getString(R.string.game_login));
                break;
            case R.id.iv_qq_login:
                StatReporter2.getInstance(getActivity()).reportQqLogin();
                // The SDK path is used only when SessionInfo.authCookie is non-empty and the QQ
                // app is installed. authCookie is the value later passed to
                // Tencent.createInstance; if either check fails, the web-based third-login
                // fragment is opened with type 4.
                if (TextUtils.isEmpty(SessionInfo.authCookie)
                        || !PackageInstallChecker.isPackageInstalled(getActivity(), "com.tencent.mobileqq")) {
                    redirectThirdLogin(4,
                            getString(R.string.mimelin_login_account_tencent) + getString(R.string.game_login));
                } else {
                    qqSDKLogin();
                }
                break;
            case R.id.iv_baidu_login:
                StatReporter2.getInstance(getActivity()).reportBaiduLogin();
                redirectThirdLogin(1,
                        getString(R.string.mimelin_login_account_baidu) + getString(R.string.game_login));
            default:
                break;
        }
    }

    /**
     * 用户名+密码类型登陆
     */
    private void login()
    {
        // The DONE key can reach this method while the button is disabled, so empty fields are
        // checked again here and shown as warnings.
        String email = etAccount.getEditableText().toString();
        String password = etPassword.getEditableText().toString();

        if (TextUtils.isEmpty(email))
        {
            // 用户名错误
            showWarning(getString(R.string.iqiyigame_login_account_error_tip));
        }
        else if (TextUtils.isEmpty(password))
        {
            // 密码错误
            showWarning(getString(R.string.iqiyigame_login_password_error_tip));
        }
        else
        {
            SdkLog.logDebug("已有账号登录");
            // The dialog is shown before the request. Each presenter callback below calls
            // dismissLoading first, so the dialog closes whatever the outcome.
            showLoading();
            GameActionController.getInstance().reportLoginWay(this.getActivity(), "4", pbFrom);

            mNormalLoginPresenter.login(getActivity(), email, password);
        }
    }

    private void redirectPhoneLogin()
    {
        // The phone login fragment receives "login_opened" as true plus the forwarded "from", and
        // replaces this fragment rather than being switched in like the other targets.
        GameActionController.getInstance().reportSessionPause(this.getActivity());
        PhoneLoginFragment phoneLoginFragment = new PhoneLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("login_opened", true);
        bundle.putString("from", pbFrom);
        phoneLoginFragment.setArguments(bundle);
        replaceFragment(phoneLoginFragment);
    }

    private void redirectFindPassword()
    {
        GameActionController.getInstance().reportSimpleEvent(this.getActivity());
        TitleWebviewFragment fragment = new TitleWebviewFragment();
        Bundle bundle = new Bundle();
        // Password recovery opens a web fragment on the configured find-password URL, with a title
        // taken from resources.
        bundle.putString("url", SdkConfig.FIND_PASSWORD_URL);
        bundle.putString("title", getActivity().getString(R.string.pps_findTitle));
        fragment.setArguments(bundle);
        switchFragment(fragment, true);
    }

    private void redirectThirdLogin(int loginType, String loginTitle) {
        // The web-based third-party path reports "2" in this argument, while qqSDKLogin reports
        // "1", so the two QQ routes can be told apart in reports.
        GameActionController.getInstance().reportThirdLogin(this.getActivity(),
                String.valueOf(loginType), "2", pbFrom);

        ThirdLoginViewFragment fragment = new ThirdLoginViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("loginType", loginType);
        bundle.putString("title", loginTitle);
        bundle.putString("from", pbFrom);
        fragment.setArguments(bundle);
        switchFragment(fragment, true);
    }

    private void redirectCustomService() {
        GameActionController.getInstance().reportConfirmTimes(this.getActivity(), pbFrom, 0);
        // The signed parameter string from SdkRequestParams is used directly as the web fragment's
        // url.
        String urlString = SdkRequestParams.buildSignedParams(getActivity());

        TitleWebviewFragment phoneLoginFragment = new TitleWebviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", urlString);
        bundle.putString("title", getActivity().getString(R.string.payment_server));
        bundle.putBoolean("isFromLogin", true);
        // In landscape the activity is switched to portrait, and "isChangeOrientation2Portrait"
        // tells the web fragment that this switch happened; in portrait the flag is simply absent.
        if (KeyboardUtils.isLandscape(getActivity())) {
            KeyboardUtils.setPortrait(getActivity());
            bundle.putBoolean("isChangeOrientation2Portrait", true);
        }
        phoneLoginFragment.setArguments(bundle);
        switchFragment(phoneLoginFragment, true);
    }

    /**
     * Both are created lazily on the first QQ SDK login and reused on later taps. onActivityResult
     * forwards results only once the listener exists.
     */
    private IUiListener mTencentListener;
    private Tencent mTencent;

    private void qqSDKLogin() {
        GameActionController.getInstance().reportThirdLogin(this.getActivity(),
                String.valueOf(4), "1", pbFrom);

        if (mTencent == null) {
            // Created only once, so the authCookie value at the first tap is the one this fragment
            // keeps using.
            mTencent = Tencent.createInstance(SessionInfo.authCookie, getActivity());
        }

        if (mTencentListener == null) {
            mTencentListener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    try {
                        JSONObject object = (JSONObject) response;
                        final String accessToken = object.getString("access_token");
                        final String userId = object.getString("openid");
                        // Turns the relative expires_in into an absolute time in seconds: at
                        // 5,000,000 ms with expires_in "3600", expiresIn becomes "8600".
                        final String expiresIn = String.valueOf((System.currentTimeMillis() / 1000)
                                + Long.parseLong(object.getString("expires_in")));
                        // The presenter call and showLoading are posted with runOnUiThread, so the
                        // dialog is shown on the UI thread whatever thread delivers the callback.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading();
                                mNormalLoginPresenter.qqLogin(getActivity(),
                                        String.valueOf(4), userId, accessToken, expiresIn, "");
                            }
                        });
                    } catch (final Exception e) {
                        // A non-JSONObject response, a missing key or a non-numeric expires_in all
                        // end here with the same error toast, and no presenter call is made.
                        e.printStackTrace();
                        ToastGame.makeText(getActivity(), getString(R.string.iqiyigame_qqlogin_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(UiError error) {
                    ToastGame.makeText(getActivity(), getString(R.string.iqiyigame_qqlogin_error), Toast.LENGTH_SHORT).show();
                }
            };
        }

        // Any still-valid session is logged out first, so every tap starts a fresh authorization
        // with the "all" scope.
        if(mTencent.isSessionValid())
            mTencent.logout(getActivity());

        mTencent.login(getActivity(), "all", mTencentListener);
    }

    private void redirectSecurityFragment()
    {
        // Opened when login fails with P00107. A successful verification finishes the whole
        // activity, while a failed one leaves the screen as it is.
        GameSecurityCodeFragment mSecurityFragment = new GameSecurityCodeFragment();
        mSecurityFragment.setVerifyListener(new GameSecurityCodeFragment.VerifyListener() {
            @Override
            public void onSuccess() {
                getActivity().finish();
            }

            @Override
            public void onFail() {

            }
        });
        Bundle bundle = new Bundle();
        // The security fragment gets the fields' current contents, which match what was submitted
        // unless the user edited them while the request was running.
        bundle.putString("email", etAccount.getEditableText().toString());
        bundle.putString("passwd", etPassword.getEditableText().toString());
        bundle.putString("from", "1"); // 账号登录
        mSecurityFragment.setArguments(bundle);
        switchFragment(mSecurityFragment, true);
    }

    private void showWarning(String prompt) {
        tvWarningPrompt.setText(prompt);
        llWarning.setVisibility(View.VISIBLE);
        // The account title is hidden while the warning is shown; hideWarning restores it only
        // under its own conditions.
        tvAccountTitle.setVisibility(View.INVISIBLE);
    }

    private void hideWarning() {
        tvWarningPrompt.setText("");
        llWarning.setVisibility(View.INVISIBLE);
        // The title comes back only if the account field is focused or non-empty, so an empty,
        // unfocused field keeps it hidden.
        if (etAccount.hasFocus() || !etAccount.getEditableText().toString().isEmpty()) {
            tvAccountTitle.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading()
    {
        if (!dlgLoading.isShowing())
            dlgLoading.show();
    }

    private void dismissLoading()
    {
        if (dlgLoading.isShowing())
            dlgLoading.dismiss();
    }

    /****** LoginView Impl Start ******/

    @Override
    public void onLoginSuccess(String status, String code, String msg, String data) {
        // Reporting runs before finish(), while getActivity() still returns the activity. If the
        // fragment is already detached, the resulting NullPointerException is caught and printed.
        loginSuccessPB(status, code, msg, data);
        try {
            dismissLoading();
            getActivity().finish();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginFail(final String msg, final String msgEn, final String loginType, final String tag, final String session) {
        dismissLoading();
        final String type;
        // msg is read as a result code here: P00107 opens verification (reported as type "4").
        // P00108 shows the phone-login tip, P00117 shows an account warning, and anything else
        // toasts msgEn; all of these report type "1".
        if (msg.equals("P00107"))
        {
            // 需要验证
            type = "4";
            redirectSecurityFragment();
        }
        else if(msg.equals("P00108"))
        {
            // 帐号不存在，请使用手机号+验证码进入游戏
            showNoAccountTip();
            type = "1";
        } else if(msg.equals("P00117")) {
            // 账号错误
            showWarning(getString(R.string.iqiyigame_account_error));
            type = "1";
        }
        else {
            ToastGame.makeText(getActivity(), msgEn, Toast.LENGTH_SHORT).show();
            type = "1";
        }

        // The failure is reported after fetchData either way: on success the fetched string is
        // passed, and on an API error "" is passed in its place.
        NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
            @Override
            public void onResult(String success) {
                GameActionController.getInstance().reportLoginFail(getActivity(), "4", pbFrom,
                        type, msgEn, msg, tag, msg, success, loginType, session);
            }

            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                GameActionController.getInstance().reportLoginFail(getActivity(), "4", pbFrom,
                        type, msgEn, msg, tag, msg, "", loginType, session);
            }
        });
    }

    @Override
    public void onLoginNetworkFail(final String msg, final String msgEn, final String type, final String loginType, final String tag, final String session) {
        dismissLoading();
        ToastGame.makeText(getActivity(), msgEn, Toast.LENGTH_SHORT).show();

        String t = type;
        // A null type is reported as "2"; any other value is passed through unchanged.
        if (type == null)
            t = "2";
        final String castType = t;

        NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
            @Override
            public void onResult(String success) {
                GameActionController.getInstance().reportLoginFail(getActivity(), "4", pbFrom,
                        castType, msgEn, msg, tag, msg, success, loginType, session);
            }

            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                GameActionController.getInstance().reportLoginFail(getActivity(), "4", pbFrom,
                        castType, msgEn, msg, tag, msg, "", loginType, session);
            }
        });

    }

    @Override
    public void onQQLoginSuccess(String status, String code, String msg, String data) {
        // Unlike onLoginSuccess, this dismisses the dialog before reporting and calls finish()
        // without catching exceptions.
        dismissLoading();
        qqLoginSuccessPB(status, code, msg, data);
        getActivity().finish();
    }

    @Override
    public void onQQLoginFail(final String msg, final String msgEn, final String type, final String tag, final String session) {
        dismissLoading();

        String prompt = msgEn;
        // An empty msgEn is replaced by the generic QQ error string, and that same text is what
        // gets reported as the message.
        if (StringUtils2.isEmpty(msgEn)) {
            prompt = getString(R.string.iqiyigame_qqlogin_error);
        }

        ToastGame.makeText(getActivity(), prompt, Toast.LENGTH_SHORT).show();

        final String message = prompt;

        NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
            @Override
            public void onResult(String success) {
                GameActionController.getInstance().reportThirdLoginFail(getActivity(), String.valueOf(4), "1",
                        message, msg, "1", pbFrom, tag, msg, success, type, session);
            }

            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                GameActionController.getInstance().reportThirdLoginFail(getActivity(), String.valueOf(4), "1",
                        message, msg, "1", pbFrom, tag, msg, "", type, session);
            }
        });


    }

    @Override
    public void onQQLoginNetworkFail(final String msg, final String msgEn, final String codeType, final String loginType, final String tag, final String session) {
        dismissLoading();
        ToastGame.makeText(getActivity(), msgEn, Toast.LENGTH_SHORT).show();

        // As in onLoginNetworkFail, a null codeType is reported as "2".
        String t = codeType;
        if (codeType == null)
            t = "2";
        final String castType = t;

        NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
            @Override
            public void onResult(String success) {
                GameActionController.getInstance().reportThirdLoginFail(getActivity(), String.valueOf(4),
                        castType, msgEn, msg, "1", pbFrom, tag, msg, success, loginType, session);
            }

            @Override
            public void onApiError(ApiExceptions.ApiException e) {
                GameActionController.getInstance().reportThirdLoginFail(getActivity(), String.valueOf(4),
                        castType, msgEn, msg, "1", pbFrom, tag, msg, "", loginType, session);
            }
        });
    }

    private void showNoAccountTip() {
        dismissLoading();
        // The clickable part spans the characters from the end of content1 to the end of content2:
        // content1 has 10 characters and content2 has 7, so the span covers indices 10 to 17.
        String content1 = "帐号不存在，您可使用";
        String content2 = "手机号+验证码";
        String content3 = "进入游戏";
        SpannableStringBuilder builder = new SpannableStringBuilder(content1 + content2 + content3);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tvWarningPrompt.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // From the root fragment the link opens phone login; otherwise it dismisses this
                // fragment and returns to the previous screen.
                if (mIsRootFragment)
                    redirectPhoneLogin();
                else
                    dismissFragment();
            }
        }, content1.length(), content1.length() + content2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The same range is also colored, so the clickable text looks different from the rest of
        // the tip.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.game_black_38)),
                content1.length(), content1.length() + content2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvWarningPrompt.setText(builder);
        llWarning.setVisibility(View.VISIBLE);
        tvAccountTitle.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 11101 and 10102 are forwarded to the Tencent SDK, and only once
        // qqSDKLogin has created the listener; other results go only to the superclass.
        if (mTencentListener != null && (requestCode == 11101 || requestCode == 10102)) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mTencentListener);
        }
    }

    /**
     * 账号登录成功上报
     */
    private void loginSuccessPB(final String status, final String code, final String msg, final String data) {
        // Only status "1" waits for fetchData before reporting and passes its result; any other
        // status reports at once with "" in that position.
        if ("1".equals(status)) {
            NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    GameActionController.getInstance().reportLoginSuccess(getActivity(), "4", pbFrom, status, code, result, msg, data);
                }

                @Override
                public void onApiError(ApiExceptions.ApiException e) {
                    GameActionController.getInstance().reportLoginSuccess(getActivity(), "4", pbFrom, status, code, "", msg, data);
                }
            });
        } else {
            GameActionController.getInstance().reportLoginSuccess(getActivity(), "4", pbFrom, status, code, "", msg, data);
        }

    }

    /**
     * QQ登录成功上报
     */
    private void qqLoginSuccessPB(final String status, final String code, final String msg, final String data) {
        // Same split as loginSuccessPB, but the report goes to reportThirdLoginResult with type 4
        // and "1" for the SDK path.
        if ("1".equals(status)) {
            NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    GameActionController.getInstance().reportThirdLoginResult(getActivity(), 4, "1", pbFrom, status, code, result, msg, data);
                }

                @Override
                public void onApiError(ApiExceptions.ApiException e) {
                    GameActionController.getInstance().reportThirdLoginResult(getActivity(), 4, "1", pbFrom, status, code, "", msg, data);
                }
            });
        } else {
            GameActionController.getInstance().reportThirdLoginResult(getActivity(), 4, "1", pbFrom, status, code, "", msg, data);
        }
    }

}
