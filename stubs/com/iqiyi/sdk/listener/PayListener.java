package com.iqiyi.sdk.listener;

/**
 * Stand-in for the game-facing API that a game links against (the host hands it in): the payment
 * listener a game registers with OpenController.addPaymentListener. Only the member the SDK calls.
 * Codes: 2 paid, 3 failed, 25 cancelled.
 */
public interface PayListener {

    void paymentResult(int result);
}
