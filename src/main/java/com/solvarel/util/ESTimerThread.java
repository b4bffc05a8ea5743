/*
 * Runs one delayed callback: once started, the thread sleeps for period_ milliseconds, calls tick
 * on obj_ with info_, then ends.
 */
package com.solvarel.util;

/**
 * Thread that sleeps for the given period and then
 * calls the timer's tick callback.
 *
 */
public class ESTimerThread extends Thread {
    long period_ = 1000; // in milliseconds
    ESTimer obj_ = null;
    Object info_ = null;

    public void run()
    {
        try {
            // An interrupt only cuts the sleep short; tick still runs.
            sleep(period_);
        } catch (InterruptedException e) {
        } 
        obj_.tick(info_);
    }
    
    public String toString()
    {
        return "ESTimerThread:toString period = [" + period_ + "]\n" +
               "ESTimerThread:toString object = [" + info_.toString() + "]\n";
    }
    
    public void setPeriod(long period)
    {
        period_ = period;
    }
    
    /**
     * Seconds at or below 0 become 1, so -5 gives 1000 ms; setPeriod takes milliseconds unclamped.
     */
    public ESTimerThread(ESTimer obj, long seconds, Object info) {
        if(seconds <= 0)
            seconds = 1;
        period_ = seconds * 1000;
        obj_ = obj;
        info_ = info;
    }
}
