/*
 * Listener for payment steps: a typed value on success, or a failure message.
 */
package com.iqiyi.gamesdk.purchase.listener;

public interface PaymentControllerListener<T> {

    void onSuccess(T t);

    void onFail(String msg);
}
