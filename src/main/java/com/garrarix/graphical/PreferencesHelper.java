package com.garrarix.graphical;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

// Wrapper for functions related to the global preferences.
public class PreferencesHelper {
	/**
	 * Static fields are shared by all instances; any instance calling updatePreferences overwrites
	 * them for everyone.
	 */
	private static boolean zoom_axes_independently = true;
	private static boolean gridEnabled = true;
	private static boolean minorGridEnabled = true;
	private static int graphStrokeThickness = 2;
	private static int decimalPlaces = 3;
	private static int angleType = 1;
	private static boolean vibrateKeys = true;
	private static boolean tauMode = false;
	private static int theme = 0;

	SharedPreferences prefs;
	Context context;

	public PreferencesHelper(final Maths maths, final Context appContext){
		context = appContext;

		// Get current preferences.
		updatePreferences(maths);
	}

	// This function is called after the settings menu is exited
	// to update all of the preferences used in the app.
	public void updatePreferences(final Maths maths){
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Get all preferences.
		gridEnabled = prefs.getBoolean("grid", true);
		minorGridEnabled = prefs.getBoolean("minor_grid", true);
		// Defaults match the field initialisers, so a missing key yields the same value as before
		// loading.
		decimalPlaces = prefs.getInt("decimal_places", 3);
		vibrateKeys = prefs.getBoolean("vibrate_keys", true);
		// List preferences are stored as strings; a non-numeric value makes parseInt throw
		// NumberFormatException.
		graphStrokeThickness = Integer.parseInt(prefs.getString("graph_stroke", "2"));
		angleType = Integer.parseInt(prefs.getString("angles", "1"));
		tauMode = prefs.getBoolean("tau_mode", false);
		theme = prefs.getInt("theme", 0);

		Log.d("Preferences", "Prefs set! Angle is " + angleType);

		// Set the angle to use when calculating trig functions.
		if (maths != null){
			maths.setAngleType(maths.intAngleTypeToEnum(angleType));
			Log.d("Preferences", "Set maths angle to " + angleType);
		}
	}

	// Getters for getting preferences...
	public boolean getZoomAxesIndependently(){
		return zoom_axes_independently;
	}

	public boolean getGridEnabled(){
		return gridEnabled;
	}

	public boolean getMinorGridEnabled(){
		return minorGridEnabled;
	}

	public int getGraphStrokeThickness(){
		return graphStrokeThickness;
	}

	public int getDecimalPlaces(){
		return decimalPlaces;
	}

	public int getAngleType(){
		return angleType;
	}

	public boolean getVibrateKeys(){
		return vibrateKeys;
	}

	public boolean getTauMode(){
		return tauMode;
	}

	public int getTheme(){
		return theme;
	}

	public void setAngleType(int angleType, final Maths maths){
		// Set default angle type to degrees, avoid errors.
		if (angleType >= 3) angleType = 0;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored as a string to match the "angles" list preference, then reread so the fields and
		// maths follow.
		prefs.edit().putString("angles", Integer.toString(angleType)).commit();
		updatePreferences(maths);
		Log.d("Preferences", "Angle is " + PreferencesHelper.angleType);
	}
}
