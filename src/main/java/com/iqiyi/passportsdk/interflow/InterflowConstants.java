package com.iqiyi.passportsdk.interflow;

/**
 * Constant values for Interflow
 */

public interface InterflowConstants {

    /**
     * Iqiyi/Interflow Package Name
     */
    String QIYI_PACKAGE_NAME = "com|qiyi|video".replace('|', '.');
    /**
     * Iqiyi/Interflow Class Name
     */
    String CLASSNAME_INTERFLOW_SERVICE = "com.iqiyi.passportsdk.interflow.core.InterflowService";
    /**
     * Iqiyi/Interflow Class Name
     */
    String CLASSNAME_INTERFLOW_ACTIVITY = "org.velreren.android.video.ui.account.interflow.InterflowActivity";
    /**
     * Iqiyi/Interflow Class Name
     */
    String CLASSNAME_QIYILOGIN_ACTIVITY = "org.velreren.android.video.ui.account.PhoneAccountActivity";
    /**
     * Iqiyi/Interflow Action Name for query Iqiyi Module
     */
    String ACTION_INTERFLOW_SERVICE = "iqiyi.intent.action.passport.InterflowService";
    /**
     * Interflow version key
     */
    String KEY_INTERFLOW_VERSION = "KEY_INTERFLOW_VERSION";
    /**
     * an request id for 3rd app to verify iqiyi
     */
    String KEY_INTERFLOW_REQUEST_ID = "KEY_INTERFLOW_REQUEST_ID";
    /**
     * Iqiyi Interflow Object contain iqiyi token
     */
    String KEY_INTERFLOW_OBJ = "KEY_INTERFLOW_OBJ";
    /**
     * iqiyi UserName for 3rd app
     */
    String KEY_INFO_UNAME = "KEY_INFO_UNAME";
    /**
     * iqiyi UserIcon Url for 3rd app
     */
    String KEY_INFO_UICON = "KEY_INFO_UICON";
    /**
     * iqiyi Login Status for 3rd app
     */
    String KEY_INFO_ISLOGIN = "KEY_INFO_ISLOGIN";
    /**
     * Interflow version extra
     */
    String EXTRA_INTERFLOW_VERSION = "EXTRA_INTERFLOW_VERSION";

    /**
     * an request id for iqiyi to verify 3rd app
     */
    String EXTRA_INTERFLOW_REQUEST_ID = "EXTRA_INTERFLOW_REQUEST_ID";
    /**
     * package info for 3rd app to deal with iqiyi action
     */
    String EXTRA_INTERFLOW_PACKAGE = "EXTRA_INTERFLOW_PACKAGE";
    /**
     * Interflow Object carrying the encrypted token
     */
    String EXTRA_INTERFLOW_OBJ = "EXTRA_INTERFLOW_OBJ";
}
