/*
 * Shows a titled WebView page whose title and URL come from the fragment arguments, with
 * JavaScript on and the SDK version appended to the user agent. A WebViewClient toggles the
 * loading view and stops the timeout timer when a page finishes, and on SSL or load errors it
 * blanks the page and shows a not-found image that retries on tap. When the page asks for a file,
 * take() opens a chooser offering the gallery plus every camera app, and onActivityResult hands
 * the chosen or captured image back to whichever WebView callback is pending. On destroy the
 * WebView is torn down, a portrait lock set for login or pay flows is released, and a
 * resize_height event is posted.
 */
package com.mimelin.sdk.activity.fragment;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.gamesdk.stats.PingBackManager;
import com.iqiyi.gamesdk.utils.ui.KeyboardUtils;
import com.iqiyi.gamesdk.utils.rx.RxManager;
import com.iqiyi.gamesdk.utils.network.WebReqTimeoutHandler;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.AndroidResizeHeight;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TitleWebviewFragment extends BaseFragment implements View.OnClickListener,
        WebReqTimeoutHandler.Listener {

    /**
     * Request code shared by take() and the checks in onActivityResult and onActivityResultAboveL;
     * results carrying any other code are ignored.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    private ImageView ivBack;
    private TextView tvTitle;
    private View vLoading;
    private WebView webView;
    private String mUrl;
    private ImageView ivUrlNotFound;

    /**
     * Pending callback from an openFileChooser overload, while mUploadCallbackAboveL holds the one
     * from onShowFileChooser; each is set to null once a value is delivered, and onActivityResult
     * tries the Uri[] callback first.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Target file for a camera capture, replaced with a new timestamped path on every take(); a
     * length above zero later means a camera wrote into it.
     */
    private File mImageFile;

    private WebReqTimeoutHandler mWebReqTimeoutHandler = new WebReqTimeoutHandler();
    private boolean isFromLogin;// 是否是从登录界面进入的
    private boolean isFromPay;// 是否是从充值进入的
    private boolean isChangeOrientation;// 是否将H5页面限定为竖屏显示

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three flags default to false when there are no arguments or the keys are missing;
        // restoreOrientation reads them at destroy time.
        Bundle args = getArguments();
        if (args != null) {
            isFromLogin = args.getBoolean("isFromLogin", false);
            isFromPay = args.getBoolean("isFromPay", false);
            isChangeOrientation = args.getBoolean("isChangeOrientation2Portrait", false);
        }
        mWebReqTimeoutHandler.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Paired with the resize_height event that onDestroy posts through RxManager.
        AndroidResizeHeight.assistActivity(this);
        View view = inflater.inflate(R.layout.frag_title_webview, container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebReqTimeoutHandler.stop();
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.destroy();
        }
        restoreOrientation();
        // 通知AndroidResizeHeight去修改高度
        new RxManager().post("resize_height", "");
    }

    private void initData() {
        Bundle args = getArguments();
        // Without arguments the title is empty and the page URL is an empty string.
        tvTitle.setText(args != null ? args.getString("title") : "");
        mUrl = args != null ? args.getString("url") : "";
        // 在UA中增加应用及版本信息
        String userAgent = webView.getSettings().getUserAgentString();
        // The result reads like "<default UA>; GameApp/Gamesdk GamePlatform/2 GameVersion/<sdk
        // version>", with the version taken from PingBackManager.
        webView.getSettings().setUserAgentString(userAgent + "; GameApp/Gamesdk GamePlatform/2 GameVersion/"
                + PingBackManager.getSdkVersion());
        webView.loadUrl(mUrl);
        // onPageFinished and both error callbacks stop the timer; if none of them arrives first,
        // onTimeout blanks the page.
        mWebReqTimeoutHandler.start();
    }

    private void initView(View view) {
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ivUrlNotFound = (ImageView) view.findViewById(R.id.iv_url_not_found);
        if (KeyboardUtils.isLandscape(getActivity())) {
            ivUrlNotFound.setImageResource(R.drawable.icon_url_not_found_l);
        } else {
            ivUrlNotFound.setImageResource(R.drawable.icon_url_not_found_p);
        }
        vLoading = view.findViewById(R.id.layout_loading);
        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Also fires for the about:blank loads used after errors, and onPageFinished hides
                // the view again.
                vLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                vLoading.setVisibility(View.GONE);
                mWebReqTimeoutHandler.stop();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // The default WebViewClient handling cancels the request, so the page is not shown
                // over a bad certificate; the code then blanks the view and offers a retry.
                super.onReceivedSslError(view, handler, error);
                webView.loadUrl("about:blank");
                ivUrlNotFound.setVisibility(View.VISIBLE);
                mWebReqTimeoutHandler.stop();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // This is the older, deprecated error callback, which reports a failure as an int
                // code plus the failing URL string.
                super.onReceivedError(view, errorCode, description, failingUrl);
                webView.loadUrl("about:blank");
                ivUrlNotFound.setVisibility(View.VISIBLE);
                mWebReqTimeoutHandler.stop();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this code will call filePathCallback
                // itself, which happens in onActivityResultAboveL.
                mUploadCallbackAboveL = filePathCallback;
                take();
                return true;
            }

            // The openFileChooser overloads are not part of the public WebChromeClient API, hence
            // no @Override; older WebViews call them by name, and all three route through the same
            // take().
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMessage = valueCallback;
                take();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                mUploadMessage = valueCallback;
                take();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadMessage = valueCallback;
                take();
            }

            @Override
            public void onCloseWindow(WebView window) {
                // Runs when the page closes its own window, so a script calling window.close()
                // dismisses the fragment.
                dismissFragment();
                super.onCloseWindow(window);
            }
        });
        ivBack.setOnClickListener(this);
        ivUrlNotFound.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                KeyboardUtils.hideKeyboard(getActivity());
                // Dismissal waits 300 ms after the keyboard hide request, posted on ivBack's
                // handler.
                ivBack.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissFragment();
                    }
                }, 300);
                break;
            case R.id.iv_url_not_found:
                ivUrlNotFound.setVisibility(View.GONE);
                // Retry reloads the URL read in initData and restarts the timer.
                webView.loadUrl(mUrl);
                mWebReqTimeoutHandler.start();
                break;
        }
    }

    @Override
    public void onTimeout() {
        // Does not stop the timer; a retry tap calls start() again.
        webView.loadUrl("about:blank");
        ivUrlNotFound.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stops on foreign request codes and on results that arrive while neither file callback is
        // waiting.
        if (requestCode != FILECHOOSER_RESULTCODE || (mUploadMessage == null &&
                mUploadCallbackAboveL == null)) {
            return;
        }
        Uri result;
        // -1 is Activity.RESULT_OK; a cancelled chooser or a result with no Intent leaves result
        // null.
        if (data != null && resultCode == -1) {
            result = data.getData();
        } else {
            result = null;
        }
        if (mUploadCallbackAboveL != null) {
            // The Uri[] path is handled entirely by onActivityResultAboveL, which checks the
            // request code again.
            onActivityResultAboveL(requestCode, resultCode, data);
        } else if (mUploadMessage != null) {
            if (result != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else {
                // No Uri came back, so a non-empty mImageFile means a camera app saved a photo
                // there; File.length() is 0 for a file that does not exist.
                if (mImageFile.length() > 0) {
                    mUploadMessage.onReceiveValue(Uri.fromFile(mImageFile));
                } else {
                    // The callback is still invoked with null so the page's file request
                    // completes.
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == -1) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    // Multiple selections arrive as ClipData with one Uri per item; picking three
                    // images gives a three-element array.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A non-null data string replaces the ClipData array with a single Uri, so when
                // both are present only the data Uri is delivered.
                if (dataString != null) {
                    results = new Uri[]{ Uri.parse(dataString) };
                }
            } else {
                // RESULT_OK with no Intent is the camera case, where the photo went to mImageFile
                // through EXTRA_OUTPUT.
                if (mImageFile.length() > 0) {
                    results = new Uri[]{ Uri.fromFile(mImageFile) };
                }
            }
        }
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        } else {
            // Fallback for every path that left results null, including a cancelled result: the
            // captured file is delivered when it has content, otherwise null is delivered.
            if (mImageFile.length() > 0) {
                results = new Uri[]{ Uri.fromFile(mImageFile) };
            }
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }
    }

    private void take() {
        // Photos go to a GAMESDK folder under the shared Pictures directory, created on first use.
        File imageStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                , "GAMESDK");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        // The name has the form IMG_<current millis>.jpg, so each file request gets its own file.
        mImageFile = new File(imageStorageDir + File.separator + "IMG_"
                + String.valueOf(System.currentTimeMillis())
                + ".jpg");
        List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getActivity().getPackageManager();
        // One explicit intent is built for each activity that answers ACTION_IMAGE_CAPTURE.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            // Each camera app gets an explicit component plus EXTRA_OUTPUT, so the photo lands in
            // mImageFile rather than being returned in the intent. From Android 7 a file may only
            // reach another app as a content URI.
            intent.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(getActivity(), "com.mimelin.sdk.fileprovider", mImageFile)
                    : Uri.fromFile(mImageFile));
            cameraIntents.add(intent);
        }
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        // The gallery GET_CONTENT intent is the chooser's main target and the camera intents are
        // added as EXTRA_INITIAL_INTENTS, so one dialog lists both; the chooser title is empty.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
    }

    /**
     * 从登录,充值进入H5页面并被限定为竖屏时,关闭页面后恢复屏幕方向
     */
    private void restoreOrientation() {
        // Nothing can be unlocked without an attached activity.
        if (getActivity() == null) {
            return;
        }
        if ((isFromLogin || isFromPay)
                && isChangeOrientation) {
            KeyboardUtils.unlockOrientation(getActivity());
        }
    }
}
