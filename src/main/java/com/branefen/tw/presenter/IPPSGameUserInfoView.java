/*
 * Groups the view contracts that user-info presenters use to reach a screen, one nested interface
 * per screen: common problems, news, phone binding, identity details and password-reset phone
 * verification. Each one exposes the hosting Activity first, then the widgets or data a presenter
 * reads or fills.
 */
package com.branefen.tw.presenter;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimelin.sdk.activity.widget.GIFWebView;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.iqiyi.gamesdk.account.UserInfo;
import com.iqiyi.gamesdk.utils.database.DBController;
import com.mimelin.sdk.utils.common.MyCount;

import java.util.List;
import java.util.Map;

public class IPPSGameUserInfoView {
	
	public interface ICommonProblemsView {
		
		Activity getCommonProblemsContext();
		
		ListView getLv();
		
		/**
		 * Per-row state for the problem list, as string-to-string maps.
		 */
		List<Map<String, String>> getListItemState();
		
		LoadingView getTips();
		
	}
	
	public interface INewsView {
		
		Activity getNewsContext();
		
		ListView getListView();
		
		LoadingView getLoadingView();
		
		/**
		 * Lets the presenter work through the screen's DBController.
		 */
		DBController getDb();
		
	}
	
	/**
	 * Bind-phone view used by MimeLinSliderBindPresenter. getMyCount is started after an SMS code
	 * is sent successfully.
	 */
	public interface IBindView {
		
		Activity getBindContext();
		
		TextView getPhoneNumTF();
		
		TextView getCodeTF();
		
		MyCount getMyCount();
		
	}
	
	/**
	 * Name and number each come as a display TextView and an EditText, with a layout for each
	 * mode, plus the current user and a toast hook.
	 */
	public interface IIdentifyView {
		
		Activity getIdentifyContext();
		
		RelativeLayout getNameLayout();
		
		LinearLayout getNameEditLayout();
		
		TextView getName();
		
		EditText getNameEdit();
		
		TextView getNumber();
		
		EditText getNumberEdit();
		
		Button getSaveBtn();
		
		ImageView getCustomBtn();
		
		UserInfo getUser();
		
		void showToastMsg(String msg);
		
	}
	
	/**
	 * Unlike IBindView, the phone field is an EditText, and the interface adds an image-code input
	 * and the GIFWebView returned by getModifyPwdIdentifyImg.
	 */
	public interface IModifyPwdVerifyPhoneView {
		
		Activity getModifyVerifyPhoneContext();
		
		EditText getPhoneNumTF();
		
		TextView getCodeTF();
		
		EditText getModifyPwdIdentifyEditText();
		
		GIFWebView getModifyPwdIdentifyImg();
		
		MyCount getMyCount();
		
	}

}
