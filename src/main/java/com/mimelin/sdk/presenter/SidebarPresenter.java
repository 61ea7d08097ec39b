/*
 * Backs the sidebar menu: it opens sub-panels by menu position, shows account name, phone or email
 * and avatar, refreshes the red-dot badges for gifts, messages and activities, and fetches growth
 * and VIP data. Panels open through MimeLinPagerSkipController with a Bundle whose keys depend on
 * the position, and the sidebar activity is then finished. Badge state is read from and written to
 * the static flags in SlidebarRedPointController and the static activity list in
 * SlideBarController.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.Callback;
import com.iqiyi.gamesdk.callback.SessionListenerManager;
import com.iqiyi.gamesdk.callback.SuccessCallback;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.net.ApiExceptions.ApiException;
import com.iqiyi.gamesdk.usercenter.growth.GrowthApi;
import com.iqiyi.gamesdk.usercenter.growth.GrowthInfo;
import com.iqiyi.gamesdk.utils.common.PrefsWrapper;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.database.MessageGiftStore;
import com.mimelin.account.AppConfig;
import com.mimelin.account.AppContext;
import com.mimelin.account.SessionInfo;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.controller.SlideBarController;
import com.mimelin.sdk.controller.SlidebarRedPointController;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.net.ApiExceptions;
import com.mimelin.sdk.utils.common.DialogUtils;
import com.mimelin.sdk.utils.common.ImageLoader;

public class SidebarPresenter {

	/**
	 * Set through setPageType; when it is 3 and there are no activities, openPanel also closes the
	 * activity.
	 */
	private int pageType = -1;
	/**
	 * Used by loadVipState, so instances that call it must be built with the listener constructor.
	 */
	private GameVipIdListener vipListener;

	public SidebarPresenter() {
	}

	public SidebarPresenter(GameVipIdListener vipListener) {
		this.vipListener = vipListener;
	}

	/**
	 * Builds a Bundle carrying the position as string "index" plus extras for some positions,
	 * starts SlidebarHomeFragment with it and finishes the activity.
	 */
	public void openPanel(Activity activity, int position) {
		Bundle b = new Bundle();
		b.putString("index", position + "");

		// With no activities, a message is shown and nothing opens.
		if (position == 16) {// 优惠活动
			String temp = "";
			if (SlideBarController.gameActivityList == null
					|| SlideBarController.gameActivityList.size() == 0) {
				DialogUtils.showMessage(activity, "目前暂无活动,敬请期待!");
				if (pageType == 3) {
					closeActivity(activity);
				}
				return;
			}

			if (SlideBarController.gameActivityList != null
					&& SlideBarController.gameActivityList.size() > 0) {
				temp = SlideBarController.gameActivityList.get(0).getUrl();
			}
			// Only the first activity's URL is used, with the session auth cookie and game id
			// appended as query parameters.
			b.putString(
					"url",
					temp
							+ "&authcookie="
							+ AccountManager.getInstance().getUserSession()
									.getAuthCookie() + "&game_id="
							+ AppConfig.getInstance().getGameId());
		}
		if (position == 14) {// 论坛访问
			b.putString("url", GeneraryUsing.get_forumUrl(activity));
		}
		// Positions 2 and 3 get size ratios flipped by orientation: portrait gives width 0.85 and
		// height 0.53, landscape the reverse.
		if (position == 3 || position == 2) {
			int ori = activity.getResources().getConfiguration().orientation;
			if (ori == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
				b.putFloat("width_ratio", 0.85f);
				b.putFloat("height_ratio", 0.53f);
			} else {
				b.putFloat("width_ratio", 0.53f);
				b.putFloat("height_ratio", 0.85f);
			}
		}

		MimeLinPagerSkipController.startSubFragment(activity,
				new SlidebarHomeFragment(), b);
		closeActivity(activity);
	}

	public void closeActivity(Activity activity) {
		if (activity != null) {
			try {
				activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showAccountName(TextView name) {
		name.setText(AccountManager.getInstance().getUserSession().getUid());
	}

	/**
	 * Stores a non-null growth result in AppContext.growthInfo and notifies session listeners so
	 * views can redraw; API errors are ignored.
	 */
	public void fetchAccountInfo(Activity activity) {
		try {
			if (AppContext.growthInfo!=null) {
			}
			GrowthApi.fetchUserInfo(activity,
					AccountManager.getInstance().getUserSession().getUid(),
					new ResultCallback<GrowthInfo>() {

						@Override
						public void onResult(GrowthInfo data) {
							if (data != null) {
								AppContext.growthInfo = data;
								SessionListenerManager.getInstance()
										.notifyListeners();
							}
						}

						@Override
						public void onApiError(ApiExceptions.ApiException msg) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the phone masked when it is a valid number, e.g. "13812345678" becomes "138****5678"
	 * (first 3 chars plus the tail from index 7); without a phone it falls back to email, then
	 * user name.
	 */
	public void showMaskedPhone(Activity act, TextView phone) {
		String temp = AccountManager.getInstance().getUserSession().getPhone();
		if (StringUtils2.isBlank(temp)) {
			String email = AccountManager.getInstance().getUserSession()
					.getEmail();
			if (StringUtils2.isBlank(email)) {
				phone.setText(AccountManager.getInstance().getUserSession()
						.getUserName());
			} else
				phone.setText(email);
		} else {
			if (StringUtils2.isPhoneNumber(temp)) {
				String mask = temp.substring(0, 3)
						+ "****"
						+ temp.substring(7, temp.length());
				phone.setText(mask);
			} else
				phone.setText(temp);
		}
	}

	/**
	 * The URL is set as the view's tag before loading, and loadTaggedImage receives the default
	 * icon resource; with no icon URL the view is left untouched.
	 */
	public void loadUserIcon(Activity activity, ImageView iconIV) {
		String iconurl = AccountManager.getInstance().getUserSession()
				.getIcon();
		if (!StringUtils2.isBlank(iconurl)) {
			iconIV.setTag(iconurl);
			ImageLoader.getInstance(activity).loadTaggedImage(iconIV,
					R.drawable.iqiyi_game_default_user_icon);
		}
	}

	/**
	 * Picks each badge image from shared state; for gifts and activities a VIP user (game VIP "1")
	 * gets the VIP variant, set after the plain one so it wins.
	 */
	public void refreshRedPoints(Context context,ImageView giftIV,ImageView newsIV,ImageView surpriseIV){
		boolean ifVip = "1".equals(SessionInfo.getInstance().getGameVip());
		if (SlidebarRedPointController.isHasNewGift) {
			SlidebarRedPointController.isHasNewGift = true;
			giftIV.setImageResource(R.drawable.slidebar_gift_red);
			if (ifVip) {
				giftIV.setImageResource(R.drawable.slidebar_gift_red_vip);
			}
		} else {
			SlidebarRedPointController.isHasNewGift = false;
			giftIV.setImageResource(R.drawable.gift);
			if (ifVip) {
				giftIV.setImageResource(R.drawable.slidebar_gift_vip);
			}
		}
		// The message badge depends on the unread count stored for this game id, and the result is
		// saved in isHasNewMsg.
		if (MessageGiftStore.getInstance(context).getUnreadCount(
				AppConfig.getInstance().getGameId()) > 0) {
			SlidebarRedPointController.isHasNewMsg = true;
			newsIV.setImageResource(R.drawable.slidebar_news_red);
		} else {
			SlidebarRedPointController.isHasNewMsg = false;
			newsIV.setImageResource(R.drawable.message_box);
		}

		if (SlidebarRedPointController.isHasActivity
				&& SlideBarController.gameActivityList != null
				&& SlideBarController.gameActivityList.size() > 0) {
			// The first activity whose id has no stored flag turns the badge red; if every flag is
			// set, surpriseIV is left as it was.
			for (int i = 0; i < SlideBarController.gameActivityList.size(); i++) {
				if (!PrefsWrapper.getFlag(context,
						SlideBarController.gameActivityList.get(i).getId())) {
					surpriseIV.setImageResource(R.drawable.activity_red);
					if (ifVip) {
						surpriseIV.setImageResource(R.drawable.activity_vip_red);
					}
					break;
				}
			}
		}
	}
	
	public void setPageType(int pageType) {
		this.pageType = pageType;
	}
	/**
	 * Refreshes session info, then reports VIP when the game VIP value is "1"; any other value or
	 * a failed fetch reports non-VIP.
	 */
	public void loadVipState() {
		SessionInfo.getInstance().fetchUserInfo(new SuccessCallback<HttpResponseEntity>() {

			@Override
			public void onFailure(ApiException e) {
				vipListener.onGameNonVIPID();

			}

			@Override
			public void onSuccess(HttpResponseEntity t) {
				if ("1".equals(SessionInfo.getInstance().getGameVip())) {
					vipListener.onGameVIPID();

				} else {
					vipListener.onGameNonVIPID();

				}

			}
		});
	}
	
}
