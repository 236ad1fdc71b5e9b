/*
 * Puts a PrefsFragment into android.R.id.content, replacing whatever is there, so the fragment
 * fills the window with no layout file of its own.
 */
package com.garrarix.graphical;

import android.app.Activity;
import android.os.Bundle;

// Shows the settings screen, which PrefsFragment builds and controls.
public class PrefsActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added only once: after a recreation the fragment manager restores it.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new PrefsFragment()).commit();
		}
	}
}
