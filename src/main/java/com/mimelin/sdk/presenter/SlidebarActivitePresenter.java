/*
 * Fills a tab strip of up to three game activities from the static
 * SlideBarController.gameActivityList and loads the chosen activity's page into a WebView.
 * bindData sets the title and picks a one-, two- or three-tab layout by list size, hiding the tabs
 * and lines that are not used. Each show method loads its entry's page, adding the user's auth
 * cookie and the game id, and stores the entry's flag key. It then colours the chosen tab and its
 * line green and the others with the default colours. initWebView should run before a show method
 * so the loading, error and JavaScript-bridge handling apply to that load.
 */
package com.mimelin.sdk.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.utils.common.PrefsWrapper;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.R;
import com.mimelin.sdk.controller.SlideBarController;
import com.mimelin.sdk.utils.common.CommonUtils2;

/**
 * Presenter of slidebar activity module
 */
public class SlidebarActivitePresenter {

    /**
     * Supplies the tab text views, their underline and separator views, the title, the web view,
     * its loading view and the context.
     */
    private PayView view;

    public SlidebarActivitePresenter(PayView view) {
        this.view = view;
    }

    /**
     * Binds the activity data to the views
     */
    public void bindData() {
        // Any missing list, first entry or first-entry name, title or URL leaves every view
        // untouched. Only the first entry is checked here.
        if (SlideBarController.gameActivityList == null || SlideBarController.gameActivityList.size() == 0
                || SlideBarController.gameActivityList.get(0) == null
                || SlideBarController.gameActivityList.get(0).getName() == null
                || SlideBarController.gameActivityList.get(0).getTitle() == null
                || SlideBarController.gameActivityList.get(0).getUrl() == null || SlideBarController.gameActivityList == null) {
        }else{
            // The title always comes from the first entry when the strip is bound.
            view.getTitle().setText(SlideBarController.gameActivityList.get(0).getTitle());
            if (SlideBarController.gameActivityList.size() == 1) {
                bindOneActivity();
            } else if (SlideBarController.gameActivityList.size() == 2) {
                bindTwoActivities();
            } else if (SlideBarController.gameActivityList.size() == 3) {
                // A list of more than three entries matches none of these branches, so only the
                // title is set.
                bindThreeActivities();
            }
        }
    }

    /**
     * Bind data if the list of activities contains only 1
     * this method will also hide another two views
     */
    private void bindOneActivity() {
        // With one tab, its underline gets 8 dp on both sides and the other two tabs, their lines
        // and both separators are hidden.
        setHorizontalMargins(view.getLotteryLine());
        view.getLottery().setText(SlideBarController.gameActivityList.get(0).getName());
        view.getLimit().setVisibility(View.GONE);
        view.getLimitLine().setVisibility(View.GONE);
        view.getGift().setVisibility(View.GONE);
        view.getGiftLine().setVisibility(View.GONE);
        view.getLeftLine().setVisibility(View.GONE);
        view.getRightLine().setVisibility(View.GONE);
    }

    /**
     * Bind data if the list of activities contains only 2
     * this method will also hide the third activity views
     */
    private void bindTwoActivities() {
        // With two tabs, the last visible underline gets an 8 dp right margin and the third tab is
        // hidden. The left separator stays between the two tabs.
        setRightMargin(view.getLimitLine());
        view.getLottery().setText(SlideBarController.gameActivityList.get(0).getName());
        view.getLimit().setText(SlideBarController.gameActivityList.get(1).getName());
        view.getGift().setVisibility(View.GONE);
        view.getGiftLine().setVisibility(View.GONE);
        view.getRightLine().setVisibility(View.GONE);
    }

    /**
     * Bind data if the list of activities contains only 3
     */
    private void bindThreeActivities() {
        // With three tabs, only the last underline gets the right margin and every view stays
        // visible.
        setRightMargin(view.getGiftLine());
        view.getLottery().setText(SlideBarController.gameActivityList.get(0).getName());
        view.getLimit().setText(SlideBarController.gameActivityList.get(1).getName());
        view.getGift().setText(SlideBarController.gameActivityList.get(2).getName());
    }

    /**
     * Init the web view
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        // Every link is loaded inside this WebView; returning true stops the system from opening
        // it elsewhere.
        view.getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start, including link navigations, switches the loading view back to
                // its loading state.
                SlidebarActivitePresenter.this.view.getLoadingView().showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                SlidebarActivitePresenter.this.view.getLoadingView().showContent();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any reported load error replaces the page with the reload message.
                SlidebarActivitePresenter.this.view.getLoadingView().showReload(R.string.slidebar_getdata_fail_reload);
            }
        });

        // JavaScript must be on for pages to call the bridge object added below.
        view.getWebView().getSettings().setJavaScriptEnabled(true);
        // Exposes JsInterface to page scripts as the global object "Android".
        view.getWebView().addJavascriptInterface(new JsInterface(view.getActiviteContext()), "Android");
    }

    /**
     * Show the first activity page
     */
    public void showFirstActivity() {
        // Only a null list or entry is checked. An empty list makes get(0) throw
        // IndexOutOfBoundsException.
        if (SlideBarController.gameActivityList != null && SlideBarController.gameActivityList.get(0) != null) {
            if (SlideBarController.gameActivityList.get(0).getTitle() != null) {
                view.getTitle().setText(SlideBarController.gameActivityList.get(0).getTitle());
            }
            String url = SlideBarController.gameActivityList.get(0).getUrl();
            // Only http or https URLs are loaded. Other URLs skip the load, but the flag and tab
            // colours below are still applied.
            if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(url);
                stringBuilder.append("?&authcookie=");
                stringBuilder.append(AccountManager.getInstance().getUserSession().getAuthCookie());
                stringBuilder.append("&game_id=");
                stringBuilder.append(AppConfig.getInstance().getGameId());
                String newUrl = stringBuilder.toString();
                view.getWebView().loadUrl(newUrl);
            }
            // The flag key is stored whether or not the page was loaded.
            String flagKey = SlideBarController.gameActivityList.get(0).getFlagKey();
            if (!TextUtils.isEmpty(flagKey)) {
                PrefsWrapper.setFlag(view.getActiviteContext(), flagKey);
            }
        }
        // The recolouring runs even when the list is null, so the first tab is always shown as
        // selected.
        view.getLottery().setTextColor(view.getActiviteContext().getResources().getColor(R.color.payment_button_green));
        view.getLotteryLine().setBackgroundColor(view.getActiviteContext().getResources().getColor(R.color.payment_button_green));
        view.getLimit().setTextColor(view.getActiviteContext().getResources().getColor(R.color.game_login_title));
        view.getLimitLine().setBackgroundColor(view.getActiviteContext().getResources().getColor(R.color.slidebar_mimelin_white));
        view.getGift().setTextColor(view.getActiviteContext().getResources().getColor(R.color.game_login_title));
        view.getGiftLine().setBackgroundColor(view.getActiviteContext().getResources().getColor(R.color.slidebar_mimelin_white));
    }

    /**
     * Show the second activity page
     */
    public void showSecondActivity() {
        // Same steps as showFirstActivity for the second entry. The list must have at least two
        // entries or get(1) throws.
        if (SlideBarController.gameActivityList != null && SlideBarController.gameActivityList.get(1) != null) {
            if (SlideBarController.gameActivityList.get(1).getTitle() != null) {
                view.getTitle().setText(SlideBarController.gameActivityList.get(1).getTitle());
            }
            String url = SlideBarController.gameActivityList.get(1).getUrl();
            if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(url);
                stringBuilder.append("?&authcookie=");
                stringBuilder.append(AccountManager.getInstance().getUserSession().getAuthCookie());
                stringBuilder.append("&game_id=");
                stringBuilder.append(AppConfig.getInstance().getGameId());
                String newUrl = stringBuilder.toString();
                view.getWebView().loadUrl(newUrl);
            }
            String flagKey = SlideBarController.gameActivityList.get(1).getFlagKey();
            if (!TextUtils.isEmpty(flagKey)) {
                PrefsWrapper.setFlag(view.getActiviteContext(), flagKey);
            }
        }
        // Only the second tab and its line are green; the first and third return to the default
        // colours.
        view.getLottery().setTextColor(view.getActiviteContext().getResources().getColor(R.color.game_login_title));
        view.getLotteryLine().setBackgroundColor(view.getActiviteContext().getResources().getColor(R.color.slidebar_mimelin_white));
        view.getLimit().setTextColor(view.getActiviteContext().getResources().getColor(R.color.payment_button_green));
        view.getLimitLine().setBackgroundColor(view.getActiviteContext().getResources().getColor(R.color.payment_button_green));
        view.getGift().setTextColor(view.getActiviteContext().getResources().getColor(R.color.game_login_title));
        view.getGiftLine().setBackgroundColor(view.getActiviteContext().getResources().getColor(R.color.slidebar_mimelin_white));
    }

    /**
     * Show the third activity page
     */
    public void showThirdActivity() {
        // Same steps for the third entry. The list must have at least three entries or get(2)
        // throws.
        if (SlideBarController.gameActivityList != null && SlideBarController.gameActivityList.get(2) != null) {
            if (SlideBarController.gameActivityList.get(2).getTitle() != null) {
                view.getTitle().setText(SlideBarController.gameActivityList.get(2).getTitle());
            }
            String url = SlideBarController.gameActivityList.get(2).getUrl();
            if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(url);
                stringBuilder.append("?&authcookie=");
                stringBuilder.append(AccountManager.getInstance().getUserSession().getAuthCookie());
                stringBuilder.append("&game_id=");
                stringBuilder.append(AppConfig.getInstance().getGameId());
                String newUrl = stringBuilder.toString();
                view.getWebView().loadUrl(newUrl);
            }
            String flagKey = SlideBarController.gameActivityList.get(2).getFlagKey();
            if (!TextUtils.isEmpty(flagKey)) {
                PrefsWrapper.setFlag(view.getActiviteContext(), flagKey);
            }
        }
        // Only the third tab and its line are green.
        view.getLottery().setTextColor(view.getActiviteContext().getResources().getColor(R.color.game_login_title));
        view.getLotteryLine().setBackgroundColor(view.getActiviteContext().getResources().getColor(R.color.slidebar_mimelin_white));
        view.getLimit().setTextColor(view.getActiviteContext().getResources().getColor(R.color.game_login_title));
        view.getLimitLine().setBackgroundColor(view.getActiviteContext().getResources().getColor(R.color.slidebar_mimelin_white));
        view.getGift().setTextColor(view.getActiviteContext().getResources().getColor(R.color.payment_button_green));
        view.getGiftLine().setBackgroundColor(view.getActiviteContext().getResources().getColor(R.color.payment_button_green));
    }

    /**
     * To adjust the right margin of the line
     *
     * @param line An line instance
     */
    private void setRightMargin(View line) {
        // The line's parent must be a LinearLayout or this cast fails. setMargins replaces all
        // four margins, so left, top and bottom become 0.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) line.getLayoutParams();
        layoutParams.setMargins(0, 0, CommonUtils2.dpToPx(view.getActiviteContext(), 8f), 0);
        // The params are set again so the next layout pass applies the changed margins.
        line.setLayoutParams(layoutParams);
    }

    /**
     * To adjust the horizontal margins of the line
     *
     * @param line An line instance
     */
    private void setHorizontalMargins(View line) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) line.getLayoutParams();
        // The same 8 dp pixel value is used for the left and right margins, which centres the lone
        // tab's line.
        int margin = CommonUtils2.dpToPx(view.getActiviteContext(), 8f);
        layoutParams.setMargins(margin, 0, margin, 0);
        line.setLayoutParams(layoutParams);
    }

    /**
     * A JavaScript interface added to the web view
     */
    public class JsInterface {
        /**
         * Must be an Activity, because toGameCenter casts it to one.
         */
        private Context context;

        public JsInterface(Context context) {
            this.context = context;
        }

        /**
         * On Android 4.2 and later, only methods with this annotation can be called from page
         * JavaScript, and those calls run on a WebView background thread, not the UI thread.
         */
        @JavascriptInterface
        public void toGameCenter() {
            SlideBarController.getInstance().adDialogToGameCenter((Activity) context);
        }
    }
}
