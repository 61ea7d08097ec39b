/*
 * Drives the floating sidebar for an activity: initSliderBar shows the floating menu, starts
 * polling and refreshes the gift red point. On its first run since the last destorySliderBar it
 * also counts unread messages and may open a push page. Gift and push info come from HttpProxy GET
 * requests, and their JSON answers flow back through listeners. The initSlideBar flag is the
 * shared state that gates the one-time work; destorySliderBar clears it, hides the menu, drops
 * polling and stops the plugin service.
 */
package com.branefen.tw.controller;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.branefen.tw.fragment.MimeLinPushFragment;
import com.branefen.tw.polling.PollingHandler;
import com.branefen.tw.polling.SDKService;
import com.branefen.tw.widget.SmallFloatMenu;
import com.iqiyi.gamesdk.controller.SlidebarRedPointController;
import com.iqiyi.gamesdk.listener.GiftModeListener;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.utils.database.DBController;
import com.iqiyi.gamesdk.utils.file.SharedPreferencesHelper;
import com.iqiyi.gamesdk.utils.network.HttpListener;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.iqiyi.gamesdk.welfare.gift.GiftModel;
import com.iqiyigame.plugin.internal.GameIntent;
import com.iqiyigame.plugin.internal.GamePluginManager;
import com.mimelin.library.model.GameInfoModel;
import com.mimelin.library.model.SlidebarGlobleData;
import com.mimelin.sdk.utils.common.JianToFan;
import com.mimelin.sdk.utils.config.TWUrlManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideBarController {

	private static SlideBarController instance;

	/**
	 * Set after the first full initSliderBar run and cleared by destorySliderBar, so the unread
	 * count and push check run once per init and destroy cycle.
	 */
	private boolean initSlideBar = false;

	/**
	 * Lazily creates the single shared controller on the first call; later calls return the same
	 * object.
	 */
	public static SlideBarController getInstance() {
		if (instance == null) {
			instance = new SlideBarController();
		}
		return instance;
	}

	private SlideBarController() {
	}

	public void initSliderBar(final Activity activity, SliderBarControllerListener<Boolean> isPressToClean) {
		// Stores the activity in the shared global data before anything else, so the menu and
		// later callbacks can reach it.
		SlidebarGlobleData.context = activity;

		showRabbit(activity);
		// Start polling (message 4) unless running in Traditional Chinese mode
		if (JianToFan.isFanTi(activity)) {

		} else if (!PollingHandler.getInstance(activity).hasMessages(4)) {
			// The hasMessages check keeps a repeated init from queuing a second copy of message 4.
			PollingHandler.getInstance(activity).sendEmptyMessage(4);
		}
		// Runs on every call, unlike the guarded block below, so the gift red point is refreshed
		// each time the sidebar is set up.
		checkHasNewGift(activity);
		if (!initSlideBar) {

			// The database count runs off the main thread, and it only ever sets the new-message
			// flag to true, never clears it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int num = DBController.getInstance(activity).getUnReadMessageNum(
							GameInfoModel.getInstance().getGameId());
					if (num > 0) {
						SlidebarRedPointController.isHasNewMsg = true;
					}
				}
			}).start();

			getPushInfo(activity, new SliderBarControllerListener<JSONObject>() {

				@Override
				public void onSuccess(JSONObject jsonObject) {

					if (jsonObject != null) {
						try {
							String status = jsonObject.getString("status");
							if (!TextUtils.isEmpty(status)) {
								if ("1".equals(status)) {
									JSONObject data = jsonObject.getJSONObject("data");
									if (data != null) {
										int frequency = data.getInt("frequency");
										// Show counts are stored per user id, so each signed-in
										// user has a separate daily tally.
										String user_id = UserController.getInstance().getUser().getUserId();
										// On a new day the count is reset to 0 and the current
										// time and user are saved, which makes frequency a per-day
										// limit.
										if (SharedPreferencesHelper.getInstance(activity, user_id).isAnotherDay(
												activity, user_id)) {
											SharedPreferencesHelper.getInstance(activity, user_id).saveShowTimes(
													activity, user_id, 0);
											SharedPreferencesHelper.getInstance(activity, user_id).saveTimeAndUID(
													activity, user_id);
										}
										int times = SharedPreferencesHelper.getInstance(activity, user_id)
												.getShowTimes(activity, user_id);
										// Example: frequency 3 and times 2 gives times 3, which is
										// saved before the page opens; the next call reads 3,
										// which is not below 3, so no push appears until the day
										// changes.
										if (times < frequency) {
											times++;
											SharedPreferencesHelper.getInstance(activity, user_id).saveShowTimes(
													activity, user_id, times);
											String url = data.getString("url_h5");
											launchPush(activity, url);
										}
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onFailed(String msg) {

				}
			});

			// Set right after the requests are sent, not when they answer, so a second call made
			// before the response still skips this block.
			initSlideBar = true;
		}
	}

	/**
	 * The flag is reset first so the next initSliderBar repeats the one-time work even if a
	 * teardown step below throws; an exception stops the remaining steps.
	 */
	public void destorySliderBar(Activity mContext) {
		initSlideBar = false;
		try {
			SmallFloatMenu.hidePopWindow();
			PollingHandler.getInstance(mContext).removeAllPolling();
			GamePluginManager manager = GamePluginManager.getInstance(mContext);
			GameIntent gameIntent = new GameIntent("com.mimelin.sdk", SDKService.class);
			// 停Sdk
			manager.stopPluginService(mContext, gameIntent);

		} catch (Exception e) {

		}
	}

	public void showRabbit(Activity act) {
		SmallFloatMenu.getInstance(act).showpopwindow();
	}


	/**
	 * Turns the raw JSON into a GiftModel; a parse exception is passed to onFail with its message,
	 * so callers see a single failure path.
	 */
	private void getGiftFromHttp(final Activity ctx, final GiftModeListener<GiftModel> httpListener) {
		String url = TWUrlManager.getCheckGiftUrl();
		HttpProxy.get(ctx, url, null, new HttpListener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					httpListener.onSuccess(GiftModel.getGiftDetailFromJsonObject(response));
				} catch (Exception e) {
					httpListener.onFail(e.getMessage());
				}
			}

			@Override
			public void onFail(String msg) {
				httpListener.onFail(msg);
			}
		});
	}

	public void checkHasNewGift(Activity ctx) {
		getGiftFromHttp(ctx, new GiftModeListener<GiftModel>() {
			@Override
			public void onSuccess(GiftModel giftDetail) {
				// Only a non-empty card list replaces the global gift list; a null or empty answer
				// leaves the old list and the red-point state unchanged.
				if (giftDetail != null
						&& giftDetail.getCARD_LIST() != null && giftDetail.getCARD_LIST().size() > 0) {
					SlidebarGlobleData.allGiftList = giftDetail.getCARD_LIST();
					if (GiftController.isAnyGiftNotGet()) {
						SlidebarRedPointController.isHasNewGift = true;
					} else {
						SlidebarRedPointController.isHasNewGift = false;
					}
					// Listeners are told only after the flag has been updated.
					SlidebarRedPointController.getInstance().noticeAllListener(0);
				}
			}

			@Override
			public void onFail(String msg) {
			}
		});
	}

	/**
	 * Passes the response straight through without checking its status; with a null listener, both
	 * outcomes are dropped.
	 */
	private void getPushInfo(Activity activity, final SliderBarControllerListener<JSONObject> listener) {

		String
				url =
				TWUrlManager.getPushInfoUrl();

		HttpProxy.get(activity, url,
				null, new HttpListener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {

						if (listener != null) {
							listener.onSuccess(response);
						}
					}

					@Override
					public void onFail(String msg) {
						if (listener != null) {
							listener.onFailed(msg);
						}
					}
				});

	}

	/**
	 * Builds the push page arguments (no title bar, the h5 url from the response and a fixed
	 * title), then hands off to the page controller to show it.
	 */
	private void launchPush(Activity activity, String url) {

		MimeLinPushFragment pushFragment = new MimeLinPushFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isShowTitle", false);
		bundle.putString("url", url);
		bundle.putString("title", "ANNOUNCEMENT");
		MimeLinPagerSkipController.startPushFragment(activity, pushFragment, bundle);
	}


	/**
	 * Generic callback that carries either a success value or a failure message.
	 */
	public interface SliderBarControllerListener<T> {

		void onSuccess(T data);

		void onFailed(String msg);
	}
}
