package com.solvarel.base;

import com.solvarel.gencode.ESDynHtml;

/**
 * This interface represent an action who can by execute by the store engine : it can be either on the server or on the client side, it could be : modify or delete a product, a style, login a customer, create a basket etc ... this action represent an event who is position by the client and who excepts a result, the client needs to stay online until the end of the process. Each action can contain zero or more parameters.
 *
 */
public interface ESAction
{
   /**
    * this method is called to process the request coming from the customer. It contains all the status information which is required by the process. The DynHtml object is available, it means that an action can access to all the other properties belonging to the page (form parameters, parameters value, if...) Each action must return a true value if all the process was run successfully, if not, it must return false : the store engine will interrupt the processing.
    * @param client here we have the client object (to known who is the customer)
    * @param servlet we have here all the request parameters and the HttpServletRequest associate to the customer (the servlet request want be received by all the other object of the processing loop, each object must have his own instance, to have the correct status information at the page)
    * @param page HTML page who contain the actions. All the dynamic variables and all the under elements (labels, forms, etc...) are instanciate when the parsing is done (before running the actions)
    * @param data A object which contain some data
    */
    public boolean processRequest(ESClient client,ESServletRequest servlet,ESDynHtml page,Object data) throws Exception;

   /**
    * return true if it is a server side action, if not the action will be run by the client
    */
    public boolean serverSide();
}
