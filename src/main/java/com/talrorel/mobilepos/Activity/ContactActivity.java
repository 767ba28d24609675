/*
 * Shows the contacts of the account kept in preferences and lets the user open, add or inspect
 * them. Each resume sends a contact sync request through S2kUtility for the account's company and
 * access id, then fills the list at once from the local ContactDb cursor. The receiver registered
 * in onCreate reloads the list again when a "SyncContacts" response of "true" is broadcast.
 * Tapping a row opens ContactDetailActivity with the row's _id, and a row's more-option button
 * opens a popup whose call-history item starts CallHistoryActivity for that contact. onDestroy
 * releases the adapter cursor, the databases and the receiver opened in onCreate.
 */
package com.talrorel.mobilepos.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.Contact;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.AccountDb;
import com.talrorel.mobilepos.Utility.ContactDb;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;

public class ContactActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    private static final String LOG_TAG = "Contacts";
    /**
     * Request codes for the started screens; onActivityResult reloads only on a CONTACT_EDIT
     * result, and CONTACT_DETAIL results are ignored.
     */
    private static final int CONTACT_DETAIL = 1;
    private static final int CONTACT_EDIT = 2;

    private ListView contactList;
    private TextView accountName;
    private TextView address1;

    private AccountDb myAccountDb;
    private ContactDb myContactDb;
    private MyRequestReceiver receiver;
    private MyPreferences myPreferences;

    private MyCursorAdapter contactAdapter;

    /**
     * Replaced in onCreate by the service-response action string from resources, which becomes the
     * receiver's filter action.
     */
    private String PROCESS_RESPONSE = "";
    /**
     * Read once in onCreate; onResume and displayContactList dereference it without a null check,
     * so preferences must hold an account before this screen opens.
     */
    private Account account = null;
    /**
     * Set by checkButtonClick just before the popup is shown, and read by onMenuItemClick when an
     * item is chosen.
     */
    private Contact selectedContact = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        myPreferences = new MyPreferences(this);
        // Must run before onResume, because displayContactList queries myContactDb.
        openDatabases();

        account = myPreferences.getAccount();
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MyRequestReceiver();
        // This registration is paired with unregisterReceiver in onDestroy; removing either side
        // breaks the pairing.
        registerReceiver(receiver, filter);

        viewSetup();
        displayAccountInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is shown straight away from stored rows; the sync result arrives later through
        // MyRequestReceiver, which redraws it.
        S2kUtility.sendContacts(this, myPreferences.getServiceUrl(), myPreferences.getSessionId(), account.getAccessId(), account.getCompany());
        displayContactList();
    }

    @Override
    protected void onDestroy() {
        // Detaching with a null cursor lets the adapter close its current cursor before the
        // databases are closed below.
        if (contactAdapter != null) contactAdapter.changeCursor(null);
        closeDatabases();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contacts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;

        } else if (itemId == R.id.newContact) {
            Intent theIntent = new Intent(this, ContactEditActivity.class);
            Bundle b = new Bundle();
            // A new contact is started with an empty rowId, unlike gotoContactDetail, which passes
            // a real row id; a RESULT_OK reply reloads the list.
            b.putString("rowId", "");
            theIntent.putExtras(b);
            startActivityForResult(theIntent, CONTACT_EDIT);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    private void openDatabases() {
        myAccountDb = new AccountDb(getBaseContext());
        myAccountDb.open();

        myContactDb = new ContactDb(getBaseContext());
        myContactDb.open();
    }

    private void closeDatabases() {
        if (myAccountDb != null) {
            myAccountDb.close();
        }
        if (myContactDb != null) {
            myContactDb.close();
        }
    }

    private void viewSetup() {
        accountName = (TextView) findViewById(R.id.accountName);
        address1 = (TextView) findViewById(R.id.addr1);

        contactList = (ListView) findViewById(R.id.contactList);
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list item is the adapter's cursor moved to the tapped row, so "_id" here is
                // that row's id.
                Cursor selectedCursor = (Cursor) contactList.getItemAtPosition(position);
                String theRowId = selectedCursor.getString(selectedCursor.getColumnIndexOrThrow("_id"));
                Log.v(LOG_TAG, "Row id " + theRowId);
                gotoContactDetail(theRowId);
            }
        });
    }

    private void displayAccountInfo() {
        Account myAccount = myPreferences.getAccount();
        if (myAccount != null) {
            accountName.setTextColor(Color.BLACK);
            accountName.setText(myAccount.getCname());

            String myAddress = "";
            // Each non-empty line is trimmed and appended directly with no separator; for example
            // "12 Main St" and "Suite 4" become "12 Main StSuite 4".
            if (!myAccount.getCaddress1().trim().isEmpty()) {
                myAddress = myAddress + myAccount.getCaddress1().trim();
            }
            if (!myAccount.getCaddress2().trim().isEmpty()) {
                myAddress = myAddress + myAccount.getCaddress2().trim();
            }
            if (!myAccount.getCaddress3().trim().isEmpty()) {
                myAddress = myAddress + myAccount.getCaddress3().trim();
            }
            address1.setText(myAddress);
        }
    }

    private void displayContactList() {
        // Rows are filtered by the account's company and access id; a null cursor leaves the
        // previous adapter and list in place.
        Cursor myCursor = myContactDb.getContacts(account.getCompany(), account.getAccessId());
        if (myCursor != null) {
            // Only email is bound through from/to; name and phone are filled by hand in
            // MyCursorAdapter.getView.
            String[] from = new String[]{"email"};
            int[] to = new int[]{R.id.email};

            // A new adapter replaces the old one on every reload, and the old cursor is closed.
            if (contactAdapter != null) contactAdapter.changeCursor(null);
            contactAdapter = new MyCursorAdapter(this, R.layout.contact_row, myCursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            contactList.setAdapter(contactAdapter);
        }
    }

    public void checkButtonClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.moreOptionBtn) {
            PopupMenu mp = new PopupMenu(this, v);
            View row = (View) v.getParent();
            // getView tags each row with its position, so the button's direct parent must be that
            // row view for this cast to work.
            int position = (Integer) row.getTag();
            Cursor cursor = (Cursor) contactList.getItemAtPosition(position);
            // The cursor is already positioned on the row, so the Contact is built from that row
            // alone.
            selectedContact = myContactDb.getContactFromCursor(cursor);

            mp.getMenuInflater().inflate(R.menu.contact_more_option, mp.getMenu());
            mp.setOnMenuItemClickListener(this);
            mp.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.callHistory){
            gotoCallHistory(selectedContact.getCompany(), selectedContact.getAccess(), selectedContact.getContactSeq());
        }
        // false is returned even after the call-history item has been handled.
        return false;
    }

    private void gotoContactDetail(String rowId) {
        Intent theIntent = new Intent(this, ContactDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("rowId", rowId);
        theIntent.putExtras(b);
        startActivityForResult(theIntent, CONTACT_DETAIL);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoCallHistory(String company, String accessId, String contactSeq) {
        Intent theIntent = new Intent(this, CallHistoryActivity.class);
        Bundle b = new Bundle();
        b.putString("company", company);
        b.putString("accessId", accessId);
        b.putString("contactSeq", contactSeq);
        theIntent.putExtras(b);
        startActivity(theIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CONTACT_EDIT && resultCode == RESULT_OK) {
            displayContactList();
        }
    }

    private class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras are trimmed without a null check, so each broadcast with this action
            // must carry requestType and response.
            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");
            if (requestType.trim().equalsIgnoreCase("SyncContacts")) {
                if (response.trim().equalsIgnoreCase("true")) {
                    displayContactList();
                }
            }
        }
    }

    private class MyCursorAdapter extends SimpleCursorAdapter {

        public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getItemAtPosition returns the adapter's own cursor moved to this position, so the
            // columns read below belong to this row.
            Cursor selectedCursor = (Cursor) contactList.getItemAtPosition(position);

            View row = super.getView(position, convertView, parent);
            TextView name = (TextView) row.findViewById(R.id.name);
            TextView phone = (TextView) row.findViewById(R.id.phone);

            String firstName = selectedCursor.getString(selectedCursor.getColumnIndexOrThrow("firstName"));
            String middleName = selectedCursor.getString(selectedCursor.getColumnIndexOrThrow("middleName"));
            String lastName = selectedCursor.getString(selectedCursor.getColumnIndexOrThrow("lastName"));
            String fullName;
            // A middle name is shown followed by a period: "Ann", "B", "Lee" gives "Ann B. Lee",
            // and an empty middle name gives "Ann Lee".
            if (middleName.trim().isEmpty()) {
                fullName = firstName + " " + lastName;
            } else {
                fullName = firstName + " " + middleName + ". " + lastName;
            }

            name.setText(fullName);
            String phoneNo = selectedCursor.getString(selectedCursor.getColumnIndexOrThrow("phone"));
            phone.setText(phoneNo);

            // checkButtonClick reads this tag to find which row's button was pressed.
            row.setTag(position);

            // Rows alternate color: position 0 gets rgb(247, 248, 253), position 1 white, and so
            // on.
            if (position % 2 == 0) {
                row.setBackgroundColor(Color.rgb(247, 248, 253));
            } else {
                row.setBackgroundColor(Color.rgb(255, 255, 255));
            }

            return row;
        }
    }

}
