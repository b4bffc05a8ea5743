package com.solvarel.gencode;

/**
 * Node of an expression tree. Operator 1 is a constant whose value is held in left_; other
 * operators hold subterms.
 */
public class ExpOperand {
    int operator_;			// Operator

    int valuetype_ = 0;			// Type of value
					// 0:Num, 1:String

    Object right_ = null;		// Right term of binary expr, or the
					// single term of a unary expr
    Object left_ = null;		// Left term of binary expr, or constant

    public int  getOperator()   {
	return operator_;
    }

    public ExpOperand  leftTerm()  {
	return (ExpOperand) left_;
    }

    public ExpOperand  rightTerm()  {
	return (ExpOperand) right_;
    }

    /**
     * Unary operators keep their operand in right_.
     */
    public ExpOperand  singleTerm()  {       // Get right term if operator is unar
	return rightTerm();
    }

    public boolean isStringValue() {	// True for a string constant
    return (operator_ == ExpParser.VALUE &&
	    valuetype_ == 1);
    }

    public double getNumericValue() {
	// Only meaningful for numeric constants; on any other node the cast fails.
	return ((Double) left_).doubleValue();
    }

    public String getStringValue() {
	return left_.toString();
    }

    /**
     * Prints prefix form, e.g. "(op 1.0 2.0)", and bare text for constants.
     */
    public String toString() {
	StringBuffer buf = new StringBuffer();

	if (operator_ != ExpParser.VALUE)
	    buf.append("(" + ExpParser.opString(operator_) + " ");
	if (left_ != null)
	    buf.append(left_.toString() + " ");
	if (right_ != null)
	    buf.append(right_.toString());
	if (operator_ != ExpParser.VALUE)
	    buf.append(")");

	return buf.toString();
    }

    public ExpOperand(int oper, Object left, Object right) {
	operator_ = oper;
	left_ = left;
	right_ = right;
    }

    public ExpOperand(String str) {
	operator_ = ExpParser.VALUE;
	left_ = str;
	valuetype_ = 1;
    }

    public ExpOperand(Double d) {
	operator_ = ExpParser.VALUE;
	left_ = d;
    }
}
