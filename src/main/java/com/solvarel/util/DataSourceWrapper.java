package com.solvarel.util;

/**
 * Marker interface for the data source wrappers given to the administration.
 */
public interface DataSourceWrapper { }
