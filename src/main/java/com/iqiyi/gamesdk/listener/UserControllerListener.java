/*
 * Listener that gets a typed value on success or a failure message as text.
 */
package com.iqiyi.gamesdk.listener;

public interface UserControllerListener<T> {
     void  onSuccess(T t);
     void  onFail(String msg);
}
