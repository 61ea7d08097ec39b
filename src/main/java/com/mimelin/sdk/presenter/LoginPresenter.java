/*
 * Drives the phone-login screen by requesting an SMS code, logging in with that code, or starting
 * a guest login, each through the AccountManager singleton, and forwards each outcome to the
 * object returned by getView(). Every callback checks getView() first, so results that arrive
 * after the view is gone are dropped. The SMS-code path parses the JSON reply and stores its
 * HA-related values in instance fields. It then waits for a device-info lookup before reporting,
 * so the view gets that info along with the result. These fields keep their values between
 * requests on the same presenter.
 */
package com.mimelin.sdk.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.Callback;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiExceptions.ApiException;
import com.iqiyi.gamesdk.utils.common.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter extends WeakViewPresenter<LoginVcodeView> {

    private static final String TAG = LoginPresenter.class.getSimpleName();
    /**
     * Filled from the latest SMS-code reply in handleVcodeResponse; if a later reply lacks the
     * key, the earlier value stays in place.
     */
    private String haFlag = "";
    private String haFailCode = "";
    private String haIp = "";
    private String dnsIp = "";
    /**
     * Device info from the most recent NetworkUtils.fetchData result, or empty when that lookup
     * failed.
     */
    private String deviceInfo = "";

    public LoginPresenter(LoginVcodeView view) {
        super(view);
    }

    /**
     * Requests an SMS code for mobile and sends the session auth token along with the fixed
     * arguments "22" and "86". A reply object goes to handleVcodeResponse. If the code or msg key
     * is missing, getString throws JSONException, and the view gets a network failure with a fixed
     * message and empty fields. An API error first triggers a device-info fetch and only then
     * informs the view.
     */
    public void requestVcode(final Context context, final String mobile) {
        String translate = AccountManager.getInstance().getUserSession().getAuthToken();
        AccountManager.getInstance().requestSmsCode(context, "22", mobile, translate,
                "86", "", new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject object) {
                        if (getView() != null) {
                            try {
                                String code = object.getString("code");
                                String message = object.getString("msg");
                                handleVcodeResponse(object, context, code, message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                getView().onGetVcodeNetworkFail("", "数据解析异常", "", "", "", "", "");
                            }
                        }
                    }

                    @Override
                    public void onApiError(final ApiException error) {
                        if (getView() != null) {
                            // TextUtils.isEmpty is true for null as well, so a null or empty title
                            // becomes "" and the view never receives null for it.
                            if(TextUtils.isEmpty(error.title)){
                                error.title = "";
                            }

                            // Captured outside the nested call so the SMS request's code still
                            // reaches the view when the device-info lookup fails too. In that
                            // branch the first argument carries the lookup's code and the fifth
                            // carries this one.
                            final String code = String.valueOf(error.code);
                            NetworkUtils.fetchData(context, new ResultCallback<String>() {
                                @Override
                                public void onResult(String deviceInfo){
                                    if (getView() == null) return;
                                    getView().onGetVcodeNetworkFail(String.valueOf(error.code), error.message, error.title, error.requestId,
                                            code, deviceInfo, error.category);
                                }

                                @Override
                                public void onApiError(ApiException deviceError){
                                    if (getView() == null) return;
                                    getView().onGetVcodeNetworkFail(String.valueOf(deviceError.code), deviceError.message, deviceError.title, deviceError.requestId,
                                            code, "", deviceError.category);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Logs in with mobile and the SMS code. A reply code of A00000 counts as success and passes
     * the HA values to onLoginSuccess. Any other reply code goes to onLoginFail with the reply's
     * message, while API errors go to onLoginNetworkFail.
     */
    public void login(final Context context, final String mobile, final String vcode) {
        AccountManager.getInstance().loginByPhoneCode(context, mobile, "86", "22", vcode,
                new ResultCallback<HttpResponseEntity>() {
                    @Override
                    public void onResult(HttpResponseEntity value) {
                        if (getView() != null) {
                            String code = value.getCode();
                            if ("A00000".equals(code)) {
                                getView().onLoginSuccess(value.getIsHa(), value.getHaFailCode(), value.getDnsIp(), value.getHaIp());
                            } else {
                                getView().onLoginFail(code, value.getMessage(), value.getDnsIp(), value.getIsHa(), value.getHaIp());
                            }
                        }
                    }

                    @Override
                    public void onApiError(ApiException error) {
                        if (getView() != null) {
                            // Same title normalisation as in requestVcode.
                            if(TextUtils.isEmpty(error.title)){
                                error.title = "";
                            }

                            getView().onLoginNetworkFail(String.valueOf(error.code),error.message, error.detail, error.title,error.requestId,
                                    error.category);
                        }
                    }
                });
    }

    /**
     * Starts a guest login. The Boolean passed to onSuccess is never inspected, so a success
     * callback carrying false still reaches onGuestSuccess.
     */
    public void guestLogin(final Context context) {
        AccountManager.getInstance().loginByPhone(context, "5", "23", new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (getView() != null) {
                    getView().onGuestSuccess();
                }
            }

            @Override
            public void onFailure(String message) {
                if (getView() != null) {
                    getView().onGuestFail(message);
                }
            }
        });
    }

    /**
     * Copies the optional HA keys from the reply into the fields and defaults haFlag to "2" when
     * it ends up empty. It then fetches device info and reports success or failure only after
     * that, so the failure callback can carry the info. Both lookup outcomes report the same way
     * and differ only in deviceInfo. Example: on a fresh presenter, a reply with a code other than
     * A00000 and no is_ha key yields haFlag "2" and empty dnsIp, haFailCode and haIp.
     */
    private void handleVcodeResponse(JSONObject object, final Context context, final String code, final String message) throws JSONException {

        if (object.has("is_ha")) {
            haFlag = object.getString("is_ha");
        }

        if (object.has("dns_ip")) {
            dnsIp = object.getString("dns_ip");
        }

        if (object.has("ha_failcode")) {
            haFailCode = object.getString("ha_failcode");
        }

        if (object.has("ha_ip")) {
            haIp = object.getString("ha_ip");
        }

        // Also covers a reply whose is_ha value is itself an empty string.
        if (TextUtils.isEmpty(haFlag)) {
            haFlag = "2";
        }

        NetworkUtils.fetchData(context, new ResultCallback<String>() {
            @Override
            public void onResult(String value){
                deviceInfo = value;
                if (getView() == null) return;
                if ("A00000".equals(code)) {
                    // getView() is checked again after the lookup, since the view may have
                    // been detached while it ran.
                    getView().onGetVcodeSuccess();
                } else {
                    getView().onGetVcodeFail(code, message, dnsIp, haFlag, haFailCode, deviceInfo, haIp);
                }
            }

            @Override
            public void onApiError(ApiException error){
                // A failed lookup clears deviceInfo so the previous request's value is not passed
                // on.
                deviceInfo = "";
                if (getView() == null) return;
                if ("A00000".equals(code)) {
                    getView().onGetVcodeSuccess();
                } else {
                    getView().onGetVcodeFail(code, message, dnsIp, haFlag, haFailCode, deviceInfo, haIp);
                }
            }
        });
    }
}
