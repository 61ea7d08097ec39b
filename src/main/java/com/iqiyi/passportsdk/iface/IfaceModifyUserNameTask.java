/*
 * Changes the account nickname by POSTing the stored authcookie and the new name to the
 * update-info endpoint. parse reduces the reply to its "code" value.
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
 * 修改用户昵称
 *
 */
public class IfaceModifyUserNameTask extends AbsParser<String> {

    public String getUrl() {
        return "https://passport.iqiyi.com/apis/user/update_info.action?";
    }

    /**
     * param is the new nickname. The TreeMap orders keys, so authcookie comes before nickname.
     */
    public List<? extends NameValuePair> getNameValue(String param) {
        List<NameValuePair> cookieParamList = new ArrayList<NameValuePair>();
        TreeMap<String, String> nickNameParam = new TreeMap<String, String>();
        nickNameParam.put("authcookie", PassportUtil.getAuthcookie());
        nickNameParam.put("nickname", param);

        CommonParams.appendForPost(nickNameParam,cookieParamList);

        return cookieParamList;
    }

    @Override
    public String parse(JSONObject entity) {
        // The reply is serialised and reparsed into a fresh JSONObject before code is read. Any
        // exception in that step is swallowed and null is returned.
        String response = entity.toString();
        String mCode = null;
        try {
            mCode = readString(new JSONObject(response), "code");
        } catch (Exception e) {
        }
        return mCode;
    }

}
