/*
 * Shows the cart lines for the current account's company, customer and ship-to, loaded from the
 * local order-detail database into a RecyclerView with a totals summary. The user can change
 * quantities, reset the cart, re-sort it, edit the discount and check out. Checkout is a chain of
 * background service requests whose replies come back as broadcasts to MyRequestReceiver, where
 * each handled reply starts the next step. The steps run in order: per-line pricing and a detail
 * sync when unsynced lines exist, then shipping options, header sync, cart reprice and finally the
 * order review screen. The waitForResponse flag stops the checkout item from starting a second
 * chain while a request is outstanding. The receiver is registered only between onResume and
 * onPause, while the database helpers stay open from onCreate to onDestroy.
 */
package com.talrorel.mobilepos.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.Object.PromoInfo;
import com.talrorel.mobilepos.Object.ShipVia;
import com.talrorel.mobilepos.Object.ShoppingCartHeader;
import com.talrorel.mobilepos.Object.SummaryInfo;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.AccountDb;
import com.talrorel.mobilepos.Utility.InvalidItemDb;
import com.talrorel.mobilepos.Utility.MultiStateTaxDb;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.ProductTaxDb;
import com.talrorel.mobilepos.Utility.S2kUtility;
import com.talrorel.mobilepos.Utility.ShoppingCartHeaderDb;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the row-click listener for the cart adapter, handling image, plus, minus and row taps in
 * onItemClick. It is also the listener for the sort popup, handled in onMenuItemClick.
 */
public class ShoppingCartActivity extends BaseActivity implements
        OrderDetailRecyclerViewAdapter.CustomItemClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Number formats read from preferences in onCreate. qtyFormat renders the line count and
     * ship/backorder units, and priceExtFormat renders the summary money amounts.
     */
    private DecimalFormat qtyFormat;
    private DecimalFormat priceFormat;
    private DecimalFormat priceExtFormat;

    private static final String LOG_TAG = "ShoppingCartActivity";
    /**
     * Request codes for startActivityForResult. onActivityResult acts only on STOCK_ALERT,
     * PRODUCT_DETAIL, EDIT_DISCOUNT and ORDER_REVIEW, so results for the other codes are dropped.
     */
    private static final int STOCK_ALERT = 1;
    private static final int ORDER_REVIEW = 2;
    private static final int ITEM_IMAGE = 3;
    private static final int PRODUCT_DETAIL = 4;
    private static final int INVALID_ITEMS = 5;
    private static final int EDIT_DISCOUNT = 6;

    /**
     * Non-cancelable wait dialog created by sendCartRepriceRequest and dismissed when the
     * CartReprice reply arrives.
     */
    private AlertDialog dialog;
    private String currency;
    /**
     * Loaded from preferences in onCreate, and its company, customer and ship-to key every
     * database query. It is reloaded from preferences after the discount editor returns OK.
     */
    private Account account;

    private MyRequestReceiver myReceiver;
    /**
     * Broadcast action the receiver filters on, read from a string resource on each onResume.
     */
    private String PROCESS_RESPONSE = "";
    /**
     * Set to true each time a service request is started and cleared by the receiver. While it is
     * true, the checkout menu item does nothing.
     */
    private boolean waitForResponse = false;

    private MyPreferences myPre;
    private AccountDb myAccountDb;
    private OrderDetailDb myOrderDetailDb;
    private ShoppingCartHeaderDb myShoppingCartHeaderDb;
    private MultiStateTaxDb myMultiStateTaxDb;
    private ProductTaxDb myProductTaxDb;
    private InvalidItemDb myInvalidItemDb;

    private View summaryView;
    private RecyclerView shoppingListView;
    private Button resetCartBtn;
    private OrderDetailRecyclerViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Filled in place (clear, add, set, remove) and followed by an adapter notify call. The
     * instance is handed to the adapter once in viewSetup and is never reassigned.
     */
    private ArrayList<OrderDetail> orderDetailList = new ArrayList<>();
    /**
     * shipViaList, deliveryDatesList and matchedShipVia are filled from the GetShippingOptions
     * reply and handed to the order review screen. matchedShipVia starts as an empty ShipVia until
     * a reply picks one.
     */
    private ArrayList<ShipVia> shipViaList = new ArrayList<>();
    private ArrayList<String> deliveryDatesList = new ArrayList<>();
    private ShipVia matchedShipVia = new ShipVia();


    /**
     * Number of GetProductPricing replies still due from the last syncPrice call. Each reply
     * decrements it, and reaching zero ends the pricing phase.
     */
    private int unsyncedCount = 0;
    private TextView filter;

    private TextView totalUnits;
    private TextView subTotal;
    private TextView discount;
    private TextView misc;
    private TextView shipUnits;
    private TextView shipUnitsText;
    private TextView discountText;
    /**
     * filterBy is the title shown in the filter view, and filterCode is the sort key passed to
     * getShoppingList. onMenuItemClick always changes the two together, and the defaults are the
     * "latest first" pair.
     */
    private String filterBy = "Latest at the top";
    private String filterCode = "lasttoFirst";

    /**
     * Sets up preferences, account, formats, databases and views once. Data is not loaded here,
     * because onResume loads it, so the cart is also reloaded each time the user returns from a
     * child screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        myPre = new MyPreferences(this);
        account = myPre.getAccount();

        priceFormat = myPre.getPriceFormat();
        priceExtFormat = myPre.getPriceExtFormat();
        qtyFormat = myPre.getQtyFormat();
        currency = myPre.getCurrency();

        // Databases open before viewSetup, and both run before onResume, which queries the
        // databases and writes to the views.
        openDatabase();
        viewSetup();

    }

    /**
     * Registers the reply receiver and reloads summary and cart. The cart is reloaded with
     * needSyncPrice true, which flags every line for repricing on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        IntentFilter myFilter = new IntentFilter(PROCESS_RESPONSE);
        myFilter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        // RECEIVER_NOT_EXPORTED means other apps cannot deliver this broadcast to the receiver. A
        // new receiver instance is created on each resume to pair with the unregister in onPause.
        ContextCompat.registerReceiver(this, myReceiver, myFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The summary runs first, so totalUnits briefly shows the old list size.
        // displayShoppingCart then sets it again from the freshly loaded list.
        displaySummaryInfo();
        displayShoppingCart(true);
    }

    /**
     * Unregisters the receiver registered in onResume. Service replies that arrive while the
     * activity is paused are not handled here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shopping_cart, menu);
        return true;
    }

    /**
     * Home closes the screen. Checkout first needs a network connection, then is ignored while a
     * reply is pending or the displayed cart is empty. Otherwise it either prices the unsynced
     * lines after a notice, or goes straight to the shipping-options request.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            finish();
            return true;
        }
        if (id == R.id.checkOut) {
            if (!S2kUtility.isNetworkAvailable(this)) {
                S2kUtility.getErrorAlert(this, "Please check your internet connection");
                return true;
            }

            if (!waitForResponse) {
                if (orderDetailList.size() > 0) {
                    // Unsynced lines are queried from the database for the account, not taken from
                    // the displayed list.
                    final List<OrderDetail> unSyncedOrderDetails  = myOrderDetailDb.getUnsyncedOrderDetails(account.getCompany(), account.getCustomer(), account.getShipto());
                    Log.v(LOG_TAG, "pw000 unSyncedOrderDetails size = " + unSyncedOrderDetails.size());
                    if (unSyncedOrderDetails.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("");
                        builder.setMessage("Please wait while we try to sync the items that were added to the shopping cart offline")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // syncPrice starts only when the user presses OK.
                                        // Dismissing the dialog another way leaves checkout
                                        // unstarted and waitForResponse unchanged.
                                        syncPrice(unSyncedOrderDetails);
                                    }
                                });
                        builder.create().show();
                    } else {

                        // With nothing unsynced, the pricing and detail-sync steps are skipped and
                        // the chain starts at shipping options.
                        sendGetShippingOptionRequest();

                    }

                }
            }
        }

        // Checkout also falls through to the superclass result instead of returning true itself.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the database helpers before the superclass teardown, matching openDatabase in
     * onCreate.
     */
    @Override
    protected void onDestroy(){
        closeDatabase();
        super.onDestroy();
    }

    /**
     * Creates and opens the six database helpers on the base context. Each is opened once per
     * activity instance and closed in closeDatabase.
     */
    private void openDatabase(){
        myAccountDb = new AccountDb(getBaseContext());
        myAccountDb.open();
        myOrderDetailDb = new OrderDetailDb(getBaseContext());
        myOrderDetailDb.open();
        myShoppingCartHeaderDb = new ShoppingCartHeaderDb(getBaseContext());
        myShoppingCartHeaderDb.open();
        myMultiStateTaxDb = new MultiStateTaxDb(getBaseContext());
        myMultiStateTaxDb.open();
        myProductTaxDb = new ProductTaxDb(getBaseContext());
        myProductTaxDb.open();
        myInvalidItemDb = new InvalidItemDb(getBaseContext());
        myInvalidItemDb.open();
    }

    /**
     * Each helper is null-checked, so a destroy that happens before openDatabase assigned a helper
     * skips it instead of throwing.
     */
    private void closeDatabase(){
        if (myAccountDb != null) myAccountDb.close();
        if (myOrderDetailDb != null) myOrderDetailDb.close();
        if (myShoppingCartHeaderDb != null) myShoppingCartHeaderDb.close();
        if (myMultiStateTaxDb != null) myMultiStateTaxDb.close();
        if (myProductTaxDb != null) myProductTaxDb.close();
        if (myInvalidItemDb != null) myInvalidItemDb.close();
    }

    /**
     * Binds the summary views and the RecyclerView, then attaches an adapter that shares
     * orderDetailList and reports row clicks to this activity.
     */
    private void viewSetup(){
        summaryView = findViewById(R.id.summaryView);
        resetCartBtn = (Button) findViewById(R.id.resetBtn);

        totalUnits = (TextView) findViewById(R.id.totalUnits);
        shipUnitsText = (TextView) findViewById(R.id.shipQtyText);
        shipUnits = (TextView) findViewById(R.id.shipQty);
        subTotal = (TextView) findViewById(R.id.subTotal);
        discountText = (TextView) findViewById(R.id.discountText);
        discount = (TextView) findViewById(R.id.discount);
        filter = (TextView) findViewById(R.id.filter);
        misc = (TextView) findViewById(R.id.misc);

        shoppingListView = (RecyclerView) findViewById(R.id.shoppingList);

        shoppingListView.setHasFixedSize(true);
        shoppingListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        shoppingListView.setLayoutManager(mLayoutManager);

        // Registering this activity as the click listener routes the item image, plus, minus and
        // row taps to onItemClick.
        mAdapter = new OrderDetailRecyclerViewAdapter(this);
        mAdapter.setOrderDetails(orderDetailList);
        mAdapter.setCustomItemClickListener(this);
        shoppingListView.setAdapter(mAdapter);


    }

    /**
     * Loads the cart header for the account and logged-in user, and gets computed totals from
     * S2kUtility.getSummaryInfo. It then fills the summary views. The discount label is underlined
     * and light blue only when a discount override is allowed, which matches checkBtnClick opening
     * the editor only in that case.
     */
    private void displaySummaryInfo(){
        ShoppingCartHeader shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(
                account.getCompany(), account.getCustomer(), account.getShipto(), myPre.getUserId());

        SummaryInfo summaryInfo = S2kUtility.getSummaryInfo(myPre, myOrderDetailDb, myProductTaxDb,
                myMultiStateTaxDb, shoppingCartHeader,false);

        subTotal.setText(priceExtFormat.format(summaryInfo.getSubTotal()));
        // The discount is a fraction shown as a percent with one decimal. For example, 0.125 × 100
        // = 12.5 gives "Discount 12.5%".
        discountText.setText(Html.fromHtml("<u>Discount " + String.format("%.1f", summaryInfo.getDiscountPct()* 100) + "%</u>"));
        discount.setText(priceExtFormat.format(summaryInfo.getDiscount()));
        misc.setText(priceExtFormat.format(summaryInfo.getMiscCharges()));
        totalUnits.setText(qtyFormat.format(orderDetailList.size()));
        // Shows ship and backorder units as "ship/backorder"; for example, 10 shipped and 2
        // backordered reads "10/2" in qtyFormat.
        shipUnits.setText(qtyFormat.format(summaryInfo.getShipUnit()) + "/" +
                qtyFormat.format(summaryInfo.getBackOrdUnit()));
        filter.setTextColor(ContextCompat.getColor(this, R.color.lightBlue));
        filter.setText(Html.fromHtml("<u> " + filterBy + " </u>"));

        if (myPre.isAllowDiscountOverride()) {
            discountText.setTextColor(ContextCompat.getColor(this, R.color.lightBlue));
            discountText.setText(Html.fromHtml("<u>Discount " + String.format("%.1f", summaryInfo.getDiscountPct()* 100) + "%</u>"));
        } else {
            discountText.setTextColor(ContextCompat.getColor(this, R.color.colorDarkGray));
            discountText.setText(Html.fromHtml("Discount " + String.format("%.1f", summaryInfo.getDiscountPct()* 100) + "%"));
        }

        // INVISIBLE rather than GONE keeps the layout space when backorders are not shown.
        if (myPre.getAppPreference().getDisplayBackorder()) {
            shipUnitsText.setVisibility(View.VISIBLE);
            shipUnits.setVisibility(View.VISIBLE);
        } else {
            shipUnitsText.setVisibility(View.INVISIBLE);
            shipUnits.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Reloads the account's lines from the database, sorted by the current filterCode, into the
     * shared list and refreshes the whole adapter. needSyncPrice true marks every loaded line for
     * repricing; only onResume passes true.
     */
    private void displayShoppingCart(boolean needSyncPrice) {
        account.setSortByTimeStamp(true);
        List<OrderDetail> items = myOrderDetailDb.getShoppingList(account.getCompany(), account.getCustomer(), account.getShipto(), filterCode);
        filter.setText(Html.fromHtml("<u> " + filterBy + " </u>"));
        Log.v(LOG_TAG, "orderDetailList size = " + orderDetailList);
        // The list is cleared and refilled rather than replaced, so the adapter keeps working on
        // the same instance.
        orderDetailList.clear();
        for(OrderDetail orderDetail : items){
            if (needSyncPrice) {
                orderDetail.setNeedSyncPrice(true);
            }
            orderDetailList.add(orderDetail);
            Log.v(LOG_TAG, "orderDetail " + orderDetail.getItemNumber() + "/ " + orderDetail.getSyncStatus());
        }

        // totalUnits counts cart lines, not the sum of their quantities; for example, 3 lines of 5
        // each show 3.
        totalUnits.setText(qtyFormat.format(orderDetailList.size()));
        Log.v(LOG_TAG, "itemInfoList size = " + orderDetailList.size());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches on the id of the tapped child view, with position indexing into orderDetailList.
     * The plus and minus cases write the change to the database, read the line back and put that
     * stored copy into the list before redrawing the row and summary.
     */
    @Override
    public void onItemClick(View view, int position) {
        int id = view.getId();
        switch (id) {
            case R.id.itemImage: {
                gotoItemImageActivty(orderDetailList.get(position));
                break;
            }
            case R.id.plusBtn: {
                OrderDetail orderDetail = orderDetailList.get(position);
                // Pending unsynced details are pushed before this line's change, as also happens
                // in the minus case.
                S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                // Passes addQty 1.00. When adding one would exceed what the user type may order,
                // the stock alert screen handles the change and returns the docId and position to
                // onActivityResult.
                if (S2kUtility.willExceedAvailQty(myPre.getUserType(), orderDetail.getQuantity(), orderDetail.getAvailability(), 1.00)) {
                    gotoStockAlertActivity(orderDetail, 1.00, position);
                } else {
                    S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), orderDetail, 1.00);
                    Log.v(LOG_TAG, "pw000 resolved qty / avail " + orderDetail.getQuantity() + "/" + orderDetail.getAvailability());
                    OrderDetail updatedOrderDetail;
                    // An empty docId means the line has never been stored. addToCart inserts it
                    // and returns the new id; otherwise the existing row is updated.
                    if (orderDetail.getDocid().isEmpty()) {
                        String newDocId = myOrderDetailDb.addToCart(orderDetail);
                        Log.v(LOG_TAG, "added orderDetail with docid " + newDocId);
                        updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(newDocId);
                    } else {
                        myOrderDetailDb.updateCart(orderDetail, myPre.getCurrentOnlineStatus());
                        updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(orderDetail.getDocid());
                    }

                    // If the stored line cannot be read back, the list and summary are left as
                    // they were.
                    if (updatedOrderDetail != null) {
                        // A line with a non-overridden price and a nonzero quantity is flagged for
                        // repricing. Otherwise the change is pushed to the server right away.
                        if (!updatedOrderDetail.getOverridePriceFlag() && updatedOrderDetail.getQuantity() != 0) {
                            updatedOrderDetail.setNeedSyncPrice(true);
                        } else {
                            S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                        }
                        orderDetailList.set(position, updatedOrderDetail);
                        mAdapter.notifyItemChanged(position);
                        displaySummaryInfo();
                    }

                }

                break;
            }
            // Decreases the quantity by one through resolveQtyChange. A line the database then
            // returns null for, or marks with status "D", is removed from the list.
            case R.id.minusBtn: {
                Log.v(LOG_TAG, "pw000 minus position " + position + " clicked");
                OrderDetail orderDetail = orderDetailList.get(position);
                S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                // A zero quantity stops here, after the unsynced push above has already been sent.
                if (orderDetail.getQuantity() == 0) return;
                Log.v(LOG_TAG, "pw000 qty / shipqty / boqty " + orderDetail.getQuantity() + "/" + orderDetail.getShipQuantity() + "/" + orderDetail.getBoQuantity());
                S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), orderDetail, -1.00);
                Log.v(LOG_TAG, "pw000 qty / shipqty / boqty " + orderDetail.getQuantity() + "/" + orderDetail.getShipQuantity() + "/" + orderDetail.getBoQuantity());
                myOrderDetailDb.updateCart(orderDetail, myPre.getCurrentOnlineStatus());

                OrderDetail updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(orderDetail.getDocid());
                Log.v(LOG_TAG, "pw000 updatedOrderDetail " + updatedOrderDetail);
                if (updatedOrderDetail != null && !updatedOrderDetail.getStatus().equalsIgnoreCase("D")) {
                    Log.v(LOG_TAG, "minus to " + orderDetail.getQuantity() + " docid " + updatedOrderDetail.getDocid());
                    if (!updatedOrderDetail.getOverridePriceFlag() && updatedOrderDetail.getQuantity() != 0) {
                        updatedOrderDetail.setNeedSyncPrice(true);
                    } else {
                        S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                    }
                    orderDetailList.set(position, updatedOrderDetail);
                    mAdapter.notifyItemChanged(position);
                } else {
                    // Removing a row shifts later positions, so the whole adapter is refreshed
                    // instead of one item.
                    orderDetailList.remove(position);
                    mAdapter.notifyDataSetChanged();
                    S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                }
                displaySummaryInfo();

                break;
            }
            // A line carrying an error shows that error's description instead of opening the
            // product detail screen.
            case R.id.itemRow: {
                Log.v(LOG_TAG, "position " + position + " clicked");
                OrderDetail orderDetail = orderDetailList.get(position);
                if (orderDetail.getErrorMessage() != null){
                    S2kUtility.getErrorAlert(this, orderDetail.getErrorMessage().getDescription());
                } else {
                    gotoProductDetailActivity(orderDetail, position);
                }
                break;
            }
        }
    }

    /**
     * Handles taps on the reset button, the filter label and the discount label, dispatched by
     * view id.
     */
    public void checkBtnClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.resetBtn: {
                // Unsynced details are pushed before the empty check, so this happens even when
                // the cart is already empty or the user answers No.
                sendSyncOrderDetailRequest();
                if (orderDetailList.size() == 0) {
                    S2kUtility.getErrorAlert(this, "Cart is already empty!");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Are you sure to reset shopping cart?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            emptyShoppingCart();
                        }
                    });
                    builder.setNegativeButton("No", null);
                    builder.create().show();
                }
                break;
            }
            case R.id.filter:{
                displayPopupWindow(view);
                break;
            }
            // The tap is ignored unless discount override is allowed.
            case R.id.discountText: {
                if (myPre.isAllowDiscountOverride()) gotoEditDiscount();
                break;
            }
        }

    }

    /**
     * Opens the sort menu anchored on the tapped view; the choice comes back to onMenuItemClick.
     */
    private void displayPopupWindow(View view){
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.cart_sort_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    /**
     * Empties the account's cart in the database. On success it clears the stored tax amount,
     * restores the original discount, sends the header with "RESET", pushes details and redraws.
     * On failure only an alert is shown.
     */
    private void emptyShoppingCart(){
        boolean success = myOrderDetailDb.emptyShoppingCart(account.getCompany(), account.getCustomer(), account.getShipto());
        if (success) {
            myPre.setTaxAmount("");
            resetDiscountPct();
            S2kUtility.sendUnSyncedShoppingCartHeader(this, "RESET");
            sendSyncOrderDetailRequest();
            displaySummaryInfo();
            // Passes false because there are no loaded lines left to flag for repricing.
            displayShoppingCart(false);
        } else {
            S2kUtility.getErrorAlert(this, "Failed to reset shopping cart!");
        }
    }

    /**
     * Restores the order discount to the account's original value and writes it to three places:
     * preferences, the account table and the cart header. This keeps later summaries and the
     * discount editor in step.
     */
    private void resetDiscountPct(){
        account.setOrdDiscount(account.getOrginOrdDiscount());
        myPre.setAccount(account);
        myAccountDb.updateDiscountPct(account);
        ShoppingCartHeader shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(
                account.getCompany(), account.getCustomer(), account.getShipto(), myPre.getUserId());
        myShoppingCartHeaderDb.updateDiscountPct(account.getOrginOrdDiscount(), shoppingCartHeader);
    }

    /**
     * Starts one GetProductPricing service request per line and sets unsyncedCount to the number
     * of lines first. The receiver can then tell when the last reply has arrived.
     */
    private void syncPrice( List<OrderDetail> orderDetails){
        unsyncedCount = orderDetails.size();
        for(OrderDetail orderDetail : orderDetails){
            Intent intent = new Intent(ShoppingCartActivity.this, MyWebService.class);
            intent.putExtra("requestType", "GetProductPricing");
            intent.putExtra("requestURL", myPre.getServiceUrl());
            intent.putExtra("sessionId", myPre.getSessionId());
            intent.putExtra("company", orderDetail.getCompany());
            intent.putExtra("customerId", orderDetail.getCustomer());
            intent.putExtra("shiptoId", orderDetail.getShipto());
            intent.putExtra("itemNumber", orderDetail.getItemNumber());
            intent.putExtra("desc1", orderDetail.getDesc1());
            intent.putExtra("desc2", orderDetail.getDesc2());
            intent.putExtra("location", orderDetail.getLocation());
            intent.putExtra("uom", orderDetail.getUom());
            intent.putExtra("quantity", String.valueOf(orderDetail.getQuantity()));
            intent.putExtra("validateSku", "");
            // docId travels with the request so the reply can be matched back to the stored line.
            intent.putExtra("docId", orderDetail.getDocid());
            startService(intent);
            waitForResponse = true;
        }
    }

    /**
     * Pushes unsynced details with the online flag forced to true for the duration of the call.
     * The previous flag is then restored, so the stored value afterwards is what it was before.
     */
    private void sendSyncOrderDetailRequest() {

        boolean onLineStatus = myPre.getCurrentOnlineStatus();
        myPre.setCurrentOnlineStatus(true);
        S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
        myPre.setCurrentOnlineStatus(onLineStatus);
    }

    /**
     * Asks the service for shipping options, keyed by company and the cart header's reference id.
     * The reply is handled in the GetShippingOptions branch of the receiver.
     */
    private void sendGetShippingOptionRequest(){
        Intent intent = new Intent(ShoppingCartActivity.this, MyWebService.class);
        intent.putExtra("requestType", "GetShippingOptions");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company", account.getCompany());
        ShoppingCartHeader shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(
                account.getCompany(), account.getCustomer(), account.getShipto(), myPre.getUserId());
        intent.putExtra("s2kRefernceNo", shoppingCartHeader.getS2kReferenceId());
        startService(intent);
        waitForResponse = true;
    }

    /**
     * Sends the header with an empty mode string, unlike the "RESET" and "NEW" modes used
     * elsewhere. Its SyncOrderHeader reply triggers the cart reprice.
     */
    private void syncOrderHeader() {
        S2kUtility.sendUnSyncedShoppingCartHeader(this, "");
    }

    /**
     * Clears cart-level promotions locally on every call, even with an empty list. The CartReprice
     * request and its blocking dialog are sent only when the displayed list has lines.
     */
    private void sendCartRepriceRequest() {
        myOrderDetailDb.deleteCartLevelPromos();
        if (orderDetailList.size() > 0){
            Intent intent = new Intent(ShoppingCartActivity.this, MyWebService.class);
            intent.putExtra("requestType", "CartReprice");
            intent.putExtra("requestURL", myPre.getServiceUrl());
            intent.putExtra("sessionId", myPre.getSessionId());
            intent.putExtra("company", account.getCompany());
            intent.putExtra("customer", account.getCustomer());
            intent.putExtra("shipto", account.getShipto());
            ShoppingCartHeader shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(
                    account.getCompany(), account.getCustomer(), account.getShipto(), myPre.getUserId());
            intent.putExtra("s2kReferenceId", shoppingCartHeader.getS2kReferenceId());
            startService(intent);
            waitForResponse = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please wait while we verify your order ...").setCancelable(false);
            dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * Each sort choice stores the item title for display and its sort code, then reloads the cart
     * without repricing flags. It returns false in every case, and unknown ids change nothing.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.lasttofirst: {
                filterBy = item.getTitle().toString();
                filterCode = "lasttoFirst";
                displayShoppingCart(false);
                break;
            }
            case R.id.asOrdered: {
                filterBy = item.getTitle().toString();
                filterCode = "asOrdered";
                displayShoppingCart(false);
                break;
            }
            case R.id.itemAsc: {
                filterBy = item.getTitle().toString();
                filterCode = "itemNoAsc";
                displayShoppingCart(false);
                break;
            }
            case R.id.itemDsc: {
                filterBy = item.getTitle().toString();
                filterCode = "itemNoDsc";
                displayShoppingCart(false);
                break;
            }
            case R.id.productNameAsc: {
                filterBy = item.getTitle().toString();
                filterCode = "prodAsc";
                displayShoppingCart(false);
                break;
            }
            case R.id.productNameDsc: {
                filterBy = item.getTitle().toString();
                filterCode = "prodDsc";
                displayShoppingCart(false);
                break;
            }

        }
        return false;
    }

    /**
     * Delegates to S2kUtility.updateAndRefreshShoppingList with the shared list and adapter so the
     * line with this docId is refreshed.
     */
    private void updateOrderDetailInList(String docId){
        S2kUtility.updateAndRefreshShoppingList(docId, orderDetailList, myOrderDetailDb, mAdapter);
    }


    private boolean willExceedAvailQty( OrderDetail orderDetail, double addQty){
        if (orderDetail.getQuantity() + addQty > orderDetail.getAvailability()) return true;
        else return false;
    }

    /**
     * Sends the line as Gson JSON together with its list position and the quantity being added.
     * The stock alert result can then be written back to the same row.
     */
    private void gotoStockAlertActivity(OrderDetail orderDetail, double addQty, int position){
        Intent intent = new Intent(getBaseContext(), StockAlertActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putDouble("addQty", addQty);
        Gson gson = new Gson();
        String objectJsonString = gson.toJson(orderDetail, OrderDetail.class);
        bundle.putString("orderDetailJson", objectJsonString);
        intent.putExtras(bundle);
        startActivityForResult(intent, STOCK_ALERT);
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Passes the line as JSON under the key "orderDetail", unlike "orderDetailJson" used for the
     * stock alert and image screens. fromShoppingCart is set to true.
     */
    private void gotoProductDetailActivity(OrderDetail orderDetail, int position){
        Intent intent = new Intent(this, ProductDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("fromShoppingCart", true);
        Gson gson = new Gson();
        String orderDetailJson = gson.toJson(orderDetail);
        bundle.putString("orderDetail", orderDetailJson);
        intent.putExtras(bundle);
        startActivityForResult(intent, PRODUCT_DETAIL);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the invalid-item screen with an empty bundle.
     */
    private void gotoInvalidItemsActivity(){
        Intent intent = new Intent(this, InvalidItemActivity.class);
        Bundle bundle = new Bundle();

        intent.putExtras(bundle);
        startActivityForResult(intent, INVALID_ITEMS);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Recomputes the summary so the editor receives the current discount as a fraction. The edited
     * value is read back from preferences in onActivityResult.
     */
    private void gotoEditDiscount(){
        Intent intent = new Intent(this, EditDiscountActivity.class);
        Bundle bundle = new Bundle();
        ShoppingCartHeader shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(),
                account.getCustomer(), account.getShipto(), myPre.getUserId());
        SummaryInfo summaryInfo = S2kUtility.getSummaryInfo(myPre, myOrderDetailDb, myProductTaxDb, myMultiStateTaxDb,
                shoppingCartHeader, false);
        bundle.putDouble("discount", summaryInfo.getDiscountPct());
        intent.putExtras(bundle);
        startActivityForResult(intent, EDIT_DISCOUNT);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Passes the chosen ship-via's shipping charge as freight, plus the ship-via and delivery-date
     * lists serialized to JSON.
     */
    private void gotoOrderReview() {
        Intent intent = new Intent(this, OrderReviewActivity.class);
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        bundle.putDouble("freightCharge", matchedShipVia.getShippingCharges());
        bundle.putString("shipViaList", gson.toJson(this.shipViaList));
        bundle.putString("deliveryDatesList", gson.toJson(this.deliveryDatesList));

        intent.putExtras(bundle);
        startActivityForResult(intent, ORDER_REVIEW);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens the image screen with a URL built by S2kUtility.getImageURL and the line as JSON.
     */
    private void gotoItemImageActivty(OrderDetail orderDetail){
        String url = S2kUtility.getImageURL(orderDetail, myPre, false);
        Intent intent = new Intent(this, ItemImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        Gson gson = new Gson();
        String objectJsonString = gson.toJson(orderDetail);
        bundle.putString("orderDetailJson", objectJsonString);
        intent.putExtras(bundle);
        startActivityForResult(intent, ITEM_IMAGE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * onActivityResult runs before onResume when a child screen returns, so onResume's full reload
     * follows any update made here. A position of -1 is the default used when the result carries
     * no position.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == STOCK_ALERT) {
            if (resultCode == RESULT_OK) {
                Log.v(LOG_TAG, "onActivityResult OK");
                Bundle bundle = data.getExtras();
                String docId = bundle.getString("docId");
                int position = bundle.getInt("position", -1);
                if (!docId.isEmpty()  && position != -1) {
                    OrderDetail updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                    if (!updatedOrderDetail.getOverridePriceFlag() && updatedOrderDetail.getQuantity() != 0) {
                        updatedOrderDetail.setNeedSyncPrice(true);
                    }
                    orderDetailList.set(position, updatedOrderDetail);
                    mAdapter.notifyItemChanged(position);
                    displaySummaryInfo();
                    // The single-row update above is followed by a full reload and a push of
                    // unsynced details.
                    displayShoppingCart(false);
                    S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                }
            }

        } else if (requestCode == PRODUCT_DETAIL) {
            // Non-overridden lines with a nonzero quantity are flagged for repricing. Others are
            // pushed to the server immediately, and the summary is refreshed by the following
            // onResume.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String docId = bundle.getString("docId");
                int position = bundle.getInt("position", -1);
                if (!docId.isEmpty() && position != -1) {
                    OrderDetail updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                    if (!updatedOrderDetail.getOverridePriceFlag() && updatedOrderDetail.getQuantity() != 0) {
                        updatedOrderDetail.setNeedSyncPrice(true);
                    }  else{
                        S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                    }
                    orderDetailList.set(position, updatedOrderDetail);
                    mAdapter.notifyItemChanged(position);
                }
            }

        } else if (requestCode == EDIT_DISCOUNT) {
            // The editor stores the new discount on the account in preferences. It is reloaded
            // here and written to the cart header before redrawing the summary.
            if (resultCode == RESULT_OK) {
                this.account = myPre.getAccount();
                // Rounds the discount to three decimals before storing it on the header, e.g.
                // 0.12345 becomes "0.123" and then 0.123, with a decimal point in every locale.
                String discount = String.format(Locale.US, "%.3f", account.getOrdDiscount());
                Log.v(LOG_TAG, "back from edit discount discount = " + discount);
                double dblDiscount = S2kUtility.safeDoubleValue(discount);
                ShoppingCartHeader shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(),
                        account.getCustomer(), account.getShipto(), myPre.getUserId());
                myShoppingCartHeaderDb.updateDiscountPct(dblDiscount, shoppingCartHeader);
                displaySummaryInfo();
            }
        } else if (requestCode == ORDER_REVIEW){
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                boolean resendSyncAccount  = bundle.getBoolean("resendSyncAccount", false);
                finishActivity(resendSyncAccount);
            }
        }
    }

    /**
     * Returns RESULT_OK with resendSyncAccount to the caller and finishes.
     */
    private void finishActivity(boolean resendSyncAccount) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("resendSyncAccount",  resendSyncAccount);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Inner receiver for service replies. It reads fields of the activity directly and moves the
     * checkout chain forward by requestType. Unknown types are ignored, and a JSONException ends
     * handling of that reply with only a stack trace, so the chain stops there.
     */
    public class MyRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");
            Gson gson = new Gson();
            // Any reply from the service clears the flag, whatever its request type; a pricing
            // reply sets it again while other pricing replies are still due.
            waitForResponse = false;

            try {
                JSONObject jsonObject = new JSONObject(response);

                // Stores the server line number and sync id for each line the service synced,
                // refreshes those rows and then reloads. The local orderDetailList here is the
                // reply's list and hides the field of the same name.
                if (requestType.equalsIgnoreCase("SyncOrderDetail")){
                    Log.v(LOG_TAG, "SYNC ORDER DETAIL RECEIVED AT SHOPPINGCART");
                    JSONObject jsonOrderDetailList = new JSONObject(response);
                    Type orderDetailArrayListType = new TypeToken<ArrayList<OrderDetail>>(){}.getType();
                    ArrayList<OrderDetail> orderDetailList = gson.fromJson(jsonOrderDetailList.getString("detailList"), orderDetailArrayListType);
                    for (OrderDetail syncedDetail : orderDetailList){
                        myOrderDetailDb.updateLineNoAndStatus(syncedDetail.getLineNo(), syncedDetail.getDocid(), syncedDetail.getSyncId());
                        updateOrderDetailInList(syncedDetail.getDocid());
                    }
                    displaySummaryInfo();
                    displayShoppingCart(false);


                    // Checkout continues only when the stored online flag is false. Lines rejected
                    // during pricing send the user to the invalid-item screen instead of on to
                    // shipping options.
                    if (!myPre.getCurrentOnlineStatus()) {
                        final List<OrderDetail> invalidedItems = myInvalidItemDb.getInValidItemList(account.getCompany(), account.getCustomer(), account.getShipto());
                        Log.v(LOG_TAG, "invalidedItems SIZE = " + invalidedItems.size());
                        if (invalidedItems.size() > 0) {
                            gotoInvalidItemsActivity();
                        } else {
                            sendGetShippingOptionRequest();
                        }
                    }

                } else if (requestType.equalsIgnoreCase("GetProductPricing")) {
                    // One decrement per pricing reply, error or not. When it reaches zero, every
                    // request sent by syncPrice has been answered and the chain moves on to
                    // syncing the details; until then checkout stays blocked.
                    unsyncedCount--;
                    waitForResponse = unsyncedCount > 0;

                    // A pricing error moves the line into the invalid-item table and deletes it
                    // from the cart.
                    if (!jsonObject.isNull("errorInfo")) {
                        String docId = jsonObject.getString("docId");
                        OrderDetail orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                        myInvalidItemDb.addInvalidItem(orderDetail);
                        myOrderDetailDb.deleteOrderDetail(orderDetail);


                    } else if (!jsonObject.isNull("productInfo")) {

                        // A successful reply updates the stored availability, and also the price
                        // unless the price is overridden. The ship-to is set from the current
                        // account before the price is written.
                        OrderDetail orderDetail = gson.fromJson(jsonObject.getString("productInfo"), OrderDetail.class);
                        orderDetail.setNeedSyncPrice(false);
                        Log.d(LOG_TAG, "get docid from productinfo  = " + orderDetail.getDocid());
                        orderDetail.setShipto(myPre.getAccount().getShipto());
                        myOrderDetailDb.updateAvailQty(orderDetail.getAvailability(), orderDetail.getDocid());
                        if (!orderDetail.getOverridePriceFlag()) {
                            myOrderDetailDb.updatePrice(orderDetail, orderDetail.getDocid());
                        }
                    }
                    // After the last pricing reply, the cart is reloaded and details are pushed.
                    // The SyncOrderDetail reply then continues the chain.
                    if (unsyncedCount == 0) {
                        displayShoppingCart(false);
                        sendSyncOrderDetailRequest();
                    }
                } else if (requestType.equalsIgnoreCase("GetShippingOptions")){
                    Type shipViaArrayListType = new TypeToken<ArrayList<ShipVia>>(){}.getType();
                    shipViaList = gson.fromJson(jsonObject.getString("shipViaMethods"), shipViaArrayListType);

                    // The first entry is taken as the default, and any later entry whose code
                    // equals the account's ship-via replaces it, so the last match wins. For
                    // example, with [A, B, C] and account ship-via B, the result is B; with no
                    // match it is A. An empty list leaves matchedShipVia unchanged.
                    for(int i = 0; i < shipViaList.size(); i++) {
                        ShipVia tempShipVia = shipViaList.get(i);
                        if((i == 0) || (tempShipVia.getCode().equals(account.getShipVia()))) {
                            myPre.setShipMethod(tempShipVia);
                            matchedShipVia = tempShipVia;
                        }
                    }

                    //delivery dates
                    Type deliveryDatesArray = new TypeToken<ArrayList<String>>(){}.getType();
                    // deliveryDates is optional; when it is absent, the previous list is kept.
                    if (jsonObject.has("deliveryDates")){
                        deliveryDatesList = gson.fromJson(jsonObject.getString("deliveryDates"), deliveryDatesArray);

                    }
                    Log.v("DATEIS", deliveryDatesList.toString());
                    ShoppingCartHeader shoppingCartHeader = myShoppingCartHeaderDb.getShoppingCartHeader(account.getCompany(),
                            account.getCustomer(), account.getShipto(), myPre.getUserId());
                    // The chosen code and charges are saved on the header as strings before the
                    // header sync is sent.
                    myShoppingCartHeaderDb.updateShipViaInfo(matchedShipVia.getCode(), String.valueOf(matchedShipVia.getShippingCharges()),
                            String.valueOf(matchedShipVia.getHandlingCharges()), shoppingCartHeader);

                    syncOrderHeader();

                } else if (requestType.equalsIgnoreCase("SyncOrderHeader")) {
                    sendCartRepriceRequest();

                } else if (requestType.equalsIgnoreCase("CartReprice")) {
                    // The wait dialog is dismissed first, whatever the outcome. A missing
                    // errorCode key throws JSONException, so that reply ends in the catch without
                    // review.
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    String errorCode =  jsonObject.getString("errorCode");
                    // A non-empty errorCode shows the server message. ERR001 also empties the cart
                    // locally, pushes the details and sends the header with "NEW".
                    if (errorCode != null && !errorCode.isEmpty()){
                        S2kUtility.getErrorAlert(ShoppingCartActivity.this, jsonObject.getString("message"));
                        if (errorCode.equals("ERR001")) {
                            myOrderDetailDb.emptyShoppingCart(account.getCompany(), account.getCustomer(), account.getShipto());
                            sendSyncOrderDetailRequest();
                            S2kUtility.sendUnSyncedShoppingCartHeader(ShoppingCartActivity.this, "NEW");
                        }
                    } else {
                        Type promoInfoType = new TypeToken<ArrayList<PromoInfo>>(){}.getType();
                        // With no gift list, or an empty one, the order review screen opens next.
                        if (jsonObject.isNull("giftList")) {
                            gotoOrderReview();
                        } else {
                            ArrayList<PromoInfo> promotions = gson.fromJson(jsonObject.getString("giftList"), promoInfoType);
                            if (promotions.size() > 0) {
                                PromoInfo promoInfo = promotions.get(0);
                                if (promoInfo.getPromoItem() != null) {
                                    promoInfo.getPromoQty();
                                }

                            } else {
                                gotoOrderReview();
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                // Only the stack trace is printed; waitForResponse was already cleared above, so
                // checkout can be started again.
                e.printStackTrace();
            }
        }
    }
}
