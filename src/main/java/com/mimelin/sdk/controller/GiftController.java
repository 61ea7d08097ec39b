/*
 * Fetches and claims gift packs over HTTP and keeps a local record of claimed gifts. The list and
 * claim requests go through ApiClient against SdkConfig.HTTPS_DOMAIN. The claim request is signed
 * from the current session's user id, the configured game id and a seconds timestamp. The regional
 * claim goes through HttpProxy with a URL built by TWUrlManager. compareGiftList may rewrite
 * MessageGiftStore from a card list, isAnyGiftNotGet reads the shared AppContext.giftCards, and
 * every server answer reaches the caller asynchronously through its callback or listener.
 */
package com.mimelin.sdk.controller;

import com.mimelin.sdk.utils.config.TWUrlManager;
import com.mimelin.sdk.utils.config.MimeLinApiListener;
import com.iqiyi.gamesdk.welfare.gift.CardResult;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.iqiyi.gamesdk.utils.network.HttpListener;
import android.content.Context;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.usercenter.model.ApiResult;
import com.iqiyi.gamesdk.usercenter.model.GameInfo;
import com.iqiyi.gamesdk.usercenter.model.GameInfo.CardInfo;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyi.gamesdk.utils.database.MessageGiftStore;
import com.mimelin.account.AppConfig;
import com.mimelin.account.AppContext;
import com.iqiyi.gamesdk.utils.network.StringCallback;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.common.CommonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GiftController {

    private static GiftController instance = null;

    /**
     * The instance is created on the first call and returned on every later one; with the
     * constructor private, this is the only way to obtain one.
     */
    public static GiftController getInstance() {
        if (instance == null) {
            instance = new GiftController();
        }
        return instance;
    }

    private GiftController() {

    }

    /**
     * Asks for the gift pack list of gameid for the given authcookie and uid, with the taohao flag
     * fixed to "1"; a null callback makes the reply be dropped.
     */
    public static void getGiftFromHttp(final Context context, final String gameid, final String authcookie, final String uid, final ResultCallback<GameInfo> callback) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("game_id", gameid);
        query.put("authcookie", authcookie);
        query.put("uid", uid);
        query.put("taohao", "1");
        ApiClient.create(SdkConfig.HTTPS_DOMAIN)
                .withService()
                .get("ver2/api_sidebar/gamepackslist_commonrule", query, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        if (callback != null) {
                            callback.onApiError(error);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        if (callback != null) {
                            // A parse failure is wrapped and sent to onApiError, and so is any
                            // exception thrown inside onResult itself, so one reply can reach both
                            // methods.
                            try {
                                callback.onResult(GameInfo.fromJson(data));
                            } catch (Exception e) {
                                callback.onApiError(ApiExceptions.wrap(e));
                            }
                        }
                    }
                });
    }


    /**
     * get packages from server
     */
    public void getCardFromServer(final Context context, final String packageid, final String captcha, String channel, final StringCallback<ApiResult> callback) {
        // Seconds since the epoch, e.g. 12345678 ms becomes "12345". The same string goes into
        // both maps, so the signed timestamp matches the one sent.
        String curtime = String.valueOf(System.currentTimeMillis() / 1000);
        // Needs a logged-in session, since both the user id and the auth cookie below are read
        // from it.
        String user_id = AccountManager.getInstance().getUserSession().getUserId();
        String game_id = AppConfig.getInstance().getGameId();
        // qiangdan is used only as input to the signature. It carries the key entry, which is not
        // sent in the query, and leaves out captcha, authcookie, s_id and mac_id.
        Map<String, String> qiangdan = new HashMap<>();
        qiangdan.put("card_id", packageid);
        qiangdan.put("user_id", user_id);
        qiangdan.put("game_id", game_id);
        qiangdan.put("timestamp", curtime);
        qiangdan.put("key", "SIGN_KEY_PLACEHOLDER");

        Map<String, String> query = new HashMap<String, String>();
        query.put("card_id", packageid);
        query.put("game_id", game_id);
        query.put("authcookie", AccountManager.getInstance().getUserSession().getAuthCookie());
        query.put("user_id", user_id);
        query.put("captcha", captcha);
        query.put("s_id", AppContext.sid);
        query.put("timestamp", curtime);
        // Signed over qiangdan, so changing card_id, user_id, game_id or timestamp in one map and
        // not the other breaks the match between signature and query.
        query.put("sign", CommonUtils2.buildSignedQuery(qiangdan));
        query.put("mac_id", DeviceInfo.getQiyiId(context));

        ApiClient.create(SdkConfig.HTTPS_DOMAIN).withService()
                .get("ver2/api_sidebar/getpacks_commonrule", query, new ApiCallback<JSONObject>() {
                    @Override
                    public void onApiError(ApiExceptions.ApiException error) {
                        if (callback != null) {
                            // Only the error's message text reaches the caller.
                            callback.onFailure(error.message);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        if (callback != null) {
                            // Parsing is not wrapped in a try block here, so an exception from
                            // ApiResult.fromJson is not turned into onFailure.
                            ApiResult mResult = ApiResult.fromJson(data);
                            callback.onSuccess(mResult);
                        }
                    }
                });
    }

    /**
     * compare two gift lists; if a card flagged in the first list is not flagged
     * in the second one, the stored gift cards are replaced with the first list
     */
    public void compareGiftList(Context context, List<CardInfo> oldCardList, List<CardInfo> currentCardList) {
        // Each list keeps only the cards whose flag equals "1", ignoring case, so every flag must
        // be non-null.
        List<CardInfo> cardList1 = new ArrayList<CardInfo>();
        List<CardInfo> cardList2 = new ArrayList<CardInfo>();
        for (int i = 0; i < oldCardList.size(); i++) {
            CardInfo cardInfo = oldCardList.get(i);
            if (cardInfo.getFlag().equalsIgnoreCase("1")) {
                cardList1.add(cardInfo);
            }
        }
        for (int i = 0; i < currentCardList.size(); i++) {
            CardInfo cardInfo = currentCardList.get(i);
            if (cardInfo.getFlag().equalsIgnoreCase("1")) {
                cardList2.add(cardInfo);
            }
        }
        // Card ids are compared ignoring case, and a card in cardList1 is removed as soon as it
        // matches a flagged current card.
        for (int i = 0; i < cardList2.size(); i++) {
            for (int j = 0; j < cardList1.size(); j++) {
                if (cardList1.get(j).getCardId().equalsIgnoreCase(cardList2.get(i).getCardId())) {
                    cardList1.remove(j);
                }
            }
        }

        // Example: old holds card A flagged "1" and current holds A with flag "0". A stays in
        // cardList1, so the store is cleared and refilled with all of oldCardList, unflagged cards
        // included. If cardList1 ends up empty, the store is left as it was.
        if (cardList1.size() > 0) {
            MessageGiftStore.getInstance(context).clearGiftCards();
            MessageGiftStore.getInstance(context).insertGiftCards(oldCardList);
        }
    }

    /**
     * True when some card in AppContext.giftCards has a flag other than "1", a taohao other than
     * "1" and a remaining count above zero, e.g. flag "0", taohao "0", remainNum "3". Any
     * exception, such as a null field or a non-numeric count, is printed and gives false, even if
     * a later card would qualify.
     */
    public static boolean isAnyGiftNotGet() {
        try {
            if (AppContext.giftCards == null) {
                return false;
            }
            if (AppContext.giftCards.size() > 0) {
                for (CardInfo info : AppContext.giftCards) {
                    if(!info.getFlag().equalsIgnoreCase("1") 
                    		&& !info.getTaohao().equalsIgnoreCase("1")){
                        if(Integer.valueOf(info.getRemainNum()) > 0) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Claims a regional gift: the gift id, verify key and taohao status go in TWUrlManager's claim
     * URL, and the answer is read as a CardResult.
     */
    public static void getTWCardFromServer(Context context, String gift_id, String verify_key, String taohao_status,
                                           final MimeLinApiListener<CardResult> listener) {
        // The listener is called with no null check, so callers must pass one. A failure text from
        // HttpProxy reaches loadFailed unchanged.
        String url = TWUrlManager.getGiftUrl(gift_id, verify_key, taohao_status);
        HttpProxy.get(context, url, null, new HttpListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                listener.loadFinish(CardResult.getCardResultFromJSONObject(response));
            }

            @Override
            public void onFail(String msg) {
                listener.loadFailed(msg);
            }
        });
    }
}
