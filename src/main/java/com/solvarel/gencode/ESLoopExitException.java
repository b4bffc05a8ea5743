/*
 * Checked exception whose two constructors pass an optional message to Exception.
 */
package com.solvarel.gencode;

class ESLoopExitException extends Exception {
	public ESLoopExitException() {
		super();
	}
	public ESLoopExitException(String msg) {
		super(msg);
	}
}
