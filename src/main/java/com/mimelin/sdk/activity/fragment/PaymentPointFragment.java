package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.PaymentDiscountActivity;
import com.mimelin.sdk.activity.widget.GeneraryUsing;

/**
 * Lets the player pay part of an order with points. The typed gold amount is checked against the
 * player's credit and the order's money, and the result goes back to the caller through
 * DiscountListener.
 */
public class PaymentPointFragment extends BaseFragment implements TextWatcher,
				View.OnClickListener{

	private View view;
	private TextView myPoint;
	private  TextView ratioText,alreadyCount;
	private Button mPointButton;
	private EditText mEditText;
	/**
	 * item 点击回调接口
	 */
	public  DiscountListener listener;
	private TextView pointWarningText,goldActualCountText;
	private TextView tipText;
	private int gold_ratio;
	private int userCredit;
	private int money;
	private String chooseItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.payment_point_layout, container, false);
		// All four values default to 0 or null when no arguments are set. chooseItem stays null,
		// so the equals call below throws unless gold_counts is 0.
		if(getArguments() != null){
			gold_ratio = getArguments().getInt("gold_ratio");
			userCredit = getArguments().getInt("userCredit");
			money = getArguments().getInt("money");
			chooseItem = getArguments().getString("chooseItem");
		}
		initView(view);
		myPoint.setText(getString(R.string.payment_point_mypoint)+ userCredit);
		ratioText.setText(gold_ratio+getString(R.string.game_payment_gold)+"=1元");
		// gold_counts and gold_money are statics of PaymentFragment and carry the earlier coin
		// choice into this screen.
		alreadyCount.setText(PaymentFragment.gold_money+"元"); //payment_point_alreadycount
		String str = String.format(getString(R.string.game_payment_gold_warning), gold_ratio);
		pointWarningText.setText(str);
		// Points are prefilled only when a previous gold amount exists and the current discount
		// item is "1". Otherwise the field and the yuan label start empty.
		if(PaymentFragment.gold_counts == 0 ){ //如果使用游戏币数量为0，状态设置为置灰且输入框中不显示数字
			mEditText.setText("");
			alreadyCount.setText("0元");
		}else if(chooseItem.equals("1")){ //如果PayDiscountItem是被激活过的，则显示输入框值为上个界面的游戏币数量
			 setButtonEnable();
			 mEditText.setText(String.valueOf(PaymentFragment.gold_counts));
			 goldActualCountText.setText(String.valueOf(PaymentFragment.gold_counts));
		 }else{ //如果聚焦的操作没有激活该item，状态设置为置灰且输入框中不显示数字
			mEditText.setText("");
			alreadyCount.setText("0元");
		 }
		return view;
	}
	
	private void initView(View view){
		ratioText = (TextView)view.findViewById(R.id.payment_point_scale);
		mEditText = (EditText)view.findViewById(R.id.payment_point_edittext);
		myPoint = (TextView)view.findViewById(R.id.payment_point_mypoint);
		alreadyCount = (TextView)view.findViewById(R.id.payment_point_alreadycount);
		mPointButton = (Button)view.findViewById(R.id.payment_point_selected_btn);
		pointWarningText = (TextView)view.findViewById(R.id.payment_point_msg);
		goldActualCountText = (TextView)view.findViewById(R.id.payment_point_actual_count);
		tipText = (TextView)view.findViewById(R.id.payment_point_tip);
		setButtonUnenable();
		mPointButton.setOnClickListener(this);
		mEditText.addTextChangedListener(this);
	}
	
	/**
	 * 设置游戏币 点击回调接口
	 * @param temp
	 */
	public void setOnDiscountListener(DiscountListener temp){
		listener = temp;
	}
	
	public interface DiscountListener{
		void onDiscountComplete(int price , int count);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.payment_point_selected_btn: //游戏币支付确认按钮
			// Integer.valueOf throws on an empty or non-numeric field. The button is disabled
			// while the field is empty. A value of 0 skips both checks, so 0 can be submitted.
			// Empty text disables the button in onTextChanged, so this handler is not reached with
			// an empty field.
			if((Integer.valueOf(mEditText.getEditableText().toString())< gold_ratio) && (Integer.valueOf(mEditText.getEditableText().toString())!=0)){ //如果输入框中的游戏币数量少于规定的gold_ratio值且不为0，则弹框警告
				GeneraryUsing.createMimeLinDialog(getActivity(),
						getString(R.string.game_payment_gold_min) + gold_ratio,
						false,null);
				break;
			}
			// Only multiples of gold_ratio are accepted, so price = gold / gold_ratio below is exact.
			// For example, 3000 gold with gold_ratio 1000 gives a price of 3.
			if(Integer.valueOf(mEditText.getEditableText().toString())%gold_ratio!=0) //如果不符合gold_ratio整数倍的要求，则弹出提示
			{
				String str = String.format(getString(R.string.game_payment_gold_scale),gold_ratio);
				GeneraryUsing.createMimeLinDialog(getActivity(), str, false,null);
				break;
			}
			if(listener !=null){
				// Marks the coin item as the active discount in PaymentDiscountActivity's shared
				// state; this happens only when a listener is set.
				PaymentDiscountActivity.PayDiscountItem = "1"; //激活PayDiscountItem这个item
				String editString = mEditText.getEditableText().toString().trim();
			    int price = Integer.valueOf(editString)/gold_ratio;
			    // If the price exceeds the order money, the discount is capped at money, with
			    // money * gold_ratio points.
			    // Example: money 5 and input 8000 give price = 8, which is over 5, so the else branch
			    // reports 5 and 5 * gold_ratio coins instead.
			    if(price <= money){
			    	/**
			    	 * 1.抵扣的金额
			    	 * 2.使用的游戏币数量
			    	 */
			    	listener.onDiscountComplete(price, Integer.valueOf(editString));
			    }else{
			    	listener.onDiscountComplete(money, money*gold_ratio);
			    }
			}
			 // The host activity closes even when no listener was set.
			 getActivity().finish();
			break;
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	  // Any non-empty text recomputes and clamps the amounts, wherever the edit began; an empty
	  // field just disables the button.
	  if(!TextUtils.isEmpty(s.toString())){
		setButtonEnable();
		alreadyCount.setText(Integer.valueOf(s.toString())/gold_ratio+"元");
		int gold = Integer.valueOf(s.toString());
		// When the player's whole credit converts to no more than the order money, the credit is
		// the cap. Otherwise the order money is the cap.
		// When userCredit / gold_ratio does not exceed money, the user's credit is the cap;
		// otherwise the order amount is. Example: gold_ratio 100, credit 300 and money 5 give
		// 3 <= 5, so the cap is 300 coins.
		if((Integer.valueOf(userCredit)/gold_ratio) <= money){ //如果可使用的游戏币数量不大于余额
			if(gold>userCredit){ //输入的游戏币数量大于可使用的最大游戏币数量
			  tipText.setText(getString(R.string.game_point_tip1));
			  alreadyCount.setText((Integer.valueOf(userCredit)/gold_ratio)+"元"); //则已选数量设置为最大单位
			  // Rewriting the text here calls onTextChanged again. The selection is moved to the
			  // end so typing continues after the clamped value.
			  // This setText fires onTextChanged again from position 0, and that pass sees the
			  // clamped value, which is within the cap.
			  mEditText.setText(String.valueOf(userCredit)); //输入框设置值为最大的可以使用的游戏币值
			  mEditText.setSelection(String.valueOf(userCredit).length()); //输入框中数字光标移动到结尾处
			  // The actual count is rounded down to a multiple of gold_ratio. For example, credit
			  // 2500 with ratio 1000 gives 2000.
			  goldActualCountText.setText((Integer.valueOf(userCredit)/gold_ratio)*gold_ratio+""); //已选游戏币数量为最大游戏币的数量
			}
			if(gold<=userCredit && (gold/gold_ratio)>0){
				tipText.setText("");
				// Rounds down to a whole multiple of gold_ratio: 2500 with gold_ratio 1000
				// gives 2000.
				int actualCount= (gold/gold_ratio)*gold_ratio;
				goldActualCountText.setText(actualCount+"");
			}
	    	}else{
		    if((gold/gold_ratio)>money){ //输入的游戏币数量除以游戏币比例大于余额
	    	    tipText.setText(getString(R.string.game_point_tip2));
	    	    alreadyCount.setText(money+"元"); //则已选数量设置为最大单位
	    	    mEditText.setText(String.valueOf(money*gold_ratio)); //输入框设置值为最大的可以使用的游戏币值
	    	    mEditText.setSelection(String.valueOf(money*gold_ratio).length()); //输入框中数字光标移动到结尾处
	    	    goldActualCountText.setText((money*gold_ratio)+""); //已选游戏币数量为最大游戏币的数量
	    	}
		    if((gold/gold_ratio)<=money && (gold/gold_ratio)>0){
			   tipText.setText("");
			   int actualCount= (gold/gold_ratio)*gold_ratio; //取gold_ratio的整数倍
			   goldActualCountText.setText(actualCount+"");
		   }
	   }
		// Below one ratio unit nothing is spent, so the actual count shows 0.
		// Input below one gold_ratio unit selects no coins.
		if((gold/gold_ratio)<=0){
			tipText.setText("");
			goldActualCountText.setText("0");
		}
		if(gold == 0){
			setButtonEnable();
		}
		}else{
			if(TextUtils.isEmpty(mEditText.getEditableText().toString())){
			setButtonUnenable();
			}
			// A field holding exactly 0 stays submittable, so a zero-point discount can be chosen.
			if(!TextUtils.isEmpty(mEditText.getEditableText().toString()) && Integer.valueOf(mEditText.getEditableText().toString())==0){
				setButtonEnable();
			}
			
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	private void setButtonEnable() {
		// These methods can run after the fragment has detached. getResources needs an attached
		// activity.
		// The activity check keeps this from touching resources after the fragment is detached.
		if (getActivity() == null || getResources() == null)
			return;
		mPointButton.setTextColor(getResources().getColor(
				R.color.text_color_white));
		mPointButton.setBackgroundResource(R.drawable.game_login_green);
		mPointButton.setEnabled(true);
	}

	private void setButtonUnenable() {
		if (getActivity() == null || getResources() == null)
			return;
		mPointButton.setTextColor(getResources().getColor(
				R.color.slidebar_recharge_inquiry_item_num));
		mPointButton.setBackgroundResource(R.drawable.game_login_green_white);
		mPointButton.setEnabled(false);
	}
	

}
