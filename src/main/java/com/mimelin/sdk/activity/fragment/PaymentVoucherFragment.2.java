package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.iqiyi.gamesdk.payment.model.Voucher;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PaymentDiscountActivity;
import com.mimelin.sdk.activity.adapter.PaymentVoucherAdapter;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.controller.EventController;

import java.util.List;

public class PaymentVoucherFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener{

	private View view;
	private ListView mListView;
	private Button mButton;
	private VoucherListener listener;
	private int money = 0;
	private PaymentVoucherAdapter voucherAdapter;
	private String chooseItem;
	private Activity activity;
	private View loading;
	private List<Voucher> voucherList;
	private int position;
	private RelativeLayout noVoucherLayout;
	public int chooseNo = 0; //点击“不使用优惠券”后置1
	private Voucher voucherModel; //传递到主界面的优惠券选择的实体，如果是不使用的话 这里会清空置为null
	private ImageView iv_noSelected;
	/**
	 * -1 means no voucher qualifies.
	 */
	private int defaultSelected = -1;

	/**
	 * 设置listener
	 * @param listener
	 */
	public void setVoucherListener(VoucherListener listener) {
		this.listener = listener;
	}
	
	public interface VoucherListener {
		void onVoucherSelected(Voucher voucherModel);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the voucher callback, which uses it for the adapter and the toasts.
		this.activity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.payment_voucher_layout, container, false);
		initView(view);
		if (getArguments()!= null) {
			money = getArguments().getInt("money");
			chooseItem = getArguments().getString("chooseItem");
			position = getArguments().getInt("position");
		}
		/**
		 * 默认选中第一张满足金额且未冻结的优惠券
		 */
		
		EventController.getVoucherList(activity, new EventController.EventControllerListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				showVouchers((List<Voucher>)result);
			}

			@Override
			public void onFailed(String error) {
				// A failed fetch closes the whole discount screen after the toast.
				loading.setVisibility(View.GONE);
				GeneraryUsing.showToast(activity, error);
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
			
			public void showVouchers(List<Voucher> result) {
				loading.setVisibility(View.GONE);
				voucherList = result;
				// With no vouchers no adapter is set, so the list has no rows and the default
				// selection below is skipped.
				if (result == null || result.size() <= 0  || activity == null) {
					return;
				}
				voucherAdapter = new PaymentVoucherAdapter(activity, voucherList);
				// The first voucher whose minimum amount is covered by money and whose status is
				// "0" becomes the default; status "1" marks a frozen voucher.
				for (int i = 0; i < voucherList.size(); i++) {
					if (money >= Integer.valueOf(voucherList.get(i).getMinAmount())) {
						if ("0".equals(voucherList.get(i).getStatus())) {
							defaultSelected = i;
							position = i;
							PaymentDiscountActivity.PayDiscountPosition = i;
							voucherModel = voucherList.get(i);
							break;
						}
					}
				}
				// The listener is told the default even when none qualified, and then it receives
				// null.
				if(listener != null){
					listener.onVoucherSelected(voucherModel);
				}
				// "0" means the voucher item is the active discount, so the default selection is
				// shown.
				if (chooseItem.equals("0")) {
					voucherAdapter.setSelectIndex(defaultSelected);
					if (defaultSelected == -1) { //没有可用的优惠券，设置不使用优惠券为选中状态
						iv_noSelected.setImageResource(R.drawable.game_payment_channel_choose);
						position = defaultSelected;
						PaymentDiscountActivity.PayDiscountPosition = defaultSelected;
					}
				}  

				mListView.setAdapter(voucherAdapter);
			}
		});
		
		return view;
	}
	
	private void initView(View parent){
		loading = parent.findViewById(R.id.payment_voucher_loading);
		mListView = (ListView) parent.findViewById(R.id.voucher_gridview);
		mButton = (Button) parent.findViewById(R.id.voucher_selected_btn);
		noVoucherLayout = (RelativeLayout) parent.findViewById(R.id.payment_voucher_no_selected);
		iv_noSelected = (ImageView) parent.findViewById(R.id.voucher_image);
		mListView.setOnItemClickListener(this);
		mButton.setOnClickListener(this);
		noVoucherLayout.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payment_voucher_no_selected:
			// Position -1 with a null voucher means no voucher; chooseNo is set only once the list
			// has loaded.
			position = -1;
			voucherModel = null; 
			if (voucherAdapter != null) {
				chooseNo = 1; //不用优惠券，这里给chooseNo设置为1
				voucherAdapter.setSelectIndex(-1);
			}
			iv_noSelected.setImageResource(R.drawable.game_payment_channel_choose);
			break;
		case R.id.voucher_selected_btn:
			if(listener != null){
				/**
				 * 1.已选优惠券
				 * 2.卸载优惠券（如传入null）
				 */
				listener.onVoucherSelected(voucherModel);
			}
			/**
			 * 点击确定按钮时，对item的选择状态进行存储
			 */
			if (chooseItem.equals("0")) {
				// The selection is written to the shared state only when the voucher item is
				// active; otherwise confirming just reports and closes.
				PaymentDiscountActivity.PayDiscountItem = chooseItem;
				PaymentDiscountActivity.PayDiscountPosition = position;
			}
			getActivity().finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		voucherModel = voucherList.get(position);
		if ("1".equals(voucherModel.getStatus())) { //如果点击的是已经被冻结的优惠券
			GeneraryUsing.showToast(getActivity(), getString(R.string.payment_voucher_frozen));
		}else if(money != 0 && money < Integer.valueOf(voucherModel.getMinAmount())){
			String s = String.format(getResources().getString(R.string.mimelin_payment_voucher_min),
					Integer.valueOf(voucherModel.getMinAmount()));
			GeneraryUsing.showToast(getActivity(), s);
		} else {
			// Picking a valid voucher makes this the active item, so confirming stores its
			// position.
			chooseItem = "0";
			this.position = position;
			voucherAdapter.setSelectIndex(position);
			voucherModel = voucherList.get(position);
			if(listener != null && voucherModel != null){
				listener.onVoucherSelected(voucherModel);
			}
			iv_noSelected.setImageResource(R.drawable.game_payment_channel_choose_noselected);
		}
	}

}
