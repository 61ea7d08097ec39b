package com.mimelin.sdk.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import com.mimelin.sdk.utils.common.CommonUtils2;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.GameDailog;
import com.mimelin.sdk.activity.widget.GeneraryUsing;
import com.mimelin.sdk.activity.widget.ProgressDialog;
import com.mimelin.sdk.presenter.SdkRequestParams;

/**
 * Shows the payment service page in a WebView, with a back button that pops the fragment stack and
 * a close button that finishes the activity after confirmation.
 */
public class PaymentServerFragment extends BaseFragment implements
		View.OnClickListener {

	private ImageButton close_btn;
	private Button back_btn;
	private WebView mWebView;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.payment_server, container, false);
		back_btn = (Button) view.findViewById(R.id.payment_server_back);
		close_btn = (ImageButton) view.findViewById(R.id.payment_server_close);
		mWebView = (WebView) view.findViewById(R.id.payment_server_webview);
		setWebView();
		// The page is loaded only when the check passes. Otherwise a network-invalid toast is
		// shown and the WebView stays blank.
		// With no network the page is never loaded and only a toast is shown; the back and close
		// buttons still work.
		if (CommonUtils2.isNetworkAvailable(getActivity())) {
			mWebView.loadUrl(SdkRequestParams.buildSignedParams(getActivity()));
		} else {
			GeneraryUsing.showToast(getActivity(),
					getString(R.string.mimelin_net_invalid));
		}
		back_btn.setOnClickListener(this);
		close_btn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payment_server_back:
			FragmentManager fm = getFragmentManager();
			// popBackStackImmediate pops synchronously; with an empty back stack the back button
			// does nothing.
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStackImmediate();
			}
			break;
		case R.id.payment_server_close:
			// Closing asks for confirmation first; only the dialog's confirm callback finishes the
			// activity.
			GeneraryUsing.createMimeLinDialog(getActivity(),
					getString(R.string.payment_dialog_exit_server), true,
					new GameDailog.MimeLinDialogListener() {

						@Override
						public void onclick() {
							getActivity().finish();
						}
					});
			break;
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		
		progressDialog = ProgressDialog.createDialog(getActivity(),R.layout.mimelin_loading_progress);
		// The user cannot cancel the dialog, so it stays up until progress reaches 100.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getString(R.string.mimelin_payment_loading));
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			// Every link is loaded inside this WebView instead of being handed to an external
			// browser.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this WebView instead of being handed to another app.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// The loading dialog stays up while progress is below 100 and is dismissed once it
				// reaches 100.
				if (progress >= 0 && progress < 100) {
					progressDialog.show();
				} else {
					if (progressDialog != null)
						progressDialog.dismiss();
				}

			}
		});
		//回退事件
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The Back key walks the WebView history first. It falls through to the activity
				// only when there is no page to go back to.
				// Only key-down is handled; with no page history it returns false, so the back key
				// falls through to the host.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK
						&& mWebView.canGoBack()) {
					mWebView.goBack();
					return true;
				}
				return false;
			}
		});
	}

}
