package com.garrarix.graphical;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class that creates the fragment for inputing and selecting
 * functions for graphing.
 * 
 */
public class FunctionsFragment extends SherlockFragment implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener,
AbsListView.MultiChoiceModeListener, HomeActivity.FragmentCommunicator {
	public static final int MENU_GRAPH = 1;
	// Member variables
	EquationAdapter adapter;
	RelativeLayout layout;
	// Keyboard variables
	RelativeLayout keyboard;
	Button sin, cos, tan, parenOpen, parenClose, log, ln, e, exponent, equals,
	squareRoot, constants, num0, num1, num2, num3, num4, num5, num6,
	num7, num8, num9, decimal, add, subtract, multiply, divide, answerVariable;
	ImageButton delete;
	Button functionType;
	NumberFormat numberFormat = DecimalFormat.getInstance();
	Typeface equationFace = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
	EditText functionInput; // Displays user's input in traditional mathematical format

	PreferencesHelper prefHelper;
	ArrayList<Equation> equationArray = new ArrayList<Equation>(); // Stores the created functions
	ListView equationList; // Displays the created functions
	TextView empty, popUp;

	Maths maths; // Used to parse input functions

	/**
	 * Vibration length in milliseconds.
	 */
	private final int RUMBLE_TIME = 5;
	Vibrator rumble;
	int ghostParentheses = 0; // Used to track parentheses in user's input as to simplify entering them
	MenuItem confirmItem;
	boolean longClickDelete = false;
	long timeOfDelete;
	Context context; // The context of the activity this fragment exists in
	FragmentManager fragmentMan;
	FunctionsDBAdapter functionsDBAdapter;
	int itemsSelected = 0; // Counts how many functions are selected for deletion
	private boolean populatedListFromDatabase = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Adapter that allows for saving values to a database
		functionsDBAdapter = new FunctionsDBAdapter(context);

		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 * Called before onCreate(), it gives the fragment the activity it belongs to, which
	 * in this case is HomeActivity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
		((HomeActivity)context).fragmentCommunicator = this;
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 * Create and display the fragment, and set up listeners for the elements on it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No container means the fragment has no place in the layout, so no view is built.
		if (container == null) return null;
		fragmentMan = getFragmentManager();
		RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.function_input, container, false);
		initLayout(v);
		//Initialise Member Variables
		prefHelper = HomeActivity.prefHelper;
		maths = HomeActivity.maths;
		// The fields outlive the view, so onCreateView can run again with equationArray already
		// filled. Loading a second time would list every function twice.
		if (!populatedListFromDatabase){
			repopulateListFromDatabase();
			populatedListFromDatabase = true;
		}

		return v;
	}

	public void initLayout(View v){
		//Input Keyboard Variables
		sin = (Button) v.findViewById(R.id.btSin);
		cos = (Button) v.findViewById(R.id.btCos);
		tan = (Button) v.findViewById(R.id.btTan);
		parenOpen = (Button) v.findViewById(R.id.btParenOpen);
		parenClose = (Button) v.findViewById(R.id.btParenClose);
		log = (Button) v.findViewById(R.id.btLog);
		ln = (Button) v.findViewById(R.id.btLn);
		e = (Button) v.findViewById(R.id.btE);
		exponent = (Button) v.findViewById(R.id.btExponent);
		squareRoot = (Button) v.findViewById(R.id.btSquareRoot);
		constants = (Button) v.findViewById(R.id.btConstant);
		num0 = (Button) v.findViewById(R.id.btNum0);
		num1 = (Button) v.findViewById(R.id.btNum1);
		num2 = (Button) v.findViewById(R.id.btNum2);
		num3 = (Button) v.findViewById(R.id.btNum3);
		num4 = (Button) v.findViewById(R.id.btNum4);
		num5 = (Button) v.findViewById(R.id.btNum5);
		num6 = (Button) v.findViewById(R.id.btNum6);
		num7 = (Button) v.findViewById(R.id.btNum7);
		num8 = (Button) v.findViewById(R.id.btNum8);
		num9 = (Button) v.findViewById(R.id.btNum9);
		decimal = (Button) v.findViewById(R.id.btDecimal);
		add = (Button) v.findViewById(R.id.btAdd);
		subtract = (Button) v.findViewById(R.id.btSubtract);
		multiply = (Button) v.findViewById(R.id.btMultiply);
		divide = (Button) v.findViewById(R.id.btDivide);
		answerVariable = (Button) v.findViewById(R.id.btAnswerVariable);
		delete = (ImageButton) v.findViewById(R.id.btDelete);
		equals = (Button) v.findViewById(R.id.btEquals);

		//Function List Variables
		functionInput = (EditText) v.findViewById(R.id.etFunctionInput);
		equationList = (ListView) v.findViewById(R.id.lvEquations);
		empty = (TextView) v.findViewById(R.id.tvEmptyFunctions);
		functionType = (Button) v.findViewById(R.id.btFunctionType);

		//InitialiseElements
		answerVariable.setTypeface(equationFace);
		functionInput.setTypeface(equationFace);
		functionType.setTypeface(equationFace);
		functionInput.setInputType(InputType.TYPE_CLASS_TEXT);
		// Keeps the system keyboard hidden, since input comes from the on-screen button layout.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		keyboard = (RelativeLayout) v.findViewById(R.id.rlKeyboard);

		//Initialise listeners for all buttons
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
		sin.setOnLongClickListener(this);
		cos.setOnLongClickListener(this);
		tan.setOnLongClickListener(this);
		functionInput.setOnClickListener(this);

		//Vibrator used for key press feedback
		rumble = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		//Create the function list
		adapter = new EquationAdapter(getActivity(), equationArray,
				fragmentMan, functionsDBAdapter);
		equationList.setEmptyView(empty);
		equationList.setAdapter(adapter);
		equationList.setOnItemClickListener(this);
		equationList.setTextFilterEnabled(false);
		equationList.setMultiChoiceModeListener(this);
		// A long press on a list item starts the action mode handled by the
		// MultiChoiceModeListener methods here.
		equationList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		// The list scrolls to a newly added function only if it was already showing the bottom.
		equationList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragment#onCreateOptionsMenu(com.actionbarsherlock.view.Menu, com.actionbarsherlock.view.MenuInflater)
	 * Creates the options menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		inflater.inflate(R.menu.functions_fragment_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragment#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 * Defines expected behaviour when a user selects an item on the pop up menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_confirm) {
			Intent graph = new Intent(getActivity(), GraphingActivity.class);
			// With no functions at all, the activity is started with no extras.
			int numberOfFunctions = equationArray.size();
			if(numberOfFunctions > 0){
				//Find how many functions are enabled/checked
				int numberOfEnabledFunctions = 0;
				for(int i = 0; i < numberOfFunctions; i++){
					if(equationArray.get(i).getChecked()){
						numberOfEnabledFunctions++;
					}
				}
				// Arrays are sized to the checked functions only, and indexOfAddedFunctions packs
				// them. Example: with three functions where the first and third are checked, the
				// arrays have length 2 and the extras are "postfixFunctions0" and
				// "postfixFunctions1".
				long[] ids = new long[numberOfEnabledFunctions];
				int[] types = new int[numberOfEnabledFunctions];
				String[] infixFunctions = new String[numberOfEnabledFunctions];
				int[] colours = new int[numberOfEnabledFunctions];
				double[] lowerLimits = new double[numberOfEnabledFunctions];
				double[] upperLimits = new double[numberOfEnabledFunctions];


				//Add all of the functions individually to the intent
				int indexOfAddedFunctions = 0;
				for(int i = 0; i < numberOfFunctions; i++){
					Equation function = equationArray.get(i);
					if(function.getChecked()){
						// Each postfix goes in its own numbered extra, while the other values
						// share the packed arrays at the same index.
						graph.putExtra("postfixFunctions" + indexOfAddedFunctions, function.getPostfix());
						ids[indexOfAddedFunctions] = function.getId();
						types[indexOfAddedFunctions] = function.getType();
						infixFunctions[indexOfAddedFunctions] = function.getInfix();
						colours[indexOfAddedFunctions] = function.getHSVColour();
						lowerLimits[indexOfAddedFunctions] = function.getLowerLimit();
						upperLimits[indexOfAddedFunctions] = function.getUpperLimit();
						indexOfAddedFunctions++;
					}
				}
				graph.putExtra("ids", ids);
				graph.putExtra("types", types);
				graph.putExtra("infixFunctions", infixFunctions);
				graph.putExtra("colours", colours);
				graph.putExtra("lowerLimits", lowerLimits);
				graph.putExtra("upperLimits", upperLimits);
			}
			startActivity(graph);
		}
		return super.onOptionsItemSelected(item);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 * Used to make buttons responsive to user input by changing backgrounds when press.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.equals(functionInput)) {
			int inType = functionInput.getInputType(); // Backup the input type

			// With the input type cleared, the native touch handling can move the cursor without
			// bringing up the soft keyboard. The original type is put back right after.
			functionInput.setInputType(InputType.TYPE_NULL); // Disable soft input
			functionInput.onTouchEvent(event); // Call native handler
			functionInput.setInputType(inType); // Restore input type
			functionInput.setActivated(true);
			return true;
		} else {
			// Every branch for keyboard buttons returns false, so onClick and onLongClick still
			// fire. This method only adds vibration and the pressed state.
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				if(prefHelper.getVibrateKeys()){
					rumble.vibrate(RUMBLE_TIME);
				}
				view.setPressed(true);
				if(delete.isPressed()){
					return false;
				}
				else{
					return false;
				}
			} else if (action == MotionEvent.ACTION_MOVE) {
				view.setPressed(true);
			} else if (action == MotionEvent.ACTION_UP) {
				longClickDelete = false;
				if(!delete.isPressed()){
					timeOfDelete = 0;
				}
			} 
			if (!delete.isPressed()){
				longClickDelete = false;
			} else {
					return false;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 * The interaction between the buttons and the output screen.
	 * Depending on the button pressed, the corresponding letter/number
	 * is appended to the end of the input.
	 */
	@Override
	public void onClick(View view) {
		// Ghost closers are stripped before anything is appended and re-added at the end of the
		// method, so every button writes at the true end of the user's input.
		removeGhostParentheses();
		int id = view.getId();
		if (id == R.id.btNum0) {
			functionInput.append(getString(R.string.number0));
		} else if (id == R.id.btNum1) {
			functionInput.append(getString(R.string.number1));
		} else if (id == R.id.btNum2) {
			functionInput.append(getString(R.string.number2));
		} else if (id == R.id.btNum3) {
			functionInput.append(getString(R.string.number3));
		} else if (id == R.id.btNum4) {
			Log.d("Four", "Score");
			functionInput.append(getString(R.string.number4));
		} else if (id == R.id.btNum5) {
			functionInput.append(getString(R.string.number5));
		} else if (id == R.id.btNum6) {
			functionInput.append(getString(R.string.number6));
		} else if (id == R.id.btNum7) {
			functionInput.append(getString(R.string.number7));
		} else if (id == R.id.btNum8) {
			functionInput.append(getString(R.string.number8));
		} else if (id == R.id.btNum9) {
			functionInput.append(getString(R.string.number9));
		} else if (id == R.id.btDecimal) {
			functionInput.append(getString(R.string.decimal));
		} else if (id == R.id.btAdd) {
			// The padding spaces let the delete key remove a whole operator in one press.
			functionInput.append(" "+getString(R.string.add)+" ");
		} else if (id == R.id.btSubtract) {
			functionInput.append(" "+getString(R.string.subtract)+" ");
		} else if (id == R.id.btMultiply) {
			functionInput.append(" "+getString(R.string.multiply)+" ");
		} else if (id == R.id.btDivide) {
			functionInput.append(" "+getString(R.string.divide)+" ");
		} else if (id == R.id.btExponent) {
			functionInput.append(" "+getString(R.string.exponent)+" ");
		}
		else if (id == R.id.btDelete) {
			// A function name is 2 to 6 letters from a-w or y-z followed by "(", an "e ^ " power,
			// or the square root sign followed by "(". x is outside the letter range.
			String functions = "[a-wy-z]{2,6}\\(|e\\s\\^\\s|" + getString(R.string.func_square_root) + "\\(";
			// Operators are matched with the single spaces that the operator buttons add around
			// them.
			String operators = "\\s[" + getString(R.string.add) + "|" + getString(R.string.subtract) + "|"
								+ getString(R.string.multiply) + "|" + getString(R.string.divide) + "|" 
								+ getString (R.string.exponent) + "]\\s" ;
			Pattern pattern = Pattern.compile(functions + "|" + operators);
			Matcher regexMatcher = pattern.matcher(functionInput.getText());
			String stringToDelete = "";
			int endPosition = 0;
			// Keeps only the last match in the text.
			while(regexMatcher.find()){
				if(regexMatcher.group().length() != 0){
					stringToDelete = regexMatcher.group();
					endPosition = regexMatcher.end();
				}
			}
			int inputLength = functionInput.getText().length();
			// A function or operator at the end of the input is deleted as a whole
			if(stringToDelete.length() != 0 && endPosition == inputLength){
				for (int i = 0; i < stringToDelete.length(); i++){
					functionInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				}
			} else {
					functionInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
			//Increment the cursor so that the new text goes to the correct place
			functionInput.setSelection(functionInput.length());
		} 
		else if (id == R.id.btSin) {
			functionInput.append(getString(R.string.func_sin) + getString(R.string.paren_open));
		} else if (id == R.id.btCos) {
			functionInput.append(getString(R.string.func_cos) + getString(R.string.paren_open));
		} else if (id == R.id.btTan) {
			functionInput.append(getString(R.string.func_tan) + getString(R.string.paren_open));
		} else if (id == R.id.btParenOpen) {
			functionInput.append(getString(R.string.paren_open));
		} else if (id == R.id.btParenClose) {
			functionInput.append(getString(R.string.paren_close));
		}else if (id == R.id.btLog) {
			functionInput.append(getString(R.string.func_log) + getString(R.string.paren_open));
		} else if (id == R.id.btLn) {
			functionInput.append(getString(R.string.func_ln) + getString(R.string.paren_open));
		} else if (id == R.id.btE) {
			// Written in the same space-padded form as the operators.
			functionInput.append(getString(R.string.func_e) + " " + getString(R.string.exponent) + " ");
		} else if (id == R.id.btExponent) {
			functionInput.append(getString(R.string.func_exponent).substring(1,2));
		} else if (id == R.id.btSquareRoot) {
			functionInput.append(getString(R.string.func_square_root) + getString(R.string.paren_open));
		} else if (id == R.id.btConstant) {
			if(prefHelper.getTauMode()){
				functionInput.append(getString(R.string.tau));
			} else{
				functionInput.append(getString(R.string.pi));
			}
		} else if (id == R.id.btEquals) {
			if(!functionInput.getText().toString().isEmpty()){
				// The ghost closers are appended as real text before parsing, so the parser sees
				// balanced parentheses.
				for(int i = 0; i < ghostParentheses; i++){
					functionInput.append(getString(R.string.paren_close));
				}
				Object[] postfix = maths.Parse(functionInput.getText().toString());
				// Parse reports failure as NaN in slot 0, with the message in slot 1.
				if(postfix[0].equals(Double.NaN)){
					Toast.makeText(getActivity().getApplicationContext(), postfix[1].toString(), Toast.LENGTH_SHORT).show();
				} else {
					if(isValidEquation(postfix)){
						boolean checked = true;					// Functions are always enabled when created
						int type = 0;
						//Stand in limits
						Equation equation = new Equation(checked, 
								type,
								functionInput.getText().toString(),
								postfix,
								null, // The colour is generated below
								0.0,
								0.0
								);
						//Allow the equation to generate its own colour
						equation.setColour(generateFunctionColour());
						// The database row id is stored on the equation so later deletes and
						// colour updates can address that row.
						functionsDBAdapter.open();
						long rowID = functionsDBAdapter.addFunction(equation); //Add it to the database
						functionsDBAdapter.close();
						equation.setId(rowID);
						Log.d("Functions", "Adding row with ID "+rowID);
						equationArray.add(equation);
						adapter.notifyDataSetChanged();
						// Scrolls so the newly added function is visible.
						equationList.smoothScrollToPosition(adapter.getCount());
						functionInput.setText("");
						ghostParentheses = 0; // Reset the number of remaining parentheses
					}
				}
				// After a failed parse this strips the closers that were appended above, so they
				// show as ghosts again. After a successful add the text is empty and
				// ghostParentheses is 0, so nothing is removed.
				removeGhostParentheses();
			}

		} else if (id == R.id.btAnswerVariable) {
			functionInput.append(getString(R.string.variable));
		} else if(id == R.id.etFunctionInput){
			functionInput.requestFocus();
			keyboard.setVisibility(View.VISIBLE);
		}
		setGhostParentheses();
		// The cursor goes just before the ghost closers. Example: "sin(x)" with one ghost gives 6
		// - 1 = 5, right after the x.
		functionInput.setSelection(functionInput.getText().toString().length() - ghostParentheses);
	}

	/**
	 *This method takes a function's postfix stack and returns whether it
	 *evaluates to a defined value for at least one of a set of test values.
	 * @param postfix - the postfix of the equation being evaluated.
	 * @return true if the equation is defined for one of the test values
	 */
	private boolean isValidEquation(Object[] postfix) {
		//Start by having five different values to test
		double [] testValues = {4, Double.MIN_VALUE, -0.065, 3004294239d, Math.random()};
		// Prepare an error message
		String errorMessage = getString(R.string.error_generic);
		for(int i = 0; i < testValues.length; i++){
			Object[] evaluated = maths.evaluate(postfix, testValues[i]);
			if(!evaluated[0].equals(Double.NaN)){
				Log.d("Tester", testValues[i]+" passed!");
				return true;
			}
			//Keep the reason of the latest failure to show to the user
			errorMessage = evaluated[1].toString();
			Log.d("Tester", testValues[i]+" failed, "+evaluated[1].toString());
		}
		// Reached only when every test value fails. The toast shows the reason from the last one
		// tried.
		Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Created to recreate saved functions, just looks at the input, parses this
	 * into a postfix stack and recreates the function.
	 */
	private void repopulateListFromDatabase(){
		functionsDBAdapter.open();
		ArrayList<Object[]> recievedFunctions = functionsDBAdapter.getAllFunctions(0);
		functionsDBAdapter.close();
		for(int i = 0; i < recievedFunctions.size(); i++){
			Object[] recievedFunction = recievedFunctions.get(i);
			Log.d("Repopulater", "Readding row with id "+recievedFunction[0]);
			// Rows are arrays of id (Long), checked (Integer, nonzero means true), type, infix,
			// hue, variety, lower bound and upper bound, in that order.
			String infix = (String) recievedFunction[3];
			if(maths == null){
				Log.d("Functions Fragment", "Second crash! Recieved "+recievedFunctions.size()+" functions");
			}
			// The postfix is rebuilt from the stored infix rather than read back. A row that fails
			// to parse is left out of the list but stays in the database.
			Object[] postfix = maths.Parse(infix);
			if(postfix[0].equals(Double.NaN)){
				Toast.makeText(context, getResources().getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
				Toast.makeText(context, "Evaluation faliure, infix was "+infix, Toast.LENGTH_SHORT).show();
			} else {
				Boolean checked = !((Integer) recievedFunction[1]).equals(0);
				Integer type = (Integer) recievedFunction[2];
				Log.d("Cursor data", "Table row data: ID "+recievedFunction[0].toString()+", checked "+recievedFunction[1].toString()+", type "+recievedFunction[2].toString()+", infix "+recievedFunction[3].toString()+", hue "+recievedFunction[4].toString()+", var "+recievedFunction[5].toString()+", lower bound "+recievedFunction[6].toString()+", upper bound "+recievedFunction[7].toString());
				int[] colourArray = {(Integer) recievedFunction[4], (Integer) recievedFunction[5] };
				Double lowerBound = (Double) recievedFunction[6];
				Double upperBound = (Double) recievedFunction[7];
				Equation equation = new Equation(checked, type, infix, postfix, colourArray, lowerBound, upperBound);
				equation.setId((Long)recievedFunction[0]);
				equationArray.add(equation); //Add it to the list ready to display
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Looks at the input the user gives and appends close parentheses where they should
	 */
	private void setGhostParentheses() {
		// Counts the open characters minus the close characters in the whole input. Example:
		// "sin(cos(x" gives 2 and shows "sin(cos(x))" with the last two characters in light grey.
		String input = functionInput.getText().toString();
		ghostParentheses = 0;
		for(int i = 0; i < input.length(); i++){
			if(Character.toString(input.charAt(i)).equals(getString(R.string.paren_open))){
				ghostParentheses++;
			} else if(Character.toString(input.charAt(i)).equals(getString(R.string.paren_close))){
				ghostParentheses--;
			}
		}
		// Extra closing parentheses would make the count negative. Clamping to 0 keeps the span
		// start and the later substring inside the text.
		if(ghostParentheses < 0){
			ghostParentheses = 0;
		}
		functionInput.setSelection(functionInput.length());
		for(int i = 0; i < ghostParentheses; i++){
			functionInput.append(getString(R.string.paren_close));
		}
		SpannableString colouredText = new SpannableString(functionInput.getText());
		// The grey span covers exactly the appended closers, from length - ghostParentheses to the
		// end.
		colouredText.setSpan(new ForegroundColorSpan(Color.LTGRAY), colouredText.length() - ghostParentheses, colouredText.length(), 0);
		functionInput.setText(colouredText, TextView.BufferType.SPANNABLE);
	}

	private void removeGhostParentheses(){
		// Drops the trailing light-grey closers that setGhostParentheses appended, so new text
		// lands before them. Example: "sin(x)" with ghostParentheses 1 becomes "sin(x". It only
		// works while ghostParentheses still equals the number of closers at the end of the text.
		functionInput.setText(functionInput.getText().toString().subSequence(0, functionInput.length() - ghostParentheses));
		functionInput.setSelection(functionInput.length());
	}

	private int[] generateFunctionColour() {
		// Math.random() is below 1, so hue is 0 to 7 and variety is 0 to 4.
		int hue = (int) (Math.random() * 8);
		int variety = (int) (Math.random() * 5);
		Log.d("COLOURS", "Hue is "+hue+", variety is "+variety);
		return new int[] { hue, variety };
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 * Allows for long-clicking on some buttons to print the inverse function
	 * of those buttons - i.e. for sin inverse: arcsin
	 */
	@Override
	public boolean onLongClick(View view) {
		// Returning true consumes the long press, so onClick does not also append the plain
		// function.
		removeGhostParentheses();
		int id = view.getId();
		if (id == R.id.btSin) {
			functionInput.append(getString(R.string.func_arcsin) + getString(R.string.paren_open));
		} else if (id == R.id.btCos) {
			functionInput.append(getString(R.string.func_arccos) + getString(R.string.paren_open));
		} else if (id == R.id.btTan) {
			functionInput.append(getString(R.string.func_arctan) + getString(R.string.paren_open));
		}
		setGhostParentheses();
		return true;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 * Allows for clicking on a list item. Presently does nothing, however.
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		//Currently just a place holder
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {
		if(item.getItemId() == R.id.menu_delete){
			// Positions index equationArray directly, because the adapter is built on that same
			// list.
			SparseBooleanArray positions = equationList.getCheckedItemPositions();

			//Delete in reverse order so that removing an item doesn't shift the positions still to be checked
			for(int i = adapter.getCount()-1; i >= 0; i--){
				if(positions.get(i)){
					Log.d("Functions List", "Position " + i + " to be deleted");
					// The database is opened and closed around each single delete.
					functionsDBAdapter.open();
					functionsDBAdapter.deleteFunction(equationArray.get(i).getId());
					functionsDBAdapter.close();
					equationArray.remove(i);
				}
			}
			adapter.notifyDataSetChanged();
			mode.finish();
			return false;
		}
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
		mode.getMenuInflater().inflate(R.menu.functions_fragment_context_menu, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clears the count so the next selection title starts from zero.
		itemsSelected = 0;
		adapter.clearSelection();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
		// false tells the framework the menu was not changed.
		return false;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		if(checked){
			itemsSelected++;
			adapter.setNewSelection(position, checked);
		} else {
			itemsSelected--;
			adapter.removeSelection(position);
		}
		// The title follows itemsSelected, which onDestroyActionMode resets.
		mode.setTitle(itemsSelected + " selected");
	}

	/* (non-Javadoc)
	 * @see com.garrarix.graphical.HomeActivity.FragmentCommunicator#passItemColourToFragment(int, int[])
	 * Stores a newly chosen colour for the function at the given position.
	 */
	@Override
	public void passItemColourToFragment(int pos, int[] array) {
		// pos is an index into equationArray. The matching database row is updated through the
		// equation's stored id.
		equationArray.get(pos).setColour(array);
		adapter.notifyDataSetChanged();
		functionsDBAdapter.open();
		functionsDBAdapter.updateFunction(equationArray.get(pos));
		functionsDBAdapter.close();
	}
}
