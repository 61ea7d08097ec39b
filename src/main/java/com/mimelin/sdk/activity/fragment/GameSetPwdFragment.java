/*
 * Lets a user who has just passed phone verification set an account password, or skip that step,
 * and then closes the hosting activity. After onCreateView builds the view, the text watcher keeps
 * the submit button enabled only while the field has text, and focus or edits hide any error
 * banner. Submitting by button or keyboard action sends the typed password, the token from the
 * fragment arguments and the session's auth cookie. On success the refreshed login is saved, phone
 * verification is marked passed and event 1 is dispatched with the user session; otherwise an
 * inline error or a toast is shown. The close button skips the password but still marks
 * verification passed, dispatches the same event and finishes.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.cache.sdcard.DataFileManager;
import com.iqiyi.gamesdk.cache.sdcard.UserInfo;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.log.SdkLog;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.ui.KeyboardUtils;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.EditTextWithClear;
import com.mimelin.sdk.activity.widget.LoadingAlertDialog;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.activity.widget.ToastLoginSuccess;
import com.mimelin.sdk.utils.common.EventDispatcher;
import com.mimelin.sdk.utils.config.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSetPwdFragment extends BaseFragment implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Tracks which transformation setPwdFormat applied last; each eye click flips it, so the first
     * click applies the password mask and the closed-eye icon.
     */
    private boolean isShowPwd = true;
    /**
     * Read from the "token" argument in onCreate and sent with the set-password request; stays
     * null when the fragment has no arguments.
     */
    private String mToken;

    private EditTextWithClear pwdEt;
    private ImageView eye;
    private Button submitBtn;
    private ImageView closeImage;
    private TextView pwdTip;
    private View pwdLine;
    private LinearLayout errorLayout;
    private TextView tvWarningPrompt;

    private LoadingAlertDialog alertDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mToken = getArguments().getString("token");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.game_set_pwd_view, container, false);
        initView(mView);
        clickEvent();
        return mView;
    }

    private void initView(View view) {
        errorLayout = (LinearLayout) view.findViewById(R.id.game_phone_verify_set_pwd_error_layout);
        tvWarningPrompt = (TextView) view.findViewById(R.id.tv_warning_prompt);
        pwdTip = (TextView) view.findViewById(R.id.game_set_pwd_tip);
        eye = (ImageView) view.findViewById(R.id.game_set_pwd_eye_icon);
        closeImage = (ImageView) view.findViewById(R.id.game_set_pwd_close);
        submitBtn = (Button) view.findViewById(R.id.game_set_pwd_submit_btn);
        // Starts disabled; afterTextChanged turns it on once the field holds text.
        submitBtn.setEnabled(false);
        pwdEt = (EditTextWithClear) view.findViewById(R.id.game_set_pwd_edit_text);
        pwdLine = view.findViewById(R.id.game_set_pwd_line);

        // Links the title and underline views to the field; hideErrorTip and showErrorTip toggle
        // the same title view.
        pwdEt.setTitleTextView(pwdTip);
        pwdEt.setLineView(pwdLine);

        pwdEt.setOnFocusChangeListener(new EditTextWithClear.OnFocusChangeListener() {
            @Override
            public void onFocusChange(boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus clears a previous error, so the normal title is back while the
                    // user retypes.
                    hideErrorTip();
                }
            }
        });
    }

    private void clickEvent() {
        pwdEt.setOnEditorActionListener(this);
        pwdEt.addTextChangedListener(this);
        submitBtn.setOnClickListener(this);
        eye.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click first drops focus and hides the soft keyboard, before the action for that
        // view runs.
        pwdEt.clearFocus();
        KeyboardUtils.hideSoftInput(getActivity());
        switch (v.getId()) {
            //切换可见与不可见
            case R.id.game_set_pwd_eye_icon:
                GameActionController.getInstance().reportUnbindOpen(getActivity());
                setPwdFormat();
                break;
            //设置密码
            case R.id.game_set_pwd_submit_btn:
                submitAction();
                break;
            case R.id.game_set_pwd_close:
                // Skipping still marks phone verification passed and dispatches event 1 with the
                // session, like a successful submit, but nothing is saved through DataFileManager.
                AccountManager.getInstance().setPhoneVerifyPassed(true);
                GameActionController.getInstance().reportEvent(getActivity(), "36");

                ToastLoginSuccess.makeText(getActivity(), "欢迎，" + com.iqiyi.gamesdk.account.UserInfo.getInstance().getDisplayName(), Toast.LENGTH_SHORT).show();
                com.iqiyi.gamesdk.account.UserInfo mUserSession = AccountManager.getInstance().getUserSession();
                EventDispatcher.getInstance().dispatch(1, mUserSession);

                getActivity().finish();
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
    public void afterTextChanged(Editable et) {
        // Any edit clears the error banner, then the button follows the content; for example,
        // deleting the last character disables submit again.
        hideErrorTip();
        if (!TextUtils.isEmpty(pwdEt.getEditableText().toString())) {
            setSubmitEnableTrue();

        } else {
            setSubmitEnableFalse();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action submits, whatever its action id; returning true consumes it so the
        // default handling does not run.
        pwdEt.clearFocus();
        KeyboardUtils.hideSoftInput(getActivity());
        submitAction();
        return true;
    }

    private void hideErrorTip() {
        errorLayout.setVisibility(View.GONE);
        // The title comes back only when the field has text or focus, so an empty, unfocused field
        // stays without a title after the banner hides.
        if (!TextUtils.isEmpty(pwdEt.getEditableText().toString()) || pwdEt.hasFocus()) {
            pwdTip.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorTip() {
        pwdTip.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The selection is saved before the transformation method is swapped and restored afterwards,
     * so the caret stays where the user left it.
     */
    private void setPwdFormat() {
        if (!isShowPwd) {
            isShowPwd = true;
            eye.setImageResource(R.drawable.phone_verify_eye_open);
            int pos = pwdEt.getSelectionStart();
            int pos2 = pwdEt.getSelectionEnd();
            pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdEt.setSelection(pos, pos2);
        } else {
            isShowPwd = false;
            eye.setImageResource(R.drawable.phone_verify_eye_close);
            int pos = pwdEt.getSelectionStart();
            int pos2 = pwdEt.getSelectionEnd();
            pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdEt.setSelection(pos, pos2);
        }
    }

    private void submitAction() {
        // This cookie is the one sent with the request; on success a cookie from the response can
        // replace it in the session.
        String session = AccountManager.getInstance().getUserSession().getAuthCookie();
        String pwd = pwdEt.getEditableText().toString();
        // The button is disabled while the field is empty, but the keyboard action calls
        // submitAction anyway, so this check still matters.
        if (TextUtils.isEmpty(pwd)) {
            tvWarningPrompt.setText(R.string.iqiyigame_login_password_error_tip);
            showErrorTip();
        } else {
            SdkLog.logDebug("手机认证设置密码");
            // A new dialog is created for each submit, and both callbacks dismiss it.
            alertDialog = new LoadingAlertDialog(getActivity());
            alertDialog.show();
            GameActionController.getInstance().reportUnbindShow(getActivity());
            AccountManager.getInstance().setPassword(getActivity(), mToken, session, pwd, SdkConfig.SET_PASSWORD_TYPE, new ResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject jsonObject) {
                    SdkLog.logDone("手机认证设置密码");
                    alertDialog.dismiss();
                    try {
                        // Both code and msg are required; if either key is missing, getString
                        // throws and the catch reports failure type 2 with a timeout toast, even
                        // for an otherwise successful reply.
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if ("A00000".equals(code)) {
                            GameActionController.getInstance().reportUnbindClose(getActivity());
                            // A success reply must also carry a data object. Its optional,
                            // non-empty authcookie overwrites the session cookie before
                            // setPwdSuccess runs, so the saved token is the new cookie.
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data.has("authcookie")) {
                                String authcookie = data.getString("authcookie");
                                if (!StringUtils2.isEmpty(authcookie)) {
                                    AccountManager.getInstance().getUserSession().setAuthCookie(authcookie);
                                }
                            }
                            setPwdSuccess();
                            AccountManager.getInstance().setPhoneVerifyPassed(true);
                            EventDispatcher.getInstance().dispatch(1, AccountManager.getInstance().getUserSession());
                            ToastLoginSuccess.makeText(getActivity(), getString(R.string.iqiyigame_password_set_success), Toast.LENGTH_SHORT).show();

                            //稍微延迟下显示
                            final ToastLoginSuccess toastLoginSuccess = ToastLoginSuccess.makeText(getActivity(), "欢迎，" + com.iqiyi.gamesdk.account.UserInfo.getInstance().getDisplayName(), Toast.LENGTH_SHORT);
                            // The welcome toast is built now but shown 2000 ms later, after the
                            // password-success toast above. The activity is finished right after
                            // this is scheduled.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toastLoginSuccess.show();
                                }
                            }, 2000);
                            getActivity().finish();
                        } else {
                            GameActionController.getInstance().reportUnbindFail(getActivity(), "1", msg, code);
                            // Only this response code gets the inline error banner with its own
                            // message; any other failure code shows the server msg as a toast.
                            if ("P00104".equals(code)) {
                                tvWarningPrompt.setText(R.string.game_verified_set_pwd_error_tip);
                                showErrorTip();
                            }else {
                                ToastGame.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        // Parse failures are reported as type 2 with an empty message and code,
                        // the same as transport errors in onApiError.
                        GameActionController.getInstance().reportUnbindFail(getActivity(), "2", "", "");
                        e.printStackTrace();
                        ToastGame.makeText(getActivity(), getString(R.string.net_time_out), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onApiError(ApiExceptions.ApiException e) {
                    GameActionController.getInstance().reportUnbindFail(getActivity(), "2", "", "");
                    alertDialog.dismiss();
                    ToastGame.makeText(getActivity(), e.message, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Pairs with setSubmitEnableFalse: enabling also switches to white text on the green rounded
     * background, and disabling reverts to dim text on gray.
     */
    private void setSubmitEnableTrue() {
        submitBtn.setEnabled(true);
        submitBtn.setTextColor(getResources().getColor(R.color.game_white));
        submitBtn.setBackgroundResource(R.drawable.game_corner_green_button);
    }

    private void setSubmitEnableFalse() {
        submitBtn.setEnabled(false);
        submitBtn.setTextColor(getResources().getColor(R.color.game_black_38));
        submitBtn.setBackgroundResource(R.color.game_button_gray);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    private void setPwdSuccess() {
        // Persists a local record keyed by the session phone number, with the current auth cookie
        // as the token and a fixed user name of "27".
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(AccountManager.getInstance().getUserSession().getPhone());
        userInfo.setToken(AccountManager.getInstance().getUserSession().getAuthCookie());
        userInfo.setUserName(String.valueOf(27));
        DataFileManager.getInstance(getActivity()).saveUserInfo(userInfo);
    }
}
