/*
 * Parcelable holder for a single int that records where the modify-password flow was entered from.
 * PassportCache keeps one instance and can hand it to other screens. The parcel form is just that
 * one int.
 */
package com.iqiyi.passportsdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ModifyPwdCall implements Parcelable {

    /**
     * 0: 默认值
     * 1: 标识从密码登录界面过来
     * 2: FROM_REPWDLOGIN
     * 3：标识从邮箱登录过来
     * 4：FROM_UNDERLOGIN
     */
    public static final int FROM_OTHER = 0;
    public static final int FROM_PWDLOGIN = 1;
    public static final int FROM_REPWDLOGIN = 2;
    public static final int FROM_EMAILLOGIN = 3;
    public static final int FROM_UNDERLOGIN = 4;

    /**
     * Holds one of the FROM_* codes; create() and the parcel constructor store whatever int they
     * receive without checking it.
     */
    public int from;

    /**
     * @param from 修改密码的来源，修改密码页面关闭时据此决定跳转，所以需要一个标志位存储
     */
    public static ModifyPwdCall create(int from) {
        ModifyPwdCall call = new ModifyPwdCall();
        call.from = from;
        return call;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only `from`; the parcel constructor must read the same single int in the same
        // order, or the round trip breaks.
        dest.writeInt(this.from);
    }

    public ModifyPwdCall() {
    }

    protected ModifyPwdCall(Parcel in) {
        this.from = in.readInt();
    }

    /**
     * Required by Android to rebuild instances from a Parcel; it delegates to the protected parcel
     * constructor.
     */
    public static final Creator<ModifyPwdCall> CREATOR = new Creator<ModifyPwdCall>() {
        @Override
        public ModifyPwdCall createFromParcel(Parcel source) {
            return new ModifyPwdCall(source);
        }

        @Override
        public ModifyPwdCall[] newArray(int size) {
            return new ModifyPwdCall[size];
        }
    };
}
