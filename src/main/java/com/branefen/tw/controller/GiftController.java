/*
 * Fetches the gift list and claims gift cards over HTTP through HttpProxy, turning each JSON
 * response into a GiftModel or CardResult and handing it to the caller's listener. It also
 * compares server and local copies of the card list, rewriting the local gift table when the
 * server shows claimed cards the local copy lacks. A separate check scans the shared
 * SlidebarGlobleData.allGiftList for a gift that can still be claimed. Only compareGiftList needs
 * the getInstance singleton; the other methods are static.
 */
package com.branefen.tw.controller;

import android.content.Context;

import com.iqiyi.gamesdk.listener.GiftModeListener;
import com.iqiyi.gamesdk.utils.database.DBController;
import com.iqiyi.gamesdk.utils.network.HttpListener;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.iqiyi.gamesdk.welfare.gift.CardResult;
import com.iqiyi.gamesdk.welfare.gift.GiftModel;
import com.mimelin.library.model.SlidebarGlobleData;
import com.mimelin.sdk.utils.config.MimeLinApiListener;
import com.mimelin.sdk.utils.config.TWUrlManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GiftController{
    private static GiftController instance = null;
    public static GiftController getInstance() {
        if(instance == null) {
            instance = new GiftController();
        }
        return instance;
    }
    private GiftController() {

    }

    /**
     * 从网络获取礼包列表
     * @param context
     * @param httpListener
     */
    public static void getTWGiftFromHttp(Context context, final GiftModeListener<GiftModel> httpListener) {
        // The URL comes entirely from TWUrlManager; no request parameters are passed, hence the
        // null argument.
        String url = TWUrlManager.getCheckGiftUrl();
        HttpProxy.get(context, url,null,new HttpListener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                // A parse failure reaches the caller as onFail with the exception's message
                // instead of escaping the HTTP callback; an exception thrown by the caller's own
                // onSuccess is routed to onFail as well.
                try{
                    httpListener.onSuccess(GiftModel.getGiftDetailFromJsonObject(response));
                }catch(Exception e){
                    httpListener.onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String msg) {
                httpListener.onFail(msg);
            }
        });
    }

    /**
     * 领取礼包
     * @param context
     * @param gift_id
     * @param verify_key
     * @param taohao_status
     * @param listener
     */
    public static void getTWCardFromServer(Context context, String gift_id, String verify_key, String taohao_status,
                                           final MimeLinApiListener<CardResult> listener) {
        String url = TWUrlManager.getGiftUrl(gift_id, verify_key, taohao_status);
        HttpProxy.get(context,url,null, new HttpListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // The parsed CardResult goes to loadFinish whatever it contains; only a transport
                // failure reaches loadFailed.
                CardResult mCardResult = CardResult.getCardResultFromJSONObject(response);
                listener.loadFinish(mCardResult);
            }

            @Override
            public void onFail(String msg) {
                listener.loadFailed(msg);
            }
        });
    }

    /**
     * 对比礼包列表
     * @param newCards
     */
    public void compareGiftList(Context context, List<GiftModel.Card> newCards, List<GiftModel.Card> oldCards){
        // Both lists, and every card's FLAG, must be non-null, or the loops below throw
        // NullPointerException.
        List<GiftModel.Card> tempHasGetNetList = new ArrayList<GiftModel.Card>();
        List<GiftModel.Card> tempHasGetLocalList = new ArrayList<GiftModel.Card>();
        for(int i=0; i<newCards.size(); i++){
            GiftModel.Card gift = newCards.get(i);
            if (gift.getFLAG().equalsIgnoreCase("1")) {
                tempHasGetNetList.add(gift);
            }
        }
        for(int i=0; i<oldCards.size(); i++){
            GiftModel.Card gift = oldCards.get(i);
            if (gift.getFLAG().equalsIgnoreCase("1")) {
                tempHasGetLocalList.add(gift);
            }
        }
        // Removes from the server subset every card whose CARD_ID matches a flagged local card,
        // case-insensitively. Example: server-flagged {A, B} and local-flagged {A} leave {B}.
        for(int i=0; i<tempHasGetLocalList.size(); i++){
            for(int k=0; k< tempHasGetNetList.size(); k++){
                if(tempHasGetNetList.get(k).getCARD_ID().equalsIgnoreCase(tempHasGetLocalList.get(i).getCARD_ID())){
                    tempHasGetNetList.remove(k);
                }
            }
        }
        // The table is cleared and refilled with the whole newCards list, not just the differing
        // cards; if nothing remains, the local table is left untouched even when other fields
        // differ.
        if(tempHasGetNetList.size() > 0){
            DBController.getInstance(context).clearGiftTable();
            DBController.getInstance(context).insertGiftList(newCards);
        }
    }

    /**
     * 判断是否有未领取的礼包
     * @return
     */
    public static boolean isAnyGiftNotGet() {
        boolean isAnyGiftNotGet = false;
        try {
            // The list is shared static state; a null or empty list yields false.
            if (SlidebarGlobleData.allGiftList != null && SlidebarGlobleData.allGiftList.size() > 0) {
                for (GiftModel.Card item : SlidebarGlobleData.allGiftList) {
                    // A card counts only if FLAG is not "1", TAO_HAO is not "1" and REMAIN_NUM
                    // parses above 0. For example FLAG "0", TAO_HAO "0", REMAIN_NUM "5" gives true
                    // and stops the scan.
                    if(item.getFLAG().equalsIgnoreCase("1")){
                        continue;
                    }
                    if(item.getTAO_HAO().equalsIgnoreCase("1")){
                        continue;
                    }
                    if(Integer.valueOf(item.getREMAIN_NUM()) <= 0){
                        continue;
                    }
                    isAnyGiftNotGet = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAnyGiftNotGet;
    }
}
