/*
 * Exposes labels for this month, the previous month and PrepreMonth, plus the host activity.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.widget.TextView;

public interface RechargeInquiryView {
	TextView getThisMonthTF();

	TextView getPreMonthTF();

	TextView getPrepreMonthTF();

	Activity getRechargeInquiryContext();
}
