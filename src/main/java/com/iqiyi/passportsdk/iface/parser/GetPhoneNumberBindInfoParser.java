/*
 * Reads a phone bind-info reply into a UserBindInfo. Code and msg are always copied, and the four
 * guid text fields are filled only for code A00000 with data.guid present. A null input returns
 * null, not an empty object.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.model.UserBindInfo;

import org.json.JSONObject;

public class GetPhoneNumberBindInfoParser extends AbsParser<UserBindInfo> {

    @Override
    public UserBindInfo parse(JSONObject jsonData) {
        if (jsonData == null)
            return null;

        UserBindInfo bindInfo = new UserBindInfo();
        JSONObject data = readObj(jsonData, "data");

        String code = readString(jsonData, "code");
        String msg = readString(jsonData, "msg");
        bindInfo.mCode = code;
        bindInfo.mMsg = msg;
        // Calling equals on the literal means a null code just fails the test; any other code
        // leaves the guid fields at their defaults.
        if ("A00000".equals(code) && data != null) {
            JSONObject guid = readObj(data, "guid");
            if (guid != null) {
                bindInfo.privilege_content = readString(guid, "privilege_content");
                bindInfo.choose_content = readString(guid, "choose_content");
                bindInfo.accept_notice = readString(guid, "accept_notice");
                bindInfo.bind_type = readString(guid, "bind_type");
            }
        }
        return bindInfo;
    }
}
