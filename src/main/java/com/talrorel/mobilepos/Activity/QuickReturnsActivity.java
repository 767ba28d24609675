/*
 * Builds a return cart for the logged-in account. The screen reads the account's return shopping
 * list from OrderDetailDb and shows it in a RecyclerView through OrderDetailRecyclerViewAdapter.
 * Item numbers can be typed or scanned. When online, each one is priced by a GetProductPricing
 * request to MyWebService, and the reply arrives in MyRequestReceiver. When offline, it is priced
 * from ProductDb and added to the cart at once. Plus and minus taps on a row change its quantity
 * through S2kUtility.resolveQtyChange, write it to the database and reload that row. The
 * waitForResponse flag is shared by the request sender, the receiver, the search handler and the
 * cart menu item, and blocks new searches and cart navigation while a pricing reply is pending.
 */
package com.talrorel.mobilepos.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.firebasebarcodescan.LivePreview;
import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.ErrorMessage;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.ProductDb;
import com.talrorel.mobilepos.Utility.S2kUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Displays the return shopping list with the Search view.
 *
 * {BaseActivity,
 * SearchView.OnQueryTextListener,
 * OrderDetailRecyclerViewAdapter.CustomItemClickListener},
 * QuickReturnsActivity extends BaseActivity
 *
 */

public class QuickReturnsActivity extends BaseActivity implements View.OnClickListener, SearchView.OnQueryTextListener, OrderDetailRecyclerViewAdapter.CustomItemClickListener {

    /**
     * Tag used by every Log.v call in this class.
     */
    private final static String LOG_TAG = "QuickOrderActivity";
    /**
     * Static, so one value is shared by all instances of this class. It is set from the
     * "forReturns" extra in onCreate. When true, a successful online pricing reply also opens
     * ReturnProductDetailActivity.
     */
    private static Boolean forReturns = false;

    /**
     * Request codes passed to startActivityForResult. onActivityResult only acts on LIVE_PREVIEW
     * and SHOPPING_CART.
     */
    private static final int SHOPPING_CART = 1;
    private static final int PRODUCT_DETAIL = 2;
    private static final int STOCK_ALERT = 3;
    private static final int ITEM_IMAGE = 4;
    private static final int LIVE_PREVIEW = 5;

    /**
     * Set to true right after a GetProductPricing request is started. It is cleared by any
     * broadcast the receiver gets and by onPause. While it is true, search submits and the cart
     * menu item do nothing.
     */
    private boolean waitForResponse = false;

    private ImageButton scanBtn;
    private SearchView searchView;
    private RecyclerView shoppingList;
    private RecyclerView.LayoutManager mLayoutManager;

    private ProductDb myProductDb;
    private OrderDetailDb myOrderDetailDb;
    private MyPreferences myPre;
    private Account myAccount = null;
    private OrderDetailRecyclerViewAdapter mAdapter;
    private TextView message;

    /**
     * The list object handed to the adapter. The positions passed to onItemClick index into it, so
     * it must stay in step with what the adapter shows.
     */
    private ArrayList<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();

    private MyRequestReceiver myReceiver;
    /**
     * Broadcast action that the receiver filters on. It is resolved from R.string.serviceResponse
     * in onResume before the IntentFilter is built.
     */
    private String PROCESS_RESPONSE = "";

    /**
     * onCreate()
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_returns);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Defaults to false when the caller sent no "forReturns" extra.
        forReturns = getIntent().getBooleanExtra("forReturns", false);

        myPre = new MyPreferences(this);
        // Supplies the company, customer, ship-to and location that the list query and the pricing
        // request use. It must be set before onResume calls displayShoppingList.
        myAccount = myPre.getAccount();

        // Opened before viewSetup and before the first onResume, because displayShoppingList reads
        // myOrderDetailDb.
        openDatabases();
        S2kUtility.actionBarSetup(QuickReturnsActivity.this, myPre.getCurrentOnlineStatus());
        viewSetup();
    }

    /**
     * onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        // A fresh receiver is registered on every resume and unregistered in onPause. Pricing and
        // sync replies are therefore handled only while this screen is in the foreground.
        registerReceiver(myReceiver, filter);
        // Reloads from the database on every resume, so the list reflects the stored cart whenever
        // the screen returns to the foreground.
        displayShoppingList();
    }

    /**
     * onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReceiver);
        // A reply that comes while paused is lost, so nothing is waited for any more.
        waitForResponse = false;
    }

    /**
     * onDestroy()
     */
    @Override
    protected void onDestroy() {
        // closeDatabases checks each handle for null, so this still works if a handle was never
        // opened.
        closeDatabases();
        super.onDestroy();
    }

    /**
     * displays the menu selections on top of the screen
     * when any one of them is selected
     * onCreateOptionsMenu method must return true for the menu to be displayed;
     * if you return false it will not be shown.
     * @param menu - My Products menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items
        getMenuInflater().inflate(R.menu.your_products, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * called when a menu item is clicked
     * @param item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation closes the screen without setting a result.
                finish();
                return true;
            case R.id.shoppingCart:
                // The cart cannot be opened while a pricing reply is still pending.
                if (!waitForResponse) {
                    gotoReturnsCartActivity();
                }
                break;
        }
        // Reached for the cart item and for unknown items, which are passed to the base class.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sets up the database(s)
     */
    private void openDatabases() {
        myProductDb = new ProductDb(this);
        myProductDb.open();
        // Called after open() on the same handle. offlineProductPricing performs its product
        // lookups through this handle.
        myProductDb.attachDatabase();

        // Second handle, holding the cart rows used by the list, by the plus/minus buttons and by
        // the receiver.
        myOrderDetailDb = new OrderDetailDb(this);
        myOrderDetailDb.open();
    }

    /**
     *  Closes the database(s)
     */
    private void closeDatabases() {
        if (myProductDb != null) {
            myProductDb.close();
        }
        if (myOrderDetailDb != null) {
            myOrderDetailDb.close();
        }
    }

    /**
     * Handles initial setup of the views on the screen.
     */
    private void viewSetup() {
        scanBtn = (ImageButton)findViewById(R.id.scanBtn);

        searchView = (SearchView)findViewById(R.id.searchView);
        message = (TextView)findViewById(R.id.message);

        shoppingList = (RecyclerView) findViewById(R.id.productList);
        mLayoutManager = new LinearLayoutManager(this);

        // The scan button's clicks go to onClick, which starts the barcode preview.
        scanBtn.setOnClickListener(QuickReturnsActivity.this);

        shoppingList.setLayoutManager(mLayoutManager);
        // Submitted queries go to onQueryTextSubmit.
        searchView.setOnQueryTextListener(this);
        message.setText("");
    }

    /**
     * Loads the return shopping list from the database and displays it
     */
    private void displayShoppingList(){
        // Queries by the account's company, customer and ship-to.
        List<OrderDetail> orderDetailArrayList = myOrderDetailDb.getReturnShoppingList(myAccount.getCompany(),
                                                                      myAccount.getCustomer(),
                                                                      myAccount.getShipto(),
                                                                      true);
        // The list is refilled in place, so the adapter is always given this same list object.
        this.orderDetailList.clear();
        for (OrderDetail orderDetail : orderDetailArrayList) {
            // always sync price for return order
            orderDetail.setNeedSyncPrice(true);
            this.orderDetailList.add(orderDetail);
        }
        Log.v(LOG_TAG, "itemInfoList size = " + this.orderDetailList.size());

        // specify an adapter
        mAdapter = new OrderDetailRecyclerViewAdapter(this);
        mAdapter.setOrderDetails(this.orderDetailList);
        mAdapter.setCustomItemClickListener(this);
        shoppingList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Respond to View.onClickListener event
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the scan button is handled. Its result comes back in onActivityResult under
        // LIVE_PREVIEW.
        switch (v.getId()) {
            case R.id.scanBtn:
                Intent intent = new Intent(this, LivePreview.class);
                intent.putExtra("mode", "Barcode");
                startActivityForResult(intent, LIVE_PREVIEW);
                break;
        }
    }

    /**
     * SearchView.OnQueryTextListener event
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!waitForResponse) {
            // Whitespace is trimmed and the text is upper-cased, so " ab12 " becomes "AB12". An
            // all-whitespace query shows the prompt instead.
            String text = query.trim().toUpperCase();
            if (text.isEmpty()) {
                message.setText("Please Enter/Scan Item");
            }else{
                message.setText("");
                searchProduct(text);
            }
            // The box is cleared after every accepted submit. Passing false clears it without
            // submitting again.
            searchView.setQuery("", false);
        }
        // Returning false leaves the SearchView to perform its default submit action as well.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String q) {
        // Typing alone never starts a search; only a submit does.
        return false;
    }

    /**
     * CustomItemClickListener event
     * Respond to itemImage, plusBtn, minusBtn, and itemRow
     * @param v
     * @param position
     */
    @Override
    public void onItemClick(View v, int position) {
        // position indexes orderDetailList. Each branch reads the row from that list, not from the
        // adapter.
        OrderDetail tempDetail = null;
        switch (v.getId()) {
            case R.id.itemImage:
                tempDetail = this.orderDetailList.get(position);
                gotoItemImageActivty(tempDetail);
                break;
            case R.id.plusBtn:
                tempDetail = this.orderDetailList.get(position);
                // send any unsynced shopping cart details
                S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                // Asks whether adding 1 would exceed the available quantity for this user type. If
                // so, the stock alert opens with addQty 1.0 and the row's position, and nothing is
                // written.
                if (S2kUtility.willExceedAvailQty(myPre.getUserType(),
                                                  tempDetail.getQuantity(),
                                                  tempDetail.getAvailability(),
                                                  1.0)) {
                    // short order amount more than available quantity
                    gotoStockAlertActivity(tempDetail, 1.0, position);
                }else {
                    // Applies +1 to the row in memory, using the backorder and decimal
                    // ship-quantity preferences.
                    S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(),
                                                myPre.isAllowDecimalShipQty(),
                                                tempDetail,
                                                1.0);
                    tempDetail.setStatus("");
                    Log.v(LOG_TAG, "pw000 resolved qty / avail " + tempDetail.getQuantity() + "/" + tempDetail.getAvailability());
                    OrderDetail updatedOrderDetail = null;
                    String docId = "";
                    // A row with no docid is inserted with addToReturnCart, which returns the new
                    // docid. Otherwise the stored row is updated. In both cases the row is then
                    // read back by docid.
                    if (tempDetail.getDocid().isEmpty()) {
                        docId = myOrderDetailDb.addToReturnCart(tempDetail);
                        Log.v(LOG_TAG, "added orderDetail with docid " + docId);
                        updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                    }else{
                        myOrderDetailDb.updateCart(tempDetail, myPre.getCurrentOnlineStatus());
                        updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(tempDetail.getDocid());
                    }
                    // If the row cannot be read back, the list entry is left as it was.
                    if (updatedOrderDetail != null) {
                        // Rows with an override price, or with quantity 0, are sent for sync right
                        // away. Any other row is only flagged so its price is synced later.
                        if (updatedOrderDetail.getOverridePriceFlag() || updatedOrderDetail.getQuantity() == 0) {
                            // sync the shopping cart details
                            S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                        }else{
                            updatedOrderDetail.setNeedSyncPrice(true);
                        }
                        // Only this position is replaced and redrawn.
                        orderDetailList.set(position, updatedOrderDetail);
                        mAdapter.notifyItemChanged(position);
                    }
                }
                break;
            case R.id.minusBtn:
                Log.v(LOG_TAG, "pw000 minus position " + position + " clicked");
                tempDetail = this.orderDetailList.get(position);
                // send any unsynced shopping cart details
                S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                // A row already at quantity 0 cannot go lower, so the tap is ignored after the
                // earlier sync call.
                double theNewQty = tempDetail.getQuantity();
                if (theNewQty == 0) {
                    return;
                }
                Log.v(LOG_TAG, "pw000 qty / shipqty / boqty " + tempDetail.getQuantity() + "/" + tempDetail.getShipQuantity() + "/" + tempDetail.getBoQuantity());
                S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(),
                                            myPre.isAllowDecimalShipQty(),
                                            tempDetail,
                                            -1.0);
                Log.v(LOG_TAG, "pw000 qty / shipqty / boqty " + tempDetail.getQuantity() + "/" + tempDetail.getShipQuantity() + "/" + tempDetail.getBoQuantity());
                // Saves the decremented row before reading it back by docid.
                myOrderDetailDb.updateCart(tempDetail,myPre.getCurrentOnlineStatus());
                OrderDetail updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(tempDetail.getDocid());
                Log.v(LOG_TAG, "pw000 updatedOrderDetail " + updatedOrderDetail);
                // A row that cannot be read back, or whose stored status is "D", is dropped from
                // the list. Any other row is refreshed in place.
                if (updatedOrderDetail != null && !updatedOrderDetail.getStatus().equalsIgnoreCase("D")) {
                    Log.v(LOG_TAG, "minus to " + tempDetail.getQuantity() + " docid " + updatedOrderDetail.getDocid());

                    if (updatedOrderDetail.getOverridePriceFlag() || updatedOrderDetail.getQuantity() == 0) {
                        // sync the shopping cart details
                        S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                    }else{
                        updatedOrderDetail.setNeedSyncPrice(true);
                    }

                    orderDetailList.set(position, updatedOrderDetail);
                    mAdapter.notifyItemChanged(position);
                }else{
                    // line not found or already "D"
                    orderDetailList.remove(position);
                    // The whole data set is refreshed because every position after the removed
                    // index shifts down by one.
                    mAdapter.notifyDataSetChanged();
                    S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                }
                break;
            case R.id.itemRow:
                Log.v(LOG_TAG, "position " + position + " clicked");
                tempDetail = this.orderDetailList.get(position);
                // A row that carries an error message shows that message in an alert instead of
                // opening the detail screen.
                ErrorMessage errorMessage = tempDetail.getErrorMessage();
                if (errorMessage != null) {
                    S2kUtility.getErrorAlert(QuickReturnsActivity.this, errorMessage.getDescription());
                }else{
                    gotoReturnsDetailActivity(tempDetail);
                }
                break;
        }
    }

    /**
     * whether quantity plus addQty is more than the available quantity
     * @param orderDetail
     * @param addQty
     * @return true if the available quantity will be exceeded
     */
    private boolean willExceedAvailQty(OrderDetail orderDetail, double addQty) {
        // For example, quantity 4 and availability 5: adding 1 gives 5, which is not more than 5,
        // so false. Adding 2 gives 6, so true.
        double newQty = orderDetail.getQuantity() + addQty;
        if (newQty > orderDetail.getAvailability()) {
            return true;
        }
        return false;
    }

    /**
     * Zeroes quantity, ship quantity and backorder quantity, so a product new to the cart starts
     * from 0 before the +1 is applied.
     */
    private void resetQty(OrderDetail orderDetail) {
        orderDetail.setQuantity(0.0);
        orderDetail.setShipQuantity(0.0);
        orderDetail.setBoQuantity(0.0);
    }

    /**
     * update cell in the ListView
     * @param updateDocid
     */
    private void updateOrderDetailInList(String updateDocid){
        // Delegates to S2kUtility with this screen's list, database and adapter, so that the row
        // carrying updateDocid is refreshed.
        S2kUtility.updateAndRefreshShoppingList(updateDocid, orderDetailList, myOrderDetailDb, mAdapter);
    }

    /**
     * Sends any shopping cart details that are not synced.
     */
    private void sendSyncOrderDetailRequest() {
        S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
    }

    /**
     * called from SearchView onQueryTextSubmit event
     */
    private void searchProduct(String itemNumber){
        // Repeats the pending-reply check, because searchProduct can be reached while a request is
        // still in flight.
        if (waitForResponse) {
            return;
        }
        // Online lookups finish asynchronously in MyRequestReceiver. Offline lookups add to the
        // cart and reload the list before returning.
        boolean networkIsOn = myPre.getCurrentOnlineStatus();
        if (networkIsOn) {
            sendGetProductPricingRequest(itemNumber);
        }else {
            offlineProductPricing(itemNumber);
        }
    }

    /**
     * search the Product AttachedDatabase for the itemNumber and warehouse for pricing
     * @param itemNumber
     */
    private void offlineProductPricing(String itemNumber) {
        // Looks up the item for the configured company and the account's location.
        ArrayList<OrderDetail> productList =
                myProductDb.getOfflineProductList(myPre.getCompany(),
                                                  myPre.getAccount().getLocation(),
                                                  itemNumber,
                                                  false,
                                                  "",
                                                  "",
                                                  true);
        // Exactly one match is required. Zero matches, or more than one, show "Item Not Found".
        if (productList.size() == 1) {
            OrderDetail tempDetail = productList.get(0);
            S2kUtility.setAccountInfoToOrderDetail(myPre.getAccount(), tempDetail);
            tempDetail.setNeedSyncPrice(true);
            // If the item already has a returns row, that stored row and its quantity are used.
            // Otherwise the product starts from zero. Either way +1 is applied, so a stored
            // quantity of 2 becomes 3 and a new item becomes 1.
            String docId = myOrderDetailDb.getReturnsItemDocid(tempDetail);
            if (!docId.isEmpty()) {
                tempDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
            }else{
                resetQty(tempDetail);
            }
            S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(),
                                        myPre.isAllowDecimalShipQty(),
                                        tempDetail,
                                        1.0);
            // Prices the row offline, using the company's price-by-location setting.
            S2kUtility.offlineGetProductPricing(myPre.getAccount(),
                                                tempDetail,
                                                myPre.getCompanyInfo().isPriceByLoc(),
                                                myProductDb);
            // New rows are inserted. For existing rows the docid is set again before updateCart,
            // so the update targets the stored row.
            if (docId.isEmpty()) {
                myOrderDetailDb.addToReturnCart(tempDetail);
            }else{
                tempDetail.setDocid(docId);
                myOrderDetailDb.updateCart(tempDetail, myPre.getCurrentOnlineStatus());
            }
            // A full reload shows the new or changed line.
            displayShoppingList();
        }else{
            message.setText("Item Not Found");
            searchView.setQuery("", false);
        }
    }

    /**
     * Makes a request to MyWebService for ProductPricing.
     * @param itemNumber
     */
    private void sendGetProductPricingRequest(String itemNumber) {
        // Starts MyWebService with the session, account and item. The reply is picked up as a
        // broadcast by MyRequestReceiver.
        Intent msgIntent = new Intent(this, MyWebService.class);
        msgIntent.putExtra("requestType", "GetProductPricing");
        msgIntent.putExtra("requestURL", myPre.getServiceUrl());
        msgIntent.putExtra("sessionId", myPre.getSessionId());
        msgIntent.putExtra("company", myAccount.getCompany());
        msgIntent.putExtra("customerId", myAccount.getCustomer());
        msgIntent.putExtra("shiptoId", myAccount.getShipto());
        // Trimmed and upper-cased again, so this method gives the same key even if called with
        // unnormalised text.
        msgIntent.putExtra("itemNumber", itemNumber.trim().toUpperCase());
        msgIntent.putExtra("location", myAccount.getLocation());
        msgIntent.putExtra("uom", "");
        msgIntent.putExtra("quantity","1");
        msgIntent.putExtra("validateSku", "Y");
        // An empty docId marks this as a scan request. The receiver only handles GetProductPricing
        // replies whose docId is empty.
        msgIntent.putExtra("docId", "");
        startService(msgIntent);
        // Set only after startService has been called. It is cleared by the next broadcast or by
        // onPause.
        waitForResponse = true;
    }

    /**
     * Displays ItemImageActivity
     * @param orderDetail
     */
    private void gotoItemImageActivty(OrderDetail orderDetail) {
        // The whole detail travels as a Gson JSON string extra, alongside the image URL.
        String imageUrl = S2kUtility.getImageURL(orderDetail, this.myPre, false);
        Intent intent = new Intent(this, ItemImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", imageUrl);

        String orderDetailString = new Gson().toJson(orderDetail);
        bundle.putString("orderDetailJson", orderDetailString);
        intent.putExtras(bundle);

        startActivityForResult(intent, ITEM_IMAGE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /** Displaying the StockAlertActivity displays the inventory
     * information for this item
     * @param orderDetail
     * @param addQty
     */
    private void gotoStockAlertActivity(OrderDetail orderDetail, double addQty, int position) {
        Intent intent = new Intent(getBaseContext(), StockAlertActivity.class);
        Bundle bundle = new Bundle();
        // The row position and addQty travel with the serialized detail to the stock alert screen.
        bundle.putInt("position", position);
        bundle.putDouble("addQty", addQty);
        String orderDetailString = new Gson().toJson(orderDetail, OrderDetail.class);
        bundle.putString("orderDetailJson", orderDetailString);
        intent.putExtras(bundle);
        startActivityForResult(intent, STOCK_ALERT);
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /** Displaying the ReturnProductDetailActivity allows a customer to view this
     * Product detail.
     * @param productDetail
     */
    private void gotoReturnsDetailActivity(OrderDetail productDetail) {
        Intent intent = new Intent(this, ReturnProductDetailActivity.class);
        Bundle bundle = new Bundle();

        String productDetailString = new Gson().toJson(productDetail);
        // These flags tell the detail screen it was opened from quick returns rather than from the
        // shopping cart.
        bundle.putBoolean("fromShoppingCart", false);
        bundle.putBoolean("fromQuickReturn", true);
        bundle.putString("detailString", productDetailString);
        intent.putExtras(bundle);

        startActivityForResult(intent, PRODUCT_DETAIL);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Displaying this activity shows the current return shopping cart
     * details.
     */
    private void gotoReturnsCartActivity() {
        Intent intent = new Intent(this, ReturnShoppingCartActivity.class);
        startActivityForResult(intent, SHOPPING_CART);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * called when the activity that we launched exits
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scanned barcode is put into the search box with submit set to true, so it goes through
        // onQueryTextSubmit just like typed input.
        if (requestCode == LIVE_PREVIEW) {
            if (resultCode == RESULT_OK) {
                String contents = data.getStringExtra("barcodeString");
                Log.v(LOG_TAG, "scan content is " + contents);
                searchView.setQuery(contents, true);
            }
        }else if (requestCode == SHOPPING_CART) {
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                // Defaults to false if the cart screen did not send the flag.
                boolean resendSyncAccount = b.getBoolean("resendSyncAccount", false);
                // return resendSyncAccount value to the calling activity
                finishActivity(resendSyncAccount);
            }
        }
    }

    /**
     * Finishes the current Activity
     * @param resendSyncAccount
     */
    private void finishActivity(boolean resendSyncAccount) {
        // Passes resendSyncAccount back to the activity that started this one, then closes this
        // screen with RESULT_OK.
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("resendSyncAccount", resendSyncAccount);
        i.putExtras(bundle);
        setResult(RESULT_OK, i);
        finish();
    }


    /**
     * We need to use our BroadCastReceiver class to listen for responses back
     * from the MyWebServices
     */
    public class MyRequestReceiver extends BroadcastReceiver
    {
        /**
         * Runs on the main thread, because the receiver was registered without a handler. Any
         * reply, including types ignored below, clears waitForResponse.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // get the request type for result from the service
            String requestType = intent.getStringExtra("requestType");
            String jsonResponse = intent.getStringExtra("response");
            Gson gson = new Gson();
            waitForResponse = false;

            /*
            GetProductPricing response:
                success         result
            If(success=true) then the following result fields are used:
                productInfo     Product Info for the SKU
                errorInfo       Error Info
            */

            try
            {
                // The response is parsed once. Malformed JSON goes to the outer catch, and nothing
                // else is done.
                JSONObject jsonResult = new JSONObject(jsonResponse);

                // For each detail returned by a sync reply, the database line number and status
                // are updated by docid, and then that row is refreshed in the list.
                if (requestType.equalsIgnoreCase("SyncOrderDetail")) {
                    try
                    {
                        Log.v(LOG_TAG, "SYNC ORDER DETAIL RECEIVED AT QUICKORDER");
                        String jsonArray = jsonResult.getString("detailList");
                        // The TypeToken carries the generic type, so Gson builds an ArrayList of
                        // OrderDetail rather than of raw maps.
                        Type listType = new TypeToken<ArrayList<OrderDetail>>() {}.getType();
                        ArrayList<OrderDetail> detailList = gson.fromJson(jsonArray, listType);
                        for(OrderDetail returnedDetail: detailList) {
                            myOrderDetailDb.updateLineNoAndStatus(returnedDetail.getLineNo(),
                                                                  returnedDetail.getDocid(),
                                                                  returnedDetail.getSyncId());
                            updateOrderDetailInList(returnedDetail.getDocid());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                // A reply that echoes a docId prices a shown row (the adapter's request), not a scan.
                }else if (requestType.equalsIgnoreCase("GetProductPricing") && jsonResult.optString("docId").isEmpty()) {
                    // A reply with success false is ignored.
                    boolean successResponse = jsonResult.getBoolean("success");

                    if (successResponse) {
                        // When present, errorInfo takes precedence over productInfo.
                        if (!jsonResult.isNull("errorInfo"))
                        {
                            String errorInfoJson = jsonResult.getString("errorInfo");
                            ErrorMessage errorInfo = gson.fromJson(errorInfoJson, ErrorMessage.class);
                            S2kUtility.getErrorAlert(QuickReturnsActivity.this, errorInfo.getDescription());
                        }else if (!jsonResult.isNull("productInfo")) {
                            String productInfoJson = jsonResult.getString("productInfo");
                            OrderDetail returnedDetail = gson.fromJson(productInfoJson, OrderDetail.class);
                            // Opening the detail screen does not stop the code below, which still
                            // adds the item to the cart.
                            if (forReturns) {
                                gotoReturnsDetailActivity(returnedDetail);
                            }

                            // first, check if will exceed with add quantity
                            // if it will exceed and the user type is not C, S or A, go to stock alert
                            // otherwise add to the return cart
                            if (willExceedAvailQty(returnedDetail, returnedDetail.getQuantity())) {
                                // User types other than C, S and A go to the stock alert with
                                // addQty 1.0 and position 0. Those three types add to the cart
                                // instead.
                                if (!myPre.getUserType().equalsIgnoreCase("C")
                                    && !myPre.getUserType().equalsIgnoreCase("S")
                                    && !myPre.getUserType().equalsIgnoreCase("A")) {
                                    gotoStockAlertActivity(returnedDetail, 1.0, 0);
                                }else {
                                    // An existing returns row gets +1 on its stored quantity. A
                                    // new row has its quantity reset to 0 and then gets +1.
                                    String docId = myOrderDetailDb.getReturnsItemDocid(returnedDetail);
                                    Log.v(LOG_TAG, "docId = " + docId);
                                    OrderDetail updatedDetail = null;
                                    if (docId.isEmpty()) {
                                        returnedDetail.setQuantity(0.0);
                                        S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(),
                                                myPre.isAllowDecimalShipQty(),
                                                returnedDetail,
                                                1.0);
                                        docId = myOrderDetailDb.addToReturnCart(returnedDetail);
                                        updatedDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                                    }else{
                                        updatedDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                                        S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(),
                                                myPre.isAllowDecimalShipQty(),
                                                updatedDetail,
                                                1.0);
                                        updatedDetail.setNeedSyncPrice(true);
                                        myOrderDetailDb.updateCart(updatedDetail, myPre.getCurrentOnlineStatus());
                                        updatedDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                                    }
                                    if (updatedDetail != null) {
                                        if (updatedDetail.getOverridePriceFlag() || updatedDetail.getQuantity() == 0) {
                                            // sync the shopping cart details
                                            sendSyncOrderDetailRequest();
                                        }
                                    }
                                }
                            }else {
                                // Within availability, a new item is stored with ship quantity
                                // equal to its returned quantity. An existing row gets +1 and is
                                // flagged for a price sync.
                                String docId = myOrderDetailDb.getReturnsItemDocid(returnedDetail);
                                OrderDetail updatedDetail = null;
                                if (docId.isEmpty()) {
                                    returnedDetail.setShipQuantity(returnedDetail.getQuantity());
                                    docId = myOrderDetailDb.addToReturnCart(returnedDetail);
                                    updatedDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                                }else{
                                    updatedDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                                    S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(),
                                            myPre.isAllowDecimalShipQty(),
                                            updatedDetail,
                                            1.0);
                                    updatedDetail.setNeedSyncPrice(true);
                                    updatedDetail.setDocid(docId);
                                    myOrderDetailDb.updateCart(updatedDetail, myPre.getCurrentOnlineStatus());
                                    updatedDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                                }
                                if (updatedDetail != null) {
                                    if (updatedDetail.getOverridePriceFlag() || updatedDetail.getQuantity() == 0) {
                                        // sync the shopping cart details
                                        sendSyncOrderDetailRequest();
                                    }
                                }
                            }
                            // Reloads the list after every productInfo reply, including one that
                            // opened the stock alert.
                            displayShoppingList();
                        } else {
                            // A successful reply with neither errorInfo nor productInfo is only
                            // logged.
                            Log.v(LOG_TAG, "Check service " + requestType);
                        }
                    }
                } // requestType
            }catch (JSONException e) {
                // JSON errors are printed. waitForResponse was already cleared before parsing.
                e.printStackTrace();
            } // catch
        }
    }
}
