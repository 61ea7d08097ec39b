/*
 * Portrait-layout list of payment channels: each row shows a logo picked from the channel type and
 * the channel name, with rows inflated once and reused through a holder tag. setDataSource
 * replaces the list without notifying, while setSelectIndex stores an index and invalidates the
 * data set so the attached view rebuilds its rows.
 */
package com.branefen.tw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.gamesdk.purchase.model.PayChannel;
import com.mimelin.sdk.R;

import java.util.List;

public class PaymentPortraitChannelAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PayChannel> list;
    
    private int selectIndex = 0;
    
    public PaymentPortraitChannelAdapter(Context context, List<PayChannel> list) {
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setDataSource(List<PayChannel> list) {
        this.list = list;
    }
    
    /**
     * Invalidating, rather than only storing the index, tells the attached view its current rows
     * are stale so it rebuilds them.
     */
    public void setSelectIndex(int index) {
        selectIndex = index;
        notifyDataSetInvalidated();
    }
    
    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public PayChannel getItem(int position) {
        // Typed override returning PayChannel so getView needs no cast; null for a null list or a
        // position past the end.
        return list != null && list.size() > position ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mimelin_qudao_listview_portrait, null);
            Holder holder = new Holder();
            holder.image = (ImageView)convertView.findViewById(R.id.mimelin_qudao_logo_portrait);
            holder.name = (TextView)convertView.findViewById(R.id.mimelin_qudao_name_portrait);
            // The discount view is looked up once together with the others, so a recycled row
            // carries it in the same holder.
            holder.discount = (TextView)convertView.findViewById(R.id.mimelin_qudao_discount_portrait);
            convertView.setTag(holder);
        } 
        Holder holder = (Holder)convertView.getTag();
        PayChannel item = getItem(position);
        // setBackground tolerates a null item by doing nothing.
        setBackground(item, holder);
        holder.name.setText(item.getChannelName());
        return convertView;   
    }
    
    /**
     * Only two exact type strings map to a drawable; any other type, or null, since equals with a
     * null argument is false, leaves the existing background in place.
     */
    private void setBackground(PayChannel item, Holder holder) {
        if (item != null) {
            String type = item.getChannelType();
            if ("MOL".equals(type)) {
                holder.image.setBackgroundResource(R.drawable.payment_mol);
            } else if ("MYCARD".equals(type)) {
                holder.image.setBackgroundResource(R.drawable.payment_mycard);
            }
        }
    }
    
    public class Holder {
        public ImageView image;
        public TextView name;
        public TextView discount;
    }

}
