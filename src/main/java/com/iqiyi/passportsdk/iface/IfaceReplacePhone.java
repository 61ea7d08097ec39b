/*
 * Replaces the phone number bound to the logged-in account with a new one verified by SMS code.
 * The request carries either a replace token kept by RegisterManager or a direct-replace flag. The
 * reply JSON is returned untouched.
 */
package com.iqiyi.passportsdk.iface;

import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.register.RegisterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 换绑手机
 *
 */
public class IfaceReplacePhone extends AbsParser<JSONObject> {

    /**
     * Builds POST pairs from the stored authcookie, the SMS code, area code and new number, with
     * serviceId fixed at 1 and the current envinfo.
     */
    public List<? extends NameValuePair> getNameValue(boolean isDirect, String authCode, String areaCode, String cellphoneNumber) {
        List<NameValuePair> nameValue = new ArrayList<NameValuePair>();

        TreeMap<String, String> requsetData = new TreeMap<String, String>();
        requsetData.put("authcookie", PassportUtil.getAuthcookie());
        requsetData.put("authCode", authCode);
        requsetData.put("area_code", areaCode);
        requsetData.put("cellphoneNumber", cellphoneNumber);
        requsetData.put("serviceId", "1");

        // The token is read on every call, so whatever RegisterManager holds at that moment
        // decides the mode.
        String token = RegisterManager.getInstance().getReplacePhoneToken();
        // 1) 用户选择直接换绑
        // 2) token值为空
        if (isDirect || TextUtils.isEmpty(token)) { // 直接换绑
            // 1 是 0 否
            requsetData.put("is_direct", "1");
        } else {
            // This branch runs only when isDirect is false and a token is stored. In that case
            // is_direct is left out of the request rather than sent as 0.
            requsetData.put("token", token);
        }

        requsetData.put("envinfo", Passport.getter().getEnvinfo());

        CommonParams.appendForPost(requsetData, nameValue);

        return nameValue;
    }

    public String getUrl() {

        return "https://passport.iqiyi.com/apis/phone/replace_phone.action";
    }

    @Override
    public JSONObject parse(JSONObject entity) {
        return entity;
    }

}
