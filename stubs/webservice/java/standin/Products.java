/*
 * Stand-in for the app's ERP web service: the product catalogue. GetProductList (search with
 * its filters and paging), GetProductDetail, GetProductPricing and SyncShoppingList (purchase
 * history; the bulk SyncShoppingListOffline posts to the same endpoint), answered from
 * products.json, inventory.json, the price tables, orderGuide.json and salesHistory.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Products {
    private Products() {
    }

    /** The account a product request is for: the ship-to when it exists, else the bill-to. */
    static JsonObject account(Site s, String company, String customer, String shipto) {
        JsonObject a = s.account(company, customer, shipto);
        return a != null ? a : s.account(company, customer, "");
    }

    /** Whether the item may be sold: active, or inactive/suspended where the app preferences allow it. */
    static boolean sellable(Site s, JsonObject product) {
        String status = Json.str(product, "status");
        JsonObject prefs = s.app.getAsJsonObject("appPreferences");
        return status.equals("A") || (status.equals("I") && Json.bool(prefs, "allowInactiveItem"))
                || (status.equals("S") && Json.bool(prefs, "allowSuspendedItem"));
    }

    static StandIn.Reply productList(Site s, Site.Session u, Map<String, String> p) {
        String company = Json.param(p, "company");
        String location = Json.param(p, "location");
        String customer = Json.param(p, "customerId");
        String shipto = Json.param(p, "shiptoId");
        JsonObject account = account(s, company, customer, shipto);
        String[] words = Json.param(p, "queryString").toLowerCase().split("\\s+");
        String division = Json.param(p, "division");
        boolean promotions = Json.param(p, "withInPromotions").equalsIgnoreCase("Y");
        boolean customerItems = Json.param(p, "withInCustomerItem").equalsIgnoreCase("Y");
        boolean priorShopping = Json.param(p, "withInPriorShopping").equalsIgnoreCase("Y");
        String guideNo = Json.param(p, "guideNo");
        boolean inStock = Json.param(p, "inStock").equalsIgnoreCase("Y");
        int page = Math.max(1, (int) Json.numParam(p, "page"));
        int rows = (int) Json.numParam(p, "rows");

        List<JsonObject> hits = new ArrayList<>();
        if (account != null) {
            for (JsonObject pr : s.products) {
                String item = Json.str(pr, "itemNumber");
                if (!Json.str(pr, "company").equals(company) || !sellable(s, pr)
                        || (!division.isEmpty() && !Json.str(pr, "division").equals(division))
                        || (promotions && !onPromotion(s, pr))
                        || (customerItems && Pricing.customerItemNo(s, pr, customer).isEmpty())
                        || (priorShopping && !boughtBefore(s, company, customer, shipto, item))
                        || (p.containsKey("guideNo") && guidePosition(s, company, guideNo, item) < 0)
                        || (inStock && Pricing.available(s, company, location, item) <= 0)
                        || !matches(s, pr, customer, words)) {
                    continue;
                }
                hits.add(pr);
            }
        }
        // a guide's items come in the guide's order, others by item number
        hits.sort(p.containsKey("guideNo")
                ? Comparator.comparingInt((JsonObject pr) -> guidePosition(s, company, guideNo, Json.str(pr, "itemNumber")))
                : Comparator.comparing((JsonObject pr) -> Json.str(pr, "itemNumber")));
        if (rows <= 0) {
            rows = Math.max(1, hits.size());
        }
        int from = Math.min((page - 1) * rows, hits.size());
        int to = Math.min(page * rows, hits.size());
        JsonArray list = new JsonArray();
        for (JsonObject pr : hits.subList(from, to)) {
            list.add(Pricing.productLine(s, account, shipto, pr, Pricing.defaultUnit(pr), 0, location));
        }
        JsonObject o = Json.success();
        o.addProperty("totalCount", to);
        o.addProperty("totalHits", hits.size());
        if (promotions) {
            o.addProperty("withInPromotions", "Y");
        }
        o.add("productList", list);
        return StandIn.Reply.of(o);
    }

    /** Every word of the query is in the item number, a description, the UPC, the maker's number or the customer's number. */
    private static boolean matches(Site s, JsonObject pr, String customer, String[] words) {
        String text = (Json.str(pr, "itemNumber") + " " + Json.str(pr, "desc1") + " " + Json.str(pr, "desc2") + " "
                + Json.str(pr, "upc") + " " + Json.str(pr, "manufacturerStockNo") + " " + Json.str(pr, "manufacturerName")
                + " " + Pricing.customerItemNo(s, pr, customer)).toLowerCase();
        for (String w : words) {
            if (!text.contains(w)) {
                return false;
            }
        }
        return true;
    }

    private static boolean onPromotion(Site s, JsonObject pr) {
        int today = Site.today();
        for (JsonObject r : s.promoPrices) {
            if (Json.str(r, "company").equals(Json.str(pr, "company")) && Json.str(r, "item").equalsIgnoreCase(Json.str(pr, "itemNumber"))
                    && current(r, today)) {
                return true;
            }
        }
        for (JsonObject r : s.promoDivPrices) {
            if (Json.str(r, "company").equals(Json.str(pr, "company")) && Json.str(r, "div").equals(Json.str(pr, "division"))
                    && (Json.str(r, "cls").isEmpty() || Json.str(r, "cls").equals(Json.str(pr, "itemClass"))) && current(r, today)) {
                return true;
            }
        }
        return false;
    }

    private static boolean current(JsonObject r, int today) {
        int from = (int) Json.num(r, "fromDate");
        int to = (int) Json.num(r, "toDate");
        return (from == 0 || from <= today) && (to == 0 || today <= to);
    }

    private static boolean boughtBefore(Site s, String company, String customer, String shipto, String item) {
        for (JsonObject h : s.salesHistory) {
            if (Json.str(h, "company").equals(company) && Json.str(h, "customer").equals(customer)
                    && Json.str(h, "shipto").equals(shipto) && Json.str(h, "itemNumber").equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }

    /** The item's place in the order guide, or -1 when the guide does not hold it. */
    private static int guidePosition(Site s, String company, String guideNo, String item) {
        for (int i = 0; i < s.orderGuides.size(); i++) {
            JsonObject g = s.orderGuides.get(i);
            if (Json.str(g, "company").equals(company) && Json.str(g, "guideNo").equals(guideNo)
                    && Json.str(g, "itemNumber").equalsIgnoreCase(item)) {
                return i;
            }
        }
        return -1;
    }

    static StandIn.Reply productDetail(Site s, Site.Session u, Map<String, String> p) {
        String company = Json.param(p, "company");
        JsonObject pr = s.product(company, Json.param(p, "itemNumber"));
        JsonObject o = Json.success();
        JsonArray inventoryList = new JsonArray();
        if (pr == null) {
            o.addProperty("message", "Item " + Json.param(p, "itemNumber") + " was not found.");
        } else {
            o.add("productDetail", detail(s, pr));
            for (JsonObject inv : s.inventory) {
                if (Json.str(inv, "company").equals(company) && Json.str(inv, "itemNumber").equalsIgnoreCase(Json.str(pr, "itemNumber"))) {
                    inventoryList.add(inventoryInfo(inv));
                }
            }
        }
        o.add("inventoryList", inventoryList);
        return StandIn.Reply.of(o);
    }

    /** The product as the app's ProductDetail: the products.json row with its division name and messages. */
    static JsonObject detail(Site s, JsonObject pr) {
        JsonObject d = pr.deepCopy();
        d.remove("cost");
        d.addProperty("divisionName", Pricing.departmentName(s, Json.str(pr, "company"), Json.str(pr, "division")));
        return d;
    }

    /** An inventory.json row as the app's InventoryInfo, with the quantity available. */
    static JsonObject inventoryInfo(JsonObject inv) {
        JsonObject i = inv.deepCopy();
        i.addProperty("available", Json.num(inv, "onHand") - Json.num(inv, "committed"));
        return i;
    }

    static StandIn.Reply productPricing(Site s, Site.Session u, Map<String, String> p) {
        String company = Json.param(p, "company");
        String itemNumber = Json.param(p, "itemNumber");
        String docId = p.get("docId") == null ? "" : p.get("docId");
        JsonObject o = Json.success();
        o.addProperty("docId", docId);
        JsonObject account = account(s, company, Json.param(p, "customerId"), Json.param(p, "shiptoId"));
        JsonObject pr = s.product(company, itemNumber);
        if (pr == null && Json.param(p, "validateSku").equalsIgnoreCase("Y")) {
            pr = bySku(s, company, Json.param(p, "customerId"), itemNumber);
        }
        String uom = Json.param(p, "uom");
        JsonObject unit = pr == null ? null : uom.isEmpty() ? Pricing.defaultUnit(pr) : Pricing.unit(pr, uom);
        String error = account == null ? "Account " + Json.param(p, "customerId") + " was not found."
                : pr == null ? "Item " + itemNumber + " was not found."
                : !sellable(s, pr) ? "Item " + Json.str(pr, "itemNumber") + " is not available for sale."
                : unit == null ? "Unit " + uom + " is not valid for item " + Json.str(pr, "itemNumber") + "." : null;
        if (error != null) {
            JsonObject e = new JsonObject();
            e.addProperty("code", "ERR");
            e.addProperty("description", error);
            o.add("errorInfo", e);
            return StandIn.Reply.of(o);
        }
        JsonObject od = Pricing.productLine(s, account, Json.param(p, "shiptoId"), pr, unit,
                Json.numParam(p, "quantity"), Json.param(p, "location"));
        od.addProperty("docid", docId);
        o.add("productInfo", od);
        return StandIn.Reply.of(o);
    }

    /** An item found by its UPC or by the customer's own item number. */
    private static JsonObject bySku(Site s, String company, String customer, String sku) {
        for (JsonObject pr : s.products) {
            if (Json.str(pr, "company").equals(company) && (Json.str(pr, "upc").equals(sku)
                    || Pricing.customerItemNo(s, pr, customer).equalsIgnoreCase(sku))) {
                return pr;
            }
        }
        return null;
    }

    /**
     * Purchase history. From the product detail (itemNumber sent): the account's invoiced lines of
     * that item. As SyncShoppingListOffline (no itemNumber): the lines of every account of the user,
     * streamed for SalesDetailListDb.
     */
    static StandIn.Reply shoppingList(Site s, Site.Session u, Map<String, String> p) {
        List<JsonObject> lines = new ArrayList<>();
        if (p.containsKey("itemNumber")) {
            for (JsonObject h : s.salesHistory) {
                if (Json.str(h, "company").equals(Json.param(p, "company")) && Json.str(h, "customer").equals(Json.param(p, "customerId"))
                        && Json.str(h, "shipto").equals(Json.param(p, "shiptoId"))
                        && Json.str(h, "itemNumber").equalsIgnoreCase(Json.param(p, "itemNumber"))) {
                    lines.add(h);
                }
            }
            lines.sort(Comparator.comparing((JsonObject h) -> Json.num(h, "invoiceDate")).reversed());
            JsonObject o = Json.success();
            o.add("salesDetailList", Site.array(lines));
            return StandIn.Reply.of(o);
        }
        for (JsonObject a : s.accountsOf(u)) {
            for (JsonObject h : s.salesHistory) {
                if (Json.str(h, "company").equals(Json.str(a, "company")) && Json.str(h, "customer").equals(Json.str(a, "customer"))
                        && Json.str(h, "shipto").equals(Json.str(a, "shipto"))) {
                    lines.add(h);
                }
            }
        }
        return StandIn.Reply.stream(Site.now(), Site.list("salesDetailList", lines));
    }
}
