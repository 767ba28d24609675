/*
 * Stand-in for the app's ERP web service: the bulk types that fill the app's offline tables.
 * GetMasterData, SyncDepartments (also SyncDepartmentsOffline), SyncOrderGuide, SyncAccounts,
 * SyncProducts, SyncInventory, SyncListPrice, SyncCustPrice, SyncCustDivPrice, SyncPromoPrice,
 * SyncPromoDivPrice and SyncAccountNotes stream the rows of the user's company and accounts in
 * the shape the app's loaders read: "success" first, "startTime", then the list. The loaders
 * clear their table on success, so every reply is the whole table, whatever syncDate says.
 * SyncComplete records the end of a sync.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Bulk {
    private Bulk() {
    }

    /** The company a bulk request is for: the one it names, else the user's. */
    private static String company(Site.Session u, Map<String, String> p) {
        String company = Json.param(p, "company");
        return company.isEmpty() ? Json.str(u.user, "company") : company;
    }

    private static List<JsonObject> ofCompany(List<JsonObject> rows, String company) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : rows) {
            if (Json.str(r, "company").equals(company)) {
                list.add(r);
            }
        }
        return list;
    }

    /** States, countries and the CRM code lists (address types, departments, job titles, applications). */
    static StandIn.Reply masterData(Site s, Site.Session u, Map<String, String> p) {
        Map<String, List<JsonObject>> lists = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : s.masterData.entrySet()) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                rows.add(row.getAsJsonObject());
            }
            lists.put(e.getKey(), rows);
        }
        return StandIn.Reply.stream(Site.now(), lists);
    }

    static StandIn.Reply departments(Site s, Site.Session u, Map<String, String> p) {
        return StandIn.Reply.stream(Site.now(), Site.list("departmentList", ofCompany(s.departments, company(u, p))));
    }

    /** The lines of the order guides of the user's accounts. */
    static StandIn.Reply orderGuide(Site s, Site.Session u, Map<String, String> p) {
        List<String> guides = new ArrayList<>();
        for (JsonObject a : s.accountsOf(u)) {
            guides.add(Json.str(a, "orderGuide"));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : ofCompany(s.orderGuides, company(u, p))) {
            if (guides.contains(Json.str(g, "guideNo"))) {
                rows.add(g);
            }
        }
        return StandIn.Reply.stream(Site.now(), Site.list("orderGuideList", rows));
    }

    static StandIn.Reply accounts(Site s, Site.Session u, Map<String, String> p) {
        return StandIn.Reply.stream(Site.now(), Site.list("accountsList", new ArrayList<>(s.accountsOf(u))));
    }

    /** The company's products that may be sold: the product detail with its selling unit and cost of that unit. */
    static StandIn.Reply products(Site s, Site.Session u, Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject pr : ofCompany(s.products, company(u, p))) {
            if (Products.sellable(s, pr)) {
                JsonObject row = Products.detail(s, pr);
                JsonObject unit = Pricing.defaultUnit(pr);
                row.addProperty("uom", Json.str(unit, "uom"));
                row.addProperty("cost", Json.round2(Json.num(pr, "cost") * Pricing.factor(unit)));
                rows.add(row);
            }
        }
        return StandIn.Reply.stream(Site.now(), Site.list("productList", rows));
    }

    static StandIn.Reply inventory(Site s, Site.Session u, Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject inv : ofCompany(s.inventory, company(u, p))) {
            rows.add(Products.inventoryInfo(inv));
        }
        return StandIn.Reply.stream(Site.now(), Site.list("inventoryList", rows));
    }

    static StandIn.Reply listPrices(Site s, Site.Session u, Map<String, String> p) {
        return StandIn.Reply.stream(Site.now(), Site.list("priceList", ofCompany(s.listPrices, company(u, p))));
    }

    /** The contract price rows that apply to one of the user's accounts (by customer, price group or price class). */
    private static List<JsonObject> ofAccounts(Site s, Site.Session u, List<JsonObject> rows) {
        List<JsonObject> accounts = s.accountsOf(u);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : rows) {
            for (JsonObject a : accounts) {
                if (Json.str(r, "company").equals(Json.str(a, "company"))
                        && (!Json.str(r, "cust").isEmpty() ? Json.str(r, "cust").equals(Json.str(a, "customer"))
                        : !Json.str(r, "prcgroup").isEmpty() ? Json.str(r, "prcgroup").equals(Json.str(a, "prcgroup"))
                        : Json.str(r, "priceclass").equals(Json.str(a, "priceclass")))) {
                    list.add(r);
                    break;
                }
            }
        }
        return list;
    }

    static StandIn.Reply custPrices(Site s, Site.Session u, Map<String, String> p) {
        return StandIn.Reply.stream(Site.now(), Site.list("custPriceList", ofAccounts(s, u, s.custPrices)));
    }

    static StandIn.Reply custDivPrices(Site s, Site.Session u, Map<String, String> p) {
        return StandIn.Reply.stream(Site.now(), Site.list("custDivPriceList", ofAccounts(s, u, s.custDivPrices)));
    }

    static StandIn.Reply promoPrices(Site s, Site.Session u, Map<String, String> p) {
        return StandIn.Reply.stream(Site.now(), Site.list("promoPriceList", ofCompany(s.promoPrices, company(u, p))));
    }

    static StandIn.Reply promoDivPrices(Site s, Site.Session u, Map<String, String> p) {
        return StandIn.Reply.stream(Site.now(), Site.list("promoDivPriceList", ofCompany(s.promoDivPrices, company(u, p))));
    }

    /** The notes of the customer (customerId), of every account of the user when it is blank. */
    static StandIn.Reply accountNotes(Site s, Site.Session u, Map<String, String> p) {
        String customer = Json.param(p, "customerId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : s.accountNotes) {
            for (JsonObject a : s.accountsOf(u)) {
                if (Json.str(n, "company").equals(Json.str(a, "company")) && Json.str(n, "customer").equals(Json.str(a, "customer"))
                        && (customer.isEmpty() || customer.equals(Json.str(a, "customer")))) {
                    rows.add(n);
                    break;
                }
            }
        }
        return StandIn.Reply.stream(Site.now(), Site.list("notesList", rows));
    }

    /** Records that the app finished a sync (syncId, syncType and the startTime it was given). */
    static StandIn.Reply complete(Site s, Site.Session u, Map<String, String> p) {
        JsonObject done = new JsonObject();
        done.addProperty("userId", u.userId());
        done.addProperty("syncId", Json.param(p, "syncId"));
        done.addProperty("syncType", Json.param(p, "syncType"));
        done.addProperty("startTime", Json.param(p, "startTime"));
        done.addProperty("completed", Site.now());
        s.completedSyncs.add(done);
        return StandIn.Reply.of(Json.success());
    }
}
