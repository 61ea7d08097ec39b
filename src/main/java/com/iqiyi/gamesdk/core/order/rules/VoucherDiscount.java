/*
 * Rule that keeps the voucher passed to its constructor and hands it back through getVoucher; the
 * class has no setter for it.
 */
package com.iqiyi.gamesdk.core.order.rules;

import com.iqiyi.gamesdk.core.order.Voucher;

/**使用代金券抵扣的规则.
 * sortOrder为所选代金券在可用列表中的位置.
 */
public class VoucherDiscount extends LimitBase {
	/**选择前订单上的代金券，位置无效时使用.
	 */
	Voucher voucher;

	public VoucherDiscount(Voucher voucher) {
		this.voucher = voucher;
	}

	public Voucher getVoucher() {
		return voucher;
	}
}
