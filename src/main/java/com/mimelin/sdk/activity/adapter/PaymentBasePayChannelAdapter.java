/*
 * Base for payment-screen list adapters that render an order's pay channels from an OrderDiscount:
 * a title row, a discount row, normal channel rows and card channel rows, each with its own view
 * holder. The order's children are the channels and its parent is the selected one; binding marks
 * the row whose title matches the parent's title. Clicks change the order (selected channel,
 * manual rate discount or automatic reapply), post it on the "payment_changed" event through
 * mRxManager and redraw the list, and the constructor subscribes to that same event to take a
 * posted order as mOrder and redraw. The card row bound as selected is kept so its card number and
 * password can be read and checked later.
 */
package com.mimelin.sdk.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.iqiyi.gamesdk.core.order.Category;
import com.iqiyi.gamesdk.core.order.coupon.OrderDiscount;
import com.iqiyi.gamesdk.utils.rx.RxManager;
import com.iqiyi.gamesdk.utils.ui.KeyboardUtils;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.viewholder.BaseRecycleViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentCardPaychannelViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentDiscountTitleViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentNormalPaychannelViewHolder;
import com.mimelin.sdk.activity.adapter.viewholder.PaymentTitleViewHolder;
import com.mimelin.sdk.activity.widget.GamePaymentMsgDialog;
import com.mimelin.sdk.activity.widget.PaymentCardSelectorDialog;
import com.mimelin.sdk.presenter.PayPresenter;

/**
 * 支付列表 adapter，基类
 */
public abstract class PaymentBasePayChannelAdapter extends BaseRecycleAdapter {

    /**
     * View type codes; onCreateViewHolder builds holders for the first four, and
     * VIEW_TYPE_BASE_PAYINFO or any other value yields null there.
     */
    protected static final int VIEW_TYPE_TITLE = 0;
    protected static final int VIEW_TYPE_DISCOUNT = 1;
    protected static final int VIEW_TYPE_NORMAL_CHANNEL = 2;
    protected static final int VIEW_TYPE_CARD_CHANNEL = 3;
    protected static final int VIEW_TYPE_BASE_PAYINFO = 4;

    /**
     * Order being shown; it must be set, by setDatas or a "payment_changed" event, before any row
     * is bound, since every bind method reads it without a null check.
     */
    protected OrderDiscount mOrder;
    protected RxManager mRxManager = new RxManager();

    /**
     * Compared with PayPresenter.DEFAULT_MODE to decide whether the discount row is shown at all.
     */
    protected int payFrom;

    /**
     * Last card holder bound as the selected channel; it stays null until one is, and the card
     * getters return "" or false while it is null.
     */
    protected PaymentCardPaychannelViewHolder mCurCardViewHolder;
    /**
     * A single discount-title holder shared by every discount row.
     */
    protected PaymentDiscountTitleViewHolder mDiscountTitleViewHolder;

    public PaymentBasePayChannelAdapter(Context ctx) {
        super(ctx);

        // Any order posted on "payment_changed" replaces mOrder and redraws every row.
        mRxManager.subscribe("payment_changed", new rx.functions.Action1<OrderDiscount>() {
            @Override
            public void call(OrderDiscount order) {
                mOrder = order;
                notifyDataSetChanged();
            }
        });
    }

    public void clear() {
        // Clears mRxManager, which holds the "payment_changed" subscription made in the
        // constructor.
        mRxManager.clear();
    }

    public void setDatas(OrderDiscount order) {
        // Stores the order without calling notifyDataSetChanged.
        mOrder = order;
    }

    public void setPayFrom(int from) {
        payFrom = from;

    }

    /**
     * 卡号或密码错误时显示提示
     */
    public boolean isPayCardErrorWarning() {
        // The number is checked before the password, so only the first failing field shows its
        // warning; true means a warning is now showing.
        if (mCurCardViewHolder != null) {
            if (!mCurCardViewHolder.isCardNumValid()) {
                mCurCardViewHolder.showWarning(getContext().getString(R.string.iqiyigame_payment_cardnum_error));
                return true;
            } else if (!mCurCardViewHolder.isCardPwdValid()) {
                mCurCardViewHolder.showWarning(getContext().getString(R.string.iqiyigame_payment_cardpwd_error));
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public String getPayCardNum() {
        if (mCurCardViewHolder != null) {
            // Reads the current text of the selected card row's field; "" when no card row has
            // been bound as selected.
            return mCurCardViewHolder.etCardNum.getEditableText().toString();
        }
        return "";
    }

    public String getPayCardPwd() {
        if (mCurCardViewHolder != null) {
            return mCurCardViewHolder.etCardPwd.getEditableText().toString();
        }
        return "";
    }

    public void clearPayCardFocus() {
        if (mCurCardViewHolder != null) {
            mCurCardViewHolder.etCardNum.clearFocus();
            mCurCardViewHolder.etCardPwd.clearFocus();
        }
    }

    @Override
    protected BaseRecycleViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        BaseRecycleViewHolder viewHolder = null;
        // Discount rows reuse the cached holder instead of creating a new one each time.
        if (viewType == VIEW_TYPE_DISCOUNT) {
            if (mDiscountTitleViewHolder == null) {
                mDiscountTitleViewHolder = new PaymentDiscountTitleViewHolder(context, parent, viewType);
            }
            viewHolder = mDiscountTitleViewHolder;
        } else if (viewType == VIEW_TYPE_TITLE) {
            viewHolder = new PaymentTitleViewHolder(context, parent, viewType);
        } else if (viewType == VIEW_TYPE_NORMAL_CHANNEL) {
            viewHolder = new PaymentNormalPaychannelViewHolder(context, parent, viewType);
        } else if (viewType == VIEW_TYPE_CARD_CHANNEL) {
            viewHolder = new PaymentCardPaychannelViewHolder(context, parent, viewType);
        }
        return viewHolder;
    }

    protected void onBindDiscountTitleViewHolder(final PaymentDiscountTitleViewHolder holder, int position) {

        // In default mode the whole discount row is hidden and gets no click listener.
        if (payFrom == PayPresenter.DEFAULT_MODE) {
            holder.rlDiscount.setVisibility(View.GONE);
        } else {

            // Manual mode, where a channel rate discount is in use, shows the no-discount layout
            // and disables the row.
            if (mOrder.isManualMode()) {
                holder.llHasDiscount.setVisibility(View.GONE);
                holder.llNoDiscount.setVisibility(View.VISIBLE);
                holder.getView().setEnabled(false);
            } else {
                // States 1 and 2 show the voucher or integral label with the amount, e.g. a
                // discount of 5 reads "-￥5"; a state outside 0 to 3 leaves the row as it was last
                // bound.
                if (mOrder.getState() == 1 || mOrder.getState() == 2) {
                    if (mOrder.getState() == 1) {
                        holder.tvDiscountType.setText(getContext().getString(R.string.iqiyigame_payment_discount_type_voucher));
                    } else {
                        holder.tvDiscountType.setText(getContext().getString(R.string.iqiyigame_payment_discount_type_integral));
                    }
                    holder.tvDiscountPrice.setText("-￥" + mOrder.getDiscount());
                    holder.llHasDiscount.setVisibility(View.VISIBLE);
                    holder.llNoDiscount.setVisibility(View.GONE);
                    holder.getView().setEnabled(true);
                } else if (mOrder.getState() == 0) {
                    holder.tvDiscountType.setText(getContext().getString(R.string.iqiyigame_payment_discount_type_none));
                    holder.tvDiscountPrice.setText("");
                    holder.llHasDiscount.setVisibility(View.VISIBLE);
                    holder.llNoDiscount.setVisibility(View.GONE);
                    // In state 0 the row is enabled only when the selected channel has coupons or
                    // usable quota.
                    if (mOrder.hasCoupons(mOrder.getParent()) || mOrder.canUseQuota(mOrder.getParent())) {
                        holder.getView().setEnabled(true);
                    } else {
                        holder.getView().setEnabled(false);
                    }
                } else if (mOrder.getState() == 3) {
                    holder.tvDiscountType.setText(getContext().getString(R.string.iqiyigame_payment_discount_type_nonuse));
                    holder.tvDiscountPrice.setText("");
                    holder.llHasDiscount.setVisibility(View.VISIBLE);
                    holder.llNoDiscount.setVisibility(View.GONE);
                    holder.getView().setEnabled(true);
                }
            }

            // Taps post "payment_click_discount_title" with an empty payload; a disabled row does
            // not fire its click listener.
            holder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRxManager.post("payment_click_discount_title", "");
                }
            });
        }
    }

    protected void onBindTitleViewHolder(PaymentTitleViewHolder holder, int position) {
        holder.tvTitle.setText(getContext().getString(R.string.iqiyigame_payment_title_paychannel));
        holder.tvRemark.setText("");
    }

    protected void onBindNormalPaychannelViewHolder(final PaymentNormalPaychannelViewHolder holder, int position) {

        // position indexes mOrder.getChildren() directly, so it must be a child index rather than
        // a row index that counts title rows.
        final Category category = (Category) mOrder.getChildren().get(position);
        holder.tvPaychannelName.setText(category.getUrl());
        // Selection is by title: only the row whose category title equals the selected parent's
        // title is checked.
        if (category.getTitle().equals(mOrder.getParent().getTitle())) {
            holder.cbPaychannelSelector.setChecked(true);

            // A ratio below 1 marks a rate discount; the selected row shows its full detail, while
            // other rows show only the marker.
            if (category.getRatio() < 1) {
                holder.llPaychannelDiscountDetail.setVisibility(View.VISIBLE);
                holder.tvPaychannelDiscount.setVisibility(View.VISIBLE);
                holder.tvPaychannelDiscountName.setText(String.format(getContext().getString(R.string.iqiyigame_payment_paychannel_discount), category.getUrl()));
                // The ratio is shown times ten, e.g. 0.85 becomes 8.5.
                holder.tvPaychannelDiscountValue.setText(String.format(getContext().getString(R.string.iqiyigame_payment_paychannel_discount_value), category.getRatio() * 10));
                // The discount box is checked only while the order is in manual mode and this
                // category's enabled flag is set.
                if (mOrder.isManualMode() && category.isEnabled()) {
                    holder.cbPaychannelDiscountSelector.setChecked(true);
                } else {
                    holder.cbPaychannelDiscountSelector.setChecked(false);
                }
                holder.cbPaychannelDiscountSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking applies the channel's rate discount in manual mode and records
                        // that on the category; unchecking returns to automatic discounts through
                        // reapply; both paths post the order and redraw.
                        if (isChecked) {
                            mOrder.setManualMode(true);
                            mOrder.applyRateDiscount();
                            category.setEnabled(true);
                        } else {
                            mOrder.setManualMode(false);
                            mOrder.reapply();
                            category.setEnabled(false);
                        }
                        mRxManager.post("payment_changed", mOrder);
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.llPaychannelDiscountDetail.setVisibility(View.GONE);
                holder.tvPaychannelDiscount.setVisibility(View.GONE);
            }
        } else {
            holder.cbPaychannelSelector.setChecked(false);
            holder.llPaychannelDiscountDetail.setVisibility(View.GONE);

            if (category.getRatio() < 1) {
                holder.tvPaychannelDiscount.setVisibility(View.VISIBLE);
            } else {
                holder.tvPaychannelDiscount.setVisibility(View.GONE);
            }
        }

        // A channel without a pay type has no icon and gets no image.
        String icon = category.getIcon() == null ? "" : category.getIcon();
        // An icon code that matches none of these sets no image, so the row keeps whatever image
        // its view already shows.
        if (icon.equals("ALIPAYEASY") || "ALIPAY_MOBILE".equals(icon)) {
            holder.ivPaychannelIcon.setImageResource(R.drawable.payment_alipay);
        } else if (icon.equals("ALIPAYWAPCREATEDIRECT")) {
            holder.ivPaychannelIcon.setImageResource(R.drawable.payment_alipay_wap);
        } else if(icon.equals("UPMP") || icon.equals("BYPAY") || "UPMP".equals(icon)){
            holder.ivPaychannelIcon.setImageResource(R.drawable.payment_bankpay);
        } else if (icon.equals("MO9")) {
            holder.ivPaychannelIcon.setImageResource(R.drawable.payment_mo9);
        } else if(icon.equals("TENPAYWAP")){
            holder.ivPaychannelIcon.setImageResource(R.drawable.payment_cft);
        } else if(icon.equals("NOW_WECHAT_SDK") || icon.equals("WECHATH5") || "WECHAT_H5_MOBILE".equals(icon)){
            holder.ivPaychannelIcon.setImageResource(R.drawable.payment_wechatpay);
        } else if(icon.equals("CHINAUNIONWAP")){
            holder.ivPaychannelIcon.setImageResource(R.drawable.payment_uppay);
        }

        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected row does nothing; tapping another makes it the parent, and
                // its enabled flag decides between manual mode with its rate discount and
                // automatic reapply.
                if (!holder.cbPaychannelSelector.isChecked()) {
                    mOrder.setParent(category);
                    if (category.isEnabled()) {
                        mOrder.setManualMode(true);
                        mOrder.applyRateDiscount();
                    } else {
                        mOrder.setManualMode(false);
                        mOrder.reapply();
                    }
                    mRxManager.post("payment_changed", mOrder);
                    notifyDataSetChanged();
                }
            }
        });
    }

    protected void onBindCardPaychannelViewHolder(final PaymentCardPaychannelViewHolder holder, int position) {

        // Same indexing as normal channel rows: position is an index into mOrder's children.
        final Category category = (Category) mOrder.getChildren().get(position);

        holder.tvPaychannelName.setText(category.getUrl());
        // The keyboard is hidden on every bind of a card row.
        KeyboardUtils.hideKeyboard((Activity) getContext());
        if (category.getTitle().equals(mOrder.getParent().getTitle())) {
            holder.cbPaychannelSelector.setChecked(true);

            // Remembered so getPayCardNum, getPayCardPwd and isPayCardErrorWarning read this row's
            // fields.
            mCurCardViewHolder = holder;
            holder.hideWarning();
            // A card channel's own parent is its chosen card type; when none is set or it is not
            // one of the channel's children, the category stands for itself, so the lines below
            // always have a parent to read.
            if (category.getParent() == null || category.getChildren() == null
                    || !category.getChildren().contains(category.getParent())) {
                category.setParent(category);
            }
            holder.setHintType(category.getParent().getIcon());
            holder.llCardDetail.setVisibility(View.VISIBLE);
            holder.etCardNum.clearFocus();
            holder.etCardPwd.clearFocus();
            holder.tvCardName.setText(category.getParent().getUrl());

            holder.rlChooseCard.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    KeyboardUtils.hideKeyboard((Activity) getContext());
                    holder.etCardNum.clearFocus();
                    holder.etCardPwd.clearFocus();
                    holder.hideWarning();
                    // Resets the chosen type to the category before the dialog opens; if no item
                    // is then selected, the category itself remains the chosen type.
                    category.setParent(category);
                    PaymentCardSelectorDialog dialog = new PaymentCardSelectorDialog(getContext(), category.getChildren());
                    dialog.setOnItemSelectedListener(new PaymentCardSelectorDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int position) {
                            Category cardType = (Category) category.getChildren().get(position);
                            // Choosing the type already chosen changes nothing; a different type
                            // updates the name and hint and clears both fields.
                            if (!category.getParent().getTitle().equals(cardType.getTitle())) {
                                category.setParent(cardType);
                                holder.tvCardName.setText(cardType.getUrl());
                                holder.etCardNum.setText("");
                                holder.etCardPwd.setText("");

                                holder.setHintType(cardType.getIcon());
                            }
                        }
                    });
                    dialog.show();

                }
            });

            // The arrow is shown and the chooser accepts taps only when there is more than one
            // card type.
            if (category.getChildren() != null && category.getChildren().size() > 1) {
                holder.ivMoreCard.setVisibility(View.VISIBLE);
                holder.rlChooseCard.setEnabled(true);
            } else {
                holder.ivMoreCard.setVisibility(View.INVISIBLE);
                holder.rlChooseCard.setEnabled(false);
            }
            holder.ivCardInstruction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GamePaymentMsgDialog dia = new GamePaymentMsgDialog(getContext());
                    // The message is formatted with the channel's display name from getUrl.
                    dia.setMsg(getContext().getString(R.string.game_payment_card_msg), String.format(getContext().getString(R.string.mimelin_payment_card_info),category.getUrl()));
                    dia.show();

                }
            });
        } else {
            holder.cbPaychannelSelector.setChecked(false);
            holder.llCardDetail.setVisibility(View.GONE);
        }

        // Two icon codes use the top-up card image; every other card channel uses the game-card
        // image.
        if ("YDCZKHT".equals(category.getIcon()) || "LTCZKHT".equals(category.getIcon())) {
            holder.ivPaychannelIcon.setImageResource(R.drawable.payment_cardpay);
        } else {
            holder.ivPaychannelIcon.setImageResource(R.drawable.payment_gamecard);
        }

        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting a card channel clears any typed card data and always uses automatic
                // discounts, never manual mode.
                if (!holder.cbPaychannelSelector.isChecked()) {
                    holder.etCardNum.setText("");
                    holder.etCardPwd.setText("");
                    mOrder.setParent(category);
                    mOrder.setManualMode(false);
                    mOrder.reapply();
                    mRxManager.post("payment_changed", mOrder);
                    notifyDataSetChanged();
                }
            }
        });
    }
}
