/*
 * Binds gift cards to list rows and drives the claiming of a gift. getView picks each row's button
 * state from the card's FLAG, REMAIN_NUM and TAOHAO_STATUS, and showAllHaveGet and showOneKeyCopy
 * set the button's text, background and click action. A click goes to onGetBtnClick, which may
 * open the phone-binding page or a verification dialog before sendGetGiftRequest asks the server.
 * On success the card is either updated in place through setCardResult or a result dialog is
 * shown. The clicked gift's id and position sit in static fields so that the verification dialog's
 * callback can resend the request, which means every GiftAdapter instance shares them.
 */
package com.branefen.tw.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.tw.controller.GiftController;
import com.branefen.tw.controller.MimeLinPagerSkipController;
import com.branefen.tw.fragment.SlidebarHomeFragment;
import com.branefen.tw.presenter.GiftPresenter;
import com.branefen.tw.widget.GameToast;
import com.branefen.tw.widget.MimeLinGiftGetOkPopDialog;
import com.branefen.tw.widget.MimeLinIdentifyPopDialog;
import com.iqiyi.gamesdk.controller.SlidebarRedPointController;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.utils.database.DBController;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyi.gamesdk.utils.network.HttpListener;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.iqiyi.gamesdk.welfare.gift.CardResult;
import com.iqiyi.gamesdk.welfare.gift.GiftModel;
import com.mimelin.library.model.GameInfoModel;
import com.mimelin.library.model.SlidebarGlobleData;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.common.ClipBoradUtil;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.utils.config.TWUrlManager;

import java.util.List;

import org.json.JSONObject;

public class GiftAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater inflater;
	private List<GiftModel.Card> gifts;
	private String gameName;
	private ProgressDialog mWaitingDialog;
	/**
	 * Last parsed server reply; setCardResult reads its code, so it must be assigned before that
	 * call.
	 */
	CardResult result;

	public GiftAdapter(Activity context, List<GiftModel.Card> gifts, String gameName) {
		super();
		this.context = context;
		this.gifts = gifts;
		this.gameName = gameName;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return gifts != null ? gifts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the card; cards are read from gifts directly.
		return gifts == null ? 0 : position;
	}

	@Override
	public long getItemId(int position) {
		return gifts != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder viewHolder = null;
		try {

			if (convertView == null) {
				viewHolder = new GridHolder();
				convertView = inflater.inflate(
						R.layout.sliderbar_mimelin_gift_item, null);
				viewHolder.giftIcon = (ImageView) convertView
						.findViewById(R.id.gift_icon);
				viewHolder.giftName = (TextView) convertView
						.findViewById(R.id.gift_title);
				viewHolder.giftContent = (TextView) convertView
						.findViewById(R.id.gift_content);
				viewHolder.getBtn = (Button) convertView
						.findViewById(R.id.get_gift_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GridHolder) convertView.getTag();
			}

			GiftModel.Card bear = gifts.get(position);
			if (bear != null) {
				// 标记
				viewHolder.getBtn.setTag(Integer.valueOf(position));

				// onGetBtnClick finds the card through the position tag set just above, which is
				// refreshed on every bind because rows are recycled.
				String name = bear.getCARD_NAME();
				String leftNumStr = bear.getREMAIN_NUM();
				String flag = bear.getFLAG();

				// An empty name or count leaves the text already there, so a recycled row can keep
				// another card's value.
				if (!TextUtils.isEmpty(name)) {
					viewHolder.giftName.setText(bear.getCARD_NAME());
				}

				if (!TextUtils.isEmpty(leftNumStr)) {
					viewHolder.giftContent.setText(leftNumStr);
				}

				// A missing status becomes the empty string so that the equals checks cannot
				// throw; showAllHaveGet then matches none of its cases and keeps the text set
				// here.
				String taohaoStatus = "";
				if (!TextUtils.isEmpty(bear.getTAOHAO_STATUS())) {
					taohaoStatus = bear.getTAOHAO_STATUS();
				}

				// FLAG "1" is what setCardResult writes after a claim: status "0" shows the copy
				// button with CARD_NUMBER, "2" a disabled button, and anything else a claim button
				// whose click handler comes from showAllHaveGet.
				if (flag.equalsIgnoreCase("1")) {
					// 已经显示过领取码的礼包
					if (taohaoStatus.equals("0")) {
						viewHolder.getBtn.setEnabled(true);
						showOneKeyCopy(viewHolder, bear.getCARD_NUMBER());
					} else if (taohaoStatus.equals("2")) {
						// 无限桃号礼包，已经领取过，显示桃号领取界面
						viewHolder.getBtn
								.setText(R.string.slidebar_gift_item_taohao);
						viewHolder
								.getBtn.setBackgroundResource(R.drawable.has_get_bg);
						viewHolder.getBtn.setEnabled(false);
					} else {
						viewHolder.getBtn.setEnabled(true);
						viewHolder.getBtn
								.setBackgroundResource(R.drawable.has_not_get_bt_bg);
						viewHolder.getBtn
								.setText(R.string.slidebar_gift_item_taohao);
						showAllHaveGet(false, viewHolder, taohaoStatus);
					}
				} else {
					// 未显示领取码的礼包
					int leftNum = 0;
					if (!StringUtils2.isEmpty(leftNumStr)) {
						// A non-numeric remaining count counts as 0.
						try {
							leftNum = Integer.valueOf(leftNumStr);
						} catch (NumberFormatException e) {
							leftNum = 0;
						}
					}
					// Example: REMAIN_NUM "5" gives a claimable row, while "0" or "abc" gives 0,
					// and with status "0" the row then shows as all claimed with no click handler.
					if (leftNum > 0) {
						// 未领取，普通礼包可领取
						showAllHaveGet(false, viewHolder, taohaoStatus);
					} else {
						if (taohaoStatus.equals("0")) {
							// 普通礼包领取完了的显示
							showAllHaveGet(true, viewHolder, taohaoStatus);
						} else {
							// 桃号礼包的显示
							showAllHaveGet(false, viewHolder, taohaoStatus);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any binding error marks the data invalid and returns the row as far as it was bound.
			notifyDataSetInvalidated();
			e.printStackTrace();
		}

		return convertView;
	}

	public class GridHolder {
		Button getBtn;
		TextView giftName;
		TextView giftContent;
		ImageView giftIcon;
	}

	public static String NormalGiftStatus = "0";

	public void onGetBtnClick(GridHolder view, String taohao_status) {
		// The tag is the position that getView put on this button.
		int position = (Integer) view.getBtn.getTag();
		if (position >= 0 && gifts != null && gifts.size() > 0) {
			GiftModel.Card gift = gifts.get(position);
			if (gift != null) {
				// bindLis reads these static fields when the verification code arrives, so they
				// must be set before showIdentifyPopDialog.
				giftID = gift.getCARD_ID();
				cardname = gift.getCARD_NAME();
				viewHolder = view;
				poz = position;
				// Each flag is true only for exactly "1". Example: IS_MOBILE_MSG "1", SHOW_CAPTCHA
				// "0" and a valid phone go straight to sendGetGiftRequest with an empty code;
				// without a valid phone the activity is finished and the binding page is opened
				// instead.
				NeedBindPhone = (gift.getIS_MOBILE_MSG()).equals("1") ? true : false;
				NeedShowVerifyDialog = (gift.getSHOW_CAPTCHA()).equals("1") ? true : false;
				boolean hasBindPhone = StringUtils2.isMobileNO(UserController
						.getInstance().getUser().getPhone());

				if (NeedBindPhone || NeedShowVerifyDialog) {
					// 要求绑定、闯验证
					if (NeedBindPhone) {
						if (hasBindPhone) {
							// 已经绑定
							if (NeedShowVerifyDialog) {
								// 需要闯验证
								showIdentifyPopDialog();
							} else {
								sendGetGiftRequest(giftID, poz, "",
										taohao_status);
							}
						} else {
							// 没有绑定手机
							GiftPresenter.isAfterBindPhone = true;
							// 跳转到绑定手机页
							context.finish();
							// The activity is finished first and then used as the context for
							// starting SlidebarHomeFragment with index "17".
							Bundle bundle = new Bundle();
							bundle.putString("index", "17");
							MimeLinPagerSkipController.startSubFragment(context, new SlidebarHomeFragment(), bundle);
						}
					} else {
						if (NeedShowVerifyDialog) {
							// 需要闯验证
							showIdentifyPopDialog();
						} else {
							sendGetGiftRequest(giftID, poz, "", taohao_status);
						}
					}
				} else {
					sendGetGiftRequest(giftID, poz, "", taohao_status);
				}
			}
		}
	}

	public void sendGetGiftRequest(String giftId, int position,
			String verifyCode, String taohao_status) {

		// Each call creates a new progress dialog, and its text switches to the verification
		// message when a code is being submitted.
		mWaitingDialog = new ProgressDialog(context, R.style.WhiteBGDialogTheme);
		if (mWaitingDialog != null) {
			mWaitingDialog.setCancelable(true);
			mWaitingDialog.setCanceledOnTouchOutside(false);
			int strId = StringUtils2.isEmpty(verifyCode) ? R.string.slidebar_get_gift_progress_msg
					: R.string.mimelin_pop_identify_not_clear;
			mWaitingDialog
					.setMessage(context.getResources().getString(strId));
			mWaitingDialog.show();
		}

		// The URL carries the gift id, the verification code (empty when none) and the shared
		// image session.
		String url = TWUrlManager.getGiftUrl(giftId, verifyCode, SlidebarGlobleData.imageSession);
		HttpProxy.get(context, url, null,
				new HttpListener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject successContent) {
						hideDialog(mWaitingDialog);
						if (successContent != null) {
							result = CardResult
									.getCardResultFromJSONObject(successContent);
							// Only status 1 counts as a claim; any other reply goes to the open
							// verification dialog if there is one, otherwise to a toast with the
							// server message.
							if (result != null && result.getStatus() == 1) {
								hideDialog(mIndentifyDialog);
								// Normal gifts update their row through setCardResult; other
								// statuses only record the claim through DBController and show the
								// result dialog, leaving the card unchanged.
								if (taohao_status.equals(NormalGiftStatus)) {
									try {
										setCardResult(position, giftId);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									if (gifts != null && gifts.size() > 0) {
										GiftModel.Card gift = gifts.get(position);
										if (gift != null) {
											DBController.getInstance(context)
													.updateGiftStatus(giftId);
											MimeLinGiftGetOkPopDialog dialog = new MimeLinGiftGetOkPopDialog(
													context, result.getCode(),
													gameName, gift
															.getCARD_NAME(),
													gift.getTPL_CONTENTS(), gift
															.getUSE_METHOD(),
													giftId, "1",
													taohao_status, 0);
											dialog.show();
										}
									}
								}

							} else {
								if (mIndentifyDialog != null
										&& mIndentifyDialog.isShowing()) {
									// 已经在显示验证框
									mIndentifyDialog
											.setErrorMsg(
													true,
													true,
													R.string.mimelin_pop_identify_error);
								} else if (result != null) {
									ClipBoradUtil
											.showToastWithStringPassed(context,
													result.getMsg());
								}

							}
						}
					}

					@Override
					public void onFail(String errorInfo) {
						try {
							hideDialog(mWaitingDialog);
							if (mIndentifyDialog != null
									&& mIndentifyDialog.isShowing()) {
								// 已经在显示验证框
								mIndentifyDialog.setErrorMsg(true, true,
										R.string.mimelin_pop_identify_error);
							} else {
								// A failure text containing "network request failure" is replaced
								// by a fixed toast message; other texts are shown as received.
								if (errorInfo.contains("network request failure")) {
									ClipBoradUtil.showToastWithStringPassed(
											context, "領取失敗");
								} else {
									ClipBoradUtil.showToastWithStringPassed(
											context, errorInfo);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Dismisses only a dialog that is showing; null is ignored, and dismissal errors are printed
	 * rather than thrown.
	 */
	private void hideDialog(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setCardResult(int position, String giftId) {
		// Skips every update when position no longer indexes the list.
		if (gifts != null && gifts.size() > 0 && position < gifts.size()) {
			GiftModel.Card gift = gifts.get(position);
			if (gift != null) {
				// With the code stored and FLAG set to "1", the rebind triggered below shows the
				// copy button for a card whose status is "0".
				gift.setCARD_NUMBER(result.getCode());
				// 标记为已显示领取码
				gift.setFLAG("1");
				// 剩余数量
				String leftNumStr = gift.getREMAIN_NUM();
				if (!StringUtils2.isEmpty(leftNumStr)) {
					// Example: "3" becomes "2", and "0" stays "0".
					int leftNum = Integer.valueOf(leftNumStr);
					if (leftNum > 0) {
						leftNum--;
						gift.setREMAIN_NUM("" + leftNum);
					}
				}
				gift.setIS_NORMAL_CARD("1");
				DBController.getInstance(context).updateGiftStatus(giftId);
				// The red-point flag is recomputed from all gifts, then every listener is notified
				// with code 1.
				if (GiftController.isAnyGiftNotGet()) {
					SlidebarRedPointController.isHasNewGift = true;
				} else {
					SlidebarRedPointController.isHasNewGift = false;
				}
				SlidebarRedPointController.getInstance().noticeAllListener(1);
				MimeLinGiftGetOkPopDialog dialog = new MimeLinGiftGetOkPopDialog(
						context, result.getCode(), gameName,
						gift.getCARD_NAME(), gift.getTPL_CONTENTS(),
						gift.getUSE_METHOD(), giftId, "1", NormalGiftStatus, 0);
				dialog.show();
				// Rebinds the rows so that the new FLAG and count are drawn.
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Static, so the latest click from any GiftAdapter instance overwrites these.
	 */
	public static GridHolder viewHolder;
	public static String giftID, cardname;
	public static int poz;
	public static boolean NeedBindPhone, NeedShowVerifyDialog;

	/**
	 * Kept so that replies can show errors inside the dialog while it is open; a successful claim
	 * hides it.
	 */
	MimeLinIdentifyPopDialog mIndentifyDialog = null;
	public MimeLinIdentifyPopDialog.MimeLinPopResListener bindLis = new MimeLinIdentifyPopDialog.MimeLinPopResListener() {
		@Override
		public void pop_res_call_back(int doWhat, String... txt) {

			switch (doWhat) {

			// Action 3 carries the entered code in txt[0]; the request is resent for the stored
			// gift with the normal status, so a success goes through setCardResult.
			case 3:
				// 验证码已输入，重新请求领取
				sendGetGiftRequest(giftID, poz, txt[0], NormalGiftStatus);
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
	 * haveGet true shows the all-claimed state and removes the click handler. false sets the
	 * button by status ("2" disabled with ∞, "3" and "1" enabled, "0" the plain get text) and
	 * attaches a handler that ignores fast repeated taps.
	 */
	private void showAllHaveGet(boolean haveGet, final GridHolder holder,
			final String taohao_status) {

		if (haveGet) {
			// Game id "3325" only changes which all-claimed string is shown.
			if(GameInfoModel.getInstance().getGameId().equalsIgnoreCase("3325")){
				holder.getBtn
				.setText(context.getResources().getString(R.string.sliderbar_has_get_all_4_3325));
			}else{
				holder.getBtn
				.setText(context.getResources().getString(R.string.sliderbar_has_get_all));
			}
			holder.giftIcon
					.setImageResource(R.drawable.has_get_icon);
			holder.getBtn
					.setBackgroundResource(R.drawable.has_get_bg);
			holder.getBtn.setOnClickListener(null);
		} else {
			holder.giftIcon
					.setImageResource(R.drawable.has_not_get_icon);
			if (!taohao_status.equals(NormalGiftStatus)) {

				if (taohao_status.equals("2")) {
					// 已经领取过无限桃号礼包
					holder.getBtn
							.setText(context
									.getResources()
									.getString(
											R.string.slidebar_gift_item_taohao));
					holder.getBtn
							.setBackgroundResource(R.drawable.has_get_bg);
					holder.getBtn.setEnabled(false);
					holder.giftContent.setText("∞");
				} else if (taohao_status.equals("3")) {
					// 无限桃号礼包但未领取过,显示无限可领取
					holder.getBtn.setEnabled(true);
					holder.getBtn
							.setText(context
									.getResources()
									.getString(
											R.string.slidebar_gift_item_taohao));
					holder.getBtn
							.setBackgroundResource(R.drawable.has_not_get_bt_bg);
					holder.giftContent.setText("∞");
				} else if (taohao_status.equals("1")) {
					// 普通有限桃号礼包，未领取过\已经领取完的，显示领取桃号
					holder.getBtn.setEnabled(true);
					holder.getBtn
							.setText(context
									.getResources()
									.getString(
											R.string.slidebar_gift_item_taohao));
					holder.getBtn
							.setBackgroundResource(R.drawable.has_not_get_bt_bg);
				}
			} else {
				holder.getBtn
						.setText(context
								.getResources()
								.getString(
										R.string.slidebar_gift_item_get));
				holder.getBtn
						.setBackgroundResource(R.drawable.has_not_get_bt_bg);
				holder.getBtn.setEnabled(true);
			}
			// The handler captures this row's holder and status, so binding a recycled row
			// replaces it.
			holder.getBtn
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!GeneraryUsing.isFastClick()) {
								onGetBtnClick(holder, taohao_status);
							}
						}
					});
		}
	}

	/**
	 * Leaves the enabled state as getView set it; a tap copies cardNum through GameToast, and fast
	 * repeated taps are ignored.
	 */
	private void showOneKeyCopy(GridHolder holder, final String cardNum) {

		holder.giftIcon
				.setImageResource(R.drawable.has_not_get_icon);
		holder.getBtn
				.setText(context.getResources().getString(
						R.string.slidebar_gift_item_one_key_copy));
		holder.getBtn
				.setBackgroundResource(R.drawable.one_key_copy_bg);
		holder.getBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!GeneraryUsing.isFastClick()) {
					onCopyBtnClick(cardNum);
				}
			}
		});
	}

	private void onCopyBtnClick(String pwd) {
		GameToast.copyStrToClipboard(pwd, context);
	}

}
