package com.mimelin.sdk.exception;

/**
 * SDK exception with a caller-supplied error code
 */

public class CodedSdkException extends SdkException {

    /**
     * Passes the caller's code unchanged to the base class.
     */
    public CodedSdkException(int code) {
        super(code);
    }
}
