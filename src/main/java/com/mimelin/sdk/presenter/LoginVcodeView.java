/*
 * Callbacks a presenter fires after getting a code, logging in with it, or guest login. Code
 * requests and login have success, failure and network-failure variants, and the failure callbacks
 * carry the request's phone and code fields back.
 */
package com.mimelin.sdk.presenter;

public interface LoginVcodeView extends BaseView {
	void onLoginNetworkFail(String result,String emsg,String phone,String type,String countryCode,String phoneNumber);
	
	void onLoginFail(String phone,String smsCode,String validateUrl,String kGuid,String tag);
	
	void onLoginSuccess(String phone,String smsCode,String validateUrl,String tag);
	
	void onGetVcodeFail(String result,String emsg,String phone,String type,String countryCode,String phoneNumber,String guid);

	void onGetVcodeSuccess();

	void onGuestSuccess();

	void onGetVcodeNetworkFail(String result,String emsg,String phone,String type,String countryCode,String phoneNumber,String guid);

	void onGuestFail(String emsg);
}
