/*
 * Hosts a WebView that loads the "url" argument, with a loading view for retries, a back icon, and
 * image upload for HTML file inputs. ThirdLoginPresenter gets this fragment as its WebLoadingView
 * and reaches the WebView and loading view through the getters. When a page asks for a file,
 * myWebChromeClient stores the WebView's callback and opens an image picker. onActivityResult then
 * turns the picked Uri into a file Uri and hands it to that callback. API 21 and later use the
 * array callback uploadMessage; older releases use mUploadMessage.
 */
package com.mimelin.sdk.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.presenter.ImageUpLoadPathUtils;
import com.mimelin.sdk.presenter.ThirdLoginPresenter;
import com.mimelin.sdk.presenter.WebLoadingView;
import com.mimelin.sdk.activity.widget.LoadingView;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.GeneraryUsing;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SlidebarWebViewFragment extends Fragment implements LoadingView.LoadingPagerListener, WebLoadingView, View.OnClickListener {


    WebView mWebView;
    LoadingView mLoadingView;
    String url;
    String title;
    View view;
    /**
     * Built with this fragment before any view exists; initWebView is called only after findViews
     * has assigned the WebView.
     */
    private ThirdLoginPresenter thirdLoginPresenter = new ThirdLoginPresenter(this);

    /**
     * Request code for the image picker, matched again in onActivityResult.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending single-Uri callback for the older openFileChooser paths; null when no picker is
     * waiting.
     */
    public ValueCallback<Uri> mUploadMessage;
    private ImageView fansBack;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pps_costomer_layout, container, false);
        return view;
    }

    /**
     * Only "url" is stored, so fragments made here have a null title and their back icon always
     * leads to NineGridFragment.
     */
    public static SlidebarWebViewFragment newInstance(String url) {
        SlidebarWebViewFragment newFragment = new SlidebarWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before initWebView, because the presenter gets the WebView through getWebView.
        findViews(view);
        thirdLoginPresenter.initWebView();
        mWebView.getSettings().setAllowFileAccess(true);
        // Set after initWebView, so this client replaces any chrome client set there.
        mWebView.setWebChromeClient(new myWebChromeClient());
        GeneraryUsing.turnOffHardwareAccelerated(mWebView);
        Bundle args = getArguments();
        // Without arguments, url becomes an empty string and title becomes null.
        url = args != null ? args.getString("url") : "";
        title = args != null ? args.getString("title") : null;
        mWebView.loadUrl(url);
        mLoadingView.setLoadingPagerListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void findViews(View view) {
        mWebView = (WebView) view.findViewById(R.id.webview);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_layout);
        fansBack = (ImageView) view.findViewById(R.id.fans_back);
        fansBack.setOnClickListener(this);
    }

    @Override
    public void reload() {
        // Reloads the starting url from the arguments, not the page the user navigated to.
        mWebView.loadUrl(url);
    }

    @Override
    public LoadingView getLoadingView() {
        return mLoadingView;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fans_back:
                getActivity().finish();
                Bundle params = new Bundle();
                params.putBoolean("isShowTile", false);

                // The title "客服" (customer service opened from the user centre) sends the user back
                // to the home page at index 3; any other title goes to the nine-grid page.
                if (!TextUtils.isEmpty(title) && "客服".equals(title)) {
                    params.putString("index", "3");
                    MimeLinPagerSkipController.startSubFragment(getActivity(), new SlidebarHomeFragment(), params);
                } else {
                    MimeLinPagerSkipController.startSubFragment(getActivity(), new NineGridFragment(), params);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pending multi-Uri callback for onShowFileChooser on API 21 and later; null when no picker is
     * waiting.
     */
    public ValueCallback<Uri[]> uploadMessage;

    /**
     * Every path that finds a pending callback answers it and clears it, passing null on cancel or
     * failure. For example, a picked content Uri resolved by ImageUpLoadPathUtils to a filesystem
     * path becomes a file: Uri and is delivered as a one-element array on API 21 and later.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                // Returns early when no picker is pending on the callback this Android version
                // uses.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    if (null == uploadMessage) return;
                } else {
                    if (null == mUploadMessage) return;
                }
                Uri result = null;
                // -1 is Activity.RESULT_OK, so a cancelled picker or a missing intent counts as no
                // result.
                if (intent == null || resultCode != -1) {
                    result = null;
                } else {
                    result = intent.getData();
                }
                if (result == null) {
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    } else {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                } else {
                    Log.i("UPFILE", "onActivityResult" + result.toString());
                    // Converts the picked content Uri to a filesystem path; an empty path is
                    // treated like a cancel.
                    String path = ImageUpLoadPathUtils.getPath(getActivity(), result);
                    if (TextUtils.isEmpty(path)) {
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            uploadMessage.onReceiveValue(null);
                            uploadMessage = null;
                        } else {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                    } else {
                        result = Uri.fromFile(new File(path));
                        Log.i("UPFILE", "onActivityResult after parser uri:" + result.toString());
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            if (uploadMessage != null) {
                                uploadMessage.onReceiveValue(new Uri[]{result});
                            }
                        } else {
                            mUploadMessage.onReceiveValue(result);
                        }
                        // Both fields are cleared so a later picker starts with no leftover
                        // callback.
                        mUploadMessage = null;
                        uploadMessage = null;
                    }
                }
            }
        }
    }


    protected class myWebChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            mUploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            mUploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);
        }

        /**
         * Returning true tells the WebView that the callback will be answered later, in
         * onActivityResult.
         */
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessage = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);
            return true;
        }

    }

    /**
     * Returns true if the string has at least one character in U+4E00 to U+9FA5, so "abc中" gives
     * true and "abc" gives false. A null string throws.
     */
    public static boolean isContainChinese(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        return m.find();
    }
}
