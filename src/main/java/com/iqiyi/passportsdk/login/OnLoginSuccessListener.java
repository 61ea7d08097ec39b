/*
 * Base for a login-success callback that holds its UI object only through a weak reference, so it
 * can return null once that object is collected. A positive lifetime makes loginSuccess drop the
 * call after it has passed.
 */
package com.iqiyi.passportsdk.login;

import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * 消息接收者设计模式
 *
 */
public abstract class OnLoginSuccessListener<UI> {
    private WeakReference<UI> ref; // 缓存UI对象的弱引用
    private long expire; // 该事件有效时间
    private long time; // 事件创建时间

    public OnLoginSuccessListener() {
        this(null);
    }

    public OnLoginSuccessListener(UI reference) {
        this(reference, 0);
    }

    /**
     * @param reference presenter的UI接口
     * @param time      事件有效时间
     */
    public OnLoginSuccessListener(UI reference, long time) {
        if (reference != null) {
            this.ref = new WeakReference<>(reference);
        }
        if (time > 0) {
            this.expire = time;
            this.time = SystemClock.elapsedRealtime();
        }
    }

    protected UI getReference() {
        return ref == null ? null : ref.get();
    }

    public abstract void onLoginSuccess();

    public void loginSuccess() {
        // Example: with expire 5000 set at elapsed time 10000, a call at 14000 runs but a call at
        // 15000 is dropped. A lifetime of zero or less never expires.
        if (expire > 0) {
            if (SystemClock.elapsedRealtime() - time < expire) {
                onLoginSuccess();
            }
        } else {
            onLoginSuccess();
        }
    }
}
