/*
 * Pairs a response code with a message that has the code appended. Success is judged by code 0
 * alone, so store failures and helper failures look alike to callers.
 */
package com.branefen.tw.payment.google.billing;

/**
 * The outcome of a billing operation: the store's response code (0 is success) or one of the
 * helper's own negative codes, with a message.
 */
public class MimeLinLabResult {

    int mResponse;
    String mMessage;

    public MimeLinLabResult(int response, String message) {
        mResponse = response;
        // Example: new MimeLinLabResult(3, "Billing is not set up.") gives the message "Billing is
        // not set up. (response: 3)".
        mMessage = message + " (response: " + response + ")";
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == MimeLinLabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "MimeLinLabResult: " + getMessage();
    }
}
