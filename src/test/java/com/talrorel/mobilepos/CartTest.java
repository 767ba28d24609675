/*
 * Walks the order flow from cart through payment and submission with the real activities under
 * Robolectric, against the StandIn server. The server is restarted before each test so carts and
 * orders do not carry over. Tests build up through helpers in sequence: openCart logs in, selects
 * account 1001 and adds two lines before opening the cart; review checks that cart out into
 * OrderReviewActivity; pay and submit act on that review. Screens are stacked with open and
 * unwound with back or done, which pass results down as the system would. Every service request
 * goes through run, which records its type in sent, so tests can assert which requests a step made
 * and in what order.
 */
package com.talrorel.mobilepos;

import static com.talrorel.mobilepos.LoginTest.text;
import static com.talrorel.mobilepos.LoginTest.type;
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
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talrorel.mobilepos.Activity.CashPaymentActivity;
import com.talrorel.mobilepos.Activity.CheckPaymentActivity;
import com.talrorel.mobilepos.Activity.CreditCardPaymentActivity;
import com.talrorel.mobilepos.Activity.EditDiscountActivity;
import com.talrorel.mobilepos.Activity.InvalidItemActivity;
import com.talrorel.mobilepos.Activity.MyWebService;
import com.talrorel.mobilepos.Activity.OrderConfirmActivity;
import com.talrorel.mobilepos.Activity.OrderReviewActivity;
import com.talrorel.mobilepos.Activity.ShippingMethodActivity;
import com.talrorel.mobilepos.Activity.ShoppingCartActivity;
import com.talrorel.mobilepos.Activity.SignatureCapture;
import com.talrorel.mobilepos.Object.AppPreference;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.Object.OrderHeader;
import com.talrorel.mobilepos.Utility.DepositDb;
import com.talrorel.mobilepos.Utility.MyDatabaseHelper;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.S2kUtility;
import com.talrorel.mobilepos.Utility.ShoppingCartHeaderDb;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.StandIn;

/** The cart, check-out, the order review with its payments, submit and confirmation. */
public class CartTest extends HostTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only in logInWithAccount, so any helper that reads it needs a login first.
     */
    private MyPreferences myPre;
    /** The request types MyWebService was started with, in order. */
    private final List<String> sent = new ArrayList<>();
    /**
     * The cart and review controllers are kept so later helpers can open screens over them and
     * deliver results back to them.
     */
    private ActivityController<ShoppingCartActivity> cart;
    private ActivityController<OrderReviewActivity> review;

    /** Each test starts from the stand-in's data files (it keeps carts and orders). */
    @Before
    public void freshStandIn() throws Exception {
        // Stopping before starting discards whatever the previous test left in the server.
        StandIn.stop();
        StandIn.start();
    }

    /** As HostTest.runServices, noting each request type. */
    private void run() {
        // The first idle lets posted work start its services. Each service is then handled
        // synchronously and the looper idled again, so its broadcast reaches receivers that may
        // start more services. The loop picks these up until none are queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The type is recorded before handling, so sent lists requests in the order they were
            // started.
            sent.add(intent.getStringExtra("requestType"));
            Robolectric.buildIntentService(MyWebService.class, intent).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** sales1 logs in, and account 1001 becomes the current account through SyncSingleAccount. */
    private void logInWithAccount() {
        LoginTest.submit(LoginTest.launch(), "sales1", "sales123");
        // Created only after the login has stored the session and preferences it reads.
        myPre = new MyPreferences(app);
        useAccount("1001");
    }

    /**
     * Adds a line as the + button of product search does: stored, then synced when working
     * online. The cart prices it.
     */
    private void addLine(String item, double qty) {
        OrderDetailDb db = new OrderDetailDb(app).open();
        OrderDetail od = new OrderDetail();
        // The line takes company and customer from the current account, so the account must
        // already be set.
        S2kUtility.setAccountInfoToOrderDetail(myPre.getAccount(), od);
        od.setItemNumber(item);
        od.setUom("EA");
        // The quantity passes through the same rule as product search, using the back-order and
        // decimal-quantity settings from preferences.
        S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), od, qty);
        db.addToCart(od);
        // Only unsynced lines are sent; run then handles the requests this starts.
        S2kUtility.sendUnSyncedShoppingCartDetail(app, db);
        db.close();
        run();
    }

    /** Two hammers and one other item in the cart, opened as product search opens it. */
    private ShoppingCartActivity openCart(boolean online, String otherItem) {
        logInWithAccount();
        // The online status is set before any line is added, so both adding and the later
        // check-out follow the chosen mode.
        myPre.setCurrentOnlineStatus(online);
        addLine("HW1001", 2);
        addLine(otherItem, 1);
        // Clearing here leaves in sent only the requests made once the cart is open.
        sent.clear();
        cart = Robolectric.buildActivity(ShoppingCartActivity.class, new Intent(app, ShoppingCartActivity.class)).setup();
        run();
        return cart.get();
    }

    /** Check Out of the cart's menu, with OK to the offline lines' notice when there is one. */
    private void checkOut() {
        shadowOf(cart.get()).clickMenuItem(R.id.checkOut);
        // The latest dialog may be an older one already dismissed, hence the isShowing check
        // before pressing OK.
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (notice != null && notice.isShowing()) {
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        run();
    }

    /** A cart of HW1001 and HW1002 checked out online, down to the review it opens. */
    private OrderReviewActivity review() {
        openCart(true, "HW1002");
        checkOut();
        review = open(cart, OrderReviewActivity.class);
        return review.get();
    }

    /** The screen that `from` started, opened over it. */
    private static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> screen) {
        // Fails unless the last started screen is the expected class. The new screen is built from
        // that same intent, so it sees the extras its caller put.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Pausing the lower screen mirrors it being covered, so its resume in back goes through
        // the same lifecycle as on a device.
        from.pause();
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The finished screen leaves, its result going back to the screen below. */
    private static void back(ActivityController<?> screen, ActivityController<?> to) {
        Activity s = screen.get();
        // Only a screen that finished itself may go back. Its result is delivered with its
        // original intent so the lower screen can match it to the request; then the lower screen
        // resumes and the upper one is torn down.
        assertTrue(s.isFinishing());
        screen.pause();
        shadowOf(to.get()).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        to.resume();
        screen.stop().destroy();
    }

    /** Done in the screen's menu, back to the screen below. */
    private static void done(ActivityController<?> screen, ActivityController<?> to) {
        shadowOf(screen.get()).clickMenuItem(R.id.done);
        back(screen, to);
    }

    private void pay(int button, String amount, String number) {
        review.get().findViewById(button).performClick();
        // R.id.cash opens the cash screen, R.id.check the check screen, and any other button the
        // credit card screen.
        Class<? extends Activity> screen = button == R.id.cash ? CashPaymentActivity.class
                : button == R.id.check ? CheckPaymentActivity.class : CreditCardPaymentActivity.class;
        ActivityController<? extends Activity> payment = open(review, screen);
        // Handles whatever requests the payment screen starts on opening, before anything is typed
        // into it.
        run();
        type(payment.get(), R.id.tenderAmt, amount);
        // A check needs its number, a card needs number, expiry and CVV, and cash needs only the
        // amount.
        if (button == R.id.check) {
            type(payment.get(), R.id.checkNumber, number);
        } else if (button == R.id.credit) {
            type(payment.get(), R.id.cardNumber, number);
            type(payment.get(), R.id.expDate, "1230");
            type(payment.get(), R.id.cvv, "123");
        }
        done(payment, review);
    }

    private void submit() {
        review.get().findViewById(R.id.submit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run();
    }

    /** The locally stored orders, each as "s2kOrderNo syncStatus", with the last one's header. */
    private List<String> storedOrders(OrderHeader[] last) {
        List<String> orders = new ArrayList<>();
        try (Cursor c = new MyDatabaseHelper(app).getWritableDatabase()
                .rawQuery("SELECT s2kOrderNo, syncStatus, headerData FROM OrderHeader ORDER BY _id", null)) {
            while (c.moveToNext()) {
                orders.add(c.getString(0) + " " + c.getString(1));
                // The header is stored as JSON and decoded with Gson so the test can read its
                // fields.
                last[0] = new Gson().fromJson(c.getString(2), OrderHeader.class);
            }
        }
        return orders;
    }

    @Test
    public void cartShowsItsLinesWithTotalsAndQuantityAndDiscountChangeThem() {
        openCart(true, "HW1002");
        RecyclerView lines = cart.get().findViewById(R.id.shoppingList);
        // One line per item: two of HW1001 on one line and one of HW1002 on the other.
        assertEquals(2, lines.getAdapter().getItemCount());
        assertEquals("43.89", text(cart.get(), R.id.subTotal));
        assertEquals("Discount 2.0%", text(cart.get(), R.id.discountText));
        // The 2% discount: 43.89 × 0.02 = 0.8778, shown as 0.88.
        assertEquals("0.88", text(cart.get(), R.id.discount));

        // One more on the first line raises the subtotal from 43.89 to 55.88, and the discount to
        // 55.88 × 0.02 = 1.1176, shown as 1.12.
        lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.plusBtn).performClick();
        run();
        assertEquals("55.88", text(cart.get(), R.id.subTotal));
        assertEquals("1.12", text(cart.get(), R.id.discount));

        cart.get().findViewById(R.id.discountText).performClick();
        ActivityController<EditDiscountActivity> discount = open(cart, EditDiscountActivity.class);
        // The discount screen opens showing the current 2 percent.
        assertEquals("2", text(discount.get(), R.id.discountInput));
        type(discount.get(), R.id.discountInput, "10");
        done(discount, cart);
        assertEquals("Discount 10.0%", text(cart.get(), R.id.discountText));
        // At 10%: 55.88 × 0.10 = 5.588, shown as 5.59.
        assertEquals("5.59", text(cart.get(), R.id.discount));

        // where the decimal separator is a comma, the header takes the same discount
        Locale locale = Locale.getDefault();
        // German formatting uses a comma as the decimal separator; the finally restores the
        // default locale so later code is unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            cart.get().findViewById(R.id.discountText).performClick();
            discount = open(cart, EditDiscountActivity.class);
            type(discount.get(), R.id.discountInput, "5");
            done(discount, cart);
        } finally {
            Locale.setDefault(locale);
        }
        ShoppingCartHeaderDb headers = new ShoppingCartHeaderDb(app);
        headers.open();
        // The label shows a percent, but the header stores a fraction: the 5 typed above is kept
        // as 0.05.
        assertEquals(0.05, headers.getShoppingCartHeader("01", "1001", "", myPre.getUserId()).getDiscountPct(), 0.0001);
    }

    @Test
    public void cartSortsAndResets() {
        openCart(true, "HW1002");
        // Before any sort, HW1002 comes first even though HW1001 was added first; As ordered puts
        // adding order back.
        assertEquals("HW1002", firstLine());
        cart.get().findViewById(R.id.filter).performClick();
        PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.asOrdered));
        assertEquals("HW1001", firstLine());
        assertEquals("As ordered", text(cart.get(), R.id.filter).trim());

        sent.clear();
        cart.get().findViewById(R.id.resetBtn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run();
        assertEquals(0, ((RecyclerView) cart.get().findViewById(R.id.shoppingList)).getAdapter().getItemCount());
        assertEquals("0.00", text(cart.get(), R.id.subTotal));
        assertTrue(sent.containsAll(Arrays.asList("SyncOrderHeader", "SyncOrderDetail")));
    }

    private String firstLine() {
        // Idling first lets the list lay out again after a sort; child 0 is then the top row on
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lines = cart.get().findViewById(R.id.shoppingList);
        return ((TextView) lines.getChildAt(0).findViewById(R.id.itemNo)).getText().toString();
    }

    @Test
    public void checkOutSyncsTheCartAndOpensTheReview() {
        openCart(false, "HW1002");
        checkOut();

        // Offline, check-out prices each of the two lines, then syncs detail, fetches shipping
        // options, syncs the header and reprices, in exactly this order.
        assertEquals(Arrays.asList("GetProductPricing", "GetProductPricing", "SyncOrderDetail",
                "GetShippingOptions", "SyncOrderHeader", "CartReprice"), sent);
        OrderReviewActivity review = open(cart, OrderReviewActivity.class).get();
        assertEquals("43.89", text(review, R.id.subTotal));
        assertEquals("0.88", text(review, R.id.discount));
        // The total follows: 43.89 − 0.88 + 11.39 + 3.33 = 57.73.
        assertEquals("11.39/0.00", text(review, R.id.handling));
        assertEquals("3.33", text(review, R.id.tax));
        assertEquals("$57.73", text(review, R.id.orderTotal));
        assertEquals("UPS Ground", text(review, R.id.shippingMethod));
        assertEquals(5, ((Spinner) review.findViewById(R.id.dateSpinner)).getCount());
    }

    /** Check Out again between the offline lines' pricing replies starts nothing new. */
    @Test
    public void checkOutWaitsForEveryPricingReply() {
        openCart(false, "HW1002");
        shadowOf(cart.get()).clickMenuItem(R.id.checkOut);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the first pricing request is run. Services queued ahead of it are taken off the
        // queue without being handled, and the loop throws NullPointerException if no pricing
        // request was queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent first;
        do {
            first = shadowOf(app).getNextStartedService();
        } while (!"GetProductPricing".equals(first.getStringExtra("requestType")));
        Robolectric.buildIntentService(MyWebService.class, first).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // With one pricing reply still outstanding, a second Check Out must not bring up a new
        // notice.
        shadowOf(cart.get()).clickMenuItem(R.id.checkOut);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Running the remaining requests lets the first check-out finish and open the review as
        // usual.
        run();
        open(cart, OrderReviewActivity.class);
    }

    @Test
    public void aLineThePricingRejectsOpensTheInvalidItemsInsteadOfTheReview() {
        openCart(false, "EL4003");
        checkOut();

        // The rejected line stops check-out before shipping options are ever fetched.
        assertFalse(sent.contains("GetShippingOptions"));
        ListView items = open(cart, InvalidItemActivity.class).get().findViewById(R.id.invalidItemList);
        assertEquals(1, items.getAdapter().getCount());
        assertTrue(items.getAdapter().getItem(0).toString().startsWith("EL4003 EA"));
        // The cart is left with one line.
        assertEquals(1, ((RecyclerView) cart.get().findViewById(R.id.shoppingList)).getAdapter().getItemCount());
    }

    @Test
    public void reviewTakesShippingMethodAndPaymentsWithTheBalanceFollowing() {
        OrderReviewActivity screen = review();
        screen.findViewById(R.id.shippingMethod).performClick();
        ActivityController<ShippingMethodActivity> shipping = open(review, ShippingMethodActivity.class);
        run();
        ((ListView) shipping.get().findViewById(R.id.shipViaList)).performItemClick(null, 1, 0);
        back(shipping, review);
        assertEquals("FedEx 2Day", text(screen, R.id.shippingMethod));
        // Handling rises to 27.21, so the total becomes 43.89 − 0.88 + 27.21 + 3.33 = 73.55, all
        // of it still due.
        assertEquals("27.21/0.00", text(screen, R.id.handling));
        assertEquals("$73.55", text(screen, R.id.orderTotal));
        assertEquals("$73.55", text(screen, R.id.balanceDue));

        pay(R.id.cash, "20", "");
        // Each payment lowers the balance: 73.55 − 20 = 53.55, then − 5 = 48.55, then − 10 =
        // 38.55.
        assertEquals("$53.55", text(screen, R.id.balanceDue));
        pay(R.id.check, "5", "1234");
        assertEquals("$48.55", text(screen, R.id.balanceDue));
        pay(R.id.credit, "10", "4111111111111111");
        assertEquals("$38.55", text(screen, R.id.balanceDue));
        // After one card payment, the credit button is disabled.
        assertFalse(screen.findViewById(R.id.credit).isEnabled());
        // Paying 50 against 38.55 overpays, and the balance shows 0.00 rather than a negative
        // amount.
        pay(R.id.cash, "50", "");
        assertEquals("$0.00", text(screen, R.id.balanceDue));
        // Four payment rows, one per pay call.
        assertEquals(4, ((ListView) screen.findViewById(R.id.paymentInfoList)).getAdapter().getCount());
    }

    @Test
    public void submitStoresTheOrderSyncsItAndConfirmsWithTheOrderNumber() throws Exception {
        Spinner dates = review().findViewById(R.id.dateSpinner);
        // Picks the second offered ship date, which the stored header must then carry.
        dates.setSelection(1);
        // The spinner shows the date in a display format; parsing it back with the default locale
        // gives the yyyyMMdd form the header holds.
        String shipDate = new SimpleDateFormat("yyyyMMdd").format(
                new SimpleDateFormat("EE, MMMM dd, yyyy").parse(dates.getSelectedItem().toString()));
        pay(R.id.cash, "10", "");
        sent.clear();
        submit();

        // Submitting fetches the next order number, sends the order, then syncs the cart header,
        // in that order.
        assertEquals(Arrays.asList("GetNextCustomerOrder", "SyncOrders", "SyncOrderHeader"), sent);
        OrderHeader[] order = new OrderHeader[1];
        // One stored order, with order number 700101 and sync status Y.
        assertEquals(Arrays.asList("700101 Y"), storedOrders(order));
        assertEquals(shipDate, order[0].getRequestedShipDate());
        OrderDetailDb lines = new OrderDetailDb(app).open();
        // The cart is empty; its two lines are now filed under the order's cart id, and the cash
        // payment of 10 is kept against that cart.
        assertEquals(0, lines.getShoppingList("01", "1001", "").size());
        assertEquals(2, lines.getOrderDetailsWithCartId("01", "1001", "", order[0].getCartId()).size());
        DepositDb deposits = new DepositDb(app);
        deposits.open();
        assertEquals(10.0, deposits.getPaidAmount("01", "1001", "", order[0].getCartId()), 0.001);

        ActivityController<OrderConfirmActivity> confirm = open(review, OrderConfirmActivity.class);
        assertEquals("Thank you, your order 700101 has been placed.", text(confirm.get(), R.id.heading));
        // Continue finishes the confirmation, which finishes the review and then the cart,
        // unwinding back past the cart.
        confirm.get().findViewById(R.id.continueBtn).performClick();
        back(confirm, review);
        back(review, cart);
        assertTrue(cart.get().isFinishing());
    }

    @Test
    public void declinedCardShowsTheDeclineAndSubmitsNothing() {
        OrderReviewActivity screen = review();
        pay(R.id.credit, "10", "4000000000000002");
        sent.clear();
        submit();

        // Authorization is requested first, and its decline stops the submit before any order
        // request.
        assertEquals(Arrays.asList("CreditCardAuthorization"), sent);
        assertEquals("The card was declined by the issuer.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, storedOrders(new OrderHeader[1]).size());
        // The credit button is enabled again, unlike after an accepted card payment.
        assertTrue(screen.findViewById(R.id.credit).isEnabled());
    }

    @Test
    public void failedAuthorizationRequestLeavesTheCardUnapproved() throws Exception {
        review();
        pay(R.id.credit, "10", "4111111111111111");
        // With the server stopped, the authorization request cannot connect; the server is started
        // again after the submit.
        StandIn.stop();
        submit();
        StandIn.start();

        DepositDb deposits = new DepositDb(app);
        deposits.open();
        // The card payment is kept and not marked declined, while no order is stored.
        assertTrue(deposits.hasNonDeclinedCreditCardPayment("01", "1001", ""));
        assertEquals(0, storedOrders(new OrderHeader[1]).size());
    }

    @Test
    public void signatureIsTakenWhenTheCompanyAsksForIt() {
        review();
        AppPreference appPreference = myPre.getAppPreference();
        // Turning on the signature setting in stored preferences makes submit ask for a signature
        // first.
        appPreference.setOrderEntrySignature(true);
        myPre.setAppPreference(appPreference);
        submit();

        ActivityController<SignatureCapture> signature = open(review, SignatureCapture.class);
        View pad = signature.get().findViewById(android.R.id.content);
        // A down followed by a move draws one stroke, so the captured signature is not blank.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 40, 0));
        done(signature, review);
        // Handles the requests the submit makes once the signature comes back.
        run();

        OrderHeader[] order = new OrderHeader[1];
        assertEquals(1, storedOrders(order).size());
        // The stored header carries the signature as a string longer than 100 characters.
        assertTrue(order[0].getSignature().length() > 100);
    }
}
