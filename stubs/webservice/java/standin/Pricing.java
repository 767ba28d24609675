/*
 * Stand-in for the app's ERP web service: prices and stock. Prices an item for an account, unit
 * and quantity from listPrices.json (with quantity breaks), custPrices.json / custDivPrices.json
 * (the account's contract prices) and promoPrices.json / promoDivPrices.json (promotions), and
 * gives the quantity available at a location from inventory.json. It also builds the product
 * line (the app's OrderDetail) that GetProductList and GetProductPricing answer with.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Pricing {
    private Pricing() {
    }

    /** The outcome of pricing one item. */
    static final class Price {
        double listPrice;   // list price of the unit for the quantity (the net price when the item has none)
        double price;       // what the account pays for one unit
        String priceCode = "";
        String priceSource = "";
    }

    /** The unit entry of the product's uomList, or null. */
    static JsonObject unit(JsonObject product, String uom) {
        for (JsonObject u : Json.objects(product, "uomList")) {
            if (Json.str(u, "uom").equalsIgnoreCase(uom)) {
                return u;
            }
        }
        return null;
    }

    static JsonObject defaultUnit(JsonObject product) {
        return Json.objects(product, "uomList").get(0);
    }

    /** How many base units one unit holds. */
    static double factor(JsonObject unit) {
        double f = Json.num(unit, "factor");
        return f > 0 ? f : 1;
    }

    /** Which rows of a price table concern the item, and how specific a matching row is (higher wins, -1 = no match). */
    private interface Match {
        int rank(JsonObject row);
    }

    /**
     * Prices the item as the ERP does (and as the app's offline pricing, ProductDb, copies it).
     * A price row must be of the company, valid today (fromDate/toDate, 0 = open), reached by the
     * quantity (sqty is the break) and at the location or blank (only blank without price by
     * location); the most specific row wins, then the highest break. Candidates, in order:
     * the account's customer price (custPrices, by item and unit), its customer division price
     * (custDivPrices, by division and item class), the item's promotion (promoPrices) and its
     * division promotion (promoDivPrices), the last two unless the account's promoFlag is N.
     * The first that gives a price is taken, or with the account's bestPrice Y the lowest of
     * them and the list price (listPrices, by item, unit and the account's price class or blank).
     */
    static Price price(Site s, JsonObject account, JsonObject product, JsonObject unit, double quantity, String location) {
        String company = Json.str(product, "company");
        String item = Json.str(product, "itemNumber");
        String uom = Json.str(unit, "uom");
        String division = Json.str(product, "division");
        String itemClass = Json.str(product, "itemClass");
        double cost = Json.num(product, "cost") * factor(unit);
        JsonObject co = s.company(company);
        String loc = co != null && Json.bool(co, "priceByLoc") ? location : "";
        int today = Site.today();

        JsonObject listRow = best(s.listPrices, company, quantity, loc, today, r -> !Json.str(r, "item").equalsIgnoreCase(item)
                || !blankOr(r, "uom", uom) || !blankOr(r, "priceclass", Json.str(account, "priceclass")) ? -1
                : 2 * filled(r, "uom") + filled(r, "priceclass"));
        double list = listRow == null ? -1 : Json.num(listRow, "price");

        String[] sources = {"CUST", "CUSTDIV", "PROMO", "DIVPROMO"};
        JsonObject[] rows = new JsonObject[4];
        rows[0] = best(s.custPrices, company, quantity, loc, today, r -> !Json.str(r, "item").equalsIgnoreCase(item)
                || !blankOr(r, "uom", uom) ? -1 : customerLevel(r, account) * 2 + filled(r, "uom"));
        rows[1] = best(s.custDivPrices, company, quantity, loc, today, r -> !Json.str(r, "div").equals(division)
                || !blankOr(r, "cls", itemClass) ? -1 : customerLevel(r, account) * 2 + filled(r, "cls"));
        if (!Json.str(account, "promoFlag").equalsIgnoreCase("N")) {
            rows[2] = best(s.promoPrices, company, quantity, loc, today, r -> !Json.str(r, "item").equalsIgnoreCase(item)
                    || !blankOr(r, "uom", uom) ? -1 : filled(r, "uom"));
            rows[3] = best(s.promoDivPrices, company, quantity, loc, today, r -> !Json.str(r, "div").equals(division)
                    || !blankOr(r, "cls", itemClass) ? -1 : filled(r, "cls"));
        }

        Price p = new Price();
        double net = list;
        p.priceSource = list >= 0 ? "LIST" : "";
        boolean bestPrice = Json.str(account, "bestPrice").equalsIgnoreCase("Y");
        for (int i = rows.length - 1; i >= 0; i--) {
            double candidate = rows[i] == null ? -1 : rowPrice(rows[i], list, cost);
            if (candidate >= 0 && (!bestPrice || net < 0 || candidate <= net)) {
                net = candidate;
                p.priceSource = sources[i];
                p.priceCode = i < 2 ? customerCode(rows[i]) : "";
            }
        }
        if (net < 0) {
            return p;
        }
        p.price = Json.round2(net);
        p.listPrice = list >= 0 ? list : p.price;
        return p;
    }

    private static boolean blankOr(JsonObject row, String key, String value) {
        return Json.str(row, key).isEmpty() || Json.str(row, key).equalsIgnoreCase(value);
    }

    private static int filled(JsonObject row, String key) {
        return Json.str(row, key).isEmpty() ? 0 : 1;
    }

    /** Whom a contract row is for: 4 the customer, 3 its price group, 2 its price matrix, 1 its price class, -1 not this account. */
    private static int customerLevel(JsonObject row, JsonObject account) {
        if (!Json.str(row, "cust").isEmpty()) {
            return Json.str(row, "cust").equals(Json.str(account, "customer")) ? 4 : -1;
        }
        if (!Json.str(row, "prcgroup").isEmpty()) {
            return Json.str(row, "prcgroup").equals(Json.str(account, "prcgroup")) ? 3 : -1;
        }
        if (!Json.str(row, "prcmatrix").isEmpty()) {
            return Json.str(row, "prcmatrix").equals(Json.str(account, "prcmatix")) ? 2 : -1;
        }
        if (!Json.str(row, "priceclass").isEmpty()) {
            return Json.str(row, "priceclass").equals(Json.str(account, "priceclass")) ? 1 : -1;
        }
        return -1;
    }

    /** priceCode of a contract price: C customer, G price group, M price matrix, P price class. */
    private static String customerCode(JsonObject row) {
        return !Json.str(row, "cust").isEmpty() ? "C" : !Json.str(row, "prcgroup").isEmpty() ? "G"
                : !Json.str(row, "prcmatrix").isEmpty() ? "M" : "P";
    }

    /** The matching row valid today, at the location or blank, reached by the quantity: most specific, then blank location last, then highest break. */
    private static JsonObject best(Iterable<JsonObject> rows, String company, double quantity, String loc, int today, Match match) {
        JsonObject best = null;
        double bestScore = 0;
        for (JsonObject r : rows) {
            int rank = Json.str(r, "company").equals(company) ? match.rank(r) : -1;
            int from = (int) Json.num(r, "fromDate");
            int to = (int) Json.num(r, "toDate");
            if (rank < 0 || Json.num(r, "sqty") > quantity || (from != 0 && today < from) || (to != 0 && today > to)
                    || !(Json.str(r, "loc").isEmpty() || Json.str(r, "loc").equals(loc))) {
                continue;
            }
            double score = rank * 1e9 + filled(r, "loc") * 1e8 + Json.num(r, "sqty");
            if (best == null || score > bestScore) {
                best = r;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * A price row's price: its price when above 0, else its discount rate off list (off cost
     * when discBased is C), else its markup on cost (on list when markupOn is L; an amount when
     * markupType is $, else a percent); -1 when it gives none.
     */
    private static double rowPrice(JsonObject row, double list, double cost) {
        if (Json.num(row, "price") > 0) {
            return Json.num(row, "price");
        }
        if (Json.num(row, "discRate") > 0) {
            double base = Json.str(row, "discBased").equalsIgnoreCase("C") ? cost : list;
            return base < 0 ? -1 : base * (1 - Json.num(row, "discRate") / 100);
        }
        if (Json.num(row, "markup") > 0) {
            double base = Json.str(row, "markupOn").equalsIgnoreCase("L") ? list : cost;
            return base < 0 ? -1 : Json.str(row, "markupType").equals("$") ? base + Json.num(row, "markup")
                    : base * (1 + Json.num(row, "markup") / 100);
        }
        return -1;
    }

    /** Percent off the list price. */
    static double discount(Price p) {
        return p.listPrice > 0 && p.price < p.listPrice ? Json.round2((p.listPrice - p.price) / p.listPrice * 100) : 0;
    }

    /** Quantity on hand less committed at the location, in base units. */
    static double available(Site s, String company, String location, String item) {
        for (JsonObject inv : s.inventory) {
            if (Json.str(inv, "company").equals(company) && Json.str(inv, "location").equals(location)
                    && Json.str(inv, "itemNumber").equalsIgnoreCase(item)) {
                return Json.num(inv, "onHand") - Json.num(inv, "committed");
            }
        }
        return 0;
    }

    /** The quantity available in the unit, to two decimals. */
    static double availableIn(Site s, JsonObject product, JsonObject unit, String location) {
        double base = available(s, Json.str(product, "company"), location, Json.str(product, "itemNumber"));
        return Math.floor(base / factor(unit) * 100) / 100;
    }

    /** The customer's own number for the item, or "". */
    static String customerItemNo(Site s, JsonObject product, String customer) {
        for (JsonObject ci : s.customerItems) {
            if (Json.str(ci, "company").equals(Json.str(product, "company")) && Json.str(ci, "customer").equals(customer)
                    && Json.str(ci, "item").equalsIgnoreCase(Json.str(product, "itemNumber"))) {
                return Json.str(ci, "customerItemNo");
            }
        }
        return "";
    }

    static String departmentName(Site s, String company, String id) {
        for (JsonObject d : s.departments) {
            if (Json.str(d, "company").equals(company) && Json.str(d, "id").equals(id)) {
                return Json.str(d, "name");
            }
        }
        return "";
    }

    /** The product line of an account (the app's OrderDetail), priced for the unit and quantity. */
    static JsonObject productLine(Site s, JsonObject account, String shipto, JsonObject product, JsonObject unit,
                                  double quantity, String location) {
        Price p = price(s, account, product, unit, quantity, location);
        JsonObject od = new JsonObject();
        od.addProperty("company", Json.str(product, "company"));
        od.addProperty("customer", Json.str(account, "customer"));
        od.addProperty("shipto", shipto);
        od.addProperty("location", location);
        od.addProperty("itemNumber", Json.str(product, "itemNumber"));
        od.addProperty("customerItemNo", customerItemNo(s, product, Json.str(account, "customer")));
        od.addProperty("desc1", Json.str(product, "desc1"));
        od.addProperty("desc2", Json.str(product, "desc2"));
        od.addProperty("desc3", Json.str(product, "desc3"));
        od.addProperty("uom", Json.str(unit, "uom"));
        JsonArray uoms = new JsonArray();
        for (JsonObject u : Json.objects(product, "uomList")) {
            uoms.add(u);
        }
        od.add("uomList", uoms);
        od.addProperty("docid", "");
        od.addProperty("status", "");
        od.addProperty("quantity", quantity);
        od.addProperty("shipQuantity", 0.0);
        od.addProperty("boQuantity", 0.0);
        od.addProperty("availability", availableIn(s, product, unit, location));
        od.addProperty("price", p.price);
        od.addProperty("cost", Json.round2(Json.num(product, "cost") * factor(unit)));
        od.addProperty("overridePrice", 0.0);
        od.addProperty("overridePriceFlag", false);
        od.addProperty("linePrice", p.listPrice);
        od.addProperty("lineDiscount", discount(p));
        od.addProperty("priceCode", p.priceCode);
        od.addProperty("priceSource", p.priceSource);
        od.addProperty("manufacturerName", Json.str(product, "manufacturerName"));
        od.addProperty("department", Json.str(product, "division"));
        od.addProperty("divisionName", departmentName(s, Json.str(product, "company"), Json.str(product, "division")));
        od.addProperty("smallImage", Json.str(product, "smallImage"));
        od.addProperty("generalComments", "");
        od.addProperty("internalComments", "");
        return od;
    }
}
