/*
 * ProgressBar subclass with only the two standard constructors, so it can be made in code or
 * inflated from XML; it adds no behaviour.
 */
package com.mimelin.sdk.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinner shown inside a page while its content loads.
 */
public class LoadingViewInside extends ProgressBar {

    public LoadingViewInside(Context context) {
        super(context);
    }

    public LoadingViewInside(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
