/*
 * Declares BankPayController with no fields or methods, so it has no behavior.
 */
package com.iqiyi.gamesdk.purchase.bank;

public class BankPayController {
}
