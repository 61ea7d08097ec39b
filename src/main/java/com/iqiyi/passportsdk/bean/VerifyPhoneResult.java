/*
 * A Parcelable phone-verification result made of three int flags and two strings (account type and
 * name). Parcel data is positional, so writeToParcel and the Parcel constructor must keep the same
 * order: ints first, then strings. A mismatch would shift every later value.
 */
package com.iqiyi.passportsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VerifyPhoneResult implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must mirror the reads in the protected Parcel constructor below.
        dest.writeInt(this.newUser);
        dest.writeInt(this.toBind);
        dest.writeInt(this.bind_type);
        dest.writeString(this.accountType);
        dest.writeString(this.name);
    }

    public int newUser;

    public int toBind;

    public int bind_type;

    public String accountType;

    public String name;

    /**
     * Ints start at 0 and strings at null until the caller fills them.
     */
    public VerifyPhoneResult() {
    }

    protected VerifyPhoneResult(Parcel in) {
        this.newUser = in.readInt();
        this.toBind = in.readInt();
        this.bind_type = in.readInt();
        this.accountType = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<VerifyPhoneResult> CREATOR = new Parcelable.Creator<VerifyPhoneResult>() {
        @Override
        public VerifyPhoneResult createFromParcel(Parcel source) {
            return new VerifyPhoneResult(source);
        }

        @Override
        public VerifyPhoneResult[] newArray(int size) {
            return new VerifyPhoneResult[size];
        }
    };


}
