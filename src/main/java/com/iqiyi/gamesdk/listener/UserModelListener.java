/*
 * Listener that receives a typed value on success or a text message on failure.
 */
package com.iqiyi.gamesdk.listener;

public interface UserModelListener<T> {
     void  onSuccess(T t);
     void  onFail(String msg);
}
