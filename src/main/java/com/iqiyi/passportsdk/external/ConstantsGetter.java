/*
 * A host-implemented source of device identifiers, platform and agent codes, language, location
 * and security parameters. ClientDelegate.getGetter returns the registered implementation,
 * initializing Passport lazily if none is set yet.
 */
package com.iqiyi.passportsdk.external;

import android.support.v4.util.Pair;

import java.util.Map;

/**
 * 返回一些常量、变量或部分不做实现的方法给算法模块。
 */
public interface ConstantsGetter {

    String getPlatformCode();

    String getDeviceId();

    String getNewDeviceId();

    String getRSAModulus();

    String getAgentType();

    String getApp_lm();

    String getQyidv2();

    /**
     * Returns GPS information as a support-library Pair of two strings.
     */
    Pair<String, String> getGPSInfo();

    String getEnvinfo();

    String getDfp();

    String getQdsc(String data);

    /**
     * 获取IMEI或者类似IMEI的唯一标识符
     */
    String getIMEI();

    String getMacAddress();

    String getDid();

    String getLang();

    String getKey();

    String getOpenUDID();

    /**
     * Returns a map of string key/value security parameters for network requests.
     */
    Map<String, String> getNetworkSecurityParams();
}
