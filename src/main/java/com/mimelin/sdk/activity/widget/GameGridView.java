/*
 * GridView whose measuring and touch dispatch are plain pass-throughs, so it behaves exactly like
 * a standard GridView.
 */
package com.mimelin.sdk.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class GameGridView extends GridView {

    public GameGridView(Context context) {
        super(context);
    }

    public GameGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GameGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measurement is left entirely to GridView.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Every touch event goes to GridView unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

}
