/*
 * Checked SDK exception carrying a numeric error code chosen by the caller.
 */
package com.mimelin.sdk.errors;

public class CodedSdkException extends SdkException {

	public CodedSdkException(int code) {
		super(code);
	}

}
