package com.garrarix.graphical;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Turns an infix string into postfix by the shunting-yard approach, evaluates postfix, and offers
 * numeric helpers on top of evaluate. setContext must run first, because every token table and
 * several messages come from the Context. Failures are passed back as strings starting "Error,"
 * rather than thrown.
 */
public class _MathsNO_Tokens {
	
	//variables
	String debug = "";
	String infix, answer;
	Double stackNext, stackTop;
	int angleType;

	Context c;
	Object symbol;
	
	String substringShort, substringLong;
	
	//initialise arrays
	String[] digits = new String[14];
	String[] operators = new String[4];
	String[] functions = new String[6];
	String[] brackets = new String[2];
	
	//initialise deques
	ArrayDeque<Double> stack = new ArrayDeque<Double>();
	ArrayDeque<String> tokenStack = new ArrayDeque<String>();
	ArrayDeque<Object> postfix = new ArrayDeque<Object>();
	ArrayDeque<Object> tokens = new ArrayDeque<Object>();
	ArrayDeque<Double> functionPoints = new ArrayDeque<Double>();		

	SharedPreferences prefs;

	Object[] postfixEquationCompiled = {5};
	
	//initialise enums
	private static enum Operators {
		SUBTRACT, ADD, MULTIPLY, DIVIDE, ERROR
	}
	private static enum Functions {
		SIN, COS, TAN, LOG, LN
	}
	private static enum Brackets {
		POPEN, PCLOSE
	}
	
	
	public void setContext(Context in) {
		
		//get context variable
		c = in;
		
		//store needed characters and load in arrays to iterate over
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
		// Indexes 11, 12 and 13 hold pi, tau and the variable. Parse and evaluate read them by
		// these positions, so the order here must be kept.
		digits[11] = c.getString(R.string.pi);
		digits[12] = c.getString(R.string.tau);
		digits[13] = c.getString(R.string.variable);
		
		//load other token arrays
		operators[0] = c.getString(R.string.subtract);
		operators[1] = c.getString(R.string.add);
		operators[2] = c.getString(R.string.multiply);
		operators[3] = c.getString(R.string.divide);
		
		functions[0] = c.getString(R.string.func_sin);
		functions[1] = c.getString(R.string.func_cos);
		functions[2] = c.getString(R.string.func_tan);
		functions[3] = c.getString(R.string.func_log);
		functions[4] = c.getString(R.string.func_ln);
		// Index 5 has no matching enum, so operatorToEnum maps it to Operators.ERROR.
		functions[5] = c.getString(R.string.func_exponent);
		
		brackets[0] = c.getString(R.string.paren_open);
		brackets[1] = c.getString(R.string.paren_close);
		
	}
	
	//tokenisation takes an infix and splits into infix token objects
	public Object[] Tokenise(String infix){
		
		tokens.clear();
		String tempToken;
		
		//remove spaces
		infix = infix.replace(" ", "");
		
		for(int i = 0; i < infix.length(); i++) {

			//store possible longs as strings to check for multicharacter tokens
			if (i+3 < infix.length()) {
				substringLong = infix.subSequence(i, i+3).toString(); //3 letters, sin, cos, tan
				substringShort = infix.subSequence(i, i+2).toString(); //2 letters, ln, 
			}else {
				substringShort = infix.subSequence(i, infix.length()-1).toString();
				substringLong = infix.subSequence(i, infix.length()-1).toString();
			}

			if (arrayContains(digits, Character.toString(infix.charAt(i))) != -1) {
				
				//need to gather any additional characters and store this information and then add it as a token
				tempToken = "";
				
				//iterate until the end of the infix
				while ((i < infix.length()) && (arrayContains(digits, Character.toString(infix.charAt(i))) != -1)) {
					
					//build up a number
					tempToken += Character.toString(infix.charAt(i));
					i++;
					
				}
				// The while loop stops one past the last digit, and the for loop's i++ would then
				// skip that character. Stepping back keeps it.
				i--;
				tokens.add(tempToken);
			} else if (arrayContains(operators, Character.toString(infix.charAt(i))) != -1) {
				
				// Unlike Parse, an unknown symbol here is reported by toast and skipped, so
				// tokenising always finishes.
				tokens.add(operatorToEnum(Character.toString(infix.charAt(i))));
				
			} else if (arrayContains(functions, substringShort) == substringShort.length()) {

				//two letter function
				tokens.add(operatorToEnum(substringShort));
				//because we found a 2 letter token we need to move through the array by 1
				i = i + substringShort.length() - 1;
				
			} else if (arrayContains(functions, substringLong) == substringLong.length()) {

				//multi letter function
				tokens.add(operatorToEnum(substringLong));
				//because we found a 3 letter token we need to move through the array by 2
				i = i + substringLong.length() - 1;
				
			} else if (arrayContains(brackets, Character.toString(infix.charAt(i))) != -1) {

				tokens.add(operatorToEnum(Character.toString(infix.charAt(i))));
				
			} else {
				//unknown symbol
				Toast.makeText(c, "Unknown symbol '" + infix.charAt(i) + "'", Toast.LENGTH_SHORT).show();
			}
			
		}
		Toast.makeText(c, tokens.toString(), Toast.LENGTH_LONG).show();
		
		//return this token array
		return tokens.toArray();
		
	}
	
	
	//parse the equation and return a postfix array from it
	public Object[] Parse(String equation) {
	//set up vars
	infix = equation.replace(" ","");
	// tokenStack and postfix are fields shared between calls, so they must be emptied before each
	// parse.
	tokenStack.clear();
	postfix.clear();
	debug = "Start conversion, ";

	//store possible longs as strings to check for multicharacter tokens
	for (int i = 0; i < infix.length(); i++) {

		if (infix.length() >= i+3) {
			substringLong = infix.subSequence(i, i+3).toString(); //3 letters, sin, cos, tan
			substringShort = infix.subSequence(i, i+2).toString(); //2 letters, ln, 
		}else {
			substringShort = infix.subSequence(i, infix.length()-1).toString();
			substringLong = infix.subSequence(i, infix.length()-1).toString();
		}

		if (arrayContains(digits, Character.toString(infix.charAt(i))) != -1) {
			
			debug += ", adding " + Character.toString(infix.charAt(i));
			
			//need to gather any additional characters and store this information and then add it as a token
			//e.g. "33.3"
			String tempToken = "";
			tempToken = Character.toString(infix.charAt(i));
			
			if (Character.toString(infix.charAt(i)).equals(c.getString(R.string.decimal))) {
				
				if (Integer.valueOf(i).equals(infix.length()-1)){
					return new String[] {"Error, Incorrect decimal mark usage."};
				}
				if (Arrays.asList(digits).contains(Character.toString(infix.charAt(i+1))) == true) {
					if (Character.toString(infix.charAt(i+1)).equals(".") == true){
						
						return new String[] {"Error, Incorrect decimal mark usage."};
					}
				}else{
					return new String[] {"Error, Incorrect decimal mark usage."};
				}
				
			}
			//windows just after this digit, so a function written straight after the number is found
			substringShort = infix.subSequence(i+1, Math.min(i+3, infix.length())).toString();
			substringLong = infix.subSequence(i+1, Math.min(i+4, infix.length())).toString();
			//continue the while loop if we have not reached the end of the infix, and if we have more digits or a function coming
			while ((Integer.valueOf(i).equals(infix.length()-1) == false) && ((Arrays.asList(digits).contains(Character.toString(infix.charAt(i+1))) == true) || (arrayContains(functions, substringShort) != -1))) {
				
				if (Character.toString(infix.charAt(i+1)).equals(c.getString(R.string.decimal))) {
					
					if (Integer.valueOf(i+1).equals(infix.length()-1)){
						return new String[] {"Error, Incorrect decimal mark usage."};
					}
					if (Character.toString(infix.charAt(i+2)).equals(".") == true || tempToken.contains(c.getString(R.string.decimal))){
						
						return new String[] {"Error, Incorrect decimal mark usage."};
					}
					
				}
				
				//need to split the token here so we know to be able to differentiate between 2pi -> 2x(pi) and 22 -> two
				if ((Character.toString(infix.charAt(i+1)).equals(c.getString(R.string.pi)) == true) || (Character.toString(infix.charAt(i+1)).equals(c.getString(R.string.tau)) == true)|| (Character.toString(infix.charAt(i+1)).equals(c.getString(R.string.variable)) == true) || (arrayContains(functions, substringShort) != -1)) {
					
					//we have something like 2pi, 2x, 2ln
					
					//insert a multiply between numbers
					infix = infix.subSequence(0,i) + c.getString(R.string.multiply) + infix.subSequence(i+1, infix.length());
					
					//reset the iterator so we check what we inserted
					i=i-1;
					
					break;
				}
				
				tempToken += Character.toString(infix.charAt(i+1));
				//finished with this digit, move onto the next one
				i++;
				substringShort = infix.subSequence(i+1, Math.min(i+3, infix.length())).toString();
				substringLong = infix.subSequence(i+1, Math.min(i+4, infix.length())).toString();
			}
			
			// Pi, tau and the variable stay as strings in postfix so evaluate can resolve them
			// later. Any other run is parsed as a number, e.g. "33.3" gives 33.3.
			if (tempToken.equals(digits[11]) == true) {
				postfix.addLast(digits[11]);
			} else 	if (tempToken.equals(digits[12]) == true){
				postfix.addLast(digits[12]);
			} else if (tempToken.equals(digits[13]) == true) {
				postfix.addLast(digits[13]);
			} else {
				postfix.addLast(Double.parseDouble(tempToken));
			}
			
			debug += " and multi digit indicator added";
		} else if (arrayContains(functions, substringShort) == substringShort.length()) {
			
			//two letter function
			
			debug += ", stacking short function " + substringShort;
			
			// Functions sit on tokenStack and leave it only at a closing bracket or at the end.
			// precedence gives them -1, so no operator ever pops them.
			tokenStack.add(substringShort);
			
			//because we found a 2 letter token we need to move through the array by 1
			i = i + substringShort.length() - 1;
			
		} else if (arrayContains(functions, substringLong) == substringLong.length()) {

			debug += ", stacking short function " + substringLong;

			//multi letter function
			tokenStack.add(substringLong);
			
			//because we found a 3 letter token we need to move through the array by 2
			i = i + substringLong.length() - 1;
			
		} else if (arrayContains(operators, Character.toString(infix.charAt(i))) != -1) {
			
			//basic operators like +,-,/,*
            while (tokenStack.size() > 0 && precedence(Character.toString(infix.charAt(i))) <= precedence(tokenStack.peekLast().toString())) {
            	debug += ", " + Character.toString(infix.charAt(i)) + " < "+ tokenStack.getLast() + "so adding " + operatorToEnum(tokenStack.getLast()).toString();
               
				//enum now
                postfix.add(operatorToEnum((tokenStack.getLast())));
                tokenStack.removeLast();
            }
            
            tokenStack.add(Character.toString(infix.charAt(i)));
            debug += ", we have precedence so tokenStacking " + Character.toString(infix.charAt(i));
                
		} else if (Character.toString(infix.charAt(i)).equals(c.getString(R.string.paren_open))) {

			tokenStack.add(Character.toString(infix.charAt(i)));
			
		} else if (Character.toString(infix.charAt(i)).equals(c.getString(R.string.paren_close))){
			
			while ((tokenStack.size() > 0) && (tokenStack.getLast().equals(c.getString(R.string.paren_open)) != true)) {
				//enum now
				postfix.add(operatorToEnum((tokenStack.getLast())));
                tokenStack.removeLast();
            }
            // The stack ran out before an open bracket was found, so this closing bracket has no
            // partner.
            if (tokenStack.size() <= 0) {
            	//mismatched brackets
            	debug += ", mismatched brackets";
            	return new String[] {"Error, Mismatched brackets."};
            }
            //remove the matching open bracket from the top of the stack
            tokenStack.removeLast();
            //a function before the bracket takes the bracket as its argument
            if ((tokenStack.size() > 0) && (arrayContains(functions, tokenStack.getLast()) != -1)) {
            	postfix.add(operatorToEnum(tokenStack.getLast()));
            	tokenStack.removeLast();
            }
			
		} else {
			//unknown symbol

			return new String[] {"Error, Unknown symbol '" + Character.toString(infix.charAt(i)) + "'."};
			
		}
		
	}
	
	//iterate over remaining bits on tokenStack and add to postfix
	debug += ", add leftover operators: " + tokenStack.toString();
	while (tokenStack.isEmpty() != true) {
		
    	// Anything left that is neither operator nor function is an unclosed open bracket or
    	// similar, and the whole parse fails.
    	if ((arrayContains(operators, tokenStack.getLast()) == -1) && (arrayContains(functions, tokenStack.getLast()) == -1)) {
        	if (tokenStack.getLast().equals(c.getString(R.string.paren_open))) {
        		return new String[] {"Error, Open brackets."};
        	}
    		return new String[] {"Error, Incorrect operator usage."};
    	} else {
    		postfix.add(operatorToEnum(tokenStack.getLast()));
    		tokenStack.removeLast();
    	}
	}
	
	// Both the success and the error paths return Object[]. A caller tells them apart by whether
	// it got a one-element String array starting "Error,".
	if (postfix.isEmpty()) {
		//empty equation
		return new String[] {"Error, Empty equation."};
	} else {
		return postfix.toArray();
	}
	
}

//function that takes the String representation of tokens and returns the enum type of that operator, function etc
	private Enum operatorToEnum(String token) {
		if (token.equals(operators[0]) == true) {
			
			return Operators.SUBTRACT;
		}
		if (token.equals(operators[1]) == true) {
			
			return Operators.ADD;
		}
		if (token.equals(operators[2]) == true) {
			
			return Operators.MULTIPLY;
		}
		if (token.equals(operators[3]) == true) {

			return Operators.DIVIDE;
		}
		if (token.equals(functions[0]) == true) {
			
			return Functions.SIN;
		}
		if (token.equals(functions[1]) == true) {
			
			return Functions.COS;
		}
		if (token.equals(functions[2]) == true) {
			
			return Functions.TAN;
		}
		if (token.equals(functions[3]) == true) {
			
			return Functions.LOG;
		}
		if (token.equals(functions[4]) == true) {
			
			return Functions.LN;
		}
		if (token.equals(brackets[0]) == true) {
			
			return Brackets.POPEN;
		}
		if (token.equals(brackets[1]) == true) {
			
			return Brackets.PCLOSE;
		}
		
		// Any unmatched token maps to ERROR, which evaluate reports as an unknown operator.
		return Operators.ERROR;
	}

	//evaluation takes an Object[] containing postfix as an input and uses a stack to calculate the result
	public Object evaluate(Object[] postfix, Double x) {
		//clear deque
		stack.clear();
		
		//stacks the operands (numbers) and on recognising an operator, will run that operation on the top two
		//values of the stack.
		
		for (int i = 0; i < postfix.length; i++) {
			
			// The variable token is replaced by x at each call, so one postfix array can be
			// evaluated at many x values.
			if (postfix[i].equals(c.getString(R.string.variable))) {
				symbol = x;
			} else {
				symbol = postfix[i]; 
			}
			
			if (symbol instanceof Double) {
				stack.add(((Double) symbol));
			
			}else if (symbol.equals(digits[11])) {
				
				//PI
				stack.add(Math.PI);
				
			}else if (symbol.equals(digits[12])) {
				
				//TAU
				stack.add(Math.PI * 2);
				
			}else if (symbol instanceof Operators) {

				//check we have enough numbers on the stack to calculate the operator
				if (stack.size() >= 2) {

					//get first number
					stackTop = stack.pollLast();
					
					//we can pop numbers from the stack
					stackNext = stack.pollLast();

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
						//making sure we don't divide by zero
						if (stackTop != 0) {
							stack.add(stackNext / stackTop);
						} else {
							return "Error, Dividing by 0 is undefined.";
						}
						break;
					default:
						return "Error, Unknown operator '" + symbol + "'.";
					}
						
				}else {
					return "Error, Incorrect operator usage.";
				}
			} else if (symbol instanceof Functions){
				
				//check we have enough numbers on the stack to calculate the function
				if (stack.size() >= 1) {
					
					//get top number
					stackTop = stack.pollLast();
					
					//we have a function
					switch((Functions) symbol) {
						case COS:
							//convert angle to radians
							stackTop = convertAngle(stackTop, angleType);
							stack.add(Math.cos(stackTop));
							break;
						case SIN:
							//convert angle to radians
							stackTop = convertAngle(stackTop, angleType);
							stack.add(Math.sin(stackTop));
							break;
						case TAN:
							//convert angle to radians
							stackTop = convertAngle(stackTop, angleType);
							stack.add(Math.tan(stackTop));
							break;
						case LN:
							stack.add(Math.log(stackTop));
							break;
						case LOG:
							stack.add(Math.log10(stackTop));
							break;
					    default:
					    	return "Error, Unknown function '" + symbol + "'.";
					}

				}else {
					return "Error, Incorrect operator usage.";
				}
			}else {
				//stacked object not recognised
				return "Error, Unknown symbol '" + symbol + "'.";
			}
		}
		// A well-formed expression leaves exactly one value. Leftovers mean there were too many
		// operands for the operators.
		if (stack.size() != 1)
		{
			//error, stack not left with exactly one item
			return "Error, " + c.getString(R.string.app_name) + " broke, stack has " + stack.size() + " items left instead of 1, " + stack.toString() + ".";
		} else {
			//now stack should contain answer
			return stack.getLast();
		}
		
	}
	/**
	 * Arrays compare by reference, so the special branch runs only when the functions field itself
	 * is passed. In that case the result is the length of substringShort or substringLong, and
	 * search is ignored. The callers compare against that length, not an index. Otherwise the
	 * index of search is returned, or -1.
	 */
	public int arrayContains(Object[] input, String search) {
		
		//special check for functions requiring a contains.
		if (input.equals(functions)){
			for (int i = 0; i < input.length; i++) {
				
				if (input[i].equals(substringShort)) {
					//find a 2 character function for example
					return substringShort.length();
				}else if (input[i].equals(substringLong)) {
					//find a 3 character function for example
					return substringLong.length();
				}
			}
		}
		//run through array to see if the token is present
		for (int i = 0; i < input.length; i++) {
				
			if (input[i].equals(search)) {

				//found the token in the array
				return i;
					
			}
		}
		
		return -1;
	}
	/**
	 * Brackets and functions get -1, which is below every operator.
	 */
	private int precedence (String symbol) {
        if (symbol.equals(c.getString(R.string.subtract))) return 1;
        if (symbol.equals(c.getString(R.string.add))) return 1;
        if (symbol.equals(c.getString(R.string.multiply))) return 2;
        if (symbol.equals(c.getString(R.string.divide))) return 2;
        return -1;
	}
    /**
     * 0 means degrees and 2 means gradians; any other value leaves the input unchanged, as
     * radians. Example: 90 degrees gives 90*pi/180 ≈ 1.5708, and 100 gradians gives the same.
     */
    public Double convertAngle(Double input, int anglemodeInt) {
    	switch (anglemodeInt) {
    	case 0:
    		//degrees
    		input = ((input * Math.PI) / 180);
    		break;
    	case 2:
    		//gradians
    		input = ((input * Math.PI) / 200);
    		break;
    	}
    	return input;
    }
	public void setAngleType(int setAngle){
		this.angleType = setAngle;
		
	}
	
	
	public String round(Double input) {
		
		//format to a fixed number of decimal places
		int decimalPlaces = 6;
		// Rounds half-up to six places, e.g. 2.5 becomes "2.500000".
		String answer = String.format("%." + decimalPlaces + "f", input);
		
		if (answer.subSequence(answer.length() - 2, answer.length()).equals(".0") == true) {
			answer.replace(".0", "");
		}
		return answer;
	}
	
//maths functionality
	
	//method that returns a Double value of x-coordinate of intersection
	public double findIntersection(Object[] postfixEquation, Object[] postfixEquation2) {
		
		
		return 0.0;
	}
	
	
	//method that returns an object array; x-coord on array[0] and y-coord on array[1]
	public Object[] verticalIntercept(Object[] postfixEquation) {
		
		//the vertical intercept is where x is zero
		double xValue = 0.0;
		
		//evaluate function
		Object y = evaluate(postfixEquation, xValue);
		Object[] interceptPoints;
		
		//check whether the y is a Double and return the vertical intercept if so
		if ((y instanceof Double) && (Double.isInfinite((Double) y) != true) && (Double.isNaN((Double) y) != true)) {
			
			//y is vertical intercept
			Log.d("G-SOLVE", "Vertical Intercept = " + ((Double)y));
			
			//add x position of vertical intercept to array
			interceptPoints = new Double[] {xValue, (Double)y};
			
		}else {
			
			Toast.makeText(c, c.getString(R.string.error_no_vintercept), Toast.LENGTH_SHORT).show();
			interceptPoints = new String[] {"Error, No vertical intercept"};
		}
		
		return interceptPoints;
	
	}
	
	//method that uses the Newton-Raphson method to find a root
	public Double[] root(Object[] postfixEquation) {
		
		double run = 2;
		int nOfRuns = 4;
		
		//finds where y = 0
		for (int i = 0; i < nOfRuns; i++) {
			double y = valueAt(postfixEquation, run);
			double tangentGrad = differentiate(postfixEquation, run);
			
			Log.d("Maths Debug", "root = " + run);
			
			// Newton-Raphson step x - f(x)/f'(x). For x^2 - 2 starting at 2, y is 2 and the
			// gradient is 4, so the next x is 1.5.
			run = run - (y / tangentGrad);
		}
		
		Double [] rootArray = new Double[]{run};
		
		return rootArray;
	}
	
	public Double[] maximaMinima(Object[] postfixEquation, Double xMin, Double xMax) {
		
		
		return new Double[]{0.0};
	}
	
	//the value of the equation at xValue, or NaN where evaluate gives an error string
	private double valueAt(Object[] postfixEquation, double xValue) {
		Object y = evaluate(postfixEquation, xValue);
		return (y instanceof Double) ? (Double) y : Double.NaN;
	}
	
	public double differentiate(Object[] postfixEquation, double xValue) {
		
		//h, the value to add or take away from xValue
		double h = Math.pow(10, -8);
		double front = xValue - h;
		double back = xValue + h;
		
		return((valueAt(postfixEquation, back) - valueAt(postfixEquation, front))/(2*h));
	}
	
	
    public double integrate(Object[] postfixEquation, double xMin, double xMax, int n) {
    	//follow simpsons rule rough outline
    	
    	
    	double h = (xMax - xMin)/ n;
    	double runningTotal = valueAt(postfixEquation, xMin);
    	int counter = 0;
    	
    	Log.d("Maths Debug", "Running total start = " + runningTotal);
    	
    	Log.d("Maths Debug", "h = " + h);
    	
    	//odd numbers
    	for (counter = 1; counter < n; counter += 2){
    		
    		runningTotal += (valueAt(postfixEquation, xMin + (counter * h)) * 4);
    	}

    	Log.d("Maths Debug", "Running total odd = " + runningTotal);
    	
    	//even numbers
    	for (counter = 2; counter < n - 1; counter += 2){
    		
    		runningTotal += (valueAt(postfixEquation, xMin + (counter * h)) * 2);
    	}
    	
    	Log.d("Maths Debug", "Running total even = " + runningTotal);
    	
    	//endnumber
    	runningTotal += valueAt(postfixEquation, xMax);
    	
    	Log.d("Maths Debug", "Running total end = " + runningTotal);

    	runningTotal = h * runningTotal  / 3;
    	
    	Log.d("Maths Debug", "Running total final = " + runningTotal);
    	
    	return runningTotal;
    }
	
}
