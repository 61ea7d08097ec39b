/*
 * Plain holder for a logged-in user's id, name and token, which is passed to and returned by
 * UserInfoHolder; every field starts null, and each setter accepts null.
 */
package com.iqiyi.gamesdk.cache.sdcard;

/**保存基本的登录用户信息.
 */
public class UserInfo {
    /**用户id.
     */
    private String userId;

    /**用户名.
     */
    private String userName;

    /**Token授权令牌.
     */
    private String token;

    /**取得用户id.
     * @return 用户id
     */
    public String getUserId() {
        return userId;
    }

    /**设置用户id.
     * @param userId 用户id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**取得用户名.
     * @return 用户名
     */
    public String getUserName() {
        return userName;
    }

    /**设置用户名.
     * @param userName 用户名
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**取得Token授权令牌.
     * @return Token授权令牌
     */
    public String getToken() {
        return token;
    }

    /**设置Token授权令牌.
     * @param token Token授权令牌
     */
    public void setToken(String token) {
        this.token = token;
    }
}
