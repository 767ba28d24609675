/*
 * Shows the confirmation screen after an order is placed, with the order number from the "orderNo"
 * extra and a ship-to block, then returns control to the caller. For user type O the ship-to comes
 * from the stored store info; otherwise it comes from the current account's ship-to fields.
 * Hardware back is ignored, so the continue button is the way out. Continue returns RESULT_OK with
 * a "resendSyncAccount" flag that is true only for user type O, and for that type the current
 * account is first reset to the default store account.
 */
package com.talrorel.mobilepos.Activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.StoreInfo;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderHeaderDb;

public class OrderConfirmActivity extends BaseActivity{

    private static final String LOG_TAG = "OrderConfirmActivity";

    private MyPreferences myPre;
    private String orderNo = "";
    private OrderHeaderDb myOrderHeaderDb;

    private TextView heading;
    private ConstraintLayout shiptoView;
    private TextView shiptoName;
    private TextView shiptoAddr1;
    private TextView shiptoAddr2;
    private TextView shiptoAddr3;
    private Button printBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        Bundle bundle = getIntent().getExtras();
        // Falls back to an empty order number when the extra is absent.
        orderNo = bundle.getString("orderNo", "");

        myPre = new MyPreferences(this);
        openDatabase();
        viewSetup();
        displayOrderConfirmInfo();
    }

    @Override
    protected void onDestroy(){
        // Closed before super.onDestroy, matching the open in onCreate.
        closeDatabase();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // disable hard back button press; the continue button must be used
    }

    private void openDatabase() {
        myOrderHeaderDb = new OrderHeaderDb(getBaseContext());
        myOrderHeaderDb.open();
    }

    private void closeDatabase() {
        if (myOrderHeaderDb != null) {
            myOrderHeaderDb.close();
        }
    }

    private void viewSetup() {
        heading = findViewById(R.id.heading);
        shiptoView = findViewById(R.id.shiptoView);
        shiptoName = findViewById(R.id.shiptoName);
        shiptoAddr1 = findViewById(R.id.shiptoAddr1);
        shiptoAddr2 = findViewById(R.id.shiptoAddr2);
        shiptoAddr3 = findViewById(R.id.shiptoAddr3);
        printBtn = findViewById(R.id.printBtn);

        // The print button is shown only when the Bluetooth print preference is on; otherwise GONE
        // removes it from the layout.
        if (myPre.getAppPreference().getBluetoothPrint() == true) {
            printBtn.setVisibility(View.VISIBLE);
        } else {
            printBtn.setVisibility(View.GONE);
        }
    }

    private void displayOrderConfirmInfo() {
        heading.setText("Thank you, your order " + orderNo + " has been placed.");
        if (myPre.getUserType().equalsIgnoreCase("O")) {
            StoreInfo storeInfo = myPre.getStoreInfo();
            shiptoName.setText(storeInfo.getName());
            shiptoAddr1.setText(storeInfo.getAddress1());
            shiptoAddr2.setText(storeInfo.getAddress2());
            // City, state, zip and country are joined with single spaces and no comma, e.g. "City
            // ST 12345 US".
            String shiptoAddr3Str = String.format("%s %s %s %s", storeInfo.getCity(),
                                                                 storeInfo.getState(),
                                                                 storeInfo.getZip(),
                                                                 storeInfo.getCountry());
            shiptoAddr3.setText(shiptoAddr3Str);
        } else {
            Account account = myPre.getAccount();
            shiptoName.setText(account.getSname());
            shiptoAddr1.setText(account.getSaddress1());
            shiptoAddr2.setText(account.getSaddress2());
            String shiptoAddr3Str = String.format("%s %s %s %s", account.getScity(),
                                                                 account.getSstate(),
                                                                 account.getSzip(),
                                                                 account.getScountry());
            shiptoAddr3.setText(shiptoAddr3Str);
        }
    }

    /**
     * Dispatches by view id; ids other than continue and print do nothing.
     */
    public void checkBtnClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.continueBtn) {
            if (myPre.getUserType().trim().equalsIgnoreCase("O")) {
                // if store keeper mode, need to reset account to store account
                resetAccountToStoreAccount();
            }
            finishActivity();
        } else if (viewId == R.id.printBtn) {
            gotoPrinterActivity();
        }
    }

    private void resetAccountToStoreAccount() {
        // Replaces the current account with the default store account, so screens that read the
        // current account afterwards see the store.
        Account storeAccount = myPre.getAccountForDefaultStore();
        myPre.setAccount(storeAccount);
    }

    private void finishActivity() {
        // finish the activity and return to main screen
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        if (myPre.getUserType().trim().equalsIgnoreCase("O")) {
            // if store keeper mode, the calling activity needs to resync the account
            bundle.putBoolean("resendSyncAccount", true);
        } else {
            bundle.putBoolean("resendSyncAccount", false);
        }
        returnIntent.putExtras(bundle);
        // RESULT_OK is set for both user types; the caller tells them apart only by the
        // resendSyncAccount flag.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void gotoPrinterActivity() {
        // not implemented yet.
    }
}
