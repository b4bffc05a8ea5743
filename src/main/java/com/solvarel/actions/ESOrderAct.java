package com.solvarel.actions;

import com.solvarel.base.ESAction;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESServletRequest;
import com.solvarel.gencode.ESDynHtml;
import com.solvarel.shop.ESOrder;
import com.solvarel.shop.ESOrderFactory;
import com.solvarel.util.ESObject;

//  processRequest() parameters:
//  ?OrdId=<OrderId> - id of an existing order to confirm; if not given, a new preorder
//                     is made from the request
//  ?PreOrder=true   - per default the new preorder is confirmed on Order and is set to WAITING state.
//                     You can override this behaviour setting true to the parameter.

public class ESOrderAct extends ESObject implements ESAction {
    public boolean serverSide() {return false;}

    public boolean processRequest(ESClient client,
				  ESServletRequest request,
				  ESDynHtml dynHtml,
				  Object returnObj) throws Exception {
	ESOrder order;
        trace = client.trace;
        ESOrderFactory orderFactory = new ESOrderFactory(client);
        String ordId = request.getParameter("OrdId");
        String preOrder = null;
        // Without OrdId, a preorder is built from the cart and the request.
        if(ordId == null) {
            order = (ESOrder) client.getCart().preOrder(request);
            if(order == null)
                throw new Exception("Order Action: internal error");
            preOrder = request.getParameter("PreOrder");
            // Any value other than "true" in any case confirms the order at once in WAITING state.
            if(preOrder == null || !preOrder.equalsIgnoreCase("true"))
                order.confirmPreOrder("WAITING",null, request);
            // OrdId is added whether or not the preorder was confirmed, so later steps can find
            // the order.
            request.addParameter("OrdId",order.get("OrdId"));
        } else { //confirm permanent order
            // If OrdId names the cart's own preordered order, the cart's preorder object is
            // confirmed. Otherwise the order is loaded through the factory.
            order = ordId.equals(client.getCart().getOrderId()) && client.getCart().isPreOrdered() ? (ESOrder) client.getCart().getPreOrder() : orderFactory.getOrder(ordId);
            // An unknown id returns false, while a failed preOrder on the new-order path throws.
            if(order == null)
                return false;
            order.confirmPreOrder("WAITING",null, request);
            request.addParameter("OrdId",ordId);
        }
        return true;
    }
}
