/*
 * Holds a gift redemption result (message, status and code) parsed from JSON by the static
 * factory. The factory returns null for null or empty input, or when any of the three fields
 * cannot be read.
 */
package com.iqiyi.gamesdk.welfare.gift;

import com.iqiyi.gamesdk.utils.common.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换完礼包以后返回的数据结果
 */
public class CardResult {

    String msg;    //提示语
    int status;    //兑换码状态
    String code;   //兑换码
    public static CardResult getCardResultFromJSONObject(JSONObject data) {
        CardResult mResult;
        try {
            if (data == null || StringUtils2.isEmpty(data+"")){
                return null;
            }
            mResult = new CardResult();
            // A missing or mistyped key throws JSONException, so the whole result becomes null
            // rather than partly filled.
            mResult.setCode(data.getString("code"));
            mResult.setMsg(data.getString("msg"));
            mResult.setStatus(data.getInt("status"));
            return mResult;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String cardCode) {
        this.code = cardCode;
    }
}
