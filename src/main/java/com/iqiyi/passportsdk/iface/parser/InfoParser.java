/*
 * Builds a PersonalInfo from a profile reply. Code and msg are always copied. For code A00000, the
 * optional userinfo and qiyi_vip_info objects under data are mapped field by field into nested
 * UserInfo and QiyiVipInfo objects, and either one stays null when its key is absent. For any
 * other code, neither nested object is assigned. The result object itself is never null.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.model.PersonalInfo;

import org.json.JSONObject;

public class InfoParser extends AbsParser<PersonalInfo> {

    @Override
    public PersonalInfo parse(JSONObject jsonObject) {
        String code = readString(jsonObject, "code");
        String msg = readString(jsonObject, "msg");
        PersonalInfo personalInfo = new PersonalInfo();
        personalInfo.code = code;
        personalInfo.msg = msg;
        // Kept null until the matching key is found, so absent sections reach PersonalInfo as null
        // rather than as objects with empty fields.
        PersonalInfo.UserInfo userInfo = null;
        PersonalInfo.QiyiVipInfo qiyiVipInfo = null;
        if (code.equals("A00000")) {
            JSONObject dataObj = readObj(jsonObject, "data");
            // The has() check guards construction: if data has no userinfo key, userInfo stays
            // null instead of holding blank fields.
            if (dataObj != null && dataObj.has("userinfo")) {
                JSONObject userObj = readObj(dataObj, "userinfo");
                userInfo = new PersonalInfo.UserInfo();
                userInfo.birthday = readString(userObj, "birthday");
                userInfo.city = readString(userObj, "city");
                userInfo.email = readString(userObj, "email");
                userInfo.activated = readString(userObj, "activated");
                userInfo.gender = readString(userObj, "gender");
                userInfo.icon = readString(userObj, "icon");
                userInfo.income = readString(userObj, "income");
                userInfo.jointime = readString(userObj, "jointime");
                userInfo.nickname = readString(userObj, "nickname");
                userInfo.real_name = readString(userObj, "real_name");
                userInfo.phone = readString(userObj, "phone");
                userInfo.area_code = readString(userObj, "area_code");
                userInfo.province = readString(userObj, "province");
                userInfo.regip = readString(userObj, "regip");
                userInfo.uid = readString(userObj, "uid");
                userInfo.accountType = readString(userObj, "accountType");
                userInfo.work = readString(userObj, "work");
                userInfo.industry = readString(userObj, "industry");
                userInfo.edu = readString(userObj, "edu");
                userInfo.self_intro = readString(userObj, "self_intro");
                userInfo.activated = readString(userObj, "activated");
            }
            // Same rule as userinfo: the VIP object is created only when qiyi_vip_info is present
            // in data.
            if (dataObj != null && dataObj.has("qiyi_vip_info")) {
                JSONObject vipObj = readObj(dataObj, "qiyi_vip_info");
                qiyiVipInfo = new PersonalInfo.QiyiVipInfo();
                qiyiVipInfo.name = readString(vipObj, "name");
                qiyiVipInfo.level = readString(vipObj, "level");
                qiyiVipInfo.vipType = readString(vipObj, "vipType");
                qiyiVipInfo.payType = readString(vipObj, "payType");
                qiyiVipInfo.status = readString(vipObj, "status");
                qiyiVipInfo.type = readString(vipObj, "type");
                qiyiVipInfo.mobile = readString(vipObj, "mobile");
                qiyiVipInfo.surplus = readString(vipObj, "surplus");

                // deadline is a nested object and only its date string is kept, defaulting to an
                // empty string; a missing deadline object leaves the field untouched.
                JSONObject deadlineObj = readObj(vipObj, "deadline");
                if (deadlineObj != null) {
                    qiyiVipInfo.deadline = readString(deadlineObj, "date", "");
                }
                qiyiVipInfo.autoRenew = readString(vipObj, "autoRenew");
            }
            // Assigned only inside the success branch, so a reply with another code carries just
            // code and msg.
            personalInfo.userInfo = userInfo;
            personalInfo.vipInfo = qiyiVipInfo;
        }
        return personalInfo;
    }
}
