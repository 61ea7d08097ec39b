/*
 * Turns a passport JSON reply into a UserInfo.LoginResponse. The top-level code and msg are copied
 * first; when data exists, its device-verification fields are read, and only when code is A00000
 * is the user record read, from data itself or, for ACTION_VERIFY_NEWDEVICE, from
 * data.login_userinfo, filling profile fields and a Vip built from qiyi_vip_info. Any exception
 * while parsing gives null in place of a partial response.
 */
package com.mimelin.sdk.controller.passport;

import com.iqiyi.passportsdk.iface.parser.PwdLoginParser;
import com.iqiyi.passportsdk.model.UserInfo;

import org.json.JSONObject;

public class PassportParser extends PwdLoginParser {
    public static final int ACTION_LOGIN = 0; // 登入
    public static final int ACTION_VERIFY_NEWDEVICE = 1; // 设备验证
    public static final int ACTION_VERIFICATION_PHONE = 2;
    public static final int ACTION_OPT_LOGIN = 3;

    /**
     * Kept here as well as passed to the superclass because parse branches on it.
     */
    private int parser_action;
    public static final String NEWDEVICE_NEED_VERIFY_PHONE = "P00801"; // 使用新设备，需要验证手机
    public static final String NEWDEVICE_NEED_VERIFY_H5 = "P00803"; // 使用新设备，需要h5页面验证手机
    public static final String NEED_ENTER_VCODE = "P00107";
    public static final String MUST_VERIFY_PHONE = "P00807"; // 必须验证手机
    public static final String ACCOUNT_PROTECT_NOTINLIST = "P00908"; // 不在白名单

    public PassportParser(int action) {
        super(action);
        parser_action = action;
    }

    @Override
    public UserInfo.LoginResponse parse(JSONObject rawData) {
        UserInfo.LoginResponse response = null;

        try {
            // Created inside the try so that an exception at any later step resets it to null in
            // the catch.
            response = new UserInfo.LoginResponse();

            String code = readString(rawData, "code");
            JSONObject data = readObj(rawData, "data");

            response.msg = readString(rawData, "msg", "");
            response.code = code;
            // Without a data object the response carries only code and msg.
            if (data != null) {
                response.token = readString(data, "token", "");
                response.newdevice_phone = readString(data, "phone", "");
                response.newdevice_area_code = readString(data, "area_code", "");
                response.newDeviceBindPhone = readBoolean(data, "guide_to_bind_phone", false);
                response.need_up_msg = readBoolean(data, "need_up_msg", false);
                response.recommend_qrcode = readBoolean(data, "recommend_qrcode", false);
                response.master_device = readString(data, "master_device", "");
                response.isNeedCode = readInt(data, "needcode", 0);

                // Any other code returns the response with only the data-level fields above set.
                if ("A00000".equals(code)) {
                    JSONObject userinfo = null;
                    if (parser_action == ACTION_VERIFY_NEWDEVICE) {
                        // 设备验证的userinfo数据结构稍有不同
                        userinfo = readObj(data, "login_userinfo");
                        // For device verification a missing login_userinfo makes the whole parse
                        // return null, which HttpProxy reports as onFailed(null).
                        if (userinfo == null)
                            return null;
                    } else
                        userinfo = data;

                    JSONObject vipinfo = readObj(userinfo, "qiyi_vip_info");
                    JSONObject user_info_obj = readObj(userinfo, "userinfo");
                    JSONObject guid_info_obj = readObj(userinfo, "guid");

                    response.insecure_account = readInt(userinfo, "insecure_account");
                    // The authcookie read here is what UserCache.save later keeps as the auth
                    // cookie.
                    response.cookie_qencry = readString(userinfo, "authcookie");

                    response.setUserId(readString(user_info_obj, "uid"));
                    response.uname = readString(user_info_obj, "nickname");

                    if (guid_info_obj != null) {
                        response.privilege_content = readString(guid_info_obj, "privilege_content");
                        response.choose_content = readString(guid_info_obj, "choose_content");
                        response.accept_notice = readString(guid_info_obj, "accept_notice");
                        response.bind_type = readString(guid_info_obj, "bind_type");
                    }

                    response.phone = readString(user_info_obj, "phone");
                    response.area_code = readString(user_info_obj, "area_code");
                    response.email = readString(user_info_obj, "email");
                    response.icon = readString(user_info_obj, "icon");
                    response.accountType = readString(user_info_obj, "accountType");

                    if (user_info_obj != null && user_info_obj.has("email"))
                        response.email = readString(user_info_obj, "email");

                    response.edu = readString(user_info_obj, "edu");
                    response.birthday = readString(user_info_obj, "birthday");
                    response.self_intro = readString(user_info_obj, "self_intro");
                    response.gender = readString(user_info_obj, "gender");
                    response.province = readString(user_info_obj, "province");
                    response.city = readString(user_info_obj, "city");
                    response.real_name = readString(user_info_obj, "real_name");
                    response.work = readString(user_info_obj, "work");
                    response.activated = readString(user_info_obj, "activated");

                    UserInfo.Vip mVip = new UserInfo.Vip();
                    // The Vip carries the response code too, so it is set even when no
                    // qiyi_vip_info object exists.
                    mVip.code = code;
                    if (vipinfo != null) {
                        mVip.level = readString(vipinfo, "level");
                        mVip.status = readString(vipinfo, "status");
                        mVip.pay_type = readString(vipinfo, "payType");
                        // payType is tried first and pay_type is the fallback; for example payType
                        // "null" counts as empty, so pay_type is read instead.
                        if (isEmpty(mVip.pay_type)) {
                            mVip.pay_type = readString(vipinfo, "pay_type");
                        }
                        mVip.name = readString(vipinfo, "name", "");
                        mVip.v_type = readString(vipinfo, "vipType");
                        mVip.type = readString(vipinfo, "type");
                        JSONObject deadline_obj = readObj(vipinfo, "deadline");
                        if (deadline_obj != null) {
                            // The deadline date defaults to empty when the deadline object has no
                            // date field.
                            mVip.deadline = readString(deadline_obj, "date", "");
                        }

                        mVip.surplus = readString(deadline_obj, "surplus", "");
                        mVip.channel = readString(deadline_obj, "channel", "");
                        mVip.autoRenew = readString(deadline_obj, "autoRenew", "");
                    }

                    // Attached on every A00000 reply, with only code filled when vip info is
                    // absent.
                    response.vip = mVip;
                }
            }
        } catch (Exception ex) {
            // Printing the stack trace is the only trace of the failure; the caller sees just
            // null.
            ex.printStackTrace();
            response = null;
        }
        return response;
    }


    /**
     * True for null, "" and any casing of "null": "NULL" has length 4 and matches ignoring case,
     * while "nul" does not match.
     */
    private boolean isEmpty(String str) {
        return str == null || "".equals(str) || "null".equals(str) || (str.length() <= 4 && str.equalsIgnoreCase("null"));
    }
}
