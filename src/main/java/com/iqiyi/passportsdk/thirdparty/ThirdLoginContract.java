/*
 * Marker interfaces with no methods, used only as the types through which a screen and its
 * presenter are passed.
 */
package com.iqiyi.passportsdk.thirdparty;

/**
 * Screen and presenter of a third-party login. The host's SDK glue (IClient.ISdkLogin) receives
 * them; the module itself calls nothing on them.
 */
public interface ThirdLoginContract {

    interface View {
    }

    interface Presenter {
    }
}
