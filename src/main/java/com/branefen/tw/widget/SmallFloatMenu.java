/*
 * Manages a draggable floating button, drawn in a PopupWindow over the current Activity, plus a
 * BottomFloatButton target that removes it. Almost all state is static, so one instance serves one
 * Activity, and getInstance rebuilds it when SlidebarGlobleData.context changes. showpopwindow
 * registers for red-point events and, after 100 ms, creates or re-shows the button. Its touch
 * listener drags it, treats short moves as taps that open NineGridFragment, and removes it when it
 * is dropped on the bottom target. hideHandler fires 3 s after the last interaction and parks the
 * button at the screen edge with a hide icon.
 */
package com.branefen.tw.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.branefen.tw.controller.MimeLinPagerSkipController;
import com.branefen.tw.fragment.NineGridFragment;
import com.branefen.tw.polling.PollingHandler;
import com.iqiyi.gamesdk.controller.SlidebarRedPointController;
import com.iqiyi.gamesdk.listener.RedPointListener;
import com.iqiyi.gamesdk.log.LogUtil;
import com.iqiyi.gamesdk.utils.database.DBController;
import com.iqiyi.gamesdk.utils.file.ApkImageManager;
import com.mimelin.library.model.GameInfoModel;
import com.mimelin.library.model.SlidebarGlobleData;
import com.mimelin.sdk.utils.common.JianToFan;
import com.mimelin.sdk.utils.common.PrefUtil;

import java.lang.reflect.Field;

public class SmallFloatMenu implements RedPointListener {
    /**
     * Shared by all instances. While it is null, the next delayed show calls createPopu to build
     * the button.
     */
    static ImageButton floatmenu;
    static PopupWindow remindwindow;
    String TAG = SmallFloatMenu.class.getSimpleName();
    static Dialog dlg;
    static SmallFloatMenu mSmallFloatMenu;
    static Activity context;
    /**
     * Set by hideHandler and cleared on touch-down. updateMenuIcon uses it to choose between the
     * edge icons and the normal icon.
     */
    private static boolean isFloatMenuHide = false;
    /**
     * Delay in milliseconds before hideHandler parks the button. Every call to hidefloatMenu
     * restarts this countdown.
     */
    public static final int hideRabbitTime = 3 * 1000;
    static BottomFloatButton mBottomFloatButton;
    static PrefUtil prefUtil;
    /**
     * Prefixed with the game id so each game keeps its own position. The keys are read in the
     * constructor, written on ACTION_UP and removed when the button is dropped on the bottom
     * target.
     */
    static String x_key = GameInfoModel.getInstance().getGameId() + "smallFloatLocation_x";
    static String y_key = GameInfoModel.getInstance().getGameId() + "smallFloatLocation_y";
    /**
     * Set when the button is dropped on the bottom target, and while it is true showpopwindow
     * shows nothing. It is cleared by the constructor and by onListener when a gift or message
     * flag is set.
     */
    static boolean isNoShow = false;

    /** 不同尺寸的设备中，设备尺寸 */
    float displayHeight, displayWight;

    @SuppressLint("NewApi")
    public SmallFloatMenu(Activity mcontext) {

        // Every new instance replaces the shared bottom target.
        mBottomFloatButton = new BottomFloatButton(mcontext);

        // Dismisses the previous Activity's popup and clears the references, so the next show
        // builds a fresh button for the new Activity. createPopu only builds when remindwindow is
        // null.
        if (floatmenu != null && context != null) {
            // 关闭旧的悬浮窗
            try {
                remindwindow.dismiss();
                floatmenu = null;
                remindwindow = null;
            } catch (Exception e) {
            }
        }
        isNoShow = false;
        if (!JianToFan.isFanTi(mcontext)) {
            // Posts a delayed empty message to PollingHandler after 3 s, but only below API 14 and
            // only when JianToFan.isFanTi returns false.
            if (Build.VERSION.SDK_INT < 14)
                PollingHandler.getInstance(mcontext).sendEmptyMessageDelayed(0, 3 * 1000);
        }
        prefUtil = new PrefUtil(mcontext);
        // Restores the last saved position, defaulting to x 0 and y 100. The x value only decides
        // the side, through isLeft.
        xInScreen = prefUtil.getInt(x_key, 0);
        yInScreen = prefUtil.getInt(y_key, 100);
    }

    @SuppressLint("NewApi")
    public static SmallFloatMenu getInstance(Activity mcontext) {
        // The instance is built for SlidebarGlobleData.context and rebuilt only when that differs
        // from the cached context, so repeated calls within one Activity return the same object.
        if (context != SlidebarGlobleData.context)
            mSmallFloatMenu = new SmallFloatMenu(SlidebarGlobleData.context);//每次都更新context
        context = SlidebarGlobleData.context;
        return mSmallFloatMenu;
    }

    @SuppressLint("NewApi")
    public void showpopwindow() {
        // Registers for red-point events so that onListener can refresh the icon. hidePopWindow
        // removes the registration.
        SlidebarRedPointController.getInstance().addListener(this);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {


            @Override
            public void run() {

                // Skips the show when the button was removed by the user or is already on screen.
                if (isNoShow || (remindwindow != null && remindwindow.isShowing() && floatmenu != null && floatmenu.isShown()))
                    return;
                if (mBottomFloatButton != null) {
                    if (!context.isFinishing())
                        mBottomFloatButton.addToWindow();
                    else
                        LogUtil.d("SmallFloatMenu", "context.isFinishing = " + context.isFinishing());
                }
                // The first show builds the button. Later shows place the existing popup at the
                // saved y, with x snapped to the current side.
                if (floatmenu == null) {
                    if (!context.isFinishing())
                        createPopu();
                } else {
                    try {
                        if (!context.isFinishing())
                            remindwindow.showAtLocation(context.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, getSmallFloatMenuX(), (int) yInScreen);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                hidefloatMenu();
            }
        }, 100);

    }

    /**
     * Each step sits in its own try block, so a failure in one does not skip the others. isNoShow
     * is left unchanged, so a later showpopwindow can bring the button back.
     */
    public static void hidePopWindow() {
        SlidebarRedPointController.getInstance().removeListener(mSmallFloatMenu);
        try {
            if (remindwindow != null && remindwindow.isShowing()) {
                remindwindow.dismiss();
            }
        } catch (Exception e) {
        }
        try {
            if (mBottomFloatButton != null)
                mBottomFloatButton.removeFromWindow();
        } catch (Exception e) {
        }
        try {
            if (dlg != null && dlg.isShowing())
                dlg.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Last known button position in screen pixels, with y measured below the status bar. It is
     * shared across instances and persisted on touch-up.
     */
    private static float xInScreen;
    private static float yInScreen;

    /**
     * Raw position at touch-down. The drag and tap distances are measured from this point.
     */
    private float xDownInScreen;
    private float yDownInScreen;

    /**
     * Finger offset inside the button. It is subtracted on move so the button does not jump under
     * the finger.
     */
    private float xInView;
    private float yInView;

    /**
     * 创建悬浮按钮
     */

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void createPopu() {
        if (remindwindow == null) {
            try {
                WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);


                // Half the screen height, used as the vertical centre on first creation.
                displayHeight = mWindowManager.getDefaultDisplay().getHeight() / 2.0f;

                // 获取整个屏幕的宽度
                displayWight = mWindowManager.getDefaultDisplay().getWidth();
                floatmenu = new ImageButton(context);
                if (Build.VERSION.SDK_INT >= 16) {
                    floatmenu.setScaleType(ImageView.ScaleType.FIT_XY);
                    floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_menu_icon.png"));
                    floatmenu.setBackground(null);
                } else {
                    floatmenu.setScaleType(ImageView.ScaleType.FIT_XY);
                    floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_menu_icon.png"));
                    floatmenu.setBackgroundDrawable(null);
                }
                floatmenu.setPadding(0, 0, 0, 0);
                // A 45 dp square popup. At density 3 this is 135 px.
                remindwindow = new PopupWindow(floatmenu, dip2px(context,45), dip2px(context,45));
                remindwindow.setAnimationStyle(android.R.anim.slide_in_left);
                remindwindow.setTouchable(true);
                remindwindow.setFocusable(false);
                remindwindow.update();
                // On first creation the button is centred vertically, and the saved y is ignored.
                // For example, at 1920 px high and density 3: 960 - 135/2 = 960 - 67 = 893.
                remindwindow.showAtLocation(context.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, getSmallFloatMenuX(), (int) displayHeight - dip2px(context,45) / 2);
                yInScreen = displayHeight - dip2px(context,45) / 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                floatmenu.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Stays true while a finger is down, which stops hideHandler from parking
                        // the button mid-gesture.
                        isTouching = true;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Cancels the pending auto-hide and restores the full icon, even
                                // if the button was parked.
                                hideHandler.removeMessages(1);
                                isFloatMenuHide = false;
                                floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_menu_icon.png"));
                                xInView = event.getX();
                                yInView = event.getY();
                                xDownInScreen = event.getRawX();
                                // The status bar height is subtracted so that y matches the
                                // popup's window coordinates.
                                yDownInScreen = event.getRawY() - getStatusBarHeight();
                                xInScreen = event.getRawX();
                                yInScreen = event.getRawY() - getStatusBarHeight();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                float xInScreen_tmp = event.getRawX();
                                float yInScreen_tmp = event.getRawY() - getStatusBarHeight();
                                float x_abs1 = Math.abs(xDownInScreen - xInScreen_tmp);
                                float y_abs1 = Math.abs(yDownInScreen - yInScreen_tmp);
                                // Movement within a 20 px radius is ignored as jitter. For
                                // example, going from (100, 500) to (112, 516) is exactly 20 px,
                                // so the button stays put.
                                if (Math.sqrt(x_abs1 * x_abs1 + y_abs1 * y_abs1) > 20) {
                                    xInScreen = xInScreen_tmp;
                                    yInScreen = yInScreen_tmp;
                                    // 手指移动的时候更新小悬浮窗的位置
                                    remindwindow.update((int) (xInScreen - xInView), (int) yInScreen, -1, -1);
                                    mBottomFloatButton.show();
                                }
                                // Animates the bottom target while the finger is inside its
                                // x_1..x_2 and y_1..y_2 bounds.
                                if (xInScreen_tmp > mBottomFloatButton.x_1 && xInScreen_tmp < mBottomFloatButton.x_2 && yInScreen_tmp > mBottomFloatButton.y_1 && yInScreen_tmp < mBottomFloatButton.y_2)
                                    mBottomFloatButton.setAnimation();
                                else
                                    mBottomFloatButton.closeAnimation();

                                break;
                            // 当手指松开的时候，同样需要进行边缘检测
                            case MotionEvent.ACTION_UP:
                                isTouching = false;
                                // The position is saved on every release, taps included.
                                prefUtil.saveInt(x_key, (int) xInScreen);
                                prefUtil.saveInt(y_key, (int) yInScreen);
                                float xInScreen_tmp_up = event.getRawX();
                                float yInScreen_tmp_up = event.getRawY() - getStatusBarHeight();
                                float x_abs1_up = Math.abs(xDownInScreen - xInScreen_tmp_up);
                                float y_abs1_up = Math.abs(yDownInScreen - yInScreen_tmp_up);
                                // A total displacement under 30 px counts as a tap. Otherwise, a
                                // drop inside the target's bounds removes the button, and any
                                // other drop snaps it to the nearer side.
                                if (Math.sqrt(x_abs1_up * x_abs1_up + y_abs1_up * y_abs1_up) < 30) {
                                    // 判断点击操作
                                    showOrHideBigMenu();
                                } else if (xInScreen_tmp_up > mBottomFloatButton.x_1 && xInScreen_tmp_up < mBottomFloatButton.x_2 && yInScreen_tmp_up > mBottomFloatButton.y_1 && yInScreen_tmp_up < mBottomFloatButton.y_2)
                                    removeSmallFloatMenu(floatmenu);
                                else
                                    updateLocation();
                                // Refreshing the icon also restarts the 3 s auto-hide timer.
                                updateMenuIcon();
                                mBottomFloatButton.dissmis();
                                break;
                        }
                        // Consumes every event, so the ImageButton's own click handling never
                        // runs.
                        return true;
                    }
                });
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Keeps y and snaps x to 10 px from the nearer side.
     */
    public void updateLocation() {
        if (remindwindow == null || context.isFinishing())
            return;
        remindwindow.update(getSmallFloatMenuX() , (int) yInScreen, -1, -1);
    }

    /**
     * Moves the button 10 px further toward its edge than getSmallFloatMenuX. For example, at
     * width 1080 and size 135, the right position goes from 935 to 945, flush with the edge, and
     * the left one goes from 10 to 0.
     */
    private void edgeLocation() {
        if (remindwindow == null || context.isFinishing())
            return;
        if (isLeft())
            remindwindow.update(getSmallFloatMenuX() - 10, (int) yInScreen, -1, -1);
        else
            remindwindow.update(getSmallFloatMenuX() + 10, (int) yInScreen, -1, -1);
    }

    /**
     * Refreshes the width on each call while the Activity is alive. The button counts as left when
     * its x is left of the middle: at width 1080, x 500 gives 1000 < 1080, so it is left.
     */
    private boolean isLeft() {
        if (!context.isFinishing()) {
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // 获取整个屏幕的宽度
            displayWight = mWindowManager.getDefaultDisplay().getWidth();
        }
        return xInScreen * 2 < displayWight;
    }

    /**
     * 获取小悬浮框的横坐标
     */
    private int getSmallFloatMenuX() {
        // Returns 10 on the left side. On the right it returns the width minus the button size
        // minus 10.
        int x = 0;
        if (isLeft()) {
            x = 10;
        } else {
            x = (int) displayWight- dip2px(context,45)-10;
        }
        return x;
    }

    public void showOrHideBigMenu() {
        // Opens NineGridFragment through MimeLinPagerSkipController with isShowTile false.
        Bundle params = new Bundle();
        params.putBoolean("isShowTile", false);
        MimeLinPagerSkipController.startSubFragment(context, new NineGridFragment(), params);
    }

    /**
     * The icon follows a priority order. While dlg is showing, the normal icon is used. A new gift
     * or message shows the news icon. A parked button shows the side-specific hide icon. Otherwise
     * the normal icon is used.
     */
    public void updateMenuIcon() {
        try {
            if (floatmenu != null && context != null && !context.isFinishing()) {
                hidefloatMenu();
                // 更新礼包 游戏信息红点设置
                NineGridFragment.getInstance().updateAdapter();
                // The unread count for this game decides isHasNewMsg, which is then read below.
                int num = DBController.getInstance(context).getUnReadMessageNum(GameInfoModel.getInstance().getGameId());
                if (num > 0)
                    SlidebarRedPointController.isHasNewMsg = true;
                else
                    SlidebarRedPointController.isHasNewMsg = false;

                if (dlg != null && dlg.isShowing()) {
                    floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_menu_icon.png"));
                } else if (SlidebarRedPointController.isHasNewGift || SlidebarRedPointController.isHasNewMsg) {
                    if (floatmenu != null)
                        floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_menu_icon_news.png"));
                } else {
                    if (floatmenu == null || isFloatMenuHide) {
                        if (floatmenu != null && isLeft() && !context.isFinishing())
                            floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_hide.png"));
                        if (floatmenu != null && !isLeft() && !context.isFinishing())
                            floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_hide_1.png"));
                    } else
                        floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_menu_icon.png"));

                }
            }
            // Restarts the auto-hide timer, even when the button or Activity is gone.
            hidefloatMenu();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hidefloatMenu() {
        // Removing the pending message before posting debounces the timer, so only the last call
        // within 3 s actually fires.
        hideHandler.removeMessages(1);
        hideHandler.sendEmptyMessageDelayed(1, hideRabbitTime);
    }

    /** 手机屏幕的顶部的横栏高度 */
    int statusBarHeight = 0;

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        // The cached value is 0 until a lookup succeeds, so a failed lookup is retried on the next
        // call.
        if (statusBarHeight == 0) {
            try {
                // Uses reflection to read the platform's internal dimension id for the status bar
                // height, then resolves it to pixels.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * 根据手机的分辨率从 dip- 的单位 :转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 to round to the nearest pixel. For example, 45 dp at density 2.75 is 123.75 +
        // 0.5 = 124.25, which gives 124.
        return (int) (dpValue * scale + 0.5f);
    }

    public boolean isTouching = false;
    /**
     * Bound to the Looper of the thread that creates the instance. Message 1 is the only message
     * it receives.
     */
    Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Does nothing while a finger is down. The next release re-arms the timer through
            // updateMenuIcon.
            if (!isTouching) {
                try {
                    isFloatMenuHide = true;
                    if (dlg != null && dlg.isShowing()) {

                        if ((dlg != null) && !context.isFinishing())
                            try {
                                dlg.dismiss();
                            } catch (Exception e) {
                                LogUtil.e(TAG, "hidefloatMenu=" + e.getMessage());
                            }

                    }
                    // Each check calls isLeft again, so the icon and the edge shift use the
                    // current screen width.
                    if (floatmenu != null && isLeft() && !context.isFinishing()) {
                        floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_hide.png"));
                        edgeLocation();
                    }
                    if (floatmenu != null && !isLeft() && !context.isFinishing()) {
                        floatmenu.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("sliderbar_hide_1.png"));
                        edgeLocation();
                    }
                    mBottomFloatButton.dissmis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void removeSmallFloatMenu(final View view) {
        // Shows a toast, shrinks the view over 500 ms, then clears the saved position, blocks
        // further shows and hides everything. The scale is reset so the view appears at full size
        // if it is shown again.
        try {
            if (context != null)
                Toast.makeText(context, "親~我將在下次遊戲時間回歸", Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "zhy", 1.0f, 0f).setDuration(500);
            anim.start();
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value goes from 1 to 0 and is applied as both scale axes.
                    float cVal = (Float) animation.getAnimatedValue();
                    view.setScaleX(cVal);
                    view.setScaleY(cVal);
                }
            });

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    prefUtil.remove(x_key);
                    prefUtil.remove(y_key);
                    isNoShow = true;
                    hidePopWindow();
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled animation is handled like a finished one, so the button is still
                    // removed.
                    prefUtil.remove(x_key);
                    prefUtil.remove(y_key);
                    isNoShow = true;
                    hidePopWindow();
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                }
            });
        } else {
            // Below Honeycomb the button is removed at once, with no animation.
            prefUtil.remove(x_key);
            prefUtil.remove(y_key);
            isNoShow = true;
            hidePopWindow();
        }
    }

    @Override
    public void onListener(int msgType) {

        // The work is posted with runOnUiThread so the popup changes run on the UI thread,
        // whichever thread the controller calls from.
        if (context != null && !context.isFinishing()) {
            try {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new gift or message clears isNoShow, so the button reappears even
                        // after the user has dropped it on the bottom target.
                        if (SlidebarRedPointController.isHasNewGift || SlidebarRedPointController.isHasNewMsg) {
                            isNoShow = false;
                            showpopwindow();
                        }
                        updateMenuIcon();
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
