/*
 * Drives the in-game sidebar: it opens sidebar sub-pages with page-specific arguments, fills
 * account views from the current LoginManager user, and picks badge icons. Opening pages reads
 * SlideBarController's static activity list, and badge selection reads and writes
 * SlidebarRedPointController's static flags, so both depend on state that other classes fill
 * first. Each icon choice branches on the game VIP flag, where "1" means VIP.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.gamesdk.core.ApiCallback;
import com.iqiyi.gamesdk.core.RefreshManager;
import com.iqiyi.gamesdk.login.LoginManager;
import com.iqiyi.gamesdk.model.ApiResponse;
import com.iqiyi.gamesdk.network.error.ApiError;
import com.iqiyi.gamesdk.service.helper.LoginHelper;
import com.iqiyi.gamesdk.service.helper.LoginHelperApi;
import com.iqiyi.gamesdk.utils.common.ActivityUtils;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.store.MessageStore;
import com.mimelin.account.GameInfoManager;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.account.UserInfoManager;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.controller.SlideBarController;
import com.mimelin.sdk.controller.SlidebarRedPointController;
import com.iqiyi.gamesdk.callback.ResponseCallback;
import com.mimelin.sdk.utils.common.SdkSettings;
import com.mimelin.sdk.utils.ui.ImageLoader;
import com.mimelin.sdk.utils.ui.ToastUtils;

public class SlidebarPresenter {
	/**
	 * Page index of the sidebar that hosts this presenter, set through setIndex and -1 until then;
	 * openSlidebarPage reads it only when the activity page has nothing to show.
	 */
	private int index = -1;
	private VipStateListener vipListener;

	public SlidebarPresenter() {
	}

	public SlidebarPresenter(VipStateListener vipListener) {
		super();
		this.vipListener = vipListener;
	}

	/**
	 * Stores the page index as a string, plus extras for some pages, in a Bundle, starts
	 * SlidebarHomeFragment with it, and only then finishes the host activity.
	 */
	public void openSlidebarPage(Activity activity, int index) {
		Bundle bundle = new Bundle();
		bundle.putString("index", index + "");
		// Page 16 opens the first game activity with the auth cookie and game id appended using
		// "&", which assumes the stored URL already has a query part.
		if (index == 16) {
			String url = "";
			if (SlideBarController.gameActivityList != null && SlideBarController.gameActivityList.size() != 0) {
				if (SlideBarController.gameActivityList != null && SlideBarController.gameActivityList.size() > 0) {
					url = SlideBarController.gameActivityList.get(0).getUrl();
				}
				bundle.putString("url", url + "&authcookie="
						+ LoginManager.getInstance().getCurrentUser().getAuthCookie() + "&game_id="
						+ GameInfoManager.getInstance().getGameId());
			} else {
				ToastUtils.show(activity, "目前暂无活动,敬请期待!");
				// Reads the field, not the parameter: the host is closed only when this presenter
				// was set to page 3.
				if (SlidebarPresenter.this.index == 3) {
					closeActivity(activity);
				}
				// With no activities, nothing is started and the host stays open unless the line
				// above closed it.
				return;
			}

		}
		if (index == 14) {
			bundle.putString("url", GeneraryUsing.get_forumUrl(activity));
		}
		// Page 3 gets ratios that swap with orientation: 0.85 wide by 0.53 high in portrait, 0.53
		// by 0.85 in landscape.
		if (index == 3) {
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				bundle.putFloat("width_ratio", 0.85f);
				bundle.putFloat("height_ratio", 0.53f);
			} else {
				bundle.putFloat("width_ratio", 0.53f);
				bundle.putFloat("height_ratio", 0.85f);
			}
		}

		MimeLinPagerSkipController.startSubFragment(activity, new SlidebarHomeFragment(), bundle);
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

	public void showNickname(TextView tv) {
		tv.setText(LoginManager.getInstance().getCurrentUser().getNickname());
	}

	/**
	 * Fetches helper data for the current nickname; a non-null result replaces the static
	 * SdkConfig.loginHelper and triggers a RefreshManager refresh, while errors keep the old
	 * value.
	 */
	public void loadUserInfo(final Activity activity) {
		try {
			if (SdkConfig.loginHelper != null) {

			}
			LoginHelperApi.fetchLoginHelper(activity, LoginManager.getInstance().getCurrentUser().getNickname(),
					new ResponseCallback<LoginHelper>() {
						@Override
						public void onSuccess(final LoginHelper response) {
							if (response != null) {
								SdkConfig.loginHelper = response;
								RefreshManager.getInstance().refresh();
							}
						}

						@Override
						public void onError(String msg) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showPhone(Activity activity, TextView accountTxt) {
		String phone = LoginManager.getInstance().getCurrentUser().getPhone();
		if (StringUtils2.isEmpty(phone)) {
			String email = LoginManager.getInstance().getCurrentUser().getEmail();
			if (StringUtils2.isEmpty(email)) {
				accountTxt.setText(LoginManager.getInstance().getCurrentUser().getUsername());
			} else {
				accountTxt.setText(email);
			}
		} else {
			// Only values accepted by isPhoneNumber are masked, e.g. 13812345678 keeps characters
			// 0-2 and 7 onward, giving 138****5678.
			if (StringUtils2.isPhoneNumber(phone)) {
				accountTxt.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
			} else {
				accountTxt.setText(phone);
			}
		}
	}

	/**
	 * 显示用户头像
	 */
	public void showUserIcon(Activity activity, ImageView userIconImg) {
		// An empty URL leaves the view untouched; otherwise the URL becomes the view's tag before
		// ImageLoader is called with the default icon resource.
		String imgurl = LoginManager.getInstance().getCurrentUser().getIconUrl();
		if (!StringUtils2.isEmpty(imgurl)) {
			userIconImg.setTag(imgurl);
			ImageLoader.getInstance(activity).display(userIconImg, R.drawable.iqiyi_game_default_user_icon);
		}
	}

	/**
	 * 加载四个控件上的红点状态
	 */
	public void updateRedPoints(Context context, ImageView welfareImg, ImageView msgImg, ImageView activityImg,
			ImageView vipIv) {
		// Each badge picks one of four drawables from two inputs: whether it has news and whether
		// the user is VIP.
		boolean vipStatus = "1".equals(UserInfoManager.getInstance().getGameVip());
		if (SlidebarRedPointController.isHasNewGift) {
			SlidebarRedPointController.isHasNewGift = true;

			if (vipStatus) {
				welfareImg.setImageResource(R.drawable.slidebar_gift_red_vip);
			} else {
				welfareImg.setImageResource(R.drawable.slidebar_gift_red);
			}

		} else {
			SlidebarRedPointController.isHasNewGift = false;

			if (vipStatus) {
				welfareImg.setImageResource(R.drawable.slidebar_gift_vip);
			} else {
				welfareImg.setImageResource(R.drawable.gift);
			}

		}

		// The VIP welfare badge also needs SdkSettings.vipWelfareEnabled; otherwise its pending
		// flag is cleared.
		if (SlidebarRedPointController.isHasVipNewGift && SdkSettings.vipWelfareEnabled) {
			if (vipStatus) {
				vipIv.setImageResource(R.drawable.slidebar_vip_welfare_red_vip);
			} else {
				vipIv.setImageResource(R.drawable.slidebar_vip_welfare_red);
			}

		} else {
			SlidebarRedPointController.isHasVipNewGift = false;

			if (vipStatus) {
				vipIv.setImageResource(R.drawable.vip_welfare_vip);
			} else {
				vipIv.setImageResource(R.drawable.vip_welfare);
			}

		}

		// The message flag is recomputed from the unread count for the current game.
		long msgCount = MessageStore.getInstance(context).getUnreadCount(GameInfoManager.getInstance().getGameId());
		if (msgCount > 0) {
			SlidebarRedPointController.isHasNewMsg = true;

			if (vipStatus) {
				msgImg.setImageResource(R.drawable.message_box_vip_red);
			} else {
				msgImg.setImageResource(R.drawable.slidebar_news_red);
			}

		} else {
			SlidebarRedPointController.isHasNewMsg = false;

			if (vipStatus) {
				msgImg.setImageResource(R.drawable.message_box_vip);
			} else {
				msgImg.setImageResource(R.drawable.message_box);
			}

		}

		// The activity icon is only ever set to a red variant; when the flag is off or every
		// activity is recorded, its image stays as it was.
		if (SlidebarRedPointController.isHasActivity && SlideBarController.gameActivityList != null
				&& SlideBarController.gameActivityList.size() > 0) {

			// Show the red point as soon as one activity has not been recorded yet
			for (int i = 0; i < SlideBarController.gameActivityList.size(); i++) {
				if (!ActivityUtils.isRecorded(context, SlideBarController.gameActivityList.get(i).getId())) {

					if (vipStatus) {
						activityImg.setImageResource(R.drawable.activity_vip_red);
					} else {
						activityImg.setImageResource(R.drawable.activity_red);
					}

					return;
				}
			}

		}

	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 判断vip状态
	 */
	public void checkVipState() {

		UserInfoManager.getInstance().fetchUserInfo(new ApiCallback<ApiResponse>() {

			@Override
			public void onSuccess(ApiResponse response) {
				if ("1".equals(UserInfoManager.getInstance().getGameVip())) {
					vipListener.onGameVIPID();
				} else {
					vipListener.onGameNonVIPID();
				}
			}

			@Override
			public void onFailure(ApiError error) {
				// A failed fetch is reported as non-VIP.
				vipListener.onGameNonVIPID();

			}
		});
	}
}
