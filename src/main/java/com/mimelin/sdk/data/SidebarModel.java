/*
 * Fetches sidebar data for a game id from the SDK servers and hands each result to a caller's
 * Callback. onSuccess receives the usable data and onFailure receives an error text.
 * fetchSidebarMenu is static and stores the raw menu JSON through SlideBarController instead of
 * returning it. fetchFid returns one string from its response. fetchPositionElements turns a list
 * of position elements into MenuItem objects and keeps only the ones switched on. Every method
 * answers from inside the network library's callback, so results arrive after the method has
 * returned.
 */
package com.mimelin.sdk.data;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.gamesdk.log.LogStub;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.iqiyi.gamesdk.utils.network.HttpUtil;
import com.iqiyi.gamesdk.utils.network.StringCallback;
import com.mimelin.sdk.controller.SlideBarController;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SidebarModel {

	/**
	 * Log tag used when fetchFid's response handling throws.
	 */
	private String tag = SidebarModel.class.getName();

	private boolean enabled = false;
	private String gameId = "";
	private List<Object> items = null;

	static SidebarModel instance;

	/**
	 * Creates the one shared instance lazily on the first call.
	 */
	public static SidebarModel getInstance() {
		if (instance == null)
			instance = new SidebarModel();
		return instance;
	}

	public static void fetchSidebarMenu(final Context context, final String gameId, final Callback<Boolean> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", gameId);
		HttpUtil.request(context, SdkConfig.baseUrl + "ver2/api_sidebar/menu2", params, new StringCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				// A null callback is only detected when the response arrives, and the exception is
				// thrown inside the network callback, not to the caller of fetchSidebarMenu.
				if (callback == null) {
					throw new NullPointerException("SlidebarInfoModelListener can not be null");
				}
				if (jsonObj == null || ("" + jsonObj).equals("")) {
					callback.onSuccess(null);
				} else {
					// The menu JSON is persisted before onSuccess(true), so a caller reacting to
					// success can read it back from local storage.
					SlideBarController.getInstance().savaSlidebarUpgradeInfoToLocal(context, jsonObj.toString());
					callback.onSuccess(true);
				}
			}

			@Override
			public void onFailure(String error) {
				if (callback == null) {
					throw new NullPointerException("SlidebarInfoModelListener can not be null--获取信息失败：" + error);
				}
				callback.onFailure(error);

			}
		});
	}

	/**
	 * Reports onSuccess only when ret is "200", data.status is "0" and data.data is a non-empty
	 * array. An empty array or a non-zero status reports data.message, and any other ret reports
	 * the top-level msg.
	 */
	public void fetchPositionElements(String gameId, final Callback<List<MenuItem>> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("service", "Operation.positionElementData");
		params.put("id", "549");
		params.put("game_id", gameId);
		ApiClient.create(SdkConfig.sdkApiUrl).withService().get("ver2/sdk/index.php", params, new ApiCallback<JSONObject>() {

			@Override
			public void onApiError(ApiExceptions.ApiException apiException) {
				callback.onFailure(apiException.message);
			}

			@Override
			public void onSuccess(JSONObject jsonObj) {

				List<MenuItem> items = null;

				try {
					// getString and getJSONObject throw JSONException when a key is missing. A
					// missing field in the envelope or in any single element therefore fails the
					// whole call through the catch below, rather than skipping that element.
					String ret = jsonObj.getString("ret");
					if (!TextUtils.isEmpty(ret) && "200".equals(ret)) {

						JSONObject data = jsonObj.getJSONObject("data");
						if (data != null && "0".equals(data.getString("status"))) {
							JSONArray dataArray = data.getJSONArray("data");

							items = new ArrayList<MenuItem>();
							if (dataArray != null && dataArray.length() > 0) {
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject item = dataArray.getJSONObject(i);
									// 标题
									String title = item.getJSONObject("1734").getString("content");
									// 介绍
									String desc = item.getJSONObject("1735").getString("content");
									// 是否开启
									String switchdesc = item.getJSONObject("1736").getString("content");
									boolean isOpen = false;
									// Only an exact match of the switch text "开启" opens an item;
									// an empty or different value leaves it closed.
									if (!TextUtils.isEmpty(switchdesc) && switchdesc.equals("开启")) {
										isOpen = true;
									}
									// 图片
									String image = item.getJSONObject("2391").getString("content");
									// 跳转url
									String goUrl = item.getJSONObject("2508").getString("content");

									// Every element builds a MenuItem, but only open ones join the
									// list. For example, three elements with one open yield a list
									// of one, and if none are open onSuccess receives an empty
									// list.
									MenuItem menuItem = new MenuItem();
									menuItem.setTitle(title);
									menuItem.setContent(desc);
									menuItem.setImage(image);
									menuItem.setLink(goUrl);

									if (menuItem != null && isOpen) {
										items.add(menuItem);
									}
								}

								callback.onSuccess(items);
								return;
							}

							callback.onFailure(data.getString("message"));
							return;
						}

						callback.onFailure(data.getString("message"));
						return;
					}

					callback.onFailure(jsonObj.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailure(e.toString());
				}
			}
		});
	}

	/**
	 * Reads the game's "fid" string from the response. As in fetchSidebarMenu, a null callback
	 * throws on arrival, but here the throw is inside the try, so it is caught and only logged,
	 * because the onFailure call below is skipped for a null callback.
	 */
	public void fetchFid(final Context context, final String gameId, final Callback<String> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", gameId);
		HttpUtil.request(context, SdkConfig.baseUrl + "ver2/api_sidebar/getgamefid", params, new StringCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				try {
					if (callback == null) {
						throw new NullPointerException("SlidebarInfoModelListener can not be null");
					}
					// A null or empty response reports onSuccess(null); a missing fid makes
					// jsonObj.getString throw, and the catch reports it through onFailure.
					if (jsonObj == null || ("" + jsonObj).equals("")) {
						callback.onSuccess(null);
						return;
					}

					callback.onSuccess(jsonObj.getString("fid"));
				} catch (Exception e) {
					LogStub.logMessage(SidebarModel.this.tag, e.getLocalizedMessage());
					if (callback != null) {
						callback.onFailure(e.toString());
					}
				}
			}

			@Override
			public void onFailure(String error) {
				if (callback == null) {
					throw new NullPointerException("SlidebarInfoModelListener can not be null--获取信息失败：" + error);
				}
				callback.onFailure(error);

			}
		});
	}

	/**
	 * Inner (non-static) class, so each MenuItem keeps a reference to the SidebarModel that
	 * created it; fetchPositionElements fills its fields from the parsed elements.
	 */
	public class MenuItem {
		private String title;
		private String content;
		private String image;
		private String link;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		/** Same value as getTitle. */
		public String getName() {
			return title;
		}

		/** Same value as getLink. */
		public String getUrl() {
			return link;
		}

		/**
		 * The server sends no id for an activity; its link tells activities apart, so the link is
		 * the id under which the seen flag is kept.
		 */
		public String getId() {
			return link;
		}

		/** Same value as getId: the key of the seen flag. */
		public String getKey() {
			return link;
		}

		/** Same value as getId: the key of the seen flag. */
		public String getFlagKey() {
			return link;
		}
	}

	/**
	 * Result listener shared by all three fetch methods, which call one of its two methods for
	 * each response they handle when it is non-null.
	 */
	public interface Callback<T> {
		public void onSuccess(T t);

		public void onFailure(String error);
	}
}
