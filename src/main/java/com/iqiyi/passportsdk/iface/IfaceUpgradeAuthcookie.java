/*
 * Upgrades the session by POSTing the current stored authcookie and a caller-supplied tauthcookie
 * to the upgrade endpoint. The reply JSON is returned as is.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.http.CommonParams;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 升级authcookie
 *
 */
public class IfaceUpgradeAuthcookie extends AbsParser<JSONObject> {
    private static final String url = "https://passport.iqiyi.com/apis/reglogin/upgrade_authcookie.action";

    /**
     * The stored authcookie is read at call time. Both values sit in a sorted TreeMap, so
     * authcookie comes before tauthcookie when handed to appendForPost.
     */
    public List<? extends NameValuePair> getNameValue(String tauthcookie) {
        List<NameValuePair> nameValue = new ArrayList<NameValuePair>();

        TreeMap<String, String> requsetData = new TreeMap<String, String>();
        requsetData.put("authcookie", PassportUtil.getAuthcookie());
        requsetData.put("tauthcookie", tauthcookie);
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
