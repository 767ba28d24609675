/*
 * Shows a stored order: its header arrives as JSON in the launching intent's "orderHeader" extra
 * and is parsed with Gson. The summary fields, the deposits recorded against the order and its
 * line items are then filled in from two local databases. A radio group switches between the
 * line-item layout and the summary scroll view, and the summary starts hidden. Both databases are
 * opened in onCreate before any display method reads them, and closed in onDestroy after the
 * deposit adapter lets go of its cursor. Currency and number formats are read once from
 * preferences and shared by both row adapters.
 */
package com.talrorel.mobilepos.Activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.talrorel.mobilepos.Object.Deposit;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.Object.OrderHeader;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.DepositDb;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.S2kUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Acts as its own radio group listener, so the two radio buttons choose which of the two layouts
 * is visible.
 */
public class MobileOrderHistoryDetailActivity extends BaseActivity implements
    RadioGroup.OnCheckedChangeListener{

    private static final String LOG_TAG = "HistoryDetailActivity";
    private static final int DEPOSIT_INFO = 1;

    private ConstraintLayout orderDetailLayout, paymentInfoView;
    private ScrollView orderSummaryLayout;
    private RadioGroup radioGroup;
    private RadioButton radioButton1, radioButton2;
    private TextView poNumber, contactPhone, contactEmail, shipDate,
            deposit, amtDue, paymentInfoText;

    private TextView subtotal, shippingHandlingCharge, discount, misc, tax,
            orderTotal, accountId, sname, saddr1, saddr2, saddr3, cname, caddr1,
            caddr2, caddr3, comment1, comment2, comment3, specialNotes;

    private ListView paymentInfoListView;
    /**
     * Stays null when nothing has been paid or the deposit query returns no cursor; onDestroy
     * checks for that.
     */
    private MyCursorAdapter paymentInfoAdapter;

    private ListView detailListView;
    private SearchView searchView;

    private MyPreferences myPre;
    /**
     * Every database query here uses this header's company, customer, ship-to and cart id as its
     * key.
     */
    private OrderHeader myOrderHeader;
    private OrderDetailDb orderDetailDb;
    private DepositDb myDepositDb;
    /**
     * priceFormat is used for unit prices, priceExtFormat for extended totals, deposits and amount
     * due, and qtyFormat for quantities.
     */
    private DecimalFormat priceFormat, priceExtFormat, qtyFormat;
    private String currency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_order_history_detail);

        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("History Detail");

        myPre = new MyPreferences(this);
        priceFormat = myPre.getPriceFormat();
        priceExtFormat = myPre.getPriceExtFormat();
        qtyFormat = myPre.getQtyFormat();
        currency = myPre.getCurrency();

        // Both calls must come before the display methods: those write into the views looked up
        // here and query both databases opened here.
        viewSetup();
        openDatabases();

        Bundle extras = getIntent().getExtras();
        String orderHeaderJson = extras.getString("orderHeader");
        Log.v(LOG_TAG, "orderHeaderJson = " + orderHeaderJson);

        // The header is parsed only when the extra holds non-blank text.
        if(!orderHeaderJson.trim().isEmpty()){
            Gson gson = new Gson();
            myOrderHeader = gson.fromJson(orderHeaderJson, OrderHeader.class);
        }

        displayOrderSummaryInfo();
        // The search view is still empty at this point, so the query text passed as a filter is
        // blank.
        displayOrderDetailList();
        // Only the line-item layout is left visible at start; onCheckedChanged toggles the two
        // layouts afterwards.
        orderSummaryLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // changeCursor(null) closes the adapter's deposit cursor before the database it came from
        // is closed below.
        if (paymentInfoAdapter != null) paymentInfoAdapter.changeCursor(null);
        closeDatabase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The action bar's Up button simply finishes this activity.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * The databases stay open for the activity's whole life, because the deposit adapter reads
     * from myDepositDb each time a row is drawn.
     */
    private void openDatabases() {
        myDepositDb = new DepositDb(this);
        myDepositDb.open();
        orderDetailDb = new OrderDetailDb(this);
        orderDetailDb.open();
    }

    private void closeDatabase() {
        // The null checks let closeDatabase run even if openDatabases never completed.
        if (myDepositDb != null) {
            myDepositDb.close();
        }
        if (orderDetailDb != null) {
            orderDetailDb.close();
        }
    }

    private void viewSetup() {
        radioGroup = findViewById(R.id.radioGroup);
        radioButton1 = findViewById(R.id.radioButton1);
        radioButton2 = findViewById(R.id.radioButton2);
        orderSummaryLayout = findViewById(R.id.orderSummaryLayout);
        orderDetailLayout = findViewById(R.id.orderDetailLayout);
        searchView = findViewById(R.id.searchView);
        detailListView = findViewById(R.id.detailList);

        poNumber = findViewById(R.id.poNumber);
        contactPhone = findViewById(R.id.contactPhone);
        contactEmail = findViewById(R.id.contactEmail);
        shipDate = findViewById(R.id.shipDate);
        deposit = findViewById(R.id.deposit);
        amtDue = findViewById(R.id.amtDue);
        paymentInfoText = findViewById(R.id.paymentInfoText);
        paymentInfoView = findViewById(R.id.paymentInfoView);
        paymentInfoListView = findViewById(R.id.depositList);

        subtotal = findViewById(R.id.subTotal);
        shippingHandlingCharge = findViewById(R.id.shippingHandling);
        discount = findViewById(R.id.discount);
        misc = findViewById(R.id.miscCharge);
        tax = findViewById(R.id.tax);
        orderTotal = findViewById(R.id.totalAmt);
        accountId = findViewById(R.id.accountId);

        sname = findViewById(R.id.sname);
        saddr1 = findViewById(R.id.saddr1);
        saddr2 = findViewById(R.id.saddr2);
        saddr3 = findViewById(R.id.saddr3);
        cname = findViewById(R.id.cname);
        caddr1 = findViewById(R.id.caddr1);
        caddr2 = findViewById(R.id.caddr2);
        caddr3 = findViewById(R.id.caddr3);

        comment1 = findViewById(R.id.comment1);
        comment2 = findViewById(R.id.comment2);
        comment3 = findViewById(R.id.comment3);
        specialNotes = findViewById(R.id.specialNotes);

        // Registered last, after every view it toggles has been looked up.
        radioGroup.setOnCheckedChangeListener(this);
    }

    private void displayOrderSummaryInfo() {

        Log.v(LOG_TAG, "po Number = " + myOrderHeader.getPoNumber());
        poNumber.setText(myOrderHeader.getPoNumber().trim());
        contactPhone.setText(myOrderHeader.getContactPhone().trim());
        contactEmail.setText(myOrderHeader.getContactEmail().trim());
        // The stored ship date is in compact year-month-day digits and is shown as weekday, full
        // month name, day and year.
        shipDate.setText(S2kUtility.convertDateWithFormat(myOrderHeader.getRequestedShipDate().trim(), "yyyyMMdd", "EEE, MMMM dd, yyyy"));

        // The paid amount is looked up by the same four-part order key used for the deposit list
        // and the line items.
        Double paidAmt = myDepositDb.getPaidAmount(myOrderHeader.getCompany(), myOrderHeader.getCustomer(), myOrderHeader.getShipto(), myOrderHeader.getCartId());
        deposit.setText(currency + priceExtFormat.format(paidAmt));

        // The payment section and its adapter appear only when something has been paid; a zero or
        // negative amount hides both, and no cursor is opened.
        if(paidAmt > 0.0) {
            paymentInfoText.setVisibility(View.VISIBLE);
            paymentInfoView.setVisibility(View.VISIBLE);
            displayDepositList();
        }else{
            paymentInfoText.setVisibility(View.GONE);
            paymentInfoView.setVisibility(View.GONE);
        }

        // The order total is stored as text and parsed here. For example, "100.00" minus 40.0
        // gives "$60.00". Text that is not a number throws NumberFormatException.
        Double remainingAmt = Double.valueOf(myOrderHeader.getOrderTotal()) - paidAmt;
        amtDue.setText(currency + priceExtFormat.format(remainingAmt));
        // The header totals are shown as their stored text, without the currency prefix or
        // priceExtFormat that the deposit and amount due get.
        subtotal.setText(myOrderHeader.getSubTotal());
        // Freight and handling share one field, joined with a slash, for example "10.00/2.50".
        shippingHandlingCharge.setText(myOrderHeader.getFreight() + "/" + myOrderHeader.getHandCharges());
        discount.setText(myOrderHeader.getDiscount());
        misc.setText(myOrderHeader.getMiscCharges());
        tax.setText(myOrderHeader.getTax());
        orderTotal.setText(myOrderHeader.getOrderTotal());
        accountId.setText(myOrderHeader.getShipto());
        sname.setText(myOrderHeader.getShiptoName());
        saddr1.setText(myOrderHeader.getShiptoAddress1().trim());
        saddr2.setText(myOrderHeader.getShiptoAddress2().trim());

        // City, state, zip and country are trimmed and joined with single spaces, so a blank part
        // leaves a double space.
        String address3 = myOrderHeader.getShiptoCity().trim() + " " + myOrderHeader.getShiptoState().trim() + " " + myOrderHeader.getShiptoZip().trim() + " " + myOrderHeader.getShiptoCountry().trim();
        saddr3.setText(address3);

        cname.setText(myOrderHeader.getoBillToName().trim());
        caddr1.setText(myOrderHeader.getoBillToAddr1().trim());
        caddr2.setText(myOrderHeader.getoBillToAddr2().trim());

        String caddress3 = myOrderHeader.getoBillToCity().trim() + " " + myOrderHeader.getoBillToState().trim() + " " + myOrderHeader.getoBillToZipcode().trim() + " " + myOrderHeader.getoBillToCountry().trim();
        caddr3.setText(caddress3);

        // The header's comment fields are offset by one: getComments fills comment1, getComment1
        // fills comment2 and getComment2 fills comment3.
        comment1.setText(myOrderHeader.getComments().trim());
        comment2.setText(myOrderHeader.getComment1().trim());
        comment3.setText(myOrderHeader.getComment2().trim());
        specialNotes.setText(myOrderHeader.getSpecialNote().trim());

    }

    private void displayDepositList(){
        // Uses the same company, customer, ship-to and cart key as getPaidAmount, so the listed
        // rows belong to the amount shown above.
        Cursor cursor = myDepositDb.getDepositCursor(myOrderHeader.getCompany(), myOrderHeader.getCustomer(), myOrderHeader.getShipto(), myOrderHeader.getCartId());

        if (cursor != null) {
            // Only tenderAmt is bound by column mapping; MyCursorAdapter.getView fills in the
            // other row views and rewrites the amount with formatting.
            String[] fromColumns = {"tenderAmt"};
            int[] toViews = {R.id.paymentAmount};
            // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for content
            // changes; a null cursor leaves the list without an adapter.
            paymentInfoAdapter = new MyCursorAdapter(this, R.layout.deposit_row, cursor, fromColumns, toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            paymentInfoListView.setAdapter(paymentInfoAdapter);

        }
    }

    private void displayOrderDetailList(){
        // Builds a fresh list and adapter on each call, filtered by the trimmed search text; it is
        // only called from onCreate.
        ArrayList<OrderDetail> orderDetailList = orderDetailDb.getOrderDetailList(myOrderHeader.getCompany(), myOrderHeader.getCustomer(), myOrderHeader.getShipto(), myOrderHeader.getCartId(), searchView.getQuery().toString().trim());
        MyArrayAdapter arrayAdapter = new MyArrayAdapter(this, R.layout.item_row, orderDetailList);
        detailListView.setAdapter(arrayAdapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id leaves both layouts as they are.
        if(checkedId == R.id.radioButton1) {
            orderDetailLayout.setVisibility(View.VISIBLE);
            orderSummaryLayout.setVisibility(View.GONE);
        }else if(checkedId == R.id.radioButton2) {
            orderDetailLayout.setVisibility(View.GONE);
            orderSummaryLayout.setVisibility(View.VISIBLE);
        }
    }

    public void checkButtonClick(View view) {
        switch (view.getId()) {

        }
    }


    /**
     * Draws order lines into item_row for display only; the row's pickup icon and quantity buttons
     * are hidden on every bind.
     */
    private class MyArrayAdapter extends ArrayAdapter<OrderDetail> {
        private ArrayList<OrderDetail> dataList;

        public MyArrayAdapter(Context context, int textViewResourceId, ArrayList<OrderDetail> objects) {
            super(context, textViewResourceId, objects);
            // Keeps the list it was given, and getView reads entries from it by position.
            dataList = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            // A row is inflated only when the ListView has no recycled view to reuse; attachToRoot
            // is false because the ListView adds the row itself.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_row, parent, false);
            }

            OrderDetail data = dataList.get(position);
            if (v != null) {

                ImageView itemImage = (ImageView) v.findViewById(R.id.itemImage);

                TextView desc1, desc2, price, itemNumber, qty, availQty, boQty, cartDesc;
                ImageView pickupIcon;
                ImageButton plusBtn, minusBtn;

                itemNumber = (TextView) v.findViewById(R.id.itemNumber);
                desc1 = (TextView) v.findViewById(R.id.desc1);
                desc2 = (TextView) v.findViewById(R.id.desc2);
                price = (TextView) v.findViewById(R.id.price);
                qty = (TextView) v.findViewById(R.id.qty);
                availQty = (TextView) v.findViewById(R.id.availQty);
                boQty = (TextView) v.findViewById(R.id.boQty);
                cartDesc = (TextView) v.findViewById(R.id.cartDesc);
                pickupIcon = (ImageView) v.findViewById(R.id.pickupIcon);

                plusBtn = (ImageButton) v.findViewById(R.id.plusBtn);
                minusBtn = (ImageButton) v.findViewById(R.id.minusBtn);

                itemNumber.setText(data.getItemNumber());
                desc1.setText(data.getDesc1().trim());
                desc2.setText(data.getDesc2().trim());

                double myPrice;
                // When the override flag is set, the override price replaces the list price for
                // both the unit price and the line total.
                if(data.getOverridePriceFlag()) {
                    myPrice = data.getOverridePrice();
                }else {
                    myPrice = data.getPrice();
                }

                // For example, currency "$", price 12.5 and unit "EA" show as "$12.50/EA" if
                // priceFormat has two decimals.
                price.setText(currency + priceFormat.format(myPrice) + "/" + data.getUom());

                // INVISIBLE keeps the back-order label's space in the layout, so rows line up
                // whether or not a back order exists; only an exact zero hides it.
                if (data.getBoQuantity().doubleValue() == 0.0) {
                    boQty.setVisibility(View.INVISIBLE);
                } else {
                    boQty.setVisibility(View.VISIBLE);
                }

                // The line total uses the shipped quantity, for example 12.50 × 4 = 50.00, shown
                // as "Total $50.00".
                double totalAmt = myPrice * data.getShipQuantity();
                cartDesc.setText("Total " + currency + priceExtFormat.format(totalAmt));

                qty.setText(qtyFormat.format(data.getShipQuantity()));
                boQty.setText("BO Qty " + qtyFormat.format(data.getBoQuantity()));
                // The availability text and color both come from S2kUtility; the text also depends
                // on the display-inventory preference.
                availQty.setText(S2kUtility.getAvailQtyText(data.getAvailability().doubleValue(), myPre.getDisplayInventory(), qtyFormat));
                availQty.setTextColor(S2kUtility.getAvailQtyTextColor(MobileOrderHistoryDetailActivity.this, data.getAvailability().doubleValue()));

                // These are hidden on every bind, because recycled rows come from the same layout
                // that shows them.
                pickupIcon.setVisibility(View.INVISIBLE);
                plusBtn.setVisibility(View.INVISIBLE);
                minusBtn.setVisibility(View.INVISIBLE);
            }

            // Alternating backgrounds give even positions a pale blue-gray and odd positions
            // white; the color is set on every bind because a recycled row keeps its old one.
            if (position % 2 == 0) {
                v.setBackgroundColor(Color.rgb(247, 248, 253));
            } else {
                v.setBackgroundColor(Color.rgb(255, 255, 255));
            }

            return v;
        }
    }


    /**
     * Draws deposit rows from the deposit cursor, adding a payment label, a status icon and colors
     * on top of the column binding.
     */
    private class MyCursorAdapter extends SimpleCursorAdapter {

        public MyCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
            super(context, layout, cursor, from, to, flags);
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            // The base class binds tenderAmt as raw text; that text is replaced with the formatted
            // amount further down.
            View v = super.getView(position, convertView, parent);
            // For a cursor adapter, the item at a position is the shared cursor moved to that row,
            // which getDepositFromCursor then reads.
            Cursor currentCursor = (Cursor) paymentInfoListView.getItemAtPosition(position);
            ImageView statusIcon;
            TextView paymentType, paymentAmount;

            statusIcon = (ImageView) v.findViewById(R.id.statusIcon);
            paymentType = (TextView) v.findViewById(R.id.paymentType);
            paymentAmount = (TextView) v.findViewById(R.id.paymentAmount);


            Deposit deposit = myDepositDb.getDepositFromCursor(currentCursor);

            String last4Digits = deposit.getLast4Digits();
            // Only the last four characters are kept, so "123456789" becomes "6789"; shorter
            // values are shown whole.
            if(last4Digits.length() >= 4){
                last4Digits = last4Digits.substring(last4Digits.length() - 4) ;
            }

            // The label reads "Pay by", then the payment type, then "***" and the kept digits.
            String tmpPaymentType = "Pay by " + deposit.getPaymentType() + " ***" + last4Digits;
            paymentType.setText(tmpPaymentType);


            // The icon is cleared before the status branches so a recycled row never keeps a
            // drawable from an earlier bind.
            statusIcon.setImageDrawable(null);
            String voidFlag = deposit.getVoidStatus();

            // Status "Y" shows the void icon in dark gray, and "D" shows the void icon in red,
            // either letter case matching; any other value shows the edit icon with black type and
            // a green amount.
            if(voidFlag.equalsIgnoreCase("Y")){
                S2kUtility.setDrawable(MobileOrderHistoryDetailActivity.this, statusIcon, R.drawable.void_icon );
                paymentType.setTextColor(getResources().getColor(R.color.colorDarkGray));
                paymentAmount.setTextColor(getResources().getColor(R.color.colorDarkGray));

            }else if(voidFlag.equalsIgnoreCase("D")){
                S2kUtility.setDrawable(MobileOrderHistoryDetailActivity.this, statusIcon, R.drawable.void_icon);
                paymentType.setTextColor(getResources().getColor(R.color.red));
                paymentAmount.setTextColor(getResources().getColor(R.color.red));

            }else{
                S2kUtility.setDrawable(MobileOrderHistoryDetailActivity.this, statusIcon, R.drawable.edit);
                paymentType.setTextColor(Color.BLACK);
                paymentAmount.setTextColor(getResources().getColor(R.color.darkGreen));

            }

            // Setting the text after the color branches leaves every row with its amount formatted
            // as currency.
            paymentAmount.setText(currency + priceExtFormat.format(deposit.getTenderAmt()));

            // Uses the same alternating row backgrounds as the line-item list.
            if (position % 2 == 0) {
                v.setBackgroundColor(Color.rgb(247, 248, 253));
            } else {
                v.setBackgroundColor(Color.rgb(255, 255, 255));
            }

            return v;
        }

    }
}
