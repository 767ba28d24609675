/*
 * Decodes the item's order detail and its inventory list from JSON intent extras, and shows one
 * row per location. A row has two lines, or three when the location has lots. A tap passes that
 * location's lots as JSON to the lot screen. inventoryList is kept in a field because the tapped
 * position indexes it.
 */
package com.talrorel.mobilepos.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobilepos.Object.InventoryInfo;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The item's stock at every location (inventoryListJson). A location with lots opens their list
 * (LotInformationActivity).
 */
public class ProductInventoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ArrayList<InventoryInfo> inventoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Gson gson = new Gson();
        // The order detail is used only for the action bar title.
        OrderDetail od = gson.fromJson(getIntent().getStringExtra("orderDetailJson"), OrderDetail.class);
        getActionBar().setTitle(od.getItemNumber() + " Inventory");
        // Rows are built in this list's order, which lets onItemClick use the position directly.
        inventoryList = gson.fromJson(getIntent().getStringExtra("inventoryListJson"),
                new TypeToken<ArrayList<InventoryInfo>>() {}.getType());

        DecimalFormat qtyFormat = new MyPreferences(this).getQtyFormat();
        ArrayList<String> rows = new ArrayList<String>();
        for (InventoryInfo inv : inventoryList) {
            rows.add(inv.getLocation() + "  " + inv.getLocationName()
                    + "\nOn hand " + qtyFormat.format(inv.getOnHand()) + "  Committed " + qtyFormat.format(inv.getCommitted())
                    + "  Available " + qtyFormat.format(inv.getAvailable()) + "  On order " + qtyFormat.format(inv.getOnOrder())
                    + (inv.getLotList().isEmpty() ? "" : "\nLots: " + inv.getLotList().size()));
        }
        ListView list = new ListView(this);
        // A view with an id can have its state, such as the scroll position, saved and restored by
        // the framework.
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InventoryInfo inv = inventoryList.get(position);
        // Tapping a location without lots does nothing.
        if (!inv.getLotList().isEmpty()) {
            Intent intent = new Intent(this, LotInformationActivity.class);
            intent.putExtra("lotsInfoJson", new Gson().toJson(inv.getLotList()));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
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
