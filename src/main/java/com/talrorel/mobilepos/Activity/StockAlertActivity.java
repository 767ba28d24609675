/*
 * Rebuilds the cart line from JSON extras, shows its stock figures beside the requested addition,
 * and waits for a button. checkBtnClick always finishes. Only the add path first adjusts the line,
 * writes it to OrderDetailDb and sets RESULT_OK, so every other exit leaves the default canceled
 * result.
 */
package com.talrorel.mobilepos.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.S2kUtility;

import java.text.DecimalFormat;

/**
 * Warns that adding addQty to the line goes past the quantity available. On "Add Anyway" the line
 * takes the change (what is not available is back-ordered) and is added to or updated in the
 * cart; the result gives its docId and the caller's row position. Cancel changes nothing.
 */
public class StockAlertActivity extends BaseActivity {

    private OrderDetail orderDetail;
    private double addQty;
    /**
     * Holds -1 when the caller sent no position, and is returned unchanged in the result either
     * way.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_alert);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        position = extras.getInt("position", -1);
        addQty = extras.getDouble("addQty", 0);
        // The line is a copy decoded here, so changes reach the caller only through the database
        // and the returned docId.
        orderDetail = new Gson().fromJson(extras.getString("orderDetailJson"), OrderDetail.class);

        DecimalFormat qtyFormat = new MyPreferences(this).getQtyFormat();
        ((TextView) findViewById(R.id.alertText)).setText(orderDetail.getItemNumber() + "  " + orderDetail.getDesc1()
                + "\nAvailable: " + qtyFormat.format(orderDetail.getAvailability()) + " " + orderDetail.getUom()
                + "\nIn cart: " + qtyFormat.format(orderDetail.getQuantity())
                + "\nAdding: " + qtyFormat.format(addQty));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void checkBtnClick(View v) {
        if (v.getId() == R.id.addBtn) {
            addToCart();
        }
        finish();
    }

    private void addToCart() {
        MyPreferences myPre = new MyPreferences(this);
        OrderDetailDb db = new OrderDetailDb(this).open();
        // The adjustment runs before the database write and uses the back-order and decimal-ship
        // preferences, so the stored line already carries the change; its return value is not
        // used.
        S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), orderDetail, addQty);
        // An empty docid means the line has never been stored; the id that addToCart returns is
        // written back, so the result carries a docId in both branches.
        if (orderDetail.getDocid().isEmpty()) {
            orderDetail.setDocid(db.addToCart(orderDetail));
        } else {
            db.updateCart(orderDetail, myPre.getCurrentOnlineStatus());
        }
        // The database is closed before the result is built, since the result uses only the
        // in-memory line.
        db.close();
        Intent result = new Intent();
        result.putExtra("docId", orderDetail.getDocid());
        result.putExtra("position", position);
        setResult(RESULT_OK, result);
    }
}
