/*
 * Holds the sidebar red-dot state as static flags and fans out change notices to registered
 * listeners. Producers set isHasNewGift, isHasNewMsg or isHasActivity and then call
 * noticeAllListener with a type code such as msg_type or activity_type; listeners read the flags
 * they need. Listeners are kept in a map keyed by class name, so at most one per class is
 * registered.
 */
package com.mimelin.sdk.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.iqiyi.gamesdk.utils.database.MessageGiftStore;
import com.mimelin.account.AppConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SlidebarRedPointController {

	/**
	 * 控制器管理的单例对象的实例
	 */
	static SlidebarRedPointController mSlidebarRedPointController;

	/**
	 * 是否有新礼包
	 */
	public static boolean isHasNewGift = false;
	/**
	 * 是否有新消息
	 */
	public static boolean isHasNewMsg = false;

	/**
	 * 是否有游戏活动
	 */
	public static boolean isHasActivity = false;

	/**
	 * 消息页面类型
	 */
	public static int msg_type = 0;


	/**
	 * 礼包页类型
	 */
	public static int gift_type = 1;

    /**
     * 优惠券类型
     */
    public static int voucher_type = 2;

    /**
     * 福利卡类型
     */
    public static int card_type = 3;

    /**
     * 游戏活动类型
     */
    public static int activity_type = 4;
	/**
	 * 存储所有RedPoint界面的容器
	 */
	public Map<String, RedPointListener> mapContainer = new HashMap<String, RedPointListener>();

	/**
	 * 获取唯一管理，使用单例模式实现
	 */
	public static SlidebarRedPointController getInstance() {
		// Lazily creates the shared instance on the first call.
		if (mSlidebarRedPointController == null) {
			mSlidebarRedPointController = new SlidebarRedPointController();
		}
		return mSlidebarRedPointController;
	}

	/**
	 * 注册监听器
	 */
	public void addListener(RedPointListener listener) {
		// A second listener of an already registered class is ignored until the first one is
		// removed.
		if (!mapContainer.containsKey(listener.getClass().getName())) {
			mapContainer.put(listener.getClass().getName(), listener);
		}
	}

	/**
	 * 取消注册监听器
	 */
	public void removeListener(RedPointListener listener) {
		// Removes by class name, so passing any instance of the class drops whichever one was
		// registered.
		mapContainer.remove(listener.getClass().getName());
	}

	/**
	 * 通知所有的界面
	 */
	public void noticeAllListener(int type) {
		// Calls every registered listener in HashMap key order, which is unspecified, and passes
		// the type unchanged.
		if (mapContainer != null && mapContainer.size() > 0) {
			Iterator<String> iterator = mapContainer.keySet().iterator();
			while (iterator.hasNext()) {
				RedPointListener listener = mapContainer.get(iterator.next());
				if (listener != null) {
					listener.onListener(type);
				}
			}
		}
	}

	/**
	 * 异步读取未读消息数，更新消息红点并通知所有界面
	 */
	public void noticeMsgListener(Context context) {
		// Counts unread messages on a background thread, then on the main thread sets isHasNewMsg
		// when the count is above zero and notifies listeners with msg_type.
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				return loadUnreadCount();
			}

			@Override
			protected void onPostExecute(Integer unreadCount) {
				updateRedPoint(unreadCount);
			}

			protected Integer loadUnreadCount() {
				return MessageGiftStore.getInstance(context).getUnreadCount(AppConfig.getInstance().getGameId());
			}

			protected void updateRedPoint(Integer unreadCount) {
				super.onPostExecute(unreadCount);
				int tempselfMessageUnread = unreadCount;
				if (tempselfMessageUnread > 0) {
					SlidebarRedPointController.isHasNewMsg = true;
				} else {
					SlidebarRedPointController.isHasNewMsg = false;
				}
				SlidebarRedPointController.getInstance().noticeAllListener(SlidebarRedPointController.msg_type);
			}

		}.execute();
	}

	/**
	 * 小红点的监听器
	 */
	public interface RedPointListener {
		public void onListener(int type);
	}
}
