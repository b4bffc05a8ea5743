/*
 * Turns an infix expression string into a tree of ExpOperand nodes using one shared stack and
 * operator precedence. getToken scans one token at a time and leaves the latest number or string
 * in currentValue_ or currentStringValue_. buildFormula pushes values and operator codes, reduces
 * pending operators when a token of lower or equal precedence arrives, and recurses at each open
 * parenthesis. The first parse reads the reader to its end and closes it.
 */
package com.solvarel.gencode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.StringReader;
import java.util.Stack;

public class ExpParser {

	/**
	 * Null when the input was null or blank, which makes buildFormula return null.
	 */
	PushbackReader str_;
	double   currentValue_;
	String   currentStringValue_;
	/**
	 * 0 when the last VALUE token parsed as a double, 1 when it was kept as a string.
	 */
	int      currentValueType_ = 0;
	int      previousToken_ = -1;

	/**
	 * When false, logical and comparison characters are read as part of values.
	 */
	public boolean evalexpr_ = true;

	public static final int EOL   = 0;
	public static final int VALUE = 1;
	public static final int OPAR  = 2;
	public static final int CPAR  = 3;
	public static final int EXP   = 4;
	public static final int MULT  = 5;
	public static final int DIV   = 6;
	public static final int PLUS  = 7;
	public static final int MINUS = 8;
	public static final int AND   = 9;
	public static final int OR    = 10;
	public static final int NOT   = 11;
	public static final int EQUAL = 12;
	public static final int DIFF  = 13;
	public static final int GT    = 14;
	public static final int LT    = 15;
	public static final int GE    = 16;
	public static final int LE    = 17;
	public static final int UMINUS= 18;

	/**
	 * Holds operands (Double, String or ExpOperand) alternating with operator codes stored as
	 * Integer; recursive calls share it, each working only above its level.
	 */
	Stack stack_ = new Stack();

	public ExpParser(String str) {
		this(str, true);
	}

	public ExpParser(String str, boolean evalexpr) {
		evalexpr_ = evalexpr;
		if (str == null || str.trim().length() < 1) {
			str_ = null;
		}
		else {
			str_ = new PushbackReader(new StringReader(str));
		}
	}

	public void setEvalExpr(boolean eval_expr) {
		evalexpr_ = eval_expr;
	}

	/**
	 * Reads tokens up to end of input or ')' and returns their subtree; level is the stack size
	 * this call reduces down to. For 1+2*3 it pushes 1, +, 2, * (12 > 11), 3, then at EOL builds
	 * 2*3 and then 1+(2*3). For "1+" the + is popped as an operand, and the failed cast surfaces
	 * as IOException.
	 */
	public ExpOperand
	buildFormula(int level) throws IOException {
		int token;
		int lastPrecedence = -1;

		if (str_ == null) {
			return null;
		}

		while (true) {
			token = getToken();
			if (token == EOL || token == CPAR) {
				break;
			}
			if (token != OPAR) {
				// lastPrecedence is the precedence of the last operator pushed. A higher precedence
				// operator is stacked, so in 1+2*3 the * waits above the +.
				if (token == VALUE ||  getPrecedence(token) > lastPrecedence) {

					if (token == VALUE) {
						if (currentValueType_ == 0) {
							stack_.push(new Double(currentValue_));
						}
						else {
							stack_.push(currentStringValue_);
						}
					}
					else {
						stack_.push(new Integer(token));
						lastPrecedence = getPrecedence(token);
					}
				}
                else {
					// reduce the pending operators of higher or equal precedence before pushing
					try {
						do {
							// The right operand is on top, then the operator, then the left
							// operand for binary operators.
							ExpOperand r = toOperand(stack_.pop());
							int op = toOperator(stack_.pop());
							ExpOperand l = null;
	
							// Every such operator is reduced, so 1-2*3+4 builds (1-(2*3)) before
							// the + is pushed.
							if (!isUnary(op)) {
								l = toOperand(stack_.pop());
							}

							stack_.push(new ExpOperand(op, l, r));
						} while (stack_.size() > level && getPrecedence(toOperator(stack_.get(stack_.size()-2))) >= getPrecedence(token));
					} catch (Exception e1) {
						stack_.empty();
						throw new IOException("Parse error during evaluation");
					}

					stack_.push(new Integer(token));
					lastPrecedence = getPrecedence(token);
				}
			}
			else {
				// The subcall's level is one above the current size, so it reduces only what it
				// pushed and returns one node.
				stack_.push(buildFormula(stack_.size()+1));
			}
		}

		while (stack_.size() > level) {
				try {
					ExpOperand r = toOperand(stack_.pop());
					int op = toOperator(stack_.pop());
					ExpOperand l = null;

					if (!isUnary(op)) {
						l = toOperand(stack_.pop());
					}

					stack_.push(new ExpOperand(op, l, r));
				} catch (Exception e1) {
					stack_.empty();
					throw new IOException("Parse error during evaluation");
				}
		}

		try {
			return toOperand(stack_.pop());
		} catch (Exception e1) {
			stack_.empty();
			throw new IOException("Parse error during evaluation");
		}
	}

	public boolean isUnary(int op) {
		if (op == NOT || op == UMINUS)
			return true;

		return false;
	}

	/**
	 * A '-' after a value or ')' is binary MINUS, otherwise UMINUS, so in "2*-3" it negates 3.
	 */
	public int getToken() throws IOException {
		int c;

		while (Character.isWhitespace(c = str_.read()));

		if (c < 0) {
			str_.close();
			return EOL;
		}

		int res;

		if (c == '^') {
			res = EXP;
		}
		else if (c == '/') {
			res = DIV;
		}
		else if (c == '*') {
			res = MULT;
		}
		else if (c == '(') {
			res = OPAR;
		}
		else if (c == ')') {
			res = CPAR;
		}
		else if (c == '+') {
			res = PLUS;
		}
		else if (c == '-') {
			if (previousToken_ == VALUE || previousToken_ == CPAR) {
				res = MINUS;
			}
			else {
				res = UMINUS;
			}
		}
		else if (evalexpr_ && c == '#') {
			res = DIFF;
		}
		else if (evalexpr_ && c == '&') {
			// Single '&', '|' and '=' give the same token as the doubled forms; the peeked
			// character is pushed back.
			if ((c=str_.read()) == '&') {
				res = AND;
			}
			else {
				str_.unread(c);
				res = AND;
			}
		}
		else if (evalexpr_ && c == '|') {
			if ((c=str_.read()) == '|') {
				res = OR;
			}
			else {
				str_.unread(c);
				res = OR;
			}
		}
		else if (evalexpr_ && c == '=') {
			if ((c=str_.read()) == '=') {
				res = EQUAL;
			}
			else {
				str_.unread(c);
				res = EQUAL;
			}
		}
		else if (evalexpr_ && c == '!') {
			// "!=" is DIFF, as '#' is; a lone '!' is NOT.
			if ((c=str_.read()) == '=') {
				res = DIFF;
			}
			else {
				str_.unread(c);
				res = NOT;
			}
		}
		else if (evalexpr_ && c == '>') {
			if ((c=str_.read()) == '=') {
				res = GE;
			}
			else {
				str_.unread(c);
				res = GT;
			}
		}
		else if (evalexpr_ && c == '<') {
			if ((c=str_.read()) == '=') {
				res = LE;
			}
			else {
				str_.unread(c);
				res = LT;
			}
		}
		else {
			// A value runs to the next operator character and keeps inner spaces, so "a b" yields
			// one value.
			StringBuffer value = new StringBuffer();
			int j;

			value.append((char)c);
			while ((j=str_.read()) >= 0 && ! isOperatorChar(j)) {
				value.append((char)j);
			}
			if (j >= 0) {
				str_.unread(j);
			}

			String valuekw = value.toString().trim();

			try {
				// Text that is not a double becomes a string with enclosing single quotes removed,
				// so 'abc' gives abc.
				currentValue_ = Double.parseDouble(valuekw);
				currentValueType_ = 0;
			} catch (NumberFormatException e) {
				int endid = valuekw.length()-1;
				if (valuekw.charAt(0) == '\'' && valuekw.charAt(endid) == '\'') {
					valuekw = valuekw.substring(1, endid);
				}
				currentStringValue_ = valuekw;
				currentValueType_ = 1;
			}

			res = VALUE;
		}

		previousToken_ = res;

		return res;
	}

	boolean isOperatorChar(int c) {
		if (c == -1) {
			return true;
		}

		if (evalexpr_) {
			return "+*-/^()&|!=><#".indexOf((char)c) >= 0;
		}
		else {
			return "+*-/^()".indexOf((char)c) >= 0;
		}
	}

	public int toOperator(Object obj) {
		return ((Integer)obj).intValue();
	}

	/**
	 * Wraps raw Double and String entries as leaves; an Integer operator code fails the cast,
	 * which buildFormula reports as a parse error.
	 */
	public ExpOperand toOperand(Object obj) {
		if (obj instanceof Double) {
			return new ExpOperand((Double)obj);
		}
		else if (obj instanceof String) {
			return new ExpOperand((String)obj);
		}

		return (ExpOperand)obj;
	}

	/**
	 * Higher binds tighter: NOT 15, UMINUS 14, ^ 13, * / 12, + - 11, comparisons 10, AND 2, OR 1,
	 * anything else 0.
	 */
	public int getPrecedence(int token) {
		int prec = 0;

		switch(token) {
			case EOL:
				prec = 0;
				break;
			case EXP:
				prec = 13;
				break;
			case MULT:
			case DIV:
				prec = 12;
				break;
			case PLUS:
			case MINUS:
				prec = 11;
				break;
			case UMINUS:
				prec = 14;
				break;
			case EQUAL:
			case DIFF:
			case GT:
			case LT:
			case GE:
			case LE:
				prec = 10;
				break;
			case NOT:
				prec = 15;
				break;
			case AND:
				prec = 2;
				break;
			case OR:
				prec = 1;
				break;
		}

		return prec;
	}

	/**
	 * DIFF prints as '#', both minus codes as '-', and unknown codes as '?'.
	 */
	public static String opString(int op) {
		String opstr;

		switch(op) {
			case ExpParser.EXP:
				opstr = "^";
				break;

			case ExpParser.MULT:
				opstr = "*";
				break;

			case ExpParser.DIV:
				opstr = "/";
				break;

			case ExpParser.PLUS:
				opstr = "+";
				break;

			case ExpParser.MINUS:
				opstr = "-";
				break;

			case ExpParser.UMINUS:
				opstr = "-";
				break;

			case ExpParser.AND:
				opstr = "&&";
				break;

			case ExpParser.OR:
				opstr = "||";
				break;

			case ExpParser.NOT:
				opstr = "!";
				break;

			case ExpParser.EQUAL:
				opstr = "==";
				break;

			case ExpParser.DIFF:
				opstr = "#";
				break;

			case ExpParser.GT:
				opstr = ">";
				break;

			case ExpParser.LT:
				opstr = "<";
				break;

			case ExpParser.GE:
				opstr = ">=";
				break;

			case ExpParser.LE:
				opstr = "<=";
				break;

			default:
				opstr = "?";
				break;
		}

		return opstr;
	}

	public ExpOperand
	parse() throws IOException {
		// Level 1 makes the top-level call reduce to a single entry and return it.
		return buildFormula(1);
	}

	public static void
	main(String argv[]) throws Exception {
		BufferedReader rf;

		if (argv.length > 0) {
			rf = new BufferedReader(new FileReader(argv[0]));
		}
		else {
			rf = new BufferedReader(new InputStreamReader(System.in));
		}

		String s;
		while ((s = rf.readLine()) != null) {
			System.out.print("INPUT: "+s);
			ExpParser ep = new ExpParser(s);
			ExpOperand root = ep.parse();
			System.out.print(" PARSE TREE: "+( root == null ? "null" : root.toString() ) );

			ExpEval expeval = new ExpEval();
			System.out.println(" EVAL: "+expeval.eval(root));
		}
	}

}
