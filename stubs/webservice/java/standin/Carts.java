/*
 * Stand-in for the app's ERP web service: the shopping carts it keeps for each user and account.
 * SyncOrderDetail and SyncOrderHeader keep the lines and the header the app sends and give
 * reference and line numbers; GetOpenShoppingCarts and SyncSingleAccount hand them back;
 * GetShippingOptions, CartReprice and ReturnReprice compute freight, prices and tax.
 * carts.json holds the carts open at start.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Carts {
    private Carts() {
    }

    /** The app's cart id of return lines; every other line is a sales line. */
    static final String RETURN_CART = "S2kReturnCart";

    /**
     * One cart: the header the app sees (ShoppingCartHeader) and its lines by the app's docid.
     * An account's return lines are kept in a cart of their own.
     */
    static final class Cart {
        final String refId;
        final boolean returns;
        final String company;
        final String customer;
        final String shipto;
        final String userId;
        boolean open = true;
        final JsonObject header;
        final Map<String, JsonObject> lines = new LinkedHashMap<>();
        int nextLineNo = 1;

        Cart(String refId, JsonObject account, String userId, boolean returns) {
            this.refId = refId;
            this.returns = returns;
            this.company = Json.str(account, "company");
            this.customer = Json.str(account, "customer");
            this.shipto = Json.str(account, "shipto");
            this.userId = userId;
            header = new JsonObject();
            header.addProperty("company", company);
            header.addProperty("customer", customer);
            header.addProperty("shipto", shipto);
            header.addProperty("userId", userId);
            header.addProperty("shiptoName", Json.str(account, "sname"));
            header.addProperty("shiptoAddress1", Json.str(account, "saddress1"));
            header.addProperty("shiptoAddress2", Json.str(account, "saddress2"));
            header.addProperty("shiptoAddress3", Json.str(account, "saddress3"));
            header.addProperty("shiptoCity", Json.str(account, "scity"));
            header.addProperty("shiptoState", Json.str(account, "sstate"));
            header.addProperty("shiptoZip", Json.str(account, "szip"));
            header.addProperty("shiptoPhone", Json.str(account, "phone"));
            header.addProperty("s2kReferenceId", refId);
            header.addProperty("status", "Open");
            header.addProperty("shipVia", Json.str(account, "shipVia"));
            header.addProperty("poNumber", "");
            header.addProperty("contactEmail", Json.str(account, "email"));
            header.addProperty("specialNote", "");
            header.addProperty("comment", "");
            header.addProperty("comment2", "");
            header.addProperty("comment3", "");
            header.addProperty("requestedShipDate", "");
            header.addProperty("terms", Json.str(account, "terms"));
            header.addProperty("location", Json.str(account, "location"));
            header.addProperty("freightAmt", "0.00");
            header.addProperty("handlingAmt", "0.00");
            header.addProperty("discountPct", Json.num(account, "ordDiscount"));
            header.addProperty("totalLines", 0);
        }

        JsonObject header() {
            header.addProperty("totalLines", lines.size());
            return header;
        }

        JsonObject openCart() {
            JsonObject c = new JsonObject();
            c.add("orderHeader", header());
            JsonArray details = new JsonArray();
            for (JsonObject line : lines.values()) {
                details.add(line);
            }
            c.add("orderDetailList", details);
            return c;
        }

        /** A new line gets the next line number; its syncId is the server's name of the line. */
        void addLine(JsonObject line) {
            int lineNo = nextLineNo++;
            line.addProperty("lineNo", lineNo);
            line.addProperty("syncId", refId + "-" + lineNo);
            lines.put(Json.str(line, "docid"), line);
        }
    }

    static Cart newCart(Site s, JsonObject account, String userId, boolean returns) {
        Cart c = new Cart(String.valueOf(s.nextReferenceNo++), account, userId, returns);
        s.carts.add(c);
        return c;
    }

    /** A cart of carts.json: its user, account and lines. */
    static void seed(Site s, JsonObject seed) {
        JsonObject h = seed.getAsJsonObject("orderHeader");
        JsonObject account = s.account(Json.str(h, "company"), Json.str(h, "customer"), Json.str(h, "shipto"));
        Cart c = newCart(s, account, Json.str(seed, "userId"), false);
        merge(c, h);
        for (JsonObject line : Json.objects(seed, "orderDetailList")) {
            c.addLine(line.deepCopy());
        }
    }

    static Cart byReference(Site s, String refId) {
        for (Cart c : s.carts) {
            if (c.refId.equals(refId)) {
                return c;
            }
        }
        return null;
    }

    static Cart openCart(Site s, String company, String customer, String shipto, String userId, boolean returns) {
        for (Cart c : s.carts) {
            if (c.open && c.returns == returns && c.company.equals(company) && c.customer.equals(customer) && c.shipto.equals(shipto)
                    && c.userId.equalsIgnoreCase(userId)) {
                return c;
            }
        }
        return null;
    }

    /** The fields the app sets on its header, kept on the cart; the cart's own keys stay. */
    private static void merge(Cart c, JsonObject posted) {
        for (Map.Entry<String, JsonElement> e : posted.entrySet()) {
            switch (e.getKey()) {
                case "company": case "customer": case "shipto": case "s2kReferenceId": case "status": case "totalLines":
                    break;
                default:
                    c.header.add(e.getKey(), e.getValue());
            }
        }
    }

    /** The account with its open cart on this server for the user (openCartList is [] when there is none). */
    static StandIn.Reply syncSingleAccount(Site s, Site.Session u, Map<String, String> p) {
        JsonObject a = s.account(Json.param(p, "company"), Json.param(p, "customer"), Json.param(p, "shipTo"));
        JsonArray accounts = new JsonArray();
        if (a != null) {
            JsonObject account = a.deepCopy();
            JsonArray carts = new JsonArray();
            Cart c = openCart(s, Json.str(a, "company"), Json.str(a, "customer"), Json.str(a, "shipto"), u.userId(), false);
            if (c != null && !c.lines.isEmpty()) {
                carts.add(c.openCart());
            }
            account.add("openCartList", carts);
            accounts.add(account);
        }
        JsonObject o = Json.success();
        o.add("accountsList", accounts);
        return StandIn.Reply.of(o);
    }

    /** The user's open carts that hold lines. */
    static StandIn.Reply openShoppingCarts(Site s, Site.Session u, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (Cart c : s.carts) {
            if (c.open && !c.returns && c.userId.equalsIgnoreCase(u.userId()) && !c.lines.isEmpty()) {
                list.add(c.openCart());
            }
        }
        JsonObject o = Json.success();
        o.add("openCartList", list);
        return StandIn.Reply.of(o);
    }

    /**
     * Keeps the lines the app sends in the open cart of their account (opening one if needed):
     * a new docid gets the next line number; a line with status D or no quantity leaves the cart.
     */
    static StandIn.Reply syncOrderDetail(Site s, Site.Session u, Map<String, String> p) {
        JsonArray answered = new JsonArray();
        for (JsonObject line : Json.postedRows(p, "orderDetailData")) {
            String company = Json.str(line, "company");
            String customer = Json.str(line, "customer");
            String shipto = Json.str(line, "shipto");
            boolean returns = Json.str(line, "cartId").equals(RETURN_CART);
            Cart c = openCart(s, company, customer, shipto, u.userId(), returns);
            if (c == null) {
                JsonObject account = Products.account(s, company, customer, shipto);
                if (account == null) {
                    continue;
                }
                c = newCart(s, withShipto(account, shipto), u.userId(), returns);
            }
            String docid = Json.str(line, "docid");
            JsonObject kept = c.lines.get(docid);
            JsonObject answer = new JsonObject();
            answer.addProperty("docid", docid);
            if (Json.str(line, "status").equalsIgnoreCase("D") || Json.num(line, "quantity") <= 0) {
                c.lines.remove(docid);
                answer.addProperty("lineNo", kept == null ? 0 : (int) Json.num(kept, "lineNo"));
                answer.addProperty("syncId", Json.str(kept, "syncId"));
                answer.addProperty("status", "D");
            } else {
                JsonObject stored = line.deepCopy();
                if (kept != null) {
                    stored.addProperty("lineNo", (int) Json.num(kept, "lineNo"));
                    stored.addProperty("syncId", Json.str(kept, "syncId"));
                    c.lines.put(docid, stored);
                } else {
                    c.addLine(stored);
                }
                answer.addProperty("lineNo", (int) Json.num(stored, "lineNo"));
                answer.addProperty("syncId", Json.str(stored, "syncId"));
                answer.addProperty("status", "");
            }
            answered.add(answer);
        }
        JsonObject o = Json.success();
        o.add("detailList", answered);
        return StandIn.Reply.of(o);
    }

    private static JsonObject withShipto(JsonObject billTo, String shipto) {
        JsonObject a = billTo.deepCopy();
        a.addProperty("shipto", shipto);
        return a;
    }

    /**
     * Keeps the header the app sends on the cart it names. A header without a reference (or one
     * whose cart became an order) goes to the account's open cart, or opens a new one with the
     * next reference number. Status RESET empties the cart.
     */
    static StandIn.Reply syncOrderHeader(Site s, Site.Session u, Map<String, String> p) {
        JsonObject o = Json.success();
        for (JsonObject h : Json.postedRows(p, "orderHeaderData")) {
            Cart c = byReference(s, Json.str(h, "s2kReferenceId"));
            if (c == null || !c.open || c.returns) {
                c = openCart(s, Json.str(h, "company"), Json.str(h, "customer"), Json.str(h, "shipto"), u.userId(), false);
            }
            if (c == null) {
                JsonObject account = Products.account(s, Json.str(h, "company"), Json.str(h, "customer"), Json.str(h, "shipto"));
                if (account == null) {
                    o.addProperty("message", "Account " + Json.str(h, "customer") + " was not found.");
                    continue;
                }
                c = newCart(s, withShipto(account, Json.str(h, "shipto")), u.userId(), false);
            }
            if (Json.str(h, "status").equalsIgnoreCase("RESET")) {
                c.lines.clear();
            }
            merge(c, h);
            o.add("headerList", c.header());
        }
        return StandIn.Reply.of(o);
    }

    /**
     * The ship-via methods of the company with the freight for the cart: free above the
     * method's freeOver amount or for an account that is not charged freight, else the base
     * charge plus the rate per pound of the cart's weight. Handling only for accounts charged
     * handling. Delivery dates: the next five weekdays.
     */
    static StandIn.Reply shippingOptions(Site s, Site.Session u, Map<String, String> p) {
        String company = Json.param(p, "company");
        Cart c = byReference(s, Json.param(p, "s2kRefernceNo"));
        double amount = 0;
        double weight = 0;
        JsonObject account = null;
        if (c != null) {
            account = Products.account(s, c.company, c.customer, c.shipto);
            for (JsonObject line : c.lines.values()) {
                double qty = Json.num(line, "quantity");
                amount += qty * linePrice(line);
                JsonObject pr = s.product(c.company, Json.str(line, "itemNumber"));
                JsonObject unit = pr == null ? null : Pricing.unit(pr, Json.str(line, "uom"));
                if (unit != null) {
                    weight += qty * Pricing.factor(unit) * Json.num(pr, "weight");
                }
            }
        }
        boolean freight = account == null || !Json.str(account, "chrgFrt").equalsIgnoreCase("N");
        boolean handling = account != null && Json.str(account, "chargeHandling").equalsIgnoreCase("Y");
        JsonArray methods = new JsonArray();
        for (JsonObject v : s.shipVias) {
            if (!Json.str(v, "company").equals(company)) {
                continue;
            }
            double freeOver = Json.num(v, "freeOver");
            double charge = !freight || (freeOver > 0 && amount >= freeOver) ? 0
                    : Json.round2(Json.num(v, "baseCharge") + Json.num(v, "ratePerLb") * weight);
            JsonObject m = new JsonObject();
            m.addProperty("code", Json.str(v, "code"));
            m.addProperty("desc", Json.str(v, "desc"));
            m.addProperty("shippingCharges", charge);
            m.addProperty("handlingCharges", handling ? Json.num(v, "handlingCharges") : 0.0);
            methods.add(m);
        }
        JsonArray dates = new JsonArray();
        Calendar day = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("MMddyyyy");
        while (dates.size() < 5) {
            day.add(Calendar.DATE, 1);
            int dow = day.get(Calendar.DAY_OF_WEEK);
            if (dow != Calendar.SATURDAY && dow != Calendar.SUNDAY) {
                dates.add(f.format(day.getTime()));
            }
        }
        JsonObject o = Json.success();
        o.add("shipViaMethods", methods);
        o.add("deliveryDates", dates);
        return StandIn.Reply.of(o);
    }

    /** The unit price a line is sold at: its override price when set, else its price. */
    static double linePrice(JsonObject line) {
        return Json.bool(line, "overridePriceFlag") ? Json.num(line, "overridePrice") : Json.num(line, "price");
    }

    /** The account's tax rate in percent: state, county and the two local rates added up. */
    static double taxRate(JsonObject account) {
        return Json.num(account, "stateTaxPercent") + Json.num(account, "countyTaxPercent")
                + Json.num(account, "loc1taxPercent") + Json.num(account, "loc2taxPercent");
    }

    /** The line priced again at today's prices for its quantity (an override price stays). */
    private static JsonObject reprice(Site s, JsonObject account, JsonObject line, String location) {
        JsonObject r = line.deepCopy();
        JsonObject pr = s.product(Json.str(account, "company"), Json.str(line, "itemNumber"));
        JsonObject unit = pr == null ? null : Pricing.unit(pr, Json.str(line, "uom"));
        if (unit != null) {
            Pricing.Price price = Pricing.price(s, account, pr, unit, Json.num(line, "quantity"), location);
            r.addProperty("price", price.price);
            r.addProperty("linePrice", price.listPrice);
            r.addProperty("lineDiscount", Pricing.discount(price));
            r.addProperty("priceCode", price.priceCode);
            r.addProperty("priceSource", price.priceSource);
            r.addProperty("availability", Pricing.availableIn(s, pr, unit, location));
        }
        return r;
    }

    /** Tax of lines of taxable items, after the order discount (a fraction). */
    private static double tax(Site s, JsonObject account, List<JsonObject> lines, double discount) {
        double taxable = 0;
        for (JsonObject line : lines) {
            JsonObject pr = s.product(Json.str(account, "company"), Json.str(line, "itemNumber"));
            if (pr != null && Json.str(pr, "taxable").equalsIgnoreCase("Y")) {
                taxable += Json.num(line, "quantity") * linePrice(line);
            }
        }
        return Json.round2(taxable * (1 - discount) * taxRate(account) / 100);
    }

    /**
     * Prices the cart again and computes its tax from the account's rates. errorCode ERR001:
     * the cart is empty or unknown (the app then empties its copy); ERR002: the order would put
     * a credit-checked account over its credit limit.
     */
    static StandIn.Reply cartReprice(Site s, Site.Session u, Map<String, String> p) {
        Cart c = byReference(s, Json.param(p, "s2kReferenceId"));
        JsonObject o = Json.success();
        JsonObject account = Products.account(s, Json.param(p, "company"), Json.param(p, "customer"), Json.param(p, "shipto"));
        if (c == null || !c.open || c.lines.isEmpty() || account == null) {
            o.addProperty("errorCode", "ERR001");
            o.addProperty("message", "Your shopping cart is empty.");
            return StandIn.Reply.of(o);
        }
        String location = Json.str(c.header, "location");
        List<JsonObject> repriced = new ArrayList<>();
        double subTotal = 0;
        for (Map.Entry<String, JsonObject> e : c.lines.entrySet()) {
            JsonObject r = reprice(s, account, e.getValue(), location);
            e.setValue(r);
            repriced.add(r);
            subTotal += Json.num(r, "quantity") * linePrice(r);
        }
        double discount = Json.num(c.header, "discountPct");
        double tax = tax(s, account, repriced, discount);
        double total = subTotal * (1 - discount) + tax;
        if (Json.bool(account, "creditCheck")
                && Json.num(account, "baldue") + Json.num(account, "openOrdAmt") + total > Json.num(account, "creditLimit")) {
            o.addProperty("errorCode", "ERR002");
            o.addProperty("message", String.format("This order of %.2f would exceed the credit limit of %.2f of the account.",
                    total, Json.num(account, "creditLimit")));
            return StandIn.Reply.of(o);
        }
        o.addProperty("errorCode", "");
        o.addProperty("message", "");
        o.addProperty("taxAmount", String.format("%.2f", tax));
        o.add("orderDetailList", Site.array(repriced));
        o.add("giftList", new JsonArray());
        return StandIn.Reply.of(o);
    }

    /** Prices a return (the lines posted as orderData) and totals its credit with tax, discount and charges. */
    static StandIn.Reply returnReprice(Site s, Site.Session u, Map<String, String> p) {
        JsonObject o = Json.success();
        JsonObject account = Products.account(s, Json.param(p, "company"), Json.param(p, "customerId"), Json.param(p, "shiptoId"));
        if (account == null) {
            o.addProperty("errorCode", "ERR003");
            o.addProperty("message", "Account " + Json.param(p, "customerId") + " was not found.");
            return StandIn.Reply.of(o);
        }
        List<JsonObject> repriced = new ArrayList<>();
        double subTotal = 0;
        for (JsonObject line : Json.postedRows(p, "orderData")) {
            JsonObject r = reprice(s, account, line, Json.param(p, "location"));
            repriced.add(r);
            subTotal += Json.num(r, "quantity") * linePrice(r);
        }
        double discountPct = Json.numParam(p, "discountPct");
        double discount = Json.round2(subTotal * discountPct);
        double tax = tax(s, account, repriced, discountPct);
        double misc = Json.numParam(p, "miscCharges");
        double freight = Json.numParam(p, "freight");
        double handling = Json.numParam(p, "handCharges");
        o.addProperty("errorCode", "");
        o.addProperty("message", "");
        o.add("orderDetailList", Site.array(repriced));
        o.addProperty("subTotal", Json.round2(subTotal));
        o.addProperty("discount", discount);
        o.addProperty("taxAmount", String.format("%.2f", tax));
        o.addProperty("miscCharges", misc);
        o.addProperty("freight", freight);
        o.addProperty("handCharges", handling);
        o.addProperty("orderTotal", Json.round2(subTotal - discount + tax + misc + freight + handling));
        return StandIn.Reply.of(o);
    }
}
