/*
 * Drives the old portrait payment page through the PaymentView interface. The page builds the
 * presenter with itself as the view, then calls showChannel and initOtherChannels to fill the
 * three slots; the select methods move the single chosen mark. For a card channel, loadCardTypes
 * fills the type adapter and picks the first type, showCardTypes and chooseCardType change that
 * choice, and payByCard sends the typed card through PaymentController. The chosen card type, its
 * list, the popup and the progress dialog are shared state, and payByCard needs a type chosen
 * first.
 */
package com.mimelin.sdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.callback.DataCallback;
import com.iqiyi.gamesdk.callback.ResultCallback;
import com.iqiyi.gamesdk.core.order.Category;
import com.iqiyi.gamesdk.core.order.Setting;
import com.iqiyi.gamesdk.entity.HttpResponseEntity;
import com.iqiyi.gamesdk.entity.Message2;
import com.iqiyi.gamesdk.net.ApiExceptions.ApiException;
import com.iqiyi.gamesdk.report.GameActionController;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.GameDailog;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.activity.widget.MarqueeTextView;
import com.mimelin.sdk.activity.widget.ProgressDialog;
import com.mimelin.sdk.controller.MessageController;
import com.mimelin.sdk.controller.PaymentController;
import com.mimelin.sdk.payment.PaymentChannelManager;
import com.mimelin.sdk.utils.common.EventDispatcher;
import com.mimelin.sdk.utils.config.PaymentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the old payment pages: the message bar, the three channel slots and the card form
 * of the portrait page, and the card payment.
 */
public class PaymentPresenter {

	/**
	 * Receives the discount kind and the loaded channel codes that go with payment reports.
	 */
	public interface PrefWayListener {
		void getPrefWay(String prefWay);

		void getAllChannel(String channel);
	}

	/**
	 * Null with the no-argument constructor. Every method that touches the page checks it and
	 * returns, so such an instance only serves loadPaymentMessages and showCardInfo.
	 */
	private PaymentView view;

	/** Card types of the current card channel, and the one chosen. */
	private List<Category> cardChannelList = new ArrayList<Category>();
	/**
	 * Set by chooseCard and cleared by loadCardTypes when the channel has no types. payByCard
	 * refuses to pay while it is null.
	 */
	private Category cardChannel;

	/**
	 * Replaced on each showCardTypes call; chooseCardType dismisses the one shown last.
	 */
	private PopupWindow cardPopupWindow;
	/**
	 * Created for each payment in payByCard and dismissed by dismissDialog when the reply or the
	 * error arrives.
	 */
	private ProgressDialog dialog;

	public PaymentPresenter() {
	}

	public PaymentPresenter(PaymentView view) {
		this.view = view;
	}

	/**
	 * Shows the payment messages in the scrolling bar at the top; without messages the bar is
	 * hidden.
	 */
	public void loadPaymentMessages(final Activity activity, final RelativeLayout msgLayout, final MarqueeTextView marqueeView) {
		if (activity == null || msgLayout == null || marqueeView == null) {
			return;
		}
		// The bar is hidden before the request, so old text never shows while messages load. It
		// comes back only when at least one title is non-empty.
		msgLayout.setVisibility(View.GONE);
		MessageController.getInstance().getPaymentMsgList(new DataCallback<List<Message2>>() {
			@Override
			public void onSuccess(final List<Message2> value) {
				// The widgets are changed inside runOnUiThread, so they run on the activity's main
				// thread whichever thread the callback arrives on.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						StringBuilder text = new StringBuilder();
						if (value != null) {
							for (Message2 msg : value) {
								// Null entries and empty titles are skipped, and four spaces go
								// only between the titles kept. For example, titles A, empty and B
								// give "A    B".
								if (msg != null && msg.getTitle() != null && msg.getTitle().length() > 0) {
									if (text.length() > 0) {
										text.append("    ");
									}
									text.append(msg.getTitle());
								}
							}
						}
						if (text.length() > 0) {
							marqueeView.setText(text.toString());
							msgLayout.setVisibility(View.VISIBLE);
							marqueeView.Start();
						} else {
							msgLayout.setVisibility(View.GONE);
						}
					}
				});
			}

			@Override
			public void onFailure(String message) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On failure the scrolling is stopped as well as the bar hidden.
						marqueeView.stopScroll();
						msgLayout.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * Shows the channel in the main slot.
	 */
	public void showChannel(Category channel) {
		if (view == null || channel == null) {
			return;
		}
		// The slot's label is the channel's getUrl text, as in the other slots and in the card
		// type list.
		view.getChannelName().setText(channel.getUrl());
		setChannelIcon(view.getChannelIcon(), channel);
	}

	/**
	 * Puts list entries 1 and 2 in the second and third slots and marks the main slot as chosen.
	 */
	public void initOtherChannels(Category second, Category third) {
		if (view == null) {
			return;
		}
		// The main slot is marked first, so the page opens with exactly one chosen slot.
		selectFirstChannel();
		showOtherChannels(second, third);
	}

	/**
	 * Refreshes the names, icons and discount badges of the second and third slots.
	 */
	public void showOtherChannels(Category second, Category third) {
		if (view == null) {
			return;
		}
		showSlot(second, view.getChannelSecName(), view.getChannelSecIcon(), view.getChannelSecDiscount());
		showSlot(third, view.getChannelThiName(), view.getChannelThiIcon(), view.getChannelThiDiscount());
	}

	public void selectFirstChannel() {
		setSelected(1);
	}

	public void selectSecondChannel() {
		setSelected(2);
	}

	public void selectThirdChannel() {
		setSelected(3);
	}

	private void setSelected(int slot) {
		if (view == null) {
			return;
		}
		// All three status images are set every time, so exactly one slot shows the chosen
		// drawable. A slot number outside 1 to 3 would clear all three.
		view.getChannelFirStatus().setImageResource(slot == 1 ? R.drawable.game_payment_channel_choose : R.drawable.game_payment_channel_choose_noselected);
		view.getChannelSecStatus().setImageResource(slot == 2 ? R.drawable.game_payment_channel_choose : R.drawable.game_payment_channel_choose_noselected);
		view.getChannelThiStatus().setImageResource(slot == 3 ? R.drawable.game_payment_channel_choose : R.drawable.game_payment_channel_choose_noselected);
	}

	private void showSlot(Category channel, TextView name, ImageView icon, TextView discount) {
		// A null channel leaves the slot's previous name, icon and badge as they were.
		if (channel == null) {
			return;
		}
		name.setText(channel.getUrl());
		setChannelIcon(icon, channel);
		// The badge shows only when the channel manager is enabled and the ratio is below 1. For
		// example, ratio 0.9 shows it and ratio 1.0 hides it.
		if (PaymentChannelManager.getInstance().isEnabled() && channel.getRatio() < 1) {
			discount.setVisibility(View.VISIBLE);
		} else {
			discount.setVisibility(View.GONE);
		}
	}

	private void setChannelIcon(ImageView icon, Category channel) {
		String type = channel.getIcon();
		// A null icon code keeps whatever image the view already had.
		if (type == null) {
			return;
		}
		// The exact card codes are tested before the prefix tests, and any code that matches
		// nothing gets the bank icon.
		if (type.equals("czk")) {
			icon.setImageResource(R.drawable.payment_cardpay);
		} else if (type.equals("yxk")) {
			icon.setImageResource(R.drawable.payment_gamecard);
		} else if (type.startsWith("ALIPAY")) {
			icon.setImageResource(R.drawable.payment_alipay);
		} else if (type.startsWith("WECHAT") || type.equals(PaymentManager.WECHATPAY)) {
			icon.setImageResource(R.drawable.payment_wechatpay);
		} else {
			icon.setImageResource(R.drawable.payment_bankpay);
		}
	}

	/**
	 * Fills the card form with the card types of a card channel; the first type is chosen.
	 */
	public void loadCardTypes(Context context, Category channel) {
		if (view == null || channel == null) {
			return;
		}
		// A channel without children yields an empty list rather than null, so the loop and the
		// size check below always have a list to read.
		cardChannelList = channel.getChildren() != null ? channel.getChildren() : new ArrayList<Category>();
		List<String> names = new ArrayList<String>();
		for (Category card : cardChannelList) {
			names.add(card.getUrl());
		}
		view.getTypeAdapter().setDataSource(names);
		view.getTypeAdapter().notifyDataSetChanged();
		// With no types, cardChannel is cleared. payByCard then shows the wrong-data toast instead
		// of paying with the previous channel's type.
		if (cardChannelList.size() > 0) {
			chooseCard(context, 0);
		} else {
			cardChannel = null;
			view.getCardTypeText().setText("");
		}
	}

	/**
	 * Shows the amounts the card channel takes.
	 */
	public void showCardInfo(Activity activity, Category channel) {
		if (activity == null || channel == null) {
			return;
		}
		GeneraryUsing.createMimeLinDialog(activity,
				String.format(activity.getString(R.string.mimelin_payment_card_info), channel.getUrl()), false, null);
	}

	/**
	 * Drops the card type list below the card type field.
	 */
	public void showCardTypes(final Activity activity) {
		if (view == null || activity == null) {
			return;
		}
		View cardView = LayoutInflater.from(activity).inflate(R.layout.new_payment_card_channel, null);
		ListView cardListView = (ListView) cardView.findViewById(R.id.new_payment_card_channel_listview);
		cardListView.setAdapter(view.getTypeAdapter());
		cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				chooseCardType(activity, position);
			}
		});
		cardPopupWindow = new PopupWindow();
		// The popup takes the card type field's current width, so it matches the field only once
		// layout has measured it.
		cardPopupWindow.setWidth(view.getCardTypeText().getWidth());
		cardPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		cardPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		cardPopupWindow.setTouchable(true);
		cardPopupWindow.setFocusable(true);
		cardPopupWindow.setContentView(cardView);
		cardPopupWindow.showAsDropDown(view.getCardTypeText(), 0, 0);
	}

	/**
	 * The card type at position in the list is chosen.
	 */
	public void chooseCardType(Activity activity, int position) {
		// The popup closes even when the position is then rejected.
		if (cardPopupWindow != null && cardPopupWindow.isShowing()) {
			cardPopupWindow.dismiss();
		}
		// Positions outside the current list are ignored, so a stale click after the list has
		// shrunk chooses nothing.
		if (view == null || position < 0 || position >= cardChannelList.size()) {
			return;
		}
		chooseCard(activity, position);
	}

	private void chooseCard(Context context, int position) {
		cardChannel = cardChannelList.get(position);
		view.getCardTypeText().setText(cardChannel.getUrl());
		// Another card type clears the typed number and password.
		view.getCardNoEt().setText("");
		view.getCardPwdEt().setText("");
		String type = cardChannel.getIcon();
		String no = null;
		String pwd = null;
		// Only four card codes get length hints; for LTCZKHT, for example, "15" goes into the
		// number hint and "19" into the password hint. Other types keep whatever hints the fields
		// showed before.
		if (PaymentManager.YDCZKHT.equals(type)) {
			no = "10-17";
			pwd = "8-21";
		} else if (PaymentManager.LTCZKHT.equals(type)) {
			no = "15";
			pwd = "19";
		} else if (PaymentManager.JKCARDWAP.equals(type)) {
			no = "16";
			pwd = "16";
		} else if (PaymentManager.SDOCARD.equals(type)) {
			no = "16";
			pwd = "8";
		}
		if (no != null) {
			view.getCardNoEt().setHint(String.format(context.getString(R.string.mimelin_payment_card_number_hint), no));
			view.getCardPwdEt().setHint(String.format(context.getString(R.string.mimelin_payment_card_pwd_hint), pwd));
		}
	}

	/**
	 * Pays the amount with the card typed in the form, after the number and password pass the
	 * check for the chosen card type. Success goes to the game as code 2 and closes the page.
	 */
	public void payByCard(final Activity activity, UserInfo user, final int money, String customParameter,
						  final String prefWay, final List<Category> channels) {
		if (view == null || activity == null || user == null) {
			return;
		}
		if (cardChannel == null) {
			GeneraryUsing.showToast(activity, activity.getString(R.string.mimelin_payment_data_wrong));
			return;
		}
		// Both fields are trimmed before the check, and they are sent trimmed.
		String cardNo = view.getCardNoEt().getText().toString().trim();
		String cardPwd = view.getCardPwdEt().getText().toString().trim();
		// GeneraryUsing checks the typed values against the chosen type's icon code; a false
		// result stops the payment here.
		if (!GeneraryUsing.checkCardIdAndCardPwd(activity, cardChannel.getIcon(), cardNo, cardPwd)) {
			return;
		}
		// The dialog cannot be cancelled, so the page stays blocked until the reply or the error
		// dismisses it.
		dialog = ProgressDialog.createDialog(activity, R.layout.mimelin_loading_progress);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setMessage(activity.getString(R.string.mimelin_payment_loading));
		dialog.show();
		PaymentController.getInstance().payWithCard(activity, cardChannel.getTitle(), cardChannel.getUrl(), money,
				customParameter, cardNo, cardPwd, new ResultCallback<HttpResponseEntity>() {
					@Override
					public void onResult(HttpResponseEntity value) {
						dismissDialog();
						// orderOf reads the order result from the reply. A null result, or one
						// that is not enabled, is handled as a failure.
						Setting result = PaymentController.orderOf(value);
						if (result != null && result.isEnabled()) {
							GeneraryUsing.createMimeLinDialog(activity, result.getTitle(), false, new GameDailog.MimeLinDialogListener() {
								@Override
								public void onclick() {
									// The game hears code 2 with the amount only after the user
									// confirms the success dialog, and the page closes at that
									// point.
									EventDispatcher.getInstance().dispatch(2, money);
									activity.finish();
								}
							});
						} else {
							// The server's title is shown when there is one; otherwise the generic
							// wrong-data text is used.
							String msg = result != null && result.getTitle() != null ? result.getTitle()
									: activity.getString(R.string.mimelin_payment_data_wrong);
							// Both failure paths report prefWay, the codes built from all listed
							// channels, the fixed code "3" and the message the user sees.
							GameActionController.getInstance().reportPayFail(activity, prefWay,
									GameActionController.getInstance().buildChannelCodes(channels), "3", msg);
							GeneraryUsing.createMimeLinDialog(activity, msg, false, null);
						}
					}

					@Override
					public void onApiError(ApiException e) {
						dismissDialog();
						GameActionController.getInstance().reportPayFail(activity, prefWay,
								GameActionController.getInstance().buildChannelCodes(channels), "3", e.message);
						GeneraryUsing.createMimeLinDialog(activity, e.message, false, null);
					}
				});
	}

	private void dismissDialog() {
		// Any exception from dismissing is swallowed, so the reply handling still goes on to show
		// its dialog.
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
}
