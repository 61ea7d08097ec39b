/*
 * Passes the rejection code up to CodedSdkException and adds no state of its own.
 */
package com.mimelin.sdk.exception;

import com.mimelin.sdk.errors.CodedSdkException;

/**
 * Server id rejected by DataVerification.verifyServerId
 */

public class ServerIdException extends CodedSdkException {

    public ServerIdException(int code) {
        super(code);
    }
}
