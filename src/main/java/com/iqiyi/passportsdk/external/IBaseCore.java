/*
 * Host-supplied persistence and logging hooks. Typed key/value save, read and remove calls are
 * each scoped by a file name, plus whole-string file write and read and a tagged log call.
 * ClientDelegate substitutes an empty implementation when null is set.
 */
package com.iqiyi.passportsdk.external;

public interface IBaseCore {
    void removeKeyValue(String key, String fileName);

    void saveKeyValue(String key, boolean value, String fileName);

    void saveKeyValue(String key, String value, String fileName);

    void saveKeyValue(String key, int value, String fileName);

    void printLog(String tag,String message);

    void saveKeyValue(String key, long value, String fileName);

    /**
     * The getValue overloads are chosen by the static type of the default value. For example,
     * getValue(k, 0, f) reads an int, while getValue(k, 0L, f) reads a long.
     */
    boolean getValue(String key, boolean defaultValue, String fileName);

    String getValue(String key, String defaultValue, String fileName);

    int getValue(String key, int defaultValue, String fileName);

    long getValue(String key, long defaultValue, String fileName);

    public void saveStringToFile(String location, String msg);

    public String getStringFromFile(String location, String fileName);
}
