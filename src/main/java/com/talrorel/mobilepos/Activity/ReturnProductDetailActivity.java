package com.talrorel.mobilepos.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.S2kUtility;

/**
 * One item of the return (detailString): item, description, price and the quantity returned.
 * The screen works on the account's return line of the item: the one detailString names, or,
 * for an item just scanned in quick returns, the line quick returns added for it. Update Return
 * sets that line to the entered quantity (0 removes it), or adds the line, and syncs it.
 */
public class ReturnProductDetailActivity extends BaseActivity {

    private MyPreferences myPre;
    private OrderDetailDb myOrderDetailDb;
    private OrderDetail returnLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_product_detail);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        myPre = new MyPreferences(this);
        myOrderDetailDb = new OrderDetailDb(this).open();

        returnLine = new Gson().fromJson(getIntent().getStringExtra("detailString"), OrderDetail.class);
        String docId = returnLine.getDocid().isEmpty() ? myOrderDetailDb.getReturnsItemDocid(returnLine) : returnLine.getDocid();
        OrderDetail stored = myOrderDetailDb.getOrderDetailWithDocId(docId);
        if (stored != null) {
            returnLine = stored;
        }
        ((TextView) findViewById(R.id.returnItemText)).setText(returnLine.getItemNumber() + "  " + returnLine.getDesc1()
                + "\n" + myPre.getCurrency() + myPre.getPriceFormat().format(returnLine.getPrice()) + "/" + returnLine.getUom());
        ((EditText) findViewById(R.id.returnQtyEditText)).setText(myPre.getQtyFormat().format(returnLine.getQuantity()));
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

    public void checkBtnClick(View v) {
        String qty = ((EditText) findViewById(R.id.returnQtyEditText)).getText().toString();
        S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), returnLine,
                S2kUtility.safeDoubleValue(qty) - returnLine.getQuantity());
        if (returnLine.getDocid().isEmpty()) {
            myOrderDetailDb.addToReturnCart(returnLine);
        } else {
            myOrderDetailDb.updateCart(returnLine, myPre.getCurrentOnlineStatus());
        }
        S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
        finish();
    }
}
