/*
 * Turns a game JSON object into a GameInfo with string fields and a list of CardInfo entries read
 * from PACKS_LIST. fromJson reads each top-level key through optString, which gives "" for a
 * missing key, then hands the array to CardInfo.parsePacks, which builds one CardInfo per object
 * entry through parseCard. A missing PACKS_LIST or a null input makes fromJson return null, while
 * a bad entry inside the array is only skipped. CardInfo also offers alias accessors that read or
 * write the same fields under other names.
 */
package com.iqiyi.gamesdk.usercenter.model;

import com.iqiyi.gamesdk.log.LogStub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameInfo {

	/**
	 * Log tag used when fromJson or parsePacks logs a caught exception's message.
	 */
	private static final String TAG= GameInfo.class.getSimpleName();
	
	public String gameId;
	public String gameName;
	public String gameClass;
	public String gameSize;
	public String gameDescShort;
	public String bbsId;
	public String gameIcon;
	public String gameDownload;
	public String gameHash;
	public String gameFlag;
	public List<CardInfo> packs;

	public static GameInfo fromJson(JSONObject json) {
		// The string keys cannot fail because optString swallows JSONException; only the
		// PACKS_LIST lookup can throw, and then the whole object is dropped. A null json also ends
		// there: every field becomes "", then json.getJSONArray throws NullPointerException, which
		// is caught below.
		GameInfo info = new GameInfo();
		try {
			info.setGameId(optString(json, "GAME_ID"));
			info.setGameName(optString(json, "GAME_NAME"));
			info.setGameClass(optString(json, "GAME_CLASS"));
			info.setGameSize(optString(json, "GAME_SIZE"));
			info.setGameDescShort(optString(json, "GAME_DESC_SHORT"));
			// Keys are matched case-sensitively, so these lowercase names must match the reply
			// exactly, unlike the uppercase keys around them.
			info.setBbsId(optString(json, "bbs_id"));
			info.setGameIcon(optString(json, "GAME_ICON"));
			info.setGameDownload(optString(json, "game_download"));
			info.setGameHash(optString(json, "game_hash"));
			info.setGameFlag(optString(json, "GAME_FLAG"));
			
			// CardInfo is an inner class, so parsePacks needs an instance tied to info; this
			// CardInfo serves only that call and is not stored.
			info.setPacks(info.new CardInfo().parsePacks(json.getJSONArray("PACKS_LIST")));
		} catch (Exception e) {
			e.printStackTrace();
			LogStub.logMessage(TAG, e.getMessage());
			// A failed parse is signalled to callers by null, not by a partly filled object.
			info = null;
		}
		return info;
	}

	/**
	 * Gives "" instead of throwing when the key is absent or json is null, so a missing key never
	 * produces null.
	 */
	private static String optString(JSONObject json, String name) {
		String result = "";
		try {
			result = (json == null) ? "" : json.getString(name);
		} catch (JSONException e) {
		}
		return result;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGameClass() {
		return gameClass;
	}

	public void setGameClass(String gameClass) {
		this.gameClass = gameClass;
	}

	public String getGameSize() {
		return gameSize;
	}

	public void setGameSize(String gameSize) {
		this.gameSize = gameSize;
	}

	public String getGameDescShort() {
		return gameDescShort;
	}

	public void setGameDescShort(String gameDescShort) {
		this.gameDescShort = gameDescShort;
	}

	public String getBbsId() {
		return bbsId;
	}

	public void setBbsId(String bbsId) {
		this.bbsId = bbsId;
	}

	public String getGameIcon() {
		return gameIcon;
	}

	public void setGameIcon(String gameIcon) {
		this.gameIcon = gameIcon;
	}

	public String getGameDownload() {
		return gameDownload;
	}

	public void setGameDownload(String gameDownload) {
		this.gameDownload = gameDownload;
	}

	public String getGameHash() {
		return gameHash;
	}

	public void setGameHash(String gameHash) {
		this.gameHash = gameHash;
	}

	public String getGameFlag() {
		return gameFlag;
	}

	public void setGameFlag(String gameFlag) {
		this.gameFlag = gameFlag;
	}

	public List<CardInfo> getPacks() {
		return packs;
	}

	public void setPacks(List<CardInfo> packs) {
		this.packs = packs;
	}

	/**
	 * One entry of PACKS_LIST, holding each value as the string read from the reply.
	 */
	public class CardInfo {
		String cardClass;
		String cardName;
		String cardId;
		String totalNum;
		String remainNum;
		String tplContents;
		String useMethod;
		String flag;
		String cardNumber;
		String isMobileMsg;
		String showCaptcha;
		String taohaoStatus;
		String isNormalCard;
		String taohao;
		
		/**
		 * Returns null for a null array and otherwise a list that can be shorter than the array.
		 * Example: [{...}, 3, {...}] yields two cards, because optJSONObject returns null for the
		 * number and that null entry is not added.
		 */
		private List<CardInfo> parsePacks(JSONArray packs){
			List<CardInfo> cards = null;
			if(packs!=null){
				cards = new ArrayList<GameInfo.CardInfo>();
				for(int i = 0; i < packs.length(); i++){
					try {
						CardInfo CardInfo = parseCard(packs.optJSONObject(i));
						if(CardInfo!=null){
							cards.add(CardInfo);
						}
					} catch (Exception e) {
						// A failure in one entry is logged and skipped, so the remaining entries
						// are still read.
						e.printStackTrace();
						LogStub.logMessage(TAG , e.getMessage());
					}
				}
			}
			return cards;
		}
		
		/**
		 * Builds a fresh CardInfo in which absent keys become ""; a null json yields null, which
		 * parsePacks drops.
		 */
		private CardInfo parseCard(JSONObject json) {
			CardInfo info = null;
			if(json!=null){
				info = new CardInfo();
				info.setCardClass(optString(json, "CARD_CLASS"));
				info.setCardId(optString(json, "CARD_ID"));
				info.setCardName(optString(json, "CARD_NAME"));
				info.setCardNumber(optString(json, "CARD_NUMBER"));
				info.setFlag(optString(json, "FLAG"));
				info.setIsMobileMsg(optString(json, "IS_MOBILE_MSG"));
				info.setRemainNum(optString(json, "REMAIN_NUM"));
				info.setShowCaptcha(optString(json, "SHOW_CAPTCHA"));
				info.setTotalNum(optString(json, "TOTAL_NUM"));
				info.setTplContents(optString(json, "TPL_CONTENTS"));
				info.setUseMethod(optString(json, "USE_METHOD"));
				info.setTaohaoStatus(optString(json, "TAOHAO_STATUS"));
				info.setIsNormalCard(optString(json, "IS_NORMAL_CARD"));
				info.setTaohao(optString(json, "TAOHAO"));
			}
			return info;
		}

		public String getCardClass() {
			return cardClass;
		}

		/** Same value as getCardClass. */
		public String getCardType() {
			return cardClass;
		}

		/** Same value as getCardName. */
		public String getName() {
			return cardName;
		}

		/** Same value as getCardId. */
		public String getId() {
			return cardId;
		}

		/** Same value as getCardNumber: the code of a card already got. */
		public String getCode() {
			return cardNumber;
		}

		/** Same as setCardNumber. */
		public void setCode(String code) {
			this.cardNumber = code;
		}

		/** Same value as getTplContents. */
		public String getDescription() {
			return tplContents;
		}

		/** Same value as getUseMethod. */
		public String getValidity() {
			return useMethod;
		}

		/** Same value as getIsMobileMsg: "1" when getting the card needs a bound phone. */
		public String getNeedBindPhone() {
			return isMobileMsg;
		}

		/** Same value as getShowCaptcha: "1" when getting the card needs a verification. */
		public String getNeedVerify() {
			return showCaptcha;
		}

		/** Same as setFlag: "1" marks the card as got. */
		public void setGotFlag(String flag) {
			this.flag = flag;
		}

		public void setCardClass(String cardClass) {
			this.cardClass = cardClass;
		}

		public String getTaohao() {
			return taohao;
		}

		public void setTaohao(String taohao) {
			this.taohao = taohao;
		}

		public String getTaohaoStatus() {
			return taohaoStatus;
		}

		public void setTaohaoStatus(String taohaoStatus) {
			this.taohaoStatus = taohaoStatus;
		}

		/**
		 * Follows the same rule as GameInfo.optString: "" for a null object or a missing key.
		 */
		private String optString(JSONObject json, String name) {
			String result = "";
			try {
				result = (json == null) ? "" : json.getString(name);
			} catch (JSONException e) {
			}
			return result;
		}

		public String getIsMobileMsg() {
			return isMobileMsg;
		}

		public void setIsMobileMsg(String isMobileMsg) {
			this.isMobileMsg = isMobileMsg;
		}

		public String getShowCaptcha() {
			return showCaptcha;
		}

		public void setShowCaptcha(String showCaptcha) {
			this.showCaptcha = showCaptcha;
		}

		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

		public String getUseMethod() {
			return useMethod;
		}

		public void setUseMethod(String useMethod) {
			this.useMethod = useMethod;
		}

		public String getCardName() {
			return cardName;
		}

		public void setCardName(String cardName) {
			this.cardName = cardName;
		}

		public String getCardId() {
			return cardId;
		}

		public void setCardId(String cardId) {
			this.cardId = cardId;
		}

		public String getTotalNum() {
			return totalNum;
		}

		public void setTotalNum(String totalNum) {
			this.totalNum = totalNum;
		}

		public String getRemainNum() {
			return remainNum;
		}

		public void setRemainNum(String remainNum) {
			this.remainNum = remainNum;
		}

		public String getTplContents() {
			return tplContents;
		}

		public void setTplContents(String tplContents) {
			this.tplContents = tplContents;
		}

		public String getCardNumber() {
			return cardNumber;
		}

		public void setCardNumber(String cardNumber) {
			this.cardNumber = cardNumber;
		}

		public String getIsNormalCard() {
			return isNormalCard;
		}

		public void setIsNormalCard(String isNormalCard) {
			this.isNormalCard = isNormalCard;
		}

	}
}
