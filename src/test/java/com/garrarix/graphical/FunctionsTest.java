/*
 * Robolectric tests of HomeActivity's functions screen. Keys enter equations that appear as
 * numbered rows and are stored in table_functions. The tests check ticks, colours, deletion and
 * the intent that starts GraphingActivity. The table helper reads the database directly, and
 * rowTint reads a row's colour from its button. Each expected colour is rebuilt with colour(), so
 * it matches what Equation computes.
 */
package com.garrarix.graphical;

import static com.garrarix.graphical.Screens.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

	private HomeActivity activity;

	@Before
	public void openFunctions() {
		activity = Screens.home();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.lvEquations);
	}

	/** Rows of table_functions as "checked infix hue sat". */
	private List<String> table() {
		Cursor cursor = RuntimeEnvironment.getApplication()
				.openOrCreateDatabase(DatabaseHandler.DATABASE_NAME, 0, null)
				.rawQuery("SELECT function_checked, function_infix, function_hue, function_sat FROM table_functions", null);
		List<String> rows = new ArrayList<>();
		while (cursor.moveToNext()) {
			// Fields are joined with single spaces, so "1 x ^ 2 h s" split on spaces gives [1, x,
			// ^, 2, h, s]; for x ^ 2 the hue and shade therefore sit at indexes 4 and 5.
			rows.add(cursor.getInt(0) + " " + cursor.getString(1) + " " + cursor.getInt(2) + " " + cursor.getInt(3));
		}
		cursor.close();
		return rows;
	}

	private void addSquareAndLine() {
		// On this screen the answer-variable key enters x, so this adds x ^ 2 and then 3x.
		press(activity, R.id.btAnswerVariable, R.id.btExponent, R.id.btNum2, R.id.btEquals);
		press(activity, R.id.btNum3, R.id.btAnswerVariable, R.id.btEquals);
	}

	static int colour(int hue, int shade) {
		// A throwaway Equation with only hue and shade set yields the colour the app computes for
		// them.
		return new Equation(true, 0, "", null, new int[] {hue, shade}, 0, 0).getHSVColour();
	}

	/** The colour that tints a row's colour button. */
	private int rowTint(int position) {
		ImageButton button = (ImageButton) list().getChildAt(position).findViewById(R.id.btColour);
		// The colour is read back from the filter on the button's drawable, which must be a
		// PorterDuffColorFilter.
		return ((PorterDuffColorFilter) button.getDrawable().getColorFilter()).getColor();
	}

	@Test
	public void keysAddNumberedColouredRowsThatAreStored() {
		addSquareAndLine();
		// Each equation shows two texts, a yN = label and its infix.
		assertEquals(List.of("y1 = ", "x ^ 2", "y2 = ", "3x"), Screens.rows(list()));
		List<String> rows = table();
		assertEquals(2, rows.size());
		assertTrue(rows.get(0).startsWith("1 x ^ 2 "));
		String[] hueAndShade = rows.get(0).split(" ");
		// The expected tint is rebuilt from the stored hue and shade, so the test does not depend
		// on which colour was assigned.
		int expected = colour(Integer.parseInt(hueAndShade[4]), Integer.parseInt(hueAndShade[5]));
		assertEquals(expected, rowTint(0));
	}

	@Test
	public void rejectedInputShowsAToastAndAddsNoRow() {
		press(activity, R.id.btNum2, R.id.btParenClose, R.id.btEquals);
		assertEquals(activity.getString(R.string.error_mismatched_brackets), ShadowToast.getTextOfLatestToast());
		// Two deletes clear 2). The square root of −1 then fails in evaluation rather than in
		// parsing.
		press(activity, R.id.btDelete, R.id.btDelete, R.id.btSquareRoot, R.id.btSubtract, R.id.btNum1,
				R.id.btEquals);
		assertEquals(activity.getString(R.string.error_square_root_negative), ShadowToast.getTextOfLatestToast());
		assertTrue(table().isEmpty());
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void ticksAndColoursAreKeptAcrossStarts() {
		addSquareAndLine();
		CheckBox tick = (CheckBox) list().getChildAt(0).findViewById(R.id.cbDrawEquation);
		// Unticking row 0 writes 0 to function_checked at once.
		tick.performClick();
		assertTrue(table().get(0).startsWith("0 x ^ 2"));
		int tint = rowTint(1);

		// A fresh activity must read ticks and colours back from the table.
		activity = Screens.home();
		assertFalse(((CheckBox) list().getChildAt(0).findViewById(R.id.cbDrawEquation)).isChecked());
		assertTrue(((CheckBox) list().getChildAt(1).findViewById(R.id.cbDrawEquation)).isChecked());
		assertEquals(tint, rowTint(1));
	}

	@Test
	public void colourPickerRecolorsOnOkOnly() {
		addSquareAndLine();
		int before = rowTint(1);
		list().getChildAt(1).findViewById(R.id.btColour).performClick();
		Screens.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btViolet).performClick();
		((SeekBar) dialog.findViewById(R.id.sbSaturation)).setProgress(3);
		// Cancel must discard the violet hue and saturation chosen in the dialog.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.settle();
		assertEquals(before, rowTint(1));

		list().getChildAt(1).findViewById(R.id.btColour).performClick();
		Screens.settle();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btViolet).performClick();
		((SeekBar) dialog.findViewById(R.id.sbSaturation)).setProgress(3);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle();
		// Violet with the seek bar at 3 is stored as hue 5 and sat 3.
		assertEquals(colour(5, 3), rowTint(1));
		assertTrue(table().get(1).endsWith(" 5 3"));
	}

	@Test
	public void colourPickerKeepsItsRowWhenRecreated() {
		// Built through a controller so the activity can be recreated while the dialog is open.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		Screens.settle();
		activity = controller.get();
		addSquareAndLine();
		String first = table().get(0);
		list().getChildAt(1).findViewById(R.id.btColour).performClick();
		Screens.settle();
		// After recreation the restored dialog must still apply its colour to row 1; row 0 must
		// stay exactly as it was.
		controller.recreate();
		Screens.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btViolet).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertEquals(first, table().get(0));
		// The second row is 3x, ticked, with hue 5.
		assertTrue(table().get(1).startsWith("1 3x 5 "));
	}

	@Test
	public void longPressSelectsAndDeleteRemoves() {
		addSquareAndLine();
		View row = list().getChildAt(0);
		long now = SystemClock.uptimeMillis();
		list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				row.getWidth() / 2, row.getTop() + row.getHeight() / 2, 0));
		// Idling between down and up lets the list's long-press timeout fire, which starts
		// multi-choice selection.
		Screens.settle();
		list().dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP,
				row.getWidth() / 2, row.getTop() + row.getHeight() / 2, 0));
		Screens.settle();
		assertEquals(1, list().getCheckedItemCount());

		// menu_delete is the delete item shown while rows are selected.
		activity.findViewById(R.id.menu_delete).performClick();
		Screens.settle();
		// The remaining equation is renumbered y1.
		assertEquals(List.of("y1 = ", "3x"), Screens.rows(list()));
		assertEquals(1, table().size());
		assertTrue(table().get(0).startsWith("1 3x"));
	}

	@Test
	public void graphItemStartsGraphWithTickedFunctions() {
		// Unticking x ^ 2 leaves only 3x to be sent to the graph.
		addSquareAndLine();
		((CheckBox) list().getChildAt(0).findViewById(R.id.cbDrawEquation)).performClick();
		Screens.menu(activity, R.id.menu_confirm);
		Intent graph = shadowOf(activity).getNextStartedActivity();
		assertEquals(GraphingActivity.class.getName(), graph.getComponent().getClassName());
		assertArrayEquals(new String[] {"3x"}, graph.getStringArrayExtra("infixFunctions"));
		assertEquals(1, graph.getLongArrayExtra("ids").length);
		// 2 is the stored id of 3x, the second row inserted.
		assertEquals(2, graph.getLongArrayExtra("ids")[0]);
		assertEquals(1, graph.getIntArrayExtra("colours").length);
		// There is one postfix extra per ticked function, numbered from 0; the one for 3x holds
		// three entries, and no index 1 exists.
		assertEquals(3, ((Object[]) graph.getSerializableExtra("postfixFunctions0")).length);
		assertNull(graph.getSerializableExtra("postfixFunctions1"));
	}
}
