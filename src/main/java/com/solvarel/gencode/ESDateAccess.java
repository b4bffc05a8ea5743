/*
 * Turns date keywords into millisecond timestamps written as decimal strings. NOW gives the
 * reference time. YEAR, MONTH, DAY or HOUR followed by a signed offset give that time shifted by
 * the offset in the named unit. The one-argument get uses the current system time as the
 * reference, while the two-argument form takes it as a parameter, which makes results repeatable.
 * Keys are trimmed and matched case-insensitively, and any other key yields null.
 */
package com.solvarel.gencode;

import com.solvarel.util.ESDataTuple;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class ESDateAccess implements ESDataTuple {
   public String get(String key) throws SQLException {
      return get(key, System.currentTimeMillis());
   }

   public String get(String key, long now) {
      String upper = key.trim().toUpperCase();
      if (upper.equals("NOW")) {
         return Long.toString(now);
      } else {
         long tm;
	 Calendar cal = Calendar.getInstance();
         cal.setTime(new Date(now));
         if (upper.startsWith("YEAR")) {
            // "YEAR" with nothing after it gives offset 0, so it returns the unshifted time, the
            // same as NOW.
            int year = getOffset(upper.substring(4));
            if (year != 0)
               cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + year);
            return Long.toString(cal.getTime().getTime());
         } else if (upper.startsWith("MONTH")) {
            int month = getOffset(upper.substring(5));
	    int curMonth = cal.get(Calendar.MONTH);
	    int year = 0;
	    int chMonth;
	    if (month >= 0) {
	       // Non-negative total: current month 10 (November) plus 3 gives 13, so year 1 and month
	       // 1 (February of the next year).
	       year = (curMonth+month) / 12;
	       chMonth = (curMonth + month) % 12;
	    } else {
	       // floor division / modulo for negative month totals
	       year = (curMonth+month-11) / 12;
	       // Floor division for a negative total: current month 1 (February) plus -3 gives -2, so
	       // year = -13/12 = -1 and month = ((-2 % 12) + 12) % 12 = 10, which is November of the
	       // previous year.
	       chMonth = ((curMonth + month) % 12 + 12) % 12;
	    }

	    if (year != 0)
               cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + year);
            // Calendar.getInstance is lenient by default, so an out-of-range day rolls forward;
            // for example, January 31 plus one month lands in early March.
            cal.set(Calendar.MONTH, chMonth);
            return Long.toString(cal.getTime().getTime());
         } else if (upper.startsWith("DAY")) {
            int day = getOffset(upper.substring(3));
            // Adds a fixed span of 24 hours per day in long arithmetic, so across a
            // daylight-saving change the wall-clock hour moves by one.
            tm = cal.getTime().getTime() + day * 24L*60*60*1000L;
            return Long.toString(tm);
         } else if (upper.startsWith("HOUR")) {
            int hour = getOffset(upper.substring(4));
            tm = cal.getTime().getTime() + hour * 60L*60*1000L;
            return Long.toString(tm);
         } else {
            return null;
         }
      }
   }

   // -- IMPLEMENTATION --------------------------------------------------------
   private int getOffset(String key) {
      int res;
      try {
         res = Integer.parseInt(key.substring(1));
      } catch (Exception ex) {
         res = 0;
      }
      if (key.startsWith("-"))
         return -res;
      else
         return res;
   }
}
