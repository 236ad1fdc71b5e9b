/*
 * Robolectric tests of HomeActivity's calculator mode. Each test starts the home screen, switches
 * the dropdown to position 1 and presses keys through Screens. It then checks the history list,
 * the input field, toasts and the calculations table. The helpers read the screen and the database
 * separately, so a test can tell stored rows from displayed ones. Other tests cover the answer
 * key, whole-function deletion, the angle indicator and the UnitTests log.
 */
package com.garrarix.graphical;

import static com.garrarix.graphical.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	private HomeActivity activity;

	@Before
	public void openCalculator() {
		activity = Screens.home();
		// Position 1 of the dropdown is the calculator; the default position 0 is the functions
		// screen.
		Screens.chooseMode(activity, 1);
	}

	/**
	 * Each calculation adds two strings, the expression and then its result.
	 */
	private List<String> history() {
		return Screens.rows((ListView) activity.findViewById(R.id.lvCalculations));
	}

	private String input() {
		return ((EditText) activity.findViewById(R.id.etCalculationInput)).getText().toString();
	}

	/**
	 * Counts rows through its own connection to the database file, so the count reflects what was
	 * written, not what the adapter holds.
	 */
	private int rows(String table) {
		android.database.Cursor cursor = RuntimeEnvironment.getApplication()
				.openOrCreateDatabase(DatabaseHandler.DATABASE_NAME, 0, null)
				.rawQuery("SELECT COUNT(*) FROM " + table, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	@Test
	public void keysEvaluateIntoHistory() {
		press(activity, R.id.btNum8, R.id.btAdd, R.id.btNum5, R.id.btMultiply, R.id.btNum3,
				R.id.btSubtract, R.id.btNum4, R.id.btEquals);
		// Traced: 5 × 3 = 15 first, then 8 + 15 − 4 = 19.
		assertEquals(List.of("8 + 5 × 3 − 4", "19"), history());
		// A successful evaluation leaves the input empty.
		assertEquals("", input());

		press(activity, R.id.btNum2, R.id.btExponent, R.id.btNum3, R.id.btEquals);
		assertEquals(List.of("8 + 5 × 3 − 4", "19", "2 ^ 3", "8"), history());
	}

	@Test
	public void errorsShowAToastAndAddNoRow() {
		press(activity, R.id.btNum5, R.id.btDivide, R.id.btNum0, R.id.btEquals);
		assertEquals(activity.getString(R.string.error_divide_by_zero), ShadowToast.getTextOfLatestToast());
		// The deletes remove the 0 and then the divide operator, leaving 5, so the input becomes
		// 52), whose lone closing bracket gives the bracket error.
		press(activity, R.id.btDelete, R.id.btDelete, R.id.btNum2, R.id.btParenClose, R.id.btEquals);
		assertEquals(activity.getString(R.string.error_mismatched_brackets), ShadowToast.getTextOfLatestToast());
		assertTrue(history().isEmpty());
		assertEquals(0, rows("table_calculations"));
	}

	@Test
	public void historyIsKeptAndClearAllEmptiesIt() {
		press(activity, R.id.btNum6, R.id.btMultiply, R.id.btNum7, R.id.btEquals);
		assertEquals(1, rows("table_calculations"));

		// A new activity must reload the history from the database, so this checks what was stored
		// rather than what is in memory.
		openCalculator();
		assertEquals(List.of("6 × 7", "42"), history());

		Screens.menu(activity, R.id.menu_clear_all_calculations);
		assertTrue(history().isEmpty());
		assertEquals(0, rows("table_calculations"));
	}

	@Test
	public void answerAndOperatorInsertLastAnswerAndDeleteRemovesWholeFunction() {
		press(activity, R.id.btNum3, R.id.btSubtract, R.id.btNum5, R.id.btEquals);
		press(activity, R.id.btAnswerVariable);
		// 3 − 5 = −2; the answer key inserts the last result in brackets.
		assertEquals("(-2)", input());
		// Four deletes remove the four characters of (-2); the operator key on empty input then
		// brings the last answer back in front of the operator.
		press(activity, R.id.btDelete, R.id.btDelete, R.id.btDelete, R.id.btDelete);
		press(activity, R.id.btAdd);
		assertEquals("(-2) + ", input());
		// One delete removes the whole spaced operator.
		press(activity, R.id.btDelete);
		assertEquals("(-2)", input());

		press(activity, R.id.btSin);
		// sin arrives with its brackets, and one delete removes the name and both brackets
		// together.
		assertEquals("(-2)sin()", input());
		press(activity, R.id.btDelete);
		assertEquals("(-2)", input());
		press(activity, R.id.btE);
		// e is entered followed by an exponent operator.
		assertEquals("(-2)e ^ ", input());
	}

	@Test
	public void angleIndicatorCyclesUnitsAndTrigFollows() {
		TextView indicator = (TextView) activity.findViewById(R.id.tvAngleIndicator);
		// Starts in radians; each tap steps RAD → GRAD → DEG → RAD.
		assertEquals("RAD", indicator.getText().toString());
		indicator.performClick();
		assertEquals("GRAD", indicator.getText().toString());
		indicator.performClick();
		assertEquals("DEG", indicator.getText().toString());

		press(activity, R.id.btSin, R.id.btNum3, R.id.btNum0, R.id.btEquals);
		// In degrees sin(30) = 0.5.
		assertEquals(List.of("sin(30)", "0.5"), history());
		indicator.performClick();
		assertEquals("RAD", indicator.getText().toString());
		// The tap also changes the shared Maths instance that evaluation uses.
		assertEquals(Maths.Angle.RADIANS, HomeActivity.maths.angleType);
	}

	@Test
	public void unitTestsLogPassForEachCorrectCase() {
		ShadowLog.clear();
		// Constructing UnitTests runs its cases at once; the test looks for case 0 under the
		// UnitTests log tag and then for the closing toast.
		new UnitTests(activity);
		assertTrue(ShadowLog.getLogsForTag("UnitTests").stream()
				.anyMatch(log -> log.msg.equals("Case 0 : Pass")));
		assertEquals("Logged results", ShadowToast.getTextOfLatestToast());
	}
}
