/*
 * Keeps one in-memory list, accounts, that is rebuilt together with the shown rows. listAccounts
 * refills both from the local table for the current company and search text, and it reruns on
 * every text change and on the SyncAccounts broadcast. Server work goes to MyWebService as a
 * started service, and replies come back as broadcasts on the serviceResponse action, told apart
 * by requestType. The receiver is registered in onCreate before the first request is sent and
 * stays registered until onDestroy, so replies are handled even while the screen is in the
 * background.
 */
package com.talrorel.mobilepos.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.WebServiceParam;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.AccountDb;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;

import java.util.ArrayList;

/**
 * Chooses the current account: the user's accounts from the accounts table (AccountDb), narrowed
 * by the search text. Online, SyncAccounts first reloads the table from the server. A tap makes
 * the account current (online through SyncSingleAccount, which also brings its open cart in) and
 * closes the screen with RESULT_OK.
 */
public class AccountListActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher {

    private MyPreferences myPre;
    private AccountDb accountDb;
    /**
     * Indexed the same as the list rows, so onItemClick can map a position straight to an Account.
     * It is replaced, not edited, on each reload.
     */
    private ArrayList<Account> accounts = new ArrayList<>();
    private EditText search;
    private ListView list;

    /**
     * Replies with any other requestType on the shared response action are ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("requestType");
            if ("SyncAccounts".equals(requestType)) {
                listAccounts();
            } else if ("SyncSingleAccount".equals(requestType)) {
                // The reply's content is not read here: any SyncSingleAccount broadcast closes the
                // screen with RESULT_OK.
                accountChosen();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Accounts");
        myPre = new MyPreferences(this);
        accountDb = new AccountDb(this).open();
        search = (EditText) findViewById(R.id.accountSearch);
        search.addTextChangedListener(this);
        list = (ListView) findViewById(R.id.accountList);
        list.setOnItemClickListener(this);

        // Registered as not exported, so only this app's broadcasts reach the receiver.
        IntentFilter filter = new IntentFilter(getString(R.string.serviceResponse));
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The local table is shown at once, so the screen works offline and before the sync reply
        // arrives. The reply then reloads it with whatever search text is current.
        listAccounts();
        if (myPre.getCurrentOnlineStatus()) {
            Intent intent = new Intent(this, MyWebService.class);
            intent.putExtra("requestType", "SyncAccounts");
            intent.putExtra("requestURL", myPre.getServiceUrl());
            intent.putExtra("sessionId", myPre.getSessionId());
            intent.putExtra("syncId", S2kUtility.getRequestTraceTimeStamp(this));
            intent.putExtra("syncType", "Accounts");
            // Passes the server date of the previous accounts sync that preferences hold.
            intent.putExtra("syncDate", myPre.getSyncAccountsServerDate());
            intent.putExtra("company", myPre.getCompany());
            startService(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        accountDb.close();
    }

    private void listAccounts() {
        accounts = accountDb.getAccountList(myPre.getCompany(), search.getText().toString());
        ArrayList<String> rows = new ArrayList<>();
        for (Account a : accounts) {
            // A ship-to that is blank after trimming shows the customer alone; otherwise both are
            // shown, e.g. customer C100 with ship-to 2 gives "C100 - 2".
            String id = a.getShipto().trim().isEmpty() ? a.getCustomer() : a.getCustomer() + " - " + a.getShipto();
            // Two lines per row, e.g. "C100 - 2  Main Store" then "12 Oak St, Springfield IL".
            rows.add(id + "  " + a.getSname() + "\n" + a.getSaddress1() + ", " + a.getScity() + " " + a.getSstate());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes accounts directly, which holds because the adapter was built from this
        // same list in the same order.
        Account account = accounts.get(position);
        if (myPre.getCurrentOnlineStatus()) {
            WebServiceParam param = new WebServiceParam();
            param.setServiceURL(myPre.getServiceUrl());
            param.setSessionId(myPre.getSessionId());
            // The company comes from the tapped account, while listAccounts filtered by the
            // company in preferences.
            param.setCompany(account.getCompany());
            param.setCustomer(account.getCustomer());
            param.setShipTo(account.getShipto());
            S2kUtility.sendSyncSingleAccountRequest(param, this);
        } else {
            // Offline, the account is saved as current right away and the screen closes without
            // contacting the server.
            myPre.setAccount(account);
            accountChosen();
        }
    }

    private void accountChosen() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each change reruns the database query with the whole current text, rather than filtering
        // the in-memory list.
        listAccounts();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
