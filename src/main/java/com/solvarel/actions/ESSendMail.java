package com.solvarel.actions;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ESCart;
import com.solvarel.util.ESMailer;
import com.solvarel.util.ESObject;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

//Expand  the Template  file  in  the stores root  area  and  sends 
//it to the email address provided. The Template file path is taken from 
//the root dir and argument:
//Template=<templfile>  you can  use Expands from the template file to insert 
//variable values.
//ErrCode is the error code, Info is the returned message from mailer.

public class ESSendMail extends ESObject implements ESAction {
    public boolean serverSide() {return true;}

    public boolean processRequest(ESClient client,
                                  ESServletRequest request,
                                  ESDynHtml dynHtml,
                                  Object returnObj) throws Exception {
        trace = client.trace;
        String templateFile = request.getParameter("Template");
        if(templateFile == null) {
            request.addParameter("MissingField","Template");
            request.addParameter("ErrCode","MISSINGFIELD");
            return false;
        }
// be sure this is not and ugly hack:
// no inheritage commands
// no command outside root area,
// no expand commands 
        if( templateFile.indexOf("..") >= 0 ||
            templateFile.indexOf('?') >= 0 ||
            templateFile.indexOf('~') >= 0 ||
            templateFile.indexOf('$') >= 0 )
            throw new IOException("Access denied");
        String From = request.getParameter("From");
        // An address shorter than five characters after trimming counts as missing and falls back
        // to email.From.
        if(From == null || From.trim().length() < 5)
            // get store account:
            From = client.getShopConfiguration().get("email.From");
        if(From == null || From.trim().length() < 5) {
            request.addParameter("MissingField","From");
            request.addParameter("ErrCode","MISSINGFIELD");
            return false;
        }
        String To = request.getParameter("To");
        // The same rule applies here: a short or absent To falls back to email.ManagerEmail.
        if(To == null || To.trim().length() < 5)
            // get store manager from setup
           To = client.getShopConfiguration().get("email.ManagerEmail");
        if(To == null || To.trim().length() < 5) {
            request.addParameter("MissingField","To");
            request.addParameter("ErrCode","MISSINGFIELD");
           return false;
        }
        //Expand the message
        ESDynHtml dynMsg = new ESDynHtml(client,null);
        dynMsg.setServletRequest(request);
        String tmpFileStr = client.getShopConfiguration().getRootDir();
// join root and template with a single separator:
        if(tmpFileStr.endsWith(File.separator))
            tmpFileStr = new String(tmpFileStr + templateFile);
        else
            tmpFileStr = new String(tmpFileStr + File.separator + templateFile);
        dynMsg.setInputFile(new File(tmpFileStr));
//Add the cookie to the expand template 
        dynMsg.addDataObject("Cookie",client.getCookie());
        //Add a ShopConfig ESDbObject  to the data object of the Expand class
        dynMsg.addDataObject("ShopConfig",client.getShopConfiguration());
        //Add the shopping cart to the ESDynHtml data objects
        dynMsg.addDataSet("ShoppingCart",(ESCart)client.getCart());
        // The cart is registered both as a data set and as a data object under one name, so the
        // template can reach it either way.
        dynMsg.addDataObject("ShoppingCart",(ESCart)client.getCart());
//Load the message subject
        String mssubj = request.getParameter("Subject");
        if(mssubj == null)
            mssubj = new String("(No Subject)");
        //Start the message expansion
// We need to open --> we need to close e-mail
        ESMailer shopMailer = new ESMailer(client.getShopConfiguration().get("email.MailHost"));
        shopMailer.setTrace(trace);
        // Content_type is passed exactly as given, including null when absent.
        shopMailer.setContentType(request.getParameter("Content_type"));
        Socket mailSocket = null;

        try {
            // All mailer steps share one try block, so any failure returns MAILERROR with the
            // exception message in Info.
            mailSocket = shopMailer.open();
            PrintWriter outwr = shopMailer.beginMessage(mailSocket,From,To,mssubj);
            // The template expands straight into the open message, so an error here abandons a
            // partly written mail.
            dynMsg.expand(outwr);
            shopMailer.endMessage(outwr);
            shopMailer.close(mailSocket);
        } catch(Exception e) {
            trace.error("ESSendMail:processRequest Exception ",e);
            // Errors while closing are swallowed, so the original failure is the one reported.
            try {
                if(mailSocket != null)
                    shopMailer.close(mailSocket);
            }catch(Exception ee) {
            }
            request.addParameter("ErrCode","MAILERROR");
            request.addParameter("Info",e.getMessage());
            return false;
        }
        return true;

    }

}
