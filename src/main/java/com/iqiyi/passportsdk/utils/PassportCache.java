/*
 * Process-wide singleton that holds values passed between passport screens: device type, device
 * info, bind type, online device info, an email string and the modify-password origin. It is
 * created lazily through a holder class, and every caller of get() shares the same instance. Its
 * fields are plain and unsynchronized, so each value is simply the last one set by any thread.
 */
package com.iqiyi.passportsdk.utils;

import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;

public class PassportCache {
    private String setMdeviceType;
    private MdeviceInfo mdeviceInfo;
    private String bind_type;
    private OnlineDeviceInfo onlineDeviceInfo;
    private String sendSuccessEmail;
    private ModifyPwdCall modifyPwdCall;

    /**
     * Holder idiom: the instance is built when the JVM first initializes this nested class on
     * get(), and class initialization makes that creation happen only once.
     */
    private static class SingletonHolder {
        private static PassportCache instance = new PassportCache();
    }

    public static PassportCache get() {
        return SingletonHolder.instance;
    }

    private PassportCache() {
    }

    public String getSetMdeviceType() {
        return setMdeviceType;
    }

    public void setSetMdeviceType(String setMdeviceType) {
        this.setMdeviceType = setMdeviceType;
    }

    public MdeviceInfo getMdeviceInfo() {
        return mdeviceInfo;
    }

    public void setMdeviceInfo(MdeviceInfo mdeviceInfo) {
        this.mdeviceInfo = mdeviceInfo;
    }

    public String getBind_type() {
        return bind_type;
    }

    public void setBind_type(String bind_type) {
        this.bind_type = bind_type;
    }

    public OnlineDeviceInfo getOnlineDeviceInfo() {
        return onlineDeviceInfo;
    }

    public void setOnlineDeviceInfo(OnlineDeviceInfo onlineDeviceInfo) {
        this.onlineDeviceInfo = onlineDeviceInfo;
    }

    public String getSendSuccessEmail() {
        return sendSuccessEmail;
    }

    public void setSendSuccessEmail(String sendSuccessEmail) {
        this.sendSuccessEmail = sendSuccessEmail;
    }

    /**
     * Never returns null, because a missing value is replaced by a FROM_OTHER call and stored.
     * Calling setModifyPwdCall(null) therefore resets the origin to the default on the next get.
     */
    public ModifyPwdCall getModifyPwdCall() {
        if (modifyPwdCall == null) {
            modifyPwdCall = ModifyPwdCall.create(ModifyPwdCall.FROM_OTHER);
        }
        return modifyPwdCall;
    }

    public void setModifyPwdCall(ModifyPwdCall modifyPwdCall) {
        this.modifyPwdCall = modifyPwdCall;
    }
}
