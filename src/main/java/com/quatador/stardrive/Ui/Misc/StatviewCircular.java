/*
 * Draws a square gauge of four concentric ring arcs (acceleration, braking, turn, speed) over grey
 * tracks, with a number, caption and icon per ring and a global score centred inside. Scores come
 * from XML attributes or the float setters; each setter runs compute(), which turns the score into
 * an arc sweep, then invalidates so onDraw repaints. animateTo drives those same setters through
 * ObjectAnimator by property name, from 0 up to the targets. onMeasure must run before drawing: it
 * sizes the rectangles, strokes, text and icons that onDraw reads, using the paints and bitmaps
 * built by init().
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

public class StatviewCircular extends SquareLayout {


    private Context context;

    private Boolean animated = false;

    /**
     * Returns the set of the last animateTo run; animateTo assigns a new set each run, so a set
     * passed to setAnimAll is replaced by the next animation.
     */
    public AnimatorSet getAnimAll() {
        return AnimAll;
    }

    public void setAnimAll(AnimatorSet animAll) {
        AnimAll = animAll;
    }

    /**
     * Current scores, expected in 0..100: compute() maps 100 to the full 270-degree track. The
     * setters store a float into these doubles.
     */
    private double braking = 0;
    private double acceleration = 0;
    private double speed = 0;
    private double global = 0;
    private double turn = 0;

    /**
     * Targets of the last accepted animateTo call; a call whose five values all equal these starts
     * nothing.
     */
    private double targetBraking = 0;
    private double targetAcceleration = 0;
    private double targetSpeed = 0;
    private double targetGlobal = 0;
    private double targetTurn = 0;


    /**
     * Holds a Statsview2Type ordinal: 0 is CIRCULAR, the XML default, and 1 is PLACEHOLDER; onDraw
     * draws nothing for any other value.
     */
    private int type = 0;


    /**
     * Only the ordinals are used, compared with the int type field.
     */
    public enum Statsview2Type {
        CIRCULAR,PLACEHOLDER
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Changes the paint of one score arc and repaints; the three setters below do the same for the
     * other rings.
     */
    public void setColorCourbeSpeed(int colorCourbe){
        paintCircleCourbeSpeed.setColor(colorCourbe);
        compute();
        invalidate();
    }

    public void setColorCourbeBrake(int colorCourbe){
        paintCircleCourbeBraking.setColor(colorCourbe);
        compute();
        invalidate();
    }
    public void setColorCourbeTurn(int colorCourbe){
        paintCircleCourbeTurn.setColor(colorCourbe);
        compute();
        invalidate();
    }
    public void setColorCourbeAcceleration(int colorCourbe){
        paintCircleCourbeAcceleration.setColor(colorCourbe);
        compute();
        invalidate();
    }


    public double getBraking() {
        return braking;
    }

    /**
     * The setters take float so ObjectAnimator.ofFloat can find them by property name ("braking"
     * resolves to setBraking(float)); each animation frame lands here, recomputes the sweep and
     * schedules a redraw.
     */
    public void setBraking(float braking) {
        this.braking = braking;
        compute();
        invalidate();
    }

    public double getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(float acceleration) {
        this.acceleration = acceleration;
        compute();
        invalidate();
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        compute();
        invalidate();
    }

    public double getGlobal() {
        return global;
    }

    public void setGlobal(float global) {
        this.global = global;
        compute();
        invalidate();
    }

    public double getTurn() {
        return turn;
    }

    public void setTurn(float turn) {
        this.turn = turn;
        compute();
        invalidate();
    }

    /**
     * This constructor reads no attributes and does not call init(), so the paints and icon
     * bitmaps are not created here.
     */
    public StatviewCircular(Context context) {
        super(context);
        this.context = context;
        compute();
    }

    /**
     * Order matters: initFromXml stores the context that init() needs for the asset typefaces, and
     * compute() then turns the XML scores into sweeps.
     */
    public StatviewCircular(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromXml(attrs, context);
        init();
        compute();
    }

    public StatviewCircular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromXml(attrs, context);
        init();
        compute();
    }


    /**
     * Reads the five scores and the type from the StatviewCircular styleable; a missing attribute
     * gives 0. On an exception it returns early, leaving the remaining fields, context included,
     * unset, while finally still recycles the TypedArray.
     */
    private void initFromXml(AttributeSet attrs, Context context) {
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.StatviewCircular);


            // Attributes are stored as whole numbers.
            turn = a.getInt(R.styleable.StatviewCircular_scoreTurn, 0);


            braking = a.getInt(R.styleable.StatviewCircular_scoreBraking, 0);

            acceleration = a.getInt(R.styleable.StatviewCircular_scoreAcceleration, 0);

            speed = a.getInt(R.styleable.StatviewCircular_scoreSpeed, 0);

            global = a.getInt(R.styleable.StatviewCircular_scoreGlobal, 0);

            // statType 0 selects CIRCULAR.
            type = a.getInt(R.styleable.StatviewCircular_statType, 0);

            this.context = context;


        } catch (Exception e) {
            return;
        } finally {
            if (a != null) {
                a.recycle();
            }

        }
    }


    Bitmap iconSpeed;
    Bitmap iconAcceleration;
    Bitmap iconBraking;
    Bitmap iconTurn;
    Typeface tfThin;
    Typeface tfNormal;

    float sizeLargeText;
    float sizeSmallText;

    int widthIcon;
    int heightIcon;

    /**
     * Maps each score to a negative sweep in degrees, floor(-2.70 * score): 100 gives -270, the
     * full track, 50 gives -135, and 33.3 gives floor(-89.91) = -90. The global score has no arc.
     */
    private void compute() {

        endAngleAcceleration = Math.floor(-2.70*acceleration);
        endAngleBraking = Math.floor(-2.70*braking);
        endAngleSpeed = Math.floor(-2.70*speed);
        endAngleTurn = Math.floor(-2.70*turn);


    }

    /**
     * Loads the four icon bitmaps and two Roboto typefaces from assets, then builds the paints.
     * Each Paint is an anonymous subclass whose initializer block configures it; getResources()
     * there resolves to this view's, as Paint has no such method. Arc stroke widths start at the
     * field default 30 and are replaced in onMeasure.
     */
    public void init() {

        iconSpeed= BitmapFactory.decodeResource(getResources(), R.drawable.statsview_vitesse);
        iconAcceleration= BitmapFactory.decodeResource(getResources(), R.drawable.statsview_acceleration);
        iconBraking= BitmapFactory.decodeResource(getResources(), R.drawable.statsview_freinage);
        iconTurn= BitmapFactory.decodeResource(getResources(), R.drawable.statsview_virage);
        tfThin = Typeface.createFromAsset(context.getAssets(), "Roboto-Thin.ttf");
        tfNormal = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

        // Centre-aligned, so the x passed for each ring number is the ring's horizontal centre.
        paintSmallText =
                new Paint(){
                    {
                        setStyle(Style.FILL);
                        setStrokeCap(Cap.ROUND);
                        setColor(getResources().getColor(R.color.white));
                        setTextAlign(Align.CENTER);
                        setTypeface(tfNormal);
                        setAntiAlias(true);
                    }
                };


        // Left-aligned grey text for the ring captions, which start at the outer ring's left edge.
        paintSmallTextLabel =
                new Paint(){
                    {
                        setStyle(Style.FILL);
                        setStrokeCap(Cap.ROUND);
                        setColor(getResources().getColor(R.color.grey));

                        setTypeface(tfNormal);
                        setAntiAlias(true);
                    }
                };

        // Large blue text for the global score; its left edge is worked out in drawScoreGlobal.
        paintLargeText =
                new Paint(){
                    {
                        setStyle(Style.FILL);
                        setStrokeCap(Cap.ROUND);
                        setStrokeWidth(3);
                        setColor(getResources().getColor(R.color.blue));

                        setTypeface(tfNormal);
                        setAntiAlias(true);
                    }
                };
        // Grey text for the "pts / 100" subtitle.
        paintMediumText =
                new Paint(){
                    {
                        setStyle(Style.FILL);
                        setStrokeCap(Cap.ROUND);
                        setStrokeWidth(3);
                        setColor(getResources().getColor(R.color.grey));

                        setTypeface(tfNormal);
                        setAntiAlias(true);
                    }
                };

        paintLargeTextPreview =
                new Paint(){
                    {
                        setStyle(Style.FILL);
                        setStrokeCap(Cap.ROUND);
                        setColor(getResources().getColor(R.color.blue));
                        setTypeface(tfThin);
                        setAntiAlias(true);
                    }
                };

        // Grey track paint; its stroke width is only set in onMeasure.
        paintCircleBackground =

                new Paint(){
                    {
                        setStyle(Style.STROKE);
                        setStrokeCap(Cap.ROUND);
                        setColor(getResources().getColor(R.color.progressBarBackground));
                        setAntiAlias(true);
                    }
                };

        // One stroke paint per score ring; the setColorCourbe setters change their colors.
        paintCircleCourbeSpeed =

                new Paint(){
                    {
                        setStyle(Style.STROKE);
                        setStrokeCap(Cap.ROUND);
                        setStrokeWidth(strokeCourbe);
                        setColor(getResources().getColor(R.color.speedCourbe));
                        setAntiAlias(true);
                    }
                };
        paintCircleCourbeAcceleration =
                new Paint(){
                    {
                        setStyle(Style.STROKE);
                        setStrokeCap(Cap.ROUND);
                        setStrokeWidth(strokeCourbe);
                        setColor(getResources().getColor(R.color.accelerationCourbe));
                        setAntiAlias(true);
                    }
                };

        paintCircleCourbeTurn =

                new Paint(){
                    {
                        setStyle(Style.STROKE);
                        setStrokeCap(Cap.ROUND);
                        setStrokeWidth(strokeCourbe);
                        setColor(getResources().getColor(R.color.turnCourbe));
                        setAntiAlias(true);
                    }
                };

        paintCircleCourbeBraking =

                new Paint(){
                    {
                        setStyle(Style.STROKE);
                        setStrokeCap(Cap.ROUND);
                        setStrokeWidth(strokeCourbe);
                        setColor(getResources().getColor(R.color.brakingCourbe));
                        setAntiAlias(true);
                    }
                };


    }



    Paint paintSmallText;
    Paint paintSmallTextLabel;

    Paint paintMediumText;

    Paint paintLargeText;
    Paint paintLargeTextPreview;
    Paint paintCircleBackground;
    Paint paintCircleCourbeSpeed;
    Paint paintCircleCourbeAcceleration;
    Paint paintCircleCourbeTurn;
    Paint paintCircleCourbeBraking;

    /**
     * Stroke width of every ring in pixels; 30 until onMeasure sets it to width / 14.
     */
    float strokeCourbe = 30;

    /**
     * Android angles run clockwise from 3 o'clock, so 90 is the bottom of each ring; a sweep of
     * -270 runs counterclockwise through right, top and left, leaving the lower-left quarter free
     * for the captions.
     */
    int startAngle = 90;
    double endAngle = -270;

    double endAngleAcceleration = 0;
    double endAngleTurn = 0;
    double endAngleSpeed =0;
    double endAngleBraking =0;


    /**
     * Animators of the last run; animateTo checks them to tell whether an animation is still
     * going.
     */
    Animator speedAnim;
    Animator turnAnim;
    Animator brakeAnim;
    Animator accelerationAnim;
    Animator globalAnim;

    /**
     * Animates all five scores together from 0 to the given values over 1350 ms with ease-in-out.
     * A call is ignored while any animator of the previous run is running, or when every value
     * equals the last targets. Targets are stored before the type check, so in PLACEHOLDER mode
     * the values are recorded but nothing animates, and repeating them later is ignored.
     */
    public void animateTo(double speed,double acceleration,double global,  double turn,double brake){

        // All five must exist before isRunning is read; before the first run they are null and
        // this guard lets the call through.
        if((speedAnim != null && turnAnim != null && brakeAnim != null && accelerationAnim != null && globalAnim !=null )&&
                (speedAnim.isRunning() || turnAnim.isRunning() || brakeAnim.isRunning()|| accelerationAnim.isRunning() ||globalAnim.isRunning())
                )return;

        if(speed!=targetSpeed || acceleration!=targetAcceleration || global!=targetGlobal || turn!=targetTurn || brake!=targetBraking ){

            targetSpeed =speed;
            targetAcceleration =acceleration;
            targetGlobal =global;
            targetTurn =turn;
            targetBraking =brake;

            if(type!= Statsview2Type.PLACEHOLDER.ordinal()) {
                // Each run restarts from 0, not from the current value; the doubles are narrowed
                // to float for ofFloat.
                speedAnim = ObjectAnimator.ofFloat(this, "speed", 0, (float) speed);
                turnAnim = ObjectAnimator.ofFloat(this, "turn", 0, (float) turn);
                brakeAnim = ObjectAnimator.ofFloat(this, "braking", 0, (float) brake);
                accelerationAnim = ObjectAnimator.ofFloat(this, "acceleration", 0, (float) acceleration);
                globalAnim = ObjectAnimator.ofFloat(this, "global", 0, (float) global);

                speedAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                turnAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                brakeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                accelerationAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                globalAnim.setInterpolator(new AccelerateDecelerateInterpolator());

                // A new set each run, so the animators of an earlier run are not played again.
                AnimAll = new AnimatorSet();
                AnimAll.playTogether(speedAnim, turnAnim, brakeAnim, accelerationAnim, globalAnim);
                AnimAll.setDuration(1350);
                AnimAll.setStartDelay(0);

                AnimAll.start();

                animated = true;
            }
        }


    }

    AnimatorSet AnimAll = new AnimatorSet();

    /**
     * Sizes everything from the measure specs. Example with width 700 and height 800: stroke
     * 700/14 = 50, chartWidth = min(800, 700) - 56 = 644, small text sizes 700/18 = 38 and 700/20
     * = 35 (integer division), large text 700/6.5 ≈ 107.7, and the view measures 700 × 700.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        int chartWidth = widthSize;
        int strokeCourbe = chartWidth /14;
        // The field follows the measured stroke: the captions and icons are placed from it.
        this.strokeCourbe = strokeCourbe;

        // Leaves room for the stroke, which is centred on the rect edge and so sticks out by half
        // its width, plus 6 px.
        chartWidth =  Math.min(heightSize, chartWidth) - (strokeCourbe+6);

        sizeSmallText = widthSize/18;
        float sizeSmallTextLabel = widthSize/20;

        sizeLargeText = widthSize / 6.5f;

        int margin = 2;

        //arc
        speedRect.set((strokeCourbe +  margin) * 3 , (strokeCourbe +  margin) * 3 , chartWidth - (strokeCourbe +  margin) *3 , chartWidth - (strokeCourbe +  margin) * 3);
        // Each ring is inset by stroke + 2 from the next outer one, so adjacent strokes sit 2 px
        // apart. With stroke 50 and chartWidth 644: turn (0,0,644,644), acceleration inset 52,
        // braking 104, speed 156 giving (156,156,488,488); turn is outermost, speed innermost.
        brakingRect.set((strokeCourbe +  margin) * 2 , (strokeCourbe +  margin) * 2 , chartWidth - (strokeCourbe +  margin) *2 , chartWidth - (strokeCourbe +  margin) *2 );
        acceleartionRect.set((strokeCourbe +  margin) , (strokeCourbe +  margin) , chartWidth  - (strokeCourbe +  margin) ,  chartWidth - (strokeCourbe +  margin) );
        turnRect.set(0, 0, chartWidth, chartWidth);



        // Shifting every rect by half the stroke moves the outer stroke's edge from -25 to 0 in
        // the example, so it is not cut off at the top and left.
        int pad = strokeCourbe/2;
        acceleartionRect.offset(pad,pad);
        brakingRect.offset(pad,pad);
        turnRect.offset(pad,pad);
        speedRect.offset(pad,pad);


        //strokewidth
        paintCircleBackground.setStrokeWidth(strokeCourbe);
        paintCircleCourbeSpeed.setStrokeWidth(strokeCourbe);
        paintCircleCourbeAcceleration.setStrokeWidth(strokeCourbe);
        paintCircleCourbeTurn.setStrokeWidth(strokeCourbe );
        paintCircleCourbeBraking.setStrokeWidth(strokeCourbe);

        paintSmallTextLabel.setTextSize(sizeSmallTextLabel);
        paintSmallText.setTextSize(sizeSmallText/ (float) 1.15);
        paintLargeText.setTextSize(sizeLargeText);
        paintMediumText.setTextSize(sizeSmallText);

        // Icon height is 94% of the stroke and width 65% of that: stroke 50 gives 47 × 31. The
        // guard skips scaling when either is 0, which createScaledBitmap rejects; each pass scales
        // the bitmaps left by the previous one.
        heightIcon = Math.round(strokeCourbe * 0.94f);
        widthIcon = Math.round(heightIcon * 0.65f);
        if(heightIcon > 0 && widthIcon > 0){
            iconSpeed = Bitmap.createScaledBitmap(iconSpeed, widthIcon, heightIcon, false);
            iconAcceleration = Bitmap.createScaledBitmap(iconAcceleration, widthIcon, heightIcon, false);
            iconBraking= Bitmap.createScaledBitmap(iconBraking, widthIcon, heightIcon, false);
            iconTurn= Bitmap.createScaledBitmap(iconTurn, widthIcon, heightIcon, false);
        }

        // Adds back the stroke-plus-6 allowance so the view is min(width, height) square, 700 in
        // the example.
        chartWidth += strokeCourbe +6;

        setMeasuredDimension(
                chartWidth,
                chartWidth);

    }

    /**
     * Ring bounds set in onMeasure; the acceleration rect also frames the centred global score and
     * subtitle.
     */
    RectF acceleartionRect = new RectF();
    RectF brakingRect = new RectF();
    RectF turnRect = new RectF();
    RectF speedRect = new RectF();

    boolean drawn = false;

    /**
     * Both types draw icons, captions and tracks; only CIRCULAR adds the score arcs, ring numbers,
     * global score and subtitle. Later draws cover earlier ones, so arcs lie over tracks, and
     * tracks over icons and captions where they overlap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);



            if(type == Statsview2Type.PLACEHOLDER.ordinal()){

                drawIcon(canvas);
                drawLabel(canvas);
                drawBackgroundCourbe(canvas);
            }
            else if (type == Statsview2Type.CIRCULAR.ordinal()){

                drawIcon(canvas);
                drawLabel(canvas);
                drawBackgroundCourbe(canvas);
                drawCourbeScore(canvas,
                        acceleartionRect,startAngle,(float)endAngleAcceleration,paintCircleCourbeAcceleration,
                        brakingRect,(float)endAngleBraking,paintCircleCourbeBraking,
                        turnRect,(float)endAngleTurn,paintCircleCourbeTurn,
                        speedRect, (float)endAngleSpeed,paintCircleCourbeSpeed);


                // Each ring number is centred on its ring and its baseline sits sizeSmallText/3
                // below the ring's bottom edge, where the arc starts at 90 degrees.
                drawScoreCourbe(canvas,
                        SGDriveUtils.doulbeNoDecimalFormater.format(acceleration) ,(acceleartionRect.left+acceleartionRect.right)/2f,acceleartionRect.bottom+  sizeSmallText/3 ,paintSmallText,
                        SGDriveUtils.doulbeNoDecimalFormater.format(braking) ,(brakingRect.left+brakingRect.right)/2f,brakingRect.bottom+ sizeSmallText/3,
                        SGDriveUtils.doulbeNoDecimalFormater.format(turn) ,(turnRect.left+turnRect.right)/2f,turnRect.bottom+  sizeSmallText/3,
                        SGDriveUtils.doulbeNoDecimalFormater.format(speed) ,(speedRect.left+speedRect.right)/2f,speedRect.bottom+ sizeSmallText/3);

                drawScoreGlobal(canvas);

                drawSubTitle(canvas);
            }

    }

    /**
     * Centres a box the size of "pts / 100" in the acceleration rect, then sets the baseline three
     * ascents below its top (ascent is negative), which places the subtitle under the global
     * score.
     */
    private void drawSubTitle(Canvas canvas) {
        RectF bounds2 = new RectF(acceleartionRect);
        bounds2.right = paintMediumText.measureText("pts / 100", 0, "pts / 100".length());
        bounds2.bottom = paintMediumText.descent() - paintMediumText.ascent();
        bounds2.left += (acceleartionRect.width() - bounds2.right)/2.0f;
        bounds2.top += (acceleartionRect.height() - bounds2.bottom)/2.0f;
        canvas.drawText("pts / 100", bounds2.left +0, bounds2.top - paintMediumText.ascent() *2 - paintMediumText.ascent(), paintMediumText);
    }

    /**
     * Centres the formatted global score in the acceleration rect: right and bottom first hold the
     * text width and height, left and top then move by half the leftover space, and subtracting
     * the negative ascent turns the box top into a baseline.
     */
    private void drawScoreGlobal(Canvas canvas) {
        RectF bounds = new RectF(acceleartionRect);
        bounds.right = paintLargeText.measureText(SGDriveUtils.doulbeNoDecimalFormater.format(global), 0, SGDriveUtils.doulbeNoDecimalFormater.format(global).length());
        bounds.bottom = paintLargeText.descent() - paintLargeText.ascent();
        bounds.left += (acceleartionRect.width() - bounds.right)/2.0f;
        bounds.top += (acceleartionRect.height() - bounds.bottom)/2.0f;
        canvas.drawText(SGDriveUtils.doulbeNoDecimalFormater.format(global),bounds.left,bounds.top - paintLargeText.ascent(),paintLargeText);
    }

    /**
     * Draws four strings with one paint; callers pass either the ring-number paint or the caption
     * paint.
     */
    private void drawScoreCourbe(Canvas canvas,
                                 String label1,
                                 float labelPositionx1,
                                 float labelPositiony1,
                                 Paint paintText1,
                                 String label2,
                                 float labelPositionx2,
                                 float labelPositiony2,
                                 String label3,
                                 float labelPositionx3,
                                 float labelPositiony3,
                                 String label4,
                                 float labelPositionx4,
                                 float labelPositiony4

                                 ) {
        canvas.drawText(label1, labelPositionx1 , labelPositiony1, paintText1);
        canvas.drawText(label2, labelPositionx2 , labelPositiony2, paintText1);
        canvas.drawText(label3, labelPositionx3 , labelPositiony3, paintText1);
        canvas.drawText(label4, labelPositionx4 , labelPositiony4, paintText1);
    }

    /**
     * Draws the four arcs from one start angle without lines to the centre; the parameters shadow
     * the fields of the same names.
     */
    private void drawCourbeScore(Canvas canvas, RectF acceleartionRect,int startAngle,float intervalAcceleration,Paint paintCircleCourbeAcceleration,
                                 RectF brakingRect,float intervalBraking,Paint paintCircleCourbeBraking,
                                 RectF turnRect,float intervalTurn,Paint paintCircleCourbeTurn,
                                 RectF speedRect,float intervalSpeed,Paint paintCircleCourbeSpeed) {


        canvas.drawArc(acceleartionRect, startAngle, intervalAcceleration, false, paintCircleCourbeAcceleration);
        canvas.drawArc(brakingRect, startAngle, intervalBraking, false, paintCircleCourbeBraking);
        canvas.drawArc(turnRect, startAngle, intervalTurn, false, paintCircleCourbeTurn);
        canvas.drawArc(speedRect, startAngle, intervalSpeed, false, paintCircleCourbeSpeed);
    }

    /**
     * Full-length grey tracks: every ring gets the -270 sweep, the length a score of 100 reaches.
     */
    private void drawBackgroundCourbe(Canvas canvas) {

        drawCourbeScore(canvas,
                    acceleartionRect,startAngle,(float)endAngle,paintCircleBackground,
                    brakingRect,(float)endAngle,paintCircleBackground,
                    turnRect,(float)endAngle,paintCircleBackground,
                    speedRect, (float)endAngle,paintCircleBackground);

    }

    /**
     * Captions start at the outer stroke's left edge, turnRect.left minus half the stroke, and
     * share the ring numbers' baseline offset, so each lines up with its ring's bottom in the free
     * lower-left quarter.
     */
    private void drawLabel(Canvas canvas) {
        float labelMargin =strokeCourbe - sizeSmallText;
        drawScoreCourbe(canvas,"Accélération",turnRect.left-strokeCourbe/2,acceleartionRect.bottom+ sizeSmallText/3,paintSmallTextLabel,
                "Freinage",turnRect.left-strokeCourbe/2,brakingRect.bottom+sizeSmallText/3,
                "Virage",turnRect.left-strokeCourbe/2,turnRect.bottom+sizeSmallText/3,
                "Vitesse",turnRect.left-strokeCourbe/2,speedRect.bottom+sizeSmallText/3);

    }

    /**
     * Each icon's left edge is three icon widths left of its ring's centre (93 px with width 31),
     * and its top is half the stroke-minus-icon gap below the ring's bottom edge (1.5 px with
     * stroke 50 and icon 47).
     */
    private void drawIcon(Canvas canvas){
        float margeTotal = strokeCourbe - heightIcon;
        canvas.drawBitmap(iconSpeed,((speedRect.left+speedRect.right)/2)-widthIcon*3,
                speedRect.bottom+(margeTotal/2),null);
        canvas.drawBitmap(iconAcceleration,((acceleartionRect.left+acceleartionRect.right)/2)-widthIcon*3,
                acceleartionRect.bottom+(margeTotal/2),null);
        canvas.drawBitmap(iconBraking,((brakingRect.left+brakingRect.right)/2)-widthIcon*3,
                brakingRect.bottom+(margeTotal/2),null);
        canvas.drawBitmap(iconTurn,((turnRect.left+turnRect.right)/2)-widthIcon*3,
                turnRect.bottom+(margeTotal/2),null);
    }




}
