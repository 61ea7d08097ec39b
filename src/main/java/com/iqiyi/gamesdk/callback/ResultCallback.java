/*
 * Callback for an asynchronous call: either the value or an ApiException arrives.
 */
package com.iqiyi.gamesdk.callback;

import com.iqiyi.gamesdk.net.ApiExceptions.ApiException;

public interface ResultCallback<T> {

    void onResult(T data);

    void onApiError(ApiException e);
}
