/*
 * Queries the user info endpoint for the ablogin field of the stored account and reduces the reply
 * to that integer. It returns null when the value is not there.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 查询用户信息中的ablogin状态
 *
 */
public class IfaceVerifyStrangeLogin extends AbsParser<Integer> {

    /**
     * The POST pairs ask only for the ablogin field. They carry the stored authcookie, serviceId
     * fixed at 1, the URL-encoded IMEI and the MAC address.
     */
    public List<? extends NameValuePair> getNameValue() {
        List<NameValuePair> nameValue = new ArrayList<NameValuePair>();

        TreeMap<String, String> requsetData = new TreeMap<String, String>();
        requsetData.put("fields", "ablogin");
        requsetData.put("authcookie", PassportUtil.getAuthcookie());
        requsetData.put("serviceId", "1"); // 写死成1
        requsetData.put("imei", PsdkUtils.encoding(Passport.getter().getIMEI()));
        requsetData.put("mac", Passport.getter().getMacAddress());
        CommonParams.appendForPost(requsetData, nameValue);
        return nameValue;
    }

    public String getUrl() {

        return "https://passport.iqiyi.com/apis/user/info.action?";
    }

    @Override
    public Integer parse(JSONObject entity) {
        final String A00000 = "A00000";
        // Any code other than A00000 falls through to null.
        if (readString(entity, "code").equals(A00000)) {
            if (entity.has("data")) {

                JSONObject data = readObj(entity, "data");
                // ablogin is read with -1 as the default. A missing data object or ablogin field
                // returns null, so callers can see null, -1 or a real value.
                if (data != null && data.has("ablogin"))
                    return readIntForceDefaultValue(data, "ablogin", -1);
            }
        }
        return null;
    }

}
