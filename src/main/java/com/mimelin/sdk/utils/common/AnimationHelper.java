/*
 * Builds a layout animation that slides each child in from the left with the platform
 * slide_in_left animation. Children start in normal order, each delayed by half of one child's
 * animation duration. On any exception the trace is printed and null returned, so callers must
 * accept null.
 */
package com.mimelin.sdk.utils.common;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

public class AnimationHelper {
    public static LayoutAnimationController createLayoutAnimation(Context ctx) {
        LayoutAnimationController set = null;
        try {
            // 动画
            Animation animation = AnimationUtils.loadAnimation(ctx,
                    android.R.anim.slide_in_left);
            // 为动画设置控制器
            set = new LayoutAnimationController(animation);
            // 用于控制动画顺序（这里是正常顺序）
            set.setOrder(LayoutAnimationController.ORDER_NORMAL);
            // 设置控制器的延迟
            set.setDelay(0.5f);
        } catch (Exception e) {
            e.printStackTrace();
            set = null;
        }
        return set;
    }
}
