package com.solvarel.esapi;

import com.solvarel.util.ESDataTuple;

/**
  * <h1>This interface must be implemented for setting single data objects to the response.</h1>
  * This interface can then be used inside the page to present document data 
  * that only has a lookup based access. For specifying a key to the 
  * data set this interface uses the ESDataTuple interface.
  *
  * @see com.solvarel.esapi.Action#addDataObject
  */
public interface DataObject extends ESDataTuple 
{
}
