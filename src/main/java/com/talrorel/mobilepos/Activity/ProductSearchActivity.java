/*
 * Shows a product search screen whose rows can be added to or removed from the shopping cart.
 * Online, each search is sent to MyWebService with a page number, and the reply comes back as a
 * broadcast to MyRequestReceiver, which is registered in onResume and unregistered in onPause.
 * Offline, the whole result is read at once from ProductDb. Both paths end in displayProductList,
 * which fills orderDetailList, the list the adapter shows. waitForResponse keeps a second online
 * request from starting while one is pending, and isSearchByScroll decides whether a new page is
 * appended or replaces the list. Quantity changes are written to OrderDetailDb and the row is then
 * reread from it, and child screens return their row updates through onActivityResult using the
 * request codes below.
 */
package com.talrorel.mobilepos.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.firebasebarcodescan.LivePreview;
import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.Department;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.Object.WebServiceParam;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.ProductDb;
import com.talrorel.mobilepos.Utility.S2kUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener, CheckBox.OnCheckedChangeListener, View.OnClickListener, OrderDetailRecyclerViewAdapter.CustomItemClickListener {
    private static final String LOG_TAG = "ProductSearchActivity";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
     * child screen has returned.
     */
    private static final int STOCK_ALERT = 1;
    private static final int SHOPPING_CART = 2;
    private static final int ITEM_IMAGE = 3;
    private static final int ACCOUNT_SEARCH = 4;
    private static final int PRODUCT_DETAIL = 5;
    private static final int LIVE_PREVIEW = 6;

    private SearchView search;
    private CheckBox inStockCheckBox;
    private ImageButton scanBtn;
    private RecyclerView productList;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView message;
    private OrderDetailRecyclerViewAdapter mAdapter;

    private MyPreferences myPre;
    private ProductDb myProductDb;
    private OrderDetailDb myOrderDetailDb;

    /**
     * Set just before the image or detail screen opens, so that the next onResume keeps the
     * current list and page instead of reloading page 1; onResume clears it again.
     */
    private boolean fromImageOrDetailPage = false;
    /**
     * When true, displayProductList appends the incoming page to the list; otherwise it replaces
     * the list. displayProductList resets it to false after each use.
     */
    private boolean isSearchByScroll = false;
    /**
     * Both totals are stored only from a successful GetProductList reply, and the scroll listener
     * compares them to decide whether another page exists.
     */
    private int totalProductCount = 0;
    private int totalProductHits = 0;
    /**
     * Page size sent as the "rows" extra, kept as a string; onCreate replaces it with the search
     * results limit from the preferences.
     */
    private String ROWS = "1";
    /**
     * One-based page number sent with each online request; every new search resets it to 1 and
     * only the scroll listener raises it.
     */
    private int pageNo = 1;
    /**
     * True from the moment a GetProductList request is sent until its reply arrives or the screen
     * pauses; while it is true, searches, the cart menu item and the in-stock reload are skipped.
     */
    private boolean waitForResponse = false;
    /**
     * Mode flags read from the launching intent. Where they compete, the search uses the first
     * true one in the order prior history, department, order guide; customer parts is added on top
     * of any mode online.
     */
    private boolean isFromShopByDept = false;
    private boolean isFromShopPriorHistory = false;
    private boolean isShopByCustParts = false;
    private boolean isFromOrderGuide = false;
    /**
     * Read from the intent; when true and online with no request pending, each onResume sends a
     * single-account sync, and the success reply starts a fresh page-1 search.
     */
    private boolean resendSyncAccount = false;
    /**
     * Set only when a "dept" extra is present, which is the only case where the department modes
     * read it.
     */
    private Department department;

    private MyRequestReceiver myReceiver;
    /**
     * Broadcast action the receiver listens for; it is read from a string resource in onResume
     * before the filter is built.
     */
    private String PROCESS_RESPONSE = "";

    /**
     * The adapter holds this same list object, so it is changed in place and never reassigned, and
     * each change is followed by a notify call on the adapter.
     */
    private ArrayList<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        //get booleans
        String jsonDept = getIntent().getStringExtra("dept");
        // The "dept" extra is a Department serialized as JSON; when it is present, the screen runs
        // in department mode and takes the department name as its title.
        if(jsonDept != null) {
            isFromShopByDept = true;
            department = new Gson().fromJson(jsonDept,Department.class);
            Log.v(LOG_TAG,"Department = "+department.getId());
            getActionBar().setTitle(department.getName());
        }
        // Each later title assignment overwrites the earlier ones, so if several flags are passed,
        // the last true one sets the title. Order guide beats customer parts, which beats prior
        // history, which beats department, even though the search mode follows a different
        // priority.
        isFromShopPriorHistory = getIntent().getBooleanExtra("isShopFromPriorHistory", false);
        if(isFromShopPriorHistory) {
            getActionBar().setTitle("Shop From Prior History");
        }
        isShopByCustParts = getIntent().getBooleanExtra("isShopByCustParts", false);
        if(isShopByCustParts) {
            getActionBar().setTitle("Shop By Customer Parts");
        }
        isFromOrderGuide = getIntent().getBooleanExtra("isFromOrderGuide", false);
        if(isFromOrderGuide) {
            getActionBar().setTitle("Shop From Order Guide");
        }
        resendSyncAccount = getIntent().getBooleanExtra("resendSyncAccount", false);

        myPre = new MyPreferences(this);
        // The databases are opened here and closed only in onDestroy, so they stay open through
        // every pause and resume that runs a search.
        openDatabase();
        S2kUtility.actionBarSetup(this, myPre.getCurrentOnlineStatus());
        // For example, a limit of 50 sends "50" as the page size.
        ROWS = Integer.toString(myPre.getAppPreference().getSearchResultsLimit());

        // viewSetup must come first because infiniteScrollView attaches its listener to the
        // productList that viewSetup looks up.
        viewSetup();
        infiniteScrollView();
    }

//===================================== onResume and onPause ================================

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created and registered on every resume, matched by the unregister in
        // onPause. Not exported means only broadcasts from this app reach it.
        PROCESS_RESPONSE = getResources().getString(R.string.serviceResponse);
        IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        ContextCompat.registerReceiver(this, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Sends the account sync only when online, with no search pending and the flag set; the
        // list then reloads when the sync reply arrives in the receiver.
        if(myPre.getCurrentOnlineStatus() && !waitForResponse && resendSyncAccount) {
            Account account = S2kUtility.getAccountForSync(this);
            sendSyncAccountRequest(account);
        }

        // Because onActivityResult runs before onResume, rows changed on the image or detail
        // screen are already updated, so the list is kept. Every other resume, including the first
        // after onCreate, runs a fresh page-1 search.
        isSearchByScroll = false;
        if(!fromImageOrDetailPage) {
            this.pageNo = 1;
            getProductListData();
        }else{
            fromImageOrDetailPage = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so only one receiver is registered at a time.
        unregisterReceiver(myReceiver);
        // A reply that comes while paused is lost, so nothing is waited for any more.
        waitForResponse = false;
    }

//===================================== database methods ================================

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabase();
    }

    /**
     * The product database is opened and then attached; the order-detail database is opened
     * separately, and both stay open until closeDatabase.
     */
    private void openDatabase()	{
        myProductDb = new ProductDb(this);
        myProductDb.open();
        myProductDb.attachDatabase();
        myOrderDetailDb = new OrderDetailDb(this);
        myOrderDetailDb.open();
    }

    private void closeDatabase() {
        // The null checks let this run even if onCreate stopped before openDatabase assigned the
        // fields.
        if(myProductDb != null) myProductDb.close();
        if(myOrderDetailDb != null) myOrderDetailDb.close();
    }

//===================================== ActionBar ================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.your_products, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
            return true;
        } else if(id == R.id.shoppingCart && !waitForResponse) {
            gotoShoppingCart();
        }
        return super.onOptionsItemSelected(item);
    }

//===================================== view setup ================================

    private void viewSetup() {
        scanBtn = (ImageButton) findViewById(R.id.scanBtn);
        search = (SearchView) findViewById(R.id.searchView);
        message = (TextView) findViewById(R.id.message);
        inStockCheckBox = (CheckBox) findViewById(R.id.inStockCheckBox);
        productList = (RecyclerView) findViewById(R.id.productList);
        //set listeners
        scanBtn.setOnClickListener(this);
        search.setOnQueryTextListener(this);
        search.requestFocus();
        // An inventory display setting of "N" hides the in-stock filter. INVISIBLE keeps the
        // layout space, and the box stays unchecked unless the user changes it.
        if(myPre.getDisplayInventory().equalsIgnoreCase("N")) {
            inStockCheckBox.setVisibility(View.INVISIBLE);
        }
        inStockCheckBox.setOnCheckedChangeListener(this);
        //product list
        productList.setHasFixedSize(true);
        productList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mLayoutManager = new LinearLayoutManager(this);
        productList.setLayoutManager(mLayoutManager);
        mAdapter = new OrderDetailRecyclerViewAdapter(this);
        // The adapter gets the same list object that displayProductList and onItemClick change
        // later.
        mAdapter.setOrderDetails(orderDetailList);
        mAdapter.setCustomItemClickListener(this);
        productList.setAdapter(mAdapter);
        //hide keyboard when scroll
        productList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    //===================================== get data ================================

    private void getProductListData() {
        // Every search reads the current query text, trimmed, so paging and reloads repeat the
        // text shown in the search box.
        String searchString = search.getQuery().toString().trim();
        if(myPre.getCurrentOnlineStatus()) {
            // A call made while a reply is pending is dropped rather than queued, so the reply
            // shows results for the earlier request.
            if (!waitForResponse) {
                sendGetProductListRequest(searchString);
            }
        }else{
            String dept = "";
            String modeName = "";
            boolean isPromotion = false;
            // Offline mode selection: prior history gives "SHOPLIST", department passes only the
            // department id, and order guide gives "ORDERGUIDE". A plain search with an empty
            // query gives "PROMO" and marks the result as promotional.
            if(isFromShopPriorHistory) {
                modeName = "SHOPLIST";
            } else if(isFromShopByDept) {
                dept = department.getId();
            } else if(isFromOrderGuide) {
                modeName = "ORDERGUIDE";
            } else {
                if (searchString.isEmpty()) {
                    isPromotion = true;
                    modeName = "PROMO";
                }
            }
            Log.v(LOG_TAG,"deptCode = "+dept);

            // The local query ignores pageNo, so offline the whole matching list is returned in
            // one call, filtered by the stored account location and the in-stock box.
            ArrayList<OrderDetail> orderDetails = myProductDb.getOfflineProductList(myPre.getCompany(), myPre.getAccount().getLocation(), searchString, inStockCheckBox.isChecked(), modeName, dept, false);
            // Each offline row is stamped with the current account and flagged so that its price
            // is fetched later.
            for (OrderDetail od : orderDetails) {
                S2kUtility.setAccountInfoToOrderDetail(myPre.getAccount(), od);
                od.setNeedSyncPrice(true);
            }
            int count = orderDetails.size();
            // Count and hit are both the list size, because an offline result is never partial.
            displayProductList(count, count, isPromotion, orderDetails);
        }
    }

    private void displayProductList(int count, int hit, boolean isPromotion, final ArrayList<OrderDetail> orderDetails) {
        // The colour is reset to green first, so the red used for empty results and errors does
        // not carry over from an earlier search.
        message.setTextColor(getResources().getColor(R.color.darkGreen));
        if(isPromotion) {
            if (count == 0) {
                message.setText("");
            } else {
                message.setText("Promotional Products");
            }
        }else if(myPre.getCurrentOnlineStatus()) {
            // Online messages: when count equals hits, everything is shown, e.g. "Found 12
            // product(s)" (red if 0); 50 of 230 gives "Displaying 50 of 230 Product(s)"; a count
            // above hits clears the message.
            if (count == hit) {
                message.setText("Found " + count + " product(s)");
                if (count == 0) {
                    message.setTextColor(getResources().getColor(R.color.red));
                }
            } else if (count < hit) {
                message.setText("Displaying " + count + " of " + hit + " Product(s)");
            } else {
                message.setText("");
            }
        }else{
            // Offline, counts above 500 show only "500+" in the message, but the full list is
            // still added to the rows below.
            if(count > 500) {
                message.setText("Found 500+ product(s)");
            }else {
                message.setText("Found " + count + " product(s)");
                if (count == 0) {
                    message.setTextColor(getResources().getColor(R.color.red));
                }
            }
        }

        Log.v(LOG_TAG,"orderDetails size = "+orderDetails.size());
        // A scroll page is appended to the existing rows, and any other search replaces them. The
        // flag is reset right away, so the next search replaces by default.
        if(!isSearchByScroll) {
            orderDetailList.clear();
        }
        isSearchByScroll = false;
        orderDetailList.addAll(orderDetails);
        Log.v(LOG_TAG,"orderDetailList size = "+orderDetailList.size());
        // A full refresh is needed because rows may have been cleared as well as added.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // A submitted query always starts again at page 1 and replaces the list. Returning false
        // lets the SearchView also run its default submit handling.
        isSearchByScroll = false;
        this.pageNo = 1;
        getProductListData();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // With type-ahead on, typing searches at three or more characters or when the box is
        // cleared: "ab" does nothing, and "abc" or "" searches. With it off, only clearing the box
        // reloads, which in plain mode shows the promotions.
        if(myPre.getTypeAheadSearchFlag()) {
            if (s.length() >= 3 || s.length() == 0) {
                isSearchByScroll = false;
                this.pageNo = 1;
                getProductListData();
            }
        }
        else if (s.length() == 0) {
            isSearchByScroll = false;
            this.pageNo = 1;
            getProductListData();
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Toggling the box while a search is pending does not reload; the new state is used by the
        // next search.
        if(!waitForResponse) {
            isSearchByScroll = false;
            this.pageNo = 1;
            getProductListData();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.itemImage :
                // Flagged so that the return from the image screen does not reload the list and
                // shift the row position passed along.
                fromImageOrDetailPage = true;
                gotoItemImageActivty(orderDetailList.get(position), position);
                break;
            case R.id.plusBtn :
                OrderDetail orderDetail = orderDetailList.get(position);
                Log.v(LOG_TAG,"pw000 plus btn clicked cust/ship"+orderDetail.getCustomer()+"/"+orderDetail.getShipto());

                // process unsynced od
                S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                // Adding one unit that would go past the available quantity opens the stock alert
                // screen instead; that screen performs the add, and its result updates the row
                // through the STOCK_ALERT branch.
                if(S2kUtility.willExceedAvailQty(myPre.getUserType(),orderDetail.getQuantity(), orderDetail.getAvailability(),1)) {
                    gotoStockAlertActivity(orderDetail,1,position);
                }else{
                    S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(),myPre.isAllowDecimalShipQty(),orderDetail, 1);

                    // An empty docid means the product is not in the cart yet; addToCart creates
                    // the cart line and its returned docid is stored on the row, so later changes
                    // use updateCart.
                    if(orderDetail.getDocid().isEmpty()) {
                        orderDetail.setDocid(myOrderDetailDb.addToCart(orderDetail));
                    }else{
                        myOrderDetailDb.updateCart(orderDetail, myPre.getCurrentOnlineStatus());
                    }
                    //refresh row item
                    OrderDetail od = myOrderDetailDb.getOrderDetailWithDocId(orderDetail.getDocid());
                    if (od != null) {
                        if(od.getOverridePriceFlag() || od.getQuantity() == 0) {
                            S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                        }else {
                            od.setNeedSyncPrice(true);
                        }
                        orderDetailList.set(position,od);
                        mAdapter.notifyItemChanged(position);
                    }
                }
                break;
            case R.id.minusBtn :
                orderDetail = orderDetailList.get(position);
                // process unsynced od
                S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                // Minus on a row with no quantity does nothing beyond the push of unsynced details
                // above.
                if(orderDetail.getQuantity() == 0) {
                    return;
                }else{
                    S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(),myPre.isAllowDecimalShipQty(),orderDetail, -1);
                    myOrderDetailDb.updateCart(orderDetail, myPre.getCurrentOnlineStatus());
                    //refresh row item
                    OrderDetail od = myOrderDetailDb.getOrderDetailWithDocId(orderDetail.getDocid());
                    // A missing record or a status of "D" means the cart line is gone, so the
                    // row's own object is reset to an empty product row and pending changes are
                    // pushed; otherwise the stored record replaces the row.
                    if (od != null && !od.getStatus().equalsIgnoreCase("D")) {
                        if(od.getOverridePriceFlag() || od.getQuantity() == 0) {
                            S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                        }else {
                            od.setNeedSyncPrice(true);
                        }
                        orderDetail = od;
                    }else{
                        //reset row
                        S2kUtility.resetOrderDetail(orderDetail, true);
                        S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                    }
                    orderDetailList.set(position,orderDetail);
                    mAdapter.notifyItemChanged(position);
                }
                break;
            case R.id.itemRow:
                orderDetail = orderDetailList.get(position);
                // A row that carries an error message shows that error in an alert instead of
                // opening the detail screen.
                if(orderDetail.getErrorMessage() != null) {
                    S2kUtility.getErrorAlert(this, orderDetail.getErrorMessage().getDescription());
                }else {
                    fromImageOrDetailPage = true;
                    gotoProductDetailActivity(orderDetail, position);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.scanBtn) {
            // Opens the camera scanner in barcode mode; the scanned text comes back under
            // LIVE_PREVIEW in onActivityResult.
            Intent intent = new Intent(this, LivePreview.class);
            intent.putExtra("mode", "Barcode");
            startActivityForResult(intent, LIVE_PREVIEW);
        }
    }


//===================================== Webservices ================================

    private void sendGetProductListRequest(String queryString) {
        Intent i = new Intent(this, MyWebService.class);
        i.putExtra("requestType", "GetProductList");
        i.putExtra("requestURL", myPre.getServiceUrl());
        Account account  = myPre.getAccount();
        // With no account, it returns before waitForResponse is set, so no request is marked as
        // pending and a later search can try again.
        if(account == null) {
            return;
        }
        i.putExtra("sessionId", myPre.getSessionId());
        i.putExtra("customerId", account.getCustomer());
        // User types "C", "S" and "A" search in the selected account's company and location; any
        // other type uses the company preference and the store location.
        if(myPre.getUserType().equalsIgnoreCase("C") || myPre.getUserType().equalsIgnoreCase("S") || myPre.getUserType().equalsIgnoreCase("A")) {
            i.putExtra("company", account.getCompany());
            i.putExtra("location", account.getLocation());
        }else{
            i.putExtra("company", myPre.getCompany());
            i.putExtra("location", myPre.getStoreInfo().getLocation());
        }
        // The in-stock extra is sent only when the box is checked and is left out otherwise.
        if(inStockCheckBox.isChecked()) {
            i.putExtra("inStock", "Y");
        }
        i.putExtra("queryString", queryString);
        // Modes follow the same priority as offline: prior history sends the ship-to, department
        // sends its id as the division, and order guide sends the account's guide number. A plain
        // search asks for promotions only when the query is empty.
        if(isFromShopPriorHistory) {
            i.putExtra("shiptoId", account.getShipto());
            i.putExtra("division", "");
            i.putExtra("withInPriorShopping", "Y");
        }else if(isFromShopByDept) {
            i.putExtra("division", department.getId());
        }else if(isFromOrderGuide){
            String guideId = account.getOrderGuide();
            i.putExtra("division", "");
            i.putExtra("guideNo", guideId);
        }else{
            i.putExtra("division", "");
            i.putExtra("withInPromotions", queryString.isEmpty() ? "Y" : "");
        }
        // Customer parts is added on top of whichever mode was chosen above.
        if(isShopByCustParts) {
            i.putExtra("withInCustomerItem", "Y");
        }
        i.putExtra("page", Integer.toString(pageNo));
        i.putExtra("rows", ROWS);
        startService(i);
        message.setText("Searching, please wait...");
        message.setTextColor(getResources().getColor(R.color.lightBlue));
        // Set only after the service is started; the GetProductList reply or onPause clears it.
        waitForResponse = true;
    }

    /**
     * Packs the service address, session and the account's company, customer and ship-to into one
     * parameter object; the reply arrives in the receiver as "SyncSingleAccount".
     */
    private void sendSyncAccountRequest(Account a) {
        String serviceURL = myPre.getServiceUrl();
        String sessionId = myPre.getSessionId();
        WebServiceParam par = new WebServiceParam();
        par.setServiceURL(serviceURL);
        par.setSessionId(sessionId);
        par.setCompany(a.getCompany());
        par.setCustomer(a.getCustomer());
        par.setShipTo(a.getShipto());
        S2kUtility.sendSyncSingleAccountRequest(par, this);
    }

    private void updateOrderDetailInList(String docid) {
        // A docid with no matching row in the current list is ignored.
        int position = S2kUtility.getMatchedOrderDetailIndex(docid, orderDetailList);
        if(position == -1) {
            return;
        }
        OrderDetail od = myOrderDetailDb.getOrderDetailWithDocId(docid);
        // No stored record means the cart line was removed, so the row's existing object is reset
        // instead of replaced.
        if(od == null) {
            od = orderDetailList.get(position);
            S2kUtility.resetOrderDetail(od, false);
        }
        // The row has just been refreshed after a sync, so its pending price-sync flag is cleared.
        od.setNeedSyncPrice(false);
        orderDetailList.set(position, od);
        mAdapter.notifyItemChanged(position);
        Log.v(LOG_TAG,"Update order detail list position "+position+" after sync order detail");
    }

    /**
     * Handles every reply broadcast while the screen is resumed, dispatching on the "requestType"
     * extra to one of three reply kinds.
     */
    private class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("requestType");
            String responseData = intent.getStringExtra("response");
            Gson gson = new Gson();
            if(requestType.equalsIgnoreCase("GetProductList")) {
                // Only the product list reply ends the wait that its request started.
                waitForResponse = false;
                try {
                    // Missing "totalCount" or "totalHits" keys leave the value at 0, and that 0 is
                    // also used on the screen message.
                    int count = 0;
                    int hit = 0;
                    JSONObject jobj = new JSONObject(responseData);
                    if(jobj.getBoolean("success")) {
                        if(jobj.has("totalCount")) {
                            count = jobj.getInt("totalCount");
                            totalProductCount = count;
                        }
                        if(jobj.has("totalHits")) {
                            hit = jobj.getInt("totalHits");
                            totalProductHits = hit;
                        }
                        // Promotional labelling depends only on the reply carrying a non-null
                        // "withInPromotions" value.
                        boolean isPromotion = !jobj.isNull("withInPromotions");
                        //productList
                        Type listType = new TypeToken<ArrayList<OrderDetail>>(){}.getType();
                        ArrayList<OrderDetail> orderDetails = gson.fromJson(jobj.getString("productList"), listType);
                        // Each row is flagged for a price fetch and has its pricing parameters
                        // prepared, using the cart database, before the rows are shown.
                        for (OrderDetail od : orderDetails) {
                            od.setNeedSyncPrice(true);
                            S2kUtility.prepareOnlinePriceRequestParams(ProductSearchActivity.this, od, myOrderDetailDb);
                            Log.v(LOG_TAG, "pw000 getPricing prepare price param status: " + od.getStatus() + " line: " + od.getLineNo() + " docid: " + od.getDocid());
                            Log.v(LOG_TAG, "pw000 getPricing uomList" + od.getUomList());
                            Log.d(LOG_TAG, "pw00000 smallIimage url" + od.getSmallImage());
                        }
                        displayProductList(count, hit, isPromotion, orderDetails);
                    }else{
                        String errMsg = jobj.getString("message");
                        AlertDialog.Builder b  = new AlertDialog.Builder(ProductSearchActivity.this);
                        b.setMessage(errMsg);
                        b.setPositiveButton("Ok", null);
                        b.create().show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure shows a network hint when there is no connection, and a
                    // generic retry message otherwise.
                    if (S2kUtility.isNetworkAvailable(ProductSearchActivity.this)) {
                        message.setText("Search failed, try again later");
                    } else {
                        message.setText("Please check your internet connection");
                    }
                    message.setTextColor(getResources().getColor(R.color.red));
                }
            }else if(requestType.equalsIgnoreCase("SyncSingleAccount")) {
                try {
                    JSONObject jobj = new JSONObject(responseData);
                    if(jobj.getBoolean("success")) {
                        // A successful sync calls the request method directly, so this reload
                        // skips the online and pending checks made in getProductListData.
                        String searchString = search.getQuery().toString().trim();
                        isSearchByScroll = false;
                        pageNo = 1;
                        sendGetProductListRequest(searchString);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(requestType.equalsIgnoreCase("SyncOrderDetail")) {
                try {
                    Log.v(LOG_TAG,"SYNC ORDER DETAIL RECEIVED AT YOUR PRODUCT");
                    JSONObject jobj = new JSONObject(responseData);
                    Type listType = new TypeToken<ArrayList<OrderDetail>>(){}.getType();
                    ArrayList<OrderDetail> orderDetails = gson.fromJson(jobj.getString("detailList"), listType);
                    // For each synced line, the stored line number, status and sync id are updated
                    // first, so updateOrderDetailInList rereads the updated record.
                    for (OrderDetail od : orderDetails) {
                        myOrderDetailDb.updateLineNoAndStatus(od.getLineNo(), od.getDocid(), od.getSyncId());
                        updateOrderDetailInList(od.getDocid());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

//===================================== GoTo ================================

    private void gotoShoppingCart() {
        // If the cart screen finishes with RESULT_OK, this screen closes too and passes the cart's
        // account flag up to its caller.
        Intent intent = new Intent(this, ShoppingCartActivity.class);
        startActivityForResult(intent, SHOPPING_CART);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The row position and the quantity being added go along with the serialized row, so the
     * result can update the same row.
     */
    private void gotoStockAlertActivity(OrderDetail orderDetail, double addQty, int position) {
        Intent intent = new Intent(this, StockAlertActivity.class);
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putDouble("addQty",addQty);
        b.putString("orderDetailJson", new Gson().toJson(orderDetail,OrderDetail.class));
        intent.putExtras(b);
        startActivityForResult(intent, STOCK_ALERT);
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    private void gotoProductDetailActivity(OrderDetail orderDetail, int position) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putString("orderDetail", new Gson().toJson(orderDetail));
        // When multiple units of measure are not allowed and the row already has a quantity, the
        // detail screen is told that the order line exists.
        if(!myPre.getAppPreference().getAllowMultipleUom() && orderDetail.getQuantity() != 0) {
            b.putBoolean("orderExists", true);
        }
        intent.putExtras(b);
        startActivityForResult(intent, PRODUCT_DETAIL);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void gotoItemImageActivty(OrderDetail od, int position) {
        // The image address is built from the row and the preferences and passed together with the
        // row and its position.
        String strUrl = S2kUtility.getImageURL(od, myPre, false);
        Intent intent = new Intent(this, ItemImageActivity.class);
        Bundle b = new Bundle();
        b.putString("url", strUrl);
        b.putInt("position", position);
        b.putString("orderDetailJson", new Gson().toJson(od));
        intent.putExtras(b);
        startActivityForResult(intent, ITEM_IMAGE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

//===================================== Get Results ================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == LIVE_PREVIEW) {
            if(resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("barcodeString");
                Log.v(LOG_TAG, "scan content is " + contents);
                // Setting the query with submit true triggers onQueryTextSubmit, so a scan starts
                // a fresh page-1 search for the scanned text.
                search.setQuery(contents, true);
            }
        }
        else if(requestCode == STOCK_ALERT) {//add item only
            if(resultCode == RESULT_OK) {
                Bundle b = intent.getExtras();
                String docId = b.getString("docId");
                int position = b.getInt("position", -1);
                Log.v(LOG_TAG,"back from stock alert docid "+docId+" row "+position);
                // The row is updated only when a docid and a position both came back; a position
                // of -1 means the key was missing.
                if(!docId.isEmpty() && position != -1) {
                    OrderDetail od = myOrderDetailDb.getOrderDetailWithDocId(docId);
                    // Unlike the other branches, a plain row is flagged for a price fetch here,
                    // and pending details are then pushed in every case.
                    if(!od.getOverridePriceFlag() && od.getQuantity() != 0) {
                        od.setNeedSyncPrice(true);
                    }
                    orderDetailList.set(position, od);
                    Log.v(LOG_TAG,"updated order detail qty ="+od.getShipQuantity()+" BOQTY="+od.getBoQuantity());
                    mAdapter.notifyItemChanged(position);
                    // process unsynced od
                    S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                }
            }
        }
        else if(requestCode == PRODUCT_DETAIL) {
            if(resultCode == RESULT_OK) {
                Bundle b = intent.getExtras();
                String docId = b.getString("docId");
                int position = b.getInt("position", -1);
                Log.v(LOG_TAG,"back from stock alert docid "+docId+" row "+position);
                // Same update as after the plus button: the stored record replaces the row at the
                // returned position, which is still valid because the list was not reloaded while
                // the child screen was open.
                if(!docId.isEmpty() && position != -1) {
                    OrderDetail od = myOrderDetailDb.getOrderDetailWithDocId(docId);
                    if(od.getOverridePriceFlag() || od.getQuantity() == 0) {
                        S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                    }else {
                        od.setNeedSyncPrice(true);
                    }
                    orderDetailList.set(position, od);
                    Log.v(LOG_TAG,"updated order detail qty ="+od.getShipQuantity()+" BOQTY="+od.getBoQuantity());
                    mAdapter.notifyItemChanged(position);
                }
            }
        }
        else if(requestCode == ITEM_IMAGE) {
            if(resultCode == RESULT_OK) {
                Bundle b = intent.getExtras();
                String docId = b.getString("docId");
                int position = b.getInt("position", -1);
                Log.v(LOG_TAG,"back from stock alert docid "+docId+" row "+position);
                if(!docId.isEmpty() && position != -1) {
                    OrderDetail od = myOrderDetailDb.getOrderDetailWithDocId(docId);
                    if(od.getOverridePriceFlag() || od.getQuantity() == 0) {
                        S2kUtility.sendUnSyncedShoppingCartDetail(this, myOrderDetailDb);
                    }else {
                        od.setNeedSyncPrice(true);
                    }
                    orderDetailList.set(position, od);
                    Log.v(LOG_TAG,"updated order detail qty ="+od.getShipQuantity()+" BOQTY="+od.getBoQuantity());
                    mAdapter.notifyItemChanged(position);
                }
            }
        }
        else if(requestCode == SHOPPING_CART) {
            if(resultCode == RESULT_OK) {
                Bundle b = intent.getExtras();
                boolean isAccountSelected = b.getBoolean("resendSyncAccount", false);
                // Closes this screen and passes the cart's account-selection flag up to whatever
                // opened it.
                finishActivity(isAccountSelected);
            }
        }
    }

    private void finishActivity(boolean isAccountSelected) {
        // The caller receives the flag under "resendSyncAccount", the same key this screen reads
        // from its own intent in onCreate.
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putBoolean("resendSyncAccount",isAccountSelected);
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void infiniteScrollView() {
        productList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            // Visible range stored when scrolling settles and handed to the adapter for price and
            // image loading.
            int startPosition, endPosition;

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.v("Scroll", "ing");

                // canScrollVertically(1) is false once the list is at its bottom. Any scroll state
                // change there, not only idle, can request the next page.
                if(!waitForResponse && !recyclerView.canScrollVertically(1)) {
                    Log.v("Scroll"," done");
                    // More pages remain while the count is below the hit count, e.g. 50 of 230.
                    // Both totals are set only by a successful GetProductList response, so they
                    // keep the values from the last online search; offline lists are whole and
                    // have no further pages. The request sets waitForResponse when it is sent.
                    if(myPre.getCurrentOnlineStatus() && totalProductCount < totalProductHits) {
                        pageNo++;
                        isSearchByScroll = true;
                        getProductListData();
                    }
                }

                // When scrolling stops, the rows now visible get their prices fetched (online
                // only) and their images loaded, and the adapter records the range.
                if(newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    Log.v(LOG_TAG,"Scroll");
                    startPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    endPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    Log.v(LOG_TAG,"item/position/start/end ="+String.valueOf(startPosition));
                    Log.v(LOG_TAG,"item/position/start/end ="+String.valueOf(endPosition));
                    //get pricing
                    if(myPre.getCurrentOnlineStatus()) {
                        mAdapter.getPricingfor(startPosition, endPosition, mAdapter);
                    }
                    //get image
                    mAdapter.getImageForVisibleItems(startPosition, endPosition, productList);
                    mAdapter.setVisibleItemStartAndEnd(startPosition,endPosition);
                }

            }

        });

    }

}
