/*
 * Builds the settings screen from the settings XML and keeps the summaries of its entries current.
 * onCreate looks up the entries and registers this fragment as a shared-preference listener. Each
 * change then calls updateSummaries, and onDestroy removes the listener.
 */
package com.garrarix.graphical;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

// Creates the settings menu, and also controls the settings menu.
public class PrefsFragment extends PreferenceFragment
implements SharedPreferences.OnSharedPreferenceChangeListener {
	CheckBoxPreference grid, minorGrid;
	ListPreference angles, themes, thickness;
	Context context;
	SharedPreferences prefs;
	CheckBoxPreference zoomIndependent;
	Preference decimals;

	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);

		context = getActivity().getApplicationContext();
		prefs = getPreferenceManager().getSharedPreferences();
		// Registered so that any change to a stored preference refreshes the summaries through
		// onSharedPreferenceChanged.
		prefs.registerOnSharedPreferenceChangeListener(this);

		grid = (CheckBoxPreference) findPreference("grid");
		minorGrid = (CheckBoxPreference) findPreference("minor_grid");
		thickness = (ListPreference) findPreference("graph_stroke");
		angles = (ListPreference) findPreference("angles");

		// Called once here so the summaries are correct before the user changes anything.
		updateSummaries();
	}

	public void updateSummaries() {
		// The minor grid entry can only be changed while the main grid is enabled.
		if (grid.isChecked()) {
			minorGrid.setEnabled(true);
		}
		else {
			minorGrid.setEnabled(false);
		}

		String[] thicknesses = getResources().getStringArray(R.array.graph_stroke);
		// Stored values "1" to "4" map to indices 0 to 3 of the graph_stroke string array; for
		// example, "3" shows thicknesses[2]. Any other value leaves the summary unchanged.
		if(thickness.getValue().equals("1")) thickness.setSummary(thicknesses[0]);
		else if(thickness.getValue().equals("2")) thickness.setSummary(thicknesses[1]);
		else if(thickness.getValue().equals("3")) thickness.setSummary(thicknesses[2]);
		else if(thickness.getValue().equals("4")) thickness.setSummary(thicknesses[3]);

		// Values "0", "1" and "2" map to the three angle units.
		if(angles.getValue().equals("0")) angles.setSummary("Degrees");
		else if(angles.getValue().equals("1")) angles.setSummary("Radians");
		else if(angles.getValue().equals("2")) angles.setSummary("Gradients");
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate so a destroyed fragment stops receiving changes.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Every key refreshes all summaries, whichever one changed.
		updateSummaries();
	}
}
