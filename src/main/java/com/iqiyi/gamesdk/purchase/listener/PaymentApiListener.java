package com.iqiyi.gamesdk.purchase.listener;

/**
 * Callback for one API load, given either the parsed result or a failure message.
 */
public interface PaymentApiListener <T>{
    /**
     * 接口加载成功
     * @param data
     */
    void loadFinish(T data);

    /**
     * 接口加载失败
     * @param message
     */
    void loadFailed(String message);
}
