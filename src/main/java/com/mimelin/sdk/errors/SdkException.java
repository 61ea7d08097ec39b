/*
 * Base checked exception of the SDK errors, exposing a public numeric errorCode.
 */
package com.mimelin.sdk.errors;

public class SdkException extends Exception {
	/**
	 * The only constructor overwrites the -1 default with the code it is given.
	 */
	public int errorCode = -1;

	public SdkException(int errorCode) {
		this.errorCode = errorCode;
	}
}
