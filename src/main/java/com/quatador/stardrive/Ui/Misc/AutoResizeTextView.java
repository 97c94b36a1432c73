/*
 * Fits text by shrinking its size in 1-pixel steps. A text change sets a flag and requests layout;
 * onLayout then measures the content box and calls resizeText. resizeText lays out the text with
 * StaticLayout at each candidate size until the line count, the height (when the height is not
 * wrap_content) and the widest single word all fit. The starting size is the text size at
 * construction, so the text can grow back after it changes, and the size this class sets is never
 * below 8 sp.
 */
package com.quatador.stardrive.Ui.Misc;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * TextView whose text shrinks, from the size the layout gives it, until it fits the view's width
 * without breaking a word, within its maximum number of lines (and its height, when that is fixed).
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    /**
     * This is the upper bound for every resize. It is taken from the attributes at construction,
     * and the later setTextSize calls made by resizeText do not change it.
     */
    private float maxTextSize;
    private boolean needsResize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The flag makes onLayout resize even when the view's bounds stay the same, in which case
        // changed is false.
        needsResize = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            needsResize = false;
            resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        // When there is nothing to fit, or no width yet (a layout pass before the view is sized),
        // the current size is kept.
        if (text == null || text.length() == 0 || width <= 0 || maxTextSize == 0) {
            return;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        // MATCH_PARENT and exact sizes count as fixed; only WRAP_CONTENT lets the view grow
        // taller.
        boolean fixedHeight = params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT;
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        // Trial sizes go on a copy of the paint, so the view's own paint is left unchanged.
        TextPaint paint = new TextPaint(getPaint());
        String[] words = text.toString().split("\\s+");
        float size = maxTextSize;
        while (size > minSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            boolean fits = layout.getLineCount() <= getMaxLines() && (!fixedHeight || layout.getHeight() <= height);
            for (String word : words) {
                // StaticLayout would break a word wider than the line in the middle, so each word
                // is also measured alone against the width.
                fits = fits && paint.measureText(word) <= width;
            }
            if (fits) {
                break;
            }
            // Sizes are in pixels. For example, starting at 48 px on a display where 8 sp is 16
            // px, at most 32 sizes (48 down to 17) are tried.
            size -= 1;
        }
        // When no size fits, the loop ends at or just below minSize, and minSize is what gets
        // used.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
    }
}
