/*
 * Result contract whose failure path carries an ApiException instead of a message string.
 */
package com.iqiyi.gamesdk.callback;

import com.iqiyi.gamesdk.net.ApiExceptions.ApiException;

public interface SuccessCallback<T> {

    void onSuccess(T result);

    void onFailure(ApiException apiException);
    
}
