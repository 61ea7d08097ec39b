/*
 * Keeps the signed-in user's profile, game-VIP status and balances in one lazily created instance
 * and refreshes them from two services. fetchUserInfo sends a signed request for the current uid,
 * copies the reply data into the fields through parseUserInfo and passes the reply to the
 * callback. fetchBookingValid asks the passport service whether the session's auth cookie is still
 * valid and sets AccountManager's logged-in flag from the answer, clearing it on every failure
 * path. getVipTypeCode and getAuthState turn stored fields into codes for callers.
 */
package com.mimelin.account;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.SuccessCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.common.CommonUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionInfo {
    private static SessionInfo instance;

    public static SessionInfo getInstance() {
        // The null check is unsynchronized; the single instance holds only if the first call is
        // not made from two threads at once.
        if (instance == null) {
            instance = new SessionInfo();
        }
        return instance;
    }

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

    public String getQibeiAvailableNumber() {
        return qibeiAvailableNumber;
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

    public String getAuthState() {
        return passportCode;
    }

    public String getVipTypeCode() {
        // Maps the stored strings to a code. is_game_vip other than "1", including null, gives
        // "1". A VIP with game_vip_type "1" gives "2", type "2" gives "3", and any other type
        // gives "".
        return "1".equals(getGameVip()) ? ("1".equals(getGameVipType()) ? "2" : "2".equals(getGameVipType()) ? "3" : "") : "1";
    }

    public void fetchUserInfo(final SuccessCallback<HttpResponseEntity> callback) {
        // Reads uid from AccountManager's current session, so a session must exist before this
        // call.
        String uid = AccountManager.getInstance().getUserSession().getUid();
        Map<String, String> params = new HashMap<>();
        params.put("source", "11");
        params.put("uid", uid);
        // sign_key is only in params while signing: the signature covers source, uid and the key.
        // The key is then removed so it is never sent, and sign takes its place. A fixed key is
        // used when a config file is present, otherwise appHashB.
        if (SdkConfig.getInstance().hasConfigFile()) {
            params.put("sign_key", "1234567890");
        } else {
            params.put("sign_key", SdkConfig.appHashB);
        }
        String sign = CommonUtils2.buildSignedQuery(params);
        params.remove("sign_key");
        params.put("sign", sign);
        ApiClient.create(SdkConfig.appsHost).withService().get(SdkConfig.userInfoPath2, params, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    HttpResponseEntity<JSONObject> response = new HttpResponseEntity<>();
                    // Both code and msg must be present; if either is missing, the catch reports
                    // failure 1001.
                    String code = json.getString("code");
                    String msg = json.getString("msg");
                    response.setCode(code);
                    response.setMsg(msg);
                    // Only code "200" with data is a success. parseUserInfo runs before the
                    // callback, so the callback already sees the updated fields.
                    if ("200".equals(code)) {
                        JSONObject data = json.getJSONObject("data");
                        if (data != null) {
                            parseUserInfo(data);
                            response.setData(data);
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        } else if (callback != null) {
                            callback.onFailure(new ApiExceptions.ApiException(new Throwable(msg), 1001));
                        }
                    } else if (callback != null) {
                        // A non-200 code is reported with the server's msg and the same 1001 used
                        // for malformed replies.
                        callback.onFailure(new ApiExceptions.ApiException(new Throwable(msg), 1001));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(new ApiExceptions.ApiException(e, 1001));
                    }
                }
            }

            @Override
            public void onApiError(ApiExceptions.ApiException exception) {
                if (callback != null) {
                    callback.onFailure(exception);
                }
            }
        });
    }

    /**
     * Despite the name, this checks account validity, not a booking. It sends the session's auth
     * cookie with platform and agent ids, and its result drives AccountManager.setLoggedIn.
     */
    public void fetchBookingValid(final SuccessCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("agenttype", SdkConfig.channelCode72);
        params.put("ptid", SdkConfig.platformId);
        params.put("type", "1");
        String authcookie = AccountManager.getInstance().getUserSession().getAuthCookie();
        params.put("authcookie", authcookie);
        ApiClient.create(SdkConfig.passportHttpsHost).withService().get(SdkConfig.accountInfoPath, params, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    String msg = json.getString("msg");
                    String code = json.getString("code");
                    // On "A00000", valid "1" marks the user logged in and any other value logs
                    // them out. The raw valid string goes to the callback.
                    if ("A00000".equals(code)) {
                        JSONObject data = json.getJSONObject("data");
                        if (data != null) {
                            String valid = data.getString("valid");
                            AccountManager.getInstance().setLoggedIn(parseBoolean(valid));
                            if (callback != null) {
                                callback.onSuccess(valid);
                            }
                        } else {
                            AccountManager.getInstance().setLoggedIn(false);
                            if (callback != null) {
                                callback.onFailure(new ApiExceptions.ApiException(new Throwable(msg), 1001));
                            }
                        }
                    } else {
                        // A non-success code clears the login and is reported as 1009, distinct
                        // from the 1001 used for malformed replies.
                        AccountManager.getInstance().setLoggedIn(false);
                        if (callback != null) {
                            callback.onFailure(new ApiExceptions.ApiException(new Throwable(msg), 1009));
                        }
                    }
                } catch (JSONException e) {
                    AccountManager.getInstance().setLoggedIn(false);
                    if (callback != null) {
                        callback.onFailure(new ApiExceptions.ApiException(e, 1001));
                    }
                }
            }

            @Override
            public void onApiError(ApiExceptions.ApiException exception) {
                // Network failure also clears the login before the callback, so a transient error
                // leaves the user marked logged out.
                AccountManager.getInstance().setLoggedIn(false);
                if (callback != null) {
                    callback.onFailure(exception);
                }
            }
        });
    }

    /**
     * Fields are set in order, and the first missing key stops the rest. The exception is only
     * printed, so fetchUserInfo still reports success with a partly updated instance.
     */
    public void parseUserInfo(JSONObject json) {
        try {
            setUid(json.getString("uid"));
            setSuid(json.getString("suid"));
            setGameVip(json.getString("is_game_vip"));
            setGameVipType(json.getString("game_vip_type"));
            setGameVipStartTime(json.getString("game_vip_start_time"));
            setGameVipEndTime(json.getString("game_vip_end_time"));
            setGameVipRechargedStatus(json.getString("game_vip_recharged_status"));
            setQibeiAvailableNumber(json.getString("qibei_available_number"));
            setQibeiNoExpireNumber(json.getString("qibei_no_expire_number"));
            setQibeiCmExpireNumber(json.getString("qibei_cm_expire_number"));
            setQibeiNmExpireNumber(json.getString("qibei_nm_expire_number"));
            setQibeiFrozenNumber(json.getString("qibei_frozen_number"));
            setPassportCode(json.getString("passport_code"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only "1" is true; null, "0" and "true" are all false.
     */
    private boolean parseBoolean(String str) {
        return "1".equals(str);
    }
}
