/*
 * Draws a pannable graph of one or more functions onto a SurfaceView from a background thread.
 * resume starts a thread whose run loop locks the surface canvas, records its size, paints a frame
 * with paintOnCanvas, posts it, and then resamples every function into pixel segments with
 * calculateGraphPoints. Each frame applies fling velocity with friction, eases the window toward a
 * standard or return window, resizes the grid spacing, fills grid, label, arrow and axis buffers,
 * and draws them with the curves, an optional shaded area and a solved point. The window,
 * velocities and defaults start from _OLDGraphingActivity's fields. The static setters
 * setSolvedPoints and setArea pass intersection and integration state to the drawing thread.
 */
package com.garrarix.graphical;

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
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The same Runnable instance is handed to each new Thread in resume, so every frame buffer below
 * belongs to whichever drawing thread is running.
 */
class _OLDPanel extends SurfaceView implements Runnable {
	/**
	 * setSolvedColour adds these to the HSV value component: DARKER raises it by 0.2 and LIGHTER
	 * lowers it by 0.2.
	 */
	private static final float DARKER = 0.2f;
	private static final float LIGHTER = -0.2f;
	/**
	 * pause and resume write this on another thread while the drawing loop reads it, so volatile
	 * is what lets a cleared flag end the loop and let pause's join return.
	 */
	volatile boolean run = false;
	
	Thread thread;
	/**
	 * setArea sets this to MODE_INTEGRATION; both paintOnCanvas and calculateGraphPoints test it
	 * before touching the area fields.
	 */
	static int currentMode;
	/**
	 * Unlike the other three bounds, xMin is static, so every panel instance shares it.
	 */
	static double xMin = _OLDGraphingActivity.xMin;
	double xMax = _OLDGraphingActivity.xMax;
	double yMin = _OLDGraphingActivity.yMin;
	double yMax = _OLDGraphingActivity.yMax;
	double xMinStandard = _OLDGraphingActivity.xMinStandard;
	double xMaxStandard = _OLDGraphingActivity.xMaxStandard;
	double yMinStandard = _OLDGraphingActivity.yMinStandard;
	double yMaxStandard = _OLDGraphingActivity.yMaxStandard;
	/**
	 * Target window for travelMode RETURNING, as the standard fields are for STANDARDISING.
	 */
	double xMinReturn = _OLDGraphingActivity.xMinReturn;
	double xMaxReturn = _OLDGraphingActivity.xMaxReturn;
	double yMinReturn = _OLDGraphingActivity.yMinReturn;
	double yMaxReturn = _OLDGraphingActivity.yMaxReturn;
	/**
	 * Graph units per frame. It is subtracted from the bounds each frame and multiplied by
	 * friction, so 1.0 becomes 0.95, then 0.9025.
	 */
	double velocityX = _OLDGraphingActivity.velocityX;
	double velocityY = _OLDGraphingActivity.velocityY;
	final float friction = 0.95f;
	
	/**
	 * paintOnCanvas recomputes both sizes every frame after its bounds checks.
	 */
	double vWindowWidth = Math.abs(xMax-xMin);
	double vWindowHeight = Math.abs(yMax-yMin);
	
	final int NONE = 0;
	final int STANDARDISING = 1;
	final int RETURNING = 2;
	/**
	 * NONE leaves the window alone; the other two values make each frame move it 10% of the way
	 * toward its target.
	 */
	int travelMode = NONE;
	
	/**
	 * initalisePaints multiplies stroke widths and text sizes by these during construction, so
	 * they need their values before a panel is built.
	 */
	static float dp, sp;
	/**
	 * Pixels per graph unit, canvas size divided by window size. vScale is set in the y-label loop
	 * and hScale only in the later x loop, so the y loop reads the previous frame's hScale.
	 */
	private double hScale, vScale;
	double canvasWidth, canvasHeight;
	/**
	 * Major grid spacing in graph units. paintOnCanvas halves or doubles it together with the
	 * minor spacing, which keeps the ratio between them fixed.
	 */
	double xIntervalSpacing = _OLDGraphingActivity.xIntervalSpacingStandard;
	double yIntervalSpacing = _OLDGraphingActivity.yIntervalSpacingStandard;
	final double minXIntervalSpacing = 0.012207031;
	final double minYIntervalSpacing = 0.012207031;
	final double maxXIntervalSpacing = Math.pow(10, 30);
	final double maxYIntervalSpacing = Math.pow(10, 30);
	int notchIndex = 0;
	double minorXIntervalSpacing = 1, minorYIntervalSpacing = 1;
	int majorIntervalIndex, minorIntervalIndex;
	Rect axisLabelBounds = new Rect();
	double xPosition, yPosition;
	double numberOfXIntervals, numberOfYIntervals;
	/**
	 * Flat x0, y0, x1, y1 quadruples in the layout Canvas.drawLines expects. The y and x passes
	 * fill the same arrays one after the other.
	 */
	float[] majorGridLines, minorGridLines;
	float points[];
	float[] notches;
	private int textAlpha;
	private float pointRadius;
	
	NumberFormat numberFormat = DecimalFormat.getInstance();
	/**
	 * Groups of five: text, alpha as Integer, Paint.Align, x as Float and y as Float. Any group
	 * holding a null is skipped when drawing.
	 */
	Object[] axisLabelArray;
	String axisLabel;

	int numberOfFunctions = _OLDGraphingActivity.numberOfFunctions;
	
	Path arrow = new Path();
	Path shadePath = new Path();
	Paint functionPaint = new Paint(), gridPaint = new Paint(), minorGridPaint = new Paint(), axisPaint = new Paint(), axisLabelPaint = new Paint(),
		notchPaint = new Paint(), coordFinder = new Paint(), variablePaint = new Paint(), pointPaint = new Paint(), areaPaint = new Paint(), textPaint = new Paint();
	Paint firstPointerPreviousPaint = new Paint(), secondPointerPreviousPaint = new Paint(), firstPointerPaint = new Paint(), secondPointerPaint = new Paint();
	boolean debug = _OLDGraphingActivity.debug;
	/**
	 * Each row's element 2 is the expression given to maths.evaluate, and element 4 is its Integer
	 * colour.
	 */
	Object[][] functions = _OLDGraphingActivity.inputFunctions;
	
	SurfaceHolder holder;
	
	Object[] func;
	private boolean allocatedMemory;
	/**
	 * One float[] per function, each in the segment layout of points.
	 */
	static Object[] functionPoints;
	/**
	 * Element 0 is a Double[] of graph x and y, and element 1 is the Integer colour to draw the
	 * point in.
	 */
	private static volatile Object[] solvedPoints;
	private static Double areaStart;
	private static Double areaEnd;
	/**
	 * Indexes into the first function's points, each at the x of a segment start, that bound the
	 * shaded area.
	 */
	private static int startIndex;
	private static int endIndex;	
	private static Integer areaColour;
	Maths maths = _OLDGraphingActivity.getMaths();
	Object answer, answerObject;
	boolean error = false;
	boolean displayedErrorMessage = false;
	String errorString;
	ArrayList<Double> axisIntervalList = new ArrayList<Double>();
	/**
	 * Target on-screen width of one major interval. A 1080 px wide canvas at dp 3 is 360 dp, which
	 * gives 4.8 intervals.
	 */
	final double dpPerInterval = 75;
	boolean springBack, zoomIndependent = true;
	/**
	 * Pixel offsets that push the axis ends and arrowheads outward. While springBack is set, each
	 * shrinks by a quarter per frame.
	 */
	double xZoomSpringLeft, xZoomSpringRight, yZoomSpringTop, yZoomSpringBottom;
	/**
	 * Holds two lines: the x axis in elements 0 to 3 and the y axis in elements 4 to 7.
	 */
	private float[] axisLines = new float[8];
	/**
	 * Holds two triples of label, x and y: the x-axis name, then the y-axis name.
	 */
	private Object[] variableNames = new Object[6];
	static boolean gridEnabled;
	
	static final int MODE_NONE = 0;
	static final int MODE_INTEGRATION = 4;
	static boolean LOGGED = false;
	
	/**
	 * The paints are configured here, so dp and sp are read now. With three fraction digits,
	 * 0.0122 is formatted as "0.012".
	 */
	public _OLDPanel(Context context) {super(context);
		this.setFocusable(true);
		holder = this.getHolder();
		initalisePaints();
		numberFormat.setMaximumFractionDigits(3);
	}
	
	public void initalisePaints() {
		Log.d("FUNCTIONS", "Functions to draw:"+Arrays.deepToString(functions)+"("+numberOfFunctions+")");
		functionPaint.setStyle(Paint.Style.STROKE);
		functionPaint.setColor(Color.parseColor("#003EE0"));
		functionPaint.setStrokeWidth(_OLDGraphingActivity.userGraphStroke*dp);
		functionPaint.setAntiAlias(true);
		
		axisPaint.setStyle(Paint.Style.FILL);
		axisPaint.setStrokeWidth(2*dp);
		axisPaint.setColor(Color.BLACK);
		axisPaint.setAntiAlias(true);
		
		notchPaint.setStyle(Paint.Style.FILL);
		notchPaint.setStrokeWidth(1*dp);
		notchPaint.setColor(Color.BLACK);
		notchPaint.setAntiAlias(true);
		
		axisLabelPaint.setTextSize(17*sp);
		axisLabelPaint.setColor(Color.BLACK);
		axisLabelPaint.setAntiAlias(true);
		axisLabelPaint.setShadowLayer(1*dp, 1*dp, 1*dp, Color.LTGRAY);
		axisLabelPaint.setTextAlign(Paint.Align.CENTER);
		
		Typeface variables = Typeface.create("Times New Roman", Typeface.ITALIC);
		variablePaint.setTypeface(variables );
		variablePaint.setTextSize(17*sp);
		variablePaint.setColor(Color.BLACK);
		variablePaint.setAntiAlias(true);
		variablePaint.setShadowLayer(dp, dp, dp, Color.LTGRAY);
		
		gridPaint.setStrokeWidth(dp);
		gridPaint.setColor(Color.parseColor("#39B7CD"));
		
		minorGridPaint.setStrokeWidth(dp);
		minorGridPaint.setColor(Color.parseColor("#E0EEEE"));
		
		coordFinder.setColor(Color.RED);
		coordFinder.setStrokeWidth(dp);
		coordFinder.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
		
		pointPaint.setShadowLayer(dp, dp, dp, Color.LTGRAY);
		pointPaint.setAntiAlias(true);
		pointRadius = 6*dp;
		
		areaPaint.setStyle(Paint.Style.FILL);
		
		textPaint.setTextSize(10*sp);
		textPaint.setColor(Color.BLUE);
		textPaint.setAntiAlias(true);
		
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
	 * Every pass resamples the curves only after posting, so each frame shows points computed for
	 * the previous frame's window. While the surface is invalid, the loop repeats without drawing.
	 */
	public void run() {
		while (run) {
			if (holder.getSurface().isValid() ) {
			Canvas c = holder.lockCanvas();
			// The size is captured before painting because allocateMemory sizes its arrays from it
			// on the first frame.
			canvasWidth = c.getWidth();
			canvasHeight = c.getHeight();
			paintOnCanvas(c);
			holder.unlockCanvasAndPost(c);
			if (functions != null) {
				calculateGraphPoints();
			}
				
			}
		}
	}

	public void start() {}
	
	/**
	 * Clearing the flag first lets the loop finish its current frame, and join then waits for that
	 * before the thread reference is dropped.
	 */
	public void pause() {
		run = false;
		try {
			thread.join();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		thread = null;
	}
	
	public void resume() {
		run = true;
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Runs on the drawing thread once per frame. It updates the window (fling, spring, travel,
	 * grid spacing), fills the frame buffers, and then draws layers so that later ones sit on top:
	 * grid, axes, arrows, axis names, curves, area, solved point, labels, debug.
	 */
	private void paintOnCanvas(Canvas canvas) {
	    // This happens on the first frame only, after run has stored the canvas size the sizes
	    // depend on. Sampling right away means functionPoints is filled before the curves are
	    // first drawn.
	    if (!allocatedMemory) {
	      allocateMemory();
	      calculateGraphPoints();
	    }
		canvas.drawColor(Color.WHITE);
		
		// An empty or inverted range falls back to the standard window before any width or height
		// is derived from it.
		if (xMin >= xMax) {xMin = xMinStandard;xMax = xMaxStandard;}
		if (yMin >= yMax) {yMin = yMinStandard;yMax = yMaxStandard;}
		vWindowWidth = Math.abs(xMax-xMin);
		vWindowHeight = Math.abs(yMax-yMin);
		
		if (_OLDGraphingActivity.mode == MODE_NONE) {
			// Caps a fling at 30% of the window per frame, in either direction.
			if (velocityX/vWindowWidth > 0.3) velocityX = 0.3*vWindowWidth;
			if (velocityX/vWindowWidth < -0.3) velocityX = -0.3*vWindowWidth;
			if (velocityY/vWindowHeight > 0.3) velocityY = 0.3*vWindowHeight;
			if (velocityY/vWindowHeight < -0.3) velocityY = -0.3*vWindowHeight;
			// The fling stops once both speeds drop below 0.00001 times the canvas size in pixels.
			// For a 1080 px width, that is 0.0108 in x.
			if (Math.abs(velocityX) < 0.00001*canvasWidth && Math.abs(velocityY) < 0.00001*canvasHeight) {
				velocityX = 0;
				velocityY = 0;
			}
			if (velocityX != 0) {
				// Subtracting means a positive velocityX moves the window toward smaller x.
				xMin -= velocityX;
				xMax -= velocityX;
				velocityX *= friction;
			}
			if (velocityY != 0) {
				yMin -= velocityY;
				yMax -= velocityY;
				velocityY *= friction;
			}
		}
		
		if (springBack) {
			// Geometric decay: an offset of 40 becomes 30, then 22.5.
			xZoomSpringLeft *= 0.75;
			xZoomSpringRight *= 0.75;
			yZoomSpringTop *= 0.75;
			yZoomSpringBottom *= 0.75;
		}
		// Once any offset is exactly zero, all four are cleared and the spring stops.
		if (xZoomSpringLeft == 0 || xZoomSpringRight == 0 || yZoomSpringTop == 0 || yZoomSpringBottom == 0) {			
			xZoomSpringLeft = 0;
			xZoomSpringRight = 0;
			yZoomSpringTop = 0;
			yZoomSpringBottom = 0;
			springBack = false;
		}
		
		if (travelMode != NONE) {
			// Fling velocity is cancelled so it does not fight the eased travel. Each bound moves
			// a tenth of its remaining gap per frame, so an xMin of -10 heading for -5 becomes
			// -9.5, then -9.05.
			velocityX = 0;
			velocityY = 0;
			double k = 0.1;
			double h = 0.1;
			if (travelMode == RETURNING) {
				xMin -= (xMin-xMinReturn)*h;
				xMax -= (xMax-xMaxReturn)*h;
				yMin -= (yMin-yMinReturn)*k;
				yMax -= (yMax-yMaxReturn)*k;
			}
			else if (travelMode == STANDARDISING) {
				xMin -= (xMin-xMinStandard)*h;
				xMax -= (xMax-xMaxStandard)*h;
				yMin -= (yMin-yMinStandard)*k;
				yMax -= (yMax-yMaxStandard)*k;
			}
		}
		
		//Go to normal viewing coordinates
		if ((Math.abs(xMin-xMinStandard) < 0.01 || xMax == xMaxStandard || yMin == yMinStandard || yMax == yMaxStandard) && travelMode == STANDARDISING) {
			xMin = xMinStandard;
			xMax = xMaxStandard;
			yMin = yMinStandard;
			yMax = yMaxStandard;
			travelMode = NONE;
		}
		
		//Return to axes
		if ((Math.abs(xMin-xMinReturn) < 0.01 || xMax == xMaxReturn || yMin == yMinReturn || yMax == yMaxReturn) && travelMode == RETURNING) {
			xMin = xMinReturn;
			xMax = xMaxReturn;
			yMin = yMinReturn;
			yMax = yMaxReturn;
			travelMode = NONE;
		}
		
		// The first loop halves the spacing while fewer than ceil(n) intervals fit, and the second
		// doubles it while at least that many fit. For example, with n of 4.8, a width of 10 and
		// spacing 1, it doubles to 2 and then 4, ending with 2.5 intervals across.
		if (gridEnabled) {
			while (vWindowWidth/xIntervalSpacing < Math.ceil(numberOfXIntervals)) {
				xIntervalSpacing /= 2;
				minorXIntervalSpacing /= 2;
			}
			while (vWindowWidth/xIntervalSpacing >= Math.ceil(numberOfXIntervals)) {
				xIntervalSpacing *= 2;
				minorXIntervalSpacing *= 2;
			}
			while (vWindowHeight/yIntervalSpacing < Math.ceil(numberOfYIntervals)) {
				yIntervalSpacing /= 2;
				minorYIntervalSpacing /= 2;
			}
			while (vWindowHeight/yIntervalSpacing >= Math.ceil(numberOfYIntervals)) {
				yIntervalSpacing *= 2;
				minorYIntervalSpacing *= 2;
			}
		}
		
		// The x pass continues from wherever the y pass leaves these indexes, so both axes share
		// the same arrays.
		minorIntervalIndex = 0;
		majorIntervalIndex = 0;
		notchIndex = 0;
		// Starts at the first minor step at or above yMin: with yMin -3.3 and minor spacing 1,
		// that is -3.
		yPosition = Math.ceil(yMin / minorYIntervalSpacing)*minorYIntervalSpacing;
		// Allows five minor steps for each ceil(n) major interval.
		for (int i = 0; i < Math.ceil(numberOfYIntervals)*5; i++) {
			vScale = canvasHeight / vWindowHeight;
			// Positions that are exact multiples of the major spacing become major lines with
			// labels, and all others become minor lines.
			if (yPosition % yIntervalSpacing != 0) {
				if (gridEnabled) {
					minorGridLines[minorIntervalIndex*4+0] = 0;
					// The vertical window runs downward on screen, so a graph value v sits at (-v
					// - yMin) * vScale pixels. That is why this line is at yPosition and its label
					// shows -yPosition.
					minorGridLines[minorIntervalIndex*4+1] = (float) ((yPosition-yMin)*vScale);
					minorGridLines[minorIntervalIndex*4+2] = (float) canvasWidth;
					minorGridLines[minorIntervalIndex*4+3] = (float) ((yPosition-yMin)*vScale);
					minorIntervalIndex++;
					notchIndex++;
				}
			}
			else {
				// Labels fade in over the first and last quarters of the window. For example, one
				// eighth of the way in gives alpha 127.
				if (yPosition-yMin < vWindowHeight/4) {
					textAlpha = (int) (((yPosition-yMin)*255.0) / (vWindowHeight/4.0));
				}
				else if ((yPosition-yMin+axisLabelPaint.ascent()/vScale/4.0) > (3*vWindowHeight/4.0)-(axisLabelPaint.ascent()/vScale/4.0)) {
					textAlpha = (int) (((yMax-yPosition-axisLabelPaint.ascent()/vScale/4.0)*255.0) / (vWindowHeight/4.0));
				}
				else {
					textAlpha = 255;
				}
				
				axisLabel = numberFormat.format(-yPosition);

				axisLabelPaint.getTextBounds(axisLabel, 0, axisLabel.length(), axisLabelBounds);
				// Zero gets no label, and its group is filled with nulls so the drawing loop skips
				// it.
				if (yPosition != 0) {
					axisLabelArray[majorIntervalIndex*5+0] = axisLabel;//As String
					axisLabelArray[majorIntervalIndex*5+1] = textAlpha;//As Integer
					
					// The y axis is at pixel -xMin*hScale. If it is near or past the left edge,
					// labels are left-aligned at 1 dp. If xMax <= 0 puts it past the right edge,
					// they are right-aligned against that edge. Otherwise they are right-aligned 7
					// dp left of the axis.
					if (xMin*hScale >= -axisLabelBounds.right-8*dp) {
						axisLabelArray[majorIntervalIndex*5+2] = Paint.Align.LEFT;//As Align
						axisLabelArray[majorIntervalIndex*5+3] = (float) (1*dp);//As Float
						axisLabelArray[majorIntervalIndex*5+4] = (float) (((yPosition-yMin)*vScale) - (axisLabelPaint.ascent()/3));//As Float
					}
					else if (xMax <= 0) {
						axisLabelArray[majorIntervalIndex*5+2] = Paint.Align.RIGHT;//As Align
						axisLabelArray[majorIntervalIndex*5+3] = (float) (canvasWidth - (7*dp));//As Float
						axisLabelArray[majorIntervalIndex*5+4] = (float) (((yPosition-yMin)*vScale) - (axisLabelPaint.ascent()/3));//As Float
					}
					else if ((xMin*hScale-(10*dp) < -axisLabelBounds.right-1*dp) && xMax > 0){
						axisLabelArray[majorIntervalIndex*5+2] = Paint.Align.RIGHT;//As Align
						axisLabelArray[majorIntervalIndex*5+3] = (float) (-xMin*hScale - (7*dp));//As Float
						axisLabelArray[majorIntervalIndex*5+4] = (float) (((yPosition-yMin)*vScale) - (axisLabelPaint.ascent()/3));//As Float
					}
					else {
						axisLabelArray[majorIntervalIndex*5+2] = Paint.Align.RIGHT;
						axisLabelArray[majorIntervalIndex*5+3] = (float) 50;
						axisLabelArray[majorIntervalIndex*5+4] = (float) 50;//As Float
					}
				}
				else {
					axisLabelArray[majorIntervalIndex*5+0] = null;
					axisLabelArray[majorIntervalIndex*5+1] = null;
					axisLabelArray[majorIntervalIndex*5+2] = null;
					axisLabelArray[majorIntervalIndex*5+3] = null;
					axisLabelArray[majorIntervalIndex*5+4] = null;
				}
				if (gridEnabled) {
					majorGridLines[majorIntervalIndex*4+0] = 0;
					majorGridLines[majorIntervalIndex*4+1] = (float) ((yPosition-yMin)*vScale);
					majorGridLines[majorIntervalIndex*4+2] = (float) canvasWidth;
					majorGridLines[majorIntervalIndex*4+3] = (float) ((yPosition-yMin)*vScale);
					notchIndex++;
				}
				majorIntervalIndex++;
			}
			yPosition += minorYIntervalSpacing;
		}
		
		xPosition = Math.ceil(xMin / minorXIntervalSpacing)*minorXIntervalSpacing;
		for (int i = 0; i < Math.ceil(numberOfXIntervals)*5; i++) {
			hScale = canvasWidth / vWindowWidth;
			// Unlike the y pass, minor x lines are written whether or not the grid is enabled.
			if (xPosition % xIntervalSpacing != 0) {
				minorGridLines[minorIntervalIndex*4+0] = (float) ((xPosition-xMin)*hScale);
				minorGridLines[minorIntervalIndex*4+1] = 0;
				minorGridLines[minorIntervalIndex*4+2] = (float) ((xPosition-xMin)*hScale);
				minorGridLines[minorIntervalIndex*4+3] = (float) canvasHeight;
				minorIntervalIndex++;
			}
			else {
				axisLabel = numberFormat.format(xPosition);
				
				axisLabelPaint.getTextBounds(axisLabel, 0, axisLabel.length(), axisLabelBounds);
				if (xPosition-xMin < vWindowWidth/4) {
					textAlpha = (int) (((xPosition-xMin)*255.0) / (vWindowWidth/4.0));
				}
				else if (xPosition-xMin > (3*vWindowWidth/4.0)+(axisLabelBounds.right/hScale/4.0)) {
					textAlpha = (int) (((xMax-xPosition+(axisLabelBounds.right/hScale/4.0))*255.0) / (vWindowWidth/4.0));
				}
				else {
					textAlpha = 255;
				}
				
				if (xPosition != 0) {
					axisLabelArray[majorIntervalIndex*5+0] = axisLabel;//As String
					axisLabelArray[majorIntervalIndex*5+1] = textAlpha;//As Integer
					axisLabelArray[majorIntervalIndex*5+2] = Paint.Align.CENTER;//As Align
					
					// The x axis is at pixel -yMin*vScale. yMin > 0 puts it above the top, so
					// labels pin there. A small yMax*vScale puts it at or past the bottom, so they
					// pin to the bottom edge. Otherwise they sit one text height below the axis.
					if (yMin > 0) {
						axisLabelArray[majorIntervalIndex*5+3] = (float) ((xPosition-xMin)*hScale);
						axisLabelArray[majorIntervalIndex*5+4] = -axisLabelPaint.ascent();//As Float
					}
					else if ((yMax*vScale) < -axisLabelPaint.ascent()+(1*dp)) {
						axisLabelArray[majorIntervalIndex*5+3] = (float) ((xPosition-xMin)*hScale);
						axisLabelArray[majorIntervalIndex*5+4] = (float) (canvasHeight - (1*dp));//As Float
					}
					else if (yMin <= 0 && yMax >= 0){
						axisLabelArray[majorIntervalIndex*5+3] = (float) ((xPosition-xMin)*hScale);//As Float
						axisLabelArray[majorIntervalIndex*5+4] = (float) (((-yMin*vScale)) - axisLabelPaint.ascent());//As Float
					}
					else {
						axisLabelArray[majorIntervalIndex*5+3] = (float) 50;//As Float
						axisLabelArray[majorIntervalIndex*5+4] = (float) 50;//As Float
					}
				}
				else {
					axisLabelArray[majorIntervalIndex*5+0] = null;
					axisLabelArray[majorIntervalIndex*5+1] = null;
					axisLabelArray[majorIntervalIndex*5+2] = null;
					axisLabelArray[majorIntervalIndex*5+3] = null;
					axisLabelArray[majorIntervalIndex*5+4] = null;
				}
				if (gridEnabled) {
					majorGridLines[majorIntervalIndex*4+0] = (float) ((xPosition-xMin)*hScale);
					majorGridLines[majorIntervalIndex*4+1] = 0;
					majorGridLines[majorIntervalIndex*4+2] = (float) ((xPosition-xMin)*hScale);
					majorGridLines[majorIntervalIndex*4+3] = (float) canvasHeight;
				}
				majorIntervalIndex++;
			}
			xPosition += minorXIntervalSpacing;
		}
		
		// Rebuilt each frame as four closed triangles, one for each axis end.
		arrow.reset();
		
		// When the y axis is more than 20 dp right of the left edge, the arrowhead sits at the
		// edge and moves out with the spring. Otherwise it is drawn just left of the axis.
		if (xMin < -20*dp/hScale) {
			arrow.moveTo((float) -xZoomSpringLeft, (float) (-yMin*vScale));
			arrow.lineTo((float) ((20*dp)-xZoomSpringLeft), (float) (-yMin*vScale-5*dp));
			arrow.lineTo((float) ((20*dp)-xZoomSpringLeft), (float) (-yMin*vScale+5*dp));
			arrow.close();
		}
		else {
			arrow.moveTo((float) (-20*dp-xMin*hScale), (float) (-yMin*vScale));
			arrow.lineTo((float) (-xMin*hScale), (float) (-yMin*vScale-5*dp));
			arrow.lineTo((float) (-xMin*hScale), (float) (-yMin*vScale+5*dp));
			arrow.close();
		}
		
		// The x-axis name follows the right arrowhead and is placed 25 dp below the axis.
		if (xMax > 20*dp/hScale) {
			arrow.moveTo((float) (canvasWidth+xZoomSpringRight), (float) (-yMin*vScale));
			arrow.lineTo((float) (canvasWidth-20*dp+xZoomSpringRight), (float) (-yMin*vScale+5*dp));
			arrow.lineTo((float) (canvasWidth-20*dp+xZoomSpringRight), (float) (-yMin*vScale-5*dp));
			arrow.close();
			
			variableNames[0] = "x";
			variableNames[1] = (float) (canvasWidth-(18*dp)+xZoomSpringRight);//As Float
			variableNames[2] = (float) (-yMin*vScale+(25*dp));//As Float
		}
		else {
			arrow.moveTo((float) (canvasWidth+20*dp-xMax*hScale), (float) (-yMin*vScale));
			arrow.lineTo((float) (canvasWidth-xMax*hScale), (float) (-yMin*vScale+5*dp));
			arrow.lineTo((float) (canvasWidth-xMax*hScale), (float) (-yMin*vScale-5*dp));
			arrow.close();
			
			variableNames[0] = "x";
			variableNames[1] = (float) (canvasWidth-(xMax*hScale)+xZoomSpringRight+2*dp);//As Float
			variableNames[2] = (float) (-yMin*vScale+(25*dp));//As Float
		}
		
		// The y-axis name follows the top arrowhead and is placed 20 dp left of the y axis.
		if (yMin*vScale <= -20*dp) {
			arrow.moveTo((float) (-xMin*hScale), (float) (-yZoomSpringTop));
			arrow.lineTo((float) ((-xMin*hScale)-5*dp), (float) ((20*dp)-yZoomSpringTop));
			arrow.lineTo((float) ((-xMin*hScale)+5*dp), (float) ((20*dp)-yZoomSpringTop));
			arrow.close();
			
			
			variableNames[3] = "y";
			variableNames[4] = (float) (-xMin*hScale-(20*dp));//As Float
			variableNames[5] = (float) ((14*dp)-(yZoomSpringTop));//As Float
		}
		else {
			arrow.moveTo((float) (-xMin*hScale), (float) (-yMin*vScale-20*dp));
			arrow.lineTo((float) ((-xMin*hScale)-5*dp), (float) (-yMin*vScale));
			arrow.lineTo((float) ((-xMin*hScale)+5*dp), (float) (-yMin*vScale));
			arrow.close();
			
			variableNames[3] = "y";
			variableNames[4] = (float) (-xMin*hScale-(20*dp));//As Float
			variableNames[5] = (float) ((-yMin*vScale)-(6*dp)-(yZoomSpringTop));//As Float
		}
		
		if (yMax*vScale >= 20*dp) {
			arrow.moveTo((float) (-xMin*hScale), (float) (canvasHeight+yZoomSpringBottom));
			arrow.lineTo((float) ((-xMin*hScale)-5*dp), (float) (canvasHeight-20*dp+yZoomSpringBottom));
			arrow.lineTo((float) ((-xMin*hScale)+5*dp), (float) (canvasHeight-20*dp+yZoomSpringBottom));
			arrow.close();
		}
		else {
			arrow.moveTo((float) (-xMin*hScale), (float) (-yMin*vScale+20*dp));
			arrow.lineTo((float) ((-xMin*hScale)-5*dp), (float) (-yMin*vScale));
			arrow.lineTo((float) ((-xMin*hScale)+5*dp), (float) (-yMin*vScale));
			arrow.close();
		}
		
		// Both ends of the x axis are at the pixel row of graph y = 0. An end is pulled in 10 dp
		// where an arrowhead occupies it, and the zoom springs push the ends outward.
		axisLines[1] = (float) (-yMin*vScale);
		axisLines[3] = (float) (-yMin*vScale);
		if (xMin*hScale > -10*dp) {
			axisLines[0] = (float) (0 - xZoomSpringLeft);
			axisLines[2] = (float) (canvasWidth-(10*dp)+xZoomSpringRight);
		}
		else if (xMax*hScale < 10*dp) {
			axisLines[0] = (float) (10*dp - xZoomSpringLeft);
			axisLines[2] = (float) (canvasWidth + xZoomSpringRight);
		}
		else {
			axisLines[0] = (float) (10*dp - xZoomSpringLeft);
			axisLines[2] = (float) (canvasWidth - (10*dp) + xZoomSpringRight);
		}
			
		axisLines[4] = (float) (-xMin*hScale);
		axisLines[6] = (float) (-xMin*hScale);
		if (yMin*vScale > -10*dp) {
			axisLines[5] = (float) (-yZoomSpringTop);
			axisLines[7] = (float) (canvasHeight-(10*dp)+yZoomSpringBottom);
		}
		else if (yMax*vScale < 10*dp) {
			axisLines[5] = (float) (10*dp - yZoomSpringTop);
			axisLines[7] = (float) (canvasHeight + yZoomSpringBottom);
		}
		else {
			axisLines[5] = (float) (10*dp - yZoomSpringTop);
			axisLines[7] = (float) (canvasHeight - (10*dp) + yZoomSpringBottom);
		}
			
		if (gridEnabled) {
			canvas.drawLines(minorGridLines, minorGridPaint);
			canvas.drawLines(majorGridLines, gridPaint);
		}
		canvas.drawLines(axisLines, axisPaint);
		
		canvas.drawPath(arrow, axisPaint);
		for (int i = 0; i < variableNames.length; i += 3) {
			canvas.drawText((String) variableNames[i+0], (Float) variableNames[i+1], (Float) variableNames[i+2], variablePaint);
		}
		
		// Curves are drawn only when the last sampling pass reported no error. Otherwise the error
		// toast is posted once per run of failing passes.
		if (allocatedMemory && !error) {
			for (int i = 0; i < numberOfFunctions; i++) {
				functionPaint.setColor((Integer) functions[i][4]);
				canvas.drawLines((float[]) functionPoints[i], functionPaint);
			}
		}
		else {
			if (!displayedErrorMessage) {
				// This runs on the drawing thread, which has no Looper, so the toast is posted to
				// the UI thread.
				post(new Runnable() {
					public void run() {
						Toast.makeText(getContext(), "An error occurred", Toast.LENGTH_LONG).show();
					}
				});
				displayedErrorMessage = true;
			}
		}
		
		// Shades from the zero row up to the first function's curve between startIndex and
		// endIndex. Stepping by two walks the x, y pairs of each segment, because startIndex is a
		// multiple of four.
		if (currentMode == MODE_INTEGRATION && areaStart != null && areaEnd != null) {		
			areaPaint.setColor(areaColour);
			areaPaint.setAlpha(120);
			
			shadePath.reset();
			
			
			float[] points = (float[]) functionPoints[0];
			shadePath.moveTo(points[startIndex], (float) (-yMin*vScale));
			for (int i = startIndex; i <= endIndex; i+=2) {
				shadePath.lineTo(points[i], points[i+1]);
			}
			shadePath.lineTo(points[endIndex], (float) (-yMin*vScale));
			shadePath.close();
			canvas.drawPath(shadePath, areaPaint);
		}
		
		//Draw points of intersect
		if (solvedPoints != null) {
			pointPaint.setColor((Integer) solvedPoints[1]);
			Double[] point = ((Double[]) solvedPoints[0]);
			// Uses the same mapping as the curves: graph (x, y) goes to ((x - xMin) * hScale, (-y
			// - yMin) * vScale).
			canvas.drawCircle((float) ((-xMin+point[0])*hScale), (float) ((-yMin-point[1])*vScale), pointRadius, pointPaint);
		}
		
		//Draw axis labels
		for (int i = 0; i < axisLabelArray.length; i += 5) {
			// Skips zero positions and any slots this frame did not fill.
			if (axisLabelArray[i+0] == null || axisLabelArray[i+1] == null || axisLabelArray[i+2] == null || axisLabelArray[i+3] == null || axisLabelArray[i+4] == null) {continue;}
			axisLabelPaint.setAlpha((Integer) axisLabelArray[i+1]);
			axisLabelPaint.setTextAlign((Paint.Align) axisLabelArray[i+2]);
			canvas.drawText((String) axisLabelArray[i+0], (Float) axisLabelArray[i+3], (Float) axisLabelArray[i+4], axisLabelPaint);
		}
		
		if (_OLDGraphingActivity.debug) {
			canvas.drawText("Mode: "+_OLDGraphingActivity.mode, 50, 20, textPaint);
			canvas.drawText("pointers: "+_OLDGraphingActivity.pointers, 50, 50, textPaint);
			canvas.drawText("x1: "+_OLDGraphingActivity.x1+", x2: "+_OLDGraphingActivity.x2, 50, 130, textPaint);
			canvas.drawText("y1: "+_OLDGraphingActivity.y1+", y2: "+_OLDGraphingActivity.y2, 50, 160, textPaint);
			canvas.drawText("Travel mode?: "+travelMode+", return - xMin:"+xMinReturn+", yMin:"+yMinReturn+", xMax:"+xMaxReturn+", yMax:"+yMaxReturn, 65, 300, textPaint);
			canvas.drawText("Able to return? "+_OLDGraphingActivity.returnable+", Returning? "+_OLDGraphingActivity.returnable, 65, 335, textPaint);
			canvas.drawCircle((float) _OLDGraphingActivity.x1, (float) _OLDGraphingActivity.y1, 25*dp, firstPointerPaint);
			canvas.drawCircle((float) _OLDGraphingActivity.x2, (float) _OLDGraphingActivity.y2, 25*dp, secondPointerPaint);
			
			canvas.drawCircle((float) _OLDGraphingActivity.x1Previous, (float) _OLDGraphingActivity.y1Previous, 100, firstPointerPreviousPaint);
			canvas.drawCircle((float) _OLDGraphingActivity.x2Previous, (float) _OLDGraphingActivity.y2Previous, 100, secondPointerPreviousPaint);
			canvas.drawCircle((float) (_OLDGraphingActivity.x1+_OLDGraphingActivity.x2)/2, (float) (_OLDGraphingActivity.y1+_OLDGraphingActivity.y2)/2, 5*dp, secondPointerPaint);
			if (error) {
				canvas.drawText("Error: "+errorString, 65, 400, textPaint);
			}
		}
	}
	
	/**
	 * Sizes every buffer from the canvas. For example, 1080 by 1920 at dp 3 gives 4.8 by 8.53
	 * intervals, and with spacing 1 the standard x range is -2.4 to 2.4, centred on the origin.
	 * This replaces the bounds taken from the activity. The minor arrays hold five times as many
	 * lines as the major ones.
	 */
	private void allocateMemory() {
		numberOfXIntervals = ((canvasWidth/dp) / dpPerInterval);
		numberOfYIntervals = ((canvasHeight/dp) / dpPerInterval);
		xMin = xMinStandard = -(numberOfXIntervals*xIntervalSpacing)/2;
		xMax = xMaxStandard = (numberOfXIntervals*xIntervalSpacing)/2;
		yMin = yMinStandard = -(numberOfYIntervals*yIntervalSpacing)/2;
		yMax = yMaxStandard = (numberOfYIntervals*yIntervalSpacing)/2;
		majorGridLines = new float[(int) ((Math.ceil(numberOfXIntervals) + Math.ceil(numberOfYIntervals)))*4];
		axisLabelArray = new Object[(int) ((Math.ceil(numberOfXIntervals) + Math.ceil(numberOfYIntervals)))*5];
		minorGridLines = new float[(int) ((Math.ceil(numberOfXIntervals) + Math.ceil(numberOfYIntervals)))*4*5];
		functionPoints = new Object[numberOfFunctions];
		points = new float[(int) ((canvasWidth+2)*4)];
		allocatedMemory = true;
	}
	
	private void refreshDrawingArrays() {
		for (int i = 0; i < minorGridLines.length; i++) {
			if (i < majorGridLines.length) {
				majorGridLines[i] = (Float) null;
			}
			
			if (i < axisLabelArray.length) {
				axisLabelArray[i] = null;
			}
			
			if (i < minorGridLines.length) {
				minorGridLines[i] = (Float) null;
			}
			
			if (i < notches.length) {
				notches[i] = (Float) null;
			}
		}
	}
	
	double currentHorizontalUnit, nextHorizontalUnit;
	/**
	 * Each function is sampled every 4 pixels from -4 to past the right edge. Every sample writes
	 * a segment from (x, y) to (x + 4, y'), and neighbouring segments share endpoints, so
	 * drawLines renders a connected curve. On a 1080 px canvas, pointIndex runs from 0 to 271 and
	 * the last segment ends at 1084.
	 */
	private void calculateGraphPoints() {
		// Each pass starts clear; the message is shown again only after a pass without errors.
		if (!error) displayedErrorMessage = false;
		error = false;
		for (int graphNumber = 0; graphNumber < numberOfFunctions; graphNumber++) {
			boolean startSolved = false;
			boolean endSolved = false;
			for (int i = 0; i < canvasWidth+8; i+=4) {
				int pointIndex = i/4;
				int sampleOffset = i-4;
				// Pixel to graph: x = xMin + px / hScale.
				currentHorizontalUnit = xMin+(sampleOffset/hScale);
				nextHorizontalUnit = xMin+((sampleOffset+4)/hScale);
				points[pointIndex*4+0] = sampleOffset;
				points[pointIndex*4+1] = (float) (-(evaluate((Object[]) functions[graphNumber][2], currentHorizontalUnit)+yMin)*vScale);
				points[pointIndex*4+2] = sampleOffset+4;
				points[pointIndex*4+3] = (float) (-(evaluate((Object[]) functions[graphNumber][2], nextHorizontalUnit)+yMin)*vScale);
				
				// Records the first segment start whose graph x reaches areaStart, and separately
				// the first that reaches areaEnd, as indexes for the shading.
				if (currentMode == MODE_INTEGRATION) {
					if (!startSolved) {
						if (areaStart <= xMin+(points[(pointIndex*4)+0]/hScale)) {
							startIndex = (pointIndex*4)+0;
							startSolved = true;
						}
					}
					if (!endSolved) {
						if (areaEnd <= xMin+(points[(pointIndex*4)+0]/hScale)) {
							endIndex = (pointIndex*4)+0;
							endSolved = true;
						}
					}
					if (!startSolved && i > (canvasWidth+8)-4) {
						startIndex = 0;
					}
					if (!endSolved && i > (canvasWidth+8)-4) {
						endIndex = (pointIndex*4)+2;
					}
					if (!LOGGED) {
						if (startSolved && endSolved) {
							Log.d("Debug","Start = "+areaStart+"("+startIndex+", "+(xMin+(points[startIndex]/hScale))+"), End = "+areaEnd+"("+endIndex+", "+(xMin+(points[endIndex]/hScale))+")");
							LOGGED = true;
						}
					}
				}
				
			}
			// The clone matters because points is overwritten for the next function. Without it,
			// every entry would alias the last curve sampled.
			functionPoints[graphNumber] = points.clone();
		}
	}

	/**
	 * Takes element 1 of the evaluator's result. Anything that is not a Double sets error and
	 * returns 0, which plots on the zero row.
	 */
	private double evaluate(Object[] function, double x) {
		double result = 0;
		answer = maths.evaluate(function, x)[1];
		if (answer instanceof Double) result = (Double) answer;
		else {
			error = true;			
		}
		return result;
	}
	
	/**
	 * Only one point is held; each call replaces the last.
	 */
	public static void setSolvedPoints(Double[] coords, Integer colour) {
		// Built whole before it is stored, so the drawing thread never sees it half filled.
		solvedPoints = new Object[] {coords, setSolvedColour(colour, DARKER)};
	}
	
	/**
	 * The RGB colour is converted to HSV, the value component is shifted by amount, and the result
	 * is converted back.
	 */
	private static Integer setSolvedColour(Integer rgbColour, float amount) {
		float[] hsv = new float[3];
		Color.RGBToHSV(Color.red(rgbColour), Color.green(rgbColour), Color.blue(rgbColour), hsv);
		hsv[2] += amount;
		return Color.HSVToColor(hsv);
	}

	/**
	 * Switches the panel into integration mode. The next sampling pass finds the indexes for start
	 * and end.
	 */
	public static void setArea(Double start, Double end, Integer colour) {
		currentMode = MODE_INTEGRATION;
		areaStart = start;
		areaEnd = end;
		areaColour = setSolvedColour(colour, LIGHTER);
	}
	
	/**
	 * These read and write the live window. The next frame derives its width, height and scales
	 * from whatever is set here.
	 */
	public double getXMin() {return xMin;}
	public void setXMin(double xvalue) {xMin = xvalue;}
	
	public double getXMax() {return xMax;}
	public void setXMax(double xvalue) {xMax = xvalue;}
	
	public double getYMin() {return yMin;}
	public void setYMin(double yvalue) {yMin = yvalue;}
	
	public double getYMax() {return yMax;}
	public void setYMax(double yvalue) {yMax = yvalue;}

	/**
	 * Returns the scale from the most recently painted frame.
	 */
	public double getHScale() {
		return hScale;
	}
	
	public double getVScale() {
		return vScale;
	}

}
