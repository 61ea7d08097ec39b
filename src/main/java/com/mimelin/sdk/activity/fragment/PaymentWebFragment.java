package com.mimelin.sdk.activity.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.log.AppLog;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.utils.rx.RxManager;
import com.mimelin.sdk.R;
import com.mimelin.sdk.controller.PaymentController;
import com.mimelin.sdk.utils.common.EventDispatcher;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PaymentWebFragment extends BaseFragment implements View.OnClickListener {

	private ImageView closeBtn;
	private WebView mWebView;
	private String loadingString;
	/** 支付流程是否已结束 */
	private boolean isFinish = false;
	/** 支付金额 */
	private int payMoney = 0;
	/**
	 * Set once in onCreateView to "1" or "2" from AccountManager readiness, then passed as the
	 * last argument of every reportPayFail call.
	 */
	private String shiwan;
	/**
	 * Kept non-null, including after the arguments are read, so the many wxH5.equals calls cannot
	 * throw.
	 */
	private String wxH5 = "";

	private String pref_way = "";
	private String p_type = "";
	private String channelType = "";
	private RxManager mRxManager;
	private isPaySuccessListener payListener;
	private isRefreshGold listener;
	
	

	public void setListener(isRefreshGold listener) {
		this.listener = listener;
	}

	public void setPayListener(isPaySuccessListener payListener) {
		this.payListener = payListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingString = getString(R.string.mimelin_payment_loading);
		mRxManager = new RxManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pps_activity_chargecenter_web, container, false);
		closeBtn = (ImageView) view.findViewById(R.id.chargecenter_close);
		closeBtn.setOnClickListener(this);
		closeBtn.setVisibility(View.GONE);

		mWebView = (WebView) view.findViewById(R.id.chargecenter_webview_web);
		mWebView.requestFocus();
		mWebView.requestFocusFromTouch();

		setWebView();
		// The caller must supply arguments; if getArguments() is null, this line throws.
		wxH5 = getArguments().getString("WECHATH5");
		if (TextUtils.isEmpty(wxH5)) {
			wxH5 = "";
		}
		payMoney = getArguments().getInt("money", 0);
		pref_way = getArguments().getString("pref_way");
		p_type = getArguments().getString("p_type");
		channelType = getArguments().getString("channelType");
 		String loadUrl = getArguments().getString("loadUrl");
		// Seeds the Referer value so the first intercepted request has one before any history
		// entry exists.
		lastUrl = loadUrl;
		mNormalController.showLoading(0, loadingString);
		// A start URL that is not http or https is never loaded, and the loading indicator shown
		// above stays up until onPause.
		if (URLUtil.isHttpUrl(loadUrl) || URLUtil.isHttpsUrl(loadUrl)) {
			mWebView.loadUrl(loadUrl);
		}
		if (AccountManager.getInstance().isReady()){
			shiwan = "1";
		}else{
			shiwan = "2";
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Dismisses the loading indicator whenever the fragment leaves the foreground, such as
			// when the external payment app opens.
			mNormalController.dimissLoading();
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mRxManager.clear();
	}

	String lastUrl = "";
	private boolean toWX = false;

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {

		// 不使用页面加载时使用缓存
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);

		// set disk caches
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);

		// set cookie
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Third-party cookie acceptance is set per WebView and exists only from Lollipop;
			// older versions have no such call.
			CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
		}

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The result of super is ignored and this method always returns true, so the
				// WebView loads only what this code passes to loadUrl itself.
				super.shouldOverrideUrlLoading(view, url);
				AppLog.info("WebView URL---" + url);
				if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
					String payoverUrl1 = SdkConfig.PAYMENT_HOST + "payover";
					String payoverUrl2 = SdkConfig.PAYMENT_HOST + "ver2/payover";
					String returnUrl1 = SdkConfig.PAYMENT_HOST + "payment/api/return_url";
					String returnUrl2 = SdkConfig.PAYMENT_HOST + "ver2/payment/api/return_url";
					// Matching is by prefix, e.g. PAYMENT_HOST + "payover?id=1" matches
					// payoverUrl1, so isFinish becomes true and closeActivity takes the success
					// path at once. Return URLs also set isFinish but keep the page open with the
					// close button shown, so the user leaves through the success path.
					if (url.startsWith(payoverUrl1) || url.startsWith(payoverUrl2)) {
						isFinish = true;
						closeActivity();
					} else if (url.startsWith(returnUrl1) || url.startsWith(returnUrl2)) {
						isFinish = true;
						closeBtn.setVisibility(View.VISIBLE);
						view.loadUrl(url);
					} else {

						if ("WECHAT_H5_MOBILE".equals(channelType)) {
							//显示关闭按钮
							closeBtn.setVisibility(View.VISIBLE);
							//如果是微信支付，拦截url，支付成功则关闭页面
							if(url.contains("pay/product/result") && url.contains("is_success=T") && url.contains("order_status=1")){
								//支付成功
								if(payListener!=null) {
									getActivity().finish();
									payListener.onPayVIPSuccess();
								}
							}
						} else {
							closeBtn.setVisibility(View.VISIBLE);
							if (toWX) {
								return true;
							}
						}

						if (wxH5.equals("WECHATH5")) {

							// Takes the newest history entry (index size - 1, e.g. 2 when there
							// are 3 entries) as the Referer for the next load.
							int count = view.copyBackForwardList().getSize();
							if (count >= 1
									&& view.copyBackForwardList() != null
									&& view.copyBackForwardList().getItemAtIndex(count - 1) != null) {
								lastUrl = view.copyBackForwardList().getItemAtIndex(count - 1).getUrl();
							}
							Map<String, String> extraHeaders = new HashMap<String, String>();
							extraHeaders.put("Referer", lastUrl);
							view.loadUrl(url, extraHeaders);
						} else {
							view.loadUrl(url);
						}

					}
				}

				// Checked separately from the http(s) branch, so custom-scheme URLs reach it. The
				// intent is started from the activity, so the result for request code 100 goes to
				// the activity, not to this fragment, and only while the activity is alive.
				if (wxH5.equals("WECHATH5") && url.startsWith("weixin://wap/pay?")) {
					toWX = true;
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					if (getActivity() != null && !getActivity().isFinishing()){
						getActivity().startActivityForResult(intent, 100);
					}
				}
				// Any URL that matches neither branch, such as another custom scheme, is consumed
				// and never loaded.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				try {
					mNormalController.dimissLoading();
					// Shows the close button so the user can leave an error page; a failure is
					// reported for every channel except "WECHAT_H5_MOBILE".
					closeBtn.setVisibility(View.VISIBLE);
					if (!"WECHAT_H5_MOBILE".equals(channelType)) {
						GameActionController.getInstance().reportPayFail(getActivity(), pref_way, p_type, "5", "payment web 404", shiwan);
					}
				} catch (Exception e) {
				}
			}

			// From API 21, requests whose URL contains the fixed payment host are fetched here
			// with lastUrl as Referer. A 2xx status gives the input stream, 401 gives no body, and
			// any other status gives the error stream. The response is built in all three cases
			// and always reaches the WebView as 200 text/html, so a 404 body is shown as a normal
			// page. Other URLs use the default, and an exception returns null so the WebView loads
			// the request itself.
			@TargetApi(21)
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

				WebResourceResponse response = null;

				try {
				if(request.getUrl().toString().contains("https://wx.tenpay.com")){
					URL url = URI.create(request.getUrl().toString()).toURL();
					HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setRequestProperty("Referer",lastUrl);
					InputStream inputStream = null;
					// 正常返回
					if (HttpURLConnection.HTTP_OK <= httpURLConnection.getResponseCode() && httpURLConnection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE) {
						inputStream = httpURLConnection.getInputStream();

					}
					// 需要授权
					else if (HttpURLConnection.HTTP_UNAUTHORIZED == httpURLConnection.getResponseCode()) {
						inputStream = null;
					}
					// 其他错误
					else
						inputStream = httpURLConnection.getErrorStream();
						response = new WebResourceResponse("text/html", "UTF-8", HttpURLConnection.HTTP_OK, "custom", new HashMap(), inputStream);
					}else{
						response = super.shouldInterceptRequest(view, request);
					}
				} catch (Exception e) {
				}
				return response;
			}

			// Overload for older API levels with the same host check and Referer, but the response
			// carries only a MIME type and encoding. A null URL or any exception falls back to the
			// default behaviour.
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

				WebResourceResponse response = null;

				try {
				if(url == null){
					response = super.shouldInterceptRequest(view,url);
				}else {
					if(url.contains("https://wx.tenpay.com")){
						URL urlTemp = URI.create(url).toURL();
						HttpURLConnection httpURLConnection = (HttpURLConnection) urlTemp.openConnection();
						httpURLConnection.setRequestProperty("Referer",lastUrl);
						InputStream inputStream = null;
						// 正常返回
						if (HttpURLConnection.HTTP_OK <= httpURLConnection.getResponseCode() && httpURLConnection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE) {
							inputStream = httpURLConnection.getInputStream();

						}
						// 需要授权
						else if (HttpURLConnection.HTTP_UNAUTHORIZED == httpURLConnection.getResponseCode()) {
							inputStream = null;
						}
						// 其他错误
						else
							inputStream = httpURLConnection.getErrorStream();
							response = new WebResourceResponse("text/html","UTF-8",inputStream);
					}else{
						response = super.shouldInterceptRequest(view,url);
					}
				}
				}catch (Exception e){
					e.printStackTrace();
					response = super.shouldInterceptRequest(view,url);
				}
				return response;
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// For example, progress 40 shows the loading indicator, except in the "WECHATH5"
				// flow, and progress 100 dismisses it in every flow.
				if (newProgress >= 0 && newProgress < 100) {
					if (!wxH5.equals("WECHATH5")) {
						try {
							if (mNormalController != null) {
								mNormalController.showLoading(0, loadingString);
							}
						} catch (Exception e) {
						}
					}

				} else {
					try {
						if (mNormalController != null) {
							mNormalController.dimissLoading();
						}
					} catch (Exception e) {
					}

				}

			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				// Returning true marks console messages as handled, which hides them outside debug
				// builds; in debug builds they pass to the default handler.
				return !SdkConfig.isDebug;
			}
		});

		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back is consumed on key down only. For "WECHAT_H5_MOBILE" it clears isFinish, so
				// closeActivity always shows the quit dialog, even after a success URL. Other
				// channels step back through history first and close only when there is no history
				// left.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if ("WECHAT_H5_MOBILE".equals(channelType)) {
							//H5支付，返回支付失败
							isFinish = false;
							closeActivity();
						}else{
							if (mWebView.canGoBack()) {
								mWebView.goBack();
							} else {
								closeActivity();
							}
						}
						return true; // 已处理
					}
				}
				return false;
			}
		});
	}

	/**
	 * 关闭页面
	 */
	private void closeActivity() {
		// With isFinish false the user must confirm through the quit dialog; otherwise the page
		// closes at once as a success.
		if (!isFinish) {
			PaymentController.getInstance().showQuitPaymentDialog(getActivity(), new PaymentController.DialogCallBack() {
				@Override
				public void onConfirm() {
					// Re-enables the close button that onClick disabled, so the dialog cannot be
					// opened twice while it is showing.
					closeBtn.setClickable(true);
					if (!"WECHAT_H5_MOBILE".equals(channelType)) {
						// The cancellation is reported and event 3 is dispatched with payMoney;
						// after finish, refreshGold runs and the "WECHATH5" flow posts
						// "payment_close_activity".
						GameActionController.getInstance().reportPayFail(getActivity(), pref_way, p_type, "5", "cancel pay", shiwan);
						EventDispatcher.getInstance().dispatch(3, payMoney);
					}
					getActivity().finish();
					if (listener!=null) {
						listener.refreshGold();
					}
					if(wxH5.equals("WECHATH5")){
						mRxManager.post("payment_close_activity", "");
					}
				}

				@Override
				public void onCancel() {
					closeBtn.setClickable(true);
				}
			});
		} else {
			if (!"WECHAT_H5_MOBILE".equals(channelType)) {
				// Success dispatches event 2 with payMoney, except for "WECHAT_H5_MOBILE", then
				// shows the toast and finishes; refreshGold is not called on this path.
				EventDispatcher.getInstance().dispatch(2, payMoney);
			}
			PaymentController.getInstance().showPaySuccessToast(getActivity());
			getActivity().finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chargecenter_close:
				// Disabled until a dialog callback re-enables it; on the success path it stays
				// disabled while the activity finishes.
				closeBtn.setClickable(false);
				closeActivity();
				break;
		}
	}
	/**
	 * Called after a cancelled payment is confirmed and the activity finishes.
	 */
	public interface isRefreshGold{
		void refreshGold();
	}

	/**
	 * onPayVIPSuccess is called only when a "WECHAT_H5_MOBILE" result URL shows success.
	 */
	public interface isPaySuccessListener{
		void onPayVIPSuccess();
		void onPayVIPFailed();
	}
}
