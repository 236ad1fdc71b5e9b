/*
 * Hosts the app's main screen: it sets the tabs layout, fills the action bar's drop-down list
 * navigation from the actionbar_modes string array and instantiates the calculator and functions
 * fragments. Colours chosen in the colour picker dialog are passed on through
 * fragmentCommunicator, which other code has to set before the dialog's positive click.
 */
package com.garrarix.graphical;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.util.List;
import java.util.Vector;

public class __TabsViewPagerFragmentActivity extends SherlockFragmentActivity implements ColourPickerDialogFragment.ColourPickerDialogListener {
	
	/**
	 * Implemented by whatever receives colour choices; the position and colours are the values
	 * handed over by the dialog's positive click.
	 */
	public interface FragmentCommunicator {
		void passDataToFragment(int position, int[] colours);
	}
	/**
	 * Stays null until other code assigns it; while it is null, dialog results are dropped.
	 */
	public FragmentCommunicator fragmentCommunicator;
	
	com.actionbarsherlock.app.ActionBar.OnNavigationListener navigationListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tabs_viewpager);
		
		
		SpinnerAdapter navigationAdapter = ArrayAdapter.createFromResource(
				this,
				R.array.actionbar_modes,
				android.R.layout.simple_spinner_dropdown_item
		);
		
		
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		// List mode shows the adapter's items as a drop-down in the action bar in place of the
		// title.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		navigationListener = new com.actionbarsherlock.app.ActionBar.OnNavigationListener() {
			String[] strings = getResources().getStringArray(R.array.actionbar_modes);

			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				new CalculatorFragment();

			// Returning true reports the selection as handled.
			return true;
		}
		};
		actionBar.setListNavigationCallbacks(navigationAdapter, navigationListener);
	
		initialiseViewPager();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this.getApplicationContext());
		inflater.inflate(R.menu.functions_fragment_context_menu, menu);
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	
	
	private void initialiseViewPager() {
		
		List<Fragment> fragments = new Vector<Fragment>();
		
		fragments.add(Fragment.instantiate(this, CalculatorFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, FunctionsFragment.class.getName()));
		
	}

	@Override
	public void onDialogPositiveClick(int position, int[] colours) {
		if (fragmentCommunicator != null) {
			fragmentCommunicator.passDataToFragment(position, colours);
		}
		
	}
	
	
}
