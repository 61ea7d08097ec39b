/*
 * Loads the signed-in user's special offer card on demand. load asks SessionInfo for the user
 * info, takes the card object out of its data and hands the callback a newly parsed card, or null
 * when there is none. Fetch failures pass straight through to onApiError. Every field is a string
 * copied as the server sent it, and nothing is kept between calls.
 */
package com.mimelin.sdk.data;

import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.callback.SuccessCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.mimelin.account.SessionInfo;

import org.json.JSONObject;

/**
 * The special offer VIP card of the signed-in user, which the VIP upsell list puts first. It is
 * read from the user's VIP info that SessionInfo.fetchUserInfo loads, under "special_offer_card"
 * in its data, with the product keys of VipProduct.
 */
public class SpecialOfferCard {
	/**
	 * Created lazily by getInstance. The cards that load reports are separate objects built by
	 * parse, so this instance's own fields stay null.
	 */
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
		SessionInfo.getInstance().fetchUserInfo(new SuccessCallback<HttpResponseEntity>() {
			@Override
			public void onSuccess(HttpResponseEntity response) {
				// The cast expects getData to hold a JSONObject. optJSONObject gives null when the
				// key is missing or holds something other than an object, and that null becomes
				// the no-card result.
				JSONObject card = ((JSONObject) response.getData()).optJSONObject("special_offer_card");
				callback.onResult(card == null ? null : parse(card));
			}

			@Override
			public void onFailure(ApiExceptions.ApiException exception) {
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
		// optString turns a missing key into an empty string, so the getters return empty text
		// rather than null for absent fields. For example, {"id":"p1"} gives productId "p1" and
		// every other field empty. is_discount is kept as text, not as a boolean.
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
