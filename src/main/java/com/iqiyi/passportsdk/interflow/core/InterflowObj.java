/*
 * Parcelable payload exchanged between apps: login flag, login name and token. TransactHandler
 * fills the name or the token with encrypted text.
 */
package com.iqiyi.passportsdk.interflow.core;

import android.os.Parcel;
import android.os.Parcelable;

public class InterflowObj implements Parcelable {
    //是否登录
    public boolean isIqiyiLogin;

    //登录用户名
    public String iqiyiLoginName;

    //互通票据
    public String interflowToken;

    public InterflowObj() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as a byte, 1 or 0, and any non-zero byte reads back as true. The
        // order flag, name, token must match the Parcel constructor exactly.
        dest.writeByte(this.isIqiyiLogin ? (byte) 1 : (byte) 0);
        dest.writeString(this.iqiyiLoginName);
        dest.writeString(this.interflowToken);
    }

    protected InterflowObj(Parcel in) {
        this.isIqiyiLogin = in.readByte() != 0;
        this.iqiyiLoginName = in.readString();
        this.interflowToken = in.readString();
    }

    /**
     * Used by Bundle.getParcelable on the receiving side, which is why readers pass InterflowObj's
     * class loader to readBundle.
     */
    public static final Parcelable.Creator<InterflowObj> CREATOR = new Parcelable.Creator<InterflowObj>() {
        @Override
        public InterflowObj createFromParcel(Parcel source) {
            return new InterflowObj(source);
        }

        @Override
        public InterflowObj[] newArray(int size) {
            return new InterflowObj[size];
        }
    };
}
