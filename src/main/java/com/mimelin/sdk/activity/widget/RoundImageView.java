/*
 * ImageView drawn inside a circular clip with a stroked ring on top. The circle is centred, with a
 * radius of half the smaller side. The ring is drawn inset by half its stroke width, so it stays
 * inside the view.
 */
package com.mimelin.sdk.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round user icon with a coloured ring.
 */
public class RoundImageView extends ImageView {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();

    public RoundImageView(Context context, int ringColor) {
        super(context);
        initRing(ringColor);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRing(Color.TRANSPARENT);
    }

    private void initRing(int ringColor) {
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp; at density 3.0, for example, it is 6 px.
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(ringColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore confine the clip to the image, so the ring drawn afterwards is not
        // clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        // Example: a 100 by 80 px view at density 2.0 has radius 40 and a 4 px stroke, so the ring
        // is drawn at radius 38 and covers 36 to 40.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - ringPaint.getStrokeWidth() / 2, ringPaint);
    }
}
