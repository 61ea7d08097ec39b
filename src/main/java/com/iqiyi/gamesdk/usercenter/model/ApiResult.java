/*
 * Wraps the code, msg and status fields of a service reply in one object.
 */
package com.iqiyi.gamesdk.usercenter.model;

import com.iqiyi.gamesdk.utils.common.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult {

    String code;
    String msg;
    int status;

    /**
     * All three keys are required: a missing or mistyped one throws JSONException, which is
     * printed and turns the result into null, so callers get either a full ApiResult or null. A
     * null json also gives null.
     */
    public static ApiResult fromJson(JSONObject json){
        ApiResult result = null;
        try {
            if(json!=null && !StringUtils2.isEmpty(json + "")){
                result = new ApiResult();
                result.setCode(json.getString("code"));
                result.setMsg(json.getString("msg"));
                result.setStatus(json.getInt("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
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

    public void setCode(String code) {
        this.code = code;
    }
}
