/*
 * A process-wide singleton that collects report values through chainable setters and hands them
 * out as a map. getCurParamMap copies the extend parameters first and then the underscore fields,
 * so a named field that is set overrides an extend parameter with the same key. The process,
 * package and version values have only a getter and a setter and never enter the map.
 */
package com.iqiyi.game.bingo.generic;

import java.util.HashMap;
import java.util.Map;

/**
 * The values that go with every crash report. The SDK sets the game, SDK and channel values,
 * CrashCollector the process, package, version, bug type and log name. The values named with an
 * underscore, with the extend parameters, are the pingback parameters of getCurParamMap.
 */
public class CrashReportParams {

    private static CrashReportParams instance = null;

    private String processName;
    private String packageName;
    private String appVersion;

    private String bug_type;
    private String product_type;
    private String log_name;
    private String sdk_ver;
    private String sdk_mver;
    private String game_id;
    private String game_id2;
    private String qiyi_id;
    private String qd_source;
    /**
     * Accumulates across calls: addExtendParams merges into it, and nothing in the class ever
     * removes an entry.
     */
    private HashMap<String, String> extendParams = new HashMap<>();

    private CrashReportParams() {
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public synchronized static CrashReportParams getInstance() {
        if (instance == null) {
            instance = new CrashReportParams();
        }
        return instance;
    }

    /**
     * A fresh map on each call; values not set yet are left out.
     */
    public HashMap<String, String> getCurParamMap() {
        // Example: with extend parameters {"game_id":"1","x":"2"} and game_id set to "7", the map
        // holds game_id "7" and x "2"; with game_id unset, game_id stays "1".
        HashMap<String, String> map = new HashMap<>();
        map.putAll(extendParams);
        putIfSet(map, "bug_type", bug_type);
        putIfSet(map, "product_type", product_type);
        putIfSet(map, "log_name", log_name);
        putIfSet(map, "sdk_ver", sdk_ver);
        putIfSet(map, "sdk_mver", sdk_mver);
        putIfSet(map, "game_id", game_id);
        putIfSet(map, "game_id2", game_id2);
        putIfSet(map, "qiyi_id", qiyi_id);
        putIfSet(map, "qd_source", qd_source);
        return map;
    }

    /**
     * A field that is null is left out, so it neither adds a key nor hides an extend parameter
     * with that key.
     */
    private void putIfSet(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * A null map is ignored. For a duplicate key, the later value wins. Returns this so calls can
     * be chained.
     */
    public CrashReportParams addExtendParams(HashMap<String, String> params) {
        if (params != null) {
            // The caller's entries are copied, so later changes to its map have no effect here.
            extendParams.putAll(params);
        }
        return this;
    }

    /**
     * Nothing in the SDK turns native crash reports off.
     */
    public boolean isNativeReportDisabled() {
        return false;
    }

    public String getProcessName() {
        return processName;
    }

    /**
     * Each setter returns this, so values can be set in one chain, as in
     * getInstance().setSdk_ver(v).setGame_id(id).
     */
    public CrashReportParams setProcessName(String processName) {
        this.processName = processName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public CrashReportParams setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public CrashReportParams setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /**
     * bug_type has no getter; callers see it only through getCurParamMap.
     */
    public CrashReportParams setBug_type(String bug_type) {
        this.bug_type = bug_type;
        return this;
    }

    public String getProduct_type() {
        return product_type;
    }

    public CrashReportParams setProduct_type(String product_type) {
        this.product_type = product_type;
        return this;
    }

    public String getLog_name() {
        return log_name;
    }

    public CrashReportParams setLog_name(String log_name) {
        this.log_name = log_name;
        return this;
    }

    public String getSdk_ver() {
        return sdk_ver;
    }

    public CrashReportParams setSdk_ver(String sdk_ver) {
        this.sdk_ver = sdk_ver;
        return this;
    }

    public String getSdk_mver() {
        return sdk_mver;
    }

    public CrashReportParams setSdk_mver(String sdk_mver) {
        this.sdk_mver = sdk_mver;
        return this;
    }

    public String getGame_id() {
        return game_id;
    }

    public CrashReportParams setGame_id(String game_id) {
        this.game_id = game_id;
        return this;
    }

    /**
     * Like bug_type, game_id2, qiyi_id and qd_source have no getters and reach callers only
     * through getCurParamMap.
     */
    public CrashReportParams setGame_id2(String game_id2) {
        this.game_id2 = game_id2;
        return this;
    }

    public CrashReportParams setQiyi_id(String qiyi_id) {
        this.qiyi_id = qiyi_id;
        return this;
    }

    public CrashReportParams setQd_source(String qd_source) {
        this.qd_source = qd_source;
        return this;
    }
}
