package com.mimelin.sdk.exception;

/**
 * Base SDK exception carrying an error code
 */

public class SdkException extends Exception {

    /**
     * The constructor always overwrites this default of -1.
     */
    public int errorCode = -1;

    public SdkException(int code) {
        errorCode = code;
    }
}
