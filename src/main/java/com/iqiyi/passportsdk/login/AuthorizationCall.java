/*
 * A Parcelable pair of an action code (one of the ACTION_ constants) and a string payload, so an
 * authorization request can be passed through an Intent or a Bundle.
 */
package com.iqiyi.passportsdk.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class: 授权js调用
 */

public class AuthorizationCall implements Parcelable {
    //登录
    public static final int ACTION_LOGIN = 0;
    //登录H5页面
    public static final int ACTION_H5URL = 1;
    public static final int ACTION_QR_NEWDEVICE = 2;
    //opt token登录
    public static final int ACTION_OPT_TOKEN_LOGIN = 3;
    public int action;
    public String data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes action first, then data; the Parcel constructor below must read them back in this
        // same order, or the fields come back mismatched.
        dest.writeInt(this.action);
        dest.writeString(this.data);
    }

    public AuthorizationCall() {
    }

    protected AuthorizationCall(Parcel in) {
        this.action = in.readInt();
        this.data = in.readString();
    }

    /**
     * Required by the Parcelable contract: the platform finds this static CREATOR by name to
     * rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AuthorizationCall> CREATOR = new Parcelable.Creator<AuthorizationCall>() {
        @Override
        public AuthorizationCall createFromParcel(Parcel source) {
            return new AuthorizationCall(source);
        }

        @Override
        public AuthorizationCall[] newArray(int size) {
            return new AuthorizationCall[size];
        }
    };
}
