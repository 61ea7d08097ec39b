/*
 * Shows a bottom-centered panel, 250 by 100 dp, holding a centered eye icon, as a panel added
 * through the host activity's window manager. addToWindow attaches it hidden, show attaches it if
 * needed and makes it visible, dissmis only hides it, and removeFromWindow detaches it.
 * addToWindow and show also store the panel's screen rectangle in the public x_1/y_1/x_2/y_2
 * fields. setAnimation and closeAnimation grow and shrink the icon, with a flag pairing the two.
 */
package com.mimelin.sdk.activity.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iqiyi.gamesdk.utils.file.ApkImageManager;
import com.mimelin.sdk.utils.common.CommonUtils2;

import java.lang.reflect.Field;

public class BottomFloatButton extends RelativeLayout {

    /**
     * Left, top, right and bottom edges of the panel; they stay 0 until addToWindow or show
     * computes them.
     */
    public int x_1 = 0;
    public int y_1 = 0;
    public int x_2 = 0;
    public int y_2 = 0;

    ImageView eye_icon;
    /**
     * True while the icon is held at its enlarged 1.4 scale, so repeated grow calls or shrink
     * calls without a prior grow do nothing.
     */
    private boolean isScale = false;
    Activity context;

    @TargetApi(16)
    public BottomFloatButton(Activity context) {
        super(context);
        this.context = context;
        try {
            // setBackground needs API 16; older releases fall back to setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                this.setBackground(ApkImageManager.getInstance(context).getImageByName("slidebar_bottom_delete_bg.png"));
            } else {
                this.setBackgroundDrawable(ApkImageManager.getInstance(context).getImageByName("slidebar_bottom_delete_bg.png"));
            }

            eye_icon = new ImageView(context);
            eye_icon.setImageDrawable(ApkImageManager.getInstance(context).getImageByName("slidebar_eye_icon.png"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            eye_icon.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        addView(eye_icon);
    }

    synchronized public void addToWindow() {
        if (this.getParent() == null) {

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.format = PixelFormat.RGBA_8888;
            // Panel type with bottom and horizontal-center gravity places the panel above the
            // activity window, pinned to the bottom edge.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            params.width = CommonUtils2.dpToPx(context, 250.0F);
            params.height = CommonUtils2.dpToPx(context, 100.0F);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            try {
                removeFromWindow();
                context.getWindowManager().addView(this, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Attached hidden; show makes it visible.
            setVisibility(View.GONE);
            // Centered horizontally: a 1080-pixel display and a 750-pixel-wide panel give x_1 =
            // 165 and x_2 = 915. y_1 takes the panel height and the status bar height off the
            // display height.
            this.x_1 = (context.getWindowManager().getDefaultDisplay().getWidth() - this.getWidth()) / 2;
            this.y_1 = context.getWindowManager().getDefaultDisplay().getHeight() - this.getHeight() - getStatusBarHeight();
            this.x_2 = x_1 + this.getWidth();
            this.y_2 = y_1 + this.getHeight();
        }
    }

    synchronized public void removeFromWindow() {
        try {
            if (this.getParent() != null) {
                context.getWindowManager().removeView(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized public void show() {
        if (this.getParent() != null) {
            setVisibility(View.VISIBLE);
        } else {
            addToWindow();
            setVisibility(View.VISIBLE);
        }
        // Recomputed on every call so the stored bounds follow the current display and view size.
        this.x_1 = (context.getWindowManager().getDefaultDisplay().getWidth() - this.getWidth()) / 2;
        this.y_1 = context.getWindowManager().getDefaultDisplay().getHeight() - this.getHeight() - getStatusBarHeight();
        this.x_2 = x_1 + this.getWidth();
        this.y_2 = y_1 + this.getHeight();
    }

    /**
     * Only hides the panel; it stays attached, so a later show is just a visibility change.
     */
    synchronized public void dissmis() {
        try {
            if (this.getParent() != null) {
                setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAnimation() {
        if (!isScale) {
            isScale = true;
            eye_icon.clearAnimation();
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);//设置动画持续时间
            scaleAnimation.setRepeatCount(0);//设置重复次数
            // Fill-after keeps the icon at 1.4 scale after the 500 ms run instead of snapping
            // back.
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setStartOffset(0);
            eye_icon.setAnimation(scaleAnimation);
            scaleAnimation.startNow();
        }
    }

    /**
     * Acts only after setAnimation has enlarged the icon, scaling it from 1.4 back to 1 around its
     * center.
     */
    public void closeAnimation() {
        if (isScale) {
            eye_icon.clearAnimation();

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.4f, 1.0f, 1.4f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);//设置动画持续时间
            scaleAnimation.setRepeatCount(0);//设置重复次数
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setStartOffset(0);
            eye_icon.setAnimation(scaleAnimation);
            scaleAnimation.startNow();
            isScale = false;
        }
    }


    /**
     * Reads the status bar height resource id from the platform's internal dimen class by
     * reflection and converts it to pixels; any failure leaves the result 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = (Integer) field.get(obj);
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
