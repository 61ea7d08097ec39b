/*
 * A WebView subclass that only forwards the code and XML-inflation constructors, adding no
 * behavior.
 */
package com.mimelin.sdk.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BaseWebView extends WebView {
    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet atts) {
        super(context, atts);
    }
}
