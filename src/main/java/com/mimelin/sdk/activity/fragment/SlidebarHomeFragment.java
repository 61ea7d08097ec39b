/*
 * Hosts a slide-bar panel made of a title area and a content area, and chooses the first content
 * page from the "index" and "url" arguments. onActivityCreated builds one transaction that holds
 * the title fragment and, when the index matches a case, a content fragment; that transaction is
 * committed once. switchFragment opens secondary pages through MimeLinPagerSkipController, passing
 * a Bundle with a title and sometimes size ratios. onClick switches among four tab fragments by
 * hiding them all and then showing or creating one. The static instance, Current_Key and title
 * fragment are shared, and fm is only set in onActivityCreated, so popupFragment and onClick need
 * that step to have run first.
 */
package com.mimelin.sdk.activity.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mimelin.sdk.R;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.presenter.SdkRequestParams;

@SuppressWarnings("deprecation")
public class SlidebarHomeFragment extends BaseFragment implements SlidebarMenuFragment.MenuClickListener{
	
	/**
	 * These keys are the values parsed from the "index" argument at startup, and also the keys
	 * accepted by switchFragment.
	 */
	public static final int KEY_CUSTOM                 = 1;
	public static final int KEY_GIFT                   = 2;
	public static final int KEY_ACCOUNT                = 3;
	public static final int KEY_FUNC_LIST              = 4;
	public static final int KEY_GIFT_DETAIL            = 5;
	public static final int KEY_BIND_PHONE             = 6;
	public static final int KEY_COMMON_PROBLEM         = 7;
	public static final int KEY_INQUIRY                = 8;
	public static final int KEY_MODIFY_PWD             = 9;
	public static final int KEY_PWD_Verify             = 10;
	public static final int KEY_NEWS                   = 11;
	public static final int KEY_VOUCHERS               = 12;
	public static final int KEY_VOUCHERS_USE           = 13;
	public static final int KEY_FORUM                  = 14;
	public static final int KEY_MESSAGE_DETAIL         = 15;
	public static final int KEY_HUODONG                = 16;
	public static final int KEY_IDENTITY               = 17;
	public static final int KEY_ADDRESS                = 18;
	public static final int KEY_ADDRESS_ADD            = 19;
	public static final int KEY_SUBACCOUNT_MANAGER     = 20;
	
	/**
	 * getInstance creates this lazily, but onCreate overwrites it with whichever fragment the
	 * framework actually created, so getInstance returns the most recently created one.
	 */
	private static SlidebarHomeFragment instance; 
	/**
	 * Static, so it is shared across instances and keeps its value after this fragment is gone; it
	 * is written both at startup and in switchFragment.
	 */
	public  static int Current_Key = 0;
	FragmentManager fm;
	
	/**
	 * Static and assigned in onActivityCreated, then read by onResume and onClick to show the
	 * current title.
	 */
	public static SlidebarTitleFragment mSlidebarTitleFragment;
	/**
	 * Cached page fragments: switchFragment and onClick reuse a non-null one instead of building a
	 * new one.
	 */
	Fragment customFragment;
	Fragment forumFragment;
	GiftFragment giftFragment;
	SlidebarAccountFragment  mSlidebarAccountFragment;
	SlidebarFunctionListFragment mSlidebarFunctionListFragment;
	
	Fragment giftDetailFragment;
	Fragment bindPhoneFragment;
	Fragment commonProblemsFragment;
	Fragment inquiryFragment;
	Fragment modifyPwdFragment;
	Fragment modifyPwdVerifyPhoneFragment;
	Fragment newsFragment;
	Fragment vouchersFragment;
	Fragment vouchersUseFragment;
	SlidebarMessageDetailFragment msgDetailFragment;
	Fragment huodongFragment;
	MimeLinSliderIdentityFragment mIdentityFragment;
	MimeLinSliderAddressFragment mAddressFragment;
	MimeLinSliderAddressAddFragment mAddressAddFragment;
	
	SlidebarUserCenterFragment mSlidebarUserCenterFragment;
	
	View mainView;
	private FrameLayout titleLayout;
	private FrameLayout contentLayout;
	
	private RelativeLayout layout;
	/**
	 * Title chosen at startup and pushed to the title fragment on each resume; cases that set none
	 * leave it empty.
	 */
	String title = "";
	
	public static SlidebarHomeFragment getInstance(){
		if(instance == null){
			instance = new SlidebarHomeFragment();
		}
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		mainView = inflater.inflate(R.layout.slidebar_home_fragment_layout, container, false);
		
		layout = (RelativeLayout) mainView.findViewById(R.id.home_another);
		titleLayout = (FrameLayout) mainView.findViewById(R.id.slidebar_title_body);
		contentLayout = ((FrameLayout) mainView.findViewById(R.id.slidebar_content));
		return mainView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mSlidebarTitleFragment = new SlidebarTitleFragment();
		fm=getActivity().getSupportFragmentManager();
		// A single transaction gathers the title fragment and the optional content fragment, so
		// both appear in one commit.
		FragmentTransaction transaction=fm.beginTransaction();
		transaction.replace(R.id.slidebar_title_body, mSlidebarTitleFragment);
		
		if(getActivity().getIntent() != null){
			// getString is called directly on the arguments, so the fragment must be given an
			// arguments Bundle.
			String indexString = getArguments().getString("index");
			String url = getArguments().getString("url");
			// A missing or empty index leaves Current_Key unchanged and commits only the title
			// fragment; a non-numeric index makes Integer.valueOf throw NumberFormatException.
			if(!TextUtils.isEmpty(indexString)){
				Current_Key =  Integer.valueOf(indexString);
				
				// Example: index "2" gives KEY_GIFT, so the title area is hidden, the content area
				// gets the all-corners background, and a GiftFragment goes into body_1 with its
				// title taken from a string resource.
				switch (Current_Key) {
				case KEY_CUSTOM:
					{
						// The custom page loads the signed parameter string from SdkRequestParams,
						// while the forum page loads the url argument as given.
						customFragment = SlidebarWebViewFragment.newInstance(SdkRequestParams.buildSignedParams(getActivity()));
						title = "客服";
						transaction.replace(R.id.slidebar_content_body_1, customFragment);
					}
					break;
				case KEY_FORUM:
				{
						forumFragment = SlidebarWebViewFragment.newInstance(url);
						title = "论坛";
						transaction.replace(R.id.slidebar_content_body_1, forumFragment);
				}
					break;
			
				case KEY_GIFT:
					{
						titleLayout.setVisibility(View.GONE);
						contentLayout.setBackgroundResource(R.drawable.slidebar_layout_corner_all);
						 giftFragment = new GiftFragment();
						title = getString(R.string.slidebar_welfare);
						transaction.replace(R.id.slidebar_content_body_1, giftFragment);
					}
					break;
				case KEY_ACCOUNT:
					{
						titleLayout.setVisibility(View.GONE);
						contentLayout.setBackgroundResource(R.drawable.slidebar_layout_corner_all);
						mSlidebarUserCenterFragment = new SlidebarUserCenterFragment();
						title = "个人信息";
						transaction.replace(R.id.slidebar_content_body_1, mSlidebarUserCenterFragment);
					}
					break;
				case KEY_HUODONG:{
					// The activity page hides the home_another layout and is placed in body_5
					// rather than body_1; url, whereFrom (default 0) and title are passed on in a
					// fresh Bundle.
					layout.setVisibility(View.GONE);
					SlidebarActiviteFragment activiteFragment = new SlidebarActiviteFragment();
					int whereFrom= getArguments().getInt("whereFrom",0);
					String titles = getArguments().getString("title");
					
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					bundle.putInt("whereFrom", whereFrom);
					bundle.putString("title", titles);
					
					activiteFragment.setArguments(bundle);
					transaction.replace(R.id.slidebar_content_body_5, activiteFragment);
				}break;
				case KEY_SUBACCOUNT_MANAGER:
				{
					layout.setVisibility(View.GONE);
					// There is no sub-account page, so only the body is hidden.
				}break;
				case KEY_NEWS:
				{
					newsFragment = new MimeLinSliderNewsFragment();
					title = "消息盒";
					transaction.replace(R.id.slidebar_content_body_1, newsFragment);
					break;
				}
				// Indices with no case here, such as 3 or 99, leave only the title fragment in the
				// transaction.
				default:
					break;
					}
			}
		}
		
		// commit schedules the transaction, so the fragments are attached later on the main thread
		// rather than during this call.
		transaction.commit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Needs onActivityCreated to have created the title fragment; it reapplies the startup
		// title each time the fragment resumes.
		mSlidebarTitleFragment.setTitle(title);
	}
	
	/**
	 * Records the key, makes sure there is a Bundle, defaults isShowTile to true, and lets each
	 * case add a title and sometimes width and height ratios before handing a fragment to
	 * startSubFragment. The caller's Bundle is changed in place.
	 */
	public void switchFragment(int key,Bundle b) {
		Current_Key =  key;
		if(b==null) b=new Bundle();
		b.putBoolean("isShowTile", true);
		switch (key) {
		case KEY_CUSTOM:
		{
			// Unlike most other cases, this one builds a new web fragment on every call, using a
			// freshly signed parameter string.
			String url = SdkRequestParams.buildSignedParams(getActivity());
			customFragment = SlidebarWebViewFragment.newInstance(url);
			// In portrait the ratios are 0.9 wide by 0.65 high; in landscape they swap, so the
			// longer side follows the longer screen axis.
			if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	    		b.putFloat("width_ratio", 0.9f);
	    		b.putFloat("height_ratio", 0.65f);
	    	} else {
	    		b.putFloat("width_ratio", 0.65f);
	    		b.putFloat("height_ratio", 0.9f);
	    	}	
			b.putString("title","客服");
			b.putString("url",url);
			MimeLinPagerSkipController.startSubFragment(getActivity(), customFragment, b);
		}
			break;
			
		case KEY_GIFT_DETAIL:{
			// Overrides the default true set above for this page only.
			b.putBoolean("isShowTile", false);
			if(giftDetailFragment==null) giftDetailFragment=new SlidebarGiftDetailFragment();
			if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	    		b.putFloat("width_ratio", 0.85f);
	    		b.putFloat("height_ratio", 0.53f);
	    	} else {
	    		b.putFloat("width_ratio", 0.53f);
	    		b.putFloat("height_ratio", 0.85f);
	    	}
			b.putString("title", "礼包详情");
			MimeLinPagerSkipController.startSubFragment(getActivity(), giftDetailFragment, b);
			
		}
		break;
		case KEY_BIND_PHONE :{
			if(bindPhoneFragment==null){
				bindPhoneFragment = new GameBindFragment();
			}
			b.putBoolean("isShowTile", false);
			// Ratios of 1 request the full available width and height.
			b.putFloat("width_ratio", 1f);
			b.putFloat("height_ratio", 1f);
			b.putString("title", "绑定手机");
			MimeLinPagerSkipController.startSubFragment(getActivity(), bindPhoneFragment, b);
		}
		break;

		case KEY_COMMON_PROBLEM : {
				// This case and several others put no ratios in the Bundle, so sizing is left to
				// startSubFragment.
				if(commonProblemsFragment==null) commonProblemsFragment=new MimeLinCommonProblemsFragment();
				b.putString("title", "常见问题");
				MimeLinPagerSkipController.startSubFragment(getActivity(), commonProblemsFragment, b);
		}
		break;
		
		case KEY_INQUIRY:
		{
			if(inquiryFragment==null) inquiryFragment=new SlidebarRechargeInquiryFragment();
			b.putString("title", "充值查询");
			MimeLinPagerSkipController.startSubFragment(getActivity(), inquiryFragment, b);
		}
			break;
	
		case KEY_MODIFY_PWD:
		{
			if(modifyPwdFragment==null) modifyPwdFragment=new SlidebarModifyPassWordFragment();
			if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	    		b.putFloat("width_ratio", 0.9f);
	    		b.putFloat("height_ratio", 0.5f);
	    	} else {
	    		// For this page, landscape uses 0.5 by 0.8 rather than swapping the portrait 0.9
	    		// by 0.5.
	    		b.putFloat("width_ratio", 0.5f);
	    		b.putFloat("height_ratio", 0.8f);
	    	}
			b.putString("title", "修改密码");
			MimeLinPagerSkipController.startSubFragment(getActivity(), modifyPwdFragment, b);
			
		}
			break;
		case KEY_PWD_Verify:
			if(modifyPwdVerifyPhoneFragment==null) modifyPwdVerifyPhoneFragment=new MimeLinSliderModifyPwdVerifyPhoneFragment();
			b.putString("title", "修改密码");
			if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	    		b.putFloat("width_ratio", 0.9f);
	    		b.putFloat("height_ratio", 0.5f);
	    	} else {
	    		b.putFloat("width_ratio", 0.5f);
	    		b.putFloat("height_ratio", 0.8f);
	    	}
			MimeLinPagerSkipController.startSubFragment(getActivity(), modifyPwdVerifyPhoneFragment, b);
			break;
		case KEY_NEWS:
		{
			if(newsFragment==null) newsFragment=new MimeLinSliderNewsFragment();
			b.putString("title", "消息盒");
			MimeLinPagerSkipController.startSubFragment(getActivity(), newsFragment, b);
		}
			break;
		case KEY_VOUCHERS:
		{
			if(vouchersFragment==null) vouchersFragment=new SlidebarVouchersFragment();
			b.putString("title", "卡券");
			MimeLinPagerSkipController.startSubFragment(getActivity(), vouchersFragment, b);
		}
			break;
		case KEY_VOUCHERS_USE:
		{
			if(vouchersUseFragment==null) vouchersUseFragment=new SlidebarVouchersUseMethodDialogFragment();
			b.putString("title", "卡券使用方法");
			MimeLinPagerSkipController.startSubFragment(getActivity(), vouchersUseFragment, b);
		}
			break;
		case KEY_FORUM:
		{
			String url = SdkRequestParams.buildSignedParams(getActivity());
			// The forum fragment is created only once, so it keeps the URL from that first call,
			// while the Bundle's url is refreshed on every call.
			if(forumFragment==null) forumFragment=SlidebarWebViewFragment.newInstance(url);
			b.putString("title", "客服");
			b.putString("url",url);
			MimeLinPagerSkipController.startSubFragment(getActivity(), forumFragment, b);
		}
			break;
		case KEY_MESSAGE_DETAIL:
		{
			if(msgDetailFragment==null) msgDetailFragment=new SlidebarMessageDetailFragment();
			b.putString("title", "消息详情");
			MimeLinPagerSkipController.startSubFragment(getActivity(), msgDetailFragment, b);
		}
			break;
		case KEY_IDENTITY:{
			if(mIdentityFragment==null) mIdentityFragment=new MimeLinSliderIdentityFragment();
			if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	    		b.putFloat("width_ratio", 0.9f);
	    		b.putFloat("height_ratio", 0.65f);
	    	} else {
	    		b.putFloat("width_ratio", 0.65f);
	    		b.putFloat("height_ratio", 0.9f);
	    	}
			b.putString("title", "身份信息");
			MimeLinPagerSkipController.startSubFragment(getActivity(), mIdentityFragment, b);
		}break;
		case KEY_ADDRESS:{
			if(mAddressFragment==null) mAddressFragment=new MimeLinSliderAddressFragment();
			if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	    		b.putFloat("width_ratio", 0.9f);
	    		b.putFloat("height_ratio", 0.65f);
	    	} else {
	    		b.putFloat("width_ratio", 0.65f);
	    		b.putFloat("height_ratio", 0.9f);
	    	}
			b.putString("title", "收货信息");
			MimeLinPagerSkipController.startSubFragment(getActivity(), mAddressFragment, b);
		}break;
		case KEY_ADDRESS_ADD:{
			if(mAddressAddFragment==null) mAddressAddFragment=new MimeLinSliderAddressAddFragment();
			if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	    		b.putFloat("width_ratio", 0.9f);
	    		b.putFloat("height_ratio", 0.65f);
	    	} else {
	    		b.putFloat("width_ratio", 0.65f);
	    		b.putFloat("height_ratio", 0.9f);
	    	}
			b.putString("title", "收货信息");
			MimeLinPagerSkipController.startSubFragment(getActivity(), mAddressAddFragment, b);
		}break;
		// An unmatched key still updates Current_Key but opens nothing.
		default:
			break;
		}
	}
	
	public void popupFragment() {
		
		// Pops the activity's back stack when it has entries, and otherwise closes the activity;
		// fm is null until onActivityCreated runs.
		if(fm.getBackStackEntryCount()>0) fm.popBackStack();
		else getActivity().finish();
	}

	@Override
	public void onClick(int id) {
        // Tab switch: every tab fragment that exists is hidden first, and then the chosen one is
        // shown, or created and placed in its own container (body_1 to body_4). Example: the first
        // click on 2 creates a GiftFragment in body_2, and a later click on 2 just shows it again,
        // keeping its state.
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragment(transaction);
        // This local title shadows the field, so onResume keeps showing the startup title rather
        // than the last tab's title.
        String title = "";
		switch (id) {
		case 1:
			title = "论坛";
			if(forumFragment==null){
				forumFragment = SlidebarWebViewFragment.newInstance("http://gamebbs.example/forum.php?mobile=2&head_menu=app");
				transaction.replace(R.id.slidebar_content_body_1, forumFragment);
			}else{
				transaction.show(forumFragment);
			}
			break;
			
		case 2:
			title = "礼包";
			if(giftFragment==null){
				giftFragment = new GiftFragment();
				transaction.replace(R.id.slidebar_content_body_2, giftFragment);
			}else{
				transaction.show(giftFragment);
			}
			break;
		case 3:
			title = "账户";
			if(mSlidebarAccountFragment==null){
				mSlidebarAccountFragment = SlidebarAccountFragment.newInstance();
				transaction.replace(R.id.slidebar_content_body_3, mSlidebarAccountFragment);
			}else{
				transaction.show(mSlidebarAccountFragment);
			}
			break;
		case 4:
			title = "功能";
			if(mSlidebarFunctionListFragment==null){
				mSlidebarFunctionListFragment = SlidebarFunctionListFragment.newInstance();
				transaction.replace(R.id.slidebar_content_body_4, mSlidebarFunctionListFragment);
			}else{
				transaction.show(mSlidebarFunctionListFragment);
			}
			break;
		}
		// The static title fragment exists only after onActivityCreated has run on some instance.
		if(mSlidebarTitleFragment!=null){
			mSlidebarTitleFragment.setTitle(title);
		}
		transaction.commit();
		try{
			// Requests a redraw of the whole panel; any exception is printed rather than rethrown,
			// so the tab switch is not interrupted.
			mainView.postInvalidate();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Hides only the tab fragments that were already created, so the first switch does not pass
	 * null to hide.
	 */
	private void hideFragment(FragmentTransaction transaction){
		if(forumFragment!=null) transaction.hide(forumFragment);
		if(giftFragment!=null) transaction.hide(giftFragment);
		if(mSlidebarAccountFragment!=null) transaction.hide(mSlidebarAccountFragment);
		if(mSlidebarFunctionListFragment!=null) transaction.hide(mSlidebarFunctionListFragment);
	}
}
