/*
 * Parses the channel JSON into an ApiResponse and its Category list, storing values under the
 * setters as written, for example pay_status as the token. parseChannelInfo caches the exchange
 * rate and coin name in fields before parsing any channel, and parseChannel copies them into each
 * Category, so the fields reflect the last parsed response. Any exception during parsing yields
 * null.
 */
package com.mimelin.sdk.payment;

import android.text.TextUtils;

import com.iqiyi.gamesdk.data.json.JsonHelper;
import com.iqiyi.gamesdk.core.order.ApiResponse;
import com.iqiyi.gamesdk.core.order.Category;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipChannelParser extends JsonHelper {

    private String exchangeRate;
    private String gameCoinName;
    static VipChannelParser instance = null;

    public static VipChannelParser getInstance() {
        if (instance == null) {
            instance = new VipChannelParser();
        }
        return instance;
    }

    /**
     * 解析支付渠道信息，解析失败时返回null
     */
    public ApiResponse parseChannelInfo(JSONObject jObj) {
        ApiResponse paymentInfo = null;
        // For a null argument, jObj + "" is "null", so this check does not reject null. The later
        // getJSONObject call then throws and the method returns null.
        if (!TextUtils.isEmpty(jObj + "")) {
            paymentInfo = new ApiResponse();
            try {
                paymentInfo.setCode(getString(jObj, "code"));
                paymentInfo.setMessage(getString(jObj, "msg"));

                JSONObject dataJson = jObj.getJSONObject("data");

                JSONObject gameInfoJson = dataJson.getJSONObject("gameInfo");
                paymentInfo.setToken(getString(gameInfoJson, "pay_status"));
                gameCoinName = getString(gameInfoJson, "game_coin_name");
                exchangeRate = getString(gameInfoJson, "exchange_rate");

                paymentInfo.setSignature(gameCoinName);
                paymentInfo.setOrderId(exchangeRate);
                // These keys are optional, but a present non-numeric value throws and voids the
                // whole result.
                if (gameInfoJson.has("min_money")) {
                    paymentInfo.setMoneyMin(gameInfoJson.getInt("min_money"));
                }
                if (gameInfoJson.has("max_money")) {
                    paymentInfo.setMoneyMax(gameInfoJson.getInt("max_money"));
                }
                if (gameInfoJson.has("default_money")) {
                    paymentInfo.setMoneyDefault(gameInfoJson.getInt("default_money"));
                }


                List<Category> types = new ArrayList<>();
                JSONArray channelList = dataJson.getJSONArray("qudaoList");
                for (int i = 0; i < channelList.length(); i++) {
                    JSONObject channelJson = channelList.getJSONObject(i);
                    // Every channel is typed "_none" and starts unselected.
                    Category category = VipChannelParser.getInstance().parseChannel(channelJson);
                    category.setType("_none");
                    category.setSelected(false);
                    if (category != null) {
                        types.add(category);
                    }
                }
                paymentInfo.setItems(types);
            } catch (Exception e) {
                e.printStackTrace();
                paymentInfo = null;
            }
        }

        return paymentInfo;
    }

    public Category parseChannel(JSONObject json) throws JSONException {
        Category category = new Category();
        category.setTitle(getString(json, "qudao_id"));

        JSONArray arr = getJsonArray(json, "recharge_money");
        // Strips the brackets from the array text. For example, [6,30,98] becomes "6,30,98", while
        // string elements keep their quotes, as in ["6"] becoming "\"6\"".
        String realMoney = arr.toString().replace("[", "").replace("]", "");

        category.setMode(getString(json, "is_limit_money"));
        category.setCategories(realMoney);
        category.setUrl(getString(json, "display_name"));
        category.setTag(exchangeRate);//充值比例
        category.setDescription(getString(json, "qudao_icon"));
        category.setPrice(gameCoinName); //游戏币名字
        category.setQuantity(getInt(json, "enable_voucher"));
        category.setLimit(getInt(json, "enable_credit"));

        category.setRemark(getString(json, "qudao_open_type"));

        try {
            String disInt = getString(json, "discount");
            // The discount is truncated to three decimals, for example "0.9876" becomes 0.987. A
            // missing or non-numeric value leaves the ratio unset without failing the channel.
            // PayChannelLoader offers kind 2 only when this ratio is below 1.
            BigDecimal bigDecimal = new BigDecimal(disInt).setScale(3, BigDecimal.ROUND_DOWN);
            float discount = bigDecimal.floatValue();
            category.setRatio(discount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (json.has("pay_type")) {
            // The icon is set only when pay_type is present. fetchChannels compares it to
            // "WECHATH5", "czk" and "yxk".
            String icon = getString(json, "pay_type");//pay_type用来区分支付方式
            category.setIcon(icon);
        }

        return category;
    }

}
