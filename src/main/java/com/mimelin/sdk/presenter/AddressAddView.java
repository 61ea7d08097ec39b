/*
 * Abstracts a screen for adding a postal address, so a presenter can read its text fields and
 * three spinners, show toasts and reach the host activity.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

public interface AddressAddView {
	EditText getAddressName();

	Spinner getArea();

	Spinner getCity();

	Spinner getProvince();

	EditText getAddressPostCode();

	EditText getAddressDetail();

	EditText getAddressPhone();

	void showToastMsg(String info);

	Activity getAddressAddContext();
}
