/*
 * Reduces a profile-update reply to one message string. It returns "success" for A00000 and a
 * fixed invalid nickname-or-signature text for A00006. Otherwise it returns the server's msg when
 * present, and the default server-error text when not.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.http.AbsParser;

import org.json.JSONObject;

public class UpdateInfoParser extends AbsParser<String> {
    @Override
    public String parse(JSONObject jsonObject) {
        String msg = "服务器异常";
        String code = readString(jsonObject, "code");
        if (code.equals("A00000")) {
            // 修改成功
            msg = "success";
        } else if (code.equals("A00006")) {
            // 输入的昵称和签名不合法
            msg = "输入的昵称或个性签名不合法";
        } else {
            if (jsonObject.has("msg")) {
                msg = readString(jsonObject, "msg");
            }
        }
        return msg;
    }
}
