/*
 * Collects a prepaid card number and password for a chosen card channel, then submits a card
 * payment for a fixed amount. setPaymentCard must be called before the dialog is shown, because
 * onCreateView reads the channel list it stores and makes the first entry the default. The current
 * channel lives in three fields: the id from getTitle, the name from getUrl and the type code from
 * getIcon. Spinner selection and the popup list both refresh these fields, and each change clears
 * the inputs and resets their hints. Paying validates the inputs and checks login, then shows a
 * blocking progress dialog and passes the request to the payment controller, whose callback closes
 * that dialog and shows the outcome.
 */
package com.mimelin.sdk.activity.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.iqiyi.gamesdk.core.order.Category;
import com.iqiyi.gamesdk.core.order.Setting;
import com.iqiyi.gamesdk.account.UserInfo;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.PaymentSpinnerAdapter;
import com.mimelin.sdk.activity.widget.GameDailog;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.activity.widget.ProgressDialog;
import com.mimelin.sdk.controller.PaymentController;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PaymentCardDialogFragment
 * @Description: 卡支付
 */
public class PaymentCardDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private String type;                                   // 卡类型名称，用于信息提示
	private Button btn_pay;                                // 支付按钮

	private TextView tv_cardType;                          // 点击选择卡支付渠道
	private View mView;                                    // 渠道选择弹出列表
	private ListView mListView;
	private PopupWindow mPopupWindow;

	private Spinner typeSpinner;                           // 卡支付渠道
	private List<Category> qudaoList;                            // 支付渠道列表
	private PaymentSpinnerAdapter typeAdapter;             // 充值渠道适配器
	private EditText et_card_no;                           // 卡号
	private EditText et_card_pwd;                          // 密码

	private TextView tv_info;                              // 信息提示
	private ProgressDialog dialog;
	private String customParameter;                        // 自定义参数
	private String qudaoId; // 渠道ID
	private String qudaoName; // 渠道名称
	private String qudaoType; // 渠道标识
	/**
	 * Amount passed to setPaymentCard; a value of zero makes the pay button show a prompt to
	 * choose an amount instead of paying.
	 */
	private int moneyInt;

	/**
	 * Channel display names, one per Category from getUrl. The spinner and the popup list share
	 * them through typeAdapter.
	 */
	private List<String> typeList = new ArrayList<String>();

	public PaymentCardDialogFragment() {
	}

	/**
	 * Stores the inputs that the next onCreateView reads. typeList is cleared here because
	 * onCreateView appends to it, so a second call before reshowing does not duplicate names.
	 */
	public void setPaymentCard(String type, List<Category> list, int money, String customParameter) {
		this.type = type;
		moneyInt = money;
		typeList.clear();
		qudaoList = list;
		this.customParameter = customParameter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A window feature must be requested before the dialog's content is set, so this comes
		// first.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.payment_card_layout, container, false);
		btn_pay = (Button) v.findViewById(R.id.mimelin_payment_card_pay);
		tv_cardType = (TextView) v.findViewById(R.id.mimelin_payment_choose_type);
		typeSpinner = (Spinner) v.findViewById(R.id.mimelin_payment_card_type);
		et_card_no = (EditText) v.findViewById(R.id.mimelin_payment_card_number);
		et_card_pwd = (EditText) v.findViewById(R.id.mimelin_payment_card_pwd);
		tv_info = (TextView) v.findViewById(R.id.mimelin_payment_card_info);

		typeAdapter = new PaymentSpinnerAdapter(getActivity());
		typeSpinner.setAdapter(typeAdapter);
		setOnClick();
		// The card type string given to setPaymentCard fills the placeholder in the info text.
		tv_info.setText(String.format(getString(R.string.mimelin_payment_card_info), type));
		// Names are added in list order, so a position in the spinner or popup is the same index
		// in qudaoList.
		for (int i = 0; i < qudaoList.size(); i++) {
			Category qudao = qudaoList.get(i);
			typeList.add(qudao.getUrl());
		}
		if (typeList != null && typeList.size() > 0) {
			tv_cardType.setText(typeList.get(0));
		}
		typeAdapter.setDataSource(typeList);
		typeAdapter.notifyDataSetChanged();
		typeSpinner.setSelection(0);

		// Requires a non-empty channel list: the first entry becomes the default channel, matching
		// the label text and setSelection(0).
		qudaoId = qudaoList.get(0).getTitle();
		qudaoName = qudaoList.get(0).getUrl();
		qudaoType = qudaoList.get(0).getIcon();
		setEditHint();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 设置dialog框内容无边框，防止出现方形边框
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.circular_corner_dialog);
		// Sizes the window from the display: landscape takes 48% of the width and 85% of the
		// height, portrait the reverse; for example, a 1080x1920 portrait screen gives 918x921
		// pixels.
		DisplayMetrics dm = new DisplayMetrics();
		getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.48), (int) (dm.heightPixels * 0.85)); // 比例
		} else {
			getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.85), (int) (dm.heightPixels * 0.48)); // 比例
		}
	}

	// 设置监听
	private void setOnClick() {
		btn_pay.setOnClickListener(this);
		tv_cardType.setOnClickListener(this);
		typeSpinner.setOnItemSelectedListener(this);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择卡支付渠道
			case R.id.mimelin_payment_choose_type:
				// A new popup is built on every tap of the label. It reuses typeAdapter, so it
				// lists the same names as the spinner, and a clicked position indexes qudaoList
				// directly.
				mView = LayoutInflater.from(getActivity()).inflate(R.layout.new_payment_card_channel, null);
				mListView = (ListView) mView.findViewById(R.id.new_payment_card_channel_listview);
				mListView.setOnItemClickListener(this);
				mListView.setAdapter(typeAdapter);
				mPopupWindow = new PopupWindow();
				// The width follows the label so the list drops down flush beneath it.
				mPopupWindow.setWidth(tv_cardType.getWidth());
				mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
				mPopupWindow.setTouchable(true);
				mPopupWindow.setFocusable(true);
				mPopupWindow.setContentView(mView);
				mPopupWindow.showAsDropDown(tv_cardType, 0, 0);
				break;

			case R.id.mimelin_payment_card_pay:
				// A zero amount stops here with a prompt; any other value goes on to the input
				// checks.
				if (moneyInt == 0) {
					GeneraryUsing.createMimeLinDialog(getActivity(), getString(R.string.mimelin_paymen_choose_money), false, null);
				} else {
					// Both inputs are trimmed and checked against the current channel's type code,
					// and nothing is sent when the check fails.
					String cardNo = et_card_no.getEditableText().toString().trim();
					String cardPwd = et_card_pwd.getEditableText().toString().trim();
					boolean result = GeneraryUsing.checkCardIdAndCardPwd(getActivity(), qudaoType, cardNo, cardPwd);
					if (result) {
						UserInfo userInfo = com.iqiyi.gamesdk.account.AccountManager.getInstance().getUserSession();
						boolean flag = com.iqiyi.gamesdk.account.AccountManager.getInstance().isLoginFinished();
						// The order is sent only for a logged-in user whose getUid() is present; that
						// value goes into the request.
						if (flag && userInfo != null && userInfo.getUid() != null) {
							// The progress dialog cannot be cancelled, so the screen stays blocked
							// until either callback branch dismisses it.
							dialog = ProgressDialog.createDialog(getActivity(), R.layout.mimelin_loading_progress);
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);
							dialog.setMessage(getString(R.string.mimelin_payment_loading));
							dialog.show();
							PaymentController.getInstance().payWithCard(getActivity(), qudaoId, qudaoName, moneyInt, customParameter, cardNo, cardPwd,
									new com.iqiyi.gamesdk.callback.ResultCallback<com.iqiyi.gamesdk.entity.HttpResponseEntity>() {
										@Override
										public void onResult(com.iqiyi.gamesdk.entity.HttpResponseEntity value) {
											// PaymentController.orderOf turns the raw reply into a
											// Setting, which may be null.
											Setting orderNull = PaymentController.orderOf(value);
											// Success callback: isEnabled() on the reply tells a
											// placed order from a refusal, and getTitle() carries
											// the message shown in either case. A null reply gets a generic
											// data error.
											dialog.dismiss();
											if (orderNull != null) {
												if (orderNull.isEnabled()) {
													// On success, confirming the message dispatches
													// event 2 with the amount, then closes this dialog
													// and finishes the host activity.
													GeneraryUsing.createMimeLinDialog(getActivity(), orderNull.getTitle(), false,
															new GameDailog.MimeLinDialogListener() {
																@Override
																public void onclick() {
																	com.mimelin.sdk.utils.common.EventDispatcher.getInstance()
																			.dispatch(2, moneyInt);
																	getDialog().dismiss();
																	((Activity) getActivity()).finish();
																}
															});
												} else {
													// 提示信息
													GeneraryUsing.createMimeLinDialog(getActivity(), orderNull.getTitle(), false, null);
												}
											} else {
												GeneraryUsing.createMimeLinDialog(getActivity(), getString(R.string.mimelin_payment_data_wrong), false, null);
											}
										}

										@Override
										public void onApiError(com.iqiyi.gamesdk.net.ApiExceptions.ApiException apiError) {
											// An API error closes both the progress dialog and
											// this payment dialog before showing the message, so
											// the user must reopen the dialog to try again.
											final String errorMsg = apiError.message;
											// 错误信息提示
											dialog.dismiss();
											getDialog().dismiss();
											GeneraryUsing.createMimeLinDialog(getActivity(), errorMsg, false, null);
										}
									});
						} else {
							// Shown when login has not finished, when there is no session, or when
							// the session has no uid.
							GeneraryUsing.createMimeLinDialog(getActivity(), getString(R.string.mimelin_payment_need_login), false, null);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Spinner selection reads the channel at the same index in qudaoList, then clears the inputs
	 * and resets their hints.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Category qudao = qudaoList.get(position);
		qudaoId = qudao.getTitle();
		qudaoName = qudao.getUrl();
		qudaoType = qudao.getIcon();
		setEditHint();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// 根据渠道设置卡号密码提示文字
	private void setEditHint() {
		// Both fields are cleared on every channel change, so a number typed for one channel is
		// not submitted under another.
		et_card_no.setText("");
		et_card_pwd.setText("");
		// Hints give the expected lengths for four channel codes; for example, LTCZKHT gives a
		// number hint of 15 and a password hint of 19. Any other code leaves the previous hints in
		// place.
		if ("YDCZKHT".equals(qudaoType)) {
			et_card_no.setHint(String.format(getString(R.string.mimelin_payment_card_number_hint), "10-17"));
			et_card_pwd.setHint(String.format(getString(R.string.mimelin_payment_card_pwd_hint), "8-21"));
		} else if ("LTCZKHT".equals(qudaoType)) {
			et_card_no.setHint(String.format(getString(R.string.mimelin_payment_card_number_hint), "15"));
			et_card_pwd.setHint(String.format(getString(R.string.mimelin_payment_card_pwd_hint), "19"));
		} else if ("JKCARDWAP".equals(qudaoType)) {
			et_card_no.setHint(String.format(getString(R.string.mimelin_payment_card_number_hint), "16"));
			et_card_pwd.setHint(String.format(getString(R.string.mimelin_payment_card_pwd_hint), "16"));
		} else if ("SDOCARD".equals(qudaoType)) {
			et_card_no.setHint(String.format(getString(R.string.mimelin_payment_card_number_hint), "16"));
			et_card_pwd.setHint(String.format(getString(R.string.mimelin_payment_card_pwd_hint), "8"));
		}
	}

	// 充值渠道点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Popup choice updates the same three fields as onItemSelected, closes the popup and puts
		// the name on the label; the spinner's own selection is left unchanged.
		Category qudao = qudaoList.get(position);
		qudaoId = qudao.getTitle();
		qudaoName = qudao.getUrl();
		qudaoType = qudao.getIcon();
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		tv_cardType.setText(qudaoName);
		setEditHint();
	}
}
