/*
 * Callback for an asynchronous load: loadFinish gets the typed result, loadFailed a message
 * string.
 */
package com.mimelin.sdk.utils.config;

public interface MimeLinApiListener<T> {
	public void loadFinish(T result);
	public void loadFailed(String result);
}
