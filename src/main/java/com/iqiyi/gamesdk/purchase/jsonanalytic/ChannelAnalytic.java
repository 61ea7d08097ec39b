/*
 * Turns the payment-channel JSON response into a Payment holding money limits, game flags and a
 * list of PayChannel entries. getPPSPaymentFromJson walks the qudao array. An entry carrying a czk
 * or yxk array becomes a group channel whose children are parsed by jsonToPPSChannel, and every
 * other entry is parsed directly as a single channel. Any exception during conversion aborts the
 * whole result and returns null. The class keeps no per-call state apart from the lazily created
 * shared instance.
 */
package com.iqiyi.gamesdk.purchase.jsonanalytic;

import android.text.TextUtils;

import com.iqiyi.gamesdk.purchase.model.PayChannel;
import com.iqiyi.gamesdk.purchase.model.Payment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelAnalytic extends BaseAnalytic {
    /**
     * Shared instance created on first use by getInstance; the class has no mutable fields of its
     * own.
     */
    static ChannelAnalytic mChannerAnalytic;

    public static ChannelAnalytic getInstance() {
        if (mChannerAnalytic == null) {
            mChannerAnalytic = new ChannelAnalytic();
        }
        return mChannerAnalytic;
    }

    public Payment getPPSPaymentFromJson(JSONObject obj) {
        if (TextUtils.isEmpty("" + obj)) {
            return null;
        }
        Payment payment = new Payment();
        try {
            payment.setStatus(readInt(obj, "status"));
            payment.setMoneyMin(readInt(obj, "min_money"));
            payment.setMoneyMax(readInt(obj, "max_money"));
            payment.setMoneyDefault(readInt(obj, "default_money"));
            // The game object is optional. Without it, the voucher, credit and discount setters
            // are never called.
            JSONObject game = readObj(obj, "game");
            if (game != null) {
                payment.setEnable_voucher(readInt(game, "enable_voucher"));
                payment.setEnable_credit(readInt(game, "enable_credit"));
                try {
                    payment.setEnable_discount(readInt(game, "enable_discount"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            List<PayChannel> listChannel = new ArrayList<>();
            // getJSONArray throws when qudao is missing or is not an array, and the outer catch
            // turns that into a null Payment.
            JSONArray channelArray = obj.getJSONArray("qudao");
            for (int i = 0; i < channelArray.length(); i++) {
                JSONObject json = channelArray.getJSONObject(i);
                // When an entry has both czk and yxk, czk wins. For example, {qudao_name: X, czk:
                // [a, b]} becomes a channel with id and type czk in group _none, holding two
                // children grouped under czk.
                if (json.has("czk") || json.has("yxk")) {
                    String type = json.has("czk") ? "czk" :
                            "yxk";
                    PayChannel channel = new PayChannel();
                    channel.setChannelId(type);
                    channel.setChannelType(type);
                    // A wrapper entry without qudao_name throws here, which discards the whole
                    // Payment.
                    channel.setChannelName(json.getString("qudao_name"));
                    channel.setChannelPic("mimelin_payment");
                    channel.setGroup_id("_none");
                    List<PayChannel> childChannel = new ArrayList<PayChannel>();
                    JSONArray childJson = json.getJSONArray(type);
                    for (int j = 0; j < childJson.length(); j++) {
                        JSONObject childJSONObj = childJson.getJSONObject(j);
                        PayChannel czkChild = getInstance().jsonToPPSChannel(childJSONObj);
                        if (czkChild != null) {
                            // Each child is tagged with the wrapper's type as its group id, so
                            // children from a czk wrapper get group czk.
                            czkChild.setGroup_id(type);
                            childChannel.add(czkChild);
                        }
                    }
                    channel.setChildrenChannel(childChannel);
                    // A wrapper whose child array is empty is left out of the channel list.
                    if (childChannel.size() > 0) {
                        channel.setPost(false);
                        listChannel.add(channel);
                    }
                } else {
                    // Plain entries are parsed directly and placed in group _none.
                    PayChannel channel = getInstance().jsonToPPSChannel(json);
                    channel.setGroup_id("_none");
                    channel.setPost(false);
                    if (channel != null) {
                        listChannel.add(channel);
                    }
                }
            }
            payment.setChannelList(listChannel);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return payment;
    }

    /**
     * Maps one channel object field by field with the tolerant readers, so missing text fields
     * become "" and missing numbers become 0.
     */
    public PayChannel jsonToPPSChannel(JSONObject json) throws JSONException {
        PayChannel channelItem = new PayChannel();
        channelItem.setChannelId(readString(json, "qudao_id"));
        channelItem.setChannelMoney(readString(json, "pay_money"));
        channelItem.setChannelName(readString(json, "qudao_name"));
        // bi_per_rmb：rmb与游戏币比例
        channelItem.setCoinScale(readString(json, "bi_per_rmb"));
        channelItem.setChannelPic(readString(json, "qudao_pic"));
        channelItem.setCoinName(readString(json, "bi_name"));
        channelItem.setEnable_voucher(readInt(json, "enable_voucher"));
        channelItem.setEnable_credit(readInt(json, "enable_credit"));
        try {
            // discount is parsed from its text, so "0.95" gives 0.95f. A missing value reads as
            // "", Float.parseFloat throws on it, and the catch leaves the discount unset.
            channelItem.setDiscount(Float.parseFloat(readString(json, "discount")));//channel discount
        } catch (Exception e) {
            e.printStackTrace();
        }
        // pay_type and dlink are set only when present. dlink is true only for the exact text
        // "open".
        if (json.has("pay_type")) {
            channelItem.setChannelType(readString(json, "pay_type"));
        }
        if (json.has("dlink")) {
            channelItem.setDlink("open".equals(readString(json, "dlink")));
        }
        return channelItem;
    }
}
