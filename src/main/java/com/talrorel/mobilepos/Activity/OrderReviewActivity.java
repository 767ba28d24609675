/*
 * Runs the order review screen for the open shopping cart. It shows totals, ship-to and bill-to
 * addresses, a requested ship or delivery date, a shipping method and the deposits taken, and lets
 * the user add cash, check or card payments, void them, or mark the cart as a quote. Database
 * helpers are opened in onCreate and closed in onDestroy, and shoppingCartHeader, summaryInfo and
 * orderHeader are the state that the display and submit methods share. Submitting starts requests
 * through MyWebService. The replies come back as broadcasts to MyRequestReceiver, which is
 * registered in onResume, and it moves the chain from card authorization to order number, local
 * save, order sync, header sync and the confirmation screen. displaySummaryInfo has to run before
 * displayPaymentInfo, because the balance due is computed from summaryInfo.
 */
package com.talrorel.mobilepos.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.Deposit;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.Object.OrderHeader;
import com.talrorel.mobilepos.Object.ShipVia;
import com.talrorel.mobilepos.Object.ShoppingCartHeader;
import com.talrorel.mobilepos.Object.StoreInfo;
import com.talrorel.mobilepos.Object.SummaryInfo;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.AccountDb;
import com.talrorel.mobilepos.Utility.DepositDb;
import com.talrorel.mobilepos.Utility.FirebaseHelper;
import com.talrorel.mobilepos.Utility.MultiStateTaxDb;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.OrderHeaderDb;
import com.talrorel.mobilepos.Utility.ProductTaxDb;
import com.talrorel.mobilepos.Utility.S2kUtility;
import com.talrorel.mobilepos.Utility.ShoppingCartHeaderDb;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens to the quote checkbox through onCheckedChanged and to the delivery date
 * spinner through onItemSelected. Clicks on the date, shipping method, payment and submit views
 * are routed through checkBtnClick, which takes the clicked View.
 */
public class OrderReviewActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener {

    private final static String LOG_TAG = "OrderReviewActivity";

    /**
     * These request codes go to startActivityForResult and are matched again in onActivityResult,
     * so each value has to stay distinct.
     */
    private final static int ORDER_CONFIRM = 1;
    private final static int SIGNATURE_CAPTURE = 2;
    private final static int CASH_PAYMENT = 3;
    private final static int CHECK_PAYMENT = 4;
    private final static int CREDIT_PAYMENT = 5;
    private final static int SHIPPING_METHOD = 6;

    private ProgressDialog progressDialog;
    /**
     * Set to true when a web-service request starts and cleared by the receiver on any reply.
     * While it is true, the cash, check and credit buttons do nothing, so no payment can be added
     * in the middle of a submit.
     */
    private boolean waitForResponse = false;

    /**
     * The date picker fields, with month zero-based as Calendar and DatePickerDialog expect.
     * displayDatePicker fills them before checkBtnClick builds the dialog.
     */
    private int day, month, year;
    private MyRequestReceiver myReceiver;
    /**
     * The broadcast action that MyWebService replies carry. It is read from string resources in
     * onResume and used as the receiver's filter action.
     */
    private String PROCESS_RESPONSE = "";

    private Account account;
    private MyPreferences myPre;
    private AccountDb myAccountDb;
    private ShoppingCartHeader shoppingCartHeader;
    private OrderHeader orderHeader;
    private ShoppingCartHeaderDb myShoppingCartHeaderDb;
    private OrderHeaderDb myOrderHeaderDb;
    private OrderDetailDb myOrderDetailDb;
    private DepositDb myDepositDb;
    private ProductTaxDb myProductTaxDb;
    private MultiStateTaxDb myMultiStateTaxDb;
    private ArrayList<Deposit> depositList;
    private SummaryInfo summaryInfo;
    private ConstraintLayout summaryView, shippingAddrView, billingAddrView, shippingInfoView, paymentView;
    private TextView subTotal, handling, discount, discountPct, misc, tax, orderTotal, accountId, shipToName,
            sName, sAddr1, sAddr2, sAddr3, bName, bAddr1, bAddr2, bAddr3, email, terms, balanceDue,
            calendarDate, calendarDateText, poNumber, shippingMethod;
    private Button cashBtn, checkBtn, creditBtn, submitBtn;
    private CheckBox quoteCheckBox;
    private EditText specialComments, comment1, comment2, comment3;
    private ListView paymentInfoListView;
    private MyCursorAdapter paymentInfoAdapter;
    private String currency;

    private DecimalFormat priceFormat, priceExtFormat, qtyFormat;

    private DatePickerDialog dialog;

    /**
     * The order total minus the amount already paid, recomputed by displayPaymentInfo and passed
     * in formatted form to each payment screen.
     */
    private double balanceAmt = 0;
    private double freightCharge;
    private String orderType = "";
    /**
     * The date chosen in the picker. onDateSet stores it as yyyyMMdd, and displayDatePicker leaves
     * it in the displayed "EE, MMMM dd, yyyy" form.
     */
    private String selectedFutureDate = "";
    private String selectedShipDate = "";

    private ArrayList<ShipVia> shipViaList = new ArrayList<ShipVia>();
    private ArrayList<String> deliveryDatesList = new ArrayList<String>();

    private Spinner deliveryDateSpinner;
    private ArrayAdapter deliveryDatesSpinnerAdapter;

    /**
     * The order number that will be shown on the confirmation page. It is set once the local save
     * succeeds and read when the SyncOrderHeader reply arrives.
     */
    private String thankYouPageOrderNo = "";

    /**
     * Becomes true after the order is saved locally, so that onDestroy writes an empty requested
     * date back to the reset cart header.
     */
    private Boolean isAfterSubmitOrder = false;

    private FirebaseHelper mFirebaseHelper;

    // Callback used for the date picker dialog
    private DatePickerDialog.OnDateSetListener onDateSetHandeler = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Month arrives zero-based, so it gets +1 and is padded to two digits. For example
            // month 0 and day 5 give the suffix "0105" after the year.
            selectedFutureDate = year + String.format("%02d", month + 1) + String.format("%02d", day);
            String formatted = S2kUtility.convertDateWithFormat(selectedFutureDate,
                    "yyyyMMdd", "EE, MMMM dd, yyyy");
            // The date is shown underlined, the same way as the shipping method when it can be
            // tapped.
            calendarDate.setText(Html.fromHtml("<u>" + formatted + "</u>"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_review);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extraParameters = getIntent().getExtras();
        // The caller passes the freight charge and JSON lists of ship-via options and delivery
        // dates as extras.
        freightCharge = extraParameters.getDouble("freightCharge", 0);

        // The default "{}" is a JSON object, not a list. If the text can't be read as a list, the
        // catch falls back to an empty list, which makes the screen use the calendar date instead
        // of the spinner.
        String listJson = extraParameters.getString("shipViaList", "{}");
        Gson gson = new Gson();
        try {
            shipViaList = gson.fromJson(listJson, new TypeToken<ArrayList<ShipVia>>() {
            }.getType());
        } catch (JsonSyntaxException x) {
            shipViaList = new ArrayList<ShipVia>();
        }

        String datesListJson = extraParameters.getString("deliveryDatesList", "{}");
        try {
            deliveryDatesList = gson.fromJson(datesListJson, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (JsonSyntaxException x) {
            deliveryDatesList = new ArrayList<String>();
        }

        myPre = new MyPreferences(this);
        account = myPre.getAccount();

        priceFormat = myPre.getPriceFormat();
        priceExtFormat = myPre.getPriceExtFormat();
        qtyFormat = myPre.getQtyFormat();
        currency = myPre.getCurrency();

        // The helpers have to be open before the cart header is read on the next line, and before
        // any display method runs.
        openDatabase();

        // The open cart header is keyed by company, customer, ship-to and the logged-in user id.
        shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(),
                account.getCustomer(), account.getShipto(), myPre.getUserId());

        // viewSetup binds every view that the display calls below write to. displaySummaryInfo
        // runs before displayPaymentInfo because the balance due is derived from summaryInfo.
        viewSetup();

        displaySummaryInfo();
        displayShippingAddrInfo();
        displayBillingAddrInfo();
        displayShippingInfo();
        displayPaymentInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSoftKeyboard();
        // Registered in onResume and unregistered in onPause, so replies that arrive while the
        // screen is paused never reach this receiver. RECEIVER_NOT_EXPORTED limits it to
        // broadcasts from this app.
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        ContextCompat.registerReceiver(this, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReceiver);
    }

    @Override
    protected void onDestroy() {
        // Whatever the user typed is written back to the cart header when leaving, so it reappears
        // on the next visit. After a submit the fields have been cleared, so blanks and an empty
        // date are stored.
        String selectedDate = "";
        if (!isAfterSubmitOrder){
            if (!deliveryDatesList.isEmpty()) {
                selectedDate = S2kUtility.convertDateWithFormat(deliveryDateSpinner.getSelectedItem().toString(),
                        "EE, MMMM dd, yyyy", "yyyyMMdd");
            } else {
                selectedDate = S2kUtility.convertDateWithFormat(calendarDate.getText().toString(),
                        "EE, MMMM dd, yyyy", "yyyyMMdd");
            }
        }
        myShoppingCartHeaderDb.updatePoNumberAndEmail(poNumber.getText().toString(), email.getText().toString(), selectedDate,
                specialComments.getText().toString(), comment1.getText().toString(), comment2.getText().toString(),
                comment3.getText().toString(), shoppingCartHeader);
        // changeCursor(null) closes the adapter's current cursor. This has to happen before
        // closeDatabase shuts the helpers it came from.
        if (paymentInfoAdapter != null) paymentInfoAdapter.changeCursor(null);
        closeDatabase();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // "S2kShoppingCart" is the cart key of the open cart's deposits. Leaving with the
                // Up button is refused once any amount has been paid against it, so the user has
                // to finish the order.
                if (myDepositDb.getPaidAmount(account.getCompany(),
                        account.getCustomer(), account.getShipto(), "S2kShoppingCart") == 0) {
                    this.finish();
                } else {
                    S2kUtility.getErrorAlert(this, "Please finish your order after making deposit!");
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Each helper is created on the base context and opened here, and closeDatabase releases them
     * in onDestroy.
     */
    private void openDatabase() {
        myAccountDb = new AccountDb(this.getBaseContext());
        myAccountDb.open();
        myShoppingCartHeaderDb = new ShoppingCartHeaderDb(this.getBaseContext());
        myShoppingCartHeaderDb.open();
        myOrderHeaderDb = new OrderHeaderDb(this.getBaseContext());
        myOrderHeaderDb.open();
        myOrderDetailDb = new OrderDetailDb(this.getBaseContext());
        myOrderDetailDb.open();
        myMultiStateTaxDb = new MultiStateTaxDb(this.getBaseContext());
        myMultiStateTaxDb.open();
        myProductTaxDb = new ProductTaxDb(this.getBaseContext());
        myProductTaxDb.open();
        myDepositDb = new DepositDb(this.getBaseContext());
        myDepositDb.open();
    }

    private void closeDatabase() {
        // The null checks let closeDatabase run even when openDatabase did not get through every
        // helper.
        if (myAccountDb != null) {
            myAccountDb.close();
        }

        if (myShoppingCartHeaderDb != null) {
            myShoppingCartHeaderDb.close();
        }

        if (myOrderHeaderDb != null) {
            myOrderHeaderDb.close();
        }

        if (myOrderDetailDb != null) {
            myOrderDetailDb.close();
        }

        if (myMultiStateTaxDb != null) {
            myMultiStateTaxDb.close();
        }

        if (myProductTaxDb != null) {
            myProductTaxDb.close();
        }

        if (myDepositDb != null) {
            myDepositDb.close();
        }
    }

    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void viewSetup() {
        summaryView = (ConstraintLayout) findViewById(R.id.summaryView);
        shippingAddrView = (ConstraintLayout) findViewById(R.id.shippingAddrView);
        billingAddrView = (ConstraintLayout) findViewById(R.id.billingAddrView);
        shippingInfoView = (ConstraintLayout) findViewById(R.id.shippingInfoView);
        paymentView = (ConstraintLayout) findViewById(R.id.paymentView);

        quoteCheckBox = (CheckBox) findViewById(R.id.quoteCheckBox);
        quoteCheckBox.setOnCheckedChangeListener(this);

        shipToName = (TextView) findViewById(R.id.shipToName);
        subTotal = (TextView) findViewById(R.id.subTotal);
        handling = (TextView) findViewById(R.id.handling);
        discount = (TextView) findViewById(R.id.discount);
        discountPct = (TextView) findViewById(R.id.discountPct);
        misc = (TextView) findViewById(R.id.misc);
        tax = (TextView) findViewById(R.id.tax);
        orderTotal = (TextView) findViewById(R.id.orderTotal);

        accountId = (TextView) findViewById(R.id.accountId);
        sName = (TextView) findViewById(R.id.sName);
        sAddr1 = (TextView) findViewById(R.id.sAddr1);
        sAddr2 = (TextView) findViewById(R.id.sAddr2);
        sAddr3 = (TextView) findViewById(R.id.sAddr3);

        bName = (TextView) findViewById(R.id.bName);
        bAddr1 = (TextView) findViewById(R.id.bAddr1);
        bAddr2 = (TextView) findViewById(R.id.bAddr2);
        bAddr3 = (TextView) findViewById(R.id.bAddr3);

        specialComments = (EditText) findViewById(R.id.specialComments);
        comment1 = (EditText) findViewById(R.id.comment1);
        comment2 = (EditText) findViewById(R.id.comment2);
        comment3 = (EditText) findViewById(R.id.comment3);

        calendarDateText = (TextView) findViewById(R.id.reqShipDateText);
        calendarDate = (TextView) findViewById(R.id.reqShipDate);
        deliveryDateSpinner = (Spinner) findViewById(R.id.dateSpinner);
        deliveryDateSpinner.setOnItemSelectedListener(this);
        // With server-supplied delivery dates the spinner replaces the tappable date text. Both
        // views stay in the layout because INVISIBLE keeps their space.
        if (!deliveryDatesList.isEmpty()) {
            calendarDate.setVisibility(View.INVISIBLE);
            deliveryDateSpinner.setVisibility(View.VISIBLE);
        } else {
            calendarDate.setVisibility(View.VISIBLE);
            deliveryDateSpinner.setVisibility(View.INVISIBLE);
        }

        poNumber = (TextView) findViewById(R.id.poNumber);
        email = (TextView) findViewById(R.id.email);
        shippingMethod = (TextView) findViewById(R.id.shippingMethod);
        // A pomn value of "Y" means the account requires a PO number. The same test is used in
        // isAllInputValid to block submission.
        if(account.getPomn().trim().equals("Y")){
            poNumber.setHint("Required");
        }else{
            poNumber.setHint("");
        }

        terms = (TextView) findViewById(R.id.terms);
        balanceDue = (TextView) findViewById(R.id.balanceDue);

        cashBtn = (Button) findViewById(R.id.cash);
        checkBtn = (Button) findViewById(R.id.check);
        creditBtn = (Button) findViewById(R.id.credit);
        paymentInfoListView = (ListView) findViewById(R.id.paymentInfoList);

        submitBtn = (Button) findViewById(R.id.submit);

        // Tapping a deposit row offers to void it unless its void status is already "Y" (voided)
        // or "D" (declined). After voiding, displayPaymentInfo recomputes the paid amount and the
        // balance and rebuilds the list.
        paymentInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Cursor cursor = (Cursor) paymentInfoListView.getItemAtPosition(position);
                final Deposit deposit = myDepositDb.getDepositFromCursor(cursor);
                if (!deposit.getVoidStatus().equalsIgnoreCase("Y") && !deposit.getVoidStatus().equalsIgnoreCase("D")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderReviewActivity.this);
                    builder.setMessage("Do you want to void this $" + priceExtFormat.format(deposit.getTenderAmt()) + " payment?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    myDepositDb.voidPayment(deposit.getRowId());
                                    displayPaymentInfo();
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
    }

    private void displaySummaryInfo() {
        // Totals come from the cart's detail lines and the tax tables through S2kUtility, and the
        // result is kept in summaryInfo for the balance and the order header.
        summaryInfo = S2kUtility.getSummaryInfo(myPre, myOrderDetailDb, myProductTaxDb,
                myMultiStateTaxDb, shoppingCartHeader, false);

        subTotal.setText(priceExtFormat.format(summaryInfo.getSubTotal()));
        // Freight and handling share one field, shown as "freight/handling".
        handling.setText(priceExtFormat.format(summaryInfo.getFreight()) + "/" +
                priceExtFormat.format(summaryInfo.getHandCharges()));
        discount.setText(priceExtFormat.format(summaryInfo.getDiscount()));

        if (summaryInfo.getDiscountPct() != 0) {
            // The discount percentage is stored as a fraction. For example 0.125 × 100 is shown as
            // "(12.5%)", and a zero discount leaves the label empty.
            discountPct.setText("(" + String.format("%.1f", summaryInfo.getDiscountPct() * 100) + "%)");
        } else {
            discountPct.setText("");
        }

        misc.setText(priceExtFormat.format(summaryInfo.getMiscCharges()));
        tax.setText(priceExtFormat.format(summaryInfo.getTax()));
        orderTotal.setText(currency + priceExtFormat.format(summaryInfo.getOrderTotal()));
    }

    private void displayShippingAddrInfo() {
        // Users of type "O" ship to the configured store, so the store's account and address are
        // shown. Everyone else sees the account's ship-to address.
        if (myPre.getUserType().equalsIgnoreCase("O")) {
            StoreInfo storeInfo = myPre.getStoreInfo();
            accountId.setText(storeInfo.getStoreAccount());
            shipToName.setText(storeInfo.getName());
            sName.setText(storeInfo.getName());
            sAddr1.setText(storeInfo.getAddress1());
            sAddr2.setText(storeInfo.getAddress2());
            sAddr3.setText(storeInfo.getCity() + " " +
                    storeInfo.getState() + " " +
                    storeInfo.getZip() + " " +
                    storeInfo.getCountry());
        } else {
            // A non-empty ship-to is appended to the customer, for example customer C100 with
            // ship-to 01 shows "C100-01".
            if (!account.getShipto().isEmpty()) {
                accountId.setText(account.getCustomer() + "-" + account.getShipto());
            } else {
                accountId.setText(account.getCustomer());
            }
            shipToName.setText(account.getSname());
            sName.setText(account.getSname());
            sAddr1.setText(account.getSaddress1());
            sAddr2.setText(account.getSaddress2());
            sAddr3.setText(account.getScity() + " " +
                    account.getSstate() + " " +
                    account.getSzip() + " " +
                    account.getScountry());
        }
    }

    private void displayBillingAddrInfo() {
        // With a ship-to, the account's customer address is shown as the bill-to address. Without
        // one, billing is the same address, and the three address rows are set to GONE so they
        // take no space.
        if (!account.getShipto().isEmpty()) {
            bName.setText(account.getCname());
            bAddr1.setText(account.getCaddress1());
            bAddr2.setText(account.getCaddress2());
            bAddr3.setText(account.getCcity() + " " +
                    account.getCstate() + " " +
                    account.getCzip() + " " +
                    account.getCcountry());
            bAddr1.setVisibility(View.VISIBLE);
            bAddr2.setVisibility(View.VISIBLE);
            bAddr3.setVisibility(View.VISIBLE);
        } else {
            bName.setText("Same as shipping address");
            bAddr1.setText("");
            bAddr2.setText("");
            bAddr3.setText("");
            bAddr1.setVisibility(View.GONE);
            bAddr2.setVisibility(View.GONE);
            bAddr3.setVisibility(View.GONE);
        }
    }

    private void displayShippingInfo() {
        // A non-empty server date list switches the date row to the spinner. Otherwise the
        // calendar date is initialised from the saved or current date.
        if (!deliveryDatesList.isEmpty()) {
            calendarDateText.setText("Delivery Dates ");
            displayDateListSpinner();
        } else {
            calendarDateText.setText("Req Ship Date ");
            displayDatePicker();
        }

        String shipViaDesc = getShipViaDesc(shoppingCartHeader.getShipVia());
        // The description is underlined only when the app preference allows changing the ship-via,
        // which matches the check in checkBtnClick that opens the shipping method screen.
        if(myPre.getAppPreference().getAllowShipViaChange()){
            shippingMethod.setText(Html.fromHtml("<u>" + shipViaDesc + "</u>"));
        }else{
            shippingMethod.setText(shipViaDesc);
        }
        // The text fields are refilled from the cart header, which onDestroy and the
        // shipping-method click write back to.
        poNumber.setText(shoppingCartHeader.getPoNumber());

        email.setText(shoppingCartHeader.getContactEmail());
        specialComments.setText(shoppingCartHeader.getSpecialNote());
        comment1.setText(shoppingCartHeader.getComment());
        comment2.setText(shoppingCartHeader.getComment2());
        comment3.setText(shoppingCartHeader.getComment3());
    }

    /**
     * This is a linear search of the list passed in by the caller. The first matching code wins,
     * and an unknown code gives an empty description.
     */
    private String getShipViaDesc(String shipViaCode) {
        String desc = "";
        for (int i = 0; i < shipViaList.size(); i++) {
            if (shipViaList.get(i).getCode().equals(shipViaCode)) {
                desc = shipViaList.get(i).getDesc();
                break;
            }
        }
        return desc;
    }

    private void displayPaymentInfo() {
        terms.setText(account.getTermsDesc());
        // The paid amount is taken from the deposits still keyed to the open cart. For example, a
        // total of 100.00 with 40.00 paid leaves 60.00 due.
        double paidAmt = myDepositDb.getPaidAmount(account.getCompany(),
                account.getCustomer(), account.getShipto(), "S2kShoppingCart");

        balanceAmt = summaryInfo.getOrderTotal() - paidAmt;
        balanceDue.setText(currency + priceExtFormat.format(balanceAmt));

        depositList = myDepositDb.getDepositList(account.getCompany(),
                account.getCustomer(), account.getShipto(), "S2kShoppingCart");

        // A cart with payments cannot become a quote. Unchecking the box fires onCheckedChanged
        // when it was checked, which restores the order label and the payment controls.
        if (paidAmt != 0) {
            quoteCheckBox.setChecked(false);
            quoteCheckBox.setEnabled(false);
        } else {
            quoteCheckBox.setEnabled(true);
        }

        // The detail view follows the checkbox state as it stands after the update above.
        displayPaymentInfoDetail(quoteCheckBox.isChecked());
    }


    private void displayPaymentInfoDetail(boolean isQuote) {
        // Users of type "C" never see the quote checkbox, and further down they get only the
        // credit button.
        if (myPre.getUserType().equals("C")) {
            quoteCheckBox.setVisibility(View.INVISIBLE);
        }

        // Quotes, and apps where the preference turns off payment collection, hide every payment
        // control and the deposit list.
        if (isQuote || !myPre.getAppPreference().getCollectOrderPayments()) {
            cashBtn.setVisibility(View.GONE);
            checkBtn.setVisibility(View.GONE);
            creditBtn.setVisibility(View.GONE);
            paymentInfoListView.setVisibility(View.GONE);
        } else {
            if (myPre.getUserType().equals("C")) {
                cashBtn.setVisibility(View.GONE);
                checkBtn.setVisibility(View.GONE);
            } else {
                cashBtn.setVisibility(View.VISIBLE);
                checkBtn.setVisibility(View.VISIBLE);
            }

            creditBtn.setVisibility(View.VISIBLE);
            paymentInfoListView.setVisibility(View.VISIBLE);
            displayDepositList();

            // While a card payment that has not been declined exists, the credit button is
            // disabled, so no second card can be entered from this screen.
            Deposit deposit = myDepositDb.getNonDeclinedCreditCardPayment(account.getCompany(),
                    account.getCustomer(), account.getShipto());
            if (deposit == null) {
                creditBtn.setEnabled(true);
            } else {
                creditBtn.setEnabled(false);
            }
        }
    }

    private void displayDepositList() {
        // The cursor lists the open cart's deposits. The from and to mapping binds tenderAmt to
        // paymentAmount, but MyCursorAdapter.getView rewrites that text anyway.
        Cursor depositCursor = myDepositDb.getDepositCursor(account.getCompany(),
                account.getCustomer(), account.getShipto(), "S2kShoppingCart");
        if (depositCursor != null) {
            String[] from = new String[]{"tenderAmt"};
            int[] to = new int[]{R.id.paymentAmount};
            // A fresh adapter is built on every refresh, and the previous one's cursor is closed.
            if (paymentInfoAdapter != null) paymentInfoAdapter.changeCursor(null);
            paymentInfoAdapter = new MyCursorAdapter(this,
                    R.layout.deposit_row, depositCursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            paymentInfoListView.setAdapter(paymentInfoAdapter);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching between quote and order changes the submit label and shows or hides the
        // payment controls, without touching the deposits.
        switch (buttonView.getId()) {
            case R.id.quoteCheckBox:
                if (isChecked) {
                    submitBtn.setText("Place Your Quote");
                } else {
                    submitBtn.setText("Place Your Order");
                }
                displayPaymentInfoDetail(isChecked);
                break;

        }

    }

    /**
     * Dispatches clicks by view id. The payment cases are ignored while waitForResponse is set.
     */
    public void checkBtnClick(View v) {
        switch (v.getId()) {
            case R.id.reqShipDate:
                if (!deliveryDatesList.isEmpty()) {
                    displayDateListSpinner();
                } else {
                    displayDatePicker();
                    // displayDatePicker has just set year, month and day, so the dialog opens on
                    // the shown or current date.
                    dialog = new DatePickerDialog(this, onDateSetHandeler, year, month, day);
                    dialog.getDatePicker().setCalendarViewShown(false);
                    // The minimum is one second before now, so today can still be picked while
                    // earlier days are blocked.
                    dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "", dialog);
                    dialog.show();
                }
                break;
            case R.id.shippingMethod:
                if(myPre.getAppPreference().getAllowShipViaChange()){
                    String selectedDate = "";
                    if(!deliveryDatesList.isEmpty()){
                        selectedDate = S2kUtility.convertDateWithFormat(deliveryDateSpinner.getSelectedItem().toString(),
                                "EE, MMMM dd, yyyy", "yyyyMMdd");
                    }else{
                        selectedDate = S2kUtility.convertDateWithFormat(calendarDate.getText().toString(),
                                "EE, MMMM dd, yyyy", "yyyyMMdd");
                    }

                    // The typed fields and the current date are saved to the cart header before
                    // the shipping method screen opens. On return, onActivityResult reloads that
                    // header and redraws from it.
                    myShoppingCartHeaderDb.updatePoNumberAndEmail(poNumber.getText().toString(), email.getText().toString(), selectedDate,
                            specialComments.getText().toString(), comment1.getText().toString(), comment2.getText().toString(),
                            comment3.getText().toString(), shoppingCartHeader);
                    gotoShippingMethodActivity();
                }
                break;
            case R.id.credit:
                if (!waitForResponse) {
                    displayCreditCardPayment();
                }
                break;
            case R.id.cash:
                if (!waitForResponse) {
                    displayCashPayment();
                }
                break;
            case R.id.check:
                if (!waitForResponse) {
                    displayCheckPayment();
                }
                break;
            case R.id.submit:
                // Submission needs valid input and an explicit confirmation. Confirming calls
                // placeOrderAction, which starts the web-service chain.
                if (isAllInputValid()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Order will be submitted for processing. You cannot update the order after this, please confirm?")
                            .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    placeOrderAction();
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
        }
    }


    private void displayDatePicker() {
        if (orderType.equalsIgnoreCase("Q")) {
            calendarDateText.setText("Cancel Date");
        } else {
            calendarDateText.setText("Req Ship Date");
        }

        calendarDate.setVisibility(View.VISIBLE);
        calendarDateText.setVisibility(View.VISIBLE);

        // With no date chosen yet, the picker starts from today. Otherwise the stored display text
        // is parsed back to yyyyMMdd and split into its fields.
        if (selectedFutureDate.isEmpty()) {
            Calendar cal = Calendar.getInstance();
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
        } else {
            selectedFutureDate = S2kUtility.convertDateWithFormat(selectedFutureDate,
                    "EE, MMMM dd, yyyy", "yyyyMMdd");
            year = Integer.parseInt(selectedFutureDate.substring(0, 4));
            month = Integer.parseInt(selectedFutureDate.substring(4, 6));
            day = Integer.parseInt(selectedFutureDate.substring(6, 8));
            // The month in the string is 1-based, while Calendar and DatePickerDialog count from
            // 0.
            month = month - 1;
        }

        // The three fields are put back together as yyyyMMdd, for example month index 2 and day 9
        // become "...0309".
        selectedFutureDate = year + String.format("%02d", month + 1) + String.format("%02d", day);

        if(deliveryDatesList.isEmpty()){
            // With no saved requested date, the computed date is shown and kept in display form in
            // selectedFutureDate.
            if(shoppingCartHeader.getRequestedShipDate().isEmpty()){
                String dateFormated = S2kUtility.convertDateWithFormat(selectedFutureDate,
                        "yyyyMMdd", "EE, MMMM dd, yyyy");
                calendarDate.setText(Html.fromHtml("<u>" + dateFormated + "</u>"));
                selectedFutureDate = calendarDate.getText().toString();
            }else{
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                String formattedDate = df.format(c.getTime());
                String reqShipDate = S2kUtility.convertDateWithFormat(shoppingCartHeader.getRequestedShipDate(),
                        "yyyyMMdd", "EE, MMMM dd, yyyy");
                // Both sides yyyyMMdd: a saved date after today is kept, otherwise today shows.
                if(formattedDate.compareTo(shoppingCartHeader.getRequestedShipDate()) < 0){
                    calendarDate.setText(Html.fromHtml("<u>" + reqShipDate + "</u>"));
                    selectedFutureDate = calendarDate.getText().toString();
                }else{
                    formattedDate = S2kUtility.convertDateWithFormat(formattedDate, "yyyyMMdd", "EE, MMMM dd, yyyy");
                    calendarDate.setText(Html.fromHtml("<u>" + formattedDate + "</u>"));
                    selectedFutureDate = calendarDate.getText().toString();
                }
            }
        }
    }

    private void displayDateListSpinner() {

        ArrayList<String> tempList = new ArrayList<>();
        // Server dates arrive as MMddyyyy and are shown as "EE, MMMM dd, yyyy". That is also the
        // form onDestroy and the submit code convert back to yyyyMMdd.
        for (int i = 0; i < deliveryDatesList.size(); i++) {
            String dateFormated = S2kUtility.convertDateWithFormat(deliveryDatesList.get(i),
                    "MMddyyyy", "EE, MMMM dd, yyyy");
            tempList.add(dateFormated);
        }

        deliveryDatesSpinnerAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, tempList);
        deliveryDatesSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deliveryDateSpinner.setAdapter(deliveryDatesSpinnerAdapter);

        String saveDate = S2kUtility.convertDateWithFormat(shoppingCartHeader.getRequestedShipDate(),
                "yyyyMMdd", "EE, MMMM dd, yyyy");

        // A saved date that appears in the list is preselected. A saved date that is not in the
        // list, or no saved date at all, selects the first entry.
        if (shoppingCartHeader.getRequestedShipDate().isEmpty()) {
            deliveryDateSpinner.setSelection(0);

        } else {
            int pos = 0;
            if (tempList.contains(saveDate)) {
                pos = tempList.indexOf(saveDate);
            }
            deliveryDateSpinner.setSelection(pos);
        }

        selectedShipDate = deliveryDateSpinner.getSelectedItem().toString();

    }

    private boolean isAllInputValid() {
        // Only the PO rule is checked. A PO of just spaces counts as empty because it is trimmed
        // first.
        if(account.getPomn().trim().equals("Y")){
            if (poNumber.getText().toString().trim().isEmpty()) {
                S2kUtility.getErrorAlert(this, "PO number is required");
                return false;
            }
        }
        return true;
    }

    private void placeOrderAction() {
        // A pending card payment has to be authorized first. The receiver asks for the order
        // number only after an approval, and without a card payment the order number is requested
        // directly.
        if (myDepositDb.hasNonDeclinedCreditCardPayment(account.getCompany(),
                account.getCustomer(), account.getShipto())) {
            Deposit deposit = myDepositDb.getNonDeclinedCreditCardPayment(account.getCompany(),
                    account.getCustomer(), account.getShipto());
            sendCreditCardAuthorizationRequest(deposit);
        } else {
            sendGetOrderNumberRequest();
        }
    }

    private void sendCreditCardAuthorizationRequest(Deposit deposit) {
        // MyWebService runs the request as a service, and its reply arrives as a broadcast of type
        // "CreditCardAuthorization".
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "CreditCardAuthorization");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company", account.getCompany());
        intent.putExtra("customerId", account.getCustomer());
        intent.putExtra("name", account.getCname());
        intent.putExtra("address", account.getCaddress1());
        intent.putExtra("zip", account.getCzip());
        // Deposits flagged for open A/R send "s" as the sale flag, and all others send an empty
        // string.
        intent.putExtra("sale", (deposit.isForOpenAR()) ? "s" : "");
        intent.putExtra("paymentType", deposit.getCardType());
        intent.putExtra("cardNumber", deposit.getCardNumber());
        intent.putExtra("expiryDate", deposit.getExpDate());
        intent.putExtra("cvv2", deposit.getCvv());
        intent.putExtra("swipeData", "");
        // The amount is sent with two decimals, e.g. 12.5 becomes "12.50", in every locale.
        intent.putExtra("amount", String.format(Locale.US, "%.2f", deposit.getTenderAmt()));
        intent.putExtra("cartId", deposit.getRefNumber());
        startService(intent);
        waitForResponse = true;
        showProgressBar("Credit card authorization in progress...");
    }

    private void sendGetOrderNumberRequest() {
        // Only company and session are needed. The reply's nextOrder value becomes the order
        // number that is stored locally.
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "GetNextCustomerOrder");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company", account.getCompany());
        startService(intent);
        waitForResponse = true;
        showProgressBar("Please wait while we submit your order ...");
    }

    private void showProgressBar(String message) {
        // The dialog is created on first use and reused afterwards, and it is dismissed at the
        // start of every receiver reply.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "Please Wait", message, true);
        } else {
            progressDialog.show();
        }
    }

    private void dismissProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Receives every web-service reply for this screen and drives the submit chain:
     * CreditCardAuthorization, then GetNextCustomerOrder, then the local save, then SyncOrders,
     * then SyncOrderHeader, then the confirmation page. Each reply first clears waitForResponse
     * and hides the progress dialog, so a JSON parse error leaves the screen idle; only an
     * authorization reply that cannot be read shows a server error.
     */
    public class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The requestType extra matches the type the request was started with, and selects the
            // branch below.
            String requestType = intent.getStringExtra("requestType");
            String result = intent.getStringExtra("response");
            Gson gson = new Gson();
            waitForResponse = false;
            dismissProgressBar();
            if (requestType.trim().equalsIgnoreCase("CreditCardAuthorization")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Deposit deposit = myDepositDb.getNonDeclinedCreditCardPayment(account.getCompany(),
                            account.getCustomer(), account.getShipto());
                    // A successful reply without "message" means the card was approved. The stored
                    // card details are then cleaned and an order number is requested. A reply with
                    // a message declines the deposit and the payment section is redrawn so a new
                    // card can be entered; a failed request (no success) changes nothing.
                    if (jsonObject.isNull("message") && jsonObject.optBoolean("success")) {
                        myDepositDb.cleanAcceptedCreditCardInfo(deposit.getRowId());
                        sendGetOrderNumberRequest();
                    } else {
                        String message = jsonObject.getString("message");
                        myDepositDb.declinePayment(deposit.getRowId());
                        displayPaymentInfo();
                        S2kUtility.getErrorAlert(OrderReviewActivity.this, message);
                    }
                } catch (JSONException ex) {
                    S2kUtility.getErrorAlert(OrderReviewActivity.this, "Server error, please try again later");
                    ex.printStackTrace();
                }
            } else if (requestType.equalsIgnoreCase("GetNextCustomerOrder")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply with success false just ends the chain here, and the progress dialog
                    // has already been dismissed.
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        if (!jsonObject.isNull("nextOrder")) {
                            // The server's next order number starts the local save through
                            // orderHeaderSubmitWithOrderNo, which may first ask for a signature.
                            String s2kOrderNo = jsonObject.getString("nextOrder");
                            orderHeaderSubmitWithOrderNo(s2kOrderNo);
                        } else {
                            S2kUtility.getErrorAlert(OrderReviewActivity.this,
                                        "Can not submit order now, please contact customer service");
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else if (requestType.equalsIgnoreCase("SyncOrders")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // After the orders are synced, the unsynced cart headers are sent. Their
                        // reply comes back as SyncOrderHeader, and the progress dialog is shown
                        // again because it was dismissed above.
                        S2kUtility.sendUnSyncedShoppingCartHeader(OrderReviewActivity.this, "NEW");
                        showProgressBar("Please wait while we submit your order ...");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else if (requestType.equalsIgnoreCase("SyncOrderHeader")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // The last step of the chain opens the confirmation page with the order
                        // number saved by submitOrderHeaderToDb.
                        gotoOrderConfirm(thankYouPageOrderNo);
                    }
                }  catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void orderHeaderSubmitWithOrderNo(String s2kOrderNo) {
        // The header is built from the account and the current totals, then filled with the server
        // order number, the cart header's freight, handling, ship-via, terms and location, and the
        // user's typed fields.
        orderHeader = S2kUtility.prepareOrderHeader(this, account, summaryInfo, null);

        orderHeader.setS2kOrderNo(s2kOrderNo);

        Log.v(LOG_TAG, "order header set s2korder " + s2kOrderNo);
        orderHeader.setUserId(myPre.getUserId());
        orderHeader.setS2kReferenceId(shoppingCartHeader.getS2kReferenceId());
        orderHeader.setFreight(shoppingCartHeader.getFreightAmt());
        orderHeader.setHandCharges(shoppingCartHeader.getHandlingAmt());
        orderHeader.setShipVia(shoppingCartHeader.getShipVia());
        orderHeader.setTerms(shoppingCartHeader.getTerms());
        orderHeader.setLocation(shoppingCartHeader.getLocation());

        orderHeader.setPoNumber(poNumber.getText().toString().trim());
        orderHeader.setContactName("");
        orderHeader.setSpecialNote(specialComments.getText().toString());
        // The comment fields shift by one: comment1 goes to comments, comment2 to comment1 and
        // comment3 to comment2.
        orderHeader.setComments(comment1.getText().toString());
        orderHeader.setComment1(comment2.getText().toString());
        orderHeader.setComment2(comment3.getText().toString());
        orderHeader.setSignature("");
        orderHeader.setContactEmail(email.getText().toString().trim());
        // A checked quote box saves the header with type "Q", and otherwise it is saved as an
        // order of type "O".
        if (quoteCheckBox.isChecked()) {
            orderHeader.setOrderType("Q");
        } else {
            orderHeader.setOrderType("O");
        }
        orderHeader.setInvoiceNumber("");
        orderHeader.setStoreCode(myPre.getStoreInfo().getStore());
        orderHeader.setOvrrideShipTo("");
        orderHeader.setoBillToPhone("");
        orderHeader.setTaxId("");

        // The date is read again from whichever date control is visible and stored as yyyyMMdd.
        String selectedDate = "";
        if (!deliveryDatesList.isEmpty()) {
            selectedDate = S2kUtility.convertDateWithFormat(deliveryDateSpinner.getSelectedItem().toString(),
                    "EE, MMMM dd, yyyy", "yyyyMMdd");
        } else {
            selectedDate = S2kUtility.convertDateWithFormat(calendarDate.getText().toString(),
                    "EE, MMMM dd, yyyy", "yyyyMMdd");
        }
        Log.v("selectedShipDate", selectedDate);
        orderHeader.setRequestedShipDate(selectedDate);

        // Orders need a signature when the preference asks for it. The signature screen's result
        // resumes the save in onActivityResult, and quotes skip it.
        if (myPre.getAppPreference().getOrderEntrySignature() && !quoteCheckBox.isChecked()) {
            gotoSignature();
        } else {
            submitOrderHeaderToDb();
        }
    }

    private void submitOrderHeaderToDb() {
        // A timestamp in yyyyMMdd.HH:mm:ss.SSSZ form becomes the new cart id, and it replaces
        // "S2kShoppingCart" on the detail and deposit rows.
        String cartId = S2kUtility.generateTimeWithInputFormat("yyyyMMdd.HH:mm:ss.SSSZ");

        // Only the detail re-keying result decides whether the sync below starts. The deposit
        // update's result is not checked.
        boolean success = myOrderDetailDb.updateCartId(account.getCompany(),
                account.getCustomer(), account.getShipto(), "S2kShoppingCart", cartId);
        myDepositDb.updateCart(account.getCompany(), account.getCustomer(),
                account.getShipto(), cartId);

        // Once the header is saved, the screen fields are cleared and the cart header is reset.
        // isAfterSubmitOrder makes onDestroy store blanks instead of the old values.
        myOrderHeaderDb.submitOrder(orderHeader, quoteCheckBox.isChecked(), cartId);
        poNumber.setText("");
        email.setText("");
        isAfterSubmitOrder = true;
        comment3.setText("");
        comment2.setText("");
        comment1.setText("");
        specialComments.setText("");
        myShoppingCartHeaderDb.resetShoppingCartHeader(shoppingCartHeader);

        if (myPre.getAllowEcommerceDataTracking() && orderHeader.getOrderType() == "O") {
            mFirebaseHelper = new FirebaseHelper();
            mFirebaseHelper.ecommerce_checkout(myOrderDetailDb.getOrderDetailsWithCartId(orderHeader.getCompany(),
                    orderHeader.getCustomer(), orderHeader.getShipto(), cartId), orderHeader, getApplicationContext());
        }

        // Any discount changed for this order is put back to the account's original discount, both
        // in preferences and in the account table.
        resetDiscountPct();
        // After a successful re-keying, the order number is kept for the confirmation page and
        // SyncOrders is sent. Its reply continues the chain in the receiver.
        if (success) {
            thankYouPageOrderNo = orderHeader.getS2kOrderNo();
            Log.v(LOG_TAG, "order no is " + thankYouPageOrderNo);
            S2kUtility.sendSyncOrders(this);

            showProgressBar("Please wait while we submit your order ...");
        }
    }

    private void resetDiscountPct() {
        // The preference copy and the database row are both updated so the next cart starts from
        // the original discount.
        account.setOrdDiscount(account.getOrginOrdDiscount());
        myPre.setAccount(account);
        myAccountDb.updateDiscountPct(account);
    }

    private void displayCashPayment() {
        // The balance is passed as formatted text. A RESULT_OK from the payment screen makes
        // onActivityResult redraw the payments.
        Intent intent = new Intent(this, CashPaymentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("balance", priceExtFormat.format(balanceAmt));
        intent.putExtras(bundle);
        startActivityForResult(intent, CASH_PAYMENT);
    }

    private void displayCheckPayment() {
        Intent intent = new Intent(this, CheckPaymentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("balance", priceExtFormat.format(balanceAmt));
        bundle.putString("paymentType", "Check");
        intent.putExtras(bundle);
        startActivityForResult(intent, CHECK_PAYMENT);
    }

    private void displayCreditCardPayment() {
        Intent intent = new Intent(this, CreditCardPaymentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("balance", priceExtFormat.format(balanceAmt));
        intent.putExtras(bundle);
        startActivityForResult(intent, CREDIT_PAYMENT);
    }

    /**
     * The signature comes back as the signatureData extra, and onActivityResult then finishes the
     * save.
     */
    private void gotoSignature() {
        Intent intent = new Intent(this, SignatureCapture.class);
        startActivityForResult(intent, SIGNATURE_CAPTURE);
    }

    private void gotoOrderConfirm(String orderNo) {
        Log.v(LOG_TAG, "gotoOrderConfirm ORDER NO IS " + thankYouPageOrderNo);
        Intent intent = new Intent(this, OrderConfirmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("orderNo", orderNo);
        intent.putExtras(bundle);
        // When the confirmation screen returns RESULT_OK, this screen finishes and passes on its
        // resendSyncAccount flag.
        startActivityForResult(intent, ORDER_CONFIRM);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoShippingMethodActivity() {
        Intent intent = new Intent(this, ShippingMethodActivity.class);
        startActivityForResult(intent, SHIPPING_METHOD);
    }

    private void sendToAnalytics(String orderCartId) {
        // The work runs on a background thread. Any exception there is only printed, so it never
        // interrupts the order flow.
        final String cartId = new String(orderCartId);
        new Thread(new Runnable() {
            public void run() {
                try {
                    final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OrderReviewActivity.this);
                    final Bundle paramsSet = new Bundle();
                    // The transaction id is the user id and the cart id joined by "/". Every item
                    // event carries it as its origin.
                    String transaction_id = myPre.getUserId() + "/" + cartId;
                    String origin = account.getCompany() + "/" + account.getCustomer() + "/" + account.getShipto();
                    paramsSet.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transaction_id);
                    paramsSet.putString("origin", origin);
                    paramsSet.putDouble(FirebaseAnalytics.Param.VALUE, summaryInfo.getOrderTotal());
                    paramsSet.putDouble(FirebaseAnalytics.Param.TAX, summaryInfo.getTax());
                    paramsSet.putDouble(FirebaseAnalytics.Param.SHIPPING, summaryInfo.getFreight());
                    paramsSet.putString(FirebaseAnalytics.Param.CURRENCY, "USD");

                    mFirebaseAnalytics.logEvent("ecommerce_purchase", paramsSet);

                    ArrayList<OrderDetail> orderDetails = myOrderDetailDb.getOrderDetailsWithCartId(account.getCompany(),
                            account.getCustomer(), account.getShipto(), cartId);
                    for (int i = 0; i < orderDetails.size(); i++) {
                        OrderDetail orderDetail = orderDetails.get(i);
                        // The same Bundle is cleared and refilled for each detail line, and each
                        // line logs its own add-to-cart event.
                        paramsSet.clear();
                        paramsSet.putString("origin", transaction_id);
                        paramsSet.putString(FirebaseAnalytics.Param.ITEM_ID, orderDetail.getItemNumber());
                        paramsSet.putString(FirebaseAnalytics.Param.ITEM_NAME, orderDetail.getDesc1() + " " + orderDetail.getDesc2());
                        paramsSet.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, orderDetail.getDepartment());
                        // An override price takes the place of the list price when its flag is
                        // set. The value is quantity times price, for example 3 × 2.50 = 7.50.
                        double price = (orderDetail.getOverridePriceFlag()) ? orderDetail.getOverridePrice() : orderDetail.getPrice();
                        paramsSet.putDouble(FirebaseAnalytics.Param.PRICE, price);
                        paramsSet.putDouble(FirebaseAnalytics.Param.VALUE, orderDetail.getQuantity() * price);
                        paramsSet.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                        paramsSet.putDouble(FirebaseAnalytics.Param.QUANTITY, orderDetail.getQuantity());

                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, paramsSet);
                    }
                    Log.v(LOG_TAG, "cart " + cartId + " sent to firebase");
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        String signatureData;
        // A captured signature is attached to the pending orderHeader and the local save goes on.
        // If the user cancels, nothing is saved and the screen stays as it is.
        if (requestCode == SIGNATURE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                signatureData = intent.getExtras().getString("signatureData");
                orderHeader.setSignature(signatureData);
                submitOrderHeaderToDb();
            }
        } else if (requestCode == CASH_PAYMENT || requestCode == CHECK_PAYMENT || requestCode == CREDIT_PAYMENT) {
            if (resultCode == RESULT_OK) {
                displayPaymentInfo();
            }
        } else if (requestCode == ORDER_CONFIRM) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = intent.getExtras();
                // The confirmation screen reports whether account data should be synced again, and
                // that flag is handed back to this screen's caller.
                boolean toSyncData = bundle.getBoolean("resendSyncAccount", false);
                finishActivity(toSyncData);
            }
        } else if (requestCode == SHIPPING_METHOD) {
            if (resultCode == RESULT_OK) {
                // The shipping method screen changed the stored header, so it is reloaded. The
                // summary and the balance due are recomputed afterwards because freight and
                // handling come from the header.
                shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(),
                        account.getCustomer(), account.getShipto(), myPre.getUserId());
                displayShippingInfo();
                displaySummaryInfo();
                displayPaymentInfo();
            }
        }
    }

    private void finishActivity(boolean toSyncData) {
        // The caller receives RESULT_OK together with the resendSyncAccount flag, and this screen
        // closes.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("resendSyncAccount", toSyncData);
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives the action bar no menu items, while Up
        // navigation still works.
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Builds each deposit row from the cursor row at its position: a masked card or account
     * suffix, a status icon, colours and the formatted amount.
     */
    private class MyCursorAdapter extends SimpleCursorAdapter {

        public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            Cursor cursor = (Cursor) paymentInfoListView.getItemAtPosition(position);
            ImageView imageView = (ImageView) view.findViewById(R.id.statusIcon);
            TextView typeView = (TextView) view.findViewById(R.id.paymentType);
            TextView amtView = (TextView) view.findViewById(R.id.paymentAmount);

            Deposit deposit = myDepositDb.getDepositFromCursor(cursor);

            // Only the last four characters are shown after "***". For example "12345678" shows
            // "***5678", and shorter values are shown whole.
            typeView.setText("Pay by " + deposit.getPaymentType() + " " + "***" +
                    (deposit.getLast4Digits().length() >= 4 ?
                            deposit.getLast4Digits().substring(deposit.getLast4Digits().length() - 4) : deposit.getLast4Digits()));
            imageView.setImageDrawable(null);
            String voidStatus = deposit.getVoidStatus();
            // Voided deposits are shown in dark gray and declined ones in red, both with the void
            // icon. Active ones get the edit icon and a green amount, and they are the only rows
            // the click handler offers to void.
            if (voidStatus.equalsIgnoreCase("Y")) {
                S2kUtility.setDrawable(OrderReviewActivity.this, imageView, R.drawable.void_icon);
                typeView.setTextColor(getResources().getColor(R.color.colorDarkGray));
                amtView.setTextColor(getResources().getColor(R.color.colorDarkGray));
            } else if (voidStatus.equalsIgnoreCase("D")) {
                S2kUtility.setDrawable(OrderReviewActivity.this, imageView, R.drawable.void_icon);
                typeView.setTextColor(getResources().getColor(R.color.red));
                amtView.setTextColor(getResources().getColor(R.color.red));
            } else {
                S2kUtility.setDrawable(OrderReviewActivity.this, imageView, R.drawable.edit);
                typeView.setTextColor(Color.BLACK);
                amtView.setTextColor(getResources().getColor(R.color.darkGreen));
            }
            amtView.setText(currency + priceExtFormat.format(deposit.getTenderAmt()));

            // Even rows get a light tint and odd rows white, so neighbouring payments are easy to
            // tell apart.
            if (position % 2 == 0) {
                view.setBackgroundColor(Color.rgb(247, 248, 253));
            } else {
                view.setBackgroundColor(Color.rgb(255, 255, 255));
            }

            return view;

        }
    }

}
