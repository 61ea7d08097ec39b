package com.iqiyi.gamesdk.core.order.coupon;

/**用于反馈使用代金券时的抵扣金额.
 */
public interface DiscountListener {
	/**抵扣金额.
	 * @param value 抵扣金额
	 */
	void onValue(int value);
}
