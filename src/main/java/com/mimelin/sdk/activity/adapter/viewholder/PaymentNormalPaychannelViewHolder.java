/*
 * Inflates a standard pay-channel row and exposes two groups of views for binding. The first is
 * the channel's icon, name, discount label and selector. The second is a detail block with its own
 * name, checkbox and value label. The constructor only looks views up by id in
 * vh_payment_paychannel_normal and attaches no listeners, so all behaviour comes from the caller.
 */
package com.mimelin.sdk.activity.adapter.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class PaymentNormalPaychannelViewHolder extends BaseRecycleViewHolder {
    public ImageView ivPaychannelIcon;
    public TextView tvPaychannelName;
    public TextView tvPaychannelDiscount;
    public CheckBox cbPaychannelSelector;

    public LinearLayout llPaychannelDiscountDetail;
    public TextView tvPaychannelDiscountName;
    public CheckBox cbPaychannelDiscountSelector;
    public TextView tvPaychannelDiscountValue;

    public PaymentNormalPaychannelViewHolder(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.vh_payment_paychannel_normal, viewType);

        ivPaychannelIcon = (ImageView) mHolderView.findViewById(R.id.iv_paychannel_icon);
        tvPaychannelName = (TextView) mHolderView.findViewById(R.id.tv_paychannel_name);
        tvPaychannelDiscount = (TextView) mHolderView.findViewById(R.id.tv_paychannel_discount);
        cbPaychannelSelector = (CheckBox) mHolderView.findViewById(R.id.cb_paychannel_selector);

        // The detail block has a checkbox separate from the channel selector, so the two can be
        // checked independently.
        llPaychannelDiscountDetail = (LinearLayout) mHolderView.findViewById(R.id.ll_paychannel_discount_detail);
        tvPaychannelDiscountName = (TextView) mHolderView.findViewById(R.id.tv_paychannel_discount_name);
        cbPaychannelDiscountSelector = (CheckBox) mHolderView.findViewById(R.id.cb_paychannel_discount_selector);
        tvPaychannelDiscountValue = (TextView) mHolderView.findViewById(R.id.tv_paychannel_discount_value);
    }
}
