/*
 * Loads payment channels, vouchers and gold coin balance for an amount into one shared
 * OrderDiscount, then recomputes it as the page changes channel, amount or discount kind. init
 * arms a 20-second timeout and runs ChannelLoadTask. Its background step calls fetchChannels,
 * fetchProductList and fetchBalance in that order and returns a status code, which reaches the
 * DiscountListener once, either from the task or as -2 from the timeout. applyDiscount,
 * selectChannel and setAmount change channelInfo and go through notifyChange, which recomputes and
 * notifies the OrderChangeListener. buildDefaultInfo fills channelInfo from a fixed three-channel
 * list ordered by a saved preference.
 */
package com.mimelin.sdk.payment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.core.order.ApiResponse;
import com.iqiyi.gamesdk.core.order.Category;
import com.iqiyi.gamesdk.core.order.Voucher;
import com.iqiyi.gamesdk.core.order.coupon.DiscountListener;
import com.iqiyi.gamesdk.core.order.coupon.OrderChangeListener;
import com.iqiyi.gamesdk.core.order.coupon.OrderDiscount;
import com.iqiyi.gamesdk.core.order.rules.LimitBase;
import com.iqiyi.gamesdk.core.order.rules.Quota;
import com.iqiyi.gamesdk.core.order.rules.ScaleDiscount;
import com.iqiyi.gamesdk.core.order.rules.VoucherDiscount;
import com.iqiyi.gamesdk.usercenter.growth.GoldCoinInfo;
import com.iqiyi.gamesdk.usercenter.growth.GrowthApi;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.controller.PaymentController;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 支付方式加载器
 * 
 */
public class PayChannelLoader {

	private static PayChannelLoader instance = null;
	
	Activity activity;
	
	/**
	 * Set to null after its first delivery, so the task result and the timeout cannot both reach
	 * it.
	 */
	private DiscountListener callback;
	
	/**
	 * Written by the task's background step and read by the UI-thread selection methods. reset and
	 * buildDefaultInfo replace it.
	 */
	private OrderDiscount channelInfo;

	/**订单抵扣变化的监听（旧版支付页面）.
	 */
	private OrderChangeListener changeListener;

	List<Voucher> channelList = new ArrayList<Voucher>();
	
	private ChannelLoadTask loadTask;
	
	private PayChannelLoader(){}
	
	public static PayChannelLoader getInstance() {
		if (instance == null) {
			instance = new PayChannelLoader();
		}
		return instance;
	}
	
	/**
	 * After reset the selection methods return early, because channelInfo is null.
	 */
	public void reset(){
		channelInfo = null;
		channelList = null;
		callback = null;
		changeListener = null;
		handler.removeMessages(0);
	}
	
	
	public void init(Activity act, int money, DiscountListener call) {
		activity = act;
		callback = call;
		channelInfo = new OrderDiscount();
		channelInfo.setAmount(money);

		// Removes any earlier timeout first, so a previous init's timer cannot fire into this
		// load's callback.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 20000);
		loadTask = new ChannelLoadTask();
		try{
			loadTask.execute(money);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取支付方式，并按金额筛选可用的子渠道
	 * 
	 * @param money
	 * @return
	 */
	private synchronized ApiResponse fetchChannels(int money){
		// A null response throws at the next line, and computeResult turns that into -1.
		ApiResponse resp = PaymentChannelManager.getInstance().getPaymentInfo(activity, AppConfig.getInstance().getGameId());

		if(resp.getItems() != null && resp.getItems().size() > 0){
			
			// 如果微信支付列在第1个,检测是否安装
			if("WECHATH5".equals(resp.getItems().get(0).getIcon())){
				if(resp.getItems().size() >= 2){
					if (PaymentController.getInstance().isWXInstalled(activity) == false) {
						Collections.swap(resp.getItems(), 0, 1);
					}					
				}
			}
			
			// Cleared so that reloading does not duplicate groups.
			channelInfo.getChildren().clear();

			SdkConfig.retryCount = resp.getRetryCount();

			for (Category gp : resp.getItems()) {
				// Only "czk" and "yxk" groups are filtered by amount. Their children stay when the
				// amount is 0 or containsCategory(money) is true, and a negative amount keeps
				// none.
				if(!"czk".equals(gp.getIcon()) && !"yxk".equals(gp.getIcon())){
					channelInfo.getChildren().add(gp);
					continue;
				}

				List<Category> _children = new ArrayList<>();
				for (Category c : gp.getChildren()) {
					if (money > 0 && c.containsCategory(money)) {
						_children.add(c);
					}else if(money == 0){
						_children.add(c);
					}
				}
				// A group with no surviving child is dropped. Otherwise its first surviving child
				// becomes its parent.
				if(_children.size()>0){
					gp.setChildren(_children);
					gp.setParent(_children.get(0));
					channelInfo.getChildren().add(gp);
				}
			}
			if(channelInfo.getChildren()!=null && channelInfo.getChildren().size()>0){
				// If no group survives, the parent is not set here and computeResult can return
				// -4.
				channelInfo.setParent(channelInfo.getChildren().get(0));
			}			

		}
		return resp;
	}

	public ApiResponse buildDefaultInfo(Context context, int money) {
		ApiResponse info = new ApiResponse();
		List<Category> defaultChannels = getDefaultChannels(context);
		info.setItems(defaultChannels);
		info.setLevel(1);
		info.setStatus(1);
		
		channelInfo = new OrderDiscount();
		channelInfo.setAmount(money);
		channelInfo.setChildren(defaultChannels);
		// getDefaultChannels always returns three entries, so index 0 exists. The timeout and task
		// are left untouched.
		channelInfo.setParent(defaultChannels.get(0));
		
		return info;
	}
	/**
	 *  获取优惠列表
	 *
	 */
	private List<Voucher> fetchProductList(){
		List<Voucher> temp = Voucher.getInstance().fetchVouchers(UserInfo.getInstance().getUid(), AppConfig.getInstance().getGameId());
		// Null or empty leaves coupons unset. computeResult fails only on null, so an empty list
		// still succeeds.
		if(temp!=null && temp.size()>0){
			channelList = temp;
			channelInfo.setCoupons(channelList);
			channelInfo.selectCoupon();
		}
		
		return temp;
	}

	private GoldCoinInfo fetchBalance(){
		GoldCoinInfo info = GrowthApi.getAvailableGoldCoin(activity, UserInfo.getInstance().getUid());
		if(info!=null){			
			// A quota is set only for a positive balance. Its limit is the available amount and
			// its period is getLimit().
			if(info.getAvailable()>0){
				Quota q = new Quota();
				q.setLimit(info.getAvailable());
				q.setPeriod(info.getLimit());
				channelInfo.setQuota(q);			
			}
		}
		return info;
	}
	

	public OrderDiscount getChannelInfo(){
		return channelInfo;
	}

	/**注册订单抵扣变化的监听，每次选择渠道、金额或抵扣方式后回调.
	 * @param listener 监听
	 */
	public void setOrderChangeListener(OrderChangeListener listener){
		changeListener = listener;
	}

	/**选择抵扣方式: 0 代金券，1 积分，2 渠道折扣.
	 * 同一时间只有一种抵扣方式被选中(label不为空).
	 * @param kind 抵扣方式
	 * @param rule 抵扣规则
	 */
	public void applyDiscount(int kind, LimitBase rule){
		if(channelInfo == null || rule == null){
			return;
		}
		String key = String.valueOf(kind);
		// Clearing every label first keeps at most one kind chosen. Example: applyDiscount(1, q)
		// gives q.label "1", stores q as the quota, and recompute sets state 2.
		for (LimitBase limit : channelInfo.getLimits().values()) {
			limit.label = "";
		}
		if(TextUtils.isEmpty(rule.label)){
			rule.label = key;
		}
		channelInfo.getLimits().put(key, rule);
		if(kind == 1 && rule instanceof Quota){
			channelInfo.setQuota((Quota) rule);
		}
		notifyChange();
	}

	/**选择支付渠道，保留已选的抵扣方式并重新计算.
	 * @param channel 支付渠道
	 */
	public void selectChannel(Category channel){
		if(channelInfo == null || channel == null){
			return;
		}
		channelInfo.setParent(channel);
		notifyChange();
	}

	/**修改支付金额并重新计算.
	 * @param money 金额
	 */
	public void setAmount(int money){
		if(channelInfo == null){
			return;
		}
		channelInfo.setAmount(money);
		notifyChange();
	}

	/**按当前渠道列出可选的抵扣方式(未选中的label为空).
	 */
	private void refreshLimits(){
		Category parent = channelInfo.getParent();
		putLimit("0", channelInfo.hasCoupons(parent), new VoucherDiscount(channelInfo.getCoupon()));
		putLimit("1", channelInfo.canUseQuota(parent), channelInfo.getQuota());
		// Kind 2 is offered only when the current channel's ratio is below 1 and the manager is
		// enabled.
		putLimit("2", parent != null && parent.getRatio() < 1 && PaymentChannelManager.getInstance().isEnabled(), new ScaleDiscount());
	}

	private void putLimit(String key, boolean usable, LimitBase limit){
		LimitBase old = channelInfo.getLimits().get(key);
		boolean chosen = old != null && !TextUtils.isEmpty(old.label);
		// An existing entry is never replaced, so the new VoucherDiscount built for "0" is
		// discarded when "0" is already present. A chosen entry is kept even when it is no longer
		// usable.
		if(usable && old == null){
			limit.label = "";
			channelInfo.getLimits().put(key, limit);
		}else if(!usable && old != null && !chosen){
			channelInfo.getLimits().remove(key);
		}
	}

	/**按选中的抵扣方式重新计算，并通知监听.
	 */
	private void recompute(){
		refreshLimits();
		String chosen = null;
		// The last labeled key in iteration order wins. applyDiscount leaves at most one labeled.
		for (String key : channelInfo.getLimits().keySet()) {
			LimitBase limit = channelInfo.getLimits().get(key);
			if(!TextUtils.isEmpty(limit.label)){
				chosen = key;
			}
		}
		if("0".equals(chosen)){
			List<Voucher> coupons = channelInfo.getCoupons();
			VoucherDiscount rule = (VoucherDiscount) channelInfo.getLimits().get("0");
			// sortOrder indexes the coupon list. When it is out of range, the rule's own voucher
			// is used, and if that is also missing the current coupon is kept.
			if(coupons != null && rule.sortOrder >= 0 && rule.sortOrder < coupons.size()){
				channelInfo.setCoupon(coupons.get(rule.sortOrder));
			}else if(rule.getVoucher() != null){
				channelInfo.setCoupon(rule.getVoucher());
			}
			channelInfo.setState(1);
		}else if("1".equals(chosen)){
			channelInfo.setState(2);
		}else{
			// 放弃代金券和积分抵扣，渠道折扣时按渠道比例计算
			channelInfo.setState(3);
		}
		// reapply runs first and the rate discount follows for kind 2. Both "none chosen" and kind
		// 2 use state 3.
		channelInfo.reapply();
		if("2".equals(chosen)){
			channelInfo.applyRateDiscount();
		}
	}

	private void notifyChange(){
		// Recomputes even when no listener is registered.
		recompute();
		if(changeListener != null){
			changeListener.onChange(channelInfo);
		}
	}
	
	class ChannelLoadTask extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			return computeResult(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			deliverResult(result);
		}
		
		/**
		 * Results: -3 no amount given, -5 token "0", -4 no items or no default parent, -1 null
		 * data or any exception, 1 success.
		 */
		protected Integer computeResult(Integer... params){
			try{
				if (params == null){
					return -3;
				}
				if (params.length == 0){
					return -3;
				}
				
				int money = params[0];
				ApiResponse paymentInfo = fetchChannels(money);
				if(paymentInfo == null){
					return -1;
				}
				else if("0".equals(paymentInfo.getToken())){
					return -5;
				}else if(paymentInfo.getItems() == null || paymentInfo.getItems().size() == 0 || channelInfo.getParent() == null){
					return -4;
				}
				
				List<Voucher> temp = fetchProductList();
				if(temp == null){
					return -1;
				}
				
				GoldCoinInfo info = fetchBalance();
				if(info == null){
					return -1;
				}
				
				return 1;
			}catch(Exception e){
				e.printStackTrace();
				return -1;
			}
		}
		
		protected void deliverResult(Integer result){
			super.onPostExecute(result);
			// The task finished first, so the pending timeout is dropped. A task cancelled by the
			// timeout does not reach onPostExecute.
			handler.removeMessages(0);
			// The old payment screens choose their discount among the usable kinds listed here.
			if(changeListener != null && channelInfo != null && result == 1){
				recompute();
			}
			if(callback!=null){
				callback.onValue(result);
			}
			callback = null;
		}
	}

	private List<Category> getDefaultChannels(Context context) {
		List<Category> list = new ArrayList<>();
		// Reads a comma list from the "GAME_VIP_CHANNEL" preference. Example:
		// "ALIPAY_MOBILE,UPMP,WECHAT_H5_MOBILE" yields alipay, bank card, wxPay, and duplicates
		// add the same object more than once.
		SharedPreferences sp = context.getSharedPreferences("GAME_VIP_CHANNEL", Context.MODE_PRIVATE);
		String channelSequence = sp.getString("channelSequence", "");

		Category wxPay = new Category();
		wxPay.setTitle("8611");
		wxPay.setUrl("微信支付");
		wxPay.setIcon("WECHAT_H5_MOBILE");

		Category alipay = new Category();
		alipay.setTitle("8604");
		alipay.setUrl("支付宝");
		alipay.setIcon("ALIPAY_MOBILE");

		Category bankCardPay = new Category();
		bankCardPay.setTitle("8951");
		bankCardPay.setUrl("银行卡");
		bankCardPay.setIcon("UPMP");


		if (!TextUtils.isEmpty(channelSequence) && channelSequence.split(",").length >= 3) {
			for (int i = 0; i < 3; i++) {
				// Each pass re-splits the string. A saved sequence with fewer than three entries
				// uses the default order instead. Any unknown entry maps to the bank card.
				String s = channelSequence.split(",")[i];
				if ("WECHAT_H5_MOBILE".equals(s)) {
					list.add(wxPay);
				} else if ("ALIPAY_MOBILE".equals(s)) {
					list.add(alipay);
				} else {
					list.add(bankCardPay);
				}
			}
		} else {
			list.add(wxPay);
			list.add(alipay);
			list.add(bankCardPay);
		}

		return list;
	}

	// 加载超时后取消任务并回调-2
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Fires 20000 ms after init unless deliverResult removes it first. cancel(true) may
			// interrupt the background step.
			if (loadTask != null) {
				loadTask.cancel(true);
			}
			if (callback != null) {
				callback.onValue(-2);
				callback = null;
			}
		}
	};
}
