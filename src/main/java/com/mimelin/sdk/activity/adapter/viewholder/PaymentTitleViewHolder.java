/*
 * Inflates a section title row and exposes its title and remark text views. It sets no text itself
 * and leaves both views to whoever binds the row.
 */
package com.mimelin.sdk.activity.adapter.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimelin.sdk.R;

public class PaymentTitleViewHolder extends BaseRecycleViewHolder {
    public TextView tvTitle;
    public TextView tvRemark;

    public PaymentTitleViewHolder(Context context, ViewGroup parent, int viewType) {
        super(context, parent, R.layout.vh_payment_title, viewType);
        tvTitle = (TextView) mHolderView.findViewById(R.id.tv_title);
        tvRemark = (TextView) mHolderView.findViewById(R.id.tv_remark);
    }
}
