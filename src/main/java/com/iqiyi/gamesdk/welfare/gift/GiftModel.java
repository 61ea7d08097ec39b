/*
 * Parses a game's gift-pack JSON into a GiftModel holding game text fields and a list of inner
 * Card objects. The static factory reads each game field through a lenient helper that yields an
 * empty string for missing keys. It then builds the card list from "PACKS_LIST" through Card's
 * private parsers, which skip unusable entries. A missing or non-array "PACKS_LIST", a null input
 * or any other exception makes the factory return null, so callers must null-check its result.
 */
package com.iqiyi.gamesdk.welfare.gift;

import com.iqiyi.gamesdk.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftModel {

    /**
     * Log tag for parse failures, taken from the class's simple name.
     */
    private static final String Tag = GiftModel.class.getSimpleName();

    /**
     * Game fields are public and also reachable through getters and setters; each is named after
     * its JSON key.
     */
    public String GAME_ID;
    public String GAME_NAME;
    public String GAME_CLASS;
    public String GAME_SIZE;
    public String GAME_DESC_SHORT;
    public String bbs_id;
    public String GAME_ICON;
    public String game_download;
    public String game_hash;
    public String GAME_FLAG;

    //卡的内容
    public List<Card> PACKS_LIST;

    /**
     * Returns null on failure instead of a partial model; each string field defaults to an empty
     * string when its key is absent.
     */
    public static GiftModel getGiftDetailFromJsonObject(JSONObject data) {
        GiftModel mGiftDetail = new GiftModel();
        try {
            mGiftDetail.setGame_id(getStringFromO(data, "GAME_ID"));
            mGiftDetail.setGame_name(getStringFromO(data, "GAME_NAME"));
            mGiftDetail.setGame_class(getStringFromO(data, "GAME_CLASS"));
            mGiftDetail.setGame_size(getStringFromO(data, "GAME_SIZE"));
            mGiftDetail.setGame_short_desc(getStringFromO(data, "GAME_DESC_SHORT"));
            mGiftDetail.setBbs_id(getStringFromO(data, "bbs_id"));
            // The icon value is stored through setPic_dir, so it is read back with getPic_dir.
            mGiftDetail.setPic_dir(getStringFromO(data, "GAME_ICON"));
            mGiftDetail.setGame_download(getStringFromO(data, "game_download"));
            mGiftDetail.setGame_hash(getStringFromO(data, "game_hash"));
            mGiftDetail.setGAME_FLAG(getStringFromO(data, "GAME_FLAG"));
            // Card is an inner class, so a throwaway Card bound to this model is created only to
            // call its private parser, and its own fields stay unset. getJSONArray throws when the
            // key is missing or not an array, and the catch below turns that into a null model.
            mGiftDetail.setCARD_LIST(mGiftDetail.new Card().getCardListFromJSONArray(data.getJSONArray("PACKS_LIST")));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(Tag, e.getMessage());
            // Discards the partly filled model so callers never receive half-parsed data.
            mGiftDetail =null;
        }
        return mGiftDetail;
    }
    /**
     * Inner class: each Card carries an implicit reference to its enclosing GiftModel, so cards
     * parsed by the factory all share the model being built.
     */
    public class Card{
        String CARD_ID;
        String CARD_NAME;
        /**
         * Counts are kept as strings exactly as read; nothing here parses them as numbers.
         */
        String TOTAL_NUM;
        String REMAIN_NUM;
        String USE_METHOD;
        String TPL_CONTENTS;
        String CARD_NUMBER;
        String FLAG;

        String IS_MOBILE_MSG;
        String SHOW_CAPTCHA;
        String TAO_HAO;
        String IS_NORMAL_CARD;
        String TAOHAO_STATUS;
        /**
         * Returns null for a null array. Otherwise it keeps only entries that are JSON objects,
         * since optJSONObject yields null for the rest: [{...}, 5, {...}] gives two cards.
         */
        private List<Card> getCardListFromJSONArray(JSONArray jArry){
            List<Card> list_card;
            if (jArry != null) {
                list_card = new ArrayList<Card>();
                for (int idx = 0, nArry = jArry.length(); idx < nArry; idx++) {
                    try {
                        // The per-element catch lets one failing entry be logged and skipped
                        // without losing the rest.
                        Card mCard = getCardFromJSONobject(jArry.optJSONObject(idx));
                        if(mCard != null){
                            list_card.add(mCard);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(Tag, e.getMessage());
                    }
                }
            } else {
                list_card = null;
            }
            return list_card;
        }
        /**
         * Returns null for a null object; otherwise every field is read leniently, so missing keys
         * leave empty strings instead of throwing.
         */
        private Card getCardFromJSONobject(JSONObject o){
            Card mCard;
            if (o != null) {
                // This new Card is bound to the same GiftModel as the Card doing the parsing.
                mCard = new Card();
                mCard.setCARD_ID(getStringFromO(o, "CARD_ID"));
                mCard.setCARD_NAME(getStringFromO(o, "CARD_NAME"));
                mCard.setCARD_NUMBER(getStringFromO(o, "CARD_NUMBER"));
                mCard.setFLAG(getStringFromO(o, "FLAG"));
                mCard.setIS_MOBILE_MSG(getStringFromO(o, "IS_MOBILE_MSG"));
                mCard.setREMAIN_NUM(getStringFromO(o, "REMAIN_NUM"));
                mCard.setSHOW_CAPTCHA(getStringFromO(o, "SHOW_CAPTCHA"));
                mCard.setTOTAL_NUM(getStringFromO(o, "TOTAL_NUM"));
                mCard.setTPL_CONTENTS(getStringFromO(o, "TPL_CONTENTS"));
                mCard.setUSE_METHOD(getStringFromO(o, "USE_METHOD"));
                mCard.setTAOHAO_STATUS(getStringFromO(o, "TAOHAO_STATUS"));
                mCard.setIS_NORMAL_CARD(getStringFromO(o, "IS_NORMAL_CARD"));
                // The JSON key here is "TAOHAO", without the underscore used by the field.
                mCard.setTAO_HAO(getStringFromO(o, "TAOHAO"));
                return mCard;
            }else {
                return null;
            }
        }

        public String getTAO_HAO() {
            return TAO_HAO;
        }

        public void setTAO_HAO(String TAO_HAO) {
            this.TAO_HAO = TAO_HAO;
        }

        public String getTAOHAO_STATUS() {
            return TAOHAO_STATUS;
        }

        public void setTAOHAO_STATUS(String TAOHAO_STATUS) {
            this.TAOHAO_STATUS = TAOHAO_STATUS;
        }

        /**
         * Yields an empty string when the object is null or getString throws JSONException, such
         * as for an absent key.
         */
        private String getStringFromO(JSONObject o, String s) {
            String tv = "";
            try {
                tv = o == null ? "" : o.getString(s);
            } catch (JSONException e) {
            }
            return tv;
        }

        public String getIS_MOBILE_MSG() {
            return IS_MOBILE_MSG;
        }

        public void setIS_MOBILE_MSG(String IS_MOBILE_MSG) {
            this.IS_MOBILE_MSG = IS_MOBILE_MSG;
        }

        public String getSHOW_CAPTCHA() {
            return SHOW_CAPTCHA;
        }

        public void setSHOW_CAPTCHA(String SHOW_CAPTCHA) {
            this.SHOW_CAPTCHA = SHOW_CAPTCHA;
        }

        public String getFLAG() {
            return FLAG;
        }

        public void setFLAG(String FLAG) {
            this.FLAG = FLAG;
        }

        public String getUSE_METHOD() {
            return USE_METHOD;
        }

        public void setUSE_METHOD(String USE_METHOD) {
            this.USE_METHOD = USE_METHOD;
        }

        public String getCARD_NAME() {
            return CARD_NAME;
        }

        public void setCARD_NAME(String CARD_NAME) {
            this.CARD_NAME = CARD_NAME;
        }

        public String getCARD_ID() {
            return CARD_ID;
        }

        public void setCARD_ID(String CARD_ID) {
            this.CARD_ID = CARD_ID;
        }

        public String getTOTAL_NUM() {
            return TOTAL_NUM;
        }

        public void setTOTAL_NUM(String TOTAL_NUM) {
            this.TOTAL_NUM = TOTAL_NUM;
        }

        public String getREMAIN_NUM() {
            return REMAIN_NUM;
        }

        public void setREMAIN_NUM(String REMAIN_NUM) {
            this.REMAIN_NUM = REMAIN_NUM;
        }

        public String getTPL_CONTENTS() {
            return TPL_CONTENTS;
        }

        public void setTPL_CONTENTS(String TPL_CONTENTS) {
            this.TPL_CONTENTS = TPL_CONTENTS;
        }

        public String getCARD_NUMBER() {
            return CARD_NUMBER;
        }

        public void setCARD_NUMBER(String CARD_NUMBER) {
            this.CARD_NUMBER = CARD_NUMBER;
        }

        public String getIS_NORMAL_CARD() {
            return IS_NORMAL_CARD;
        }

        public void setIS_NORMAL_CARD(String IS_NORMAL_CARD) {
            this.IS_NORMAL_CARD = IS_NORMAL_CARD;
        }
    }

    /**
     * Same lenient lookup used by the factory for game fields: a null object or a JSONException
     * gives an empty string.
     */
    private static String getStringFromO(JSONObject o, String s) {
        String tv = "";
        try {
            tv = o == null ? "" : o.getString(s);
        } catch (JSONException e) {
        }
        return tv;
    }


    public String getGame_id() {
        return GAME_ID;
    }

    public void setGame_id(String GAME_ID) {
        this.GAME_ID = GAME_ID;
    }

    public String getGame_name() {
        return GAME_NAME;
    }

    public void setGame_name(String GAME_NAME) {
        this.GAME_NAME = GAME_NAME;
    }

    public String getGame_class() {
        return GAME_CLASS;
    }

    public void setGame_class(String GAME_CLASS) {
        this.GAME_CLASS = GAME_CLASS;
    }

    public String getGame_size() {
        return GAME_SIZE;
    }

    public void setGame_size(String GAME_SIZE) {
        this.GAME_SIZE = GAME_SIZE;
    }

    public String getGame_short_desc() {
        return GAME_DESC_SHORT;
    }

    public void setGame_short_desc(String GAME_DESC_SHORT) {
        this.GAME_DESC_SHORT = GAME_DESC_SHORT;
    }

    public String getBbs_id() {
        return bbs_id;
    }

    public void setBbs_id(String bbs_id) {
        this.bbs_id = bbs_id;
    }

    /**
     * Returns the value stored from the "GAME_ICON" key.
     */
    public String getPic_dir() {
        return GAME_ICON;
    }

    public void setPic_dir(String GAME_ICON) {
        this.GAME_ICON = GAME_ICON;
    }

    public String getGame_download() {
        return game_download;
    }

    public void setGame_download(String game_download) {
        this.game_download = game_download;
    }

    public String getGame_hash() {
        return game_hash;
    }

    public void setGame_hash(String game_hash) {
        this.game_hash = game_hash;
    }

    public String getGAME_FLAG() {
        return GAME_FLAG;
    }

    public void setGAME_FLAG(String GAME_FLAG) {
        this.GAME_FLAG = GAME_FLAG;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this model's card list; it
     * is null if never set.
     */
    public List<Card> getCARD_LIST() {
        return PACKS_LIST;
    }

    /**
     * Stores the given list as PACKS_LIST without copying it.
     */
    public void setCARD_LIST(List<Card> CARD_LIST) {
        this.PACKS_LIST = CARD_LIST;
    }
}
