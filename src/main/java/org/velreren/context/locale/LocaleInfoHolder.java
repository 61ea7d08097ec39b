/*
 * Shares one LocaleInfo, created when this class loads, with every caller.
 */
package org.velreren.context.locale;

/** 存储语言环境信息类 */
public class LocaleInfoHolder {
    private static LocaleInfo instance = new LocaleInfo();

    public static LocaleInfo getInstance() {
        return instance;
    }
}
