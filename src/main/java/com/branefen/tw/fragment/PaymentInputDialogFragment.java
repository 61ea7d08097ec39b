/*
 * Shows a dialog for picking or typing a payment amount and reports the result to a listener.
 * Arguments come from newInstance, or from the two static fields when the fragment has no
 * arguments. When moneyInt is below 1 the preset amounts fill a grid. Tapping a preset, or typing
 * a number and pressing the button, passes the amount as a string to the listener, records it in
 * the static input_money and dismisses the dialog. Typed amounts are clamped to the limits stored
 * in PaymentManager.
 */
package com.branefen.tw.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.branefen.tw.adapter.PaymentMoneyAdapter;
import com.branefen.tw.widget.GameGridView;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.config.PaymentManager;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Num dialog fragment
 */
public class PaymentInputDialogFragment  extends DialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextWatcher {

    private Button inputButton;
    private EditText inputEditText;
    private String[] moneyList;
    private GameGridView moneyGridView;

    private PaymentMoneyAdapter moneyAdapter;

    /**
     * Last amount reported to a listener; being static, it keeps its value across dialog
     * instances, and it is set only when a listener is present.
     */
    public static int input_money = 0;

    /**
     * At 1 or more the preset grid gets an adapter with no preset amounts loaded.
     */
    private int moneyInt;

    public PaymentInputListener listener;

    public static interface PaymentInputListener {
        public void onPaymentInputComplete(String money);
    }

    public void setOnPaymentInputListener(PaymentInputListener listener){
        this.listener = listener;
    }

    /**
     * The arguments are stored in the fragment's arguments bundle, which onCreate reads.
     */
    public static PaymentInputDialogFragment newInstance(String[] moneyList, int moneyInt){
        PaymentInputDialogFragment fragment  = new PaymentInputDialogFragment();
        Bundle args = new Bundle();
        args.putInt("moneyInt", moneyInt);
        args.putStringArray("moneyList", moneyList);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null){
            moneyInt = getArguments().getInt("moneyInt");
            moneyList = getArguments().getStringArray("moneyList");
        } else {
            // Without arguments, these statics supply the values.
            moneyInt = bundle_money;
            moneyList = bundle_moneyList;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.new_payment_input_money, container,
                false);

        initView(view);

        // Presets are loaded only when moneyInt is below 1, and moneyList must be non-null then.
        if (moneyInt < 1) {
            List<String> moneys = new ArrayList<String>();
            for (String money : moneyList) {
                moneys.add(money);
            }

            moneyAdapter.setDataSource(moneys);
            moneyAdapter.notifyDataSetChanged();
        }

        moneyGridView.setAdapter(moneyAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.circular_corner_dialog);

        DisplayMetrics dm = new DisplayMetrics();//创建了一张白纸
        getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Landscape uses 48% of the width and 85% of the height, and portrait the reverse; e.g. a
        // 1080x1920 portrait screen gives a 918x921 window.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.48), (int) (dm.heightPixels * 0.85));
        }else{
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.85), (int) (dm.heightPixels * 0.48));
        }
    }

    private void initView(View view){
        inputEditText = (EditText) view.findViewById(R.id.payment_input_edittext);
        inputButton = (Button) view.findViewById(R.id.payment_input_btn);
        moneyGridView = (GameGridView) view.findViewById(R.id.payment_input_moneygridview);
        moneyGridView.setOnItemClickListener(this);
        moneyAdapter = new PaymentMoneyAdapter(getActivity());

        inputButton.setOnClickListener(this);
        inputEditText.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_input_btn:
                String money = inputEditText.getText().toString().trim();

                if (money == null || money.length() == 0){
                    GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_payment_no_money_tips));
                } else {

                    // Non-digit input is refused with a toast; the round does not change a long
                    // value.
                    long m;
                    try {
                        m = Long.parseLong(money);
                    } catch (NumberFormatException e) {
                        GeneraryUsing.showToast(getActivity(), getString(R.string.mimelin_payment_no_money_tips));
                        break;
                    }
                    m = Math.round(m);

                    // Out-of-range values are clamped rather than refused, with a toast naming the
                    // limit; e.g. with limits 50 and 5000, typing 20 becomes 50 and typing 9000
                    // becomes 5000, and the clamped value is written back into the field.
                    if (m < PaymentManager.PAYMENT_MIN_MONEY){
                        m = PaymentManager.PAYMENT_MIN_MONEY;
                        String format = getString(R.string.mimelin_payment_min_money);
                        String msg = String.format(format, PaymentManager.PAYMENT_MIN_MONEY);
                        GeneraryUsing.showToast(getActivity(), msg);
                    }

                    if (m > PaymentManager.PAYMENT_MAX_MONEY){
                        m = PaymentManager.PAYMENT_MAX_MONEY;
                        String format = getString(R.string.mimelin_payment_max_money);
                        String msg = String.format(format, PaymentManager.PAYMENT_MAX_MONEY);
                        GeneraryUsing.showToast(getActivity(), msg);
                    }

                    inputEditText.setText(m + "");

                    // Without a listener the dialog still closes, but the amount is neither
                    // recorded nor reported.
                    if (listener != null) {
                        input_money = Integer.valueOf(m+"");
                        listener.onPaymentInputComplete(m+"");
                    }

                    getDialog().dismiss();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A preset tap skips the range checks and reports the preset string exactly as listed.
        inputEditText.setText(moneyAdapter.getItem(position));
        moneyAdapter.setSelectItem(position);

        if (listener != null) {
            input_money = Integer.valueOf(moneyAdapter.getItem(position));
            listener.onPaymentInputComplete(moneyAdapter.getItem(position));
        }

        getDialog().dismiss();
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

    /**
     * Read by onCreate only for a fragment created with no arguments, so they need values before
     * such an instance is created.
     */
    public static int bundle_money;
    public static String[] bundle_moneyList;


}
