/*
 * Plain Serializable holder for a personal profile response: a status code and message plus nested
 * user profile and VIP records. The nested classes are static and Serializable as well, so a whole
 * PersonalInfo can be serialized as one object graph.
 */
package com.iqiyi.passportsdk.model;

import java.io.Serializable;

public class PersonalInfo implements Serializable {

    public UserInfo userInfo;
    public QiyiVipInfo vipInfo;
    public String msg;
    public String code;


    /**
     * Separate from the model UserInfo class of the same name; every field is a raw string,
     * including values such as birthday and activated, and none of them is parsed here.
     */
    public static class UserInfo implements Serializable {

        public String birthday;
        public String city;
        public String email;
        public String activated;
        public String gender;
        public String icon;
        public String income;
        public String jointime;
        public String nickname;
        public String real_name;
        public String phone;
        public String province;
        public String regip;
        public String uid;
        public String accountType;
        public String work;
        public String industry;
        public String edu;
        public String self_intro;
        public String area_code;

        @Override
        public String toString() {
            // Lists every field except area_code, which is left out of the text.
            return "UserInfo [birthday=" + birthday + ", city=" + city
                    + ", email=" + email + ", activated=" + activated
                    + ", gender=" + gender + ", icon=" + icon + ", income="
                    + income + ", jointime=" + jointime + ", nickname="
                    + nickname + ", real_name=" + real_name + ", phone="
                    + phone + ", province=" + province + ", regip=" + regip
                    + ", uid=" + uid + ", accountType=" + accountType + ", work=" + work
                    + ", industry=" + industry + ", edu=" + edu + ", self_intro=" + self_intro + "]";
        }
    }

    /**
     * VIP record whose fields, such as level, deadline and autoRenew, are all kept as strings;
     * this class does no conversion.
     */
    public static class QiyiVipInfo implements Serializable {

        public String type;
        public String payType;
        public String vipType;
        public String deadline;
        public String mobile;
        public String name;
        public String status;
        public String level;
        public String surplus;
        public String autoRenew;

        @Override
        public String toString() {
            return "QiyiVipInfo [name=" + name + ", level=" + level
                    + ", vipType=" + vipType + ", payType=" + payType
                    + ", status=" + status + ", type=" + type + ", mobile="
                    + mobile + ", surplus=" + surplus + ", deadline="
                    + deadline + ", autoRenew=" + autoRenew + "]";
        }
    }
}
