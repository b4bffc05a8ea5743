package com.solvarel.base;

import java.util.Hashtable;

/**
 * Bean accessors for the data of a cookie
 */

public interface ESCookieMBean
{
    /**
     * Together with setInfo, this exposes one read-write JMX attribute named Info.
     */
    public Hashtable getInfo();
    public void setInfo(Hashtable info);
}
