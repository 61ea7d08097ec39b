package com.mimelin.sdk.exception;

/**
 * Role id rejected by DataVerification.verifyRoleId
 */

public class RoleIdException extends DefaultSdkException {
}
