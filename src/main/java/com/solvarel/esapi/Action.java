/*
 * Adapts the ESAction callback into a simpler action API. processRequest stores the page it is
 * given, wraps the raw client session and request in Session and ServletRequest, and passes them
 * to the subclass's service method. addDataSet later registers data sets on that stored page, so
 * it only works once processRequest has run on this instance.
 */
package com.solvarel.esapi;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;

import java.sql.SQLException;

public abstract class Action implements ESAction {

    // -- IMPLEMENTATION --------------------------------------------------------
    private ESDynHtml page_ = null;           // Page of which action is part of

    // ESAction implementation methods
    public final boolean processRequest(ESClient session,
                                        ESServletRequest req, ESDynHtml page,
                                        Object idtxt) throws Exception {
        // Stored before service is called, so a subclass may call addDataSet from inside service.
        page_ = page;
        return service(new Session(session),
            new ServletRequest(req), idtxt);
    }

    public abstract boolean service(Session session, ServletRequest req,
                                    Object idtxt) throws Exception;

    public abstract boolean serverSide();

    public final void addDataSet(String name, DataSet dset) throws SQLException {
        // page_ stays null until processRequest has run at least once on this instance.
        if (page_ == null)
            throw new SQLException("addDataSet: current page is null - " +
                "not yet initialized. Use $Action to run this action");
        page_.addDataSet(name, dset);
    }

}
