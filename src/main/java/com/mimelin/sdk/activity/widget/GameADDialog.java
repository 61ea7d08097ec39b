/*
 * Ad popup that shows one image with a close icon. The caller sets the image URL and the jump
 * parameters first, and the image loads each time the dialog is shown. Tapping the image reports
 * the click and then either jumps straight to a module, game-center page or web page for url_type
 * 1 to 4, or fetches the sidebar menu and opens its activity page. The dialog cannot be cancelled
 * by the back key or by an outside touch, so only the close icon or a successful jump dismisses
 * it.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.report.GameActionController;
import com.iqiyi.gamesdk.utils.common.StringUtils2;
import com.iqiyigame.plugin.utils.GameLog;
import com.mimelin.sdk.R;
import com.mimelin.sdk.data.MenuConfig;
import com.mimelin.sdk.data.SidebarModel;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.controller.SlideBarController;
import com.mimelin.sdk.utils.common.DialogUtils;
import com.mimelin.sdk.utils.common.ImageLoader;
import com.mimelin.account.AppConfig;

/**
 * 游戏广告弹出框
 */
public class GameADDialog extends Dialog {

    private ImageView adImg;
    private ImageView closeImg;

    private String url;// 图片url
    /**
     * Cached activity-page URL; when empty, a tap triggers the sidebar menu fetch.
     */
    private String jumpURL;// 跳转的url
    private String url_type;// 跳转的类型
    private String target;// 跳转的详细页面
    /**
     * Page title passed along only for url_type 3.
     */
    private String title; //如果是网页

    private Context mContext;

    /**
     * Passed on only when url_type is "2" and target is "3".
     */
    private String qipu_id;// 跳转到游戏中心详情的参数

    public static boolean isFromADDialog = false;

    public GameADDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public GameADDialog(Context context) {
        super(context);
        mContext = context;
    }

    protected GameADDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
    }

    private void initDialog() {
        // Runs from onCreate, so the views exist only once the dialog is created; the setters only
        // store fields and can be called earlier.
        setContentView(R.layout.game_ad_dialog);

        adImg = (ImageView) findViewById(R.id.ad_image);

        closeImg = (ImageView) findViewById(R.id.ad_image_close);
        closeImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Quick repeat taps are ignored; the click is reported with the value "2" and the
                // current url_type.
                if (!StringUtils2.isFastDoubleClick()) {
                    GameActionController.getInstance().reportNoticeClick(getContext(), "2", url_type);
                    // Any other url_type, null included, goes to the menu-based activity page and
                    // leaves the dialog open until that load succeeds.
                    if ("1".equals(url_type) || "2".equals(url_type) || "3".equals(url_type) || "4".equals(url_type)) {
                        jumpToAnother();
                        dismiss();
                        return;
                    }
                    onImageClick();
                }

            }
        });

        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
              // The URL is carried to the loader through the view tag and read at show time, so it
              // must be set before show; the default drawable appears until the image loads.
              adImg.setTag(url);
                ImageLoader.getInstance(mContext).loadTaggedImage(adImg, R.drawable.iqiyi_game_default);
                GameActionController.getInstance().reportNoticeShow(getContext(), "2", url_type);
            }
        });

        // Turns off both the back key and outside touches.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setImageUrl(String url) {
        // Also written by setTypeAndTarget; whichever call comes last decides the image.
        this.url = url;
    }

    // type代表跳转类型 target 代表跳转的详细页面
    public void setTypeAndTarget(String url_string, String type_string, String target_string, String title_string,
            String qipu_id_string) {
        url = url_string;
        url_type = type_string;
        target = target_string;
        title = title_string;
        qipu_id = qipu_id_string;

    }

    private void jumpToAnother() {
        if ("1".equals(url_type)) {// 跳转到指定模块
            // Target is parsed with Integer.valueOf; a non-numeric target throws out of the click
            // handler before the dialog is dismissed.
            SlideBarController.getInstance().adDialogToFragment((Activity) mContext, Integer.valueOf(target));
        } else if ("2".equals(url_type)) {// 跳转到游戏中心
            // Only targets "1" to "3" do anything; any other target still lets the caller dismiss
            // the dialog.
            if ("1".equals(target)) {// 游戏dialog-->游戏中心
                SlideBarController.getInstance().adDialogToGameCenter((Activity) mContext);
            } else if ("2".equals(target)) {// 游戏dialog-->游戏中心-->游戏礼包
                SlideBarController.getInstance().adDialogToGameCenterGift((Activity) mContext);
            } else if ("3".equals(target)) {// 游戏dialog-->游戏中心详情
                SlideBarController.getInstance().adDialogToGameCenterDetail((Activity) mContext, qipu_id);
            }
        } else if ("3".equals(url_type)) {// 游戏dialog-->外部连接-->fragment
            // 外部连接 target 是内嵌网页
            if (TextUtils.isEmpty(target)) {
                // An empty target only logs a warning, yet the click handler still dismisses the
                // dialog.
                GameLog.log_w("target url is invalid");
            } else {
                Bundle bundle = new Bundle();
                // Opens the URL in the embedded page, marked as coming from this dialog (whereFrom
                // 1, index "16") and titled with the stored title.
                bundle.putInt("whereFrom", 1);
                bundle.putString("index", "16");
                bundle.putString("url", target);
                bundle.putString("title", title);
                SlideBarController.getInstance().adDialogToInternalWeb((Activity) mContext, bundle);
            }
        } else if ("4".equals(url_type)) {// 游戏dialog-->外部连接-->自带浏览器

            if (TextUtils.isEmpty(target)) {
                GameLog.log_w("target url is invalid");
            } else {
                SlideBarController.getInstance().adDialogURLDefaultBrowser((Activity) mContext, target);
            }

        }
    }

    private void onImageClick() {
        // 点击了广告弹出框---》活动中心，需要网络请求，获取到链接
        final ProgressDialog progressDialog = new ProgressDialog(mContext, R.style.WhiteBGDialogTheme);
        progressDialog.setMessage("正在加载...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        if (StringUtils2.isEmpty(jumpURL)) {
            // 加载菜单栏的相关信息
            SidebarModel.fetchSidebarMenu(mContext, AppConfig.getInstance().getGameId(),
                    new SidebarModel.Callback<Boolean>() {

                        @Override
                        public void onSuccess(Boolean errorCode) {
                            try {
                                progressDialog.dismiss();
                                Bundle bundle = new Bundle();
                                bundle.putString("index", "16");
                                // After a successful fetch, the URL is read back from the locally
                                // stored menu rather than from the callback's value.
                                jumpURL = getURlFromLocal();
                                if (StringUtils2.isEmpty(jumpURL)) {
                                    // With no activity entry, a "no activity" toast is shown and
                                    // the ad dialog stays open.
                                    DialogUtils.showToast(mContext, "目前暂无活动,敬请期待!");
                                } else {
                                    // The auth cookie and game id are joined with "&", so the
                                    // stored URL is taken to already hold a query string.
                                    bundle.putString("url", jumpURL + "&authcookie="
                                            + AccountManager.getInstance().getUserSession().getAuthCookie() + "&game_id="
                                            + AppConfig.getInstance().getGameId());
                                    MimeLinPagerSkipController.startSubFragment(mContext, new SlidebarHomeFragment(),
                                            bundle);

                                    dismiss();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            progressDialog.dismiss();
                            // On a failed fetch the loading dialog closes, a network-error toast
                            // is shown, and the ad stays open.
                            DialogUtils.showToast(mContext, "网络不稳定，加载失败");

                        }
                    });
        }
    }

    // 从本地存储中获取url
    private String getURlFromLocal() {
        // Scans the menu for an item named "活动", ignoring case; the last match wins, and "" comes
        // back when the config or its item list is missing or empty.
        String result = "";

        MenuConfig menuConfig = SlideBarController.getInstance().getSlidebarUpgradeInfoFromLocal(mContext);
        if (menuConfig != null && menuConfig.getMenuItems() != null && menuConfig.getMenuItems().size() > 0) {
            for (MenuConfig.MenuItem menuItem : menuConfig.getMenuItems()) {
                if (menuItem.getName().equalsIgnoreCase("活动")) {
                    result = menuItem.getUrl();
                }
            }
        }
        return result;
    }

}
