/*
 * A two-way callback that tells a listener whether the game is flagged VIP or not.
 */
package com.mimelin.sdk.presenter;

public interface GameVipIdListener {
	public void onGameNonVIPID();
	public void onGameVIPID();
}
