/*
 * Parses the Taiwan-region channel response into a Payment with a flat channel list. Each element
 * of the data array becomes one PayChannel in group _none. It reuses BaseAnalytic's tolerant
 * readers and keeps a lazily created shared instance.
 */
package com.iqiyi.gamesdk.purchase.jsonanalytic;

import com.iqiyi.gamesdk.purchase.model.PayChannel;
import com.iqiyi.gamesdk.purchase.model.Payment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 台湾地区数据解析
 */
public class TWChannelAnalytic extends BaseAnalytic {
    /**
     * Shared instance created on first use by getInstance.
     */
    static TWChannelAnalytic mTWChannerAnalytic;

    public static TWChannelAnalytic getInstance() {
        if (mTWChannerAnalytic == null) {
            mTWChannerAnalytic = new TWChannelAnalytic();
        }
        return mTWChannerAnalytic;
    }

    public Payment getPPSPaymentFromJson(JSONObject response) {
        // Only a null response returns null here. Parse failures below still return a Payment.
        if (response == null) {
            return null;
        }
        Payment payment = new Payment();
        try {
            payment.setStatus(readInt(response, "status"));
            payment.setMoneyMin(readInt(response, "min_money"));
            payment.setMoneyMax(readInt(response, "max_money"));
            payment.setMoneyDefault(readInt(response, "default_money"));
            List<PayChannel> listChannel = new ArrayList<PayChannel>();
            // If data is missing or not an array, or an element is not an object, the
            // JSONException is caught. The Payment is then returned with its status and money
            // fields set but no channel list assigned, and any channels parsed before the failure
            // are discarded.
            JSONArray channelArray = response.getJSONArray("data");
            for (int i = 0; i < channelArray.length(); i++) {
                JSONObject json = channelArray.getJSONObject(i);
                PayChannel channel = getInstance().jsonToPPSChannelTW(json);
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
        return payment;
    }

    /**
     * Every field is set unconditionally, so absent keys become "" and dlink becomes false. The
     * display name comes from name, and bank_code and pay_rate are also copied.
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
