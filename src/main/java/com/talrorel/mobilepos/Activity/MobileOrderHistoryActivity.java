package com.talrorel.mobilepos.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.talrorel.mobilepos.Object.OrderHeader;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.OrderHeaderDb;

import java.util.ArrayList;

/**
 * Order history: the orders submitted on this device, newest first. A tap opens the order in
 * MobileOrderHistoryDetailActivity.
 */
public class MobileOrderHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ArrayList<OrderHeader> orders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Order History");

        OrderHeaderDb orderHeaderDb = new OrderHeaderDb(this);
        orderHeaderDb.open();
        orders = orderHeaderDb.getOrderHeaders();
        orderHeaderDb.close();

        ArrayList<String> rows = new ArrayList<>();
        for (OrderHeader h : orders) {
            rows.add(h.getShiptoName().trim() + "\nOrder " + h.getS2kOrderNo() + "  PO " + h.getPoNumber() + "  Total " + h.getOrderTotal());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MobileOrderHistoryDetailActivity.class);
        intent.putExtra("orderHeader", new Gson().toJson(orders.get(position)));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
