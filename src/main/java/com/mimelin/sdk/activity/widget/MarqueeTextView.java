package com.mimelin.sdk.activity.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * One-line text that scrolls through its width once Start() is called.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, int widthPx) {
        super(context);
        setWidth(widthPx);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    public void Start() {
        setSelected(true);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
