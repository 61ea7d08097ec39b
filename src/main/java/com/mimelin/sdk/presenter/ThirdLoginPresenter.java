/*
 * Runs two kinds of WebView screen: a third-party OAuth login page and a plain page shown behind a
 * loading view. For login, setWebView installs clients that store each page URL in a shared static
 * field. When a finished page matches the configured OAuth callback URL, they inject JavaScript
 * that passes the page body to InJavaScriptLocalObj.showSource, which parses it as JSON and hands
 * it to the account manager's login. Failures travel through the static handler, which hides the
 * loading view and shows a toast. The constructor taking a ThirdLoginView must run before
 * setWebView or any bridge call, because all of them read that static view.
 */
package com.mimelin.sdk.presenter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.Callback;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.stats.PingBackManager;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.ToastGame;
import com.mimelin.sdk.utils.config.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter of the third-party login and web view fragments
 */
public class ThirdLoginPresenter {
    /**
     * Static so that the handler and the JavaScript bridge, which have no presenter instance, can
     * reach it; each call to the ThirdLoginView constructor replaces it.
     */
    private static ThirdLoginView thirdLoginView;
    private static boolean isLoading = false;
    /**
     * Written by the WebViewClient callbacks and read by showSource, which the JavaScript bridge
     * calls on a separate thread; volatile makes the latest write visible there.
     */
    private static volatile String currentPageUrl;
    /**
     * With no Looper argument, the handler binds to the looper of the thread that initializes this
     * class; obj carries the failure text, and what is never checked.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            thirdLoginView.getLoadingView().setVisibility(View.GONE);
            ToastGame.makeText(thirdLoginView.getThirdLoginFragment().getActivity(), (CharSequence) msg.obj, 0).show();
        }
    };
    private WebLoadingView webViewFragment;

    /**
     * Only sets the static view; webViewFragment stays null, so initWebView must not be called on
     * this instance.
     */
    public ThirdLoginPresenter(ThirdLoginView thirdLoginView) {
        ThirdLoginPresenter.thirdLoginView = thirdLoginView;
    }

    /**
     * Used for the plain page screen; it leaves the static login view as it was.
     */
    public ThirdLoginPresenter(WebLoadingView view) {
        this.webViewFragment = view;
    }

    /**
     * JavaScript and the local_obj bridge must both be enabled before the script injected in
     * onPageFinished can reach showSource.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public  void setWebView() {
        thirdLoginView.getWebView().getSettings().setJavaScriptEnabled(true);
        // The name must match window.local_obj in the injected script.
        thirdLoginView.getWebView().addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        thirdLoginView.getWebView().setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default lets the WebView load each navigation itself, so provider
                // redirects reach the callback URL inside this view.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                thirdLoginView.onLoadFail();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                thirdLoginView.onLoadFail();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stored again at finish because redirects can change the URL after onPageStarted.
                currentPageUrl = url;
                // Hand the page body over to the JavaScript interface for parsing
                if (isLoginCallbackUrl(url)) {
                    view.loadUrl("javascript:window.local_obj.showSource("
                            + "document.getElementsByTagName('body')[0].innerHTML);");
                }
                super.onPageFinished(view, url);
                // Called for every finished page, the callback page included.
                thirdLoginView.onLoadSuccess();
            }
        });
        thirdLoginView.getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // From 0 to 99 the loading view shows. At 100 the callback URL keeps it showing
                // and hides the WebView, so the raw JSON body is never displayed while login runs.
                if ((newProgress >= 0 && newProgress < 100)) {
                    thirdLoginView.getLoadingView().setVisibility(View.VISIBLE);
                } else {
                    // view.getUrl() may be empty, which isLoginCallbackUrl treats as no match. Any
                    // exception is swallowed, leaving visibility as it was at the previous
                    // progress update.
                    try {
                        if (isLoginCallbackUrl(view.getUrl())) {
                            thirdLoginView.getLoadingView().setVisibility(View.VISIBLE);
                            view.setVisibility(View.GONE);
                        } else {
                            thirdLoginView.getLoadingView().setVisibility(View.GONE);
                            view.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        thirdLoginView.getWebView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed only on ACTION_DOWN when there is history. Otherwise false is
                // returned, so on the first page the host handles back.
                boolean isKeyEnterBack = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && thirdLoginView.getWebView().canGoBack()) {
                    thirdLoginView.getWebView().goBack();
                    isKeyEnterBack = true;
                }
                return isKeyEnterBack;
            }
        });
    }

    /**
     * Init the web view
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        // Uses the instance view, which only the WebLoadingView constructor sets.
        webViewFragment.getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every link inside this WebView and reports it as handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The WebView is hidden for each load and shown again in onPageFinished.
                webViewFragment.getWebView().setVisibility(View.GONE);
                webViewFragment.getLoadingView().showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webViewFragment.getWebView().setVisibility(View.VISIBLE);
                webViewFragment.getLoadingView().showContent();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webViewFragment.getLoadingView().showReload(R.string.slidebar_getdata_fail_reload);
            }
        });

        WebSettings webSettings = webViewFragment.getWebView().getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Appends SDK and version tokens to the default user agent, so served pages can identify
        // the client.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "; IqiyiApp/Iqiyigame "
                + "IqiyiGamePlatform/2"
                + " IqiyiGameVersion/" + PingBackManager.getSdkVersion());
    }
    private static boolean isLoginCallbackUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri callback = Uri.parse(SdkConfig.OAUTH_CALLBACK_URL);
        String scheme = uri.getScheme();
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && callback.getHost().equalsIgnoreCase(uri.getHost())
                && callback.getPath().equals(uri.getPath());
    }

    /**
     * Static, so it reaches login state only through the presenter's static fields.
     */
    public static class InJavaScriptLocalObj {

        /**
         * Checks the current URL again, because any loaded page can call window.local_obj.
         */
        @JavascriptInterface
        public void showSource(String html) {
            if (!isLoginCallbackUrl(currentPageUrl)) {
                return;
            }
            try {
                // The body text must be a JSON object; anything else goes to the catch below.
                JSONObject json = new JSONObject(html);
                AccountManager.getInstance().login(thirdLoginView.getThirdLoginFragment().getActivity(), thirdLoginView.getLoginType(), json, thirdLoginView.getPBFrom(), new Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        thirdLoginView.dismissLoad();
                        // The activity can be null once the fragment is detached, so finishing and
                        // reporting happen only while it is attached.
                        if (thirdLoginView.getThirdLoginFragment().getActivity() != null) {
                            thirdLoginView.getThirdLoginFragment().getActivity().finish();
                            GameActionController.getInstance().reportThirdLoginResult(thirdLoginView.getThirdLoginFragment().getActivity(), thirdLoginView.getLoginType(), "2", thirdLoginView.getPBFrom(), "2", "", "", "", "");
                        }
                        if (thirdLoginView.getThirdLoginFragment().getActivity() != null) {
                            thirdLoginView.getThirdLoginFragment().getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Posting to the handler moves the view change and the toast off the
                        // callback's thread onto the handler's looper.
                        Message message = Message.obtain();
                        message.what = 0;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                });

            } catch (JSONException e) {
                // A callback page that is no JSON (the provider's error page) ends as a failed login.
                handler.obtainMessage(0, thirdLoginView.getThirdLoginFragment()
                        .getString(R.string.mimelin_login_failed)).sendToTarget();
            }
        }
    }
}
