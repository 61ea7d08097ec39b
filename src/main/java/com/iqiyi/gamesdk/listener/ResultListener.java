/*
 * Listener that gets a typed result on success or an ApiException on failure.
 */
package com.iqiyi.gamesdk.listener;

import com.iqiyi.gamesdk.net.ApiExceptions.ApiException;

public interface ResultListener<T> {
     void  onResult(T t);
     void  onError(ApiException e);
}
