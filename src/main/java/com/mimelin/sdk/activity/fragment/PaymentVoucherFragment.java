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

import com.iqiyi.gamesdk.core.order.Voucher;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PaymentDiscountActivity;
import com.mimelin.sdk.activity.adapter.PaymentVoucherAdapter;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.controller.EventController;

import java.util.List;

/**
 * Lists the player's vouchers, preselects one, and reports the chosen voucher through
 * VoucherListener. A null model means no voucher.
 */
public class PaymentVoucherFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button mButton;
	private ListView mListView;
	private int money = 0;
	private PaymentVoucherAdapter voucherAdapter;
	private View view, loading;
	private VoucherListener listener;
	private List<Voucher> voucherList;
	private Voucher voucherModel; //传递到主界面的优惠券选择的实体，如果是不使用的话 这里会清空置为null
	private int position;
	private RelativeLayout noVoucherLayout;
	public int chooseNo = 0; //点击“不使用优惠券”后置1
	private ImageView iv_noSelected;
	private String chooseItem;
	private Activity activity;
	/**
	 * -1 means no voucher qualifies.
	 */
	private int defaultSelected =-1;

	/**
	 * 设置listener
	 * @param temp
	 */
	public void setVoucherListener(VoucherListener temp) {
		listener = temp;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the voucher callback, which uses it for the adapter and the toasts.
		this.activity = activity;
	}

	public interface VoucherListener {
		void onVoucherSelected(Voucher selectedVoucherModel);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.payment_voucher_layout, container,
				false);
		// initView must run before the request, because the callback hides the loading view and
		// fills mListView.
		initView(view);
		if (getArguments() != null) {
			money = getArguments().getInt("money");
			chooseItem = getArguments().getString("chooseItem");
			position = getArguments().getInt("position");
		}
		/**
		 * 默认选中第一张满足金额且未冻结的优惠券
		 */

		EventController.getVoucherList(activity,
				new EventController.EventControllerListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object result) {
						loadVouchers((List<Voucher>)result);
					}

					private void loadVouchers(List<Voucher> result) {
						loading.setVisibility(View.GONE);
						voucherList = result;
						// With no vouchers no adapter is set, so the list has no rows and the default
						// selection below is skipped.
						if (voucherList != null
								&& voucherList.size() > 0
								&& activity != null) {
							voucherAdapter = new PaymentVoucherAdapter(
									activity,
									voucherList);

							// preselect the first usable, non-frozen voucher
							// The first voucher whose minimum amount is covered by money and whose status is
							// "0" becomes the default; status "1" marks a frozen voucher.
							for (int i = 0; i < voucherList.size(); i++) {
								// A voucher qualifies when the order money is at least its
								// threshold getLimitMoney() and getFrozen() is "0". Vouchers with getFrozen() "1" are treated
								// as frozen in onItemClick.
								if (!(money < Integer
										.valueOf(voucherList.get(i)
												.getLimitMoney()))
										&& "0".equals(voucherList
												.get(i).getFrozen())) {
										defaultSelected = i;
										position =i;
										PaymentDiscountActivity.PayDiscountPosition = i;
										voucherModel = voucherList.get(i);
									break;
								}
							}
							// The listener hears the preselected voucher, or null when none
							// qualifies, even if the user never taps anything.
							// The listener is told the default even when none qualified, and then it receives
							// null.
							if (listener != null) {
								listener.onVoucherSelected(voucherModel);
							}
							// chooseItem "0" means vouchers are the active discount. Only then is
							// the highlight shown, and -1 marks "no voucher".
							// "0" means the voucher item is the active discount, so the default selection is
							// shown.
							if (chooseItem.equals("0")) {
								voucherAdapter.setSelectIndex(defaultSelected);
								if (defaultSelected==-1) { //没有可用的优惠券，设置不使用优惠券为选中状态
									iv_noSelected
											.setImageResource(R.drawable.game_payment_channel_choose);
									position =defaultSelected;
									PaymentDiscountActivity.PayDiscountPosition = defaultSelected;
								}
							}
							mListView.setAdapter(voucherAdapter);
						}
					}

					@Override
					public void onFailed(String result) {
						// A failed fetch closes the whole discount screen after the toast.
						loading.setVisibility(View.GONE);
						GeneraryUsing.showToast(activity,
								result);
						// A failed load closes the whole screen, because there is nothing to
						// choose from.
						if (getActivity() != null)
							getActivity().finish();
					}
				});
		return view;
	}

	private void initView(View view) {
		loading = view.findViewById(R.id.payment_voucher_loading);
		mListView = (ListView) view.findViewById(R.id.voucher_gridview);
		mButton = (Button) view.findViewById(R.id.voucher_selected_btn);
		noVoucherLayout = (RelativeLayout) view
				.findViewById(R.id.payment_voucher_no_selected);
		iv_noSelected = (ImageView) view.findViewById(R.id.voucher_image);
		mListView.setOnItemClickListener(this);
		mButton.setOnClickListener(this);
		noVoucherLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voucher_selected_btn:
			if (listener != null) {
				/**
				 * 1.已选优惠券
				 * 2.卸载优惠券（如传入null）
				 */
				listener.onVoucherSelected(voucherModel);
			}
			// Equals on a null chooseItem throws when arguments were absent. Tapping an item sets
			// it to "0".
			/**
			 * 点击确定按钮时，对item的选择状态进行存储
			 */
			if (chooseItem.equals("0"))
			{
				// The selection is written to the shared state only when the voucher item is
				// active; otherwise confirming just reports and closes.
				PaymentDiscountActivity.PayDiscountItem = chooseItem;
				PaymentDiscountActivity.PayDiscountPosition = position;
			}
			getActivity().finish();
			break;
		// Choosing "no voucher" clears both the index and the model, so the confirm button reports
		// null.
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
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Voucher tapped = voucherList.get(position);
		if ("1".equals(tapped.getFrozen())) { //如果点击的是已经被冻结的优惠券
			GeneraryUsing.showToast(getActivity(),
					getString(R.string.payment_voucher_frozen));
		} else {
			// The minimum threshold is skipped when money is 0, so any non-frozen voucher can be
			// picked.
			if (money != 0
					&& money < Integer.valueOf(tapped
							.getLimitMoney())) {
				String temp = String
						.format(getResources().getString(
								R.string.mimelin_payment_voucher_min),
								Integer.valueOf(tapped
										.getLimitMoney()));
				GeneraryUsing.showToast(getActivity(),
						temp);
			} else {
				// Picking a valid voucher makes this the active item, so confirming stores its
				// position.
				chooseItem = "0";
				this.position = position;
				voucherAdapter.setSelectIndex(position);
				voucherModel = voucherList.get(position);
				if (listener != null && voucherModel != null) {
					listener.onVoucherSelected(voucherModel);
				}
				iv_noSelected
						.setImageResource(R.drawable.game_payment_channel_choose_noselected);
			}
		}
	}

}
