/*
 * Shows one message as a floating bar at the top of an activity: a scrolling white-on-dark text
 * strip with a close icon, held in a PopupWindow. A single static instance is shared, and
 * getInstance builds a new one only when none exists or its activity is finishing. The constructor
 * builds the views through init, show() places the window, and dissmis() marks the message read,
 * drops the window and clears the static instance so the next getInstance starts fresh. Tapping
 * the text opens the message's URL in one of three ways picked by its open type, while
 * showToastMsg posts a stat off the UI thread and then shows the box for the current activity.
 */
package com.mimelin.sdk.activity.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.DataCallback;
import com.iqiyi.gamesdk.entity.Message2;
import com.iqiyi.gamesdk.stats.StatPoster;
import com.iqiyi.gamesdk.utils.file.ApkImageManager;
import com.iqiyi.gamesdk.utils.database.MessageGiftStore;
import com.mimelin.account.AppConfig;
import com.mimelin.account.AppContext;
import com.mimelin.sdk.data.MessageModel;
import com.mimelin.sdk.activity.fragment.SlidebarHomeFragment;
import com.mimelin.sdk.controller.MimeLinPagerSkipController;
import com.mimelin.sdk.controller.SlideBarController;
import com.mimelin.sdk.utils.common.CommonUtils2;

import org.json.JSONObject;

/**
 * 用于悬浮消息盒，以notification的样式显示
 */
public class FloatToastMsgBox {

    /**
     * Shared across callers; dissmis() resets it to null only when a window was still held.
     */
    private static FloatToastMsgBox mFloatToast;
    private PopupWindow remindwindow;

    // 跑马灯提示信息
    MarqueeTextView textInfo;
    private Activity mContext;

    RelativeLayout mtost;
    /**
     * Set true by show() and false by dissmis(); on a newly built instance it is still false, so
     * the constructor's check depends only on the message being non-null.
     */
    private boolean isShowMsg = false;
    /**
     * Width of the text strip in pixels, 70% of the display width; a 1080 px wide display gives
     * 756.
     */
    int displayWight;
    private Handler mHandler;

    public static final int OPEN_WEBVIEW = 1;
    public static final int OPEN_FORUM = 2; // 论坛
    public static final int OPEN_PUSH = 3; // push
    /**
     * Both this and mClickURL are overwritten from the message on every tap of the text.
     */
    public String mOpenType = "";
    public String mClickURL = "";
    private MessageModel mModel = new MessageModel();

    //浮动消息显示频率
    public static long showToastMsgTime = 60 * 60 * 1000;
    public static long showBoxMsgTime = 2 * 60 * 60 * 1000;
    public static long waitingTimeAfterCloseBoxMsg = 60 * 1000;
    public static int showBoxMsgNumOneDay = 4;
    
    private Message2 mMessageEntity;

    /**
     * If init throws, the exception is only printed and remindwindow stays null, which makes
     * show() return without doing anything.
     */
    private FloatToastMsgBox(Activity context, Message2 messageEntity) {
        mContext = context;
        mMessageEntity = messageEntity;
        if (mHandler == null) {
            mHandler = new Handler(mContext.getMainLooper());
        }

        if (!isShowMsg && messageEntity != null) {
            try {
                String title = messageEntity.getContent();
                init(title);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // 单例方式获取消息盒对象
    // A box whose activity has finished gives way to a new one.
    synchronized public static FloatToastMsgBox getInstance(Activity context, Message2 messageEntity) {
        // An instance whose activity is still alive is returned as is, ignoring the activity and
        // message passed in.
        if (mFloatToast == null || mFloatToast.mContext.isFinishing()) {
            mFloatToast = new FloatToastMsgBox(context, messageEntity);
        }
        return mFloatToast;
    }

    /**
     * 初始化消息盒
     * 
     * @param title
     */
    public void init(String title) {
        WindowManager inputWm = (WindowManager) mContext.getSystemService("window");
        // Heights are in dp; outside full screen, half of the resolveStatusBarHeight value is
        // added to both, so a value of 48 gives 64 and 49.
        int height = 40;
        int buttonheight = 25;
        if (!isFullScreen()) {
            height += CommonUtils2.resolveStatusBarHeight(0, mContext) / 2;
            buttonheight += CommonUtils2.resolveStatusBarHeight(0, mContext) / 2;
        }
        displayWight = (int) (inputWm.getDefaultDisplay().getWidth() * 0.7);
        // The container, and the popup built from it, are 8 dp wider than the text strip.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayWight + dip2px(8), dip2px(height));
        mtost = new RelativeLayout(mContext);
        mtost.setLayoutParams(layoutParams);
        // The strip is a fixed 32 dp high and pinned to the bottom-left, so any extra container
        // height sits empty above it.
        RelativeLayout.LayoutParams params_tostinfoA = new RelativeLayout.LayoutParams(displayWight, dip2px(32));
        params_tostinfoA.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params_tostinfoA.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        textInfo = new MarqueeTextView(mContext, displayWight - dip2px(20));
        textInfo.setSingleLine();
        textInfo.setGravity(Gravity.CENTER_VERTICAL);
        textInfo.setTextColor(Color.rgb(255, 255, 255));
        textInfo.setLayoutParams(params_tostinfoA);
        textInfo.setPadding(20, 0, 20, 0);
        textInfo.setFocusable(true);

        // Alpha 178 of 255 makes the black background about 70% opaque.
        textInfo.setBackgroundColor(Color.argb(178, 0, 0, 0));

        // The message content is parsed as HTML, so its markup is rendered rather than shown as
        // text.
        textInfo.setText(Html.fromHtml(title));
        textInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onTextInfoPressed();
            }
        });
        textInfo.Start();

        mtost.addView(textInfo);

        RelativeLayout.LayoutParams params_close = new RelativeLayout.LayoutParams(dip2px(25), dip2px(buttonheight));
        params_close.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params_close.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        if (!isFullScreen()) {
            // This shifts the close icon down by the same status-bar allowance that was added to
            // the heights.
            params_close.topMargin = CommonUtils2.resolveStatusBarHeight(0, mContext) / 2;
        }

        ImageView close = new ImageView(mContext);
        Drawable closeDraw = ApkImageManager.getInstance(mContext).getImageByName("slidebar_mimelin_close_msg");
        close.setImageDrawable(closeDraw);
        close.setLayoutParams(params_close);
        mtost.addView(close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dissmis();
            }
        });
        // Not focusable, so the activity keeps key input, but touchable so the text and close icon
        // get clicks.
        remindwindow = new PopupWindow(mtost, displayWight + dip2px(8), dip2px(height));
        remindwindow.setAnimationStyle(android.R.style.Animation);
        remindwindow.setTouchable(true);
        remindwindow.setFocusable(false);
        remindwindow.update();
    }

    private boolean isFullScreen() {
        // The flag is tested by bitmask, so other window flags don't affect the result.
        return (mContext.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    private void onTextInfoPressed() {

        // 获取其他类型跳转
        mClickURL = mMessageEntity.getOpenUrl();
        mOpenType = mMessageEntity.getOpenType();
    
        try {
            // With no URL the method returns here, before the click stat at the end is posted.
            if (TextUtils.isEmpty(mClickURL)) {
                return;
            }
            // A null or non-numeric open type makes Integer.valueOf throw; the catch swallows it,
            // and the click stat is still posted; for example "2" picks the forum branch.
            switch (Integer.valueOf(mOpenType)) {
            case OPEN_WEBVIEW:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(mClickURL);
                // The URL is handed to an activity found by the system, started as a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(content_url);
                mContext.startActivity(intent);
                break;
            case OPEN_FORUM:
                // 论坛类型
                Bundle bundle = new Bundle();
                bundle.putString("index", "14");
                if (!mClickURL.contains("http://") && !mClickURL.contains("https://")) {
                    mClickURL = "http://" + mClickURL;
                }
                // The user's auth cookie and the game id are added as query parameters before the
                // URL is opened in a sub-fragment.
                bundle.putString("url", mClickURL + "?&authcookie="
                        + AccountManager.getInstance().getUserSession().getAuthCookie()
                        + "&game_id="
                        + AppConfig.getInstance().getGameId());
                MimeLinPagerSkipController.startSubFragment(mContext, new SlidebarHomeFragment(), bundle);
                break;
            case OPEN_PUSH:
                SlideBarController.getInstance().launchPush(mContext, mClickURL);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        // 点击消息盒上报
        StatPoster.post(mContext, "position", "28");
    }

    public void setText(String text) {
        if (textInfo != null) {
            textInfo.setText(text);
        }
    }

    public void show() {
        try {
            // A finishing activity or a window that failed to build or was already dismissed makes
            // this a no-op, and so does a window already on screen.
            if (null == mContext || mContext.isFinishing() || remindwindow == null) {
                return;
            }
            if (remindwindow.isShowing()) {
                return;
            }
            isShowMsg = true;
            // The window is anchored to the decor view, centred at the top and 10 px down.
            remindwindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.TOP, 0, 10);

        } catch (Exception e) {
            e.printStackTrace();
        }
       
    }

    public void dissmis() {
        try {
            // The message is marked read on every call, even when the window was already
            // dismissed.
            markMessageRead(mMessageEntity);
            if (mContext != null && remindwindow != null) {
                remindwindow.dismiss();
                remindwindow = null;
                isShowMsg = false;
                // Clearing the static instance lets the next getInstance build a new box, since
                // this one no longer has a window.
                mFloatToast = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int dip2px(float dpValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // The 0.5 rounds to the nearest pixel; 40 dp at density 2.75 gives 110.5, cast down to
        // 110.
        return (int) (dpValue * scale + 0.5f);
    }

    public void showToastMsg() {
    
        // 初始化悬浮消息盒
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Without a current activity the result is false, and onPostExecute shows nothing.
                if (AppContext.currentActivity == null) {
                    return false;
                }
                try {
                    StatPoster.post(AppContext.currentActivity, "position", "24");
                } catch (Exception e) {
                    // A failed stat post still yields true, so the box is shown anyway.
                    return true;
                }
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result == null) {
                    return;
                }
                try {
                    if (mMessageEntity != null) {
                        if (result && AppContext.currentActivity != null && !AppContext.currentActivity.isFinishing()) {
                            AppContext.currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // getInstance may return an existing live instance rather than
                                    // this one, so the box shown can belong to a different
                                    // message.
                                    FloatToastMsgBox.getInstance(AppContext.currentActivity, mMessageEntity).show();

                                }
                            });

                            // 消息盒显示上报
                            StatPoster.post(mContext, "position", "31");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.execute();

    }
    
    private void markMessageRead(final Message2 message) {
        // Only on success are the message's flag and the local store updated; a failure leaves
        // both unread.
        mModel.markRead(mContext, message.getMsgId(), message.getPositionId(), new DataCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                message.setMarkRead("1");
                MessageGiftStore.getInstance(mContext).markAsRead(message.getMsgId(),
                        AppConfig.getInstance().getGameId(), message.getPositionId());
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

}
