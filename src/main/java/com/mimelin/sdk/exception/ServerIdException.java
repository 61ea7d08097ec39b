package com.mimelin.sdk.exception;

/**
 * Server id rejected by DataVerification.verifyServerId
 */

public class ServerIdException extends CodedSdkException {

    public ServerIdException(int code) {
        super(code);
    }
}
