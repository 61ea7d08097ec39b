/*
 * Exposes a voucher screen's usage-link text, its VoucherPresenter.VoucherAdapter2 adapter, a
 * loading view, the full voucher list and the host activity.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.widget.TextView;

import com.iqiyi.gamesdk.voucher.Voucher;
import com.mimelin.sdk.activity.widget.LoadingView;

import java.util.List;

public interface SlidebarVoucherView {
	TextView getGoUseMethodText();

	VoucherPresenter.VoucherAdapter2 getVouchersAdapter();

	LoadingView getLoadingView();

	List<Voucher> getAllLists();

	Activity getSlidebarVoucherContext();
}
