/*
 * Lists card types, one row per Category showing its display name from getUrl, with a separator
 * under every row except the last. Tapping a row reports its position to the registered listener.
 */
package com.mimelin.sdk.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.gamesdk.core.order.Category;
import com.mimelin.sdk.activity.adapter.viewholder.BaseRecycleViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentCardTypeViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PaymentCardSelectorAdapter extends BaseRecycleAdapter {

    /**
     * The adapter's own list; setDatas replaces its contents rather than the reference.
     */
    private List<Category> mChannelList = new ArrayList<Category>();
    private OnItemClickListener mOnItemClickListener;

    public PaymentCardSelectorAdapter(Context ctx) {
        super(ctx);
    }

    public void setDatas(List<Category> channelList) {
        // Copies the entries, so later additions or removals in the caller's list do not change
        // the rows; notifyDataSetChanged is not called here.
        mChannelList.clear();
        mChannelList.addAll(channelList);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return mChannelList.size();
    }

    @Override
    protected BaseRecycleViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        BaseRecycleViewHolder viewHolder = new PaymentCardTypeViewHolder(context, parent, viewType);
        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(BaseRecycleViewHolder h, final int position) {
        PaymentCardTypeViewHolder holder = (PaymentCardTypeViewHolder) h;
        holder.tvCardTypename.setText(mChannelList.get(position).getUrl());

        // The last row, e.g. position 2 of 3, hides its separator.
        if (position == getCount() - 1) {
            holder.vSeparatorLine.setVisibility(View.GONE);
        } else {
            holder.vSeparatorLine.setVisibility(View.VISIBLE);
        }

        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while no listener is registered are ignored.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
