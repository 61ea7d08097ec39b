/*
 * Carries every request from the passport library through the game SDK's ApiClient, always as a
 * GET to SdkConfig.optLoginPath on SdkConfig.passportHost, and feeds the answer back to the
 * request's callback. The request's name-value pairs become query parameters. A JSON reply is
 * parsed by a PassportParser in opt-login mode, and the resulting LoginResponse is passed on as
 * the request's result type. API errors, parse exceptions and null parse results all end in
 * onFailed.
 */
package com.mimelin.sdk.controller.passport;

import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.passportsdk.http.HttpRequest;
import com.iqiyi.passportsdk.http.IHttpProxy;
import com.iqiyi.passportsdk.model.UserInfo;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class HttpProxy implements IHttpProxy {

    @Override
    public <T> void request(final HttpRequest<T> request) {

        // Pairs are copied into a map, so a later pair with a repeated name replaces the earlier
        // one. A null pair list sends no parameters. A pair without a value (app_version when the
        // app declares no versionName) is left out: the query map takes no null values.
        Map<String, String> params = new HashMap<>();
        if (request.getNameValuePairs() != null) {
            for (NameValuePair nameValuePair : (List<NameValuePair>) request.getNameValuePairs()) {
                if (nameValuePair.getValue() != null) {
                    params.put(nameValuePair.getName(), nameValuePair.getValue());
                }
            }
        }

        ApiClient.create(SdkConfig.passportHost)
                .withService()
                .get(SdkConfig.optLoginPath, params, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException ex) {
                        // A request without a callback is still sent; its outcome is simply
                        // dropped.
                        if (request.getCallback() != null) {
                            request.getCallback().onFailed(ex);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject resp) {
                        if (request.getCallback() != null) {
                            UserInfo.LoginResponse response = null;
                            try {
                                // A new parser is built for each reply, fixed to ACTION_OPT_LOGIN,
                                // so the user record is read from data itself.
                                response = new PassportParser(PassportParser.ACTION_OPT_LOGIN).parse(resp);
                                if (response != null) {
                                    // The cast to T is unchecked, so callers must expect
                                    // UserInfo.LoginResponse as their result type.
                                    request.getCallback().onSuccess((T) response);
                                } else {
                                    // Parse returns null when an exception occurred inside it, so
                                    // this covers malformed replies.
                                    request.getCallback().onFailed(null);
                                }
                            } catch (Exception e) {
                                // The try also wraps the callback's own onSuccess, so an exception
                                // thrown there is followed by an onFailed call on the same
                                // callback.
                                e.printStackTrace();
                                request.getCallback().onFailed(null);
                            }
                        }
                    }
                });
    }
}
