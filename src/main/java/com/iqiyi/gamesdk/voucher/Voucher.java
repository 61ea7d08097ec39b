/*
 * Models one voucher or card record as strings plus an enabled flag, and builds it from server
 * JSON. parse copies each known key through the private optString helper, which turns a null
 * object or a missing key into an empty string. parseList reads a top-level data array and
 * parseInfoList reads a data.info array. Both return a VoucherList holding the whole reply text
 * when the array has elements. They return an empty VoucherList when the array is absent or empty
 * or a JSONException occurs, and null only for null input.
 */
package com.iqiyi.gamesdk.voucher;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Voucher {
    private String useStatus;
    private String userId;
    private String createBy;
    private String faceValue;
    private String gameCategory;
    private String createAt;
    private String expireAt;
    private String id;
    private String limitMoney;
    private String cardId;

    private String cardName;
    private String cardDesc;

    private String extraInfo;
    private String serial;
    private String number;
    private String getTime;

    private String detail;
    /**
     * parse never sets this flag, so a parsed voucher stays disabled until setEnabled is called.
     */
    private boolean enabled = false;

    public Voucher() {

    }

    public void setGetTime(String getTime) {
        this.getTime = getTime;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCardDesc() {
        return cardDesc;
    }

    public void setCardDesc(String cardDesc) {
        this.cardDesc = cardDesc;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExpireAt() {
        return expireAt;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFaceValue() {
        return faceValue;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getDetail() {
        return detail;
    }

    public void setFaceValue(String faceValue) {
        this.faceValue = faceValue;
    }

    public String getId() {
        return id;
    }

    public void setUseStatus(String useStatus) {
        this.useStatus = useStatus;
    }

    public void setGameCategory(String gameCategory) {
        this.gameCategory = gameCategory;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setExpireAt(String expireAt) {
        this.expireAt = expireAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLimitMoney(String limitMoney) {
        this.limitMoney = limitMoney;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Each key is read on its own, so a reply that lacks some keys still gives a Voucher, with
     * those fields set to empty strings.
     */
    public static Voucher parse(JSONObject object) {
        Voucher card = null;
        try {
            card = new Voucher();
            card.setUseStatus(optString(object, "use_status"));
            card.setUserId(optString(object, "user_id"));
            card.setCreateBy(optString(object, "create_by"));
            card.setFaceValue(optString(object, "face_value"));
            card.setUseStatus(optString(object, "game_id"));
            card.setGameCategory(optString(object, "game_category"));
            card.setCreateAt(optString(object, "create_at"));
            card.setExpireAt(optString(object, "expire_at"));
            card.setId(optString(object, "id"));
            card.setLimitMoney(optString(object, "limit_money"));

            card.setCardId(optString(object, "card_id"));
            card.setCardName(optString(object, "card_name"));
            card.setCardDesc(optString(object, "card_desc"));
            card.setGetTime(optString(object, "get_time"));
            card.setSerial(optString(object, "serial"));
            card.setNumber(optString(object, "number"));
        } catch (Exception e) {
            e.printStackTrace();
            card = null;
        }
        return card;
    }

    public static List<Voucher> parseList(JSONObject result) {
        List<Voucher> list = null;
        if (result == null || TextUtils.isEmpty("" + result)) {
            return list;
        }

        try {
            JSONArray jsonArray = result.getJSONArray("data");
            // A present but empty array skips the loop and gives an empty VoucherList with no raw
            // JSON stored.
            if (jsonArray != null && jsonArray.length() != 0) {
                int dataLen = jsonArray.length();
                // The later cast to VoucherList is valid only because list is created here as one;
                // the raw JSON stored is the whole reply, not just the data array.
                list = new VoucherList();
                for (int i = 0; i < dataLen; i++) {
                    // getJSONObject throws when an element is not an object. The catch then
                    // replaces the whole result with an empty list and drops vouchers already
                    // parsed, so [{...}, 5] gives zero vouchers.
                    list.add(parse(jsonArray.getJSONObject(i)));
                }
                ((VoucherList) list).setRawJson(result.toString());
            } else {
                list = new VoucherList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = new VoucherList();
        }

        return list;
    }

    public static List<Voucher> parseInfoList(JSONObject result) {
        List<Voucher> list = null;
        if (result == null || TextUtils.isEmpty("" + result)) {
            return list;
        }

        try {
            // getJSONObject throws when data is missing or is not an object, so that case reaches
            // the catch and gives an empty list.
            JSONObject data = result.getJSONObject("data");
            if (data == null) {
                list = new VoucherList();
                return list;
            }

            // Elements are handled as in parseList, but the array is looked up one level deeper,
            // under data.info.
            JSONArray jsonArray = data.getJSONArray("info");
            if (jsonArray != null && jsonArray.length() != 0) {
                int dataLen = jsonArray.length();
                list = new VoucherList();
                for (int i = 0; i < dataLen; i++) {
                    list.add(parse(jsonArray.getJSONObject(i)));
                }
                ((VoucherList) list).setRawJson(result.toString());
            } else {
                list = new VoucherList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = new VoucherList();
        }

        return list;
    }

    /**
     * On Android, getString turns non-string values into text, so a numeric face_value of 50
     * becomes "50". Only a missing key or a null object gives the empty string.
     */
    private static String optString(JSONObject object, String key) {
        try {
            if (object == null) {
                return "";
            }
            return object.getString(key);
        } catch (JSONException e) {
        }
        return "";
    }

    public String getGetTime() {
        return getTime;
    }
}
