/*
 * Builds a GET URL for the user info endpoint that asks only for the insecure_account field of the
 * account behind the given authcookie, and passes the reply JSON back unchanged.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.http.CommonParams;

import org.json.JSONObject;

/**
 * 通过authcookie查询用户信息（insecure_account字段）
 */
public class IfaceAuthTask extends AbsParser<JSONObject> {

    public String getUrl(String authcookie) {
        return CommonParams.appendForGet("https://passport.iqiyi.com/apis/user/info.action?authcookie="
                + authcookie + "&fields=insecure_account");
    }

    @Override
    public JSONObject parse(JSONObject entity) {

        return entity;
    }

}
