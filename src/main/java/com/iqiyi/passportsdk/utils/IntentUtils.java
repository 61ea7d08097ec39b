/*
 * Reads Intent and Bundle extras so that any exception thrown during the read turns into the
 * caller's default value (or null) instead of propagating. This includes a NullPointerException
 * from a null intent or bundle, and failures while unparcelling extras sent to an exported
 * component. Each method is an independent static wrapper: there is no shared state and no
 * required call order.
 */
package com.iqiyi.passportsdk.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 防止通过exported属性的组件出现疏忽导致的垃圾数据
 */
public class IntentUtils {

    /**
     * A missing key and a failed read both yield defaultValue, so callers cannot tell the two
     * apart.
     */
    public static final boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            result = intent.getBooleanExtra(name, defaultValue);
        } catch (Exception e) {
        }
        return result;
    }

    public static final boolean getBooleanExtra(Bundle b, String name, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            result = b.getBoolean(name, defaultValue);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns null both when the key is absent and when the read fails, so callers must null-check
     * the result.
     */
    public static final String getStringExtra(Intent intent, String name) {
        String value = null;
        try {
            value = intent.getStringExtra(name);
        } catch (Exception e) {
        }
        return value;
    }

    public static final String getStringExtra(Bundle b, String name) {
        String value = null;
        try {
            value = b.getString(name);
        } catch (Exception e) {
        }
        return value;
    }

    public static final int getIntExtra(Intent intent, String name, int defaultValue) {
        int value = defaultValue;
        try {
            value = intent.getIntExtra(name, defaultValue);
        } catch (Exception e) {
        }
        return value;
    }

    public static final int getIntExtra(Bundle b, String name, int defaultValue) {
        int value = defaultValue;
        try {
            value = b.getInt(name, defaultValue);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Deserialization of the stored object happens inside this call, so a class that cannot be
     * read ends up as null rather than an exception.
     */
    public static final Serializable getSerializableExtra(Intent intent, String name) {
        Serializable v = null;
        try {
            v = intent.getSerializableExtra(name);
        } catch (Exception e) {
        }
        return v;
    }

    public static final Parcelable getParcelableExtra(Intent intent, String name) {
        Parcelable p = null;
        try {
            p = intent.getParcelableExtra(name);
        } catch (Exception e) {
        }

        return p;
    }

    public static final long getLongExtra(Intent intent, String name, long defaultValue) {
        long v = defaultValue;
        try {
            v = intent.getLongExtra(name, defaultValue);
        } catch (Exception e) {
        }
        return v;
    }

    /**
     * Returns the intent's array as-is or null; no defensive copy is made here.
     */
    public static final byte[] getByteArrayExtra(Intent intent, String name) {
        byte[] v = null;
        try {
            v = intent.getByteArrayExtra(name);
        } catch (Exception e) {
        }
        return v;
    }

    public static final ArrayList<String> getStringArrayListExtra(Intent intent, String name) {
        ArrayList<String> ret = null;
        try {
            ret = intent.getStringArrayListExtra(name);
        } catch (Exception e) {
        }
        return ret;
    }

    public static final Bundle getBundleExtra(Intent intent, String name) {
        Bundle v = null;
        try {
            v = intent.getBundleExtra(name);
        } catch (Exception e) {
        }
        return v;
    }

    /**
     * The only getter that prints the stack trace on failure; it still returns null.
     */
    public static final Uri getData(Intent intent) {
        Uri uri = null;
        try {
            uri = intent.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }
}
