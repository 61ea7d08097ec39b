/*
 * Binds a list of vouchers to rows showing title, expiry text and use limit, and lets users whose
 * VIP type is "1" claim one through VoucherManager. The adapter is the click listener for every
 * row button and reads the list position from the button's tag. While a claim is running it posts
 * show/hide loading events, then updates the clicked button from the result.
 */
package com.mimelin.sdk.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.report.ReportManager;
import com.iqiyi.gamesdk.utils.rx.RxManager;
import com.iqiyi.gamesdk.welfare.voucher.Voucher;
import com.iqiyi.gamesdk.welfare.voucher.VoucherManager;
import com.mimelin.account.UserInfoManager;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.utils.common.ClickGuard;

import java.util.List;

/**
 * One OnClickListener instance, this adapter, serves every row's receive button.
 */
public class VipWelfareVoucherAdapter extends BaseAdapter implements View.OnClickListener {
    //voucher
    public static final String INDEX = "voucher";
    Context context;
    List<Voucher> allList;
    private LayoutInflater inflater;


    public VipWelfareVoucherAdapter(Context context, List<Voucher> allList) {
        this.context = context;
        this.allList = allList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, and getItem returns null.
        return allList == null ? 0 : allList.size();
    }

    @Override
    public Object getItem(int i) {
        return allList != null ? allList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return allList != null ? i : 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        try {
            // Any exception while binding is printed, and the view is returned as far as it was
            // built.
            Voucher voucher = allList.get(i);
            VoucherHolder holder;
            if (convertView == null) {
                holder = new VoucherHolder();
                convertView = inflater.inflate(R.layout.sliderbar_voucher_item, null);
                holder.voucherTitle = (TextView) convertView.findViewById(R.id.voucher_title);
                holder.voucherContent = (TextView) convertView.findViewById(R.id.voucher_content);
                holder.voucherLimit = (TextView) convertView.findViewById(R.id.voucher_limit);
                holder.receiveButton = (Button) convertView.findViewById(R.id.voucher_receive);
                convertView.setTag(holder);
            } else {
                holder = (VoucherHolder) convertView.getTag();
            }
            // Rows are recycled, so the position is rewritten on each bind;
            // sendVoucherReceiveRequest uses it to pick the voucher.
            holder.receiveButton.setTag(i);
            holder.voucherTitle.setText(voucher.getTitle());
            // Status 1 formats the expiry time with the expire-date string; any other status uses
            // the effective-time string with the same value.
            if (1 == voucher.getStatus()) {
                holder.voucherContent.setText(String.format(context.getString(R.string.voucher_expire_date),
                        voucher.getExpireTime()));
            } else {
                holder.voucherContent.setText(String.format(context.getString(R.string.voucher_effective_time),
                        voucher.getExpireTime()));
            }
            holder.voucherLimit.setText(String.format(context.getString(R.string.voucher_use_limit),
                    voucher.getUseLimit()));
            // For VIP type "1" the button is made visible, wired and labelled. For other types its
            // visibility and label are left as they were.
            if ("1".equals(UserInfoManager.getInstance().getGameVipType())) {
                holder.receiveButton.setVisibility(View.VISIBLE);
                holder.receiveButton.setOnClickListener(this);
                if (1 == voucher.getStatus()) {
                    setBtnReceiveUI(holder.receiveButton, true);
                } else {
                    setBtnReceiveUI(holder.receiveButton, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    private class VoucherHolder {
        private TextView voucherTitle;
        private TextView voucherContent;
        private TextView voucherLimit;
        private Button receiveButton;
    }

    /**
     * 设置领取btn ui
     *
     * @param receiveBtn
     * @param hasReceive
     */
    private void setBtnReceiveUI(Button receiveBtn, boolean hasReceive) {
        if (!hasReceive) {
            receiveBtn.setEnabled(true);
            receiveBtn.setText(R.string.no_receive);
        } else {
            receiveBtn.setEnabled(false);
            receiveBtn.setText(R.string.has_receive);
        }
    }

    @Override
    public void onClick(final View view) {
        // Only the voucher_receive id is handled; clicks from any other view fall through.
        switch (view.getId()) {
            case R.id.voucher_receive:
                if (!ClickGuard.isFastClick()) {
                    ReportManager.getInstance().reportSideButton(context, "18", "79");
                    sendVoucherReceiveRequest(view);
                }
                break;
        }
    }

    /**
     * 发送代金券领取请求
     *
     * @param view
     */
    private void sendVoucherReceiveRequest(View view) {
        showOrHideLoadInside(true);
        // The clicked button is captured so both callbacks can relabel it when the call finishes.
        VoucherManager.getInstance().receiveVoucher(context, allList.get((Integer) view.getTag()), new VoucherManager.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // A true result marks the button received and disables it; false or an error
                // leaves it enabled with the claim label.
                if (result) {
                    ToastGame.makeText(context, context.getString(R.string.receive_success), Toast.LENGTH_SHORT).show();
                    setBtnReceiveUI((Button) view, true);
                } else {
                    ToastGame.makeText(context, context.getString(R.string.receive_fail), Toast.LENGTH_SHORT).show();
                    setBtnReceiveUI((Button) view, false);
                }
                showOrHideLoadInside(false);
            }

            @Override
            public void onError(String msg) {
                ToastGame.makeText(context, context.getString(R.string.receive_fail), Toast.LENGTH_SHORT).show();
                setBtnReceiveUI((Button) view, false);
                showOrHideLoadInside(false);
            }
        });
    }

    /**
     * Uses the same event names as the gift adapter, with "voucher" as the payload.
     */
    private void showOrHideLoadInside(boolean show) {
        RxManager eventBus = new RxManager();
        if (show) {
            eventBus.post("rx_evt_show_vip_welfare_load_inside", INDEX);
        } else {
            eventBus.post("rx_evt_hide_vip_welfare_load_inside", INDEX);
        }
    }
}
