/*
 * Runs a quick-order screen where the user scans or types an item number to add that item to the
 * account's shopping cart, which is listed below with plus, minus, image and detail actions on
 * each row. A submitted query goes either to a local product lookup when offline, or to a
 * GetProductPricing request sent through MyWebService, whose reply comes back as a broadcast to
 * the inner receiver registered between onResume and onPause. Each cart change is written to
 * OrderDetailDb first and the row is then reloaded from it, so orderDetailList, which feeds the
 * adapter, follows the database. The waitForResponse flag is set when a pricing request is sent
 * and cleared by any broadcast or by pausing; while it is set, new searches and opening the cart
 * are ignored.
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

import androidx.core.content.ContextCompat;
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
 * Handles the scan button click, the search box submit and the adapter's row callbacks itself, so
 * the views and the adapter all report back to this one object.
 */
public class QuickOrderActivity extends BaseActivity implements View.OnClickListener,
        SearchView.OnQueryTextListener, OrderDetailRecyclerViewAdapter.CustomItemClickListener
{
    private static final String LOG_TAG = "QuickOrderActivity";
    /**
     * Request codes for startActivityForResult; only LIVE_PREVIEW and SHOPPING_CART get handling
     * in onActivityResult, and for the other screens the list is rebuilt from the database when
     * onResume runs on return.
     */
    private static final int SHOPPING_CART = 1;
    private static final int PRODUCT_DETAIL = 2;
    private static final int STOCK_ALERT = 3;
    private static final int ITEM_IMAGE = 4;
    private static final int LIVE_PREVIEW = 5;

    private MyRequestReceiver myReceiver;
    private ProductDb myProductDb;
    private OrderDetailDb myOrderDetailDb;
    private MyPreferences myPre;
    private Account myAccount = null;
    /**
     * Broadcast action the receiver listens for, read from the serviceResponse string resource in
     * onResume; the empty starting value is replaced before the receiver is registered.
     */
    private String PROCESS_RESPONSE = "";
    /**
     * True from sending a GetProductPricing request until any broadcast arrives or the screen
     * pauses; while true, searches and opening the cart are ignored.
     */
    private boolean waitForResponse = false;
    /**
     * Rows handed to the adapter; positions from onItemClick are used as indexes into this list,
     * so it must keep the same order as the adapter's rows.
     */
    private ArrayList<OrderDetail> orderDetailList = new ArrayList<>();

    private RecyclerView shoppingList;
    private RecyclerView.LayoutManager mLayoutManager;
    private OrderDetailRecyclerViewAdapter mAdapter;
    private ImageButton scanBtn;
    private SearchView searchView;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_order);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        myPre = new MyPreferences(this);
        // The account's company, customer, ship-to and location key every cart query and pricing
        // request below.
        myAccount = myPre.getAccount();

        // Both databases must be open before onResume calls displayShoppingList; they stay open
        // until onDestroy closes them.
        openDatabases();
        S2kUtility.actionBarSetup(this, myPre.getCurrentOnlineStatus());
        viewSetup();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        // The receiver is not exported, so only broadcasts from within this app reach it.
        ContextCompat.registerReceiver(this, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The list is rebuilt on every resume, so changes made in the cart, detail, stock alert or
        // image screens show up on return.
        displayShoppingList();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Unregistering here pairs with the registration in onResume; a new receiver object is
        // created on each resume.
        unregisterReceiver(myReceiver);
        // A reply that comes while paused is lost, so nothing is waited for any more.
        waitForResponse = false;
    }

    @Override
    protected void onDestroy()
    {
        closeDatabases();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.your_products, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
            int id = item.getItemId();
        if(id == android.R.id.home)
        {
            finish();
            return true;
        }
        else if(id == R.id.shoppingCart)
        {
            // While a pricing reply is pending the click does nothing here and falls through to
            // the superclass.
            if (!waitForResponse)
                gotoShoppingCartActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    private void openDatabases()
    {
        myProductDb = new ProductDb(this);
        myProductDb.open();
        myProductDb.attachDatabase();

        myOrderDetailDb = new OrderDetailDb(this);
        myOrderDetailDb.open();
    }

    private void closeDatabases()
    {
        // Each handle is checked on its own because either may still be unassigned if onCreate
        // stopped early.
        if(myProductDb != null)
            myProductDb.close();
        if(myOrderDetailDb != null)
            myOrderDetailDb.close();
    }

    private void viewSetup()
    {
        scanBtn = (ImageButton) findViewById(R.id.scanBtn);
        searchView = (SearchView) findViewById(R.id.searchView);
        message = (TextView) findViewById(R.id.message);

        shoppingList = (RecyclerView) findViewById(R.id.productList);
        mLayoutManager = new LinearLayoutManager(this);

        scanBtn.setOnClickListener(this);
        shoppingList.setLayoutManager(mLayoutManager);
        searchView.setOnQueryTextListener(this);

        message.setText("");
    }

    private void displayShoppingList()
    {
        // Rows are chosen by the account's company, customer and ship-to; every returned row is
        // flagged with needSyncPrice so shown rows get repriced.
        List<OrderDetail> shoppingList = myOrderDetailDb.getShoppingList(myAccount.getCompany(),
                myAccount.getCustomer(), myAccount.getShipto(), true);

        orderDetailList.clear();
        for(OrderDetail orderDetail: shoppingList)
        {
            orderDetail.setNeedSyncPrice(true);
            orderDetailList.add(orderDetail);
        }
        Log.v(LOG_TAG, "itemInfoList size = " + orderDetailList.size());

        // A new adapter is built and attached on each call instead of refreshing the old one with
        // the new list.
        mAdapter = new OrderDetailRecyclerViewAdapter(this);
        mAdapter.setOrderDetails(orderDetailList);
        mAdapter.setCustomItemClickListener(this);

        this.shoppingList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.scanBtn)
        {
            // The scanner runs in barcode mode; its result comes back through onActivityResult and
            // is submitted as a search.
            Intent livePreviewIntent = new Intent(this, LivePreview.class);
            livePreviewIntent.putExtra("mode", "Barcode");
            startActivityForResult(livePreviewIntent, LIVE_PREVIEW);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        if(waitForResponse == false)
        {
            // Example: typed " ab12 " becomes "AB12" before lookup; a query of only spaces becomes
            // empty and shows the prompt instead.
            query = query.trim().toUpperCase();
            if (query.isEmpty())
                message.setText("Please Enter/Scan Item");
            else {
                message.setText("");
                searchProduct(query);
            }
            // Clearing with submit set to false empties the box without calling this method again.
            searchView.setQuery("", false);
        }
        // Returning false leaves the SearchView's own submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Typing alone does nothing; only a submit searches.
        return false;
    }

    /**
     * Dispatches on the id of the clicked child view; the position comes from the adapter and
     * indexes orderDetailList.
     */
    @Override
    public void onItemClick(View view, int position)
    {
        if(view.getId() == R.id.itemImage)
        {
            gotoItemImageActivty(orderDetailList.get(position));
        }
        else if(view.getId() == R.id.plusBtn)
        {
            OrderDetail orderDetail = orderDetailList.get(position);
            // Any unsynced cart lines are sent before this change is applied.
            S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
            // If S2kUtility judges that one more unit, for this user type, passes availability,
            // the stock alert screen gets the row, the amount 1 and its position, and the cart is
            // not changed here.
            if(S2kUtility.willExceedAvailQty(myPre.getUserType(), orderDetail.getQuantity(),
                    orderDetail.getAvailability(),1))
            {
                gotoStockAlertActivity(orderDetail, 1, position);
            }
            else
            {
                S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), orderDetail, 1);
                orderDetail.setStatus("");
                Log.v(LOG_TAG, "pw000 resolved qty / avail " + orderDetail.getQuantity() + "/" + orderDetail.getAvailability());
                // An empty docid means the row is not in the cart yet: addToCart stores it and
                // returns the new docid, which is used to reload it; otherwise the stored line is
                // updated and reloaded under its own docid.
                if (orderDetail.getDocid().isEmpty()) {
                    String docId = myOrderDetailDb.addToCart(orderDetail);
                    Log.v(LOG_TAG, "added orderDetail with docid " + docId);

                    orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                } else {
                    myOrderDetailDb.updateCart(orderDetail, myPre.getCurrentOnlineStatus());
                    orderDetail = myOrderDetailDb.getOrderDetailWithDocId(orderDetail.getDocid());
                }
                if(orderDetail != null)
                {
                    // Lines with an overridden price or zero quantity are sent for sync at once;
                    // any other line is only flagged so its price is fetched again.
                    if(orderDetail.getOverridePriceFlag() || orderDetail.getQuantity() == 0)
                        S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                    else
                        orderDetail.setNeedSyncPrice(true);

                    // The reloaded object replaces the old one so the list matches the database,
                    // and only that row is redrawn.
                    orderDetailList.set(position, orderDetail);
                    mAdapter.notifyItemChanged(position);
                }
            }
        }
        else if(view.getId() == R.id.minusBtn)
        {
            Log.v(LOG_TAG, "pw000 minus position " + position  + " clicked");
            OrderDetail orderDetail = orderDetailList.get(position);
            S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
            // A line already at zero is left as it is.
            if(orderDetail.getQuantity() == 0)
                return;

            Log.v(LOG_TAG, "pw000 qty / shipqty / boqty " + orderDetail.getQuantity() + "/" + orderDetail.getShipQuantity() + "/" + orderDetail.getBoQuantity());
            S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), orderDetail, -1);
            Log.v(LOG_TAG, "pw000 qty / shipqty / boqty " + orderDetail.getQuantity() + "/" + orderDetail.getShipQuantity() + "/" + orderDetail.getBoQuantity());
            myOrderDetailDb.updateCart(orderDetail, myPre.getCurrentOnlineStatus());

            // Reloading after the update shows whether the line is still in the cart and what
            // status it now has.
            OrderDetail updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(orderDetail.getDocid());
            Log.v(LOG_TAG, "pw000 updatedOrderDetail " + updatedOrderDetail);
            // A reload that returns null or a line with status D ends up in the else branch, which
            // removes the row and refreshes the whole adapter because later positions shift;
            // example: removing position 2 of 5 moves rows 3 and 4 to positions 2 and 3.
            if(updatedOrderDetail != null && !updatedOrderDetail.getStatus().equalsIgnoreCase("D"))
            {
                Log.v(LOG_TAG, "minus to " + orderDetail.getQuantity() + " docid " + updatedOrderDetail.getDocid());
                if(updatedOrderDetail.getOverridePriceFlag() || updatedOrderDetail.getQuantity() == 0)
                    S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                else
                    updatedOrderDetail.setNeedSyncPrice(true);

                orderDetailList.set(position, updatedOrderDetail);
                mAdapter.notifyItemChanged(position);
            } else {
                orderDetailList.remove(position);
                mAdapter.notifyDataSetChanged();
                S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
            }
        }
        else if(view.getId() == R.id.itemRow)
        {
            Log.v(LOG_TAG, "position " + position + " clicked");
            OrderDetail orderDetail = orderDetailList.get(position);
            // A row that carries an error message shows the error instead of opening the product
            // detail screen.
            if(orderDetail.getErrorMessage() != null)
            {
                S2kUtility.getErrorAlert(this, orderDetail.getErrorMessage().getDescription());
            }
            else {
                gotoProductDetailActivity(orderDetail, position);
            }
        }
    }

    /**
     * Example: quantity 3, addQty 1, availability 3 gives 4 > 3, true; quantity 2 plus 1 equals 3
     * and is not greater, so false.
     */
    private boolean willExceedAvailQty(OrderDetail orderDetail, double addQty)
    {
        return (orderDetail.getQuantity() + addQty) > orderDetail.getAvailability() ;
    }

    /**
     * Zeroes all three quantities so a product with no cart line starts from nothing before one
     * unit is added.
     */
    private void resetQty(OrderDetail orderDetail)
    {
        orderDetail.setQuantity(0.0);
        orderDetail.setShipQuantity(0.0);
        orderDetail.setBoQuantity(0.0);
    }


    /**
     * Thin wrapper used by the receiver to reload one row by docid into the list and adapter.
     */
    private void updateOrderDetailInList(String docId)
    {
        S2kUtility.updateAndRefreshShoppingList(docId, orderDetailList, myOrderDetailDb, mAdapter);
    }

    private void sendSyncOrderDetailRequest()
    {
        S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
    }

    private void searchProduct(String searchString)
    {
        // The check is repeated here so no second request starts while one is pending, whichever
        // caller reaches this.
        if (waitForResponse)
            return;
        if (myPre.getCurrentOnlineStatus())
            sendGetProductPricingRequest(searchString);
        else
            offlineProductPricing(searchString);
    }

    private void offlineProductPricing(String searchKey)
    {
        // The lookup uses the account's location and the search key; exactly one match is
        // required, so both no match and several matches end in "Item Not Found".
        ArrayList<OrderDetail> productInfoList = myProductDb.getOfflineProductList(myPre.getCompany(),
                myPre.getAccount().getLocation(), searchKey, false, "", "", true);

        if(productInfoList.size() == 1)
        {
            OrderDetail orderDetail = productInfoList.get(0);
            S2kUtility.setAccountInfoToOrderDetail(myPre.getAccount(), orderDetail);
            orderDetail.setNeedSyncPrice(true);
            int addQty = 1;
            // An empty docid means the item has no cart line yet, so the new product starts from
            // zero; otherwise the stored cart line is used and its quantity grows by one.
            String docId = myOrderDetailDb.getItemDocid(orderDetail);
            if(!docId.isEmpty())
            {
                orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
            }
            else
            {
                resetQty(orderDetail);
            }
            // The quantity is changed before pricing, so offline pricing works on the new
            // quantity, with price-by-location taken from the company info.
            S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(),myPre.isAllowDecimalShipQty(),orderDetail, addQty);
            S2kUtility.offlineGetProductPricing(myPre.getAccount(), orderDetail, myPre.getCompanyInfo().isPriceByLoc(),
                    myProductDb);

            if (docId.isEmpty()) {
                myOrderDetailDb.addToCart(orderDetail);
            } else {
                // The docid the line was found under is set again before the update.
                orderDetail.setDocid(docId);
                myOrderDetailDb.updateCart(orderDetail, myPre.getCurrentOnlineStatus());
            }

            // The whole list is rebuilt from the database so the added or changed line shows up.
            displayShoppingList();
        }
        else
        {
            message.setText("Item Not Found");
            searchView.setQuery("", false);
        }
    }

    private void sendGetProductPricingRequest(String itemNo)
    {
        // Request fields travel as intent extras to MyWebService; the reply comes back as a
        // broadcast handled by MyRequestReceiver.
        Intent msgIntent = new Intent(QuickOrderActivity.this, MyWebService.class);
        msgIntent.putExtra("requestType", "GetProductPricing");
        msgIntent.putExtra("requestURL", myPre.getServiceUrl());
        msgIntent.putExtra("sessionId", myPre.getSessionId());
        msgIntent.putExtra("company", myAccount.getCompany());
        msgIntent.putExtra("customerId", myAccount.getCustomer());
        msgIntent.putExtra("shiptoId", myAccount.getShipto());
        msgIntent.putExtra("itemNumber", itemNo.trim().toUpperCase());
        msgIntent.putExtra("location", myAccount.getLocation());
        msgIntent.putExtra("uom", "");
        // Every scan or typed search asks for one unit.
        msgIntent.putExtra("quantity", "1");
        msgIntent.putExtra("validateSku", "Y");
        // docId is sent empty so the receiver can tell this reply apart from row repricing
        // replies, which echo a docId.
        msgIntent.putExtra("docId", "");

        startService(msgIntent);
        // The flag is set once the request has been started and is cleared only by a broadcast or
        // by onPause.
        waitForResponse = true;
    }

    private void gotoItemImageActivty(OrderDetail orderDetail)
    {
        String imageUrl = S2kUtility.getImageURL(orderDetail, myPre, false);
        Intent intent = new Intent(this, ItemImageActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("url", imageUrl);
        Gson gson = new Gson();
        // The row goes to the image screen as Gson JSON along with the image URL.
        bundle.putString("orderDetailJson", gson.toJson(orderDetail));
        intent.putExtras(bundle);

        startActivityForResult(intent, ITEM_IMAGE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoStockAlertActivity(OrderDetail resultItem, double addQty, int position)
    {
        Intent intent = new Intent(getBaseContext(), StockAlertActivity.class);
        Bundle bundle = new Bundle();

        // The alert screen receives the row as JSON, the amount to add and the row's position.
        bundle.putInt("position", position);
        bundle.putDouble("addQty", addQty);
        bundle.putString("orderDetailJson", new Gson().toJson(resultItem, OrderDetail.class));

        intent.putExtras(bundle);

        startActivityForResult(intent, STOCK_ALERT);
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    private void gotoProductDetailActivity(OrderDetail resultItem, int position)
    {
        Intent productDetailIntent = new Intent(this, ProductDetailActivity.class);
        Bundle b = new Bundle();

        b.putInt("position", position);
        Gson gson = new Gson();
        b.putString("orderDetail", gson.toJson(resultItem));
        // orderExists is added only when getAllowMultipleUom is false and the line already has a
        // quantity; otherwise the key is absent from the bundle.
        if((!myPre.getAppPreference().getAllowMultipleUom()) && resultItem.getQuantity()!=0)
            b.putBoolean("orderExists", true);

        productDetailIntent.putExtras(b);

        startActivityForResult(productDetailIntent, PRODUCT_DETAIL);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoShoppingCartActivity()
    {
        Intent shoppingCartIntent = new Intent(this, ShoppingCartActivity.class);
        // Its OK result is handled in onActivityResult and closes this screen too.
        startActivityForResult(shoppingCartIntent, SHOPPING_CART);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        if(requestCode == LIVE_PREVIEW)
        {
            if(resultCode == RESULT_OK)
            {
                String barcodeStr = result.getStringExtra("barcodeString");
                Log.v(LOG_TAG, "scan content is " + barcodeStr);
                // Setting the query with submit set to true runs onQueryTextSubmit, so a scan
                // follows the same trim, uppercase and lookup path as typing, and is dropped in
                // the same way if a reply is pending.
                searchView.setQuery(barcodeStr, true);
            }
        }
        else if(requestCode == SHOPPING_CART)
        {
            if(resultCode == RESULT_OK)
            {
                // A cart that returns OK closes this screen as well, passing resendSyncAccount on,
                // or false if the extra is absent.
                finishActivity(result.getExtras().getBoolean("resendSyncAccount",false));
            }
        }
    }

    private void finishActivity(boolean resendSyncAccount)
    {
        // Returns RESULT_OK with the resendSyncAccount flag to whichever screen started this one,
        // then finishes.
        Bundle bundle = new Bundle();
        Intent intent = new Intent( );

        bundle.putBoolean("resendSyncAccount", resendSyncAccount);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Registered only between onResume and onPause, so broadcasts that arrive while paused are not
     * received.
     */
    public class MyRequestReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String methodName = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");
            Gson gson = new Gson();

            // Cleared before parsing, so any broadcast, including one that fails to parse or
            // belongs to another request type, unblocks searching.
            waitForResponse = false;
            try
            {
                JSONObject jsonObj = new JSONObject(response);

                if(methodName.equalsIgnoreCase("SyncOrderDetail"))
                {
                    try
                    {
                        Log.v(LOG_TAG, "SYNC ORDER DETAIL RECEIVED AT QUICKORDER");

                        // The TypeToken keeps the generic element type so Gson builds OrderDetail
                        // objects for the list.
                        Type listType = new TypeToken<ArrayList<OrderDetail>>(){}.getType();
                        ArrayList<OrderDetail> detailList = gson.fromJson(jsonObj.getString("detailList"), listType);
                        for(OrderDetail orderDetail: detailList)
                        {
                            // Each synced line's line number and sync id are stored under its
                            // docid, then the matching row in the list is refreshed from the
                            // database.
                            myOrderDetailDb.updateLineNoAndStatus(orderDetail.getLineNo(),
                                    orderDetail.getDocid(), orderDetail.getSyncId());
                            updateOrderDetailInList(orderDetail.getDocid());
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                // A reply that echoes a docId prices a shown row (the adapter's request), not a scan.
                else if(methodName.equalsIgnoreCase("GetProductPricing") && jsonObj.optString("docId").isEmpty())
                {
                    // A reply with success false shows nothing to the user.
                    if (jsonObj.getBoolean("success") == true) {
                        if (!jsonObj.isNull("errorInfo")) {
                            ErrorMessage errorMessage = gson.fromJson(jsonObj.getString("errorInfo"), ErrorMessage.class);
                            S2kUtility.getErrorAlert(QuickOrderActivity.this, errorMessage.getDescription());
                        } else if(!jsonObj.isNull("productInfo"))
                        {
                            OrderDetail orderDetail = gson.fromJson(jsonObj.getString("productInfo"), OrderDetail.class);

                            // willExceedAvailQty is given the returned quantity both as the line's
                            // quantity and as the amount to add.
                            if (willExceedAvailQty(orderDetail, orderDetail.getQuantity())) {
                                // User types C, S and A still get the unit added to the cart; any
                                // other type is sent to the stock alert instead.
                                if((myPre.getUserType().equalsIgnoreCase("C")) ||
                                        (myPre.getUserType().equalsIgnoreCase("S"))||
                                        (myPre.getUserType().equalsIgnoreCase("A")))
                                {
                                    String docId = myOrderDetailDb.getItemDocid(orderDetail);
                                    Log.v(LOG_TAG, "docId = " + docId);

                                    // With no cart line yet, the quantity is zeroed and one unit
                                    // resolved, so the new line starts at one unit; otherwise the
                                    // stored line gains one unit and is flagged for repricing.
                                    if(docId.isEmpty())
                                    {
                                        orderDetail.setQuantity(0.0);
                                        S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), orderDetail, 1);
                                        docId = myOrderDetailDb.addToCart(orderDetail);
                                        orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                                    }
                                    else
                                    {
                                        OrderDetail cartOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                                        S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), cartOrderDetail, 1);
                                        cartOrderDetail.setNeedSyncPrice(true);
                                        myOrderDetailDb.updateCart(cartOrderDetail, myPre.getCurrentOnlineStatus());
                                        orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                                    }

                                    // Lines with an overridden price or zero quantity are sent for
                                    // sync right away.
                                    if(orderDetail != null)
                                    {
                                        if(orderDetail.getOverridePriceFlag() || orderDetail.getQuantity() == 0)
                                            sendSyncOrderDetailRequest();
                                    }
                                }
                                else
                                {
                                    // The alert adds the unit to the item's cart line, or to a new line from zero.
                                    OrderDetail cartLine = myOrderDetailDb.getOrderDetailWithDocId(myOrderDetailDb.getItemDocid(orderDetail));
                                    if (cartLine == null) resetQty(orderDetail);
                                    // A fixed position of 0 is passed to the alert screen for this
                                    // scanned item.
                                    gotoStockAlertActivity(cartLine != null ? cartLine : orderDetail, 1, 0);
                                }
                            } else {
                                String docId = myOrderDetailDb.getItemDocid(orderDetail);
                                // A new line is stored with its ship quantity set to the returned
                                // quantity; an existing line is reloaded, gains one unit and is
                                // updated under its docid.
                                if(docId.isEmpty())
                                {
                                    orderDetail.setShipQuantity(orderDetail.getQuantity());
                                    docId = myOrderDetailDb.addToCart(orderDetail);
                                    orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                                } else {
                                    orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                                    S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(), orderDetail, 1);
                                    orderDetail.setNeedSyncPrice(true);
                                    orderDetail.setDocid(docId);
                                    myOrderDetailDb.updateCart(orderDetail, myPre.getCurrentOnlineStatus());
                                    orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                                }
                                // As above, overridden-price or zero-quantity lines are synced at
                                // once.
                                if(orderDetail != null)
                                {
                                    if(orderDetail.getOverridePriceFlag() || orderDetail.getQuantity() == 0)
                                        sendSyncOrderDetailRequest();
                                }
                            }
                            // The list is rebuilt after every productInfo reply, including the one
                            // that opened the stock alert.
                            displayShoppingList();
                        }
                        else
                            Log.v(LOG_TAG, "Check service " + methodName);
                    }
                }
            }
            catch (JSONException ex)
            {
                // Parse errors are only logged; waitForResponse has already been cleared above.
                ex.printStackTrace();
            }
        }
    }
}
