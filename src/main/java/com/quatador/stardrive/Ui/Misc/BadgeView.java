/*
 * Draws a badge that fills up from the bottom by a percentage, with an optional animation. Two
 * stacked images inside a SquareLayout show the same artwork through ClipDrawables: the filled
 * image is clipped from the bottom and the empty image from the top. init reads XML attributes,
 * inflates the badgeview layout, rebuilds the images and creates two animators. onDraw then
 * schedules playAnimation once. value * 100 maps onto the ClipDrawable level range of 0 to 10000.
 * The filled level rises to that value while the empty level falls to 10000 minus it, so together
 * the two levels always add up to 10000.
 */
package com.quatador.stardrive.Ui.Misc;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.quatador.stardrive.R;

public class BadgeView extends LinearLayout {

    /**
     * Created on the thread that builds the view and used only to post the delayed playAnimation
     * call.
     */
    final Handler handler = new Handler();
    boolean autoAnimation = true;

    /**
     * Drawable resource ids; -1 means no drawable was given, and createLayoutBadges then adds no
     * images.
     */
    int emptyDrawable;
    int filledDrawable;
    /**
     * Duration in milliseconds for both animators; the XML default of 0 makes the fill jump
     * straight to its final level.
     */
    int fullLengthDuration;
    /**
     * Percentage of the badge to fill. Values outside 0..100 produce levels outside ClipDrawable's
     * 0..10000 range.
     */
    int value;

    LinearLayout badgeLayout;

    ImageView emptyImage;
    ImageView filledImage;
    Context context;

    ClipDrawable emptyClipDrawable;
    ClipDrawable filledClipDrawable;

    ObjectAnimator animatorFilled;
    ObjectAnimator animatorEmpty;
    /**
     * Makes onDraw post the animation only once per init; createAnimator resets it to false.
     */
    boolean animationPosted;

    /**
     * Does not call init, so no badge images or animators exist yet. init(context, null, false)
     * must run before the view is drawn, because playAnimation uses the animators that init
     * creates.
     */
    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, true);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, true);
    }

    public int getEmptyDrawable() {
        return emptyDrawable;
    }

    public void setEmptyDrawable(int emptyDrawable) {
        this.emptyDrawable = emptyDrawable;
    }

    public int getFilledDrawable() {
        return filledDrawable;
    }

    public void setFilledDrawable(int filledDrawable) {
        this.filledDrawable = filledDrawable;
    }

    public int getValue() {
        return value;
    }

    /**
     * Only stores the number. The animators built by the last init keep their old target until
     * init runs again.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public boolean isAutoAnimation() {
        return autoAnimation;
    }

    public void setAutoAnimation(boolean autoAnimation) {
        this.autoAnimation = autoAnimation;
    }

    public int getFullLengthDuration() {
        return fullLengthDuration;
    }

    public void setFullLengthDuration(int fullLengthDuration) {
        this.fullLengthDuration = fullLengthDuration;
    }

    public ClipDrawable getEmptyClipDrawable() {
        return emptyClipDrawable;
    }

    public void setEmptyClipDrawable(ClipDrawable emptyClipDrawable) {
        this.emptyClipDrawable = emptyClipDrawable;
    }

    public ClipDrawable getFilledClipDrawable() {
        return filledClipDrawable;
    }

    public void setFilledClipDrawable(ClipDrawable filledClipDrawable) {
        this.filledClipDrawable = filledClipDrawable;
    }

    public ImageView getEmptyImage() {
        return emptyImage;
    }

    public void setEmptyImage(ImageView emptyImage) {
        this.emptyImage = emptyImage;
    }

    public ImageView getFilledImage() {
        return filledImage;
    }

    public void setFilledImage(ImageView filledImage) {
        this.filledImage = filledImage;
    }

    /**
     * Passing fromXml false skips attribute reading, so values set through the setters are used
     * instead. Each call rebuilds the badge images and the animators and rearms the one-time
     * animation post.
     */
    public void init(Context context, AttributeSet attrs, boolean fromXml){

        this.context = context;

        if (fromXml) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BadgeView);
            try {
                // A result of -1 means the attribute is missing, and createLayoutBadges then
                // builds no images.
                emptyDrawable = typedArray.getResourceId(R.styleable.BadgeView_badgeEmpty, -1);
                filledDrawable = typedArray.getResourceId(R.styleable.BadgeView_badgeFilled, -1);
                fullLengthDuration = typedArray.getInt(R.styleable.BadgeView_badgeDuration, 0);
                autoAnimation = typedArray.getBoolean(R.styleable.BadgeView_badgeAutoAnimation, true);
                value = typedArray.getInt(R.styleable.BadgeView_badgeValue, 0);
            } finally {
                typedArray.recycle();
            }
        }

        // Inflated once: a later init (each bind) reuses the layout instead of adding a copy.
        if (badgeLayout == null)
            LayoutInflater.from(context).inflate(R.layout.badgeview,this);
        // Looked up on every call, because the inflated child keeps this id across calls.
        badgeLayout = (LinearLayout) findViewById(R.id.badgeview_layoutBadge);
        setOrientation(VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        try{
            // Clears the previous badge so that calling init again does not stack a second one
            // beside it.
            badgeLayout.removeAllViews()                                                              ;
        }
        catch (Exception e)
        {
            Crashlytics.log(Log.ERROR,"badgeview",e.getMessage());
        }
        badgeLayout.addView(createLayoutBadges());
        createAnimator();
        // A LinearLayout normally skips onDraw. Turning that off is what lets onDraw run and
        // schedule the animation.
        setWillNotDraw(false);
        invalidate();
    }



    /**
     * Returns an empty container when either drawable id is -1. Otherwise it returns the filled
     * image and the empty image, each showing its drawable through a ClipDrawable.
     */
    private SquareLayout createLayoutBadges() {

        SquareLayout layoutBadgesDrawable = new SquareLayout(context);
        RelativeLayout.LayoutParams imParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imParams.setMargins(0, 0, 0, 0);

        if (emptyDrawable != -1 && filledDrawable != -1) {

            emptyImage = new ImageView(context);

            emptyImage.setImageResource(emptyDrawable);
            // With TOP gravity and VERTICAL orientation, the clip keeps the top part of the
            // drawable in proportion to its level. For example, level 6000 shows the top 60%.
            emptyClipDrawable = new ClipDrawable(emptyImage.getDrawable(), Gravity.TOP, ClipDrawable.VERTICAL);
            if(emptyClipDrawable==null)
                Crashlytics.log(Log.DEBUG, "badgeview", "clip null");


            // The drawable moves into the background through the clip, and the foreground is
            // replaced with transparent, so only the clipped copy is visible.
            emptyImage.setBackground(emptyClipDrawable);
            emptyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            emptyImage.setImageResource(android.R.color.transparent);
            // The full empty artwork is visible at the start.
            emptyClipDrawable.setLevel(10000);

            filledImage = new ImageView(context);
            filledImage.setBackgroundColor(getResources().getColor(R.color.black));
            filledImage.setImageResource(filledDrawable);
            // BOTTOM gravity keeps the lower part of the drawable, so the filled artwork grows
            // upward as its level rises.
            filledClipDrawable = new ClipDrawable(filledImage.getDrawable(), Gravity.BOTTOM, ClipDrawable.VERTICAL);
            filledImage.setBackground(filledClipDrawable);
            filledImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            filledImage.setImageResource(android.R.color.transparent);
            // Hidden at the start; the animator raises this level.
            filledClipDrawable.setLevel(0);
            try
            {
                layoutBadgesDrawable.removeAllViews();
            }
            catch(Exception e)
            {
                Crashlytics.log(Log.ERROR, "badgeview", "remove all view child");
            }
            layoutBadgesDrawable.addView(filledImage, imParams);
            layoutBadgesDrawable.addView(emptyImage, imParams);
        }
        return layoutBadgesDrawable;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first redraw after init schedules playAnimation 500 ms later. Later redraws schedule
        // nothing, so they do not replay the animation once it has finished.
        if (autoAnimation && handler!=null && !animationPosted) {
            animationPosted = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playAnimation();
                }
            }, 500);
        }
    }


    /**
     * Starts both animators together only when neither is running, so a repeated call during an
     * animation does not restart it from zero.
     */
    public void playAnimation() {

        if (!animatorFilled.isRunning() && !animatorEmpty.isRunning())
        {
            animatorFilled.start();
            animatorEmpty.start();
        }
    }


    /**
     * Example: a value of 40 gives a realValue of 4000. The filled level animates from 0 to 4000
     * and shows the bottom 40%, while the empty level goes from 10000 to 6000 and shows the top
     * 60%. Both share one duration and interpolator, so the two edges move in step.
     */
    private void createAnimator() {
        int realValue = value *100;
        animationPosted = false;
        // ObjectAnimator animates the "level" property by calling setLevel on the ClipDrawable for
        // each frame.
        animatorFilled = ObjectAnimator.ofInt(filledClipDrawable, "level", 0, realValue);
        animatorFilled.setDuration(fullLengthDuration);
        animatorFilled.setInterpolator(new DecelerateInterpolator());

        int empty = 10000- realValue;
        animatorEmpty = ObjectAnimator.ofInt(emptyClipDrawable, "level", 10000, empty);
        animatorEmpty.setDuration(fullLengthDuration);
        animatorEmpty.setInterpolator(new DecelerateInterpolator());
    }

}
