package com.solvarel.util;

/**
  Callback interface notified by a timer.
  **/
public interface ESTimer {

/** Interrupt timer */
public void tick(Object obj);

}
