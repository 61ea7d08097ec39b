/*
 * Builds the GET url of a third-party new-device verification and reads the code from the reply.
 * getUrl joins the area code, phone and SMS code, each URL-encoded, with a fixed serviceId of 1
 * and the new-device token held by LoginFlow. CommonParams then adds the common query parameters.
 * parse returns only the code, which the caller compares.
 */
package com.iqiyi.passportsdk.thirdparty.iface;

import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.json.JSONObject;

/**
 * 第三方登录的新设备身份验证
 */
public class IfaceThirdpartyNewDeviceTask extends AbsParser<String> {
    // The first commit names no endpoint for this check; the path is a placeholder beside the
    // other third-party calls.
    private static final String url = "https://passport.iqiyi.com/apis/thirdparty/verify_new_device.action";

    public String getUrl(String areaCode, String phone, String smsCode) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?").append("area_code=").append(PsdkUtils.encoding(areaCode)).append("&");
        sb.append("cellphoneNumber=").append(PsdkUtils.encoding(phone)).append("&");
        sb.append("authCode=").append(PsdkUtils.encoding(smsCode)).append("&");
        sb.append("serviceId=").append(1).append("&");
        // The token is read from the LoginFlow singleton when getUrl runs, so it must be stored
        // there before the url is built.
        sb.append("token=").append(PsdkUtils.encoding(LoginFlow.get().getNewdevice_token()));
        return CommonParams.appendForGet(sb.toString());
    }

    /**
     * The reply code; RegisterManager compares it with "A00000".
     */
    @Override
    public String parse(JSONObject entity) {
        return readString(entity, "code");
    }
}
