/*
 * Checks the Maths parser and evaluator against expressions with known answers. The constructor
 * runs everything. It fills two parallel lists of expressions and expected values, evaluates each
 * one, collects pass or fail lines, logs them and shows a toast.
 */
package com.garrarix.graphical;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

//Tests the Maths class to ensure it works correctly.
public class UnitTests {

	Maths maths;

	// Run the tests.
	public UnitTests(Context c){
		maths = new Maths(c);
		ArrayList<String> score = mathsEvaluationTests(maths);
		outputScoreToLog(score, c);
	}

	// Evaluate equations in the Maths class.
	
	private ArrayList<String> mathsEvaluationTests(Maths maths){
		// Entry i of testCases pairs with entry i of answers, so both lists must grow together.
		ArrayList<String> testCases = new ArrayList<String>();
		ArrayList<Double> answers = new ArrayList<Double>();
		testCases.add("2 + 2"); answers.add(4d);
		testCases.add("5.2 × 3"); answers.add(15.6d);
		testCases.add("8 + 5 × 3 − 4"); answers.add(19d);
		// Expects −4, so the exponent binds tighter than the leading minus.
		testCases.add("−2^2"); answers.add(-4d);
		testCases.add("(−2)^2"); answers.add(4d);
		
		testCases.add("−4 + 3"); answers.add(-1d);
		testCases.add("−5 + 10"); answers.add(5d);
		// Expects −3, so repeated signs collapse: 2 − 5 = −3.
		testCases.add("++2−−−5"); answers.add(-3d);
		// In radians, sin(−π÷2) is −1, so the result is −1 − 6 = −7.
		testCases.add("sin(−π÷2)−6"); answers.add(-7d);
		testCases.add("−cos(π)"); answers.add(1d);
		testCases.add("tan(−π÷4)"); answers.add(-1d);
		
		testCases.add("(5)(5)"); answers.add(25d);
		testCases.add("sin(30)"); answers.add(0.5d);
		testCases.add("sin(cos(5))"); answers.add(0.01738600147d);
		testCases.add("(sin(60))^2+(cos(60))^2"); answers.add(1d);
		// In degrees, sin(225) + cos(225) = −0.7071 − 0.7071 ≈ −1.414213562.
		testCases.add("sin(15^2)+cos(15^2)"); answers.add(-1.414213562);
		testCases.add("sin(15)^2+cos(15)^2"); answers.add(1d);
		
		ArrayList<String> results = new ArrayList<String>();
		// The first twelve cases, indices 0 to 11, are evaluated in radians.
		maths.setAngleType(Maths.Angle.RADIANS);
		
		for (int i=0; i<testCases.size(); i++){
			// From case 12 ("sin(30)") onward, degrees are used, so sin(30) gives 0.5.
			if (i==12) maths.setAngleType(Maths.Angle.DEGREES);
			Object[] parsed = maths.Parse(testCases.get(i));
			// A String in the first slot means the parse failed, so the error is logged and the
			// case is left out of the results.
			if (parsed[0] instanceof String){
				Log.d("Unit Tests", "Case " + i +" : " + parsed[0]);
				continue;
			}
			Object[] evaluated = maths.evaluate(parsed, 0.0);
			if (evaluated[0].equals(Double.NaN))
				Log.d("Unit Tests", "Case " + i + " : Fail, error " + parsed[1]);
			// The value is compared at the calculator's 8 places, so 5.2 × 3 matches 15.6.
			else if (maths.round((Double) evaluated[1], 8).equals(maths.round(answers.get(i), 8)))
				results.add("Case " + i +" : " + "Pass");
			else
				results.add("Case " + i + " : " + "Fail, " + testCases.get(i)
						+ " = " + String.valueOf(answers.get(i)) + ", returned " + evaluated[1]);
		}
		// Holds only the pass and fail lines; parse errors and NaN results go straight to the log.
		return results;
	}

	// Log the results of the tests.
	private void outputScoreToLog(ArrayList<String> score, Context context){
		// Results are logged under the class's simple name, "UnitTests".
		String tag = this.getClass().getSimpleName();
		for (int i=0; i<score.size(); i++)
			Log.d(tag, score.get(i));
		Toast.makeText(context, "Logged results", Toast.LENGTH_SHORT).show();
	}
}
