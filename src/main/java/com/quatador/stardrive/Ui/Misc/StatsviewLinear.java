/*
 * Draws four stacked score rows, speed at the top, then braking, acceleration and turn, each with
 * an icon, a number and a horizontal bar whose length is the score as a share of 100. onMeasure
 * derives all geometry from the measured size (row rectangles, horizontal offsets, stroke width,
 * text size, scaled icons) and onDraw only reads those fields, so nothing lands in its proper
 * place before a measure pass. Score setters store a value and invalidate, and animateTo drives
 * those same setters through ObjectAnimator to grow the bars from zero. Constructors call init
 * after any XML reading because init needs the stored context for the typeface.
 */
package com.quatador.stardrive.Ui.Misc;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.SGDriveUtils;

public class StatsviewLinear  extends SquareLayout {

    Paint paintSmallText;
    Paint paintCircleBackground;
    Paint paintCircleCourbeSpeed;
    Paint paintCircleCourbeAcceleration;
    Paint paintCircleCourbeTurn;
    Paint paintCircleCourbeBraking;

    /**
     * Starting stroke width for the four bar paints; onMeasure replaces it with the row padding,
     * but drawIcon still uses half of it, 15 px, to push three of the icons down.
     */
    float strokeCourbe = 30;


    /**
     * One rectangle per row, each a quarter of the measured height and stopping padding short of
     * the right edge; bars, icons and text are centred vertically in them.
     */
    RectF acceleartionRect = new RectF();
    RectF brakingRect = new RectF();
    RectF turnRect = new RectF();
    RectF speedRect = new RectF();

    int startAngle = 90;
    double endAngle = -270;
    double endAngleAcceleration = 0;
    double endAngleTurn = 0;
    double endAngleSpeed = 0;
    double endAngleBraking = 0;


    /**
     * Layout metrics written by onMeasure: sizeSmallText is the width over 18, sizeLine the track
     * length, and offsetIcon, offsetScore and offsetLine the x positions of the icon, the score
     * text centre and the bar start.
     */
    float sizeSmallText;
    int sizeLine;
    int offsetLine;
    int offsetIcon;
    int offsetScore;

    boolean drawn = false;

    private Context context;

    int heightIcon;
    int widthIcon;


    Bitmap iconSpeed;
    Bitmap iconAcceleration;
    Bitmap iconBraking;
    Bitmap iconTurn;

    /**
     * Set by the first animateTo call that starts the animation; from then on animateTo never
     * starts another, because its check begins with !animated.
     */
    private Boolean animated = false;

    /**
     * Without attributes initFromXml is not called, so this constructor stores the context itself
     * for init to load the typeface.
     */
    public StatsviewLinear(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * initFromXml must come first so the context field is set when init loads the typeface; scores
     * read there are drawn until a setter changes them.
     */
    public StatsviewLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromXml(attrs,context);
        init();
    }

    public StatsviewLinear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromXml(attrs,context);
        init();
    }

    /**
     * Each colour setter changes only its bar paint and invalidates so the next onDraw uses the
     * new colour; every constructor runs init, so the paint exists.
     */
    public void setColorCourbeSpeed(int colorCourbe) {
        paintCircleCourbeSpeed.setColor(colorCourbe);
        invalidate();
    }

    public void setColorCourbeBrake(int colorCourbe) {
        paintCircleCourbeBraking.setColor(colorCourbe);
        invalidate();
    }

    public void setColorCourbeTurn(int colorCourbe) {
        paintCircleCourbeTurn.setColor(colorCourbe);
        invalidate();
    }

    public void setColorCourbeAcceleration(int colorCourbe) {
        paintCircleCourbeAcceleration.setColor(colorCourbe);
        invalidate();
    }


    /**
     * Scores are kept as doubles and drawn as a fraction of 100, so a score of 100 fills the whole
     * track.
     */
    private double braking = 0;

    public double getBraking() {
        return braking;
    }

    /**
     * The setters take float, not double, because ObjectAnimator.ofFloat in animateTo looks them
     * up by name with a float parameter; each call invalidates so every animation frame redraws.
     */
    public void setBraking(float braking) {
        this.braking = braking;
        invalidate();
    }

    private double acceleration = 0;

    public double getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(float acceleration) {
        this.acceleration = acceleration;
        invalidate();
    }

    private double speed = 0;

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        invalidate();
    }



    private double turn = 0;

    public double getTurn() {
        return turn;
    }

    /**
     * Invalidating before the assignment still shows the new value, since the redraw it requests
     * runs later and reads the field then.
     */
    public void setTurn(float turn) {
        invalidate();
        this.turn = turn;
    }

    Typeface tfNormal;

    /**
     * Reads the starting scores from the StatviewCircular styleable: speed, braking, turn and
     * acceleration. It also stores the context that init() uses to load the typeface
     * asset, so it has to run before init(). If reading throws first, context stays null.
     */
    private void initFromXml(AttributeSet attrs, Context context) {
        // Load values from XML
        TypedArray typedArray = null;

        try {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StatviewCircular);

            turn = typedArray.getInt(R.styleable.StatviewCircular_scoreTurn, 0);
            braking = typedArray.getInt(R.styleable.StatviewCircular_scoreBraking, 0);
            acceleration = typedArray.getInt(R.styleable.StatviewCircular_scoreAcceleration, 0);
            speed = typedArray.getInt(R.styleable.StatviewCircular_scoreSpeed, 0);

            this.context = context;



        } catch (Exception e) {
            return;
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }


    /**
     * Decodes the four icons at resource size, loads the typeface from assets and builds the
     * paints; the bar stroke widths and icon bitmaps set here are replaced in onMeasure, and the
     * text size is set only there.
     */
    public void init() {

        iconSpeed = BitmapFactory.decodeResource(getResources(), R.drawable.statsview_vitesse);
        iconAcceleration = BitmapFactory.decodeResource(getResources(), R.drawable.statsview_acceleration);
        iconBraking = BitmapFactory.decodeResource(getResources(), R.drawable.statsview_freinage);
        iconTurn = BitmapFactory.decodeResource(getResources(), R.drawable.statsview_virage);

        tfNormal = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");


        // Each paint is configured in an anonymous subclass's initializer block; getResources
        // inside resolves to this view's, as Paint has no such method.
        paintSmallText = new Paint() { {
            setStyle(Paint.Style.STROKE);
            setStrokeCap(Paint.Cap.ROUND);
            setColor(getResources().getColor(R.color.grey));
            // CENTER alignment makes the x passed to drawText the middle of the number, so scores
            // of any width centre on offsetScore.
            setTextAlign(Paint.Align.CENTER);
            setTypeface(tfNormal);
            setAntiAlias(true);
        }};

        // The track paint gets its stroke width only in onMeasure.
        paintCircleBackground = new Paint() { {
            setStyle(Paint.Style.STROKE);
            setStrokeCap(Paint.Cap.ROUND);
            setColor(getResources().getColor(R.color.progressBarBackground));
            setAntiAlias(true);
        }};

        // Round caps give each bar rounded ends that reach half the stroke width past both
        // endpoints.
        paintCircleCourbeSpeed = new Paint() { {
            setStyle(Paint.Style.STROKE);
            setStrokeCap(Paint.Cap.ROUND);
            setStrokeWidth(strokeCourbe);
            setColor(getResources().getColor(R.color.speedCourbe));
            setAntiAlias(true);
        }};

        paintCircleCourbeAcceleration = new Paint() { {
            setStyle(Paint.Style.STROKE);
            setStrokeCap(Paint.Cap.ROUND);
            setStrokeWidth(strokeCourbe);
            setColor(getResources().getColor(R.color.accelerationCourbe));
            setAntiAlias(true);
        }};

        paintCircleCourbeTurn = new Paint() { {
            setStyle(Paint.Style.STROKE);
            setStrokeCap(Paint.Cap.ROUND);
            setStrokeWidth(strokeCourbe);
            setColor(getResources().getColor(R.color.turnCourbe));
            setAntiAlias(true);
        }};

        paintCircleCourbeBraking = new Paint() { {
            setStyle(Paint.Style.STROKE);
            setStrokeCap(Paint.Cap.ROUND);
            setStrokeWidth(strokeCourbe);
            setColor(getResources().getColor(R.color.brakingCourbe));
            setAntiAlias(true);
        }};
    }


    Animator speedAnim;
    Animator brakeAnim;
    Animator accelerationAnim;
    Animator turnAnim;
    Animator globalAnim;

    /**
     * Animates all five properties together from 0 to the given values on an accelerate-decelerate
     * curve over 1350 ms after a 300 ms delay. Mind the argument order: speed, acceleration,
     * global, turn, brake. Each frame calls setSpeed, setTurn, setBraking and setAcceleration,
     * whose invalidate redraws the bars and numbers as they grow.
     */
    public void animateTo(double speed, double acceleration, double global, double turn, double brake){

        // On the first call animated is false and every animator is null, so the block runs;
        // afterwards animated stays true and later calls do nothing.
        if(!animated && (speedAnim == null || turnAnim == null || brakeAnim == null || accelerationAnim == null || globalAnim == null ||
                speedAnim.isRunning() && turnAnim.isRunning() && brakeAnim.isRunning() && accelerationAnim.isRunning() && globalAnim.isRunning())){

            // Each bar grows from 0 rather than from its current score.
            speedAnim = ObjectAnimator.ofFloat(this, "speed", 0, (float) speed);
            turnAnim = ObjectAnimator.ofFloat(this, "turn", 0, (float)turn);
            brakeAnim = ObjectAnimator.ofFloat(this, "braking", 0, (float)brake);
            accelerationAnim = ObjectAnimator.ofFloat(this, "acceleration", 0, (float)acceleration);
            globalAnim = ObjectAnimator.ofFloat(this, "global", 0, (float)global);

            speedAnim .setInterpolator(new AccelerateDecelerateInterpolator());
            turnAnim .setInterpolator(new AccelerateDecelerateInterpolator());
            brakeAnim .setInterpolator(new AccelerateDecelerateInterpolator());
            accelerationAnim .setInterpolator(new AccelerateDecelerateInterpolator());
            globalAnim .setInterpolator(new AccelerateDecelerateInterpolator());

            // Duration and start delay set on the set apply to all five animators alike.
            AnimatorSet AnimAll = new AnimatorSet();
            AnimAll.playTogether(speedAnim,turnAnim,brakeAnim,accelerationAnim,globalAnim);
            AnimAll.setDuration(1350);
            AnimAll.setStartDelay(300);
            AnimAll.start();

            animated = true;

        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Stripping the mode bits leaves the size
        int widthSize = widthMeasureSpec ^ widthMode;
        int heightSize = heightMeasureSpec ^ heightMode;


        // Integer division: a 720 px width gives 40, and the text size set below becomes 40 /
        // 1.15, about 34.8.
        sizeSmallText = widthSize / 18;

        // Four equal rows with padding a third of a row; for a 400 px height, unitheight is 100
        // and padding 33.
        int unitheight = heightSize / 4;
        int padding = unitheight / 3;

        // Continuing that example: heightIcon is round(100 × 0.66 × 0.94) = 62 and widthIcon
        // round(62 × 0.65) = 40.
        heightIcon = Math.round(unitheight * 0.66f * 0.94f);
        widthIcon = Math.round(heightIcon * 0.65f);

        // All horizontal offsets scale with the icon width: with 40 the icon sits at x 40, the
        // score text centre at 180 and the track starts at 280.
        offsetIcon = widthIcon;
        offsetScore = (int)(widthIcon * 4.5f);
        offsetLine = widthIcon * 7;

        // The track runs from offsetLine up to the right padding: 720 − 33 − 280 = 407 px.
        sizeLine = widthSize - padding - offsetLine;

        // Rows from top to bottom are speed, braking, acceleration and turn, each one unitheight
        // tall.
        turnRect.set(0, unitheight * 3, widthSize - padding, unitheight * 4);
        acceleartionRect.set(0, unitheight * 2, widthSize - padding, unitheight * 3);
        brakingRect.set(0, unitheight * 1, widthSize - padding, unitheight * 2);
        speedRect.set(0, 0, widthSize - padding, unitheight );

        // Bar thickness equals padding, so it grows with the view height, replacing the
        // strokeCourbe width the score paints got in init.
        paintCircleBackground.setStrokeWidth(padding);
        paintCircleCourbeSpeed.setStrokeWidth(padding);
        paintCircleCourbeAcceleration.setStrokeWidth(padding);
        paintCircleCourbeTurn.setStrokeWidth(padding);
        paintCircleCourbeBraking.setStrokeWidth(padding);

        paintSmallText.setTextSize(sizeSmallText / 1.15f);

        // createScaledBitmap rejects a zero width or height, which happens when the height is
        // under 4 px because unitheight is then 0.
        if(heightIcon > 0 && widthIcon > 0){
            iconSpeed = Bitmap.createScaledBitmap(iconSpeed, widthIcon, heightIcon, false);
            iconAcceleration = Bitmap.createScaledBitmap(iconAcceleration, widthIcon, heightIcon, false);
            iconBraking = Bitmap.createScaledBitmap(iconBraking, widthIcon, heightIcon, false);
            iconTurn = Bitmap.createScaledBitmap(iconTurn, widthIcon, heightIcon, false);
        }

        // Reports exactly the spec sizes, replacing whatever super.onMeasure set.
        setMeasuredDimension( widthSize,heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Calls run in paint order: icons, grey tracks, coloured bars over the tracks, then
        // numbers; swapping the two bar calls would hide the scores under the tracks.
        drawIcon(canvas);

        drawBackgroundCourbe(canvas);
        drawScoreCourbe(canvas);
        drawScore(canvas);

    }

    /**
     * Each bar starts where its track does, at the row's vertical centre, and is sizeLine × score
     * / 100 long; with sizeLine 407, a speed of 50 ends at 280 + 203.5 = 483.5.
     */
    private void drawScoreCourbe(Canvas canvas) {

        canvas.drawLine(speedRect.left + offsetLine, (speedRect.top + speedRect.bottom) / 2, speedRect.left + offsetLine + (float)sizeLine * (float)(speed / 100.0), (speedRect.top + speedRect.bottom) / 2, paintCircleCourbeSpeed);
        canvas.drawLine(acceleartionRect.left + offsetLine, (acceleartionRect.top + acceleartionRect.bottom) / 2, acceleartionRect.left + offsetLine + (float)sizeLine * (float)(acceleration / 100.0), (acceleartionRect.top + acceleartionRect.bottom) / 2, paintCircleCourbeAcceleration);
        canvas.drawLine(turnRect.left + offsetLine, (turnRect.top + turnRect.bottom) / 2, turnRect.left + offsetLine + (float)sizeLine * (float)(turn / 100.0), (turnRect.top + turnRect.bottom) / 2, paintCircleCourbeTurn);
        canvas.drawLine(brakingRect.left + offsetLine, (brakingRect.top + brakingRect.bottom) / 2, brakingRect.left + offsetLine + (float)sizeLine * (float)(braking / 100.0), (brakingRect.top + brakingRect.bottom) / 2, paintCircleCourbeBraking);

    }
    /**
     * Full-length tracks behind the bars, from offsetLine to offsetLine + sizeLine in each row.
     */
    private void drawBackgroundCourbe(Canvas canvas) {
        canvas.drawLine(speedRect.left + offsetLine, (speedRect.top + speedRect.bottom) / 2, speedRect.left + offsetLine + sizeLine, (speedRect.top + speedRect.bottom) / 2, paintCircleBackground);
        canvas.drawLine(acceleartionRect.left + offsetLine, (acceleartionRect.top + acceleartionRect.bottom) / 2, acceleartionRect.left + offsetLine + sizeLine, (acceleartionRect.top + acceleartionRect.bottom) / 2, paintCircleBackground);
        canvas.drawLine(turnRect.left + offsetLine, (turnRect.top + turnRect.bottom) / 2, turnRect.left + offsetLine + sizeLine, (turnRect.top + turnRect.bottom) / 2, paintCircleBackground);
        canvas.drawLine(brakingRect.left + offsetLine, (brakingRect.top + brakingRect.bottom) / 2, brakingRect.left + offsetLine + sizeLine, (brakingRect.top + brakingRect.bottom) / 2, paintCircleBackground);
    }


    /**
     * For each row, bounds.top is placed so a box as tall as the text sits midway in the row, and
     * the baseline is that top minus the paint's negative ascent. In a 100 px row with ascent −32
     * and descent 8, top is (100 − 40) / 2 = 30 below the row top and the baseline lands 62 px
     * down.
     */
    private void drawScore(Canvas canvas){

        // Draw the text score
        RectF boundsSpeed = new RectF();
        boundsSpeed.set(speedRect.left + offsetScore, speedRect.top, paintSmallText.measureText(SGDriveUtils.doulbeNoDecimalFormater.format(speed), 0 , SGDriveUtils.doulbeNoDecimalFormater.format(speed).length()), speedRect.bottom);
        // bottom is reassigned to the text height, descent − ascent, which the top adjustment
        // below uses to centre the text.
        boundsSpeed.bottom = paintSmallText.descent() - paintSmallText.ascent();
        boundsSpeed.left += ((acceleartionRect.width() - boundsSpeed.right) / 2.0f);
        boundsSpeed.top += ((acceleartionRect.height() - boundsSpeed.bottom) / 2.0f);

        // The horizontal position comes from offsetScore, not from the bounds, and the CENTER
        // paint alignment centres the number on it.
        canvas.drawText(SGDriveUtils.doulbeNoDecimalFormater.format(speed), speedRect.left + offsetScore,  boundsSpeed.top - paintSmallText.ascent(), paintSmallText);

        // Draw the text score
        RectF boundsAcceleration = new RectF();
        boundsAcceleration.set(acceleartionRect.left + offsetScore, acceleartionRect.top, paintSmallText.measureText(SGDriveUtils.doulbeNoDecimalFormater.format(acceleration), 0 , SGDriveUtils.doulbeNoDecimalFormater.format(acceleration).length()), acceleartionRect.bottom);
        boundsAcceleration.bottom = paintSmallText.descent() - paintSmallText.ascent();
        boundsAcceleration.left += ((acceleartionRect.width() - boundsAcceleration.right) / 2.0f);
        boundsAcceleration.top += ((acceleartionRect.height() - boundsAcceleration.bottom) / 2.0f);

        canvas.drawText(SGDriveUtils.doulbeNoDecimalFormater.format(acceleration), acceleartionRect.left + offsetScore,  boundsAcceleration.top - paintSmallText.ascent(), paintSmallText);

        // Draw the text score
        RectF boundsBraking = new RectF();
        boundsBraking.set(brakingRect.left + offsetScore, brakingRect.top, paintSmallText.measureText(SGDriveUtils.doulbeNoDecimalFormater.format(braking), 0 , SGDriveUtils.doulbeNoDecimalFormater.format(braking).length()), brakingRect.bottom);
        boundsBraking.bottom = paintSmallText.descent() - paintSmallText.ascent();
        boundsBraking.left += ((brakingRect.width() - boundsBraking.right) / 2.0f);
        boundsBraking.top += ((brakingRect.height() - boundsBraking.bottom) / 2.0f);

        // speedRect.left and brakingRect.left are both 0, so the braking number lines up with the
        // other rows.
        canvas.drawText(SGDriveUtils.doulbeNoDecimalFormater.format(braking), speedRect.left + offsetScore, boundsBraking.top - paintSmallText.ascent(), paintSmallText);

        // Draw the text score
        RectF boundsTurn = new RectF();
        boundsTurn.set(turnRect.left + offsetScore, turnRect.top, paintSmallText.measureText(SGDriveUtils.doulbeNoDecimalFormater.format(turn), 0 , SGDriveUtils.doulbeNoDecimalFormater.format(turn).length()), turnRect.bottom);
        boundsTurn.bottom = paintSmallText.descent() - paintSmallText.ascent();
        boundsTurn.left += ((turnRect.width() - boundsTurn.right) / 2.0f);
        boundsTurn.top += ((turnRect.height() - boundsTurn.bottom) / 2.0f);

        canvas.drawText(SGDriveUtils.doulbeNoDecimalFormater.format(turn), turnRect.left + offsetScore,  boundsTurn.top - paintSmallText.ascent(), paintSmallText);

    }

    /**
     * Each icon is drawn at x offsetIcon and centred vertically in its row using heightIcon.
     */
    private void drawIcon(Canvas canvas){
        canvas.drawBitmap(iconSpeed, speedRect.left + offsetIcon, speedRect.top + (speedRect.bottom - speedRect.top - heightIcon) / 2.0f, null);
        // The acceleration, braking and turn icons are also shifted down by strokeCourbe / 2, 15
        // px, while the speed icon is not.
        canvas.drawBitmap(iconAcceleration, acceleartionRect.left + offsetIcon, acceleartionRect.top + (acceleartionRect.bottom - acceleartionRect.top - heightIcon) / 2.0f + (strokeCourbe / 2.0f), null);
        canvas.drawBitmap(iconBraking, brakingRect.left + offsetIcon, brakingRect.top + (brakingRect.bottom - brakingRect.top - heightIcon) / 2.0f + (strokeCourbe / 2.0f), null);
        canvas.drawBitmap(iconTurn, turnRect.left + offsetIcon, turnRect.top + (turnRect.bottom - turnRect.top - heightIcon) / 2.0f + (strokeCourbe / 2.0f), null);

    }

}
