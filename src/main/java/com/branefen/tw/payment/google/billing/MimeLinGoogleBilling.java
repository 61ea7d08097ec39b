/*
 * Drives an in-app purchase through a billing helper and a payment server. googlePlayInit fetches
 * and decodes the public key once, sets up the helper, then queries owned purchases and sends each
 * one to the server for verification. googlePlay queries inventory for the requested sku. An owned
 * purchase is verified again; otherwise the server creates an order and the purchase flow is
 * launched with a "uid_orderId_money" payload. Verification posts the purchase data and signature,
 * consumes the purchase on accepted codes, reports to the callback and logs the outcome. The
 * singleton's helper, key, dialog and callback are shared across these asynchronous steps, so
 * googlePlayInit must finish before googlePlay can proceed.
 */
package com.branefen.tw.payment.google.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.branefen.tw.widget.ProgressDialog;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyi.gamesdk.utils.network.HttpListener;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.iqiyi.gamesdk.utils.secure.MD5;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.config.SdkConfig;
import com.mimelin.sdk.utils.config.ConfigManager;
import com.mimelin.sdk.utils.config.MimeLinApiListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MimeLinGoogleBilling {

	/**
	 * Created in billingInit. googlePlay and every listener check it for null before use, so
	 * purchases fail until setup has run.
	 */
	private MimeLinLabHelper mHelper;
	/**
	 * Holds the single instance. The listeners are inner classes, so they read this instance's
	 * helper, dialog and callback.
	 */
	private static MimeLinGoogleBilling googleBilling;
	private static final String TAG = "MIMELIN_GOOGLEPLAY";
	private static final boolean DEBUG = false;

	/**
	 * Static, so once fetched it lasts for the life of the process, and googlePlayInit skips the
	 * network request on later calls.
	 */
	private static String GOOGLE_PLAY_KEY = "";

	/**
	 * Each endpoint has a debug twin that is chosen when SdkConfig.isDebug is set. For the key
	 * endpoint both values are the same.
	 */
	private static final String GET_GOOGLE_PLAY_KEY = "https://pay.billing.example/interface/googleplay";
	private static final String GET_GOOGLE_PLAY_KEY_DEBUG = "https://pay.billing.example/interface/googleplay";
	private static final String CREATE_ORDER = "https://pay.billing.example/pay_api/pay/createAppOrder";
	private static final String CREATE_ORDER_DEBUG = "https://test.pay.billing.example/pay_api/pay/createAppOrder";
	private static final String VERIFICATION_ORDER = "https://pay.billing.example/pay_api/pay/submitAppOrder";
	private static final String VERIFICATION_ORDER_DEBUG = "https://test.pay.billing.example/pay_api/pay/submitAppOrder";
	private static final String LOG = "https://pay.billing.example/pay_api/pay/addAppLog";
	private static final String LOG_DEBUG = "https://test.pay.billing.example/pay_api/pay/addAppLog";
	/**
	 * Appended to the signed fields before hashing with MD5 to form each request's sign parameter.
	 */
	private static final String ORDER_KEY = "ORDER_KEY_PLACEHOLDER";
	/**
	 * Created in googlePlay and reused by verificationOrder, which shows it again only when it
	 * already exists.
	 */
	private ProgressDialog dialog;
	/**
	 * Optional: every call site checks it for null before calling it.
	 */
	private GoogleBillingCallback callback;
	
	public void setGoogleBillingCallback(GoogleBillingCallback callback){
		this.callback = callback;
	}

	private MimeLinGoogleBilling() {
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static MimeLinGoogleBilling getIntence() {
		if (googleBilling == null) {
			googleBilling = new MimeLinGoogleBilling();
		}
		return googleBilling;
	}

	private static void printLog(String mssage) {
	}

	public void googlePlayInit(final Context context) {
		printLog("googlePlayInit.");
		Log.i("test", "GOOGLE_PLAY_KEY=" + GOOGLE_PLAY_KEY);

		// Only an empty key triggers the fetch. Once the key is set, later calls go straight to
		// helper setup.
		if (TextUtils.isEmpty(GOOGLE_PLAY_KEY)) {
			getGooglePlayKey(context, new MimeLinApiListener<JSONObject>() {
				@Override
				public void loadFinish(JSONObject response) {

					try {
						Log.i("test", response.toString());
						int status = response.getInt("status");
						String msg = response.getString("msg");
						// Only status 3 carries a key. Any other status shows msg as the error
						// text.
						if (status == 3) {
							// the key is wrapped in 8 padding characters on each side
							String msg1 = new String(Base64.decode(msg));
							// Example: a decoded string of length 40 gives substring(8, 32), which
							// keeps the middle 24 characters. A decoded string shorter than 16
							// characters makes substring throw.
							GOOGLE_PLAY_KEY = msg1.substring(8,
									msg1.length() - 8);
							// Setup runs only after the key is stored, because the helper is built
							// with it.
							billingInit(context);

						} else {
							GeneraryUsing.showToast(context, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						GeneraryUsing.showToast(context, "google play key JSONException");
					} catch (Base64DecoderException e) {
						GeneraryUsing.showToast(context, "google play key Base64DecoderException");
						e.printStackTrace();
					}
				}

				@Override
				public void loadFailed(String msg) {
					// Receives the fixed failure text from getGooglePlayKey, not the raw network
					// message.
					GeneraryUsing.showToast(context, msg);
				}
			});
		} else {
			billingInit(context);
		}

	}

	private static void getGooglePlayKey(Context context,
			final MimeLinApiListener<JSONObject> apiListener) {
		// The sign is the MD5 of the game id followed by ORDER_KEY.
		String sign = MD5.stringToMd5(AppConfig.getInstance().getGameId()
				+ ORDER_KEY);
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", AppConfig.getInstance().getGameId());
		params.put("sign", sign);

		String url = GET_GOOGLE_PLAY_KEY;
		if (SdkConfig.isDebug) {
			url = GET_GOOGLE_PLAY_KEY_DEBUG;
		}

		HttpProxy.get(context, url, params, new HttpListener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				// With a null listener the response is dropped.
				if (apiListener != null) {
					apiListener.loadFinish(response);
				}
			}

			@Override
			public void onFail(String msg) {
				if (apiListener != null) {
					// Logs the fixed text together with the network message, but passes only the
					// fixed text on.
					Log.i("test", "\u7a6b\u53d6google play key\u5931\u6557" + msg);
					apiListener.loadFailed("\u7a6b\u53d6google play key\u5931\u6557");
				}

			}
		});
	}

	private void billingInit(final Context context) {
		printLog("billingInit.");
		// Replaces any earlier helper, so calling googlePlayInit again starts a fresh setup.
		mHelper = new MimeLinLabHelper(context, GOOGLE_PLAY_KEY);
		Log.i("PPSSDKPlatfrom", "google key : " + GOOGLE_PLAY_KEY);
		mHelper.startSetup(new MimeLinLabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(MimeLinLabResult result) {
				printLog("onIabSetupFinished.");
				if (!result.isSuccess()) {

					GeneraryUsing.showToast(context, "google play初始化異常");

				} else if (mHelper != null) {
					// Uses the Context form of the listener, which verifies every owned purchase.
					// Purchases left unconsumed by an earlier run are therefore submitted again.
					mHelper.queryInventoryAsync(new PPSQueryInventoryFinishListener(context));
				}
			}
		});
	}

	public void googlePlay(final Activity activity, final String uid,
			final String sku, final String money, String userData) {
		printLog("googlePlay");
		// Fails at once when init has not run or setup did not succeed, and no order is created.
		if (mHelper == null || !mHelper.isLabHelperSetUp()) {
			GeneraryUsing.showToast(activity, "google play初始化異常");
			if(callback != null){
				callback.onFail();
			}
		}else{
			// The dialog stays up across the inventory query and is dismissed by the response to
			// order creation or verification.
			dialog = ProgressDialog.createDialog(activity,
					R.layout.mimelin_loading_progress);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage("正在創建訂單");
			dialog.show();

			// Checks whether the sku is already owned before creating a new order.
			mHelper.queryInventoryAsync(new PPSQueryInventoryFinishListener(activity,uid,sku,money,userData));
		}
	}

	// create order
	private void createOrder(final Activity activity, final String uid,
			final String sku, final String money, String userData) {
		printLog("createOrder");
		String deviceId = DeviceInfo.getDeviceId(activity).trim();
		// imei may be null, in which case an empty string is sent.
		String imei = DeviceInfo.getImei(activity);

		// Same formula as in verificationOrder: MD5 of uid, then game id, then ORDER_KEY.
		String sign = MD5.stringToMd5(uid
				+ AppConfig.getInstance().getGameId() + ORDER_KEY);

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", uid);
		params.put("game_id", AppConfig.getInstance().getGameId());
		params.put("qudao_id", "");

		// Dev mode sends dev_server_id in place of server_id, never both.
		if (ConfigManager.isDev()) {
			params.put("dev_server_id", AppConfig.getInstance()
					.getDevServerId());
		} else {
			params.put("server_id", AppConfig.getInstance().getServerId());
		}
		params.put("role_id", AppConfig.getInstance().getRoleId());
		params.put("money", money);
		params.put("device", "android");
		params.put("sdk_version", SdkConfig.getSdkVersion());
		// userData goes to the server as return_dev_info and is not part of the purchase payload.
		params.put("return_dev_info", userData);
		params.put("pay_ad_source", AppConfig.getInstance().getSource());
		params.put("device_id", deviceId);
		params.put("imei", imei == null ? "" : imei);
		params.put("pay_type", "GOOGLEPAY");
		params.put("sign", sign);

		String url = CREATE_ORDER;
		if (SdkConfig.isDebug) {
			url = CREATE_ORDER_DEBUG;
		}

		HttpProxy.post(activity, url, params,
				new HttpListener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject json) {
						// Dismissed first so that every branch below leaves the dialog closed.
						dialog.dismiss();
						try {
							if (mHelper != null && mHelper.isLabHelperSetUp()) {
								String order_id = json.getString("order_id");
								// Example: uid 42, order 9001 and money 30 give the payload
								// 42_9001_30. verificationOrder and the consume listener split it
								// on underscores and expect exactly three parts.
								String extraData = uid + "_" + order_id + "_"
										+ money;

								// The game id is parsed as an int. A non-numeric id ends in the
								// NumberFormatException branch without launching the flow.
								mHelper.launchPurchaseFlow(activity, sku,
										Integer.valueOf(AppConfig.getInstance()
												.getGameId()),
										new PPSPurchaseFinishedListener(activity, order_id),
										extraData);
							} else {
								GeneraryUsing.showToast(activity, "google play初始化異常");
								if(callback != null){
									callback.onFail();
								}
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();

						} catch (JSONException e) {
							e.printStackTrace();
							GeneraryUsing.showToast(activity, "獲取訂單異常");
							if(callback != null){
								callback.onFail();
							}
						}
					}

					@Override
					public void onFail(String msg) {
						dialog.dismiss();
						GeneraryUsing.showToast(activity, "創建訂單異常");
						if(callback != null){
							callback.onFail();
						}
					}
				});
	}

	// verification order
	private void verificationOrder(final Context context,
			final MimeLinPurchase purchase) {
		printLog("verificationOrder");
		printLog("Signature => " + purchase.getSignature());
		printLog("purchase => " + purchase.getOriginalJson());

		// developer payload is "uid_orderId_money"
		String[] purchaseParams = purchase.getDeveloperPayload().split("_");
		if (purchaseParams.length == 3) {
			final String uid = purchaseParams[0];
			final String order_id = purchaseParams[1];
			final String money = purchaseParams[2];

			String subParam_billing_data = purchase.getOriginalJson();
			String subParam_billing_signnature = purchase.getSignature();

			String sign = MD5.stringToMd5(uid
					+ AppConfig.getInstance().getGameId() + ORDER_KEY);

			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", uid);
			params.put("order_id", order_id);
			params.put("game_id", AppConfig.getInstance().getGameId());
			params.put("money", money);
			params.put("pay_type", "GOOGLEPAY");
			params.put("subParam_billing_data", subParam_billing_data);
			params.put("subParam_billing_signature",
					subParam_billing_signnature);
			params.put("sign", sign);

			// dialog is null until googlePlay has run once, so verifying older purchases at init
			// shows no progress dialog.
			if(dialog != null){
				dialog.setMessage("正在驗證訂單");
				dialog.show();
			}

			String url = VERIFICATION_ORDER;
			if (SdkConfig.isDebug) {
				url = VERIFICATION_ORDER_DEBUG;
			}

			HttpProxy.post(context, url, params,
					new HttpListener<JSONObject>() {
						@Override
						public void onSuccess(JSONObject json) {
							
							if(dialog != null){
								dialog.dismiss();
							}

							printLog("verificationOrder json => " + json.toString());
							try {
								int code = json.getInt("code");
								String msg = json.getString("msg");
								// Codes 1 and 2 both consume the purchase and report success, but
								// only code 1 shows the server message. Any other code leaves the
								// purchase unconsumed, so the next init query submits it again.
								if (code == 1) {
									mHelper.consumeAsync(purchase,
											new PPSConsumeFinishedListener(context));
									GeneraryUsing.showToast(context, msg);
									if(callback != null){
										callback.onSuccess();
									}
								} else if(code == 2){
									mHelper.consumeAsync(purchase,
											new PPSConsumeFinishedListener(context));
									if(callback != null){
										callback.onSuccess();
									}
								}else{
									GeneraryUsing.showToast(context, msg);
									if(callback != null){
										callback.onFail();
									}
								}
								// Every parsed outcome, success or not, is sent to the log
								// endpoint with the code as text.
								sendLog(context, order_id, code + "", msg);
							} catch (JSONException e) {
								e.printStackTrace();
								
								sendLog(context, order_id, "json exception",
										"To verify the order JSON is invalid");
							}
						}

						@Override
						public void onFail(String msg) {
							
							if(dialog != null){
								dialog.dismiss();
							}
							
							// A failed request is only logged. The purchase stays unconsumed and
							// is verified again on the next init.
							sendLog(context, order_id, "http exception",
									"To verify the order request failed");
						}
					});
		}
	}

	public void handleGoogleBillingResult(int requestCode, int resultCode,
			Intent data) {
		// Hands the activity result to the helper. The helper exists only after googlePlayInit has
		// run.
		if (mHelper != null) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	// 發送日誌
	private static void sendLog(Context context, String order_id, String msg,
			String mark) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", order_id);
		params.put("sl_message", msg);
		params.put("sl_mark", mark);

		String url = LOG;
		if (SdkConfig.isDebug) {
			url = LOG_DEBUG;
		}

		// The null listener means the log response is never read.
		HttpProxy.get(context, url, params, null);
	}

	/**
	 * Runs after consumption and only logs the result under the order id taken from the payload.
	 * It skips the log when the payload does not have three parts.
	 */
	public class PPSConsumeFinishedListener implements
			MimeLinLabHelper.OnConsumeFinishedListener {
		private Context context;

		public PPSConsumeFinishedListener(Context context) {
			this.context = context;
		}

		@Override
		public void onConsumeFinished(MimeLinPurchase purchase,
				MimeLinLabResult result) {
			printLog("Consumption finished. Purchase: " + purchase + ", result: "
					+ result);

			if(mHelper == null){
				return;
			}

			if (result.isSuccess()) {

				if (purchase != null) {
					String[] purchaseParams = purchase.getDeveloperPayload()
							.split("_");
					if (purchaseParams.length == 3) {
						String order_id = purchaseParams[1];
						sendLog(context, order_id, "Consumption successful",
								"Consumption successful. Provisioning");
					}
				}

			} else {

				if (purchase != null) {
					String[] purchaseParams = purchase.getDeveloperPayload()
							.split("_");
					if (purchaseParams.length == 3) {
						String order_id = purchaseParams[1];
						sendLog(context, order_id, "Consumption fail",
								"Error while consuming: " + result);
					}
				}
			}

		}
	}

	/**
	 * Carries the order id from createOrder, so failures can be logged even when purchase is null.
	 */
	public class PPSPurchaseFinishedListener implements
			MimeLinLabHelper.OnIabPurchaseFinishedListener {
		private Context context;
		private String order_id;

		public PPSPurchaseFinishedListener(Context context, String order_id) {
			this.context = context;
			this.order_id = order_id;
		}

		@Override
		public void onIabPurchaseFinished(MimeLinLabResult result,
				MimeLinPurchase purchase) {

			printLog("Purchase finished: " + result + ", purchase: " + purchase);

			if (mHelper == null) {
				return;
			}

			if (result.isFailure()) {
				String mssage = "";
				// Each listed response code gets its own message. Unlisted codes leave the message
				// empty, and the empty message is still logged.
				switch (result.mResponse) {
				case 3:
					mssage = "google play初始化異常";
					GeneraryUsing.showToast(context, mssage);
					break;
				case 4:
					mssage = "您購買的商品不存在";
					GeneraryUsing.showToast(context, mssage);
					break;
				case 5:
					mssage = "商品後檯配置異常";
					GeneraryUsing.showToast(context, mssage);
					break;
				case 6:
					mssage = "支付失敗";
					GeneraryUsing.showToast(context, mssage);
					break;
				case 7:
					mssage = "您已經購買";
					// This code verifies the returned purchase in place of showing a toast.
					if (purchase != null) {
						verificationOrder(context, purchase);
					}
					break;
				case 8:
					mssage = "您購買的商品無效";
					GeneraryUsing.showToast(context, mssage);
					break;
				case 1:
				case -1005:
					mssage = "您取消支付";
					GeneraryUsing.showToast(context, mssage);
					break;
				default:
					break;
				}
				
				// Every failure is logged with its response code and message before the callback
				// fires.
				sendLog(context, order_id, result.mResponse + "",
						mssage);
				
				if (callback != null) {
					callback.onFail();
				}
			} else {
				printLog("onIabPurchaseFinished Purchase successful.");
				// On success the callback waits for server verification and does not fire here.
				if (purchase != null) {
					verificationOrder(context, purchase);
				} else {
					printLog("onIabPurchaseFinished Purchase is null ");
					if (callback != null) {
						callback.onFail();
					}
				}
			}
		}
	}
	
	/**
	 * onSuccess fires once the server accepts the purchase and consumption has been started, not
	 * after consumption completes.
	 */
	public interface GoogleBillingCallback {
		void onSuccess();
		void onFail();
	}

	/**
	 * Has two modes, chosen by the constructor. The Context form, used by billingInit, verifies
	 * every owned purchase. The Activity form, used by googlePlay, verifies an owned copy of the
	 * sku or else creates a new order.
	 */
	public class PPSQueryInventoryFinishListener implements
			MimeLinLabHelper.QueryInventoryFinishedListener {
		private Context context;
		private Activity activity;
		private String uid;
		private String sku;
		private String money;
		private String userData;
		/**
		 * Selects the mode. Only the Activity constructor sets it to true, and only that mode uses
		 * activity and the order fields.
		 */
		boolean isCreateOrder = false;

		public PPSQueryInventoryFinishListener(Activity activity,String uid, String sku,
				String money, String userData){
			this.activity = activity;
			this.uid = uid;
			this.sku = sku;
			this.money = money;
			this.userData = userData;
			isCreateOrder = true;
		}
		
		public PPSQueryInventoryFinishListener(Context context) {
			this.context = context;
			isCreateOrder = false;
		}


		@Override
		public void onQueryInventoryFinished(MimeLinLabResult result,
				MimeLinInventory inventory) {
			// A failed query returns silently in both modes.
			if (mHelper == null || result.isFailure()) {
				return;
			}

			printLog("Query inventory was successful.");
			if(!isCreateOrder){
				List<MimeLinPurchase> list = inventory.getAllPurchases();
				MimeLinPurchase purchase = null;

				// Each owned purchase gets its own verification request.
				for (int i = 0; i < list.size(); i++) {
					purchase = list.get(i);
					if (purchase != null) {
						printLog(purchase.toString());
						verificationOrder(context, purchase);
					} else {
						printLog("purchase is null ");
					}
				}
			}else{
				// An owned purchase of this sku is verified in place of a new order, so an
				// unconsumed earlier purchase is finished before another purchase can start.
				MimeLinPurchase purchase = inventory.getPurchase(sku);
				if (purchase != null) {
					printLog(purchase.toString());
					verificationOrder(activity, purchase);
				}else{
					createOrder(activity, uid, sku, money, userData);
				}
			}
		}

	}
 
}
