/*
 * Result of a Baidu account bind: the bduid and bduss on success, or an error code otherwise.
 */
package com.iqiyi.passportsdk.thirdparty.baidu;

public interface BaiduBindCallback {
    void onSuccess(String bduid, String bduss);

    void onFailure(int errorCode);
}
