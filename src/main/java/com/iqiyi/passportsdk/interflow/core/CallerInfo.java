/*
 * Parcelable carrier for a caller's sign and icon strings.
 */
package com.iqiyi.passportsdk.interflow.core;

import android.os.Parcel;
import android.os.Parcelable;

public class CallerInfo implements Parcelable {
    //调用方的签名
    public String sign;
    //调用方的应用ICON
    public String icon;

    public CallerInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written in the order sign, icon, and the Parcel constructor reads them back in that same
     * order. Changing one side alone would swap or misread the values across processes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sign);
        dest.writeString(this.icon);
    }

    protected CallerInfo(Parcel in) {
        this.sign = in.readString();
        this.icon = in.readString();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor when a Parcel is unpacked.
     */
    public static final Parcelable.Creator<CallerInfo> CREATOR = new Parcelable.Creator<CallerInfo>() {
        @Override
        public CallerInfo createFromParcel(Parcel source) {
            return new CallerInfo(source);
        }

        @Override
        public CallerInfo[] newArray(int size) {
            return new CallerInfo[size];
        }
    };
}
