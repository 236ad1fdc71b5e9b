/*
 * Checks which fragment fills flContainer at start and after switching to calculator mode. It also
 * checks that the angle dialog, the trace dialog and the error toast, which no screen path here
 * opens, still build with their resources.
 */
package com.garrarix.graphical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void startsOnFunctionsAndDropdownShowsCalculator() {
		HomeActivity activity = Screens.home();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContainer)
				instanceof FunctionsFragment);

		Screens.chooseMode(activity, 1);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContainer)
				instanceof CalculatorFragment);
	}

	@Test
	public void partsNoScreenReachesShowWithTheirResources() {
		HomeActivity activity = Screens.home();
		// Shown through the framework fragment manager, not the support one.
		new AngleTypeDialog().show(activity.getFragmentManager(), "angles");
		Screens.settle();
		AlertDialog angles = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Gradients", angles.getListView().getAdapter().getItem(2));
		angles.dismiss();

		FunctionTraceDialogFragment trace = new FunctionTraceDialogFragment();
		// The trace dialog is given its context before show.
		trace.setContext(activity);
		trace.show(activity.getFragmentManager(), "trace");
		Screens.settle();
		AlertDialog traceDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Calculate", traceDialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertNotNull(shadowOf(traceDialog).getView());

		new ErrorToast(activity, "Bad *x* here").show();
		// The toast's view is a TextView whose text comes back exactly as given, asterisks
		// included.
		assertEquals("Bad *x* here", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}
}
