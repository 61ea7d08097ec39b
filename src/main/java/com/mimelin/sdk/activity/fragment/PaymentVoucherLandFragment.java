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

import java.util.List;

/**
 * Landscape voucher picker. Every change of choice is reported through VoucherListener and
 * mirrored in the static PayDiscountPosition and PayDiscountItem fields of
 * PaymentDiscountActivity.
 */
public class PaymentVoucherLandFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ListView mListView;
	private Button mButton;
	private View view;
	private View loading;
	private Activity activity;
	private List<Voucher> voucherList;
	private PaymentVoucherAdapter voucherAdapter;
	private RelativeLayout noVoucherLayout;
	private View line;
	private ImageView iv_noSelected;
	private int gold_money;
	
	private String chooseItem;
	private int position;
	private int inputGold;
	
	private int money = 0;
	//默认选中显示
	private int defaultSelected = -1;
	
	public Voucher voucherModel;
	private VoucherListener listener;
	
	public void setVoucherListener(VoucherListener listener){
		this.listener=listener;
	}

	/**
	 * Must be called before onCreateView. The list is read only there, and a null or empty list
	 * leaves no adapter set.
	 */
	public void setVoucherList(List<Voucher> voucherList){
		this.voucherList=voucherList;
	}

	public interface VoucherListener{
		void onVoucherSelected(Voucher voucherModel);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.payment_voucher_land_layout, container, false);
		initView(view);

		if(getArguments()!=null){
			money = getArguments().getInt("money");
			gold_money = getArguments().getInt("gold_money");
			inputGold = getArguments().getInt("inputGold");
			chooseItem = getArguments().getString("chooseItem");
			position = getArguments().getInt("position");
		}
		
		loading.setVisibility(View.GONE);
		// With no vouchers the fragment returns before the adapter is set, so voucherAdapter stays
		// null and later clicks must check for it.
		if(voucherList == null || voucherList.size() 
				<= 0){
			return view;
		}
		// The divider line only separates rows, so a single voucher hides it.
		// With a single voucher the divider line is hidden.
		if(voucherList!=null&&voucherList.size()==1){
			line.setVisibility(View.GONE);
		}
		voucherAdapter = new PaymentVoucherAdapter(activity, voucherList);
		mListView.setAdapter(voucherAdapter);
		
		//若有可用优惠券则默认选中该优惠券，否则不选
		//判断是否有默认选中对象
		for (int i = 0; i < voucherList.size(); i++) {
			if(money >= Integer.valueOf(voucherList.get(i).getLimitMoney())&&"0".equals(voucherList.get(i).getFrozen())){
				defaultSelected = i;
				PaymentDiscountActivity.PayDiscountPosition = i;
					voucherModel = voucherList.get(i);
					break;
			}
		}
		//默认直接使用选中的券
		if(listener!=null&&voucherModel!=null){
			listener.onVoucherSelected(voucherModel);
		}
		
		// chooseItem comes only from the arguments, so without them this line throws a
		// NullPointerException.
		// The preselection is shown only when chooseItem is "0". If no voucher qualified, the
		// "no voucher" icon is marked and the listener gets voucherModel, which the loop left
		// unset.
		if(chooseItem.equals("0")){
			voucherAdapter.setSelectIndex(defaultSelected);
			// Nothing qualified, so the "no voucher" row is marked and the listener still gets
			// called, with a null voucherModel.
			if(defaultSelected == -1){
				iv_noSelected.setImageResource(R.drawable.game_payment_channel_choose);
				PaymentDiscountActivity.PayDiscountPosition = defaultSelected;
				position = defaultSelected;
				if(listener!=null){
					listener.onVoucherSelected(voucherModel);
				}
			}
		}
		
		return view;
	}
	
	private void initView(View view){
		loading = view.findViewById(R.id.payment_voucher_loading);
		mListView = (ListView)view.findViewById(R.id.voucher_gridview);
		mButton = (Button)view.findViewById(R.id.voucher_selected_btn);
		line = view.findViewById(R.id.game_payment_discount_line1);
		noVoucherLayout = (RelativeLayout)view.findViewById(R.id.payment_voucher_no_selected);
		iv_noSelected = (ImageView)view.findViewById(R.id.voucher_image);
		mListView.setOnItemClickListener(this);
		mButton.setOnClickListener(this);
		noVoucherLayout.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Choosing "no voucher" always clears the selection. The listener is told only when
		// PayDiscountItem is already "0", and then it receives null.
		case R.id.payment_voucher_no_selected:
			// The static item and position are shared with PaymentDiscountActivity. The listener
			// is told only when the item is already "0", and receives null.
			if(PaymentDiscountActivity.PayDiscountItem.equals("0")){
				PaymentDiscountActivity.PayDiscountItem = "0";
				PaymentDiscountActivity.PayDiscountPosition = -1;
				if(listener!=null){
					listener.onVoucherSelected(null);
				}
			}
			voucherModel = null;
			if(voucherAdapter!=null){
				voucherAdapter.setSelectIndex(-1);
			}
			iv_noSelected.setImageResource(R.drawable.game_payment_channel_choose);
			break;
		case R.id.voucher_selected_btn:
			if(listener!=null){
				listener.onVoucherSelected(voucherModel);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// voucherModel is set only after the checks pass, so a rejected tap keeps the previous
		// selection.
		// The confirm button reports only an accepted voucher. Status "1" means frozen. A money
		// of 0 skips the minimum check.
		Voucher tapped = voucherList.get(index);
		if("1".equals(tapped.getFrozen())){
			GeneraryUsing.showToast(getActivity(),getString(R.string.payment_voucher_frozen));
		}else if(money != 0 && money < Integer.valueOf(tapped.getLimitMoney())){
			String string = String.format(getResources()
					.getString(R.string.mimelin_payment_voucher_min), Integer.valueOf(tapped.getLimitMoney()));
			GeneraryUsing.showToast(getActivity(), string);
		} else {
			// An accepted pick marks the voucher item "0" and records its position for the
			// activity.
			PaymentDiscountActivity.PayDiscountItem = "0";
			PaymentDiscountActivity.PayDiscountPosition = index;
			voucherAdapter.setSelectIndex(index);
			voucherModel = voucherList.get(index);
			if(listener!=null&&voucherModel!=null){
				listener.onVoucherSelected(voucherModel);
			}
			// Picking a voucher unmarks the "no voucher" row, the reverse of what onClick does for
			// that row.
			iv_noSelected.setImageResource(R.drawable.game_payment_channel_choose_noselected);
		}
	}
}
