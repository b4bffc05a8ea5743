package com.solvarel.util;

/**
 * Markers interface for web server related order structures.
 * Implemented by orders collections objects, like Vector.
 */

public interface Order { }
