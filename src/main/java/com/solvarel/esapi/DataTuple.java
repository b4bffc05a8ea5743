package com.solvarel.esapi;

import com.solvarel.util.ESDataTuple;

/**
 * Adds no members; it only exposes ESDataTuple under the esapi package.
 */
public interface DataTuple extends ESDataTuple {
    // Don't copy anything else from ESDataTuple
}
