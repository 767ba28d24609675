/*
 * Stand-in for the app's ERP web service: users and sessions. Login, CheckAppVersion,
 * the self-registration types (ProfileRegistration, ProfileRegistrationCreate, and
 * ProfileCustomerInfo, which posts to /ProfileRegistration), RegistrationEmail, ResetPassword,
 * UpdateAccountInfo and GetEmployeeList, answered from users.json, app.json, companies.json,
 * stores.json and employees.json.
 */
package standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Users {
    private Users() {
    }

    /** Keys of a users.json row that stay on the server (which account, rep and store the user works for). */
    private static final String[] SERVER_ONLY = {"password", "securityKey", "customer", "salesrep", "store"};

    static StandIn.Reply login(Site s, Map<String, String> p) {
        JsonObject user = s.user(Json.param(p, "userId"));
        if (user == null || !Json.str(user, "password").equals(Json.param(p, "password"))) {
            return StandIn.Reply.of(Json.failure("Invalid user ID or password."));
        }
        Site.Session session = s.openSession(user);
        JsonObject o = Json.success();
        o.addProperty("sessionId", session.id);
        o.add("userInfo", userInfo(s, user));
        o.add("appPreferences", s.app.get("appPreferences"));
        return StandIn.Reply.of(o);
    }

    /** The profile the app keeps: the user's row less its password, with its store and company. */
    private static JsonObject userInfo(Site s, JsonObject user) {
        JsonObject info = user.deepCopy();
        for (String key : SERVER_ONLY) {
            info.remove(key);
        }
        JsonObject store = s.store(Json.str(user, "store"));
        info.add("storeInfo", store == null ? new JsonObject() : store);
        JsonObject company = s.company(Json.str(user, "company"));
        JsonObject companyInfo = company == null ? new JsonObject() : company.deepCopy();
        companyInfo.remove("nextOrderNo");
        info.add("companyInfo", companyInfo);
        return info;
    }

    /** updateRequired when the app's build is below the build app.json requires for its app type. */
    static StandIn.Reply checkAppVersion(Site s, Map<String, String> p) {
        String appType = Json.param(p, "appType");
        double buildNo = Json.numParam(p, "buildNo");
        JsonObject versionInfo = new JsonObject();
        versionInfo.addProperty("appType", appType);
        versionInfo.addProperty("appVersion", "");
        versionInfo.addProperty("build", buildNo);
        versionInfo.addProperty("s2kRelease", "");
        versionInfo.addProperty("URL", "");
        versionInfo.addProperty("updateRequired", false);
        for (JsonObject v : Json.objects(s.app, "appVersions")) {
            if (Json.str(v, "appType").equalsIgnoreCase(appType)) {
                versionInfo.addProperty("appVersion", Json.str(v, "appVersion"));
                versionInfo.addProperty("build", Json.num(v, "build"));
                versionInfo.addProperty("s2kRelease", Json.str(v, "s2kRelease"));
                versionInfo.addProperty("URL", Json.str(v, "URL"));
                versionInfo.addProperty("updateRequired", buildNo < Json.num(v, "requiredBuild"));
            }
        }
        JsonObject o = Json.success();
        o.add("versionInfo", versionInfo);
        return StandIn.Reply.of(o);
    }

    /**
     * Two calls share this endpoint. With accountName (ProfileCustomerInfo) it records the new
     * user's missing customer information for the office; otherwise it checks that the user id
     * (an e-mail) is still free.
     */
    static StandIn.Reply profileRegistration(Site s, Map<String, String> p) {
        if (p.containsKey("accountName")) {
            JsonObject r = new JsonObject();
            for (String key : new String[]{"userId", "userName", "email", "accountName", "accountAddress", "phone"}) {
                r.addProperty(key, Json.param(p, key));
            }
            r.addProperty("status", "Pending");
            s.registrations.add(r);
            mail(s, Json.str(s.app, "officeEmail"), "New user " + Json.param(p, "userId") + " needs a customer account",
                    Json.param(p, "userName") + ", " + Json.param(p, "accountName") + ", " + Json.param(p, "accountAddress")
                            + ", phone " + Json.param(p, "phone"));
            JsonObject o = Json.success();
            o.addProperty("message", "");
            return StandIn.Reply.of(o);
        }
        if (taken(s, Json.param(p, "userId"))) {
            return StandIn.Reply.of(Json.failure("A user with this e-mail already exists."));
        }
        JsonObject o = Json.success();
        o.addProperty("message", "");
        return StandIn.Reply.of(o);
    }

    /** Whether a user has this id or this e-mail (new users sign up with their e-mail as id). */
    private static boolean taken(Site s, String userId) {
        for (JsonObject u : s.users) {
            if (Json.str(u, "userId").equalsIgnoreCase(userId) || Json.str(u, "email").equalsIgnoreCase(userId)) {
                return true;
            }
        }
        return false;
    }

    /** Creates a customer user when the account has an invoice with that number and total. */
    static StandIn.Reply profileRegistrationCreate(Site s, Map<String, String> p) {
        String userId = Json.param(p, "userId");
        if (taken(s, userId)) {
            return StandIn.Reply.of(Json.failure("A user with this e-mail already exists."));
        }
        String customer = Json.param(p, "account");
        JsonObject invoice = null;
        for (JsonObject order : s.orders) {
            JsonObject summary = order.getAsJsonObject("order").getAsJsonObject("orderSummary");
            if (Json.str(order, "customer").equals(customer)
                    && Json.str(summary, "invoiceNo").equals(Json.param(p, "invoiceNo"))
                    && Math.abs(Json.num(summary, "orderTotal") - Json.numParam(p, "invoiceTotal")) < 0.005) {
                invoice = order;
            }
        }
        if (invoice == null) {
            return StandIn.Reply.of(Json.failure("The account, invoice number and invoice total do not match our records."));
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("password", Json.param(p, "password"));
        user.addProperty("securityKey", "");
        user.addProperty("userName", Json.param(p, "userName"));
        user.addProperty("userType", "C");
        user.addProperty("company", Json.str(invoice, "company"));
        user.addProperty("customer", customer);
        user.addProperty("salesrep", "");
        user.addProperty("store", "");
        user.addProperty("email", Json.param(p, "email"));
        for (Map.Entry<String, com.google.gson.JsonElement> flag : s.app.getAsJsonObject("newCustomerUser").entrySet()) {
            user.add(flag.getKey(), flag.getValue());
        }
        s.users.add(user);
        JsonObject o = Json.success();
        o.addProperty("message", "Your profile was created. You can now log in as " + userId + ".");
        return StandIn.Reply.of(o);
    }

    /** Records the mail the office would get. */
    static StandIn.Reply registrationEmail(Site s, Map<String, String> p) {
        String email = Json.param(p, "contactEmail");
        if (!email.contains("@")) {
            return StandIn.Reply.of(Json.failure("Please give a valid e-mail address."));
        }
        mail(s, Json.str(s.app, "officeEmail"), "Registration request from " + Json.param(p, "contactName"),
                Json.param(p, "contactName") + ", " + email + ", " + Json.param(p, "contactPhone") + ", company "
                        + Json.param(p, "companyName") + " (" + Json.param(p, "companyId") + ")");
        JsonObject o = Json.success();
        o.addProperty("message", "Thank you, " + Json.param(p, "contactName") + ". We will contact you at " + email + ".");
        return StandIn.Reply.of(o);
    }

    /** With the user's e-mail and security key: a new temporary password, mailed to the user. */
    static StandIn.Reply resetPassword(Site s, Map<String, String> p) {
        String email = Json.param(p, "email");
        for (JsonObject user : s.users) {
            if (!email.isEmpty() && Json.str(user, "email").equalsIgnoreCase(email)
                    && Json.str(user, "securityKey").equals(Json.param(p, "securityKey"))) {
                String password = temporaryPassword();
                user.addProperty("password", password);
                mail(s, email, "Your temporary password", "User " + Json.str(user, "userId") + ", password " + password);
                JsonObject o = Json.success();
                o.addProperty("message", "A temporary password was sent to " + email + ".");
                return StandIn.Reply.of(o);
            }
        }
        return StandIn.Reply.of(Json.failure("The e-mail or the security key is not correct."));
    }

    private static String temporaryPassword() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        SecureRandom r = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(r.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** Codes the app reads: ERR... keeps the screen with the message, anything else closes it. */
    static StandIn.Reply updateAccountInfo(Site s, Site.Session u, Map<String, String> p) {
        JsonObject o = Json.success();
        String newPassword = Json.param(p, "newPassword");
        if (!Json.str(u.user, "password").equals(Json.param(p, "oldPassword"))) {
            o.addProperty("code", "ERR001");
            o.addProperty("message", "The current password is not correct.");
        } else if (newPassword.length() < 3 || !newPassword.matches("[A-Za-z0-9]+")) {
            o.addProperty("code", "ERR002");
            o.addProperty("message", "The new password must be at least 3 letters or digits.");
        } else if (!Json.param(p, "email").contains("@")) {
            o.addProperty("code", "ERR003");
            o.addProperty("message", "Please give a valid e-mail address.");
        } else {
            u.user.addProperty("password", newPassword);
            u.user.addProperty("email", Json.param(p, "email"));
            o.addProperty("code", "OK");
            o.addProperty("message", "Your password and e-mail were changed.");
        }
        return StandIn.Reply.of(o);
    }

    /** The company's employees whose id or name contains the query. */
    static StandIn.Reply employeeList(Site s, Site.Session u, Map<String, String> p) {
        String company = Json.param(p, "company");
        String query = Json.param(p, "queryString").toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : s.employees) {
            if (Json.str(e, "company").equals(company) && (Json.str(e, "employeeId").toLowerCase().contains(query)
                    || Json.str(e, "name").toLowerCase().contains(query))) {
                found.add(e);
            }
        }
        JsonObject o = Json.success();
        o.add("employeeList", Site.array(found));
        return StandIn.Reply.of(o);
    }

    static void mail(Site s, String to, String subject, String body) {
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("subject", subject);
        m.addProperty("body", body);
        s.outbox.add(m);
        System.out.println("[stand-in " + s.name + "] mail to " + to + ": " + subject + ": " + body);
    }
}
