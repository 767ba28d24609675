/*
 * Decodes the sales detail list from the intent and shows one two-line row per invoice, in the
 * order received. Quantities and prices use the currency and formats held in preferences. Rows do
 * not respond to taps.
 */
package com.talrorel.mobilepos.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobilepos.Object.SalesDetailInfo;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;

import java.util.ArrayList;

/** The account's past invoices of the item (salesDetailListJson), latest first as the server sends them. */
public class PurchaseHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        MyPreferences myPre = new MyPreferences(this);
        ArrayList<SalesDetailInfo> sales = new Gson().fromJson(getIntent().getStringExtra("salesDetailListJson"),
                new TypeToken<ArrayList<SalesDetailInfo>>() {}.getType());
        ArrayList<String> rows = new ArrayList<String>();
        for (SalesDetailInfo s : sales) {
            // The invoice date arrives as yyyyMMdd and is shown with a month name.
            rows.add(S2kUtility.convertDateWithFormat(s.getInvoiceDate(), "yyyyMMdd", "MMM d, yyyy")
                    + "  Invoice " + s.getInvoiceNo() + "  Order " + s.getOrderNo()
                    + "\n" + myPre.getQtyFormat().format(s.getQuantity()) + " " + s.getUom()
                    + " @ " + myPre.getCurrency() + myPre.getPriceFormat().format(s.getPrice())
                    + " = " + myPre.getCurrency() + myPre.getPriceExtFormat().format(s.getExtPrice()));
        }
        ListView list = new ListView(this);
        // Giving the list an id lets the framework save and restore its view state.
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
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
