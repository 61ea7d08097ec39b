/*
 * Binds a list of gift cards to reusable rows and runs the claim flow for them. getView picks each
 * row's button state from the card's flag, taohao status and remaining count: copy the code, a
 * disabled button, or a claim button. A claim click goes through onGetBtnClick, which may refuse
 * by card type, switch to phone binding, or open a captcha dialog whose listener calls
 * sendGetGiftRequest again with the entered code. On success the card is updated in place, the
 * list is refreshed and a result dialog opens; dismissing that dialog opens the card's detail.
 * Static fields keep the last clicked card's id, name, position and holder so the captcha callback
 * can resend for it.
 */
package com.mimelin.sdk.activity.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.net.ApiCallback;
import com.iqiyi.gamesdk.net.ApiClient;
import com.iqiyi.gamesdk.net.ApiExceptions.ApiException;
import com.iqiyi.gamesdk.stats.StatPoster;
import com.iqiyi.gamesdk.stats.StatReporter2;
import com.iqiyi.gamesdk.usercenter.model.ApiResult;
import com.iqiyi.gamesdk.usercenter.model.GameInfo.CardInfo;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.database.MessageGiftStore;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.mimelin.account.AppConfig;
import com.mimelin.account.AppContext;
import com.mimelin.account.SessionInfo;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.activity.widget.MimeLinGiftGetOkPopDialog;
import com.mimelin.sdk.activity.widget.MimeLinIdentifyPopDialog;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.controller.GiftController;
import com.mimelin.sdk.controller.SlidebarRedPointController;
import com.mimelin.sdk.presenter.GiftPresenter;
import com.mimelin.sdk.utils.common.CommonUtils2;
import com.mimelin.sdk.utils.common.DialogUtils;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GiftAdapter extends BaseAdapter implements DialogInterface.OnDismissListener {
	private LayoutInflater inflater;
	/**
	 * Static, so all adapter instances share these; onGetBtnClick writes them, and bindLis reads
	 * giftID and poz back when the captcha is entered.
	 */
	public static GridHolder viewHolder;
	/**
	 * Status tag for an ordinary claim; any other tag is handled as a taohao claim and takes a
	 * separate success path.
	 */
	public static String NormalGiftStatus = "0"; 
	private List<CardInfo> gifts;
	public static boolean NeedBindPhone;
	public static boolean NeedShowVerifyDialog;
	public static String giftID;
	public static String cardname;
	public static int poz;
	/**
	 * Last parsed response; setCardResult reads its code, so it must be assigned before that call.
	 */
	ApiResult result;
	/**
	 * While this captcha dialog is showing, failures go to its error text instead of a message
	 * dialog.
	 */
	MimeLinIdentifyPopDialog mIndentifyDialog = null;
	
	private Activity context;
	private String gameName;
	private ProgressDialog mWaitingDialog;
	/**
	 * Card most recently clicked or updated; onDismiss hands it to the detail view.
	 */
	private CardInfo mCard;
	
	public GiftAdapter(Activity context, List<CardInfo> cards, String gameName) {
        this.context = context;
        this.gifts = cards;
        this.gameName = gameName;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	@Override
	public int getCount() {
		return gifts != null ? gifts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return gifts == null ? 0 : position;
	}

	@Override
	public long getItemId(int position) {
		return gifts != null ? position : 0 ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder;
		try {
			// Child views are looked up and cached in a GridHolder only for a fresh row; recycled
			// rows reuse the tag.
			if (convertView == null) {
				holder = new GridHolder();
				convertView = inflater.inflate(
						R.layout.sliderbar_mimelin_gift_item, null);
				holder.giftIcon = (ImageView) convertView.findViewById(R.id.gift_icon);
				holder.giftName = (TextView) convertView.findViewById(R.id.gift_title);
				holder.giftContent = (TextView) convertView.findViewById(R.id.gift_content);
				holder.getBtn = (Button) convertView.findViewById(R.id.get_gift_btn);
				holder.giftTipVipIcon = (ImageView) convertView.findViewById(R.id.gift_tip_vip);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			CardInfo gift = gifts.get(position);
			if(gift == null) {
				return convertView; 
			}
			// The position rides on the button so onGetBtnClick can find the card, because the
			// holder is reused for other rows.
			holder.getBtn.setTag(position);
			final String cardName = gift.getName();
			final String remainNum = gift.getRemainNum();
			final String flag = gift.getFlag();
			// An empty name or count leaves the recycled row's previous text in place.
			if (!TextUtils.isEmpty(cardName)) {
				holder.giftName.setText(gift.getName());
			}

			if(!TextUtils.isEmpty(remainNum)) {
				holder.giftContent.setText(remainNum);
			}
			
			showGiftTipView(holder.giftTipVipIcon, gift);
			// A null status becomes "" so the equals checks below cannot throw; "" falls into the
			// final branches.
			final String taohaoStatus = TextUtils.isEmpty(gift.getTaohaoStatus()) ? "" : gift.getTaohaoStatus();
			// Flag "1" is what a successful claim sets along with the code. Status "0" offers
			// copying that code, "2" shows a disabled taohao button, and anything else re-enables
			// a taohao claim.
			if (flag.equalsIgnoreCase("1")) {
				if(taohaoStatus.equals("0")) { 
					holder.getBtn.setEnabled(true);
					showOneKeyCopy(holder, gift.getCode());
				} else if(taohaoStatus.equals("2")) { 
					holder.getBtn.setText(R.string.slidebar_gift_item_taohao);
					holder.getBtn.setBackgroundResource(R.drawable.has_get_bg);
					holder.getBtn.setEnabled(false);
				} else { 
					holder.getBtn.setEnabled(true);
					holder.getBtn.setBackgroundResource(R.drawable.has_not_get_bt_bg);
					holder.getBtn.setText(R.string.slidebar_gift_item_taohao);
					showAllHaveGet(false, holder, taohaoStatus);
				}
			} else {
				// A missing or non-numeric count counts as 0.
				int remainCount = 0;
				try {
					remainCount = !StringUtils2.isEmpty(remainNum) ? Integer.valueOf(remainNum) : 0;
				} catch (NumberFormatException e) {
					remainCount = 0;
				}
				if (remainCount > 0) {// gifts remain
					showAllHaveGet(false, holder, taohaoStatus);
					showVIPGiftView(holder.giftIcon, gift);
				} else {
					if(taohaoStatus.equals("0")) { 
						showAllHaveGet(true, holder, taohaoStatus);
					} else {
						showAllHaveGet(false, holder, taohaoStatus);
					}
				}
			}
			
		} catch (Exception e) {
			// Any binding error invalidates the whole list, and the row is returned as it stands.
			notifyDataSetInvalidated();
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Reads the position from the button tag, then rejects card type "482" with a toast unless the
	 * session's game-VIP value is "1". It records the card in the static fields and chooses the
	 * path: a direct request, phone binding, or the captcha dialog.
	 */
	public void onGetBtnClick(GridHolder holder, String statusTag) {
		int pz = (Integer) holder.getBtn.getTag();
		if(pz < 0 || gifts == null || gifts.size() <= 0) {
			return;
		}
		 
		CardInfo card = gifts.get(pz);
		if(card == null) {
			return;
		}
		 
		mCard = card;
		
		if("482".equals(card.getCardType()) && !"1".equals(SessionInfo.getInstance().getGameVip())) {
			final String toastString;
			if (statusTag.equals(GiftAdapter.NormalGiftStatus)) {
				toastString = context.getString(R.string.iqiyigame_non_vip_gift_get_msg);
			} else {
				toastString = context.getString(R.string.iqiyigame_non_vip_gift_taohao_get_msg);
			}
			
			ToastGame.makeText(context, toastString, Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		giftID = card.getId();
		cardname = card.getName();
		viewHolder = holder;
		poz = pz;
		NeedBindPhone = card.getNeedBindPhone().equals("1") ? true : false;
		NeedShowVerifyDialog = card.getNeedVerify().equals("1") ? true : false;
		boolean isBoundPhone = StringUtils2.isPhoneNumber(AccountManager.getInstance().getUserSession().getPhone());
		
		// Example: needBindPhone "1", needVerify "0" and a bound phone reach the final else, which
		// sends a plain request with an empty captcha.
		if (!NeedBindPhone && !NeedShowVerifyDialog) {
			sendGetGiftRequest(giftID, poz, "", statusTag);
		} else {
			if (NeedBindPhone && !isBoundPhone) {     
				// The claim is marked pending before switching to the bind-phone screen.
				GiftPresenter.pendingGiftRequest = true;
				SlidebarHomeFragment.getInstance().switchFragment(SlidebarHomeFragment.KEY_BIND_PHONE, null);
			} else if (NeedShowVerifyDialog) {
				showIdentifyPopDialog();
			} else {
				sendGetGiftRequest(giftID, poz, "", statusTag);
			}
		}
	}

	/**
	 * Shows a progress dialog, signs the parameters and calls the claim endpoint. validateCode is
	 * "" on a first attempt; from bindLis it carries the captcha text, which also switches the
	 * progress message.
	 */
	public void sendGetGiftRequest(String giftID, int poz, String validateCode, final String statusTag) {
		mWaitingDialog = new ProgressDialog(context, R.style.WhiteBGDialogTheme);
		if (mWaitingDialog != null) {
			mWaitingDialog.setCancelable(true);
			mWaitingDialog.setCanceledOnTouchOutside(false);
			int textId = StringUtils2.isEmpty(validateCode) ? R.string.slidebar_get_gift_progress_msg : R.string.mimelin_pop_identify_not_clear;
			mWaitingDialog.setMessage(context.getResources().getString(textId));
			mWaitingDialog.show();
		}
		StatPoster.post(context, "card_id", giftID, "position", "11");
		// Final copies captured by the callback, so a later click that rewrites the static fields
		// does not change which card this response updates.
		final int pos = poz;
		final String cardID = giftID;
		// Whole seconds, e.g. 12345 ms gives "12". The same string goes into both the signed
		// params and the query.
		String timestamp = (System.currentTimeMillis() / 1000L) + "";
		String userId = AccountManager.getInstance().getUserSession().getUserId();
		String appKey = AppConfig.getInstance().getAppId();
		// Only these fields go into buildSignedQuery. Its result is sent as sign, next to query
		// fields outside the signature such as authcookie, captcha, s_id and mac_id.
		Map<String, String> params = new HashMap<String, String>();
		params.put("card_id", cardID);
		params.put("user_id", userId);
		params.put("game_id", appKey);
		params.put("timestamp", timestamp);
		params.put("key", "YOUR_SIGN_KEY");
		Map<String, String> queries = new HashMap<String, String>();
		queries.put("card_id", cardID);
		queries.put("game_id", appKey);
		queries.put("authcookie",
				AccountManager.getInstance().getUserSession().getAuthCookie());
		queries.put("user_id", userId);
		queries.put("captcha", validateCode);
		queries.put("s_id", AppContext.sid);
		queries.put("timestamp", timestamp);
		queries.put("sign", CommonUtils2.buildSignedQuery(params));
		queries.put("mac_id",DeviceInfo.getQiyiId(context));
		ApiClient.create(SdkConfig.BASE_URL).withService()
				.get("ver2/api_sidebar/getpacks_commonrule", queries, new ApiCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject json) {
						// The progress dialog closes on every response, including a null body.
						hideDialog(mWaitingDialog);
						if (json == null){ 
							return;
						}
						result = ApiResult.fromJson(json);
						// Status 1 is success and 3001 shows a security toast. Any other status
						// goes to the captcha dialog's error text if it is open, otherwise to the
						// server message.
						if(result != null && result.getStatus() == 1) {
							hideDialog(mIndentifyDialog);
							// An ordinary claim updates the card through setCardResult; a taohao
							// claim updates flag and count here and passes its own status tag to
							// the dialog.
							if(statusTag.equals(NormalGiftStatus)) {
								try {
									setCardResult(pos, cardID);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								if(gifts == null || gifts.size() <= 0) {
									return;
								}
								
								final CardInfo card = gifts.get(pos);
								if(card == null) {
									return;
								}
								
								mCard = card;
								updateTaoHaoGiftCount(card);
								MessageGiftStore.getInstance(context).markGiftCardUsed(cardID);
								final MimeLinGiftGetOkPopDialog dialog = new MimeLinGiftGetOkPopDialog(context,
										result.getCode(), gameName, card.getName(), card.getDescription(), card.getValidity(), cardID, "1",
										statusTag, 0, card.getCardType());
								// Dismissing either result dialog triggers onDismiss, which opens
								// the card detail.
								dialog.setOnDismissListener(GiftAdapter.this);
								dialog.show();
							}
							StatReporter2.getInstance(context).reportGift("0");
							StatPoster.post(context, "card_id", cardID, "position", "10");
						} else if (result != null && result.getStatus() == 3001) {
							ToastGame.makeText(context,context.getString(R.string.game_packs_security_warning), Toast.LENGTH_SHORT).show();
						} else {
							if (mIndentifyDialog != null && mIndentifyDialog.isShowing()) {
								mIndentifyDialog.setErrorMsg(true, true,
										R.string.mimelin_pop_identify_error);
							} else if (result != null) {
								DialogUtils.showMessage(context, result.getMsg());
							}
						}
					}
					@Override
					public void onApiError(ApiException exception) {
						try {
							hideDialog(mWaitingDialog);
							if (mIndentifyDialog != null
									&& mIndentifyDialog.isShowing()) {
								mIndentifyDialog.setErrorMsg(true, true,
										R.string.mimelin_pop_identify_error);
							} else {
								DialogUtils.showMessage(context, exception.message);
							}
						} catch (Exception e) {
							exception.printStackTrace();
						}
					}
				});
	}

	/**
	 * Dismisses only a showing dialog; any exception is printed and ignored.
	 */
	private void hideDialog(Dialog dialog) {
		try {
			if( dialog != null && dialog.isShowing() ) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Acts only when the flag is not already "1": it sets the flag and lowers a positive count by
	 * one, e.g. "5" becomes "4" while "0" stays "0". A flag already "1" changes nothing and skips
	 * the refresh.
	 */
	private void updateTaoHaoGiftCount(CardInfo card) {
		final String cardStatus = card.getFlag();
		if (!"1".equals(cardStatus)) {
		    card.setFlag("1");
			
			final String remainNum = card.getRemainNum();
			if( !StringUtils2.isEmpty(remainNum) ) {
			    int remainNumber = Integer.valueOf(remainNum);
				if (remainNumber > 0) {
					remainNumber -= 1;
					final String newRemain = String.valueOf(remainNumber);
					card.setRemainNum(newRemain);
				}
			}
			
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Stores the returned code, sets flag and got flag to "1", lowers a positive count and marks
	 * the card used. It then recomputes the red-point state before showing the success dialog, and
	 * returns early for an empty list or an out-of-range pos.
	 */
	private void setCardResult(int pos, final String cardID) {
		
		if(gifts == null || gifts.size() <= 0 || pos >= gifts.size() ) {
			return;
		}
		final CardInfo card = gifts.get(pos);
		if(card == null) {
			return;
		}
		
		mCard = card;
		card.setCode(result.getCode());
		card.setFlag("1");
		final String remainNum = card.getRemainNum();
		if( !StringUtils2.isEmpty(remainNum) ) {
		    int remainNumber = Integer.valueOf(remainNum);
			if (remainNumber > 0) {
				final String newRemain = String.valueOf(remainNumber - 1);
				card.setRemainNum(newRemain);
			}
		}
		card.setGotFlag("1");
		
		MessageGiftStore.getInstance(context).markGiftCardUsed(cardID);
		
		// The red-point flag follows whether any gift is still unclaimed after this claim.
		if (GiftController.isAnyGiftNotGet()) {
			SlidebarRedPointController.isHasNewGift = true;
		} else {
			SlidebarRedPointController.isHasNewGift = false;
		}
		
		// Listeners are notified after the flag is set, so they read the updated value.
		SlidebarRedPointController.getInstance().noticeAllListener(1);
		
		final MimeLinGiftGetOkPopDialog dialog = new MimeLinGiftGetOkPopDialog(context,
				result.getCode(), gameName, card.getName(), card.getDescription(), card.getValidity(), cardID,
				"1", NormalGiftStatus, 0, card.getCardType());
		dialog.setOnDismissListener(this);
		dialog.show();
		notifyDataSetChanged();
	}

	/**
	 * Only code 3 acts: it resends the claim for the static giftID and poz, with params[0] as the
	 * captcha, always as an ordinary claim.
	 */
	public MimeLinIdentifyPopDialog.MimeLinPopResListener bindLis = new MimeLinIdentifyPopDialog.MimeLinPopResListener() {
		@Override
		public void pop_res_call_back(int code, String... params) {
			switch (code) {
			case 3: {							
					String validateCode = params[0];
					sendGetGiftRequest(giftID, poz,	validateCode, NormalGiftStatus);
				}
				break;
			default:
				break;
			}
		}
	};
	
	public void showIdentifyPopDialog() {											
		mIndentifyDialog = new MimeLinIdentifyPopDialog(context, bindLis);
		mIndentifyDialog.show();
	}

	/**
	 * state true shows the all-taken text and clears the listener. false sets text and background
	 * by status tag ("0" claim, "2" disabled, "1" and "3" enabled taohao, with "2" and "3" also
	 * showing ∞ as the count) and attaches a click listener.
	 */
	private void showAllHaveGet(boolean state, GridHolder holder, String statusTag) {
		
		if (state) {		
			// App id "3325" gets its own all-taken text.
			if (AppConfig.getInstance().getAppId().equalsIgnoreCase("3325")) {
				holder.getBtn.setText(context.getResources().getString(
						R.string.sliderbar_has_get_all_4_3325));
			} else {
				holder.getBtn.setText(context.getResources().getString(
						R.string.sliderbar_has_get_all));
			}		
			holder.giftIcon.setImageResource(R.drawable.has_get_icon);
			holder.getBtn.setBackgroundResource(R.drawable.has_get_bg);
			holder.getBtn.setOnClickListener(null);
		} else {
			holder.giftIcon.setImageResource(R.drawable.has_not_get_icon);
			if (statusTag.equals(NormalGiftStatus)) { 		
				holder.getBtn.setEnabled(true);
				holder.getBtn.setText(context.getResources().getString(
						R.string.slidebar_gift_item_get));
				holder.getBtn.setBackgroundResource(R.drawable.has_not_get_bt_bg);
			} else if (statusTag.equals("2")) { 			
				holder.getBtn.setText(context.getResources().getString(
						R.string.slidebar_gift_item_taohao));
				holder.getBtn.setBackgroundResource(R.drawable.has_get_bg);
				holder.getBtn.setEnabled(false);
				holder.giftContent.setText("\u221e");
			} else if (statusTag.equals("3")) { 			
				holder.getBtn.setEnabled(true);
				holder.getBtn.setText(context.getResources().getString(
						R.string.slidebar_gift_item_taohao));
				holder.getBtn.setBackgroundResource(R.drawable.has_not_get_bt_bg);
				holder.giftContent.setText("\u221e");
			} else if (statusTag.equals("1")) { 			
				holder.getBtn.setEnabled(true);
				holder.getBtn.setText(context.getResources().getString(
						R.string.slidebar_gift_item_taohao));
				holder.getBtn.setBackgroundResource(R.drawable.has_not_get_bt_bg);
			}
			final String tag = statusTag;
			holder.getBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks are dropped while CommonUtils2.isFastClick() reports true.
					if (!CommonUtils2.isFastClick()) {
						onGetBtnClick(holder, tag);
					}
				}
			});
		}
	}

	/**
	 * Used when the card already holds a code: the button copies the code to the clipboard instead
	 * of claiming.
	 */
	private void showOneKeyCopy(GridHolder holder, final String key) {
		holder.giftIcon.setImageResource(R.drawable.has_not_get_icon);
		holder.getBtn.setText(context.getResources().getString(
				R.string.slidebar_gift_item_one_key_copy));
		holder.getBtn.setBackgroundResource(R.drawable.one_key_copy_bg);
		holder.getBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtils2.isFastClick()) {
					onCopyBtnClick(key);
				}
			}
		});
	}

	private void onCopyBtnClick(String key) {
		DialogUtils.copyToClipboard(key, context);
	}
	
	private void showGiftTipView(ImageView giftTipView, CardInfo card) {
		// Setting visibility in both branches also resets recycled rows.
		if("482".equals(card.getCardType())) {
			giftTipView.setVisibility(View.VISIBLE);
		} else {
			giftTipView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called only for rows with gifts remaining; the icon is chosen by the same card type check.
	 */
	private void showVIPGiftView(ImageView view, CardInfo card) {
		if("482".equals(card.getCardType())) {
			view.setImageResource(R.drawable.gift_pack_vip);
		} else {
			view.setImageResource(R.drawable.has_not_get_icon);
		}
	}
	
	public class GridHolder {
		ImageView giftIcon;
		TextView giftName;
		TextView giftContent;
		Button getBtn;
		ImageView giftTipVipIcon;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		final FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();

		final GiftPresenter presenter = new GiftPresenter();
		presenter.showGiftDetail(gameName, mCard, fm);
	}
}
