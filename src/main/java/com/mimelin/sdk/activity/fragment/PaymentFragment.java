/*
 * Runs the payment screen: it loads channels and discounts for the amount, lets the user pick a
 * channel and discount, and starts the order. onCreateView asks the PayChannelLoader singleton to
 * load data, and listener.onValue fills the channel list, selects the parent channel and shows its
 * discount; later channel or amount changes come back through onChange, which recomputes the
 * discount labels and the fields that are sent with the order (pref_way, voucher_id, gold_counts,
 * discount). The discount screen reports its choice through static fields of
 * PaymentDiscountActivity, which onResume reads and applies to the loader. The pay button checks
 * the amount and the login, then pays by card through PaymentPresenter, by app through
 * PaymentController.payWithApp, or by WAP in a web fragment. The presenter updates the widgets
 * through the PaymentView getters at the end of the class.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.core.order.Category;
import com.iqiyi.gamesdk.core.order.coupon.OrderChangeListener;
import com.iqiyi.gamesdk.core.order.coupon.DiscountListener;
import com.iqiyi.gamesdk.core.order.Voucher;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PaymentDiscountActivity;
import com.mimelin.sdk.activity.adapter.PaymentPortraitChannelAdapter;
import com.mimelin.sdk.activity.adapter.PaymentSpinnerAdapter;
import com.mimelin.sdk.activity.widget.GameDailog;
import com.mimelin.sdk.activity.widget.GameGridView;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.activity.widget.MarqueeTextView;
import com.mimelin.sdk.activity.widget.ProgressDialog;
import com.mimelin.sdk.payment.PaymentChannelManager;
import com.mimelin.sdk.controller.PaymentController;
import com.mimelin.sdk.presenter.PaymentPresenter;
import com.mimelin.sdk.presenter.PaymentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is the PaymentView its own presenter draws into, the OrderChangeListener of the
 * loader, and the PaymentInputListener of the amount dialog, so all three feed back into the same
 * fields.
 */
public class PaymentFragment extends BaseFragment implements View.OnClickListener , AdapterView.OnItemClickListener, OrderChangeListener, PaymentInputDialogFragment.PaymentInputListener, PaymentView{
	private RelativeLayout msgLayout;
	private MarqueeTextView marqueeView;
	private ImageView msgCloseImage;
	
	/**
	 * Status image of the first (current) channel row; channelItemClickEvent sets it to the chosen
	 * drawable and sets both shortcut rows to the not-selected drawable.
	 */
	private ImageView channelFirStatus;
	
	/**
	 * Second shortcut row, which mirrors list entry 1; its badge is channelSecDiscount.
	 */
	private RelativeLayout channelSecLayout;
	private ImageView channelSecIcon;
	private TextView channelSecName;
	private TextView channelSecDiscount;
	private ImageView channelSecStatus;

	/**
	 * Third shortcut row, which mirrors list entry 2; its badge is channelThiDiscount.
	 */
	private RelativeLayout channelThiLayout;
	private ImageView channelThiIcon;
	private TextView channelThiName;
	private TextView channelThiDiscount;
	private ImageView channelThiStatus;
	
	/**
	 * Hidden only when onValue receives a non-empty channel list.
	 */
	private View loading;
	private ImageView closeBtn;
	private TextView serverText;
	
	private RelativeLayout paymentChannelChooseLayout;
	private ImageView channelImageView;
	private TextView channelTextView;
	private TextView discountTextView;
	
	/**
	 * Amount in whole units, shown after "￥". Zero means no amount has been set yet:
	 * showInputMoney then leaves the field editable, and createOrder refuses to order.
	 */
	private int money = 0;
	private TextView moneyEditText;
	private Button moneyButton;
	
	private RelativeLayout voucherAndCreditLayout;
	private TextView voucherAndCreditLayoutTextView;
	private TextView discountNoTextView;
	
	private LinearLayout channelMoreLayout;
	
	private TextView paymentTextView;
	private Button orderButton;
	
	private RelativeLayout paymentCurrentChannelLayout;
	
	private ListView payment_listview;
	private PaymentPortraitChannelAdapter mChannelPortraitAdapter;
	private List<Category> mChannelList;
	private LinearLayout payment_card;
	private TextView cardTypeTextView;
	private TextView cardInfoTextView;
	private EditText et_card_no;
	private EditText et_card_pwd;
	/**
	 * Created empty in initCardView and exposed through getCardNameList.
	 */
	private List<String> cardNameList;
	private PaymentSpinnerAdapter typeAdapter;
	private GameGridView gGridView;
	/**
	 * Set from the quota period in showDiscount and getIntegralDiscountMoney, and written back as
	 * the period of the Quota that onResume builds.
	 */
	private int gold_ratio; // 1金币=?元
	private String customParameter;

	/**
	 * Static, so it is shared by every instance; onCreate resets it to 0. It is sent as a string
	 * with each order and used as the quota limit in onResume.
	 */
	public static int gold_counts ; // 金币数
	/**
	 * Static, like gold_counts; reset in onCreate and whenever showDiscount finds no discount.
	 */
	public static int gold_money = 0; // 兑换的得的RMB
	/**
	 * When true, every path that finishes the screen also calls EventDispatcher.leavePlatform().
	 */
	private boolean isLeavePlatform;

	/**
	 * The selected channel. It stays null until onValue or a click selects one, and the pay
	 * button, the amount dialog and the card info all need it.
	 */
	private Category mPayChannel;
	/**
	 * Latest discount result from the loader, set by onValue and by onChange; showDiscountView
	 * reads its limits.
	 */
	private com.iqiyi.gamesdk.core.order.coupon.OrderDiscount mOrder;

	/**
	 * Reset to null in onCreate, filled from getCoupon() in showVoucherDiscountMoney, and wrapped
	 * in a VoucherDiscount by onResume.
	 */
	public Voucher voucherModel;// 代金券的model

	private int userCredit;//用户积分
	
	/**
	 * Sent as voucherId to payWithApp and payWithWap; it is non-empty only after the voucher
	 * branch finds a coupon.
	 */
	private String voucher_id = "";//代金券id
	/**
	 * Discount argument sent with the order: "1" for voucher, credit or no discount, or the
	 * channel ratio as text for a scale discount (a ratio of 0.9 gives "0.9"). It starts out
	 * empty.
	 */
	private String discount = "";
		
	private ProgressDialog dialog;
	
	/**
	 * firstPos is the list index of the channel shown in the first row and changes only when list
	 * position 0 or a position of 3 or more is picked. nowPos is the index of the current
	 * selection, where 1 and 2 mean the shortcut rows.
	 */
	private int firstPos = 0;
	private int nowPos = 0;
	
	private PaymentPresenter paymentPresenter;
	/**
	 * Code of the applied discount kind, sent with reports and card orders: "2" voucher, "1"
	 * credit, "3" channel scale, "4" none.
	 */
	private String pref_way = "4";
	/**
	 * Only the UPMP branch of startAppPay calls it, to pass on pref_way and the channel codes.
	 */
	private PaymentPresenter.PrefWayListener prefWayCallBack;

	public void setPrefWayListener(PaymentPresenter.PrefWayListener callBack) {
		this.prefWayCallBack = callBack;
	}

	/**
	 * The presenter is created here so it already exists when onCreateView calls it.
	 */
	public PaymentFragment() {
		paymentPresenter = new PaymentPresenter(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments give the amount, the custom parameter sent with every order, and the
		// leave-platform flag.
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			money = getArguments().getInt("money");
			customParameter = getArguments().getString("customParameter");
			isLeavePlatform = getArguments().getBoolean("isLeavePlatform");

		}
		// Saved state fills money only when the arguments gave 0, so an amount typed into the
		// dialog survives recreation without overriding a fixed amount.
		if (savedInstanceState != null) {
			if (money == 0) {
				money = savedInstanceState.getInt("money");
			}
		}
		voucherModel = null;
		// The loader singleton is reset before onCreateView calls init, and the voucher and static
		// credit values are cleared, so a new screen starts without an earlier selection.
		com.mimelin.sdk.payment.PayChannelLoader.getInstance().reset();
		// The adapter starts over an empty list; onValue later hands it the loaded list through
		// setDataSource.
		mChannelList = new ArrayList<Category>();
		mChannelPortraitAdapter = new PaymentPortraitChannelAdapter(getActivity(), mChannelList);
		gold_counts = 0;
		gold_money = 0;
	}

	/**
	 * Keeps money across recreation; onCreate reads it back only when no amount came in the
	 * arguments.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("money", money);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run before clickEvent and showInputMoney, because both use the widget
		// fields it fills.
		View view = inflater.inflate(R.layout.game_payment, container, false);
				
		initView(view);
		clickEvent();
		showInputMoney();
		
		// Starts loading channels and discounts for the amount; listener.onValue fills the list later.
		// An exception here is ignored, so the screen stays on its loading view.
		try {
			com.mimelin.sdk.payment.PayChannelLoader.getInstance().init(getActivity(), money, listener);
		} catch (Exception e) {
			
		}

		payment_listview.setAdapter(mChannelPortraitAdapter);
		// From here on, channel and amount changes in the loader reach onChange.
		com.mimelin.sdk.payment.PayChannelLoader.getInstance().setOrderChangeListener(this);
		// The presenter fills the top marquee; the close image of that bar stops it in onClick.
		paymentPresenter.loadPaymentMessages(getActivity(),msgLayout, marqueeView);
		return view;
	}

	@Override
	public void onResume() {
		// PayDiscountItem is the choice made in PaymentDiscountActivity, and the applyDiscount
		// index equals the key of the limits map. "0" wraps voucherModel, "1" builds a Quota with
		// gold_counts as limit and gold_ratio as period, and "2" builds a scale with the channel
		// ratio. The value "-1", set on every channel selection, matches no branch, so nothing is
		// applied until a new choice is made.
		super.onResume();
		if (null != PaymentDiscountActivity.PayDiscountItem) {
			if (PaymentDiscountActivity.PayDiscountItem.equals("0")) {// 代金券
				com.iqiyi.gamesdk.core.order.rules.VoucherDiscount voucherDiscount = new com.iqiyi.gamesdk.core.order.rules.VoucherDiscount(voucherModel);
				voucherDiscount.label = "0";
				voucherDiscount.sortOrder = PaymentDiscountActivity.PayDiscountPosition;
				com.mimelin.sdk.payment.PayChannelLoader.getInstance().applyDiscount(Integer.valueOf("0").intValue(), voucherDiscount);
			}
			if (PaymentDiscountActivity.PayDiscountItem.equals("1")) {// 积分
				com.iqiyi.gamesdk.core.order.rules.Quota creditDiscount = new com.iqiyi.gamesdk.core.order.rules.Quota();
				creditDiscount.setLimit(gold_counts);
				creditDiscount.setPeriod(gold_ratio);
				creditDiscount.label = "1";
				com.mimelin.sdk.payment.PayChannelLoader.getInstance().applyDiscount(Integer.valueOf("1").intValue(), creditDiscount);
			}
			if (PaymentDiscountActivity.PayDiscountItem.equals("2")) {// 渠道
				com.iqiyi.gamesdk.core.order.rules.ScaleDiscount scaleDiscount = new com.iqiyi.gamesdk.core.order.rules.ScaleDiscount();
				// The scale ratio comes from the selected channel, so without one nothing is
				// applied.
				if(mPayChannel != null){
					scaleDiscount.setRatio(mPayChannel.getRatio());
					scaleDiscount.label = "2";
					scaleDiscount.sortOrder = PaymentDiscountActivity.PayDiscountPosition;
					com.mimelin.sdk.payment.PayChannelLoader.getInstance().applyDiscount(Integer.valueOf("2").intValue(), scaleDiscount);
				}
			}
		}

	}

	/**
	 * Looks up every widget of the game_payment layout; the card form widgets are found in
	 * initCardView.
	 */
	private void initView(View view) {
		marqueeView = (MarqueeTextView) view.findViewById(R.id.marquee_view);
		msgLayout = (RelativeLayout) view.findViewById(R.id.game_payment_top_msg_layout);
		msgCloseImage = (ImageView) view.findViewById(R.id.game_payment_top_msg_close);

		channelFirStatus = (ImageView) view.findViewById(R.id.payment_channel_more);
		
		channelSecLayout = (RelativeLayout) view.findViewById(R.id.payment_channel_choose_layout2);
		channelSecIcon = (ImageView) view.findViewById(R.id.payment_channel_icon2);
		channelSecName = (TextView) view.findViewById(R.id.payment_channel2);
		channelSecDiscount = (TextView) view.findViewById(R.id.payment_channel_discount_red2);
		channelSecStatus = (ImageView) view.findViewById(R.id.payment_channel_more2);
		
		channelThiLayout = (RelativeLayout) view.findViewById(R.id.payment_channel_choose_layout3);
		channelThiIcon = (ImageView) view.findViewById(R.id.payment_channel_icon3);
		channelThiName = (TextView) view.findViewById(R.id.payment_channel3);
		channelThiDiscount = (TextView) view.findViewById(R.id.payment_channel_discount_red3);
		channelThiStatus = (ImageView) view.findViewById(R.id.payment_channel_more3);

		loading = view.findViewById(R.id.loading);
		closeBtn = (ImageView) view.findViewById(R.id.payment_close);
		serverText = (TextView) view.findViewById(R.id.payment_server);
		paymentChannelChooseLayout = (RelativeLayout) view.findViewById(R.id.payment_channel_choose_layout);
		channelImageView = (ImageView) view.findViewById(R.id.payment_channel_icon);
		channelTextView = (TextView) view.findViewById(R.id.payment_channel);
		discountTextView = (TextView) view.findViewById(R.id.payment_channel_discount_red);
		moneyEditText = (TextView) view.findViewById(R.id.payment_money);
		moneyButton = (Button) view.findViewById(R.id.payment_change_money);
		voucherAndCreditLayout = (RelativeLayout) view.findViewById(R.id.payment_discount);
		voucherAndCreditLayoutTextView = (TextView) view.findViewById(R.id.game_payment_discount_middle);
		discountNoTextView = (TextView) view.findViewById(R.id.game_discount_count);
		channelMoreLayout = (LinearLayout) view.findViewById(R.id.game_payment_channel_more_layout);
		paymentTextView = (TextView) view.findViewById(R.id.payment_bottom_money);
		orderButton = (Button) view.findViewById(R.id.payment_bottom_pay);
		paymentCurrentChannelLayout = (RelativeLayout) view.findViewById(R.id.game_payment_current_layout);
		payment_listview = (ListView) view.findViewById(R.id.pay_listview);
		gGridView = (GameGridView) view.findViewById(R.id.payment_channel_gridview);
		initCardView(view);
	}

	/**
	 * The card type and card info texts get their click listeners here, not in clickEvent.
	 */
	private void initCardView(View view) {
		cardNameList = new ArrayList<String>();
		typeAdapter = new PaymentSpinnerAdapter(getActivity());
		payment_card = (LinearLayout) view.findViewById(R.id.payment_card);
		cardTypeTextView = (TextView) view.findViewById(R.id.payment_choose_card_type);
		cardTypeTextView.setOnClickListener(this);
		cardInfoTextView = (TextView) view.findViewById(R.id.mimelin_payment_card_info);
		cardInfoTextView.setOnClickListener(this);
		et_card_no = (EditText) view.findViewById(R.id.payment_card_number);
		et_card_pwd = (EditText) view.findViewById(R.id.mimelin_payment_card_pwd);
	}

	private void clickEvent() {
		msgCloseImage.setOnClickListener(this);
		channelSecLayout.setOnClickListener(this);
		channelThiLayout.setOnClickListener(this);
		
		closeBtn.setOnClickListener(this);
		serverText.setOnClickListener(this);
		moneyEditText.setOnClickListener(this);
		moneyButton.setOnClickListener(this);
		voucherAndCreditLayout.setOnClickListener(this);
		paymentChannelChooseLayout.setOnClickListener(this);
		channelMoreLayout.setOnClickListener(this);
		orderButton.setOnClickListener(this);
		payment_listview.setOnItemClickListener(this);
		gGridView.setOnItemClickListener(this);
		// The discount row stays disabled until a channel that is not a card channel is chosen, in
		// choosePortraitChannel or chooseDefaultChannel.
		voucherAndCreditLayout.setEnabled(false);
	}

	private void showInputMoney() {
		// With money 30, both the amount field and the total read "￥30" and the amount cannot be
		// changed; with 0 or less the field stays editable and the change button is shown.
		if (money <= 0) {
			moneyEditText.setEnabled(true);
			moneyButton.setVisibility(View.VISIBLE);
		} else {
			moneyEditText.setEnabled(false);
			moneyButton.setVisibility(View.GONE);
			moneyEditText.setText("￥" + String.valueOf(money));
			paymentTextView.setText("￥" + String.valueOf(money));
		}
	}

	/**
	 * Selects a channel for the first row: the loader's selection is changed, the presenter
	 * redraws the row, and the layout switches between the card form and the discount row.
	 */
	private void choosePortraitChannel(Category channel) {
		if (null == channel || getActivity() == null) {
			return;
		}
		// Clears the discount choice, so onResume applies nothing left over from another channel.
		PaymentDiscountActivity.PayDiscountItem = "-1";
		com.mimelin.sdk.payment.PayChannelLoader.getInstance().selectChannel(channel);
		paymentPresenter.showChannel(channel);

		String type = channel.getIcon();
		// Icons "czk" and "yxk" take the card path: discount labels are cleared, the full amount
		// is shown, the card form opens and card types are loaded for this channel.
		if (type.equals("czk") || type.equals("yxk")) {
			voucherAndCreditLayoutTextView.setText("");
			discountTextView.setVisibility(View.GONE);
			discountNoTextView.setText("-￥0");
			paymentTextView.setText("￥" + String.valueOf(money));

			payment_card.setVisibility(View.VISIBLE);
			payment_listview.setVisibility(View.GONE);
			// 获取该渠道的充值卡信息
			paymentPresenter.loadCardTypes((Context) getActivity(),channel);
			// With no amount set, the total is left blank rather than "￥0".
			if (money == 0)
				paymentTextView.setText("");
		} else {
			voucherAndCreditLayout.setEnabled(true);
			payment_card.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the discount in mOrder. getLimits() maps "0" voucher, "1" credit and "2" channel scale to an
	 * entry; an entry whose label is blank is not applied. When more than one is set, the later key in
	 * the loop decides pref_way.
	 */
	private void showDiscount(com.iqiyi.gamesdk.core.order.coupon.OrderDiscount payModel, boolean isChannelChanged) {
		if (getActivity() == null)
			return;
		// When there is no quota, userCredit and gold_ratio keep their earlier values.
		if (payModel.getQuota() != null) {
			userCredit = payModel.getQuota().getLimit();
			gold_ratio = payModel.getQuota().getPeriod();
		}

		// The map's iteration order decides which labelled entry sets pref_way and
		// PayDiscountPosition last.
		for (String key : payModel.getLimits().keySet()) {
			if (!StringUtils2.isEmpty(payModel.getLimits().get(key).label)) {
				if (key.equals("0")) {
					PaymentDiscountActivity.PayDiscountPosition = payModel.getLimits().get(key).sortOrder;
					showVoucherDiscountMoney(payModel);
					pref_way = "2";
				}
				if (key.equals("1")) {
					// A credit discount has no list position, so 0 is stored.
					PaymentDiscountActivity.PayDiscountPosition = 0;
					getIntegralDiscountMoney(payModel);
					pref_way = "1";
				}
				if (key.equals("2")) {
					PaymentDiscountActivity.PayDiscountPosition = payModel.getLimits().get(key).sortOrder;
					showChannelDiscountMoney(payModel, isChannelChanged);
					pref_way = "3";
				}
			}

		}
		// getDiscount() is the discount amount and getPayable() the amount to pay. With getDiscount() = 5 the
		// label reads "-￥5".
		discountNoTextView.setText("-￥" + String.valueOf(payModel.getDiscount()));
		// A zero discount overrides whatever the loop set: a voucher entry that has a label but
		// yields 0 still ends with pref_way "4" and an empty voucher_id.
		if (payModel.getDiscount() == 0) {
			// 优惠一项都没有的情况
			discount = "1";
			voucher_id = "";
			gold_counts = 0;
			gold_money = 0;
			voucherAndCreditLayoutTextView.setText("");
			// Only the badge of the selected row is hidden: the main badge for positions 0 and 3
			// or more, and the shortcut badges for 1 and 2.
			if(nowPos == 0 || nowPos >= 3){
				discountTextView.setVisibility(View.GONE);
			}
			if(nowPos == 1){
				channelSecDiscount.setVisibility(View.GONE);
			}else if(nowPos == 2){
				channelThiDiscount.setVisibility(View.GONE);
			}
			pref_way = "4";
		}
		paymentTextView.setText("￥" + String.valueOf(payModel.getPayable()));
	}

	/**
	 * Marks the channel scale as the applied discount and clears the voucher id and the credit
	 * count, so only the ratio goes with the order.
	 */
	private void showChannelDiscountMoney(com.iqiyi.gamesdk.core.order.coupon.OrderDiscount result, boolean isChannelChanged) {
		PaymentDiscountActivity.PayDiscountItem = "2";
		voucher_id = "";
		gold_counts = 0;
		if(mPayChannel != null){
			discount =  mPayChannel.getRatio()+""; 
		}
		// The warning is shown only after a change of channel that left this discount at 0 even
		// though an entry was selected (sortOrder != -1).
		if (isChannelChanged && result.getDiscount() == 0 && result.getLimits().get("2").sortOrder != -1) {
			GeneraryUsing.showToast(getActivity(), getString(R.string.game_payment_channel_discount_warning));
		}
		
		voucherAndCreditLayoutTextView.setText(getString(R.string.game_payment_discount));
		// When the first row holds list entry 0, its badge is shown; if a shortcut row is selected
		// instead, the badge stays only when entry firstPos has a ratio below 1.
		if(firstPos == 0){
			discountTextView.setVisibility(View.VISIBLE);
			//另单独判断2、3选项渠道打折才显示
			if(nowPos == 1 || nowPos == 2){
				discountTextView.setVisibility(View.GONE);
				// getRatio() < 1 is taken as a discount rate, for example 0.9 for 10% off, so a value of
				// 1 or more hides the badge.
				if(mChannelList.get(firstPos)!= null && mChannelList.get(firstPos).getRatio()<1)
				discountTextView.setVisibility(View.VISIBLE);
			}
		}
		// The badges of the selected and first rows are shown whenever they are shortcut rows.
		if(firstPos == 1){
			channelSecDiscount.setVisibility(View.VISIBLE);
		}else if(firstPos == 2){
			channelThiDiscount.setVisibility(View.VISIBLE);
		}
		if(nowPos == 1){
			channelSecDiscount.setVisibility(View.VISIBLE);
		}else if(nowPos == 2){
			channelThiDiscount.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Marks the voucher as the applied discount. Only when a coupon is present are the credit
	 * count cleared, discount set to "1" and voucher_id taken from it.
	 */
	private void showVoucherDiscountMoney(com.iqiyi.gamesdk.core.order.coupon.OrderDiscount result) {
		PaymentDiscountActivity.PayDiscountItem = "0";
		voucherModel = result.getCoupon();
		if (voucherModel != null) {
			gold_counts = 0;
			discount = "1";
			voucher_id = voucherModel.getId();
		}
		voucherAndCreditLayoutTextView.setText(getString(R.string.game_payment_voucher_discount));
		Log.e("test","fir = "+firstPos + " , now = "+nowPos);
		if(firstPos >= 3 && nowPos == 0){
			discountTextView.setVisibility(View.GONE);
		}
		// A voucher replaces the channel discount, so the selected row's badge is hidden; when a
		// shortcut row is selected, the main badge still reflects whether the first channel has a
		// ratio below 1.
		if(nowPos == 0){
			discountTextView.setVisibility(View.GONE);
		}
		if(nowPos == 1){
			channelSecDiscount.setVisibility(View.GONE);
			if(isShowDiscount(firstPos))
			discountTextView.setVisibility(View.VISIBLE);
		}else if(nowPos == 2){
			channelThiDiscount.setVisibility(View.GONE);
			if(isShowDiscount(firstPos))
			discountTextView.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * With ratio 0.8 the result is true and with 1.0 it is false; firstPos must be a valid index,
	 * or get throws IndexOutOfBoundsException.
	 */
	private boolean isShowDiscount(int firstPos){
		
		return mChannelList.get(firstPos)!= null && mChannelList.get(firstPos).getRatio()<1;
	}

	/**
	 * Marks credit as the applied discount, clears the voucher id and sets discount to "1", so
	 * only gold_counts carries the credit into the order.
	 */
	private void getIntegralDiscountMoney(com.iqiyi.gamesdk.core.order.coupon.OrderDiscount result) {
		PaymentDiscountActivity.PayDiscountItem = "1";
		voucher_id = "";
		discount = "1";
		// Throws NullPointerException if result.getQuota() is null. showDiscount checks for that, but
		// this path takes it as given.
		userCredit = result.getQuota().getLimit();
		gold_ratio = result.getQuota().getPeriod();
		voucherAndCreditLayoutTextView.setText(getString(R.string.game_payment_point_discount));
		// Credit replaces the channel discount, so the badge of the selected row is hidden.
		if(nowPos == 0){
			discountTextView.setVisibility(View.GONE);
		}
		if(nowPos == 1){
			channelSecDiscount.setVisibility(View.GONE);
		}else if(nowPos == 2){
			channelThiDiscount.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.pay_listview:
			// List positions 1 and 2 are the same channels as the shortcut rows, so they go
			// through defaultChannelClick and keep firstPos. Any other position becomes the
			// first-row channel: a tap on position 4 sets firstPos and nowPos to 4, selects entry
			// 4 and redraws the shortcut rows from entries 1 and 2.
			nowPos = position;
			if (position >= 3 ||position == 0) {
				firstPos = position;
				channelItemClickEvent(position);
				if (mChannelList!= null && mChannelList.size()>=3){
					paymentPresenter.showOtherChannels(mChannelList.get(1), mChannelList.get(2));
				}
				// For position 0 the badge is left as choosePortraitChannel and showDiscount set
				// it; for the others it is shown only when the channel manager is enabled and the
				// ratio is below 1.
				if (position != 0) {
					if(PaymentChannelManager.getInstance().isEnabled() && mChannelList.get(position).getRatio() <1){
						discountTextView.setVisibility(View.VISIBLE);
					}else{
						discountTextView.setVisibility(View.GONE);
					}
				}
				
			} else {
				if (1 == position) {
					paymentPresenter.selectSecondChannel();
				} else {
					paymentPresenter.selectThirdChannel();
				}
				defaultChannelClick(position);

			}
			break;
		// Taps on the card type list pass its position to the presenter.
		case R.id.new_payment_card_channel_listview:
			paymentPresenter.chooseCardType(getActivity(),position);
			break;
		default:
			break;
		}
	}

	/**
	 * The adapter index is set and the list collapsed before the channel is selected, and the
	 * first row is marked selected while both shortcut rows are unmarked.
	 */
	private void channelItemClickEvent(int position) {
		if (null == mChannelPortraitAdapter) {
			return;
		}
		mChannelPortraitAdapter.setSelectIndex(position);
		payment_listview.setVisibility(View.GONE);
		channelMoreLayout.setVisibility(View.VISIBLE);
		paymentCurrentChannelLayout.setVisibility(View.VISIBLE);
		paymentChannelChooseLayout.setVisibility(View.VISIBLE);
		channelFirStatus.setImageResource(R.drawable.game_payment_channel_choose);
		channelSecStatus.setImageResource(R.drawable.game_payment_channel_choose_noselected);
		channelThiStatus.setImageResource(R.drawable.game_payment_channel_choose_noselected);
		// position must be within mChannelList, or get throws.
		mPayChannel = mChannelList.get(position);
		if (null == mPayChannel) {
			return;
		}
		choosePortraitChannel(mPayChannel);
	}
	
	/**
	 * Selects a channel without moving firstPos, so the first row keeps showing entry firstPos.
	 * The condition amounts to a list of at least 3 entries; with fewer entries the list only
	 * collapses and no channel is selected.
	 */
	private void defaultChannelClick(int position) {
		nowPos = position;
		if (null == mChannelPortraitAdapter) {
			return;
		}
		mChannelPortraitAdapter.setSelectIndex(position);
		payment_listview.setVisibility(View.GONE);
		channelMoreLayout.setVisibility(View.VISIBLE);
		paymentCurrentChannelLayout.setVisibility(View.VISIBLE);
		paymentChannelChooseLayout.setVisibility(View.VISIBLE);
		if (mChannelList!= null && (mChannelList == null || mChannelList.size()>=3)){
			Category firstChannel = mChannelList.get(firstPos);
			mPayChannel = mChannelList.get(position);
			if (null == mPayChannel) {
				return;
			}
			chooseDefaultChannel(mPayChannel,position);
			// For rows 0 to 2, the main badge follows the first channel's ratio. When the first
			// row is picked with firstPos of 3 or more, this check is skipped.
			if(position <= 2 ){
				if(PaymentChannelManager.getInstance().isEnabled() && firstChannel.getRatio() <1){
					discountTextView.setVisibility(View.VISIBLE);
				}else{
					discountTextView.setVisibility(View.GONE);
				}
			}
			paymentPresenter.showOtherChannels(mChannelList.get(1), mChannelList.get(2));
		}
	}

	/**
	 * Unlike choosePortraitChannel, this does not ask the presenter to redraw the first row, and
	 * on the card path it leaves the main badge as it was.
	 */
	private void chooseDefaultChannel(Category channel,int position) {
		if (null == channel || getActivity() == null) {
			return;
		}
		PaymentDiscountActivity.PayDiscountItem = "-1";
		com.mimelin.sdk.payment.PayChannelLoader.getInstance().selectChannel(channel);

		String type = channel.getIcon();
		if (type.equals("czk") || type.equals("yxk")) {
			voucherAndCreditLayoutTextView.setText("");
			discountNoTextView.setText("-￥0");
			paymentTextView.setText("￥" + String.valueOf(money));

			payment_card.setVisibility(View.VISIBLE);
			payment_listview.setVisibility(View.GONE);
			// 获取该渠道的充值卡信息
			paymentPresenter.loadCardTypes((Context) getActivity(),channel);
			if (money == 0)
				paymentTextView.setText("");
		} else {
			voucherAndCreditLayout.setEnabled(true);
			payment_card.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payment_close:
			HashMap<String, String> params = new HashMap<String, String>();
			com.iqiyi.gamesdk.report.GameActionController.getInstance().reportPayClick(getActivity(), "19");
			// Confirming runs closePaymentListener, which finishes the activity; cancelling only
			// reports event "20".
			GeneraryUsing.createPaymentDialog(getActivity(), getString(R.string.payment_dialog_exit_msg), true, closePaymentListener, new GameDailog.CancelListener() {
				@Override
				public void onCancel() {
					com.iqiyi.gamesdk.report.GameActionController.getInstance().reportEvent(getActivity(), "20", 0,"");
				}
			});

			break;

		case R.id.payment_server:
			toServerFragment();
			break;
		case R.id.game_payment_top_msg_close:
			marqueeView.stopScroll();
			msgLayout.setVisibility(View.GONE);
			break;
		case R.id.payment_money:
		// The amount field and the change button both open the amount dialog, after collapsing the
		// open channel list.
		case R.id.payment_change_money:
			dismissChannelListView();
			showInputMoneyDialogFragment();
			break;
		case R.id.payment_discount:
			dismissChannelListView();
			// isFastDoubleClick() is checked before this and before creating the order, so a true result stops
			// the action.
			if (!StringUtils2.isFastDoubleClick())
				showDiscountView();
			break;
		case R.id.payment_channel_choose_layout:
			// Picking the first row selects entry firstPos again, with the shortcut rows left as
			// they are.
			paymentPresenter.selectFirstChannel();
			defaultChannelClick(firstPos);
			break;
		case R.id.payment_channel_choose_layout2:
			paymentPresenter.selectSecondChannel();
			nowPos = 1;
			defaultChannelClick(1);
			break;
		case R.id.payment_channel_choose_layout3:
			paymentPresenter.selectThirdChannel();
			nowPos = 2;
			defaultChannelClick(2);
			break;
		case R.id.payment_choose_card_type:
			paymentPresenter.showCardTypes(getActivity());
			break;
		// 查看计费点
		case R.id.mimelin_payment_card_info:
			paymentPresenter.showCardInfo(getActivity(),mPayChannel);
			break;
		case R.id.game_payment_channel_more_layout:
			clickMoreChannelLayout();
			break;
		case R.id.payment_bottom_pay:
			dismissChannelListView();
			if (!StringUtils2.isFastDoubleClick() && null != mPayChannel) {
				// Nothing is reported or ordered until a channel is selected.
				com.iqiyi.gamesdk.report.GameActionController.getInstance().reportPayPrepare(getActivity(), pref_way, mPayChannel.getIcon(), true, 0);
				createOrder();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the server fragment into the same container with a back stack entry, so Back returns to
	 * this screen, which stays underneath.
	 */
	private void toServerFragment() {
		com.iqiyi.gamesdk.report.GameActionController.getInstance().reportConfirmTimes(getActivity(), "19", 0);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		PaymentServerFragment serverFragment = new PaymentServerFragment();
		fragmentTransaction.add(R.id.mimelin_fragment_container, serverFragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	private void showDiscountView() {
		// The discount screen needs an amount; mOrder must have been loaded by then, or getLimits()
		// throws.
		if (money == 0) {
			GeneraryUsing.showToast(getActivity(), getString(R.string.payment_hint));
			return;
		} else {
			// Each flag tells the discount screen whether an entry exists for that key, whether or
			// not it carries a label.
			boolean isShowVoucher = mOrder.getLimits().containsKey("0");
			boolean isShowCredit = mOrder.getLimits().containsKey("1");
			boolean isShowScale = mOrder.getLimits().containsKey("2");
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.mimelin.sdk", PaymentDiscountActivity.class.getName()));
			Bundle bundle = new Bundle();
			bundle.putBoolean(PaymentDiscountActivity.isShowVoucher, isShowVoucher);
			bundle.putBoolean(PaymentDiscountActivity.isShowCredit, isShowCredit);
			bundle.putBoolean(PaymentDiscountActivity.isShowScale, isShowScale);
			bundle.putInt("money", money);
			bundle.putInt("userCredit", userCredit);
			bundle.putInt("gold_ratio", gold_ratio);
			// mPayChannel must already be selected, or getRatio() throws.
			bundle.putFloat("channelDiscount", mPayChannel.getRatio());
			for (String key : mOrder.getLimits().keySet()) {
				// 0 代金券，1 用户账号中的积分，2 比例折扣
				if (!StringUtils2.isEmpty(mOrder.getLimits().get(key).label)) {
					int chooseItemPosition = mOrder.getLimits().get(key).sortOrder;
					String chooseItem = mOrder.getLimits().get(key).label;
					bundle.putString("chooseItem", chooseItem);
					bundle.putInt("position", chooseItemPosition);
				}
				// When the only entry is credit and it has no label, credit at position 0 is
				// passed as the default choice. Otherwise the last labelled entry in iteration
				// order sets chooseItem and position.
				if (StringUtils2.isEmpty(mOrder.getLimits().get(key).label) && mOrder.getLimits().size() == 1 && isShowCredit) { // 默认积分的情况
					bundle.putString("chooseItem", "1");
					bundle.putInt("position", 0);
				}
			}
			// With no entries at all, a toast is shown instead of opening the screen.
			if (mOrder.getLimits().size() == 0) {
				GeneraryUsing.showToast(getActivity(), getString(R.string.game_payment_no_discount));
				return;
			} else {
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		}

	}

	/**
	 * Opens the full channel list and hides the current-channel rows; dismissChannelListView does
	 * the reverse.
	 */
	private void clickMoreChannelLayout() {
		payment_listview.setVisibility(View.VISIBLE);
		channelMoreLayout.setVisibility(View.GONE);
		paymentCurrentChannelLayout.setVisibility(View.GONE);
		paymentChannelChooseLayout.setVisibility(View.GONE);
	}

	/**
	 * Acts only while the list is open, so calling it at other times has no effect.
	 */
	private void dismissChannelListView() {
		if (payment_listview.getVisibility() == View.VISIBLE) {
			payment_listview.setVisibility(View.GONE);
			channelMoreLayout.setVisibility(View.VISIBLE);
			paymentCurrentChannelLayout.setVisibility(View.VISIBLE);
			paymentChannelChooseLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showInputMoneyDialogFragment() {
		if (null == mPayChannel) {
			return;
		}
		// The amount choices are the channel's comma-separated categories ("10,30,50" gives three
		// buttons), taken from the first child when the channel has none; with neither, no dialog
		// opens.
		String input = mPayChannel.getCategories();
		if (null == input || input.equals("")) {
			if (null != mPayChannel.getChildren() && mPayChannel.getChildren().size() > 0) {
				input = mPayChannel.getChildren().get(0).getCategories();
			} else {
				return;
			}
		}

		String[] groupMoney = (input).split(",");
		FragmentManager fm = getActivity().getSupportFragmentManager();
		PaymentInputDialogFragment fragment = new PaymentInputDialogFragment();
		Bundle args = new Bundle();
		args.putStringArray("moneyList", groupMoney);
		args.putInt("moneyInt", 0);
		args.putString("channelType", mPayChannel.getIcon());
		fragment.setArguments(args);
		fragment.setOnPaymentInputListener(this);
		// The chosen amount comes back through onPaymentInputComplete.
		fragment.show(fm, "inputDialogFragment");
	}

	/**
	 * Checks the amount against the min and max in PaymentManager.PAYMENT_MIN_MONEY and PAYMENT_MAX_MONEY, which are decimal strings
	 * (Integer.valueOf throws on any other text), then checks the login, then sends the order by
	 * card, app or WAP.
	 */
	private void createOrder() {
		if (null == mPayChannel)
			return;
		// Stored before the amount and login checks, so it changes even when the order is
		// rejected.
		com.mimelin.sdk.utils.config.PaymentManager.paymentSuccessChannelType = mPayChannel.getIcon();
		if (money > 0) {
			// If PAYMENT_MIN_MONEY were "10", an amount of 5 would open a dialog with the
			// min-money text formatted with 10, and no order is sent.
			if (money < Integer.valueOf(com.mimelin.sdk.utils.config.PaymentManager.PAYMENT_MIN_MONEY)) {
				String msg = String.format(getResources().getString(R.string.mimelin_payment_min_money), Integer.valueOf(com.mimelin.sdk.utils.config.PaymentManager.PAYMENT_MIN_MONEY));
				GeneraryUsing.createMimeLinDialog(getActivity(), msg, false, null);
			} else if (money > Integer.valueOf(com.mimelin.sdk.utils.config.PaymentManager.PAYMENT_MAX_MONEY)) {
				String msg = String.format(getResources().getString(R.string.mimelin_payment_max_money), Integer.valueOf(com.mimelin.sdk.utils.config.PaymentManager.PAYMENT_MAX_MONEY));
				GeneraryUsing.createMimeLinDialog(getActivity(), msg, false, null);
			} else {
				com.iqiyi.gamesdk.account.UserInfo user = com.iqiyi.gamesdk.account.AccountManager.getInstance().getUserSession();
				// The order needs a finished login, a session and a uid; otherwise a login prompt
				// is shown.
				if (!com.iqiyi.gamesdk.account.AccountManager.getInstance().isLoginFinished() || null == user || user.getUid() == null) {
					GeneraryUsing.createMimeLinDialog(getActivity(), getString(R.string.mimelin_payment_need_login), false, null);
					return;
				}

				// Like the card check in choosePortraitChannel, this one tests getIcon().
				if (mPayChannel.getIcon().equals("yxk") || mPayChannel.getIcon().equals("czk")) {
					paymentPresenter.payByCard(getActivity(),user,money,customParameter,pref_way,mChannelList);
				} else {
					// Channels with isDlink() false are paid through the app flow; the others open
					// a web page.
					if (!mPayChannel.isDlink()) {
						startAppPay(voucher_id);
					} else {
						startWapPay(voucher_id);
					}
				}

			}
		}else{
			GeneraryUsing.createMimeLinDialog(getActivity(), getString(R.string.payment_input_msg), false, null);
		}
	}

	private void startAppPay(String voucherId) {
		// A progress dialog that the user cannot cancel blocks the screen until the callback
		// arrives.
		dialog = ProgressDialog.createDialog(getActivity(), R.layout.mimelin_loading_progress);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setMessage(getString(R.string.mimelin_payment_loading));
		dialog.show();
		// 调起后台数据，由后台返回相应的数据来支付
		PaymentController.getInstance().payWithApp(getActivity(), mPayChannel.getTitle(), mPayChannel.getUrl(), money, customParameter, 
				voucherId, String.valueOf(gold_counts), discount,
				new com.iqiyi.gamesdk.callback.ResultCallback<com.iqiyi.gamesdk.entity.HttpResponseEntity>() {
			@Override
			public void onResult(com.iqiyi.gamesdk.entity.HttpResponseEntity value) {
				com.iqiyi.gamesdk.core.order.Setting result = PaymentController.orderOf(value);
				// Dismissing is wrapped in a try so that a dialog that is no longer showing cannot
				// stop the result handling.
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
				}
				if (result != null) {
					if (result.isEnabled()) {
						// An enabled result with a subtitle gives payment data, which is handed to
						// the handler chosen by the channel icon; an icon matching none of the
						// four starts nothing.
						if (result.getSubtitle() != null) {
							if ("ALIPAYSECURE".equals(mPayChannel.getIcon())) {
								// 调起支付宝支付
								Activity a = getActivity();
								com.mimelin.sdk.payment.alipay.AlipayHandler.getInstance().pay(a, result.getSubtitle(), money, null);
							} else if ("UPMP".equals(mPayChannel.getIcon())) {
								// 调起银联支付
								Activity a = getActivity();
								com.mimelin.sdk.payment.unionpay.UnionPayHandler.getInstance().pay(a, result.getSubtitle(), money, null);
								prefWayCallBack.getPrefWay(pref_way);
								prefWayCallBack.getAllChannel(com.iqiyi.gamesdk.report.GameActionController.getInstance().buildChannelCodes(mChannelList));
							} else if ("NOW_WECHAT_SDK".equals(mPayChannel.getIcon())) {
								// 调起微信支付
								Activity a = getActivity();
								com.mimelin.sdk.payment.wechat.WechatSdkHandler.getInstance().pay(a, result.getSubtitle(), money, null);
							} else if("WECHATH5".equals(mPayChannel.getIcon())){
								// 调起微信H5支付
								FragmentActivity a = getActivity();
								com.mimelin.sdk.payment.wechat.WechatH5Handler.getInstance().pay(a, result.getSubtitle(), money, result.getUrl(), mPayChannel.getTitle(), "", null);
							}
						} else {
							// 成功领卷
							if (voucherModel != null || gold_counts != 0) {
								com.mimelin.sdk.utils.common.EventDispatcher.getInstance().dispatch(2, money);
								GeneraryUsing.createMimeLinDialog(getActivity(), result.getTitle(), false, new GameDailog.MimeLinDialogListener() {
									@Override
									public void onclick() {
										if (isLeavePlatform) {
											com.mimelin.sdk.utils.common.EventDispatcher.getInstance().leavePlatform();
										}
										getActivity().finish();
									}
								});
							}
						}
					} else {
						// A disabled result is reported as a failure with code "3" and shown to
						// the user, using its title or else the generic data-error text.
						if (!TextUtils.isEmpty(result.getTitle())) {
							com.iqiyi.gamesdk.report.GameActionController.getInstance().reportPayFail(getActivity(), pref_way, com.iqiyi.gamesdk.report.GameActionController.getInstance().buildChannelCodes(mChannelList), "3", result.getTitle());
							GeneraryUsing.createMimeLinDialog(getActivity(), result.getTitle(), false, null);
						} else {
							com.iqiyi.gamesdk.report.GameActionController.getInstance().reportPayFail(getActivity(), pref_way, com.iqiyi.gamesdk.report.GameActionController.getInstance().buildChannelCodes(mChannelList), "3",
									getString(R.string.mimelin_payment_data_wrong));
							GeneraryUsing.createMimeLinDialog(getActivity(), getActivity().getResources().getString(R.string.mimelin_payment_data_wrong), false, null);
						}
					}

				} else {
					// A response with no parsable order is treated as a data error.
					com.iqiyi.gamesdk.report.GameActionController.getInstance().reportPayFail(getActivity(), pref_way, com.iqiyi.gamesdk.report.GameActionController.getInstance().buildChannelCodes(mChannelList), "3",
							getString(R.string.mimelin_payment_data_wrong));
					GeneraryUsing.createMimeLinDialog(getActivity(), getActivity().getResources().getString(R.string.mimelin_payment_data_wrong), false, null);
				}
			}

			@Override
			public void onApiError(com.iqiyi.gamesdk.net.ApiExceptions.ApiException apiError) {
				// API errors close the progress dialog and are reported and shown with the server
				// message.
				final String error = apiError.message;
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
				}
				com.iqiyi.gamesdk.report.GameActionController.getInstance().reportPayFail(getActivity(), pref_way, com.iqiyi.gamesdk.report.GameActionController.getInstance().buildChannelCodes(mChannelList), "3", error);
				GeneraryUsing.createMimeLinDialog(getActivity(), error, false, null);

			}
		});
	}

	private void startWapPay(String voucherId) {
		// 调起后台返回的wap地址，调起webView来进行支付
		String loadUrl = PaymentController.getInstance().payWithWap(getActivity(), mPayChannel.getTitle(), mPayChannel.getUrl(), money, customParameter,
				voucherId, String.valueOf(gold_counts), discount);
		// Besides the URL, the web fragment gets the amount, the leave-platform flag, the title
		// and the report values, so it can report and finish the payment on its own.
		Bundle args = new Bundle();
		args.putString("loadUrl", loadUrl);
		args.putInt("money", money);
		args.putBoolean("isLeavePlatform", isLeavePlatform);
		args.putBoolean("isShowTile", true);
		args.putString("title", getResources().getString(R.string.pps_rechargecenter));
		args.putString("pref_way", pref_way);
		args.putString("mChannelList", com.iqiyi.gamesdk.report.GameActionController.getInstance().buildChannelCodes(mChannelList));
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		PaymentWebFragment webFragment = new PaymentWebFragment();
		webFragment.setArguments(args);
		if (!webFragment.isAdded()) {
			transaction.add(R.id.mimelin_fragment_container, webFragment);
		} else {
			transaction.hide(this).show(webFragment);
		}
		// With a back stack entry, Back returns from the web page to this screen.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onPaymentInputComplete(String s) {
		// s must be a decimal integer string, or Integer.valueOf throws NumberFormatException. The
		// loader is updated after the field, so a discount result follows the new amount.
		money = Integer.valueOf(s);
		moneyEditText.setText("￥" + String.valueOf(money));
		com.mimelin.sdk.payment.PayChannelLoader.getInstance().setAmount(money);
	}

	@Override
	public void onChange(com.iqiyi.gamesdk.core.order.coupon.OrderDiscount payModel) {
		mOrder = payModel;
		// true marks this as a change of selection, so showChannelDiscountMoney may warn about a
		// channel discount that dropped to 0.
		showDiscount(mOrder, true);
	}

	private GameDailog.MimeLinDialogListener closePaymentListener = new GameDailog.MimeLinDialogListener() {
		@Override
		public void onclick() {
			// Reports event "21" for a confirmed exit before the screen is finished.
			com.iqiyi.gamesdk.report.GameActionController.getInstance().reportEvent(getActivity(), "21", 0,"");
			if (isLeavePlatform){
				com.mimelin.sdk.utils.common.EventDispatcher.getInstance().leavePlatform();
			}
			getActivity().finish();
		}
	};

	private DiscountListener listener = new DiscountListener() {

		@Override
		public void onValue(int errorCode) {
			// errorCode is not read; success is judged by whether the loaded list is empty.
			mOrder = com.mimelin.sdk.payment.PayChannelLoader.getInstance().getChannelInfo();
			// The field now points to the loader's list, while the adapter keeps the list from
			// onCreate until setDataSource below.
			mChannelList = mOrder.getChildren();
			// The discount is shown before a channel is selected, with isChannelChanged false, so
			// the load itself never shows the channel warning.
			showDiscount(mOrder, false);
			// An empty list keeps the loading view visible. mPayChannel may then still be null,
			// and the report below then names no channel.
			if (mChannelList.size() > 0) {
				loading.setVisibility(View.GONE);
				mChannelPortraitAdapter.setDataSource(mChannelList);
				mChannelPortraitAdapter.notifyDataSetChanged();
				mPayChannel = mOrder.getParent();
				choosePortraitChannel(mPayChannel);
				// Shortcut rows need entries 1 and 2; with fewer channels they are hidden.
				if (mChannelList.size() >= 3){
				paymentPresenter.initOtherChannels(mChannelList.get(1), mChannelList.get(2));
				}else{
					channelSecLayout.setVisibility(View.GONE);
					channelThiLayout.setVisibility(View.GONE);
				}
			} else {
				GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_payment_qudao_loadfailed));
			}
			// The load is reported on every call, including when the list is empty.
			String loadschannel = com.iqiyi.gamesdk.report.GameActionController.getInstance().buildCategoryCodes(mOrder);
			com.iqiyi.gamesdk.report.GameActionController.getInstance().reportPayType(getActivity(), loadschannel, mPayChannel != null ? mPayChannel.getIcon() : "", com.iqiyi.gamesdk.report.GameActionController.getInstance().buildChannelCodes(mChannelList),
					pref_way, "19");
		}
	};

	/**
	 * These getters hand the presenter the widgets it fills; they return null before onCreateView
	 * has run.
	 */
	@Override
	public TextView getChannelName() {
		return channelTextView;
	}

	@Override
	public ImageView getChannelIcon() {
		return channelImageView;
	}

	@Override
	public ImageView getChannelFirStatus() {
		return channelFirStatus;
	}
	
	@Override
	public TextView getChannelSecName() {
		return channelSecName;
	}

	@Override
	public ImageView getChannelSecIcon() {
		return channelSecIcon;
	}

	@Override
	public TextView getChannelSecDiscount() {
		return channelSecDiscount;
	}

	@Override
	public ImageView getChannelSecStatus() {
		return channelSecStatus;
	}

	@Override
	public TextView getChannelThiName() {
		return channelThiName;
	}

	@Override
	public ImageView getChannelThiIcon() {
		return channelThiIcon;
	}

	@Override
	public TextView getChannelThiDiscount() {
		return channelThiDiscount;
	}

	@Override
	public ImageView getChannelThiStatus() {
		return channelThiStatus;
	}
	
	
	public TextView getServerText() {
		return serverText;
	}
	

	@Override
	public TextView getCardTypeText() {
		return cardTypeTextView;
	}
	
	@Override
	public EditText getCardNoEt() {
		return et_card_no;
	}
	
	@Override
	public EditText getCardPwdEt() {
		return et_card_pwd;
	}
	
	@Override
	public PaymentSpinnerAdapter getTypeAdapter() {
		return typeAdapter;
	}

	public PaymentFragment getThis() {
		return this;
	}
	
	public List<String> getCardNameList() {
		return cardNameList;
	}

	/**
	 * Returns the host activity, which is null while the fragment is detached.
	 */
	public Activity getPaymentActivity() {
		return getActivity();
	}

	public RelativeLayout getMsgLayout() {
		return msgLayout;
	}
	
	public MarqueeTextView getMarView() {
		return marqueeView;
	}
	
}
