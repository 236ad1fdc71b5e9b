package com.garrarix.graphical;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalculatorFragment extends SherlockFragment implements
		View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {

	PreferencesHelper prefHelper;
	
	RelativeLayout layout;

	ImageButton delete;
	EditText calculationInput;
	ListView calculationList;
	TextView empty;
	Button sin, cos, tan, parenOpen, parenClose, log, ln, e, exponent,
			squareRoot, constants, num0, num1, num2, num3, num4, num5, num6,
			num7, num8, num9, decimal, add, subtract, multiply, divide,
			answerVariable, equals;
	TextView angleIndicator;
	RelativeLayout keyboard;
	Vibrator rumble;

	Maths maths;
	Context context;

	CalculationAdapter adapter;
	ArrayList<Calculation> calculationArray = new ArrayList<Calculation>();

	CalculationsDBAdapter calculationsDBAdapter;
	
	// The number of scaled pixels for each character (Used for font size and
	// TextView width)
	int sp = 1;
	
	private int timeOfDelete;
	private boolean longClickDelete;

	// Set to true when the calculation list has been repopulated with old
	// calculations from the database
	private boolean populatedListFromDatabase;

	// The number of parentheses that will be in the calculation input but
	// disappear again when backspace is pressed behind them
	private int ghostParentheses;
	
	// How long vibrations will last in milliseconds
	private static final long RUMBLE_TIME = 10;

	public CalculatorFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the context assigned in onAttach, which runs before onCreate; at this point it is
		// the activity.
		calculationsDBAdapter = new CalculationsDBAdapter(context);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Don't create a view when there is no container to put it in
		if (container == null) {
			return null;
		}
		setHasOptionsMenu(true);
		RelativeLayout calculatorView = (RelativeLayout) inflater.inflate(R.layout.calculator, container, false);
		// From here on, context is the application context rather than the activity, so the
		// vibrator service and later Toasts use it.
		context = getActivity().getApplicationContext();
		// These static fields must already be set by HomeActivity. initLayout reads prefHelper
		// through updateAngleIndicatorText, so they are assigned before it.
		maths = HomeActivity.maths;
		prefHelper = HomeActivity.prefHelper;
		initLayout(calculatorView);
		calculationList.setStackFromBottom(true);
		equals.setText(getString(R.string.equals));
		// With sp at 1 this is 25; the answer button below gets 13.
		equals.setTextSize(sp * 25);
		Typeface boldTypeface = Typeface.DEFAULT_BOLD;
		answerVariable.setText(getString(R.string.answer));
		answerVariable.setTextSize(sp * 13);
		answerVariable.setTypeface(boldTypeface);

		// Re-add the calculations from last time
		if (!populatedListFromDatabase) {
			// Needs the adapter created in initLayout.
			repopulateListFromDatabase();
			// Set after repopulating so that a later onCreateView on the same fragment instance
			// does not add the saved rows a second time.
			populatedListFromDatabase = true;
		}
		return calculatorView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.calculator_fragment_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The in-memory list and the database are both cleared. The adapter wraps calculationArray
		// itself, so it only needs a notification.
		case R.id.menu_clear_all_calculations:
			calculationArray.clear();
			adapter.notifyDataSetChanged();
			calculationsDBAdapter.open();
			calculationsDBAdapter.deleteAllCalculations();
			calculationsDBAdapter.close();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Each row is an Object[] with a Long id at [0], the infix text at [1] and the solution text
	 * at [2]. The postfix form is not read back, so each Calculation gets an empty three-element
	 * array.
	 */
	private void repopulateListFromDatabase() {
		calculationsDBAdapter.open();
		ArrayList<Object[]> recievedCalculations = calculationsDBAdapter
				.getAllCalculations(0);
		calculationsDBAdapter.close();
		Object[] recievedCalculation;
		for (int c = 0; c < recievedCalculations.size(); c++) {
			recievedCalculation = recievedCalculations.get(c);
			// Throws ClassCastException unless column 0 comes back as a Long.
			long id = (Long) recievedCalculation[0];
			Log.d("Repopulater", "Readding calculation with id " + recievedCalculation[0]);
			String infix = (String) recievedCalculation[1];
			String solution = (String) recievedCalculation[2];
			Calculation calculation = new Calculation(id, infix, new Object[3],
					solution);
			calculationArray.add(calculation);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Binds every view and listener. It must run before anything else touches these fields, and
	 * after context is set, since the vibrator is obtained through it.
	 */
	public void initLayout(View calculatorFragmentView) {
		sin = (Button) calculatorFragmentView.findViewById(R.id.btSin);
		cos = (Button) calculatorFragmentView.findViewById(R.id.btCos);
		tan = (Button) calculatorFragmentView.findViewById(R.id.btTan);
		parenOpen = (Button) calculatorFragmentView.findViewById(R.id.btParenOpen);
		parenClose = (Button) calculatorFragmentView.findViewById(R.id.btParenClose);
		log = (Button) calculatorFragmentView.findViewById(R.id.btLog);
		ln = (Button) calculatorFragmentView.findViewById(R.id.btLn);
		e = (Button) calculatorFragmentView.findViewById(R.id.btE);
		exponent = (Button) calculatorFragmentView.findViewById(R.id.btExponent);
		squareRoot = (Button) calculatorFragmentView.findViewById(R.id.btSquareRoot);
		constants = (Button) calculatorFragmentView.findViewById(R.id.btConstant);
		num0 = (Button) calculatorFragmentView.findViewById(R.id.btNum0);
		num1 = (Button) calculatorFragmentView.findViewById(R.id.btNum1);
		num2 = (Button) calculatorFragmentView.findViewById(R.id.btNum2);
		num3 = (Button) calculatorFragmentView.findViewById(R.id.btNum3);
		num4 = (Button) calculatorFragmentView.findViewById(R.id.btNum4);
		num5 = (Button) calculatorFragmentView.findViewById(R.id.btNum5);
		num6 = (Button) calculatorFragmentView.findViewById(R.id.btNum6);
		num7 = (Button) calculatorFragmentView.findViewById(R.id.btNum7);
		num8 = (Button) calculatorFragmentView.findViewById(R.id.btNum8);
		num9 = (Button) calculatorFragmentView.findViewById(R.id.btNum9);
		decimal = (Button) calculatorFragmentView.findViewById(R.id.btDecimal);
		add = (Button) calculatorFragmentView.findViewById(R.id.btAdd);
		subtract = (Button) calculatorFragmentView.findViewById(R.id.btSubtract);
		multiply = (Button) calculatorFragmentView.findViewById(R.id.btMultiply);
		divide = (Button) calculatorFragmentView.findViewById(R.id.btDivide);
		answerVariable = (Button) calculatorFragmentView.findViewById(R.id.btAnswerVariable);
		delete = (ImageButton) calculatorFragmentView.findViewById(R.id.btDelete);
		equals = (Button) calculatorFragmentView.findViewById(R.id.btEquals);
		calculationInput = (EditText) calculatorFragmentView.findViewById(R.id.etCalculationInput);
		calculationList = (ListView) calculatorFragmentView.findViewById(R.id.lvCalculations);
		empty = (TextView) calculatorFragmentView.findViewById(R.id.tvEmptyCalculations);
		angleIndicator = (TextView) calculatorFragmentView.findViewById(R.id.tvAngleIndicator);

		// Digits come from the on-screen keyboard, so the system keyboard is kept hidden.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Set up on-screen keyboard
		keyboard = (RelativeLayout) calculatorFragmentView.findViewById(R.id.rlKeyboard);

		// Set the touch listeners to recognise touches (This needs to happen
		// after the layout is loaded)
		sin.setOnTouchListener(this);
		cos.setOnTouchListener(this);
		tan.setOnTouchListener(this);
		parenOpen.setOnTouchListener(this);
		parenClose.setOnTouchListener(this);
		log.setOnTouchListener(this);
		ln.setOnTouchListener(this);
		e.setOnTouchListener(this);
		exponent.setOnTouchListener(this);
		squareRoot.setOnTouchListener(this);
		constants.setOnTouchListener(this);
		num0.setOnTouchListener(this);
		num1.setOnTouchListener(this);
		num2.setOnTouchListener(this);
		num3.setOnTouchListener(this);
		num4.setOnTouchListener(this);
		num5.setOnTouchListener(this);
		num6.setOnTouchListener(this);
		num7.setOnTouchListener(this);
		num8.setOnTouchListener(this);
		num9.setOnTouchListener(this);
		decimal.setOnTouchListener(this);
		add.setOnTouchListener(this);
		subtract.setOnTouchListener(this);
		multiply.setOnTouchListener(this);
		divide.setOnTouchListener(this);
		answerVariable.setOnTouchListener(this);
		delete.setOnTouchListener(this);
		equals.setOnTouchListener(this);

		// Set the click listeners on the numbers/operators to append them to
		// the input (This needs to happen after the layout is loaded)
		sin.setOnClickListener(this);
		cos.setOnClickListener(this);
		tan.setOnClickListener(this);
		parenOpen.setOnClickListener(this);
		parenClose.setOnClickListener(this);
		log.setOnClickListener(this);
		ln.setOnClickListener(this);
		e.setOnClickListener(this);
		exponent.setOnClickListener(this);
		squareRoot.setOnClickListener(this);
		constants.setOnClickListener(this);
		num0.setOnClickListener(this);
		num1.setOnClickListener(this);
		num2.setOnClickListener(this);
		num3.setOnClickListener(this);
		num4.setOnClickListener(this);
		num5.setOnClickListener(this);
		num6.setOnClickListener(this);
		num7.setOnClickListener(this);
		num8.setOnClickListener(this);
		num9.setOnClickListener(this);
		decimal.setOnClickListener(this);
		add.setOnClickListener(this);
		subtract.setOnClickListener(this);
		multiply.setOnClickListener(this);
		divide.setOnClickListener(this);
		answerVariable.setOnClickListener(this);
		delete.setOnClickListener(this);
		equals.setOnClickListener(this);

		// Set the long click listeners for the inverse trig functions
		sin.setOnLongClickListener(this);
		cos.setOnLongClickListener(this);
		tan.setOnLongClickListener(this);

		// Tell calculationList to always scroll to bottom
		calculationList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// Set the keyboard to appear upon touching calculationInput
		calculationInput.setOnClickListener(this);
		
		// Set up onClickListener for the angleIndicator
		angleIndicator.setOnClickListener(this);
		
		// Set up the rumble service
		rumble = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);

		// Create a custom adapter that the list will get its views from
		adapter = new CalculationAdapter(getActivity(), calculationArray);

		// Set the empty list name, and set the list to the custom adapter
		calculationList.setEmptyView(empty);
		calculationList.setAdapter(adapter);
		calculationList.setTextFilterEnabled(false);
		// Set the angleIndicator text
		updateAngleIndicatorText();
	}

	@Override
	public void onAttach(Activity activity) {
		// onCreate() needs a context before the view is created
		super.onAttach(activity);
		// This activity context is replaced by the application context in onCreateView.
		context = getActivity();
	}

	/**
	 * 0 is degrees, 1 radians and 2 gradients. Any other value leaves the text unchanged.
	 */
	public void updateAngleIndicatorText() {
		switch (prefHelper.getAngleType()) {
		case 0:
			angleIndicator.setText(R.string.degrees);
			break;
		case 1:
			angleIndicator.setText(R.string.radians);
			break;
		case 2:
			angleIndicator.setText(R.string.gradients);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean motionEventHandled = true;
		// Don't open the on-screen keyboard and don't vibrate the device if
		// calculationInput is touched
		if (v.equals(calculationInput)) {
			// Clearing the input type while the EditText handles the touch keeps the system
			// keyboard from opening. The original type is restored right after.
			int inputType = calculationInput.getInputType();
			calculationInput.setInputType(InputType.TYPE_NULL);
			calculationInput.onTouchEvent(event);
			calculationInput.setInputType(inputType);
		} else {
			// Assume that MotionEvent.ACTION_HOVER_ENTER will never be used (It
			// either has the same function as ACTION_DOWN or it uses multi-touch)
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				// Vibrate the device if vibrate is set to true in preferences
				if (prefHelper.getVibrateKeys()) {
					rumble.vibrate(RUMBLE_TIME);
				}
				// Sets the touched button to pressed
				v.setPressed(true);
			} else {
				if (action == MotionEvent.ACTION_MOVE) {
					// Keeps the button shown as pressed while the finger moves on it.
					v.setPressed(true);
				} else if (action == MotionEvent.ACTION_UP) {
					longClickDelete = false;
					if (!delete.isPressed()) {
						timeOfDelete = 0;
					}
				}
				if (!delete.isPressed()) {
					longClickDelete = false;
				}
			}
			// Returning false lets the framework go on to dispatch the click and long-click
			// handlers. Returning true would swallow every button press.
			motionEventHandled = false;
		}
		return motionEventHandled;
	}

	// Appends the String values of each button in ascending order for use in
	// calculations
	@Override
	public void onClick(View v) {
		// Remove ghost parentheses (these will be blindly readded later in a
		// for loop)
		removeGhostParentheses();
		if (v.getId() == R.id.btNum0) {
			calculationInput.append(getString(R.string.number0));
		} else if (v.getId() == R.id.btNum1) {
			calculationInput.append(getString(R.string.number1));
		} else if (v.getId() == R.id.btNum2) {
			calculationInput.append(getString(R.string.number2));
		} else if (v.getId() == R.id.btNum3) {
			calculationInput.append(getString(R.string.number3));
		} else if (v.getId() == R.id.btNum4) {
			calculationInput.append(getString(R.string.number4));
		} else if (v.getId() == R.id.btNum5) {
			calculationInput.append(getString(R.string.number5));
		} else if (v.getId() == R.id.btNum6) {
			calculationInput.append(getString(R.string.number6));
		} else if (v.getId() == R.id.btNum7) {
			calculationInput.append(getString(R.string.number7));
		} else if (v.getId() == R.id.btNum8) {
			calculationInput.append(getString(R.string.number8));
		} else if (v.getId() == R.id.btNum9) {
			calculationInput.append(getString(R.string.number9));
		} else if (v.getId() == R.id.btDecimal) {
			calculationInput.append(getString(R.string.decimal));
		} else if (v.getId() == R.id.btAdd) {
			// If the input box is empty, but there is a solution to append to
			// the input box, append it
			if (calculationInput.getText().length() == 0 && adapter.getCount() > 0) {
				// The last row in the list is taken as the previous answer. It is wrapped in
				// parentheses so that a negative answer such as -3 becomes "(-3) + ". An infinite
				// answer is not inserted, and the operator starts the input on its own.
				String lastSolution = calculationArray.get(adapter.getCount() - 1).getSolution();
				if (!lastSolution.equals(getString(R.string.infinity))) {
					calculationInput.append(getString(R.string.paren_open)
							+ calculationArray.get(adapter.getCount() - 1).getSolution()
							+ getString(R.string.paren_close));
				}
			}
			// Operators are padded with spaces; the delete pattern relies on this to remove " + "
			// in one press.
			calculationInput.append(" " + getString(R.string.add) + " ");
		} else if (v.getId() == R.id.btSubtract) {
			// If the input box is empty, but there is a solution to append to
			// the input box, append it
			if (calculationInput.getText().length() == 0 && adapter.getCount() > 0) {
				String lastSolution = calculationArray.get(adapter.getCount() - 1).getSolution();
				if (!lastSolution.equals(getString(R.string.infinity))) {
					calculationInput.append(getString(R.string.paren_open)
							+ calculationArray.get(adapter.getCount() - 1).getSolution()
							+ getString(R.string.paren_close));
				}
			}
			calculationInput.append(" " + getString(R.string.subtract) + " ");
		} else if (v.getId() == R.id.btMultiply) {
			// If the input box is empty, but there is a solution to append to
			// the input box, append it
			if (calculationInput.getText().length() == 0 && adapter.getCount() > 0) {
				String lastSolution = calculationArray.get(adapter.getCount() - 1).getSolution();
				if (!lastSolution.equals(getString(R.string.infinity))) {
					calculationInput.append(getString(R.string.paren_open)
							+ calculationArray.get(adapter.getCount() - 1).getSolution()
							+ getString(R.string.paren_close));
				}
			}
			calculationInput.append(" " + getString(R.string.multiply) + " ");
		} else if (v.getId() == R.id.btDivide) {
			// If the input box is empty, but there is a solution to append to
			// the input box, append it
			if (calculationInput.getText().length() == 0 && adapter.getCount() > 0) {
				String lastSolution = calculationArray.get(adapter.getCount() - 1).getSolution();
				if (!lastSolution.equals(getString(R.string.infinity))) {
					calculationInput.append(getString(R.string.paren_open)
							+ calculationArray.get(adapter.getCount() - 1).getSolution()
							+ getString(R.string.paren_close));
				}
			}
			calculationInput.append(" " + getString(R.string.divide) + " ");
		} else if (v.getId() == R.id.btExponent) {
			// If the input box is empty, but there is a solution to append to
			// the input box, append it
			if (calculationInput.getText().length() == 0 && adapter.getCount() > 0) {
				String lastSolution = calculationArray.get(adapter.getCount() - 1).getSolution();
				if (!lastSolution.equals(getString(R.string.infinity))) {
					calculationInput.append(getString(R.string.paren_open)
							+ calculationArray.get(adapter.getCount() - 1).getSolution()
							+ getString(R.string.paren_close));
				}
			}
			calculationInput.append(" " + getString(R.string.exponent) + " ");
		} else if (v.getId() == R.id.btDelete) {
			// Delete a function or operation if it is in the way
			String functions = "[a-wy-z]{2,6}\\(|e\\s\\^\\s|"
					+ getString(R.string.func_square_root) + "\\(";
			// A space, one operator character, then a space, which is the padding the operator
			// buttons append.
			String operators = "\\s[" + getString(R.string.add) + "|"
					+ getString(R.string.subtract) + "|"
					+ getString(R.string.multiply) + "|"
					+ getString(R.string.divide) + "|"
					+ getString(R.string.exponent) + "]\\s";
			Pattern pattern = Pattern.compile(functions + "|" + operators);
			Matcher regexMatcher = pattern.matcher(calculationInput.getText());
			String lastMatched = "";
			int lastMatchedEnd = 0;
			// Only the last non-empty match matters, because only a match ending at the very end
			// of the input is removed whole.
			while (regexMatcher.find()) {
				if (regexMatcher.group().length() != 0) {
					lastMatched = regexMatcher.group();
					lastMatchedEnd = regexMatcher.end();
				}
			}
			int inputLength = calculationInput.getText().length();
			// For example, "2 + sin(" ends with "sin(", so four DEL events leave "2 + ". "12 + "
			// loses " + " in three events. Any other ending loses one character.
			if (lastMatched.length() != 0 && lastMatchedEnd == inputLength) {
				for (int c = 0; c < lastMatched.length(); c++) {
					// DEL deletes before the cursor, which removeGhostParentheses left at the end
					// of the text.
					calculationInput.dispatchKeyEvent(new KeyEvent(
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				}
			} else {
				calculationInput.dispatchKeyEvent(new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			}
			// Puts the cursor back at the end after the deletions.
			calculationInput.setSelection(calculationInput.length());
		} else if (v.getId() == R.id.btSin) {
			calculationInput.append(getString(R.string.func_sin)
					+ getString(R.string.paren_open));
		} else if (v.getId() == R.id.btCos) {
			calculationInput.append(getString(R.string.func_cos)
					+ getString(R.string.paren_open));
		} else if (v.getId() == R.id.btTan) {
			calculationInput.append(getString(R.string.func_tan)
					+ getString(R.string.paren_open));
		} else if (v.getId() == R.id.btParenOpen) {
			calculationInput.append(getString(R.string.paren_open));
		} else if (v.getId() == R.id.btParenClose) {
			calculationInput.append(getString(R.string.paren_close));
		} else if (v.getId() == R.id.btLog) {
			calculationInput.append(getString(R.string.func_log)
					+ getString(R.string.paren_open));
		} else if (v.getId() == R.id.btLn) {
			calculationInput.append(getString(R.string.func_ln)
					+ getString(R.string.paren_open));
		} else if (v.getId() == R.id.btE) {
			calculationInput.append(getString(R.string.func_e) + " " + getString(R.string.exponent) + " ");
		} else if (v.getId() == R.id.btExponent) {
			calculationInput.append(getString(R.string.func_exponent).substring(1, 2));
		} else if (v.getId() == R.id.btSquareRoot) {
			calculationInput.append(getString(R.string.func_square_root)
					+ getString(R.string.paren_open));
		} else if (v.getId() == R.id.btConstant) {
			// If tauMode is enabled, replace pi with tau
			if (prefHelper.getTauMode()) {
				calculationInput.append(getString(R.string.tau));
			} else {
				calculationInput.append(getString(R.string.pi));
			}
		} else if (v.getId() == R.id.btEquals) {
			// If the calculationInput text is empty, do nothing
			if (!calculationInput.getText().toString().equals("")) {
				// Append any leftover ghost parentheses
				for (int c = 0; c < ghostParentheses; c++) {
					calculationInput.append(getString(R.string.paren_close));
				}
				// Parse input into ArrayList for processing
				Object[] postfixArray = maths.Parse(calculationInput.getText()
						.toString());
				// If parsing resulted in an error, print error
				if (postfixArray[0].equals(Double.NaN)) {
					Toast.makeText(getActivity().getApplicationContext(),
							postfixArray[1].toString(), Toast.LENGTH_SHORT)
							.show();
					removeGhostParentheses();
				} else {
					// Calculate the solution to the parsed input
					Object[] solutionArray = maths.evaluate(postfixArray, 1.0);
					// If evaluating resulted in an error, print error
					if (solutionArray[0].equals(Double.NaN)) {
						Toast.makeText(context, solutionArray[1].toString(),
								Toast.LENGTH_SHORT).show();
						removeGhostParentheses();
					} else {
						String solutionText;
						// An infinite solution is shown as the infinity string
						// instead of being rounded
						if (Double.isInfinite((Double) solutionArray[1])) {
							solutionText = getString(R.string.infinity);
						}
						// If everything is ok, round the calculated answer and
						// create the solution text
						else {
							int roundTo = 8;
							solutionText = maths.round((Double) solutionArray[1], roundTo);	
						}
						// Create custom calculation object to be added to to
						// list
						Calculation completedCalculation = new Calculation(
								calculationArray.size(), calculationInput.getText().toString(),
								postfixArray, solutionText);
						calculationArray.add(completedCalculation);
						// Tell the adapter that the array has been changed
						adapter.notifyDataSetChanged();
						// Scroll list to last entry (new calculation)
						calculationList.smoothScrollToPosition(adapter.getCount());
						// Clear the input box for another input
						calculationInput.setText("");
						// The text is now empty, so the setGhostParentheses call at the end of
						// onClick also computes zero.
						ghostParentheses = 0;
						// Add the specific calculation to the database for
						// persistence between sessions
						calculationsDBAdapter.open();
						calculationsDBAdapter.addCalculation(completedCalculation);
						calculationsDBAdapter.close();
					}
				}
			}
		} else if (v.getId() == R.id.btAnswerVariable) {
			// If there is a previous solution, append it to the input box
			if (adapter.getCount() > 0) {
				String lastSolution = calculationArray.get(adapter.getCount() - 1).getSolution();
				if (!lastSolution.equals(getString(R.string.infinity))) {
					calculationInput.append(getString(R.string.paren_open)
							+ calculationArray.get(adapter.getCount() - 1).getSolution()
							+ getString(R.string.paren_close));
				}
			}
		} else if (v.getId() == R.id.etCalculationInput) {
			// Tapping the input brings back the on-screen keyboard.
			calculationInput.requestFocus();
			keyboard.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.tvAngleIndicator) {
			Log.d("Angle Indicator", "Touched");
			prefHelper.setAngleType(prefHelper.getAngleType() + 1, maths);
			updateAngleIndicatorText();
		}
		// Runs after every click, including ones that don't edit the text, so the grey closers
		// always match the current input.
		setGhostParentheses();
	}

	/**
	 * Counts opening minus closing parentheses, clamped at zero, and shows that many closers
	 * greyed at the end. For example, "log(sin(2" gives 2 and displays "log(sin(2))" with the last
	 * two characters grey. The character-by-character comparison only works while paren_open and
	 * paren_close are one character each.
	 */
	private void setGhostParentheses() {
		String userInput = calculationInput.getText().toString();
		ghostParentheses = 0;
		for (int c = 0; c < userInput.length(); c++) {
			if (Character.toString(userInput.charAt(c)).equals(getString(R.string.paren_open))) {
				ghostParentheses++;
			} else if (Character.toString(userInput.charAt(c)).equals(getString(R.string.paren_close))) {
				ghostParentheses--;
			}
		}
		if (ghostParentheses < 0) {
			ghostParentheses = 0;
		}
		calculationInput.setSelection(calculationInput.length());
		for (int c = 0; c < ghostParentheses; c++) {
			calculationInput.setText(calculationInput.getText() + getString(R.string.paren_close));
		}
		// Grey out the ghost parentheses at the end of the input
		Spannable colouredText = new SpannableString(calculationInput.getText());
		// With zero ghosts this is an empty span at the end, so nothing is greyed.
		colouredText.setSpan(new ForegroundColorSpan(Color.LTGRAY), colouredText.length()
				- ghostParentheses, colouredText.length(), 0);
		calculationInput.setText(colouredText, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Strips the last ghostParentheses characters, so the greyed closers must still be the tail of
	 * the text. The count is deliberately left as it is, because the equals branch reads it
	 * afterwards to append real closers. The count must not exceed the text length, or subSequence
	 * throws.
	 */
	private void removeGhostParentheses() {
		calculationInput.setText(calculationInput.getText().toString()
				.subSequence(0, calculationInput.length() - ghostParentheses));
		calculationInput.setSelection(calculationInput.length());
	}

	// Appends the inverse trig functions on long click
	@Override
	public boolean onLongClick(View v) {
		// Remove ghost parentheses (these will be blindly readded later in a
		// for loop)
		removeGhostParentheses();
		// Returning true stops the short click from also firing, so only the inverse function is
		// appended.
		if (v.getId() == R.id.btSin) {
			calculationInput.append(getString(R.string.func_arcsin)
					+ getString(R.string.paren_open));
		} else if (v.getId() == R.id.btCos) {
			calculationInput.append(getString(R.string.func_arccos)
					+ getString(R.string.paren_open));
		} else if (v.getId() == R.id.btTan) {
			calculationInput.append(getString(R.string.func_arctan)
					+ getString(R.string.paren_open));
		}
		setGhostParentheses();
		return true;
	}
}
