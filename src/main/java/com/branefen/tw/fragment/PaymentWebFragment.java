/*
 * Hosts a payment page in a WebView and turns the page's navigation into a payment result for the
 * host listener. onCreateView reads money, isLeavePlatform and loadUrl from the arguments, and
 * setWebView installs the clients that watch every navigation. When a navigation reaches one of
 * the completion URLs, isFinish is set. After that, closeActivity reports result 2, and optionally
 * leavePlatform, without asking. Before that, leaving goes through an exit dialog whose listener
 * reports result 3. The close button stays hidden until the first navigation inside the page.
 */
package com.branefen.tw.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.branefen.tw.widget.GameDailog;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.R;
import com.mimelin.sdk.utils.config.Config;
import com.mimelin.sdk.utils.config.ConfigManager;

public class PaymentWebFragment extends Fragment implements View.OnClickListener {
    private WebView mWebView;
    private View loading;
    private ImageButton closeBtn;
    /**
     * Set when any completion URL is seen and never cleared again. It decides whether
     * closeActivity asks for confirmation or reports directly.
     */
    private boolean isFinish = false;
    private int payMoney = 0;
    private boolean isLeavePlatform;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pps_activity_chargecenter_web, container, false);
        closeBtn = (ImageButton) rootView.findViewById(R.id.chargecenter_close);
        closeBtn.setOnClickListener(this);
        // Hidden at first so the user cannot close before the page navigates;
        // shouldOverrideUrlLoading makes it visible on every intercepted URL.
        closeBtn.setVisibility(View.GONE);
        loading = rootView.findViewById(R.id.payment_web_loading);
        mWebView = (WebView) rootView.findViewById(R.id.chargecenter_webview_web);
        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();
        setWebView();
        // The fragment requires an arguments bundle; these reads dereference getArguments()
        // without a null check.
        payMoney = getArguments().getInt("money", 0);
        isLeavePlatform = getArguments().getBoolean("isLeavePlatform", false);
        String loadUrl = getArguments().getString("loadUrl");
        // A missing URL, or one with any scheme other than http or https, loads nothing and leaves
        // the view blank.
        if (URLUtil.isHttpUrl(loadUrl) || URLUtil.isHttpsUrl(loadUrl)) {
            mWebView.loadUrl(loadUrl);
        }

        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {

        // LOAD_NO_CACHE makes every page come from the network rather than a stored copy.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                String overUrl = "http://pay.example/payover";
                String return_url = "http://pay.example/pay_api/return_url/action";
                String mol_return_url = "https://global.mol.com/api/login/u_module/result_m.aspx";
                // Debug mode swaps all three prefixes for their test or sandbox hosts.
                if (Config.isDEBUG_MODE()) {
                    overUrl = "http://test.pay.example/payover";
                    return_url = "http://test.pay.example/pay_api/return_url/action";
                    mol_return_url = "https://sandbox.global.mol.com/api/login/u_module/result_m.aspx";
                }
                if (url.startsWith(overUrl)) {
                    isFinish = true;
                    closeActivity();
                } else if (url.startsWith(return_url)) {
                    isFinish = true;
                    closeBtn.setVisibility(View.VISIBLE);
                    view.loadUrl(url);
                } else if(url.startsWith(mol_return_url)){
                    isFinish = true;
                    closeBtn.setVisibility(View.VISIBLE);
                    view.loadUrl(url);
                } else {
                    closeBtn.setVisibility(View.VISIBLE);
                    view.loadUrl(url);
                }
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // For example, progress 0 through 99 shows the spinner and 100 hides it.
                if (newProgress >=0 && newProgress < 100) {
                    loading.setVisibility(View.VISIBLE);
                } else {
                    loading.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks the message as handled, so console output reaches the
                // default handling only in debug mode.
                return !Config.isDEBUG_MODE();
            }
        });

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back walks the page history first. Only with no history left does it call
                // closeActivity, which asks before leaving unless payment already completed.
                // Returning true consumes the key so the activity does not also act on it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        } else {
                            closeActivity();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

    }




    /**
     * Before completion, the exit dialog's listener reports code 3 with payMoney and finishes the
     * activity. After completion, code 2 is reported with no dialog.
     */
    private void closeActivity() {
        if (!isFinish) {
            GeneraryUsing.createPaymentExitDialog(getActivity(), getString(R.string.payment_dialog_exit_msg), true, getString(R.string.pps_cancel), getString(R.string.mimelin_dialog_commit), new GameDailog.MimeLinDialogListener() {
                @Override
                public void onclick() {
                    ConfigManager.getListener().paymentResult(3, payMoney);
                    getActivity().finish();
                }
            });
        } else {
            ConfigManager.getListener().paymentResult(2, payMoney);
            // leavePlatform runs after the payment result, and only when the creator passed
            // isLeavePlatform as true.
            if (isLeavePlatform) {
                ConfigManager.getListener().leavePlatform();
            }

            getActivity().finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close button takes the same exit path as pressing back with no page history.
            case R.id.chargecenter_close:
                closeActivity();
                break;

            default:
                break;
        }
    }
}
