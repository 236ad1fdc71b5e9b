package com.garrarix.graphical;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;
import java.util.Vector;

// Main activity, switches between the graphing and calculator screens through the actionbar dropdown.
public class HomeActivity extends SherlockFragmentActivity implements
		ActionBar.OnNavigationListener, ColourPickerDialogFragment.ColourPickerDialogListener {

	private static final String STATE_SELECTED_NAVIGATION_LIST = "selected_navigation_item";

	/**
	 * Parallel to fragmentTags and to the dropdown entries: index 0 is the functions screen and
	 * index 1 the calculator.
	 */
	private List<SherlockFragment> fragments;
	private final String GRAPHING_FRAGMENT_TAG = "graphing";
	private final String CALCULATOR_FRAGMENT_TAG = "calculator";

	private String[] fragmentTags;

	public FragmentCommunicator fragmentCommunicator;

	// The current methods used to calculate strings, etc.
	static PreferencesHelper prefHelper;
	/**
	 * Static, so one Maths and PreferencesHelper are shared across activity recreations.
	 */
	static Maths maths;

	// Database wrapper for the functions history.
	private DatabaseHandler dbHandler;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		String[] dropdownValues =
				getResources().getStringArray(R.array.actionbar_modes);

		final ArrayAdapter<String> mSpinnerAdapter;
		mSpinnerAdapter =
				new ArrayAdapter<String>(actionBar.getThemedContext(),
						android.R.layout.simple_spinner_item,
						android.R.id.text1, dropdownValues);

		mSpinnerAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		actionBar.setListNavigationCallbacks(mSpinnerAdapter, this);

		// Initialise preferences and maths.
		if (maths == null) maths = new Maths(getApplicationContext());
		if (prefHelper == null)
			prefHelper = new PreferencesHelper(maths, getApplicationContext());
		// Built again on every create, so preferences are reread and applied to the current maths.
		prefHelper = new PreferencesHelper(maths, getApplicationContext());

		// Initialise database for functions history.
		dbHandler = new DatabaseHandler(getApplicationContext());
		// Opened and closed at once on start, so no handle is kept while the activity runs.
		dbHandler.open();
		dbHandler.close();

		// Initialise the two fragments.
		fragments = new Vector<SherlockFragment>();
		final String fragmentName = FunctionsFragment.class.getName();
		Log.d("Name", "Name is '" + fragmentName + "'.");
		final FunctionsFragment functionsFragment =
				(FunctionsFragment) SherlockFragment.instantiate(
						getApplicationContext(), fragmentName);

		// Order matters: list position must match the dropdown position in
		// R.array.actionbar_modes.
		fragments.add(functionsFragment);
		fragments.add((SherlockFragment) SherlockFragment.instantiate(getApplicationContext(),
				CalculatorFragment.class.getName()));

		// The "calculator" tag must match the one looked up in onActivityResult.
		fragmentTags =
				new String[] {GRAPHING_FRAGMENT_TAG, CALCULATOR_FRAGMENT_TAG};
	}

	// Create the settings button in the top bar.
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater mInflater = new MenuInflater(getApplicationContext());
		mInflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	// Load settings if the settings button is clicked.
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.menu_settings){
			final Intent preferences =
					new Intent(getApplicationContext(), PrefsActivity.class);
			// Request code 1; onActivityResult refreshes on any result, whatever the code.
			startActivityForResult(preferences, 1);
		}
		return super.onOptionsItemSelected(item);
	}

	// On returning from the settings screen, update preferences and the calculator's angle indicator.
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.d("Activity Result", "Result! With " + resultCode);
		// Passing maths lets a changed angle setting reach the calculations.
		prefHelper.updatePreferences(maths);
		// Null when the calculator fragment is not currently added, so the indicator update is
		// skipped.
		CalculatorFragment calculatorFragment =
				(CalculatorFragment) getSupportFragmentManager()
				.findFragmentByTag("calculator");
		if (calculatorFragment != null){
			calculatorFragment.updateAngleIndicatorText();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Saves the dropdown position so the same screen is shown after recreation.
		outState.putInt(STATE_SELECTED_NAVIGATION_LIST, getSupportActionBar()
				.getSelectedNavigationIndex());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_LIST))
			getSupportActionBar().setSelectedNavigationItem(
					savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_LIST));
		super.onRestoreInstanceState(savedInstanceState);
	}

	// Communication interface between the activity and the fragments.
	public interface FragmentCommunicator{
		/**
		 * Carries a picked colour from the activity to the listening fragment.
		 */
		public void passItemColourToFragment(int position, int[] hueAndSaturation);
	}

	// Generate fragment transactions when the user selects an item in the dropdown actionbar.
	@Override
	public boolean onNavigationItemSelected(final int itemPosition, final long itemId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Log.d("Spinner Navigation", "Item pos " + itemPosition);
		// The fragment and its tag both come from itemPosition.
		ft.replace(R.id.flContainer, fragments.get(itemPosition),
				fragmentTags[itemPosition]);
		ft.setCustomAnimations(android.R.anim.fade_out, android.R.anim.fade_in);
		ft.commit();
		return false;
	}

	// If the user picks a new colour, pass it to the Functions Fragment.
	@Override
	public void onDialogPositiveClick(final int position, final int[] hueAndSaturation){
		// Stays null until a fragment registers itself; until then a picked colour is dropped.
		if (fragmentCommunicator != null){
			fragmentCommunicator.passItemColourToFragment(position, hueAndSaturation);
		}
	}
}
