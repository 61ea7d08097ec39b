/*
 * Supplies the slide-bar home screen with its actions and user display. It opens a
 * SlidebarHomeFragment at a tab index and closes the hosting activity. It fills the account,
 * contact and icon views from AccountManager's session, and switches the gift and message icons
 * between plain and red-dot images.
 */
package com.branefen.tw.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.controller.SlidebarRedPointController;
import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.utils.database.DBController;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.common.ImageLoader;

public class NineGridPresenter {
	private INineGridView mNineGridView;

	public NineGridPresenter(INineGridView mNineGridView) {
		this.mNineGridView = mNineGridView;
	}

	/**
	 * The index travels as a string under "index", e.g. 2 becomes "2"; the current activity is
	 * finished right after the sub-fragment starts.
	 */
	public void startSlidebarFragment(Activity context, int index) {
		Bundle bundle = new Bundle();
		bundle.putString("index", "" + index);
		MimeLinPagerSkipController.startSubFragment(context, new SlidebarHomeFragment(), bundle);
		dismiss(context);
	}

	/**
	 * A null activity is ignored, and exceptions from finish are printed, not thrown.
	 */
	public void dismiss(Activity activity) {
		if (activity != null) {
			try {
				activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setAccount(TextView account) {
		// Assumes AccountManager always holds a user. A null user throws here.
		String accountStr = AccountManager.getInstance().getUserSession().getUserId();
		account.setText(accountStr);
	}

	/**
	 * Shows the phone if set, else the email, else the user name. A phone that passes
	 * isPhoneNumber keeps its first three characters and everything from index 7, with four stars
	 * between, e.g. 13812345678 becomes 138****5678. Other non-empty phone values appear
	 * unchanged.
	 */
	public void setPhone(Activity activity, TextView phone) {
		String phoneStr = AccountManager.getInstance().getUserSession().getPhone();
		if (StringUtils2.isEmpty(phoneStr)) {
			String mailStr = AccountManager.getInstance().getUserSession().getEmail();
			if (StringUtils2.isEmpty(mailStr)) {
				phone.setText(AccountManager.getInstance().getUserSession().getUserName());
			} else {
				phone.setText(mailStr);
			}
		} else if (StringUtils2.isPhoneNumber(phoneStr)) {
			phone.setText(phoneStr.substring(0, 3) + "****" + phoneStr.substring(7, phoneStr.length()));
		} else {
			phone.setText(phoneStr);
		}
	}

	/**
	 * The URL is stored as the view's tag for loadTaggedImage; an empty URL leaves the current
	 * image untouched.
	 */
	public void setUserIcon(Activity activity, ImageView userIcon) {
		String iconUrl = AccountManager.getInstance().getUserSession().getIcon();
		if (!StringUtils2.isEmpty(iconUrl)) {
			userIcon.setTag(iconUrl);
			ImageLoader.getInstance(activity).loadTaggedImage(userIcon, R.drawable.iqiyi_game_default_user_icon);
		}
	}

	/**
	 * The gift icon follows isHasNewGift, which GiftPresenter.handleGiftData sets. The message
	 * icon and isHasNewMsg follow the stored unread count for the current game id, red when it is
	 * above zero.
	 */
	public void updateRedPointIcon(Context context, ImageView giftIcon, ImageView msgIcon) {
		if (SlidebarRedPointController.isHasNewGift) {
			SlidebarRedPointController.isHasNewGift = true;
			giftIcon.setImageResource(R.drawable.slidebar_gift_red);
		} else {
			SlidebarRedPointController.isHasNewGift = false;
			giftIcon.setImageResource(R.drawable.gift);
		}

		int num = DBController.getInstance(context).getUnReadMessageNum(AppConfig.getInstance().getGameId());

		if (num > 0) {
			SlidebarRedPointController.isHasNewMsg = true;
			msgIcon.setImageResource(R.drawable.slidebar_news_red);
		} else {
			SlidebarRedPointController.isHasNewMsg = false;
			msgIcon.setImageResource(R.drawable.message_box);
		}
	}

}
