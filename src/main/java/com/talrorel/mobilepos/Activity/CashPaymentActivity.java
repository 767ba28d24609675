/*
 * Takes a cash tender for a balance passed in the launching intent, shows the change live as the
 * amount is typed, and on the done action stores a cash Deposit for the current account's cart.
 * onCreate reads the extras, opens the deposit and cart-header databases, and loads the account
 * and cart header that submitCashPayment later copies from. onDestroy closes both databases. The
 * done handler reads the displayed change back from the screen to work out how much cash is kept,
 * then returns RESULT_OK with an empty intent.
 */
package com.talrorel.mobilepos.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.Deposit;
import com.talrorel.mobilepos.Object.ShoppingCartHeader;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.DepositDb;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;
import com.talrorel.mobilepos.Utility.ShoppingCartHeaderDb;

import java.text.DecimalFormat;

public class CashPaymentActivity extends BaseActivity implements TextWatcher {

    private static final String LOG_TAG = CashPaymentActivity.class.getSimpleName();
    private DecimalFormat df;

    // Database handler
    private ShoppingCartHeaderDb myShoppingCartHeaderDb;
    private DepositDb myDepositDb;

    // User preference
    private MyPreferences myPre;

    // User information
    private Account account;
    private ShoppingCartHeader shoppingCartHeader;
    /**
     * Copied into the deposit's open-AR flag; false when the launching intent omits the extra.
     */
    private boolean isForARPayment;

    // UI components
    private TextView balanceDue;
    private EditText tenderAmt;
    private EditText refNo;
    private TextView changeAmt;
    private TextView validationMsg;

    // Others
    private double balance; // The balance passed in

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_payment_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // The balance arrives as a string extra and is parsed here; an absent extra is read as an
        // empty string.
        balance = S2kUtility.safeDoubleValue(bundle.getString("balance", ""));

        isForARPayment = bundle.getBoolean("isForARPayment", false);

        myPre = new MyPreferences(this);

        openDatabases();

        // Get account information from preferences
        account = myPre.getAccount();

        // The cart header is keyed by company, customer, shipto and user id; its reference id
        // becomes the deposit's reference number, so it must be loaded before the done action
        // runs.
        shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(
                account.getCompany(), account.getCustomer(), account.getShipto(), myPre.getUserId());

        // Get decimal format
        df = myPre.getPriceExtFormat();

        viewSetup();
    }

    @Override
    protected void onDestroy() {
        // Databases are closed before super.onDestroy.
        closeDatabases();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cash_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Handle Home event
            finish();
            return true;
        }

        if (id == R.id.done) {
            // Handle cash payment

            String tenderAmount = tenderAmt.getText().toString().trim();
            String refNumber = refNo.getText().toString().trim();

            if (isInputsValid(tenderAmount, refNumber)) {
                // Net cash kept is the tender minus the change currently shown. With balance 20.00
                // and tender 50, the change field shows 30.00, so 20.00 is recorded. With tender
                // 15, the change is clamped to 0 and 15 is recorded as a partial payment.
                double actualTenderAmt = getActualTenderAmt(tenderAmount, changeAmt.getText().toString().trim());

                // A net amount of zero or less stores no deposit, but the screen still closes with
                // RESULT_OK.
                if (actualTenderAmt > 0.0) {
                    submitCashPayment(actualTenderAmt);
                }

                finishActivity();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openDatabases() {
        myDepositDb = new DepositDb(getBaseContext());
        myDepositDb.open();

        myShoppingCartHeaderDb = new ShoppingCartHeaderDb(getBaseContext());
        myShoppingCartHeaderDb.open();
    }

    private void closeDatabases() {
        if (myDepositDb != null) {
            myDepositDb.close();
        }

        if (myShoppingCartHeaderDb != null) {
            myShoppingCartHeaderDb.close();
        }
    }

    private void viewSetup() {
        balanceDue = (TextView) findViewById(R.id.balanceDue);
        tenderAmt = (EditText) findViewById(R.id.tenderAmt);
        changeAmt = (TextView) findViewById(R.id.changeAmt);
        refNo = (EditText) findViewById(R.id.refNo);
        validationMsg = (TextView) findViewById(R.id.validationMsg);

        tenderAmt.addTextChangedListener(this);

        validationMsg.setVisibility(View.INVISIBLE);
        balanceDue.setText("$" + df.format(balance));
    }

    /**
     * A blank tender shows the message and keeps the screen open. Any non-empty text passes this
     * check, whether or not it parses to a positive number.
     */
    private boolean isInputsValid(String tenderAmount, String refNumber) {

        if (tenderAmount.isEmpty()) {
            // Double check tender amount
            validationMsg.setText("Tender amount is required");
            validationMsg.setVisibility(View.VISIBLE);
            return false;
        }

        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit to the tender hides a previously shown validation message.
        validationMsg.setVisibility(View.INVISIBLE); // Reset invalid message indicator

        // Change is recomputed from the full tender text on every edit. For example, a balance of
        // 12.50 and a tender of 20 give a change of 7.50.
        double change = S2kUtility.safeDoubleValue(tenderAmt.getText().toString().trim()) - balance;

        // A tender below the balance shows no change instead of a negative amount, and
        // getActualTenderAmt relies on this.
        if (change < 0) {
            change = 0;
        }

        changeAmt.setText(df.format(change));
    }

    private double getActualTenderAmt(String tenderAmount, String changeAmt) {
        double actualTenderAmt = S2kUtility.safeDoubleValue(tenderAmount) - S2kUtility.safeDoubleValue(changeAmt);

        return actualTenderAmt;
    }

    /**
     * Account fields come from preferences and the reference number comes from the cart header
     * loaded in onCreate. The daily summary date is today's date formatted yyyy/MM/dd, and the
     * cart id is a fixed string.
     */
    private void submitCashPayment(double tenderAmount) {
        Deposit deposit = new Deposit();
        deposit.setCompany(account.getCompany());
        deposit.setCustomer(account.getCustomer());
        deposit.setShipto(account.getShipto());
        deposit.setRefNumber(shoppingCartHeader.getS2kReferenceId());
        deposit.setForOpenAR(isForARPayment);
        deposit.setPaymentType("Cash");
        deposit.setPaymentTypeDisplay("Cash");
        deposit.setTenderAmt(tenderAmount);
        deposit.setDailySummaryDate(S2kUtility.getCurrentTimeWithFormat("yyyy/MM/dd"));
        deposit.setCartId("S2kShoppingCart");

        myDepositDb.submitPayment(deposit);
    }

    /**
     * The caller receives RESULT_OK with no extras, whether or not a deposit was stored.
     */
    private void finishActivity() {
        Intent i = new Intent();
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing to do
    }
}
