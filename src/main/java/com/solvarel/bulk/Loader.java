/*
 * Feeds each file named on the command line, in order, to one shared ParseLoader, which prints the
 * resulting insert statements. Because the parser is reused, the table, columns and other settings
 * from one file carry over into the next.
 */
package com.solvarel.bulk;

import java.io.BufferedReader;
import java.io.FileReader;

// **************************************************************************
// **************************************************************************
// main
// **************************************************************************
// **************************************************************************
public class Loader
{
  public static void main (String []argv)
  {
    try
    {
      if (argv.length <= 0)
      {
        System.out.println("Usage: Loader filename+");
      }

      ParseLoader pl = new ParseLoader ();

      BufferedReader in_ = null;

      for (int i=0; i<argv.length; i++)
      {
        in_ = new BufferedReader (new FileReader(argv[i]));
  
        try
        {
          pl.parse(in_);
        }
        finally
        {
          // The reader is closed even when parse throws, and that exception then ends the loop.
          in_.close();
        }
      }
    }
    catch (Exception e)
    {
      System.err.println("Loader:main Exception " + e);
    }
  }
}
