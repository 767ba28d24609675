/*
 * Drives the login screen under Robolectric against the service that StandIn runs. It covers
 * online login, resuming a stored session, the daily version check with its upgrade download, and
 * the connection-error screen. The static helpers chain together and other tests use them too:
 * launch grants permissions and builds LoginActivity, submit fills the fields and taps Log In, and
 * logIn builds HomeMenuActivity from the intent login started. Each helper calls runServices after
 * the screen acts, so the services it started have run before anything is asserted. MyPreferences
 * and the database keep their state between launches within one test, and the resume tests depend
 * on that.
 */
package com.talrorel.mobilepos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talrorel.mobilepos.Activity.HTTPErrorActivity;
import com.talrorel.mobilepos.Activity.HomeMenuActivity;
import com.talrorel.mobilepos.Activity.LoginActivity;
import com.talrorel.mobilepos.Utility.MyDatabaseHelper;
import com.talrorel.mobilepos.Utility.MyPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;

/** L1 login, L2 resume, L3 version check, L9 error screen; and the helpers the other tests log in with. */
public class LoginTest extends HostTest {

    /**
     * Robolectric's application, the Context on which every helper and MyPreferences instance in
     * this class is built.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no AlertDialog has been shown, so a test can assert that a step raised no
     * dialog.
     */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Opens a new MyDatabaseHelper on each call, so the count reflects whatever the services have
     * written so far.
     */
    static long rows(String table) {
        return DatabaseUtils.queryNumEntries(new MyDatabaseHelper(app()).getWritableDatabase(), table);
    }

    /** The launcher as the user opens it, after its start-up requests have been answered. */
    static LoginActivity launch() {
        // Granted before setup, so the launcher starts with both permissions already held.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Lets the services the launcher started during setup, such as the version check, finish
        // before the caller inspects dialogs or screens.
        runServices();
        return login;
    }

    /** Types the user and password and taps Log In; the services run. */
    static void submit(LoginActivity login, String user, String password) {
        type(login, R.id.userId, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.loginBtn).performClick();
        // Without this the login request would not yet have run, and no dialog or next screen
        // would exist to check.
        runServices();
    }

    /** Logs in from the launcher and opens the home menu it starts, with its requests answered. */
    static HomeMenuActivity logIn(String user, String password) {
        LoginActivity login = launch();
        submit(login, user, password);
        // The home menu is built from the intent LoginActivity actually started, so any extras
        // reach it as they would in the app; nextScreen also fails the test if login opened some
        // other screen.
        HomeMenuActivity home = Robolectric.buildActivity(HomeMenuActivity.class,
                nextScreen(login, HomeMenuActivity.class)).setup().get();
        runServices();
        return home;
    }

    static Intent nextScreen(Activity from, Class<?> expected) {
        // This consumes the started intent, so a second call sees the next one; if nothing was
        // started the intent is null and the following line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void loginOpensHomeMenuWithStatesLoaded() {
        LoginActivity login = launch();
        // The State table is empty before login, so a positive count afterwards shows that this
        // login loaded it.
        assertEquals(0, rows("State"));
        submit(login, "sales1", "sales123");

        nextScreen(login, HomeMenuActivity.class);
        assertTrue(rows("State") > 0);
        MyPreferences myPre = new MyPreferences(app());
        // S is the user type stored for sales1 after this login.
        assertEquals("S", myPre.getUserType());
        assertTrue(!myPre.getSessionId().isEmpty());
        // for offline login the password is kept only as a salted PBKDF2 hash, "salt:hash"
        assertTrue(myPre.getPassword().matches("[0-9a-f-]{36}:[0-9a-f]{64}"));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = launch();
        submit(login, "sales1", "nope");

        assertEquals("Invalid user ID or password.", dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldSendsNothing() {
        LoginActivity login = launch();
        type(login, R.id.userId, "sales1");
        // The password is only spaces, and the click must not start any service.
        type(login, R.id.password, "  ");
        login.findViewById(R.id.loginBtn).performClick();

        // runServices is not called here, so any service the click queued would still be waiting
        // to be seen.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void demoUserUsesDemoUrlAlsoWhenResumed() {
        LoginActivity login = launch();
        submit(login, "299988", "demo");
        nextScreen(login, HomeMenuActivity.class);
        // After the demo user logs in, the stored service URL is the demoURL string resource.
        assertEquals(app().getString(R.string.demoURL), new MyPreferences(app()).getServiceUrl());

        // A fresh launch with a stored session goes straight to the home menu, and the demo URL
        // must survive that resume.
        nextScreen(launch(), HomeMenuActivity.class);
        assertEquals(app().getString(R.string.demoURL), new MyPreferences(app()).getServiceUrl());
    }

    @Test
    public void storedSessionOpensHomeMenuUntilLogout() {
        HomeMenuActivity home = logIn("cust1", "cust123");
        nextScreen(launch(), HomeMenuActivity.class);

        // Logout finishes the home menu and ends the session, so the next launch starts nothing
        // and stays on the login screen.
        home.findViewById(R.id.logoutBtn).performClick();
        assertTrue(home.isFinishing());
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void requiredUpdateDownloadsAndInstalls() {
        // Edits the first appVersions entry that StandIn serves, in place; the finally block puts
        // the earlier values back so later tests are not asked to upgrade.
        JsonObject version = StandIn.appData("mobilepos").getAsJsonArray("appVersions").get(0).getAsJsonObject();
        version.addProperty("appVersion", "4.2.4");
        version.addProperty("requiredBuild", 424);
        try {
            LoginActivity login = launch();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("App Upgrade", shadowOf(dialog).getTitle().toString());
            assertTrue(dialogMessage().contains("4.2.4"));

            // Accepting the dialog queues a DownloadManager request, and its URI must equal the
            // URL field of the same version entry.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            runServices();
            DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(version.get("URL").getAsString(), shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

            // Sends the download-complete broadcast the system would send; the launcher answers by
            // starting a VIEW intent for the apk through the file provider's content URI.
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            runServices();
            Intent install = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content://com.talrorel.mobilePOSKentucky.fileprovider/downloads/mobilepos.apk",
                    install.getData().toString());
        } finally {
            version.addProperty("appVersion", "4.2.3");
            version.addProperty("requiredBuild", 423);
        }
    }

    @Test
    public void versionIsCheckedOnceADay() {
        // Built without launch, so the CheckAppVersion request it queues can be peeked before
        // anything runs it.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("CheckAppVersion", shadowOf(app()).peekNextStartedService().getStringExtra("requestType"));
        runServices();
        // With the unchanged version entry, the check raises no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A second start in the same test queues no service, because the check has already run.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void failedConnectionOpensErrorScreen() throws Exception {
        LoginActivity login = launch();
        // Stopping the server makes the login request fail to connect; start sits in finally so
        // later tests get the server back even if submit throws.
        StandIn.stop();
        try {
            submit(login, "sales1", "sales123");
        } finally {
            StandIn.start();
        }
        HTTPErrorActivity error = Robolectric.buildActivity(HTTPErrorActivity.class,
                nextScreen(login, HTTPErrorActivity.class)).setup().get();
        // The error screen shows the connection failure's message and a non-empty error code.
        assertTrue(text(error, R.id.errorDescription).contains("Connection refused"));
        assertFalse(text(error, R.id.errorCode).isEmpty());
    }
}
