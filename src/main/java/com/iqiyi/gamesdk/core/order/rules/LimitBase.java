/*
 * Base fields for a limit rule: label, sort order, and granted and spent counts.
 */
package com.iqiyi.gamesdk.core.order.rules;

public abstract class LimitBase {
	/**应用限制条件的标签.
	 */
	public String label = "";
	/**排序号.
	 */
	public int sortOrder = 0;

	/**已授额度数量.
	 */
	int granted = 0;
	/**已用授权数量.
	 */
	int spent = 0;

}
