/*
 * Shows a dialog for picking a payment amount, either from a grid of preset amounts or by typing a
 * whole number. setMoney must come before show(), since onCreate reads moneyList when moneyInt is
 * below 1. A typed amount is clamped to PaymentManager's minimum and maximum, with a toast for
 * each clamp. On either path, when a listener is set, the amount goes into the static input_money
 * and to onPaymentInputComplete, and the dialog then dismisses.
 */
package com.branefen.tw.widget;
import com.mimelin.sdk.activity.widget.GeneraryUsing;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.mimelin.sdk.activity.adapter.PaymentMoneyAdapter;
import com.mimelin.sdk.activity.widget.GameGridView;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.config.PaymentManager;

import java.util.ArrayList;
import java.util.List;

public class PaymentInputDialog extends Dialog implements AdapterView.OnItemClickListener,
		View.OnClickListener, TextWatcher {

	/**
	 * Static, so it holds the last amount chosen in any instance, and it is only updated when a
	 * listener is set.
	 */
	public static int input_money = 0;
	private PaymentMoneyAdapter moneyAdapter;

	private GameGridView moneyGridView;
	public PaymentInputListener listener;
	private EditText inputEditText;

	private Activity context;
	private Button inputButton;
	private int moneyInt;
	private String[] moneyList;

	public static interface PaymentInputListener {
		public void onPaymentInputComplete(String money);
	}

	public void setOnPaymentInputListener(PaymentInputListener listener) {
		this.listener = listener;
	}

	public PaymentInputDialog(Activity context) {
		super(context);
		this.context = context;
	}

	public PaymentInputDialog(Activity context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void setMoney(int money, String[] moneyList) {
		this.moneyInt = money;
		this.moneyList = moneyList;
	}

	/**
	 * Takes 85% by 48% of the screen in portrait and the reverse in landscape, e.g. portrait 1080
	 * by 1920 gives 918 by 921 after int truncation.
	 */
	private void initDialogSize() {
		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.CENTER);
		if (context.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			p.width = (int) (d.getWidth() * 0.85);
			p.height = (int) (d.getHeight() * 0.48);
		} else {
			p.width = (int) (d.getWidth() * 0.48);
			p.height = (int) (d.getHeight() * 0.85);
		}
		dialogWindow.setAttributes(p);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_payment_input_money);
		initDialogSize();
		initView();
		// moneyList must be non-null here; with moneyInt of 1 or more the adapter is attached
		// without preset amounts.
		if (moneyInt < 1) {
			List<String> moneys = new ArrayList<String>();
			for (String money : moneyList) {
				moneys.add(money);
			}
			moneyAdapter.setDataSource(moneys);
			moneyAdapter.notifyDataSetChanged();
		}
		moneyGridView.setAdapter(moneyAdapter);
	}

	private void initView() {
		inputEditText = (EditText) findViewById(R.id.payment_input_edittext);
		inputButton = (Button) findViewById(R.id.payment_input_btn);
		moneyGridView = (GameGridView) findViewById(R.id.payment_input_moneygridview);
		moneyGridView.setOnItemClickListener(this);
		moneyAdapter = new PaymentMoneyAdapter(context);
		inputButton.setOnClickListener(this);
		inputEditText.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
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
			String text = inputEditText.getText().toString().trim();
			// trim() has already removed surrounding whitespace, so whitespace-only input counts
			// as empty.
			if (text == null || text.length() == 0) {
				GeneraryUsing.showToast(context, context.getString(R.string.mimelin_payment_no_money_tips));
				return;
			}
			// Input that is not a whole number is refused with a toast. Math.round on a long does
			// not change it.
			long num;
			try {
				num = Long.parseLong(text);
			} catch (NumberFormatException e) {
				GeneraryUsing.showToast(context, context.getString(R.string.mimelin_payment_no_money_tips));
				return;
			}
			num = Math.round(num);

			// Out-of-range values are replaced rather than refused, e.g. an entry below
			// PAYMENT_MIN_MONEY is raised to it and the toast shows that minimum; the field then
			// shows the corrected amount.
			if (num < PaymentManager.PAYMENT_MIN_MONEY) {
				num = PaymentManager.PAYMENT_MIN_MONEY;
				String sAgeFormat = context.getString(R.string.mimelin_payment_min_money);
				String sFinal = String.format(sAgeFormat, PaymentManager.PAYMENT_MIN_MONEY);
				GeneraryUsing.showToast(context, sFinal);
			}

			if (num > PaymentManager.PAYMENT_MAX_MONEY) {
				num = PaymentManager.PAYMENT_MAX_MONEY;
				String sAgeFormat = context.getString(R.string.mimelin_payment_max_money);
				String sFinal = String.format(sAgeFormat, PaymentManager.PAYMENT_MAX_MONEY);
				GeneraryUsing.showToast(context, sFinal);
			}
			inputEditText.setText(num + "");
			if (listener != null) {
				// The long goes through its decimal string to an Integer.
				input_money = Integer.valueOf(num + "");
				listener.onPaymentInputComplete(num + "");
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem gives a String here; preset amounts skip the range check and must parse as
		// integers or Integer.valueOf throws.
		inputEditText.setText(moneyAdapter.getItem(position));
		moneyAdapter.setSelectItem(position);
		if (listener != null) {
			input_money = Integer.valueOf(moneyAdapter.getItem(position));
			listener.onPaymentInputComplete(moneyAdapter.getItem(position));
		}
		dismiss();
	}

}
