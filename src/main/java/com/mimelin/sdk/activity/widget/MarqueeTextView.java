/*
 * Single-line TextView that ellipsizes with a marquee; selecting the view starts the scroll and
 * deselecting it stops the scroll.
 */
package com.mimelin.sdk.activity.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line text that scrolls through its width once Start() is called.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, int widthPx) {
        super(context);
        setWidth(widthPx);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    public void Start() {
        setSelected(true);
    }

    public void stopScroll() {
        setSelected(false);
    }

    @Override
    public boolean isFocused() {
        // Reporting focus at all times lets the marquee run even though the view never takes input
        // focus.
        return true;
    }
}
