/*
 * Draws four driving scores (acceleration, braking, turns, speed) and a global score in one of
 * several layouts: concentric 270-degree rings, a single preview ring, empty placeholder rings, or
 * horizontal bars, chosen by the int type. Scores come from XML attributes or the setters. init
 * turns them into target sweeps and per-frame steps and builds the paints. onMeasure then derives
 * stroke widths, text sizes, ring rectangles and bar lengths from the measured width, and onDraw
 * paints the chart. Animated layouts advance their current values by one step per frame and call
 * invalidate until every target is reached, so init must run before onMeasure touches the paints.
 */
package com.quatador.stardrive.Ui.Misc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.quatador.stardrive.R;
import com.quatador.stardrive.Tools.SGDriveUtils;

/**
 * Only the attribute-set constructor exists, so instances come from layout inflation. A score of
 * 100 maps to a full -270 degree sweep in the ring layouts and to the full bar width in the linear
 * layout.
 */
public class StatsView extends View {

    /**
     * The int field type holds one of these ordinals (CIRCULAR 0, PREVIEW 1, LINEAR 2,
     * StatsView2Type 3, PLACEHOLDER 4). The statType XML attribute is compared against them
     * directly, so reordering the constants changes what existing layouts display.
     */
    public enum StatsViewType {
        CIRCULAR,
        PREVIEW,
        LINEAR,
        StatsView2Type,
        PLACEHOLDER;
    }

    /**
     * Arc and bar paints returned by getColoredPaint according to the score band. init creates
     * them, and onMeasure resets their stroke width for the current type.
     */
    Paint paintCircleCourbeOrange;
    Paint paintCircleCourbeGreen;
    Paint paintCircleCourbeRed;
    Paint paintSmallText;
    Paint paintSmallTextLabel;
    Paint paintLargeText;
    Paint paintLargeTextPreview;
    Paint paintCircleBackground;
    Paint paintSmallTextindicator;

    /**
     * Decoded once in initFromXml, then replaced by scaled copies on each measure pass. heightIcon
     * and widthIcon hold the size computed by the latest pass.
     */
    Bitmap iconSpeed;
    Bitmap iconBraking;
    Bitmap iconAcceleration;
    Bitmap iconTurn;
    int heightIcon;
    int widthIcon;
    Context context;
    /**
     * Static, so one flag is shared by every StatsView. The CIRCULAR animation branch runs only
     * while it is false; this class itself only ever sets it to true, once an animation has
     * finished.
     */
    public static boolean runOnlyOnce = true;

    Typeface tfThin;
    Typeface tfNormal;

    /**
     * Ordinal of StatsViewType. setType only stores it, so init and a new measure pass are needed
     * before a changed layout draws correctly.
     */
    private int type;

    /**
     * Raw scores. The end values derived from them are recomputed only in init (angles and steps)
     * and onMeasure (bar lengths).
     */
    private double turn = 0;
    private double braking = 0;
    private double acceleration = 0;
    private double speed = 0;
    private double global = 0;

    /**
     * Animated sweeps in degrees. They start at 0 and move negative toward the endAngle values,
     * while currentGlobal counts up toward global. They are not reset here, so a later run starts
     * from the reached value.
     */
    int currentAngleAcceleration = 0;
    int currentAngleTurn = 0;
    int currentAngleSpeed = 0;
    int currentAngleBraking = 0;
    int currentGlobal = 0;

    /**
     * Android arc angles start at three o'clock and grow clockwise. Start 90 is six o'clock, and a
     * sweep of -270 runs counterclockwise through three, twelve and nine o'clock, leaving the
     * lower-left quarter open for icons and labels.
     */
    int startAngle = 90;
    int endAngle = -270;

    /**
     * Target sweeps, computed as score * -2.7 and floored, so any non-negative score gives a value
     * between 0 and -270 for scores up to 100.
     */
    int endAngleAcceleration = 0;
    int endAngleTurn = 0;
    int endAngleSpeed = 0;
    int endAngleBraking = 0;

    /**
     * Degrees (points, for deltaGlobal) added per frame during the ring animation. init sets them
     * with a lower bound so every ring moves at least a little each frame.
     */
    int deltaAcceleration = 0;
    int deltaSpeed = 0;
    int deltaTurn = 0;
    int deltaBraking = 0;
    int deltaGlobal = 0;

    /**
     * Pixels added per frame to each bar. They are computed in onMeasure because they depend on
     * the measured bar length.
     */
    int deltaAccelerationLinear = 0;
    int deltaSpeedLinear = 0;
    int deltaTurnLinear = 0;
    int deltaBrakingLinear = 0;

    /**
     * Target bar lengths in pixels, computed in onMeasure as a share of the accelerationRect
     * width.
     */
    int endSpeedLinear;
    int endAccelerationLinear;
    int endBrakingLinear;
    int endTurnLinear;

    int currentSpeedLinear = 0;
    int currentTurnLinear = 0;
    int currentAccelerationLinear = 0;
    int currentBrakingLinear = 0;

    /**
     * Four concentric ring bounds, from innermost (acceleration) to outermost (speed). In the
     * linear layout only their top edges are used, as the y position of each bar row.
     */
    RectF acceleartionRect = new RectF();
    RectF brakingRect = new RectF();
    RectF turnRect = new RectF();
    RectF speedRect = new RectF();

    int size = 0;

    /**
     * Set during a frame when any animated value still moved; it decides whether onDraw schedules
     * another frame.
     */
    boolean isInvalidate = false;

    /**
     * Defaults used until the first measure pass overwrites them from the measured width.
     */
    float strokeLargeText = 1.0f;
    float strokeCourbe = 30.0f;
    float strokeCourbePreview = 30.0f;
    float sizeSmallText;
    float sizeSmallTextLabel;
    float sizeLargeText;
    float sizeLargeTextPreview;

    /**
     * Gap in pixels between neighbouring rings. onMeasure overwrites it with 2.
     */
    int space = 7;

    boolean animationStarted = false;

    /**
     * Reads scores and type from XML, decodes the icons and builds the paints before the first
     * measure.
     */
    public StatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromXml(attrs, context);
    }

    public double getTurn() {
        return turn;
    }

    /**
     * The setters only store the value. Call init afterwards to recompute sweeps and steps, and
     * let a measure pass run to rebuild sizes and bar lengths.
     */
    public void setTurn(double turn) {
        this.turn = turn;
    }

    public double getBraking() {
        return braking;
    }

    public void setBraking(double braking) {
        this.braking = braking;
    }

    public double getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(double acceleration) {
        this.acceleration = acceleration;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getGlobal() {
        return global;
    }

    public void setGlobal(double global) {
        this.global = global;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Loads scores and layout type from the StatsView styleable, keeps the context for assets and
     * the window service, decodes the four icons, and then calls init.
     */
    private void initFromXml(AttributeSet attrs, Context context) {
        // Attributes are read as ints, so fractional scores cannot come from XML.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StatsView);
        try {
            this.turn = typedArray.getInt(R.styleable.StatsView_scoreTurn, 0);
            this.braking = typedArray.getInt(R.styleable.StatsView_scoreBraking, 0);
            this.acceleration = typedArray.getInt(R.styleable.StatsView_scoreAcceleration, 0);
            this.speed = typedArray.getInt(R.styleable.StatsView_scoreSpeed, 0);
            this.global = typedArray.getInt(R.styleable.StatsView_scoreGlobal, 0);
            this.type = typedArray.getInt(R.styleable.StatsView_statType, 0);
        } finally {
            // Recycling in finally returns the TypedArray to the framework pool even if a read
            // throws.
            if (typedArray != null)
                typedArray.recycle();
        }
        this.context = context;
        // Full-size bitmaps. onMeasure scales them to the stroke width once sizes are known.
        this.iconSpeed = BitmapFactory.decodeResource(this.getResources(), R.drawable.statsview_vitesse);
        this.iconAcceleration = BitmapFactory.decodeResource(this.getResources(), R.drawable.statsview_acceleration);
        this.iconBraking = BitmapFactory.decodeResource(this.getResources(), R.drawable.statsview_freinage);
        this.iconTurn = BitmapFactory.decodeResource(this.getResources(), R.drawable.statsview_virage);
        init();
    }

    /**
     * Computes target sweeps and animation steps for the current type, then loads typefaces and
     * recreates every paint. Because the paints are replaced, calling this after a measure pass
     * drops the text sizes onMeasure set until the next measure.
     */
    public void init() {
        if (type == StatsViewType.CIRCULAR.ordinal() || type == StatsViewType.PLACEHOLDER.ordinal()) {

            // Example: acceleration 40 gives floor(-108.0) = -108 degrees; 40.5 gives
            // floor(-109.35) = -110.
            this.endAngleAcceleration = (int) Math.floor(acceleration * -2.7);
            this.endAngleBraking = (int) Math.floor(braking * -2.7);
            this.endAngleSpeed = (int) Math.floor(speed * -2.7);
            this.endAngleTurn = (int) Math.floor(turn * -2.7);

            // The smallest absolute sweep (and the global score) becomes the divisor for every
            // step. Rings then finish in a similar number of frames: a large ring takes
            // proportionally bigger steps than the smallest one.
            int tmpSmaller = Integer.MAX_VALUE;

            if (Math.abs(this.endAngleAcceleration) < tmpSmaller)
                tmpSmaller = Math.abs(this.endAngleAcceleration);
            if (Math.abs(this.endAngleSpeed) < tmpSmaller)
                tmpSmaller = Math.abs(this.endAngleSpeed);
            if (Math.abs(this.endAngleTurn) < tmpSmaller)
                tmpSmaller = Math.abs(this.endAngleTurn);
            if (Math.abs(this.endAngleBraking) < tmpSmaller)
                tmpSmaller = Math.abs(this.endAngleBraking);

            // global is compared as a score, not as an angle, so a low global score can become the
            // divisor on its own.
            if (this.global < tmpSmaller)
                tmpSmaller = (int) this.global;

            // The floor of 25 keeps the divisor non-zero when a score is 0, because the integer
            // divisions below would otherwise throw, and it limits how big the steps get.
            if (tmpSmaller < 25)
                tmpSmaller = 25;

            // Integer division truncates before rounding. With scores 80, 60, 50, 40 and global
            // 70, the divisor is 70: acceleration -216/70 = -3 gives a step of 3, and speed
            // -162/70 = -2 gives a step of 2.
            this.deltaAcceleration = Math.abs(Math.round(this.endAngleAcceleration / tmpSmaller));
            this.deltaSpeed = Math.abs(Math.round(this.endAngleSpeed / tmpSmaller));
            this.deltaTurn = Math.abs(Math.round(this.endAngleTurn / tmpSmaller));
            this.deltaBraking = Math.abs(Math.round(this.endAngleBraking / tmpSmaller));
            this.deltaGlobal = (int) Math.abs(Math.round(this.global / tmpSmaller));

            // At least 3 degrees (3 points for global) per frame. In the example above, speed is
            // raised from 2 to 3 and global's round(70/70.0) = 1 is raised to 3.
            if (deltaBraking < 3)
                deltaBraking = 3;
            if (deltaAcceleration < 3)
                deltaAcceleration = 3;
            if (deltaSpeed < 3)
                deltaSpeed = 3;
            if (deltaTurn < 3)
                deltaTurn = 3;
            if (deltaGlobal < 3)
                deltaGlobal = 3;
        } else if (type == StatsViewType.PREVIEW.ordinal()) {
            // The preview ring shows only the global score. Its sweep is stored in
            // endAngleAcceleration, and onDraw draws it on turnRect.
            this.endAngleAcceleration = (int) Math.floor(global * -2.7);
            // onMeasure sets this rectangle again from the measured width for every non-linear
            // type, replacing this value.
            acceleartionRect.set(3 * (strokeCourbe + space), 3 * (strokeCourbe + space), size + ((strokeCourbe + space) * 1), size + ((strokeCourbe + space) * 1));
            this.acceleartionRect.offset(strokeCourbe / 2, strokeCourbe / 2);
            this.deltaGlobal = (int) Math.abs(Math.round(this.global / 10));
            if (deltaGlobal < 1)
                deltaGlobal = 1;
            deltaAcceleration = (int) Math.abs(Math.round(this.global / 10));
            if (deltaAcceleration < 1)
                deltaAcceleration = 1;
        } else if (type == StatsViewType.LINEAR.ordinal()) {
            // The linear layout uses separate pixel targets from onMeasure. These values mirror
            // the preview branch.
            this.endAngleAcceleration = (int) Math.floor(this.global * -2.7);
            acceleartionRect.set(3 * (strokeCourbe + space), 3 * (strokeCourbe + space), size + ((strokeCourbe + space) * 1), size + ((strokeCourbe + space) * 1));
            this.acceleartionRect.offset(strokeCourbe / 2, strokeCourbe / 2);
            this.deltaGlobal = (int) Math.abs(Math.round(this.global / 10));
            if (deltaGlobal < 1)
                deltaGlobal = 1;
            deltaAcceleration = (int) Math.abs(Math.round(this.global / 10));
            if (deltaAcceleration < 1)
                deltaAcceleration = 1;
        }


        // Typefaces are loaded from the app assets each time init runs, and are assigned to the
        // text paints built below.
        tfThin = Typeface.createFromAsset(context.getAssets(), "Roboto-Thin.ttf");
        tfNormal = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

        // Each paint is configured in an instance initializer of an anonymous Paint subclass.
        // strokeCourbe is read at creation time, so later stroke changes come only from onMeasure.
        paintCircleCourbeOrange = new Paint() {
            {
                setStyle(Paint.Style.STROKE);
                setStrokeCap(Paint.Cap.ROUND);
                setStrokeWidth(strokeCourbe);
                setColor(getResources().getColor(R.color.blue));
                setAntiAlias(true);
            }
        };

        paintCircleCourbeRed = new Paint() {
            {
                setStyle(Paint.Style.STROKE);
                setStrokeCap(Paint.Cap.ROUND);
                setStrokeWidth(strokeCourbe);
                setColor(getResources().getColor(R.color.blue));
                setAntiAlias(true);
            }
        };

        paintCircleCourbeGreen = new Paint() {
            {
                setStyle(Paint.Style.STROKE);
                setStrokeCap(Paint.Cap.ROUND);
                setStrokeWidth(strokeCourbe);
                setColor(getResources().getColor(R.color.blue));
                setAntiAlias(true);
            }
        };

        // Center-aligned, so the score numbers under each ring are positioned by their middle.
        paintSmallText = new Paint() {
            {
                setStyle(Paint.Style.FILL);
                setStrokeCap(Paint.Cap.ROUND);
                setStrokeWidth(44f);
                setColor(getResources().getColor(R.color.white));
                setTextAlign(Align.CENTER);
                setTypeface(tfNormal);
                setAntiAlias(true);
            }
        };

        // Same settings as paintSmallText but in the accent colour; onMeasure gives it a text
        // size.
        paintSmallTextindicator = new Paint() {
            {
                setStyle(Paint.Style.FILL);
                setStrokeCap(Paint.Cap.ROUND);
                setStrokeWidth(44f);
                setColor(getResources().getColor(R.color.blue));
                setTextAlign(Align.CENTER);
                setTypeface(tfNormal);
                setAntiAlias(true);
            }
        };

        // Left-aligned by default for the ring labels. onMeasure switches it to center for the
        // linear layout and never switches it back.
        paintSmallTextLabel = new Paint() {
            {
                setStyle(Paint.Style.FILL);
                setStrokeCap(Paint.Cap.ROUND);
                setStrokeWidth(10f);
                setColor(getResources().getColor(R.color.grey));
                setTypeface(tfNormal);
                setAntiAlias(true);
            }
        };

        // Starts black. onMeasure recolours it to the accent colour for CIRCULAR and PLACEHOLDER.
        paintLargeText = new Paint() {
            {
                setStyle(Paint.Style.FILL);
                setStrokeCap(Paint.Cap.ROUND);
                setStrokeWidth(1);
                setColor(Color.BLACK);
                setTypeface(tfThin);
                setAntiAlias(true);
            }
        };

        paintLargeTextPreview = new Paint() {
            {
                setStyle(Paint.Style.FILL);
                setStrokeCap(Paint.Cap.ROUND);
                setStrokeWidth(strokeCourbe);
                setColor(getResources().getColor(R.color.blue));
                setTypeface(tfThin);
                setAntiAlias(true);
            }
        };

        // Draws the full-length track behind each ring or bar. Its stroke width is replaced in
        // onMeasure to match the coloured arcs.
        paintCircleBackground = new Paint() {
            {
                setStyle(Paint.Style.STROKE);
                setStrokeCap(Paint.Cap.ROUND);
                setStrokeWidth(2f);
                setColor(getResources().getColor(R.color.progressBarBackground));
                setAntiAlias(true);
            }
        };
    }

    /**
     * Bands: below 30, from 30 up to but not including 50, and 50 or more. A NaN score fails every
     * comparison and falls through to the last return.
     */
    private Paint getColoredPaint(double score) {
        if (score < 30) {
            return paintCircleCourbeRed;
        } else if (score >= 30 && score < 50) {
            return paintCircleCourbeOrange;
        } else if (score >= 50) {
            return paintCircleCourbeGreen;
        }
        return paintCircleCourbeGreen;
    }

    /**
     * Sizes the view from the measure spec and the screen size, then derives every size-dependent
     * field: strokes, text sizes, ring rectangles, linear bar targets and scaled icons. Ring
     * layouts always end up square; the linear layout gets a height that fits its four rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthFinal = 0;
        int heightFinal = 0;
        int widthSize = 0;
        int heightSize = 0;

        // The screen size caps the view under AT_MOST: 65 percent of each side for the ring
        // layouts, the full screen for the linear one.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Point sizePoint = new Point();
        d.getSize(sizePoint);


        int desiredWidth = (int) (sizePoint.x * 0.65f);
        int desiredHeight = (int) (sizePoint.y * 0.65f);

        int desiredWidthLinear = sizePoint.x;
        int desiredHeightLinear = sizePoint.y;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Measure
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            // With an unspecified width the framework default is used, and none of the
            // size-derived fields below are recomputed, so strokes, text sizes and rectangles keep
            // their earlier values.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Strip the mode bits to keep only the size
            widthSize = widthMeasureSpec ^ widthMode;
            heightSize = heightMeasureSpec ^ heightMode;

            // Ring layouts are sized from the smaller side so that a circle fits, and every size
            // below follows from that value.
            if (type != StatsViewType.LINEAR.ordinal()) {
                widthSize = (Math.min(widthSize, heightSize));

                if (widthMode == MeasureSpec.EXACTLY) {
                    widthFinal = widthSize;
                } else if (widthMode == MeasureSpec.AT_MOST) {
                    widthFinal = Math.min(desiredWidth, widthSize);
                } else {
                    widthFinal = widthSize;
                }
                // heightFinal is computed here, but the ring branch at the end passes widthFinal
                // for both dimensions.
                if (heightMode == MeasureSpec.EXACTLY) {
                } else if (heightMode == MeasureSpec.AT_MOST) {
                    heightFinal = Math.min(desiredHeight, heightSize);
                }
            }

            if (type == StatsViewType.LINEAR.ordinal()) {

                if (widthMode == MeasureSpec.EXACTLY) {
                    widthFinal = widthSize;
                } else if (widthMode == MeasureSpec.AT_MOST) {
                    widthFinal = Math.min(desiredWidthLinear, widthSize);
                } else {
                    widthFinal = widthSize;
                }
                if (heightMode == MeasureSpec.EXACTLY) {
                } else if (heightMode == MeasureSpec.AT_MOST) {
                    heightFinal = Math.min(desiredHeightLinear, heightSize);
                }
            }

            // Integer division runs before the float conversion. For widthSize 700: stroke 50,
            // preview stroke 8, sizeChart 650, small text 38, label 35, large text 140, preview
            // text 233.
            strokeCourbe = widthSize / 14;
            strokeCourbePreview = widthSize / 85;
            int sizeChart = (int) (widthSize - strokeCourbe);
            space = 2;
            strokeLargeText = 0.7f;
            sizeSmallText = widthSize / 18;
            sizeSmallTextLabel = widthSize / 20;
            sizeLargeText = widthSize / 5;
            sizeLargeTextPreview = widthSize / 3;

            // For a stroke of 50: heightIcon = round(47.0) = 47 and widthIcon = round(30.55) = 31,
            // so each icon fits inside the ring stroke.
            heightIcon = Math.round(strokeCourbe * 0.94f);
            widthIcon = Math.round(heightIcon * 0.65f);

            // Linear bounds use the full width and height instead of a square. The extra
            // widthSize/10 offset leaves room on the left for icons and values, and the speed
            // row's top stays at 0.
            if (type == StatsViewType.LINEAR.ordinal()) {
                widthSize = Math.round((widthSize));
                this.acceleartionRect.set(3 * (strokeCourbe + space), 3 * (strokeCourbe + space), widthSize - (3 * (strokeCourbe + space)), heightSize - (3 * (strokeCourbe + space)));
                this.brakingRect.set(2 * (strokeCourbe + space), 2 * (strokeCourbe + space), widthSize - (2 * (strokeCourbe + space)), heightSize - (2 * (strokeCourbe + space)));
                this.turnRect.set(1 * (strokeCourbe + space), 1 * (strokeCourbe + space), widthSize - (1 * (strokeCourbe + space)), heightSize - (1 * (strokeCourbe + space)));
                this.speedRect.set(0, 0, widthSize - (widthSize / 5), heightSize);

                this.acceleartionRect.offset((strokeCourbe / 2) + (widthSize / 10), (strokeCourbe / 2));
                this.brakingRect.offset((strokeCourbe / 2) + (widthSize / 10), (strokeCourbe / 2));
                this.turnRect.offset((strokeCourbe / 2) + (widthSize / 10), (strokeCourbe / 2));
                this.speedRect.offset((strokeCourbe / 2) + (widthSize / 10), (strokeCourbe / 2));
            } else {
                // Each inner ring is inset by one more stroke plus gap. For stroke 50 and gap 2,
                // the insets are 156, 104, 52 and 0, so neighbouring strokes never overlap.
                this.acceleartionRect.set(3 * (strokeCourbe + space), 3 * (strokeCourbe + space), sizeChart - (3 * (strokeCourbe + space)), sizeChart - (3 * (strokeCourbe + space)));
                this.brakingRect.set(2 * (strokeCourbe + space), 2 * (strokeCourbe + space), sizeChart - (2 * (strokeCourbe + space)), sizeChart - (2 * (strokeCourbe + space)));
                this.turnRect.set(1 * (strokeCourbe + space), 1 * (strokeCourbe + space), sizeChart - (1 * (strokeCourbe + space)), sizeChart - (1 * (strokeCourbe + space)));
                this.speedRect.set(0, 0, sizeChart, sizeChart);

                // Strokes are centred on the arc path, so shifting by half a stroke keeps the
                // outer ring's stroke inside the view.
                this.acceleartionRect.offset((strokeCourbe / 2), (strokeCourbe / 2));
                this.brakingRect.offset((strokeCourbe / 2), (strokeCourbe / 2));
                this.turnRect.offset((strokeCourbe / 2), (strokeCourbe / 2));
                this.speedRect.offset((strokeCourbe / 2), (strokeCourbe / 2));
            }


            // Ring layouts use the thick stroke. The preview ring uses a thin one, and the bars
            // use twice the thin one.
            if (type == StatsViewType.CIRCULAR.ordinal() || type == StatsViewType.PLACEHOLDER.ordinal()) {
                paintCircleCourbeGreen.setStrokeWidth(strokeCourbe);
                paintCircleCourbeOrange.setStrokeWidth(strokeCourbe);
                paintCircleCourbeRed.setStrokeWidth(strokeCourbe);
                paintCircleBackground.setStrokeWidth(strokeCourbe);
                paintSmallTextLabel.setTextSize(sizeSmallTextLabel);
                paintSmallText.setTextSize(sizeSmallText / 1.15f);
                paintSmallTextindicator.setTextSize(sizeSmallText);
                paintLargeText.setTextSize(sizeLargeText);
                paintLargeText.setColor(getResources().getColor(R.color.blue));
            } else if (type == StatsViewType.PREVIEW.ordinal()) {
                paintCircleCourbeGreen.setStrokeWidth(strokeCourbePreview);
                paintCircleCourbeOrange.setStrokeWidth(strokeCourbePreview);
                paintCircleCourbeRed.setStrokeWidth(strokeCourbePreview);
                paintCircleBackground.setStrokeWidth(strokeCourbePreview);
                paintSmallTextLabel.setTextSize(sizeSmallTextLabel);
                paintLargeText.setTextSize(sizeLargeText * 1.5f);
                paintLargeTextPreview.setTextSize(sizeLargeTextPreview);
                paintLargeTextPreview.setTextSize(widthSize / 3);
            } else if (type == StatsViewType.LINEAR.ordinal()) {
                // Bars are drawn as lines, so this stroke width is the bar thickness.
                paintCircleCourbeGreen.setStrokeWidth(strokeCourbePreview*2);
                paintCircleCourbeOrange.setStrokeWidth(strokeCourbePreview*2);
                paintCircleCourbeRed.setStrokeWidth(strokeCourbePreview*2);
                paintCircleBackground.setStrokeWidth(strokeCourbePreview*2);
                paintSmallTextLabel.setTextSize(sizeSmallTextLabel*0.8f);
                paintSmallTextLabel.setTextAlign(Paint.Align.CENTER);
                paintLargeText.setTextSize(sizeLargeText);


                // Bar targets are shares of the accelerationRect width. For widthSize 1000: stroke
                // 71 plus gap 2 gives an inset of 219, a width of 562, and a speed score of 80
                // gives (int) 449.6 = 449 pixels.
                int distanceMax = Math.round(acceleartionRect.right - acceleartionRect.left);
                endSpeedLinear = (int) (distanceMax * speed / 100);
                endAccelerationLinear = (int) (distanceMax * acceleration / 100);
                endBrakingLinear = (int) (distanceMax * braking / 100);
                endTurnLinear = (int) (distanceMax * turn / 100);

                int tmpSmaller = Integer.MAX_VALUE;

                if (Math.abs(endAccelerationLinear) < tmpSmaller)
                    tmpSmaller = Math.abs(endAccelerationLinear);
                if (Math.abs(endSpeedLinear) < tmpSmaller)
                    tmpSmaller = Math.abs(endSpeedLinear);
                if (Math.abs(endTurnLinear) < tmpSmaller)
                    tmpSmaller = Math.abs(endTurnLinear);
                if (Math.abs(endBrakingLinear) < tmpSmaller)
                    tmpSmaller = Math.abs(endBrakingLinear);

                // The smallest target is divided by 10 and then floored at 25. For targets 449,
                // 337, 281 and 224 the divisor is 25, giving steps of 17, 13, 11 and 8 pixels.
                tmpSmaller = tmpSmaller / 10;

                if (tmpSmaller < 25)
                    tmpSmaller = 25;

                this.deltaAccelerationLinear = Math.abs(Math.round(this.endAccelerationLinear / tmpSmaller));
                this.deltaSpeedLinear = Math.abs(Math.round(this.endSpeedLinear / tmpSmaller));
                this.deltaTurnLinear = Math.abs(Math.round(this.endTurnLinear / tmpSmaller));
                this.deltaBrakingLinear = Math.abs(Math.round(this.endBrakingLinear / tmpSmaller));
                this.deltaGlobal = (int) Math.abs(Math.round(this.global / tmpSmaller));

                // Bars advance at least one pixel per frame, so even very short bars finish.
                if (deltaBrakingLinear < 1)
                    deltaBrakingLinear = 1;
                if (deltaAccelerationLinear < 1)
                    deltaAccelerationLinear = 1;
                if (deltaSpeedLinear < 1)
                    deltaSpeedLinear = 1;
                if (deltaTurnLinear < 1)
                    deltaTurnLinear = 1;
            }
            // Each pass scales whatever bitmap the previous pass left, not the decoded original.
            // The positive-size check avoids asking for a zero-size bitmap on very narrow views.
            if (heightIcon > 0 && widthIcon > 0) {
                if (type == StatsViewType.LINEAR.ordinal()) {
                    // Linear icons are half the ring icon size. For stroke 71 this gives 33 by 22
                    // pixels.
                    heightIcon = heightIcon / 2;
                    widthIcon = widthIcon / 2;
                    iconSpeed = Bitmap.createScaledBitmap(iconSpeed, widthIcon, heightIcon, false);
                    iconAcceleration = Bitmap.createScaledBitmap(iconAcceleration, widthIcon, heightIcon, false);
                    iconBraking = Bitmap.createScaledBitmap(iconBraking, widthIcon, heightIcon, false);
                    iconTurn = Bitmap.createScaledBitmap(iconTurn, widthIcon, heightIcon, false);
                } else {
                    iconSpeed = Bitmap.createScaledBitmap(iconSpeed, widthIcon, heightIcon, false);
                    iconAcceleration = Bitmap.createScaledBitmap(iconAcceleration, widthIcon, heightIcon, false);
                    iconBraking = Bitmap.createScaledBitmap(iconBraking, widthIcon, heightIcon, false);
                    iconTurn = Bitmap.createScaledBitmap(iconTurn, widthIcon, heightIcon, false);
                }
            }
            // Linear height spans from the speed row to the acceleration row plus one stroke; for
            // stroke 71 that is 219 + 71 = 290. The width grows by seven icon widths for the icon
            // and value column.
            if (type == StatsViewType.LINEAR.ordinal()) {
                heightFinal = Math.round(acceleartionRect.top - speedRect.top + strokeCourbe);
                widthFinal += widthIcon * 7;
                setMeasuredDimension(widthFinal, heightFinal);
            } else {
                setMeasuredDimension(widthFinal, widthFinal);
            }
        }
    }

    /**
     * Draws the chart for the current type. Animated layouts also advance their current values and
     * request another frame, so each onDraw call is one animation step.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (type == StatsViewType.CIRCULAR.ordinal()) {

            // Icons sit two strokes left of each ring's bottom centre, in the open lower-left
            // quarter, slightly below the ring's bottom stroke line.
            canvas.drawBitmap(iconSpeed, ((speedRect.left + speedRect.right) / 2) - strokeCourbe * 2, speedRect.bottom - (strokeCourbe / 2) + (widthIcon / 2) - (widthIcon / 4), null);
            canvas.drawBitmap(iconAcceleration, ((acceleartionRect.left + acceleartionRect.right) / 2) - strokeCourbe * 2, acceleartionRect.bottom - (strokeCourbe / 2) + (widthIcon / 2) - (widthIcon / 4), null);
            canvas.drawBitmap(iconBraking, ((brakingRect.left + brakingRect.right) / 2) - strokeCourbe * 2, brakingRect.bottom - (strokeCourbe / 2) + (widthIcon / 2) - (widthIcon / 4), null);
            canvas.drawBitmap(iconTurn, ((turnRect.left + turnRect.right) / 2) - strokeCourbe * 2, turnRect.bottom - (strokeCourbe / 2) + (widthIcon / 2) - (widthIcon / 4), null);

            // The labels share the speed ring's left edge. Their baseline is a third of the small
            // text size below each ring's bottom, which roughly centres them on the stroke.
            canvas.drawText("Accélèration", (speedRect.left) - strokeCourbe / 2, acceleartionRect.bottom + (sizeSmallText / 3), paintSmallTextLabel);
            canvas.drawText("Freinage", (speedRect.left) - strokeCourbe / 2, brakingRect.bottom + (sizeSmallText / 3), paintSmallTextLabel);
            canvas.drawText("Virages", (speedRect.left) - strokeCourbe / 2, turnRect.bottom + (sizeSmallText / 3), paintSmallTextLabel);
            canvas.drawText("Vitesse", (speedRect.left) - strokeCourbe / 2, speedRect.bottom + (sizeSmallText / 3), paintSmallTextLabel);

            // UNDERLYING ROUND CHARTS
            canvas.drawArc(acceleartionRect, startAngle, endAngle, false, paintCircleBackground);
            canvas.drawArc(brakingRect, startAngle, endAngle, false, paintCircleBackground);
            canvas.drawArc(turnRect, startAngle, endAngle, false, paintCircleBackground);
            canvas.drawArc(speedRect, startAngle, endAngle, false, paintCircleBackground);

            // ANIMATING ROUND CHARTS
            this.animationStarted = true;
            // While the static flag is false the coloured arcs grow frame by frame; otherwise the
            // final sweeps and the global score are drawn directly.
            if (!this.runOnlyOnce) {
                canvas.drawArc(acceleartionRect, startAngle, currentAngleAcceleration, false, getColoredPaint(this.acceleration));
                canvas.drawArc(brakingRect, startAngle, currentAngleBraking, false, getColoredPaint(this.braking));
                canvas.drawArc(turnRect, startAngle, currentAngleTurn, false, getColoredPaint(this.turn));
                canvas.drawArc(speedRect, startAngle, currentAngleSpeed, false, getColoredPaint(this.speed));

                // paintLargeText is left-aligned, so wider numbers start further left to stay
                // centred. With large text 140 the shift is 28, about 64 or 100 pixels for one,
                // two or three digits.
                if (currentGlobal < 10) {
                    canvas.drawText(Integer.toString(currentGlobal), (((speedRect.left + speedRect.right)) / 2.1f) - sizeLargeText / 5, ((speedRect.bottom + speedRect.top) / 2) + (sizeLargeText / 3), paintLargeText);
                } else if (currentGlobal < 100) {
                    canvas.drawText(Integer.toString(currentGlobal), (((speedRect.left + speedRect.right)) / 2.1f) - sizeLargeText / 2.2f, ((speedRect.bottom + speedRect.top) / 2) + (sizeLargeText / 3), paintLargeText);
                } else if (currentGlobal >= 100) {
                    canvas.drawText(Integer.toString(currentGlobal), (((speedRect.left + speedRect.right)) / 2.1f) - sizeLargeText / 1.4f, ((speedRect.bottom + speedRect.top) / 2) + (sizeLargeText / 3), paintLargeText);
                }

                // Cleared before the step checks; any value that still moves sets it again.
                isInvalidate = false;

                // Step while a full step still fits, otherwise snap to the target. For a target of
                // -108 with step 3, the sweep reaches -105 after 35 frames, snaps to -108 on the
                // next frame, and then stops changing.
                if ((Math.abs(this.endAngleAcceleration) - this.deltaAcceleration) >= Math.abs(currentAngleAcceleration)) {
                    currentAngleAcceleration -= this.deltaAcceleration;
                    isInvalidate = true;
                } else if (Math.abs(this.endAngleAcceleration) > Math.abs(currentAngleAcceleration)) {
                    currentAngleAcceleration = this.endAngleAcceleration;
                    isInvalidate = true;
                }

                if ((Math.abs(this.endAngleSpeed) - this.deltaSpeed) >= Math.abs(currentAngleSpeed)) {
                    currentAngleSpeed -= this.deltaSpeed;
                    isInvalidate = true;
                } else if (Math.abs(this.endAngleSpeed) > Math.abs(currentAngleSpeed)) {
                    currentAngleSpeed = this.endAngleSpeed;
                    isInvalidate = true;
                }

                if ((Math.abs(this.endAngleTurn) - this.deltaTurn) >= Math.abs(currentAngleTurn)) {
                    currentAngleTurn -= this.deltaTurn;
                    isInvalidate = true;
                } else if (Math.abs(this.endAngleTurn) > Math.abs(currentAngleTurn)) {
                    currentAngleTurn = this.endAngleTurn;
                    isInvalidate = true;
                }

                if ((Math.abs(this.endAngleBraking) - this.deltaBraking) >= Math.abs(currentAngleBraking)) {
                    currentAngleBraking -= this.deltaBraking;
                    isInvalidate = true;
                } else if (Math.abs(this.endAngleBraking) > Math.abs(currentAngleBraking)) {
                    currentAngleBraking = this.endAngleBraking;
                    isInvalidate = true;
                }

                // The global number counts upward by deltaGlobal and snaps to the integer part of
                // global on the last step.
                if (currentGlobal <= (global - this.deltaGlobal)) {
                    currentGlobal += this.deltaGlobal;
                    isInvalidate = true;
                } else if (currentGlobal < global) {
                    currentGlobal = (int) global;
                    isInvalidate = true;
                }


            } else {
                // Final state without animation, drawn with the same colour bands and number
                // offsets as the animated branch.
                canvas.drawArc(acceleartionRect, startAngle, endAngleAcceleration, false, getColoredPaint(this.acceleration));
                canvas.drawArc(brakingRect, startAngle, endAngleBraking, false, getColoredPaint(this.braking));
                canvas.drawArc(turnRect, startAngle, endAngleTurn, false, getColoredPaint(this.turn));
                canvas.drawArc(speedRect, startAngle, endAngleSpeed, false, getColoredPaint(this.speed));

                if (this.global < 10) {
                    canvas.drawText(Integer.toString((int) this.global), (((speedRect.left + speedRect.right)) / 2.1f) - sizeLargeText / 5, ((speedRect.bottom + speedRect.top) / 2) + (sizeLargeText / 3), paintLargeText);
                } else if (this.global < 100) {
                    canvas.drawText(Integer.toString((int) this.global), (((speedRect.left + speedRect.right)) / 2.1f) - sizeLargeText / 2.2f, ((speedRect.bottom + speedRect.top) / 2) + (sizeLargeText / 3), paintLargeText);
                } else if (this.global >= 100) {
                    canvas.drawText(Integer.toString((int) this.global), (((speedRect.left + speedRect.right)) / 2.1f) - sizeLargeText / 1.4f, ((speedRect.bottom + speedRect.top) / 2) + (sizeLargeText / 3), paintLargeText);
                }
            }

            // The score values are centred near the bottom of each ring, next to its label. They
            // are formatted by SGDriveUtils from the raw doubles.
            canvas.drawText(SGDriveUtils.doulbeNoDecimalFormater.format(acceleration), ((acceleartionRect.left + acceleartionRect.right)) / 2.1f + strokeCourbe / 2.1f, acceleartionRect.bottom + (sizeSmallText / 3), paintSmallText);
            canvas.drawText(SGDriveUtils.doulbeNoDecimalFormater.format(braking), ((brakingRect.left + brakingRect.right)) / 2.1f + strokeCourbe / 2.1f, brakingRect.bottom + (sizeSmallText / 3), paintSmallText);
            canvas.drawText(SGDriveUtils.doulbeNoDecimalFormater.format(turn), ((turnRect.left + turnRect.right)) / 2.1f + strokeCourbe / 2.1f, turnRect.bottom + (sizeSmallText / 3), paintSmallText);
            canvas.drawText(SGDriveUtils.doulbeNoDecimalFormater.format(speed), ((speedRect.left + speedRect.right)) / 2.1f + strokeCourbe / 2.1f, speedRect.bottom + (sizeSmallText / 3), paintSmallText);

            // Requesting a redraw drives the next frame. When nothing moved, the shared flag
            // returns to true, so later draws of any instance show the final state.
            if (isInvalidate) {
                invalidate();
            } else {
                this.runOnlyOnce = true;
            }
        } else if (type == StatsViewType.PLACEHOLDER.ordinal()) {
            // Placeholder shows icons, labels and grey tracks only, with no score arcs or numbers.
            canvas.drawBitmap(iconSpeed, ((speedRect.left + speedRect.right) / 2) - strokeCourbe * 2, speedRect.bottom - (strokeCourbe / 2) + (widthIcon / 2) - (widthIcon / 4), null);
            canvas.drawBitmap(iconAcceleration, ((acceleartionRect.left + acceleartionRect.right) / 2) - strokeCourbe * 2, acceleartionRect.bottom - (strokeCourbe / 2) + (widthIcon / 2) - (widthIcon / 4), null);
            canvas.drawBitmap(iconBraking, ((brakingRect.left + brakingRect.right) / 2) - strokeCourbe * 2, brakingRect.bottom - (strokeCourbe / 2) + (widthIcon / 2) - (widthIcon / 4), null);
            canvas.drawBitmap(iconTurn, ((turnRect.left + turnRect.right) / 2) - strokeCourbe * 2, turnRect.bottom - (strokeCourbe / 2) + (widthIcon / 2) - (widthIcon / 4), null);

            canvas.drawText("Accélèration", (speedRect.left) - strokeCourbe / 2, acceleartionRect.bottom + (sizeSmallText / 3), paintSmallTextLabel);
            canvas.drawText("Freinage", (speedRect.left) - strokeCourbe / 2, brakingRect.bottom + (sizeSmallText / 3), paintSmallTextLabel);
            canvas.drawText("Virages", (speedRect.left) - strokeCourbe / 2, turnRect.bottom + (sizeSmallText / 3), paintSmallTextLabel);
            canvas.drawText("Vitesse", (speedRect.left) - strokeCourbe / 2, speedRect.bottom + (sizeSmallText / 3), paintSmallTextLabel);

            // UNDERLYING ROUND CHARTS
            canvas.drawArc(acceleartionRect, startAngle, endAngle, false, paintCircleBackground);
            canvas.drawArc(brakingRect, startAngle, endAngle, false, paintCircleBackground);
            canvas.drawArc(turnRect, startAngle, endAngle, false, paintCircleBackground);
            canvas.drawArc(speedRect, startAngle, endAngle, false, paintCircleBackground);
        } else if (type == StatsViewType.PREVIEW.ordinal()) {
            // One thin ring on turnRect: a full grey track, then the coloured sweep derived from
            // global.
            canvas.drawArc(turnRect, startAngle, endAngle, false, paintCircleBackground);
            canvas.drawArc(turnRect, startAngle, endAngleAcceleration, false, getColoredPaint(this.global));

            // The text is shifted left from the ring centre by half the preview text size, or more
            // for three digits. The larger paintLargeText size set for PREVIEW is what draws it.
            if (this.global < 10) {
                canvas.drawText(Integer.toString((int) this.global), ((acceleartionRect.left + acceleartionRect.right)) / 2 - sizeLargeTextPreview / 2f, ((acceleartionRect.bottom + acceleartionRect.top) / 2) + (sizeLargeText / 2), paintLargeText);
            } else if (this.global < 100) {
                canvas.drawText(Integer.toString((int) this.global), ((acceleartionRect.left + acceleartionRect.right)) / 2 - sizeLargeTextPreview / 2f, ((acceleartionRect.bottom + acceleartionRect.top) / 2) + (sizeLargeText / 2), paintLargeText);
            } else if (this.global >= 100) {
                canvas.drawText(Integer.toString((int) this.global), ((acceleartionRect.left + acceleartionRect.right)) / 2 - sizeLargeTextPreview / 1.2f, ((acceleartionRect.bottom + acceleartionRect.top) / 2) + (sizeLargeText / 2), paintLargeText);
            }
        }
        else if (type == StatsViewType.LINEAR.ordinal()) {

            // UNDERLYING CHART LINES
            canvas.drawLine(acceleartionRect.left, turnRect.top, speedRect.right, turnRect.top, paintCircleBackground);
            canvas.drawLine(acceleartionRect.left, speedRect.top, speedRect.right, speedRect.top, paintCircleBackground);
            canvas.drawLine(acceleartionRect.left, brakingRect.top, speedRect.right, brakingRect.top, paintCircleBackground);
            canvas.drawLine(acceleartionRect.left, acceleartionRect.top, speedRect.right, acceleartionRect.top, paintCircleBackground);

            // ANIMATING CHART LINES
            canvas.drawLine(acceleartionRect.left, acceleartionRect.top, acceleartionRect.left + this.currentAccelerationLinear, acceleartionRect.top, getColoredPaint(this.acceleration));
            canvas.drawLine(acceleartionRect.left, brakingRect.top, acceleartionRect.left + this.currentBrakingLinear, brakingRect.top, getColoredPaint(this.braking));
            canvas.drawLine(acceleartionRect.left, turnRect.top, acceleartionRect.left + this.currentTurnLinear, turnRect.top, getColoredPaint(this.turn));
            canvas.drawLine(acceleartionRect.left, speedRect.top, acceleartionRect.left + this.currentSpeedLinear, speedRect.top, getColoredPaint(this.speed));

            // The icons sit ten icon widths left of the bar start, vertically centred on each row
            // line.
            canvas.drawBitmap(iconAcceleration, acceleartionRect.left-(widthIcon*10), acceleartionRect.top-(heightIcon/2), null);
            canvas.drawBitmap(iconBraking,  acceleartionRect.left-(widthIcon*10), brakingRect.top-(heightIcon/2), null);
            canvas.drawBitmap(iconSpeed,  acceleartionRect.left-(widthIcon*10), speedRect.top-(heightIcon/2), null);
            canvas.drawBitmap(iconTurn,  acceleartionRect.left-(widthIcon*10), turnRect.top-(heightIcon/2), null);

            // Values are centred about 1.2 label sizes left of the bar start, on each row, with a
            // quarter of the text size added to centre them on the line.
            canvas.drawText(SGDriveUtils.doulbeNoDecimalFormater.format(acceleration), acceleartionRect.left - sizeSmallTextLabel * 1.2f, acceleartionRect.top + (sizeSmallTextLabel / 4), paintSmallTextLabel);
            canvas.drawText(SGDriveUtils.doulbeNoDecimalFormater.format(braking), acceleartionRect.left - sizeSmallTextLabel * 1.2f, brakingRect.top + (sizeSmallTextLabel / 4), paintSmallTextLabel);
            canvas.drawText(SGDriveUtils.doulbeNoDecimalFormater.format(turn), acceleartionRect.left - sizeSmallTextLabel * 1.2f, turnRect.top + (sizeSmallTextLabel / 4), paintSmallTextLabel);
            canvas.drawText(SGDriveUtils.doulbeNoDecimalFormater.format(speed), acceleartionRect.left - sizeSmallTextLabel * 1.2f, speedRect.top + (sizeSmallTextLabel / 4), paintSmallTextLabel);

            // Bars grow by adding their pixel step each frame, unlike the rings, which subtract
            // degrees.
            isInvalidate = false;

            // With target 449 and step 17, the bar grows 17 pixels per frame to 442 after 26
            // frames, then snaps to 449.
            if ((Math.abs(this.endAccelerationLinear) - this.deltaAccelerationLinear) >= Math.abs(currentAccelerationLinear)) {
                currentAccelerationLinear += this.deltaAccelerationLinear;
                isInvalidate = true;
            } else if (Math.abs(this.endAccelerationLinear) > Math.abs(currentAccelerationLinear)) {
                currentAccelerationLinear = this.endAccelerationLinear;
                isInvalidate = true;
            }

            if ((Math.abs(this.endSpeedLinear) - this.deltaSpeedLinear) >= Math.abs(currentSpeedLinear)) {
                currentSpeedLinear += this.deltaSpeedLinear;
                isInvalidate = true;
            } else if (Math.abs(this.endSpeedLinear) > Math.abs(currentSpeedLinear)) {
                currentSpeedLinear = this.endSpeedLinear;
                isInvalidate = true;
            }

            if ((Math.abs(this.endTurnLinear) - this.deltaTurnLinear) >= Math.abs(currentTurnLinear)) {
                currentTurnLinear += this.deltaTurnLinear;
                isInvalidate = true;
            } else if (Math.abs(this.endTurnLinear) > Math.abs(currentTurnLinear)) {
                currentTurnLinear = this.endTurnLinear;
                isInvalidate = true;
            }

            if ((Math.abs(this.endBrakingLinear) - this.deltaBrakingLinear) >= Math.abs(currentBrakingLinear)) {
                currentBrakingLinear += this.deltaBrakingLinear;
                isInvalidate = true;
            } else if (Math.abs(this.endBrakingLinear) > Math.abs(currentBrakingLinear)) {
                currentBrakingLinear = this.endBrakingLinear;
                isInvalidate = true;
            }

            // The linear layout does not use the shared static flag. Once every bar reaches its
            // target, no further frames are requested.
            if (isInvalidate) {
                invalidate();
            }

        }
    }

}
