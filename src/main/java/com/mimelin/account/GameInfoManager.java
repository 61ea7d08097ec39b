/*
 * Keeps one process-wide record of the current game's details and fills parts of it from the game
 * server. fetchGameInfo looks a game up by package name and copies its name, qipu id, type, op
 * mode and op group into the fields. checkBooking asks whether a user has booked the game and
 * stores the returned num in gameCode. Both requests reply through a ResultCallback<Boolean>, so
 * fields they write change only after the reply arrives. checkBooking reads gameId, which neither
 * request writes, so setGameId must run before it.
 */
package com.mimelin.account;

import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.utils.sign.SignUtil;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every caller that goes through getInstance reads and writes this same set of fields.
 */
public class GameInfoManager {

    /**
     * Created on the first getInstance call and reused by every later one.
     */
    private static GameInfoManager instance;

    /**
     * Set only through setGameId; checkBooking sends it as game_id, so if it was never set the map
     * holds null for that entry.
     */
    private String gameId;
    private String gameDesc;
    private String gameIcon;
    private String gameVersion;
    private String gameStatus;
    private String gameCategory;
    private String gameName;

    private String qipuId;
    private String gameType;

    private String opMode;
    private String opGroup;

    /**
     * 游戏预约相关
     */
    private String gameCode;

    private GameInfoManager() {
    }

    /**
     * Builds the instance lazily: the first call creates it, and later calls return the same
     * object.
     */
    public static GameInfoManager getInstance() {
        if (instance == null)
            instance = new GameInfoManager();
        return instance;
    }


    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameDesc() {
        return gameDesc;
    }

    public void setGameDesc(String gameDesc) {
        this.gameDesc = gameDesc;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getGameStatus() {
        return gameStatus;
    }

    public void setGameStatus(String gameStatus) {
        this.gameStatus = gameStatus;
    }

    public String getGameCategory() {
        return gameCategory;
    }

    public void setGameCategory(String gameCategory) {
        this.gameCategory = gameCategory;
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

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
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

    /**
     * 获取游戏信息，每执行一次都更新为当前最新游戏的信息
     *
     * @param packageName
     * @param callback
     */
    public void fetchGameInfo(String packageName, final ResultCallback<Boolean> callback) {
        // The lookup is keyed by package name with type fixed to "1", not by gameId.
        Map<String, String> params = new HashMap<>();
        params.put("id", packageName);
        params.put("type", "1");
        // ApiClient delivers the reply to the anonymous callback and nothing here waits for it, so
        // fetchGameInfo returns before any field is set.
        ApiClient.create(SdkConfig.GAME_SERVER).withService().get("ver2/production/game.info", params, new ApiCallback<JSONObject>() {
            @Override
            public void onApiError(ApiExceptions.ApiException error) {
                if (callback != null)
                    callback.onApiError(error);
            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // Parsing sits inside this check, so with a null callback the reply is ignored
                    // and no field is updated.
                    if (callback != null) {
                        String code = json.getString("ret");
                        // Fields change only when ret is "200"; any other ret leaves them as they
                        // were and reports false.
                        if ("200".equals(code)) {
                            JSONObject data = json.getJSONObject("data");
                            if (data != null) {
                                // getString throws when a key is missing, so a reply lacking
                                // op_mode keeps the name, qipu id and type already set here and
                                // then reports false from the catch.
                                setGameName(data.getString("game_name"));
                                setQipuId(data.getString("qipu_id"));
                                setGameType(data.getString("game_type"));
                                setOpMode(data.getString("op_mode"));
                                setOpGroup(data.getString("op_group"));
                            }
                            callback.onResult(true);
                        } else {
                            callback.onResult(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(false);
                }
            }
        });
    }

    public void checkBooking(final String userId, final ResultCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("fr", "17");
        params.put("user_id", userId);
        // Read from gameId at call time; a later setGameId does not change a request already sent.
        params.put("game_id", getGameId());
        params.put("ifname", "checkUserBooked");
        // The sign call runs before its own result is put, so only the four entries above form the
        // signed input.
        params.put("sign", SignUtil.sign(params, "|", SdkConfig.BOOKING_SIGN_KEY));
        ApiClient.create(SdkConfig.GAME_SERVER).withService().get("ver2/common/", params, new ApiCallback<JSONObject>() {
            @Override
            public void onApiError(ApiExceptions.ApiException error) {
                // A network failure still overwrites gameCode with "2" before the error is passed
                // on, so the earlier value is lost even though no reply arrived.
                setGameCode("2");
                if (callback != null)
                    callback.onApiError(error);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // A null reply ends here without calling the callback at all.
                if (json != null) {
                    try {
                        String code = json.getString("ret");

                        if ("200".equals(code)) {
                            JSONObject jsonObject = json.getJSONObject("data");
                            JSONArray jsonInfo = jsonObject.getJSONArray("info");
                            // Only the first entry of info is read, and its num replaces gameCode;
                            // an empty info array reports false and leaves gameCode unchanged.
                            if (jsonInfo != null && jsonInfo.length() != 0) {
                                // 只取第一条记录的 num
                                if (0 < jsonInfo.length()) {
                                    JSONObject object = jsonInfo.getJSONObject(0);
                                    String cloudGameCode = object.getString("num");
                                    setGameCode(cloudGameCode);
                                }
                                if (callback != null)
                                    callback.onResult(true);
                            } else {
                                if (callback != null)
                                    callback.onResult(false);
                            }
                        } else {
                            if (callback != null)
                                callback.onResult(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null)
                            callback.onResult(false);
                    }
                }
            }
        });
    }
}
