/*
 * Holds the identifying fields of one crash report, built by CrashCollector.createLogInfo; only
 * package name, product type and uid can be read back.
 */
package com.iqiyi.game.bingo;

public class LogInfo {

    private String packageName;
    private String bugType;
    /**
     * The constructor always overwrites this default, so a null productType argument leaves the
     * field null.
     */
    private String productType = "Game";
    private String uid;
    private String extra;
    private String logName;
    private String timestamp;

    public LogInfo(String packageName, String logName, String bugType, String productType, String uid, String extra, String timestamp) {
        this.packageName = packageName;
        this.logName = logName;
        this.bugType = bugType;
        this.productType = productType;
        this.uid = uid;
        this.extra = extra;
        this.timestamp = timestamp;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductType() {
        return productType;
    }

    public String getUid() {
        return uid;
    }
}
