// A stand-in for CircleRefreshLayout, not the real library: pulling its child down from the top past a threshold
// starts a refresh (a spinning arc) until finishRefreshing; the listener hears both.
package com.tuesda.walker.circlerefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class CircleRefreshLayout extends FrameLayout {

    public interface OnCircleRefreshListener {
        void completeRefresh();

        void refreshing();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private final float headerHeight;
    private final int touchSlop;
    private OnCircleRefreshListener listener;
    private float downY;
    private float offset;
    private boolean refreshing;

    public CircleRefreshLayout(Context context) {
        this(context, null);
    }

    public CircleRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = 64 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(headerHeight / 16);
        // The colour is fixed, and attrs only reaches FrameLayout, whereas the library reads its
        // header colours from layout attributes.
        paint.setColor(0xFF2196F3);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnCircleRefreshListener listener) {
        this.listener = listener;
    }

    public void finishRefreshing() {
        if (refreshing) {
            refreshing = false;
            moveTo(0, true);
        }
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return ev.getY() - downY > touchSlop && !content.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content() == null || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = Math.max(0, Math.min((ev.getY() - downY) / 2, headerHeight * 1.5f));
                content().setTranslationY(offset);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset >= headerHeight) {
                    refreshing = true;
                    moveTo(headerHeight, false);
                    if (listener != null) {
                        listener.refreshing();
                    }
                } else {
                    moveTo(0, false);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void moveTo(final float target, final boolean completed) {
        content().animate().translationY(target).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                offset = target;
                invalidate();
                if (completed && listener != null) {
                    listener.completeRefresh();
                }
            }
        }).setUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                offset = content().getTranslationY();
                invalidate();
            }
        });
    }

    /**
     * Draws a plain arc on this layout itself, where the library animates a separate header view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (offset <= 0) {
            return;
        }
        float r = Math.min(offset, headerHeight) / 4;
        arc.set(getWidth() / 2f - r, offset / 2 - r, getWidth() / 2f + r, offset / 2 + r);
        if (refreshing) {
            float start = (System.currentTimeMillis() % 1000) * 0.36f;
            canvas.drawArc(arc, start, 270, false, paint);
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(arc, -90, 360 * Math.min(1, offset / headerHeight), false, paint);
        }
    }
}
