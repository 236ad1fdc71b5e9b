/*
 * Turns a typed expression into a number in three steps. Tokenise splits the string into Double
 * and enum tokens and inserts implied multiplications. Parse reorders those tokens into postfix
 * with the shunting-yard method. evaluate runs the postfix array on a stack, using a given value
 * for the variable. The symbol strings each step matches against are loaded from string resources
 * by the constructor, and the unit set through setAngleType decides how trigonometric arguments
 * and inverse results are converted. Every step reports failure the same way, as an array holding
 * NaN and a message, so a caller checks the first element before using the rest.
 */
package com.garrarix.graphical;

import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;

public class Maths {
    /**
     * Supplies every symbol string and error message through getString, so it is used on every
     * call, not only in the constructor.
     */
    Context context;


    String debug = "";

    public Maths(Context context) {
        this.context = context;
        // The symbol tables are loaded here because Tokenise, arrayContains and operatorToEnum
        // call equals on their entries, which would be null before loading.
        getAvailableInputCharacters();
    }

    /**
     * U_MINUS and U_PLUS never come from Tokenise; Parse rewrites SUBTRACT or ADD into them when
     * the sign has no left operand.
     */
    private enum Operators {
        SUBTRACT, ADD, MULTIPLY, DIVIDE, EXPONENT, U_MINUS, U_PLUS //special enum cases for unary operators
    }

    /**
     * Returned by operatorToEnum when a string matches no symbol; Parse has no branch for it and
     * reports it as an unknown token.
     */
    public enum Error {
        ERROR
    }

    private enum Functions {
        SIN, COS, TAN, ARCSIN, ARCCOS, ARCTAN, CSC, SEC, COT, LOG, LN, SQRT
    }

    private enum Brackets {
        POPEN, PCLOSE
    }

    private enum Constants {
        PI, TAU, E
    }

    /**
     * Tokenise only produces X, but evaluate swaps any Variables token for the input, so both
     * constants would evaluate alike.
     */
    private enum Variables {
        X, T
    }

    /**
     * Windows of six, three, two and one characters starting at Tokenise's current position, set
     * afresh for each character; near the end of the string the longer ones become shorter copies.
     */
    String substringXLong;
    String substringLong;
    String substringShort;
    String substringChar;
    String infix;

    /**
     * The unit angles are written in; convertAngle turns each into radians, so RADIANS passes
     * through unchanged.
     */
    public enum Angle {
        DEGREES, RADIANS, GRADIENTS
    }

    /**
     * Read by evaluate for every trigonometric function and null until setAngleType runs, so it
     * must be set first, since convertAngle switches on it and switching on a null enum throws
     * NullPointerException.
     */
    Angle angleType;

    /**
     * Filled by getAvailableInputCharacters, which assigns exactly as many entries as each size
     * here; positions carry meaning, because operatorToEnum maps by index.
     */
    String[] digits = new String[11], operators = new String[8], functions = new String[12], constants = new String[4], brackets = new String[2];
    /**
     * Operand stack for evaluate, used from the tail: add pushes and removeLast pops.
     */
    ArrayDeque<Double> stack = new ArrayDeque<>();
    /**
     * tokenStack and postfix belong to Parse, tokens and extraMuliplication to Tokenise; each is
     * cleared when its method starts, so its contents last only until the next call.
     */
    ArrayDeque<Object> tokenStack = new ArrayDeque<>(), postfix = new ArrayDeque<>(), extraMuliplication = new ArrayDeque<>(), tokens = new ArrayDeque<>();
    ArrayDeque<Double> functionPoints = new ArrayDeque<>();
    /**
     * returnValue is the single array that evaluate fills and returns, so a caller that keeps it
     * will see it overwritten by the next evaluation.
     */
    Object[] returnValue = new Object[2], postfixEquationCompiled = {5};

    /**
     * Walks the postfix array left to right: values are pushed, each operator or function pops its
     * operands and pushes its result, and exactly one value must remain. Example: postfix 2.0, X,
     * MULTIPLY, 1.0, ADD with input 3.0 pushes 2 and 3, multiplies them to 6, pushes 1 and adds to
     * give {0, 7.0}. The postfix array is not modified, so one parsed equation can be evaluated
     * for many inputs.
     */
    public synchronized Object[] evaluate(Object[] postfixEquation, Double input) {
        // Returns {0, result} on success or {NaN, error message} on failure

        Object token;
        Double stackTop, stackNext;

        // Cleared first because a call that returned early with an error may have left values
        // behind.
        stack.clear();
        for (int n = 0; n < postfixEquation.length; n++) {
            // Any Variables token takes the caller's input; a null input passes no instanceof test
            // below and ends as an unknown symbol error.
            if (postfixEquation[n] instanceof Variables) {
                token = input;
            } else {
                token = postfixEquation[n];
            }
            //do token if its a double, if a variable use input
            if (token instanceof Double) {
                stack.add((Double) token);
            } else if (token instanceof Constants) {
                if (token.equals(Constants.PI)) {
                    stack.add(Math.PI);
                } else if (token.equals(Constants.TAU)) {
                    stack.add(2 * Math.PI);
                } else if (token.equals(Constants.E)) {
                    stack.add(Math.E);
                }
            } else if (token instanceof Operators) {

                // Unary signs are handled before the two-operand size test because they need only
                // one value; both cases end with continue, so they never reach the binary code
                // below.
                if (token.equals(Operators.U_MINUS) || token.equals(Operators.U_PLUS)) {
                    // Unary operator: only dequeue once
                    if (stack.size() < 1) {
                        Log.d("EVALUATER", "Stack is empty, right associative operator " + token + " requires one operand");
                        returnValue[0] = Double.NaN;
                        returnValue[1] = context.getString(R.string.error_incorrect_operator_usage);
                        return returnValue;
                    }
                    stackTop = stack.removeLast();
                    switch ((Operators) token) {
                        case U_MINUS:
                            stack.add(-stackTop);
                            continue;
                        case U_PLUS:
                            stack.add(stackTop);
                            continue;
                    }
                }

                // Fewer than two values means a missing operand: 3+ parses to 3.0, ADD, and only
                // one value is on the stack when ADD arrives.
                if (stack.size() < 2) {
                    Log.d("EVALUATER", "Stack size is " + stack.size() + ", " + stack.toString());
                    returnValue[0] = Double.NaN;
                    returnValue[1] = context.getString(R.string.error_incorrect_operator_usage);
                    return returnValue;
                }

                // Binary operators: dequeue two operands
                stackTop = stack.removeLast();
                stackNext = stack.removeLast();

                // The first pop is the right operand and the second the left, so postfix 8, 2,
                // DIVIDE gives 8 / 2 = 4 and 2, 3, EXPONENT gives 2^3 = 8.
                switch ((Operators) token) {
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
                        // The unboxed divisor is compared numerically, so 0.0 and -0.0 both count
                        // as zero and stop evaluation with the divide-by-zero message instead of
                        // producing an infinity.
                        if (stackTop != 0) {
                            stack.add(stackNext / stackTop);
                        } else {
                            returnValue[0] = Double.NaN;
                            returnValue[1] = context.getString(R.string.error_divide_by_zero);
                            return returnValue;
                        }
                        break;
                    case EXPONENT:
                        // Math.pow gives NaN for a negative base with a non-integer exponent, such
                        // as (-8)^0.5; that NaN is pushed like any other value, and the first slot
                        // of the result stays 0.
                        stack.add(Math.pow(stackNext, stackTop));
                        break;
                    default:
                        returnValue[0] = Double.NaN;
                        returnValue[1] = "Error, Unknown operator '" + token + "'.";
                        return returnValue;
                }
            } else if (token instanceof Functions) {
                // Functions: dequeue one operand
                if (stack.size() < 1) {
                    returnValue[0] = Double.NaN;
                    returnValue[1] = context.getString(R.string.error_incorrect_operator_usage);
                    return returnValue;
                }
                // The size check above guarantees pollLast returns a value here, not null.
                stackTop = stack.pollLast();

                switch ((Functions) token) {
                    case SIN:
                        // Forward trigonometric functions convert their argument from the chosen
                        // unit to radians first, so in DEGREES sin 30 computes Math.sin(π/6),
                        // about 0.5.
                        stackTop = convertAngle(stackTop, angleType);
                        stack.add(Math.sin(stackTop));
                        break;
                    case COS:
                        stackTop = convertAngle(stackTop, angleType);
                        stack.add(Math.cos(stackTop));
                        break;
                    case TAN:
                        stackTop = convertAngle(stackTop, angleType);
                        stack.add(Math.tan(stackTop));
                        break;
                    case ARCSIN:
                        // The inverse functions give radians, which dividing by one unit in
                        // radians turns into the chosen unit.
                        if (stackTop <= 1 && stackTop >= -1) {
                            stack.add(Math.asin(stackTop) / convertAngle(1.0, angleType));
                        } else {
                            returnValue[0] = Double.NaN;
                            returnValue[1] = context.getString(R.string.error_out_of_arcsin_domain);
                            return returnValue;
                        }
                        break;
                    case ARCCOS:
                        if (stackTop <= 1 && stackTop >= -1) {
                            // Example in GRADIENTS: acos(0) is π/2 and one unit is π/200 radians,
                            // so the result is 100.
                            stack.add(Math.acos(stackTop) / convertAngle(1.0, angleType));
                        } else {
                            returnValue[0] = Double.NaN;
                            returnValue[1] = context.getString(R.string.error_out_of_arccos_domain);
                            return returnValue;
                        }
                        break;
                    case ARCTAN:
                        // Every real number lies in arctan's domain, so there is no range check;
                        // in DEGREES arctan 1 gives (π/4)/(π/180) = 45.
                        stack.add(Math.atan(stackTop) / convertAngle(1.0, angleType));
                        break;
                    case CSC:
                        stackTop = convertAngle(stackTop, angleType);
                        double cscVal = Math.sin(stackTop);
                        // Only an exact zero from Math.sin raises the error, as for csc 0; sec and
                        // cot below follow the same pattern with cos and tan.
                        if (cscVal != 0)
                            stack.add(1 / cscVal);
                        else {
                            returnValue[0] = Double.NaN;
                            returnValue[1] = context.getString(R.string.error_divide_by_zero);
                            return returnValue;
                        }
                        break;
                    case SEC:
                        stackTop = convertAngle(stackTop, angleType);
                        double secVal = Math.cos(stackTop);
                        if (secVal != 0)
                            stack.add(1 / secVal);
                        else {
                            returnValue[0] = Double.NaN;
                            returnValue[1] = context.getString(R.string.error_divide_by_zero);
                            return returnValue;
                        }
                        break;
                    case COT:
                        stackTop = convertAngle(stackTop, angleType);
                        double cotVal = Math.tan(stackTop);
                        if (cotVal != 0)
                            stack.add(1 / cotVal);
                        else {
                            returnValue[0] = Double.NaN;
                            returnValue[1] = context.getString(R.string.error_divide_by_zero);
                            return returnValue;
                        }
                        break;
                    case LOG:
                        // LOG is base 10 and LN base e, so log 100 gives 2; both reject zero and
                        // negative arguments with the same message.
                        if (stackTop > 0) {
                            stack.add(Math.log10(stackTop));
                        } else {
                            returnValue[0] = Double.NaN;
                            returnValue[1] = context.getString(R.string.error_log_non_positive);
                            return returnValue;
                        }
                        break;
                    case LN:
                        if (stackTop > 0) {
                            stack.add(Math.log(stackTop));
                        } else {
                            returnValue[0] = Double.NaN;
                            returnValue[1] = context.getString(R.string.error_log_non_positive);
                            return returnValue;
                        }
                        break;
                    case SQRT:
                        // Zero is allowed; only negative arguments fail.
                        if (stackTop >= 0) {
                            stack.add(Math.sqrt(stackTop));
                        } else {
                            returnValue[0] = Double.NaN;
                            returnValue[1] = context.getString(R.string.error_square_root_negative);
                            return returnValue;
                        }
                        break;
                    default:
                        returnValue[0] = Double.NaN;
                        returnValue[1] = "Error, Unknown function '" + token + "'.";
                        return returnValue;
                }
            } else {
                // Anything that is not a value, operator or function, such as a bracket or a null
                // variable input, ends with an unknown symbol message.
                returnValue[0] = Double.NaN;
                returnValue[1] = "Error, Unknown symbol '" + token + "'.";
                return returnValue;
            }
        }
        // Leftover values mean adjacent operands with no operator between them, such as x followed
        // by a number, which Tokenise joins without an implied multiplication, leaving X and 2.0
        // both on the stack.
        if (stack.size() != 1) {
            Log.d("Maths ERROR", "Error, stack has " + stack.size() + " items left instead of 1, " + stack.toString());
            returnValue[0] = Double.NaN;
            returnValue[1] = "Error, " + context.getString(R.string.app_name) + " broke, stack has " + stack.size() + " items left instead of 1, " + stack.toString() + ".";
            return returnValue;
        }
        // 0 in the first slot marks success; the result is polled off, so the stack ends empty.
        returnValue[0] = 0;
        returnValue[1] = stack.pollLast();
        return returnValue;
    }

    /**
     * Loads each symbol string from resources into the lookup arrays. The indices matter:
     * operatorToEnum treats operators[5], [6] and [7] as alternate forms of subtract, multiply and
     * divide, and Tokenise turns constants[3] into the variable X.
     */
    public void getAvailableInputCharacters() {
        digits[0] = context.getString(R.string.number0);
        digits[1] = context.getString(R.string.number1);
        digits[2] = context.getString(R.string.number2);
        digits[3] = context.getString(R.string.number3);
        digits[4] = context.getString(R.string.number4);
        digits[5] = context.getString(R.string.number5);
        digits[6] = context.getString(R.string.number6);
        digits[7] = context.getString(R.string.number7);
        digits[8] = context.getString(R.string.number8);
        digits[9] = context.getString(R.string.number9);
        digits[10] = context.getString(R.string.decimal);
        constants[0] = context.getString(R.string.pi);
        constants[1] = context.getString(R.string.tau);
        constants[2] = context.getString(R.string.func_e);
        constants[3] = context.getString(R.string.variable);
        operators[0] = context.getString(R.string.subtract);
        operators[1] = context.getString(R.string.add);
        operators[2] = context.getString(R.string.multiply);
        operators[3] = context.getString(R.string.divide);
        operators[4] = context.getString(R.string.exponent);
        operators[5] = context.getString(R.string.subtract_alt_symbol);
        operators[6] = context.getString(R.string.multiply_alt_symbol);
        operators[7] = context.getString(R.string.divide_alt_symbol);
        functions[0] = context.getString(R.string.func_sin);
        functions[1] = context.getString(R.string.func_cos);
        functions[2] = context.getString(R.string.func_tan);
        functions[3] = context.getString(R.string.func_arcsin);
        functions[4] = context.getString(R.string.func_arccos);
        functions[5] = context.getString(R.string.func_arctan);
        functions[6] = context.getString(R.string.func_csc);
        functions[7] = context.getString(R.string.func_sec);
        functions[8] = context.getString(R.string.func_cot);
        functions[9] = context.getString(R.string.func_log);
        functions[10] = context.getString(R.string.func_ln);
        functions[11] = context.getString(R.string.func_square_root);
        brackets[0] = context.getString(R.string.paren_open);
        brackets[1] = context.getString(R.string.paren_close);
    }

    /**
     * Scans the space-free string one position at a time, trying in order digits, single-character
     * operators, function names from the longest window to the shortest, constants and the
     * variable, then brackets, and appends one token for each match. Any character matching none
     * of these stops the scan with {NaN, message}. The tokens are then copied with implied
     * MULTIPLY tokens added: 2.0, SIN, POPEN, X, PCLOSE becomes 2.0, MULTIPLY, SIN, POPEN, X,
     * PCLOSE.
     */
    private Object[] Tokenise(String string) {
        tokens.clear();
        extraMuliplication.clear();
        // Because spaces are removed before scanning, two runs of digits separated only by a space
        // join into one number.
        String cleanedString = string.replace(" ", "");
        for (int n = 0; n < cleanedString.length(); n++) {
            // Windows never run past the end: with seven or more characters left all four lengths
            // are taken, with four to six the six-character window shrinks to three, with exactly
            // three left both longer windows become the two-character slice ending before length -
            // 1, and with one or two left every window is one character.
            if (n + 6 < cleanedString.length()) {
                substringXLong = cleanedString.subSequence(n, n + 6).toString();
                substringLong = cleanedString.subSequence(n, n + 3).toString();
                substringShort = cleanedString.subSequence(n, n + 2).toString();
                substringChar = cleanedString.subSequence(n, n + 1).toString();
            } else if (n + 3 < cleanedString.length()) {
                substringXLong = substringLong = cleanedString.subSequence(n, n + 3).toString();
                substringShort = cleanedString.subSequence(n, n + 2).toString();
                substringChar = cleanedString.subSequence(n, n + 1).toString();
            } else if (n + 2 < cleanedString.length()) {
                substringXLong = substringLong = substringShort = cleanedString.subSequence(n, cleanedString.length() - 1).toString();
                substringChar = cleanedString.subSequence(n, n + 1).toString();
            } else {
                substringXLong = substringLong = substringShort = substringChar = cleanedString.subSequence(n, n + 1).toString();
            }

            //check if number
            if (arrayContains(digits, Character.toString(cleanedString.charAt(n))) != -1) {
                String holdingString = "";
                while (n < cleanedString.length() && arrayContains(digits, Character.toString(cleanedString.charAt(n))) != -1) {
                    holdingString += Character.toString(cleanedString.charAt(n));
                    n++;
                }
                n--;
                try {
                    tokens.add(Double.parseDouble(holdingString));
                } catch (NumberFormatException nfe) {
                    Log.d("Tokeniser", context.getString(R.string.error_invalid_number));
                    return new Object[]{Double.NaN, context.getString(R.string.error_invalid_number)};
                }
            } else if (arrayContains(operators, Character.toString(cleanedString.charAt(n))) != -1) {
                tokens.add(operatorToEnum(Character.toString(cleanedString.charAt(n))));
            } else if (arrayContains(functions, substringXLong) == substringXLong.length()) {
                tokens.add(operatorToEnum(substringXLong));
                n += substringXLong.length() - 1;
            } else if (arrayContains(functions, substringLong) == substringLong.length()) {
                tokens.add(operatorToEnum(substringLong));
                n += substringLong.length() - 1;
            } else if (arrayContains(functions, substringShort) == substringShort.length()) {
                tokens.add(operatorToEnum(substringShort));
                n += substringShort.length() - 1;
            } else if (arrayContains(functions, substringChar) == substringChar.length()) {
                tokens.add(operatorToEnum(substringChar));
                n += substringChar.length() - 1;
            } else if (Character.toString(cleanedString.charAt(n)).equals(constants[0])) {
                tokens.add(Constants.PI);
            } else if (Character.toString(cleanedString.charAt(n)).equals(constants[1])) {
                tokens.add(Constants.TAU);
            } else if (Character.toString(cleanedString.charAt(n)).equals(constants[2])) {
                tokens.add(Constants.E);
            } else if (Character.toString(cleanedString.charAt(n)).equals(constants[3])) {
                tokens.add(Variables.X);
            } else if (arrayContains(brackets, Character.toString(cleanedString.charAt(n))) != -1) {
                tokens.add(operatorToEnum(Character.toString(cleanedString.charAt(n))));
            } else {
                return new Object[]{Double.NaN, "Unknown symbol '" + cleanedString.charAt(n) + "'"};
            }
        }
        Log.d("TOKENISER", "Done, tokens are " + tokens.toString());
        // Insert implicit multiplications, e.g. between a number and a following variable or bracket
        while (tokens.size() > 0) {
            // Copies each token across and, while another token follows, inserts MULTIPLY between
            // pairs such as 2x, 2(, xπ, 2sin, )( or )2. The last token is copied before the size check
            // breaks the loop, so it is kept.
            extraMuliplication.add(tokens.peekFirst());
            Object currentToken = tokens.pollFirst();
            Object nextToken = tokens.peekFirst();
            // peekFirst returned null when currentToken was the last token, so this break must
            // come before any nextToken.equals call below.
            if (tokens.size() == 0) {
                break;
            }

            if (currentToken instanceof Double && (nextToken instanceof Variables
                    || nextToken instanceof Functions || nextToken instanceof Constants || nextToken.equals(Brackets.POPEN))) {
                extraMuliplication.add(Operators.MULTIPLY);
            } else if (currentToken instanceof Constants && (nextToken instanceof Variables
                    || nextToken instanceof Constants || nextToken.equals(Brackets.POPEN))) {
                // A constant is followed by MULTIPLY only before a variable, another constant or
                // an open bracket; a constant followed by a number or a function is left as it is.
                extraMuliplication.add(Operators.MULTIPLY);
            } else if (currentToken instanceof Variables && (nextToken instanceof Variables
                    || nextToken instanceof Functions || nextToken instanceof Constants || nextToken.equals(Brackets.POPEN))) {
                extraMuliplication.add(Operators.MULTIPLY);
            } else if (currentToken.equals(Brackets.PCLOSE) && (nextToken.equals(Brackets.POPEN) || nextToken instanceof Functions
                    || nextToken instanceof Double || nextToken instanceof Variables || nextToken instanceof Constants)) {
                extraMuliplication.add(Operators.MULTIPLY);
            }
        }
        // toArray returns a new array, so the caller's copy is unaffected when the deques are
        // cleared on the next call.
        return extraMuliplication.toArray();
    }

    /**
     * Converts an expression string to a postfix token array with the shunting-yard method. Values
     * go straight to output; functions, operators and open brackets wait on tokenStack until a
     * close bracket or a looser operator flushes them. Example: tokens 2.0, ADD, 3.0, MULTIPLY, X
     * give 2.0, 3.0, X, MULTIPLY, ADD, because MULTIPLY outranks ADD and stays above it until the
     * end. Errors from Tokenise are passed through unchanged.
     */
    public Object[] Parse(String string) {
        Object token;
        Object[] infix;
        infix = Tokenise(string);
        // Double.equals compares bit patterns, so a Tokenise error's NaN matches here even though
        // NaN == NaN is false. An empty token array skips this check and ends at the
        // empty-equation error below.
        if (infix.length > 0 && infix[0].equals(Double.NaN)) {
            return infix;
        }

        // Cleared because a parse that returned early may have left tokens in them.
        tokenStack.clear();
        postfix.clear();


        Log.d("Parser", "Start parsing, " + infix.length + " tokens");
        for (int n = 0; n < infix.length; n++) {
            token = infix[n];

            // Numbers, constants and the variable go to output in the order they appear.
            if (token instanceof Double || token instanceof Variables || token instanceof Constants) {
                Log.d("Parser", "Adding " + token);
                postfix.add(token);
            } else if (token instanceof Functions) {
                Log.d("Parser", "Stacking function " + token);
                // A function waits here for its argument. Without brackets the next
                // left-associative operator pops it, so SIN, 2.0, MULTIPLY, X gives 2.0, SIN, X,
                // MULTIPLY, the sine of 2 times x; EXPONENT does not pop it, so SIN, 2.0,
                // EXPONENT, 2.0 takes the sine of 4.
                tokenStack.add(token);
            } else if (token instanceof Operators) {
                Log.d("Parser", "Found operator " + token);

                // A minus or plus at the start or after an open bracket or operator is unary
                if (token.equals(Operators.SUBTRACT)) {
                    // n == 0 is tested first so infix[n - 1] is never read at index -1. Example:
                    // 2*-3 tokenises to 2.0, MULTIPLY, SUBTRACT, 3.0, and that SUBTRACT follows an
                    // operator, so it becomes U_MINUS; a sign after a value or a close bracket
                    // stays binary.
                    if (n == 0 || (n != infix.length && (infix[n - 1].equals(Brackets.POPEN) || infix[n - 1] instanceof Operators))) {
                        token = Operators.U_MINUS;
                        infix[n] = token;
                    }
                } else if (token.equals(Operators.ADD)) {
                    if (n == 0 || (n != infix.length && (infix[n - 1].equals(Brackets.POPEN) || infix[n - 1] instanceof Operators))) {
                        token = Operators.U_PLUS;
                        infix[n] = token;
                    }
                }

                // Pops stacked operators that bind at least as tightly, or strictly more tightly
                // when the incoming operator is right-associative, and pops a stacked function
                // unless the incoming operator is right-associative. So 2-3-4 gives 2, 3,
                // SUBTRACT, 4, SUBTRACT; 2^3^2 keeps both EXPONENTs stacked, giving 2, 3, 2,
                // EXPONENT, EXPONENT = 2^9; and -2^2 keeps U_MINUS under EXPONENT, giving 2, 2,
                // EXPONENT, U_MINUS = -4.
                while (tokenStack.size() != 0 && ((tokenIsAnOperator(tokenStack.peekLast()) && ((!operatorIsRightAssociative(token) && precedence(token) <= precedence(tokenStack.getLast())) || (precedence(token) < precedence(tokenStack.getLast())))) || (tokenIsAFunction(tokenStack.peekLast()) && (!operatorIsRightAssociative(token))))) {
                    Log.d("Parser", "Popping " + tokenStack.getLast() + " to postfix");
                    postfix.add(tokenStack.pollLast());
                }
                tokenStack.add(token);
                Log.d("Parser", "We have precedence so tokenStacking " + token);
            } else if (token.equals(Brackets.POPEN)) {
                Log.d("Parser", "Stacking open paren");
                tokenStack.add(token);
            } else if (token.equals(Brackets.PCLOSE)) {
                Log.d("Parser", "Start search loop for an open paren");
                // Moves everything above the matching open bracket to postfix, then drops the
                // bracket. A close with no open bracket is a mismatch. A function stacked before
                // the bracket takes it as its argument, so sin(x)^2 squares the sine.
                while (tokenStack.size() > 0 && !(tokenStack.getLast().equals(Brackets.POPEN))) {
                    postfix.add(tokenStack.pollLast());
                }
                if (tokenStack.size() > 0) {
                    Log.d("Parser", "Found open paren, removed");
                    tokenStack.removeLast();
                    // peekLast returns null on an empty stack, and null is not a function, so a
                    // bracket with nothing below it is handled here as well.
                    if (tokenIsAFunction(tokenStack.peekLast())) postfix.add(tokenStack.pollLast());
                } else {
                    Log.d("Parser", "Token stack empty");
                    return new Object[]{Double.NaN, context.getString(R.string.error_mismatched_brackets)};
                }
            } else {
                Log.d("Parser", "Unknown token " + token);
                return new Object[]{Double.NaN, "Unknown token '" + token + "'."};
            }
        }

        Log.d("Parser", "Add leftover operators " + tokenStack.toString());
        // Remaining operators and functions are emptied in stack order. An open bracket still here
        // was never closed, so an input like (2+3 gets the open-brackets message.
        while (!tokenStack.isEmpty()) {
            if ((tokenStack.getLast() instanceof Operators) || (tokenStack.getLast() instanceof Functions)) {
                postfix.add(tokenStack.pollLast());
            } else if (tokenStack.getLast().equals(Brackets.POPEN)) {
                return new Object[]{Double.NaN, context.getString(R.string.error_open_brackets)};
            } else {
                Log.d("Parser", "Error, token stack " + tokenStack.toString() + ", postfix " + postfix.toString());
                return new Object[]{Double.NaN, context.getString(R.string.error_incorrect_operator_usage)};
            }
        }
        Log.d("Parser", "Done, postfix " + postfix.toString());
        // Reached for an empty or all-space input, because no tokens give no postfix.
        if (postfix.isEmpty()) {
            return new Object[]{Double.NaN, context.getString(R.string.error_empty_equation)};
        }
        return postfix.toArray();
    }

    /**
     * A null token, as peekLast gives on an empty stack, counts as not a function; each call
     * writes a debug log line.
     */
    private boolean tokenIsAFunction(Object token) {
        boolean isAFunction;
        if (token instanceof Functions) {
            Log.d("Maths", token + " is a function");
            isAFunction = true;
        } else {
            Log.d("Maths", token + " is not a function");
            isAFunction = false;
        }
        return isAFunction;
    }

    /**
     * Brackets are neither operators nor functions, which keeps Parse's popping loop from passing
     * an open bracket.
     */
    private boolean tokenIsAnOperator(Object token) {
        boolean isOperator;
        if (token instanceof Operators) {
            Log.d("Maths", token + " is an operator");
            isOperator = true;
        } else {
            Log.d("Maths", token + " is not an operator");
            isOperator = false;
        }
        return isOperator;
    }

    /**
     * EXPONENT and the unary signs group from the right, so 2^3^2 is 2^(3^2), and --2 becomes 2,
     * U_MINUS, U_MINUS, which evaluates to 2; every other operator is left-associative.
     */
    private boolean operatorIsRightAssociative(Object token) {
        if (token.equals(Operators.EXPONENT) || token.equals(Operators.U_MINUS) || token.equals(Operators.U_PLUS)) {
            return true;
        } else
            return false;
    }

    /**
     * True for tokens that stand for or produce a value, functions included.
     */
    private boolean isAValue(Object token) {
        if ((token instanceof Double) || (token instanceof Constants) || (token instanceof Variables) || (token instanceof Functions)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares the string against the loaded tables in order: operators, then functions, then the
     * e constant and the brackets. The alternate symbols in operators[5] to [7] map to the same
     * enums as their main forms. A string matching nothing returns Error.ERROR, which Parse
     * rejects as an unknown token.
     */
    private Enum operatorToEnum(String operator) {
        if (operator.equals(operators[0]) || operator.equals(operators[5])) {
            return Operators.SUBTRACT;
        } else if (operator.equals(operators[1])) {
            return Operators.ADD;
        } else if (operator.equals(operators[2]) || operator.equals(operators[6])) {
            return Operators.MULTIPLY;
        } else if (operator.equals(operators[3]) || operator.equals(operators[7])) {
            return Operators.DIVIDE;
        } else if (operator.equals(operators[4])) {
            return Operators.EXPONENT;
        } else if (operator.equals(functions[0])) {
            return Functions.SIN;
        } else if (operator.equals(functions[1])) {
            return Functions.COS;
        } else if (operator.equals(functions[2])) {
            return Functions.TAN;
        } else if (operator.equals(functions[3])) {
            return Functions.ARCSIN;
        } else if (operator.equals(functions[4])) {
            return Functions.ARCCOS;
        } else if (operator.equals(functions[5])) {
            return Functions.ARCTAN;
        } else if (operator.equals(functions[6])) {
            return Functions.CSC;
        } else if (operator.equals(functions[7])) {
            return Functions.SEC;
        } else if (operator.equals(functions[8])) {
            return Functions.COT;
        } else if (operator.equals(functions[9])) {
            return Functions.LOG;
        } else if (operator.equals(functions[10])) {
            return Functions.LN;
        } else if (operator.equals(functions[11])) {
            return Functions.SQRT;
        } else if (operator.equals(constants[2])) {
            return Constants.E;
        } else if (operator.equals(brackets[0])) {
            return Brackets.POPEN;
        } else if (operator.equals(brackets[1])) {
            return Brackets.PCLOSE;
        } else {
            return Error.ERROR;
        }
    }

    // For the functions array a match returns the string's length, otherwise the matching index; -1 if not found
    public int arrayContains(Object[] array, String string) {
        int arrayCheck, n;

        // Array equals is reference equality, so this branch runs only when the functions field
        // itself is passed. When the name is absent here, the loop below runs and returns -1.
        if (array.equals(functions)) {
            for (n = 0; n < array.length; n++) {
                if (array[n].equals(string)) {
                    return string.length();
                }
            }
        }

        // For other arrays index 0 is a valid match, which is why callers compare the result with
        // -1 rather than test for a positive value.
        for (n = 0, arrayCheck = -1; n < array.length; n++) {
            if (array[n].equals(string)) {
                arrayCheck = n;
                break;
            }
        }

        return arrayCheck;
    }

    /**
     * Higher binds tighter. Anything else, brackets and functions included, gets -1, but Parse
     * only asks for the precedence of operator tokens.
     */
    private int precedence(Object operator) {
        if (operator.equals(Operators.SUBTRACT)) {
            return 1;
        } else if (operator.equals(Operators.ADD)) {
            return 1;
        } else if (operator.equals(Operators.MULTIPLY)) {
            return 2;
        } else if (operator.equals(Operators.DIVIDE)) {
            return 2;
        } else if (operator.equals(Operators.EXPONENT)) {
            return 3;
        } else if (operator.equals(Operators.U_MINUS)) {
            return 3;
        } else if (operator.equals(Operators.U_PLUS)) {
            return 3;
        }
        return -1;
    }

    /**
     * Converts an angle in the given unit to radians: degrees times π/180, so 180 gives π, and
     * gradients times π/200, so 200 gives π. Passing 1.0 gives the size of one unit in radians,
     * which evaluate divides the inverse functions' results by.
     */
    public Double convertAngle(Double number, Angle typeToRadians) {
        switch (typeToRadians) {
            case DEGREES:
                number = (number * Math.PI) / 180;
                break;
            case RADIANS:
                return number;
            case GRADIENTS:
                number = (number * Math.PI) / 200;
                break;
            default:
                return number;
        }
        return number;
    }

    public void setAngleType(Angle angleType) {
        this.angleType = angleType;
    }

    public Angle intAngleTypeToEnum(int angleType) {
        Angle returnType = Angle.DEGREES;
        // Any int other than 0, 1 or 2 falls through the switch and keeps the DEGREES default.
        switch (angleType) {
            case 0:
                returnType = Angle.DEGREES;
                break;
            case 1:
                returnType = Angle.RADIANS;
                break;
            case 2:
                returnType = Angle.GRADIENTS;
                break;
        }
        Log.d("AngleToEnum", "Int is " + angleType + ", enum is " + returnType);

        return returnType;
    }


    public synchronized String round(Double num, int precision) {
        // Format to the given places, then trim trailing zeros and a bare decimal point
        String rounded = String.format("%." + (precision) + "f", num);


        int start = rounded.indexOf(".");
        int end = rounded.length();

        // With precision 0 the formatted string has no point and is returned whole.
        if (start != -1) {
            // Records one past the last character from the point onward that is not 0, and the
            // point itself counts, so 2.500 ends at 3 and gives 2.5, while 3.00 ends at 2.
            for (int n = start; n < rounded.length(); n++) {

                if (!Character.toString(rounded.charAt(n)).equals("0")) {
                    end = n + 1;
                }
            }

        }
        // Only the point was kept, as 3.00 would give 3., so it is dropped as well, returning 3.
        if (start == end - 1) {
            end--;
        }

        return rounded.substring(0, end);
    }

    public double findIntersection(Object[] equation1, Object[] equation2) {
        return 0.0;
    }

    // Value of the function at x = 0
    public synchronized Object[] verticalIntercept(Object[] equation) {
        // Returns evaluate's shared result array, in the same {0, value} or {NaN, message} form
        // and overwritten by the next evaluation.
        return evaluate(equation, 0.0);
    }

    public Double[] maximaMinima(Object[] equation, Double multiplier, Double addition) {
        return new Double[]{0.0};
    }

}
