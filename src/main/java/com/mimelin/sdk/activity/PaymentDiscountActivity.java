/*
 * Lets the user pick one payment discount (voucher, credit or channel discount), each shown by its
 * own fragment in payment_discount_layout under a row of tab buttons. onCreate reads the amount,
 * the three visibility flags and the last choice from the intent extras, shows only the flagged
 * tabs, and adds the fragment named by chooseItem. onClick swaps in a new fragment when a
 * different tab is tapped. The current tab code is kept in the static PayDiscountItem and
 * PayDiscountPosition, and the credit fragment's result is written into static fields of
 * PaymentFragment by onDiscountComplete.
 */
package com.mimelin.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iqiyi.gamesdk.core.order.Voucher;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.fragment.PaymentChannelDiscountFragment;
import com.mimelin.sdk.activity.fragment.PaymentFragment;
import com.mimelin.sdk.activity.fragment.PaymentPointFragment;
import com.mimelin.sdk.activity.fragment.PaymentVoucherFragment;

/**
 * 支付优惠选择页面
 */
public class PaymentDiscountActivity extends BaseFragmentActivity implements
		View.OnClickListener, PaymentPointFragment.DiscountListener, PaymentVoucherFragment.VoucherListener {

	private ImageView closeBtn;
	private Button voucher_btn, point_btn, channel_btn;
	private View lineVoucher, linePoint, lineChannel; // 标识选择的优惠的线
	private RelativeLayout otherLayout;
	private LinearLayout fragmentLayout;
	public static final int VOUCHER = 0;
	public static final int CREDIT = 1;
	public static final int SCALE = 2;
	public static final int ALL = 3;

	private int money = 0; // 充值金额
	private int gold_ratio; // 充值比例
	private int userCredit; // 用户可用游豆
	private float scale; // 通道优惠
	private boolean showVoucher, showCredit, showScale; // 是否显示点券、游豆、通道优惠
	/**
	 * Holds "0" for voucher, "1" for credit or "2" for channel discount; an empty or missing value
	 * makes onCreate finish the activity straight away.
	 */
	private String chooseItem; // 上次选择的优惠
	/**
	 * Passed to every fragment; tapping the channel tab resets it to 0.
	 */
	private int position; // 上次选择的通道优惠

	/**
	 * Extra keys for the three visibility flags; a missing flag reads as false, so its tab and
	 * underline keep the layout's default visibility.
	 */
	public static String isShowVoucher = "isShowVoucher";
	public static String isShowCredit = "isShowCredit";
	public static String isShowScale = "isShowScale";

	/**
	 * Static copy of the open tab's code, compared in onClick so that tapping the tab already open
	 * does nothing; being static, it keeps its value after this activity ends until the next
	 * onCreate overwrites it.
	 */
	public static String PayDiscountItem="-1";
	public static int PayDiscountPosition=-1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_discount);
		initView();
		// Without extras every field keeps its default (money 0, flags false, chooseItem null), so
		// no tab is made visible and the null chooseItem finishes the activity below.
		if (this.getIntent().getExtras() != null) {
			money = this.getIntent().getExtras().getInt("money");
			showVoucher = this.getIntent().getExtras()
					.getBoolean(isShowVoucher);
			showCredit = this.getIntent().getExtras().getBoolean(isShowCredit);
			showScale = this.getIntent().getExtras().getBoolean(isShowScale);
			scale = this.getIntent().getExtras().getFloat("channelDiscount");
			userCredit = this.getIntent().getExtras().getInt("userCredit");
			gold_ratio = this.getIntent().getExtras().getInt("gold_ratio");
			chooseItem = this.getIntent().getExtras().getString("chooseItem");
			position = this.getIntent().getExtras().getInt("position");
		}
		if (showVoucher) {
			voucher_btn.setVisibility(View.VISIBLE);
			lineVoucher.setVisibility(View.VISIBLE);
		}
		if (showCredit) {
			point_btn.setVisibility(View.VISIBLE);
			linePoint.setVisibility(View.VISIBLE);
		}
		if (showScale) {
			channel_btn.setVisibility(View.VISIBLE);
		    lineChannel.setVisibility(View.VISIBLE);
		}
		// All three fragments are built and handed the same Bundle object, but only the one
		// matching chooseItem is added to the container.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		
		PaymentVoucherFragment payVoucher = new PaymentVoucherFragment();
		payVoucher.setVoucherListener(this);
		PaymentPointFragment payPoint = new PaymentPointFragment();
		payPoint.setOnDiscountListener(this);

		PaymentChannelDiscountFragment payScale = new PaymentChannelDiscountFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("money", money);
		bundle.putInt("userCredit", userCredit);
		bundle.putInt("gold_ratio", gold_ratio);
		bundle.putFloat("channelDiscount", scale);
		bundle.putString("chooseItem", chooseItem);
		bundle.putInt("position", position);
		payVoucher.setArguments(bundle);
		payPoint.setArguments(bundle);
		payScale.setArguments(bundle);
		PayDiscountItem=chooseItem;
		PayDiscountPosition=position;
		// On this path the transaction is never committed, so no fragment is attached before the
		// activity closes.
		if(TextUtils.isEmpty(chooseItem)) {
			finish();
		}else{
            // A non-empty code other than "0", "1" or "2" adds no fragment and calls no highlight
            // method, so an empty transaction is committed and the tabs keep their layout colors.
            if (chooseItem.equals("0")) {
                // 点券
                transaction.add(R.id.payment_discount_layout, payVoucher);
                showLineVoucher();
            } else if (chooseItem.equals("2")) {
                transaction.add(R.id.payment_discount_layout, payScale);
                showLineChannelDiscount();
            } else if (chooseItem.equals("1")){
                transaction.add(R.id.payment_discount_layout, payPoint);  //  payPoint 游豆
                showLinePoint();
            }
            transaction.commit();
        }

	}

	/**
	 * Must run after setContentView, since every lookup searches the content view; the outer
	 * layout and the fragment container also get this listener, but onClick has no case for their
	 * ids, so taps on them are absorbed and do nothing.
	 */
	private void initView() {
		closeBtn = (ImageView) findViewById(R.id.game_payment_discount_close);
		voucher_btn = (Button) findViewById(R.id.payment_dicount_voucher);
		channel_btn = (Button) findViewById(R.id.payment_discount_channel);
		point_btn = (Button) findViewById(R.id.payment_discount_point);
		lineVoucher = findViewById(R.id.payment_discount_line_voucher);
		linePoint = findViewById(R.id.payment_discount_line_point);
		lineChannel = findViewById(R.id.payment_discount_line_channel);

		closeBtn.setOnClickListener(this);
		voucher_btn.setOnClickListener(this);
		point_btn.setOnClickListener(this);
		channel_btn.setOnClickListener(this);

		otherLayout = (RelativeLayout) findViewById(R.id.payment_discount_other_layout);
		fragmentLayout = (LinearLayout) findViewById(R.id.payment_discount_layout);
		otherLayout.setOnClickListener(this);
		fragmentLayout.setOnClickListener(this);

	}

	/**
	 * Each tab case runs only when PayDiscountItem differs from its code; it then records the new
	 * code, recolors the tabs and replaces the container's fragment with a fresh one whose Bundle
	 * holds fewer keys than the one built in onCreate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payment_dicount_voucher: // 点券
			if (!"0".equals(PayDiscountItem)) {
				PayDiscountItem= "0";
				chooseItem= "0";
				showLineVoucher();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				PaymentVoucherFragment payVoucher = new PaymentVoucherFragment();
				payVoucher.setVoucherListener(this);
				Bundle bundle = new Bundle();
				bundle.putInt("money", money);
				bundle.putString("chooseItem", chooseItem);
				bundle.putInt("position", position);
				payVoucher.setArguments(bundle);
				transaction.replace(R.id.payment_discount_layout, payVoucher);
				transaction.commit();
			}
			break;
		case R.id.payment_discount_point:
			// Unlike the other two tab cases, this one does not update chooseItem, so the Bundle
			// carries whatever choice was stored before.
			if (!"1".equals(PayDiscountItem)) { // 游豆
				PayDiscountItem="1";
				showLinePoint();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				PaymentPointFragment payPoint = new PaymentPointFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("money", money);
				bundle.putInt("gold_ratio", gold_ratio);
				bundle.putInt("userCredit", userCredit);
				bundle.putString("chooseItem", chooseItem);
				payPoint.setArguments(bundle);
				payPoint.setOnDiscountListener(this);
				transaction.replace(R.id.payment_discount_layout, payPoint);
				transaction.commit();
			}
			break;
		case R.id.payment_discount_channel: // 通道优惠
			// Switching to channel discount sets position to 0 in both the instance and the static
			// copy before the Bundle is built, so the new fragment receives position 0.
			if (!"2".equals(PayDiscountItem)) {
				PayDiscountItem="2";
				PayDiscountPosition=0;
				chooseItem= "2";
				position= 0;
				showLineChannelDiscount();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				PaymentChannelDiscountFragment payScale = new PaymentChannelDiscountFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("money", money);
				bundle.putFloat("channelDiscount", scale);
				bundle.putString("chooseItem", chooseItem);
				bundle.putInt("position", position);
				payScale.setArguments(bundle);
				transaction.replace(R.id.payment_discount_layout, payScale);
				transaction.commit();
			}
			break;
		// Along with finish() in onCreate, this is the only exit, because onBackPressed is left
		// empty.
		case R.id.game_payment_discount_close:
			finish();
			break;

		}
	}

	/*
	 * 显示点券下的线
	 */
	private void showLineVoucher() {
		// Each of the three highlight methods sets all three buttons and all three underlines,
		// making the chosen tab green and the others the plain title color or white, so each call
		// fully overrides the previous highlight.
		voucher_btn.setTextColor(getResources().getColor(
				R.color.payment_button_green));
		point_btn.setTextColor(getResources().getColor(
				R.color.game_login_title));
		channel_btn.setTextColor(getResources().getColor(
				R.color.game_login_title));

		lineVoucher.setBackgroundResource(R.color.payment_button_green);
		linePoint.setBackgroundResource(R.color.text_color_white);
		lineChannel.setBackgroundResource(R.color.text_color_white);
	}

	/*
	 * 显示游豆下的线
	 */
	private void showLinePoint() {
		voucher_btn.setTextColor(getResources().getColor(
				R.color.game_login_title));
		point_btn.setTextColor(getResources().getColor(
				R.color.payment_button_green));
		channel_btn.setTextColor(getResources().getColor(
				R.color.game_login_title));

		linePoint.setBackgroundResource(R.color.payment_button_green);
		lineVoucher.setBackgroundResource(R.color.text_color_white);
		lineChannel.setBackgroundResource(R.color.text_color_white);
	}

	/*
	 * 显示游戏通道优惠下的线
	 */
	private void showLineChannelDiscount() {
		voucher_btn.setTextColor(getResources().getColor(
				R.color.game_login_title));
		point_btn.setTextColor(getResources().getColor(
				R.color.game_login_title));
		channel_btn.setTextColor(getResources().getColor(
				R.color.payment_button_green));

		linePoint.setBackgroundResource(R.color.text_color_white);
		lineVoucher.setBackgroundResource(R.color.text_color_white);
		lineChannel.setBackgroundResource(R.color.payment_button_green);
	}

	@Override
	public void onDiscountComplete(int gold_money, int gold_counts) {
		// The credit result leaves this screen only through these static fields of
		// PaymentFragment; nothing is returned through setResult.
		PaymentFragment.gold_counts = gold_counts;
		PaymentFragment.gold_money = gold_money;
	}

	@Override
	public void onDestroy() {
	 super.onDestroy();
	}

	@Override
	public void onVoucherSelected(Voucher voucher) {

	}

	/**
	 * Being empty, this override makes the back key do nothing, so the user leaves only through
	 * the close button.
	 */
	@Override
	public void onBackPressed() {

	}
}
