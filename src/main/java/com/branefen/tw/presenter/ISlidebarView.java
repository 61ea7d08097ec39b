/*
 * Holds the view contracts for slide-bar screens: recharge inquiry and its item list, user center
 * and gift detail. Each exposes the hosting Activity and the widgets a presenter fills.
 */
package com.branefen.tw.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelin.sdk.activity.adapter.SliderbarRechargeInquiryListAdapter;
import com.mimelin.sdk.activity.adapter.SliderbarRechargeInquiryListBottmAdapter;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.mimelin.sdk.activity.widget.RoundImageView;

public class ISlidebarView {
	public interface ISlidebarRechargeInquiryView {
		Activity getRechargeInquiryContext();
		
		TextView getThisMonthTF();
		
		TextView getPreMonthTF();
		
		TextView getPrepreMonthTF();
		
	}
	
	/**
	 * Besides widgets, it supplies both list adapters and the selected month as a string for the
	 * query.
	 */
	public interface ISlidebarRechargeInquiryItemView {
		Activity getRechargeInquiryItemContext();
		
		SliderbarRechargeInquiryListAdapter getInquiryListAdapter();
		
		SliderbarRechargeInquiryListBottmAdapter getInquiryListBottomAdapter();
		
		LoadingView getTips();
		
		TextView getCurrentGameTxt();
		
		TextView getAllGameTxt();
		
		String getSelMonth();
	}
	
	/**
	 * Account, phone and bind-phone button, plus a RoundImageView for the user icon.
	 */
	public interface ISlidebarUserCenterView {
		Activity getUserCenterContext();
		
		TextView getAccountText();
		
		TextView getPhoneText();
		
		Button getBindPhoneBtn();
		
		TextView getBottomPhone();

		RoundImageView getUserIcon();
		
	}
	/**
	 * getGiftDetailArguments exposes a Bundle for the presenter to read, alongside the gift
	 * widgets and the action and copy buttons.
	 */
	public interface IGiftDetailView{
		
		Activity getGiftDetailContext();
		
		Bundle getGiftDetailArguments();
		
		TextView getGiftName();
		
		TextView getGiftWay();
		
		TextView getGiftCode();
		
		TextView getGiftContent();
		
		Button getBtn();
		
		Button getCopyBtn();
		
		ImageView getGiftIcon();
		
	}

}
