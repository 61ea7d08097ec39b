/*
 * Checks an SMS code for a phone number. getUrl builds a GET URL from the code, number, request
 * type and area code. It adds an authcookie and a token from shared login state where they apply.
 * parse hands back the reply JSON as is.
 */
package com.iqiyi.passportsdk.iface;

import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.json.JSONObject;

/**
 * 验证手机上的验证码
 *
 */
public class IfaceVerifySmsCodeTask extends AbsParser<JSONObject> {
    private static final String url = "https://passport.iqiyi.com/apis/phone/verify_mobile_authcode.action";

    public String getUrl(String authCode, String phoneNumber, int requestType, String areaCode) {
        // The authcookie parameter is always sent. It holds the stored authcookie only for
        // requestType 26 while logged in; otherwise it is empty. For example, requestType 26 while
        // logged out sends "authcookie=&".
        String mAuthcookie = "";
        if (requestType == 26 && Passport.isLogin()) {
            mAuthcookie = PassportUtil.getAuthcookie();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?").append("area_code").append("=").append(areaCode).append("&");
        // Only authCode and the token are URL-encoded; the area code and phone number are appended
        // raw.
        sb.append("authCode").append("=").append(PsdkUtils.encoding(authCode)).append("&");
        sb.append("cellphoneNumber").append("=").append(phoneNumber).append("&");
        sb.append("requestType").append("=").append(requestType).append("&");
        sb.append("authcookie").append("=").append(mAuthcookie).append("&");
        sb.append("serviceId").append("=").append("1");
        // The must-verify token takes priority over the new-device token, and at most one token
        // parameter is sent. With neither, the URL ends at serviceId=1.
        if(!TextUtils.isEmpty(LoginFlow.get().getMustverify_token())){//如果必须验证token不为空，填加
            sb.append("&").append("token").append("=").append(PsdkUtils.encoding(LoginFlow.get().getMustverify_token()));
        }else if(LoginFlow.get().isNeedVerifyDevice()){
            sb.append("&").append("token").append("=").append(PsdkUtils.encoding(LoginFlow.get().getNewdevice_token()));
        }

        return CommonParams.appendForGet(sb.toString());
    }


    @Override
    public JSONObject parse(JSONObject entity) {
        return entity;
    }

}
