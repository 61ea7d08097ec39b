/*
 * Parses a password-login style reply into UserInfo.LoginResponse in two phases. First it reads
 * code, msg and the device or verification hints from data, then, only for code A00000, the
 * account and VIP details. The action given to the constructor changes where phase two looks: for
 * ACTION_VERIFY_NEWDEVICE the details sit one level deeper, under login_userinfo. Any exception
 * during parsing is printed and the result becomes null, as it does when login_userinfo is missing
 * in that mode.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.json.JSONObject;

public class PwdLoginParser extends AbsParser<UserInfo.LoginResponse> {

    /**
     * Result codes exposed for callers to compare with response.code; parse itself tests only for
     * A00000.
     */
    public static final String MUST_VERIFY_PHONE = "P00807";
    public static final String NEED_ENTER_VCODE = "P00107";
    public static final String NEWDEVICE_NEED_VERIFY_PHONE = "P00801";
    public static final String NEWDEVICE_NEED_VERIFY_H5 = "P00803";
    public static final String ACCOUNT_PROTECT_NOTINLIST = "P00908";

    /**
     * Values for the constructor argument; parse tells apart only ACTION_VERIFY_NEWDEVICE, and
     * every other value takes the plain path.
     */
    public static final int ACTION_LOGIN = 0;
    public static final int ACTION_VERIFY_NEWDEVICE = 1;
    public static final int ACTION_VERIFICATION_PHONE = 2;
    public static final int ACTION_OPT_LOGIN = 3;
    /**
     * Set once in the constructor and fixed for the instance; it picks the data layout used in
     * phase two.
     */
    private int parser_action;

    public PwdLoginParser(int action) {
        parser_action = action;
    }

    @Override
    public UserInfo.LoginResponse parse(JSONObject jsonData) {
        try {
            UserInfo.LoginResponse response = new UserInfo.LoginResponse();
            String code = readString(jsonData,"code");
            JSONObject dataArr;

            //part 1: 解析可能的data值
            dataArr = readObj(jsonData,"data");

            response.msg = readString(jsonData, "msg","");
            response.code = code;

            // Filled for every code, so a reply with a non-success code still carries token,
            // phone, area code, the boolean flags and needcode whenever data exists.
            if(dataArr != null){
                response.token = readString(dataArr, "token","");
                response.newdevice_phone = readString(dataArr, "phone","");
                response.newdevice_area_code = readString(dataArr, "area_code", "");
                response.newDeviceBindPhone = readBoolean(dataArr, "guide_to_bind_phone", false);
                response.need_up_msg = readBoolean(dataArr, "need_up_msg", false);
                response.recommend_qrcode = readBoolean(dataArr, "recommend_qrcode", false);
                response.master_device = readString(dataArr, "master_device","");
                response.isNeedCode = readInt(dataArr, "needcode", 0);
            }

            // Early exit returns the partial response: code and msg always, plus the phase-one
            // hints when data was present.
            if(dataArr == null || !"A00000".equals(code))
                return response;

            //part 2:解析userinfo和vip的值
            if (parser_action == ACTION_VERIFY_NEWDEVICE) {
                // In new-device verification the account payload is nested under login_userinfo.
                // Without it the whole result is null, unlike the other early exit, which returns
                // a partial response.
                dataArr = readObj(dataArr, "login_userinfo");
                if (dataArr == null)
                    return null;
            }

            // Any of these three may be null; guid is null-checked before use, and the VIP block
            // below is skipped when vipObj is null.
            JSONObject vipObj = readObj(dataArr,"qiyi_vip_info");
            JSONObject userObj = readObj(dataArr,"userinfo");
            JSONObject guidObj = readObj(dataArr,"guid");

            response.insecure_account = readInt(dataArr,"insecure_account");
            response.cookie_qencry = readString(dataArr,"authcookie");
            response.setUserId( readString(userObj, "uid") );
            response.uname = readString(userObj,"nickname");
            if (guidObj != null) {
                response.privilege_content = readString(guidObj, "privilege_content");
                response.choose_content = readString(guidObj, "choose_content");
                response.accept_notice = readString(guidObj, "accept_notice");
                response.bind_type = readString(guidObj, "bind_type");
            }
            response.phone = readString(userObj,"phone");
            response.area_code = readString(userObj,"area_code");
            response.email = readString(userObj,"email");
            response.icon = readString(userObj,"icon");
            response.accountType = readString(userObj, "accountType");
            if (userObj != null && userObj.has("email")) {
                response.email = readString(userObj, "email");
            }
            response.edu = readString(userObj,"edu");
            response.birthday = readString(userObj,"birthday");
            response.self_intro = readString(userObj,"self_intro");
            response.gender = readString(userObj,"gender");
            response.province = readString(userObj,"province");
            response.city = readString(userObj,"city");
            response.real_name = readString(userObj,"real_name");
            response.work = readString(userObj,"work");
            response.activated = readString(userObj,"activated");

            // A Vip is attached on every successful parse, carrying the response code even when
            // there is no qiyi_vip_info.
            UserInfo.Vip vip = new UserInfo.Vip();
            vip.code = code;
            if (vipObj != null) {
                vip.level = readString(vipObj, "level");
                vip.status = readString(vipObj, "status");
                vip.pay_type = readString(vipObj, "payType");
                // Falls back to the snake_case pay_type key when payType reads as empty.
                if(PsdkUtils.isEmpty(vip.pay_type)){
                    vip.pay_type  = readString(vipObj, "pay_type");
                }
                vip.name = readString(vipObj, "name","");
                vip.v_type = readString(vipObj, "vipType");
                vip.type = readString(vipObj, "type");
                JSONObject dateObj = readObj(vipObj,"deadline");
                if(dateObj != null){
                    vip.deadline = readString(dateObj, "date","");
                }
                vip.surplus = readString(dateObj, "surplus", "");
                vip.channel = readString(dateObj, "channel", "");

                vip.autoRenew = readString(dateObj, "autoRenew", "");
            }
            response.vip = vip;
            return response;
        } catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
