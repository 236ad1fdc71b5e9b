package com.garrarix.graphical;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class GraphingActivity extends SherlockActivity implements View.OnTouchListener, GraphSelectDialog.GraphSelectListener {
	
	/**Change in HSV value for darker calculated points*/
	public static final float DARKER=0.2F;
	
	/**Change in HSV value for lighter calculated points*/
	public static final float LIGHTER=-0.2F;
	
	/**Default action mode title*/
	private static final String NO_CAB_TITLE="Title not set";
	
	/**Default action mode subtitle*/
	private static final String NO_CAB_SUBTITLE="Subtitle not set";
	
	/**Reference to graphing preferences*/
	PreferencesHelper prefHelper;
	
	/**Reference to context*/
	Context context;
	/*Required for maths class*/
		
	/**Maths class instance, used to evaluate input functions*/
	static Maths maths;
	 
	/**Two-dimensional array of input functions: for each function its ID, type, postfix tokens, infix string, colour, lower limit and upper limit*/
	static Object[][] inputFunctions;
	
	/**The number of functions to be graphed*/
	static int numberOfFunctions;
	
	/**Whether the window is new*/
	static boolean newWindow=true;
	
	/**Standard min value for x-axis*/
	private static double xMinStandard=-10;
	
	/**Standard max value for x-axis*/
	private static double xMaxStandard=10;
	
	/**Standard min value for y-axis*/
	private static double yMinStandard=-10;
	
	/**Standard max value for y-axis*/
	private static double yMaxStandard=10;
	
	/**Current min value for x-axis*/
	private static double xMin=xMinStandard;
	
	/**Current max value for x-axis*/
	private static double xMax=xMaxStandard;
	
	/**Current min value for y-axis*/
	private static double yMin=yMinStandard;
	
	/**Current max value for y-axis*/
	private static double yMax=yMaxStandard;
	
	/**
	 * Current width of the view window in window coordinates
	 */
	private static double viewWindowWidth;
	
	/**
	 * Current height of the view window in window coordinates
	 */
	private static double viewWindowHeight;
	
	/**
	 * The current width of the canvas
	 */
	private static double canvasWidth;
	
	/**
	 * The current height of the canvas
	 */
	private static double canvasHeight;
	
	private static double xMinReturn=xMin;
	private static double xMaxReturn=xMax;
	private static double yMinReturn=yMin;
	private static double yMaxReturn=yMax;
	/**
	 * True while the origin item shows undo, that is after the window has jumped and the return
	 * window is held.
	 */
	static boolean returnable=false;
	
	/**
	 * Standard interval spacing for the x-axis
	 */
	static double xIntervalSpacingStandard=5;
	
	/**
	 * Standard interval spacing for the y-axis
	 */
	static double yIntervalSpacingStandard=5;
	
	/**
	 * Minimum zoom for x axis
	 */
    final double minXIntervalSpacing=0.001;
    /**
	 * Minimum zoom for y axis
	 */
	final double minYIntervalSpacing=0.001;
	/**
	 * Maximum zoom for x axis
	 */
	final double maxXIntervalSpacing=Math.pow(10,30);
	/**
	 * Maximum zoom for y axis
	 */
	final double maxYIntervalSpacing=Math.pow(10,30);
	
	/**
	 * Debugging flag
	 */
	static boolean debug=false;
	
	/**
	 * Number of pointers on the screen
	 */
	static int pointers=0;
	/**
	 * Tracks which pointer drives panning across pointer changes. -1 means none.
	 */
	int mActivePointerId=-1;
	
	/*Velocity when panning*/
	/**
	 * The horizontal velocity when panning
	 */
	private static double velocityX;
	
	/**
	 * The vertical velocity when panning
	 */
	private static double velocityY;
	
	/*For detecting movement on screen and zooming*/
	/**
	 * Coordinates for the first and second fingers, used when panning and zooming. Naming is for vector calculation, so labels can be switchable as long as there are two.
	 */
	static double x1,y1,x2,y2,x1Previous,y1Previous,x2Previous,y2Previous;
	
	/**
	 * The amount of zoom
	 */
	double zoomed;
	
	/**
	 * This is the time (in milliseconds) when movement last occured. Use it for determining what touch mode to set.
	 * Should be set to 0 when pointers are removed.
	 */
	private long timeOfMovement;
	
	/**
	 * Pointer ID used when no pointer is active
	 */
	final int INVALID_POINTER_ID=-1;
	
	/**
	 * This stores the touch mode the user is currently using.
	 * This can be none (nothing happening on screen), made through one finger (pan, may be damped) or through two fingers (zooming)
	 */
	static int touchMode;
	
	// Different touch modes
	static final int TOUCH_MODE_NONE=0;
	static final int TOUCH_MODE_DRAG=1;
	static final int TOUCH_MODE_ZOOM=2;
	static final int TOUCH_MODE_PAN_LOCK=3;
	
	/*Variables used for zooming*/
	static double dSeparationX;
	static double dSeparationY;
	static double separationX;
	static double separationY;
	static double previousSeparationX;
	static double previousSeparationY;
	
	/*For scale factor*/
	private static double hScale;
	private static double vScale;
	
    /**Pixel density for user's display*/
    static float dp;
   
    /**Scaled pixel density for user's display*/
    static float sp;
    
	/**Index of the graph used for calculations*/
	private static int activeGraphNumber=0;
	
    int pointerIndex;
	int secondPointerIndex;
	
    static int PREFERENCES_REQUEST_CODE=1;
    
    /**The view the graphs are drawn on*/
    Panel panel;

	/**The action mode used*/
	private ActionMode actionMode;
	private static String actionModeTitle=NO_CAB_TITLE;
	private static String actionModeSubtitle=NO_CAB_SUBTITLE;
	/**The action mode is active when calculating, or plotting*/
	private boolean isInActionMode=false;
	
    /**
     * Text for calculation modes
     */
    public enum CalculationMode {
    	/**
    	 * The ordinal of each constant is saved in the bundle and decoded by
    	 * ordinalToCalculationMode. Adding or reordering constants must be matched there.
    	 */
    	CALCULATION_MODE_NONE,
    	CALCULATION_MODE_POINTS,
    	CALCULATION_MODE_INTERSECTION,
    	CALCULATION_MODE_V_INTERCEPT,
    	CALCULATION_MODE_ROOT,
    	CALCULATION_MODE_MAX_MIN,
    	CALCULATION_MODE_DIFFERENTIATION,
    	CALCULATION_MODE_INTEGRATION
    }
    
    /**
     * The current mode for calculating
     */
    static CalculationMode calculationMode=CalculationMode.CALCULATION_MODE_NONE;
    
    /* For device rotating */
    /**Key for saving active graph in bundle for restarting*/
	private final String SAVED_ACTIVEGRAPH="SavedActiveGraph";
	
	/**Key for saving calculation mode in bundle for restarting*/
	private final String SAVED_CALCULATION_MODE="SavedCalculationMode";
	
	/**Key for saving action mode title in bundle for restarting*/
	private final String SAVED_ACTIONMODE_TITLE="SavedActionModeTitle";
	
	/**Key for saving action mode subtitle in bundle for restarting*/
	private final String SAVED_ACTIONMODE_SUBTITLE="SavedActionModeSubtitle";
	
	/**Key for saving action mode in bundle for restarting*/
	private final String SAVED_ACTIONMODE="SavedActionMode";
	
	/**Key for saving calculated points in bundle for restarting*/
	private final String SAVED_CALCULATED_POINTS="SavedCalculatedPoints";
	
	/**Key for saving view window in bundle for restarting*/
	private final String SAVED_VIEWWINDOW="SavedViewWindow";
	
	/**A list of calculated points*/
	static ArrayList<Point> calculatedPoints = new ArrayList<Point>();
	
	/**The origin button in the action bar*/
	MenuItem originMenuItem;
	
	/**Use panLock to prevent the graph from moving when calculating points.*/
	private boolean panLock = false;
	
	/**When rotating, we might not need to set the initial view window size as we already have the data.
	 * If rotating, the saved data is retrieved from the bundle.
	 */
	private boolean hasSetInitialView=true;
	
	/**A clipboard manager for manipulating the clipboard*/
	private ClipboardManager clipboardMan; 
	
	/*======================
	 * ON CREATE
	 *======================*/
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		clipboardMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		
		// Before Honeycomb there is no action bar support for the title, so the title bar is
		// removed. This must run before setContentView.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		context=getApplicationContext();
    	maths=new Maths(context);
    	prefHelper=new PreferencesHelper(maths, context);
    	DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		GraphingActivity.dp=metrics.density;
		GraphingActivity.sp=metrics.scaledDensity;
		
		// Set up the panel
		panel=new Panel(this, dp, sp, prefHelper,xMinStandard,yMinStandard);
		
		// The panel's own Maths instance is configured separately from the static one.
		prefHelper.updatePreferences(panel.getMaths());
		
		if(savedInstanceState!=null){
	    	restoreDataFromBundle(savedInstanceState);
	    }
		
		retrieveGraphableFunctionsFromIntent();
		
		panel.setOnTouchListener(this);
		panel.hasSetInitialView(hasSetInitialView);
		
		setContentView(panel);
	}

	/*=====================
	 * LIFECYCLE HANDLING
	 *=====================*/
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Note calculated points list is stored as an array of {x,y,colour}
		
		double[] viewWindowValues={xMin,xMax,yMin,yMax,canvasWidth,canvasHeight,velocityX,velocityY};
		outState.putDoubleArray(SAVED_VIEWWINDOW, viewWindowValues);
			
		if(isInActionMode){
			// Relies on the title and subtitle having been set, which onCreateActionMode and
			// updateCABTextAndPanelData always do.
			actionModeTitle=actionMode.getTitle().toString();
			actionModeSubtitle=actionMode.getSubtitle().toString();
			outState.putBoolean(SAVED_ACTIONMODE, isInActionMode);
			outState.putString(SAVED_ACTIONMODE_TITLE, actionModeTitle);
			outState.putString(SAVED_ACTIONMODE_SUBTITLE, actionModeSubtitle);
			outState.putInt(SAVED_CALCULATION_MODE, calculationMode.ordinal());
			outState.putInt(SAVED_ACTIVEGRAPH,activeGraphNumber);
			
			double[] points;
			// Points are flattened into triplets {x, y, colour}, so two points take 6 doubles.
			// Restoring walks the array in steps of 3 and relies on this layout.
			points=new double[calculatedPoints.size()*3];
			for(int i=0;i<calculatedPoints.size();i++){
				points[i*3]=calculatedPoints.get(i).getX();
				points[i*3+1]=calculatedPoints.get(i).getY();
				points[i*3+2]=calculatedPoints.get(i).getColour().doubleValue();/*Stored as double due to doubleArray*/
			}
				outState.putDoubleArray(SAVED_CALCULATED_POINTS, points);
		}
	
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState!=null){
			restoreDataFromBundle(savedInstanceState);
		}
	}

	/** Restore things from savedInstanceState Bundle */
	private void restoreDataFromBundle(Bundle savedInstanceState) {
		/*Get view window mode*/
		double[] viewWindowValues=savedInstanceState.getDoubleArray(SAVED_VIEWWINDOW);
		xMin=viewWindowValues[0];
		xMax=viewWindowValues[1];
		yMin=viewWindowValues[2];
		yMax=viewWindowValues[3];
		velocityX=viewWindowValues[6];
		velocityY=viewWindowValues[7];
		
		// False tells the panel not to overwrite the restored window with its initial view.
		hasSetInitialView=false;
		returnable=false;
		
		/*Was action mode active?*/
		if(savedInstanceState.getBoolean(SAVED_ACTIONMODE, false)){
			int ordinalCalculationMode = savedInstanceState.getInt(SAVED_CALCULATION_MODE, 0);
			calculationMode=ordinalToCalculationMode(ordinalCalculationMode);				
			activeGraphNumber=savedInstanceState.getInt(SAVED_ACTIVEGRAPH, 0);
			actionModeTitle=savedInstanceState.getString(SAVED_ACTIONMODE_TITLE,NO_CAB_TITLE);
			actionModeSubtitle=savedInstanceState.getString(SAVED_ACTIONMODE_SUBTITLE,NO_CAB_SUBTITLE);
			
			// Retrieve points
			double[] points=savedInstanceState.getDoubleArray(SAVED_CALCULATED_POINTS);
			if(points!=null){
				calculatedPoints=new ArrayList<Point>(points.length/3);
				
				for(int i=0;i<points.length;i=i+3){
					double x=points[i];
					double y=points[i+1];
					// Every int is exactly representable as a double, so the colour survives the
					// round trip through the double array unchanged.
					Integer colour=(int) points[i+2];/*Cast as int because double*/
					calculatedPoints.add(new Point(x,y,colour));
				}
				
			}
		
		}
	}
	
	/** Retrieves parsed groups of tokens to graph from the intent's extras. */
	private void retrieveGraphableFunctionsFromIntent() {
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			// Retrieve returned tokens
			numberOfFunctions=((long[])extras.get("ids")).length;
			// Columns: 0 id, 1 type, 2 postfix tokens, 3 infix string, 4 colour, 5 lower limit, 6
			// upper limit. Other methods read columns 2, 3 and 4 by these positions.
			inputFunctions=new Object[numberOfFunctions][7];
							
			long[] ids=(long[]) extras.get("ids");
			int[] types=(int[])extras.get("types");
			String[] infixFunctions=(String[])extras.get("infixFunctions");
			int[] colours=(int[])extras.get("colours");
			double[] lowerLimits=(double[])extras.get("lowerLimits");
			double[] upperLimits=(double[])extras.get("upperLimits");
			
			for(int i=0;i<numberOfFunctions;i++){
				// Pack each of them into the inputFunctions array
				inputFunctions[i][0]=ids[i];
				inputFunctions[i][1]=types[i];
				inputFunctions[i][2]=(Object[])extras.get("postfixFunctions"+i);
				inputFunctions[i][3]=infixFunctions[i];/*Input string*/
				inputFunctions[i][4]=colours[i];/*Colour*/
				inputFunctions[i][5]=lowerLimits[i];/*Lower limit*/
				inputFunctions[i][6]=upperLimits[i];/*Upper limit*/
			}
		}else{
			numberOfFunctions=0;
			inputFunctions=null;
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		panel.start();
		
		// Re-applying the saved graph restarts the action mode if a restored calculation mode is
		// not NONE.
		onSelectGraph(activeGraphNumber);
		
		Log.d("Restored", "End of start, calculation mode is "+calculationMode.toString());
	}
	
	@Override
	protected void onResume() {
		Log.d("Restored", "Before resume, calculation mode is "+calculationMode.toString());
		super.onResume();
		// The function table is rebuilt from the intent on every resume, replacing the one built
		// in onCreate.
		retrieveGraphableFunctionsFromIntent();
		panel.resume();
		Log.d("GRAPHING RESUME", "Resumed");
	}
	
	@Override
	protected void onPause() {					
		super.onPause();
		panel.pause();
		
		Log.d("Pause", "Paused!");
	}
	
	/*Stops the panning velocity and finishes the action mode*/
	@Override
	protected void onStop() {
		super.onStop();
		
		velocityX=0;
		velocityY=0;
			
		// Finishing runs onDestroyActionMode, which clears the calculation mode, the pan lock and
		// the calculated points.
		if(actionMode!=null){
			actionMode.finish();
		}

	}
	
	/*=======================
	 * ACTION BAR COMPATIBILITY HANDLING
	 *=======================*/
	
	@Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        getSupportMenuInflater().inflate(R.menu.graph_main_menu, menu);
        originMenuItem = menu.findItem(R.id.menu_origin);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id==R.id.menu_origin){
			// The first press records the current window as the return point and shows the undo
			// icon. The second press restores the origin icon and glides back to the return window.
			if(!returnable){
				item.setIcon(R.drawable.ic_menu_revert);
				item.setTitle(getString(R.string.undo));
				//Set return points
				if(panel.getWindowMode()!=panel.WINDOW_MODE_RETURNING){
					xMinReturn=xMin;
					xMaxReturn=xMax;
					yMinReturn=yMin;
					yMaxReturn=yMax;			
					// The panel receives the shared viewWindow array itself, so later calls to the
					// window getters change what it holds.
					viewWindow[0]=xMinReturn;viewWindow[1]=xMaxReturn;viewWindow[2]=yMinReturn;viewWindow[3]=yMaxReturn;
					panel.setReturnViewWindow(viewWindow);
				}	
				returnable=true;
				panel.setWindowMode(panel.WINDOW_MODE_STANDARDISING);
			}else{
				item.setIcon(R.drawable.ic_action_menu_origin);
				item.setTitle(getString(R.string.origin));
				returnable=false;
				panel.setWindowMode(panel.WINDOW_MODE_RETURNING);
			}
		}
		
	    if(id==R.id.menu_settings2){	
	    	Intent preferences = new Intent(context, PrefsActivity.class);
			startActivityForResult(preferences, PREFERENCES_REQUEST_CODE);
	    }else if(id==R.id.menu_calculate){
	    	showPopupMenu();
	    }
		return true;
	}

	/**
     * Shows pop up menu for calculator actions
     */
    public void showPopupMenu() {
        final View menuItem = findViewById(R.id.menu_calculate);

        PopupMenu calculatePopup = new PopupMenu(GraphingActivity.this, menuItem);

        calculatePopup.inflate(R.menu.graph_calculate_menu);

        // If there are no functions, disable calculation options
        if(numberOfFunctions==0){
        	calculatePopup.getMenu().findItem(R.id.menu_point).setEnabled(false);
        	calculatePopup.getMenu().findItem(R.id.menu_v_intercept).setEnabled(false);
        }

        calculatePopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
            	if(item.getItemId()==R.id.menu_point){
            		calculationMode=CalculationMode.CALCULATION_MODE_POINTS;
            	}else{
            		if(item.getItemId()==R.id.menu_v_intercept){
                		calculationMode=CalculationMode.CALCULATION_MODE_V_INTERCEPT;
                	}
            	}
            		
            	// Now find which graph to work with, if we've got too many then show dialog prompt
            	if(numberOfFunctions==1){
            		onSelectGraph(0);
            	}else{
            		if(numberOfFunctions>1){
            			// A String array is stored in a CharSequence array. Only strings from
            			// column 3 may be put in it.
            			CharSequence[] functionsList;
	            		functionsList = new String[numberOfFunctions];
	            		
						for(int i=0;i<numberOfFunctions;i++){
							functionsList[i]=(CharSequence) inputFunctions[i][3];
						}
							
						Bundle functionListBundle = new Bundle();
						functionListBundle.putCharSequenceArray("functions", functionsList);
							
						GraphSelectDialog dialog = new GraphSelectDialog();
						dialog.setContext(GraphingActivity.this);
						dialog.setArguments(functionListBundle);
						dialog.show(GraphingActivity.this.getFragmentManager(), "dialog");
            		}
            	}
                    
            return true;

            }
        });
        calculatePopup.show();
    }

    /*=====================
	 * MISCELLANEOUS GETTERS AND SETTERS
	 *=====================*/
    
    /**
     * Returns the index of the active graph
     */
    public static int getActiveGraphNumber(){
    	return activeGraphNumber;
    }
    
    public static void setActiveGraphNumber(int graphNum){
    	activeGraphNumber=graphNum;
    }
	
	/*==================
	 * ACTION MODE (CALCULATE AND INTEGRATE)
	 *==================
	 */
	
	/**An ActionMode.Callback for creating the CAB for calculation*/
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		    Log.d("CreateCAB", "Starting ActionMode");
			MenuInflater inflater = mode.getMenuInflater();
	        inflater.inflate(R.menu.graph_calculate_integration_menu, menu);
	        mode.setTitle(actionModeTitle);
	        mode.setSubtitle(actionModeSubtitle);
	        return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {
			if(item.getItemId()==R.id.menu_copy){
				ClipData clip = ClipData.newPlainText("label", mode.getSubtitle());
			    clipboardMan.setPrimaryClip(clip);
			    mode.finish();
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		    Log.d("DestroyCAB", "Destroying ActionMode");
			/* Reset the clicked state.*/
			calculationMode=CalculationMode.CALCULATION_MODE_NONE;
			panLock=false;
			calculatedPoints.clear();

			isInActionMode=false;
			actionMode=null;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}
	};
	
	/**
	 * Selects the graph used for calculations
	 * @param graphNumber Which graph do we select?
	 */
	@Override
	public void onSelectGraph(int graphNumber){
		Log.d("SelectGraph", "Called onSelectGraph");
		// Set the active graph. To be used in 'calculation mode'.
    	activeGraphNumber=graphNumber;
    	
    	// A function with no vertical intercept shows a toast and drops the mode, so no action
    	// mode starts below.
    	if(numberOfFunctions>0 && calculationMode==CalculationMode.CALCULATION_MODE_V_INTERCEPT){
    		Object[] vIntercept=maths.verticalIntercept((Object[]) inputFunctions[activeGraphNumber][2]);
    		// Double.equals treats NaN as equal to NaN, unlike ==, so this works as a NaN test as
    		// long as element 0 is a Double.
    		if(vIntercept[0].equals(Double.NaN)){
    			Toast.makeText(getApplicationContext(), getString(R.string.error_no_vintercept), Toast.LENGTH_SHORT).show();
    			calculationMode=CalculationMode.CALCULATION_MODE_NONE;
    		}
    	}
    	
    	// In points mode touches move the marker, not the window, so the touched pixel keeps
    	// mapping to the same x.
    	if(calculationMode==CalculationMode.CALCULATION_MODE_POINTS){
    		panLock=true;
    	}
    	
    	if(calculationMode!=CalculationMode.CALCULATION_MODE_NONE){
			actionMode=startActionMode(actionModeCallback);
			isInActionMode=true;
			updateCABTextAndPanelData();
		}
	}
	
	@SuppressWarnings("unused")
	private void snapshot(){
		Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);     
		FileOutputStream out = null;	    	
		
		panel.draw(canvas);
		
		
		String filename=Environment.getExternalStorageDirectory() +"/graph.png";
	    File file=new File(filename);
	    
	    try {
	    	file.createNewFile();
	        out = new FileOutputStream(file);
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

	       // PNG is a lossless format, the compression factor (100) is ignored
	       out.flush();
	       out.close();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }	
	    
	}
	
	/**
	 * Called when returning from PrefsActivity, reloads the preferences
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==PREFERENCES_REQUEST_CODE){
			// The activity and the panel each hold a Maths instance, and both must pick up the new
			// preferences before the paints are rebuilt.
			prefHelper.updatePreferences(maths);
			prefHelper.updatePreferences(panel.getMaths());
			panel.initalisePaints();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
			Log.d("Config Changed","Now landscape");
		}
		else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
			Log.d("Config Changed","Now portrait");
		}else{
			Log.d("Conifg Changed",newConfig.toString());
		}
	}
	/*
	 * MISC
	 * 
	 */
	private CalculationMode ordinalToCalculationMode(int ordinal){
		// Maps a saved ordinal back to a mode in declaration order. Any unknown ordinal, including
		// the default 0, gives CALCULATION_MODE_NONE.
		CalculationMode calculationMode=null;
		switch(ordinal){
			case 0:
				calculationMode=CalculationMode.CALCULATION_MODE_NONE; break;
			case 1:
				calculationMode=CalculationMode.CALCULATION_MODE_POINTS; break;
			case 2:
				calculationMode=CalculationMode.CALCULATION_MODE_INTERSECTION; break;
			case 3:
				calculationMode=CalculationMode.CALCULATION_MODE_V_INTERCEPT; break;
			case 4:
				calculationMode=CalculationMode.CALCULATION_MODE_ROOT; break;
			case 5:
				calculationMode=CalculationMode.CALCULATION_MODE_MAX_MIN; break;
			case 6:
				calculationMode=CalculationMode.CALCULATION_MODE_DIFFERENTIATION; break;
			case 7:
				calculationMode=CalculationMode.CALCULATION_MODE_INTEGRATION; break;
			default:
				calculationMode=CalculationMode.CALCULATION_MODE_NONE;
		}
			return calculationMode;
	}

	
	/*========================
	 * TOUCH HANDLING
	 *========================*/
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The scales use the width and height stored by the previous event or by
		// setCanvasDimensions. The window size is refreshed only afterwards, so this event's pan
		// and zoom use last event's scale.
		hScale=canvasWidth/viewWindowWidth;
		vScale=canvasHeight/viewWindowHeight;
		viewWindowWidth=xMax-xMin;
		viewWindowHeight=yMax-yMin;
		
		/*Set window mode*/
		panel.setWindowMode(panel.WINDOW_MODE_NONE);
		returnable=false;
		if(originMenuItem!=null){
			originMenuItem.setIcon(R.drawable.ic_action_menu_origin);
			originMenuItem.setTitle(getString(R.string.origin));
		}
			
			
		synchronized(event){
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					x1=event.getX();
					y1=event.getY();
					x1Previous=x1;
					y1Previous=y1;
					//Store the active pointer
					mActivePointerId = event.getPointerId(0);
					//Set velocity to zero when new touch is registered
					velocityX=0;
					velocityY=0;
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					final int pointerCount=event.getPointerCount();
					// A zoom starts only when exactly the second pointer lands. A third finger
					// updates nothing here.
					if(pointerCount==2){
						//The first pointer is active, the second is inactive
						secondPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) 
								>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						x2=event.getX(secondPointerIndex);
						y2=event.getY(secondPointerIndex);
						x2Previous=x2;
						y2Previous=y2;
						touchMode=TOUCH_MODE_ZOOM;
					}
					panel.springBack=false;
					break;
				
				/*Called when a non-primary pointer goes up*/	
				case MotionEvent.ACTION_POINTER_UP:
					
					pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) 
							>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int pointerId = event.getPointerId(pointerIndex);
					
					if (pointerId == mActivePointerId) {
						// This was our active pointer going up. Choose a new
						// active pointer and adjust accordingly.
						// For a one finger situation, the only pointer is replaced with secondary, this is OK.
				        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				        x1Previous = event.getX(newPointerIndex);
				        y1Previous = event.getY(newPointerIndex);
				        mActivePointerId = event.getPointerId(newPointerIndex);
				    }
					panel.springBack=true;
					break;
					
				case MotionEvent.ACTION_MOVE:
					touchMode=TOUCH_MODE_DRAG;
					//Get the index of the pointer
					pointerIndex=event.findPointerIndex(mActivePointerId);
					
					//Coordinates should be set for first pointer+second pointer(or when inactive, just place pointer 2 coordinates there. pointer 1=pointer 2)
					x1=event.getX(pointerIndex);
					y1=event.getY(pointerIndex);
					final int pc=event.getPointerCount();
					
					if(pc>1){
						// The index captured at the second finger's down event is reused for every
						// move. The other finger's position comes from whichever pointer now sits
						// at that index.
						x2=event.getX(secondPointerIndex);
						y2=event.getY(secondPointerIndex);
					}

					// Average displacement over the pointers present, in pixels. Two fingers
					// moving 10 and 20 px give (30)/2 = 15. With one finger x2 equals x2Previous
					// after the first move, so only finger one counts.
					double x=(x1+x2)/pc-(x1Previous+x2Previous)/pc;
					double y=(y1+y2)/pc-(y1Previous+y2Previous)/pc;
						
					// Change in each finger's position
					double dX=x1-x1Previous;
					double dY=y1-y1Previous;
					double dx2=x2-x2Previous;
					double dy2=y2-y2Previous;
					if(!panLock){
						// Pixels are converted to window units by dividing by the scale. With
						// hScale 50, a 100 px drag shifts both x edges by 2 units, so the window
						// width is unchanged.
						xMin-=(dX+dx2)/pc/hScale;
						xMax-=(dX+dx2)/pc/hScale;
						yMin-=(dY+dy2)/pc/vScale;
						yMax-=(dY+dy2)/pc/vScale;
						velocityX=x/hScale;
						velocityY=y/vScale;
					}
					
					//If two fingers,
					if(pc>1){
						zoom();
					}
					
					x1Previous=x1;
					y1Previous=y1;
					x2Previous=x2;
					y2Previous=y2;
					
					timeOfMovement=System.currentTimeMillis();
				break;
				case MotionEvent.ACTION_CANCEL:
					mActivePointerId = INVALID_POINTER_ID;
					touchMode=TOUCH_MODE_NONE;
				break;
				case MotionEvent.ACTION_UP:
					mActivePointerId = INVALID_POINTER_ID;
					// If released within 50ms of the last movement, stop
					if((System.currentTimeMillis()-timeOfMovement)<50)
						touchMode=TOUCH_MODE_NONE;
					// With the time reset to 0, a later ACTION_UP with no move in between is
					// always more than 50 ms after it. That release leaves touchMode unchanged.
					timeOfMovement=0;
					
					// Spring back axes
					panel.springBack=true;
				break;
			}
			if(isInActionMode){
				updateCABTextAndPanelData();
			}
		}
		

		/*Reset the window if a minimum is not below its maximum*/
		if(xMin>=xMax){
			xMin=xMinStandard;
			xMax=xMaxStandard;
			Log.d("GRAPHING ONTOUCH","Error, resetting horizontal axis");
		}
		if(yMin>=yMax){
			yMin=yMinStandard;
			yMax=yMaxStandard;
			Log.d("Activity OnTouch","Error, resetting vertical axis");
		}
		
		return true;
	}
	
	/**
	 * Invoked in an onTouch call when plotting functions requiring user touches
	 */
	private void updateCABTextAndPanelData(){
		switch(calculationMode){
		case CALCULATION_MODE_POINTS:
			double calculatedY=Double.NaN;
			double calculatedX=windowTouchCoord(x1);
		
			Object[] evaluated=maths.evaluate((Object[]) inputFunctions[activeGraphNumber][2],calculatedX);
			
			// The cast below needs element 1 to be a Double. Any other result, or a NaN flag,
			// drops the marker but still updates the title.
			if(evaluated[0].equals(Double.NaN) || !(evaluated[1] instanceof Double)){
				// Throw error, don't draw circle or calculated coordinates
				calculatedPoints.clear();
			}else{
				calculatedY=(Double) evaluated[1];
				
				// Set point colour
				Integer pointColour=setAdjustedCalculatedColour((Integer) inputFunctions[activeGraphNumber][4],LIGHTER);
								
				
				// Points mode keeps at most one point, at index 0, moved on each touch.
				if(calculatedPoints.size()>0){
					// There is a current point, just update it.
					Point touchPoint=calculatedPoints.get(0);
					touchPoint.setX(calculatedX);
					touchPoint.setY(calculatedY);
					touchPoint.setColour(pointColour);
					calculatedPoints.set(0,touchPoint);
				}else{
					Point touchPoint=new Point(calculatedX,calculatedY, pointColour);
					calculatedPoints.add(touchPoint);
				}
				
			}
			actionMode.setTitle("f("+maths.round(calculatedX, prefHelper.getDecimalPlaces()) +") = ");
			if(Double.isNaN(calculatedY)){
				actionMode.setSubtitle(getResources().getString(R.string.undefined));
			}else{
				actionMode.setSubtitle(maths.round(calculatedY, prefHelper.getDecimalPlaces()));	
			}
		break;
			
		case CALCULATION_MODE_V_INTERCEPT:
			
			Object[] vIntercept=maths.verticalIntercept((Object[]) inputFunctions[activeGraphNumber][2]);
	
			// A null result or a NaN flag leaves the title and subtitle as they were.
			if(vIntercept!=null && !vIntercept[0].equals(Double.NaN)){
				actionMode.setTitle("Vertical intercept");
				actionMode.setSubtitle(maths.round((Double)vIntercept[1], prefHelper.getDecimalPlaces()));
				
				// If no saved point, then set it.
				if(calculatedPoints.size()==0){
					// The intercept point is added once, at x = 0, in the function's own colour.
					// Later touches leave it in place.
					Point vInterceptPoint=new Point(0,(Double) vIntercept[1], (Integer) inputFunctions[activeGraphNumber][4]);
					calculatedPoints.add(vInterceptPoint);
				}
			}
		}
	}
	
	private void zoom(){
		previousSeparationX=Math.abs(x1Previous-x2Previous);
		previousSeparationY=Math.abs(y1Previous-y2Previous);
		separationX=Math.abs(x1-x2);
		separationY=Math.abs(y1-y2);
		dSeparationX=(separationX-previousSeparationX)/hScale;
		dSeparationY=(separationY-previousSeparationY)/vScale;
		
		// How much has each finger moved?
		double dX=x1-x1Previous;
		double dY=y1-y1Previous;
		double dx2=x2-x2Previous;
		double dy2=y2-y2Previous;

		// Does this preference allow for independent zooms?
		if(prefHelper.getZoomAxesIndependently()){
			// Axis zoom only proceeds while the panel's interval spacing stays inside the limits.
			// Each edge moves by the two fingers' relative motion. A 30 px spread with hScale 50
			// moves each edge 0.6 units, narrowing the window by 1.2.
			if(dSeparationX<0 && panel.xIntervalSpacing<=maxXIntervalSpacing){ /*Zoom out*/
				xMin-=Math.abs(dX-dx2)/hScale;
				xMax+=Math.abs(dX-dx2)/hScale;
			}else if(dSeparationX>0 && panel.xIntervalSpacing>=minXIntervalSpacing){ /*Zoom in*/
				xMin+=Math.abs(dX-dx2)/hScale;
				xMax-=Math.abs(dX-dx2)/hScale;
			}
		
			if(dSeparationY<0 && panel.yIntervalSpacing<=maxYIntervalSpacing){ /*Zoom out*/
				yMin-=Math.abs(dY-dy2)/vScale;
				yMax+=Math.abs(dY-dy2)/vScale;
			}else if(dSeparationY>0 && panel.yIntervalSpacing>=minYIntervalSpacing){ /*Zoom in*/
				yMin+=Math.abs(dY-dy2)/vScale;
				yMax-=Math.abs(dY-dy2)/vScale;
			}
		}else{
			
			// Use Pythagoras, measured between the two fingers
			double distPrevious=Math.sqrt((Math.pow(x1Previous-x2Previous, 2)+Math.pow(y1Previous-y2Previous, 2)));
			double distCurrent=Math.sqrt((Math.pow(x1-x2, 2)+Math.pow(y1-y2, 2)));
			
			if(distPrevious>distCurrent){ /*Zoom out*/
				xMin-=(distPrevious-distCurrent)/2/hScale;
				xMax+=(distPrevious-distCurrent)/2/hScale;
				yMin-=(distPrevious-distCurrent)/2/vScale;
				yMax+=(distPrevious-distCurrent)/2/vScale;
			}else{ /*Zoom in*/
				xMin+=(distCurrent-distPrevious)/2/hScale;
				xMax-=(distCurrent-distPrevious)/2/hScale;
				yMin+=(distCurrent-distPrevious)/2/vScale;
				yMax-=(distCurrent-distPrevious)/2/vScale;
			}
			
		}
	}
	
	/**
	 * Used of setting colour of points calculated.
	 * @param rgbColour The colour to convert
	 * @param amount The change in the HSV value, a positive value is brighter
	 * @return The new colour
	 */
	private static Integer setAdjustedCalculatedColour(Integer rgbColour, float amount) {
		float[] hsv=new float[3];
		Color.RGBToHSV(Color.red(rgbColour), Color.green(rgbColour), Color.blue(rgbColour), hsv);
	
		// The HSV value lies in 0 to 1. With LIGHTER, 0.9 becomes 0.7. HSVToColor returns a fully
		// opaque colour, so the input's alpha is not kept.
		hsv[2]=hsv[2]+amount;
		
		return Color.HSVToColor(hsv);
	}
	
	/**
	 * Get current viewing window coordinates in the form [0] x1 (left) [1] x2 (right) [2] y1 (bottom) [3] y2 (top)
	 * @return The viewing window in the form specified above
	 */
	public static double[] getViewWindow(){
		// All three window getters fill and return the same static array. A caller that keeps the
		// result sees it overwritten by the next getter call.
		viewWindow[0]=xMin;viewWindow[1]=xMax;viewWindow[2]=yMin;viewWindow[3]=yMax;
		return viewWindow;
	}

	/**
	 * Array for storing viewing window coordinates
	 */
	private static double[] viewWindow=new double[4];
	
	/**
	 * Get standard viewing window coordinates in the form [0] x1 (left) [1] x2 (right) [2] y1 (bottom) [3] y2 (top)
	 * @return The viewing window in the form as described above
	 */
	public static double[] getStandardViewWindow() {
		viewWindow[0]=xMinStandard;viewWindow[1]=xMaxStandard;viewWindow[2]=yMinStandard;viewWindow[3]=yMaxStandard;
		return viewWindow;

	}
	
	/**
	 * Get return viewing window coordinates in the form [0] x1 (left) [1] x2 (right) [2] y1 (bottom) [3] y2 (top)
	 * The return viewing window is the one which will be shown when origin is hit
	 * @return The viewing window in the form as described above
	 */
	static public double[] getReturnViewWindow(){
		viewWindow[0]=xMinReturn;viewWindow[1]=xMaxReturn;viewWindow[2]=yMinReturn;viewWindow[3]=yMaxReturn;
		return viewWindow;

	}
	
	/**
	 * Gets the collection of calculated points in the format x, y, colour integer (effectively {@link Point} object
	 */
	static public ArrayList<Point> getCalculatedPoints(){
		// Returns the live list. Changes by callers affect what is saved and drawn.
		return calculatedPoints;
	}


	/**
	 *  X,Y velocity in viewing window's dimensions
	 */
	private static double[] velocity=new double[2];
	
	/**
	 * Gets the last viewwindow velocity
	 * @return A double array of [0] x-velocity (left) and [1] y-velocity (top)
	 */
	public static double[] getVelocity(){
		// Fills and returns one shared array. Keep the values, not the array.
		velocity[0]=velocityX;
		velocity[1]=velocityY;
		return velocity;
	}
	
	/**
	 * Gets the maths class used by the activity
	 * @return The maths class
	 */
	public static  Maths getMaths(){
		return maths;
	}
	
	/**
	 * Set viewing window coordinates in the form [0] x1 (left) [1] x2 (right) [2] y1 (bottom) [3] y2 (top)
	 * @param window The coordinates of the viewing window as described above
	 */
	public static  void setViewWindow(double[] window){
		xMin=window[0];
		xMax=window[1];
		yMin=window[2];
		yMax=window[3];
	}
	
	/**
	 * Set standard viewing window coordinates in the form [0] x1 (left) [1] x2 (right) [2] y1 (bottom) [3] y2 (top)
	 * @param window The coordinates of the viewing window as described above
	 */
	public static  void setStandardViewWindow(double[] window){
		xMinStandard=window[0];
		xMaxStandard=window[1];
		yMinStandard=window[2];
		yMaxStandard=window[3];
	}
	
	/**
	 * Sets velocity of window in dimensions specified by viewing window
	 * @param v A double array of [0] x-velocity (left) and [1] y-velocity (top)
	 */
	public static  void setVelocity(double[] v){
		velocityX=v[0];
		velocityY=v[1];
	}
	
	/**
	 * Sets the canvas dimensions and updates the scale factors
	 * @param width The current width of the canvas
	 * @param height The current height of the canvas
	 */
	public static  void setCanvasDimensions(double width, double height){
		canvasWidth=width;
		canvasHeight=height;
		
		// Starts the first pointer at the canvas centre so points mode has an x to evaluate before
		// any touch.
		x1=canvasWidth/2;
		y1=canvasHeight/2;
		viewWindowWidth=xMax-xMin;
		viewWindowHeight=yMax-yMin;
		// Pixels per window unit. 1080 px across a 20-unit window gives 54.
		hScale=canvasWidth/viewWindowWidth;
		vScale=canvasHeight/viewWindowHeight;
	}
	
	/*Convert physical to window coordinates*/
	private double windowTouchCoord(Double touch){
		// Inverse of the scale. With xMin -10 and hScale 54, a touch at 540 px maps to x = 0.
		return xMin+touch/(hScale);
	}

	public static void setTouchMode(int mode){
		touchMode=mode;
	}
	
	public static int getTouchMode(){
		return touchMode;
	}
}
