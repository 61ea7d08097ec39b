package com.mimelin.sdk.utils.config;

import com.iqiyi.gamesdk.account.UserInfo;

/**
 * Every callback has an empty body, so subclasses override only the events they handle.
 */
public abstract class PPSSDKCallbackListener {

	/**
	 * 登录用户设置回调
	 * @param loginStatus 
	 * @param user
	 */
	public void loginResult(int loginStatus, UserInfo user) {}

	/**注销回调*/
	public void  logout(){}
	
	/**
	 * 支付结果
	 * @param paymentStatus
	 * @param money
	 */
	public void paymentResult(int paymentStatus, int money){
		
	}

	public void leavePlatform() {
		
	}
}
