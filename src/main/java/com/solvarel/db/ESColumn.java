/*
 * Holds one column value as a string, together with its java.sql.Types code, a read-only flag and
 * a changed flag. The constructor stores the initial value, replacing null with an empty string,
 * and leaves it marked unchanged. set marks the column changed only when the new value differs
 * from the stored one. isNumeric tells whether a type code is one of nine numeric JDBC types.
 */
package com.solvarel.db;

import java.sql.Types;

//************************************************************************
//************************************************************************
// !Encapsulate a column of data
//************************************************************************
//************************************************************************
class ESColumn
{
  //************************************************************************
  //************************************************************************
  // Datamembers
  //************************************************************************
  //************************************************************************

  String                               val_;
  /**
   * A java.sql.Types code, tested by isNumeric.
   */
  int                                  type_;
  boolean                              rdonly_   = false;
  boolean                              changed_  = false;

  //************************************************************************
  //************************************************************************
  // Initializations
  //************************************************************************
  //************************************************************************

  static public boolean isNumeric (int type)
  {
    if (type == Types.SMALLINT ||
        type == Types.DECIMAL ||
        type == Types.INTEGER ||
        type == Types.FLOAT ||
        type == Types.REAL ||
        type == Types.DOUBLE ||
        type == Types.NUMERIC ||
        type == Types.BIGINT ||
        type == Types.TINYINT)
    {
      return (true);
    }

    return (false);
  }

  //************************************************************************
  //************************************************************************
  // Methods
  //************************************************************************
  //************************************************************************

  public boolean isNumeric ()
  {
    return (isNumeric(type_));
  }

  public void setWritable (boolean yon)
  {
    // This only records the flag; set does not consult it.
    rdonly_ = !yon;
  }

  public boolean isWritable ()
  {
    return (!rdonly_);
  }

  public void set (String value)
  {
    // Unchanged value: keep the changed flag as it is
    if (val_ != null && value != null && value.equals(val_))
    {
      return;
    }

    // Null on either side counts as a change. After construction with null the value is "", so
    // set("") leaves changed_ false, while set(null) stores null and marks the column changed.
    val_     = value;
    changed_ = true;
  }

  public boolean valueChanged()
  {
    return (changed_);
  }

  public String getString ()
  {
    return(val_);
  }

  //************************************************************************
  //************************************************************************
  // Member entry points
  //************************************************************************
  //************************************************************************

  public ESColumn (String val, int type, boolean yon)
  {
    val_ = val;
    if (val_ == null) val_ = new String ("");

    type_ = type;

    rdonly_ = !yon;
  }  
}
