/*
 * Accessors the presenter uses to reach the page's widgets. The page implements this interface and
 * passes itself to PaymentPresenter. Slot one has a name, an icon and a status mark, slots two and
 * three add a discount badge, and the card form shares one type adapter with the drop-down list.
 */
package com.mimelin.sdk.presenter;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelin.sdk.activity.adapter.PaymentSpinnerAdapter;

/**
 * The portrait payment page as PaymentPresenter sees it: the three channel slots and the card form.
 */
public interface PaymentView {

	TextView getChannelName();

	ImageView getChannelIcon();

	ImageView getChannelFirStatus();

	TextView getChannelSecName();

	ImageView getChannelSecIcon();

	TextView getChannelSecDiscount();

	ImageView getChannelSecStatus();

	TextView getChannelThiName();

	ImageView getChannelThiIcon();

	TextView getChannelThiDiscount();

	ImageView getChannelThiStatus();

	TextView getCardTypeText();

	EditText getCardNoEt();

	EditText getCardPwdEt();

	PaymentSpinnerAdapter getTypeAdapter();
}
