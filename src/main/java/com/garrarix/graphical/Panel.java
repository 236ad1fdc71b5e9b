/*
 * Draws an interactive graph of one or more functions on a SurfaceView from its own background
 * thread, which runs frames until the run flag is cleared. Each frame, updateData copies the view
 * window, velocity and calculated points from static state in GraphingActivity and derives the
 * scales. The curves are then resampled and paintOnCanvas draws the grid, labels, axes, curves and
 * any points or shaded area. Coasting, springs and eased travel are applied by writing a new
 * window or velocity back through GraphingActivity setters, so they take effect when the next
 * frame reads them. resume() must run before frames start, and pause() stops and joins the thread.
 */
package com.garrarix.graphical;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * The window edges, velocity and scale fields are per-frame copies. Changes made while painting go
 * back through GraphingActivity rather than into these fields, so the rest of a frame is drawn
 * against the window it started with.
 */
@SuppressLint("ViewConstructor") class Panel extends SurfaceView implements Runnable {

    // GRAPHING PANEL
    Thread thread;
    /**
     * One row per function; index 2 holds the expression handed to maths.evaluate and index 4 the
     * colour int used for its stroke.
     */
    Object[][] functions;
    /**
     * Static, one float[] per function holding its line segments; each entry is the same array
     * object as the matching row of points.
     */
    static Object[] functionPoints;
    /**
     * Per function, four floats per segment (x0, y0, x1, y1) in canvas pixels, the layout
     * canvas.drawLines expects.
     */
    float[][] points;
    /**
     * Written by the UI thread in pause and resume and read by the drawing loop; volatile makes
     * the cleared flag visible to the loop, so join in pause can return.
     */
    volatile boolean run = false;
    /**
     * While true, each frame shrinks the four zoom spring offsets to three quarters of their
     * value.
     */
    boolean springBack;
    Object answer, answerObject;
    static boolean LOGGED = false;

    /**
     * Coasting velocity is multiplied by this each frame, e.g. 10 units becomes 9.5, then 9.025.
     */
    private final float friction = 0.95f;

    int numberOfFunctions;

    onUpdateCABTextListener updateCABTextListener;
    GraphingActivity parent;

    /**
     * Pixels per graph unit, canvasWidth divided by the window width; a 1080 px canvas showing 20
     * units gives 54.
     */
    public double hScale;
    public double vScale;

    /**
     * Starts from the default zero edges; updateData recomputes both sizes at the start of each
     * frame.
     */
    double viewWindowWidth = Math.abs(this.xMax - this.xMin);
    double viewWindowHeight = Math.abs(this.yMax - this.yMin);

    /**
     * WINDOW_MODE_STANDARDISING eases the window toward the standard edges and
     * WINDOW_MODE_RETURNING toward the return edges; WINDOW_MODE_NONE leaves it alone.
     */
    final int WINDOW_MODE_NONE = 0,
            WINDOW_MODE_STANDARDISING = 1,
            WINDOW_MODE_RETURNING = 2;
    int windowMode = WINDOW_MODE_NONE;

    Maths maths;

    /**
     * Major gridline spacing in graph units, halved or doubled by paintOnCanvas each frame to suit
     * the current zoom.
     */
    double xIntervalSpacing = GraphingActivity.xIntervalSpacingStandard;
    double yIntervalSpacing = GraphingActivity.yIntervalSpacingStandard;
    /**
     * How many 75 dp cells fit across and down the canvas, possibly fractional; set by
     * setInitialViewWindow and used to size buffers and bound the gridline loops.
     */
    double numberOfXIntervals;
    double numberOfYIntervals;

    String axisLabel;
    public double xGridlinePosition, yGridlinePosition;
    private int textAlpha;

    float[] notches;
    int notchIndex = 0;
    /**
     * Four floats per line: start x, start y, end x, end y in pixels.
     */
    float[] majorGridLines;
    float[] minorGridLines;
    /**
     * Halved and doubled together with the major spacing, so the ratio between major and minor
     * spacing never changes from its starting value.
     */
    double minorXIntervalSpacing = 1, minorYIntervalSpacing = 1;
    int minorIntervalIndex;
    int majorIntervalIndex;
    /**
     * Five slots per label: text, alpha, alignment, x, y. A group containing any null is skipped
     * when drawing.
     */
    Object[] axisLabelArray;

    Rect axisLabelBounds = new Rect();

    NumberFormat numberFormat = DecimalFormat.getInstance();

    Path arrow = new Path();
    Path areaPath = new Path();
    int activeGraphNumber = 0;

    Paint functionPaint = new Paint();
    Paint gridPaint = new Paint();
    Paint minorGridPaint = new Paint();
    Paint axisPaint = new Paint();
    Paint axisLabelPaint = new Paint();
    Paint notchPaint = new Paint();
    Paint coordFinder = new Paint();
    Paint variablePaint = new Paint();
    Paint pointPaint = new Paint();
    Paint areaPaint = new Paint();

    private final String ROBOTO_SANS_LIGHT = "sans-serif-light";
    private final String ROBOTO_SERIF = "serif";

    Paint textPaint = new Paint();
    Paint firstPointerPreviousPaint = new Paint(), secondPointerPreviousPaint = new Paint();
    Paint firstPointerPaint = new Paint(), secondPointerPaint = new Paint();

    boolean debug = GraphingActivity.debug;

    double canvasWidth;
    double canvasHeight;

    /**
     * The y edges run downward like screen coordinates: a graph value v sits at window position
     * -v, which is why labels show the negated position and curve points use -(y + yMin).
     */
    private double xMin, yMin, xMax, yMax;
    /**
     * Target edges for WINDOW_MODE_RETURNING, set through setReturnViewWindow.
     */
    private double yMaxReturn, xMinReturn, yMinReturn, xMaxReturn;
    /**
     * Target edges for WINDOW_MODE_STANDARDISING; also the edges setInitialViewWindow publishes.
     */
    private double xMaxStandard, yMinStandard, xMinStandard, yMaxStandard;
    private double velocityX, velocityY;

    /**
     * Pixel offsets that push axis ends and arrowheads beyond the canvas edges; they shrink while
     * springBack is set.
     */
    double xZoomSpringLeft, xZoomSpringRight, yZoomSpringTop, yZoomSpringBottom;

    private Integer calculatedPointColour = Color.MAGENTA;
    private static Integer areaColour;

    ArrayList<Double> axisIntervalList = new ArrayList<>();
    private float pointRadius;
    ArrayList<Point> calculatedPoints;

    /**
     * Static bounds and segment indices of the shaded integral area, shared by every Panel
     * instance.
     */
    private static Double areaStart, areaEnd;
    private static int areaStartIndex, areaEndIndex;
    /**
     * Curves are drawn only while thereIsAnError is false; displayedErrorMessage keeps the log
     * message to a single line.
     */
    boolean thereIsAnError = false, displayedErrorMessage = false;
    String errorString;

    public Maths getMaths() {
        return maths;
    }

    /**
     * Static density multipliers for dp and sp units, replaced by each constructor call.
     */
    static float dp, sp;
    /**
     * Each major interval of the initial view spans 75 dp on screen.
     */
    final double dpPerInterval = 75;

    PreferencesHelper prefHelper;
    /**
     * Two lines: the x axis in slots 0 to 3 and the y axis in slots 4 to 7.
     */
    private float[] axisLines = new float[8];
    /**
     * Two triples of label text, x and y: the x axis name first, then the y axis name.
     */
    private Object[] variableNames = new Object[6];

    /**
     * Stays true until allocateMemory has run, so run() does not sample curves into buffers that
     * do not exist yet.
     */
    private boolean onFirstDrawLoop = true;
    /**
     * When true, the next setInitialViewWindow call resets the window and the standard window from
     * the canvas size.
     */
    private boolean hasSetInitialView = true;

    interface onUpdateCABTextListener {
        void updateContextualActionbarText();
    }

    /**
     * The standard window is symmetric about zero, e.g. minX -10 gives -10 to 10. dp, sp and
     * prefHelper must be assigned before initalisePaints, because it reads all three.
     */
    public Panel(Context context, float inputDp, float inputSp, PreferencesHelper preferencesHelper, double minX, double minY) {
        super(context);

        setFocusable(true);
        holder = getHolder();

        // Set the view window to a standard view
        xMinStandard = minX;
        xMaxStandard = -minX;
        yMinStandard = minY;
        yMaxStandard = -minY;
        dp = inputDp;
        sp = inputSp;
        prefHelper = preferencesHelper;

        initalisePaints();

        maths = new Maths(context);
        numberFormat.setMaximumFractionDigits(3);
    }

    /**
     * Stroke widths, radii and text sizes all scale by dp or sp, so the drawing keeps the same
     * physical size across screen densities. The graph stroke width comes from preferences.
     */
    public void initalisePaints() {
        functionPaint.setStyle(Paint.Style.STROKE);
        functionPaint.setColor(Color.parseColor("#003EE0"));
        functionPaint.setStrokeWidth(prefHelper.getGraphStrokeThickness() * dp);
        functionPaint.setAntiAlias(true);

        axisPaint.setStyle(Paint.Style.FILL);
        axisPaint.setStrokeWidth(2 * dp);
        axisPaint.setColor(Color.BLACK);
        axisPaint.setAntiAlias(true);
        notchPaint.setStyle(Paint.Style.FILL);
        notchPaint.setStrokeWidth(dp);
        notchPaint.setColor(Color.BLACK);
        notchPaint.setAntiAlias(true);

        axisLabelPaint.setTextSize(16 * sp);
        axisLabelPaint.setColor(Color.BLACK);
        axisLabelPaint.setAntiAlias(true);
        Typeface robotoLight = Typeface.create(ROBOTO_SANS_LIGHT, Typeface.NORMAL);
        axisLabelPaint.setTypeface(robotoLight);
        // Labels get a light grey shadow offset one dp right and down.
        axisLabelPaint.setShadowLayer(dp, dp, dp, Color.LTGRAY);
        axisLabelPaint.setTextAlign(Paint.Align.CENTER);

        Typeface serif = Typeface.create(ROBOTO_SERIF, Typeface.BOLD_ITALIC);
        variablePaint.setTypeface(serif);
        variablePaint.setTextSize(16 * sp);
        variablePaint.setColor(Color.BLACK);
        variablePaint.setAntiAlias(true);
        variablePaint.setShadowLayer(dp, dp, dp, Color.LTGRAY);

        // Rounding dp up keeps grid strokes a whole number of pixels, e.g. dp 2.625 gives 3 px.
        gridPaint.setStrokeWidth((float) Math.ceil(dp));
        gridPaint.setColor(Color.parseColor("#39B7CD"));

        minorGridPaint.setStrokeWidth((float) Math.ceil(dp));
        minorGridPaint.setColor(Color.parseColor("#E0EEEE"));

        coordFinder.setColor(Color.RED);
        coordFinder.setStrokeWidth(dp);
        // Dashes of 10 px on and 20 px off.
        coordFinder.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));

        pointPaint.setShadowLayer(dp, dp, dp, Color.LTGRAY);
        pointPaint.setAntiAlias(true);
        pointRadius = 6 * dp;

        areaPaint.setStyle(Paint.Style.FILL);

        textPaint.setTextSize(10 * sp);
        textPaint.setColor(Color.BLUE);
        textPaint.setAntiAlias(true);

        // The four pointer paints are used only by the debug overlay, filled for current touches
        // and outlined for previous ones.
        firstPointerPaint.setStrokeWidth(dp);
        firstPointerPaint.setStyle(Paint.Style.FILL);
        firstPointerPaint.setColor(Color.parseColor("#0099CC"));
        firstPointerPaint.setAntiAlias(true);
        secondPointerPaint.setStrokeWidth(dp);
        secondPointerPaint.setStyle(Paint.Style.FILL);
        secondPointerPaint.setColor(Color.parseColor("#CC9900"));
        secondPointerPaint.setAntiAlias(true);
        firstPointerPreviousPaint.setStrokeWidth(dp);
        firstPointerPreviousPaint.setStyle(Paint.Style.STROKE);
        firstPointerPreviousPaint.setColor(Color.parseColor("#0099CC"));
        firstPointerPreviousPaint.setAntiAlias(true);
        secondPointerPreviousPaint.setStrokeWidth(dp);
        secondPointerPreviousPaint.setStyle(Paint.Style.STROKE);
        secondPointerPreviousPaint.setColor(Color.parseColor("#CC9900"));
        secondPointerPreviousPaint.setAntiAlias(true);
    }

    /**
     * updateData runs first so curve sampling uses this frame's window. On the first frame
     * sampling is skipped here because paintOnCanvas allocates the buffers and samples itself.
     */
    @Override
    public void run() {
        while (run) {
            if (holder.getSurface().isValid()) {

                updateData();

                if (!onFirstDrawLoop) calculateGraphPoints();

                // Width and height are stored after updateData has already derived hScale and
                // vScale, so those scales use the size read on the previous frame.
                Canvas canvas = holder.lockCanvas();
                canvasWidth = canvas.getWidth();
                canvasHeight = canvas.getHeight();
                paintOnCanvas(canvas);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void start() {
    }

    /**
     * join blocks until the current frame has finished. Clearing thread lets the next resume
     * create a new one.
     */
    public void pause() {
        run = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        thread = null;

    }

    /**
     * Reads the function table from GraphingActivity and arms hasSetInitialView before the thread
     * starts.
     */
    public void resume() {
        // Set up functions
        functions = GraphingActivity.inputFunctions;
        numberOfFunctions = GraphingActivity.numberOfFunctions;

        run = true;
        hasSetInitialView = true;
        // Read before the drawing thread starts, so only one thread writes the window and scales.
        updateData();
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Scratch arrays reused every frame to pass new values to GraphingActivity.
     */
    double[] viewWindow = new double[4];
    double[] velocity = new double[2]; // 0 is X, 1 is Y

    /**
     * Example: a 1080 px wide canvas at dp 3 gives 1080 / 3 / 75 = 4.8 intervals; with spacing 1
     * the window spans -2.4 to 2.4. One array is published as both the current and the standard
     * window.
     */
    private void setInitialViewWindow() {

        numberOfXIntervals = canvasWidth / dp / dpPerInterval;
        numberOfYIntervals = canvasHeight / dp / dpPerInterval;
        if (hasSetInitialView) {
            xMin = xMinStandard = -(numberOfXIntervals * xIntervalSpacing) / 2;
            xMax = xMaxStandard = (numberOfXIntervals * xIntervalSpacing) / 2;
            yMin = yMinStandard = -(numberOfYIntervals * yIntervalSpacing) / 2;
            yMax = yMaxStandard = (numberOfYIntervals * yIntervalSpacing) / 2;
            hasSetInitialView = false;
        }

        // A local array that shadows the viewWindow field.
        double[] viewWindow = {xMin, xMax, yMin, yMax};

        GraphingActivity.setViewWindow(viewWindow);
        GraphingActivity.setStandardViewWindow(viewWindow);
        GraphingActivity.setCanvasDimensions(canvasWidth, canvasHeight);
    }

    /**
     * Must follow setInitialViewWindow, which sets the interval counts these sizes come from.
     * Example: 4.8 and 8.5 intervals give (5 + 9) * 4 = 56 floats for major lines, five times that
     * for minor lines, and (5 + 9) * 5 label slots.
     */
    private void allocateMemory(){
        // Allocates memory in the heap as necessary
        majorGridLines = new float[(int) ((Math.ceil(numberOfXIntervals) + Math.ceil(numberOfYIntervals)) * 4)];
        axisLabelArray = new Object[(int) ((Math.ceil(numberOfXIntervals) + Math.ceil(numberOfYIntervals)) * 5)];
        minorGridLines = new float[(int) ((Math.ceil(numberOfXIntervals) + Math.ceil(numberOfYIntervals)) * 4 * 5)];

        functionPoints = new Object[numberOfFunctions];
        // calculateGraphPoints fills roughly the first canvasWidth + 8 floats of each row.
        points = new float[numberOfFunctions][(int) ((canvasWidth + 2) * 4)];

        onFirstDrawLoop = false;
    }

    /**
     * Runs once per frame on the drawing thread. On the first frame it sets up the window, buffers
     * and curves before anything else reads them.
     */
    private void paintOnCanvas(Canvas canvas) {

        if (onFirstDrawLoop){
            setInitialViewWindow();
            allocateMemory();
            calculateGraphPoints();
        }

        canvas.drawColor(Color.WHITE);

        // Coasting only applies when no finger is down. Example of the limit: width 20 and
        // velocityX 8 gives a ratio of 0.4, so velocityX is cut to 6.
        if (GraphingActivity.getTouchMode() == GraphingActivity.TOUCH_MODE_NONE) {

            // Coasting moves the window at most 30% of its width or height per frame, in either
            // direction.
            if ((velocityX / viewWindowWidth) > 0.3)
                velocityX = 0.3 * viewWindowWidth;
            if ((velocityX / viewWindowWidth) < -0.3)
                velocityX = -0.3 * viewWindowWidth;
            if ((velocityY / viewWindowHeight) > 0.3)
                velocityY = 0.3 * viewWindowHeight;
            if ((velocityY / viewWindowHeight) < -0.3)
                velocityY = -0.3 * viewWindowHeight;

            // The velocity is subtracted, so a positive velocityX moves the window left and the
            // content right.
            viewWindow[0] = xMin - velocityX;
            viewWindow[1] = xMax - velocityX;
            viewWindow[2] = yMin - velocityY;
            viewWindow[3] = yMax - velocityY;

            GraphingActivity.setViewWindow(viewWindow);

            velocity[0] = velocityX * friction;
            velocity[1] = velocityY * friction;

            GraphingActivity.setVelocity(velocity);
        }

        // Example: an offset of 40 px becomes 30, then 22.5.
        if (springBack) {
            xZoomSpringLeft = xZoomSpringLeft * 0.75d;
            xZoomSpringRight = xZoomSpringRight * 0.75d;
            yZoomSpringTop = yZoomSpringTop * 0.75d;
            yZoomSpringBottom = yZoomSpringBottom * 0.75d;
        }
        // Springs persist only while all four offsets are nonzero; a zero in any one resets all
        // four and ends springBack.
        if (xZoomSpringLeft == 0 || xZoomSpringRight == 0 || yZoomSpringTop == 0 || yZoomSpringBottom == 0) {
            xZoomSpringLeft = 0;
            xZoomSpringRight = 0;
            yZoomSpringTop = 0;
            yZoomSpringBottom = 0;
            springBack = false;
        }

        // Travel overrides coasting by zeroing the velocity. Each frame closes 10% of the
        // remaining distance, e.g. xMin 0 toward -10 goes -1, -1.9, -2.71.
        if (windowMode != WINDOW_MODE_NONE) {
            velocity[0] = 0;
            velocity[1] = 0;
            GraphingActivity.setVelocity(velocity);

            double hTravelScale = 0.1, vTravelScale = 0.1;

            if (windowMode == WINDOW_MODE_RETURNING) {
                viewWindow[0] = xMin - (xMin - xMinReturn) * hTravelScale;
                viewWindow[1] = xMax - (xMax - xMaxReturn) * hTravelScale;
                viewWindow[2] = yMin - (yMin - yMinReturn) * vTravelScale;
                viewWindow[3] = yMax - (yMax - yMaxReturn) * vTravelScale;
                GraphingActivity.setViewWindow(viewWindow);
            } else {
                if (windowMode == WINDOW_MODE_STANDARDISING) {
                    viewWindow[0] = xMin - (xMin - xMinStandard) * hTravelScale;
                    viewWindow[1] = xMax - (xMax - xMaxStandard) * hTravelScale;
                    viewWindow[2] = yMin - (yMin - yMinStandard) * vTravelScale;
                    viewWindow[3] = yMax - (yMax - yMaxStandard) * vTravelScale;
                    GraphingActivity.setViewWindow(viewWindow);
                }

            }
        }

        // The mode ends once every edge is within 0.01 of its target.
        if ((Math.abs(xMin - xMinStandard) < 0.01 && Math.abs(xMax - xMaxStandard) < 0.01 && Math.abs(yMin - yMinStandard) < 0.01 && Math.abs(yMax - yMaxStandard) < 0.01)
                && windowMode == WINDOW_MODE_STANDARDISING)
            windowMode = WINDOW_MODE_NONE;

        // The same 0.01 test ends WINDOW_MODE_RETURNING against the return edges.
        if ((Math.abs(xMin - xMinReturn) < 0.01 && Math.abs(xMax - xMaxReturn) < 0.01 && Math.abs(yMin - yMinReturn) < 0.01 && Math.abs(yMax - yMaxReturn) < 0.01)
                && windowMode == WINDOW_MODE_RETURNING)
            windowMode = WINDOW_MODE_NONE;

        // After the halving and doubling loops the window holds between half of
        // ceil(numberOfXIntervals) and just under that many intervals. Example: width 20, ceil 5,
        // spacing 1: no halving, then doubling gives 2, 4 and 8, stopping at 2.5 intervals.
        while ((viewWindowWidth / xIntervalSpacing) < Math.ceil(numberOfXIntervals)) {
            xIntervalSpacing /= 2;
            minorXIntervalSpacing /= 2;
        }
        while ((viewWindowWidth / xIntervalSpacing) >= Math.ceil(numberOfXIntervals)) {
            xIntervalSpacing *= 2;
            minorXIntervalSpacing *= 2;
        }
        // The same fitting is applied vertically.
        while ((viewWindowHeight / yIntervalSpacing) < Math.ceil(numberOfYIntervals)) {
            yIntervalSpacing /= 2;
            minorYIntervalSpacing /= 2;
        }
        while ((viewWindowHeight / yIntervalSpacing) >= Math.ceil(numberOfYIntervals)) {
            yIntervalSpacing *= 2;
            minorYIntervalSpacing *= 2;
        }

        // Both label and line buffers are refilled from the start every frame.
        minorIntervalIndex = 0;
        majorIntervalIndex = 0;
        notchIndex = 0;

        // First minor position at or above yMin, e.g. yMin -3.3 with spacing 0.5 gives ceil(-6.6)
        // * 0.5 = -3.0.
        yGridlinePosition = (Math.ceil(yMin / (minorYIntervalSpacing)) * (minorYIntervalSpacing));

        int i;
        // Horizontal lines: each minor step is major when its position is an exact multiple of the
        // major spacing, otherwise minor. The screen y is (position - yMin) * vScale.
        for (i = 0; i < Math.ceil(numberOfYIntervals) * 5; i++) {

            if (yGridlinePosition % yIntervalSpacing != 0) { // If it IS a minor gridline (i.e. a minor position)...
                minorGridLines[minorIntervalIndex * 4 + 0] = 0;
                minorGridLines[minorIntervalIndex * 4 + 1] = (float) ((yGridlinePosition - yMin) * vScale);
                minorGridLines[minorIntervalIndex * 4 + 2] = (float) canvasWidth;
                minorGridLines[minorIntervalIndex * 4 + 3] = (float) ((yGridlinePosition - yMin) * vScale);
                minorIntervalIndex++;
                notchIndex++;
            } else { // If it IS a major gridline (i.e. a major position)...

                // Labels within a quarter of the window height of the top or the bottom fade in
                // linearly: one an eighth of the height from the edge gets alpha about 127.
                if (yGridlinePosition - yMin < viewWindowHeight / 4) {
                    textAlpha = (int) ((yGridlinePosition - yMin) * 255 / ((viewWindowHeight) / 4));
                } else if (yGridlinePosition - yMin + (axisLabelPaint.ascent() / vScale / 4) > 3 * viewWindowHeight / 4 - (axisLabelPaint.ascent() / vScale / 4))
                    textAlpha = (int) ((yMax - yGridlinePosition - (axisLabelPaint.ascent() / vScale / 4)) * 255 / ((viewWindowHeight) / 4));
                else
                    textAlpha = 255;

                // Negating turns the downward window coordinate back into the graph value the
                // label shows.
                axisLabel = maths.round(-yGridlinePosition, 3);
                axisLabelPaint.getTextBounds(axisLabel, 0, axisLabel.length(), axisLabelBounds);

                if (yGridlinePosition != 0) {
                    axisLabelArray[majorIntervalIndex * 5 + 0] = axisLabel;
                    axisLabelArray[majorIntervalIndex * 5 + 1] = textAlpha;
                    // The first branch applies when the y axis lies within the label width plus 8
                    // dp of the left edge, or further left; labels are then pinned to the left
                    // edge. The next branch pins them to the right edge once the axis is at or
                    // beyond the right side, and otherwise they sit right-aligned 7 dp left of the
                    // axis.
                    if (xMin * hScale >= -axisLabelBounds.right - 8 * dp) { // If there isn't enough room on the left hand side of the canvas to fit the numbers in...
                            axisLabelArray[majorIntervalIndex * 5 + 2] = Paint.Align.LEFT;
                            axisLabelArray[majorIntervalIndex * 5 + 3] = dp;
                            // The ascent is negative, so subtracting a third of it lowers the
                            // baseline and roughly centres the text on the gridline.
                            axisLabelArray[majorIntervalIndex * 5 + 4] = (float) ((yGridlinePosition - yMin) * vScale - (axisLabelPaint.ascent() / 3));
                    } else if (xMax <= 0) {
                            axisLabelArray[majorIntervalIndex * 5 + 2]= Paint.Align.RIGHT;
                            axisLabelArray[majorIntervalIndex * 5 + 3] = (float) (canvasWidth - 7 * dp);
                            axisLabelArray[majorIntervalIndex * 5 + 4] = (float) ((yGridlinePosition - yMin) * vScale - (axisLabelPaint.ascent() / 3));
                    } else if (xMin * hScale - 10 * dp < -axisLabelBounds.right - dp && xMax > 0) {
                            axisLabelArray[majorIntervalIndex * 5 + 2] = Paint.Align.RIGHT;
                            axisLabelArray[majorIntervalIndex * 5 + 3] = (float) (-xMin * hScale - (7 * dp));
                            axisLabelArray[majorIntervalIndex * 5 + 4] = (float) ((yGridlinePosition - yMin) * vScale - (axisLabelPaint.ascent() / 3));
                    } else {
                            axisLabelArray[majorIntervalIndex * 5 + 2] = Paint.Align.RIGHT;
                            axisLabelArray[majorIntervalIndex * 5 + 3] = (float) 50;
                            axisLabelArray[majorIntervalIndex * 5 + 4] = (float) 50;
                    }
                } else { // If it's the case that this number is 0
                        // Don't draw anything - it looks ugly with *two* zeroes.
                        axisLabelArray[majorIntervalIndex * 5 + 0] = null;
                        axisLabelArray[majorIntervalIndex * 5 + 1] = null;
                        axisLabelArray[majorIntervalIndex * 5 + 2] = null;
                        axisLabelArray[majorIntervalIndex * 5 + 3] = null;
                        axisLabelArray[majorIntervalIndex * 5 + 4] = null;
                }
                // Major gridlines are stored even when their zero label is suppressed.
                majorGridLines[majorIntervalIndex * 4 + 0] = 0;
                majorGridLines[majorIntervalIndex * 4 + 1] = (float) ((yGridlinePosition - yMin) * vScale);
                majorGridLines[majorIntervalIndex * 4 + 2] = (float) canvasWidth;
                majorGridLines[majorIntervalIndex * 4 + 3] = (float) ((yGridlinePosition - yMin) * vScale);

                notchIndex++;
                majorIntervalIndex++;
            }
            yGridlinePosition += minorYIntervalSpacing;
        }

        //         ************************** VERTICAL NUMBERS AND GRIDLINES ***************************   //

        xGridlinePosition = (Math.ceil(xMin / (minorXIntervalSpacing)) * (minorXIntervalSpacing));

        for (i = 0; i < Math.ceil(numberOfXIntervals) * 5; i++) {

            if (xGridlinePosition % xIntervalSpacing != 0) { // If it IS a minor gridline (i.e. a minor position)...
                minorGridLines[minorIntervalIndex * 4 + 0] = (float) ((xGridlinePosition - xMin) * hScale);
                minorGridLines[minorIntervalIndex * 4 + 1] = 0;
                minorGridLines[minorIntervalIndex * 4 + 2] = (float) ((xGridlinePosition - xMin) * hScale);
                minorGridLines[minorIntervalIndex * 4 + 3] = (float) canvasHeight;
                minorIntervalIndex++;
            } else { // If it IS a major gridline (i.e. a major position)...

                axisLabel = maths.round(xGridlinePosition, 3);
                axisLabelPaint.getTextBounds(axisLabel, 0, axisLabel.length(), axisLabelBounds);

                // The same quarter-width fade as the vertical labels, with the far side shifted by
                // a quarter of the label width in graph units.
                if (xGridlinePosition - xMin < viewWindowWidth / 4) {
                    textAlpha = (int) ((xGridlinePosition - xMin) * 255 / ((viewWindowWidth) / 4));
                } else if (xGridlinePosition - xMin > 3 * viewWindowWidth / 4 + ((axisLabelBounds.right / hScale) / 4))
                    textAlpha = (int) ((xMax - xGridlinePosition + ((axisLabelBounds.right / hScale) / 4)) * 255 / ((viewWindowWidth) / 4));
                else
                    textAlpha = 255;

                if (xGridlinePosition != 0) {
                    axisLabelArray[majorIntervalIndex * 5 + 0] = axisLabel;
                    axisLabelArray[majorIntervalIndex * 5 + 1] = textAlpha;
                    axisLabelArray[majorIntervalIndex * 5 + 2] = Paint.Align.CENTER;
                    // yMin above 0 puts the x axis above the top edge, so labels run along the
                    // top. The next branch pins them to the bottom once the axis is within a text
                    // height of it, and otherwise they sit one text height below the axis.
                    if (yMin > 0) {
                            axisLabelArray[majorIntervalIndex * 5 + 3] = (float) ((xGridlinePosition - xMin) * hScale);
                            axisLabelArray[majorIntervalIndex * 5 + 4] = -axisLabelPaint.ascent();
                    } else if (yMax * vScale < -axisLabelPaint.ascent() + dp) {
                            axisLabelArray[majorIntervalIndex * 5 + 3] = (float) ((xGridlinePosition - xMin) * hScale);
                            axisLabelArray[majorIntervalIndex * 5 + 4] = (float) (canvasHeight - dp);
                    } else if (yMin <= 0 && yMax >= 0) {
                            axisLabelArray[majorIntervalIndex * 5 + 3] = (float) ((xGridlinePosition - xMin) * hScale);
                            axisLabelArray[majorIntervalIndex * 5 + 4] = (float) (-yMin * vScale - axisLabelPaint.ascent());
                    } else {
                            axisLabelArray[majorIntervalIndex * 5 + 3] = (float) 50;
                            axisLabelArray[majorIntervalIndex * 5 + 4] = (float) 50;
                    }
                } else {
                    // Don't draw anything - it looks ugly with *two* zeroes.
                    axisLabelArray[majorIntervalIndex * 5 + 0] = null;
                    axisLabelArray[majorIntervalIndex * 5 + 1] = null;
                    axisLabelArray[majorIntervalIndex * 5 + 2] = null;
                    axisLabelArray[majorIntervalIndex * 5 + 3] = null;
                    axisLabelArray[majorIntervalIndex * 5 + 4] = null;
                }
                majorGridLines[majorIntervalIndex * 4 + 0] = (float) ((xGridlinePosition - xMin) * hScale);
                majorGridLines[majorIntervalIndex * 4 + 1] = 0;
                majorGridLines[majorIntervalIndex * 4 + 2] = (float) ((xGridlinePosition - xMin) * hScale);
                majorGridLines[majorIntervalIndex * 4 + 3] = (float) canvasHeight;

                majorIntervalIndex++;
            }
            xGridlinePosition += minorXIntervalSpacing;
        }

        //         *****************************************************************************   //

        arrow.reset();

        // Horizontal line
        if (xMin < -20 * dp / hScale) {
            arrow.moveTo((float) -xZoomSpringLeft, (float) (-yMin * vScale));
            arrow.lineTo((float) ((20 * dp) - xZoomSpringLeft), (float) ((-yMin * vScale) - (5 * dp)));
            arrow.lineTo((float) ((20 * dp) - xZoomSpringLeft), (float) ((-yMin * vScale) + (5 * dp)));
            arrow.close();
        } else {
            arrow.moveTo((float) (-20 * dp - (xMin * hScale)), (float) (-yMin * vScale));
            arrow.lineTo((float) (-xMin * hScale), (float) ((-yMin * vScale) - (5 * dp)));
            arrow.lineTo((float) (-xMin * hScale), (float) ((-yMin * vScale) + (5 * dp)));
            arrow.close();
        }

        // The right arrowhead and the x name follow the same rule against the right edge.
        if (xMax > 20 * dp / hScale) {
            arrow.moveTo((float) (canvasWidth + xZoomSpringRight), (float) (-yMin * vScale));
            arrow.lineTo((float) (canvasWidth - 20 * dp + xZoomSpringRight), (float) ((-yMin * vScale) + (5 * dp)));
            arrow.lineTo((float) (canvasWidth - 20 * dp + xZoomSpringRight), (float) ((-yMin * vScale) - (5 * dp)));
            arrow.close();

            variableNames[0] = "x";
            variableNames[1] = (float) (canvasWidth - 18 * dp + xZoomSpringRight);
            variableNames[2] = (float) (-yMin * vScale + 25 * dp);
        } else {
            arrow.moveTo((float) (20 * dp + canvasWidth - (xMax * hScale)), (float) (-yMin * vScale));
            arrow.lineTo((float) (canvasWidth - (xMax * hScale)), (float) ((-yMin * vScale) + (5 * dp)));
            arrow.lineTo((float) (canvasWidth - (xMax * hScale)), (float) ((-yMin * vScale) - (5 * dp)));
            arrow.close();

            variableNames[0] = "x";
            variableNames[1] = (float) (canvasWidth - (xMax * hScale) + xZoomSpringRight + (2 * dp));
            variableNames[2] = (float) (-yMin * vScale + 25 * dp);
        }
        // Vertical line
        if (yMin * vScale <= -20 * dp) {
            arrow.moveTo((float) (-xMin * hScale), (float) -yZoomSpringTop);
            arrow.lineTo((float) ((-xMin * hScale) - (5 * dp)), (float) ((20 * dp) - yZoomSpringTop));
            arrow.lineTo((float) ((-xMin * hScale) + (5 * dp)), (float) ((20 * dp) - yZoomSpringTop));
            arrow.close();

            variableNames[3] = "y";
            variableNames[4] = (float) ((-xMin * hScale - 20 * dp));
            variableNames[5] = (float) (14 * dp - yZoomSpringTop);
        } else {
            arrow.moveTo((float) (-xMin * hScale), (float) (-yMin * vScale - 20 * dp));
            arrow.lineTo((float) ((-xMin * hScale) - (5 * dp)), (float) (-yMin * vScale));
            arrow.lineTo((float) ((-xMin * hScale) + (5 * dp)), (float) (-yMin * vScale));
            arrow.close();

            variableNames[3] = "y";
            variableNames[4] = (float) ((-xMin * hScale) - (20 * dp));
            variableNames[5] = (float) ((-yMin * vScale) - (6 * dp) - yZoomSpringTop);
        }
        // The bottom arrowhead follows the same rule against the bottom edge.
        if (yMax * vScale >= 20 * dp) {
            arrow.moveTo((float) (-xMin * hScale), (float) (canvasHeight + yZoomSpringBottom));
            arrow.lineTo((float) ((-xMin * hScale) - (5 * dp)), (float) (canvasHeight - (20 * dp) + yZoomSpringBottom));
            arrow.lineTo((float) ((-xMin * hScale) + (5 * dp)), (float) (canvasHeight - (20 * dp) + yZoomSpringBottom));
            arrow.close();
        } else {
            arrow.moveTo((float) (-xMin * hScale), (float) ((-yMin * vScale) + (20 * dp)));
            arrow.lineTo((float) ((-xMin * hScale) - (5 * dp)), (float) (-yMin * vScale));
            arrow.lineTo((float) ((-xMin * hScale) + (5 * dp)), (float) (-yMin * vScale));
            arrow.close();
        }

        // The x axis runs at screen y -yMin * vScale, and the y axis at screen x -xMin * hScale.
        // Their ends are inset 10 dp except on a side where the other axis is near or off that
        // edge, and spring offsets extend them past the canvas.
        axisLines[1] = (float) (-yMin * vScale);
        axisLines[3] = (float) (-yMin * vScale);

        if (xMin * hScale > -10 * dp) { // If the x=0 line isn't visible...
            axisLines[0] = (float) (0 - xZoomSpringLeft); // Start at the very edge of the canvas
            axisLines[2] = (float) (canvasWidth - (10 * dp) + xZoomSpringRight);
        } else if (xMax * hScale < 10 * dp) { // If the x=width line isn't visible...
            axisLines[0] = (float) ((10 * dp) - xZoomSpringLeft);
            axisLines[2] = (float) (canvasWidth + xZoomSpringRight);
        } else {
            axisLines[0] = (float) ((10 * dp) - xZoomSpringLeft);
            axisLines[2] = (float) (canvasWidth - (10 * dp) + xZoomSpringRight);
        }

        axisLines[4] = (float) (-xMin * hScale);
        axisLines[6] = (float) (-xMin * hScale);

        if (yMin * vScale > -10 * dp) { // If the y=0 line isn't visible...
            axisLines[5] = (float) -yZoomSpringTop; // Start at the very edge of the canvas
            axisLines[7] = (float) (canvasHeight - (10 * dp) + yZoomSpringBottom);
        } else if (yMax * vScale < 10 * dp) { // If the y=height line isn't visible...
            axisLines[5] = (float) ((10 * dp) - yZoomSpringTop);
            axisLines[7] = (float) (canvasHeight + yZoomSpringBottom);
        } else {
            axisLines[5] = (float) ((10 * dp) - yZoomSpringTop);
            axisLines[7] = (float) (canvasHeight - (10 * dp) + yZoomSpringBottom);
        }

        // The grid is drawn before the axes so the axes sit on top. Minor lines appear only when
        // the grid itself is enabled.
        if (prefHelper.getGridEnabled()) {
            if (prefHelper.getMinorGridEnabled())
                canvas.drawLines(minorGridLines, minorGridPaint);
            canvas.drawLines(majorGridLines, gridPaint);
        }
        canvas.drawLines(axisLines, axisPaint);
        canvas.drawPath(arrow, axisPaint);
        for (i = 0; i < variableNames.length; i += 3)
            canvas.drawText((String) variableNames[i + 0], (Float) variableNames[i + 1], (Float) variableNames[i + 2], variablePaint);

        // Each curve's stroke colour is taken from its function row before its segments are drawn.
        if (!onFirstDrawLoop && !thereIsAnError) {
            for (i = 0; i < numberOfFunctions; i++) {
                functionPaint.setColor((int) functions[i][4]);
                canvas.drawLines((float[]) functionPoints[i], functionPaint);
            }
        } else if (!displayedErrorMessage) {
            Log.d("Panel", "An error occurred " + thereIsAnError + ", on first draw loop " + onFirstDrawLoop);
            displayedErrorMessage = true;
        }

        // Point and intercept modes draw each calculated point as a circle; these cases need
        // calculatedPoints to be non-null.
        switch (GraphingActivity.calculationMode) {
            case CALCULATION_MODE_POINTS:

                for (i = 0; i < calculatedPoints.size(); i++) {
                    drawPoint(canvas, calculatedPoints.get(i), calculatedPoints.get(i).getColour());
                }
                break;
            case CALCULATION_MODE_V_INTERCEPT:
                for (i = 0; i < calculatedPoints.size(); i++) {
                    drawPoint(canvas, calculatedPoints.get(i), calculatedPoints.get(i).getColour());
                }
                break;
            case CALCULATION_MODE_INTEGRATION:
                drawIntegration(canvas);
                break;
            default:
                break;
        }

        // Labels are drawn after the curves so they stay readable. Alpha and alignment are set per
        // label on the shared paint.
        for (i = 0; i < axisLabelArray.length; i+=5) { // Creates the numbers on the axes
            if (axisLabelArray[i + 0] != null && axisLabelArray[i + 1] != null && axisLabelArray[i + 2] != null && axisLabelArray[i + 3] != null && axisLabelArray[i + 4] != null) {
                axisLabelPaint.setAlpha((int)axisLabelArray[i + 1]);
                axisLabelPaint.setTextAlign((Paint.Align)axisLabelArray[i + 2]);
                canvas.drawText((String) axisLabelArray[i + 0], (Float) axisLabelArray[i + 3], (Float) axisLabelArray[i + 4], axisLabelPaint);
            }
        }

        // Debug overlay at fixed pixel positions showing window values and touch pointers, with
        // the midpoint of the two pointers marked.
        if (GraphingActivity.debug) {
            canvas.drawText("Min X " + xMin + ", Max X " + xMax, 65, 55, textPaint);
            canvas.drawText("Min Y " + yMin + ", Max Y " + yMax, 65, 135, textPaint);
            canvas.drawText("X Interval Spacing " + xIntervalSpacing, 65, 215, textPaint);
            canvas.drawText("Y Interval Spacing " + yIntervalSpacing, 65, 240, textPaint);
            canvas.drawText("dSeparation X " + GraphingActivity.dSeparationX, 65, 275, textPaint);
            canvas.drawText("Travel mode?: " + windowMode + ", return - xMin:" + xMinReturn + ", yMin:" + yMinReturn + ", xMax:" + xMaxReturn + ", yMax:" + yMaxReturn, 65, 300, textPaint);
            canvas.drawText("Able to return? " + GraphingActivity.returnable + ", Returning? " + GraphingActivity.returnable, 65, 335, textPaint);

            canvas.drawCircle((float) GraphingActivity.x1, (float) GraphingActivity.y1, 25 * dp, firstPointerPaint);
            canvas.drawCircle((float) GraphingActivity.x2, (float) GraphingActivity.y2, 25 * dp, secondPointerPaint);
            canvas.drawCircle((float) GraphingActivity.x1Previous, (float) GraphingActivity.y1Previous, 100, firstPointerPreviousPaint);
            canvas.drawCircle((float) GraphingActivity.x2Previous, (float) GraphingActivity.y2Previous, 100, secondPointerPreviousPaint);

            canvas.drawCircle((float) (GraphingActivity.x1 + GraphingActivity.x2) / 2, (float) (GraphingActivity.y1 + GraphingActivity.y2) / 2, 5 * dp, secondPointerPaint);
            if (thereIsAnError)
                canvas.drawText("thereIsAnError: " + errorString, 65, 400, textPaint);
            }
    }

    /**
     * True while calculateGraphPoints is sampling; other code reads it through getMathsLock.
     */
    private boolean mathsLock = false;

    /**
     * Samples every 4 px. Rounding xMin up to a multiple of 4 / hScale keeps the sampled graph x
     * values on a fixed grid while panning. Example: hScale 50 gives a step of 0.08; xMin -1.03
     * gives ceil(-12.875) * 0.08 = -0.96 and a shift of 0.07, or 3.5 px.
     */
    private void calculateGraphPoints(){
        double xSampleStart = Math.ceil(xMin / (4d / hScale)) * (4d / hScale);
        double xDrawShift = xSampleStart - xMin;

        mathsLock = true;

        Object[] evaluated;
        Double y;
        for (int graphNumber = 0; graphNumber < numberOfFunctions; graphNumber++) {
            // sampleOffset starts one step left of the first sample so the segment crossing the
            // left edge is included. Each segment evaluates both of its ends, so interior x values
            // are evaluated twice.
            for (int i = 0; i < canvasWidth + (2 * 4); i += 4) {
                int pointIndex = i/4;
                int sampleOffset = i - 4;

                currentHorizontalUnit = (sampleOffset / hScale) + xSampleStart;
                nextHorizontalUnit = ((sampleOffset + 4) / hScale) + xSampleStart;

                // Samples lie on a fixed grid every (4 / hScale) units; xDrawShift moves each one to its position on screen.
                points[graphNumber][(pointIndex * 4) + 0] =(float) (sampleOffset + (hScale * xDrawShift));
                evaluated = maths.evaluate((Object[]) functions[graphNumber][2], currentHorizontalUnit);
                // A NaN first element marks an undefined value; the y becomes NaN so the segment
                // does not appear.
                if (evaluated[0].equals(Double.NaN))
                    points[graphNumber][(pointIndex * 4) + 1] = Float.NaN;
                else if (evaluated[1] instanceof Double) {
                    y = (Double) evaluated[1];
                    // Example: yMin -5, vScale 100 and y = 2 give -(2 - 5) * 100 = 300 px from the
                    // top.
                    points[graphNumber][(pointIndex * 4) + 1] =(float) -((y + yMin) * vScale);
                }

                points[graphNumber][(pointIndex * 4) + 2] = (float) (sampleOffset + (4) + (hScale * xDrawShift));

                evaluated = maths.evaluate((Object[]) functions[graphNumber][2], nextHorizontalUnit);
                if (evaluated[0].equals(Double.NaN))
                    points[graphNumber][(pointIndex * 4) + 3] = Float.NaN;
                else if (evaluated[1] instanceof Double) {
                    y = (Double) evaluated[1];
                    points[graphNumber][(pointIndex * 4) + 3] =(float) -((y + yMin) * vScale);
                }
            }
            // Stores the row itself, so functionPoints sees every later write to points.
            functionPoints[graphNumber] = points[graphNumber];
        }

        mathsLock = false;
    }

    public void setAreaColour(Integer colour) {
        areaColour = colour;
    }

    /**
     * Indices are computed against the window at call time and are not updated when the window
     * later moves.
     */
    public void setArea(Double start, Double end) {
        areaStart = start;
        areaEnd = end;
        // Segment p starts near canvas x 4p - 4 and its x, y pairs take floats 4p to 4p + 3, so a
        // bound's index is the first float of the segment it falls in.
        areaStartIndex = ((int) ((start - xMin) * hScale) / 4 + 1) * 4;
        areaEndIndex = ((int) ((end - xMin) * hScale) / 4 + 1) * 4;
    }

    private void drawPoint(Canvas canvas, Point calculatedPoint, int colour) {

        Double x = calculatedPoint.getX();
        Double y = calculatedPoint.getY();

        pointPaint.setColor(colour);
        canvas.drawCircle((float) ((-xMin + x) * hScale), (float) (-(yMin + y) * vScale), pointRadius, pointPaint);
    }

    /**
     * Does nothing until both bounds are set. An alpha of 0x78 is 120 of 255, so the curve and
     * grid show through the fill.
     */
    private void drawIntegration(Canvas canvas) {
        if (areaStart == null || areaEnd == null)
            return;
        areaPaint.setColor(areaColour);
        areaPaint.setAlpha(0x78);
        areaPath.reset();

        // The active graph's segment array is read directly; this local shadows the points field.
        float[] points = (float[]) functionPoints[activeGraphNumber];
        // The outline starts on the x axis below the start bound, follows the stored curve points,
        // drops back to the axis at the end bound and closes.
        areaPath.moveTo(points[areaStartIndex], (float) (-yMin * vScale));
        // Stepping by two visits every x, y pair, so the shared endpoint of adjacent segments is
        // added twice.
        for (int i = areaStartIndex; i <= areaEndIndex; i += 2)
            areaPath.lineTo(points[i], points[i + 1]);

        areaPath.lineTo(points[areaEndIndex], (float) (-yMin * vScale));

        areaPath.close();
        canvas.drawPath(areaPath, areaPaint);
    }

    /**
     * The window must be read before the width, height and scales are derived from it.
     */
    private void updateData() {
        retrieveViewWindow();
        retrieveVelocity();
        retrieveCalculatedPoints();

        viewWindowWidth = xMax - xMin;
        viewWindowHeight = yMax - yMin;

        hScale = canvasWidth / viewWindowWidth;
        vScale = canvasHeight / viewWindowHeight;

        activeGraphNumber = GraphingActivity.getActiveGraphNumber();
    }

    /**
     * The array order is xMin, xMax, yMin, yMax, matching setViewWindow.
     */
    private void retrieveViewWindow() {
        double[] viewWindow = GraphingActivity.getViewWindow();

            xMin = viewWindow[0];
            xMax = viewWindow[1];
            yMin = viewWindow[2];
            yMax = viewWindow[3];
    }

    private void retrieveVelocity() {
            double[] velocity = GraphingActivity.getVelocity();
            velocityX = velocity[0];
            velocityY = velocity[1];
    }

    private void retrieveCalculatedPoints() {
            calculatedPoints = GraphingActivity.getCalculatedPoints();
    }

    /**
     * Expects the same four-edge order as the view window arrays.
     */
    public void setReturnViewWindow(double[] inputReturnWindow) {
        xMinReturn = inputReturnWindow[0];
        xMaxReturn = inputReturnWindow[1];
        yMinReturn = inputReturnWindow[2];
        yMaxReturn = inputReturnWindow[3];
    }

    /**
     * Any value other than the two travel modes still zeroes the velocity each frame but moves
     * nothing.
     */
    public void setWindowMode(int mode) {
        windowMode = mode;
    }

    public int getWindowMode() {
        return windowMode;
    }

    /**
     * Setting true makes the next setInitialViewWindow call reset the window to the standard view
     * for the canvas size.
     */
    public void hasSetInitialView(boolean setInitialView) {
        hasSetInitialView = setInitialView;
    }

    SurfaceHolder holder;
    /**
     * Graph x values at the two ends of the segment being sampled, overwritten for every segment.
     */
    double currentHorizontalUnit, nextHorizontalUnit;

    public boolean getMathsLock() {
        return mathsLock;
    }
}
