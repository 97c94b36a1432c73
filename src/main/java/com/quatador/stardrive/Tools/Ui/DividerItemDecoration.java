/*
 * Adds a horizontal divider below the rows of a RecyclerView. getItemOffsets reserves height
 * pixels under each row, and onDraw paints the drawable into that gap across the padded width for
 * every laid-out child except the last. The drawable falls back to the theme's listDivider
 * attribute; if that is absent too, nothing is drawn and no space is reserved.
 */
package com.quatador.stardrive.Tools.Ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider under every row of a vertical list but the last. With no drawable given, the
 * theme's list divider is used.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int height;

    public DividerItemDecoration(Context context, Drawable divider) {
        if (divider == null) {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            divider = a.getDrawable(0);
            a.recycle();
        }
        this.divider = divider;
        // The height is at least 1 pixel, so a drawable whose intrinsic height is 0 or -1 (a
        // ColorDrawable, for example) still shows as a 1 px line.
        height = divider == null ? 0 : Math.max(divider.getIntrinsicHeight(), 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space is reserved under every row, including the last, even though onDraw skips the last
        // one.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The child's translation is added so the line moves with rows while they animate.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + height);
            divider.draw(c);
        }
    }
}
