/*
 * Shrinks the activity's content view to the visible window area when that area falls well below
 * the root view's height, and restores full height otherwise, by listening to every global layout
 * of the content's first child. The static entry point builds an instance that the registered
 * listener keeps reachable. A "resize_height" subscription later detaches the listener, drops the
 * subscription and puts back the content's original background.
 */
package com.mimelin.sdk.activity.widget;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.iqiyi.gamesdk.utils.rx.RxManager;
import com.mimelin.sdk.R;

import rx.functions.Action1;

public class AndroidResizeHeight {

    private FrameLayout.LayoutParams frameLayoutParams;
    private View mChildOfContent;
    /**
     * Visible height seen at the last resize; starting at 0 means the first layout pass always
     * applies a height.
     */
    private int usableHeightPrevious;

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            possiblyResizeChildOfContent();
        }
    };

    public static void assistActivity(Fragment fragment) {
        new AndroidResizeHeight(fragment);
    }

    private AndroidResizeHeight(Fragment fragment) {
        final FrameLayout content = (FrameLayout) fragment.getActivity().findViewById(android.R.id.content);
        final Drawable originalBackground = content.getBackground();
        // The white background stays on the content frame while resizing is active; the original
        // drawable is captured first so the subscription can restore it.
        content.setBackground(new ColorDrawable(fragment.getResources().getColor(R.color.game_white)));
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        final RxManager rxManager = new RxManager();
        rxManager.subscribe("resize_height", new Action1<String>() {
            @Override
            public void call(String o) {
                // Detaching the listener stops further resizes, and unsubscribing keeps this
                // callback from running again.
                mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                rxManager.unsubscribe();
                content.setBackground(originalBackground);
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A gap of more than a quarter of the root height counts as covered. For example, root
            // 1920 and visible 1000 give a gap of 920, above 480, so the child gets height 1000;
            // visible 1800 (gap 120) keeps it at 1920.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Height of the visible display frame the window sits in, which leaves out areas such as
        // system bars.
        return (r.bottom - r.top);
    }

}
