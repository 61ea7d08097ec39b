/*
 * Parcelable message bean for cross-module calls, recycled through a synchronized pool of up to
 * five instances. obtain takes a pooled bean or creates a new one and normalizes the action code
 * so that it carries a module bit; release clears every field the bean itself declares and returns
 * it to the pool. Fields are written and read in one fixed order, so writeToParcel and the Parcel
 * constructor must change together.
 */
package com.iqiyi.passportsdk.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;

import org.velreren.video.module.icommunication.ModuleBean;

public class PassportExBean extends ModuleBean implements Parcelable {

    /**
     * Shared across threads; acquire returns null when the pool is empty, which obtain handles by
     * constructing a new bean.
     */
    private static final Pools.SynchronizedPool<PassportExBean> sPool =
            new Pools.SynchronizedPool<>(5);

    public static PassportExBean obtain() {
        return obtain(0);
    }

    public static PassportExBean obtain(int action) {
        PassportExBean bean = sPool.acquire();
        if (bean != null) {
            if (checkHasModule(action)) {
                bean.mAction = action;
            } else {
                // Same rule as the constructor: when no bit at or above bit 22 is set, bit 23 is
                // added, so action 5 becomes 0x800005 while 0x400005 is kept as it is.
                bean.mAction = 0x800000 | action;
            }
        } else {
            bean = new PassportExBean(action);
        }
        return bean;
    }

    public static void release(PassportExBean bean) {
        // The bean must not be used after release, because a later obtain may hand it out again;
        // clearing context keeps the pool from holding it.
        bean.mAction = 0;
        bean.isStatic = true;
        bean.authcookie = null;
        bean.callbackCode = 0;
        bean.errResponse = null;
        bean.contacts = null;
        bean.plug = null;
        bean.rpage = null;
        bean.block = null;
        bean.rseat = null;
        bean.userInfo = null;
        bean.bduid = null;
        bean.bduss = null;
        bean.context = null;
        bean.bundle = null;
        // When the pool already holds five beans this one is simply dropped; releasing a bean that
        // is already in the pool throws IllegalStateException.
        sPool.release(bean);
    }

    public static final Creator<PassportExBean> CREATOR = new Creator<PassportExBean>() {
        @Override
        public PassportExBean createFromParcel(Parcel in) {
            return new PassportExBean(in);
        }

        @Override
        public PassportExBean[] newArray(int size) {
            return new PassportExBean[size];
        }
    };

    // whether the action already carries a module bit
    private static boolean checkHasModule(int action) {
        // Masks bits 22 to 31; if bit 31 is set the masked value is negative, so the check returns
        // false and bit 23 is added anyway.
        return (action & ~0x3fffff) > 0;
    }

    private PassportExBean(int action) {
        if (checkHasModule(action)) {
            this.mAction = action;
        } else {
            this.mAction = 0x800000 | action;
        }
    }

    protected PassportExBean(Parcel in) {
        // Parent fields are read first, mirroring writeToParcel; context is not parceled and stays
        // null on the receiving side.
        super(in);
        isStatic = in.readByte() != 0;
        authcookie = in.readString();
        callbackCode = in.readInt();
        errResponse = in.readParcelable(UserInfo.LoginResponse.class.getClassLoader());
        contacts = in.readString();
        plug = in.readString();
        rpage = in.readString();
        block = in.readString();
        rseat = in.readString();
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        bduid = in.readString();
        bduss = in.readString();
        bundle = in.readParcelable(UserInfo.class.getClassLoader());
    }

    public boolean isStatic = true;
    public String authcookie;
    public int callbackCode;
    public UserInfo.LoginResponse errResponse;
    public String contacts;
    public String plug;
    public String rpage;
    public String block;
    public String rseat;
    public UserInfo userInfo;
    /**
     * Not written to the parcel, and cleared on release.
     */
    public Context context;
    public Bundle bundle;

    public String bduid;
    public String bduss;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isStatic ? 1 : 0));
        dest.writeString(authcookie);
        dest.writeInt(callbackCode);
        dest.writeParcelable(errResponse, flags);
        dest.writeString(contacts);
        dest.writeString(plug);
        dest.writeString(rpage);
        dest.writeString(block);
        dest.writeString(rseat);
        dest.writeParcelable(userInfo, flags);
        dest.writeString(bduid);
        dest.writeString(bduss);
        dest.writeParcelable(bundle, flags);
    }
}
