/*
 * Feeds a list of payment channels to an Android list view, one row per channel, showing a logo
 * background chosen from the channel type and the channel name. Rows are inflated once and then
 * reused through a tag holder that caches the two child views. A caller swaps the list with
 * setDataSource and marks a row with setSelectIndex, which invalidates the data set so the list
 * redraws; setDataSource does not notify on its own, so a refresh must follow it.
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

public class PaymentChannelAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PayChannel> list;
    
    /**
     * Starts at the first row; setSelectIndex replaces it without any range check.
     */
    private int selectIndex = 0;
    
    public PaymentChannelAdapter(Context context, List<PayChannel> list) {
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Replaces the backing list without notifying observers, so a later notify or setSelectIndex
     * call is needed before the list redraws.
     */
    public void setDataSource(List<PayChannel> list) {
        this.list = list;
    }
    
    public void setSelectIndex(int index) {
        selectIndex = index;
        notifyDataSetInvalidated();
    }
    
    @Override
    public int getCount() {
        // A null list reads as an empty adapter rather than failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list or a position at or past the end gives null, e.g. position 3 on a three-item
        // list returns null.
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
            // Inflated without a parent, so layout params from the list are not applied; the lint
            // warning for this is suppressed above.
            convertView = inflater.inflate(R.layout.mimelin_channel_listview, null);
            Holder holder = new Holder();
            holder.image = (ImageView)convertView.findViewById(R.id.mimelin_qudao_logo);
            holder.name = (TextView)convertView.findViewById(R.id.mimelin_qudao_name);
            // The holder travels with the row view, so recycled rows skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } 
        Holder holder = (Holder)convertView.getTag();
        PayChannel item = (PayChannel)getItem(position);
        setBackground(item, holder);
        if (holder.image.getVisibility() == View.VISIBLE) {
        }
        holder.name.setText(item.getChannelName());
        if (position == selectIndex) {
        }
        return convertView;   
    }
    
    /**
     * Sets the logo from the channel type; a null or unrecognised type leaves the image untouched,
     * so a recycled row keeps whatever logo it last showed.
     */
    private void setBackground(PayChannel item, Holder holder) {
        String type = item.getChannelType();
        if (type == null) return;
        if ("MOL".equals(type)) {
            holder.image.setBackgroundResource(R.drawable.payment_mol);
        } else if ("MYCARD".equals(type)) {
            holder.image.setBackgroundResource(R.drawable.payment_mycard);
        }
    }
    
    public class Holder {
        public ImageView image;
        public TextView name;
    }

}
