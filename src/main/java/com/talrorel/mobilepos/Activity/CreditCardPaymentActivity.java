/*
 * Shows the card types already stored in preferences at once, asks MyWebService for a fresh list,
 * and redraws the spinner when the GetPaymentTypes reply is broadcast. The receiver is registered
 * only from onResume to onPause, so a reply arriving while paused does not refresh the spinner.
 * Done checks the form, writes one Deposit through DepositDb and closes with RESULT_OK. No request
 * is sent from the done path.
 */
package com.talrorel.mobilepos.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.Deposit;
import com.talrorel.mobilepos.Object.PaymentType;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.DepositDb;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;
import com.talrorel.mobilepos.Utility.ShoppingCartHeaderDb;

import java.util.ArrayList;

/**
 * Takes a card payment against the balance passed in. The card types are the company's payment
 * types (GetPaymentTypes, stored by MyWebService) other than cash and check. The card is only
 * recorded here, as a Deposit of the open cart with its number; the order review has it
 * authorized (CreditCardAuthorization) when the order is submitted.
 */
public class CreditCardPaymentActivity extends BaseActivity {

    private MyPreferences myPre;
    private Account account;
    /**
     * Holds just the types shown in the spinner, in the same order, so the selected position
     * indexes it directly.
     */
    private ArrayList<PaymentType> cardTypes = new ArrayList<>();
    private Spinner cardType;
    private EditText cardNumber, expDate, cvv, tenderAmt;
    private TextView validationMsg;

    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("GetPaymentTypes".equalsIgnoreCase(intent.getStringExtra(MyWebService.REQUEST_TYPE))) {
                displayCardTypes();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_payment);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        myPre = new MyPreferences(this);
        account = myPre.getAccount();

        cardType = findViewById(R.id.cardType);
        cardNumber = findViewById(R.id.cardNumber);
        expDate = findViewById(R.id.expDate);
        cvv = findViewById(R.id.cvv);
        tenderAmt = findViewById(R.id.tenderAmt);
        validationMsg = findViewById(R.id.validationMsg);
        // The balance is shown after the currency prefix and also prefilled as the tender amount,
        // e.g. "$" and "12.50" show "$12.50".
        String balance = getIntent().getStringExtra("balance");
        ((TextView) findViewById(R.id.balanceDue)).setText(myPre.getCurrency() + balance);
        tenderAmt.setText(balance);
        // Shows the stored types before the request below returns, so the spinner is not empty
        // while waiting.
        displayCardTypes();

        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "GetPaymentTypes");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company", account.getCompany());
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(getString(R.string.serviceResponse));
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered as not exported, so only this app's broadcasts reach the receiver.
        ContextCompat.registerReceiver(this, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReceiver);
    }

    private void displayCardTypes() {
        // cardTypes is cleared and rebuilt in the same loop as the names, so the two stay
        // index-aligned after each reload.
        cardTypes.clear();
        ArrayList<String> names = new ArrayList<>();
        for (PaymentType type : myPre.getPaymentTypes()) {
            // Codes are compared ignoring case, so "Cash" and "check" are left out as well.
            if (!type.getCode().equalsIgnoreCase("CASH") && !type.getCode().equalsIgnoreCase("CHECK")) {
                cardTypes.add(type);
                names.add(type.getDescription());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardType.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the cash payment menu; its done item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.cash_payment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.done) {
            String number = cardNumber.getText().toString().trim();
            double amount = S2kUtility.safeDoubleValue(tenderAmt.getText().toString());
            // Checks run in order and only the first failure is shown, e.g. an amount of 0 with a
            // three-digit card number reports the amount.
            if (cardTypes.isEmpty()) {
                validationMsg.setText("No card types, please try again");
            } else if (amount <= 0) {
                validationMsg.setText("Please input a valid amount");
            } else if (number.length() < 4 || expDate.getText().toString().trim().isEmpty()) {
                validationMsg.setText("Card number and expiry date are required");
            } else {
                // The spinner position picks from cardTypes, which lines up because both were
                // filled in the same loop.
                submitCardPayment(cardTypes.get(cardType.getSelectedItemPosition()), number, amount);
                setResult(RESULT_OK);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitCardPayment(PaymentType type, String number, double amount) {
        ShoppingCartHeaderDb headerDb = new ShoppingCartHeaderDb(this);
        headerDb.open();
        Deposit deposit = new Deposit();
        deposit.setCompany(account.getCompany());
        deposit.setCustomer(account.getCustomer());
        deposit.setShipto(account.getShipto());
        // The deposit carries the reference id of this account's open cart for the current user.
        deposit.setRefNumber(headerDb.getShoppingCartHeader(account.getCompany(), account.getCustomer(),
                account.getShipto(), myPre.getUserId()).getS2kReferenceId());
        headerDb.close();
        // The description is stored as both the payment type and its display text, while the code
        // goes into the card type.
        deposit.setPaymentType(type.getDescription());
        deposit.setPaymentTypeDisplay(type.getDescription());
        deposit.setCardType(type.getCode());
        deposit.setCardNumber(number);
        // e.g. "123456789" gives "6789"; the length check before this call keeps the start index
        // at zero or above.
        deposit.setLast4Digits(number.substring(number.length() - 4));
        deposit.setExpDate(expDate.getText().toString().trim());
        deposit.setCvv(cvv.getText().toString().trim());
        deposit.setTenderAmt(amount);
        deposit.setDailySummaryDate(S2kUtility.getCurrentTimeWithFormat("yyyy/MM/dd"));
        deposit.setCartId(DepositDb.SHOPPING_CART_ID);
        DepositDb depositDb = new DepositDb(this);
        depositDb.open();
        // Each database is opened and closed within this method.
        depositDb.submitPayment(deposit);
        depositDb.close();
    }
}
