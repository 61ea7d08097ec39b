package com.mimelin.sdk.exception;

import com.mimelin.sdk.errors.DefaultSdkException;

/**
 * Role id rejected by DataVerification.verifyRoleId
 */

public class RoleIdException extends DefaultSdkException {
}
