/*
 * Runs queued web-service calls in the background: each intent names a request type, and the
 * service posts form-encoded parameters for that type to a base URL plus an endpoint path, then
 * broadcasts whatever string results. handleWebRequest drives each call. getRequestURL builds the
 * address and sets the trace id, getContentValues picks the parameters, getPostDataString encodes
 * them, and processWebResponse turns the reply into the returned string. For sync request types
 * the reply is streamed or parsed into local database tables and preferences. On any failure the
 * result is a serialised WebServiceError instead, and the matching offline-sync flag in
 * preferences is cleared. The fields myPre, URLString and traceId are reset per intent and read by
 * the later steps, so onHandleIntent must create myPre and getRequestURL must run before the rest.
 */
package com.talrorel.mobilepos.Activity;

import android.app.IntentService;
import android.content.Intent;
import android.database.SQLException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.AccountNote;
import com.talrorel.mobilepos.Object.AppPreference;
import com.talrorel.mobilepos.Object.Contact;
import com.talrorel.mobilepos.Object.ErrorMessage;
import com.talrorel.mobilepos.Object.OpenCart;
import com.talrorel.mobilepos.Object.Order;
import com.talrorel.mobilepos.Object.OrderHeader;
import com.talrorel.mobilepos.Object.PaymentType;
import com.talrorel.mobilepos.Object.ShoppingCartDetail;
import com.talrorel.mobilepos.Object.ShoppingCartHeader;
import com.talrorel.mobilepos.Object.WebServiceError;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.ARHistoryDb;
import com.talrorel.mobilepos.Utility.ARPaymentHistoryDb;
import com.talrorel.mobilepos.Utility.AccountDb;
import com.talrorel.mobilepos.Utility.AccountNoteDb;
import com.talrorel.mobilepos.Utility.ContactDb;
import com.talrorel.mobilepos.Utility.CustomerDivPriceListDb;
import com.talrorel.mobilepos.Utility.CustomerPriceListDb;
import com.talrorel.mobilepos.Utility.DepartmentDb;
import com.talrorel.mobilepos.Utility.DivPromoPriceDb;
import com.talrorel.mobilepos.Utility.InventoryDb;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OpenARDb;
import com.talrorel.mobilepos.Utility.OpenARTempDb;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.OrderGuideDb;
import com.talrorel.mobilepos.Utility.OrderHeaderDb;
import com.talrorel.mobilepos.Utility.PriceListDb;
import com.talrorel.mobilepos.Utility.ProductDb;
import com.talrorel.mobilepos.Utility.PromoPriceListDb;
import com.talrorel.mobilepos.Utility.S2kUtility;
import com.talrorel.mobilepos.Utility.SalesDetailListDb;
import com.talrorel.mobilepos.Utility.ShoppingCartHeaderDb;
import com.talrorel.mobilepos.Utility.StateDb;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService hands intents to onHandleIntent one at a time on its own worker thread, so the
 * per-request fields below hold the current intent's values until the next intent overwrites them;
 * nothing here runs on the main thread.
 */
public class MyWebService extends IntentService {
    public static final String LOG_TAG = "MyWebService";
    /**
     * Extra key for the base URL; the request type, or an endpoint it is mapped to, is appended to
     * it as a path segment.
     */
    public static final String URL_STRING = "requestURL";
    public static final String REQUEST_TYPE = "requestType";
    /**
     * Extra key under which the result string travels in the outgoing broadcast, next to the
     * request type.
     */
    public static final String RESPONSE_STRING = "response";
    /**
     * Used as the connect timeout: 5 * 1000 = 5000 ms to open the connection before an IOException
     * is raised.
     */
    private static final int REGISTRATION_TIMEOUT = 5 * 1000;	// This is in ms
    private static final int WAIT_TIMEOUT = 60 * 1000;
    /**
     * Used as the read timeout: 10 * 1000 = 10000 ms of silence while reading raises a socket
     * timeout, which the IOException handler turns into an error result, including for large
     * bulk-sync replies.
     */
    private static final int REQUEST_TIMEOUT = 10 * 1000;
    /**
     * Broadcast action, filled from the serviceResponse string resource just before each
     * broadcast; receivers must register for this same action.
     */
    private String PROCESS_RESPONSE = "";
    /**
     * Full request URL of the current call, kept so both exception handlers can log it.
     */
    private String URLString = "";
    /**
     * Set by getRequestURL, sent as the traceId query parameter, and reused as the error code and
     * in the error description when the call fails, so a failure can be matched with the server's
     * record of the same request.
     */
    private String traceId = "";


    /**
     * Recreated at the start of every intent; processWebResponse and getOrders read it, so they
     * rely on onHandleIntent having set it first.
     */
    private MyPreferences myPre;

    /**
     * The name given to the superclass is used for the worker thread that runs onHandleIntent.
     */
    public MyWebService() {
        super("MyWebService");

    }

    /**
     * Sends at most one request per intent and always ends with one broadcast. SyncOrders and
     * UpdateAccountNotes are sent only when local data is pending; otherwise no request is made
     * and the broadcast carries an empty response string, which receivers must accept as "nothing
     * to send".
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Created before any branch so processWebResponse and getOrders find the preferences
        // ready.
        myPre = new MyPreferences(MyWebService.this);
        String requestType = intent.getStringExtra(REQUEST_TYPE);
        String response= "";

        if (intent != null) {
            // Comparison trims and ignores case, so " syncorders" matches; when the order-header
            // table holds no data the service makes no network call.
            if (requestType.trim().equalsIgnoreCase("SyncOrders")) {
                if (ordersExist()) {
                    response = handleWebRequest(intent);
                }
            } else if (requestType.trim().equalsIgnoreCase("UpdateAccountNotes")) {
                // Same gate for notes: only notes not yet synced count, checked through
                // AccountNoteDb.
                if (accountNotesExist()) {
                    response = handleWebRequest(intent);
                }
            } else {
                // Every other type, including unknown ones, goes to the network; an unknown type
                // still posts to base URL plus its own name with an empty body.
                response = handleWebRequest(intent);
            }
        }

        // The broadcast is built even when no request was made, so a listener gets exactly one
        // reply per intent it started.
        Intent broadcastIntent = new Intent();
        // Read from resources here because the action string is needed only at send time; it must
        // equal the action receivers filter on.
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        broadcastIntent.setAction(PROCESS_RESPONSE);
        // Default category is added so receivers whose filters carry the default category still
        // match.
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The request type is echoed back because all results share one action, and a receiver
        // must tell, for example, a SyncProducts reply from a SyncInventory reply queued after it.
        broadcastIntent.putExtra(REQUEST_TYPE, requestType);
        broadcastIntent.putExtra(RESPONSE_STRING, response);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Performs one POST and returns a string: on HTTP 200 the value from processWebResponse,
     * otherwise the JSON of a WebServiceError. Steps: build the URL (which also sets traceId),
     * open the connection, write the encoded body, read the status, then process the body; failure
     * at any step sets error and falls through to the shared error block below.
     */
    private String handleWebRequest (Intent intent) {
        String requestType = intent.getStringExtra(REQUEST_TYPE);
        boolean error = false;
        String result ="";
        HttpURLConnection httpUrlConnection = null;
        // Created before the try so both catch blocks and the error block can fill the same
        // message object.
        WebServiceError wsError = new WebServiceError();
        // Must come before anything uses traceId: getRequestURL assigns it as a side effect.
        URLString = getRequestURL(intent);
        // only the parameter names are logged, the values can hold passwords and card data
        Log.v(LOG_TAG, "The request URL is " + URLString + "\n" + getContentValues(intent).keySet());

        URL url = null;
        try {
            // A malformed base URL leaves url null, skips the whole connection block, and goes
            // straight to the error result with the exception message left unset.
            url = new URL(URLString);
        } catch (MalformedURLException e) {
            error = true;
            e.printStackTrace();
        }
        if (url != null ) {
            try {
                httpUrlConnection = (HttpURLConnection) url.openConnection();
                // Connect and read limits are 5000 ms and 10000 ms; a timeout is an IOException
                // and takes the first catch below.
                httpUrlConnection.setConnectTimeout(REGISTRATION_TIMEOUT);
                httpUrlConnection.setReadTimeout(REQUEST_TIMEOUT);
                // Parameters travel in the body, not the query string; only traceId is in the URL.
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                // set up the post data
                OutputStream os = httpUrlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // getContentValues runs again here, separately from the call used for logging, so
                // for types that read local tables (SyncOrders, SyncContacts, UpdateAccountNotes)
                // the body reflects the tables at this moment. A null parameter value makes
                // URLEncoder.encode throw, which the generic catch turns into an error result.
                writer.write(getPostDataString(getContentValues(intent)));
                writer.flush();
                // The writer and stream are closed before the status is read so the full body is
                // sent; getResponseCode sends the request if connect has not already done so.
                writer.close();
                os.close();
                httpUrlConnection.connect();

                //************************** PROCESS RESPONSE ******************************************
                int responseCode = httpUrlConnection.getResponseCode();
                // Only status 200 counts as success; 201, 204 or any redirect that is not followed
                // is treated as a failure.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    //---- call JSON
                    httpUrlConnection.getInputStream();
                    result = processWebResponse(requestType, httpUrlConnection.getInputStream());
                } else {
                    // Rethrown as an IOException with text like "500 Internal Server Error", so a
                    // server error is handled by the same catch as a network failure.
                    throw new IOException(httpUrlConnection.getResponseCode() + " " + httpUrlConnection.getResponseMessage());
                }

            } catch (IOException e) {
                error = true;
                ErrorMessage eMessage = wsError.getErrorMessage();
                eMessage.setCode(traceId);
                eMessage.setDescription(e.getLocalizedMessage());
                e.printStackTrace();
                Log.w(LOG_TAG, URLString);
                Log.w("HTTP3:", e);
                Log.v(LOG_TAG, "Exception " + e);
            } catch (Exception e) {
                error = true;
                ErrorMessage eMessage = wsError.getErrorMessage();
                eMessage.setCode(traceId);
                eMessage.setDescription(e.getLocalizedMessage());
                Log.w(LOG_TAG, URLString);
                Log.w("HTTP4:", e);
                e.printStackTrace();
            } finally {
                // Releases the streams and the connection, after a reply or a failure alike.
                if (httpUrlConnection != null) httpUrlConnection.disconnect();
            }
        }

        // Builds the failure result. Login keeps the exception text, for example "500 Internal
        // Server Error" with code = traceId. Every other type gets code "error" and the
        // description "Web service error traceId: " followed by the trace value, so the user sees
        // an id rather than raw exception text.
        if (error) {
            wsError.setSuccess(false);

            if (!requestType.trim().equalsIgnoreCase("Login")) {
                ErrorMessage eMessage = wsError.getErrorMessage();
                eMessage.setCode("error");
                eMessage.setDescription("Web service error traceId: " + traceId);
            }
            // The receiver gets JSON with success false; if serialisation itself fails, the plain
            // string "error" is sent instead.
            try {
                Gson gson = new Gson();
                result = gson.toJson(wsError);

            } catch (Exception e){
                result = "error";
                e.printStackTrace();
            }
            // Clears the matching sync-success flag so the offline sync can tell which batch
            // failed; types without a flag are ignored there.
            offlineSyncErrorHandler(requestType);
        }
        return result;
    }

    /**
     * Builds base URL + "/" + endpoint + "?traceId=...". Most types use their own name as the
     * endpoint; a few reuse another endpoint. For example, base "base" and type
     * "SyncDepartmentsOffline" give "base/SyncDepartments?traceId=" plus the new trace value.
     */
    private String getRequestURL (Intent intent) {

        String requestType = intent.getStringExtra(REQUEST_TYPE);
        String returnURL = intent.getStringExtra(URL_STRING) + "/" + requestType;

        // ProfileCustomerInfo posts to the ProfileRegistration endpoint, but its parameters come
        // from the ProfileCustomerInfo branch of getContentValues, and its reply is returned raw
        // by processWebResponse under its own name.
        if(requestType.equalsIgnoreCase("ProfileCustomerInfo")) {
            returnURL = intent.getStringExtra(URL_STRING) + "/" + "ProfileRegistration";
        }else if (requestType.equalsIgnoreCase("SyncDepartmentsOffline")) {
            returnURL = intent.getStringExtra(URL_STRING) + "/" + "SyncDepartments";
        }else if (requestType.equalsIgnoreCase("SyncOrderGuide")) {
            returnURL = intent.getStringExtra(URL_STRING) + "/" + "SyncOrderGuide";
        }else if (requestType.equalsIgnoreCase("SyncShoppingListOffline")) {
            returnURL = intent.getStringExtra(URL_STRING) + "/" + "SyncShoppingList";
        }else if (requestType.equalsIgnoreCase("GetOrdersForReturn")) {
            returnURL = intent.getStringExtra(URL_STRING) + "/" + "GetOrders";
        }

        // A type that is blank after trimming gets no trace query, and traceId is not recomputed
        // for it.
        if (!requestType.trim().isEmpty()){
            // A fresh trace value is taken from S2kUtility for each request, so a retry of the
            // same type carries a different id.
            traceId = S2kUtility.getRequestTraceTimeStamp(getBaseContext());
            returnURL += "?traceId=" + traceId;
        }
        return returnURL;
    }

    /**
     * Maps the request type to its POST parameters, read from intent extras. Branches that call
     * trim() need every named extra to be present: a missing one is null and trim() throws
     * NullPointerException, and the call used for logging in handleWebRequest sits outside its
     * try. Branches that do not trim may store null, which later fails during encoding and becomes
     * an error result.
     */
    private HashMap <String, String>  getContentValues (Intent intent) {
        String requestType = intent.getStringExtra(REQUEST_TYPE);
        HashMap <String, String> returnValues = new HashMap<>();

        // Login is a separate if rather than the head of the chain below, so a Login request adds
        // its six fields and then matches none of the later branches.
        if (requestType.trim().equalsIgnoreCase("Login")) {
            returnValues.put("userId", intent.getStringExtra("userId").trim());
            returnValues.put("password", intent.getStringExtra("password").trim());
            returnValues.put("deviceId", intent.getStringExtra("deviceId").trim());
            returnValues.put("appType", intent.getStringExtra("appType").trim());
            returnValues.put("osType", intent.getStringExtra("osType").trim());
            returnValues.put("appVersion", intent.getStringExtra("appVersion").trim());
        }

        if (requestType.trim().equalsIgnoreCase("GetMasterData")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
        } else if (requestType.trim().equalsIgnoreCase("CheckAppVersion")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("buildNo", intent.getStringExtra("buildNo").trim());
            returnValues.put("appType", intent.getStringExtra("appType").trim());
        } else if (requestType.trim().equalsIgnoreCase("UpdateAccountInfo")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("oldPassword", intent.getStringExtra("oldPassword").trim());
            returnValues.put("newPassword", intent.getStringExtra("newPassword").trim());
            returnValues.put("email", intent.getStringExtra("email").trim());
        } else if (requestType.trim().equalsIgnoreCase("SyncContacts")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("company", intent.getStringExtra("company").trim());
            returnValues.put("accessId", intent.getStringExtra("accessId").trim());
            // The contacts parameter is a JSON array of the contacts ContactDb reports as
            // unsynced, read at the moment the body is built.
            returnValues.put("contacts", getUnsyncedContacts());

        } else if (requestType.trim().equalsIgnoreCase("SyncActivities")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("company", intent.getStringExtra("company").trim());
            returnValues.put("access", intent.getStringExtra("access").trim());
            // contactSeq is sent only when it is non-blank, so an empty extra means "all
            // activities" to the server rather than a blank filter.
            String contactSeq = intent.getStringExtra("contactSeq").trim();
            if (!contactSeq.isEmpty()) {
                returnValues.put("contactSeq", contactSeq);
            }
        } else if (requestType.trim().equalsIgnoreCase("MaintainAccountActivity")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("activity", intent.getStringExtra("activity").trim());

        } else if (requestType.trim().equalsIgnoreCase("SyncSingleAccount")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("company", intent.getStringExtra("company").trim());
            returnValues.put("customer", intent.getStringExtra("customer").trim());
            returnValues.put("shipTo", intent.getStringExtra("shipTo").trim());

        } else if (requestType.trim().equalsIgnoreCase("SyncOrderHeader")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("company", intent.getStringExtra("company").trim());
            returnValues.put("orderHeaderData", intent.getStringExtra("orderHeaderData").trim());

        } else if (requestType.trim().equalsIgnoreCase("GetShippingOptions")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("company", intent.getStringExtra("company").trim());
            // The extra and the parameter share this exact spelling, so callers and the server
            // must use it as written.
            returnValues.put("s2kRefernceNo", intent.getStringExtra("s2kRefernceNo").trim());
        } else if (requestType.trim().equalsIgnoreCase("CartReprice")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("company", intent.getStringExtra("company").trim());
            returnValues.put("customer", intent.getStringExtra("customer").trim());
            // This branch uses the key "shipto" for both the extra and the parameter, unlike the
            // "shiptoId" used by the order branches.
            returnValues.put("shipto", intent.getStringExtra("shipto").trim());
            returnValues.put("s2kReferenceId", intent.getStringExtra("s2kReferenceId").trim());

        } else if (requestType.trim().equalsIgnoreCase("GetOrders")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("company", intent.getStringExtra("company").trim());
            returnValues.put("customerId", intent.getStringExtra("customerId").trim());
            returnValues.put("shiptoId", intent.getStringExtra("shiptoId").trim());
            returnValues.put("queryString", intent.getStringExtra("queryString").trim());

        } else if (requestType.trim().equalsIgnoreCase("GetOrdersForReturn")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("company", intent.getStringExtra("company").trim());
            returnValues.put("customerId", intent.getStringExtra("customerId").trim());
            returnValues.put("shiptoId", intent.getStringExtra("shiptoId").trim());
            returnValues.put("queryString", intent.getStringExtra("queryString").trim());
            // Same fields as GetOrders plus forReturns; getRequestURL sends it to the GetOrders
            // endpoint.
            returnValues.put("forReturns", intent.getStringExtra("forReturns").trim());

        } else if (requestType.trim().equalsIgnoreCase("GetOrderDetails")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("company", intent.getStringExtra("company").trim());
            returnValues.put("customerId", intent.getStringExtra("customerId").trim());
            returnValues.put("orderNo", intent.getStringExtra("orderNo").trim());
            returnValues.put("backOrderCode", intent.getStringExtra("backOrderCode").trim());

        } else if (requestType.trim().equalsIgnoreCase("SyncARHistory")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("company", intent.getStringExtra("company").trim());
            returnValues.put("customerId", intent.getStringExtra("customerId").trim());

        } else if (requestType.trim().equalsIgnoreCase("SyncARPaymentHistory")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("company", intent.getStringExtra("company").trim());
            returnValues.put("customerId", intent.getStringExtra("customerId").trim());

        } else if (requestType.trim().equalsIgnoreCase("GetCustomerList")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("customerId", intent.getStringExtra("customerId").trim());
            returnValues.put("queryString", intent.getStringExtra("queryString").trim());

            // page and rows are optional paging values, passed untrimmed when present.
            if (intent.hasExtra("page") ) {
                returnValues.put("page", intent.getStringExtra("page"));
            }

            if (intent.hasExtra("rows")) {
                returnValues.put("rows", intent.getStringExtra("rows"));
            }

        } else  if (requestType.trim().equalsIgnoreCase("SyncOpenAR")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("company", intent.getStringExtra("company").trim());
            returnValues.put("customerId", intent.getStringExtra("customerId").trim());

        } else if (requestType.trim().equalsIgnoreCase("GetPaymentTypes")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("company", intent.getStringExtra("company").trim());

        } else  if (requestType.trim().equalsIgnoreCase("SyncPayments")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("paymentData", intent.getStringExtra("paymentData").trim());

        } else if (requestType.trim().equalsIgnoreCase("ProfileRegistration")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("userId", intent.getStringExtra("userId").trim());

        } else if (requestType.trim().equalsIgnoreCase("ProfileRegistrationCreate")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            returnValues.put("userId", intent.getStringExtra("userId").trim());
            returnValues.put("password", intent.getStringExtra("password").trim());
            returnValues.put("userName", intent.getStringExtra("userName").trim());
            returnValues.put("email", intent.getStringExtra("email").trim());
            returnValues.put("account", intent.getStringExtra("account").trim());
            returnValues.put("invoiceNo", intent.getStringExtra("invoiceNo").trim());
            returnValues.put("invoiceTotal", intent.getStringExtra("invoiceTotal").trim());

        } else if (requestType.trim().equalsIgnoreCase("ProfileCustomerInfo")) {
            returnValues.put("userId", intent.getStringExtra("userId").trim());
            returnValues.put("userName", intent.getStringExtra("userName").trim());
            returnValues.put("password", intent.getStringExtra("password").trim());
            returnValues.put("email", intent.getStringExtra("email").trim());
            returnValues.put("accountName", intent.getStringExtra("accountName").trim());
            returnValues.put("accountAddress", intent.getStringExtra("accountAddress").trim());
            returnValues.put("phone", intent.getStringExtra("phone").trim());

        } else if (requestType.trim().equalsIgnoreCase("GetProductList")) {
            // Values in this branch are not trimmed, so the caller's whitespace reaches the server
            // as sent.
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            returnValues.put("company", intent.getStringExtra("company"));
            returnValues.put("location", intent.getStringExtra("location"));
            returnValues.put("customerId", intent.getStringExtra("customerId"));
            returnValues.put("queryString", intent.getStringExtra("queryString"));


            // shiptoId is added only when it is present and non-blank, so an empty ship-to does
            // not narrow the search.
            if (intent.hasExtra("shiptoId")) {
                String shipto = intent.getStringExtra("shiptoId").trim();
                if (!shipto.isEmpty()) {
                    returnValues.put("shiptoId", shipto);
                }
            }

            // Each filter below is optional and added only when the caller set the extra; absence
            // leaves the server default.
            if (intent.hasExtra("division")) {
                returnValues.put("division", intent.getStringExtra("division"));
            }
            if (intent.hasExtra("withInCustomerItem")) {
                returnValues.put("withInCustomerItem", intent.getStringExtra("withInCustomerItem"));
            }
            if (intent.hasExtra("withInPromotions")) {
                returnValues.put("withInPromotions", intent.getStringExtra("withInPromotions"));
            }
            if (intent.hasExtra("withInPriorShopping")) {
                returnValues.put("withInPriorShopping", intent.getStringExtra("withInPriorShopping"));
            }
            if (intent.hasExtra("guideNo")) {
                returnValues.put("guideNo", intent.getStringExtra("guideNo"));
            }
            if (intent.hasExtra("inStock")) {
                returnValues.put("inStock", intent.getStringExtra("inStock"));
            }

            if (intent.hasExtra("page") ) {
                returnValues.put("page", intent.getStringExtra("page"));
            }

            if (intent.hasExtra("rows")) {
                returnValues.put("rows", intent.getStringExtra("rows"));
            }

        } else if (requestType.trim().equalsIgnoreCase("GetProductDetail")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            returnValues.put("company", intent.getStringExtra("company"));
            returnValues.put("location", intent.getStringExtra("location"));
            returnValues.put("itemNumber", intent.getStringExtra("itemNumber"));

        } else if (requestType.trim().equalsIgnoreCase("GetProductPricing")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            returnValues.put("company", intent.getStringExtra("company"));
            returnValues.put("customerId", intent.getStringExtra("customerId"));
            returnValues.put("shiptoId", intent.getStringExtra("shiptoId"));
            returnValues.put("itemNumber", intent.getStringExtra("itemNumber"));
            returnValues.put("location", intent.getStringExtra("location"));
            returnValues.put("quantity", intent.getStringExtra("quantity"));
            returnValues.put("uom", intent.getStringExtra("uom"));

            // desc1 and desc2 are null-checked, so callers may omit them; the other pricing fields
            // are expected to be present.
            String desc1 = intent.getStringExtra("desc1");
            if (desc1 != null) {
                returnValues.put("desc1", desc1);
            }

            String desc2 = intent.getStringExtra("desc2");
            if (desc2 != null) {
                returnValues.put("desc2", desc2);
            }
            returnValues.put("docId", intent.getStringExtra("docId"));
            returnValues.put("validateSku", intent.getStringExtra("validateSku"));

        } else if (requestType.trim().equalsIgnoreCase("SyncShoppingList")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            returnValues.put("company", intent.getStringExtra("company"));
            returnValues.put("customerId", intent.getStringExtra("customerId"));
            returnValues.put("shiptoId", intent.getStringExtra("shiptoId"));
            returnValues.put("itemNumber", intent.getStringExtra("itemNumber"));
            returnValues.put("syncId", intent.getStringExtra("syncId"));
            returnValues.put("syncType", intent.getStringExtra("syncType"));

        } else if (requestType.trim().equalsIgnoreCase("SyncShoppingListOffline")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            returnValues.put("syncId", intent.getStringExtra("syncId"));
            returnValues.put("syncType", intent.getStringExtra("syncType"));
            returnValues.put("syncDate", intent.getStringExtra("syncDate"));

        } else if (requestType.trim().equalsIgnoreCase("GetNextCustomerOrder")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            returnValues.put("company", intent.getStringExtra("company"));

        } else if (requestType.trim().equalsIgnoreCase("SyncOrderDetail")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            returnValues.put("company", intent.getStringExtra("company"));
            // The order-detail payload is a prepared string from the caller, trimmed and logged in
            // full before sending.
            String orderDetailData = intent.getStringExtra("orderDetailData").trim();
            Log.v(LOG_TAG, "orderDetail data: " + orderDetailData);
            returnValues.put("orderDetailData", orderDetailData);

        } else if (requestType.trim().equalsIgnoreCase("SyncOrders")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId").trim());
            // Serialises every locally stored order; onHandleIntent only reaches this after
            // ordersExist returned true.
            String orders = getOrders();

            returnValues.put("orderData", orders);

        } else if (requestType.trim().equalsIgnoreCase("SyncDepartments") ||
                requestType.trim().equalsIgnoreCase("SyncDepartmentsOffline")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            if (intent.hasExtra("company")) {
                returnValues.put("company", intent.getStringExtra("company"));
            }
            if (intent.hasExtra("location")) {
                returnValues.put("location", intent.getStringExtra("location"));
            };

        }  else if (requestType.trim().equalsIgnoreCase("SyncOrderGuide")) {

            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            // syncType is fixed to "OrderGuide" for this request, whatever the intent carries.
            returnValues.put("syncType", "OrderGuide");
            returnValues.put("syncDate", intent.getStringExtra("syncDate"));
            returnValues.put("syncId", intent.getStringExtra("syncId"));
            if (intent.hasExtra("company")) {
                returnValues.put("company", intent.getStringExtra("company"));
            };

        } else if (requestType.trim().equalsIgnoreCase("GetOpenShoppingCarts")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));

        } else if (requestType.trim().equalsIgnoreCase("UpdateAccountInfo")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            returnValues.put("oldPassword", intent.getStringExtra("oldPassword"));
            returnValues.put("newPassword", intent.getStringExtra("newPassword"));
            returnValues.put("email", intent.getStringExtra("email"));
        } else if (requestType.trim().equalsIgnoreCase("ResetPassword")) {
            returnValues.put("securityKey", intent.getStringExtra("securityKey"));
            returnValues.put("email", intent.getStringExtra("email"));

        } else if (requestType.trim().equalsIgnoreCase("UpdateAccountNotes")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            // Sends the unsynced notes as a JSON array; after the reply, processWebResponse marks
            // the returned notes as synced.
            String notes = getAccountNotes();
            Log.v(LOG_TAG, "send UPDATE_ACCOUNT_NOTES " + notes);
            returnValues.put("accountNotes", notes.trim());
        } else if (requestType.trim().equalsIgnoreCase("SyncAccountNotes")) {

            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            returnValues.put("customerId", intent.getStringExtra("customerId"));
            returnValues.put("syncDate", intent.getStringExtra("syncDate"));

        } else if (requestType.trim().equalsIgnoreCase("CreditCardAuthorization")) {
            // Card fields are copied from the intent unchanged; any of them may be null if the
            // caller omits it, which then fails during encoding.
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            returnValues.put("company", intent.getStringExtra("company"));
            returnValues.put("customerId", intent.getStringExtra("customerId"));
            returnValues.put("name", intent.getStringExtra("name"));
            returnValues.put("address", intent.getStringExtra("address"));
            returnValues.put("zip", intent.getStringExtra("zip"));
            returnValues.put("sale", intent.getStringExtra("sale"));
            returnValues.put("paymentType", intent.getStringExtra("paymentType"));
            returnValues.put("cardNumber", intent.getStringExtra("cardNumber"));
            returnValues.put("expiryDate", intent.getStringExtra("expiryDate"));
            returnValues.put("cvv2", intent.getStringExtra("cvv2"));
            returnValues.put("swipeData", intent.getStringExtra("swipeData"));
            returnValues.put("amount", intent.getStringExtra("amount"));
            returnValues.put("cartId", intent.getStringExtra("cartId"));

        } else if (requestType.trim().equalsIgnoreCase("SyncAccounts") ||
                requestType.trim().equalsIgnoreCase("SyncPromoPrice") ||
                requestType.trim().equalsIgnoreCase("SyncPromoDivPrice") ||
                requestType.trim().equalsIgnoreCase("SyncCustPrice") ||
                requestType.trim().equalsIgnoreCase("SyncCustDivPrice")|| 
                requestType.trim().equalsIgnoreCase("SyncProducts") ||
                requestType.trim().equalsIgnoreCase("SyncInventory")) {

            // The batch sync types share syncId, syncType and syncDate, which the server uses to
            // page one sync run across several calls.
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            returnValues.put("syncId", intent.getStringExtra("syncId"));
            returnValues.put("syncType", intent.getStringExtra("syncType"));
            returnValues.put("syncDate", intent.getStringExtra("syncDate"));
            // Only products and inventory support partial sync; the price types never send
            // partialSync.
            if (requestType.trim().equalsIgnoreCase("SyncProducts") ||
                    requestType.trim().equalsIgnoreCase("SyncInventory")) {
                returnValues.put("partialSync", intent.getStringExtra("partialSync"));
            }

        } else if (requestType.trim().equalsIgnoreCase("SyncListPrice")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            returnValues.put("syncId", intent.getStringExtra("syncId"));
            returnValues.put("syncType", intent.getStringExtra("syncType"));
            returnValues.put("syncDate", intent.getStringExtra("syncDate"));
            // List prices take partialSync and firstTime; the other batch types send neither
            // firstTime nor, apart from products and inventory, partialSync.
            returnValues.put("partialSync", intent.getStringExtra("partialSync"));
            returnValues.put("firstTime", intent.getStringExtra("firstTime"));

        } else if (requestType.trim().equalsIgnoreCase("SyncComplete")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            returnValues.put("syncId", intent.getStringExtra("syncId"));
            returnValues.put("syncType", intent.getStringExtra("syncType"));
            // The caller's syncDate extra is sent under the parameter name startTime.
            returnValues.put("startTime", intent.getStringExtra("syncDate"));

        }  else if (requestType.trim().equalsIgnoreCase("GetEmployeeList")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            returnValues.put("company", intent.getStringExtra("company"));
            returnValues.put("queryString", intent.getStringExtra("queryString"));
        } else if (requestType.trim().equalsIgnoreCase("ReturnReprice")) {
            returnValues.put("sessionId", intent.getStringExtra("sessionId"));
            returnValues.put("company", intent.getStringExtra("company"));
            returnValues.put("customerId", intent.getStringExtra("customerId"));
            returnValues.put("shiptoId", intent.getStringExtra("shiptoId"));
            returnValues.put("orderData", intent.getStringExtra("orderData"));
            returnValues.put("discountPct", intent.getStringExtra("discountPct"));
            returnValues.put("shiptoAddress", intent.getStringExtra("shiptoAddress"));
            returnValues.put("location", intent.getStringExtra("location"));

            returnValues.put("miscCharges", intent.getStringExtra("miscCharges"));
            returnValues.put("freight", intent.getStringExtra("freight"));
            returnValues.put("handCharges", intent.getStringExtra("handCharges"));

        } else if (requestType.trim().equalsIgnoreCase("RegistrationEmail")) {
            // Registration email needs no session, so it can run before a login exists.
            returnValues.put("contactName", intent.getStringExtra("contactName"));
            returnValues.put("contactEmail", intent.getStringExtra("contactEmail"));
            returnValues.put("contactPhone", intent.getStringExtra("contactPhone"));
            returnValues.put("companyName", intent.getStringExtra("companyName"));
            returnValues.put("companyId", intent.getStringExtra("companyId"));
        } 

        // A type with no branch yields an empty map and therefore an empty POST body.
        return returnValues;
    }

    /**
     * Encodes the map as key=value pairs joined by "&", each side UTF-8 URL-encoded, with spaces
     * becoming "+". For example, {a="x y", b="1&2"} gives "a=x+y&b=1%262", in HashMap iteration
     * order rather than insertion order. A null key or value makes URLEncoder.encode throw.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        // The first flag keeps a "&" from being written before the first pair.
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Records a failed offline sync batch in preferences: accounts, products, inventory and
     * offline sales history each have a flag, and the five price types share one price flag.
     * Matching ignores case but, unlike getContentValues, does not trim. It is called from the
     * error path of handleWebRequest and when a bulk reader cannot be built.
     */
    private void offlineSyncErrorHandler(String requestType) {
        // A separate MyPreferences on the base context is used here, so this works even when
        // called from a path that does not touch the field.
        MyPreferences myPre = new MyPreferences(getBaseContext());
        if (requestType.equalsIgnoreCase("SyncAccounts")) {
            myPre.setAccountSyncSuccess(false);
        } else if (requestType.equalsIgnoreCase("SyncProducts")) {
            myPre.setProductSyncSuccess(false);
        } else if (requestType.equalsIgnoreCase("SyncPromoPrice") ||
                requestType.equalsIgnoreCase("SyncPromoDivPrice") ||
                requestType.equalsIgnoreCase("SyncCustPrice") ||
                requestType.equalsIgnoreCase("SyncCustDivPrice") ||
                requestType.equalsIgnoreCase("SyncListPrice")) {
            myPre.setPriceSyncSuccess(false);
        } else if (requestType.equalsIgnoreCase("SyncInventory")) {
            myPre.setInventorySyncSuccess(false);
        } else if (requestType.equalsIgnoreCase("SyncShoppingListOffline")) {
            myPre.setSalesHistorySyncSuccess(false);
        }

    }

    /**
     * Turns a 200 reply into the string that is broadcast. Plain types return the body as read.
     * GetMasterData, department, account-note and batch sync types load the body into a database
     * table and return what loadBulkData reports. Every other type is parsed as a JSON object: a
     * false "success" flag logs the user out, and then the type-specific update runs, with some
     * branches replacing the return value with "true".
     */
    private String processWebResponse(String requestType, InputStream inputStream) {

        JsonReader jsonreader = null;
        String jsonreadObject = "";
        JSONObject jObj;
        Gson gson;

        // These types return the body unchanged; no database is touched and no success flag is
        // checked, so the receiver must interpret the JSON itself.
        if (requestType.equalsIgnoreCase("Login") ||
                requestType.equalsIgnoreCase("ProfileRegistration") ||
                requestType.equalsIgnoreCase("ProfileRegistrationCreate") ||
                requestType.equalsIgnoreCase("ProfileCustomerInfo") ||
                requestType.equalsIgnoreCase("GetProductPricing") ||
                requestType.equalsIgnoreCase("GetOpenShoppingCarts") ||
                requestType.equalsIgnoreCase("CreditCardAuthorization") ||
                requestType.equalsIgnoreCase("SyncActivities") ||
                requestType.equalsIgnoreCase("MaintainAccountActivity") ||
                requestType.equalsIgnoreCase("SyncShoppingList") ||
                requestType.equalsIgnoreCase("GetEmployeeList") ||
                requestType.equalsIgnoreCase("UpdateAccountInfo") ||
                requestType.equalsIgnoreCase("ResetPassword") ||
                requestType.equalsIgnoreCase("ReturnReprice") ||
                requestType.equalsIgnoreCase("RegistrationEmail")) {
            try {
                // A read failure returns an empty string rather than an error object, and the
                // broadcast then carries "".
                jsonreadObject = IOUtils.toString(inputStream, "UTF-8");
            } catch (IOException e) {
                jsonreadObject = "";
                e.printStackTrace();
            }
        } else if (requestType.equalsIgnoreCase("SyncDepartments")) {

            try {
                // The body is copied to memory because it is read twice: once as the returned
                // string and once by the JsonReader for the bulk load.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                IOUtils.copy(inputStream, baos);

                jsonreadObject = IOUtils.toString(new InputStreamReader(new ByteArrayInputStream(baos.toByteArray()), "UTF-8"));

                jsonreader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(baos.toByteArray()), "UTF-8"));

                DepartmentDb departmentDb = new DepartmentDb(this);
                departmentDb.open();
                // The department table is emptied before loading, so this reply replaces it; the
                // offline variant below loads without emptying.
                departmentDb.deleteAllItems();
                departmentDb.loadBulkData(jsonreader);
                departmentDb.close();
                baos.close();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (requestType.equalsIgnoreCase("GetMasterData")) {
            try {
                // Streams master data straight from the connection into StateDb; the returned
                // string is whatever loadBulkData produces, not the raw body.
                jsonreader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

                StateDb stateDb = new StateDb(this);
                stateDb.open();
                jsonreadObject = stateDb.loadBulkData (jsonreader);
                stateDb.close();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if (requestType.equalsIgnoreCase("SyncAccountNotes")) {
            // The body is buffered once: the notes load from it, then its success flag is read.
            byte[] body = new byte[0];
            try {
                body = IOUtils.toByteArray(inputStream);
                jsonreader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(body), "UTF-8"));
                AccountNoteDb noteDb = new AccountNoteDb(this);
                noteDb.open();
                // Notes already processed are deleted before the server's notes are loaded, so the
                // table keeps pending notes plus the fresh download.
                noteDb.deleteProcessedNotes();
                jsonreadObject = noteDb.loadBulkData(jsonreader);
                noteDb.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // If reading failed, body is still the empty array, so the string is "" and the
                // JSONObject constructor throws, which is caught here, so no logout happens.
                String response = new String(body, "UTF-8");
                Log.v(LOG_TAG, requestType + " response "  + response);

                JSONObject jsonObj = new JSONObject(response);
                // getBoolean throws JSONException when "success" is missing; a false value clears
                // the session, marks logged out and opens the login screen.
                boolean requestSuccess = jsonObj.getBoolean("success");
                if (!requestSuccess) {
                    myPre.setSessionId("");
                    myPre.setLoggedOut(true);
                    goToLogIn();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (requestType.equalsIgnoreCase("SyncAccounts") ||
                requestType.trim().equalsIgnoreCase("SyncDepartmentsOffline") ||
                requestType.trim().equalsIgnoreCase("SyncProducts") ||
                requestType.trim().equalsIgnoreCase("SyncListPrice") ||
                requestType.trim().equalsIgnoreCase("SyncCustPrice") ||
                requestType.trim().equalsIgnoreCase("SyncCustDivPrice") ||
                requestType.trim().equalsIgnoreCase("SyncPromoDivPrice") ||
                requestType.trim().equalsIgnoreCase("SyncPromoPrice") ||
                requestType.trim().equalsIgnoreCase("SyncInventory") ||
                requestType.trim().equalsIgnoreCase("SyncOrderGuide") ||
                requestType.equalsIgnoreCase("SyncShoppingListOffline")) {
            try {
                jsonreader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
                // Each branch opens its table, bulk-loads, and closes it; the string returned is
                // what loadBulkData reports for that table.
                if (requestType.equalsIgnoreCase("SyncAccounts")) {
                    AccountDb accountDb = new AccountDb(this);
                    accountDb.open();
                    jsonreadObject = accountDb.loadBulkData(jsonreader);
                    accountDb.close();
                } else if (requestType.equalsIgnoreCase("SyncDepartmentsOffline")){
                    DepartmentDb departmentDb = new DepartmentDb(this);
                    departmentDb.open();
                    jsonreadObject = departmentDb.loadBulkData(jsonreader);
                    departmentDb.close();
                } else if (requestType.equalsIgnoreCase("SyncOrderGuide")){
                    OrderGuideDb orderGuideDb = new OrderGuideDb(this);
                    orderGuideDb.open();
                    jsonreadObject = orderGuideDb.loadBulkData(jsonreader);
                    orderGuideDb.close();
                } else if (requestType.equalsIgnoreCase("SyncProducts")){
                    ProductDb productDb = new ProductDb(this);
                    productDb.open();
                    jsonreadObject = productDb.loadBulkData(jsonreader);
                    productDb.close();
                } else if (requestType.trim().equalsIgnoreCase("SyncPromoPrice")) {
                    PromoPriceListDb ppDb = new PromoPriceListDb(getBaseContext());
                    ppDb.open();
                    jsonreadObject = ppDb.loadBulkData(jsonreader);
                    ppDb.close();

                } else if (requestType.trim().equalsIgnoreCase("SyncPromoDivPrice")) {
                    DivPromoPriceDb divDb = new DivPromoPriceDb(getBaseContext());
                    divDb.open();
                    jsonreadObject = divDb.loadBulkData(jsonreader);
                    divDb.close();

                } else if (requestType.trim().equalsIgnoreCase("SyncCustPrice")) {
                    CustomerPriceListDb pListDb = new CustomerPriceListDb(getBaseContext());
                    pListDb.open();
                    jsonreadObject = pListDb.loadBulkData(jsonreader);
                    pListDb.close();

                } else if (requestType.trim().equalsIgnoreCase("SyncCustDivPrice")) {
                    CustomerDivPriceListDb divDb = new CustomerDivPriceListDb(getBaseContext());
                    divDb.open();
                    jsonreadObject = divDb.loadBulkData(jsonreader);
                    divDb.close();

                } else if (requestType.trim().equalsIgnoreCase("SyncListPrice")) {
                    PriceListDb priceListDb = new PriceListDb(getBaseContext());
                    priceListDb.open();
                    jsonreadObject = priceListDb.loadBulkData(jsonreader);
                    priceListDb.close();
                } else if (requestType.equalsIgnoreCase("SyncInventory")) {
                    InventoryDb inventoryDb = new InventoryDb(this);
                    inventoryDb.open();
                    jsonreadObject = inventoryDb.loadBulkData(jsonreader);
                    inventoryDb.close();
                }
                else if (requestType.equalsIgnoreCase("SyncShoppingListOffline")){
                    SalesDetailListDb salesDetailListDb = new SalesDetailListDb(this);
                    salesDetailListDb.open();
                    jsonreadObject = salesDetailListDb.loadBulkData(jsonreader);
                    salesDetailListDb.close();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // A failure to build the reader clears the matching sync flag, and the empty
                // string is returned.
                offlineSyncErrorHandler(requestType);
            }

        } else {
            try {
                // Every type not handled above is read whole into a string, which is the return
                // value unless a branch below replaces it.
                String response = IOUtils.toString(inputStream, "UTF-8");
                jsonreadObject = response;
                Log.v(LOG_TAG, requestType + " response "  + response);
                jObj = null;

                try {
                    // A body that is not a JSON object, or one without "success", throws here and
                    // skips all type-specific handling, but the raw body is still returned.
                    jObj = new JSONObject(response);
                    boolean requestSuccess = jObj.getBoolean("success");
                    // After a false flag the user is logged out, and the type-specific branch
                    // below still runs on the same reply.
                    if (!requestSuccess) {
                        myPre.setSessionId("");
                        myPre.setLoggedOut(true);
                        goToLogIn();
                    }
                    if (requestType.equalsIgnoreCase("GetPaymentTypes")){
                        gson = new Gson();
                        Type type = new TypeToken<ArrayList<PaymentType>>(){}.getType();
                        // Payment types come as a JSON array under "paymentTypes" and are stored
                        // in preferences for later screens.
                        ArrayList<PaymentType> paymentTypeList = gson.fromJson(jObj.getString("paymentTypes"), type);
                        myPre.setPaymentType (paymentTypeList);
                    } else if (requestType.equalsIgnoreCase("CartReprice")) {
                        try {
                            //get the tax information first.
                            if (!jObj.isNull("taxAmount")) {
                                myPre.setTaxAmount(jObj.getString("taxAmount"));
                            }

                            if (!jObj.isNull("orderDetailList")) {
                                gson = new Gson();
                                Type type = new TypeToken<ArrayList<ShoppingCartDetail>>(){}.getType();
                                ArrayList<ShoppingCartDetail> repriceList = gson.fromJson(jObj.getString("orderDetailList"), type);

                                Log.v("ORDerlist",jObj.getString("orderDetailList") );

                                OrderDetailDb orderDetailDb = new OrderDetailDb(getBaseContext());
                                orderDetailDb.open();
                                // The repriced lines from the server are applied to the local
                                // order detail table.
                                orderDetailDb.onlineCartReprice(repriceList);
                                orderDetailDb.close();
                            }

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    } else if (requestType.equalsIgnoreCase("SyncSingleAccount")) {
                        Log.v(LOG_TAG, "sync single acct " + response);
                        Type type = new TypeToken<ArrayList<Account>>(){}.getType();
                        ArrayList<Account> accountList;
                        gson = new Gson();
                        accountList = gson.fromJson(jObj.getString("accountsList"), type);
                        // Only the first account in "accountsList" is used; an empty list leaves
                        // preferences and carts unchanged.
                        if (accountList.size() > 0) {
                            Account account = accountList.get(0);
                            // Aligns the original discount with the current one whenever they
                            // differ, so both hold the server's current value.
                            if (account.getOrginOrdDiscount() != account.getOrdDiscount()) {
                                account.setOrginOrdDiscount (account.getOrdDiscount());
                            }

                            myPre.setAccount(account);
                            // When the user type is "O" and this is the store's own account, it is
                            // also stored as the default-store account.
                            if (myPre.getUserType().equalsIgnoreCase("O") &&
                                    account.getCustomer().equalsIgnoreCase(myPre.getStoreInfo().getStoreAccount())) {
                                myPre.setAccountForDefaultStore(account);
                            }

                            ShoppingCartHeaderDb shoppingCartHeaderDb = new ShoppingCartHeaderDb(getBaseContext());
                            shoppingCartHeaderDb.open();
                            //Delete old record
                            shoppingCartHeaderDb.deleteExistOpenShoppingCart(account.getCompany(), account.getCustomer(),
                                    account.getShipto(), myPre.getUserId());
                            shoppingCartHeaderDb.close();

                            // Only the first open cart from the server is rebuilt. Its header is
                            // made from the account through S2kUtility, keeping the server's
                            // reference id and status, and the database object closed above is
                            // reopened for the insert.
                            if (account.getOpenCartList() != null && account.getOpenCartList().size() > 0) {
                                Log.v(LOG_TAG, "this account has open cart");

                                String s2kRefId = "";
                                OpenCart openCart = account.getOpenCartList().get(0);

                                ShoppingCartHeader syncOpenCart = openCart.getOrderHeader();
                                if (syncOpenCart != null) {
                                    s2kRefId = syncOpenCart.getS2kReferenceId();
                                    Log.v(LOG_TAG, "REF ID " + s2kRefId);

                                    ShoppingCartHeader cartToBeSync = S2kUtility.prepareShoppingCartHeader(account, myPre);

                                    cartToBeSync.setS2kReferenceId(s2kRefId);
                                    cartToBeSync.setStatus(syncOpenCart.getStatus());
                                     shoppingCartHeaderDb.open();
                                     shoppingCartHeaderDb.submitShoppingCartHeader(cartToBeSync);
                                     shoppingCartHeaderDb.close();

                                }

                                // Detail lines are attached under s2kRefId; if the server sent no
                                // header, s2kRefId stays "" and the lines are added with an empty
                                // reference.
                                ArrayList<ShoppingCartDetail> synOrderDetails = openCart.getOrderDetailList();
                                if (synOrderDetails != null && synOrderDetails.size() > 0) {

                                    OrderDetailDb orderDetailDb = new OrderDetailDb(getBaseContext());
                                    orderDetailDb.open();
                                    orderDetailDb.addOrderDetailToCartFromSyncAccount(synOrderDetails, s2kRefId);
                                    orderDetailDb.close();
                                }
                             } else { //Account does not have open cart, send unsynced cart for sync
                                // With no server cart, local carts not yet synced are sent up,
                                // marked "NEW".
                                S2kUtility.sendUnSyncedShoppingCartHeader(getBaseContext(), "NEW");
                                Log.d(LOG_TAG, "account does not have open cart, sendSyncShoppingCartHeader");
                            }
                        }
                    } else if (requestType.equalsIgnoreCase("SyncOrders")) {
                        gson = new Gson();
                        Type type = new TypeToken<ArrayList<OrderHeader>>(){}.getType();
                        // The server lists the headers it accepted under "headerList"; only those
                        // are marked synced locally, so rejected orders stay pending for the next
                        // SyncOrders.
                        ArrayList<OrderHeader> orderHeaderList = gson.fromJson(jObj.getString("headerList"), type);

                        OrderHeaderDb orderHeaderDb = new OrderHeaderDb(getBaseContext());
                        orderHeaderDb.open();
                        orderHeaderDb.markOrdersSynced(orderHeaderList);
                        orderHeaderDb.close();

                    } else if (requestType.equalsIgnoreCase("SyncOrderHeader")) {
                        gson = new Gson();
                        // Here "headerList" holds a single object, parsed into one header whose
                        // reference id is written to the local cart.
                        ShoppingCartHeader orderHeader = gson.fromJson(jObj.getString("headerList"), ShoppingCartHeader.class);
                        ShoppingCartHeaderDb orderHeaderDb = new ShoppingCartHeaderDb(getBaseContext());
                        orderHeaderDb.open();
                        orderHeaderDb.updateS2kReferenceId(orderHeader);
                        orderHeaderDb.close();

                    }else if (requestType.trim().equalsIgnoreCase("UpdateAccountNotes")) {
                        gson = new Gson();
                        try {
                            Type type = new TypeToken<ArrayList<AccountNote>>(){}.getType();
                            ArrayList<AccountNote> updatedNotes = gson.fromJson(jObj.getString("notesList"), type);

                            AccountNoteDb accountNoteDb = new AccountNoteDb(getBaseContext());
                            accountNoteDb.open();
                            accountNoteDb.updateSyncedNotesStatus(updatedNotes);
                            accountNoteDb.close();
                            // "true" only once the notes are marked; a failure returns the body.
                            jsonreadObject = "true";
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (requestType.equalsIgnoreCase("SyncARHistory")) {
                        // The full response object is handed to ARHistoryDb; "true" is returned
                        // only when the load completes without a JSON error.
                        ARHistoryDb arHistoryDb = new ARHistoryDb(this);
                        try {
                            JSONObject arhistoryObject = new JSONObject(response);
                            arHistoryDb.open();
                            arHistoryDb.loadBulkData(arhistoryObject);
                            jsonreadObject = "true";

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            arHistoryDb.close();
                        }
                    } else if (requestType.equalsIgnoreCase("SyncARPaymentHistory")) {
                        ARPaymentHistoryDb arPaymentHistoryDb = new ARPaymentHistoryDb(this);
                        try {
                            JSONObject arPaymentHistoryObject = new JSONObject(response);
                            arPaymentHistoryDb.open();

                            // Rows are deleted for the company, customer and ship-to of the
                            // account stored in preferences, so that account must be the one the
                            // request asked about.
                            Account myAccount = myPre.getAccount();
                            //Delete existing record;
                            arPaymentHistoryDb.deleteExistData(myAccount.getCompany(), myAccount.getCustomer(), myAccount.getShipto());

                            arPaymentHistoryDb.loadBulkData(arPaymentHistoryObject);
                            jsonreadObject = "true";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            arPaymentHistoryDb.close();
                        }
                    } else if (requestType.equalsIgnoreCase("SyncOpenAR")) {
                        // Open AR rows for the account's company and customer are replaced, then
                        // the temp table recomputes current amounts from them; "true" marks
                        // success.
                        OpenARDb openARDb = new OpenARDb(this);
                        OpenARTempDb openARTempDb = new OpenARTempDb(this);
                        try {
                            JSONObject openARObject = new JSONObject(response);
                            openARDb.open();

                            openARTempDb.open();

                            Account myAccount = myPre.getAccount();

                            //Delete existing record.
                            openARDb.deleteExistData(myAccount.getCompany(), myAccount.getCustomer());

                             openARDb.loadBulkData(openARObject);

                            openARTempDb.updateCurrentAmt(myAccount.getCompany(), myAccount.getCustomer());

                            jsonreadObject = "true";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            openARDb.close();
                            openARTempDb.close();
                        }
                    } else if (requestType.equalsIgnoreCase("SyncContacts")) {
                        //response is saved in db, mark the contacts from Pending to Processed
                        try {
                            Log.v(LOG_TAG, "sync contacts response " + response);
                            JSONObject contactObject = new JSONObject(response);
                            //check if got reacord back
                            if (!contactObject.isNull("contactList")) {
                                String company = contactObject.getString("company");
                                String accessId = contactObject.getString("accessId");

                                Type type = new TypeToken<ArrayList<Contact>>(){}.getType();
                                gson = new Gson();
                                ArrayList<Contact> contactList = gson.fromJson(jObj.getString("contactList"), type);

                                ContactDb contactDb = new ContactDb(this);
                                contactDb.open();
                                if (contactList != null && contactList.size() > 0) {
                                    contactDb.deleteContactRecord(company, accessId);
                                    for (Contact contact: contactList) {
                                        contact.setStatus("P"); //set contact status to Processed.
                                        contactDb.addContact(contact);
                                    }
                                }

                                contactDb.close();
                                jsonreadObject = "true";

                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Types such as GetOrders, GetShippingOptions and CheckAppVersion fall
                        // here and return the raw body after the success check only.
                        Log.v(LOG_TAG, "request type " + requestType );
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
        // The returned string is logged in full, including raw bodies for plain types.
        Log.v(LOG_TAG, jsonreadObject);
        return jsonreadObject;

    }

    /**
     * Opens the login screen from the service. FLAG_ACTIVITY_NEW_TASK is required because the
     * application context has no activity task of its own.
     */
    private void goToLogIn() {

        Intent intent = new Intent(MyWebService.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    /**
     * Gates SyncOrders: opens the order-header table, asks whether any data exists, and closes it
     * before the network call.
     */
    private boolean ordersExist () {
        OrderHeaderDb orderHeaderDb = new OrderHeaderDb(getBaseContext());
        orderHeaderDb.open();
        boolean orderDataExist = orderHeaderDb.dataExists();
        orderHeaderDb.close();
        return orderDataExist;
    }

    /**
     * Reads every stored order with its header and returns them as one JSON array for the
     * orderData parameter. It uses myPre, so it must run after onHandleIntent has created it.
     */
    public String getOrders() {

        ArrayList<Order> listOfOrders = new ArrayList<>();
        OrderHeaderDb orderHeaderDb = new OrderHeaderDb(getBaseContext());
        orderHeaderDb.open();
        listOfOrders = orderHeaderDb. getOrders();
        orderHeaderDb.close();

        // Only when the app preference exists and debug is on is each order also sent through
        // S2kUtility.sendToFirebaseFirestore, keyed by its cart id.
        AppPreference appPerence = myPre.getAppPreference();
        if (appPerence != null && appPerence.getAppDebug()) {
            for (Order iOrder: listOfOrders) {
                S2kUtility.sendToFirebaseFirestore(iOrder.getOrderHeader().getCartId(), iOrder);
            }
        }

        Gson gson = new Gson();
        String json = gson.toJson(listOfOrders);

        Log.v(LOG_TAG, json);
        return json;
    }

    /**
     * Gates UpdateAccountNotes: true only when AccountNoteDb reports notes not yet synced.
     */
    private boolean accountNotesExist() {
        AccountNoteDb accountNoteDb = new AccountNoteDb(getBaseContext());
        accountNoteDb.open();
        boolean notesExist = accountNoteDb. isUnsynedNotesExist();
        accountNoteDb.close();
        return notesExist;
    }

    /**
     * Returns the unsynced notes as a JSON array; the server's "notesList" reply later marks those
     * same notes synced.
     */
    private String getAccountNotes() {
        ArrayList<AccountNote> listOfUnsyncedNotes = new ArrayList<>();
        AccountNoteDb accountNoteDb = new AccountNoteDb(getBaseContext());
        accountNoteDb.open();
        listOfUnsyncedNotes = accountNoteDb. getUnsyncedAccountNotes();
        accountNoteDb.close();

        Gson gson = new Gson();
        String json = gson.toJson(listOfUnsyncedNotes);

        return json;

    }

    /**
     * Returns the contacts ContactDb reports as unsynced as a JSON array, logged before sending in
     * the SyncContacts body.
     */
    private String getUnsyncedContacts() {
        ArrayList<Contact> listOfContacts = new ArrayList<>();
        ContactDb contactDb = new ContactDb(getBaseContext());
        contactDb.open();
        listOfContacts = contactDb.getUnsycnContacts();
        contactDb.close();

        Gson gson = new Gson();
        String json = gson.toJson(listOfContacts);

        Log.v(LOG_TAG, json);
        return json;
    }

}
