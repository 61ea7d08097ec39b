/*
 * Supplies the passport library, through its ConstantsGetter interface, with the values it asks
 * for: channel and platform codes from SdkConfig, device identifiers looked up by DeviceInfo and
 * StatReporter2 against Passport's application context, a fixed locale pair, a fixed RSA modulus
 * string and a Qidun value computed from a pin. Several getters return constant or empty results
 * without reading anything. PassportClient.init hands an instance of this class to Passport.init.
 */
package com.mimelin.sdk.controller.passport;

import android.support.v4.util.Pair;

import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.ConstantsGetter;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.qiyi.qidun.Qidun;

import java.util.HashMap;
import java.util.Map;

public class ConsGetter implements ConstantsGetter {

    /**
     * Handed out unchanged by getRSAModulus; it is a decimal digit string and nothing here parses
     * it.
     */
    private static final String MODULUS_IQIYI = "8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037";

    @Override
    public String getAgentType() {
        return SdkConfig.channelCode72;
    }

    @Override
    public String getPlatformCode() {
        return SdkConfig.platformId;
    }

    @Override
    public String getDeviceId() {
        return DeviceInfo.getDeviceId(Passport.getApplicationContext());
    }

    @Override
    public String getLang() {
        return "zh_CN";
    }

    @Override
    public String getApp_lm() {
        return "cn";
    }

    @Override
    public String getRSAModulus() {
        return MODULUS_IQIYI;
    }

    @Override
    public String getDid() {
        return "";
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public String getNewDeviceId() {
        // getNewDeviceId and getQyidv2 both return this same StatReporter2 identifier.
        String qyid = StatReporter2.getInstance(Passport.getApplicationContext()).getDeviceId2(Passport.getApplicationContext());
        return qyid;
    }

    @Override
    public String getIMEI() {
        return DeviceInfo.getImei(Passport.getApplicationContext());
    }

    @Override
    public String getMacAddress() {
        return DeviceInfo.getMacAddress(Passport.getApplicationContext());
    }

    @Override
    public String getOpenUDID() {
        return DeviceInfo.getOpenUdid(Passport.getApplicationContext());
    }

    @Override
    public String getQdsc(String pin) {
        // A new Qidun is created on every call; the pin is passed through with an empty third
        // argument and the result is returned as is.
        Qidun qd = new Qidun();
        String qdss = qd.qdc(Passport.getApplicationContext(), pin, "");
        return qdss;
    }

    @Override
    public String getDfp() {
        return "";
    }

    @Override
    public String getEnvinfo() {
        return "";
    }

    @Override
    public String getQyidv2() {
        String qyid = StatReporter2.getInstance(Passport.getApplicationContext()).getDeviceId2(Passport.getApplicationContext());
        return qyid;
    }

    @Override
    public Pair<String, String> getGPSInfo() {
        return Pair.create("", "");
    }

    @Override
    public Map<String, String> getNetworkSecurityParams() {
        // A new map on each call, so entries a caller adds do not carry over to the next call.
        return new HashMap<>();
    }
}
