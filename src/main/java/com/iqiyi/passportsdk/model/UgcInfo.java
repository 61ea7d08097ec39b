/*
 * Empty Parcelable type: writeToParcel writes nothing, and the creator reads nothing and returns a
 * new instance, so a trip through a parcel always yields a fresh empty object.
 */
package com.iqiyi.passportsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * UGC part of a LoginResponse, carried through a parcel with writeParcelable. It has no fields
 * the module reads.
 */
public class UgcInfo implements Parcelable {

    public UgcInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<UgcInfo> CREATOR = new Parcelable.Creator<UgcInfo>() {
        @Override
        public UgcInfo createFromParcel(Parcel source) {
            // Reads nothing because writeToParcel writes nothing; reading any value here would
            // shift the parcel for whatever follows.
            return new UgcInfo();
        }

        @Override
        public UgcInfo[] newArray(int size) {
            return new UgcInfo[size];
        }
    };
}
