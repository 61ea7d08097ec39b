/*
 * Declares AlipayController with no fields or methods, so it has no behavior.
 */
package com.iqiyi.gamesdk.purchase.alipay;

public class AlipayController {
}
