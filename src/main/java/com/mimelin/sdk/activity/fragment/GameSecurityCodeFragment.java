/*
 * Shows an image check code, takes the typed code and sends it, with values from the argument
 * bundle, to one of two account calls, then reports the outcome to a VerifyListener. onCreate
 * reads the arguments, and onCreateView inflates the layout and calls initView, which wires the
 * listeners and starts the first image load. Input stays disabled until the ImageLoader callback
 * reports the image. When SecurityCodeView reports complete input, inputComplete picks the email
 * path or the SMS path by the from value. Both paths share three failure branches: retry with a
 * fresh image, leave through backFragment, or show a toast and reload.
 */
package com.mimelin.sdk.activity.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.log.SdkLog;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.iqiyi.gamesdk.utils.ui.KeyboardUtils;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.LoadingAlertDialog;
import com.mimelin.sdk.activity.widget.SecurityCodeView;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.utils.common.ImageLoader;
import com.mimelin.sdk.utils.config.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSecurityCodeFragment extends BaseFragment implements View.OnClickListener, SecurityCodeView.InputCompleteListener, SecurityCodeView.OnInputFocusChangeListener, ImageLoader.ResponseCallback {

    private View mView;
    private ImageView backImage;
    private ImageView loadingImage;
    private ImageView codeImage;
    /**
     * Optional. When null, the back button and the failure branches that leave do nothing beyond
     * the keyboard or the toast, and login success notifies no one.
     */
    private VerifyListener verifyListener;
    private SecurityCodeView securityCodeInput;
    private LinearLayout errorLayout;
    /**
     * Created anew for each verification request and dismissed from both callbacks of that
     * request.
     */
    private LoadingAlertDialog loadingAlertDialog;
    /**
     * The exact value "1" sends input to the email path in inputComplete, and "3" makes
     * backFragment remove this fragment by transaction. The value is also passed to
     * requestSmsCode.
     */
    private String from;
    /**
     * Read from the arguments. phone and authcookie go only to the SMS call, and email and passwd
     * only to the email call.
     */
    private String phone;
    private String authcookie;
    private String email;
    private String passwd;

    public interface VerifyListener {
        void onFail();

        void onSuccess();
    }

    /**
     * The callbacks read the field when a response arrives, so a listener set after a request
     * starts still gets that request's result.
     */
    public void setVerifyListener(VerifyListener verifyListener) {
        this.verifyListener = verifyListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments all five fields stay null. A null from sends input to the SMS path and
        // makes backFragment use dismissFragment.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            from = bundle.getString("from");
            phone = bundle.getString("phone");
            authcookie = bundle.getString("authcookie");
            email = bundle.getString("email");
            passwd = bundle.getString("passwd");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        mView = inflater.inflate(R.layout.game_security_code_view, container, false);

        initView();
        return mView;
    }

    private void initView() {
        backImage = (ImageView) mView.findViewById(R.id.game_bind_back);
        loadingImage = (ImageView) mView.findViewById(R.id.game_security_code_loading_image);
        codeImage = (ImageView) mView.findViewById(R.id.game_security_code_image);
        securityCodeInput = (SecurityCodeView) mView.findViewById(R.id.game_security_code_input);
        errorLayout = (LinearLayout) mView.findViewById(R.id.game_security_error_layout);
        // Listeners are attached only after every view lookup, because initView reads the fields
        // set above.
        securityCodeInput.setInputCompleteListener(this);
        backImage.setOnClickListener(this);
        codeImage.setOnClickListener(this);
        startAnimation();
        loadSecurityCode(codeImage);
        // Input starts disabled and is enabled in onResponse, so no code can be typed before an
        // image has been reported.
        securityCodeInput.setEditTextEnable(false);
        securityCodeInput.setOnInputFocusChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click, including taps on the code image.
        KeyboardUtils.hideKeyboard(getActivity());
        switch (view.getId()) {
            case R.id.game_bind_back:// 返回
                // backFragment runs before onFail, so the listener is told after the fragment has
                // started leaving. With no listener, the click only hides the keyboard.
                if (verifyListener != null) {
                    backFragment();
                    verifyListener.onFail();
                    break;
                }
                break;
            case R.id.game_security_code_image:// 刷新验证码
                // Tapping the image requests a new one. The typed content and the error layout are
                // left as they are.
                loadSecurityCode(codeImage);
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void loadSecurityCode(ImageView codeImage) {
        SdkLog.logDebug("获取风控验证码");
        // The same gray drawable is both the placeholder and the error image, so a failed load
        // leaves a plain gray box.
        ColorDrawable defaultDrawable = new ColorDrawable(0xFFE5EAE6);
        String url = AccountManager.getInstance().buildSignedUrl(getActivity(), "232", "63");
        // Passing this as the callback sends the result to onResponse or onErrorResponse below.
        ImageLoader.getInstance(getActivity()).displayImage(url, codeImage,
                defaultDrawable, defaultDrawable, this);
        // The spinner starts on every load, including reloads after a rejected code, and only
        // those two callbacks stop it.
        startAnimation();
    }

    /**
     * 开始动画
     */
    private void startAnimation() {
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.button_loading);
        // The view is disabled while it spins, and stopAnimation enables it again.
        loadingImage.setEnabled(false);
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.image_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            loadingImage.startAnimation(operatingAnim);
        }
    }

    /**
     * 停止动画
     */
    private void stopAnimation() {
        // Only stops the spin and re-enables the view. Each caller decides visibility: onResponse
        // hides the view, and onErrorResponse keeps it and swaps in the refresh drawable.
        loadingImage.setEnabled(true);
        loadingImage.clearAnimation();
    }


    @Override
    public void inputComplete() {
        KeyboardUtils.hideKeyboard(getActivity());
        String code = securityCodeInput.getEditContent();
        // Only the exact string "1" takes the email path. Any other value, null included, goes to
        // the SMS path.
        if ("1".equals(from)) {// 登录验证
            verifySecurityForLogin(code);
        } else {
            verifySecurityForPhoneCode(code);
        }

    }

    @Override
    public void deleteContent(boolean isEmpty) {
    }

    @Override
    public void onFocusChange(boolean isFocus) {
        // Only gaining focus hides the error layout, so the message shown after a rejected code
        // stays up until the user returns to the input.
        if (isFocus) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        stopAnimation();
        ApiExceptions.ApiException apiException = ApiExceptions.wrap(error);
        // Only the toast is guarded against a detached fragment. The view calls below use the
        // fields kept from initView.
        if (getActivity() != null)
            ToastGame.makeText(getActivity(), apiException.message, Toast.LENGTH_SHORT).show();
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.button_refresh);
        // Input is disabled again after a failed load, so no code is sent while no image is shown.
        securityCodeInput.setEditTextEnable(false);

    }

    @Override
    public void onResponse(ImageContainer response, boolean imediate) {
        SdkLog.logDone("获取风控验证码");
        // Any call, whatever the value of imediate, hides the spinner and enables input.
        loadingImage.setVisibility(View.GONE);
        stopAnimation();
        securityCodeInput.setEditTextEnable(true);
    }

    /**
     * @param code 状态验证码
     */
    private void verifySecurityForLogin(final String code) {
        SdkLog.logDebug("验证风控验证码");
        loadingAlertDialog = new LoadingAlertDialog(getActivity());
        loadingAlertDialog.show();
        // SdkConfig.verifyParam and the typed code are sent along with the email and password from
        // the arguments.
        AccountManager.getInstance().registerByEmail(getActivity(), email, passwd, SdkConfig.verifyParam, code, new ResultCallback<HttpResponseEntity>() {
            @Override
            public void onResult(final HttpResponseEntity httpResponseEntity) {
                SdkLog.logDone("验证风控验证码");
                loadingAlertDialog.dismiss();

                // This local shadows the typed-code parameter. From here on, code holds the server
                // result code.
                final String code = httpResponseEntity.getCode();
                final String message = httpResponseEntity.getMessage();
                // On "A00000" the login is reported and the listener notified. Unlike the SMS
                // path, backFragment is not called here.
                if ("A00000".equals(code)) {
                    loginSuccessPB(httpResponseEntity);
                    if (verifyListener != null) {
                        verifyListener.onSuccess();
                    }
                } else {
                    // Every non-success code is reported first, with fixed arguments "4", "2",
                    // "1". The report carries the fetchData result, or an empty string if
                    // fetchData fails.
                    NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
                        @Override
                        public void onResult(String playReport) {
                            GameActionController.getInstance().reportLoginFailure(getActivity(),
                                    "4", "2", "1", message, code, httpResponseEntity.getIsHa(), code, playReport,
                                    httpResponseEntity.getDnsIp(), httpResponseEntity.getHaIp());
                        }

                        @Override
                        public void onApiError(ApiExceptions.ApiException e) {
                            GameActionController.getInstance().reportLoginFailure(getActivity(),
                                    "4", "2", "1", message, code, httpResponseEntity.getIsHa(), code, "",
                                    httpResponseEntity.getDnsIp(), httpResponseEntity.getHaIp());
                        }
                    });
                    //风控验证码没通过
                    if ("P00107".equals(code)) {
                        // For "P00107" the input is cleared, a fresh image is requested and the
                        // error layout is shown.
                        securityCodeInput.clearEditText();
                        loadSecurityCode(codeImage);
                        errorLayout.setVisibility(View.VISIBLE);
                    } else
                    if ("P00117".equals(code) || "P00402".equals(code) || "P00119".equals(code) || "P00125".equals(code)) {
                        ToastGame.makeText(getActivity(),
                                message, Toast.LENGTH_SHORT).show();
                        if (verifyListener != null) {
                            backFragment();
                            verifyListener.onFail();

                        }
                    } else {
                        // Any other code clears the input, reloads the image and shows the server
                        // message, so the user can retry.
                        securityCodeInput.clearEditText();
                        loadSecurityCode(codeImage);
                        ToastGame.makeText(getActivity(),
                                message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onApiError(final ApiExceptions.ApiException e) {
                final String errorCode = String.valueOf(e.code);
                // detail falls back to "2" when it is null. Both values are captured here for the
                // nested callback.
                final String detail = e.detail == null ? "2" : e.detail;

                // Inside the nested onApiError, e is the fetchData error, so message, requestId,
                // title and category come from it. detail and errorCode still come from the outer
                // error.
                NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
                    @Override
                    public void onResult(String playReport) {
                        GameActionController.getInstance().reportLoginFailure(getActivity(),
                                "4", "2", detail, e.message, errorCode,
                                e.requestId, errorCode, playReport, e.title, e.category);
                    }

                    @Override
                    public void onApiError(ApiExceptions.ApiException e) {
                        GameActionController.getInstance().reportLoginFailure(getActivity(),
                                "4", "2", detail, e.message, errorCode,
                                e.requestId, errorCode, "", e.title, e.category);
                    }
                });
                // The image is not reloaded here, so the user retypes against the same image.
                loadingAlertDialog.dismiss();
                securityCodeInput.clearEditText();
                ToastGame.makeText(getActivity(), e.message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param code 状态验证码
     */
    private void verifySecurityForPhoneCode(String code) {
        loadingAlertDialog = new LoadingAlertDialog(getActivity());
        loadingAlertDialog.show();
        // Sends from, phone and authcookie from the arguments with the typed code. The reply
        // arrives as raw JSON and is parsed below.
        AccountManager.getInstance().requestSmsCode(getActivity(), from, phone, authcookie, SdkConfig.verifyParam, code, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject response) {
                loadingAlertDialog.dismiss();
                try {
                    // getString throws JSONException when a key is missing, which lands in the
                    // catch below.
                    String code = response.getString("code");
                    String message = response.getString("msg");
                    if ("A00000".equals(code)) {//验证成功
                        // On success the fragment leaves before onSuccess, even when no listener
                        // is set.
                        backFragment();
                        if (verifyListener != null) {
                            verifyListener.onSuccess();
                        }
                    } else {
                        //风控验证码没通过
                        if ("P00107".equals(code)) {
                            securityCodeInput.clearEditText();
                            loadSecurityCode(codeImage);
                            errorLayout.setVisibility(View.VISIBLE);
                        } else
                            if ("P00117".equals(code) || "P00402".equals(code)) {
                                ToastGame.makeText(getActivity(),
                                        message, Toast.LENGTH_SHORT).show();
                                if (verifyListener != null) {
                                    backFragment();
                                    verifyListener.onFail();

                                }
                            } else {
                                securityCodeInput.clearEditText();
                                loadSecurityCode(codeImage);
                                ToastGame.makeText(getActivity(),
                                        message, Toast.LENGTH_SHORT).show();
                            }
                    }

                } catch (JSONException e) {
                    // A malformed reply clears the input and shows the time-out string. The image
                    // is not reloaded.
                    e.printStackTrace();
                    securityCodeInput.clearEditText();
                    ToastGame.makeText(getActivity(),
                            getString(R.string.net_time_out), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onApiError(ApiExceptions.ApiException error) {
                // Unlike the email path, transport errors here are not reported. The input is only
                // cleared and the message shown.
                loadingAlertDialog.dismiss();
                securityCodeInput.clearEditText();
                ToastGame.makeText(getActivity(),
                        error.message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 返回上一层
     */
    private void backFragment() {
        // For "3" the fragment is removed with a plain transaction. commit runs asynchronously, so
        // onFail in the caller runs before the removal takes effect. Any other value uses
        // dismissFragment from BaseFragment.
        if ("3".equals(from)) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        } else {
            dismissFragment();
        }
    }

    /**
     * 登录成功，上报
     */
    private void loginSuccessPB(final HttpResponseEntity httpResponseEntity) {
        // The values are read once into finals so that the nested callback can use them.
        final String isHa = httpResponseEntity.getIsHa();
        final String dnsIp = httpResponseEntity.getDnsIp();
        final String haIp = httpResponseEntity.getHaIp();
        final String haFailCode = httpResponseEntity.getHaFailCode();
        // Only isHa "1" waits for fetchData to attach the local IP. Other values report at once
        // with an empty one.
        if ("1".equals(isHa)) {
            NetworkUtils.fetchData(getActivity(), new ResultCallback<String>() {
                @Override
                public void onResult(String s) {
                    GameActionController.getInstance().reportLoginResult(getActivity(), "4", "2",
                            isHa, haFailCode, s, dnsIp, haIp);
                }

                @Override
                public void onApiError(ApiExceptions.ApiException e) {
                    GameActionController.getInstance().reportLoginResult(getActivity(), "4", "2",
                            isHa, haFailCode, "", dnsIp, haIp);
                }
            });
        } else {
            GameActionController.getInstance().reportLoginResult(getActivity(), "4", "2",
                    isHa, haFailCode, "", dnsIp, haIp);
        }

    }
}
