/*
 * Inflates the discount title row and exposes its container, its discount type and price labels,
 * and two blocks: one for a discount and one for none. Only id lookups happen here, so the content
 * comes from the calling code.
 */
package com.mimelin.sdk.activity.adapter.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class PaymentDiscountTitleViewHolder extends BaseRecycleViewHolder {
    public RelativeLayout rlDiscount;

    public TextView tvDiscountType;
    public TextView tvDiscountPrice;

    public LinearLayout llHasDiscount;
    public LinearLayout llNoDiscount;

    public PaymentDiscountTitleViewHolder(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.vh_payment_mydiscount_title, viewType);
        rlDiscount = (RelativeLayout) mHolderView.findViewById(R.id.rl_discount);

        tvDiscountType = (TextView) mHolderView.findViewById(R.id.tv_discount_type);
        tvDiscountPrice = (TextView) mHolderView.findViewById(R.id.tv_discount_price);

        // The two blocks are fetched separately so binding code can show one and hide the other
        // independently.
        llHasDiscount = (LinearLayout) mHolderView.findViewById(R.id.ll_has_discount);
        llNoDiscount = (LinearLayout) mHolderView.findViewById(R.id.ll_no_discount);
    }
}
