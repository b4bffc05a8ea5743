/*
 * Evaluates an ExpOperand expression tree to a double, treating zero as false and any other value
 * as true. Comparisons and logical operators give 1 or 0. eval handles the top level: a null tree
 * gives 0 and a bare string constant gives 1. eval2 then recurses through the tree and evaluates
 * both sides of every binary operator, with no short-circuiting. EQUAL and DIFF compare as strings
 * when either side is a string constant, and numerically otherwise.
 */
package com.solvarel.gencode;

public class ExpEval {

    public double eval (ExpOperand oper) {
	if (oper == null)
	    return 0;

	if (oper.isStringValue())
	    return 1;

	return eval2(oper);
    }

    /**
     * Precondition: oper is not null, because getOperator is called on it with no check.
     */
    double eval2 (ExpOperand oper) {

	switch (oper.getOperator()) {
	  case ExpParser.VALUE :	// constant value; a string constant counts as true, giving 1
	    return oper.isStringValue() ? 1 : oper.getNumericValue();

	  case ExpParser.EXP :	// power
	    return Math.pow(
			    eval2(oper.leftTerm()),
			    eval2(oper.rightTerm()));

	  case ExpParser.MULT :	// multiply
	    return eval2(oper.leftTerm()) * eval2(oper.rightTerm());

	  case ExpParser.DIV :	// divide
	    // Follows IEEE double rules with no exception: 1/0 gives Infinity and 0/0 gives NaN.
	    return eval2(oper.leftTerm()) / eval2(oper.rightTerm());

	  case ExpParser.PLUS :	// add
	    return eval2(oper.leftTerm()) + eval2(oper.rightTerm());

	  case ExpParser.MINUS :	// subtract
	    return eval2(oper.leftTerm()) - eval2(oper.rightTerm());

	  case ExpParser.AND : {	// and
	    double l = eval2(oper.leftTerm());
	    double r = eval2(oper.rightTerm());

	    // A zero product means at least one side is false; for example, 2 AND 3 gives product 6
	    // and so 1, while 2 AND 0 gives 0.
	    if ((l * r) == 0)
		return 0;
	    else
		return 1;
	  }

	  case ExpParser.OR : {	// or
	    double l = eval2(oper.leftTerm());
	    double r = eval2(oper.rightTerm());

	    // Only two exact zeros make OR false; for example, 0 OR -0.5 gives 1.
	    if (l == 0 && r == 0)
		return 0;
	    else
		return 1;
	  }

	  case ExpParser.NOT :	// not
	    return (eval2(oper.singleTerm()) == 0 ? 1 : 0);

	  case ExpParser.EQUAL : {	// equal
	    if (oper.leftTerm().isStringValue() ||
		oper.rightTerm().isStringValue()) {
		// A numeric constant on the other side is compared by its Double text, so string "3"
		// against number 3 compares "3" with "3.0" and gives 0.
		return (oper.leftTerm().getStringValue().
                    equals(oper.rightTerm().getStringValue())
			? 1 : 0);
	    }
	    // Exact double comparison, so 0.1+0.2 against 0.3 gives 0.
	    return (eval2(oper.leftTerm()) == eval2(oper.rightTerm())
		    ? 1 : 0);
	  }

	  case ExpParser.DIFF : {	// not equal
	    if (oper.leftTerm().isStringValue() ||
		oper.rightTerm().isStringValue())
		return ((oper.leftTerm().getStringValue().
			equals(oper.rightTerm().getStringValue()))
			? 0 : 1);
	    return (eval2(oper.leftTerm()) == eval2(oper.rightTerm())
		    ? 0 : 1);
	  }

	  case ExpParser.GT :	// greater than
	    return (eval2(oper.leftTerm()) > eval2(oper.rightTerm())
		    ? 1 : 0);

	  case ExpParser.LT :	// less than
	    return (eval2(oper.leftTerm()) < eval2(oper.rightTerm())
		    ? 1 : 0);

	  case ExpParser.GE :	// greater or equal
	    return (eval2(oper.leftTerm()) >= eval2(oper.rightTerm())
		    ? 1 : 0);

	  case ExpParser.LE :	// less or equal
	    return (eval2(oper.leftTerm()) <= eval2(oper.rightTerm())
		    ? 1 : 0);

	  case ExpParser.UMINUS :	// unary minus
	    return - eval2(oper.singleTerm());

	  // An operator code that none of the cases handles evaluates to 0, which counts as false.
	  default :
	    return 0;
	}
    }
}
