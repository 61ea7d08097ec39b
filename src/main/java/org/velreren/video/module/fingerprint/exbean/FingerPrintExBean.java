/*
 * Carries a fingerprint module action, plus a context and callback, as a Parcelable ModuleBean.
 */
package org.velreren.video.module.fingerprint.exbean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.velreren.video.module.icommunication.ModuleBean;

public class FingerPrintExBean extends ModuleBean implements Parcelable {

    public Context context;
    public FingerPrintCallBack callBack;

    public FingerPrintExBean(int action) {
        // Action 5 masks to 0 in the high bits, so mAction becomes 5 | 0x2c00000; an action
        // already carrying a positive high part is kept unchanged.
        if (checkHasModule(action)) {
            mAction = action;
        } else {
            mAction = action | 0x2c00000;
        }
    }

    private boolean checkHasModule(int action) {
        // Clears the low 22 bits and tests the rest; a set sign bit makes the result negative and
        // so counts as false.
        return (action & ~0x3FFFFF) > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the superclass state is written, so context and callBack do not survive a trip
        // through a Parcel.
        super.writeToParcel(dest, flags);
    }

    protected FingerPrintExBean(Parcel in) {
        super(in);
    }

    public static final Creator<FingerPrintExBean> CREATOR = new Creator<FingerPrintExBean>() {
        @Override
        public FingerPrintExBean createFromParcel(Parcel source) {
            return new FingerPrintExBean(source);
        }

        @Override
        public FingerPrintExBean[] newArray(int size) {
            return new FingerPrintExBean[size];
        }
    };
}
