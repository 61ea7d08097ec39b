/*
 * A plain View that swallows touches while disabled, the default, and passes them to normal View
 * handling after setCanTouch(true).
 */
package com.mimelin.sdk.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NoTouchShadow extends View {

	private boolean mCanTouch = false;

	public NoTouchShadow(Context context) {
		super(context);
	}

	public NoTouchShadow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否可以滑动
	 * @param canTouch
	 */
	public void setCanTouch(boolean canTouch) {
	    mCanTouch = canTouch;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    if(mCanTouch) {
	        return super.onTouchEvent(event);
	    }
		// Returning true consumes the event, so views beneath never receive it.
		return true;
	}
}
