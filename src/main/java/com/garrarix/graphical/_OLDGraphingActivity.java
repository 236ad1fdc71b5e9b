/*
 * Hosts a graph that the user can pan and pinch-zoom. The launching intent's function records are
 * packed into the static inputFunctions table, and a panel is created as the content view with
 * this activity as its touch listener. Touch handling moves the panel's window bounds by finger
 * displacement divided by the panel's horizontal or vertical scale, and leaves a velocity in the
 * panel after each move. The options menu switches the panel between travelling to a standard
 * window and returning to a saved one, and opens preferences, which are reread and pushed to the
 * panel when that screen returns. The window bounds and velocity go into the saved-instance bundle
 * and come back into this class's static fields.
 */
package com.garrarix.graphical;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Registered as the panel's touch listener in onCreate, so every touch on the graph arrives at
 * onTouch.
 */
public class _OLDGraphingActivity extends SherlockActivity implements View.OnTouchListener {
	
	static int numberOfFunctions;
	DisplayMetrics metrics = new DisplayMetrics();
	static float dp;
	static float sp;
	static final float friction = 0.95f;
	_OLDPanel panel; // a Drawable area
	// Maths
	static Maths maths;
	int angleType;
	boolean tauMode;
	// Graph settings
	static float userGraphStroke;
	int theme;
	static boolean gridEnabled;
	// Current window type
	static double xMaxStandard;
	static double xMinStandard;
	static double yMaxStandard;
	static double yMinStandard;
	static double xMin = xMinStandard;
	static double xMax = xMaxStandard;
	static double yMin = yMinStandard;
	static double yMax = yMaxStandard;
	static double xMinReturn = xMin;
	static double xMaxReturn = xMax;
	static double yMinReturn = yMin;
	static double yMaxReturn = yMax;
	// Touch
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Set to ZOOM when a second pointer lands and to DRAG on every move. It is reset to NONE on
	 * cancel, or when the last finger lifts within 50 ms of the last move.
	 */
	static int mode;
	static double velocityX = 0;
	static double velocityY = 0;
	private double dX1;
	private double dY1;
	private double dX2;
	private double dY2;
	// Touch for multi-touch
    final int INVALID_POINTER_ID = -1;
    // The ‘active pointer’ is the one currently moving our object.   
    int mActivePointerId = INVALID_POINTER_ID;
	private long timeOfMovement;
	/**
	 * One row per function, with indices 0 to 6 holding id, type, postfix form, infix text,
	 * colour, lower limit and upper limit; onCreate fills the rows from the intent extras.
	 */
	static Object[][] inputFunctions;
	int pointerIndex;
	int secondPointerIndex;
	static double previousSeparationX;
	static double previousSeparationY;
	static double dSeparationX;
	static double dSeparationY;
	static double separationX;
	static double separationY;
	static double x1;
	static double y1;
	static double x2;
	static double y2;
	static double x1Previous;
	static double y1Previous;
	static double x2Previous;
	static double y2Previous;
	static double canvasHeight;
	static double canvasWidth;
	static double vWindowWidth = Math.abs(xMax - xMin);
	static double vWindowHeight = Math.abs(yMax - yMin);
	static boolean newWindow = true;
	/**
	 * True while the origin menu item shows undo, meaning a saved window can be returned to; any
	 * touch clears it, and so does restoring saved state.
	 */
	static boolean returnable = false;
	static double xIntervalSpacingStandard = 5;
	static double yIntervalSpacingStandard = 5;
	static boolean debug = false;
	static int pointers = 0;
	/**
	 * Request code passed to startActivityForResult for the settings screen and matched again in
	 * onActivityResult.
	 */
	static int PREFERENCES = 1;
	SharedPreferences prefs;
	MenuItem returnMenuItem;
	double zoomed;
	private String actionModeTitle;
	ActionMode actionMode;
	private int activeFunctionNumber = 0;
	/**
	 * Action mode for an integral of function row 0: its title is built from that row's infix
	 * text, and its subtitle comes from actionModeTitle. Destroying the mode resets the panel to
	 * MODE_NONE and drops the reference. Prepare and item clicks return false, so nothing is
	 * refreshed or handled there.
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		public void onDestroyActionMode(ActionMode mode) {
			_OLDPanel.currentMode = _OLDPanel.MODE_NONE;
			actionMode = null;
		}

		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.graph_calculate_integration_menu, menu);
			mode.setTitle(getString(R.string.integral_sign) + " " + inputFunctions[0][3] + " = ");
			mode.setSubtitle(actionModeTitle);
			return true;
		}

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}
	};
	
	/**
	 * Saved window state is restored before the extras are read, and preferences are applied
	 * before the panel exists, so the panel starts with them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restore save
		if (savedInstanceState != null) {
			restoreDataFromBundle(savedInstanceState);
		}
		Bundle extras = getIntent().getExtras();
		// Get number of functions to graph
		if (extras != null) {
			// The count comes from the "ids" array. Every other array extra is indexed by the same
			// i, so each must be at least that long. Postfix forms arrive as separate extras named
			// "postfixFunctions" followed by the row number.
			numberOfFunctions = ((int[]) extras.get("ids")).length;
			// Initialise array
			inputFunctions = new Object[numberOfFunctions][7];
			int[] ids = (int[]) extras.get("ids");
			int[] types = (int[]) extras.get("types");
			String[] infixFunctions = (String[]) extras.get("infixFunctions");
			int[] colours = (int[]) extras.get("colours");
			double[] lowerLimits = (double[]) extras.get("lowerLimits");
			double[] upperLimits = (double[]) extras.get("upperLimits");
			// inputFunctions contains multiple postfix mathematical objects, stored in [x][2]
			for (int i = 0; i < numberOfFunctions; i++) {
				inputFunctions[i][0] = ids[i];
				inputFunctions[i][1] = types[i];
				inputFunctions[i][2] = (Object[]) extras.get("postfixFunctions" + i);
				inputFunctions[i][3] = infixFunctions[i];
				inputFunctions[i][4] = colours[i];
				inputFunctions[i][5] = lowerLimits[i];
				inputFunctions[i][6] = upperLimits[i];
			}
		}
		// Hide the title bar before Honeycomb
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// get device specifications
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Density values are copied into the panel's static fields before the panel is
		// constructed.
		dp = metrics.density;
		sp = metrics.scaledDensity;
		_OLDPanel.dp = dp;
		_OLDPanel.sp = sp;
		setPreferences();
		panel = new _OLDPanel(this);
		// Sets the OnTouchListener
		panel.setOnTouchListener(this);
		setContentView(panel); // Set the ContentView of the containing Activity to the panel
	}
	
	protected void onStart() {
	    super.onStart();
	    panel.start();
	}

	protected void onPause() {
		super.onPause();
		panel.pause();
	}

	protected void onResume() {
		super.onResume();
		panel.resume();
	}
	
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.graph_main_menu, menu);
		// The calculate item uses an ImageButton action view, so its clicks go to this listener
		// and open the popup rather than reaching onOptionsItemSelected.
		ImageButton calculateItem = (ImageButton) menu.findItem(R.id.menu_calculate).getActionView();
		calculateItem.setBackground(getResources().getDrawable(R.drawable.key_special_back));
		calculateItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showPopup(v);			
				}
			});
		return true;
	}
	
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// A two-state toggle. The first press saves the window and sets STANDARDISING; the second
		// sets RETURNING. The icon and title are swapped to show which press comes next.
		if (id == R.id.menu_origin) {
			if (!returnable) {
				item.setIcon(R.drawable.ic_action_menu_undo);
				item.setTitle(getString(R.string.undo));
				// While a return is still in progress (travelMode RETURNING), the window saved
				// earlier is kept rather than one taken mid-flight.
				if (panel.travelMode != panel.RETURNING) {
					// Save current window position
					panel.xMinReturn = _OLDPanel.xMin;
					panel.xMaxReturn = panel.xMax;
					panel.yMinReturn = panel.yMin;
					panel.yMaxReturn = panel.yMax;
				}
				returnable = true;
				// Travel to the origin
				panel.travelMode = panel.STANDARDISING;
			} else {
				item.setIcon(R.drawable.ic_action_menu_origin);
				item.setTitle(getString(R.string.origin));
				returnable = false;
				// Return to the saved window position
				panel.travelMode = panel.RETURNING;
			}
		}
		if (id == R.id.menu_settings2) {
			// Show settings activity
			Intent preferencesActivity = new Intent(getApplicationContext(), PrefsActivity.class);
			// The result arrives in onActivityResult under the same request code.
			startActivityForResult(preferencesActivity, PREFERENCES);
		}
		return true;
	}

    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(getApplicationContext(), v);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	        public boolean onMenuItemClick(MenuItem item) {
	        	if (item.getItemId() == R.id.menu_v_intercept) {
	        		// Only the vertical-intercept item is handled, and it always uses function row
	        		// 0 whatever the active function number is.
	        		Object[] solutions = maths.verticalIntercept((Object[]) inputFunctions[0][2]);
	        		// Points are drawn only when the returned array's runtime type is Double[];
	        		// any other result is ignored.
	        		if (solutions instanceof Double[]) {
	        			// Display as points
	        			_OLDPanel.setSolvedPoints((Double[]) solutions, (Integer) inputFunctions[0][4]);
	        			}
	        	}
	        	return true;
			}
		});
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.graph_calculate_menu, popup.getMenu());
        popup.show();
    }

	 public int getActiveFunction() {
		 return activeFunctionNumber;
	 }
	 
	 public void setActiveFunction(int number) {
		 activeFunctionNumber = number;
	 }
	 
	/**
	 * Draws the panel onto a 40 by 60 ARGB bitmap and writes it as graph.png in the external
	 * storage root. FileOutputStream truncates any existing file, and exceptions are only printed.
	 */
	private void snapshot() {
		// Method to capture a snapshot of the current graph
		Bitmap image = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		// Capture canvas and draw onto bitmap
		panel.draw(canvas);
		// Save to storage
		String imagePath = Environment.getExternalStorageDirectory() + "/graph.png";
		File imageFile = new File(imagePath);
		try {
			imageFile.createNewFile();
			FileOutputStream os = new FileOutputStream(imageFile);
			image.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs whatever the result code is: preferences are reread and the panel's paints rebuilt
		// so that stroke or theme changes show.
		if (requestCode == PREFERENCES) {
			// Options has returned, repopulate as required
			setPreferences();
			panel.initalisePaints();
		}
	}
	
	private void setPreferences() {
		// Preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// List preferences are stored as strings and parsed with Integer.parseInt, so a
		// non-numeric value throws NumberFormatException. The defaults are grid on, angle type 0,
		// stroke 1 and theme 1.
		gridEnabled = prefs.getBoolean("grid_toggle", true);
		angleType = Integer.parseInt(prefs.getString("angles", "0"));
		tauMode = prefs.getBoolean("tau_mode", false);
		userGraphStroke = Integer.parseInt(prefs.getString("graph_stroke", "1"));
		theme = Integer.parseInt(prefs.getString("theme", "1"));
		// Send preferences to panel
		_OLDPanel.gridEnabled = gridEnabled;
		// The stored integer is converted to the angle enum that maths expects.
		maths.setAngleType(maths.intAngleTypeToEnum(angleType));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The order is xMin, xMax, yMin, yMax, velocityX, velocityY; restoreDataFromBundle reads
		// the same indices.
		double viewWindow[] = {_OLDPanel.xMin, panel.xMax, panel.yMin, panel.yMax, panel.velocityX, panel.velocityY};
		outState.putDoubleArray("viewWindow", viewWindow);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// onCreate has already restored from the same bundle; this second pass writes the same
		// static fields again.
		if (savedInstanceState != null) {
			restoreDataFromBundle(savedInstanceState);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void restoreDataFromBundle(Bundle savedInstanceState) {
		// Expects a bundle written by onSaveInstanceState, which always stores "viewWindow".
		double viewWindow[] = savedInstanceState.getDoubleArray("viewWindow");
		xMin = viewWindow[0];
		xMax = viewWindow[1];
		yMin = viewWindow[2];
		yMax = viewWindow[3];
		velocityX = viewWindow[4];
		velocityY = viewWindow[5];
		returnable = false;
	}

	public static Maths getMaths() {
		return maths;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch cancels travelling
		panel.travelMode = panel.NONE;
		returnable = false;
		synchronized (event) {
			int action = event.getAction();
			int pointers = event.getPointerCount();
			// Masking strips the pointer-index bits so pointer-down and pointer-up events for
			// extra fingers match their cases.
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					x1 = event.getX();
					y1 = event.getY();
					x1Previous = x1;
					y1Previous = y1;
					mActivePointerId = event.getPointerId(0);
					panel.velocityX = 0;
					panel.velocityY = 0;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// Only the second finger starts a zoom. Its index is taken from the action
					// bits, and its previous position is seeded so the next move doesn't jump.
					if (pointers == 2) {
						// Second pointer is being set
						secondPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						x2 = event.getX(secondPointerIndex);
						y2 = event.getY(secondPointerIndex);
						x2Previous = x2;
						y2Previous = y2;
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mode = DRAG;
					// The active pointer is found by id on each move, because pointer indices
					// shift when fingers lift.
					pointerIndex = event.findPointerIndex(mActivePointerId);
					x1 = event.getX(pointerIndex);
					y1 = event.getY(pointerIndex);
					if (pointers > 1) {
						x2 = event.getX(secondPointerIndex);
						y2 = event.getY(secondPointerIndex);
					}
					// Get distance moved
					double dX = (x1 + x2) / pointers - (x1Previous + x2Previous) / pointers;
					double dY = (y1 + y2) / pointers - (y1Previous + y2Previous) / pointers;
					dX1 = (x1 - x1Previous);
					dY1 = (y1 - y1Previous);
					dX2 = (x2 - x2Previous);
					dY2 = (y2 - y2Previous);
					// Subtracting the displacement moves the window opposite to the finger, so the
					// graph appears to follow it.
					panel.setXMin(panel.getXMin() - ((dX1 + dX2) / pointers / panel.getHScale()));
					panel.setXMax(panel.getXMax() - ((dX1 + dX2) / pointers / panel.getHScale()));
					panel.yMin = panel.yMin - (((dY1 + dY2) / pointers) / panel.getVScale());
					panel.yMax = panel.yMax - (((dY1 + dY2) / pointers) / panel.getVScale());
					if (pointers > 1) {
						// Pinch zoom
						zoom();
					}
					// Previous positions are updated only after zoom, because zoom reads both the
					// old and the new positions.
					x1Previous = x1;
					y1Previous = y1;
					x2Previous = x2;
					y2Previous = y2;
					// The last step in graph units is left in the panel as its velocity after
					// release.
					panel.velocityX = dX / panel.getHScale();
					panel.velocityY = dY / panel.getVScale();
					// Save the time used for determining the resting point of a drag
					timeOfMovement = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// If the lifted pointer was the active one, the other of the first two
					// pointers becomes active. Its position is reseeded as previous so the pan
					// doesn't jump; secondPointerIndex is left unchanged.
					pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					int pointerId = event.getPointerId(pointerIndex);
					if (pointerId == mActivePointerId) {
			            // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
			            int newPointerIndex = (pointerIndex == 0 ? 1 : 0);
			            x1Previous = event.getX(newPointerIndex);
			            y1Previous = event.getY(newPointerIndex);
			            mActivePointerId = event.getPointerId(newPointerIndex);
					}
					break;
				case MotionEvent.ACTION_UP:
					mActivePointerId = INVALID_POINTER_ID;
					long currentTime = System.currentTimeMillis();
					long elapsedTime = currentTime - timeOfMovement;
					Log.d("TOUCH", "Time taken to lift finger is " + elapsedTime + "ms");
					// Mode becomes NONE only when the lift comes less than 50 ms after the last
					// move; a slower lift leaves it as last set. Clearing timeOfMovement makes the
					// next lift without a move measure a large elapsed time.
					if (elapsedTime < 50) {
						// Finger lifted shortly after moving
						mode = NONE;
					}
					timeOfMovement = 0;
					break;
				case MotionEvent.ACTION_CANCEL:
					mActivePointerId = INVALID_POINTER_ID;
					mode = NONE;
					break;
			}
		}
		return true;
	}

	/**
	 * The change in finger separation on each axis picks zoom in or out, and the amount, |dX1 -
	 * dX2| divided by the scale, is applied at both ends. For example, fingers at 100 and 300 px
	 * moving to 90 and 320 px widen the separation from 200 to 230, so the view zooms in. Then dX1
	 * is -10 and dX2 is 20, giving 30 px; at 30 px per unit, xMin rises by 1 and xMax falls by 1.
	 */
	private void zoom() {
		previousSeparationX = Math.abs(x1Previous - x2Previous);
		previousSeparationY = Math.abs(y1Previous - y2Previous);
		separationX = Math.abs(x1 - x2);
		separationY = Math.abs(y1 - y2);
		dSeparationX = (separationX - previousSeparationX) / panel.getHScale();
		dSeparationY = (separationY - previousSeparationY) / panel.getVScale();
		dX1 = (x1 - x1Previous);
		dY1 = (y1 - y1Previous);
		dX2 = (x2 - x2Previous);
		dY2 = (y2 - y2Previous);
		// Zooming out continues only while the interval spacing is at least its minimum, and
		// zooming in only while it is at most its maximum.
		if ((dSeparationX < 0) && panel.xIntervalSpacing >= panel.minXIntervalSpacing) {
			// Zoom out
			panel.setXMin(panel.getXMin() - (Math.abs(dX1 - dX2) / panel.getHScale()));
			panel.setXMax(panel.getXMax() + (Math.abs(dX1 - dX2) / panel.getHScale()));
		} else if ((dSeparationX > 0) && panel.xIntervalSpacing <= panel.maxXIntervalSpacing) {
			// Zoom in
			panel.setXMin(panel.getXMin() + (Math.abs(dX1 - dX2) / panel.getHScale()));
			panel.setXMax(panel.getXMax() - (Math.abs(dX1 - dX2) / panel.getHScale()));
		}
		// The vertical axis is zoomed independently of the horizontal one, using the same rule
		// with the vertical scale and spacing limits.
		if ((dSeparationY < 0) && panel.yIntervalSpacing >= panel.minYIntervalSpacing) {
			// Zoom out
			panel.yMin = panel.yMin - (Math.abs(dY1 - dY2) / panel.getVScale());
			panel.yMax = panel.yMax + (Math.abs(dY1 - dY2) / panel.getVScale());
		} else if ((dSeparationY > 0) && panel.yIntervalSpacing <= panel.maxYIntervalSpacing) {
			// Zoom in
			panel.yMin = panel.yMin + (Math.abs(dY1 - dY2) / panel.getVScale());
			panel.yMax = panel.yMax - (Math.abs(dY1 - dY2) / panel.getVScale());
		}
	}
}
