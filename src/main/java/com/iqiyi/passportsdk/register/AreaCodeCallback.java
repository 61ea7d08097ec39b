/*
 * Callback that receives either a list of Region entries or a failure with no details.
 */
package com.iqiyi.passportsdk.register;

import com.iqiyi.passportsdk.bean.Region;

import java.util.List;

public interface AreaCodeCallback {
    void onSuccess(List<Region> list);

    void onFailed();
}
