/*
 * Holds one timing record for a named entry in a store. The start time is set by the constructor
 * and the end and last times are set later; ESStatInstance treats a last time of zero as unset.
 */
package com.solvarel.mgmt;

public class ESStat
{
    public long startDate=0;
    public long endDate=0;
    public long lastDate=0;
    public String name=null;
    public String store=null;
    public void setEndDate(long v) { endDate=v; }
    public void setLastDate(long v) { lastDate=v; }
    
    public long getStartDate() {return(startDate);}
    public long getEndDate() {return(endDate);}
    public long getLastDate() {return(lastDate);}
    public String getName() {return(name);}
    public ESStat(long date,String name,String store)
    {
        this.startDate=date;
        this.name=name;
        this.store=store;
    }
}
