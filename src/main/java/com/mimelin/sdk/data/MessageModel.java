/*
 * Wraps three GET calls on SdkConfig.sdkApiUrl through ApiClient with service, each reporting to a
 * DataCallback. The two list calls share requestList and differ only in their params. loadMessages
 * uses the caller's user id and authcookie with SdkConfig.MESSAGE_POSITION_ID. loadPaymentMessages
 * reads the user id from the current session and uses position "2". API errors pass their message
 * to onFailure, and an unusable reply gives onFailure with an empty string.
 */
package com.mimelin.sdk.data;

import android.content.Context;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.DataCallback;
import com.iqiyi.gamesdk.entity.Message2;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Message centre calls: the user's message list, the payment page's messages, and marking a
 * message read. Lists are parsed by Message2.parseList (status 1 is success).
 */
public class MessageModel {

	private static final String MSG_LIST = "message/api/msglist";
	private static final String MSG_READ = "message/api/msgread";
	/**
	 * Position id sent by loadPaymentMessages.
	 */
	private static final String PAYMENT_POSITION = "2";

	public void loadMessages(Context context, String userId, String authcookie, final DataCallback<List<Message2>> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", AppConfig.getInstance().getGameId());
		params.put("user_id", userId);
		params.put("authcookie", authcookie);
		params.put("position", String.valueOf(SdkConfig.MESSAGE_POSITION_ID));
		requestList(params, callback);
	}

	public static void loadPaymentMessages(final DataCallback<List<Message2>> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", AppConfig.getInstance().getGameId());
		// getUserSession() is dereferenced directly, so a session must exist when this runs;
		// markRead relies on it in the same way.
		params.put("user_id", AccountManager.getInstance().getUserSession().getUid());
		params.put("position", PAYMENT_POSITION);
		requestList(params, callback);
	}

	/**
	 * Succeeds only on status 0.
	 */
	public void markRead(Context context, String msgId, String positionId, final DataCallback<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", AppConfig.getInstance().getGameId());
		params.put("user_id", AccountManager.getInstance().getUserSession().getUid());
		params.put("msg_id", msgId);
		params.put("position", positionId);
		ApiClient.create(SdkConfig.sdkApiUrl).withService().get(MSG_READ, params, new ApiCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject json) {
				// A null reply, or a missing status that reads as the -1 default, goes to
				// onFailure with an empty message.
				if (json != null && json.optInt("status", -1) == 0) {
					callback.onSuccess(json);
				} else {
					callback.onFailure("");
				}
			}

			@Override
			public void onApiError(ApiExceptions.ApiException e) {
				callback.onFailure(e.message);
			}
		});
	}

	/**
	 * Shared by both list loads, so their success and failure handling is identical.
	 */
	private static void requestList(Map<String, String> params, final DataCallback<List<Message2>> callback) {
		ApiClient.create(SdkConfig.sdkApiUrl).withService().get(MSG_LIST, params, new ApiCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject json) {
				List<Message2> list = Message2.parseList(json);
				// Only a null from parseList counts as failure; an empty list still goes to
				// onSuccess.
				if (list == null) {
					callback.onFailure("");
				} else {
					callback.onSuccess(list);
				}
			}

			@Override
			public void onApiError(ApiExceptions.ApiException e) {
				callback.onFailure(e.message);
			}
		});
	}
}
