/*
 * Plain value holder filled through its three setters; isSuccess starts false, and message and
 * content start null until they are set.
 */
package com.iqiyi.gamesdk.purchase.model;

/**
 * The answer to an order request: whether the server took it, its message and its content (the
 * order code).
 */
public class PaymentResultEntity {

    private boolean isSuccess;
    private String message;
    private String content;

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
