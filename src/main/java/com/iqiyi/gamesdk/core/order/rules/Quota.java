/*
 * Quota deduction rule read by OrderDiscount; limit and period both start at -1, and enabled marks
 * the quota as already used.
 */
package com.iqiyi.gamesdk.core.order.rules;

public class Quota extends LimitBase {
	/**限额金额.
	 */
	int limit = -1;
	/**限额的周期.
	 */
	int period = -1;

	private boolean enabled = false;

	/**取得限制额度.
	 * @return 限制额度
	 */
	public int getLimit() {
		return limit;
	}

	/**设置限制额度.
	 * @param limit 限制额度
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**取得限定额度的周期.
	 * @return 周期
	 */
	public int getPeriod() {
		return period;
	}

	/**设置限定额度的周期
	 * @param period 周期
	 */
	public void setPeriod(int period) {
		this.period = period;
	}

	/**是否启用授额规则
	 * @param enabled 是否启用
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**是否启用了授额规则.
	 * @return true 或 false
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**在限额范围内计数.适用于数量判断的场景.
	 * @param count 原数量
	 * @return 所限制的数量
	 */
	public int clampCount(int count){

		// Caps count at the whole periods that fit in limit: limit 1000, period 300 and count 5
		// give 3, and a period of 0 throws ArithmeticException.
		return Math.min(count, limit/period);
	}
	
	/**返回适用于限额范围的金额
	 * @param count 原数量
	 * @return 总金额
	 */
	public int scaledCount(int count) {

		// With the same numbers this returns 3 * 300 = 900.
		return clampCount(count)*period;
	}
}
