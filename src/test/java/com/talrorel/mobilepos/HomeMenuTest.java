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

import com.google.gson.JsonObject;
import com.talrorel.mobilepos.Activity.ChangePasswordActivity;
import com.talrorel.mobilepos.Activity.HomeMenuActivity;
import com.talrorel.mobilepos.Utility.MyPreferences;

import org.junit.Test;

import standin.StandIn;

/** L10: the home menu's start-up work, its entries, and resendSyncAccount. */
public class HomeMenuTest extends HostTest {

    private static final String[] OFFLINE_TABLES = {"Account", "Product", "ListPrice", "CustPrice", "CustDivPrice",
            "PromoPrice", "DivPromoPrice", "Inventory", "Department", "OrderGuide", "SalesDetail", "AccountNote"};

    @Test
    public void loginLoadsOfflineTables() {
        logIn("sales1", "sales123");
        for (String table : OFFLINE_TABLES) {
            assertTrue(table, rows(table) > 0);
        }
        assertTrue(new MyPreferences(app()).isPriceSyncSuccess());
    }

    @Test
    public void noOfflineSyncWhenNotAllowed() {
        JsonObject prefs = StandIn.appData("mobilepos").getAsJsonObject("appPreferences");
        prefs.addProperty("allowOffline", false);
        try {
            logIn("sales1", "sales123");
        } finally {
            prefs.addProperty("allowOffline", true);
        }
        assertEquals(0, rows("Product"));
    }

    @Test
    public void storeUserWorksOnStoreAccount() {
        logIn("store1", "store123");
        MyPreferences myPre = new MyPreferences(app());
        assertEquals("9000", myPre.getAccount().getCustomer());
        assertEquals("9000", myPre.getAccountForDefaultStore().getCustomer());
    }

    @Test
    public void resendSyncAccountSyncsCurrentAccount() {
        HomeMenuActivity home = logIn("store1", "store123");
        home.findViewById(R.id.changePasswordBtn).performClick();
        Intent screen = LoginTest.nextScreen(home, ChangePasswordActivity.class);

        shadowOf(home).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("resendSyncAccount", false));
        assertNull(shadowOf(app()).getNextStartedService());
        shadowOf(home).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("resendSyncAccount", true));
        Intent sync = shadowOf(app()).getNextStartedService();
        assertEquals("SyncSingleAccount", sync.getStringExtra("requestType"));
        assertEquals("9000", sync.getStringExtra("customer"));
    }
}
