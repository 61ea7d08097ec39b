/*
 * Process-wide singleton holding the cross-app details from the login page's Intent: version,
 * requesting package and request ID. hasAndSetInterflowExtra both tests and stores them, so the
 * fields reflect the last Intent that passed.
 */
package com.iqiyi.passportsdk.interflow.core;

import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.passportsdk.utils.IntentUtils;

/**
 * 记录登录UI页面的Intent额外信息
 */
public class LoginUISession {

    //互通的版本
    public int interflowVersion;
    //互通来源的包名
    public String packageName;
    //调用方唯一生成的请求ID
    public long requestKey;

    private LoginUISession() {

    }

    public static LoginUISession getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder defers creating the instance until getInstance first runs, and class
     * initialization guarantees it is created once.
     */
    private static class SingletonHolder {
        private static LoginUISession instance = new LoginUISession();
    }

    /**
     * Version and request ID must be non-zero and the package non-empty; only then are all three
     * fields overwritten together. Otherwise it returns false and keeps the earlier values; for
     * example, version 4, package a.b and request ID 0 returns false.
     */
    public boolean hasAndSetInterflowExtra(Intent extra) {
        if (extra == null) {
            return false;
        } else {
            int version = IntentUtils.getIntExtra(extra, "EXTRA_INTERFLOW_VERSION", 0);
            if (version != 0) {
                String packageName = IntentUtils.getStringExtra(extra, "EXTRA_INTERFLOW_PACKAGE");
                if (!TextUtils.isEmpty(packageName)) {
                    long requestKey = IntentUtils.getLongExtra(extra, "EXTRA_INTERFLOW_REQUEST_ID", 0L);
                    if (requestKey != 0L) {
                        this.interflowVersion = version;
                        this.packageName = packageName;
                        this.requestKey = requestKey;
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }
}
