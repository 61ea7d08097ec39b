/*
 * Exposes the widgets of a gift detail screen (texts, icons, the claim and copy buttons), plus the
 * host activity and the arguments Bundle the screen was opened with.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public interface GiftDetailView {
	TextView getGiftName();

	TextView getGiftWay();

	TextView getGiftContent();

	ImageView getGiftIcon();

	ImageView getVipTipIcon();

	TextView getGiftCode();

	Button getBtn();

	Button getCopyBtn();

	Activity getGiftDetailContext();

	Bundle getGiftDetailArguments();
	

}
