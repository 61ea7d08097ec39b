/*
 * Offers a grid of preset amounts and, unless the channel type is "czk" or "yxk", a box for a
 * custom amount. The chosen amount goes to the PaymentInputListener as a string and is stored in
 * input_money, after which the dialog closes. onCreate reads the arguments moneyInt, moneyList and
 * channelType before onCreateView uses them. Custom amounts are parsed as whole numbers and
 * clamped into PaymentManager's minimum and maximum, with a toast whenever clamping happens.
 */
package com.mimelin.sdk.activity.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.adapter.PaymentMoneyAdapter;
import com.mimelin.sdk.activity.widget.GameGridView;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.utils.config.PaymentManager;

import java.util.ArrayList;
import java.util.List;

public class PaymentInputDialogFragment extends DialogFragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout inputLayout;
	private EditText inputEditText;
	private Button inputButton;
	private ImageButton closeButton;
	private GameGridView moneyGridView;
	private PaymentMoneyAdapter moneyAdapter;
	private int moneyInt;
	private String[] moneyList;
	public PaymentInputListener listener;
	/**
	 * Last amount sent to the listener; it stays 0 unless a choice is made while a listener is
	 * set.
	 */
	public int input_money = 0;
	private String channelType = "";// 渠道类型，充值卡或游戏卡时隐藏自定义金额输入

	public interface PaymentInputListener {
		void onPaymentInputComplete(String money);
	}

	public void setOnPaymentInputListener(PaymentInputListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			moneyInt = getArguments().getInt("moneyInt");
			moneyList = getArguments().getStringArray("moneyList");
			channelType = getArguments().getString("channelType");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 去除title
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.new_payment_input_money, container, false);
		initView(v);
		// The grid is filled only when moneyInt is below 1, and moneyList must then be present;
		// otherwise the adapter is attached with no data supplied here.
		if (moneyInt < 1) {
			List<String> list = new ArrayList<String>();
			for (String money : moneyList) {
				list.add(money);
			}
			moneyAdapter.setDataSource(list);
			moneyAdapter.notifyDataSetChanged();
		}
		moneyGridView.setAdapter(moneyAdapter);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 设置dialog框内容无边框，防止出现方形边框
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.circular_corner_dialog);
		DisplayMetrics dm = new DisplayMetrics();
		getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.48), (int) (dm.heightPixels * 0.85)); // 比例
		} else {
			getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.85), (int) (dm.heightPixels * 0.48)); // 比例
		}
	}

	private void initView(View v) {
		inputLayout = (LinearLayout) v.findViewById(R.id.game_payment_right_input_bottom);
		inputEditText = (EditText) v.findViewById(R.id.payment_input_edittext);
		inputButton = (Button) v.findViewById(R.id.payment_input_btn);
		closeButton = (ImageButton) v.findViewById(R.id.game_payment_custom_money_close);
		moneyGridView = (GameGridView) v.findViewById(R.id.payment_input_moneygridview);
		moneyGridView.setOnItemClickListener(this);
		moneyAdapter = new PaymentMoneyAdapter(getActivity());
		inputButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		inputEditText.addTextChangedListener(this);
		// Hides the custom-amount row for these two channel types, so only the presets remain.
		if (!TextUtils.isEmpty(channelType) && (channelType.equals("czk") || channelType.equals("yxk"))) {
			inputLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The TextWatcher callbacks do nothing; the box is read only when the button is tapped.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.payment_input_btn:
				// An empty entry shows a toast and keeps the dialog open; text that Long.parseLong
				// rejects, such as a decimal or a value beyond the long range, does the same.
				String input = inputEditText.getText().toString().trim();
				if (input != null && input.length() != 0) {
					long inputLong;
					try {
						inputLong = Math.round(Long.parseLong(input));
					} catch (NumberFormatException e) {
						GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_payment_no_money_tips));
						break;
					}
					// Out-of-range values are clamped and announced, not rejected; for example, an
					// entry below the minimum is sent as the minimum itself.
					if (inputLong < PaymentManager.PAYMENT_MIN_MONEY) {
						inputLong = PaymentManager.PAYMENT_MIN_MONEY;
						String toast = String.format(getString(R.string.mimelin_payment_min_money), PaymentManager.PAYMENT_MIN_MONEY);
						GeneraryUsing.showToast(getActivity(), toast);
					}
					if (inputLong > PaymentManager.PAYMENT_MAX_MONEY) {
						inputLong = PaymentManager.PAYMENT_MAX_MONEY;
						String toast = String.format(getString(R.string.mimelin_payment_max_money), PaymentManager.PAYMENT_MAX_MONEY);
						GeneraryUsing.showToast(getActivity(), toast);
					}
					// The clamped value is written back to the box; the dialog then closes even
					// when no listener is set.
					inputEditText.setText("" + inputLong);
					if (listener != null) {
						input_money = Integer.valueOf("" + inputLong);
						listener.onPaymentInputComplete("" + inputLong);
					}
					this.getDialog().dismiss();
				} else {
					String toast = getString(R.string.mimelin_payment_no_money_tips);
					GeneraryUsing.showToast(getActivity(), toast);
				}
				break;
			case R.id.game_payment_custom_money_close:
				this.getDialog().dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A preset tap highlights the cell, reports its text as the amount without any clamping,
		// and closes; input_money needs that text to parse as an int.
		inputEditText.setText(moneyAdapter.getItem(position));
		moneyAdapter.setSelectItem(position);
		if (listener != null) {
			input_money = Integer.valueOf(moneyAdapter.getItem(position));
			listener.onPaymentInputComplete(moneyAdapter.getItem(position));
		}
		this.getDialog().dismiss();
	}
}
