/*
 * A ViewPager whose swipe paging stays off until setCanTouch(true); both touch hooks then defer to
 * ViewPager, and otherwise both decline the event.
 */
package com.mimelin.sdk.activity.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不可以被滑动的ViewPager
 *
 */
public class NoTouchViewPager extends ViewPager {

	private boolean mCanTouch = false;

	public NoTouchViewPager(Context context) {
		super(context);
	}

	public NoTouchViewPager(Context context, AttributeSet attrs) {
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
		// Returning false leaves the event unhandled, so the pager never scrolls.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	    if(mCanTouch) {
	        return super.onInterceptTouchEvent(event);
	    }
		// Not intercepting lets child pages keep receiving their own touches.
		return false;
	}

}
