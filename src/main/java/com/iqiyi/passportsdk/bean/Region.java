/*
 * A Parcelable region value (display name, code and an optional letters field) that can travel in
 * Intents or Binder calls. writeToParcel writes name, code, letters in that order, and CREATOR
 * reads them back in the same order, so the two must change together.
 */
package com.iqiyi.passportsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Region implements Parcelable {

    public String regionCode;

    public String regionName;

    public String regionLetters;

    /**
     * Leaves regionLetters null. Parcel.writeString accepts null, so such instances still
     * round-trip.
     */
    public Region(String regionName, String regionCode) {
        this.regionName = regionName;
        this.regionCode = regionCode;
    }

    public Region(String regionName, String regionCode, String regionLetters) {
        this(regionName, regionCode);
        this.regionLetters = regionLetters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.regionName);
        dest.writeString(this.regionCode);
        dest.writeString(this.regionLetters);
    }

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {return new Region(source.readString(), source.readString(), source.readString());}

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    /**
     * getAreaName and getAreaCode return the same values as the regionName and regionCode fields.
     */
    public String getAreaName() {
        return regionName;
    }

    public String getAreaCode() {
        return regionCode;
    }
}
