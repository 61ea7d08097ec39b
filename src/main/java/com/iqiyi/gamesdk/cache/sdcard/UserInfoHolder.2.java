package com.iqiyi.gamesdk.cache.sdcard;

public interface UserInfoHolder {
	public UserInfo getUserInfo();
	public void setUserInfo(UserInfo userInfo);
}
