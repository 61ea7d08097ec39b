/*
 * Lists payment card categories in a dialog and reports which row was chosen. The constructor sets
 * the content view and the adapter data, so the list is filled before the first show. When the
 * adapter reports a row click, the dialog dismisses and then passes that position to the optional
 * listener.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import com.iqiyi.gamesdk.core.order.Category;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.PaymentCardSelectorAdapter;

import java.util.List;

public class PaymentCardSelectorDialog extends Dialog implements PaymentCardSelectorAdapter.OnItemClickListener {

    private ListView lvCardTypes;
    private PaymentCardSelectorAdapter mAdapter;

    public PaymentCardSelectorDialog(Context context, List<Category> datas) {
        // The layout and data are set here instead of in onCreate, so the views exist as soon as
        // the dialog is constructed.
        super(context, R.style.PPSProgressDialog);

        initView(getContext());
        initData(datas);
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_payment_card_selector);

        lvCardTypes = (ListView) findViewById(R.id.lv_card_types);
        mAdapter = new PaymentCardSelectorAdapter(context);
        lvCardTypes.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    private void initData(List<Category> data) {
        mAdapter.setDatas(data);
        // The list is refreshed only here, so it shows the categories given to the constructor.
        mAdapter.notifyDataSetChanged();
    }

    private OnItemSelectedListener mOnItemSelectedListener;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * The dialog is already dismissed when the listener runs. With no listener set, a click only
     * closes it.
     */
    @Override
    public void onItemClick(int position) {
        dismiss();
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(position);
        }
    }
}
