/*
 * Base class with empty hooks. EventDispatcher calls onLoginResult, onPayResult, onCancel and
 * onFinish, so a subclass fills in only the ones its flow needs.
 */
package com.mimelin.sdk.utils.common;

import com.iqiyi.gamesdk.account.UserInfo;

/**
 * What a flow the game started (login, account switch, payment, logout) hears back from the SDK's
 * screens through EventDispatcher. Every body is empty: a subclass overrides the results it
 * handles and calls super first.
 */
public abstract class SdkCallback {

    /** The screen was left without a result (payment left, checks before payment failed). */
    public void onCancel() {
    }

    /** The session ended (logout). */
    public void onFinish() {
    }

    /**
     * 1 logged in, 201 the real-name check failed and the user is logged out, 203 go on to the
     * phone check; user is null for 201.
     */
    public void onLoginResult(int code, UserInfo user) {
    }

    /** 2 paid, 3 failed; amount is the money of the order. */
    public void onPayResult(int code, int amount) {
    }

    /**
     * EventDispatcher never calls onSuccess or onFailure.
     */
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
