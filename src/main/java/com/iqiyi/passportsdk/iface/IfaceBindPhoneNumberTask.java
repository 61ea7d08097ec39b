/*
 * Builds the GET URL that binds a phone number directly to an account. It mixes positional
 * arguments with the encrypted password and with envinfo from Passport. When the caller passes no
 * token, it uses the pending new-device token from LoginFlow. The reply JSON is returned as is.
 */
package com.iqiyi.passportsdk.iface;

import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.json.JSONObject;

/**
 * 绑定手机
 *
 */
public class IfaceBindPhoneNumberTask extends AbsParser<JSONObject> {
    private static final String url = "https://passport.iqiyi.com/apis/phone/direct_bind_phone.action";

    /**
     * params is positional: 0 phone number, 1 authcookie, 2 SMS code, 3 plain password, 4
     * acceptNotice, 5 area code, 6 token (may be empty), 7 requestType. Indices 2, 3 and 6 are
     * cast to String.
     */
    public String getUrl(Object... params) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?").append("area_code").append("=").append(params[5]).append("&");
        sb.append("cellphoneNumber").append("=").append(params[0]).append("&");
        sb.append("authcookie").append("=").append(params[1]).append("&");
        sb.append("authCode").append("=").append(PsdkUtils.encoding((String) params[2])).append("&");
        sb.append("serviceId").append("=").append("1").append("&");
        // The password is encrypted with PsdkEncrypt and then URL-encoded, so the plain password
        // is not placed in the URL.
        sb.append("passwd").append("=").append(PsdkUtils.encoding(PsdkEncrypt.encrypt((String) params[3]))).append("&");
        sb.append("envinfo").append("=").append(PsdkUtils.encoding(Passport.getter().getEnvinfo())).append("&");
        sb.append("acceptNotice").append("=").append(params[4]).append("&");
        sb.append("requestType").append("=").append(params[7]).append("&");
        String token = ((String)params[6]);
        // A token passed by the caller wins. Otherwise the LoginFlow new-device token is sent only
        // while device verification is pending. With neither, the query ends with a trailing '&'.
        if (!TextUtils.isEmpty(token)) {
            sb.append("token").append("=").append(PsdkUtils.encoding(token));
        }else if(LoginFlow.get().isNeedVerifyDevice()){
            sb.append("token").append("=").append(PsdkUtils.encoding(LoginFlow.get().getNewdevice_token()));
        }

        return CommonParams.appendForGet(sb.toString());
    }

    @Override
    public JSONObject parse(JSONObject entity) {
        return entity;
    }
}
