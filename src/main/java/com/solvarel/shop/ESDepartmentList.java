package com.solvarel.shop;

import com.solvarel.base.ESClient;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
* Where all the Departments are stored... 
* The iteration method allows the retrieval of each department one at a time.
* 
* <br>
*
* @see		ESDepartmentFactory
* @see		ESDepartment
*/
public class ESDepartmentList {
    ESClient session_;
    ResultSet rs_;

    /**
    * Method to return the next department in the set. The method steps one record
    * at a time and returns null once no records remain.
    *
    * If a failure happens in the low level layers of the database engine then a
    * SQLException will be thrown
    *
    * @return       the next department in the resultset. If no more - then null is
	*				returned.
    */
    public ESDepartment next() throws SQLException {
        // The cursor is advanced before each department is built, so the first call returns the
        // first row. Once the rows run out, every later call returns null.
        if (rs_.next() == false) return null;
        return new ESDepartment(session_, rs_);
    }

    /**
    * Method to close the database resultset associated with the current department 
    * list.
    *
    * If a failure happens in the low level layers of the database engine then a
    * SQLException will be thrown
    */
    public void close() throws SQLException {
        rs_.close();
    }

    /**
     * Protected, so only classes in this package can create a list. close() closes the result set
     * passed in here.
     */
    protected ESDepartmentList(ESClient session, ResultSet rs) {
        session_ = session;
        rs_ = rs;
    }
}
