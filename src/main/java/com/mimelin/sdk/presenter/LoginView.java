/*
 * Result callbacks for plain login and for the onQQLogin path, each with success, failure and
 * network-failure variants. The failure variants receive the cached user name, the product code
 * and the key alongside the error.
 */
package com.mimelin.sdk.presenter;

public interface LoginView extends BaseView {
	void onLoginNetworkFail(String cachedUserName, String p, String productCode, String key, String validateUrl, String emsg);

	void onQQLoginFail(String result, String emsg, String productCode, String key, String cachedUserName);

	void onQQLoginSuccess(String result, String emsg, String productCode, String key);

	void onQQLoginNetworkFail(String cachedUserName, String p, String productCode, String key, String emsg, String qu);

	void onLoginSuccess(String result, String emsg, String productCode, String key);

	void onLoginFail(String verify_uuid_old, String cachedUserName, String p, String productCode, String key);

}
