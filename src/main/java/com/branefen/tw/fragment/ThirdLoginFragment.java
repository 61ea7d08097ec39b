/*
 * Hosts a third-party login page in a WebView built at runtime, then turns what that page returns
 * into a signed-in session. onCreateView picks the page from the "loginType" argument (11 takes
 * the Facebook route) and wires the clients in setWebView. Success comes back one of two ways:
 * onPageFinished reads a cookie at the OAuth callback, or the JavaScript bridge hands over page
 * text. Both go through UserController, and WebView work is routed through loginHandler. Success
 * finishes this activity and UserActivity; failure pops this fragment or finishes the activity.
 */
package com.branefen.tw.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.branefen.tw.activity.UserActivity;
import com.mimelin.sdk.activity.widget.LoadingDialog;
import com.iqiyi.gamesdk.listener.UserControllerListener;
import com.iqiyi.gamesdk.user.UserController;
import com.iqiyi.gamesdk.utils.network.HttpProxy;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginFragment extends Fragment {
	private WebView mWebView;
	private View loading;
	/**
	 * Static, so whichever code set it last decides the context for WebViews built on API 24 and
	 * above.
	 */
	public static Activity mContext;
	private int loginType = -1;
	private LoadingDialog loadingDialog;
	private String loadingString = "";
	private RelativeLayout layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		loginType = getArguments().getInt("loginType");
		loadingString = getString(R.string.mimelin_dialog_loading);
		// 将系统 WebViewGoogle.apk 追加到共享库列表

		String[] oldLibraries = getActivity().getApplication().getApplicationInfo().sharedLibraryFiles;
		// One slot longer than the existing list, or a single slot when the list is null; with 2
		// existing entries the array has 3 and the new path lands at index 2.
		String[] sharedLibraries = new String[(oldLibraries != null ? oldLibraries.length : 0) + 1];
		if (oldLibraries != null) {
			System.arraycopy(oldLibraries, 0, sharedLibraries, 0, oldLibraries.length);
		}
		sharedLibraries[sharedLibraries.length - 1] = "/system/app/WebViewGoogle/WebViewGoogle.apk";
		getActivity().getApplication().getApplicationInfo().sharedLibraryFiles = sharedLibraries;
		View rootView = inflater.inflate(R.layout.thirdlogin_fragment, container, false);
		if(Build.VERSION.SDK_INT >= 24) {
			//7.0以上
			if(mContext != null){
				// On API 24 and above the static mContext is preferred when set; otherwise, and
				// always below 24, the host activity is used.
				mWebView = new WebView(mContext);
			}else{
				mWebView = new WebView(getActivity());
			}
		}else{
			//7.0以下
			mWebView = new WebView(getActivity());
		}
		layout = (RelativeLayout) rootView.findViewById(R.id.third_layout);
		layout.addView(mWebView);
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				try {

					// Returns true so every long press is consumed; the activity is finished only
					// if this resource lookup yields null, and any exception is ignored.
					if ((getActivity().getResources() == null) || (getActivity().getResources().getAssets()==null)
							||(getActivity().getResources().openRawResourceFd(51052544) == null)){
						getActivity().finish();
					}
				} catch (Exception e1) {

				}
				return true;
			}
		});
		mWebView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mWebView.setFocusable(false);
			}
		});
		mWebView.setLongClickable(false);
		mWebView.setClickable(false);
		loading = rootView.findViewById(R.id.thirdlogin_web_loading);
		// Clearing cookies before the first load means any P00001 cookie read at the callback was
		// set during this login.
		CookieManager.getInstance().removeAllCookie();
		setWebView();
		String url = "";
		/**
		 *  loginType 11 为 Facebook 登录
		 */
		if (loginType == 11) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("agenttype", SdkConfig.AGENT_TYPE);
			params.put("device_id", DeviceInfo.getDeviceId(getActivity()));
			params.put("ptid", SdkConfig.platformId);
			params.put("isapp", "1");

			url = HttpProxy.getUrlWithQueryString(
					SdkConfig.PASSPORT_PAGE_HOST + "apis/thirdparty/facebook_login.action", params, "UTF-8");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", String.valueOf(loginType));
			params.put("isiframe", "0");
			params.put("isapp", "1");
			params.put("agenttype", SdkConfig.AGENT_TYPE);
			url = HttpProxy.getUrlWithQueryString(SdkConfig.getInstance().getMobileLoginUrl(), params, "UTF-8");
		}
		mWebView.loadUrl(url);
		// setOnKeyListener keeps a single listener, so this replaces the back-key listener set in
		// setWebView; returning false leaves every key to default handling.
		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				return false;
			}
		});
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mWebView != null) {
				mWebView.removeAllViews();
				// Child views are removed before destroy; exceptions here are swallowed so
				// teardown always finishes.
				mWebView.destroy();
			}
		} catch (Exception e) {

		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				// Cancelling stops loading on any certificate error instead of continuing.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				if (loginType == 11) {
					// If no P00001 part is found, msg.what stays at its default 0, and the handler
					// blanks the page instead of logging in.
					if (url.startsWith(SdkConfig.OAUTH_CALLBACK_URL)) {
						Message msg = new Message();
						CookieManager cookieManager = CookieManager.getInstance();
						String cookieString = cookieManager.getCookie(url);
						String[] strings = cookieString.split(";");
						String authcookie = "";
						for (int i = 0; i < strings.length; i++) {
							if (strings[i].contains("P00001")) {
								// "P00001=" is 7 characters, so " P00001=abc" trims to
								// "P00001=abc" and substring(7) leaves "abc"; if several parts
								// match, the last one wins.
								authcookie = strings[i].trim().substring(7);
								msg.what = 2;
								msg.obj = authcookie;
							}
						}
						loginHandler.sendMessage(msg);
					}
				}
				// Runs on every finished page and passes the body HTML to showSource, which acts
				// only when that HTML parses as JSON.
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('body')[0].innerHTML);");
				super.onPageFinished(view, url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				super.onProgressChanged(view, newProgress);
				if ((newProgress >= 0) && (newProgress < 100)) {
					loading.setVisibility(View.VISIBLE);
				} else {
					loading.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(view.getUrl())
							&& view.getUrl().contains(SdkConfig.PASSPORT_PAGE_HOST + "apis/thirdparty/facebook_callback.action")) {
						mWebView.setVisibility(View.GONE);
						loading.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				boolean hasBack = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {

						mWebView.goBack(); // goBack() 表示返回webView的上一页面
						hasBack = true;
					}
				}
				return hasBack;
			}
		});
	}

	/**
	 * 0：清空页面；2：用 authcookie 登录
	 */
	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// 0 replaces the page with an empty document; 2 logs in with the authcookie in
			// msg.obj.
			if (msg.what == 0) {
				String html = "<html><head/><body/></html>";
				mWebView.loadData(html, "text/html", "utf-8");
			} else if (msg.what == 2) {
				if (getActivity() == null) {
					return;
				}
				synchronized (getActivity()) {
					// The flag, checked under the activity's lock, lets only one authcookie login
					// run until onSuccess or onFail clears it.
					if (isLoading == true) {
						return;
					} else {
						isLoading = true;
					}

					String authcookie = (String) msg.obj;
					showLoadingDialog(0, loadingString);
					UserController.getInstance().loginByAuthcookie(getActivity(), loginType, authcookie,
							new UserControllerListener<Boolean>() {
								@Override
								public void onSuccess(Boolean aBoolean) {

									isLoading = false;
									dismissLoadingDialog();
									getActivity().finish();
									// Both the host activity and UserActivity.instance are
									// finished, so that static must be set by then.
									UserActivity.instance.finish();
								}

								@Override
								public void onFail(String msg) {

									isLoading = false;
									dismissLoadingDialog();
									dismissFragment();
									if (TextUtils.isEmpty(msg)) {
										GeneraryUsing.showToast(getActivity(),
												getString(R.string.mimelin_login_failed));
									} else {
										GeneraryUsing.showToast(getActivity(), msg);
									}

								}
							});
				}
			}
		}
	};
	/**
	 * Set only by message 2 and cleared only by the login callbacks.
	 */
	private boolean isLoading = false;

	class InJavaScriptLocalObj {

		@JavascriptInterface
		public void showSource(String html) {

			try {
				// Bodies that are not JSON throw and are ignored, so ordinary pages pass through
				// silently.
				JSONObject json = new JSONObject(html);
				UserController.getInstance().dealThirdLoginResult(getActivity(), loginType, json,
						new UserControllerListener<Boolean>() {
							@Override
							public void onSuccess(Boolean aBoolean) {

								getActivity().finish();
								UserActivity.instance.finish();
							}

							@Override
							public void onFail(String msg) {

								dismissFragment();
								GeneraryUsing.showToast(getActivity(), msg);
							}
						});
				// The page is blanked through loginHandler rather than here, since bridge methods
				// are not called on the thread loginHandler runs on.
				loginHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
			}
		}
	}

	private void showLoadingDialog(final int type, String msg) {

		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog();
		}
		loadingDialog.setLoadingMessage(msg);
		// A dialog already showing is dismissed and shown again so the new message appears.
		if (!loadingDialog.isAdded()) {
			if (getActivity() != null) {
				loadingDialog.show(getActivity().getSupportFragmentManager(), "loading");
			}
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			loadingDialog.setLoadingMessage(msg);
			if (getActivity() != null) {
				loadingDialog.show(getActivity().getSupportFragmentManager(), "loading");
			}

		}
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void dismissFragment() {
		try {
			if (getActivity() == null) {
				return;
			}
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			if (fragmentManager == null) {
				return;
			}
			// With no back stack the whole activity is finished; otherwise only the top entry is
			// popped, synchronously.
			if (fragmentManager.getBackStackEntryCount() == 0) {
				getActivity().finish();
			} else {
				fragmentManager.popBackStackImmediate();
			}
		} catch (Exception e) {
		}
	}
}
