/*
 * Checks what the home menu does after login and what its accounts, product search and
 * change-password entries need, using LoginTest's helpers to log in, count table rows and follow
 * started screens. Some tests set allowOffline to false in the app preferences the web service
 * returns. They restore it in a finally block because the returned object is changed in place, so
 * the change would otherwise reach later logins. The other tests cover choosing and searching
 * accounts, offline product search, and how the change-password result leads to a
 * SyncSingleAccount request.
 */
package com.talrorel.mobilepos;

import static com.talrorel.mobilepos.LoginTest.app;
import static com.talrorel.mobilepos.LoginTest.logIn;
import static com.talrorel.mobilepos.LoginTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talrorel.mobilepos.Activity.AccountListActivity;
import com.talrorel.mobilepos.Activity.ChangePasswordActivity;
import com.talrorel.mobilepos.Activity.HomeMenuActivity;
import com.talrorel.mobilepos.Activity.OrderPadActivity;
import com.talrorel.mobilepos.Activity.ProductDetailActivity;
import com.talrorel.mobilepos.Activity.ProductSearchActivity;
import com.talrorel.mobilepos.Utility.MyPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandIn;

/** L10: the home menu's start-up work, its entries, and resendSyncAccount. */
public class HomeMenuTest extends HostTest {

    /**
     * The tables a login fills when offline work is allowed; each must hold at least one row
     * afterwards.
     */
    private static final String[] OFFLINE_TABLES = {"Account", "Product", "ListPrice", "CustPrice", "CustDivPrice",
            "PromoPrice", "DivPromoPrice", "Inventory", "Department", "OrderGuide", "SalesDetail", "AccountNote"};

    @Test
    public void loginLoadsOfflineTables() {
        logIn("sales1", "sales123");
        for (String table : OFFLINE_TABLES) {
            // The table name is the assertion message, so a failure names the empty table.
            assertTrue(table, rows(table) > 0);
        }
        assertTrue(new MyPreferences(app()).isPriceSyncSuccess());
    }

    @Test
    public void noOfflineSyncWhenNotAllowed() {
        JsonObject prefs = StandIn.appData("mobilepos").getAsJsonObject("appPreferences");
        // Changing this object in place changes what the next login receives.
        prefs.addProperty("allowOffline", false);
        HomeMenuActivity home;
        try {
            home = logIn("sales1", "sales123");
        } finally {
            prefs.addProperty("allowOffline", true);
        }
        // An empty product table shows that no offline sync ran.
        assertEquals(0, rows("Product"));
        assertEquals(View.GONE, home.findViewById(R.id.workOfflineBtn).getVisibility());
    }

    @Test
    public void storeUserWorksOnStoreAccount() {
        logIn("store1", "store123");
        MyPreferences myPre = new MyPreferences(app());
        // For the store user, both the current account and the default store account are customer
        // 9000.
        assertEquals("9000", myPre.getAccount().getCustomer());
        assertEquals("9000", myPre.getAccountForDefaultStore().getCustomer());
    }

    /** The accounts screen the home menu opens, with its SyncAccounts answered. */
    private static AccountListActivity accounts(HomeMenuActivity home) {
        // The button records the intent the accounts screen is then built from; runServices
        // answers its SyncAccounts.
        home.findViewById(R.id.accountsBtn).performClick();
        AccountListActivity accounts = Robolectric.buildActivity(AccountListActivity.class,
                LoginTest.nextScreen(home, AccountListActivity.class)).setup().get();
        runServices();
        return accounts;
    }

    private static List<String> customers(AccountListActivity accounts) {
        ListView list = accounts.findViewById(R.id.accountList);
        List<String> customers = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Takes each item's text up to the first space as its customer number, for example
            // "1002 ..." gives "1002"; sorting makes the check independent of list order.
            customers.add(list.getItemAtPosition(i).toString().split(" ")[0]);
        }
        Collections.sort(customers);
        return customers;
    }

    /** Also where the app preferences keep the accounts table empty until the screen syncs it. */
    @Test
    public void customerChoosesTheAccountToOrderFor() {
        JsonObject prefs = StandIn.appData("mobilepos").getAsJsonObject("appPreferences");
        prefs.addProperty("allowOffline", false);
        HomeMenuActivity home;
        try {
            home = logIn("cust1", "cust123");
        } finally {
            prefs.addProperty("allowOffline", true);
        }
        // With offline work off, no account rows exist until the accounts screen syncs them.
        assertEquals(0, rows("Account"));
        AccountListActivity accounts = accounts(home);
        // Two entries, both for customer 1001.
        assertEquals(Arrays.asList("1001", "1001"), customers(accounts));

        ListView list = accounts.findViewById(R.id.accountList);
        // Picking the first account runs its sync, after which the screen returns RESULT_OK and
        // finishes.
        list.performItemClick(null, 0, 0);
        runServices();
        assertEquals(Activity.RESULT_OK, shadowOf(accounts).getResultCode());
        assertTrue(accounts.isFinishing());

        home.findViewById(R.id.orderPadBtn).performClick();
        // The order pad now opens without a prompt, and the current account is 1001.
        LoginTest.nextScreen(home, OrderPadActivity.class);
        assertEquals("1001", new MyPreferences(app()).getAccount().getCustomer());
    }

    @Test
    public void threeCharactersOrMoreNarrowTheAccounts() {
        AccountListActivity accounts = accounts(logIn("sales1", "sales123"));
        assertEquals(Arrays.asList("1001", "1001", "1002", "1003"), customers(accounts));
        LoginTest.type(accounts, R.id.accountSearch, "ba");
        // Two characters do not filter, so all four entries remain.
        assertEquals(4, customers(accounts).size());
        LoginTest.type(accounts, R.id.accountSearch, "bak");
        // At three characters the list narrows to the one matching account.
        assertEquals(Arrays.asList("1002"), customers(accounts));
    }

    /** Offline, product search prices for the current account's location, so it waits for an account. */
    @Test
    public void offlineProductSearchNeedsAnAccount() {
        HomeMenuActivity home = logIn("sales1", "sales123");
        // Switches to offline work before trying product search.
        home.findViewById(R.id.workOfflineBtn).performClick();
        home.findViewById(R.id.productSearchBtn).performClick();
        // Without a current account the button shows this message and starts no screen.
        assertEquals("Choose an account first.", LoginTest.dialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());

        ((ListView) accounts(home).findViewById(R.id.accountList)).performItemClick(null, 0, 0);
        home.findViewById(R.id.productSearchBtn).performClick();
        ProductSearchActivity search = Robolectric.buildActivity(ProductSearchActivity.class,
                LoginTest.nextScreen(home, ProductSearchActivity.class)).setup().get();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("PL1003", true);
        runServices();
        // The "Offline" subtitle shows the search ran against local tables.
        assertEquals("Offline", search.getActionBar().getSubtitle());
        RecyclerView list = search.findViewById(R.id.productList);
        assertEquals(1, list.getAdapter().getItemCount());

        // its detail comes from the synced product table
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemRow).performClick();
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                LoginTest.nextScreen(search, ProductDetailActivity.class)).setup().get();
        // The manufacturer is read from the product table synced at login.
        assertEquals("Mueller", LoginTest.text(detail, R.id.manufacturerName));
    }

    @Test
    public void resendSyncAccountSyncsCurrentAccount() {
        HomeMenuActivity home = logIn("store1", "store123");
        home.findViewById(R.id.changePasswordBtn).performClick();
        Intent screen = LoginTest.nextScreen(home, ChangePasswordActivity.class);

        // A false flag starts no service; this relies on logIn having run every service it
        // started, so the queue is empty unless the result adds one.
        shadowOf(home).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("resendSyncAccount", false));
        assertNull(shadowOf(app()).getNextStartedService());
        // A true flag starts SyncSingleAccount for the current account, which is 9000 for the
        // store user.
        shadowOf(home).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("resendSyncAccount", true));
        Intent sync = shadowOf(app()).getNextStartedService();
        assertEquals("SyncSingleAccount", sync.getStringExtra("requestType"));
        assertEquals("9000", sync.getStringExtra("customer"));
    }
}
