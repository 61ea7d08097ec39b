/*
 * Binder transaction codes shared by the requesting app and the serving app, so both sides must
 * use the same numbers. FIRST_CALL aliases GET_INTERFLOW_VERSION, and the _CB codes travel from
 * the service back to the requester's callback binder.
 */
package com.iqiyi.passportsdk.interflow.core;

public class TransactCode {
    //获取互通版本，也是首次调用
    public static final int GET_INTERFLOW_VERSION = 17;
    public static final int FIRST_CALL = GET_INTERFLOW_VERSION;

    //检测客户端是否登录
    public static final int GET_IQIYI_LOGIN_INFO = 18;
    //获取互通票据
    public static final int GET_INTERFLOW_TOKEN = 19;
    //互通票据的回调
    public static final int GET_INTERFLOW_TOKEN_CB = 20;
    //回调结束
    public static final int INTERFLOW_CALLBACK_FINISH = 21;
    //获取爱奇艺客户端用户信息
    public static final int GET_IQIYI_USER_INFO = 22;
    //注册游戏的签名
    public static final int GAME_REGISTER_SIGN = 23;
    //注册游戏签名的回调
    public static final int GAME_REGISTER_SIGN_CB = 24;
}
