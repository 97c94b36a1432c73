/*
 * Draws a left-pointing chevron centred in the padded area and sized from its smaller side. The
 * colour is resolved once, from textColorPrimary at construction, with black as the fallback.
 */
package com.quatador.stardrive.Ui.Misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Back arrow (a left chevron) drawn in the theme's primary text colour.
 */
public class BackButtonView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public BackButtonView(Context context) {
        this(context, null);
    }

    public BackButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        paint.setColor(a.getColor(0, Color.BLACK));
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        // Round caps and joins soften the two stroke ends and the tip of the chevron.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The size is half the smaller side. For example, a 48 by 40 content box gives size 20: a
        // chevron 10 px wide and 20 px tall, drawn with a 5 px stroke.
        float size = Math.min(w, h) / 2;
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        paint.setStrokeWidth(Math.max(size / 4, 1));
        // The path is reused across draws, so it is cleared before its three points are added.
        path.reset();
        path.moveTo(cx + size / 4, cy - size / 2);
        path.lineTo(cx - size / 4, cy);
        path.lineTo(cx + size / 4, cy + size / 2);
        canvas.drawPath(path, paint);
    }
}
