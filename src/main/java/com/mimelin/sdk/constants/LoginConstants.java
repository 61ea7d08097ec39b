/*
 * Holds the QQ login type as a String, converted once from the ConfigManager constant when the
 * class loads.
 */
package com.mimelin.sdk.constants;

import com.mimelin.sdk.utils.config.ConfigManager;

public class LoginConstants {

    // Login type code of QQ (Tencent) sign-in, the same value as ConfigManager.TENGXUNLOGIN.
    public static final String qqType = String.valueOf(ConfigManager.TENGXUNLOGIN);
}
