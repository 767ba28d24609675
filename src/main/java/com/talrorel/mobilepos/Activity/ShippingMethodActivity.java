/*
 * Loads the current account's cart header and asks the server for its shipping options, keyed by
 * the header's reference id. The reply arrives as a broadcast, which is handled only while the
 * activity is resumed. Each reply replaces shipViaList and redraws the single-choice list,
 * checking the row whose code matches the header's ship via. A tap stores that method in
 * preferences and in the header, returns RESULT_OK and finishes; leaving any other way keeps the
 * default canceled result.
 */
package com.talrorel.mobilepos.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.ShipVia;
import com.talrorel.mobilepos.Object.ShoppingCartHeader;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.ShoppingCartHeaderDb;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Lets the user change the cart's shipping method. The methods and their freight and handling for
 * this cart come from GetShippingOptions; the chosen one is written to the cart header (ship via,
 * freight, handling) and RESULT_OK tells the order review to read the header again.
 */
public class ShippingMethodActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private MyPreferences myPre;
    private ShoppingCartHeaderDb myShoppingCartHeaderDb;
    private ShoppingCartHeader shoppingCartHeader;
    /**
     * Starts empty and is replaced by each parsed reply. Row positions index it, which onItemClick
     * relies on.
     */
    private ArrayList<ShipVia> shipViaList = new ArrayList<>();
    private ListView listView;

    /**
     * Registered in onResume and unregistered in onPause, so it receives only while the screen is
     * in the foreground.
     */
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies to other request types on the shared action are ignored.
            if (!"GetShippingOptions".equalsIgnoreCase(intent.getStringExtra(MyWebService.REQUEST_TYPE))) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra(MyWebService.RESPONSE_STRING));
                // A missing or null shipViaMethods leaves the list and the screen unchanged.
                if (!jsonObject.isNull("shipViaMethods")) {
                    shipViaList = new Gson().fromJson(jsonObject.getString("shipViaMethods"),
                            new TypeToken<ArrayList<ShipVia>>() { }.getType());
                    displayShipVias();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_method);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        myPre = new MyPreferences(this);
        Account account = myPre.getAccount();
        myShoppingCartHeaderDb = new ShoppingCartHeaderDb(this);
        myShoppingCartHeaderDb.open();
        // Looked up by company, customer, ship-to and user. Its reference id goes into the request
        // below, and its ship via code picks the checked row.
        shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(),
                account.getCustomer(), account.getShipto(), myPre.getUserId());
        listView = findViewById(R.id.shipViaList);
        listView.setOnItemClickListener(this);

        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "GetShippingOptions");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company", account.getCompany());
        intent.putExtra("s2kRefernceNo", shoppingCartHeader.getS2kReferenceId());
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(getString(R.string.serviceResponse));
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registration pairs with the unregister in onPause, so each resume adds exactly one
        // registration.
        ContextCompat.registerReceiver(this, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReceiver);
    }

    @Override
    protected void onDestroy() {
        // Closed here because the header database is opened in onCreate and used by onItemClick
        // until then.
        myShoppingCartHeaderDb.close();
        super.onDestroy();
    }

    /** One row per method, "desc  freight/handling"; the cart's current method is checked. */
    private void displayShipVias() {
        // Freight and handling both use the extended-price format, with the currency sign only
        // before the freight.
        DecimalFormat df = myPre.getPriceExtFormat();
        ArrayList<String> rows = new ArrayList<>();
        for (ShipVia sv : shipViaList) {
            rows.add(sv.getDesc() + "  " + myPre.getCurrency() + df.format(sv.getShippingCharges())
                    + "/" + df.format(sv.getHandlingCharges()));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, rows));
        for (int i = 0; i < shipViaList.size(); i++) {
            // If no code matches the header's ship via, no row is checked; the comparison is
            // case-sensitive.
            if (shipViaList.get(i).getCode().equals(shoppingCartHeader.getShipVia())) {
                listView.setItemChecked(i, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShipVia sv = shipViaList.get(position);
        myPre.setShipMethod(sv);
        // The charges are stored as strings; for example, a freight of 12.5 is passed as "12.5".
        myShoppingCartHeaderDb.updateShipViaInfo(sv.getCode(), String.valueOf(sv.getShippingCharges()),
                String.valueOf(sv.getHandlingCharges()), shoppingCartHeader);
        // Set only after a choice, so the caller knows to re-read the header.
        setResult(RESULT_OK);
        finish();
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
