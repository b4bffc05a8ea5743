package com.solvarel.util;

import java.util.Enumeration;

/**
 * The Interface defines methods that the other classes must implement.
 */
public interface ServletRequest {

/**
 * Mirrors the parameter access of a servlet request.
 */
public Enumeration getParameterNames();
public String getParameter(String name);

}
