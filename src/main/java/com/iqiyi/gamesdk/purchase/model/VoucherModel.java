/*
 * Serves both as one voucher record, whose fields are parsed from JSON, and as a helper, shared
 * through getInstance, that sends HTTP requests for voucher data. getVoucherList and
 * getVoucherListSync send user_id, game_id and a fixed game_category with an MD5 token made by
 * generateVoucherSign; then they turn the response's "data" array into a list of new VoucherModel
 * objects. getVoucherUseMethod reads an image URL, and getActivityInfo fills an ActivityModel from
 * a response fetched by event id. The asynchronous methods report results through a
 * VoucherModelListener, and their callbacks throw when that listener is null.
 */
package com.iqiyi.gamesdk.purchase.model;

import android.content.Context;

import com.iqiyi.gamesdk.listener.VoucherModelListener;
import com.iqiyi.gamesdk.log.LogUtil;
import com.iqiyi.gamesdk.utils.network.HttpListener;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.iqiyi.gamesdk.utils.network.sync.HttpSync;
import com.iqiyi.gamesdk.utils.secure.MD5;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherModel {

    /**
     * Tag for the LogUtil error logs written by the parsing helpers and callbacks.
     */
    private String TAG = VoucherModel.class.getName();

    /**
     * Created on the first getInstance call and returned on each later call.
     */
    static VoucherModel mVoucherModel;

    private String use_status;
    private String user_id;
    private String create_by;
    private String face_value;
    private String game_id;
    private String game_category;
    private String create_at;
    private String expire_at;
    private String id;
    private String limit_money;
    private String category;
    private String is_frozen;
    private String small_title;
    private String detail;
    /**
     * None of the JSON parsing here sets small_title, detail or this flag, so parsed vouchers keep
     * null, null and false.
     */
    private boolean isShowDetail = false;

    private void VoucherModel() {
    }


    public static VoucherModel getInstance() {
        if(mVoucherModel == null){
            mVoucherModel = new VoucherModel();
        }
        return mVoucherModel;
    }

    public String getSmall_title() {
        return small_title;
    }

    public void setSmall_title(String small_title) {
        this.small_title = small_title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isShowDetail() {
        return isShowDetail;
    }

    public void setShowDetail(boolean showDetail) {
        isShowDetail = showDetail;
    }

    public String getUse_status() {
        return use_status;
    }

    public void setUse_status(String use_status) {
        this.use_status = use_status;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCreate_by() {
        return create_by;
    }

    public void setCreate_by(String create_by) {
        this.create_by = create_by;
    }

    public String getFace_value() {
        return face_value;
    }

    public void setFace_value(String face_value) {
        this.face_value = face_value;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getGame_category() {
        return game_category;
    }

    public void setGame_category(String game_category) {
        this.game_category = game_category;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getExpire_at() {
        return expire_at;
    }

    public void setExpire_at(String expire_at) {
        this.expire_at = expire_at;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLimit_money() {
        return limit_money;
    }

    public void setLimit_money(String limit_money) {
        this.limit_money = limit_money;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIs_frozen() {
        return is_frozen;
    }

    public void setIs_frozen(String is_frozen) {
        this.is_frozen = is_frozen;
    }

    /**
     * json object to vouchers
     *
     * @param o object json
     * @return VouchersModel
     */
    private VoucherModel getVouchersFromJsonObject(JSONObject o) {
        // Each JSON entry becomes a new instance, separate from the shared getInstance object.
        VoucherModel mVouchers = new VoucherModel();
        try {
            mVouchers.setUse_status(getStringFromO(o, "use_status"));
            mVouchers.setUser_id(getStringFromO(o, "user_id"));
            mVouchers.setCreate_by(getStringFromO(o, "create_by"));
            mVouchers.setFace_value(getStringFromO(o, "face_value"));
            mVouchers.setGame_id(getStringFromO(o, "game_id"));
            mVouchers.setGame_category(getStringFromO(o, "game_category"));
            mVouchers.setCreate_at(getStringFromO(o, "create_at"));
            mVouchers.setExpire_at(getStringFromO(o, "expire_at"));
            mVouchers.setId(getStringFromO(o, "id"));
            mVouchers.setLimit_money(getStringFromO(o, "limit_money"));
            mVouchers.setCategory(getStringFromO(o, "category"));
            mVouchers.setIs_frozen(getStringFromO(o, "is_frozen"));

        } catch (Exception e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
            mVouchers = null;
        }
        return mVouchers;
    }

    /**
     * 获取优惠卷列表
     *
     * @param o
     * @return List<VouchersModel>
     */
    private List<VoucherModel> getVouchersListFromJSONArray(JSONObject o) {
        List<VoucherModel> list = null;
        try {
            if (o == null || "".endsWith(o + "")) {
                return list;
            }

            // Throws JSONException when "data" is missing or is not an array; the catch below then
            // returns null.
            JSONArray array = o.getJSONArray("data");

            // Returns null, not an empty list, when the array has no entries.
            if (array == null || array.length() == 0) {
                return list;
            }
            int n = array.length();
            list = new ArrayList<>();

            for (int i = 0; i < n; i++) {
                // An entry that is not a JSON object throws here, and the catch below drops the
                // whole list.
                list.add(getVouchersFromJsonObject(array.getJSONObject(i)));
            }

        } catch (Exception e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
            list = null;
        }
        return list;
    }

    /**
     * @param o json object
     * @param key message
     * @return String
     */
    private String getStringFromO(JSONObject o, String key) {
        // A null object or a missing key yields "", so every parsed field is non-null.
        String s = "";
        try {
            s =   o == null ? "" : o.getString(key);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
        }
        return s;
    }

    /**
     * Two maps are built: params is what gets sent, while map is used only for signing and also
     * carries the route r and the config key, which are never sent as plain parameters.
     */
    public void getVoucherList(Context context, String user_id, String game_id, final VoucherModelListener<List<VoucherModel>> mListener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("game_id", game_id);
        // The category is fixed at "2", both here and in the signed map, so the two must stay
        // equal for the token to match.
        params.put("game_category", "2");

        Map<String, String> map = new HashMap<>();
        map.put("r", URLEncoder.encode("api/voucher/user"));
        map.put("user_id", user_id);
        map.put("game_id", game_id);
        map.put("game_category", "2");
        map.put("key", SdkConfig.getInstance().getKey());

        // The token covers user_id, game_id, game_category, r and key, sorted by key.
        String vouchers_sign = generateVoucherSign(map);

        params.put("token", vouchers_sign);

        HttpProxy.get(context, SdkConfig.voucherUrl, params, new HttpListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // The listener is only checked when the response arrives, so a null listener
                // throws on the callback path and not when this method is called.
                if (mListener == null) {
                    throw new NullPointerException("VoucherModelListener can not be null");
                }

                if (response == null || "".equals(response + "")) {
                    mListener.onSuccess(null);
                    return;
                }
                // Receives null when "data" is missing, empty or cannot be parsed.
                mListener.onSuccess(getVouchersListFromJSONArray(response));
            }

            @Override
            public void onFail(String msg) {
                if (mListener == null) {
                    throw new NullPointerException("VoucherModelListener can not be null--获取信息失败："+msg);
                }
                mListener.onFail(msg);
            }
        });
    }

    /**
     * 获取(列表)
     *
     * @return
     */
    public List<VoucherModel> getVoucherListSync(String user_id, String game_id) {
        // Runs the same signed request on the calling thread and returns null when there is no
        // response, the body is not a JSON object, or "data" is missing or empty.
        List<VoucherModel> list = null;
        Map<String, String> params = new HashMap<>();

        HttpSync httpSync = new HttpSync();

        params.put("user_id", user_id);
        params.put("game_id", game_id);
        params.put("game_category", "2");

        Map<String, String> map = new HashMap<>();
        map.put("r", URLEncoder.encode("api/voucher/user"));
        map.put("user_id", user_id);
        map.put("game_id", game_id);
        map.put("game_category", "2");
        map.put("key", SdkConfig.getInstance().getKey());

        String vouchers_sign = generateVoucherSign(map);

        params.put("token", vouchers_sign);
        // The raw result is turned into text with toString and then parsed as a JSON object below.
        Object object = httpSync.getSync(SdkConfig.voucherUrl, params);

        JSONObject jsonObject = null;
        try {
            if(object != null ){
                jsonObject = new  JSONObject(object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }

        if (jsonObject != null) {
            list = getVouchersListFromJSONArray(jsonObject);
        }
        return list;
    }

    public static boolean checkVoucherValid(int money){
        boolean bCheck = false;


        return bCheck;
    }

    /**
     * Sends no parameters and no token; the URL comes from SdkConfig.
     */
    public void getVoucherUseMethod(Context context,
                                    final VoucherModelListener<String> mListener) {
        HttpProxy.get(context, SdkConfig.getInstance().getVouchers_useimage(),
                new HttpListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (mListener == null) {
                            throw new NullPointerException("VoucherModelListener can not be null");
                        }
                        if (response == null || "".equals(response + "")) {
                            mListener.onSuccess(null);
                            return;
                        }

                        String imageurl = "";
                        try {
                            // A missing "data" object is logged and onSuccess still gets "" as the
                            // URL; a missing "url" field also gives "" through optString.
                            JSONObject json = response.getJSONObject("data");
                            imageurl = json.optString("url");
                        } catch (JSONException e) {
                            LogUtil.e(TAG, e.getLocalizedMessage());
                        }

                        mListener.onSuccess(imageurl);

                    }

                    @Override
                    public void onFail(String msg) {
                        if (mListener == null) {
                            throw new NullPointerException(
                                    "VoucherModelListener can not be null--获取信息失败："+msg);
                        }
                        mListener.onFail(msg);
                    }
                });
    }

    /**
     * This is an inner, non-static class, so each instance needs an enclosing VoucherModel;
     * getActivityInfo creates it inside its callback.
     */
    public class ActivityModel {
        private String startTime;
        private String endTime;
        private String title;
        private String content;

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    public void getActivityInfo(Context context, String eventId,
                                final VoucherModelListener<ActivityModel> mListener) {
        // The event id is added as one path segment after a "/", without URL encoding.
        String url = SdkConfig.getInstance().getActivity_info()+"/"+eventId;
        HttpProxy.get(context, url,
                new HttpListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (mListener == null) {
                            throw new NullPointerException("VoucherModelListener can not be null");
                        }
                        if (response == null || "".equals(response + "")) {
                            mListener.onSuccess(null);
                            return;
                        }
                        // The fields are read from the top level of the response, not from a
                        // "data" object; a missing field becomes "".
                        ActivityModel mActivityModel = new ActivityModel();
                        mActivityModel
                                .setStartTime(getStringFromO(response, "startTime"));
                        mActivityModel
                                .setEndTime(getStringFromO(response, "endTime"));
                        mActivityModel
                                .setTitle(getStringFromO(response, "title"));
                        mActivityModel
                                .setContent(getStringFromO(response, "content"));

                        mListener.onSuccess(mActivityModel);
                    }

                    @Override
                    public void onFail(String msg) {
                        if (mListener == null) {
                            throw new NullPointerException(
                                    "VoucherModelListener can not be null--获取信息失败："+msg);
                        }
                        mListener.onFail(msg);
                    }
                });

    }

    /**
     * Builds the request token: the parameters are sorted by key in a TreeMap, joined as key=value
     * pairs with "&", and the MD5 of that string is returned. Example: {user_id "7", game_id "3",
     * game_category "2", key K, r "api%2Fvoucher%2Fuser"} gives
     * game_category=2&game_id=3&key=K&r=api%2Fvoucher%2Fuser&user_id=7 before hashing.
     */
    public static String generateVoucherSign(Map<String, String> params) {
        SortedMap<String, String> sortedParams = new TreeMap<String, String>(params);
        StringBuilder sb = new StringBuilder();
        for (String key : sortedParams.keySet()) {
            String val = sortedParams.get(key);
            sb.append(key).append("=");
            // A null or empty value is written as "key=" with nothing after it, so the key still
            // takes part in the signed string.
            sb.append((val == null || "".equals(val)) ? "" : val).append("&");
        }

        String sign_params = sb.toString();
        // This drops the trailing "&"; the map must hold at least one entry, since an empty one
        // makes the end index -1 and substring throws.
        String origin_token = sign_params.substring(0, sign_params.length() - 1);
        return MD5.stringToMd5(origin_token);
    }

}
