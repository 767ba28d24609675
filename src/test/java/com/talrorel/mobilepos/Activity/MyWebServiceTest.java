package com.talrorel.mobilepos.Activity;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;

import com.google.gson.Gson;
import com.talrorel.mobilepos.HostTest;
import com.talrorel.mobilepos.Object.AppPreference;
import com.talrorel.mobilepos.Object.OrderHeader;
import com.talrorel.mobilepos.Object.SummaryInfo;
import com.talrorel.mobilepos.Object.UserProfile;
import com.talrorel.mobilepos.Object.WebServiceParam;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyDatabaseHelper;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.OrderHeaderDb;
import com.talrorel.mobilepos.Utility.S2kUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** S1: every request type MyWebService handles, against the stand-in web service. */
public class MyWebServiceTest extends HostTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MyPreferences myPre = new MyPreferences(app);

    /** Logs in as LoginActivity does: its Login request, then what its receiver stores. */
    static void logIn(String userId, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyPreferences myPre = new MyPreferences(app);
        myPre.setServiceUrl(app.getString(R.string.serviceURL));
        JSONObject reply = new JSONObject(call("Login", "userId", userId, "password", password,
                "deviceId", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID),
                "appType", app.getString(R.string.appType), "osType", "Android", "appVersion", "4.2.3"));
        Gson gson = new Gson();
        myPre.setSessionId(reply.getString("sessionId"));
        myPre.setLoggedOut(false);
        myPre.setAppPreference(gson.fromJson(reply.getString("appPreferences"), AppPreference.class));
        myPre.setUserInfo(gson.fromJson(reply.getString("userInfo"), UserProfile.class));
    }

    /** Starts MyWebService with the type, the stored URL and session, and the extras; returns the broadcast's response. */
    static String call(String type, String... extras) {
        Application app = RuntimeEnvironment.getApplication();
        MyPreferences myPre = new MyPreferences(app);
        Intent intent = new Intent(app, MyWebService.class)
                .putExtra(MyWebService.REQUEST_TYPE, type)
                .putExtra(MyWebService.URL_STRING, myPre.getServiceUrl())
                .putExtra("sessionId", myPre.getSessionId());
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.startService(intent);
        return response(type);
    }

    /** Runs the started services; the response of the last broadcast of this type. */
    static String response(String type) {
        runServices();
        String response = null;
        for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (type.equals(b.getStringExtra(MyWebService.REQUEST_TYPE))) {
                response = b.getStringExtra(MyWebService.RESPONSE_STRING);
            }
        }
        return response;
    }

    private String text(String sql, String... args) {
        MyDatabaseHelper helper = new MyDatabaseHelper(app);
        try (Cursor c = helper.getWritableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            helper.close();
        }
    }

    private int rows(String table, String where, String... args) {
        return Integer.parseInt(text("SELECT COUNT(*) FROM " + table + " WHERE " + where, args));
    }

    /** Each row: type, the text its response holds, then the extras the sending screen puts. */
    private void checkAnswers(String[][] table) {
        for (String[] t : table) {
            String[] extras = new String[t.length - 2];
            System.arraycopy(t, 2, extras, 0, extras.length);
            assertThat(t[0], call(t[0], extras), containsString(t[1]));
        }
    }

    @Test
    public void rawTypesReturnTheBody() throws Exception {
        logIn("sales1", "sales123");
        String line = "[{\"company\":\"01\",\"itemNumber\":\"PL1002\",\"uom\":\"EA\",\"quantity\":2}]";
        checkAnswers(new String[][] {
                {"Login", "Invalid user ID or password", "userId", "sales1", "password", "nope", "deviceId", "d",
                        "appType", "MobilePOS", "osType", "Android", "appVersion", "4.2.3"},
                {"ProfileRegistration", "\"success\":true", "userId", "new.buyer@example.com"},
                {"ProfileRegistrationCreate", "Your profile was created", "userId", "pat@acme.example", "password", "pat1",
                        "userName", "Pat", "email", "pat@acme.example", "account", "1001", "invoiceNo", "50210",
                        "invoiceTotal", "263.68"},
                {"ProfileCustomerInfo", "\"success\":true,\"message\":\"\"", "userId", "lee@new.example", "userName", "Lee",
                        "password", "lee1", "email", "lee@new.example", "accountName", "Lee Tools",
                        "accountAddress", "1 Main St", "phone", "555-0100"},
                {"GetProductPricing", "\"docid\":\"D7\"", "company", "01", "customerId", "1001", "shiptoId", "",
                        "itemNumber", "PL1002", "location", "MAIN", "quantity", "2", "uom", "EA", "docId", "D7",
                        "validateSku", "N"},
                {"GetOpenShoppingCarts", "\"openCartList\":["},
                {"CreditCardAuthorization", "declined by the issuer", "company", "01", "customerId", "1001", "name", "Acme",
                        "address", "", "zip", "", "sale", "s", "paymentType", "VISA", "cardNumber", "4000000000000002",
                        "expiryDate", "1299", "cvv2", "123", "swipeData", "", "amount", "10.00", "cartId", "S2kShoppingCart"},
                {"SyncActivities", "Spring order review", "company", "01", "access", "A1001", "contactSeq", ""},
                {"MaintainAccountActivity", "\"subject\":\"Call back\"",
                        "activity", "{\"company\":\"01\",\"access\":\"A1001\",\"subject\":\"Call back\"}"},
                {"SyncShoppingList", "salesDetailList", "company", "01", "customerId", "1001", "shiptoId", "",
                        "itemNumber", "PL1002", "syncId", "1", "syncType", "ShoppingList"},
                {"GetEmployeeList", "Rita Route", "company", "01", "queryString", "rita"},
                {"UpdateAccountInfo", "ERR001", "oldPassword", "wrong", "newPassword", "abc123", "email", "s@x.example"},
                {"ResetPassword", "temporary password was sent", "securityKey", "gold", "email", "ada.admin@tricounty.example"},
                {"ReturnReprice", "\"subTotal\":11.2,", "company", "01", "customerId", "1002", "shiptoId", "",
                        "orderData", line, "discountPct", "0", "shiptoAddress", "", "location", "MAIN",
                        "miscCharges", "0", "freight", "0", "handCharges", "0"},
                {"RegistrationEmail", "Thank you, Pat", "contactName", "Pat", "contactEmail", "pat@x.example",
                        "contactPhone", "555-0101", "companyName", "Pat Co", "companyId", "01"},
        });
    }

    @Test
    public void otherGenericTypesReturnTheBody() throws Exception {
        logIn("sales1", "sales123");
        String line = "[{\"company\":\"01\",\"customer\":\"1003\",\"shipto\":\"\",\"docid\":\"d1\","
                + "\"itemNumber\":\"PL1002\",\"uom\":\"EA\",\"quantity\":1}]";
        checkAnswers(new String[][] {
                {"CheckAppVersion", "\"updateRequired\"", "sessionId", "", "buildNo", "1", "appType", "MobilePOS"},
                {"SyncOrderDetail", "\"docid\":\"d1\",\"lineNo\":1", "company", "01", "orderDetailData", line},
                {"GetShippingOptions", "shipViaMethods", "company", "01", "s2kRefernceNo", ""},
                {"GetOrders", "700020", "company", "01", "customerId", "1001", "shiptoId", "", "queryString", ""},
                {"GetOrdersForReturn", "Invoiced", "company", "01", "customerId", "1001", "shiptoId", "",
                        "queryString", "", "forReturns", "Y"},
                {"GetOrderDetails", "50210", "company", "01", "customerId", "1001", "orderNo", "700012",
                        "backOrderCode", "0"},
                {"GetCustomerList", "Baker Building Supply", "customerId", "", "queryString", "baker", "page", "1",
                        "rows", "10"},
                {"SyncPayments", "\"status\":\"P\"",
                        "paymentData", "[{\"company\":\"01\",\"customer\":\"1001\",\"tenderAmt\":10.0}]"},
                {"GetProductList", "PL1002", "company", "01", "location", "MAIN", "customerId", "1001",
                        "queryString", "PL1002"},
                {"GetProductDetail", "productDetail", "company", "01", "location", "MAIN", "itemNumber", "PL1002"},
                {"GetNextCustomerOrder", "nextOrder", "company", "01"},
                {"SyncComplete", "\"success\":true", "syncId", "1", "syncType", "Full", "syncDate", "20250101000000"},
        });
    }

    @Test
    public void bulkTypesFillTheirTables() throws Exception {
        logIn("sales1", "sales123");
        String[][] table = {
                {"GetMasterData", "State"}, {"SyncAccounts", "Account"}, {"SyncProducts", "Product"},
                {"SyncListPrice", "ListPrice"}, {"SyncCustPrice", "CustPrice"}, {"SyncCustDivPrice", "CustDivPrice"},
                {"SyncPromoPrice", "PromoPrice"}, {"SyncPromoDivPrice", "DivPromoPrice"}, {"SyncInventory", "Inventory"},
                {"SyncDepartmentsOffline", "Department"}, {"SyncDepartments", "Department"},
                {"SyncOrderGuide", "OrderGuide"}, {"SyncShoppingListOffline", "SalesDetail"},
                {"SyncAccountNotes", "AccountNote"},
        };
        for (String[] t : table) {
            String response = call(t[0], "syncId", "1", "syncType", "Full", "syncDate", "", "partialSync", "N",
                    "firstTime", "Y", "customerId", "", "company", "01", "location", "MAIN");
            // SyncDepartments returns the body itself, the others their loader's "true"
            assertThat(t[0], response, containsString(t[0].equals("SyncDepartments") ? "departmentList" : "true"));
            assertTrue(t[0], rows(t[1], "1") > 0);
        }
        assertTrue(rows("Country", "1") > 0);
    }

    @Test
    public void accountTypesStoreWhatTheyAnswer() throws Exception {
        logIn("sales1", "sales123");
        syncAccount("1001");
        assertEquals("1001", myPre.getAccount().getCustomer());
        // no open cart on the server: MyWebService sends the local cart header as NEW and keeps its reference
        assertFalse(text("SELECT s2kReferenceId FROM ShoppingCartHeader WHERE customer='1001'").isEmpty());

        for (String type : new String[] {"SyncARHistory", "SyncARPaymentHistory", "SyncOpenAR"}) {
            assertEquals(type, "true", call(type, "company", "01", "customerId", "1001"));
        }
        assertTrue(rows("ARHistory", "customer='1001'") > 0);
        assertTrue(rows("ARPaymentHistory", "customer='1001'") > 0);
        assertTrue(rows("OpenAR", "customer='1001'") > 0);

        call("GetPaymentTypes", "company", "01");
        assertThat(app.getSharedPreferences("MobilePOSPreferences", 0).getString("paymentTypes", ""),
                containsString("CHECK"));

        S2kUtility.sendContacts(app, myPre.getServiceUrl(), myPre.getSessionId(), "A1001", "01");
        assertEquals("true", response("SyncContacts"));
        assertTrue(rows("Contact", "access='A1001' AND status='P'") > 0);

        ContentValues note = new ContentValues();
        note.put("company", "01");
        note.put("customer", "1001");
        note.put("note", "Wants a catalogue");
        MyDatabaseHelper helper = new MyDatabaseHelper(app);
        helper.getWritableDatabase().insert("AccountNote", null, note);
        helper.close();
        assertEquals("true", call("UpdateAccountNotes"));
        assertEquals(0, rows("AccountNote", "status<>'P'"));
    }

    @Test
    public void cartTypesStoreWhatTheyAnswer() throws Exception {
        logIn("sales1", "sales123");
        syncAccount("1002");
        String ref = text("SELECT s2kReferenceId FROM ShoppingCartHeader WHERE customer='1002'");
        assertFalse(ref.isEmpty());
        assertEquals(2, rows("OrderDetail", "customer='1002'"));

        assertThat(call("CartReprice", "company", "01", "customer", "1002", "shipto", "", "s2kReferenceId", ref),
                containsString("\"errorCode\":\"\""));
        assertFalse(myPre.getTaxAmount().isEmpty());
        OrderDetailDb orderDetailDb = new OrderDetailDb(app);
        orderDetailDb.open();
        // the seeded cart line had the list price; the reprice brings the account's price
        assertEquals("CUSTDIV", orderDetailDb.getShoppingList("01", "1002", "", "itemNoAsc").get(0).getPriceSource());
        orderDetailDb.close();

        OrderHeaderDb orderHeaderDb = new OrderHeaderDb(app);
        orderHeaderDb.open();
        OrderHeader order = S2kUtility.prepareOrderHeader(app, myPre.getAccount(), new SummaryInfo(), null);
        order.setS2kReferenceId(ref);
        orderHeaderDb.submitOrder(order, false, "C1");
        S2kUtility.sendSyncOrders(app);
        assertThat(response("SyncOrders"), containsString("\"s2kOrderNo\""));
        assertFalse(orderHeaderDb.dataExists());
        orderHeaderDb.close();
    }

    @Test
    public void failedConnectionGivesErrorJsonAndClearsTheSyncFlag() throws Exception {
        logIn("sales1", "sales123");
        myPre.setServiceUrl("http://localhost:1/mobilepos");
        String[][] flags = {{"SyncAccounts", "accountSyncSuccess"}, {"SyncProducts", "productSyncSuccess"},
                {"SyncListPrice", "priceSyncSuccess"}, {"SyncInventory", "inventorySyncSuccess"},
                {"SyncShoppingListOffline", "salesHistorySyncSuccess"}};
        for (String[] f : flags) {
            app.getSharedPreferences("MobilePOSPreferences", 0).edit().putBoolean(f[1], true).commit();
            String response = call(f[0], "syncId", "1", "syncType", "Full", "syncDate", "", "partialSync", "N",
                    "firstTime", "Y");
            JSONObject error = new JSONObject(response);
            assertFalse(error.getBoolean("success"));
            assertEquals("error", error.getJSONObject("errorMessage").getString("code"));
            assertFalse(f[0], app.getSharedPreferences("MobilePOSPreferences", 0).getBoolean(f[1], true));
        }
    }

    /** Also where the account notes are streamed into their table before success is read. */
    @Test
    public void expiredSessionLogsOut() throws Exception {
        for (String[] request : new String[][] {{"GetPaymentTypes", "company", "01"},
                {"SyncAccountNotes", "customerId", "", "syncDate", ""}}) {
            logIn("sales1", "sales123");
            myPre.setSessionId("expired");
            call(request[0], Arrays.copyOfRange(request, 1, request.length));
            assertEquals(request[0], "", myPre.getSessionId());
            assertTrue(myPre.isLoggedOut());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private void syncAccount(String customer) {
        WebServiceParam param = new WebServiceParam();
        param.setServiceURL(myPre.getServiceUrl());
        param.setSessionId(myPre.getSessionId());
        param.setCompany("01");
        param.setCustomer(customer);
        param.setShipTo("");
        S2kUtility.sendSyncSingleAccountRequest(param, app);
        assertThat(response("SyncSingleAccount"), containsString("\"success\":true"));
    }
}
