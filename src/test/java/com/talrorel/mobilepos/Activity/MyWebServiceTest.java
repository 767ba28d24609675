/*
 * Drives MyWebService one request type at a time and checks what it broadcasts back and what it
 * writes to preferences and the database. logIn fills MyPreferences with the URL and a session, as
 * the login screen would. call then builds the service intent from those stored values plus
 * key-value extras, starts the service, and hands off to response, which runs the queued services
 * and picks the matching broadcast. So each test calls logIn before any other request.
 * expiredSessionLogsOut logs in again on each pass because a rejected session is cleared.
 */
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
import com.talrorel.mobilepos.Object.UserProfile;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyDatabaseHelper;
import com.talrorel.mobilepos.Utility.MyPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Every request type MyWebService handles, against the stand-in web service. */
public class MyWebServiceTest extends HostTest {

    /**
     * Used by the tests' own assertions; the static helpers below make their own instances because
     * they cannot reach these instance fields.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final MyPreferences myPre = new MyPreferences(app);

    /** Logs in as LoginActivity does: its Login request, then what its receiver stores. */
    static void logIn(String userId, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyPreferences myPre = new MyPreferences(app);
        // The URL must be stored before any call, since call copies it from preferences into every
        // intent.
        myPre.setServiceUrl(app.getString(R.string.serviceURL));
        // The reply is the raw Login body; its appPreferences and userInfo fields are themselves
        // JSON strings, decoded with Gson below.
        JSONObject reply = new JSONObject(call("Login", "userId", userId, "password", password,
                "deviceId", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID),
                "appType", app.getString(R.string.appType), "osType", "Android", "appVersion", "4.2.3"));
        Gson gson = new Gson();
        // Storing the session is what lets later requests send it, because call reads getSessionId
        // into each intent.
        myPre.setSessionId(reply.getString("sessionId"));
        myPre.setLoggedOut(false);
        myPre.setAppPreference(gson.fromJson(reply.getString("appPreferences"), AppPreference.class));
        myPre.setUserInfo(gson.fromJson(reply.getString("userInfo"), UserProfile.class));
    }

    /** Starts MyWebService with the type, the stored URL and session, and the extras; returns the broadcast's response. */
    static String call(String type, String... extras) {
        Application app = RuntimeEnvironment.getApplication();
        MyPreferences myPre = new MyPreferences(app);
        // URL and session are read from preferences at call time, so a test can change either
        // between calls, as failedConnectionGivesErrorJsonAndClearsTheSyncFlag and
        // expiredSessionLogsOut do.
        Intent intent = new Intent(app, MyWebService.class)
                .putExtra(MyWebService.REQUEST_TYPE, type)
                .putExtra(MyWebService.URL_STRING, myPre.getServiceUrl())
                .putExtra("sessionId", myPre.getSessionId());
        // Extras come as key, value pairs: "company", "01", "customerId", "1001" puts two extras.
        // An odd count makes extras[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.startService(intent);
        // startService only queues the intent; response is what runs the service and reads its
        // broadcast.
        return response(type);
    }

    /** Runs the started services; the response of the last broadcast of this type. */
    static String response(String type) {
        runServices();
        String response = null;
        // The application keeps every broadcast sent during the test, so older replies of the same
        // type are still listed. Overwriting on each match leaves the newest one, and null stays
        // if no broadcast of this type was sent.
        for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (type.equals(b.getStringExtra(MyWebService.REQUEST_TYPE))) {
                response = b.getStringExtra(MyWebService.RESPONSE_STRING);
            }
        }
        return response;
    }

    /**
     * Returns the first column of the first row, or null when the query finds no rows; the finally
     * closes the helper even when the query throws.
     */
    private String text(String sql, String... args) {
        MyDatabaseHelper helper = new MyDatabaseHelper(app);
        try (Cursor c = helper.getWritableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            helper.close();
        }
    }

    private int rows(String table, String where, String... args) {
        // COUNT(*) always yields one row, so text never gives null here. The where text is pasted
        // into the SQL, while its ? values are bound from args.
        return Integer.parseInt(text("SELECT COUNT(*) FROM " + table + " WHERE " + where, args));
    }

    /** Each row: type, the text its response holds, then the extras the sending screen puts. */
    private void checkAnswers(String[][] table) {
        for (String[] t : table) {
            // t[0] is the request type, t[1] the text expected in its response, and t[2] onward
            // the extras. So {"GetEmployeeList", "Rita Route", "company", "01", ...} sends
            // company=01 and expects "Rita Route".
            String[] extras = new String[t.length - 2];
            System.arraycopy(t, 2, extras, 0, extras.length);
            // The type is the assertion message, so a failure names the row that failed.
            assertThat(t[0], call(t[0], extras), containsString(t[1]));
        }
    }

    /** The types no screen's test sends. */
    @Test
    public void rawTypesReturnTheBody() throws Exception {
        logIn("sales1", "sales123");
        // orderData travels as one JSON array string holding a single line with a quantity of two.
        String line = "[{\"company\":\"01\",\"itemNumber\":\"PL1002\",\"uom\":\"EA\",\"quantity\":2}]";
        checkAnswers(new String[][] {
                {"GetEmployeeList", "Rita Route", "company", "01", "queryString", "rita"},
                {"ReturnReprice", "\"subTotal\":11.2,", "company", "01", "customerId", "1002", "shiptoId", "",
                        "orderData", line, "discountPct", "0", "shiptoAddress", "", "location", "MAIN",
                        "miscCharges", "0", "freight", "0", "handCharges", "0"},
        });
    }

    @Test
    public void otherGenericTypesReturnTheBody() throws Exception {
        logIn("sales1", "sales123");
        checkAnswers(new String[][] {
                {"GetOrdersForReturn", "Invoiced", "company", "01", "customerId", "1001", "shiptoId", "",
                        "queryString", "", "forReturns", "Y"},
                {"GetCustomerList", "Baker Building Supply", "customerId", "", "queryString", "baker", "page", "1",
                        "rows", "10"},
                {"SyncPayments", "\"status\":\"P\"",
                        "paymentData", "[{\"company\":\"01\",\"customer\":\"1001\",\"tenderAmt\":10.0}]"},
                {"SyncComplete", "\"success\":true", "syncId", "1", "syncType", "Full", "syncDate", "20250101000000"},
        });
    }

    @Test
    public void accountTypesStoreWhatTheyAnswer() throws Exception {
        logIn("sales1", "sales123");
        useAccount("1001");

        // Each of these types answers with the literal string true once it has stored its rows;
        // the counts below confirm the rows exist.
        for (String type : new String[] {"SyncARHistory", "SyncARPaymentHistory", "SyncOpenAR"}) {
            assertEquals(type, "true", call(type, "company", "01", "customerId", "1001"));
        }
        assertTrue(rows("ARHistory", "customer='1001'") > 0);
        assertTrue(rows("ARPaymentHistory", "customer='1001'") > 0);
        assertTrue(rows("OpenAR", "customer='1001'") > 0);

        // The note is inserted with no status. UpdateAccountNotes must send it and mark it,
        // leaving no row whose status differs from P.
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
    public void failedConnectionGivesErrorJsonAndClearsTheSyncFlag() throws Exception {
        logIn("sales1", "sales123");
        // Requests to this URL cannot connect, which sends every type below down the service's
        // connection-failure path.
        myPre.setServiceUrl("http://localhost:1/mobilepos");
        String[][] flags = {{"SyncAccounts", "accountSyncSuccess"}, {"SyncProducts", "productSyncSuccess"},
                {"SyncListPrice", "priceSyncSuccess"}, {"SyncInventory", "inventorySyncSuccess"},
                {"SyncShoppingListOffline", "salesHistorySyncSuccess"}};
        for (String[] f : flags) {
            // Setting the flag true first means a false afterwards can only come from the failed
            // request clearing it.
            app.getSharedPreferences("MobilePOSPreferences", 0).edit().putBoolean(f[1], true).commit();
            String response = call(f[0], "syncId", "1", "syncType", "Full", "syncDate", "", "partialSync", "N",
                    "firstTime", "Y");
            JSONObject error = new JSONObject(response);
            assertFalse(error.getBoolean("success"));
            assertEquals("error", error.getJSONObject("errorMessage").getString("code"));
            // The default of true means a removed key fails this check, just as a flag left true
            // does.
            assertFalse(f[0], app.getSharedPreferences("MobilePOSPreferences", 0).getBoolean(f[1], true));
        }
    }

    /** Also where the account notes are streamed into their table before success is read. */
    @Test
    public void expiredSessionLogsOut() throws Exception {
        // Each entry is a request type followed by the extras its sending screen puts; the first
        // element goes to call as the type, the rest as extras.
        for (String[] request : new String[][] {{"GetPaymentTypes", "company", "01"},
                {"SyncAccountNotes", "customerId", "", "syncDate", ""}}) {
            // The login is repeated each pass because the previous pass ends logged out with an
            // empty session.
            logIn("sales1", "sales123");
            // The StandIn server rejects this session, which drives the service into its logout
            // path.
            myPre.setSessionId("expired");
            call(request[0], Arrays.copyOfRange(request, 1, request.length));
            // The rejected session is cleared to the empty string, not to null.
            assertEquals(request[0], "", myPre.getSessionId());
            assertTrue(myPre.isLoggedOut());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
