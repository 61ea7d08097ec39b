/*
 * Outcome callback: user data as a Bundle, or onFail without detail.
 */
package com.iqiyi.passportsdk.interflow.callback;

import android.os.Bundle;

public interface GetIqiyiUserInfoCallback {
    void onGetIqiyiUserInfo(Bundle bundle);

    void onFail();
}
