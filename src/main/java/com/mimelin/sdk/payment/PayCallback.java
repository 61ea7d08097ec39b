/*
 * Payment outcome callback: onSuccess, or onFailure with an error message.
 */
package com.mimelin.sdk.payment;

public interface PayCallback {
	
	void onSuccess();
	
	void onFailure(String errorMsg);
	
}
