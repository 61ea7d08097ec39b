package com.mimelin.sdk.data;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.mimelin.sdk.utils.common.CommonUtils2;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The special offer VIP card of the signed-in user, which the VIP upsell list puts first. It is
 * read from the user's VIP info (the same signed call as SessionInfo.fetchUserInfo), under
 * "special_offer_card" in its data, with the product keys of VipProduct.
 */
public class SpecialOfferCard {
	static SpecialOfferCard instance;

	public static SpecialOfferCard getInstance() {
		if (instance == null) {
			instance = new SpecialOfferCard();
		}
		return instance;
	}

	private String productId;
	private String name;
	private String vipType;
	private String expireDays;
	private String originalPrice;
	private String discountPrice;
	private String discounted;

	/**
	 * Reports the card, or null when the user has none. A code other than "200" or a JSON error
	 * reaches onApiError with 1001.
	 */
	public void load(final ResultCallback<SpecialOfferCard> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("source", "11");
		params.put("uid", AccountManager.getInstance().getUserSession().getUid());
		if (SdkConfig.getInstance().hasConfigFile()) {
			params.put("sign_key", "1234567890");
		} else {
			params.put("sign_key", SdkConfig.VIP_SIGN_KEY);
		}
		String sign = CommonUtils2.buildSignedQuery(params);
		params.remove("sign_key");
		params.put("sign", sign);
		ApiClient.create(SdkConfig.VIP_SERVER).withService().get(SdkConfig.VIP_INFO_PATH, params, new ApiCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					if (!"200".equals(json.getString("code"))) {
						callback.onApiError(new ApiExceptions.ApiException(new Throwable(json.optString("msg")), 1001));
						return;
					}
					JSONObject card = json.getJSONObject("data").optJSONObject("special_offer_card");
					callback.onResult(card == null ? null : parse(card));
				} catch (JSONException e) {
					callback.onApiError(new ApiExceptions.ApiException(e, 1001));
				}
			}

			@Override
			public void onApiError(ApiExceptions.ApiException exception) {
				callback.onApiError(exception);
			}
		});
	}

	private static SpecialOfferCard parse(JSONObject json) {
		SpecialOfferCard card = new SpecialOfferCard();
		card.productId = json.optString("id");
		card.name = json.optString("name");
		card.vipType = json.optString("vip_type");
		card.expireDays = json.optString("expire_days");
		card.originalPrice = json.optString("original_price");
		card.discountPrice = json.optString("discount_price");
		card.discounted = json.optString("is_discount");
		return card;
	}

	public String getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public String getVipType() {
		return vipType;
	}

	public String getExpireDays() {
		return expireDays;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public String getDiscounted() {
		return discounted;
	}
}
