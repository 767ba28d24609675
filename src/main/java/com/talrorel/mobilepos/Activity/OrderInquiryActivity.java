/*
 * Asks the server for the current account's orders when the screen is created, then fills a plain
 * list when the response broadcast arrives. onCreate registers the receiver before it starts
 * MyWebService, and onDestroy unregisters it. The receiver replaces the orders field and builds
 * one text row per order in the same order. Because of that, a row's position indexes orders
 * directly when onItemClick serializes that header with Gson for the detail screen.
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
import com.talrorel.mobilepos.Object.OrderInquiryHeader;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Order inquiry: the server's orders of the current account (GetOrders). A tap opens the order
 * in OrderInquiryDetail.
 */
public class OrderInquiryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Starts empty. The receiver assigns it only when parsing succeeds, so a response that fails
     * to parse leaves the previous content and the rows are rebuilt from it.
     */
    private ArrayList<OrderInquiryHeader> orders = new ArrayList<>();
    private ListView list;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every service response arrives on the same broadcast action, so replies to other
            // request types are ignored here.
            if (!"GetOrders".equals(intent.getStringExtra("requestType"))) {
                return;
            }
            try {
                // orderList is a JSON string inside the response. It is parsed twice: JSONObject
                // pulls it out, then Gson turns it into headers.
                orders = new Gson().fromJson(new JSONObject(intent.getStringExtra("response")).getString("orderList"),
                        new TypeToken<ArrayList<OrderInquiryHeader>>(){}.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ArrayList<String> rows = new ArrayList<>();
            for (OrderInquiryHeader h : orders) {
                // Each row has two lines. For example, order 1234 with back-order code 00 and
                // total 1234.5 gives "1234-00  <status>", then "PO <po>  <date>  1234.50", since
                // %.2f always prints two decimals.
                rows.add(h.getOrderNo() + "-" + h.getBackOrderCode() + "  " + h.getStatusDescription()
                        + "\nPO " + h.getPoNumber() + "  " + h.getOrderDate() + "  " + String.format("%.2f", h.getOrderTotal()));
            }
            // A new adapter is set on each response, replacing any earlier rows.
            list.setAdapter(new ArrayAdapter<>(OrderInquiryActivity.this, android.R.layout.simple_list_item_1, rows));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Order Inquiry");
        list = new ListView(this);
        list.setOnItemClickListener(this);
        setContentView(list);

        IntentFilter filter = new IntentFilter(getString(R.string.serviceResponse));
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Not exported, so only this app's broadcasts reach it. It is registered before the
        // request is started below.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        MyPreferences myPre = new MyPreferences(this);
        Account account = myPre.getAccount();
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "GetOrders");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company", account.getCompany());
        intent.putExtra("customerId", account.getCustomer());
        intent.putExtra("shiptoId", account.getShipto());
        intent.putExtra("queryString", "");
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, OrderInquiryDetail.class);
        // Rows were built from orders in order, so the tapped position picks the matching header.
        intent.putExtra("header", new Gson().toJson(orders.get(position)));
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
