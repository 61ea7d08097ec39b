/*
 * Inflates a voucher row and exposes its price, limit price and expiry date labels, a reason icon
 * and a frozen prompt. It also exposes a selector checkbox, a separator line and the item
 * container. Only id lookups happen here, and all content and visibility is set by the binding
 * code.
 */
package com.mimelin.sdk.activity.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class PaymentVoucherViewHolder extends BaseRecycleViewHolder {
    public TextView tvPrice;
    public TextView tvLimitedPrice;
    public TextView tvExpireDate;
    public ImageView ivReason;
    public TextView tvFrozenPrompt;

    public CheckBox cbVoucherSelector;
    public View vSeparatorLine;
    public RelativeLayout containerItem;

    public PaymentVoucherViewHolder(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.vh_payment_voucher, viewType);
        tvPrice = (TextView) mHolderView.findViewById(R.id.tv_price);
        tvLimitedPrice = (TextView) mHolderView.findViewById(R.id.tv_limited_price);
        tvExpireDate = (TextView) mHolderView.findViewById(R.id.tv_expire_date);
        ivReason = (ImageView) mHolderView.findViewById(R.id.iv_reason);
        tvFrozenPrompt = (TextView) mHolderView.findViewById(R.id.tv_frozen_prompt);

        cbVoucherSelector = (CheckBox) mHolderView.findViewById(R.id.cb_voucher_selector);
        // The separator is not cast, so any view type in the layout under this id works.
        vSeparatorLine = mHolderView.findViewById(R.id.v_separator_line);
        containerItem = (RelativeLayout) mHolderView.findViewById(R.id.container_item);
    }
}
