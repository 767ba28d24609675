/*
 * Stand-in for the app's ERP web service: payments and receivables. CreditCardAuthorization
 * stands in for the card processor (its rule is in README.md and below), GetPaymentTypes,
 * SyncPayments (payments on open invoices), SyncOpenAR, SyncARHistory and SyncARPaymentHistory,
 * answered from paymentTypes.json, openAR.json, arHistory.json and arPaymentHistory.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Payments {
    private Payments() {
    }

    /**
     * The card rule: approved unless the card number is not 13 to 19 digits passing the Luhn
     * check, the expiry date (MMYY, MM/YY, MMYYYY or MM/YYYY) is not a month or is past, the CVV
     * is given and is not 3 or 4 digits, the amount is not above zero, or the number ends in
     * 0002 (the issuer declines). An approval has no "message" (the app's sign of approval)
     * and carries an authCode; a decline says why in "message".
     */
    static StandIn.Reply creditCardAuthorization(Site s, Site.Session u, Map<String, String> p) {
        String number = Json.param(p, "cardNumber").replaceAll("[ -]", "");
        String decline = null;
        if (!number.matches("\\d{13,19}") || !luhn(number)) {
            decline = "The card number is not valid.";
        } else if (!validExpiry(Json.param(p, "expiryDate"))) {
            decline = "The card has expired or its expiry date is not valid.";
        } else if (!Json.param(p, "cvv2").isEmpty() && !Json.param(p, "cvv2").matches("\\d{3,4}")) {
            decline = "The security code is not valid.";
        } else if (Json.numParam(p, "amount") <= 0) {
            decline = "The amount is not valid.";
        } else if (number.endsWith("0002")) {
            decline = "The card was declined by the issuer.";
        }
        JsonObject record = new JsonObject();
        record.addProperty("company", Json.param(p, "company"));
        record.addProperty("customerId", Json.param(p, "customerId"));
        record.addProperty("cartId", Json.param(p, "cartId"));
        record.addProperty("last4Digits", number.length() >= 4 ? number.substring(number.length() - 4) : number);
        record.addProperty("amount", Json.numParam(p, "amount"));
        record.addProperty("sale", Json.param(p, "sale"));
        JsonObject o = Json.success();
        if (decline != null) {
            record.addProperty("result", decline);
            o.addProperty("message", decline);
        } else {
            String authCode = String.format("A%05d", s.nextAuthCode++);
            record.addProperty("result", "Approved " + authCode);
            o.addProperty("authCode", authCode);
        }
        s.cardAuthorizations.add(record);
        return StandIn.Reply.of(o);
    }

    static boolean luhn(String digits) {
        int sum = 0;
        boolean twice = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    private static boolean validExpiry(String expiry) {
        String e = expiry.replace("/", "");
        if (!e.matches("\\d{4}|\\d{6}")) {
            return false;
        }
        int month = Integer.parseInt(e.substring(0, 2));
        int year = Integer.parseInt(e.substring(2));
        if (year < 100) {
            year += 2000;
        }
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        return month >= 1 && month <= 12 && year * 12 + month >= thisMonth;
    }

    static StandIn.Reply paymentTypes(Site s, Site.Session u, Map<String, String> p) {
        List<JsonObject> types = new ArrayList<>();
        for (JsonObject t : s.paymentTypes) {
            if (Json.str(t, "company").equals(Json.param(p, "company"))) {
                types.add(t);
            }
        }
        JsonObject o = Json.success();
        o.add("paymentTypes", Site.array(types));
        return StandIn.Reply.of(o);
    }

    /**
     * Payments taken on receivables: each one pays the customer's open invoices, the one it
     * names first, then the oldest, and is added to the payment history. Answers the payments
     * with status P (processed).
     */
    static StandIn.Reply syncPayments(Site s, Site.Session u, Map<String, String> p) {
        JsonArray answered = new JsonArray();
        for (JsonObject pay : Json.postedRows(p, "paymentData")) {
            String company = Json.str(pay, "company");
            String customer = Json.str(pay, "customer");
            double left = Json.num(pay, "tenderAmt");
            List<JsonObject> invoices = new ArrayList<>();
            for (JsonObject inv : s.openAR) {
                if (Json.str(inv, "company").equals(company) && Json.str(inv, "customer").equals(customer)
                        && Json.num(inv, "openAmount") > 0) {
                    invoices.add(inv);
                }
            }
            String named = Json.str(pay, "invoiceNo");
            invoices.sort(Comparator.comparing((JsonObject inv) -> Json.str(inv, "invoiceNo").equals(named) ? 0 : 1)
                    .thenComparing(inv -> Json.num(inv, "invoiceDate")));
            for (JsonObject inv : invoices) {
                double applied = Math.min(left, Json.num(inv, "openAmount"));
                inv.addProperty("openAmount", Json.round2(Json.num(inv, "openAmount") - applied));
                left = Json.round2(left - applied);
            }
            JsonObject history = new JsonObject();
            history.addProperty("company", company);
            history.addProperty("customer", customer);
            history.addProperty("shipto", Json.str(pay, "shipto"));
            history.addProperty("paymentDate", Site.today());
            history.addProperty("paymentType", Json.str(pay, "paymentType"));
            history.addProperty("reference", Json.str(pay, "checkNumber").isEmpty() ? Json.str(pay, "refNumber") : Json.str(pay, "checkNumber"));
            history.addProperty("amount", Json.num(pay, "tenderAmt"));
            s.arPaymentHistory.add(history);
            s.payments.add(pay);
            JsonObject answer = pay.deepCopy();
            answer.addProperty("status", "P");
            answered.add(answer);
        }
        JsonObject o = Json.success();
        o.add("paymentList", answered);
        return StandIn.Reply.of(o);
    }

    private static List<JsonObject> ofCustomer(List<JsonObject> rows, Map<String, String> p) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : rows) {
            if (Json.str(r, "company").equals(Json.param(p, "company")) && Json.str(r, "customer").equals(Json.param(p, "customerId"))) {
                found.add(r);
            }
        }
        return found;
    }

    /** The customer's invoices that are still open. */
    static StandIn.Reply openAR(Site s, Site.Session u, Map<String, String> p) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject inv : ofCustomer(s.openAR, p)) {
            if (Json.num(inv, "openAmount") > 0) {
                open.add(inv);
            }
        }
        JsonObject o = Json.success();
        o.add("openARList", Site.array(open));
        return StandIn.Reply.of(o);
    }

    static StandIn.Reply arHistory(Site s, Site.Session u, Map<String, String> p) {
        JsonObject o = Json.success();
        o.add("arHistoryList", Site.array(ofCustomer(s.arHistory, p)));
        return StandIn.Reply.of(o);
    }

    static StandIn.Reply arPaymentHistory(Site s, Site.Session u, Map<String, String> p) {
        JsonObject o = Json.success();
        o.add("arPaymentHistoryList", Site.array(ofCustomer(s.arPaymentHistory, p)));
        return StandIn.Reply.of(o);
    }
}
