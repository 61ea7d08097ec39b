/*
 * Wraps account login calls and relays each outcome to the LoginView: email login and QQ
 * third-party login both go through AccountManager, treat result code "A00000" as success and
 * split other replies into a server failure or an API/network failure. Each callback first checks
 * getView() and drops the result when it returns null.
 */
package com.mimelin.sdk.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiExceptions.ApiException;
import com.mimelin.sdk.constants.LoginConstants;

public class LoginPresenter2 extends WeakViewPresenter<LoginView> {

	public LoginPresenter2(LoginView view) {
		super(view);
	}

	/**
	 * Logs in through AccountManager.registerByEmail with the fixed arguments "86" and ""; success
	 * passes the HA flags and IPs from the response to the view.
	 */
	public void login(Context context, String loginName, String psd) {
		AccountManager.getInstance().registerByEmail(context,
				loginName, psd, "86", "", new ResultCallback<HttpResponseEntity>() {

					@Override
					public void onResult(HttpResponseEntity t) {
						if (getView() != null) {
							String retCode = t.getCode();
							if (retCode.equals("A00000")) {
								getView().onLoginSuccess(t.getIsHa(), t.getHaFailCode(), t.getDnsIp(),
										t.getHaIp());
							} else {
								// Any other code goes to onLoginFail with the server message.
								getView().onLoginFail(retCode, t.getMessage(), t.getDnsIp(),
										t.getIsHa(), t.getHaIp());
							}
						}
					}

					@Override
					public void onApiError(ApiException e) {
						if (getView() != null) {
							// An empty or null title is replaced with "" so the view always gets a
							// non-null title.
							if (TextUtils.isEmpty(e.title)) {
								e.title = "";
							}
							getView().onLoginNetworkFail(String.valueOf(e.code),
									e.message, e.detail, e.title, e.requestId,
									e.category);
						}
					}
				});
	}

	
	/**
	 * Same flow as login, but through thirdPartyLogin with LoginConstants.qqType and the QQ
	 * tokens, reported to the QQ-specific view callbacks.
	 */
	public void qqLogin(Context context, String openId,
			String accessToken, String expiresIn,
			String expireTs, String payToken) {
		AccountManager.getInstance().thirdPartyLogin(context,  LoginConstants.qqType, openId, accessToken, expiresIn,
				expireTs, payToken, new ResultCallback<HttpResponseEntity>() {

					@Override
					public void onResult(HttpResponseEntity t) {
						if (getView() != null) {
							String retCode = t.getCode();
							if (retCode.equals("A00000")) {
								getView().onQQLoginSuccess(t.getIsHa(), t.getHaFailCode(),
										t.getDnsIp(), t.getHaIp());
							} else {
								getView().onQQLoginFail(retCode, t.getMessage(),
										t.getDnsIp(), t.getIsHa(), t.getHaIp());
							}
						}
					}

					@Override
					public void onApiError(ApiException e) {
						if (getView() != null) {
							if (TextUtils.isEmpty(e.title)) {
								e.title = "";
							}
							getView().onQQLoginNetworkFail(
									String.valueOf(e.code), e.message, e.detail,
									e.title, e.requestId, e.category);
						}
					}
				});
	}

}
