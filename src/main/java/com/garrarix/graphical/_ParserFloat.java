package com.garrarix.graphical;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.FloatMath;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Background task that turns an infix string into postfix (Float operands, pi/tau/variable
 * strings, Operators and Functions enums), evaluates it, and for graphing returns line segments as
 * a float[]. setContext must run first because every symbol comes from string resources.
 */
public class _ParserFloat extends AsyncTask<Float,Boolean,float[]> {
	
	/**
	 * ERROR is what operatorToEnum returns for any symbol it does not recognise, such as a
	 * bracket; evaluate's switch sends it to the unknown operator error.
	 */
	public enum Operators {
		SUBTRACT,
		ADD,
		MULTIPLY,
		DIVIDE,
		ERROR
	}
	
	/**
	 * Order matches functions[0] to functions[4]; functions[5] has no entry here, so
	 * operatorToEnum maps it to Operators.ERROR.
	 */
	public enum Functions {
 		SIN,
 		COS,
 		TAN,
 		LOG,
 		LN
	}
	
	String answer;
	String debug = "";
	String infix;
	/**
	 * Ten digits, then the decimal mark, pi, tau and the variable. Parse and evaluate read indices
	 * 11 to 13 directly.
	 */
	String[] digits = new String[14];
	String[] operators = new String[4];
	String[] functions = new String[6];
	
	ArrayDeque<Float> stack = new ArrayDeque<Float>();						// operand stack for evaluation
	ArrayDeque<String> tokenStack = new ArrayDeque<String>();					// operators, functions and brackets waiting for postfix
	ArrayDeque<Object> postfix = new ArrayDeque<Object>();					// postfix from stack
	
	Object symbol;
	Float stackTop;
	Float stackNext;

	// graphing
	Context c;															// required for string resources
	Float xMin, xMax, yMin, yMax;
	Float vWindowHeight, vWindowWidth;
	Float canvasHeight, canvasWidth;
	Float xScale, yScale;

	ArrayDeque<Float> functionPoints = new ArrayDeque<Float>();				// x y x y points
	Object[] postfixEquationCompiled;
	String substringLong, substringShort;
	float[] returnArray;
	SharedPreferences prefs;
	int angleType;
	
	/**
	 * Fills the symbol tables from resources. Parse, evaluate and precedence all dereference c and
	 * these arrays, so this must be called before any of them.
	 */
	public void setContext(Context context) {
		c = context;
		digits[0] = c.getString(R.string.number0);
		digits[1] = c.getString(R.string.number1);
		digits[2] = c.getString(R.string.number2);
		digits[3] = c.getString(R.string.number3);
		digits[4] = c.getString(R.string.number4);
		digits[5] = c.getString(R.string.number5);
		digits[6] = c.getString(R.string.number6);
		digits[7] = c.getString(R.string.number7);
		digits[8] = c.getString(R.string.number8);
		digits[9] = c.getString(R.string.number9);
		digits[10] = c.getString(R.string.decimal);
		digits[11] = c.getString(R.string.pi);
		digits[12] = c.getString(R.string.tau);
		digits[13] = c.getString(R.string.variable);
		operators[0] = c.getString(R.string.subtract);
		operators[1] = c.getString(R.string.add);
		operators[2] = c.getString(R.string.multiply);
		operators[3] = c.getString(R.string.divide);
		functions[0] = c.getString(R.string.func_sin);
		functions[1] = c.getString(R.string.func_cos);
		functions[2] = c.getString(R.string.func_tan);
		functions[3] = c.getString(R.string.func_log);
		functions[4] = c.getString(R.string.func_ln);
		functions[5] = c.getString(R.string.func_exponent);		
	}
	
	/**
	 * Returns the postfix tokens, or a one-element String array holding an "Error, ..." message.
	 * For example, "2+3*4" gives [2.0, 3.0, 4.0, MULTIPLY, ADD].
	 */
	public Object[] Parse(String equation) {
		//process equation string into infix equation
		infix = equation.replace(" ", "");			
	
		// process infix equation.
		// turn each part into its type, and then convert it into postfix
		tokenStack.clear();
		postfix.clear();		
		debug = "Start conversion, ";
			
		for (int i = 0; i < infix.length(); i++) {
			// get portion of equation to compare to functions array
			if (infix.length() >= i+3) {
				// Three- and two-character windows used for function names. They are fields
				// because arrayContains reads them instead of its argument.
				substringLong = (String) infix.subSequence(i, i+3);
				substringShort = (String) infix.subSequence(i, i+2);
			} else {
				substringLong = substringShort = (String) infix.subSequence(i, infix.length() - 1);
			}
			
			if (arrayContains(digits, Character.toString(infix.charAt(i))) != -1) {				// if char is digit
				debug += ", adding " + Character.toString(infix.charAt(i));
				
				// process all numbers (digits 0-9 and .)
				String lastDigits = Character.toString(infix.charAt(i));
				
				if (Character.toString(infix.charAt(i)).equals(c.getString(R.string.decimal))) {		// if decimal
					if (Integer.valueOf(i).equals(infix.length() - 1)) {				// if decimal is end
						return new String[]{"Error, Incorrect decimal mark usage."};
					} else if (Arrays.asList(digits).contains(Character.toString(infix.charAt(i + 1)))) {	// if decimal not end but next is number
						if (Character.toString(infix.charAt(i + 1)).equals(".")) {
							return new String[]{"Error, Incorrect decimal mark usage."};
						}
					} else {
						return new String[]{"Error, Incorrect decimal mark usage."};
					}
				}
				
				// windows just after this digit, so a function written straight after the number is found
				substringLong = (String) infix.subSequence(i + 1, Math.min(i + 4, infix.length()));
				substringShort = (String) infix.subSequence(i + 1, Math.min(i + 3, infix.length()));
				// if it is a digit on its own, or at the beginning of a number, process all digits until operator or function
				while (!Integer.valueOf(i).equals(infix.length() - 1) &&
						(Arrays.asList(digits).contains(Character.toString(infix.charAt(i + 1))) || arrayContains(functions, substringShort) != -1))
				{
					// decimal check
					if (Character.toString(infix.charAt(i + 1)).equals(c.getString(R.string.decimal))) {
						if (Integer.valueOf(i + 1).equals(infix.length() - 1)) {
							return new String[]{"Error, Incorrect decimal mark usage."};
						} else if (Character.toString(infix.charAt(i + 2)).equals(".") || lastDigits.contains(c.getString(R.string.decimal))) {
							return new String[]{"Error, Incorrect decimal mark usage."};
						}
					}
					// implied multiplier
					if (Character.toString(infix.charAt(i + 1)).equals(c.getString(R.string.pi))
							|| Character.toString(infix.charAt(i + 1)).equals(c.getString(R.string.tau))
							|| Character.toString(infix.charAt(i + 1)).equals(c.getString(R.string.variable))
							|| arrayContains(functions, substringShort) != -1) {
						infix = infix.subSequence(0, i) + c.getString(R.string.multiply) + infix.subSequence(i + 1, infix.length());
						// Stepping back one cancels the for loop's increment, so the character now
						// at i is scanned again.
						i--;	// go back one character
						break;
					}
					lastDigits += Character.toString(infix.charAt(i + 1));
					// Leaves i on the last character of the number, so the outer loop's increment
					// moves past it.
					i++;
					substringLong = (String) infix.subSequence(i + 1, Math.min(i + 4, infix.length()));
					substringShort = (String) infix.subSequence(i + 1, Math.min(i + 3, infix.length()));
				}
				// pi and tau constants
				if (lastDigits.equals(digits[11])) {
					postfix.addLast(digits[11]);
					//pi reached
				}
				else if (lastDigits.equals(digits[12])) {
					
					postfix.addLast(digits[12]);
					//tau reached
				}
				else if (lastDigits.equals(digits[13])) {
					// variable is substituted during evaluation
					postfix.addLast(digits[13]);
				} else {
					// Any other run of digits is parsed as a float, for example "12.5" becomes
					// 12.5f.
					postfix.addLast(Float.parseFloat(lastDigits));
				}
				debug += " and multi digit indicator added";
			} 
			else if (arrayContains(functions, substringShort) == substringShort.length()) {					// if it is a function XY
				debug += ", stacking short function " + substringShort;
				tokenStack.add(substringShort);
				// Skips the rest of the name; with the for loop's increment, i lands on the next
				// character.
				i += substringShort.length() - 1;
				
			}
			else if (arrayContains(functions, substringLong) == substringLong.length()) {						// if it is a function XYZ
				debug += ", stacking short function " + substringLong;
				tokenStack.add(substringLong);
				i += substringLong.length() - 1;
			} 
			else if (arrayContains(operators, Character.toString(infix.charAt(i))) != -1) {		// if symbol is an operator
                
				// Pops while the incoming operator ranks no higher than the top, so equal ranks
				// group left: "8-3-2" gives 8 3 - 2 -. Brackets and functions rank -1, so popping
				// stops at them.
				while (tokenStack.size() > 0 && (precedence(Character.toString(infix.charAt(i))) <= precedence(this.tokenStack.peekLast().toString()))) {
					debug += ", " + Character.toString(infix.charAt(i)) + " < " + tokenStack.getLast() + "so adding " + operatorToEnum(tokenStack.getLast()).toString();
					postfix.add(operatorToEnum(tokenStack.getLast()));
					tokenStack.removeLast();                                // remove added operator to prevent duplication
				}
				tokenStack.add(Character.toString(infix.charAt(i)));
				debug += ", we have precedence so tokenStacking " + Character.toString(infix.charAt(i));
			}
			else if (Character.toString(infix.charAt(i)).equals(c.getString(R.string.paren_open))) {			// if it is a (
				
				tokenStack.add(Character.toString(infix.charAt(i)));
			}
			else if (Character.toString(infix.charAt(i)).equals(c.getString(R.string.paren_close))) {			// if it is a )
				
				// Functions stacked inside the brackets are popped here too and added as enums, and a
				// function just before the open bracket follows it.
				while (tokenStack.size() > 0 && !tokenStack.getLast().equals(c.getString(R.string.paren_open))) {
					postfix.add(operatorToEnum(tokenStack.getLast()));
					tokenStack.removeLast();
				}
				if (tokenStack.size() > 0) {
					tokenStack.removeLast();
					if (tokenStack.size() > 0 && arrayContains(functions, tokenStack.getLast()) != -1) {
						postfix.add(operatorToEnum(tokenStack.getLast()));
						tokenStack.removeLast();
					}
				} else {		// if brackets are mismatched
					debug += ", mismatched brackets";
					return new String[]{"Error, Mismatched brackets."};
				}
			}
			else {		// not digit, function or operator
				return new String[]{"Error, Unknown symbol '" + Character.toString(infix.charAt(i)) + "'."};
			}
		}
		// for reached end of equation, add remaining operators into postfix
		debug += ", add leftover operators: " + tokenStack.toString();
		// Flushes the remaining operators and functions from the top. Anything else left here
		// makes the result an error.
		while(!tokenStack.isEmpty())
			if (arrayContains(operators, tokenStack.getLast()) != -1 || arrayContains(functions, tokenStack.getLast()) != -1) {		// if operator or function
				postfix.add(operatorToEnum(tokenStack.getLast()));
				tokenStack.removeLast();
			} else {
				if (tokenStack.getLast().equals(c.getString(R.string.paren_open))) {		// if brackets are open
					return new String[]{"Error, Open brackets."};
				} else {
					return new String[]{"Error, Incorrect operator usage."};
				}
			}
			
				
		// postfix expression complete (no longer infix)
		
		if (postfix.isEmpty()) {
			return new String[]{"Error, Empty equation."};
		} else {
			// toArray keeps insertion order, which is the postfix order.
			return postfix.toArray();
		}
		
	}
	
	private Enum operatorToEnum(String operator) {
		// converts operator or function symbol into its enum value
		
		if 			(operator.equals(operators[0]))  {
			return Operators.SUBTRACT;
		}
		else if 		(operator.equals(operators[1]))  {
		return Operators.ADD;
		}
		else if 	(operator.equals(operators[2]))  {
			return Operators.MULTIPLY;
		}
		else if 	(operator.equals(operators[3]))  {
			return Operators.DIVIDE;
		}
		else if 	(operator.equals(functions[0]))  {
			return Functions.SIN;
		}
		else if 	(operator.equals(functions[1]))  {
			return Functions.COS;
		}
		else if 	(operator.equals(functions[2]))  {
			return Functions.TAN;
		}
		else if 	(operator.equals(functions[3]))  {
			return Functions.LOG;
		}
		else if 	(operator.equals(functions[4]))  {
			return Functions.LN;
		}
		
		
		return Operators.ERROR;
	}


	// Evaluate
	Object evaluate(Object[] postfixEquation, Float x) {
		// evaluates postfixEquation[] using x
		
		stack.clear();
		
		// Evaluates with an operand stack. It returns a Float on success or an "Error, ..."
		// String, so callers must check the type before casting.
		for(int i = 0; i < postfixEquation.length; i++) {
			// function variable x
            if (postfixEquation[i].equals(c.getString(R.string.variable))) {        // if variable x
            	symbol = x;
             }
			 // otherwise use the symbol as is
            else {  
            	symbol = postfixEquation[i];
            }
            // if symbol is float
			if (symbol instanceof Float) {
				stack.add((Float)symbol);
			}
			else if (symbol.equals(digits[11])) {
				stack.add((float) Math.PI);
				//pi reached
			}
			else if (symbol.equals(digits[12])) {
				stack.add((float) Math.PI * 2);
				//tau reached
			}
			// else if symbol is an operator
			else if (symbol instanceof Operators) {
				if (stack.size() < 2) {// if not enough numbers for operator
					return "Error, Incorrect operator usage.";
				}
				// The top value is the right operand: for 8 2 -, stackTop is 2, stackNext is 8,
				// and the result is 6.
				stackTop = stack.getLast();
				stack.removeLast();
				stackNext = stack.getLast();
				stack.removeLast();
				
				//switch based on operator, types from operatorToEnum()
				
				switch ((Operators)symbol) {
				
					case SUBTRACT:
						stack.add(stackNext - stackTop);
						break;
						
					case ADD:
						stack.add(stackNext + stackTop);
						break;
						
					case MULTIPLY:
						stack.add(stackNext * stackTop);
						break;
						
					case DIVIDE:
						// The Float is unboxed, so both 0 and -0 are rejected.
						if (stackTop != 0) {
							stack.add(stackNext / stackTop);
						} else {				// if dividing by 0
							return "Error, Dividing by 0 is undefined.";
						}
						break;
						
					default:
						return "Error, Unknown operator '" + symbol + "'.";
				}
			} else if (symbol instanceof Functions) {
				if (stack.size() < 1) {
					return "Error, Incorrect operator usage.";
				}
				
				// The size check above guarantees pollLast returns a value here.
				stackTop = stack.pollLast();		// poll doesn't throw exception, remove does
				
				switch ((Functions)symbol) {
					case SIN:
						// angleType defaults to 0 (degrees) unless it is set, so sin 90 becomes
						// sin(pi/2) = 1.
						stackTop = convertAngle(stackTop, angleType);
						stack.add(FloatMath.sin(stackTop));
						break;
						
					case COS:
						stackTop = convertAngle(stackTop, angleType);
						stack.add(FloatMath.cos(stackTop));	
						break;
						  
					case TAN:
						stackTop = convertAngle(stackTop, angleType);
						// Computed as sin/cos with no zero check, so a cosine near 0 gives a very
						// large or infinite value instead of an error.
						stack.add(FloatMath.sin(stackTop) / FloatMath.cos(stackTop));
						break;
						
					// No angle conversion. Math.log10 and Math.log give NaN for negatives and
					// -Infinity for 0.
					case LOG:
						stack.add((float) Math.log10(stackTop));
						break;
					
					case LN:
						stack.add((float) Math.log(stackTop));
						break;
						
					default:
						return "Error, Unknown function '" + symbol + "'.";
				}
			} else {		// symbol was not a number, an operator, or variable
				return "Error, Unknown symbol '" + symbol + "'.";
			}
			
		}
			
	    // Exactly one value must remain; postfix 2 3 with no operator leaves two.
	    if (stack.size() == 1) {		// all is good, return stack top
	    	return	stack.getLast();
	    } else {
	    	return	"Error, " + c.getString(R.string.app_name) + " broke, stack has " + stack.size() + " items left instead of 1, " + stack.toString() + ".";
	    }

	}

	/**
	 * For the functions field itself (same reference), the argument is ignored and the length of
	 * the matching window (2 or 3) is returned. Otherwise it returns the index of an equal entry,
	 * or -1.
	 */
	public int arrayContains(Object[] array, String string) {
		if (array.equals(functions)) {
			// search for xyz or xy function, returning its length
			for (int i = 0; i < array.length; i++) {
				if (array[i].equals(substringShort)) {
					return substringShort.length();
				} else if (array[i].equals(substringLong)) {
					return substringLong.length();
				}
			}
		}
		// search for single entries (no multi digit)
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(string)) {
				return i;		// return index of equal string
			}
		}
		return -1;
	}
	
	/**
	 * Add and subtract rank 1, multiply and divide rank 2, everything else -1.
	 */
	public int precedence(String operator) {
		if (!operator.equals(c.getString(R.string.subtract)) && !operator.equals(c.getString(R.string.add))) {
			if (operator.equals(c.getString(R.string.multiply)) || operator.equals(c.getString(R.string.divide))) {
				return 2;
			}
			return -1;
		}
		return 1;
	}
	
	// convert degrees or grads to radians
	public float convertAngle(Float angle, int typeToRadians) {
		// 0 is degrees, 1 radians, 2 grads; any other value passes through unchanged.
		switch (typeToRadians) {
		case 0:		//degrees
			 angle =  (float) (angle * Math.PI / 180d);
			 break;
		case 1:		//radians
			break;
		case 2:		//grads
			// 200 grads becomes pi.
			angle = (float) (angle * Math.PI / 200d);
			break;
		default:	//unknown type, left unchanged
			break;
		}
		return angle;
	}
	
	
	// graphing only
	// do in background
	@Override
	protected float[] doInBackground(Float... xValue) {
		// scale between virtual window and canvas
		xScale = vWindowWidth / canvasWidth;
		// xScale is virtual units per canvas pixel and yScale is pixels per virtual unit. For
		// example, width 20 over 200 pixels gives 0.1, so pixel i maps to xMin + 0.1i. All these
		// fields must be set before execute.
		yScale = canvasHeight / vWindowHeight;
		
		// 200 segments, each from pixel i to i + 1, so returnArray needs at least 800 floats.
		for (int i = 0; i < 200; i++) {
			
			// calculate y =  -((f(x) + yMin) * yScale)
			
			// add line segment x1, y1, x2, y2

			returnArray[i * 4] = i;
			// Negated because canvas y grows downward. Where evaluate returns an error String, the
			// point is NaN, which is not drawn.
			Object y1 = this.evaluate(postfixEquationCompiled, xMin + (i * xScale));
			Object y2 = this.evaluate(postfixEquationCompiled, xMin + ((i+1) * xScale));
			returnArray[(i * 4) + 1] = -( ((y1 instanceof Float ? (Float) y1 : Float.NaN) + yMin) * yScale);
			returnArray[(i * 4) + 2] = (i+1);
			returnArray[(i * 4) + 3] = -(((y2 instanceof Float ? (Float) y2 : Float.NaN) + yMin) * yScale);
		}

		return returnArray;
	}
	
	
	@Override
	protected void onPostExecute(float[] result) {
		super.onPostExecute(result);
		
		
	}
	
}
