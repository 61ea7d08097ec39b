/*
 * Sets a password on the logged-in account. getNameValue builds POST pairs from the stored
 * authcookie, the password encrypted with PsdkEncrypt, a caller token, and device identifiers and
 * envinfo from Passport. parse returns the reply unchanged.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 设置密码
 *
 */
public class IfaceSetPassword extends AbsParser<JSONObject> {
    private static final String url = "https://passport.iqiyi.com/pages/secure/password/set_pwd.action";

    public List<? extends NameValuePair> getNameValue(String param, String availabletoken) {

        List<NameValuePair> nameValue = new ArrayList<NameValuePair>();

        TreeMap<String, String> requsetData = new TreeMap<String, String>();
        requsetData.put("authcookie", PassportUtil.getAuthcookie());
        // param is the plain password; only its encrypted form goes into the request.
        String psw = PsdkEncrypt.encrypt(param);

        requsetData.put("password", psw);
        // availabletoken is sent under the key token.
        requsetData.put("token", availabletoken);

        String imei = Passport.getter().getIMEI();
        // The IMEI is URL-encoded before it goes into the map, while mac and envinfo are put in as
        // read.
        requsetData.put("imei", PsdkUtils.encoding(imei));
        requsetData.put("mac", Passport.getter().getMacAddress());
        requsetData.put("envinfo", Passport.getter().getEnvinfo());

        CommonParams.appendForPost(requsetData, nameValue);

        return nameValue;
    }

    public String getUrl() {

        return url;
    }

    @Override
    public JSONObject parse(JSONObject response) {
        return response;
    }
}
