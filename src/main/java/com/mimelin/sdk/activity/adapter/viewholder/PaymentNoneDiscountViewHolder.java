/*
 * Inflates the row for choosing no discount and exposes its selector checkbox and item container.
 * No listeners are attached, so the selection logic sits with the calling code.
 */
package com.mimelin.sdk.activity.adapter.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.mimelin.sdk.R;

public class PaymentNoneDiscountViewHolder extends BaseRecycleViewHolder {
    public CheckBox cbNoneDiscountSelector;
    public FrameLayout containerItem;

    public PaymentNoneDiscountViewHolder(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.vh_payment_discount_none, viewType);
        cbNoneDiscountSelector = (CheckBox) mHolderView.findViewById(R.id.cb_none_selector);
        containerItem = (FrameLayout) mHolderView.findViewById(R.id.container_item);
    }
}
