/*
 * Shows a third-party login page in a WebView and exposes its views to a ThirdLoginPresenter that
 * drives the page. The constructor builds the presenter with this fragment as its view.
 * onCreateView reads the login type, pingback source and title from the arguments, enables cookies
 * and lets the presenter configure the WebView. It then builds the login URL, loads it and starts
 * a timeout timer. A timeout or onLoadFail blanks the page and shows a not-found image, and
 * tapping that image reloads the same URL and restarts the timer, while onLoadSuccess and
 * onLoadFail both stop the timer.
 */
package com.mimelin.sdk.activity.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.gamesdk.utils.ui.KeyboardUtils;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyi.gamesdk.utils.network.HttpUtil;
import com.iqiyi.gamesdk.utils.network.WebReqTimeoutHandler;
import com.mimelin.sdk.R;
import com.mimelin.sdk.presenter.ThirdLoginPresenter;
import com.mimelin.sdk.presenter.ThirdLoginView;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

public class ThirdLoginViewFragment extends BaseFragment implements View.OnClickListener, WebReqTimeoutHandler.Listener, ThirdLoginView {
    private ImageView ivBack;
    private ImageView ivUrlNotFound;
    private TextView tvTitle;
    private String mUrl;
    private View loading;
    private WebView mWebView;
    /**
     * Stays -1 only when there are no arguments at all; Bundle.getInt returns 0 for a missing
     * "loginType" key, so that case sends type=0 in the URL.
     */
    private int loginType = -1;
    /**
     * Started on each load and each retry; onCreate registers this fragment as its listener, so
     * onTimeout can fire only after onCreate has run.
     */
    private WebReqTimeoutHandler mWebReqTimeoutHandler = new WebReqTimeoutHandler();

    private ThirdLoginPresenter thirdLoginPresenter;

    private String pbFrom;

    public ThirdLoginViewFragment() {
        // Created in the constructor so it already exists when onCreateView calls setWebView.
        thirdLoginPresenter = new ThirdLoginPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebReqTimeoutHandler.setListener(this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getArguments() != null) {
            loginType = getArguments().getInt("loginType");
            pbFrom = getArguments().getString("from");
        }

        View view = inflater.inflate(R.layout.pps_activity_thirdlogin, container, false);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (getArguments() != null) {
            tvTitle.setText(getArguments().getString("title"));
        }
        mWebView = (WebView) view.findViewById(R.id.thirdlogin_webview);
        loading = view.findViewById(R.id.thirdlogin_web_loading);
        ivUrlNotFound = (ImageView) view.findViewById(R.id.iv_url_not_found);
        ivUrlNotFound.setOnClickListener(this);

        if (KeyboardUtils.isLandscape(getActivity())) {
            ivUrlNotFound.setImageResource(R.drawable.icon_url_not_found_l);
        } else {
            ivUrlNotFound.setImageResource(R.drawable.icon_url_not_found_p);
        }

        // setWebContentsDebuggingEnabled is a static switch, so it affects every WebView in the
        // process, not only this one.
        if (SdkConfig.getInstance().hasConfigFile()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        CookieManager cm = CookieManager.getInstance();
        // Lets the login page in this WebView set and send cookies for other domains; the check
        // passes from API 22 upward.
        if (Build.VERSION.SDK_INT > 21){
            cm.setAcceptThirdPartyCookies(mWebView, true);
        }

        // Must follow the findViewById calls, since the presenter reaches the WebView and loading
        // view through getWebView and getLoadingView.
        thirdLoginPresenter.setWebView();

        Map<String, String> map = new HashMap<>();
        // Type 11 goes to the passport's Facebook endpoint with agenttype only. Every other type
        // goes to the configurable mobile login URL with type, isiframe=0, isapp=1, agenttype and
        // a trimmed device_id.
        if (loginType == 11) {//Facebook
            map.put("agenttype", SdkConfig.channelCode72);
            mUrl = HttpUtil.buildUrl(SdkConfig.passportHost + "apis/thirdparty/facebook_login.action", map, "UTF-8");
        } else {
            map.put("type", String.valueOf(loginType));
            map.put("isiframe", "0");
            map.put("isapp", "1");
            map.put("agenttype", SdkConfig.channelCode72);
            map.put("device_id", DeviceInfo.getDeviceId(getActivity()).trim());
            mUrl = HttpUtil.buildUrl(SdkConfig.getInstance().getMobileLoginUrl(), map, "UTF-8");//支持可配URL
        }

        Log.d("GameSdkPlatform", mUrl);
        // mUrl is kept so a retry from the not-found image reloads exactly this URL without
        // rebuilding the parameters.
        mWebView.loadUrl(mUrl);
        mWebReqTimeoutHandler.start();
        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebReqTimeoutHandler.stop();
        if (mWebView != null) {
            // Loading about:blank stops the current page before destroy releases the WebView.
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                dismissFragment();
                break;
            case R.id.iv_url_not_found:
                ivUrlNotFound.setVisibility(View.GONE);
                mWebView.loadUrl(mUrl);
                mWebReqTimeoutHandler.start();
                break;
        }
    }

    /**
     * implements  ThirdLoginView
     */

    public WebView getWebView() {
        return mWebView;
    }

    public View getLoadingView() {
        return loading;
    }

    public BaseFragment getThirdLoginFragment() {
        return this;
    }

    public int getLoginType() {
        return loginType;
    }

    @Override
    public void dismissLoad() {
        // dismissLoad and showLoad use the loading dialog from BaseFragment's mNormalController,
        // separate from the inline loading view returned by getLoadingView.
        mNormalController.dimissLoading();
    }

    public void showLoad(String text) {
        mNormalController.showLoading(0, text);
    }

    public void dismissThirdLoginFragment() {
        dismissFragment();
    }

    public String getLoadingString() {
        return "";
    }

    @Override
    public void onLoadSuccess() {
        mWebReqTimeoutHandler.stop();
    }

    @Override
    public void onLoadFail() {
        // Also stops the timer, since the failure already ends this load; the not-found image then
        // acts as the retry button handled in onClick.
        mWebView.loadUrl("about:blank");
        ivUrlNotFound.setVisibility(View.VISIBLE);
        mWebReqTimeoutHandler.stop();
    }

    @Override
    public String getPBFrom() {
        return pbFrom;
    }

    @Override
    public void onTimeout() {
        // Leaves the timer alone and only blanks the page and shows the retry image; a retry tap
        // starts the timer again.
        mWebView.loadUrl("about:blank");
        ivUrlNotFound.setVisibility(View.VISIBLE);
    }
}
