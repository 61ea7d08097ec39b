package com.iqiyi.gamesdk.core.order.coupon;

/**用于反馈订单抵扣变化.
 */
public interface OrderChangeListener {
	/**订单的抵扣选择或金额已变更并重新计算.
	 * @param order 变更后的订单抵扣对象
	 */
	void onChange(OrderDiscount order);
}
