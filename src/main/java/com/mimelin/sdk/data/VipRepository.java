/*
 * Fetches the game's VIP icon URLs and keeps the last good pair in the singleton. fetchVipIcon
 * signs the request parameters, calls the VIP server and stores the icon URLs only when the reply
 * reports success with a data object, then passes the raw reply on. The getters read whatever the
 * latest success left, and null before any success.
 */
package com.mimelin.sdk.data;

import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.utils.common.CommonUtils2;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's VIP icon on the "about VIP" page. The signed call to the VIP server (signed as
 * SessionInfo.fetchUserInfo signs) answers ret, msg and, when ret is "200", data with the HD and
 * SD icon URLs, which are kept for getHdIconUrl and getSdIconUrl.
 */
public class VipRepository {
	static VipRepository instance;

	public static VipRepository getInstance() {
		if (instance == null) {
			instance = new VipRepository();
		}
		return instance;
	}

	private String hdIconUrl;
	private String sdIconUrl;

	/**
	 * Hands the whole response to the callback; the caller reads ret and msg.
	 */
	public void fetchVipIcon(final ResultCallback<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("source", "11");
		params.put("game_id", AppConfig.getInstance().getGameId());
		if (SdkConfig.getInstance().hasConfigFile()) {
			params.put("sign_key", "1234567890");
		} else {
			params.put("sign_key", SdkConfig.VIP_SIGN_KEY);
		}
		// The sign is computed while sign_key is among the parameters. sign_key is then removed
		// and only sign is sent, so the key does not go out with the request. Which key is used
		// follows SdkConfig's test mode.
		String sign = CommonUtils2.buildSignedQuery(params);
		params.remove("sign_key");
		params.put("sign", sign);
		ApiClient.create(SdkConfig.VIP_SERVER).withService().get(SdkConfig.VIP_ICON_PATH, params, new ApiCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject json) {
				// A reply without ret "200", or without a data object, leaves the earlier URLs in
				// place rather than clearing them.
				if ("200".equals(json.optString("ret"))) {
					JSONObject data = json.optJSONObject("data");
					if (data != null) {
						hdIconUrl = data.optString("hd_icon");
						sdIconUrl = data.optString("sd_icon");
					}
				}
				// Called for every parsed reply, whether or not it reported success.
				callback.onResult(json);
			}

			@Override
			public void onApiError(ApiExceptions.ApiException exception) {
				callback.onApiError(exception);
			}
		});
	}

	public String getHdIconUrl() {
		return hdIconUrl;
	}

	public String getSdIconUrl() {
		return sdIconUrl;
	}
}
