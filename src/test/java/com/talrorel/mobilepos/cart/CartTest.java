package com.talrorel.mobilepos.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.mobilepos.Activity.CashPaymentActivity;
import com.talrorel.mobilepos.Activity.CheckPaymentActivity;
import com.talrorel.mobilepos.Activity.CreditCardPaymentActivity;
import com.talrorel.mobilepos.Activity.LoginActivity;
import com.talrorel.mobilepos.Activity.MyWebService;
import com.talrorel.mobilepos.Activity.OrderConfirmActivity;
import com.talrorel.mobilepos.Activity.OrderReviewActivity;
import com.talrorel.mobilepos.Activity.ShippingMethodActivity;
import com.talrorel.mobilepos.Activity.SignatureCapture;
import com.talrorel.mobilepos.HostTest;
import com.talrorel.mobilepos.Object.AppPreference;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.Object.OrderHeader;
import com.talrorel.mobilepos.Object.WebServiceParam;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.DepositDb;
import com.talrorel.mobilepos.Utility.MyDatabaseHelper;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.S2kUtility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIn;

/** Jobs C1-C4: the cart, check-out, the order review with its payments, submit and confirmation. */
public class CartTest extends HostTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MyPreferences myPre;
    /** The request types MyWebService was started with, in order. */
    private final List<String> sent = new ArrayList<>();

    /** Each test starts from the stand-in's data files (it keeps carts and orders). */
    @Before
    public void freshStandIn() throws Exception {
        StandIn.stop();
        StandIn.start();
    }

    /** As HostTest.runServices, noting each request type. */
    private void run() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            sent.add(intent.getStringExtra("requestType"));
            Robolectric.buildIntentService(MyWebService.class, intent).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** sales1 logs in, and account 1001 becomes the current account through SyncSingleAccount. */
    private void logInWithAccount() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        run();
        ((EditText) login.findViewById(R.id.userId)).setText("sales1");
        ((EditText) login.findViewById(R.id.password)).setText("sales123");
        login.findViewById(R.id.loginBtn).performClick();
        run();
        myPre = new MyPreferences(app);
        WebServiceParam param = new WebServiceParam();
        param.setServiceURL(myPre.getServiceUrl());
        param.setSessionId(myPre.getSessionId());
        param.setCompany("01");
        param.setCustomer("1001");
        param.setShipTo("");
        S2kUtility.sendSyncSingleAccountRequest(param, app);
        run();
    }

    /** Adds a line as the + button of product search does: stored, then synced (when online). */
    private void addLine(String item, double price, double qty) {
        OrderDetailDb db = new OrderDetailDb(app).open();
        OrderDetail od = new OrderDetail();
        S2kUtility.setAccountInfoToOrderDetail(myPre.getAccount(), od);
        od.setItemNumber(item);
        od.setUom("EA");
        od.setPrice(price);
        od.setAvailability(50.0);
        S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), od, qty);
        db.addToCart(od);
        S2kUtility.sendUnSyncedShoppingCartDetail(app, db);
        db.close();
        run();
    }

    // TODO after the product merge: through the cart's Check Out
    private OrderReviewActivity review() {
        logInWithAccount();
        addLine("HW1001", 18.99, 2);
        addLine("HW1002", 14.49, 1);
        Intent i = new Intent(app, OrderReviewActivity.class);
        i.putExtra("freightCharge", 0.0);
        i.putExtra("shipViaList", "[{\"code\":\"UPS\",\"desc\":\"UPS Ground\"},{\"code\":\"FDX\",\"desc\":\"FedEx 2Day\"}]");
        i.putExtra("deliveryDatesList", new Gson().toJson(Arrays.asList("12282026", "12292026")));
        return Robolectric.buildActivity(OrderReviewActivity.class, i).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The screen `from` started, built with the intent it was given. */
    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Done on a payment screen, its result handed back to the review. */
    private static void done(Activity screen, Activity review) {
        shadowOf(screen).clickMenuItem(R.id.done);
        assertTrue(screen.isFinishing());
        shadowOf(review).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private void payByCard(OrderReviewActivity review, String number) {
        review.findViewById(R.id.credit).performClick();
        CreditCardPaymentActivity card = started(review, CreditCardPaymentActivity.class);
        run();
        type(card, R.id.cardNumber, number);
        type(card, R.id.expDate, "1230");
        type(card, R.id.cvv, "123");
        type(card, R.id.tenderAmt, "10.00");
        done(card, review);
    }

    private void submit(OrderReviewActivity review) {
        review.findViewById(R.id.submit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run();
    }

    /** The locally stored orders, each as "s2kOrderNo syncStatus", with the last one's header. */
    private List<String> storedOrders(OrderHeader[] last) {
        List<String> orders = new ArrayList<>();
        try (Cursor c = new MyDatabaseHelper(app).getReadableDatabase()
                .rawQuery("SELECT s2kOrderNo, syncStatus, headerData FROM OrderHeader ORDER BY _id", null)) {
            while (c.moveToNext()) {
                orders.add(c.getString(0) + " " + c.getString(1));
                last[0] = new Gson().fromJson(c.getString(2), OrderHeader.class);
            }
        }
        return orders;
    }

    private DepositDb depositDb() {
        DepositDb db = new DepositDb(app);
        db.open();
        return db;
    }

    @Test
    public void reviewTakesShippingMethodAndPaymentsWithTheBalanceFollowing() {
        OrderReviewActivity review = review();
        assertEquals("$55.41", text(review, R.id.orderTotal));

        review.findViewById(R.id.shippingMethod).performClick();
        ShippingMethodActivity shipping = started(review, ShippingMethodActivity.class);
        run();
        ((ListView) shipping.findViewById(R.id.shipViaList)).performItemClick(null, 1, 0);
        shadowOf(review).receiveResult(shipping.getIntent(), shadowOf(shipping).getResultCode(), null);
        assertEquals("FedEx 2Day", text(review, R.id.shippingMethod));
        assertEquals("27.21/0.00", text(review, R.id.handling));
        assertEquals("$82.62", text(review, R.id.orderTotal));
        assertEquals("$82.62", text(review, R.id.balanceDue));

        review.findViewById(R.id.cash).performClick();
        CashPaymentActivity cash = started(review, CashPaymentActivity.class);
        type(cash, R.id.tenderAmt, "20");
        done(cash, review);
        assertEquals("$62.62", text(review, R.id.balanceDue));

        review.findViewById(R.id.check).performClick();
        CheckPaymentActivity check = started(review, CheckPaymentActivity.class);
        type(check, R.id.tenderAmt, "5");
        type(check, R.id.checkNumber, "1234");
        done(check, review);
        assertEquals("$57.62", text(review, R.id.balanceDue));

        payByCard(review, "4111111111111111");
        assertEquals("$47.62", text(review, R.id.balanceDue));
        assertFalse(review.findViewById(R.id.credit).isEnabled());

        review.findViewById(R.id.cash).performClick();
        cash = started(review, CashPaymentActivity.class);
        type(cash, R.id.tenderAmt, "50");
        assertEquals("2.38", text(cash, R.id.changeAmt));
        done(cash, review);
        assertEquals("$0.00", text(review, R.id.balanceDue));
        assertEquals(4, ((ListView) review.findViewById(R.id.paymentInfoList)).getAdapter().getCount());
    }

    @Test
    public void submitStoresTheOrderSyncsItAndConfirmsWithTheOrderNumber() throws Exception {
        OrderReviewActivity review = review();
        Spinner dates = review.findViewById(R.id.dateSpinner);
        dates.setSelection(1);
        String shipDate = new SimpleDateFormat("yyyyMMdd").format(
                new SimpleDateFormat("EE, MMMM dd, yyyy").parse(dates.getSelectedItem().toString()));
        review.findViewById(R.id.cash).performClick();
        CashPaymentActivity cash = started(review, CashPaymentActivity.class);
        type(cash, R.id.tenderAmt, "10");
        done(cash, review);
        sent.clear();
        submit(review);

        assertEquals(Arrays.asList("GetNextCustomerOrder", "SyncOrders", "SyncOrderHeader"), sent);
        OrderHeader[] order = new OrderHeader[1];
        assertEquals(Arrays.asList("700101 Y"), storedOrders(order));
        assertEquals(shipDate, order[0].getRequestedShipDate());
        OrderDetailDb lines = new OrderDetailDb(app).open();
        assertEquals(0, lines.getShoppingList("01", "1001", "").size());
        assertEquals(2, lines.getOrderDetailsWithCartId("01", "1001", "", order[0].getCartId()).size());
        assertEquals(10.0, depositDb().getPaidAmount("01", "1001", "", order[0].getCartId()), 0.001);

        OrderConfirmActivity confirm = started(review, OrderConfirmActivity.class);
        assertEquals("Thank you, your order 700101 has been placed.", text(confirm, R.id.heading));
        confirm.findViewById(R.id.continueBtn).performClick();
        shadowOf(review).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertTrue(review.isFinishing());
    }

    @Test
    public void declinedCardShowsTheDeclineAndSubmitsNothing() {
        OrderReviewActivity review = review();
        payByCard(review, "4000000000000002");
        sent.clear();
        submit(review);

        assertEquals(Arrays.asList("CreditCardAuthorization"), sent);
        assertEquals("The card was declined by the issuer.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, storedOrders(new OrderHeader[1]).size());
        assertTrue(review.findViewById(R.id.credit).isEnabled());
        assertEquals("$55.41", text(review, R.id.balanceDue));
    }

    @Test
    public void signatureIsTakenWhenTheCompanyAsksForIt() {
        OrderReviewActivity review = review();
        AppPreference appPreference = myPre.getAppPreference();
        appPreference.setOrderEntrySignature(true);
        myPre.setAppPreference(appPreference);
        submit(review);

        SignatureCapture signature = started(review, SignatureCapture.class);
        View pad = signature.findViewById(android.R.id.content);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 40, 0));
        shadowOf(signature).clickMenuItem(R.id.done);
        shadowOf(review).receiveResult(signature.getIntent(), shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
        run();

        OrderHeader[] order = new OrderHeader[1];
        assertEquals(1, storedOrders(order).size());
        assertTrue(order[0].getSignature().length() > 100);
    }

    @Test
    public void failedAuthorizationRequestLeavesTheCardUnapproved() throws Exception {
        OrderReviewActivity review = review();
        payByCard(review, "4111111111111111");
        StandIn.stop();
        submit(review);
        StandIn.start();

        DepositDb deposits = depositDb();
        assertTrue(deposits.hasNonDeclinedCreditCardPayment("01", "1001", ""));
        assertEquals(0, storedOrders(new OrderHeader[1]).size());
    }
}
