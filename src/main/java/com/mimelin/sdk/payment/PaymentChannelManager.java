/*
 * Keeps a game's payment channel list in a local database and refreshes it from the payment API,
 * exposing it as an ApiResponse of Category trees. getPaymentInfo reads the cache through
 * loadFromDatabase and then calls requestPaymentInfo, which signs and sends the request, parses
 * the reply and writes it back through savePaymentInfo, saveStatus and saveChannel. Each Category
 * is a row of PAYMENT_CHANNER_LIST, with columns mapped to Category fields by buildChannel and
 * saveChannel. The static paymentInfo is shared by every instance and read by isEnabled, so
 * isEnabled is false until getPaymentInfo has produced a non-null result.
 */
package com.mimelin.sdk.payment;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.gamesdk.core.order.ApiResponse;
import com.iqiyi.gamesdk.core.order.Category;
import com.iqiyi.gamesdk.utils.database.DatabaseManager;
import com.iqiyi.gamesdk.utils.database.PaymentDbHelper;
import com.iqiyi.gamesdk.utils.network.sync.HttpSync;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.common.CommonUtils2;
import com.mimelin.sdk.utils.common.DateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PaymentChannelManager {
    /**
     * Never assigned in this class, so every DatabaseManager.getNamedInstance call here receives
     * null as the name.
     */
    private String dbName = null;
    /**
     * Static, so the last result of getPaymentInfo is visible through every instance.
     */
    private static ApiResponse paymentInfo;

    /**
     * 支付状态是否为 1（数据来自后台或本地缓存）
     */
    public boolean isEnabled() {
        // False before any getPaymentInfo call, and when both the cache and the network gave
        // nothing.
        return paymentInfo != null && paymentInfo.getLevel() == 1;
    }

    /**
     * Holds at most one entry, keyed by this class's name.
     */
    private static final Map<String, WeakReference<PaymentChannelManager>> instances =
            new HashMap<String, WeakReference<PaymentChannelManager>>();
    static PaymentChannelManager instance;

    /**
     * Reuses the instance whose weak reference is still live, otherwise creates one and registers
     * a new weak reference to it. The static instance field also holds the object strongly, so the
     * map entry is not cleared while that field is set.
     */
    public static PaymentChannelManager getInstance() {
        if (instances.containsKey(PaymentChannelManager.class.getName())) {
            instance = instances.get(PaymentChannelManager.class.getName()).get();
        }
        if (null == instance) {
            instance = new PaymentChannelManager();
            instances.put(PaymentChannelManager.class.getName(), new WeakReference<PaymentChannelManager>(instance));
        }
        return instance;
    }

    /**
     * 请求支付基础数据
     *
     * @param gameId  游戏ID
     */
    private ApiResponse requestPaymentInfo(Context context, String gameId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", gameId);
        params.put("qudao_terminal", "1");
        params.put("timestamp", DateUtils.currentTimeSeconds());
        params.put("source", "11");
        // The sign key takes part only in computing the signature; debug builds use a fixed key
        // instead of SdkConfig.signKey.
        if (SdkConfig.getInstance().isDebug()){
            params.put("sign_key", "1234567890");
        } else {
            params.put("sign_key", SdkConfig.signKey);
        }
        // sign_key must be in the map while the signature is built and removed afterwards, so the
        // key itself is not sent but still affects the sign value.
        String signed = CommonUtils2.buildSignedQuery(params);
        params.put("sign", signed);
        params.remove("sign_key");

        String paymentUrl = SdkConfig.apiUrl;
        HttpSync httpClient = new HttpSync();

        ApiResponse apiResponse = null;
        try {
            // Returns null when the reply is null or when any step throws, including parsing and
            // saving.
            Object result = httpClient.getSync(paymentUrl, params);
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result.toString());
                apiResponse = VipChannelParser.getInstance().parseChannelInfo(jsonObject);
                // Every successful parse is written to the database before being returned, so the
                // cache reflects the latest reply.
                savePaymentInfo(context, apiResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiResponse;
    }

    /**
     * 获取支付基础数据：先读本地缓存并刷新，缓存为空时使用网络结果
     */

    public ApiResponse getPaymentInfo(Context context, String gameId) {
        try {
            // Only the cached value becomes paymentInfo here; the network reply from the next line
            // only refreshes the database and is not returned.
            paymentInfo = loadFromDatabase(context, gameId);
            requestPaymentInfo(context, gameId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the cache had no open top-level channels; in that case a second request is
        // made and its result is returned.
        if (null == paymentInfo) {
            paymentInfo = requestPaymentInfo(context, gameId);
        }

        return paymentInfo;
    }


    /**
     * 从本地数据库拿支付基础数据
     */
    private ApiResponse loadFromDatabase(Context context, String gameId) {
        try {
            // Returns null when no open top-level channel exists or when anything throws, which
            // getPaymentInfo treats as an empty cache.
            DatabaseManager dbManager = DatabaseManager.getNamedInstance(context, dbName);
            ApiResponse apiResponse = new ApiResponse();
            List<Map<String, Object>> dataList = dbManager.query("PAYMENT_COMMON_DATA",
                    null, null, null);
            if (null != dataList && dataList.size() > 0) {
                // Only the first row of PAYMENT_COMMON_DATA is read; saveStatus keeps a single row
                // there.
                apiResponse.setToken((String) dataList.get(0).get("STATUS"));
            }
            // Top-level channels are the distinct open rows whose group_id is the literal "_none",
            // with the most recently used first by the use_history column.
            dataList = dbManager.query(true, "PAYMENT_CHANNER_LIST",
                    PaymentDbHelper.PAYMENT_CHANNEL_COLUMNS, "  group_id = ? and is_open = '1' ",
                    new String[]{"_none"}, null, null, " use_history desc ", null);
            if (null != dataList && dataList.size() > 0) {
                List<Category> categoryList = new ArrayList<Category>();
                for (int i = 0; i < dataList.size(); i++) {
                    Category category = buildChannel(dataList.get(i));
                    // A channel whose picture field is "mimelin_payment" acts as a group. Its
                    // children are the open rows whose group_id equals this channel's id, using
                    // the same ordering.
                    if ("mimelin_payment".equals(category.getDescription())) {
                        List<Map<String, Object>> dataList2 = dbManager.query(true, "PAYMENT_CHANNER_LIST",
                                PaymentDbHelper.PAYMENT_CHANNEL_COLUMNS, "  group_id = ? and is_open = '1' ",
                                new String[]{category.getTitle()}, null, null, " use_history desc ", null);
                        if (null != dataList2 && dataList2.size() > 0) {
                            List<Category> children = new ArrayList<Category>();
                            for (int j = 0; j < dataList2.size(); j++) {
                                Category child = buildChannel(dataList2.get(j));
                                if (child != null) {
                                    children.add(child);
                                }
                            }
                            category.setChildren(children);
                        }
                    }
                    // A row that buildChannel cannot convert is left out of the list.
                    if (category != null) {
                        categoryList.add(category);
                    }
                }
                // The pay status is set only when a common-data row exists. Otherwise it stays at
                // the default of a new ApiResponse.
                apiResponse.setItems(categoryList);
                return apiResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 创建支付渠道
     */
    private Category buildChannel(Map<String, Object> data) {
        // Returns null for a null or empty row, and also when any field fails to convert. For
        // example, enable_voucher "1" gives quantity 1, but "abc" throws NumberFormatException and
        // the whole channel is dropped.
        Category category = null;
        try {
            if (data != null && data.size() != 0) {
                category = new Category();
                // Each column is copied only when present, so fields of absent columns keep the
                // defaults of a new Category.
                if (data.containsKey("channelId")) {
                    category.setTitle((String) data.get("channelId"));
                }
                if (data.containsKey("channelName")) {
                    category.setUrl((String) data.get("channelName"));
                }
                if (data.containsKey("channelMoney")) {
                    category.setCategories((String) data.get("channelMoney"));
                }
                if (data.containsKey("channelType")) {
                    category.setIcon((String) data.get("channelType"));
                }
                if (data.containsKey("channelPic")) {
                    category.setDescription((String) data.get("channelPic"));
                }
                if (data.containsKey("coinName")) {
                    category.setPrice((String) data.get("coinName"));
                }
                if (data.containsKey("coinScale")) {
                    category.setTag((String) data.get("coinScale"));
                }
                if (data.containsKey("enable_voucher")) {
                    category.setQuantity(Integer.parseInt((String) data.get("enable_voucher")));
                }
                if (data.containsKey("enable_credit")) {
                    category.setLimit(Integer.parseInt((String) data.get("enable_credit")));
                }
                if (data.containsKey("discount")) {
                    category.setRatio(Float.parseFloat((String) data.get("discount")));
                }
                if (data.containsKey("dlink")) {
                    category.setRemark((String) data.get("dlink"));
                }
                if (data.containsKey("group_id")) {
                    category.setType((String) data.get("group_id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            category = null;
        }
        return category;
    }

    /**
     * 保存支付基础数据
     */
    private void savePaymentInfo(Context context, ApiResponse apiResponse) {
        try {
            if (apiResponse != null) {
                // The status row is replaced before the channels, even when the reply has no
                // channel list.
                saveStatus(context, apiResponse);
                List<Category> categoryList = apiResponse.getItems();
                // Collects the channelType of every channel in the reply, children before their
                // parent, as a comma-terminated list such as "7,12,".
                StringBuffer sb = new StringBuffer();
                if (categoryList != null) {
                    for (int i = 0; i < categoryList.size(); i++) {
                        Category category = categoryList.get(i);
                        saveChannel(context, category);
                        List<Category> children = category.getChildren();
                        if (null != children && children.size() > 0) {
                            for (int j = 0; j < children.size(); j++) {
                                Category child = children.get(j);
                                saveChannel(context, child);
                                sb.append(child.getIcon()).append(",");
                            }
                        }
                        sb.append(category.getIcon()).append(",");
                    }
                }
                // 本次返回中没有的渠道关闭，返回中有的渠道开启
                DatabaseManager dbManager = DatabaseManager.getNamedInstance(context, dbName);
                List<Map<String, Object>> dataList = dbManager.query("PAYMENT_CHANNER_LIST",
                        new String[]{"channelType"}, null, null);
                if (null != dataList && dataList.size() > 0) {
                    for (int i = 0; i < dataList.size(); i++) {
                        String channelType = (String) dataList.get(i).get("channelType");
                        // Wrapping both sides in commas makes the match whole-token. With the list
                        // "7,12," the check is against ",7,12,": type "2" gives ",2,", is not
                        // found and is closed, while "12" is found and opened. Rows with an empty
                        // channelType are left unchanged.
                        if (!TextUtils.isEmpty(channelType) && !("," + sb.toString()).contains("," + channelType + ",")) {
                            ContentValues values = new ContentValues();
                            values.put("is_open", "0");
                            // The update is keyed by channelType, so all rows sharing that type
                            // get the same is_open value.
                            dbManager.update("PAYMENT_CHANNER_LIST", values, " channelType = ? ",
                                    new String[]{channelType});
                        }
                        if (!TextUtils.isEmpty(channelType) && ("," + sb.toString()).contains("," + channelType + ",")) {
                            ContentValues values = new ContentValues();
                            values.put("is_open", "1");
                            dbManager.update("PAYMENT_CHANNER_LIST", values, " channelType = ? ",
                                    new String[]{channelType});
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts one channel keyed by channelId: it updates the existing row if one matches and
     * inserts otherwise. String fields that are empty are not put, so an update leaves the stored
     * value of those columns as it was.
     */
    private void saveChannel(Context context, Category channel) {
        try {
            if (channel != null) {
                ContentValues values = new ContentValues();
                if (!TextUtils.isEmpty(channel.getTitle())) {
                    values.put("channelId", channel.getTitle());
                }
                if (!TextUtils.isEmpty(channel.getUrl())) {
                    values.put("channelName", channel.getUrl());
                }
                if (!TextUtils.isEmpty(channel.getCategories())) {
                    values.put("channelMoney", channel.getCategories());
                }
                if (!TextUtils.isEmpty(channel.getIcon())) {
                    values.put("channelType", channel.getIcon());
                }
                if (!TextUtils.isEmpty(channel.getDescription())) {
                    values.put("channelPic", channel.getDescription());
                }
                if (!TextUtils.isEmpty(channel.getPrice())) {
                    values.put("coinName", channel.getPrice());
                }
                if (!TextUtils.isEmpty(channel.getTag())) {
                    values.put("coinScale", channel.getTag());
                }
                // "" + int is never empty, so enable_voucher, enable_credit and discount are
                // always written; a quantity of 0 is stored as "0" and a ratio of 0 as "0.0".
                if (!TextUtils.isEmpty("" + channel.getQuantity())) {
                    values.put("enable_voucher", "" + channel.getQuantity());
                }
                if (!TextUtils.isEmpty("" + channel.getLimit())) {
                    values.put("enable_credit", "" + channel.getLimit());
                }
                if (!TextUtils.isEmpty("" + channel.getRatio())) {
                    values.put("discount", "" + channel.getRatio());
                }
                if (!TextUtils.isEmpty(channel.getRemark())) {
                    values.put("dlink", channel.getRemark());
                }
                if (!TextUtils.isEmpty(channel.getType())) {
                    values.put("group_id", channel.getType());
                }
                DatabaseManager dbManager = DatabaseManager.getNamedInstance(context, dbName);
                List<Map<String, Object>> dataList = dbManager.query("PAYMENT_CHANNER_LIST",
                        new String[]{"channelName"}, " channelId = ? ", new String[]{channel.getTitle()});
                if (null != dataList && dataList.size() > 0) {
                    dbManager.update("PAYMENT_CHANNER_LIST", values, " channelId = ? ",
                            new String[]{channel.getTitle()});
                } else {
                    // "channelName" is the null-column hack passed to the insert.
                    dbManager.insert("PAYMENT_CHANNER_LIST", "channelName", values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every PAYMENT_COMMON_DATA row and then inserts one, so the table holds a single row
     * when both steps succeed.
     */
    private void saveStatus(Context context, ApiResponse apiResponse) {
        try {
            if (apiResponse != null) {
                ContentValues values = new ContentValues();
                // The STATUS column keeps the game's pay status, which the response carries as its
                // token; loadFromDatabase reads it back there.
                values.put("STATUS", "" + apiResponse.getToken());
                DatabaseManager dbManager = DatabaseManager.getNamedInstance(context, dbName);
                dbManager.delete("PAYMENT_COMMON_DATA");
                dbManager.insert("PAYMENT_COMMON_DATA", "STATUS", values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新支付方式使用记录
     */
    public void updateUseHistory(Context context, String channelType) {
        try {
            DatabaseManager dbManager = DatabaseManager.getNamedInstance(context, dbName);
            ContentValues contentValues = new ContentValues();
            contentValues.put("use_history", "" + System.currentTimeMillis());
            dbManager.update("PAYMENT_CHANNER_LIST", contentValues, " channelType = ? ",
                    new String[]{channelType});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
