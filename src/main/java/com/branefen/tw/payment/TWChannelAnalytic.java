/*
 * Turns a payment-configuration JSON object into a Payment that holds money limits and a list of
 * PayChannel entries, one per element of its data array. A shared instance is created on first
 * use.
 */
package com.branefen.tw.payment;

import com.iqiyi.gamesdk.purchase.jsonanalytic.BaseAnalytic;
import com.iqiyi.gamesdk.purchase.model.PayChannel;
import com.iqiyi.gamesdk.purchase.model.Payment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TWChannelAnalytic extends BaseAnalytic {

    static TWChannelAnalytic mTWChannerAnalytic;

    public static TWChannelAnalytic getInstance() {
        if (mTWChannerAnalytic == null) {
            mTWChannerAnalytic = new TWChannelAnalytic();
        }
        return mTWChannerAnalytic;
    }

    /**
     * Returns null for a null input. If a JSONException is caught, the partly filled Payment is
     * still returned, and its channel list stays unset when the data array or one of its elements
     * cannot be read.
     */
    public Payment getPPSPaymentFromJson(JSONObject jsonObject) {
        Payment payment = null;
        // A null object is skipped here, and null is returned.
        if (jsonObject != null) {
            payment = new Payment();
            try {
                payment.setStatus(readInt(jsonObject, "status"));
                payment.setMoneyMin(readInt(jsonObject, "min_money"));
                payment.setMoneyMax(readInt(jsonObject, "max_money"));
                payment.setMoneyDefault(readInt(jsonObject, "default_money"));


                List<PayChannel> listChannel = new ArrayList<PayChannel>();
                // getJSONArray throws when data is missing or not an array, and then no channel is
                // added.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    PayChannel channel = getInstance().jsonToPPSChannelTW(obj);
                    // Each parsed channel gets group id _none and post false, whatever the JSON
                    // held.
                    channel.setGroup_id("_none");
                    channel.setPost(false);
                    if (channel != null) {
                        listChannel.add(channel);
                    }
                }
                payment.setChannelList(listChannel);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return payment;
    }

    /**
     * Copies string fields from the element through readString. dlink becomes true only when its
     * value is exactly open.
     */
    public PayChannel jsonToPPSChannelTW(JSONObject obj) throws JSONException {
        PayChannel channelItem = new PayChannel();
        channelItem.setChannelName(readString(obj, "name"));
        channelItem.setCoinName(readString(obj, "bi_name"));
        channelItem.setCoinScale(readString(obj, "bi_per_rmb"));
        channelItem.setDlink("open".equals(readString(obj, "dlink")));
        channelItem.setChannelType(readString(obj, "pay_type"));
        channelItem.setChannelMoney(readString(obj, "pay_money"));
        channelItem.setBank_code(readString(obj, "bank_code"));
        channelItem.setChannelId(readString(obj, "qudao_id"));
        channelItem.setPay_rate(readString(obj, "pay_rate"));
        return channelItem;
    }
}
