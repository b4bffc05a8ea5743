package com.solvarel.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** 
 * redefinition of java.io.PrintWriter to add header and delay calibration. 
 */
public class LogWriter extends PrintWriter 
{
  public boolean isHeader = false;
  public String  prefix = "";
  public int     mTempo = 0;

  /**
   * set header property : uses header to log information.
   *
   * @param h is header or not.
   */
  public void setHeader(boolean h) 
  { 
    this.isHeader = h; 
  }

  /**
   * Return true if uses header to log information.
   *
   * @return boolean is header of not.
   */
  public boolean isHeader() 
  { 
    return this.isHeader;
  }
  
  /** 
   * @param prefix: prefix to add the beginning of the logged messages.
   */
  public void setPrefix(final String prefix ) 
  {
    this.prefix = prefix;
  }
  
  /** 
   * @return String: prefix to add the beginning of the logged messages.
   */
  public String getPrefix() 
  {
    return this.prefix;
  }

  /**
   * Set value of mTempo property.
   *
   * @param tp tempo delay for the log.
   */
  public void setMTempo(int tp) 
  { 
    this.mTempo = tp; 
  }
  
  public LogWriter(PrintWriter x) 
  {
    super(x, true);
  }
  
  public LogWriter(OutputStream x) 
  {
    super(x, true);
  }
  
  public LogWriter(PrintStream x) 
  {
    super(x, true);
  }
  
  /** 
   * Get the current header.
   * @return String the ESHOP time header 
   */
  public String header() 
  {
		if (this.isHeader)
			{
				StringBuffer r = new StringBuffer();
				r.append("[");
				r.append(this.prefix);
				r.append("] ");
				r.append(Thread.currentThread().getName());
				r.append(" : ");
				r.append(this.hour());
				return r.toString();
			}
		else
			return "";
  }

  /** 
   * Format the current date and time to generate a header to be inserted as prefix
   * of each logger message
   * @return String the ESHOP hour header 
   */
  public synchronized String hour() 
  {
    GregorianCalendar today = new GregorianCalendar();
    today.setTime(new Date());
    StringBuffer r = new StringBuffer();

		r.append(today.get(Calendar.HOUR_OF_DAY));
		r.append(":");
 		r.append(today.get(Calendar.MINUTE));
		r.append(":");
		r.append(today.get(Calendar.SECOND));
		r.append(":");
		r.append(today.get(Calendar.MILLISECOND));
    r.append(" ");
    return r.toString();
  }

  /**
   * Print a String and then terminate the line.
   *
   * @param x String value to be printed
   */
  public synchronized void println(String x) 
  {
    // Flushed and delayed per line while holding the writer lock, so the tempo also holds back
    // other threads logging through the same writer.
    super.println(header() + " " + x);
    super.flush();
    tempo();
  }

  public synchronized void tempo()
  {
    // A tempo of zero or less means no delay; an interrupt ends the sleep early and the interrupt
    // is discarded.
    if (this.mTempo > 0)
      {
        try
          { 
            Thread current = Thread.currentThread();
            current.sleep(this.mTempo);
          }
        catch (InterruptedException e) {}
      }
  }
}
