/*
 * Runs one top-up for a logged-in user through either Google Play billing or MyCard, with the
 * route chosen in onCreate from the integer "type" extra. The Google route hands the purchase to
 * the shared MimeLinGoogleBilling instance and gets its answer through onSuccess or onFail. The
 * MyCard routes start MimeLinMycardPay and get their answer in onActivityResult under request code
 * 9999. Every route reports to ConfigManager's listener, with 2 on success and 3 on failure or
 * cancel, and then finishes this activity. The money field is set by whichever route runs, and it
 * is the amount those later callbacks report.
 */
package com.branefen.tw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.branefen.tw.payment.TWPaymentChannelManager;
import com.branefen.tw.payment.google.billing.MimeLinGoogleBilling;
import com.branefen.tw.payment.mycard.MimeLinMycardPay;
import com.branefen.tw.widget.GameDailog;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.iqiyi.gamesdk.purchase.listener.PaymentControllerListener;
import com.iqiyi.gamesdk.purchase.model.PayChannel;
import com.iqiyi.gamesdk.purchase.model.Payment;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.utils.openudid.DataVerification;
import com.iqiyi.sdk.platform.GamePlatformListener;
import com.iqiyigame.plugin.GameBasePluginFragmentActivity;
import com.mimelin.library.model.GameInfoModel;
import com.mimelin.sdk.R;
import com.mimelin.sdk.exception.RoleIdException;
import com.mimelin.sdk.exception.ServerIdException;
import com.mimelin.sdk.utils.common.ActivityFinishManager;
import com.mimelin.sdk.utils.config.ConfigManager;
import com.mimelin.sdk.utils.config.PPSSDKCallbackListener;
import com.mimelin.sdk.utils.config.PaymentManager;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class GooglePlayActivity extends GameBasePluginFragmentActivity implements MimeLinGoogleBilling.GoogleBillingCallback{
	
	public static final int INIT_GOOGLE_PLAY = 1;
	public static final int GOOGLE_PLAY = 2;
	
	public static final int MYCARDPAY = 3;
	public static final int OPENMYCARFPAY = 4;
	/**
	 * Set only on the Google route; onActivityResult uses null versus non-null to tell which route
	 * started the result.
	 */
	private MimeLinGoogleBilling googleBilling;
	
	/**
	 * Amount from the "money" extra, 0 when absent. The result callbacks read it later, so each
	 * route sets it before starting a payment.
	 */
	private int money;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityFinishManager.getActivityManager().addActivity(this);
		setContentView(R.layout.user_activity);
		// A missing type, or any value other than 3 or 4 (for example 1, 2 or 7), falls through to
		// the Google route.
		int type = INIT_GOOGLE_PLAY;
		if (getIntent() != null) {
			type = getIntent().getExtras().getInt("type",INIT_GOOGLE_PLAY);
		}
		switch (type) {
		case MYCARDPAY:
			initMycardPay();
			break;
		case OPENMYCARFPAY:
			MycardPay();
			break;

		default:
			// Registering here makes this activity the receiver of billing results; googlePlay
			// registers it again just before buying.
			googleBilling = MimeLinGoogleBilling.getIntence();
			googleBilling.setGoogleBillingCallback(this);
			googlePlay();
			break;
			
		}
	}
	
	/**
	 * Full MyCard route. It fetches the game's payment settings, checks the amount and that a
	 * MYCARD channel exists, validates role and server id, and then starts the MyCard payment.
	 */
	private void initMycardPay() {
		if (!UserController.getInstance().isLogin()) {
			GeneraryUsing.showToast(that, that.getString(R.string.mimelin_payment_notlogin));
			GooglePlayActivity.this.finish();
		} else {
			final UserController user = UserController.getInstance();
			final String devInfo = getIntent().getExtras().getString("devInfo");
			money = getIntent().getExtras().getInt("money",0);
			
			final String serverId = getIntent().getExtras().getString("serverId");
			final String roleId = getIntent().getExtras().getString("roleId");
			
			// The fetch is asynchronous, so every later check happens inside this listener; onFail
			// reports 3 and closes.
			TWPaymentChannelManager.getInstance().getPaymentList(that, GameInfoModel.getInstance().getGameId(), new PaymentControllerListener<Payment>() {

		        @Override
		        public void onSuccess(Payment t) {
		            if (t.getChannelList() == null) {
		                String msg = getString(R.string.mimelin_payment_channel_error);
		                GeneraryUsing.createMimeLinDialog(that, msg, false, null);
		            } else {

		                // The limits are stored in static PaymentManager fields, so any later
		                // reader sees the values from the latest fetch.
		                PaymentManager.PAYMENT_MIN_MONEY = t.getMoneyMin();
		                PaymentManager.PAYMENT_MAX_MONEY = t.getMoneyMax();
		                PaymentManager.PAYMENT_DEFAULT_MONEY = t.getMoneyDefault();

		                // Bounds are inclusive: with min 50 and max 5000, an amount of 30 shows
		                // the min-money dialog, 6000 shows the max-money dialog, and 50 or 5000 go
		                // on. Clicking either dialog closes the activity.
		                if(money < Integer.valueOf(PaymentManager.PAYMENT_MIN_MONEY)){
			
		                	final String sAgeFormat2 = getResources().getString(R.string.mimelin_payment_min_money);
		                	final String sFinal2 = String.format(sAgeFormat2, Integer.valueOf(PaymentManager.PAYMENT_MIN_MONEY));
		                	GeneraryUsing.createMimeLinDialog(that, sFinal2, false, new GameDailog.MimeLinDialogListener(){

								@Override
								public void onclick() {
									GooglePlayActivity.this.finish();
								}
		                	});
		                }else if(money > Integer.valueOf(PaymentManager.PAYMENT_MAX_MONEY)){
		                	final String sAgeFormat2 = getResources().getString(R.string.mimelin_payment_max_money);
		                	final String sFinal2 = String.format(sAgeFormat2, Integer.valueOf(PaymentManager.PAYMENT_MAX_MONEY));
		                	GeneraryUsing.createMimeLinDialog(that, sFinal2, false, new GameDailog.MimeLinDialogListener(){

								@Override
								public void onclick() {
									GooglePlayActivity.this.finish();
								}
		                	});
		                }else{
		                
			                // The channel type must equal "MYCARD" exactly, case included; one
			                // match is enough.
			                boolean canpay = false;
			                for (PayChannel channel : t.getChannelList()) {
			                	if(channel.getChannelType().equals("MYCARD")){
			                		canpay = true;
			                		break;
			                	}
			                }
			                
			                if(canpay){
					
				        		try {
				        			// verifyRoleId can throw RoleIdException and TWverifyServerId
				        			// can throw ServerIdException. Either one lands in the catches
				        			// below, which show a toast and finish before any payment
				        			// starts.
				        			DataVerification.verifyRoleId(roleId);
				        			GameInfoModel.getInstance().setRoleId(roleId);
				        		    // Exactly one of the two server-id fields gets the verified id
				        		    // and the other is cleared, depending on verifyServerIdIsDev.
				        		    if(ConfigManager.verifyServerIdIsDev(that)){
			        		    		GameInfoModel.getInstance().setServerId("");
			        		    		GameInfoModel.getInstance().setDEV_SERVER_ID(DataVerification.TWverifyServerId(serverId));
			        		    	}else{
			        		    		GameInfoModel.getInstance().setDEV_SERVER_ID("");
				        		        GameInfoModel.getInstance().setServerId(DataVerification.TWverifyServerId(serverId));
			        		    	}
				        		    
				        		    // The raw serverId extra is what gets passed here, not the
				        		    // verified value.
				        		    MimeLinMycardPay.getInstance().myCardPay(that, user.getUser().getUserId(), devInfo, serverId, money,new PPSSDKCallbackListener(){

											@Override
											public void paymentResult(int result,int money) {
												super.paymentResult(result, money);
												// Only result -1 is acted on. It reports 3 with the
												// listener's own money argument, which shadows the
												// field.
												if (result == -1) {
											    	ConfigManager.getListener().paymentResult(3, money);
											    	GooglePlayActivity.this.finish();
											    }
												
											}
				        		    
				        		    });
				        		} catch (RoleIdException e) {
				        			GeneraryUsing.showToast(that, "payment:"+that.getString( R.string.mimelin_payment_roleid_invalid));
									GooglePlayActivity.this.finish();
								} catch (ServerIdException e) {
									GeneraryUsing.showToast(that, "payment:"+that.getString( R.string.mimelin_payment_serverid_invalid));
									GooglePlayActivity.this.finish();
								}
			                }else{
			                	String msg = getString(R.string.mimelin_payment_channel_error);
			                	GeneraryUsing.createMimeLinDialog(that, msg, false, null);
			                }
		                }
		            }
		        }

		        @Override
		        public void onFail(String msg) {
		        	ConfigManager.getListener().paymentResult(3, money);
		        	GooglePlayActivity.this.finish();
		        }
			});
		}

	}
	
	/**
	 * Short MyCard route for type 4. It skips the payment-list fetch, the amount bounds and the
	 * role and server checks, and goes straight to myCardPay.
	 */
	private void MycardPay() {
		if (!UserController.getInstance().isLogin()) {
			GeneraryUsing.showToast(that, that.getString(R.string.mimelin_payment_notlogin));
			GooglePlayActivity.this.finish();
		} else {
			final UserController user = UserController.getInstance();
			final String devInfo = getIntent().getExtras().getString("devInfo");
			money = getIntent().getExtras().getInt("money",0);
			final String serverId = getIntent().getExtras().getString("serverId");
			try {
				MimeLinMycardPay.getInstance().myCardPay(that, user.getUser().getUserId(), devInfo, serverId, money,new PPSSDKCallbackListener(){

					@Override
					public void paymentResult(int result,int money) {
						super.paymentResult(result, money);
						if (result == -1) {
					    	ConfigManager.getListener().paymentResult(3, money);
					    	that.finish();
					    }
						
					}
	    		});
			} catch (Exception e) {
				// Any exception from starting the payment shows the role-id toast, whatever caused
				// it.
				GeneraryUsing.showToast(that, "payment:"+that.getString( R.string.mimelin_payment_roleid_invalid));
				that.finish();
			}
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On the Google route the result goes to the billing object. This activity is registered
		// again first so the shared instance answers here.
		if(googleBilling != null){
			googleBilling.setGoogleBillingCallback(this);
			googleBilling.handleGoogleBillingResult(requestCode, resultCode, data);
		}else{
			// On the MyCard side only request code 9999 is handled; nothing is reported for other
			// codes.
			if(requestCode == 9999){
				if(RESULT_OK == resultCode){
					try {
						JSONObject js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
						// The payment counts only if the result JSON has returnCode "1" and
						// payResult "3", compared without case. Even then the server must confirm
						// before success is reported.
						if(js.optString("returnCode").equalsIgnoreCase("1") && js.optString("payResult").equalsIgnoreCase("3")){
							MimeLinMycardPay.getInstance().verifyMycardPayResult(that, new GamePlatformListener(){
					        @Override
					        public void paymentResult(int result) {
					            super.paymentResult(result);
					            // A confirmed result of 1 reports 2 and anything else reports 3.
					            // In both cases a still-open PaymentActivity is closed along with
					            // this one.
					            if (result == 1) {
					            	ConfigManager.getListener().paymentResult(2, money);
					            	if(PaymentActivity.instance != null && !PaymentActivity.instance.isFinishing()){
					            		PaymentActivity.instance.finish();
					            	}
					            }else{
					            	ConfigManager.getListener().paymentResult(3, money);
					            	if(PaymentActivity.instance != null && !PaymentActivity.instance.isFinishing()){
					            		PaymentActivity.instance.finish();
					            	}
					            }
					            that.finish();
					        }
					    });
						}else{
							ConfigManager.getListener().paymentResult(3, money);
							that.finish();
							if(PaymentActivity.instance != null && !PaymentActivity.instance.isFinishing()){
								PaymentActivity.instance.finish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Result JSON that cannot be parsed is reported as a failure.
						ConfigManager.getListener().paymentResult(3, money);
						that.finish();
					}
					
				}else{
					// Any result code other than RESULT_OK counts as a failure, and both
					// activities are closed.
					ConfigManager.getListener().paymentResult(3, money);
					that.finish();
					if(PaymentActivity.instance != null && !PaymentActivity.instance.isFinishing()){
						PaymentActivity.instance.finish();
					}
				}
			}
		}
	}
	
	/**
	 * Google route: checks login, validates role and server id the same way as the MyCard route,
	 * then starts the purchase of the given sku.
	 */
	private void googlePlay() {
		if (!UserController.getInstance().isLogin()) {
			GeneraryUsing.showToast(that,that.getString(R.string.mimelin_payment_notlogin));
			GooglePlayActivity.this.finish();
		} else {
			final UserController user = UserController.getInstance();
			final String sku = getIntent().getExtras().getString("sku");
			money = getIntent().getExtras().getInt("money",0);
			
			String CustomParameter = getIntent().getExtras().getString("customParameter");
			
			final String serverId = getIntent().getExtras().getString("serverId");
			final String roleId = getIntent().getExtras().getString("roleId");
			
			// A null or empty customParameter is sent as an empty string.
			final String customParameter = (TextUtils.isEmpty(CustomParameter)) ? "" : CustomParameter;
			
			try {
    			DataVerification.verifyRoleId(roleId);
    			GameInfoModel.getInstance().setRoleId(roleId);
    			if(ConfigManager.verifyServerIdIsDev(that)){
    				GameInfoModel.getInstance().setServerId("");
    				GameInfoModel.getInstance().setDEV_SERVER_ID(DataVerification.TWverifyServerId(serverId));
 		    	}else{
 		    		GameInfoModel.getInstance().setDEV_SERVER_ID("");
 		    		GameInfoModel.getInstance().setServerId(DataVerification.TWverifyServerId(serverId));
 		    	}
    			
    			googleBilling  = MimeLinGoogleBilling.getIntence();
    			googleBilling.setGoogleBillingCallback(this);
    			// The amount is sent as a string, so 150 becomes "150".
    			googleBilling.googlePlay(that, user.getUser().getUserId(), sku, money+"", customParameter);
			} catch (RoleIdException e) {
				GeneraryUsing.showToast(that, "paymentTW:"+that.getString( R.string.mimelin_payment_roleid_invalid));
				GooglePlayActivity.this.finish();
			} catch (ServerIdException e) {
				GeneraryUsing.showToast(that, "paymentTW:"+that.getString( R.string.mimelin_payment_serverid_invalid));
				GooglePlayActivity.this.finish();
			}
			
		}

	}

	/**
	 * Billing success callback: reports 2 with the stored amount and calls leavePlatform before
	 * closing. onFail does the same with 3.
	 */
	@Override
	public void onSuccess() {
		ConfigManager.getListener().paymentResult(2, money);
		ConfigManager.getListener().leavePlatform();
		that.finish();
	}

	@Override
	public void onFail() {
		ConfigManager.getListener().paymentResult(3, money);
		ConfigManager.getListener().leavePlatform();
		that.finish();
	}
}
