/*
 * Fetches a user's growth info and the gold coins they can spend on payment from the usergrowth
 * endpoint, signing each request with GeneraryUsing.gameApiSign. The async calls go through
 * HttpProxy and report to a MimeLinApiListener. The recharge lookup also has a blocking variant
 * built on HttpSync that returns the model, or null on failure. When the server answers with ret
 * 20000, each path fetches the server time and repeats the request once with retrying off. It then
 * hands the JSON to IntegralBean or RechargeIntegralBean to parse.
 */
package com.iqiyi.gamesdk.welfare.integral;

import android.content.Context;

import com.iqiyi.gamesdk.usercenter.growth.GrowthInfo;
import com.iqiyi.gamesdk.utils.network.HttpListener;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.iqiyi.gamesdk.utils.network.sync.HttpSync;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.config.MimeLinApiListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供根据用户userId获取积分等信息
 */

public class IntegralController {

	//==X= 通过用户ID获取用户信息，包括积分值
	//==X= context:上下文
	//==X= user_id:用户唯一标识
	//==X= listener:回调
	public static void getIntegralFromServer(final Context context, final String user_id, final MimeLinApiListener<GrowthInfo> listener) {

		// Starts with no server time and retrying allowed, so a ret of 20000 can trigger one time
		// lookup and a second request.
		getIntegralFromServer(context, user_id, 0, true, listener);

	}

	//==X= 通过服务器时间获取用户信息，包括积分值
	//==X= context:上下文
	//==X= user_id:用户唯一标识
	//==X= isCanRetry:是否可以再次获取时间
	//==X= listener:回调
	private static void getIntegralFromServer(final Context context, final String user_id, long time, final boolean isCanRetry, final MimeLinApiListener<GrowthInfo> listener) {

		if (time <= 0)

			time = System.currentTimeMillis();

		if (("" + time).length() == 10)

			time = time * 1000;


		Map<String, String> signMap = new HashMap<String, String>();

		signMap.put("service", "UserCenter.getUserInfo");

		signMap.put("user_id", user_id);

		signMap.put("sign_key", "YOUR_SIGN_KEY");

		// The sign map carries sign_key, but the sent params carry only the resulting token next
		// to the same service and user_id.
		String token = GeneraryUsing.gameApiSign(signMap);


		HashMap<String, String> params = new HashMap<String, String>();

		params.put("service", "UserCenter.getUserInfo");

		params.put("user_id", user_id);

		params.put("token", token);

		//==X= 调用网络层
		HttpProxy.get(context, SdkConfig.BASE_URL + "ver2/usergrowth/index.php/", params, new HttpListener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject o) {
				try {
					// ret 20000 with retrying allowed switches to the server-time path, which
					// calls back here with isCanRetry false, so the chain sends at most two
					// requests. A missing or non-integer ret throws JSONException, is logged, and
					// the response is still parsed below.
					if (o != null && o.getInt("ret") == 20000 && isCanRetry) {
						getServerTimeForIntegral(context, user_id, listener);
						return;
					}
				}catch (JSONException e){
					e.printStackTrace();
				}

				// Any response that is not retried reaches the listener through loadFinish,
				// including a null one, which IntegralBean turns into a null GrowthInfo.
				IntegralBean mIntegralBean = new IntegralBean();
				//==X= 解析
				listener.loadFinish(mIntegralBean.getIntegralBeanFromJson(o));

			}

			@Override
			public void onFail(String error) {
				// Network failures go straight to loadFailed with no retry.
				listener.loadFailed(error);
			}
		});
	}

	//==X= 通过用户ID获取充值信息
	//==X= context:上下文
	//==X= user_id:用户唯一标识
	//==X= listener:回调
	public static void getRechargeIntegralFromServer(final Context context, final String user_id, final MimeLinApiListener<RechargeIntegralModel> listener) {

		// Checks the inputs before any request; each failure reports a message through loadFailed
		// when a listener is given.
		if (context == null) {

			if (listener != null)listener.loadFailed("Context can not null");

		} else if (user_id == null) {

			if (listener != null)listener.loadFailed("user_id can not null");

		} else {

			try {

				getRechargeIntegralFromServer(context, user_id, 0, true, listener);

			} catch (Exception e) {

				// Catches only exceptions thrown while issuing the request; errors inside the HTTP
				// callbacks do not reach this handler.
				if (listener != null)listener.loadFailed("get integral error:" + e.getMessage());

			}

		}

	}

	/**
	 * 通过userId获取充值信息
	 *
	 * @param context Context
	 * @param user_id 用户id
	 * @return 充值信息，失败时为null
	 */
	public static RechargeIntegralModel getRechargeIntegralFromServerSync(final Context context, final String user_id) {
		RechargeIntegralModel entity = null;
		try {
			// Wraps the private blocking call so that any exception becomes a null result instead
			// of reaching the caller.
			entity = getRechargeIntegralFromServerSync(context, user_id, 0, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 通过用户id和服务器时间异步获取充值信息
	 *
	 * @param context     Context
	 * @param user_id     用户id
	 * @param time        服务器时间
	 * @param isCanRetry  是否重试
	 * @param listener    回调
	 */
	private static void getRechargeIntegralFromServer(final Context context, final String user_id, long time, final boolean isCanRetry, final MimeLinApiListener<RechargeIntegralModel> listener) {

		if (time <= 0)
			time = System.currentTimeMillis();

		if (("" + time).length() == 10)
			time = time * 1000;


		Map<String, String> signMap = new HashMap<String, String>();
		signMap.put("service", "UserCenter.getAvailableGoldCoinForPay");
		signMap.put("user_id", user_id);
		signMap.put("sign_key", "YOUR_SIGN_KEY");
		String token = GeneraryUsing.gameApiSign(signMap);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("service", "UserCenter.getAvailableGoldCoinForPay");
		params.put("user_id", user_id);
		params.put("token", token);

		HttpProxy.get(context, SdkConfig.BASE_URL + "ver2/usergrowth/index.php/", params, new HttpListener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject o) {
				try {
					if (o != null && o.getInt("ret") == 20000 && isCanRetry) {
						// Uses the recharge-specific time lookup, which re-enters the recharge
						// request rather than the growth one.
						getServerTime(context, user_id, listener);
						return;
					}
				}catch (JSONException e){
					e.printStackTrace();
				}

				RechargeIntegralBean mreRechargeIntegralBean = new RechargeIntegralBean();
				//==X= 解析
				listener.loadFinish(mreRechargeIntegralBean.getRechargeIntegralModelFromJSON(o));

			}

			@Override
			public void onFail(String error) {
				listener.loadFailed(error);
			}
		});

	}

	/**
	 * 用户id同步获取用户信息
	 *
	 * @param context    Context
	 * @param user_id    用户id
	 * @param time       服务器时间
	 * @param isCanRetry 是否重试
	 * @return model  积分对象
	 */
	private static RechargeIntegralModel getRechargeIntegralFromServerSync(final Context context, final String user_id, long time, final boolean isCanRetry) {

		if (time <= 0)
			time = System.currentTimeMillis();

		if (("" + time).length() == 10)
			time = time * 1000;


		Map<String, String> signMap = new HashMap<String, String>();
		signMap.put("service", "UserCenter.getAvailableGoldCoinForPay");
		signMap.put("user_id", user_id);
		signMap.put("sign_key", "YOUR_SIGN_KEY");
		String token = GeneraryUsing.gameApiSign(signMap);

		HashMap<String, String> params = new HashMap<String, String>();
		HttpSync httpSync = new HttpSync();
		params.put("service", "UserCenter.getAvailableGoldCoinForPay");
		params.put("user_id", user_id);
		params.put("token", token);
		// The raw result is parsed from its toString form; a null result leaves jSONObject null,
		// and that null is passed on to the parser.
		Object object = httpSync.getSync(SdkConfig.BASE_URL + "ver2/usergrowth/index.php/", params);

		try {
			JSONObject jSONObject = null;
			if (object != null) {
				jSONObject = new JSONObject(object.toString());
			}

			// On ret 20000, blocks on the server-time request and then on one more request through
			// the WithTime variant, which has no retry flag, so at most two data requests are
			// made.
			if (jSONObject != null && jSONObject.getInt("ret") == 20000 && isCanRetry) {

				long curTime = getServerTimeSync();
				return getRechargeIntegralFromServerSyncWithTime(context, user_id, curTime);

			} else {

				RechargeIntegralBean mreRechargeIntegralBean = new RechargeIntegralBean();
				//==X= 解析
				return mreRechargeIntegralBean.getRechargeIntegralModelFromJSON(jSONObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Parse errors, a missing ret and failures in the retry all end here as a null result.
			return null;
		}
	}

	/**
	 * 用户id同步获取用户信息
	 *
	 * @param context    Context
	 * @param user_id    用户id
	 * @param time       服务器时间
	 * @return model  积分对象
	 */
	private static RechargeIntegralModel getRechargeIntegralFromServerSyncWithTime(final Context context, final String user_id, long time) {

		if (time <= 0)
			time = System.currentTimeMillis();

		if (("" + time).length() == 10)
			time = time * 1000;


		Map<String, String> signMap = new HashMap<String, String>();
		signMap.put("service", "UserCenter.getAvailableGoldCoinForPay");
		signMap.put("user_id", user_id);
		signMap.put("sign_key", "YOUR_SIGN_KEY");
		String token = GeneraryUsing.gameApiSign(signMap);

		HashMap<String, String> params = new HashMap<String, String>();
		HttpSync httpSync = new HttpSync();
		params.put("service", "UserCenter.getAvailableGoldCoinForPay");
		params.put("user_id", user_id);
		params.put("token", token);
		// Same request as the first blocking attempt, but its answer is always parsed and never
		// retried.
		Object object = httpSync.getSync(SdkConfig.BASE_URL + "ver2/usergrowth/index.php/", params);

		JSONObject jSONObject = null;
		if (object != null) {
			try {
				jSONObject = new JSONObject(object.toString());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		RechargeIntegralBean mreRechargeIntegralBean = new RechargeIntegralBean();
		//==X= 解析
		return mreRechargeIntegralBean.getRechargeIntegralModelFromJSON(jSONObject);
	}

	//==X= 异步获取服务器时间
	//==X= context:上下文
	//==X= user_id:用户id
	//==X= listener:回调
	private static void getServerTime(final Context context, final String user_id, final MimeLinApiListener<RechargeIntegralModel> listener) {

		// No params are sent; only the response's data.timestamp is read.
		HttpProxy.get(context, SdkConfig.SERVER_TIME_URL, null, new HttpListener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject o) {

				//==X= 如果返回的json对象为空
				if (o == null) {

					// A null response, a parse error or a network failure all re-request with time
					// 0 and retrying off, so the listener still gets an answer.
					getRechargeIntegralFromServer(context, user_id, 0, false, listener);
					return;

				}

				try {

					JSONObject data = o.getJSONObject("data");
					if (data != null) {
						long time = data.optLong("timestamp");
						// optLong gives 0 when timestamp is absent, which matches the fallback
						// calls.
						getRechargeIntegralFromServer(context, user_id, time, false, listener);
					}
				} catch (Exception e) {
					e.printStackTrace();
					getRechargeIntegralFromServer(context, user_id, 0, false, listener);
				}
			}

			@Override
			public void onFail(String error) {
				getRechargeIntegralFromServer(context, user_id, 0, false, listener);
			}
		});
	}

	//==X= 异步获取服务器时间
	//==X= context:上下文
	//==X= user_id:用户id
	//==X= listener:回调
	private static void getServerTimeForIntegral(final Context context, final String user_id, final MimeLinApiListener<GrowthInfo> listener) {

		// Mirror of getServerTime for the growth-info path, re-entering getIntegralFromServer with
		// retrying off.
		HttpProxy.get(context, SdkConfig.SERVER_TIME_URL, null, new HttpListener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject o) {

				//==X= 如果返回的json对象为空
				if (o == null) {

					getIntegralFromServer(context, user_id, 0, false, listener);
					return;

				}

				try {

					JSONObject data = o.getJSONObject("data");
					if (data != null) {
						long time = data.optLong("timestamp");
						getIntegralFromServer(context, user_id, time, false, listener);
					}
				} catch (Exception e) {
					e.printStackTrace();
					getIntegralFromServer(context, user_id, 0, false, listener);
				}
			}

			@Override
			public void onFail(String error) {
				getIntegralFromServer(context, user_id, 0, false, listener);
			}
		});
	}

	/**
	 * 同步获取服务器时间
	 */
	private static long getServerTimeSync() {
		HttpSync httpSync = new HttpSync();
		Object object = httpSync.getSync(SdkConfig.SERVER_TIME_URL);
		JSONObject jSONObject = null;

		try {

			if (object != null) {
				jSONObject = new JSONObject(object.toString());
			}

			// With no response jSONObject is still null here, so this line throws, and the catch
			// leads to the 0 below.
			JSONObject data = jSONObject.getJSONObject("data");
			if (data != null) {
				return data.optLong("timestamp");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 0 signals no usable server time. Callers pass it on, and the time check replaces it with
		// the current clock.
		return 0;
	}
}
