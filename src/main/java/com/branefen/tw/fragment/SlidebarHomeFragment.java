/*
 * Hosts the slide-bar screens. It puts a SlidebarTitleFragment into the title area and reads the
 * numeric "index" argument. Depending on that key, it either embeds a content fragment in
 * slidebar_content_body_1 or finishes the current activity and hands a fragment to
 * MimeLinPagerSkipController.startSubFragment. switchFragment does the same kind of dispatch for
 * calls made after creation, reusing fragment instances cached in fields. The static instance,
 * Current_Key and mSlidebarTitleFragment are shared by all callers, so the most recently created
 * fragment and the most recent key win. popupFragment steps back through the activity's fragment
 * back stack and finishes the activity once it is empty.
 */
package com.branefen.tw.fragment;
import com.mimelin.sdk.activity.fragment.SlidebarWebViewFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.branefen.tw.controller.GameController;
import com.branefen.tw.controller.MimeLinPagerSkipController;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.utils.secure.MD5;
import com.mimelin.sdk.R;

/**
 * 侧滑界面里嵌套Fragment的容器
 */
public class SlidebarHomeFragment extends BaseFragment {
    /**
     * Callers pass these values as decimal strings under "index". For example,
     * SlidebarRechargeInquiryFragment passes "3", which parses to KEY_ACCOUNT and opens the user
     * center. onActivityCreated handles only some keys, and switchFragment handles others.
     */
    public static final int KEY_CUSTOM = 1;
    public static final int KEY_GIFT = 2;
    public static final int KEY_ACCOUNT = 3;
    public static final int KEY_GIFT_DETAIL = 5;
    public static final int KEY_BIND_PHONE = 6;
    public static final int KEY_INQUIRY = 8;
    public static final int KEY_MODIFY_PWD = 9;
    public static final int KEY_PWD_Verify = 10;
    public static final int KEY_NEWS = 11;
    public static final int KEY_FORUM = 14;
    public static final int KEY_MESSAGE_DETAIL = 15;
    public static final int KEY_FANS = 16;
    public static final int GIFT_BING_PHONE = 17;
    /**
     * Holds the last key dispatched by onActivityCreated or switchFragment. It is static, so it
     * outlives this fragment and is shared by every instance.
     */
    public static int Current_Key = 0;

    private static SlidebarHomeFragment instance ;
    View mainView;
    Fragment forumFragment;
    Fragment bindPhoneFragment;
    Fragment giftDetailFragment;
    Fragment commonProblemsFragment;
    SlidebarRechargeInquiryFragment inquiryFragment;
    Fragment modifyPwdFragment;
    Fragment modifyPwdVerifyPhoneFragment;
    Fragment vouchersFragment;
    Fragment vouchersUseFragment;
    Fragment customFragment;
    Fragment huodongFragment;
    MimeLinSliderNewsFragment newsFragment;
    SlidebarMessageDetailFragment msgDetailFragment;

    FragmentManager fm;
    SlidebarWebViewFragment webViewFragment;
    SlidebarUserCenterFragment mSlidebarUserCenterFragment;//个人中心
    GiftFragment giftFragment;//礼包
    public static SlidebarTitleFragment mSlidebarTitleFragment;
    String title = "";
    
    /**
     * Creates an instance lazily when none exists. onCreate then overwrites instance with
     * whichever fragment actually goes through the lifecycle, so after that this getter returns
     * the live one.
     */
    public  static SlidebarHomeFragment getInstance(){
    	if(instance ==null){
    		instance = new SlidebarHomeFragment();
    	}
    	return instance;
    }
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.slidebar_home_fragment_layout,
                container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSlidebarTitleFragment = new SlidebarTitleFragment();
        fm = getActivity().getSupportFragmentManager();
        // One transaction collects the title replacement and any content replacement chosen below.
        // It is committed once at the end, so the title fragment is installed even when the key is
        // empty or not handled.
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.slidebar_title_body, mSlidebarTitleFragment);
        FrameLayout frameLayout = (FrameLayout) mainView.findViewById(R.id.slidebar_title_body);
        if (getActivity().getIntent() != null) {
            String key = getArguments().getString("index");
            getArguments().getString("url");
            if (!TextUtils.isEmpty(key)) {
                // Integer.valueOf throws NumberFormatException if "index" is not a decimal number.
                int mKey = Integer.valueOf(key);
                Current_Key = mKey;
                switch (mKey) {
                    case SlidebarHomeFragment.KEY_GIFT://礼包
                        // The gift, fans and news keys do not embed content here. They finish the
                        // hosting activity and pass a fragment to startSubFragment with isShowTile
                        // set to false.
                        getActivity().finish();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isShowTile", false);
                        if (null==giftFragment) {
                        	giftFragment = new GiftFragment();
						}
                        MimeLinPagerSkipController.startSubFragment(getActivity(), giftFragment, bundle);
                        break;
                    case SlidebarHomeFragment.KEY_ACCOUNT:
                        // The account and gift-phone-binding keys embed content here and hide the
                        // title container. Only the account key sets the title that onResume
                        // applies.
                        frameLayout.setVisibility(View.GONE);
                        mSlidebarUserCenterFragment = new SlidebarUserCenterFragment();
                        title = "个人信息";
                        transaction.replace(R.id.slidebar_content_body_1, mSlidebarUserCenterFragment);
                        break;
                    case KEY_FANS:
                    	getActivity().finish();
                    	 Bundle bundle_z = new Bundle();
                         bundle_z.putBoolean("isShowTile", false);
                         // The fans URL is read from GameController and given both to newInstance
                         // and to the bundle's "url" entry.
                         String url = GameController.getInstance().fansBBSUrl;
         				 bundle_z.putString("url", url);
         				 webViewFragment = SlidebarWebViewFragment.newInstance(url);
     					MimeLinPagerSkipController.startSubFragment(getActivity(), webViewFragment, bundle_z);
                        break;
                    case KEY_NEWS:
                        getActivity().finish();
                        Bundle bundle_news = new Bundle();
                        bundle_news.putBoolean("isShowTile",
                                false);
                        if(null==newsFragment){
                            newsFragment = new MimeLinSliderNewsFragment();
                        }
                        MimeLinPagerSkipController.startSubFragment(getActivity(),
                                newsFragment, bundle_news);
                        break;
                    case SlidebarHomeFragment.GIFT_BING_PHONE:
                        frameLayout.setVisibility(View.GONE);
                        GameBindFragment bindFragment = new GameBindFragment();
                        transaction.replace(R.id.slidebar_content_body_1, bindFragment);
                    	break;
                    default:
                        break;
                }
            }
        }
        transaction.commit();
    }
    @Override
    public void onResume() {
    	super.onResume();
    	// title stays empty unless the key was KEY_ACCOUNT. onActivityCreated runs before
    	// onResume, so mSlidebarTitleFragment has been assigned by this point.
    	mSlidebarTitleFragment.setTitle(title);
    }

    /**
     * 在 SlidebarHomeFragment中切换Fragment
     *
     * @param fragmentKey
     */
    public void switchFragment(int fragmentKey, Bundle bundle) {
        Current_Key = fragmentKey;
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("isShowTile", false);
        switch (fragmentKey) {
            case SlidebarHomeFragment.KEY_INQUIRY:
                getActivity().finish();
                if (null==inquiryFragment) {
                	inquiryFragment = new SlidebarRechargeInquiryFragment();
				}
                bundle.putString("title", "充值查询");
                MimeLinPagerSkipController.startSubFragment(getActivity(),inquiryFragment, bundle);
                break;
            case SlidebarHomeFragment.KEY_CUSTOM:
                String kefu_url = GameController.getInstance().kefuUrl;
                // When kefu_url is empty or null, a toast is shown and the activity stays open.
                // Otherwise the activity is finished and the web view fragment gets a fresh
                // bundle, so the caller's bundle is not passed on.
                if (TextUtils.isEmpty(kefu_url)) {
                    Toast.makeText(getActivity(), getString(R.string.kefu_colse), Toast.LENGTH_SHORT).show();
                } else {
                    getActivity().finish();
                    webViewFragment = new SlidebarWebViewFragment();
                    Bundle bundle_kefu = new Bundle();
                    String param = "";
                    // For URLs containing this path, the user's id, name, the current time and a
                    // token are appended as a query string. For example, user_id "42" and
                    // user_name "bob" give
                    // ?user_id=42&user_name=bob&_=<millis>&token=MD5.stringToMd5("42bob"). The
                    // time part differs on every call.
                    if(kefu_url.contains("game.platform.example/service/mobile")){
                    	String user_id = UserController.getInstance().getUser().getUserId();
                    	String user_name = UserController.getInstance().getUser().getUserName();
                    	param = "?user_id="+user_id+"&user_name="+user_name+"&_="+System.currentTimeMillis()
    					+"&token="+MD5.stringToMd5(user_id+user_name);
                    }
                    bundle_kefu.putString("url", kefu_url+param);
                    bundle_kefu.putString("title", "kefu");
                    MimeLinPagerSkipController.startSubFragment(getActivity(), webViewFragment, bundle_kefu);
                }
                break;
            case SlidebarHomeFragment.KEY_GIFT_DETAIL:
                // The gift detail, bind phone, news and message detail cases start their sub
                // fragment without finishing the current activity first.
                if(null==giftDetailFragment){
                    giftDetailFragment = new SlidebarGiftDetailFragment();
                }
                bundle.putString("title", "礼包详情");
                MimeLinPagerSkipController.startSubFragment(getActivity(),
                		giftDetailFragment, bundle);
                break;
            case SlidebarHomeFragment.KEY_BIND_PHONE:
                if(null==bindPhoneFragment){
                    bindPhoneFragment = new GameBindFragment();
                }
                bundle.putString("title", "绑定手机");
                MimeLinPagerSkipController.startSubFragment(getActivity(),
                		bindPhoneFragment, bundle);
                break;
            case SlidebarHomeFragment.KEY_NEWS:
                if(null==newsFragment){
                	newsFragment = new MimeLinSliderNewsFragment();
                }
                bundle.putString("title", "消息盒");
                MimeLinPagerSkipController.startSubFragment(getActivity(),
                		newsFragment, bundle);
                break;
            case SlidebarHomeFragment.KEY_MESSAGE_DETAIL:
                if(null==msgDetailFragment){
                    msgDetailFragment = new SlidebarMessageDetailFragment();
                }
                bundle.putString("title", "消息详情");
                MimeLinPagerSkipController.startSubFragment(getActivity(), msgDetailFragment, bundle);
            default:
                break;
        }
    }

    public void popupFragment() {
        // Relies on fm, which is assigned in onActivityCreated. It pops the top entry when there
        // is one; with an empty back stack the hosting activity is finished instead.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * 每次切换Fragement时，新显示的要页面要隐藏
     *
     * @param transaction FragmentManager的Transaction实例
     */
    private void hideFragment(FragmentTransaction transaction) {
        // Hides only the forum and gift fragments that have already been created. Committing the
        // transaction is left to the caller.
        if (forumFragment != null) {
            transaction.hide(forumFragment);
        }
        if (giftFragment != null) {
            transaction.hide(giftFragment);
        }

    }
}
