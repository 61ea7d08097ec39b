/*
 * Lists the discounts of one OrderDiscount in a ListView through PaymentDiscountsAdapter; the back
 * icon dismisses the fragment. The order must be handed in through setOrder before the view is
 * created, because the adapter is filled only once, during onCreateView.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.iqiyi.gamesdk.core.order.coupon.OrderDiscount;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.PaymentDiscountsAdapter;

public class PaymentDiscountListFragment extends BaseFragment implements View.OnClickListener {
    private ListView lvDiscounts;
    private ImageView ivBack;

    private PaymentDiscountsAdapter mAdapter;
    private OrderDiscount mOrder;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_discount_list, container, false);

        initView(view);

        initData();
        return view;
    }

    private void initView(View view) {

        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        lvDiscounts = (ListView) view.findViewById(R.id.lv_discounts);
        mAdapter = new PaymentDiscountsAdapter(getActivity());
        lvDiscounts.setAdapter(mAdapter);
    }

    private void initData() {
        // mOrder is whatever setOrder stored, or null if setOrder was never called; the adapter
        // receives it unchanged.
        mAdapter.setDatas(mOrder);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Must be called before onCreateView; a later call does not refresh the adapter, so the list
     * keeps showing the earlier order.
     */
    public void setOrder(OrderDiscount order){
        this.mOrder = order;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Uses dismissFragment from BaseFragment; other view ids fall through untouched.
                dismissFragment();
                break;
        }
    }
}
