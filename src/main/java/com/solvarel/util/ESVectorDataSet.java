package com.solvarel.util;

import java.sql.SQLException;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/** Proxy class for a general vector, gives an ESDataSet interface */
public class ESVectorDataSet implements ESDataSet { 

  public static final int DATATUPLE = 0;
  public static final int VALUE = 1;
  Vector data_ = null;
  ListIterator enum_;
  int type_ = 0,low_ = 0, high_ = -1;

public ESVectorDataSet (int type, Vector vec) {
  super();
  data_ = vec;
  type_ = type;
}

public ESVectorDataSet (Vector vec) {
  this(DATATUPLE,vec);
}

/**
 * Creates an empty Vector on first use when constructed with null.
 */
public Vector getVector() {if(data_==null) data_ = new Vector(); return data_;}

/**
 * Does not advance; getTuple consumes the element.
 */
public boolean next() throws SQLException {return dataAvailable();}

public boolean dataAvailable() throws SQLException {
   return (enum_ != null ? enum_.hasNext() : false);
}

/** Get the current tuple */
public ESDataTuple getTuple() throws SQLException {
  // Type 0 casts elements to ESDataTuple. Any other type wraps toString() under the key "value".
  if(!dataAvailable())return null;
  if(type_ == DATATUPLE) return (ESDataTuple)(enum_.next());
  ESSimpleDataTuple ret=new ESSimpleDataTuple();
  ret.put("value",enum_.next().toString());
  return ret;
}

/** Open dataset
 */
public void open() throws SQLException {
   // Must be called before reading, or no data is reported. Reopening restarts from the first
   // element.
   enum_ = getVector().listIterator();
}

/** Close dataset : puts the dataset into
  * a state where it can be reopened
  */
public void close() throws SQLException{
   enum_ = null;
}

/** Return true */
public boolean isTransient() {
   return true;
}

/** Set a range to read, this is the min and max row number to fetch */
public void setBoundaries(int min, int max) throws SQLException {
  List sublist;
  try {
	sublist = getVector().subList(min-1,max);
  } catch (IndexOutOfBoundsException ie) {
	throw new SQLException(ie.getMessage());
  }
  enum_ = sublist.listIterator();
}
}
