/*
 * Fetches the payment channel setup for a game from a server and keeps a local SQLite copy of it.
 * getPaymentList sends a signed request, and on success the parsed Payment is written to the
 * tables before the listener is called. The write first replaces the common money limits, then
 * inserts or updates each channel and its children by channelId. It then sets is_open on every
 * stored row, so only channel types in the latest response stay open. getPPSPaymentFromSDCARD
 * reads the same tables back into a Payment and nests child channels under their group channel.
 */
package com.branefen.tw.payment;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.gamesdk.purchase.listener.PaymentControllerListener;
import com.iqiyi.gamesdk.purchase.model.PayChannel;
import com.iqiyi.gamesdk.purchase.model.Payment;
import com.iqiyi.gamesdk.utils.database.DBUtil;
import com.iqiyi.gamesdk.utils.database.SqliteDbHelper;
import com.iqiyi.gamesdk.utils.network.HttpListener;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.iqiyi.gamesdk.utils.secure.MD5;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TWPaymentChannelManager {
    /**
     * 加入缓存
     */
    private static final Map<String, WeakReference<TWPaymentChannelManager>> paymentChannelManagerCacheMap = new HashMap<String, WeakReference<TWPaymentChannelManager>>();
    private String dbPath = null;
    static TWPaymentChannelManager mTWPaymentChannelManager;
    /**
     * Returns the cached instance when its weak reference still has a target. If get() returns
     * null, or there is no entry yet, it builds a new instance and stores a fresh weak reference
     * to it. The static field also keeps a strong reference to the last instance returned.
     */
    public static TWPaymentChannelManager getInstance() {
        if (paymentChannelManagerCacheMap.containsKey(TWPaymentChannelManager.class.getName())) {
            mTWPaymentChannelManager = paymentChannelManagerCacheMap.get(TWPaymentChannelManager.class.getName()).get();
        }
        if (mTWPaymentChannelManager == null) {
            mTWPaymentChannelManager = new TWPaymentChannelManager();
            paymentChannelManagerCacheMap.put(TWPaymentChannelManager.class.getName(), new WeakReference<TWPaymentChannelManager>(mTWPaymentChannelManager));
        }
        return mTWPaymentChannelManager;
    }

    /**
     * The result reaches the caller only through apiListener. The returned string is always the
     * constant "getTWPaymentType", whatever the request does.
     */
    private String getTWPaymentListFromServer(final Context context, String game_id,
                                           final PaymentControllerListener<Payment> apiListener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("game_id", game_id);
        // The signature is the MD5 of game_id followed by SdkConfig.PAY_SIGN_KEY, joined with no
        // separator.
        params.put("sign", MD5.stringToMd5(game_id + SdkConfig.PAY_SIGN_KEY));

        String url = SdkConfig.getInstance().getTW_PAYMENTTYPEURL();
        // When the debug flag is set, the debug endpoint replaces the normal payment type URL.
        if (SdkConfig.isDebug()) {
            url = SdkConfig.getInstance().getTW_PAYMENTTYPEURLDEBUG();
        }


        HttpProxy.<JSONObject>noCache(context, url, params, new HttpListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // A null result means the response gave no usable channel setup, and that case is
                // reported as an unconfigured channel rather than a network failure.
                Payment payment = TWChannelAnalytic.getInstance().getPPSPaymentFromJson(response);
                if (payment != null) {
                    //能请求到渠道，保存到本地
                    savePPSPayment(context, payment);

                    if (apiListener != null) {
                        apiListener.onSuccess(payment);
                    }
                } else {
                    if (apiListener != null) {
                        apiListener.onFail("充值渠道未配置");
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                if (apiListener != null) {
                    // Any transport failure is reported with this one fixed message, and the msg
                    // from HttpProxy is dropped.
                    apiListener.onFail("充值渠道載入失敗");
                }
            }
        });

        return "getTWPaymentType";
    }


    /**
     * This always goes to the network; the local table reader in this class is not called here.
     */
    public void getPaymentList(final Context context, final String game_id,
                               final PaymentControllerListener<Payment> apiListener) {
        /**
         * 从网络获取
         */
        getTWPaymentListFromServer(context, game_id, apiListener);
    }

    /**
     * Rebuilds a Payment from the local tables. It returns null when no open top-level channel
     * rows exist, even if common data is stored, and also when any step throws.
     */
    private Payment getPPSPaymentFromSDCARD(Context context, String game_id) {
        try {

            DBUtil mDBUtil = DBUtil.create(context, dbPath);
            Payment payment = new Payment();


            List<Map<String, Object>> commonDataList = mDBUtil.select("PAYMENT_COMMON_DATA", null, null, null);
            if (commonDataList != null && commonDataList.size() > 0) {
                Map<String, Object> commonData = commonDataList.get(0);
                // The values were written as strings by savePaymentCommonData, so they are parsed
                // back here. A missing column gives parseInt(null), which throws and falls through
                // to the catch, so the method returns null.
                payment.setStatus(Integer.parseInt((String) commonData.get("STATUS")));
                payment.setMoneyMin(Integer.parseInt((String) commonData.get("MIN_MONEY")));
                payment.setMoneyMax(Integer.parseInt((String) commonData.get("MAX_MONEY")));
                payment.setMoneyDefault(Integer.parseInt((String) commonData.get("DEFAULT_MONEY")));
            }


            // Top-level channels are the distinct open rows whose group_id is "_none". They are
            // ordered by use_history descending, so the most used come first.
            List<Map<String, Object>> list = mDBUtil.select(true, "PAYMENT_TW_CHANNEL_LIST", SqliteDbHelper.payment_channel_list_tw, " " +
                    " group_id = ? and is_open = '1' ", new String[]{"_none"}, null, null, " use_history desc ", null);
            if (list != null && list.size() > 0) {
                List<PayChannel> channelList = new ArrayList<PayChannel>();
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> map = list.get(i);
                    PayChannel mPPSChannel = Map2PPSChannel(map);
                    // A channel whose picture is "mimelin_payment" acts as a group: its children
                    // are the open rows whose group_id equals its channelId.
                    if ("mimelin_payment".equals(mPPSChannel.getChannelPic())) {
                        List<Map<String, Object>> childList = mDBUtil.select(true, "PAYMENT_TW_CHANNEL_LIST", SqliteDbHelper.payment_channel_list_tw, " " +
                                " group_id = ? and is_open = '1' ", new String[]{mPPSChannel.getChannelId()}, null, null, " use_history desc ", null);
                        if (childList != null && childList.size() > 0) {
                            List<PayChannel> channelList2 = new ArrayList<PayChannel>();
                            for (int j = 0; j < childList.size(); j++) {
                                Map<String, Object> childMap = childList.get(j);
                                PayChannel mPPSChannel2 = Map2PPSChannel(childMap);
                                if (mPPSChannel2 != null) {
                                    channelList2.add(mPPSChannel2);
                                }
                            }
                            mPPSChannel.setChildrenChannel(channelList2);
                        }
                    }
                    // Only non-null results from Map2PPSChannel are added; a null comes from an
                    // empty map or from a conversion that threw.
                    if (mPPSChannel != null) {
                        channelList.add(mPPSChannel);
                    }
                }
                payment.setChannelList(channelList);
                return payment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;

    }

    /**
     * Copies only the keys that are present, so absent columns leave the PayChannel defaults.
     * dlink becomes true only for the exact string "1"; for example "0", "true" or "" all give
     * false. It returns null for a null or empty map, or if a cast fails.
     */
    private PayChannel Map2PPSChannel(Map<String, Object> map) {
        try {
            PayChannel mPPSChannel = null;
            if (map != null && map.size() != 0) {
                mPPSChannel = new PayChannel();
                if (map.containsKey("channelId")) {
                    mPPSChannel.setChannelId((String) map.get("channelId"));
                }
                if (map.containsKey("channelName")) {
                    mPPSChannel.setChannelName((String) map.get("channelName"));
                }
                if (map.containsKey("channelMoney")) {
                    mPPSChannel.setChannelMoney((String) map.get("channelMoney"));
                }
                if (map.containsKey("channelType")) {
                    mPPSChannel.setChannelType((String) map.get("channelType"));
                }
                if (map.containsKey("channelPic")) {
                    mPPSChannel.setChannelPic((String) map.get("channelPic"));
                }
                if (map.containsKey("coinName")) {
                    mPPSChannel.setCoinName((String) map.get("coinName"));
                }
                if (map.containsKey("coinScale")) {
                    mPPSChannel.setCoinScale((String) map.get("coinScale"));
                }
                if (map.containsKey("dlink")) {
                    String tmp = (String) map.get("dlink");
                    if ("1".equals(tmp)) {
                        mPPSChannel.setDlink(true);
                    } else {
                        mPPSChannel.setDlink(false);
                    }
                }
                if (map.containsKey("group_id")) {
                    mPPSChannel.setGroup_id((String) map.get("group_id"));
                }
                if (map.containsKey("bank_code")) {
                    mPPSChannel.setBank_code((String) map.get("bank_code"));
                }
                if (map.containsKey("pay_rate")) {
                    mPPSChannel.setPay_rate((String) map.get("pay_rate"));
                }

            }
            return mPPSChannel;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Writes the common data first, then stores each channel and its children. Along the way it
     * builds a comma-terminated list of channel types, such as "atm,card,web,", in which children
     * come before their parent.
     */
    private void savePPSPayment(Context context, Payment p) {
        if (p != null) {
            savePaymentCommonData(context, p);
            List<PayChannel> channels = p.getChannelList();
            StringBuffer tmpstr = new StringBuffer();
            if (channels != null) {
                for (int i = 0; i < channels.size(); i++) {
                    PayChannel mPPSChannel = channels.get(i);
                    savePPSChannel(context, mPPSChannel);
                    // 保存渠道关系
                    List<PayChannel> childChannels = mPPSChannel.getChildrenChannel();
                    if (childChannels != null && childChannels.size() > 0) {
                        for (int j = 0; j < childChannels.size(); j++) {
                            PayChannel mPPSChannel2 = childChannels.get(j);
                            savePPSChannel(context, mPPSChannel2);
                            tmpstr.append(mPPSChannel2.getChannelType()).append(",");
                        }
                    }
                    tmpstr.append(mPPSChannel.getChannelType()).append(",");
                }
            }
            //取渠道表中存储的渠道值与刚获取的渠道进行对比
            DBUtil mDBUtil = DBUtil.create(context, dbPath);
            List<Map<String, Object>> list = mDBUtil.select("PAYMENT_TW_CHANNEL_LIST", new String[]{"channelType"}, null, null);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    String channelType = (String) list.get(i).get("channelType");//渠道表中存储的渠道值
                    //若刚获取的渠道包含有渠道表中存储的渠道, 则显示
                    //若刚获取的渠道未包含有渠道表中存储的渠道, 则关闭
                    if (!TextUtils.isEmpty(channelType) && !("," + tmpstr.toString()).contains("," + channelType + ",")) {
                        ContentValues value = new ContentValues();
                        value.put("is_open", "0");
                        // The update matches by channelType, so every row sharing that type gets
                        // the same is_open value.
                        mDBUtil.update("PAYMENT_TW_CHANNEL_LIST", value, " channelType = ? ", new String[]{channelType});
                    }
                    // For a non-empty type this is the exact opposite of the check above, so each
                    // stored row gets exactly one of the two updates.
                    if (!TextUtils.isEmpty(channelType) && ("," + tmpstr.toString()).contains("," + channelType + ",")) {
                        ContentValues value = new ContentValues();
                        value.put("is_open", "1");
                        mDBUtil.update("PAYMENT_TW_CHANNEL_LIST", value, " channelType = ? ", new String[]{channelType});
                    }
                }
            }
        }
    }

    /**
     * Inserts or updates a channel by channelId. Empty string fields are left out of the values,
     * so an update never overwrites a stored column with an empty one. dlink is always written, as
     * "1" or "0". Failures are printed and swallowed, so one bad channel does not stop the others
     * from being saved.
     */
    private void savePPSChannel(Context context, PayChannel channel) {
        if (channel != null) {
            try {
                ContentValues value = new ContentValues();
                if (!TextUtils.isEmpty(channel.getChannelId())) {
                    value.put("channelId", channel.getChannelId());
                }
                if (!TextUtils.isEmpty(channel.getChannelName())) {
                    value.put("channelName", channel.getChannelName());
                }
                if (!TextUtils.isEmpty(channel.getChannelMoney())) {
                    value.put("channelMoney", channel.getChannelMoney());
                }
                if (!TextUtils.isEmpty(channel.getChannelType())) {
                    value.put("channelType", channel.getChannelType());
                }
                if (!TextUtils.isEmpty(channel.getChannelPic())) {
                    value.put("channelPic", channel.getChannelPic());
                }
                if (!TextUtils.isEmpty(channel.getCoinName())) {
                    value.put("coinName", channel.getCoinName());
                }
                if (!TextUtils.isEmpty(channel.getCoinScale())) {
                    value.put("coinScale", channel.getCoinScale());
                }
                if (channel.isDlink()) {
                    value.put("dlink", "1");
                } else {
                    value.put("dlink", "0");
                }
                if (!TextUtils.isEmpty(channel.getGroup_id())) {
                    value.put("group_id", channel.getGroup_id());
                }
                if (!TextUtils.isEmpty(channel.getBank_code())) {
                    value.put("bank_code", channel.getBank_code());
                }
                if (!TextUtils.isEmpty(channel.getPay_rate())) {
                    value.put("pay_rate", channel.getPay_rate());
                }
                DBUtil mDBUtil = DBUtil.create(context, dbPath);
                // A row is treated as existing when any row has the same channelId. The
                // channelName column is selected only to test for that match.
                List<Map<String, Object>> listResult = mDBUtil.select("PAYMENT_TW_CHANNEL_LIST", new String[]{"channelName"}, " channelId = ? ", new String[]{channel.getChannelId()});
                if (listResult != null && listResult.size() > 0) {
                    mDBUtil.update("PAYMENT_TW_CHANNEL_LIST", value, " channelId = ? ", new String[]{channel.getChannelId()});
                } else {
                    mDBUtil.insert("PAYMENT_TW_CHANNEL_LIST", "channelName", value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the table before inserting, so after this runs the table holds a single row;
     * getPPSPaymentFromSDCARD reads row 0. The integers are stored as strings, for example a min
     * money of 100 becomes "100". If the insert throws after the clear, the table is left empty.
     */
    private void savePaymentCommonData(Context context, Payment p) {
        if (p != null) {
            try {
                ContentValues value = new ContentValues();
                value.put("STATUS", "" + p.getStatus());
                value.put("MIN_MONEY", "" + p.getMoneyMin());
                value.put("MAX_MONEY", "" + p.getMoneyMax());
                value.put("DEFAULT_MONEY", "" + p.getMoneyDefault());
                DBUtil mDBUtil = DBUtil.create(context, dbPath);
                mDBUtil.clearTable("PAYMENT_COMMON_DATA");
                mDBUtil.insert("PAYMENT_COMMON_DATA", "STATUS", value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
