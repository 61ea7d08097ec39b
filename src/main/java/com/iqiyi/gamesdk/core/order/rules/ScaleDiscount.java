/*
 * Rule that holds one discount ratio; its default of 1 means no discount until setRatio is called.
 */
package com.iqiyi.gamesdk.core.order.rules;

/**按支付渠道折扣比例抵扣的规则.
 */
public class ScaleDiscount extends LimitBase {
	/**选中时渠道的折扣比例，例如0.9为九折.
	 */
	float ratio = 1;

	/**设置折扣比例.
	 * @param ratio 折扣比例
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public float getRatio() {
		return ratio;
	}
}
