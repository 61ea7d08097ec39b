/*
 * Caches the signed-in player's game membership and qibei balances in one shared object and
 * refreshes them from the membership server. fetchUserInfo signs a request for the current
 * account's uid and, on code "200", hands the data object to parseUserInfo, which copies each
 * field in; getMemberLevel then derives a level from the stored membership flag and type.
 * fetchValidity checks the current auth cookie against the passport server and records the answer
 * as the account's logged-in flag. Both requests act on whichever user AccountManager holds at
 * call time.
 */
package com.mimelin.account;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.iqiyi.gamesdk.utils.sign.SignUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 玩家信息数据的统一管理
 */
public class UserInfoManager {

    private String uid;
    private String suid;
    private String gameVip;
    private String gameVipType;
    private String gameVipStartTime;
    private String gameVipEndTime;
    private String gameVipRechargedStatus;
    private String qibeiAvailableNumber;
    private String qibeiNoExpireNumber;
    private String qibeiCmExpireNumber;
    private String qibeiNmExpireNumber;
    private String qibeiFrozenNumber;
    private String passportCode;

    /**
     * Created by the first getInstance call; later calls return the same object.
     */
    private static UserInfoManager instance;

    public static UserInfoManager getInstance() {
        if (instance == null)
            instance = new UserInfoManager();
        return instance;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public String getGameVip() {
        return gameVip;
    }

    public void setGameVip(String gameVip) {
        this.gameVip = gameVip;
    }

    public String getGameVipType() {
        return gameVipType;
    }

    public void setGameVipType(String gameVipType) {
        this.gameVipType = gameVipType;
    }

    public void setGameVipStartTime(String gameVipStartTime) {
        this.gameVipStartTime = gameVipStartTime;
    }

    public String getGameVipEndTime() {
        return gameVipEndTime;
    }

    public void setGameVipEndTime(String gameVipEndTime) {
        this.gameVipEndTime = gameVipEndTime;
    }

    public String getGameVipRechargedStatus() {
        return gameVipRechargedStatus;
    }

    public void setGameVipRechargedStatus(String gameVipRechargedStatus) {
        this.gameVipRechargedStatus = gameVipRechargedStatus;
    }

    public void setQibeiAvailableNumber(String qibeiAvailableNumber) {
        this.qibeiAvailableNumber = qibeiAvailableNumber;
    }

    public void setQibeiNoExpireNumber(String qibeiNoExpireNumber) {
        this.qibeiNoExpireNumber = qibeiNoExpireNumber;
    }

    public void setQibeiCmExpireNumber(String qibeiCmExpireNumber) {
        this.qibeiCmExpireNumber = qibeiCmExpireNumber;
    }

    public void setQibeiNmExpireNumber(String qibeiNmExpireNumber) {
        this.qibeiNmExpireNumber = qibeiNmExpireNumber;
    }

    public void setQibeiFrozenNumber(String qibeiFrozenNumber) {
        this.qibeiFrozenNumber = qibeiFrozenNumber;
    }

    public void setPassportCode(String passportCode) {
        this.passportCode = passportCode;
    }

    /**
     * Maps the stored flags to a level string: is_game_vip "1" with type "1" gives "3", with type
     * "2" gives "2", and with any other type gives ""; any is_game_vip other than "1", null
     * included, gives "1". For example gameVip "0" with type "1" still gives "1", since the type
     * is read only for members.
     */
    public String getMemberLevel() {
        String memberLevel = "";
        if ("1".equals(getGameVip())) {
            if ("1".equals(getGameVipType())) {
                memberLevel = "3";
            } else if ("2".equals(getGameVipType())) {
                memberLevel = "2";
            }
        } else {
            memberLevel = "1";
        }
        return memberLevel;
    }


    public void fetchUserInfo(final ResultCallback<HttpResponseEntity> callback) {
        // The uid comes from AccountManager at call time, not from the uid field that
        // parseUserInfo fills.
        String uid = AccountManager.getInstance().getCurrentUser().getUid();
        Map<String, String> params = new HashMap<>();
        params.put("source", "11");
        params.put("uid", uid);
        // Test mode signs with a fixed literal key instead of VIP_SIGN_KEY.
        if (SdkConfig.getInstance().isTestMode())
            params.put("sign_key", "1234567890");
        else
            params.put("sign_key", SdkConfig.VIP_SIGN_KEY);
        // The key sits in the map while signing and is removed right after, so it shapes the sign
        // value but is never sent; removing it first would drop it from the signed input, and
        // skipping the remove would send it as a parameter.
        String signStr = SignUtil.sign(params);
        params.remove("sign_key");
        params.put("sign", signStr);
        ApiClient.create(SdkConfig.VIP_SERVER).withService().get(SdkConfig.VIP_INFO_PATH, params, new ApiCallback<JSONObject>() {
            @Override
            public void onApiError(ApiExceptions.ApiException error) {
                if (callback != null)
                    callback.onApiError(error);
            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // The result carries only code and msg; the data goes into this manager's
                    // fields, so callers read it through the getters after onResult.
                    HttpResponseEntity<JSONObject> result = new HttpResponseEntity<>();
                    String code = json.getString("code");
                    String msg = json.getString("msg");
                    result.setCode(code);
                    result.setMsg(msg);
                    // Any code other than "200" is reported as an ApiException with code 1001
                    // carrying msg, the same code used for a missing data object and for a parse
                    // error, so callers cannot tell these apart by code.
                    if ("200".equals(code)) {
                        JSONObject data = json.getJSONObject("data");
                        //获取不为空的数据
                        if (data != null) {
                            // parseUserInfo catches its own JSONException, so a missing field
                            // stops the copy partway yet the callback still gets a success result.
                            parseUserInfo(data);
                            if (callback != null)
                                callback.onResult(result);
                        } else {
                            if (callback != null)
                                callback.onApiError(new ApiExceptions.ApiException(new Throwable(msg), 1001));
                        }
                    } else {
                        if (callback != null)
                            callback.onApiError(new ApiExceptions.ApiException(new Throwable(msg), 1001));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onApiError(new ApiExceptions.ApiException(e, 1001));
                }
            }
        });
    }

    public void fetchValidity(final ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("agenttype", SdkConfig.AGENT_TYPE);
        params.put("ptid", SdkConfig.platformId);
        params.put("type", "1");
        // The auth cookie comes from the current user at call time.
        params.put("authcookie", AccountManager.getInstance().getCurrentUser().getAuthCookie());
        // The logged-in flag is cleared before sending, so it reads false while the check is
        // pending and stays false on every path except a successful reply.
        AccountManager.getInstance().setLoggedIn(false);
        ApiClient.create(SdkConfig.PASSPORT_SERVER).withService().get(SdkConfig.VALIDITY_PATH, params, new ApiCallback<JSONObject>() {
            @Override
            public void onApiError(ApiExceptions.ApiException error) {
                AccountManager.getInstance().setLoggedIn(false);
                if (callback != null)
                    callback.onApiError(error);
            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    String msg = json.getString("msg");
                    String code = json.getString("code");
                    if ("A00000".equals(code)) {
                        JSONObject data = json.getJSONObject("data");
                        //获取不为空的数据
                        if (data != null) {
                            String valid = data.getString("valid");
                            // The flag is true only when valid is "1", but the callback gets the
                            // raw valid string either way; for example "0" sets the flag false and
                            // still arrives through onResult.
                            AccountManager.getInstance().setLoggedIn(isEnabled(valid));
                            if (callback != null)
                                callback.onResult(valid);
                        } else {
                            AccountManager.getInstance().setLoggedIn(false);
                            if (callback != null)
                                callback.onApiError(new ApiExceptions.ApiException(new Throwable(msg), 1001));
                        }
                    } else {
                        // A code other than "A00000" is the only failure reported as 1009; a
                        // missing data object and a parse error both use 1001.
                        AccountManager.getInstance().setLoggedIn(false);
                        if (callback != null)
                            callback.onApiError(new ApiExceptions.ApiException(new Throwable(msg), 1009));
                    }
                } catch (JSONException e) {
                    AccountManager.getInstance().setLoggedIn(false);
                    if (callback != null)
                        callback.onApiError(new ApiExceptions.ApiException(e, 1001));
                }
            }
        });
    }

    /**
     * Copies the data object's fields in a fixed order starting at uid. When getString throws,
     * every setter before the missing key has already run and the rest keep their old values; for
     * example a missing game_vip_type sets uid, suid and gameVip, so getMemberLevel then pairs the
     * new flag with the old type. The exception is printed and not passed on.
     */
    public void parseUserInfo(JSONObject data) {
        try {
            setUid(data.getString("uid"));
            setSuid(data.getString("suid"));
            setGameVip(data.getString("is_game_vip"));
            setGameVipType(data.getString("game_vip_type"));
            setGameVipStartTime(data.getString("game_vip_start_time"));
            setGameVipEndTime(data.getString("game_vip_end_time"));
            setGameVipRechargedStatus(data.getString("game_vip_recharged_status"));
            setQibeiAvailableNumber(data.getString("qibei_available_number"));
            setQibeiNoExpireNumber(data.getString("qibei_no_expire_number"));
            setQibeiCmExpireNumber(data.getString("qibei_cm_expire_number"));
            setQibeiNmExpireNumber(data.getString("qibei_nm_expire_number"));
            setQibeiFrozenNumber(data.getString("qibei_frozen_number"));
            setPassportCode(data.getString("passport_code"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for exactly "1"; null and any other string give false.
     */
    private boolean isEnabled(String str) {
        return "1".equals(str) ? true : false;
    }
}
