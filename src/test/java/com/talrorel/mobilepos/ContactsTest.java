/*
 * Drives the contact screens end to end under Robolectric against the web service HostTest starts
 * on localhost. Each test logs in through the real login screen, makes an account current with a
 * SyncSingleAccount request, and then opens each screen from the intent the previous screen
 * recorded. The order of helper calls matters. logIn must come before useAccount, because that
 * request reads the session id and service URL saved at login. runServices must follow any action
 * that starts a service, because started services are only recorded until it runs them and
 * delivers their broadcasts. Saved changes are checked both on screen and in ContactDb, whose
 * unsynced list empties once a later sync sends them.
 */
package com.talrorel.mobilepos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrorel.mobilepos.Activity.CallHistoryActivity;
import com.talrorel.mobilepos.Activity.ContactActivity;
import com.talrorel.mobilepos.Activity.ContactDetailActivity;
import com.talrorel.mobilepos.Activity.ContactEditActivity;
import com.talrorel.mobilepos.Activity.HomeMenuActivity;
import com.talrorel.mobilepos.Activity.LoginActivity;
import com.talrorel.mobilepos.Utility.ContactDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;

/** Contacts of the current account, their detail, editing and call history. */
public class ContactsTest extends HostTest {

    /** Logs in as sales1 the way a user does: Login, then GetMasterData fills the lookup tables. */
    private static void logIn() {
        // setup takes the activity through create, start and resume, so its layout exists before
        // the fields are typed into.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs any service the login screen started while being set up, before the credentials are
        // entered.
        runServices();
        type(login, R.id.userId, "sales1");
        type(login, R.id.password, "sales123");
        login.findViewById(R.id.loginBtn).performClick();
        // The login request only runs here; until it does, nothing it answers is stored for
        // useAccount or the screens to read.
        runServices();
        // Pops each recorded started-activity intent until none is left, so the next
        // getNextStartedActivity call in a test sees only intents its own screens start.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the permission request and the home menu, which the tests open themselves
        }
    }

    /** Logs in and makes the account current as the app does, through SyncSingleAccount. */
    private static void logInWithAccount(String customer) {
        logIn();
        // Must follow logIn, since useAccount builds its request from the session saved by the
        // login.
        useAccount(customer);
    }

    /** Home menu -> Contacts, the list synced. */
    private static ActivityController<ContactActivity> openContacts() {
        // A fresh home menu is built rather than the one login started; its contacts button
        // records the intent the app uses, which then builds the contacts screen with the same
        // extras.
        HomeMenuActivity home = Robolectric.buildActivity(HomeMenuActivity.class).setup().get();
        home.findViewById(R.id.contactsBtn).performClick();
        ActivityController<ContactActivity> contacts =
                Robolectric.buildActivity(ContactActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Runs the contact sync the contacts screen starts, so the list holds the server's
        // contacts before the caller reads it.
        runServices();
        return contacts;
    }

    /**
     * Pops the next started intent, fails if it is not for the expected class, and builds that
     * screen from it. Popping consumes the intent, so a test that needs it again must peek at it
     * first.
     */
    private static <T extends Activity> ActivityController<T> startedFrom(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Also reads EditText fields, since EditText extends TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of view viewId in each row of the list, joined by "|". */
    private static String column(Activity activity, int listId, int viewId) {
        // Rows are built through the adapter's getView with no convertView, so they can be read
        // without laying out the list; an empty adapter yields "".
        ListView list = activity.findViewById(listId);
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(viewId)).getText().toString());
        }
        return String.join("|", texts);
    }

    private static ContactDb contactDb() {
        // A separate ContactDb on the application context, opened before it is returned, lets a
        // test read what the screens saved.
        ContactDb db = new ContactDb(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    @Test
    public void contactsOfTheCurrentAccountListAfterSync() {
        // Customer 1001 is the account whose two contacts the assertions below expect.
        logInWithAccount("1001");
        ContactActivity contacts = openContacts().get();

        assertEquals("Acme Hardware", text(contacts, R.id.accountName));
        assertEquals("Alice M. Acme|Bob Builder", column(contacts, R.id.contactList, R.id.name));
        assertEquals("217-555-0101|217-555-0109", column(contacts, R.id.contactList, R.id.phone));
    }

    @Test
    public void contactDetailShowsCodesAsNames() {
        logInWithAccount("1001");
        ContactActivity contacts = openContacts().get();
        ((ListView) contacts.findViewById(R.id.contactList)).performItemClick(null, 0, 0);
        ContactDetailActivity detail = startedFrom(contacts, ContactDetailActivity.class).get();

        assertEquals("Alice", text(detail, R.id.firstName));
        // The detail shows names rather than stored codes, looked up in tables loaded at login, so
        // these checks depend on logIn having run its services.
        assertEquals("By E-Mail", text(detail, R.id.contactMethod));
        assertEquals("Business", text(detail, R.id.addressType));
        assertEquals("Illinois", text(detail, R.id.state));
        assertEquals("United States", text(detail, R.id.country));
        assertEquals("Purchasing", text(detail, R.id.department));
        assertEquals("Owner", text(detail, R.id.jobTitle));
        assertEquals("Ordering", text(detail, R.id.application));
    }

    @Test
    public void newContactIsSavedSentByTheNextSyncAndListed() {
        logInWithAccount("1002");
        ActivityController<ContactActivity> list = openContacts();
        ContactActivity contacts = list.get();
        shadowOf(contacts).clickMenuItem(R.id.newContact);
        // Peeking leaves the intent queued for startedFrom to pop; the peeked intent is later
        // handed to receiveResult as the request being answered.
        Intent editIntent = shadowOf(contacts).peekNextStartedActivity();
        ContactEditActivity edit = startedFrom(contacts, ContactEditActivity.class).get();
        type(edit, R.id.firstName, "Dora");
        type(edit, R.id.lastName, "Diaz");
        ((Spinner) edit.findViewById(R.id.jobTitle)).setSelection(2);
        edit.findViewById(R.id.saveBtn).performClick();

        // Saving sets RESULT_OK and finishes the edit screen; at that point the new contact exists
        // only locally, as the unsynced row checked next.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
        ContactDb db = contactDb();
        assertEquals("Diaz", db.getUnsycnContacts().get(0).getLastName());

        // Delivers the edit screen's result to the contacts screen as if the edit screen had
        // returned.
        shadowOf(contacts).receiveResult(editIntent, Activity.RESULT_OK, null);
        // The pause and resume, followed by runServices, is what the test relies on to send the
        // unsynced contact and reload the list, as the next assertions check.
        list.pause().resume();
        runServices();

        assertTrue(db.getUnsycnContacts().isEmpty());
        // Account 1002 starts with one contact, and the new one is listed after it.
        assertEquals("Carla J. Baker|Dora Diaz", column(contacts, R.id.contactList, R.id.name));
        ((ListView) contacts.findViewById(R.id.contactList)).performItemClick(null, 1, 0);
        assertEquals("Buyer", text(startedFrom(contacts, ContactDetailActivity.class).get(), R.id.jobTitle));
    }

    @Test
    public void editedContactIsSavedAndSentByTheNextSync() {
        logInWithAccount("1003");
        ActivityController<ContactActivity> list = openContacts();
        ContactActivity contacts = list.get();
        ((ListView) contacts.findViewById(R.id.contactList)).performItemClick(null, 0, 0);
        // The controller is kept, not just the activity, so the detail screen can be paused and
        // resumed after the edit to reload.
        ActivityController<ContactDetailActivity> detail = startedFrom(contacts, ContactDetailActivity.class);
        shadowOf(detail.get()).clickMenuItem(R.id.edit);
        ContactEditActivity edit = startedFrom(detail.get(), ContactEditActivity.class).get();
        type(edit, R.id.phone, "217-555-0199");
        edit.findViewById(R.id.saveBtn).performClick();

        // After the resume the changed phone shows while the state is unchanged, which shows the
        // edit kept fields it did not touch.
        detail.pause().resume();
        assertEquals("217-555-0199", text(detail.get(), R.id.phone));
        assertEquals("Illinois", text(detail.get(), R.id.state));
        ContactDb db = contactDb();
        // Exactly one unsynced contact: the edit is queued locally and not yet sent.
        assertEquals(1, db.getUnsycnContacts().size());

        list.pause().resume();
        runServices();

        assertTrue(db.getUnsycnContacts().isEmpty());
        // Still a single contact after the sync, so the edit updated the existing contact instead
        // of adding one.
        assertEquals("Dan Cook", column(contacts, R.id.contactList, R.id.name));
        assertEquals("217-555-0199", column(contacts, R.id.contactList, R.id.phone));
    }

    @Test
    public void callHistoryListsActivitiesAndANewOneReachesTheService() {
        logInWithAccount("1001");
        ContactActivity contacts = openContacts().get();
        ListView list = contacts.findViewById(R.id.contactList);
        // The row from getView carries its own more-options listener, so clicking its button shows
        // the row's popup menu.
        list.getAdapter().getView(0, null, list).findViewById(R.id.moreOptionBtn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the call-history item, as a tap on that item
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.callHistory));
        // Peeked, not popped, so the history screen can be built again later from the same extras.
        Intent intent = shadowOf(contacts).peekNextStartedActivity();
        CallHistoryActivity history = startedFrom(contacts, CallHistoryActivity.class).get();
        // Runs the request that loads the contact's activities.
        runServices();

        assertEquals("Spring order review", column(history, R.id.activityList, android.R.id.text1));
        assertEquals("Call, Normal priority, Mon, Mar 10, 2025, Closed",
                column(history, R.id.activityList, android.R.id.text2));

        ((Spinner) history.findViewById(R.id.entryType)).setSelection(0);
        type(history, R.id.subject, "Send the fall catalog");
        history.findViewById(R.id.addBtn).performClick();
        // Runs the request that sends the new entry to the service.
        runServices();

        // An empty subject shows the form was cleared after the add.
        assertEquals("", text(history, R.id.subject));
        // A second history screen from the same intent fetches the list from the service again,
        // which shows the new entry was stored there and not only shown locally.
        CallHistoryActivity again = Robolectric.buildActivity(CallHistoryActivity.class, intent).setup().get();
        runServices();
        assertEquals("Spring order review|Send the fall catalog", column(again, R.id.activityList, android.R.id.text1));
        // Only the type and priority of the new entry are checked; entry type position 0 gives
        // "Task", and the rest of its line is not fixed by the test.
        assertTrue(column(again, R.id.activityList, android.R.id.text2).contains("|Task, Normal priority, "));
    }

    // ---- rules the screens rest on

    @Test
    public void contactsWaitForAChosenAccount() {
        // Logs in without making any account current.
        logIn();
        HomeMenuActivity home = Robolectric.buildActivity(HomeMenuActivity.class).setup().get();
        home.findViewById(R.id.contactsBtn).performClick();

        // No screen is started; an alert dialog is shown instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
