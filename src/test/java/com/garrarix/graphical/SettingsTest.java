/*
 * Robolectric tests of the settings screen and of how the screens that open it react afterwards.
 * Each test opens PrefsActivity the way its caller would, or builds it directly. It then changes
 * preferences through the PrefsFragment fields or the decimal places dialog. Finally it hands a
 * cancelled result back to the caller so the stored values are read again. The Screens helpers
 * drive menus and buttons, and settle runs pending work after each step so the next assertion sees
 * its effect.
 */
package com.garrarix.graphical;

import static com.garrarix.graphical.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	/** Opens the settings from an activity's menu item, as its result request. */
	private static PrefsFragment openSettings(Activity from, int item) {
		Screens.menu(from, item);
		// Takes the intent that the menu item started for a result and checks that it targets
		// PrefsActivity, so a wrong menu id fails here rather than in the cast below.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(PrefsActivity.class.getName(), intent.getComponent().getClassName());
		// Builds settings from the caller's own intent, so PrefsActivity starts exactly as it
		// would when launched from that screen.
		Activity settings = Robolectric.buildActivity(PrefsActivity.class, intent).setup().get();
		Screens.settle();
		// The cast holds only while PrefsActivity puts a PrefsFragment in android.R.id.content;
		// otherwise it fails with a ClassCastException or returns null.
		return (PrefsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private static void returnFrom(Activity to) {
		// The result is cancelled and carries no data, so whatever the caller shows afterwards
		// must come from the stored preferences it rereads, not from the result.
		shadowOf(to).receiveResult(new Intent(to, PrefsActivity.class), Activity.RESULT_CANCELED, null);
		Screens.settle();
	}

	/**
	 * Opens the decimal places dialog, checks the example it shows for the stored number, moves its
	 * bar and closes it with the given button.
	 */
	private static void pickDecimalPlaces(PrefsFragment settings, String shown, int places, int button) {
		ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
		// The helper relies on list position 6 being the decimal places entry; reordering the
		// preferences breaks every caller.
		list.performItemClick(null, 6, 6);
		Screens.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The example is checked before the bar moves, so it shows the number of places already
		// stored.
		assertEquals(shown, ((TextView) dialog.findViewById(R.id.tvDecimalPlacesExample)).getText().toString());
		((SeekBar) dialog.findViewById(R.id.sbDecimalPlaces)).setProgress(places);
		// Only this button decides whether the bar's new value is saved; the tests use both.
		dialog.getButton(button).performClick();
		Screens.settle();
	}

	@Test
	public void summariesFollowTheListsAndGridEnablesMinorGrid() {
		PrefsFragment settings = openSettings(Screens.home(), R.id.menu_settings);
		// These are the summaries for fresh preferences, since Robolectric starts each test with
		// empty storage.
		assertEquals("Normal", settings.thickness.getSummary());
		assertEquals("Radians", settings.angles.getSummary());
		// setValue alone must update the summary, so the fragment reacts to the change itself
		// rather than on reopening.
		settings.angles.setValue("2");
		assertEquals("Gradients", settings.angles.getSummary());
		settings.thickness.setValue("4");
		assertEquals("Very thick", settings.thickness.getSummary());

		assertTrue(settings.minorGrid.isEnabled());
		// Unchecking the grid must disable the minor grid at once, which is the dependency being
		// checked.
		settings.grid.setChecked(false);
		assertFalse(settings.minorGrid.isEnabled());
	}

	@Test
	public void aClosedSettingsScreenIgnoresLaterChanges() {
		ActivityController<PrefsActivity> settings = Robolectric.buildActivity(PrefsActivity.class).setup();
		PrefsFragment fragment = (PrefsFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
		// The value "2", which showed "Gradients" in the test above, is committed only after
		// destroy; the summary must stay "Radians", so a destroyed fragment has to stop listening
		// to preference changes.
		settings.pause().stop().destroy();
		fragment.prefs.edit().putString("angles", "2").commit();
		assertEquals("Radians", fragment.angles.getSummary());
	}

	@Test
	public void homeRereadsAngleAndTauModeOnReturn() {
		HomeActivity home = Screens.home();
		// Mode 1 is the calculator, which shows the angle indicator and the constant button read
		// below.
		Screens.chooseMode(home, 1);
		PrefsFragment settings = openSettings(home, R.id.menu_settings);
		settings.angles.setValue("0");
		((CheckBoxPreference) settings.findPreference("tau_mode")).setChecked(true);
		returnFrom(home);

		assertEquals("DEG", ((TextView) home.findViewById(R.id.tvAngleIndicator)).getText().toString());
		// Both the label and the shared static HomeActivity.maths must change, since calculations
		// read the latter.
		assertEquals(Maths.Angle.DEGREES, HomeActivity.maths.angleType);
		press(home, R.id.btConstant);
		assertEquals("τ", ((EditText) home.findViewById(R.id.etCalculationInput)).getText().toString());
	}

	@Test
	public void decimalPlacesAreStoredOnOkAndRoundThePointTrace() throws InterruptedException {
		// The graph is x + pi, so the value at x = 0 is pi and shows how many places are used.
		ActivityController<GraphingActivity> controller = GraphTest.graphOf(GraphTest.X_PLUS_PI);
		GraphingActivity graph = controller.get();
		// The frame width is read before settings open, and the touch below at half of it is where
		// the test expects x = 0, as the asserted "f(0) = " shows.
		int middle = GraphTest.frameAfterDrawing(graph).getWidth() / 2;

		PrefsFragment settings = openSettings(graph, R.id.menu_settings2);
		// Trace: the stored default shows "3.142" (3 places), the bar goes to 5 and OK saves it.
		// The next dialog then shows "3.14159", the bar goes to 1, and Cancel discards that, so 5
		// remains stored.
		pickDecimalPlaces(settings, "3.142", 5, AlertDialog.BUTTON_POSITIVE);
		pickDecimalPlaces(settings, "3.14159", 1, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(5, settings.prefs.getInt("decimal_places", 3));
		returnFrom(graph);

		GraphTest.calculate(graph, R.id.menu_point);
		long now = SystemClock.uptimeMillis();
		graph.panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, middle, 100, 0));
		Screens.settle();
		// "3.14159" is pi at the 5 stored places, so the point trace must round with the saved
		// preference, not the default of 3.
		assertTrue(Screens.texts(graph.getWindow().getDecorView()).containsAll(List.of("f(0) = ", "3.14159")));
		controller.pause().stop().destroy();
	}
}
