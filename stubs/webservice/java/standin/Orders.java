/*
 * Stand-in for the app's ERP web service: orders. GetNextCustomerOrder hands out the company's
 * next order number; SyncOrders keeps the orders the app submits (closing their carts);
 * GetOrders and GetOrderDetails answer the order inquiry from those and from the seed orders
 * of orders.json. An order is kept as the app reads it back: the inquiry header fields plus
 * "order" (orderDetailList, orderSummary, billTo, shipTo, trackingInfo).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Orders {
    private Orders() {
    }

    /** The company's next order number (companies.json nextOrderNo, counted up). */
    static StandIn.Reply nextCustomerOrder(Site s, Site.Session u, Map<String, String> p) {
        JsonObject o = Json.success();
        JsonObject company = s.company(Json.param(p, "company"));
        if (company != null) {
            int next = (int) Json.num(company, "nextOrderNo");
            company.addProperty("nextOrderNo", next + 1);
            o.addProperty("nextOrder", String.valueOf(next));
        }
        return StandIn.Reply.of(o);
    }

    /**
     * Keeps each submitted order under its order number (the one GetNextCustomerOrder gave, or
     * the next one), with the lines it carries or else the lines of its cart, and closes the cart.
     * Answers the headers with their order numbers.
     */
    static StandIn.Reply syncOrders(Site s, Site.Session u, Map<String, String> p) {
        JsonArray headers = new JsonArray();
        for (JsonObject posted : Json.postedRows(p, "orderData")) {
            JsonObject h = posted.getAsJsonObject("orderHeader");
            Carts.Cart cart = Carts.byReference(s, Json.str(h, "s2kReferenceId"));
            List<JsonObject> lines = Json.objects(posted, "orderDetailList");
            if (lines.isEmpty() && cart != null) {
                lines = new ArrayList<>(cart.lines.values());
            }
            if (cart != null) {
                cart.open = false;
            }
            int orderNo;
            try {
                orderNo = Integer.parseInt(Json.str(h, "s2kOrderNo").trim());
            } catch (NumberFormatException e) {
                JsonObject company = s.company(Json.str(h, "company"));
                orderNo = (int) Json.num(company, "nextOrderNo");
                company.addProperty("nextOrderNo", orderNo + 1);
            }
            double deposits = 0;
            for (JsonObject d : Json.objects(posted, "depositList")) {
                if (!Json.str(d, "voidStatus").equalsIgnoreCase("Y") && !Json.str(d, "voidStatus").equalsIgnoreCase("D")) {
                    deposits += Json.num(d, "tenderAmt");
                }
            }
            s.orders.add(order(s, h, lines, orderNo, deposits));
            JsonObject answer = h.deepCopy();
            answer.addProperty("s2kOrderNo", String.valueOf(orderNo));
            headers.add(answer);
        }
        JsonObject o = Json.success();
        o.add("headerList", headers);
        return StandIn.Reply.of(o);
    }

    private static double number(JsonObject o, String key) {
        try {
            return Double.parseDouble(Json.str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A submitted order (the app's OrderHeader and lines) as the inquiry reads it. */
    private static JsonObject order(Site s, JsonObject h, List<JsonObject> lines, int orderNo, double deposits) {
        JsonObject account = Products.account(s, Json.str(h, "company"), Json.str(h, "customer"), Json.str(h, "shipto"));
        int today = Site.today();
        boolean quote = Json.str(h, "orderType").equalsIgnoreCase("Q");

        JsonArray details = new JsonArray();
        for (JsonObject line : lines) {
            double price = Carts.linePrice(line);
            double shipQty = Json.num(line, "shipQuantity") > 0 ? Json.num(line, "shipQuantity") : Json.num(line, "quantity");
            JsonObject d = new JsonObject();
            d.addProperty("comment", false);
            d.addProperty("itemNumber", Json.str(line, "itemNumber"));
            d.addProperty("description1", Json.str(line, "desc1"));
            d.addProperty("description2", Json.str(line, "desc2"));
            d.addProperty("uom", Json.str(line, "uom"));
            d.addProperty("pcUOM", "");
            d.addProperty("price", price);
            d.addProperty("linePrice", Json.num(line, "linePrice"));
            d.addProperty("discount", Json.num(line, "lineDiscount"));
            d.addProperty("pricePcUOM", 0.0);
            d.addProperty("qtyOrd", Json.num(line, "quantity"));
            d.addProperty("qtyShip", shipQty);
            d.addProperty("qtyBo", Json.num(line, "boQuantity"));
            d.addProperty("extPrice", Json.round2(price * shipQty));
            d.addProperty("totalCatchWeight", 0.0);
            d.add("lotList", new JsonArray());
            details.add(d);
        }

        double subTotal = number(h, "subTotal");
        double discount = number(h, "discount");
        JsonObject summary = new JsonObject();
        summary.addProperty("orderNo", orderNo);
        summary.addProperty("backOrderCode", 0);
        summary.addProperty("orderDate", today);
        summary.addProperty("invoiceDate", 0);
        summary.addProperty("shipDate", 0);
        summary.addProperty("invoiceNo", 0);
        summary.addProperty("materialTotal", subTotal);
        summary.addProperty("discount1", discount);
        summary.addProperty("discountPct1", subTotal > 0 ? Json.round2(discount / subTotal * 100) : 0);
        summary.addProperty("discount2", 0.0);
        summary.addProperty("discountPct2", 0.0);
        summary.addProperty("discount3", 0.0);
        summary.addProperty("discountPct3", 0.0);
        summary.addProperty("handlingCharge", number(h, "handCharges"));
        summary.addProperty("freight", number(h, "freight"));
        summary.addProperty("miscCharge", number(h, "miscCharges"));
        summary.addProperty("tax", number(h, "tax"));
        summary.addProperty("orderTotal", number(h, "orderTotal"));
        summary.addProperty("orderDeposit", Json.round2(deposits));
        summary.addProperty("poNumber", Json.str(h, "poNumber"));
        summary.addProperty("shipVia", Json.str(h, "shipVia"));
        summary.addProperty("specialInstruction", Json.str(h, "specialNote"));
        summary.addProperty("comment1", Json.str(h, "comments"));
        summary.addProperty("comment2", Json.str(h, "comment1"));
        summary.addProperty("comment3", Json.str(h, "comment2"));

        boolean ownBillTo = !Json.str(h, "oBillToName").isEmpty();
        JsonObject billTo = new JsonObject();
        billTo.addProperty("name", ownBillTo ? Json.str(h, "oBillToName") : Json.str(account, "cname"));
        billTo.addProperty("address1", ownBillTo ? Json.str(h, "oBillToAddr1") : Json.str(account, "caddress1"));
        billTo.addProperty("address2", ownBillTo ? Json.str(h, "oBillToAddr2") : Json.str(account, "caddress2"));
        billTo.addProperty("address3", ownBillTo ? "" : Json.str(account, "caddress3"));
        billTo.addProperty("city", ownBillTo ? Json.str(h, "oBillToCity") : Json.str(account, "ccity"));
        billTo.addProperty("state", ownBillTo ? Json.str(h, "oBillToState") : Json.str(account, "cstate"));
        billTo.addProperty("zip", ownBillTo ? Json.str(h, "oBillToZipcode") : Json.str(account, "czip"));
        billTo.addProperty("country", ownBillTo ? Json.str(h, "oBillToCountry") : Json.str(account, "ccountry"));
        JsonObject shipTo = new JsonObject();
        shipTo.addProperty("name", Json.str(h, "shiptoName"));
        shipTo.addProperty("address1", Json.str(h, "shiptoAddress1"));
        shipTo.addProperty("address2", Json.str(h, "shiptoAddress2"));
        shipTo.addProperty("address3", "");
        shipTo.addProperty("city", Json.str(h, "shiptoCity"));
        shipTo.addProperty("state", Json.str(h, "shiptoState"));
        shipTo.addProperty("zip", Json.str(h, "shiptoZip"));
        shipTo.addProperty("country", Json.str(h, "shiptoCountry"));

        JsonObject info = new JsonObject();
        info.add("orderDetailList", details);
        info.add("orderSummary", summary);
        info.add("billTo", billTo);
        info.add("shipTo", shipTo);
        info.add("trackingInfo", new JsonArray());

        JsonObject order = new JsonObject();
        order.addProperty("company", Json.str(h, "company"));
        order.addProperty("customer", Json.str(h, "customer"));
        order.addProperty("shipto", Json.str(h, "shipto"));
        order.addProperty("orderNo", orderNo);
        order.addProperty("backOrderCode", 0);
        order.addProperty("statusDescription", quote ? "Quote" : "Open");
        order.addProperty("orderDate", today);
        order.addProperty("poNumber", Json.str(h, "poNumber"));
        order.addProperty("orderTotal", number(h, "orderTotal"));
        order.addProperty("shiptoName", Json.str(h, "shiptoName"));
        order.addProperty("cartId", Json.str(h, "cartId"));
        order.add("order", info);
        return order;
    }

    /**
     * The customer's orders (of the ship-to when one is sent), newest first, whose order number, PO number or item numbers contain
     * the query; for returns (forReturns Y or true) only invoiced ones.
     */
    static StandIn.Reply orders(Site s, Site.Session u, Map<String, String> p) {
        String query = Json.param(p, "queryString").toLowerCase();
        String forReturns = Json.param(p, "forReturns");
        boolean returnable = forReturns.equalsIgnoreCase("Y") || forReturns.equalsIgnoreCase("true");
        String customer = Json.param(p, "customerId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : s.orders) {
            if (!Json.str(order, "company").equals(Json.param(p, "company"))
                    || !Json.str(order, "customer").equals(customer)
                    || (!Json.param(p, "shiptoId").isEmpty() && !Json.str(order, "shipto").equals(Json.param(p, "shiptoId")))
                    || (returnable && !Json.str(order, "statusDescription").equalsIgnoreCase("Invoiced"))) {
                continue;
            }
            StringBuilder text = new StringBuilder(Json.str(order, "orderNo") + " " + Json.str(order, "poNumber"));
            for (JsonObject line : Json.objects(order.getAsJsonObject("order"), "orderDetailList")) {
                text.append(' ').append(Json.str(line, "itemNumber"));
            }
            if (text.toString().toLowerCase().contains(query)) {
                JsonObject header = order.deepCopy();
                header.remove("order");
                found.add(header);
            }
        }
        found.sort(Comparator.comparing((JsonObject o) -> Json.num(o, "orderNo")).reversed());
        JsonObject o = Json.success();
        o.add("orderList", Site.array(found));
        return StandIn.Reply.of(o);
    }

    static StandIn.Reply orderDetails(Site s, Site.Session u, Map<String, String> p) {
        JsonObject o = Json.success();
        for (JsonObject order : s.orders) {
            if (Json.str(order, "company").equals(Json.param(p, "company"))
                    && Json.str(order, "customer").equals(Json.param(p, "customerId"))
                    && Json.num(order, "orderNo") == Json.numParam(p, "orderNo")
                    && Json.num(order, "backOrderCode") == Json.numParam(p, "backOrderCode")) {
                o.add("order", order.get("order"));
            }
        }
        if (!o.has("order")) {
            o.addProperty("message", "Order " + Json.param(p, "orderNo") + " was not found.");
        }
        return StandIn.Reply.of(o);
    }
}
