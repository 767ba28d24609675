/*
 * Shows the current account's return lines in a RecyclerView whose adapter shares the returnLines
 * list. The list is reloaded from OrderDetailDb on every resume and after any +/- change that is
 * synced at once. A +/- tap changes the line by one unit, stores it, then either marks it for
 * repricing in place or sends the cart and reloads. The database stays open from onCreate to
 * onDestroy.
 */
package com.talrorel.mobilepos.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.S2kUtility;

import java.util.ArrayList;

/**
 * The current account's return cart: its lines, +/- on a line, a tap opens the line in
 * ReturnProductDetailActivity. Submit Return sends the lines the server does not have yet and
 * closes with RESULT_OK; resendSyncAccount is false, as a return leaves the current account as it is.
 */
public class ReturnShoppingCartActivity extends BaseActivity implements OrderDetailRecyclerViewAdapter.CustomItemClickListener {

    private MyPreferences myPre;
    private OrderDetailDb myOrderDetailDb;
    /**
     * The adapter holds this same instance, so displayReturnLines refills it in place rather than
     * replacing it, and final keeps that link fixed.
     */
    private final ArrayList<OrderDetail> returnLines = new ArrayList<OrderDetail>();
    private OrderDetailRecyclerViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_shopping_cart);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        myPre = new MyPreferences(this);
        myOrderDetailDb = new OrderDetailDb(this).open();
        mAdapter = new OrderDetailRecyclerViewAdapter(this);
        mAdapter.setOrderDetails(returnLines);
        mAdapter.setCustomItemClickListener(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.productList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows edits made in ReturnProductDetailActivity when the user
        // comes back.
        displayReturnLines();
    }

    @Override
    protected void onDestroy() {
        myOrderDetailDb.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void displayReturnLines() {
        Account account = myPre.getAccount();
        returnLines.clear();
        returnLines.addAll(myOrderDetailDb.getReturnShoppingList(account.getCompany(), account.getCustomer(),
                account.getShipto(), false));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View v, int position) {
        // Positions follow returnLines, which is what the adapter displays.
        OrderDetail line = returnLines.get(position);
        if (v.getId() == R.id.itemRow) {
            Intent intent = new Intent(this, ReturnProductDetailActivity.class);
            intent.putExtra("fromShoppingCart", true);
            intent.putExtra("fromQuickReturn", false);
            intent.putExtra("detailString", new Gson().toJson(line));
            startActivity(intent);
        } else if (v.getId() == R.id.plusBtn || v.getId() == R.id.minusBtn) {
            // Passes a change of +1 or -1 together with the backorder and decimal-quantity
            // settings, and the line object is updated before it is stored.
            S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), line,
                    v.getId() == R.id.plusBtn ? 1 : -1);
            myOrderDetailDb.updateCart(line, myPre.getCurrentOnlineStatus());
            // Re-read after the update so the row shows the stored line; it is null when no line
            // with this docid is found.
            OrderDetail updated = myOrderDetailDb.getOrderDetailWithDocId(line.getDocid());
            // as in the sales cart: a line with a quantity and no override price is repriced (the
            // adapter stores and syncs the new price), any other is synced at once
            if (updated != null && !updated.getOverridePriceFlag() && updated.getQuantity() != 0) {
                updated.setNeedSyncPrice(true);
                returnLines.set(position, updated);
                mAdapter.notifyItemChanged(position);
            } else {
                // Otherwise the cart is sent now and the whole list is reloaded, since the stored
                // line may differ or be gone.
                S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                displayReturnLines();
            }
        }
    }

    public void checkBtnClick(View v) {
        // Unsynced lines are sent before finishing, so the request is started before the caller
        // receives RESULT_OK.
        S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
        setResult(RESULT_OK, new Intent().putExtra("resendSyncAccount", false));
        finish();
    }
}
