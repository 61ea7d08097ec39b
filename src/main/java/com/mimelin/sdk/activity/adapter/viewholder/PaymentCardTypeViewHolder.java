/*
 * Inflates a card-type row from vh_payment_card_type and exposes its name text and separator line.
 * The calling code fills in and shows or hides both.
 */
package com.mimelin.sdk.activity.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class PaymentCardTypeViewHolder extends BaseRecycleViewHolder {
    public TextView tvCardTypename;
    public View vSeparatorLine;

    public PaymentCardTypeViewHolder(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.vh_payment_card_type, viewType);
        tvCardTypename = (TextView) mHolderView.findViewById(R.id.tv_card_typename);
        // The separator is not cast, so any view type placed under that id works.
        vSeparatorLine = mHolderView.findViewById(R.id.v_separator_line);
    }
}
