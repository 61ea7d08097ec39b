/*
 * Holds a user's total credit, the part of it usable as payment and the payment ratio.
 * RechargeIntegralBean fills all three, and callers read them back through the getters.
 */
package com.iqiyi.gamesdk.welfare.integral;

/**
 * 积分类
 */

public class RechargeIntegralModel {

	// 总的积分
	private int credit;

	// 可以用来当钱充值的积分
	private int available;

	// 用来当钱支付时的比例
	private int gold_ratio;

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

	public int getGold_ratio() {
		return gold_ratio;
	}

	public void setGold_ratio(int gold_ratio) {
		this.gold_ratio = gold_ratio;
	}
}
