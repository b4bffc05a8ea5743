package com.solvarel.util;

/**
 * Interface for elements, which must realize store behavior.
 */

public interface Store {

/**
 * Name of the shop the element belongs to.
 */
public String getShopName();

}
