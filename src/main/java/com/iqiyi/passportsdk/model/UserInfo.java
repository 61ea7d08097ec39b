/*
 * Account state of the current user, Parcelable and Cloneable, with nested Vip and LoginResponse
 * records from the login server. UserInfo keeps the last area code, account name, icon and auth
 * string, a login status, the full LoginResponse and a bind map; LoginResponse in turn holds a
 * Vip. Each class writes its fields to a Parcel in a fixed order that its Parcel constructor reads
 * back in the same order, so the two lists must change together. clone makes a shallow copy at
 * each level and then replaces the nested LoginResponse and Vip with their own clones.
 */
package com.iqiyi.passportsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class UserInfo implements Parcelable, Cloneable {

    /**
     * Parceled by ordinal, so reordering or inserting constants changes how existing parcels are
     * read back.
     */
    public enum USER_STATUS {
        LOGOUT,
        LOGIN,
        LOGOUT_FROMUSER
    }

    private String mLastAreaCode;
    private String mLastUname;
    private String mLastIcon;
    private String mAuth;
    /**
     * Starts as LOGOUT for a new object; a parcel carrying -1 restores it as null.
     */
    private USER_STATUS userStatus = USER_STATUS.LOGOUT;
    private LoginResponse mLoginResponse;
    private int currentDayDownloadCount;
    /**
     * Never null after the public constructor; after unparceling it holds whatever
     * readSerializable returned.
     */
    public HashMap<String, SNSBindInfo> mBindMap=null;

    public UserInfo() {
        mBindMap = new HashMap<String, SNSBindInfo>();
    }

    protected UserInfo(Parcel in) {
        mLastAreaCode = in.readString();
        mLastUname = in.readString();
        mLastIcon = in.readString();
        mAuth = in.readString();
        int tmpUserStatus = in.readInt();
        // -1 is the marker written for a null status; any other value indexes values(), so an
        // ordinal beyond the enum's size throws ArrayIndexOutOfBoundsException.
        this.userStatus = tmpUserStatus == -1 ? null : USER_STATUS.values()[tmpUserStatus];
        mLoginResponse = in.readParcelable(LoginResponse.class.getClassLoader());
        currentDayDownloadCount = in.readInt();
        // Unchecked cast; the map travels by Java serialization, so SNSBindInfo must stay
        // Serializable for writeToParcel to succeed.
        mBindMap = (HashMap<String, SNSBindInfo>) in.readSerializable();
    }

    public void setUserStatus(USER_STATUS userStatus) {
        this.userStatus = userStatus;
    }

    public USER_STATUS getUserStatus() {
        return userStatus;
    }

    public String getUserAccount() {
        return mLastUname;
    }

    public void setUserAccount(String uname) {
        this.mLastUname = uname;
    }

    public String getLastIcon() {
        return mLastIcon;
    }

    public void setLastIcon(String icon) {
        this.mLastIcon = icon;
    }

    public String getAreaCode() {
        return mLastAreaCode;
    }

    public void setAreaCode(String areaCode) {
        this.mLastAreaCode = areaCode;
    }

    public void setAuth(String cookie) {
        this.mAuth = cookie;
    }

    public String getAuth() {
        return mAuth;
    }

    /**
     * Returns the empty string rather than null when there is no response or no cookie; this value
     * is separate from mAuth, which is set through setAuth.
     */
    public String getAuthFromLoginResponse() {
        if (mLoginResponse != null && mLoginResponse.cookie_qencry != null) {
            return mLoginResponse.cookie_qencry;
        }
        return "";
    }

    public LoginResponse getLoginResponse() {
        return mLoginResponse;
    }

    public void setLoginResponse(LoginResponse mLoginResponse) {
        this.mLoginResponse = mLoginResponse;
    }

    public int getCurrentDayDownloadCount() {
        return currentDayDownloadCount;
    }

    public void setCurrentDayDownloadCount(int currentDayDownloadCount) {
        this.currentDayDownloadCount = currentDayDownloadCount;
    }

    @Override
    public String toString() {
        // Leaves out the area code, icon, auth string and bind map.
        return "UserInfo [mLastUname=" + mLastUname + ", userStatus=" + userStatus + ", mLoginResponse=" + mLoginResponse + ", currentDayDownloadCount=" + currentDayDownloadCount + "]";
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLastAreaCode);
        dest.writeString(mLastUname);
        dest.writeString(mLastIcon);
        dest.writeString(mAuth);
        // A null status is encoded as -1 so the reader can tell it apart from LOGOUT, whose
        // ordinal is 0.
        dest.writeInt(userStatus == null ? -1 : userStatus.ordinal());
        dest.writeParcelable(mLoginResponse, flags);
        dest.writeInt(currentDayDownloadCount);
        dest.writeSerializable(mBindMap);
    }

    /**
     * One VIP entry; every field is a raw server string, with code and msg next to the membership
     * fields.
     */
    public static class Vip implements Parcelable, Cloneable {

        /**
         * 用户级别
         */
        public String level;
        /**
         * 订购状态
         */
        public String status;
        /**
         * 付费类型
         */
        public String pay_type;
        /**
         * 会员等级名称
         */
        public String name;
        /**
         * 会员类型
         */
        public String v_type;
        public String type;
        /**
         * 会员过期时间
         */
        public String deadline;
        /**
         * 用户开通渠道来源
         */
        public String channel;
        /**
         * 用户剩余天数
         */
        public String surplus;

        /**
         * 判断自动续订的标志
         */
        public String autoRenew;

        public String code;
        public String msg;


        @Override
        public String toString() {
            return  "Vip [code=" + code + ", msg="+ msg +", level=" + level
                    + ", status=" + status + ", pay_type=" + pay_type
                    + ", name=" + name + ", v_type=" + v_type + ", type="
                    + type + ", deadline=" + deadline + ", channel=" + channel + ", autoRenew" + autoRenew+
                    "]";

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is code, msg, level, status, pay_type, name, v_type, type, deadline,
            // channel, surplus, autoRenew, and the Parcel constructor reads in exactly this order.
            dest.writeString(this.code);
            dest.writeString(this.msg);
            dest.writeString(this.level);
            dest.writeString(this.status);
            dest.writeString(this.pay_type);
            dest.writeString(this.name);
            dest.writeString(this.v_type);
            dest.writeString(this.type);
            dest.writeString(this.deadline);
            dest.writeString(this.channel);
            dest.writeString(this.surplus);
            dest.writeString(this.autoRenew);
        }

        public Vip() {
        }

        protected Vip(Parcel in) {
            this.code = in.readString();
            this.msg = in.readString();
            this.level = in.readString();
            this.status = in.readString();
            this.pay_type = in.readString();
            this.name = in.readString();
            this.v_type = in.readString();
            this.type = in.readString();
            this.deadline = in.readString();
            this.channel = in.readString();
            this.surplus = in.readString();
            this.autoRenew = in.readString();
        }

        public static final Creator<Vip> CREATOR = new Creator<Vip>() {
            @Override
            public Vip createFromParcel(Parcel source) {
                return new Vip(source);
            }

            @Override
            public Vip[] newArray(int size) {
                return new Vip[size];
            }
        };

        @Override
        public Vip clone() {
            Vip vip = null;
            try {
                // Object.clone makes a field-by-field copy, and since every field is an immutable
                // String the copy is independent; on CloneNotSupportedException the original
                // itself is returned.
                Object obj = super.clone();
                if (obj instanceof Vip) {
                    vip = (Vip) obj;
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            return vip != null ? vip : this;
        }

    }

    public static class LoginResponse implements Parcelable, Cloneable {
        /**
         * Every server field here is a string, including ones that look numeric; parsing is left
         * to callers.
         */
        public String uname,code,token,newdevice_phone,newdevice_area_code,
                master_device,msg,cookie_qencry,loginState, bind_type,
                phone,area_code,icon,email,accountType,privilege_content,
                choose_content,accept_notice,birthday,level_info,self_intro,city,cover,province,personal_url,gender,
                edu,industry,signature,access_token,work,real_name,presentVipCode,presentVipMsg,activated;

        public int isNeedCode;
        public int ugcLiveRecord;
        public int insecure_account;
        public boolean newDeviceBindPhone = false;
        //上行信号量
        public boolean need_up_msg = false;
        //增加二维码
        public boolean recommend_qrcode = false;
        /**
         * Private behind setUserId and getUserId, unlike the public fields.
         */
        private String uid;
        public UgcInfo  mUgcInfo;
        public Vip vip ;

        /**
         * Defaults are code "A00000", accountType "0" and empty strings for token, the device
         * fields, msg and cookie; every other string starts null, and so do vip and mUgcInfo.
         */
        public LoginResponse() {
            code = "A00000";
            token = "";
            newdevice_phone = "";
            newdevice_area_code = "";
            master_device = "";
            msg = "";
            cookie_qencry = "";
            ugcLiveRecord = 0;
            accountType = "0";
        }

        public void setUserId(String id) {
            uid = id;
        }

        public String getUserId() {
            return uid;
        }

        @Override
        public String toString() {

            String info = "LoginResponse [uid=" + uid + ", uname=" + uname
                    + ", cookie_qencry=" + cookie_qencry + ", vip=" + vip + ", accountType=" + accountType + "]";
            return info;
        }

        protected LoginResponse(Parcel in) {
            // Reads strings, flags and nested parcelables in the order writeToParcel writes them:
            // three booleans follow newdevice_area_code, two ints follow msg, and vip and mUgcInfo
            // sit in the middle of the string list.
            code = in.readString();
            token = in.readString();
            newdevice_phone = in.readString();
            newdevice_area_code = in.readString();
            newDeviceBindPhone = in.readByte() != 0;
            need_up_msg = in.readByte() != 0;
            recommend_qrcode = in.readByte() != 0;
            master_device = in.readString();
            msg = in.readString();
            isNeedCode = in.readInt();
            insecure_account = in.readInt();
            uid = in.readString();
            uname = in.readString();
            cookie_qencry = in.readString();
            vip = in.readParcelable(Vip.class.getClassLoader());
            loginState = in.readString();
            phone = in.readString();
            area_code = in.readString();
            icon = in.readString();
            email = in.readString();
            accountType = in.readString();
            mUgcInfo = in.readParcelable(UgcInfo.class.getClassLoader());
            privilege_content = in.readString();
            choose_content = in.readString();
            accept_notice = in.readString();
            bind_type = in.readString();
            birthday = in.readString();
            level_info = in.readString();
            self_intro = in.readString();
            city = in.readString();
            cover = in.readString();
            province = in.readString();
            personal_url = in.readString();
            gender = in.readString();
            edu = in.readString();
            industry = in.readString();
            signature = in.readString();
            access_token = in.readString();
            work = in.readString();
            real_name = in.readString();
            presentVipCode = in.readString();
            presentVipMsg = in.readString();
            activated = in.readString();
        }

        public static final Creator<LoginResponse> CREATOR = new Creator<LoginResponse>() {
            @Override
            public LoginResponse createFromParcel(Parcel in) {
                return new LoginResponse(in);
            }

            @Override
            public LoginResponse[] newArray(int size) {
                return new LoginResponse[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(token);
            dest.writeString(newdevice_phone);
            dest.writeString(newdevice_area_code);
            // Each boolean is stored as one byte, 1 for true and 0 for false, and is read back as
            // non-zero.
            dest.writeByte((byte) (newDeviceBindPhone ? 1 : 0));
            dest.writeByte((byte) (need_up_msg ? 1 : 0));
            dest.writeByte((byte) (recommend_qrcode ? 1 : 0));
            dest.writeString(master_device);
            dest.writeString(msg);
            dest.writeInt(isNeedCode);
            dest.writeInt(insecure_account);
            dest.writeString(uid);
            dest.writeString(uname);
            dest.writeString(cookie_qencry);
            // A null vip is written as a null parcelable and reads back as null.
            dest.writeParcelable(vip,0);
            dest.writeString(loginState);
            dest.writeString(phone);
            dest.writeString(area_code);
            dest.writeString(icon);
            dest.writeString(email);
            dest.writeString(accountType);
            dest.writeParcelable(mUgcInfo, flags);
            dest.writeString(privilege_content);
            dest.writeString(choose_content);
            dest.writeString(accept_notice);
            dest.writeString(bind_type);
            dest.writeString(birthday);
            dest.writeString(level_info);
            dest.writeString(self_intro);
            dest.writeString(city);
            dest.writeString(cover);
            dest.writeString(province);
            dest.writeString(personal_url);
            dest.writeString(gender);
            dest.writeString(edu);
            dest.writeString(industry);
            dest.writeString(signature);
            dest.writeString(access_token);
            dest.writeString(work);
            dest.writeString(real_name);
            dest.writeString(presentVipCode);
            dest.writeString(presentVipMsg);
            dest.writeString(activated);
        }

        @Override
        public LoginResponse clone() {
            LoginResponse loginResponse = null;
            try {
                // Shallow copy first, then vip gets its own clone so the copy's Vip can change
                // without touching the original; other nested objects such as mUgcInfo stay
                // shared.
                Object obj = super.clone();
                if (obj instanceof LoginResponse) {
                    loginResponse = (LoginResponse) obj;
                    loginResponse.vip = vip.clone();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // If super.clone throws before the cast, the original instance is returned instead of
            // a copy.
            return loginResponse != null ? loginResponse : this;
        }
    }

    @Override
    public UserInfo clone() {
        UserInfo userInfo = null;
        try {
            // Copies UserInfo shallowly, then replaces the LoginResponse with its clone, which in
            // turn clones its Vip; mBindMap remains the same map object in both.
            Object obj = super.clone();
            if (obj instanceof UserInfo) {
                userInfo = (UserInfo) obj;
                userInfo.setLoginResponse(getLoginResponse().clone());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to this when no copy was made, so callers cannot count on getting a separate
        // object.
        return userInfo != null ? userInfo : this;
    }
}
