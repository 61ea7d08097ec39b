package com.mimelin.sdk.exception;

/**
 * SDK exception with default error code 0
 */

public class DefaultSdkException extends SdkException {

    /**
     * Protected, so only subclasses and this package construct it; code 0.
     */
    protected DefaultSdkException() {
        super(0);
    }
}
