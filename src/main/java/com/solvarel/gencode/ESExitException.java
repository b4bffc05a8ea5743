/*
 * Checked exception that declares nothing beyond what Exception provides.
 */
package com.solvarel.gencode;

class ESExitException extends Exception {

}
