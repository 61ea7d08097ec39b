/*
 * Reports statistics by sending a GET request to the stat.gif address on the stats host. On the
 * first post, init builds one fixed query string from the device id, SDK version, game id, project
 * name and charset, adding language=tw when JianToFan.isFanTi is true. That string is cached in
 * static fields. Each post appends the current user id and the caller's key/value pairs to it,
 * then sends the URL through HttpProxy.get. Any exception is logged and not thrown to the caller.
 */
package com.iqiyi.gamesdk.statistics;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.log.LogUtil;
import com.iqiyi.gamesdk.utils.network.HttpListener;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.iqiyigame.plugin.utils.GameConfigs;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.utils.common.JianToFan;
import com.mimelin.sdk.utils.config.SdkConfig;

/**
 * Builds stat URLs by string concatenation. Values are URL-encoded as UTF-8; keys are appended as
 * given.
 */
public class PostDataUtil {

	/** 网络状态*/
	public static final String net_type = "net_type";
	/** 设备id*/
	public static final String device_id = "deviceid";
	/** 语言*/
	public static final String language = "language";
	/** 请求自己的版本*/
	public static final String version = "version";
	/** 游戏id*/
	public static final String game_id = "gameid";
	/** 用户id*/
	public static final String userid = "userid";
	/** 项目*/
	public static final String project = "project";
	/** 字符集*/
	public static final String charset = "charset";
	/** 手机类型*/
	public static final String phone_type = "phone_type";
	/** act_type 行为类型  关闭或者打开*/
	public static final String off_type = "off_type";
	/** 请求 网页*/
	public static final String off_url = "off_url";
	/** 耗时 */
	public static final String off_time = "off_time";
	/** 用户在sidebar 点击的位置*/
	public static final String sliderbar_icon_click = "position";
	/** 用户点击了nav*/
	public static final String position_tab_user = "1";
	/** 用户点击礼包*/
	public static final String position_tab_gift = "2";
	/** 用户点击论坛*/
	public static final String position_tab_luntan = "3";
	/**用户点击帮助*/
	public static final String position_tab_help = "4";
	/** 点击常见问题*/
	public static final String position_common_problem = "5";
	/** 点击修改密码*/
	public static final String position_reset_password = "6";
    /** 用户点击咨询q群*/
    public static final String cposition_user_inquiry = "7";
	/** 点击查看账单 充值记录*/
	public static final String position_recharge_see = "8";
	/** 礼包无法点击*/
	public static final String no_icon_click = "9";
	/** 礼包 无法公测*/
	public static final String no_gift_getted = "10";
	/** 进入流程领取或者查看画面，或者 您已经领取了画面，请进入游戏画面*/
	public static final String no_gift_request_get = "11";
	/** 你还没有绑定手机，请点击找回密码或者 绑定手机*/
	public static final String no_bind_phone = "12";
	/** 帮助 卡密，和问题反馈无法正常使用 错误时临时的提示*/
	public static final String no_help_request = "13";
	/** 论坛 或者 帮助无法正常升级或者更新*/
	public static final String no_sliderbar_init = "14";
	/**  处理tips*/
	public static final String notification_click = "15";
	/**  点击文章出现正式游戏的情况*/
	public static final String news_item_click = "16";
	/** 文章启动了游戏*/
	public static final String news_item_launch_game = "17";
	/** 文章下载了游戏*/
	public static final String news_item_download_game = "18";
	/** 打开 游戏页面数据上报*/
	public static final String slidebar_update_btn_click = "19";
	/** 广告可跳转的情况*/
	public static final String news_item_openurl_game = "20";
	/** 底部功能性 位置的点击*/
	public static final String position_tab_function = "21";
	/** 账号的切换*/
	public static final String slidebar_account_sing = "22";
	/** 其余功能点击*/
	public static final String slidebar_other_function = "23";

	/** 游戏气泡的toast 展现*/
	public static final String slidebar_float_toast_show = "24";
	/** 通过touch uri 点击ijk 消息提示的方式*/
	public static final String slidebar_memu_msg = "25";
	/** 游戏事件传入的消息框的数据*/
	public static final String slidebar_game_open_msgbox = "26";

	/**打开右下角小球*/
	public static final String slidebar_game_open_vouchers = "27";
	/**可去处理*/
	public static final String slidebar_game_click_msg_to_open = "28";
	/** 成功信息*/
	public static final String silderbar_complete_share = "actiontype";
	/** 成功 积分*/
	public static final String silderbar_complete_gift = "position";
	/**
	 * Several keys share the name "position", so passing more than one of them in one call repeats
	 * the key in the URL.
	 */
	public static final String silderbar_phone_bind = "position";
	public static final String silderbar_request_help = "position";
	public static final String silderbar_click_position = "position";
	public static final String sliderbar_init_ok = "position";
	/** 消息 游戏 点击*/
	public static final String slidebar_game_notification = "30";
	/* 游戏内 msgbox的情况*/
	public static final String slidebar_game_show_toast_msg_box = "31";
	/** 获取后的道具id*/
	public static final String silderbar_click_gift = "position";
	/** 上传网络地址*/
	public static  String postUrl = SdkConfig.STAT_HOST + "stat.gif";
	public static  String timeoutPostUrl = SdkConfig.STAT_HOST + "stat.gif?project=silder_bar_timeout";

	/** 卡种或者积分id*/
	public static final String card_id = "card_id";

	/**
	 * Set only after constParamsString is fully built, so if init throws it stays false and the
	 * next post tries again.
	 */
	private static boolean isInit = false;

	/**
	 * Starts with "?" so post can place it right after postUrl; none of the values in it are
	 * URL-encoded.
	 */
	private static String constParamsString = null;



	private static void init(Context context) {
		
		// Reading the device id can throw; the exception reaches post's catch, which logs it.
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		constParamsString = "?";
		
		// The two branches differ only in the trailing language=tw parameter.
		if(JianToFan.isFanTi(context)) {


			constParamsString = constParamsString 
					+ charset + "=utf-8" + "&"
					+ device_id + "="+tm.getDeviceId() + "&"
					+ version + "=" + GameConfigs.getSdkVersion() + "&"
					+ game_id + "=" + AppConfig.getInstance().getGameId() + "&"
					+ project + "=game_sildbar&"
					+ language + "=tw";

		} else {
			constParamsString = constParamsString 
					+ charset + "=utf-8" + "&"
					+ device_id + "="+tm.getDeviceId() + "&"
					+ version + "=" + GameConfigs.getSdkVersion() + "&"
					+ game_id + "=" + AppConfig.getInstance().getGameId() + "&"
					+ project + "=game_sildbar";
		}

		isInit = true;

	}

	/**
	 * 上报统计数据，参数按 key、value 成对传入
	 * @param context
	 */
	public static  void post(Context context,String...strings){
		// Any exception from init, encoding or sending is caught below and only logged.
		try {
			if(!isInit) {
				init(context);
			}
			// For example this gives postUrl +
			// "?charset=utf-8&deviceid=…&version=…&gameid=…&project=game_sildbar".
			String postRes = postUrl + constParamsString;

			// The uid is added without encoding; a null uid becomes the text "null" through string
			// concatenation.
			postRes = postRes + "&" + userid + "=" + AccountManager.getInstance().getUserSession().getUid();


			int len = strings.length;
			// Arguments must come in key/value pairs. With an odd count nothing is sent and
			// nothing is logged. For example post(ctx, "position", "3") appends "&position=3".
			if(len %2 == 0) {
				for(int i = 0; i <len; i++) {
					postRes = postRes + "&" + strings[i];
					// The second increment moves to the value, so each loop pass handles one whole
					// pair.
					i++;
					// Only values are encoded; String.valueOf turns a null value into "null".
					postRes = postRes + "=" + URLEncoder.encode(String.valueOf(strings[i]), "UTF-8");
				}
				// Sent without waiting for a result: both callbacks are empty, so the response and
				// any failure are ignored.
				HttpProxy.get(context, postRes, null, new HttpListener<String>() {
					@Override
					public void onSuccess(String response) {

					}

					@Override
					public void onFail(String msg) {

					}
				});

			}


		} catch (Exception e) {
			// Only the exception message is logged; the stack trace is not.
			LogUtil.e("PostDataUtil", "投递信息初始化出现问题，具体问题为："+e.getMessage());
		}

	}
}
