package com.solvarel.esapi;

import com.solvarel.util.ESDataSet;

 /**
  * <h1>This interface must be implemented for data sets that know about their key field tags.</h1>
  * <p>
  * This interface can be used inside the page to present document data 
  * that has been retrieved to the views as data sets. For specifying the key field
  * tags this interface uses the ESDataSet interface.
  *
  * @see com.solvarel.esapi.Action#addDataSet
  */
public interface DataSet extends ESDataSet
{
}
