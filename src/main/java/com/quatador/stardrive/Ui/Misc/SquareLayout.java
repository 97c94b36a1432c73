package com.quatador.stardrive.Ui.Misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout measured square: its side is the width it is given, or the height when the
 * width is left open (as in a horizontal list). It draws itself (onDraw runs with no background),
 * since the charts that extend it paint there.
 */
public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? heightMeasureSpec : widthMeasureSpec;
        super.onMeasure(side, side);
    }
}
