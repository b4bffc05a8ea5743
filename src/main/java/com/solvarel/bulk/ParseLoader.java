/*
 * Reads a control file line by line and prints one SQL INSERT statement per data line to standard
 * output. Lines starting with a $ keyword, matched case-insensitively as a prefix, set the target
 * table, the text placed before and after each statement, the field separator characters, the
 * character-escaping rules and the column list. $BEGINDATA and $ENDDATA bracket the data lines.
 * parse updates these fields and hands each data line to writeInsert, which splits it into fields
 * and quotes or converts each value according to its column tag. sqlEncode escapes the text
 * values. All settings live in fields, so they persist across parse calls on the same instance.
 */
package com.solvarel.bulk;

import java.io.BufferedReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

// **************************************************************************
// **************************************************************************
//! Utility to convert an input file into SQL insert statements.
// **************************************************************************
// **************************************************************************
public class ParseLoader
{
  BufferedReader in_     = null;
  String         file_   = null;
  String         table_  = null;

  boolean        replace_   = false;
  boolean        indata_    = false;
  String         prefix_    = "";
  String         postfix_   = "";
  /**
   * Each character of this string is a field separator, and its first character is also the one
   * written when empty fields are filled in.
   */
  String         sep_       = "|";
  String         enc_       = null;

  // Column names tagged with their type: [n], [s], [i] or [d<format>]
  Vector         columns_   = new Vector();

  String         sqlencodesep_ = ";";
  /**
   * Rule entries are split on sqlencodesep_ and each has the form char=replacement, where " "
   * means a blank. The default doubles single quotes and turns carriage returns and line feeds
   * into blanks, so O'Neil becomes O''Neil.
   */
  String         sqlencoderules_ = "'='';\r=\" \";\n=\" \";";


  void parse (BufferedReader in) throws Exception
  {
    String ln = null;
    StringTokenizer t;

    while ((ln = in.readLine()) != null)
    {
      ln = ln.trim();
      if (ln.length() < 1) continue;
    
      // Keywords are tested before the data flag, so a line starting with a keyword is a directive
      // even between $BEGINDATA and $ENDDATA. Any other line outside a data block is ignored.
      if (ln.toUpperCase().startsWith("$TABLE"))
      {
        table_ = ln.substring(6).trim();
      }
      else
      if (ln.toUpperCase().startsWith("$APPEND"))
      {
        replace_ = false;
      }
      else
      if (ln.toUpperCase().startsWith("$REPLACE"))
      {
        replace_ = true;
      }
      else
      if (ln.toUpperCase().startsWith("$PREFIX"))
      {
        prefix_ = ln.substring(7).trim();
      }
      else
      if (ln.toUpperCase().startsWith("$POSTFIX"))
      {
        postfix_ = ln.substring(8).trim();
      }
      else
      if (ln.toUpperCase().startsWith("$SEPARATORS"))
      {
        sep_ = ln.substring(11).trim();
      }
      else
      if (ln.toUpperCase().startsWith("$SQLENCODESEP"))
      {
        sqlencodesep_ = ln.substring(13).trim();
      }
      else
      if (ln.toUpperCase().startsWith("$SQLENCODERULES"))
      {
        sqlencoderules_ = ln.substring(15).trim();
      }
      else
      if (ln.toUpperCase().startsWith("$ENCLOSED_BY"))
      {
        enc_ = ln.substring(12).trim();
      }
      else
      if (ln.toUpperCase().startsWith("$COLUMN"))
      {
        // Expects "$COLUMN name [type [format]]", split on blanks. N gives a numeric column, D
        // with a format gives a date column ("$COLUMN born D dd.mm.yy" stores "[ddd.mm.yy]born"),
        // IGNORE gives a skipped field and anything else gives a string. Nothing here clears the
        // list.
        t = new StringTokenizer (ln, " ");
        t.nextToken();
        if (!t.hasMoreTokens()) throw new Exception ("Syntax error: $COLUMN");
        String column = t.nextToken().trim();
        if (t.hasMoreTokens())
        {
          String tp = t.nextToken().trim();
          String US = tp.toUpperCase();
          if (US.startsWith("N"))
          {
            columns_.addElement ("[n]"+column);
          }
          else
          if (US.startsWith("D"))
          {
            if (t.hasMoreTokens())
            {
              columns_.addElement ("[d"+t.nextToken() +"]"+column);
            }
            else
            {
              // A D type without a format token falls back to a plain quoted string.
              columns_.addElement ("[s]"+column);
            }
          }
          else
          if (US.equalsIgnoreCase("ignore"))
          {
            columns_.addElement ("[i]"+column);
          }
          else
          {
            columns_.addElement ("[s]"+column);
          }
        }
        else
        {
          columns_.addElement ("[s]"+column);
        }
      }
      else
      if (ln.toUpperCase().startsWith("$BEGINDATA"))
      {
        indata_ = true;
      }
      else
      if (ln.toUpperCase().startsWith("$ENDDATA"))
      {
        indata_ = false;
      }
      else
      if (indata_)
      {
        writeInsert (ln, in);
      }
    }
  }

  void writeInsert (String ln, BufferedReader in) throws Exception
  {
    // Builds prefix_, then INSERT INTO table(columns) VALUES (values), then postfix_, and prints
    // it as one line. Ignored columns are left out of both lists but still consume a field.
    StringBuffer sql = new StringBuffer (prefix_);

    sql.append ("INSERT INTO " + table_ + "(");

    // Column list, skipping ignored columns
    int nCol = columns_.size();
    boolean isFirst = true;
    for (int i=0; i<nCol; i++)
    {
      String column = (String)columns_.elementAt(i);

      if (column.startsWith("[i]"))
      {
      }
      else
      {
        if (isFirst)
        {
          isFirst = false;
        }
        else
        {
          sql.append(",");
        }

        if (column.startsWith("[n]"))
        {
          column = column.substring (3);
        }
        else
        if (column.startsWith("[s]"))
        {
          column = column.substring (3);
        }
        else
        if (column.startsWith("[d"))
        {
          // Drops the date tag: for "[dYY]born", substring(2) is "YY]born" with ']' at 2, so the
          // name starts at index 5 and is "born".
          column = column.substring(column.substring(2).indexOf(']')+3);
        }

        sql.append (column);
      }
    }
    
    sql.append(") VALUES (");

    // Put a blank before a leading separator and between adjacent separators
    // and pad missing trailing fields, so that the tokenizer yields one token
    // per column
    StringBuffer newLn = new StringBuffer();
    int len = ln.length();
    int nSep = 0;
    // For "a||c" with separator |, the first | is followed by another and becomes "| ", giving "a|
    // |c". The tokenizer skips empty tokens, so this blank keeps three fields.
    for (int i=0; i<len; i++)
    {
      if (sep_.indexOf(ln.charAt(i)) >= 0)
      {
        if (i == 0) newLn.append(" ");
        if (i < (len-1) && sep_.indexOf(ln.charAt(i+1)) >= 0)
        {
          String sep = sep_.substring(0,1);
          newLn.append(sep+" ");
        }
        else
        {
          newLn.append(ln.charAt(i));
        }

        nSep++;
      }
      else
      {
        newLn.append(ln.charAt(i));
      }
    }

    // Appends the first separator and a blank until nSep exceeds nCol, so missing trailing fields
    // become blank tokens. With three columns, "a| |c" (two separators) gains two more and becomes
    // "a| |c| | ".
    while (nSep++ <= nCol)
    {
      String sep = sep_.substring(0,1);
      newLn.append(sep+" ");
    }

    ln = newLn.toString();

    StringTokenizer t = new StringTokenizer (ln, sep_);
    String value;

    isFirst = true;
    for (int i=0; i<nCol; i++)
    {
      String column = (String)columns_.elementAt(i);
      String dateFormat = null;

      if (column.startsWith("[i]"))
      {
        if (t.hasMoreTokens())
        {
          t.nextToken();
        }
        else
        {
          throw new Exception ("Not Enough Columns");
        }
      }
      else
      {
        if (isFirst)
        {
          isFirst = false;
        }
        else
        {
          sql.append(",");
        }

        // See if this is a numeric column
        boolean isNumeric = false;
        if (column.startsWith("[n]"))
        {
          isNumeric = true;
        }
        
        // See if this is a date column
        int bracket = column.indexOf(']');
        // Only a date tag has text between "[d" and the first ']', so bracket exceeds 2 just for
        // date columns, while "[n]" and "[s]" put it at 2.
        if (bracket > 2)
        {
          dateFormat = column.substring(2,bracket);
        }

        if (column.startsWith("[n]"))
        {
          column = column.substring (3);
        }
        else
        if (column.startsWith("[s]"))
        {
          column = column.substring (3);
        }
        else
        if (column.startsWith("[d"))
        {
          column = column.substring(column.substring(2).indexOf(']')+3);
        }
        
        // Execute TO_DATE function, if necessary
        if (dateFormat != null)
        {
          sql.append("to_date(");
        }

        if (isNumeric == false)
        {
          sql.append("'");
        }

        if (t.hasMoreTokens())
        {
          value = t.nextToken().trim();

          // A blank numeric field becomes 0 and a comma becomes a decimal point, so "3,5" is
          // written unquoted as 3.5. Text and date values are escaped and quoted.
          if (value.equals("") && isNumeric) value = "0";

          if (isNumeric) value = value.replace(',','.');
          else value = sqlEncode (value);
        }
        else
        {
          throw new Exception ("Not Enough Columns");
        }
          
        sql.append(value);

        if (isNumeric == false)
        {
          sql.append("'");
        }
        
        // Finish up call to TO_DATE(), if necessary
        if (dateFormat != null)
        {
          // A date column is written as to_date('<value>','<format>'), using the format from its
          // $COLUMN line.
          sql.append(",'"+dateFormat+"')");
        }
      }
    }
    
    sql.append(")"+postfix_);

    System.out.println (sql.toString());
  }

  // Replaces characters according to the encoding rules (char=replacement)
  String sqlEncode (String cv)
  {
    // The rule table is rebuilt on every call, so a $SQLENCODERULES or $SQLENCODESEP line takes
    // effect from the next value written.
    StringTokenizer t = new StringTokenizer (sqlencoderules_, sqlencodesep_);
    
    Hashtable h = new Hashtable();
    
    while (t.hasMoreTokens())
    {
      String entry = t.nextToken();
    
      StringTokenizer te = new StringTokenizer (entry,"=");
      
      if (te.hasMoreTokens() == false) continue;
      String key = te.nextToken();
      
      if (te.hasMoreTokens() == false) continue;
      String value = te.nextToken();
      
      // A replacement written as "" deletes the character. An entry with nothing after '=' has no
      // second token and was skipped above.
      if (value.equals("\" \"")) value = " ";
      else
      if (value.equals("\"\"")) value = "";
      
      h.put(key,value);
    }

    StringBuffer sb = new StringBuffer();
    char ch;
    String entry;
    for (int i=0; i<cv.length(); i++)
    {
      ch = cv.charAt(i);
      
      // Lookup is per character, so a rule whose key has more than one character never matches.
      entry = (String)h.get(String.valueOf(ch));
      if (entry == null)
      {
        sb.append(ch);
      }
      else
      {
        sb.append(entry.toString());
      }
    }
      
    return (sb.toString());
  }
}
