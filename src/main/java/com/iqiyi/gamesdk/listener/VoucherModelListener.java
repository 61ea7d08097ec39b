/*
 * Callback that delivers either a result of type T or a failure message.
 */
package com.iqiyi.gamesdk.listener;

public interface VoucherModelListener<T>{
     void  onSuccess(T t);
     void  onFail(String msg);
}
