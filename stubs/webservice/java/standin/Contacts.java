/*
 * Stand-in for the app's ERP web service: customers, their contacts, call-history activities
 * and account notes. GetCustomerList, SyncContacts, SyncActivities, MaintainAccountActivity and
 * UpdateAccountNotes, answered from accounts.json, contacts.json, activities.json and
 * accountNotes.json, keeping what the app sends.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Contacts {
    private Contacts() {
    }

    /**
     * The user's accounts (only the ship-tos of customerId when it is sent) whose number, name,
     * city or zip contains the query, a page at a time with a cumulative totalCount.
     */
    static StandIn.Reply customerList(Site s, Site.Session u, Map<String, String> p) {
        String customer = Json.param(p, "customerId");
        String query = Json.param(p, "queryString").toLowerCase();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject a : s.accountsOf(u)) {
            String text = (Json.str(a, "customer") + " " + Json.str(a, "shipto") + " " + Json.str(a, "cname") + " "
                    + Json.str(a, "sname") + " " + Json.str(a, "scity") + " " + Json.str(a, "szip")).toLowerCase();
            if ((customer.isEmpty() || Json.str(a, "customer").equals(customer)) && text.contains(query)) {
                hits.add(a);
            }
        }
        int page = Math.max(1, (int) Json.numParam(p, "page"));
        int rows = (int) Json.numParam(p, "rows");
        if (rows <= 0) {
            rows = Math.max(1, hits.size());
        }
        int from = Math.min((page - 1) * rows, hits.size());
        int to = Math.min(page * rows, hits.size());
        JsonObject o = Json.success();
        o.addProperty("totalCount", to);
        o.addProperty("totalHits", hits.size());
        o.add("accountsList", Site.array(hits.subList(from, to)));
        return StandIn.Reply.of(o);
    }

    /**
     * Keeps the contacts the app sends (a contact without contactSeq is new and gets the next
     * one of its account; one with a contactSeq replaces the kept one) and answers every contact
     * of the account (company and accessId).
     */
    static StandIn.Reply syncContacts(Site s, Site.Session u, Map<String, String> p) {
        String company = Json.param(p, "company");
        String accessId = Json.param(p, "accessId");
        for (JsonObject posted : Json.postedRows(p, "contacts")) {
            JsonObject c = posted.deepCopy();
            c.addProperty("company", company);
            c.addProperty("access", accessId);
            String seq = Json.str(c, "contactSeq");
            if (seq.isEmpty()) {
                int next = 1;
                for (JsonObject k : s.contacts) {
                    if (Json.str(k, "company").equals(company) && Json.str(k, "access").equals(accessId)) {
                        next = Math.max(next, (int) Json.num(k, "contactSeq") + 1);
                    }
                }
                seq = String.valueOf(next);
                c.addProperty("contactSeq", seq);
            } else {
                for (int i = s.contacts.size() - 1; i >= 0; i--) {
                    JsonObject k = s.contacts.get(i);
                    if (Json.str(k, "company").equals(company) && Json.str(k, "access").equals(accessId)
                            && Json.str(k, "contactSeq").equals(seq)) {
                        s.contacts.remove(i);
                    }
                }
            }
            for (String list : new String[]{"addressList", "applicationList"}) {
                for (JsonObject row : Json.objects(c, list)) {
                    row.addProperty("company", company);
                    row.addProperty("access", accessId);
                    row.addProperty("contactSeq", seq);
                }
            }
            c.addProperty("status", "P");
            s.contacts.add(c);
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject k : s.contacts) {
            if (Json.str(k, "company").equals(company) && Json.str(k, "access").equals(accessId)) {
                list.add(k);
            }
        }
        JsonObject o = Json.success();
        o.addProperty("company", company);
        o.addProperty("accessId", accessId);
        o.add("contactList", Site.array(list));
        return StandIn.Reply.of(o);
    }

    /** The activities of the account (access), of one contact when contactSeq is sent. */
    static StandIn.Reply syncActivities(Site s, Site.Session u, Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : s.activities) {
            if (Json.str(a, "company").equals(Json.param(p, "company")) && Json.str(a, "access").equals(Json.param(p, "access"))
                    && (Json.param(p, "contactSeq").isEmpty() || Json.str(a, "contactSeq").equals(Json.param(p, "contactSeq")))) {
                list.add(a);
            }
        }
        JsonObject o = Json.success();
        o.add("activityList", Site.array(list));
        return StandIn.Reply.of(o);
    }

    /** Keeps one activity: a new one (no activityId) gets the next id, else it replaces the kept one. */
    static StandIn.Reply maintainAccountActivity(Site s, Site.Session u, Map<String, String> p) {
        JsonObject a = Json.postedRows(p, "activity").get(0).deepCopy();
        String id = Json.str(a, "activityId");
        if (id.isEmpty()) {
            int next = 1;
            for (JsonObject k : s.activities) {
                next = Math.max(next, (int) Json.num(k, "activityId") + 1);
            }
            a.addProperty("activityId", String.valueOf(next));
            if (Json.str(a, "createdBy").isEmpty()) {
                a.addProperty("createdBy", u.userId());
            }
        } else {
            s.activities.removeIf(k -> Json.str(k, "activityId").equals(id));
        }
        s.activities.add(a);
        JsonObject o = Json.success();
        o.addProperty("message", "");
        o.add("activity", a);
        return StandIn.Reply.of(o);
    }

    /** Keeps the notes the app wrote (a new one gets the next noteId) and answers them as processed (status P). */
    static StandIn.Reply updateAccountNotes(Site s, Site.Session u, Map<String, String> p) {
        JsonArray answered = new JsonArray();
        for (JsonObject posted : Json.postedRows(p, "accountNotes")) {
            JsonObject n = posted.deepCopy();
            if (Json.str(n, "noteId").isEmpty()) {
                int next = 1;
                for (JsonObject k : s.accountNotes) {
                    next = Math.max(next, (int) Json.num(k, "noteId") + 1);
                }
                n.addProperty("noteId", String.valueOf(next));
            } else {
                s.accountNotes.removeIf(k -> Json.str(k, "noteId").equals(Json.str(n, "noteId")));
            }
            n.addProperty("status", "P");
            s.accountNotes.add(n);
            answered.add(n);
        }
        JsonObject o = Json.success();
        o.add("notesList", answered);
        return StandIn.Reply.of(o);
    }
}
