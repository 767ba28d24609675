/*
 * Records a check or other offline payment against a balance passed in the launching intent, with
 * labels and messages chosen by the paymentType extra. onCreate reads the extras, opens the
 * account, deposit and cart-header databases, and loads the account and cart header that
 * submitCheckPayment later copies into the Deposit. onDestroy closes the databases. The tender
 * field starts at the full balance and focus goes to the check or reference number. The done
 * action validates both fields, stores a Deposit for a positive amount and returns RESULT_OK; no
 * change is computed, so the typed amount is recorded as entered.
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
import com.talrorel.mobilepos.Utility.AccountDb;
import com.talrorel.mobilepos.Utility.DepositDb;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;
import com.talrorel.mobilepos.Utility.ShoppingCartHeaderDb;

import java.text.DecimalFormat;

public class CheckPaymentActivity extends BaseActivity implements TextWatcher {

    private static final String LOG_TAG = CheckPaymentActivity.class.getSimpleName();
    private DecimalFormat df;

    // Database handler
    private ShoppingCartHeaderDb myShoppingCartHeaderDb;
    private AccountDb myAccountDb;
    private DepositDb myDepositDb;

    // User preference
    private MyPreferences myPre;

    // User information
    private Account account;
    private ShoppingCartHeader shoppingCartHeader;
    private boolean isForARPayment;

    // UI components
    private TextView balanceDue;
    private EditText tenderAmt;
    private TextView validationMsg;
    private TextView checkNumberText;
    private EditText checkNumber;

    // Others
    private double balance; // The balance passed in
    private String paymentType; // "Check" or another offline payment type

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_payment);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        balance = S2kUtility.safeDoubleValue(bundle.getString("balance", ""));
        // This extra has no default. viewSetup and isInputsValid call equalsIgnoreCase on it, so
        // the caller must supply it.
        paymentType = bundle.getString("paymentType");

        isForARPayment = bundle.getBoolean("isForARPayment", false);

        myPre = new MyPreferences(this);

        openDatabases();

        // Get decimal format
        df = myPre.getPriceExtFormat();

        // Get account information from preferences
        account = myPre.getAccount();

        // The cart header is keyed by company, customer, shipto and user id; its reference id
        // becomes the deposit's reference number.
        shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(
                account.getCompany(), account.getCustomer(), account.getShipto(), myPre.getUserId());

        viewSetup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Here the databases are closed after super.onDestroy.
        closeDatabases();
    }

    /**
     * This screen uses the same menu resource as the cash payment screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cash_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Handle Home event
            finish();
            return true;
        }

        if (id == R.id.done) {
            // Handle payment

            String tenderAmount = tenderAmt.getText().toString().trim();
            String refNumber = checkNumber.getText().toString().trim();

            // isInputsValid already rejects amounts of zero or less, so the positive check below
            // repeats that guard on the same parsed value.
            if (isInputsValid(tenderAmount, refNumber)) {
                // This local variable shadows the tenderAmt field for the rest of the block.
                double tenderAmt = S2kUtility.safeDoubleValue(tenderAmount);
                if (tenderAmt > 0.0) {
                    submitCheckPayment(tenderAmt, refNumber);
                }

                finishActivity();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openDatabases() {
        myAccountDb = new AccountDb(getBaseContext());
        myAccountDb.open();

        myDepositDb = new DepositDb(getBaseContext());
        myDepositDb.open();

        myShoppingCartHeaderDb = new ShoppingCartHeaderDb(getBaseContext());
        myShoppingCartHeaderDb.open();
    }

    private void closeDatabases() {
        if (myAccountDb != null) {
            myAccountDb.close();
        }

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
        validationMsg = (TextView) findViewById(R.id.validationMsg);
        checkNumberText = (TextView) findViewById(R.id.checkNumberText);
        checkNumber = (EditText) findViewById(R.id.checkNumber);

        tenderAmt.addTextChangedListener(this);
        // Both fields share the watcher, so editing either one hides the validation message.
        checkNumber.addTextChangedListener(this);

        // Only "Check", in any letter case, gets check labels; any other payment type is labelled
        // as offline with a reference number. isInputsValid makes the same test to choose its
        // message.
        if(paymentType.equalsIgnoreCase("Check")){
            setTitle("Check Payment");
            checkNumberText.setText("Check No");
        } else {

            // For offline payment type
            setTitle("Offline Payment");
            checkNumberText.setText("Ref No");
        }

        validationMsg.setVisibility(View.INVISIBLE);
        // The tender starts as the formatted full balance, so accepting it unchanged pays the
        // whole amount. That formatted text is what gets parsed back on done.
        tenderAmt.setText(df.format(balance));
        balanceDue.setText("$" + df.format(balance));

        // Focus on check number and prompt keyboard
        checkNumber.requestFocus();
    }

    /**
     * The amount is tested before the reference number, and the first failure sets the message,
     * focuses the offending field and keeps the screen open. For example, "0" gives "Please input
     * a valid amount", and "25" with a blank number gives the required-number message for the
     * payment type.
     */
    private boolean isInputsValid(String tenderAmount, String referenceNumber) {

        double doubleTenderAmount = S2kUtility.safeDoubleValue(tenderAmount);

        if (doubleTenderAmount <=0.0) {
            // Double check tender amount
            validationMsg.setText("Please input a valid amount");
            validationMsg.setVisibility(View.VISIBLE);
            tenderAmt.requestFocus();
            return false;
        }

        else if (referenceNumber.isEmpty()) {
            String message = "";
            if(paymentType.equalsIgnoreCase("Check")){
                message = "Check Number is required";
            }else{
                message = "Reference Number is required";
            }
            // Check check number
            validationMsg.setText(message);
            validationMsg.setVisibility(View.VISIBLE);
            checkNumber.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * The deposit's reference number comes from the cart header, and the typed check or reference
     * number is stored as the check number. The payment type is used for both the type and its
     * display text. The date is today's date formatted yyyy/MM/dd.
     */
    private void submitCheckPayment(double tenderAmount, String referenceNumber) {
        Deposit deposit = new Deposit();
        deposit.setCompany(account.getCompany());
        deposit.setCustomer(account.getCustomer());
        deposit.setShipto(account.getShipto());
        deposit.setRefNumber(shoppingCartHeader.getS2kReferenceId());
        deposit.setForOpenAR(isForARPayment);
        deposit.setPaymentType(paymentType);
        deposit.setPaymentTypeDisplay(paymentType);
        deposit.setTenderAmt(tenderAmount);
        deposit.setCheckNumber(referenceNumber);
        deposit.setCartId("S2kShoppingCart");
        deposit.setDailySummaryDate(S2kUtility.getCurrentTimeWithFormat("yyyy/MM/dd"));

        myDepositDb.submitPayment(deposit);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for edits in either the amount or the number field.
        validationMsg.setVisibility(View.INVISIBLE); // Reset invalid message indicator
    }

    /**
     * The caller receives RESULT_OK with no extras; this also happens when no deposit was stored.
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
