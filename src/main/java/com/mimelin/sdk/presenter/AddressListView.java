/*
 * Lets a presenter reach the address list, its empty-state layout, a toast hook and the host
 * activity.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RelativeLayout;

public interface AddressListView {
	RelativeLayout getNoDataLayout();

	ListView getList();

	void showToastMsg(String info);

	Activity getAddressContext();
}
