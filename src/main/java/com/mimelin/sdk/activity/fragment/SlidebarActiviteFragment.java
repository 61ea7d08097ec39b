/*
 * Shows a web page of game activities inside the slidebar, in one of two modes chosen by the
 * whereFrom argument. With whereFrom 1 it loads the url and title passed in the arguments, hides
 * the bottom tab bar, and just finishes the activity on close. Otherwise it loads the first entry
 * of SlideBarController.gameActivityList with the session auth cookie and game id appended, marks
 * that entry's key as seen in PrefsWrapper, and lets SlidebarActivitePresenter bind the three tab
 * buttons. In that mode, close and destroy both rescan all keys to update
 * SlidebarRedPointController.isHasActivity and notify listeners with type 4.
 */
package com.mimelin.sdk.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.mimelin.sdk.controller.SlideBarController;
import com.mimelin.sdk.controller.SlidebarRedPointController;
import com.mimelin.sdk.presenter.PayView;
import com.mimelin.sdk.presenter.SlidebarActivitePresenter;
import com.mimelin.sdk.utils.common.CommonUtils2;
import com.iqiyi.gamesdk.utils.common.PrefsWrapper;

/**
 * 活动显示界面
 */
public class SlidebarActiviteFragment extends BaseFragment implements View.OnClickListener, PayView {
    private ImageView close;
    private TextView title;
    private WebView mWebView;
    private View view;
    private String url;
    private LoadingView mLoadingView;
    private Button lotteryBtn;
    private Button limitBtn;
    private Button giftBtn;
    private View lotteryLine;
    private View limitLine;
    private View giftLine;
    private View leftLine;
    private View rightLine;
    private SlidebarActivitePresenter activitePresenter;
    private RelativeLayout activiteLayout;
    private RelativeLayout bottomLayout;
    /**
     * 1 selects the standalone page mode. Any other value, including the default 0 when no
     * arguments are set, selects the activity-list mode.
     */
    private int whereFrom = 0;
    private String titleStr = "";
    /**
     * These defaults are replaced in onCreate whenever arguments exist. A missing key then yields
     * null, which the TextUtils.isEmpty check in onCreateView accepts.
     */
    private String otherUrl = "";

    public SlidebarActiviteFragment(){
        // The presenter is created with this before any view exists, so it can only reach the
        // views through the getters after onCreateView has run initView.
        activitePresenter = new SlidebarActivitePresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            whereFrom = getArguments().getInt("whereFrom");
            titleStr = getArguments().getString("title");
            otherUrl = getArguments().getString("url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.slidebar_activite,container, false);
        // initView must run first: initWebView and the lines below use mWebView and other fields
        // that stay null until then.
        initView();
        activitePresenter.initWebView();
        CommonUtils2.enableSoftwareLayer(mWebView);
        // All WebView cookies are wiped before any load. In the activity-list mode the session
        // therefore travels in the authcookie query parameter, not in a stored cookie.
        CookieManager.getInstance().removeAllCookie();//清除cookie
        if (whereFrom == 1){
            title.setText(titleStr);
            // An empty or null url leaves the WebView blank and the bottom bar visible. Only with
            // a url does the layout switch to all-round corners, add an 8 dp bottom margin under
            // the WebView and hide the bottom bar.
            if (!TextUtils.isEmpty(otherUrl)){
                mWebView.loadUrl(otherUrl);
                activiteLayout.setBackgroundResource(R.drawable.slidebar_layout_corner_all);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                params.setMargins(0,0,0,CommonUtils2.dpToPx(getActivity(),8.0F));
                mWebView.setLayoutParams(params);
                bottomLayout.setVisibility(View.GONE);
            }
        }else{
            try {
                if (SlideBarController.gameActivityList != null && SlideBarController.gameActivityList.size() != 0 && SlideBarController.gameActivityList.get(0) != null) {
                    url = SlideBarController.gameActivityList.get(0).getLink() + "?&authcookie=" + AccountManager.getInstance().getUserSession().getAuthCookie() + "&game_id=" + AppConfig.getInstance().getGameId();
                    // URLUtil.isNetworkUrl accepts only http and https, so any other scheme is not
                    // loaded. The entry's key is still marked as seen below.
                    if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
                        mWebView.loadUrl(url);
                    }
                    String key = SlideBarController.gameActivityList.get(0).getKey();
                    if(!TextUtils.isEmpty(key)){
                        // The flag records that this entry was seen; the red-point scans on close
                        // and on destroy read these flags.
                        PrefsWrapper.setFlag(getActivity(), key);
                    }
                }
                // Runs even when the list is empty, but is skipped if anything above throws. The
                // exception is only logged and the view is still returned.
                activitePresenter.bindData();
            } catch (Exception e) {
                GameLog.log_e(e.toString());
            }
        }
        return view;
    }

    private void initView() {
        title = (TextView) view.findViewById(R.id.slidebar_activite_title);
        close = (ImageView) view.findViewById(R.id.slidebar_activite_close);
        mWebView = (WebView) view.findViewById(R.id.webview);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_layout);
        lotteryBtn = (Button) view.findViewById(R.id.game_activite_lottery);
        limitBtn = (Button) view.findViewById(R.id.game_activite_limit);
        giftBtn = (Button) view.findViewById(R.id.game_activite_gift);
        lotteryLine = view.findViewById(R.id.game_activite_line_lottery);
        limitLine = view.findViewById(R.id.game_activite_line_limit);
        giftLine = view.findViewById(R.id.game_activite_line_gift);
        leftLine = view.findViewById(R.id.game_line_left);
        rightLine = view.findViewById(R.id.game_line_right);
        activiteLayout = (RelativeLayout) view.findViewById(R.id.game_activite_layout);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.game_activite_bottom_layout);
        close.setOnClickListener(this);
        lotteryBtn.setOnClickListener(this);
        limitBtn.setOnClickListener(this);
        giftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slidebar_activite_close:
                if (whereFrom == 1){
                    getActivity().finish();
                }else{
                    // The scan stops at the first non-empty key whose flag is unset and sets
                    // isHasActivity to true. Each flagged key met before that sets it to false,
                    // and empty keys are skipped. For flags [set, unset] the value becomes false,
                    // then true, and the scan stops. If every key is empty the value is left as it
                    // was. Listeners are then notified with type 4.
                    if (SlideBarController.gameActivityList != null && SlideBarController.gameActivityList.size() > 0) {
                        int size = SlideBarController.gameActivityList.size();
                        for (int i = 0; i < size; i++) {
                            String key = SlideBarController.gameActivityList.get(i).getKey();
                            if (!TextUtils.isEmpty(key)) {
                                if (!PrefsWrapper.getFlag(getActivity(), key)) {
                                    SlidebarRedPointController.isHasActivity = true;
                                    break;
                                } else {
                                    SlidebarRedPointController.isHasActivity = false;
                                }
                            }
                        }
                        SlidebarRedPointController.getInstance().noticeAllListener(4);
                    }
                    // Finishing also leads to onDestroy, which repeats the same scan.
                    getActivity().finish();
                }
                break;
            case R.id.game_activite_lottery://第一个
                activitePresenter.showFirstActivity();
                break;
            case R.id.game_activite_limit://第二个
                activitePresenter.showSecondActivity();
                break;
            case R.id.game_activite_gift://第三个
                activitePresenter.showThirdActivity();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // In standalone mode neither the red-point update nor the WebView teardown runs here.
        if (whereFrom != 1){
            try {
                if (SlideBarController.gameActivityList != null && SlideBarController.gameActivityList.size() > 0) {
                    int size = SlideBarController.gameActivityList.size();
                    for (int i = 0; i < size; i++) {
                        String key = SlideBarController.gameActivityList.get(i).getKey();
                        if (!TextUtils.isEmpty(key)) {
                            if (!PrefsWrapper.getFlag(getActivity(), key)) {
                                SlidebarRedPointController.isHasActivity = true;
                                break;
                            } else {
                                SlidebarRedPointController.isHasActivity = false;
                            }
                        }
                    }
                    SlidebarRedPointController.getInstance().noticeAllListener(4);
                }
                // removeAllViews and then destroy release the WebView. Both share the try with the
                // scan above, so an exception there skips them, and every exception here is
                // dropped without a log.
                if (mWebView != null) {
                    mWebView.removeAllViews();
                    mWebView.destroy();
                }

            } catch (Exception e) {
            }

        }

    }

    /**
     * These getters return the fields set in initView, so they return null before onCreateView
     * runs.
     */
    @Override
    public TextView getTitle() {
        return title;
    }

    @Override
    public Button getLottery() {
        return lotteryBtn;
    }

    @Override
    public Button getLimit() {
        return limitBtn;
    }

    @Override
    public Button getGift() {
        return giftBtn;
    }

    @Override
    public View getLeftLine() {
        return leftLine;
    }

    @Override
    public View getRightLine() {
        return rightLine;
    }

    @Override
    public View getLotteryLine() {
        return lotteryLine;
    }

    @Override
    public View getLimitLine() {
        return limitLine;
    }

    @Override
    public View getGiftLine() {
        return giftLine;
    }

    @Override
    public Activity getActiviteContext() {
        // Returns null once the fragment is detached from its activity.
        return getActivity();
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public LoadingView getLoadingView() {
        return mLoadingView;
    }
}
