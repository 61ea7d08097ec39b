/*
 * Requests the phone number bound to the current account and its authentication token, keyed by
 * the stored authcookie read at call time. Only the "data" object of the reply is returned.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.http.CommonParams;

import org.json.JSONObject;

/**
 * 获得用户绑定手机和AuthenticationToken
 *
 */
public class IfaceGetAtokenAndPhoneTask extends AbsParser<JSONObject> {

    public String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append("https://passport.iqiyi.com/apis/user/get_pa_by_authcookie.action?");
        sb.append("authcookie").append("=").append(PassportUtil.getAuthcookie()).append("&");

       return CommonParams.appendForGet(sb.toString());

    }

    @Override
    public JSONObject parse(JSONObject entity) {
        // Only the nested data object reaches the caller; the outer fields of the reply are
        // dropped.
        return readObj(entity, "data");
    }

}
