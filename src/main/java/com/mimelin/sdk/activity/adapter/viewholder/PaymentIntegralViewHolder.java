/*
 * Inflates the points row and exposes its price and deduction labels, a selector checkbox, the
 * item container, and an error frame with its tip text. Only view lookups happen here; filling and
 * toggling these views is left to the calling code.
 */
package com.mimelin.sdk.activity.adapter.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class PaymentIntegralViewHolder extends BaseRecycleViewHolder {
    public TextView tvPrice;
    public TextView tvDeduction;

    public CheckBox cbIntegralSelector;
    public FrameLayout containerItem;
    public FrameLayout flError;
    public TextView tvErrorTip;

    public PaymentIntegralViewHolder(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.vh_payment_integral, viewType);
        tvPrice = (TextView) mHolderView.findViewById(R.id.tv_price);
        tvDeduction = (TextView) mHolderView.findViewById(R.id.tv_deduction);

        cbIntegralSelector = (CheckBox) mHolderView.findViewById(R.id.cb_integral_selector);
        containerItem = (FrameLayout) mHolderView.findViewById(R.id.container_item);
        // The error frame and its tip text are separate fields, so the frame's visibility and the
        // message can be set independently.
        flError = (FrameLayout) mHolderView.findViewById(R.id.fl_error);
        tvErrorTip = (TextView) mHolderView.findViewById(R.id.tv_error_tip);
    }
}
