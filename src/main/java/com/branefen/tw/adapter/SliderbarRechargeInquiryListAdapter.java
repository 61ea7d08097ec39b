/*
 * Lists recharge history records, one row per record with date, game name, order number and
 * amount. parseSeverData turns a server JSON array into ItemDataBean records, and a caller hands
 * them to setDataList for a fresh list or addDataList to append further pages; both notify so the
 * list redraws. getView fills the cached row views from the record at that position, formatting
 * the amount either as given after a dollar sign or rounded to two decimals.
 */
package com.branefen.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.sdk.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SliderbarRechargeInquiryListAdapter extends BaseAdapter {

    private ArrayList<ItemDataBean> dataAry;
    private Context context;
    private LayoutInflater inflater;
    
    public SliderbarRechargeInquiryListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, not a copy, and notifies so the view redraws.
     */
    public void setDataList(ArrayList<ItemDataBean> dataAry) {
        this.dataAry = dataAry;
        this.notifyDataSetChanged();
    }
    
    /**
     * With no list yet, the incoming page becomes the backing list; later pages are appended to
     * it, so that first list object grows in place.
     */
    public void addDataList(ArrayList<ItemDataBean> dataAry2) {
        if (this.dataAry == null) {
            this.dataAry = dataAry2;
        } else {
            this.dataAry.addAll(dataAry2);
        }
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return dataAry == null ? 0 : dataAry.size();
    }

    @Override
    public Object getItem(int position) {
        return dataAry == null ? null : 0;
    }

    @Override
    public long getItemId(int position) {
        return (dataAry == null ? null : 0);
    }

    @Override
    public View getView(int pos, View view, ViewGroup arg2) {
        ItemViewHolder holder = null;

        // A fresh row gets its four text views looked up once and kept in a tag holder; recycled
        // rows read the holder back.
        if (view == null) {
            view = inflater.inflate(R.layout.sliderbar_mimelin_rechargeinquiry_item, null);
            holder = new ItemViewHolder();

            // setup the views
            holder.date = (TextView) view.findViewById(R.id.sliderbar_recharge_item_tf1);
            holder.gameName = (TextView) view.findViewById(R.id.sliderbar_recharge_item_tf2);
            holder.dingdan = (TextView) view.findViewById(R.id.sliderbar_recharge_item_tf3);
            holder.moneyNum = (TextView) view.findViewById(R.id.sliderbar_recharge_item_tf4);

            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        // Any failure while binding, such as a null list or an amount BigDecimal cannot parse, is
        // printed and the row is returned as it stands.
        try {
            ItemDataBean item = dataAry.get(pos);
            if (item != null) {
                // Empty fields are skipped without clearing, so a recycled row keeps its previous
                // text for that field.
                if (!StringUtils2.isEmpty(item.date)) {
                    holder.date.setText(item.date);
                }
                if (!StringUtils2.isEmpty(item.gameName)) {
                    holder.gameName.setText(item.gameName);
                }
                if (!StringUtils2.isEmpty(item.dingdan)) {
                    // The order number is shown after a prefix string from resources.
                    String dingdanStr = context.getResources().getString(R.string.sliderbar_recharge_inquuiry_str5)+item.dingdan;
                    holder.dingdan.setText(dingdanStr);
                }

                // Empty amounts give blank text; a value StringUtils2.isInteger accepts is shown
                // as is after "$"; anything else goes through BigDecimal rounded half-up to two
                // places, so a string 12.345 taking that branch shows as $12.35.
                if(StringUtils2.isEmpty(item.moneyNum)){
                    holder.moneyNum.setText("");
                }else if(StringUtils2.isInteger(item.moneyNum)){
                    holder.moneyNum.setText("$"+item.moneyNum);
                }else{
                    BigDecimal bd = new BigDecimal(item.moneyNum).setScale(2, BigDecimal.ROUND_HALF_UP);
                    holder.moneyNum.setText("$"+bd);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private static class ItemViewHolder {
        public TextView date;//日期
        public TextView gameName;//游戏名字
        public TextView dingdan;//订单号
        public TextView moneyNum;//金额数目
    }

    /**
     * Plain record for one history row, every field kept as the server's string.
     */
    public static class ItemDataBean {
        public String date;// 日期
        public String gameName;// 游戏名字
        public String dingdan;// 订单号
        public String moneyNum;// 金额数目
    }

    /**
     * Builds one record per array element; an element missing a field, or with a date shorter than
     * ten characters, throws inside the loop and is skipped, so the result can be shorter than the
     * array.
     */
    public static ArrayList<ItemDataBean> parseSeverData(JSONArray jsonAry) {

        ArrayList<ItemDataBean> res = new ArrayList<ItemDataBean>();

        final int len = jsonAry.length();
        for (int i = 0; i < len; i++) {
            try {
                ItemDataBean item = new ItemDataBean();
                JSONObject tmpData = jsonAry.getJSONObject(i);
                item.date = tmpData.getString("order_date");
                // Keeps the first ten characters, so a value shaped YYYY-MM-DD hh:mm:ss keeps only
                // YYYY-MM-DD.
                item.date = item.date.substring(0, 10);
                item.gameName = tmpData.getString("game_name");
                item.dingdan = tmpData.getString("order_id");
                item.moneyNum = tmpData.getString("order_money");
                res.add(item);
            } catch (Exception e) {

            }
        }
        return res;
    }

}
