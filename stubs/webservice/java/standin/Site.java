/*
 * Stand-in for the app's ERP web service: one served base path (/mobilepos or /demo). It holds
 * the tables read from the JSON files in stubs/webservice/data (a file in data/<base>/ replaces
 * the shared one for that base), the sessions opened by Login, and everything the app sends
 * (carts, orders, contacts, notes, activities, payments, mails). It routes each request type to
 * the class that answers it and turns away an unknown sessionId.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Site {
    final String name;
    private final Path dataDir;

    // Tables read from the data files. Rows are kept as JSON objects whose keys are the app's wire names.
    final JsonObject app;
    final List<JsonObject> users;
    final List<JsonObject> companies;
    final List<JsonObject> stores;
    final List<JsonObject> accounts;
    final List<JsonObject> departments;
    final List<JsonObject> products;
    final List<JsonObject> inventory;
    final List<JsonObject> listPrices;
    final List<JsonObject> customerItems;
    final List<JsonObject> custPrices;
    final List<JsonObject> custDivPrices;
    final List<JsonObject> promoPrices;
    final List<JsonObject> promoDivPrices;
    final JsonObject masterData;
    final List<JsonObject> paymentTypes;
    final List<JsonObject> shipVias;
    final List<JsonObject> orderGuides;
    final List<JsonObject> salesHistory;
    final List<JsonObject> openAR;
    final List<JsonObject> arHistory;
    final List<JsonObject> arPaymentHistory;
    final List<JsonObject> contacts;
    final List<JsonObject> activities;
    final List<JsonObject> accountNotes;
    final List<JsonObject> employees;

    // What the app has sent since start.
    final Map<String, Session> sessions = new HashMap<>();
    final List<Carts.Cart> carts = new ArrayList<>();
    final List<JsonObject> orders;
    final List<JsonObject> payments = new ArrayList<>();
    final List<JsonObject> outbox = new ArrayList<>();
    final List<JsonObject> registrations = new ArrayList<>();
    final List<JsonObject> cardAuthorizations = new ArrayList<>();
    final List<JsonObject> completedSyncs = new ArrayList<>();
    int nextReferenceNo;
    int nextAuthCode = 1;

    private final SecureRandom random = new SecureRandom();

    Site(Path dataDir, String name) {
        this.name = name;
        this.dataDir = dataDir;
        app = read("app.json").getAsJsonObject();
        users = rows("users.json");
        companies = rows("companies.json");
        stores = rows("stores.json");
        accounts = rows("accounts.json");
        departments = rows("departments.json");
        products = rows("products.json");
        inventory = rows("inventory.json");
        listPrices = rows("listPrices.json");
        customerItems = rows("customerItems.json");
        custPrices = rows("custPrices.json");
        custDivPrices = rows("custDivPrices.json");
        promoPrices = rows("promoPrices.json");
        promoDivPrices = rows("promoDivPrices.json");
        masterData = read("masterData.json").getAsJsonObject();
        paymentTypes = rows("paymentTypes.json");
        shipVias = rows("shipVia.json");
        orderGuides = rows("orderGuide.json");
        salesHistory = rows("salesHistory.json");
        openAR = rows("openAR.json");
        arHistory = rows("arHistory.json");
        arPaymentHistory = rows("arPaymentHistory.json");
        contacts = rows("contacts.json");
        activities = rows("activities.json");
        accountNotes = rows("accountNotes.json");
        employees = rows("employees.json");
        orders = rows("orders.json");
        nextReferenceNo = app.get("firstReferenceNo").getAsInt();
        for (JsonObject seed : rows("carts.json")) {
            Carts.seed(this, seed);
        }
    }

    private JsonElement read(String file) {
        Path own = dataDir.resolve(name).resolve(file);
        Path path = Files.exists(own) ? own : dataDir.resolve(file);
        try {
            return JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private List<JsonObject> rows(String file) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : read(file).getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** A logged-in user. */
    static class Session {
        final String id;
        final JsonObject user;

        Session(String id, JsonObject user) {
            this.id = id;
            this.user = user;
        }

        String userId() {
            return Json.str(user, "userId");
        }
    }

    Session openSession(JsonObject user) {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        Session s = new Session(id.toString(), user);
        sessions.put(s.id, s);
        return s;
    }

    /** How one request type is answered. */
    interface Handler {
        StandIn.Reply answer(Site site, Session user, Map<String, String> params);
    }

    /** Types sent before a login: they need no session (user is null). */
    private static final Map<String, Handler> OPEN = new HashMap<>();
    /** Every other type: an unknown sessionId gets success:false, which the app takes as logged out. */
    private static final Map<String, Handler> IN_SESSION = new HashMap<>();

    static {
        OPEN.put("Login", (s, u, p) -> Users.login(s, p));
        OPEN.put("CheckAppVersion", (s, u, p) -> Users.checkAppVersion(s, p));
        OPEN.put("ProfileRegistration", (s, u, p) -> Users.profileRegistration(s, p));
        OPEN.put("ProfileRegistrationCreate", (s, u, p) -> Users.profileRegistrationCreate(s, p));
        OPEN.put("RegistrationEmail", (s, u, p) -> Users.registrationEmail(s, p));
        OPEN.put("ResetPassword", (s, u, p) -> Users.resetPassword(s, p));

        IN_SESSION.put("UpdateAccountInfo", Users::updateAccountInfo);
        IN_SESSION.put("GetEmployeeList", Users::employeeList);
        IN_SESSION.put("GetMasterData", Bulk::masterData);
        IN_SESSION.put("SyncDepartments", Bulk::departments);
        IN_SESSION.put("SyncOrderGuide", Bulk::orderGuide);
        IN_SESSION.put("SyncAccounts", Bulk::accounts);
        IN_SESSION.put("SyncProducts", Bulk::products);
        IN_SESSION.put("SyncInventory", Bulk::inventory);
        IN_SESSION.put("SyncListPrice", Bulk::listPrices);
        IN_SESSION.put("SyncCustPrice", Bulk::custPrices);
        IN_SESSION.put("SyncCustDivPrice", Bulk::custDivPrices);
        IN_SESSION.put("SyncPromoPrice", Bulk::promoPrices);
        IN_SESSION.put("SyncPromoDivPrice", Bulk::promoDivPrices);
        IN_SESSION.put("SyncAccountNotes", Bulk::accountNotes);
        IN_SESSION.put("SyncComplete", Bulk::complete);
        IN_SESSION.put("GetProductList", Products::productList);
        IN_SESSION.put("GetProductDetail", Products::productDetail);
        IN_SESSION.put("GetProductPricing", Products::productPricing);
        IN_SESSION.put("SyncShoppingList", Products::shoppingList);
        IN_SESSION.put("SyncSingleAccount", Carts::syncSingleAccount);
        IN_SESSION.put("GetOpenShoppingCarts", Carts::openShoppingCarts);
        IN_SESSION.put("SyncOrderDetail", Carts::syncOrderDetail);
        IN_SESSION.put("SyncOrderHeader", Carts::syncOrderHeader);
        IN_SESSION.put("GetShippingOptions", Carts::shippingOptions);
        IN_SESSION.put("CartReprice", Carts::cartReprice);
        IN_SESSION.put("ReturnReprice", Carts::returnReprice);
        IN_SESSION.put("GetNextCustomerOrder", Orders::nextCustomerOrder);
        IN_SESSION.put("SyncOrders", Orders::syncOrders);
        IN_SESSION.put("GetOrders", Orders::orders);
        IN_SESSION.put("GetOrderDetails", Orders::orderDetails);
        IN_SESSION.put("CreditCardAuthorization", Payments::creditCardAuthorization);
        IN_SESSION.put("GetPaymentTypes", Payments::paymentTypes);
        IN_SESSION.put("SyncPayments", Payments::syncPayments);
        IN_SESSION.put("SyncOpenAR", Payments::openAR);
        IN_SESSION.put("SyncARHistory", Payments::arHistory);
        IN_SESSION.put("SyncARPaymentHistory", Payments::arPaymentHistory);
        IN_SESSION.put("GetCustomerList", Contacts::customerList);
        IN_SESSION.put("SyncContacts", Contacts::syncContacts);
        IN_SESSION.put("SyncActivities", Contacts::syncActivities);
        IN_SESSION.put("MaintainAccountActivity", Contacts::maintainAccountActivity);
        IN_SESSION.put("UpdateAccountNotes", Contacts::updateAccountNotes);
    }

    /** Answers one request; null for a type this service does not know. */
    synchronized StandIn.Reply serve(String type, Map<String, String> p) {
        if (OPEN.containsKey(type)) {
            return OPEN.get(type).answer(this, null, p);
        }
        Handler h = IN_SESSION.get(type);
        if (h == null) {
            return null;
        }
        Session u = sessions.get(Json.param(p, "sessionId"));
        if (u == null) {
            JsonObject o = new JsonObject();
            o.addProperty("success", false);
            o.addProperty("message", "Your session has expired. Please log in again.");
            return StandIn.Reply.of(o);
        }
        return h.answer(this, u, p);
    }

    // ---- look-ups shared by the request types ----

    JsonObject user(String userId) {
        for (JsonObject u : users) {
            if (Json.str(u, "userId").equalsIgnoreCase(userId)) {
                return u;
            }
        }
        return null;
    }

    JsonObject company(String company) {
        for (JsonObject c : companies) {
            if (Json.str(c, "company").equals(company)) {
                return c;
            }
        }
        return null;
    }

    JsonObject store(String store) {
        for (JsonObject s : stores) {
            if (Json.str(s, "store").equals(store)) {
                return s;
            }
        }
        return null;
    }

    /** The account of company/customer/shipto ("" is the bill-to itself), or null. */
    JsonObject account(String company, String customer, String shipto) {
        for (JsonObject a : accounts) {
            if (Json.str(a, "company").equals(company) && Json.str(a, "customer").equals(customer)
                    && Json.str(a, "shipto").equals(shipto.trim())) {
                return a;
            }
        }
        return null;
    }

    /** The accounts a user may work with: a customer user its own, a sales rep his, others all of the company. */
    List<JsonObject> accountsOf(Session u) {
        String type = Json.str(u.user, "userType");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : accounts) {
            if (!Json.str(a, "company").equals(Json.str(u.user, "company"))) {
                continue;
            }
            if (type.equals("C") && !Json.str(a, "customer").equals(Json.str(u.user, "customer"))) {
                continue;
            }
            if (type.equals("S") && !Json.str(a, "salesrep").equals(Json.str(u.user, "salesrep"))) {
                continue;
            }
            list.add(a);
        }
        return list;
    }

    JsonObject product(String company, String itemNumber) {
        for (JsonObject pr : products) {
            if (Json.str(pr, "company").equals(company) && Json.str(pr, "itemNumber").equalsIgnoreCase(itemNumber.trim())) {
                return pr;
            }
        }
        return null;
    }

    /** The server's date, as the bulk replies give it in "startTime" and SyncComplete echoes it. */
    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** Today as yyyyMMdd, a number as the price tables hold their dates. */
    static int today() {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    static Map<String, List<JsonObject>> list(String key, List<JsonObject> rows) {
        Map<String, List<JsonObject>> m = new LinkedHashMap<>();
        m.put(key, rows);
        return m;
    }

    static JsonArray array(Iterable<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(r);
        }
        return a;
    }
}
