/*
 * Holds game-level settings for the running game in one lazily created instance and fills some of
 * them from the server. fetchGameInfo loads the name, qipu id, type and op mode and group; when
 * authorization is required, it also loads the trial-play flag, type and minutes.
 * queryBookingStatus sends a signed checkUserBooked request and stores the booking flag. It reads
 * the stored gameId, so setGameId must run first. Several getters use other names: getAppId and
 * getUserKey return gameId, getSource returns packageChannel, and the getLimit methods return the
 * trial-play ints.
 */
package com.mimelin.account;

import com.iqiyi.gamesdk.callback.SuccessCallback;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.utils.sign.SignUtil;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    private static AppConfig instance;

    private AppConfig() {
    }

    /**
     * The null check is unsynchronized, so a single instance is only guaranteed when the first
     * call comes from one thread at a time.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    private String gameId;
    private String userId;
    private String gameIcon;
    private String gameBanner;
    private String gameDesc;
    private String channelId;
    private String gameType;
    private String gameName;
    private String qipuId;
    private String hasBooked;
    private String opMode;
    private String opGroup;
    private String serverId;
    private String devServerId;
    private String roleId;
    private String packageChannel;
    private String channels;
    private String customData;
    private String payAdSource;
    private String productType;
    private String environment;

    /**
     * Trial-play values stay 0 on a fresh instance until fetchGameInfo stores them under need_auth
     * "1"; they are read back through getLimitMode, getLimitType and getLimitMinutes.
     */
    private int tryPlayFlag;
    private int tryPlayType;
    private int tryPlayTime;

    public String getGameId() {
        return gameId;
    }

    public String getAppId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getGameBanner() {
        return gameBanner;
    }

    public void setGameBanner(String gameBanner) {
        this.gameBanner = gameBanner;
    }

    public String getGameDesc() {
        return gameDesc;
    }

    public void setGameDesc(String gameDesc) {
        this.gameDesc = gameDesc;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getQipuId() {
        return qipuId;
    }

    public void setQipuId(String qipuId) {
        this.qipuId = qipuId;
    }

    public String getHasBooked() {
        return hasBooked;
    }

    public void setHasBooked(String hasBooked) {
        this.hasBooked = hasBooked;
    }

    public String getOpMode() {
        return opMode;
    }

    public void setOpMode(String opMode) {
        this.opMode = opMode;
    }

    public String getOpGroup() {
        return opGroup;
    }

    public void setOpGroup(String opGroup) {
        this.opGroup = opGroup;
    }

    public void setTryPlayFlag(int tryPlayFlag) {
        this.tryPlayFlag = tryPlayFlag;
    }

    /**
     * Boxed from an int, so it is never null; 0 can mean either not yet fetched or a server value
     * of 0.
     */
    public Integer getLimitMode() {
        return tryPlayFlag;
    }

    public void setTryPlayType(int tryPlayType) {
        this.tryPlayType = tryPlayType;
    }

    public Integer getLimitType() {
        return tryPlayType;
    }

    public void setTryPlayTime(int tryPlayTime) {
        this.tryPlayTime = tryPlayTime;
    }

    public Integer getLimitMinutes() {
        return tryPlayTime;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getDevServerId() {
        return devServerId;
    }

    public void setDevServerId(String devServerId) {
        this.devServerId = devServerId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getSource() {
        return packageChannel;
    }

    public void setPackageChannel(String packageChannel) {
        this.packageChannel = packageChannel;
    }

    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public String getCustomData() {
        return customData;
    }

    public String getPayAdSource() {
        return payAdSource;
    }

    public String getProductType() {
        return productType;
    }

    public String getEnvironment() {
        return environment;
    }

    /**
     * The key of this game's trial record on the device; the trial is kept per game, whoever
     * signs in.
     */
    public String getUserKey() {
        return gameId;
    }

    /**
     * Fetches game.info for gameId and stores the result. All parsing sits inside the callback
     * null check, so with a null callback nothing is stored. When ret is not "200",
     * onSuccess(false) is called.
     */
    public void fetchGameInfo(String gameId, final SuccessCallback<Boolean> callback) {
        // The id sent is the gameId argument, not the stored field, and type is fixed at "1".
        Map<String, String> params = new HashMap<>();
        params.put("id", gameId);
        params.put("type", "1");
        ApiClient.create(SdkConfig.gameApiHost2).withService().get("ver2/production/game.info", params, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (callback != null) {
                    try {
                        // A missing ret throws JSONException, which leads to the catch and
                        // onSuccess(false).
                        String ret = json.getString("ret");
                        if ("200".equals(ret)) {
                            JSONObject data = json.getJSONObject("data");
                            if (data != null) {
                                // Each getString throws if its key is missing. Fields set before
                                // that key keep their new values, later ones keep their old
                                // values, and the callback gets false.
                                setGameName(data.getString("game_name"));
                                setQipuId(data.getString("qipu_id"));
                                setGameType(data.getString("game_type"));
                                setOpMode(data.getString("op_mode"));
                                setOpGroup(data.getString("op_group"));

                                // Trial-play values arrive as strings, for example "30" becomes
                                // 30. They are only replaced when need_auth is "1"; otherwise the
                                // previous values remain.
                                if (data.getString("need_auth").equals("1")) {
                                    setTryPlayFlag(Integer.valueOf(data.getString("is_try_play")).intValue());
                                    setTryPlayType(Integer.valueOf(data.getString("try_play_type")).intValue());
                                    setTryPlayTime(Integer.valueOf(data.getString("try_play_time")).intValue());
                                }
                            }
                            // true means ret was "200" and the fields were stored.
                            callback.onSuccess(true);
                        } else {
                            callback.onSuccess(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onSuccess(false);
                    }
                }
            }

            @Override
            public void onApiError(ApiExceptions.ApiException exception) {
                // Transport and API errors go to onFailure rather than onSuccess(false), which
                // lets callers tell them apart from a rejected or malformed reply.
                if (callback != null) {
                    callback.onFailure(exception);
                }
            }
        });
    }

    /**
     * Asks whether the user has booked this game and stores the first info entry's num as the
     * booking status. The game id must be set before this call, since it is sent as game_id.
     */
    public void queryBookingStatus(String session, final SuccessCallback<Boolean> callback) {
        // fr, user_id (the session argument), game_id and ifname make up the signed set.
        Map<String, String> params = new HashMap<>();
        params.put("fr", "17");
        params.put("user_id", session);
        params.put("game_id", getGameId());
        params.put("ifname", "checkUserBooked");
        // The signature is computed with separator "|" and appHashA before sign itself is added.
        // Any param put after this line would be sent but not signed.
        String sign = SignUtil.sign(params, "|", SdkConfig.appHashA);
        params.put("sign", sign);
        ApiClient.create(SdkConfig.gameApiHost2).withService().get("ver2/common/", params, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // A null body returns without calling the callback at all.
                if (json != null) {
                    try {
                        String ret = json.getString("ret");
                        if ("200".equals(ret)) {
                            JSONObject data = json.getJSONObject("data");
                            JSONArray info = data.getJSONArray("info");
                            // An empty info array reports false and leaves it unchanged.
                            if ((info == null) || (info.length() == 0)) {
                                if (callback != null) {
                                    callback.onSuccess(false);
                                }
                                return;
                            }
                            if (0 < info.length()) {
                                // Only the first entry is read; its num string, such as "1", is
                                // stored as given, and later entries are ignored.
                                JSONObject item = info.getJSONObject(0);

                                String num = item.getString("num");
                                setHasBooked(num);
                            }
                            if (callback != null) {
                                // true reports that hasBooked was refreshed, not that the user has
                                // booked; read getHasBooked for that.
                                callback.onSuccess(true);
                            }
                        } else if (callback != null) {
                            callback.onSuccess(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onSuccess(false);
                        }
                    }
                }
            }

            @Override
            public void onApiError(ApiExceptions.ApiException exception) {
                // Set before onFailure so the callback already sees the new value.
                setHasBooked("2");
                if (callback != null) {
                    callback.onFailure(exception);
                }
            }
        });
    }
}
