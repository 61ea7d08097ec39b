/*
 * Submits an SMS check for a login from a new device. It builds a GET URL with requestType 18,
 * serviceId 1, new_device_login=1 and the phone details, and returns the reply JSON unchanged.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.json.JSONObject;

/**
 * 提交新设备身份验证
 *
 */
public class IfaceVerifyNewDeviceTask extends AbsParser<JSONObject> {
    private static final String url = "https://passport.iqiyi.com/apis/phone/token_login.action";

    /**
     * areaCode, phoneNumber and authCode go into the URL as given, without the URL encoding
     * applied to the token.
     */
    public String getUrl(String areaCode, String phoneNumber, String authCode) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?").append("requestType=").append(18).append("&");
        sb.append("area_code=").append(areaCode).append("&");
        sb.append("cellphoneNumber=").append(phoneNumber).append("&");
        sb.append("authCode=").append(authCode).append("&");
        sb.append("serviceId=").append(1).append("&");
        sb.append("new_device_login=").append(1);
        // The token is added only while LoginFlow reports pending device verification. Otherwise
        // the URL ends at new_device_login=1 with no trailing separator.
        if(LoginFlow.get().isNeedVerifyDevice()){//如果是新设备验证
            sb.append("&").append("token=").append(PsdkUtils.encoding(LoginFlow.get().getNewdevice_token()));
        }

        return CommonParams.appendForGet(sb.toString());
    }


    @Override
    public JSONObject parse(JSONObject entity) {
        return entity;
    }

}
