/*
 * No-op implementation of IBaseCore: every save, remove, file write and log call does nothing, and
 * every read returns a fixed value instead of anything stored, so nothing written through it can
 * be read back.
 */
package com.iqiyi.passportsdk.external.empty;

import com.iqiyi.passportsdk.external.IBaseCore;

public class EmptyImplBasecore implements IBaseCore {
    @Override
    public void saveKeyValue(String key, String value, String module_id) {

    }

    @Override
    public void saveKeyValue(String key, int value, String module_id) {

    }

    @Override
    public void saveKeyValue(String key, boolean value, String module_id) {

    }

    @Override
    public void saveKeyValue(String key, long value, String module_id) {

    }

    @Override
    public String getValue(String key, String default_value, String module_id) {
        // Ignores default_value and always returns null; the typed overloads below likewise return
        // 0, false and 0L whatever default is passed in.
        return null;
    }

    @Override
    public int getValue(String key, int default_value, String module_id) {
        return 0;
    }

    @Override
    public boolean getValue(String key, boolean default_value, String module_id) {
        return false;
    }

    @Override
    public long getValue(String key, long default_value, String module_id) {
        return 0L;
    }

    @Override
    public void removeKeyValue(String key, String module_id) {

    }

    @Override
    public void saveStringToFile(String value, String fileName) {

    }

    @Override
    public String getStringFromFile(String value, String fileName) {
        return null;
    }

    @Override
    public void printLog(String tag, String msg) {

    }
}
