/*
 * Drives the app's screens under Robolectric from a logged-in home menu: order pad, quick order by
 * typing and by scanning, quick returns and the return cart, the stock alert for store users, and
 * offline work followed by an online check-out. Each test restarts StandIn, logs in through
 * ProductHost's helpers, clicks views, and calls runServices so that pending work finishes before
 * it asserts. The cart is read straight from OrderDetailDb and written as item x quantity @ price
 * strings. A screen started by another is reached with open, and a result is handed back by hand
 * with receiveResult. The requests list holds the names of the calls made; it is cleared before
 * each stretch whose calls are checked.
 */
package com.talrorel.mobilepos.orderentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.firebasebarcodescan.LivePreview;
import com.talrorel.mobilepos.Activity.HomeMenuActivity;
import com.talrorel.mobilepos.Activity.OrderPadActivity;
import com.talrorel.mobilepos.Activity.OrderReviewActivity;
import com.talrorel.mobilepos.Activity.ProductSearchActivity;
import com.talrorel.mobilepos.Activity.QuickOrderActivity;
import com.talrorel.mobilepos.Activity.QuickReturnsActivity;
import com.talrorel.mobilepos.Activity.ReturnProductDetailActivity;
import com.talrorel.mobilepos.Activity.ReturnShoppingCartActivity;
import com.talrorel.mobilepos.Activity.ShoppingCartActivity;
import com.talrorel.mobilepos.Activity.StockAlertActivity;
import com.talrorel.mobilepos.Object.AppPreference;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.product.ProductHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIn;

/** From the home menu: order pad, quick order, quick returns; quick order offline. */
public class OrderEntryTest extends ProductHost {

    /**
     * Set by asSales or logIn, and used by fromHome. It must be set before fromHome is called.
     */
    private HomeMenuActivity home;

    /** Each test starts from the stand-in's data files (it keeps carts). */
    @Before
    public void freshStandIn() throws Exception {
        StandIn.stop();
        StandIn.start();
    }

    /** sales1 (type S) works for account 1001. */
    private void asSales() {
        home = logIn("sales1", "sales123", "1001");
    }

    /**
     * Clicks the home menu button and opens the screen it started, by its class.
     */
    private <T extends Activity> T fromHome(int button, Class<T> screen) {
        home.findViewById(button).performClick();
        return open(home, screen);
    }

    /** Types (or a scan delivers) the item into the search view and submits it. */
    private static void submit(Activity screen, String query) {
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery(query, true);
        // Lets the lookup's answer be handled before the caller asserts.
        runServices();
    }

    /**
     * The item is set without submitting, so the lookup runs only when the submit button is
     * tapped, together with the quantity. An empty quantity is passed through as typed.
     */
    private static void orderPad(OrderPadActivity pad, String item, String qty) {
        ((SearchView) pad.findViewById(R.id.itemEditTextSearch)).setQuery(item, false);
        ((EditText) pad.findViewById(R.id.qtyEditText)).setText(qty);
        tap(pad, R.id.submit);
    }

    /** item x quantity @ price of each line, in order. */
    private static String lines(List<OrderDetail> lines) {
        List<String> s = new ArrayList<>();
        for (OrderDetail od : lines) {
            s.add(od.getItemNumber() + "x" + od.getQuantity() + "@" + od.getPrice());
        }
        return String.join(",", s);
    }

    /**
     * Reads company 01's cart for the logged-in account's customer. The returns flag picks the
     * return cart. It opens and closes its own OrderDetailDb.
     */
    private static String cart(boolean returns) {
        String customer = prefs().getAccount().getCustomer();
        OrderDetailDb db = new OrderDetailDb(RuntimeEnvironment.getApplication()).open();
        String s = lines(returns ? db.getReturnShoppingList("01", customer, "", false) : db.getShoppingList("01", customer, ""));
        db.close();
        return s;
    }

    private static void tap(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    private static String dialogMessage() {
        // Reads the message of the most recent AlertDialog shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void orderPadAddsAPricedLineAndUpdatesIt() {
        asSales();
        OrderPadActivity pad = fromHome(R.id.orderPadBtn, OrderPadActivity.class);
        // A second entry of the same item adds to the existing line (3 + 2 = 5) instead of making
        // a second line.
        orderPad(pad, "HW1001", "3");
        orderPad(pad, "HW1001", "2");
        assertEquals("HW1001x5.0@15.95", cart(false));
        assertEquals(1, ((RecyclerView) pad.findViewById(R.id.productList)).getAdapter().getItemCount());
        assertEquals("5", text(row(pad, 0), R.id.qty));
    }

    @Test
    public void quickOrderAddsOneUnitPerTypedOrScannedItem() {
        asSales();
        QuickOrderActivity qo = fromHome(R.id.quickOrderBtn, QuickOrderActivity.class);
        // a second submit before the first one's answer is not sent
        ((SearchView) qo.findViewById(R.id.searchView)).setQuery("HW1001", true);
        // Case is ignored: hw1001 finds the same item. Together with the next submit it makes the
        // expected quantity 2.
        submit(qo, "hw1001");
        submit(qo, "HW1001");
        tap(qo, R.id.scanBtn);
        // The scan button starts LivePreview, and its result is delivered with the code in the
        // barcodeString extra. That code adds HW1002.
        Intent scan = shadowOf(qo).getNextStartedActivity();
        assertEquals(LivePreview.class.getName(), scan.getComponent().getClassName());
        shadowOf(qo).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barcodeString", "076174337252"));
        runServices();
        assertEquals("HW1001x2.0@15.95,HW1002x1.0@11.99", cart(false));

        // Online, an unknown item shows a dialog. Offline, the quick order screen shows the
        // message field instead.
        submit(qo, "ZZ999");
        assertEquals("Item ZZ999 was not found.", dialogMessage());
    }

    /** +/- on a return line reprices it: EL3003 is 34.97 each, 29.50 from two for account 1002. */
    @Test
    public void returnCartRepricesAChangedLine() {
        home = logIn("sales1", "sales123", "1002");
        QuickReturnsActivity qr = fromHome(R.id.quickReturnsBtn, QuickReturnsActivity.class);
        returnItem(qr, "EL3003");
        shadowOf(qr).clickMenuItem(R.id.shoppingCart);
        ReturnShoppingCartActivity cart = open(qr, ReturnShoppingCartActivity.class);
        click(row(cart, 0), R.id.plusBtn);
        assertEquals("EL3003x2.0@29.5", cart(true));
        assertEquals("$29.50/EA", text(row(cart, 0), R.id.price));
    }

    /** With forReturns, an item also opens its return detail. */
    private static void returnItem(QuickReturnsActivity qr, String item) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so later opens and
        // checks see only what comes after it.
        submit(qr, item);
        assertEquals(ReturnProductDetailActivity.class.getName(),
                shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
    }

    /** The home menu's switch; search and quick order from the synced tables, then check-out online. */
    @Test
    public void workOfflineFromTheSyncedTablesThenCheckOutOnline() {
        home = logIn("sales1", "sales123", "1002");
        // The button's text flips to offer the opposite mode. The list is cleared so that the
        // offline steps can be checked for calls.
        tap(home, R.id.workOfflineBtn);
        assertEquals("Work Online", text(home, R.id.workOfflineBtn));
        requests.clear();

        // The search screen's subtitle marks offline mode, and its price comes from the synced
        // tables.
        ProductSearchActivity search = search(home, "PL1003");
        assertEquals("Offline", search.getActionBar().getSubtitle());
        assertEquals("$30.88/EA", text(row(search, 0), R.id.price));
        click(row(search, 0), R.id.plusBtn);
        QuickOrderActivity qo = fromHome(R.id.quickOrderBtn, QuickOrderActivity.class);
        submit(qo, "HW1001");
        submit(qo, "HW1001");
        submit(qo, "ZZ999");
        assertEquals("Item Not Found", text(qo, R.id.message));
        // PL1002 and PL4002 were already in account 1002's cart. The two HW1001 submits give one
        // line of 2, and ZZ999 adds nothing.
        assertEquals("PL1002x20.0@5.89,PL4002x10.0@1.19,PL1003x1.0@30.88,HW1001x2.0@18.99", cart(false));
        // No call was made while offline.
        assertEquals(new ArrayList<String>(), requests);

        // Back online. Opening the cart prices the lines and syncs the ones added offline.
        tap(home, R.id.workOfflineBtn);
        assertEquals("Work Offline", text(home, R.id.workOfflineBtn));
        shadowOf(qo).clickMenuItem(R.id.shoppingCart);
        // the cart opened online prices and syncs the lines added offline
        ShoppingCartActivity cart = open(qo, ShoppingCartActivity.class);
        assertTrue(requests.contains("GetProductPricing") && requests.contains("SyncOrderDetail"));
        requests.clear();
        // Check-out makes these three calls in this order and then starts the order review screen.
        shadowOf(cart).clickMenuItem(R.id.checkOut);
        runServices();
        assertEquals(Arrays.asList("GetShippingOptions", "SyncOrderHeader", "CartReprice"), requests);
        assertEquals(OrderReviewActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void orderPadChecksItsInput() {
        asSales();
        OrderPadActivity pad = fromHome(R.id.orderPadBtn, OrderPadActivity.class);
        // An empty item is rejected before any lookup.
        orderPad(pad, "", "1");
        assertEquals("Please Enter/Scan Item", text(pad, R.id.message));
        // the quantity field takes no more than the limit (999)
        ((EditText) pad.findViewById(R.id.qtyEditText)).setText("1000");
        // The 1000 was not accepted, so the field is empty.
        assertEquals("", text(pad, R.id.qtyEditText));
        // The unknown item with an empty quantity is rejected, and the cart stays empty.
        orderPad(pad, "ZZ999", "");
        assertEquals("Item ZZ999 was not found.", text(pad, R.id.message));
        assertEquals("", cart(false));
    }

    /** A store user (type O) may not order past availability: HW1004 has none, so the stock alert decides. */
    @Test
    public void stockAlertTakesWhatExceedsAvailability() {
        // store1 is a type O user working for account 9000.
        home = logIn("store1", "store123", "9000");
        OrderPadActivity pad = fromHome(R.id.orderPadBtn, OrderPadActivity.class);
        // Asking for 2 of an item with nothing available starts the stock alert rather than adding
        // the line.
        orderPad(pad, "HW1004", "2");
        addAnyway(pad);
        assertEquals("HW1004x2.0@8.79", cart(false));

        // Quick order's single unit of the same item goes to the same line through the alert,
        // giving 2 + 1 = 3.
        QuickOrderActivity qo = fromHome(R.id.quickOrderBtn, QuickOrderActivity.class);
        submit(qo, "HW1004");
        addAnyway(qo);
        assertEquals("HW1004x3.0@8.79", cart(false));
    }

    /** Add Anyway on the stock alert the screen opened; the screen gets its result. */
    private static void addAnyway(Activity screen) {
        // Peeking leaves the intent queued, so open can still find the alert, and the intent is
        // kept to send the alert's result back to the screen.
        Intent intent = shadowOf(screen).peekNextStartedActivity();
        StockAlertActivity alert = open(screen, StockAlertActivity.class);
        tap(alert, R.id.addBtn);
        shadowOf(screen).receiveResult(intent, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
        runServices();
    }

    @Test
    public void quickReturnsRules() {
        asSales();
        QuickReturnsActivity qr = fromHome(R.id.quickReturnsBtn, QuickReturnsActivity.class);
        // Return lines go to the return cart only, and a repeated item adds to its line: HW1001
        // twice gives 2.
        returnItem(qr, "HW1001");
        returnItem(qr, "HW1002");
        returnItem(qr, "HW1001");
        assertEquals("HW1001x2.0@15.95,HW1002x1.0@11.99", cart(true));
        assertEquals("", cart(false));

        // a row opens its detail, where the entered quantity replaces the line's
        click(row(qr, 0), R.id.itemRow);
        ReturnProductDetailActivity detail = open(qr, ReturnProductDetailActivity.class);
        assertEquals("2", text(detail, R.id.returnQtyEditText));
        ((EditText) detail.findViewById(R.id.returnQtyEditText)).setText("5");
        tap(detail, R.id.updateReturnBtn);
        assertEquals("HW1001x5.0@15.95,HW1002x1.0@11.99", cart(true));

        // Submit Return closes the cart and quick returns, which passes on the cart's result
        shadowOf(qr).clickMenuItem(R.id.shoppingCart);
        // Peeked so that this intent can carry the return cart's result back to quick returns.
        Intent toCart = shadowOf(qr).peekNextStartedActivity();
        ReturnShoppingCartActivity returnCart = open(qr, ReturnShoppingCartActivity.class);
        tap(returnCart, R.id.submitReturnBtn);
        shadowOf(qr).receiveResult(toCart, shadowOf(returnCart).getResultCode(), shadowOf(returnCart).getResultIntent());
        // The result's resendSyncAccount extra is read with a default of true, so false shows that
        // quick returns set it.
        assertTrue(qr.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        assertFalse(shadowOf(qr).getResultIntent().getBooleanExtra("resendSyncAccount", true));

        // the home menu offers quick returns only when the app preferences allow them
        AppPreference appPreference = prefs().getAppPreference();
        appPreference.setAllowQuickReturns(false);
        prefs().setAppPreference(appPreference);
        HomeMenuActivity menu = Robolectric.buildActivity(HomeMenuActivity.class).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.quickReturnsBtn).getVisibility());
    }
}
