package com.garrarix.graphical;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * String-based parser: postfix entries and operands are Strings, arithmetic is done in Double, and
 * functions are never evaluated.
 */
public class _ParserOldDelete {

	String answer;
	String debug = "";
	String infix, symbol;
	/**
	 * Digits, decimal mark, pi and the variable; there is no tau here.
	 */
	String[] digits = new String[13];
	String[] operators = new String[4];
	String[] functions = new String[6];
	ArrayList<String> stack = new ArrayList<String>();			// operator stack, reused as operand stack when evaluating
	ArrayList<String> postfix = new ArrayList<String>();		// postfix from stack
	int currentItem = 0;
	
	Double stackTop;
	Double stackNext;
	
	Context c;
    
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
		digits[12] = c.getString(R.string.variable);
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
	
	public String[] Parse(String equation) {
		//process equation string into infix equation
		infix = equation.replace(" ", "");			
	
		// process infix equation.
		// turn each part into its type, and then convert it into postfix
		stack.clear();
		postfix.clear();		
		for (int i = 0; i < infix.length(); i++) {
			if (arrayContains(digits, Character.toString(infix.charAt(i))) != -1) {				// if char is digit
				// A number is built by appending each following character to this last postfix
				// entry.
				postfix.add(Character.toString(infix.charAt(i)));
				if (Character.toString(infix.charAt(i)).equals(c.getString(R.string.decimal))) {		// if decimal
					if (Integer.valueOf(i).equals(infix.length() - 1)){				// if decimal is end
						return new String[]{"Error, Incorrect decimal mark usage."};
					} else if (Arrays.asList(digits).contains(Character.toString(infix.charAt(i + 1)))) {	// if decimal not end but next is number
						if (Character.toString(infix.charAt(i + 1)).equals(".")) {
							return new String[]{"Error, Incorrect decimal mark usage."};
						}
					} else {
						return new String[]{"Error, Incorrect decimal mark usage."};
					}
				}
				// if it is a digit on its own, or at the beginning of a number, process all digits until operator;
				// pi and the variable (indexes past the decimal mark) stand alone
				while (!Integer.valueOf(i).equals(infix.length() - 1) && Arrays.asList(digits).subList(0, 11).contains(Character.toString(infix.charAt(i))) &&
						Arrays.asList(digits).subList(0, 11).contains(Character.toString(infix.charAt(i + 1)))) {
					if (Character.toString(infix.charAt(i + 1)).equals(c.getString(R.string.decimal))) {
						if (Integer.valueOf(i + 1).equals(infix.length() - 1)) {
							return new String[]{"Error, Incorrect decimal mark usage."};
						} else if(Character.toString(infix.charAt(i + 2)).equals(".") || postfix.get(postfix.size() - 1).contains(c.getString(R.string.decimal))) {
							return new String[]{"Error, Incorrect decimal mark usage."};
						}
					}
					postfix.set(postfix.size() - 1, postfix.get(postfix.size() - 1) + Character.toString(infix.charAt(i + 1)));
					i++;		//set to next character
				}
			} 
			else if (arrayContains(functions, Character.toString(infix.charAt(i))) != -1) {					// if it is a function
				// Only single-character function symbols match here.
				stack.add(Character.toString(infix.charAt(i)));								// add function to stack
				
			}
			else if (arrayContains(operators, Character.toString(infix.charAt(i))) != -1) {		// if symbol is an operator
				// if stack is not empty
				if (!stack.isEmpty()) {
					// Rank comes from position in operators, in pairs: subtract and add 0, multiply and
					// divide 1, and '(' is -1, which stops popping. "2*3-1" gives 2 3 * 1 -.
					while (Math.floorDiv(Arrays.asList(operators).indexOf(Character.toString(infix.charAt(i))), 2)
							<= Math.floorDiv(Arrays.asList(operators).indexOf(stack.get(stack.size() - 1)), 2)) {
						// add operator from stack to end of postfix
						postfix.add(stack.get(stack.size() - 1));
						stack.remove(stack.size() - 1);
						// Stops before get is called on an empty list.
						if (stack.size() == 0) {			// if at end of stack
							break;
						}
					}
					stack.add(Character.toString(infix.charAt(i)));
				} else {
					stack.add(Character.toString(infix.charAt(i)));
				}
			}
			else if (Character.toString(infix.charAt(i)).equals(c.getString(R.string.paren_open))) {			// if it is a (
				
				stack.add(Character.toString(infix.charAt(i)));
			}
			else if (Character.toString(infix.charAt(i)).equals(c.getString(R.string.paren_close))) {			// if it is a )
				
				while (stack.size() > 0 && !stack.get(stack.size() - 1).equals(c.getString(R.string.paren_open))) {
					postfix.add(stack.get(stack.size() - 1));
					stack.remove(stack.size() - 1);
				}
				if (stack.size() > 0) {
					stack.remove(stack.size() - 1);
				} else {		// if brackets are mismatched
					return new String[]{"Error, Mismatched brackets."};
				}
			}
			else {		// not digit, function or operator
				return new String[]{"Error, Unknown symbol '" + Character.toString(infix.charAt(i)) + "'."};
			}
		}
		// for reached end of equation, add remaining operators into postfix
		while(!stack.isEmpty())
			if (arrayContains(operators, stack.get(stack.size() - 1)) != -1) {		// if operator
				postfix.add(stack.get(stack.size() - 1));
				stack.remove(stack.size() - 1);
			} else {
				if (stack.get(stack.size() - 1).equals(c.getString(R.string.paren_open))) {		// if brackets are open
					return new String[]{"Error, Open brackets."};
				} else {
					return new String[]{"Error, Incorrect operator usage."};
				}
			}
			
		// copy arraylist to array for evaluation
		if (postfix.isEmpty()) {
			return new String[]{"Error, Empty equation."};
		} else {
			String[] postfixEquation = new String[postfix.size()];
			for (int i = 0; i < postfix.size(); i++) {		
				postfixEquation[i] = postfix.get(i);
			}
		
			// postfix expression complete (no longer infix)
			return postfixEquation;
		}
	}
	
	
	// Evaluate
	String evaluate(String[] postfixEquation, Double x) {
		// evaluates postfixEquation[] using x
		stack.clear();
		for(int i = 0; i < postfixEquation.length; i++) {
			symbol = postfixEquation[i];
			// Tokens are classed as operands by their first character alone; pi and the variable
			// are replaced by their values.
			if (symbol.equals(digits[11])) {
				stack.add(Double.toString(Math.PI));
			} else if (symbol.equals(digits[12])) {
				stack.add(Double.toString(x));
			} else if (arrayContains(digits, Character.toString(symbol.charAt(0))) != -1) {
				stack.add(symbol);
			} else if (arrayContains(operators, symbol) != -1) {
				if (stack.size() < 2) {// if not enough numbers for operator
					return "Error, Incorrect operator usage.";
				}
				// The top value is the right operand, as in 8 2 - giving 6.
				stackTop = Double.parseDouble(stack.get(stack.size() - 1));
				stackNext = Double.parseDouble(stack.get(stack.size() - 2));
				stack.remove(stack.size() - 1);
				stack.remove(stack.size() - 1);
				// apply operator
				if (symbol.equals(operators[0])) {
					stack.add(Double.toString(stackNext - stackTop));
				}
				else if (symbol.equals(operators[1])) {
						stack.add(Double.toString(stackNext + stackTop));
					}
					else if (symbol.equals(operators[2])) {
						stack.add(Double.toString(stackNext * stackTop));
					}
					else if (symbol.equals(operators[3])) {
						if (stackTop == 0) {				// if dividing by 0
							return "Error, Dividing by 0 is undefined.";
						}
						stack.add(Double.toString(stackNext / stackTop));
					} else  {
						return "Error, Unknown symbol '" + symbol + "'.";
					}
			}
		}


		if (stack.size() != 1) {
			return "Error, " + c.getString(R.string.app_name) + " broke, stack has " + stack.size() + " items left instead of 1, " + stack.toString() + ".";
		} else {
			//return answer
			answer = stack.get(0);
			// "6.0" becomes "6"; "1.0E10" does not end in ".0" and is left unchanged.
			if (answer.endsWith(".0")) {
				answer = answer.substring(0, answer.length() - 2);		// remove .0 from end
			}
			return answer;
		}
	}
	
	public int arrayContains(Object[] array, String string) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(string)) {
				return i;		// return index of equal string
			}
		}
		return -1;
	}

}
