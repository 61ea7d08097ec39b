/*
 * A recycler-style adapter listing the discount choices for one order. The rows are a voucher
 * section (a title plus one row per coupon), an integral section (a title plus one row), and a
 * trailing "no discount" row. getCount and getItemViewType must agree on this layout, because
 * onBindViewHolder casts each holder by its view type. Every click handler sets the order's state
 * (1 for voucher, 2 for integral, 3 for none), calls reapply and redraws. It then posts the order
 * under "payment_changed", the same key the constructor listens on to replace mOrder and redraw.
 */
package com.mimelin.sdk.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import rx.functions.Action1;
import com.iqiyi.gamesdk.core.order.Voucher;
import com.iqiyi.gamesdk.core.order.coupon.OrderDiscount;
import com.iqiyi.gamesdk.core.order.rules.Quota;
import com.iqiyi.gamesdk.utils.rx.RxManager;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.viewholder.BaseRecycleViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentIntegralViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentNoneDiscountViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentTitleViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentVoucherViewHolder;

public class PaymentDiscountsAdapter extends BaseRecycleAdapter {
	/**
	 * The order being shown; every count, type and bind method reads it, and most return nothing
	 * useful while it is null.
	 */
	protected OrderDiscount mOrder;
	protected RxManager mRxManager = new RxManager();
	private static final int VIEW_TYPE_NONUSE = 0;
	private static final int VIEW_TYPE_VOUCHER_TITLE = 1;
	private static final int VIEW_TYPE_VOUCHER = 2;
	private static final int VIEW_TYPE_INTEGRAL_TITLE = 3;
	/**
	 * Five types numbered 0 to 4, which must match getViewTypeCount.
	 */
	private static final int VIEW_TYPE_INTEGRAL = 4;

	public PaymentDiscountsAdapter(Context context) {
		super(context);
		// Whenever an order is posted under "payment_changed", it becomes the current order and
		// the list redraws; this keeps separate views of the same order in step.
		mRxManager.on("payment_changed",new Action1<OrderDiscount>() {
			@Override
			public void call(OrderDiscount order) {
				mOrder=order;
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Clears the RxManager registrations, including the "payment_changed" listener set up in the
	 * constructor.
	 */
	public void clear() {
		mRxManager.clear();
	}

	/**
	 * Sets the order without redrawing; the caller is responsible for notifying.
	 */
	public void setDatas(OrderDiscount order) {
		mOrder = order;
	}

	@Override
	protected BaseRecycleViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
		// A type outside 0 to 4 returns null.
		if (viewType == VIEW_TYPE_NONUSE) {
			return new PaymentNoneDiscountViewHolder(context, parent, viewType);
		} else if (viewType == VIEW_TYPE_VOUCHER_TITLE) {
			return new PaymentTitleViewHolder(context, parent, viewType);
		} else if (viewType == VIEW_TYPE_VOUCHER) {
			return new PaymentVoucherViewHolder(context, parent, viewType);
		} else if (viewType == VIEW_TYPE_INTEGRAL_TITLE) {
			return new PaymentTitleViewHolder(context, parent, viewType);
		} else if (viewType == VIEW_TYPE_INTEGRAL) {
			return new PaymentIntegralViewHolder(context, parent, viewType);
		}
		return null;
	}

	@Override
	protected void onBindViewHolder(BaseRecycleViewHolder holder, int position) {
		int viewType = getItemViewType(position);
		switch (viewType) {
			case VIEW_TYPE_VOUCHER_TITLE:
				onBindVoucherTitleViewHolder((PaymentTitleViewHolder) holder, position);
				break;
			case VIEW_TYPE_VOUCHER:
				onBindVoucherViewHolder((PaymentVoucherViewHolder) holder, position);
				break;
			case VIEW_TYPE_INTEGRAL_TITLE:
				onBindIntegralTitleViewHolder((PaymentTitleViewHolder) holder, position);
				break;
			case VIEW_TYPE_INTEGRAL:
				onBindIntegralViewHolder((PaymentIntegralViewHolder) holder, position);
				break;
			case VIEW_TYPE_NONUSE:
			// Any type not listed falls through to the no-discount binder, matching
			// getItemViewType's default.
			default:
				onBindNoneDiscountViewHolder((PaymentNoneDiscountViewHolder) holder, position);
				break;
		}
	}

	@Override
	public int getItemViewType(int position) {
		int result = VIEW_TYPE_NONUSE;
		if (hasVouchers()) {
			if (position == 0)
				result = VIEW_TYPE_VOUCHER_TITLE;
			else if (position > 0 && position <= mOrder.getCoupons().size())
				result = VIEW_TYPE_VOUCHER;
			else if (hasIntegrals()) {
				if (position == mOrder.getCoupons().size() + 1)
					result = VIEW_TYPE_INTEGRAL_TITLE;
				else if (position == mOrder.getCoupons().size() + 2) result = VIEW_TYPE_INTEGRAL;
			}
		} else if (hasIntegrals()) {
			// Without vouchers, the integral section starts at the top: 0 is the title, 1 is the
			// integral row, and 2 falls through to "no discount".
			if (position == 0)
				result = VIEW_TYPE_INTEGRAL_TITLE;
			else if (position == 1) result = VIEW_TYPE_INTEGRAL;
		}
		return result;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover type values 0 to 4.
		return 5;
	}

	@Override
	public int getCount() {
		// The total adds the voucher rows (coupons plus one title), 2 integral rows, and 1
		// no-discount row only when a voucher or the quota limit is usable. For example, 3 coupons
		// with integrals and a usable voucher gives 4 + 2 + 1 = 7.
		int count = 0;
		if (mOrder != null) {
			if (hasVouchers()) count += mOrder.getCoupons().size() + 1;
			if (hasIntegrals()) count += 2;
			if (isIntegralValid() || isVoucherValid()) ++count; //VIEW_TYPE_NONUSE
		}

		return count;
	}

	private void onBindVoucherTitleViewHolder(PaymentTitleViewHolder holder, int position) {
		holder.tvTitle.setText(getContext().getString(R.string.iqiyigame_payment_discount_type_voucher));
		holder.tvRemark.setText("");
	}

	private void onBindVoucherViewHolder(PaymentVoucherViewHolder holder, int position) {
		// The offset of 1 skips the voucher title at position 0, so position 1 binds the first
		// coupon.
		final Voucher voucher = mOrder.getCoupons().get(position - 1);
		holder.tvPrice.setText("￥" + voucher.getFaceValue());
		if (Integer.valueOf(voucher.getLimitMoney()) <= 0)
			holder.tvLimitedPrice.setVisibility(View.GONE);
		else {
			holder.tvLimitedPrice.setVisibility(View.VISIBLE);
			holder.tvLimitedPrice.setText(String.format(getContext().getString(R.string.iqiyigame_payment_voucher_limit), Integer.valueOf(voucher.getLimitMoney())));
		}
		// Keeps only the first ten characters of the expiry text, so that string must be at least
		// ten characters long.
		holder.tvExpireDate.setText(String.format(getContext().getString(R.string.iqiyigame_payment_voucher_expire_date), voucher.getExpireAt().substring(0, 10)));
		// The checks run in this order: chosen voucher, frozen, then minimum spend above the order
		// amount, and otherwise selectable. A frozen voucher that is also the chosen one still
		// shows as chosen.
		if (mOrder.getState() == 1 && voucher.getId().equals(mOrder.getCoupon().getId())) {
			holder.cbVoucherSelector.setVisibility(View.VISIBLE);
			holder.cbVoucherSelector.setChecked(true);
			holder.ivReason.setVisibility(View.INVISIBLE);
			holder.tvFrozenPrompt.setVisibility(View.INVISIBLE);
			holder.tvPrice.setTextColor(getContext().getResources().getColor(R.color.iqiyigame_payment_importance));
			// The chosen row is disabled, so clicking it again does not re-apply the same coupon.
			holder.containerItem.setEnabled(false);
		} else if (voucher.getFrozen().equals("1")) {
			holder.cbVoucherSelector.setVisibility(View.INVISIBLE);
			holder.cbVoucherSelector.setChecked(false);
			holder.ivReason.setVisibility(View.VISIBLE);
			holder.ivReason.setImageResource(R.drawable.icon_voucher_frozen);
			holder.tvFrozenPrompt.setVisibility(View.VISIBLE);
			holder.tvPrice.setTextColor(getContext().getResources().getColor(R.color.game_black_38));
			holder.containerItem.setEnabled(false);
		} else if (Integer.valueOf(voucher.getLimitMoney()) > mOrder.getAmount()) {
			holder.cbVoucherSelector.setVisibility(View.INVISIBLE);
			holder.cbVoucherSelector.setChecked(false);
			holder.ivReason.setVisibility(View.VISIBLE);
			holder.ivReason.setImageResource(R.drawable.icon_voucher_invalid);
			holder.tvFrozenPrompt.setVisibility(View.INVISIBLE);
			holder.tvPrice.setTextColor(getContext().getResources().getColor(R.color.game_black_38));
			holder.containerItem.setEnabled(false);
		} else {
			holder.cbVoucherSelector.setVisibility(View.VISIBLE);
			holder.cbVoucherSelector.setChecked(false);
			holder.ivReason.setVisibility(View.INVISIBLE);
			holder.tvFrozenPrompt.setVisibility(View.INVISIBLE);
			holder.tvPrice.setTextColor(getContext().getResources().getColor(R.color.iqiyigame_payment_importance));
			holder.containerItem.setEnabled(true);
		}
		// The last coupon sits at position equal to the coupon count, because of the title offset,
		// and drops its separator.
		if (position == mOrder.getCoupons().size())
			holder.vSeparatorLine.setVisibility(View.GONE);
		else
			holder.vSeparatorLine.setVisibility(View.VISIBLE);
		holder.containerItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// State 1 with the chosen coupon; reapply recomputes the order before the redraw
				// and the post, so listeners see the updated totals.
				mOrder.setState(1);
				mOrder.setCoupon(voucher);
				mOrder.reapply();
				notifyDataSetChanged();
				mRxManager.post("payment_changed",mOrder);
			}
		});
	}

	private void onBindIntegralTitleViewHolder(PaymentTitleViewHolder holder, int position) {
		holder.tvTitle.setText(getContext().getString(R.string.iqiyigame_payment_discount_type_integral));
		// The title remark shows the quota's limit value.
		holder.tvRemark.setText(String.format(getContext().getString(R.string.iqiyigame_payment_integral_num), mOrder.getQuota().getLimit()));
	}

	private void onBindIntegralViewHolder(PaymentIntegralViewHolder holder, int position) {
		final Quota quota = mOrder.getQuota();
		// Only a usable quota limit shows the selectable row. Otherwise an error panel replaces
		// it: a frozen message if the quota is enabled, or a not-enough message that includes the
		// period.
		if (isIntegralValid()) {
			holder.flError.setVisibility(View.GONE);
			holder.containerItem.setVisibility(View.VISIBLE);
			holder.tvPrice.setText("￥" + quota.clampCount(mOrder.getAmount()));
			// The deduction shown is the period times the clamped count; for example, a period of
			// 100 and a clamped count of 5 shows 500.
			holder.tvDeduction.setText(String.format(getContext().getString(R.string.iqiyigame_payment_integral_deduction), quota.getPeriod() * quota.clampCount(mOrder.getAmount())));
			if (mOrder.getState() == 2) {
				holder.cbIntegralSelector.setChecked(true);
				holder.containerItem.setEnabled(false);
			} else {
				holder.cbIntegralSelector.setChecked(false);
				holder.containerItem.setEnabled(true);
			}
			holder.containerItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// State 2 selects the integral discount. The same reapply, redraw and post
					// sequence as the voucher click follows.
					mOrder.setState(2);
					mOrder.reapply();
					notifyDataSetChanged();
					mRxManager.post("payment_changed", mOrder);
				}
			});
		} else if (quota.isEnabled()) {
			holder.flError.setVisibility(View.VISIBLE);
			holder.containerItem.setVisibility(View.GONE);
			holder.tvErrorTip.setText(getContext().getString(R.string.iqiyigame_payment_integral_frozen));
		} else {
			holder.flError.setVisibility(View.VISIBLE);
			holder.containerItem.setVisibility(View.GONE);
			holder.tvErrorTip.setText(String.format(getContext().getString(R.string.iqiyigame_payment_integral_not_enough), quota.getPeriod()));
		}
	}

	private void onBindNoneDiscountViewHolder(PaymentNoneDiscountViewHolder holder, int position) {
		// State 3 means no discount is applied; the chosen row is disabled so it cannot be
		// re-clicked.
		if (mOrder.getState() == 3) {
			holder.cbNoneDiscountSelector.setChecked(true);
			holder.containerItem.setEnabled(false);
		} else {
			holder.cbNoneDiscountSelector.setChecked(false);
			holder.containerItem.setEnabled(true);
		}
		holder.containerItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrder.setState(3);
				mOrder.reapply();
				notifyDataSetChanged();
				mRxManager.post("payment_changed",mOrder);
			}
		});
	}

	private boolean hasVouchers() {
		// Each of these four checks returns false while no order is set, and otherwise asks the
		// order using its getParent value.
		return mOrder != null && mOrder.hasCoupons(mOrder.getParent());
	}

	private boolean hasIntegrals() {
		return mOrder != null && mOrder.canUseQuota(mOrder.getParent());
	}

	private boolean isVoucherValid() {
		return mOrder != null && mOrder.canUseCoupon(mOrder.getParent());
	}

	private boolean isIntegralValid() {
		return mOrder != null && mOrder.canUseQuotaLimit(mOrder.getParent());
	}
}
