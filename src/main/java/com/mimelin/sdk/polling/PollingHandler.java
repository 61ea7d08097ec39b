/*
 * Drives periodic reporting on the Android message queue: each message id (what) runs one job,
 * then re-posts itself or the next id with a delay, so one posted message keeps a chain running
 * until it is removed. Ids 4 and 5 repeat every pollIntervalMs, one fetching offline messages
 * through SDKService and the other sending heartbeats. Ids 6, 7 and 8 report play time to the
 * report, play-time limit and trial controllers. reportPlayTime closes a session by reporting the
 * seconds not yet covered by a tick and removing all five chains.
 */
package com.mimelin.sdk.polling;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.iqiyigame.plugin.utils.GameLog;
import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.report.GameActionController;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.gameui.PlayTimeLimiter;
import com.mimelin.sdk.gameui.TryPlayController;
import com.mimelin.sdk.service.SDKService;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.common.SliderBarPrefs;

/**
 * 定时轮询上报管理
 *
 **/
public class PollingHandler extends Handler {

	/**
	 * Static; in debug mode any handled message lowers it to one minute, and it stays lowered
	 * afterwards.
	 */
	public static int pollIntervalMs = 5 * 60 * 1000;

	/**
	 * Context for the service intent, heartbeat and reports, so it must be set through getInstance
	 * before any message is handled.
	 */
	public static Activity activity;

	private static UserInfo userInfo;

	static PollingHandler instance;

	/**
	 * Epoch milliseconds, because reportPlayTime subtracts it from System.currentTimeMillis;
	 * setStartTime must be called before reportPlayTime.
	 */
	private long startTime;

	/**
	 * Only the first call stores the prefs and user session; every call with a non-null argument
	 * replaces the stored activity.
	 */
	public static PollingHandler getInstance(Activity activity) {

		if (null == instance) {
			instance = new PollingHandler();
			helper = new SliderBarPrefs(activity);
			userInfo = AccountManager.getInstance().getUserSession();
		}
		if (null != activity) {
			PollingHandler.activity = activity;
		}
		return instance;
	}

	public static SliderBarPrefs helper;

	private PollingHandler() {
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		String custom_data = AppConfig.getInstance().getCustomData();
		int vid = msg.what;

		if (SdkConfig.isDebug) {
			pollIntervalMs = 1 * 60 * 1000;
		}
		// userInfo is read again from the session on every message, so a switched account is
		// reported.
		userInfo = AccountManager.getInstance().getUserSession();
		String uid = userInfo.getUid();
		String suid = userInfo.getSuid();
		String vipStatus = userInfo.getVipStatus();
		String vipLevel = userInfo.getDisplayVipLevel();

		// Tick chain: 6 reports 15 and posts 7 one minute later; 7 reports 60 and posts 8 two
		// minutes later; 8 reports 120 and re-posts itself every two minutes. From 7 on, each
		// reported number therefore matches the delay before that tick.
		switch (vid) {
		case 4:
			// 拉取离线消息
			GameLog.log_i("POLLINGGETMSG");
			Intent intent = new Intent(activity, SDKService.class);
			intent.putExtra("action", 1);
			activity.startService(intent);
			instance.sendEmptyMessageDelayed(4, pollIntervalMs);

			break;
		case 5:
			// 保持心跳上报
			AccountManager.getInstance().sendHeartbeat(activity);
			instance.sendEmptyMessageDelayed(5, pollIntervalMs);

			break;

		// 15秒上报
		case 6:
			GameActionController.getInstance().reportPlayTime(activity, "15", uid, suid, vipStatus, vipLevel);
			PlayTimeLimiter.getInstance().onGameTick(15, custom_data, activity);
			TryPlayController.getInstance().onPlayTimeTick(15, activity);

			instance.sendEmptyMessageDelayed(vid + 1, 60 * 1000);// 1分钟

			break;
		// 1分钟上报
		case 7:
			GameActionController.getInstance().reportPlayTime(activity, "60", uid, suid, vipStatus, vipLevel);
			PlayTimeLimiter.getInstance().onGameTick(60, custom_data, activity);
			TryPlayController.getInstance().onPlayTimeTick(60, activity);

			instance.sendEmptyMessageDelayed(vid + 1, 60 * 1000 * 2);

			break;
		// 每2分钟上报一次
		case 8:
			GameActionController.getInstance().reportPlayTime(activity, "120", uid, suid, vipStatus, vipLevel);
			PlayTimeLimiter.getInstance().onGameTick(120, custom_data, activity);
			TryPlayController.getInstance().onPlayTimeTick(120, activity);

			instance.sendEmptyMessageDelayed(vid, 60 * 1000 * 2);

			break;
		}
	}

	public void setStartTime(long startTime) {

		this.startTime = startTime;
	}

	/**
	 * 上报本次未上报的游玩时长，并移除所有的上报消息
	 */
	public void reportPlayTime() {

		long stopTime = System.currentTimeMillis();
		// Whole seconds since startTime. The bands below use the cumulative tick totals 15,
		// 15+60=75 and 75+120=195, after which a tick falls every 120 s, so each branch reports
		// only the seconds after the last tick. For example, 300 s gives (300 - 195) % 120 = 105.
		long playTime = (stopTime - this.startTime) / (1000);
		// Uses the session last read by getInstance or handleMessage. With no session, nothing is
		// reported and the chains are not removed.
		if (null != userInfo) {
			String uid = userInfo.getUid();
			String suid = userInfo.getSuid();
			String vipStatus = userInfo.getVipStatus();
			String vipLevel = userInfo.getDisplayVipLevel();

			long judgeValue = 0;
			if (playTime < 15) {
				GameActionController.getInstance().reportPlayTime(activity, String.valueOf(playTime), uid, suid, vipStatus, vipLevel);
				judgeValue = playTime;
			} else if (playTime > 15 && playTime < 75) {
				GameActionController.getInstance().reportPlayTime(activity, String.valueOf(playTime - 15), uid, suid, vipStatus, vipLevel);
				judgeValue = playTime - 15;
			} else if (playTime > 75 && playTime < 195) {
				GameActionController.getInstance().reportPlayTime(activity, String.valueOf(playTime - 75), uid, suid, vipStatus, vipLevel);
				judgeValue = playTime - 75;
			} else if (playTime > 195) {
				GameActionController.getInstance().reportPlayTime(activity, String.valueOf((playTime - 195) % 120), uid, suid, vipStatus,
						vipLevel);

				judgeValue = (playTime - 195) % 120;
			}
			// Removing all five ids stops every chain, so a later session must post its starting
			// messages again.
			if (null != instance) {
				instance.removeMessages(5);// 移除所有的上报消息
				instance.removeMessages(4);
				instance.removeMessages(6);
				instance.removeMessages(7);
				instance.removeMessages(8);
			}
			String custom_data = AppConfig.getInstance().getCustomData();
			// The limiter and trial controller receive the same leftover seconds, which keeps
			// their totals in step with the reports.
			PlayTimeLimiter.getInstance().recordPlayTime((int) judgeValue, custom_data);
			TryPlayController.getInstance().onPlayTimeTick((int) judgeValue, activity);
		}
	}
}
