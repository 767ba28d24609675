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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobilepos.Activity.HomeMenuActivity;
import com.talrorel.mobilepos.Activity.LoginActivity;
import com.talrorel.mobilepos.Activity.QuickReturnsActivity;
import com.talrorel.mobilepos.Activity.ReturnProductDetailActivity;
import com.talrorel.mobilepos.Activity.ReturnShoppingCartActivity;
import com.talrorel.mobilepos.HostTest;
import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.Object.WebServiceParam;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.S2kUtility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/** Jobs O1-O3: order pad, quick order and quick returns from the home menu, and quick order offline (S2). */
public class OrderEntryTest extends HostTest {

    private MyPreferences myPre;

    /** Each test starts from the stand-in's data files (it keeps carts). */
    @Before
    public void freshStandIn() throws Exception {
        StandIn.stop();
        StandIn.start();
    }

    /** sales1 logs in, and account 1001 becomes current through SyncSingleAccount. */
    private void logInWithAccount() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        runServices();
        ((EditText) login.findViewById(R.id.userId)).setText("sales1");
        ((EditText) login.findViewById(R.id.password)).setText("sales123");
        login.findViewById(R.id.loginBtn).performClick();
        runServices();
        myPre = new MyPreferences(RuntimeEnvironment.getApplication());
        WebServiceParam param = new WebServiceParam();
        param.setServiceURL(myPre.getServiceUrl());
        param.setSessionId(myPre.getSessionId());
        param.setCompany("01");
        param.setCustomer("1001");
        param.setShipTo("");
        S2kUtility.sendSyncSingleAccountRequest(param, RuntimeEnvironment.getApplication());
        runServices();
    }

    /** Home menu -> the entry's screen. */
    private static <T extends Activity> ActivityController<T> fromHomeMenu(int button, Class<T> screen) {
        HomeMenuActivity home = Robolectric.buildActivity(HomeMenuActivity.class).setup().get();
        home.findViewById(button).performClick();
        return startedFrom(home, screen);
    }

    private static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> ActivityController<T> startedFrom(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup();
    }

    /** Types (or a scan delivers) the item into the screen's search view and submits it. */
    private static void submit(Activity screen, String query) {
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery(query, true);
        runServices();
    }

    /** item x quantity of each line, in order. */
    private static String lines(List<OrderDetail> lines) {
        List<String> s = new ArrayList<>();
        for (OrderDetail od : lines) {
            s.add(od.getItemNumber() + "x" + od.getQuantity());
        }
        return String.join(",", s);
    }

    private List<OrderDetail> returnCart() {
        Account a = myPre.getAccount();
        OrderDetailDb db = new OrderDetailDb(RuntimeEnvironment.getApplication()).open();
        List<OrderDetail> list = db.getReturnShoppingList(a.getCompany(), a.getCustomer(), a.getShipto(), false);
        db.close();
        return list;
    }

    /** The item number each row shows (the customer's own number when it has one). */
    private static String rows(RecyclerView list) {
        List<String> s = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            s.add(((TextView) list.getChildAt(i).findViewById(R.id.itemNo)).getText().toString());
        }
        return String.join(",", s);
    }

    /** Quick returns (forReturns): each item also opens its return detail. */
    private static ActivityController<QuickReturnsActivity> quickReturns(String... items) {
        ActivityController<QuickReturnsActivity> qr = fromHomeMenu(R.id.quickReturnsBtn, QuickReturnsActivity.class);
        assertTrue(qr.getIntent().getBooleanExtra("forReturns", false));
        for (String item : items) {
            submit(qr.get(), item);
            started(qr.get(), ReturnProductDetailActivity.class);
        }
        return qr;
    }

    @Test
    public void quickReturnsPutItemsIntoTheReturnCart() {
        logInWithAccount();
        QuickReturnsActivity qr = quickReturns("hw1001", "HW1002").get();

        shadowOf(qr).clickMenuItem(R.id.shoppingCart);
        ReturnShoppingCartActivity cart = startedFrom(qr, ReturnShoppingCartActivity.class).get();
        assertEquals("ACM-HAM16,HW1002", rows(cart.findViewById(R.id.returnList)));
    }

    @Test
    public void quickReturnsRules() {
        logInWithAccount();
        ActivityController<QuickReturnsActivity> qr = quickReturns("HW1001", "HW1002", "HW1001");
        // the same item again bumps its line; the return cart is not the sales cart
        assertEquals("HW1001x2.0,HW1002x1.0", lines(returnCart()));
        Account a = myPre.getAccount();
        OrderDetailDb db = new OrderDetailDb(RuntimeEnvironment.getApplication()).open();
        assertTrue(db.getShoppingList(a.getCompany(), a.getCustomer(), a.getShipto()).isEmpty());
        db.close();

        // a row opens its detail; the entered quantity replaces the line's, 0 removes it
        RecyclerView list = qr.get().findViewById(R.id.productList);
        list.getChildAt(0).performClick();
        ReturnProductDetailActivity detail = startedFrom(qr.get(), ReturnProductDetailActivity.class).get();
        assertEquals("2", ((EditText) detail.findViewById(R.id.returnQtyEditText)).getText().toString());
        ((EditText) detail.findViewById(R.id.returnQtyEditText)).setText("5");
        detail.findViewById(R.id.updateReturnBtn).performClick();
        runServices();
        assertEquals("HW1001x5.0,HW1002x1.0", lines(returnCart()));

        // the cart's Submit Return sends every line and closes quick returns with the cart's result
        shadowOf(qr.get()).clickMenuItem(R.id.shoppingCart);
        ReturnShoppingCartActivity cart = startedFrom(qr.get(), ReturnShoppingCartActivity.class).get();
        cart.findViewById(R.id.submitReturnBtn).performClick();
        runServices();
        for (OrderDetail od : returnCart()) {
            assertTrue(od.getLineNo() > 0);
        }
        ShadowActivity cartShadow = shadowOf(cart);
        assertEquals(Activity.RESULT_OK, cartShadow.getResultCode());
        shadowOf(qr.get()).receiveResult(new Intent(qr.get(), ReturnShoppingCartActivity.class),
                Activity.RESULT_OK, cartShadow.getResultIntent());
        assertTrue(qr.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(qr.get()).getResultCode());
        assertFalse(shadowOf(qr.get()).getResultIntent().getBooleanExtra("resendSyncAccount", true));
    }
}
