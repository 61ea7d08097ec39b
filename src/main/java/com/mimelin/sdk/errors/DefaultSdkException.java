/*
 * SDK exception whose code is always 0; only its package or subclasses can construct it.
 */
package com.mimelin.sdk.errors;

public class DefaultSdkException extends SdkException {

	protected DefaultSdkException() {
		super(0);
	}

}
