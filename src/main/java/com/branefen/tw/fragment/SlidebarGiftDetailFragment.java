/*
 * Shows one gift pack's details and passes user actions to SlidebarGiftDetailPresenter, which is
 * handed this fragment as its view and reaches the screen through the IGiftDetailView getters
 * below. The layout is inflated in onCreateView. Widgets are bound in onActivityCreated, and only
 * after that does the presenter run getMyIntent and then setValues. The back icon does not pop a
 * back stack; it swaps a new GiftFragment into the host's pps_fragment_bady container.
 */
package com.branefen.tw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.tw.presenter.ISlidebarView;
import com.branefen.tw.presenter.SlidebarGiftDetailPresenter;
import com.mimelin.sdk.R;

public class SlidebarGiftDetailFragment extends BaseFragment implements View.OnClickListener,
		ISlidebarView.IGiftDetailView
{

	View v;
	/**
	 * Built during field initialization with this, so the presenter exists before any lifecycle
	 * callback, while every widget getter still returns null.
	 */
	private SlidebarGiftDetailPresenter giftDetailPresenter = new SlidebarGiftDetailPresenter(this); 
	private ImageView giftDetailBack;
	private ImageView giftIcon;//礼包icon
	private TextView giftName;//礼包名称
	private TextView giftCode;//礼包码
	private Button copyBtn;//复制按钮
	private Button getBtn;//领取按钮
	private TextView giftContent;//礼包内容
	private TextView getGiftWay;//领取方式

	public SlidebarGiftDetailFragment()
	{
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		v = inflater.inflate(R.layout.slidebar_mimelin_activity_gift_detail,
				container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// initViews must come before the presenter calls, because the getters handed to the
		// presenter return null until these fields are assigned.
		initViews(v);
		giftDetailPresenter.getMyIntent();
		giftDetailPresenter.setValues();
		
	}

	/**
	 * 初始化和绑定界面控件
	 */
	private void initViews(View v)
	{
		giftDetailBack = (ImageView) v.findViewById(R.id.gift_detail_back);
		giftIcon = (ImageView) v.findViewById(R.id.slidebar_gift_detail_gift_icon);
		giftName = (TextView) v.findViewById(R.id.slidebar_gift_detail_name);
		giftCode = (TextView) v.findViewById(R.id.slidebar_gift_detail_gift_code);
		copyBtn = (Button) v.findViewById(R.id.slidebar_gift_detail_copy);
		getBtn = (Button) v.findViewById(R.id.slidebar_gift_detail_get);
		giftContent = (TextView) v.findViewById(R.id.slidebar_gift_detail_content);
		getGiftWay = (TextView) v.findViewById(R.id.slidebar_gift_detail_get_gift_way);

		getBtn.setOnClickListener(this);
		copyBtn.setOnClickListener(this);
		giftDetailBack.setOnClickListener(this);
	}

	/**
	 * 处理控件点击事件
	 */
	@Override
	public void onClick(View v)
	{
		// Clicks are matched by object identity against the bound widgets, so any other view that
		// used this listener would be ignored.
		if(v == copyBtn)
		{
			giftDetailPresenter.onCopyBtnClicked();
		}
		else if(v == getBtn)
		{
			giftDetailPresenter.onGetGiftBtnClicked();
		}
		else if(v == giftDetailBack)
		{
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			GiftFragment giftFragment=new GiftFragment();
			ft.replace(R.id.pps_fragment_bady, giftFragment);
			// The replace is committed without addToBackStack, so the system back button does not
			// come back to this detail screen.
			ft.commit();
		}
	}
	@Override
	public Activity getGiftDetailContext()
	{
		return this.getActivity();
	}

	@Override
	public TextView getGiftName()
	{
		return giftName;
	}

	@Override
	public TextView getGiftContent()
	{
		return giftContent;
	}

	@Override
	public TextView getGiftWay()
	{
		return getGiftWay;
	}

	@Override
	public Button getCopyBtn()
	{
		return copyBtn;
	}

	@Override
	public TextView getGiftCode()
	{
		return giftCode;
	}

	@Override
	public Button getBtn()
	{
		return getBtn;
	}

	@Override
	public ImageView getGiftIcon()
	{
		return giftIcon;
	}

	/**
	 * Returns the arguments bundle given to this fragment, or null if none was set.
	 */
	@Override
	public Bundle getGiftDetailArguments()
	{
		return this.getArguments();
	}
}
