/*
 * Lets a user enter or scan an item number and quantity, adds that item to a local shopping cart
 * held in OrderDetailDb, and shows the cart lines in a RecyclerView with plus, minus, image and
 * detail actions. When online, a submit sends a GetProductPricing request to MyWebService. The
 * reply arrives through MyRequestReceiver, which is registered only between onResume and onPause,
 * and it either opens a stock alert or writes the line to the cart and requests a sync. When
 * offline, pricing comes straight from ProductDb. orderDetailList is the list the adapter shows,
 * so click positions and activity results index into it. While a pricing reply is pending,
 * waitForResponse blocks new searches and opening the cart.
 */
package com.talrorel.mobilepos.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.ErrorMessage;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.InputFilterMinMax;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.ProductDb;
import com.talrorel.mobilepos.Utility.S2kUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPadActivity extends BaseActivity
        implements OrderDetailRecyclerViewAdapter.CustomItemClickListener, SearchView.OnQueryTextListener {
    private static final String LOG_TAG = "OrderPadActivity";
    /**
     * Request codes for startActivityForResult. onActivityResult has branches for SHOPPING_CART,
     * STOCK_ALERT and PRODUCT_DETAIL, so an ITEM_IMAGE result matches none of them.
     */
    private static final int SHOPPING_CART = 1;
    private static final int STOCK_ALERT = 2;
    private static final int PRODUCT_DETAIL = 3;
    private static final int ITEM_IMAGE = 4;
    private OrderDetailRecyclerViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView shoppingListView;
    private SearchView itemEditTextSearch;
    private EditText qtyEditText;
    private TextView message;
    private Account myAccount = null;
    private MyPreferences myPre;
    private MyRequestReceiver myReceiver;
    private OrderDetailDb myOrderDetailDb;
    private ProductDb myProductDb;
    /**
     * Broadcast action read from resources in onResume; the receiver's IntentFilter matches only
     * this action.
     */
    private String PROCESS_RESPONSE = "";
    /**
     * Set true only in sendGetProductPricingRequest. It is cleared whenever the receiver gets any
     * broadcast and in onPause.
     */
    private boolean waitForResponse = false;
    /**
     * The adapter is given this same instance in viewSetup. displayShoppingList clears and refills
     * it in place rather than replacing it.
     */
    private ArrayList<OrderDetail> orderDetailList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pad);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        myPre = new MyPreferences(this);
        // The account is read once here and then supplies company, customer, shipto and location
        // to the list query and the service requests.
        myAccount = myPre.getAccount();
        // The databases stay open until onDestroy, across pause and resume, because onResume's
        // displayShoppingList and the receiver both query them.
        openDatabases();
        S2kUtility.actionBarSetup(this, myPre.getCurrentOnlineStatus());
        viewSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setup broadcast receiver
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        // Category DEFAULT is added to the filter, so the broadcasts it accepts must carry that
        // category as well as the action.
        IntentFilter mainFilter = new IntentFilter(PROCESS_RESPONSE);
        mainFilter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        // NOT_EXPORTED limits delivery to broadcasts from this app. A new receiver is built on
        // each resume and paired with the unregister in onPause.
        ContextCompat.registerReceiver(this, myReceiver, mainFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The list is reloaded on every resume, so changes made in the cart, detail or stock alert
        // screens show up when this activity returns.
        displayShoppingList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReceiver);
        // A reply that comes while paused is lost, so nothing is waited for any more.
        waitForResponse = false;
    }

    @Override
    protected void onDestroy() {
        // The databases are closed before super.onDestroy, after which nothing in this activity
        // uses them.
        closeDatabases();
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.your_products, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow, enabled in onCreate, simply finishes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.shoppingCart) {
            // The cart cannot be opened while a pricing reply is pending. Either way the item then
            // falls through to super.
            if (!waitForResponse) {
                gotoShoppingCartActivity();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    // Initialize Local Databases
    private void openDatabases() {
        myProductDb = new ProductDb(this);
        myProductDb.open();
        myProductDb.attachDatabase();
        myOrderDetailDb = new OrderDetailDb(this);
        myOrderDetailDb.open();
    }

    private void closeDatabases() {
        if (myProductDb != null) {
            myProductDb.close();
        }
        if (myOrderDetailDb != null) {
            myOrderDetailDb.close();
        }
    }

    // Initialize View
    private void viewSetup() {

        // initialize layout
        qtyEditText = (EditText) findViewById(R.id.qtyEditText);
        message = (TextView) findViewById(R.id.message);
        itemEditTextSearch = (SearchView) findViewById(R.id.itemEditTextSearch);
        shoppingListView = (RecyclerView) findViewById(R.id.productList);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        shoppingListView.setLayoutManager(mLayoutManager);

        itemEditTextSearch.setOnQueryTextListener(this);
        itemEditTextSearch.setFocusable(true);
        itemEditTextSearch.requestFocus();

        // Typed quantities are bounded to 0..max limit. checkBtnClick repeats the upper check on
        // the parsed value before searching.
        qtyEditText.setFilters(new InputFilter[]{new InputFilterMinMax(0, myPre.getMaxQtyLimit())});

        // Create an mAdapter for the RecyclerView
        mAdapter = new OrderDetailRecyclerViewAdapter(this);
        // The list is still empty here; onResume fills it through displayShoppingList.
        mAdapter.setOrderDetails(orderDetailList);
        mAdapter.setCustomItemClickListener(this);
        shoppingListView.setAdapter(mAdapter);
    }


    private void displayShoppingList() {
        // Loads only the cart lines for the current account's company, customer and shipto.
        List<OrderDetail> mOrderDetailList = myOrderDetailDb.getShoppingList(myAccount.getCompany(), myAccount.getCustomer(), myAccount.getShipto());
        orderDetailList.clear();
        for (OrderDetail orderDetail : mOrderDetailList) {
            // Every reloaded line is flagged for a price sync, including lines that were already
            // priced.
            orderDetail.setNeedSyncPrice(true);
            orderDetailList.add(orderDetail);
            Log.v(LOG_TAG, "quantity = " + orderDetail.getQuantity() + " / sQty = " + orderDetail.getShipQuantity());
        }

        Log.v(LOG_TAG, "itemInfoList size = " + orderDetailList.size());
        mAdapter.setOrderDetails(orderDetailList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the submit button. A blank quantity defaults to "1", so item "A1" with no quantity
     * searches with "1". With a limit of 100, quantity "500" shows an error alert and nothing is
     * searched.
     */
    public void checkBtnClick(View view) {

        if (view.getId() == R.id.submit) {
            String item = itemEditTextSearch.getQuery().toString().trim();
            String qty = qtyEditText.getText().toString().trim();
            qty = qty.isEmpty() ? "1" : qty;
            double mQty = S2kUtility.safeDoubleValue(qty);

            if (item.isEmpty()) {
                message.setText("Please Enter/Scan Item");
                itemEditTextSearch.requestFocus();
            } else if (mQty > myPre.getMaxQtyLimit()) {
                S2kUtility.getErrorAlert(this, "Exceed the quantity limit " + myPre.getMaxQtyLimit());
            } else {
                message.setText("");
                // The item and quantity are passed before the fields are cleared. The online reply
                // handler clears them again when it arrives.
                searchProduct(item, qty);
                itemEditTextSearch.setQuery("", true);
                qtyEditText.setText("");
                itemEditTextSearch.requestFocus();
            }
        }
    }

    /**
     * Dispatches on which child view of the row was tapped; position indexes orderDetailList.
     */
    @Override
    public void onItemClick(View v, int position) {
        int id = v.getId();

        if (id == R.id.itemImage) {
            gotoItemImageActivity(orderDetailList.get(position));
        } else if (id == R.id.plusBtn) {
            OrderDetail tempOrderDetail = orderDetailList.get(position);
            // Any pending unsynced cart lines are sent before the quantity changes.
            S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
            // If one more unit would pass availability for this user type, the stock alert screen
            // decides instead, with addQty 1 and this row. Its result is handled in
            // onActivityResult under STOCK_ALERT.
            if (S2kUtility.willExceedAvailQty(myPre.getUserType(), tempOrderDetail.getQuantity(), tempOrderDetail.getAvailability(), 1.0)) {
                gotoStockAlertActivity(tempOrderDetail, 1.0, position);
            } else {
                OrderDetail updatedOrderDetail = null;
                // Changes tempOrderDetail in place by +1, splitting it into ship and backorder
                // quantities according to the two preferences.
                S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(),
                        tempOrderDetail, 1.0);

                tempOrderDetail.setStatus("");
                Log.v(LOG_TAG, "pw000 resolved qty / avail " + tempOrderDetail.getQuantity() + "/" + tempOrderDetail.getAvailability());
                // Add to shopping cart
                if (tempOrderDetail.getDocid().isEmpty()) {
                    String nDocId = myOrderDetailDb.addToCart(tempOrderDetail);
                    Log.v(LOG_TAG, "added orderDetail with docid " + nDocId);
                    updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(nDocId);
                } else {
                    myOrderDetailDb.updateCart(tempOrderDetail, myPre.getCurrentOnlineStatus());
                    updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(tempOrderDetail.getDocid());
                }

                // valid detail (found in shopping cart)
                if (updatedOrderDetail != null) {

                    // if calculated needs price sync
                    if (updatedOrderDetail.getOverridePriceFlag() || updatedOrderDetail.getQuantity() == 0) {
                        S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                    } else {
                        updatedOrderDetail.setNeedSyncPrice(true);
                    }

                    // The row is replaced with the copy read back from the database, so it shows
                    // the stored values.
                    orderDetailList.set(position, updatedOrderDetail);
                    // refresh infolist
                    mAdapter.notifyItemChanged(position);
                }
            }

        } else if (id == R.id.minusBtn) {
            Log.v(LOG_TAG, "pw000 minus position " + position + " clicked");
            OrderDetail updatedOrderDetail = null;
            OrderDetail tempOrderDetail = orderDetailList.get(position);
            S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
            // Minus at zero quantity stops here, after the sync above has been sent.
            if (tempOrderDetail.getQuantity().doubleValue() == 0) {
                return;
            }
            Log.v(LOG_TAG, "pw000 qty / shipqty / boqty " + tempOrderDetail.getQuantity() + "/" + tempOrderDetail.getShipQuantity() + "/" + tempOrderDetail.getBoQuantity());
            // Same in-place resolution as plus, with -1.
            S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(),
                    tempOrderDetail, -1.0);
            Log.v(LOG_TAG, "pw000 qty / shipqty / boqty " + tempOrderDetail.getQuantity() + "/" + tempOrderDetail.getShipQuantity() + "/" + tempOrderDetail.getBoQuantity());
            myOrderDetailDb.updateCart(tempOrderDetail, myPre.getCurrentOnlineStatus());
            updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(tempOrderDetail.getDocid());
            Log.v(LOG_TAG, "pw000 updatedOrderDetail " + updatedOrderDetail);
            // if detail remove from infolist, else update or send to remove
            if (updatedOrderDetail != null && !updatedOrderDetail.getStatus().equalsIgnoreCase("D")) {
                Log.v(LOG_TAG, "minus to " + tempOrderDetail.getQuantity() + " docid " + updatedOrderDetail.getDocid());
                // if needs price sync
                if (updatedOrderDetail.getOverridePriceFlag() || updatedOrderDetail.getQuantity() == 0) {
                    S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                } else {
                    updatedOrderDetail.setNeedSyncPrice(true);
                }

                orderDetailList.set(position, updatedOrderDetail);
                mAdapter.notifyItemChanged(position);
            } else {
                // remove from infolist
                orderDetailList.remove(position);
                mAdapter.notifyDataSetChanged();
                // send update deleted shopping cart item
                S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
            }

        } else if (id == R.id.itemRow) {
            OrderDetail selectedOrderDetail = orderDetailList.get(position);

            // A row carrying an error message shows that message instead of opening product
            // detail.
            if (selectedOrderDetail.getErrorMessage() != null) {
                S2kUtility.getErrorAlert(this, selectedOrderDetail.getErrorMessage().getDescription());
            } else {
                // goto Product Detail
                gotoProductDetailActivity(selectedOrderDetail, position);
            }
        }
    }


    /**
     * Ignored while a pricing reply is pending. Otherwise it branches on the stored online status.
     */
    private void searchProduct(String item, String qty) {
        if (waitForResponse) {
            return;
        }

        if (myPre.getCurrentOnlineStatus()) {
            // send get product pricing request
            sendGetProductPricingRequest(item, qty);
        } else {
            offlineProductPricing(item, qty);
        }
    }

    private void offlineProductPricing(String item, String qty) {
        // Searches the local product table for the company and location; anything other than
        // exactly one match is reported as not found.
        ArrayList<OrderDetail> resultList = myProductDb.getOfflineProductList(myPre.getCompany(),
                myPre.getAccount().getLocation(), item, false, "", "", true);

        if (resultList.size() == 1) {
            OrderDetail selectedOrderDetail = resultList.get(0);
            S2kUtility.setAccountInfoToOrderDetail(myPre.getAccount(), selectedOrderDetail);
            selectedOrderDetail.setNeedSyncPrice(true);
            double addQty = S2kUtility.safeDoubleValue(qty);
            // If the item is already in the cart, the stored line is the starting point; otherwise
            // quantities start at zero. For example, stored 3 plus entered 2 resolves to 5, and a
            // new line with entered 2 resolves to 2.
            String docId = myOrderDetailDb.getItemDocid(selectedOrderDetail);
            if (!docId.isEmpty()) {
                selectedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
            } else {
                resetQty(selectedOrderDetail);
            }
            S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(),
                    selectedOrderDetail, addQty);

            // Prices the line locally from ProductDb, honouring the company's price-by-location
            // setting.
            S2kUtility.offlineGetProductPricing(myPre.getAccount(), selectedOrderDetail,
                    myPre.getCompanyInfo().isPriceByLoc(), myProductDb);

            if (docId.isEmpty()) {
                myOrderDetailDb.addToCart(selectedOrderDetail);
            } else {
                // The line read back by docId gets the same docid again before updateCart.
                selectedOrderDetail.setDocid(docId);
                myOrderDetailDb.updateCart(selectedOrderDetail, myPre.getCurrentOnlineStatus());
            }
            // The whole list is reloaded rather than a single row being updated.
            displayShoppingList();
        } else {
            message.setText("Item Not Found");
            itemEditTextSearch.requestFocus();
        }
    }

    private void sendGetProductPricingRequest(String item, String qty) {
        // Builds the pricing request. docId is sent empty and the receiver accepts only replies
        // whose docId is empty, which separates entry lookups from row-pricing requests.
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "GetProductPricing");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company", myAccount.getCompany());
        intent.putExtra("customerId", myAccount.getCustomer());
        intent.putExtra("shiptoId", myAccount.getShipto());
        intent.putExtra("itemNumber", item);
        intent.putExtra("location", myAccount.getLocation());
        intent.putExtra("uom", "");
        intent.putExtra("quantity", qty);
        intent.putExtra("validateSku", "Y");
        intent.putExtra("docId", "");

        startService(intent);
        // Set after the service is started, so later searches and cart navigation wait until the
        // receiver clears it.
        waitForResponse = true;
        Log.v(LOG_TAG, "sendGetProductPricingRequest ORDERPAD");
    }

    private void updateOrderDetailInList(String docId) {
        // update the order detail displayed in info list
        S2kUtility.updateAndRefreshShoppingList(docId, orderDetailList, myOrderDetailDb, mAdapter);
    }

    private void sendSyncOrderDetailRequest() {
        S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
    }

    /**
     * Returns the new total: incoming 2 with an existing cart quantity of 3
     * gives 5; with no existing detail it is just the incoming 2.
     */
    private double getNewTotalQty(OrderDetail existingDetail, OrderDetail incomingDetail) {
        double addQty = incomingDetail.getQuantity().doubleValue();
        if (existingDetail != null) {
            addQty = addQty + existingDetail.getQuantity().doubleValue();
        }
        return addQty;
    }

    /**
     * Zeroes all three quantity fields so that a following resolveQtyChange treats its amount as
     * the whole total.
     */
    private void resetQty(OrderDetail od) {
        od.setQuantity(0.0);
        od.setShipQuantity(0.0);
        od.setBoQuantity(0.0);
    }

    /**
     * The total must be taken before resetQty, because resetQty zeroes the incoming quantity that
     * getNewTotalQty reads.
     */
    private void resolveQtyForAddToCart(OrderDetail existingDetail, OrderDetail incomingDetail) {

        double addQty = getNewTotalQty(existingDetail, incomingDetail);

        // reset qty , sqty and bo to 0
        resetQty(incomingDetail);

        S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(),
                incomingDetail, addQty);
    }

    /**
     * Pressing enter in the search field moves focus to the quantity field. Returning false leaves
     * the SearchView's own submit handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        qtyEditText.requestFocus();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing is not acted on; a search starts only from the submit button.
        return false;
    }

    private void gotoItemImageActivity(OrderDetail selectedOrderDetails) {
        boolean allowLargeImg = false;
        // Requests the small image URL, since allowLargeImg is false.
        String imgURL = S2kUtility.getImageURL(selectedOrderDetails, myPre, allowLargeImg);

        Intent intent = new Intent(this, ItemImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", imgURL);
        // The line is passed as JSON under "orderDetailJson".
        bundle.putString("orderDetailJson", new Gson().toJson(selectedOrderDetails));
        intent.putExtras(bundle);
        startActivityForResult(intent, ITEM_IMAGE);

        // page transition
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoStockAlertActivity(OrderDetail orderDetail, double addQty, int row) {
        // The row position and the quantity to add travel with the line. The result handler
        // updates a row only when it gets back a non-empty docId and a position other than -1.
        Intent intent = new Intent(getBaseContext(), StockAlertActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("position", row);
        mBundle.putDouble("addQty", addQty);
        mBundle.putString("orderDetailJson", new Gson().toJson(orderDetail, OrderDetail.class));
        intent.putExtras(mBundle);
        startActivityForResult(intent, STOCK_ALERT);
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    private void gotoProductDetailActivity(OrderDetail mOrderDetail, int position) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("position", position);
        // This screen reads the line under the key "orderDetail", unlike "orderDetailJson" used
        // for the image and stock alert screens.
        mBundle.putString("orderDetail", new Gson().toJson(mOrderDetail));
        intent.putExtras(mBundle);
        startActivityForResult(intent, PRODUCT_DETAIL);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoShoppingCartActivity() {
        Intent intent = new Intent(this, ShoppingCartActivity.class);

        // Returning from the cart triggers onResume, which reloads the list.
        startActivityForResult(intent, SHOPPING_CART);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check the request code
        if (requestCode == STOCK_ALERT) {
            // check the result code
            if (resultCode == RESULT_OK) {
                // The stock alert result names the stored line by docId and its row.
                Bundle mBundle = data.getExtras();
                String docId = mBundle.getString("docId");
                int mPosition = mBundle.getInt("position", -1);
                Log.v(LOG_TAG, "backfrom stock alert docid " + docId + " row " + mPosition);
                if (!docId.isEmpty() && mPosition != -1) {
                    OrderDetail orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                    // Lines with a normal price and nonzero quantity are flagged for a price sync.
                    // In this branch a sync is sent in every case after the row is replaced.
                    if (!orderDetail.getOverridePriceFlag() && orderDetail.getQuantity() != 0) {
                        orderDetail.setNeedSyncPrice(true);
                    }
                    orderDetailList.set(mPosition, orderDetail);
                    Log.v(LOG_TAG, "updated order detail qty =" + orderDetail.getShipQuantity() + " BOQTY=" + orderDetail.getBoQuantity());
                    mAdapter.notifyItemChanged(mPosition);
                    // send sync update
                    S2kUtility.sendUnSyncedShoppingCartDetail(OrderPadActivity.this, myOrderDetailDb);
                }
            }
        } else if (requestCode == PRODUCT_DETAIL) {
            // check the result code
            if (resultCode == RESULT_OK) {
                Bundle mBundle = data.getExtras();
                String docId = mBundle.getString("docId");
                int mPosition = mBundle.getInt("position", -1);
                Log.v(LOG_TAG, "backfrom PRODUCT_DETAIL docid " + docId + " row " + mPosition);
                if (!docId.isEmpty() && mPosition != -1) {
                    OrderDetail orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                    // Unlike the stock alert branch, here a sync is sent only for lines with an
                    // overridden price or zero quantity; other lines are only flagged.
                    if (orderDetail.getOverridePriceFlag() || orderDetail.getQuantity() == 0) {
                        S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                    } else {
                        orderDetail.setNeedSyncPrice(true);
                    }
                    orderDetailList.set(mPosition, orderDetail);
                    Log.v(LOG_TAG, "updated order detail qty =" + orderDetail.getShipQuantity() + " BOQTY=" + orderDetail.getBoQuantity());
                    mAdapter.notifyItemChanged(mPosition);
                }
            }
        } else if (requestCode == SHOPPING_CART) {
            // check the result code
            if (resultCode == RESULT_OK) {
                // The cart's result is read but not acted on here; onResume refreshes the list
                // after return.
                Bundle mBundle = data.getExtras();

                boolean resendSyncAccount = mBundle.getBoolean("resendSyncAccount", false);
            }
        }
    }

    /**
     * Registered at runtime without a handler, so onReceive runs on the main thread and can update
     * views and the adapter directly.
     */
    public class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("requestType");
            String result = intent.getStringExtra("response");

            Gson gson = new Gson();
            // Cleared before parsing, so even a malformed reply or an unrelated request type
            // unblocks searching.
            waitForResponse = false;

            try {
                // A parse failure here or in the getBoolean and getString calls below is caught by
                // the outer handler and only logged.
                JSONObject serviceResponse = new JSONObject(result);

                if (requestType.equalsIgnoreCase("SyncOrderDetail")) {
                    try {
                        Log.v(LOG_TAG, "Sync Order Detail in OrderPad");
                        JSONObject responseObj = new JSONObject(result);
                        String detailString = responseObj.getString("detailList");
                        Type listType = new TypeToken<ArrayList<OrderDetail>>() {
                        }.getType();
                        ArrayList<OrderDetail> detailList = gson.fromJson(detailString, listType);
                        for (OrderDetail od : detailList) {
                            // Stores each synced line's line number and sync id, then refreshes
                            // its row by docid.
                            myOrderDetailDb.updateLineNoAndStatus(od.getLineNo(), od.getDocid(), od.getSyncId());

                            updateOrderDetailInList(od.getDocid());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                // A reply that echoes a docId prices a shown row (the adapter's request), not an entry.
                } else if (requestType.equalsIgnoreCase("GetProductPricing") && serviceResponse.optString("docId").isEmpty()) {
                    // A reply with success false leaves the screen unchanged.
                    if (serviceResponse.getBoolean("success")) {
                        if (!serviceResponse.isNull("errorInfo")) {
                            ErrorMessage errorMessage = gson.fromJson(serviceResponse.getString("errorInfo"), ErrorMessage.class);
                            message.setText(errorMessage.getDescription());
                            itemEditTextSearch.requestFocus();
                        } else if (!serviceResponse.isNull("productInfo")) {

                            OrderDetail incomingDetail = gson.fromJson(serviceResponse.getString("productInfo"), OrderDetail.class);
                            // Looks up whether the returned item already has a cart line; an empty
                            // docId means it does not.
                            String docId = myOrderDetailDb.getItemDocid(incomingDetail);

                            double inShopQty = 0.0;
                            OrderDetail existingDetail = null;
                            if (!docId.isEmpty()) {
                                existingDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                                // The existing cart quantity is counted in the availability check
                                // below.
                                inShopQty = existingDetail.getQuantity();
                            }
                            // Compares cart plus incoming quantity with availability. For example,
                            // cart 3 plus incoming 2 opens the stock alert with addQty 5 and the
                            // incoming line zeroed, and it carries the docId, which may be empty.
                            if (S2kUtility.willExceedAvailQty(myPre.getUserType(), inShopQty, incomingDetail.getAvailability(), incomingDetail.getQuantity())) {
                                // show stock alert
                                double addQty = getNewTotalQty(existingDetail, incomingDetail);

                                // reset qty , shipqty and boqty
                                resetQty(incomingDetail);
                                incomingDetail.setDocid(docId);
                                // The row passed is the index of the matching docId in
                                // orderDetailList.
                                gotoStockAlertActivity(incomingDetail, addQty, S2kUtility.getMatchedOrderDetailIndex(docId, orderDetailList));

                            } else {
                                // Sets the incoming line to the combined total, for example 3 + 2
                                // = 5, and then inserts it or overwrites the existing line.
                                resolveQtyForAddToCart(existingDetail, incomingDetail);
                                // add to shopping cart
                                if (docId.isEmpty()) {
                                    // add order detail to Db first
                                    docId = myOrderDetailDb.addToCart(incomingDetail);
                                } else {
                                    incomingDetail.setDocid(docId);
                                    myOrderDetailDb.updateCart(incomingDetail, myPre.getCurrentOnlineStatus());
                                }


                                // A sync is requested only if the line can be read back after the
                                // write.
                                OrderDetail updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                                if (updatedOrderDetail != null) {
                                    // call function to sync up with server
                                    sendSyncOrderDetailRequest();
                                }

                                // refresh shopping cart listview
                                displayShoppingList();
                            }

                            // Clears the search text without submitting it.
                            itemEditTextSearch.setQuery("", false);
                            qtyEditText.setText("");
                            itemEditTextSearch.requestFocus();
                        } else {
                            // A successful reply with neither errorInfo nor productInfo is only
                            // logged.
                            Log.v(LOG_TAG, "Check service " + requestType);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
