/*
 * Unit tests of Maths. Parse turns infix into postfix, and evaluate computes the postfix at a
 * given x. The calculate helper returns a number or the error message from either stage. This lets
 * precedence, signs, implicit products, domain and bracket errors, angle units and rounding be
 * checked in a single call each. Each test starts in radians.
 */
package com.garrarix.graphical;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MathsTest {

	private Maths maths;

	@Before
	public void createMaths() {
		maths = new Maths(RuntimeEnvironment.getApplication());
		maths.setAngleType(Maths.Angle.RADIANS);
	}

	/** The value of an expression at x, or the error message. */
	private Object calculate(String expression, double x) {
		Object[] postfix = maths.Parse(expression);
		// Parse reports failure with NaN in slot 0 and the message in slot 1. evaluate puts either
		// its value or its message in slot 1.
		if (postfix[0].equals(Double.NaN)) return postfix[1];
		Object[] result = maths.evaluate(postfix, x);
		return result[1];
	}

	private String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void precedenceAndAssociativity() {
		assertEquals(14.0, calculate("2 + 3 × 4", 0));
		// Left grouping: (9 − 4) − 2 = 3.
		assertEquals(3.0, calculate("9 − 4 − 2", 0));
		// Right grouping: 3 ^ 2 = 9, then 2 ^ 9 = 512; left grouping would give 64.
		assertEquals(512.0, calculate("2 ^ 3 ^ 2", 0));
		assertEquals(2.0, calculate("8 / 2 / 2", 0));
		assertEquals(Math.pow(Math.sin(2), 2), (Double) calculate("sin(x)^2", 2), 1e-12);
	}

	@Test
	public void unarySigns() {
		// The exponent binds tighter than the leading minus: −(2²) = −4.
		assertEquals(-4.0, calculate("−2^2", 0));
		assertEquals(4.0, calculate("(−2)^2", 0));
		assertEquals(-6.0, calculate("2 × −3", 0));
		// The sign runs reduce to 2 − 5 = −3.
		assertEquals(-3.0, calculate("++2−−−5", 0));
	}

	@Test
	public void implicitMultiplicationAndVariable() {
		// A number directly before a constant or bracket multiplies it.
		assertEquals(2 * Math.PI, calculate("2π", 0));
		assertEquals(25.0, calculate("(5)(5)", 0));
		assertEquals(12.0, calculate("3x", 4));
		assertEquals(2 * Math.PI, calculate("τ", 0));
		assertEquals(Math.E * Math.E, (Double) calculate("e ^ 2", 0), 1e-12);
	}

	@Test
	public void domainAndDivisionErrors() {
		assertEquals(text(R.string.error_divide_by_zero), calculate("1 ÷ 0", 0));
		assertEquals(text(R.string.error_square_root_negative), calculate("√(−1)", 0));
		assertEquals(text(R.string.error_log_non_positive), calculate("ln(0)", 0));
		assertEquals(text(R.string.error_log_non_positive), calculate("log(−5)", 0));
		assertEquals(text(R.string.error_out_of_arcsin_domain), calculate("arcsin(2)", 0));
		assertEquals(text(R.string.error_out_of_arccos_domain), calculate("arccos(−2)", 0));
		// A trailing operator has no right operand.
		assertEquals(text(R.string.error_incorrect_operator_usage), calculate("2 +", 0));
	}

	@Test
	public void bracketErrors() {
		assertEquals(text(R.string.error_mismatched_brackets), calculate("2)", 0));
		assertEquals(text(R.string.error_open_brackets), calculate("(2", 0));
		// A number with two decimal points.
		assertEquals(text(R.string.error_invalid_number), calculate("1.2.3", 0));
	}

	@Test
	public void anglesConvertToRadians() {
		maths.setAngleType(Maths.Angle.DEGREES);
		assertEquals(1.0, (Double) calculate("sin(90)", 0), 1e-12);
		// Inverse functions answer in the chosen unit: arcsin(1) = 90.
		assertEquals(90.0, (Double) calculate("arcsin(1)", 0), 1e-12);
		assertEquals(45.0, (Double) calculate("arctan(1)", 0), 1e-12);
		maths.setAngleType(Maths.Angle.GRADIENTS);
		// 100 gradians is a right angle.
		assertEquals(1.0, (Double) calculate("sin(100)", 0), 1e-12);
		assertEquals(100.0, (Double) calculate("arccos(0)", 0), 1e-12);
	}

	@Test
	public void roundTrimsTrailingZeros() {
		// Rounds to at most the given places and drops trailing zeros and a bare point: 3.0
		// becomes 3.
		assertEquals("2.5", maths.round(2.5, 3));
		assertEquals("3", maths.round(3.0, 2));
		assertEquals("0.333", maths.round(1.0 / 3, 3));
		assertEquals("-4", maths.round(-4.0, 8));
	}
}
