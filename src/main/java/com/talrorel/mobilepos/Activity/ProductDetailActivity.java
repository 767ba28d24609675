/*
 * Shows one product line so the user can view it and add it to the shopping cart or update it
 * there. onCreate parses the OrderDetail passed in the intent, binds the views, opens three local
 * databases and registers a receiver for web service replies. It then asks for the product detail
 * (from MyWebService online, or from ProductDb offline), draws the line, and asks for the shopping
 * list sync. MyRequestReceiver applies each reply to the shared orderDetail, the two list JSON
 * fields and the options menu. The UOM spinner, pricing replies and returned child activities can
 * edit or replace orderDetail. The add button either saves the line to OrderDetailDb or opens a
 * stock alert, and finishActivity hands docId and position back to the caller.
 */
package com.talrorel.mobilepos.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.mobilepos.Object.ErrorMessage;
import com.talrorel.mobilepos.Object.InventoryInfo;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.Object.ProductDetail;
import com.talrorel.mobilepos.Object.ProductUOM;
import com.talrorel.mobilepos.Object.SalesDetailInfo;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.InputFilterMinMax;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.ProductDb;
import com.talrorel.mobilepos.Utility.S2kUtility;
import com.talrorel.mobilepos.Utility.ShoppingCartHeaderDb;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemSelectedListener so the activity itself receives the UOM spinner's selections
 * in onItemSelected, which converts the line to the new unit and reprices it.
 */
public class ProductDetailActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private static final String LOG_TAG = "ProductDetailActivity";

    private ImageView itemImage;
    private TextView itemNo;
    private TextView desc1;
    private TextView desc2;
    private TextView desc3;
    private TextView price;
    private TextView availQty;
    private EditText quantity;
    private Spinner uomSpinner;
    private TextView oPriceText;
    private EditText oPrice;
    private EditText gpPct;
    private TextView gpText;
    private Button addToCartBtn;
    private TextView masterPack;

    /**
     * The line being shown and edited. Several paths replace the whole object with a fresh copy
     * from OrderDetailDb, so a reference held across those calls can go stale.
     */
    private OrderDetail orderDetail;

    private ConstraintLayout messageView;
    private EditText message;

    private TextView mfg;
    private TextView mfgName;
    private TextView stockNo;

    private TextView div;
    private TextView divName;
    private TextView itemClass;
    private TextView itemClassName;
    private TextView subClassText;
    private TextView subClass;
    private TextView subClassName;
    private TextView subSubClassText;
    private TextView subSubClass;
    private TextView subSubClassName;
    private TextView weight;
    private TextView width;
    private TextView length;
    private TextView height;
    private TextView upc;
    private TextView ean;
    private TextView taxable;
    private TextView lotCtrl;
    private TextView serialzed;

    private String currency;

    private DecimalFormat priceFormat;
    private DecimalFormat priceExtFormat;

    private DecimalFormat qtyFormat;

    private MyPreferences myPre;

    /**
     * These flags track whether the override price or gross profit field holds focus. Only when
     * both are false does a focus change recompute the gross profit.
     */
    private boolean oPriceTextIsFocused = false;
    private boolean gpPctTextIsFocused = false;
    /**
     * One watcher class serves both price fields and branches on the view id of the EditText it
     * was built with.
     */
    private MyTextWatcher oPriceTextWatcher;
    private MyTextWatcher gpPctTextWatcher;

    /**
     * The UOM code last selected, spelled as in the spinner list. onItemSelected reads it as the
     * previous unit before overwriting it with the new one.
     */
    private String selectedUom = "";

    private ArrayList<String> uomCodeList;
    private ArrayAdapter uomSpinnerAdapter;

    /**
     * Read from preferences. It enables the UOM spinner only for lines that come from the product
     * list and are not in an existing order.
     */
    private boolean allowMultiUom = false;

    private boolean fromShoppingCart = false;
    /**
     * Passed back unchanged in every finishActivity result so the caller can find the row it
     * opened; -1 when the intent carries none.
     */
    private int position = -1;
    /**
     * The broadcast action the receiver listens for, read from a string resource in onCreate.
     */
    private String PROCESS_RESPONSE = "";

    private ShoppingCartHeaderDb myShoppingCartHeaderDb;

    private ProductDb myProductDb;
    private OrderDetailDb myOrderDetailDb;

    private MyRequestReceiver myReceiver;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. Only ITEM_IMAGE,
     * STOCK_ALERT and PRODUCT_COMMENTS have a branch there.
     */
    private static final int STOCK_ALERT = 1;
    private static final  int PRODUCT_COMMENTS = 2;
    private static final int PURCHASE_HISTORY = 3;
    private static final int PRODUCT_INVENTORY = 4;
    private static final int ITEM_IMAGE = 5;

    /**
     * Raw JSON from the SyncShoppingList reply, handed unparsed to PurchaseHistoryActivity. The
     * flag starts true, so the purchase history menu item stays hidden until a non-empty list
     * arrives.
     */
    private String salesDetailListJson = "";
    private boolean isSalesDetailListEmpty = true;

    /**
     * Raw inventory JSON from the GetProductDetail reply, handed to ProductInventoryActivity. As
     * with the sales list, the empty flag hides the menu item until a reply fills it.
     */
    private String inventoryListJson = "";
    private boolean isInventoryListEmpty = true;

    private static final String SYNC_TYPE_SHOPPING_LIST = "ShoppingList";

    /**
     * A single flag covers all three request types. Any send sets it and any reply clears it, so a
     * pending request of any type holds back a new detail or pricing request.
     */
    private boolean waitForResponse = false;

    private boolean orderExists = false;

    private FirebaseAnalytics mFirebaseAnalytics; // fire base

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The analytics instance is fetched before super.onCreate, and firebase_analytics_helper
        // fetches it again before logging.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        ActionBar actionBar = getActionBar();
        // The up arrow shown here is handled as android.R.id.home in onOptionsItemSelected, which
        // simply finishes.
        actionBar.setDisplayHomeAsUpEnabled(true);

        //get data from intent
        Bundle extras = getIntent().getExtras();
        // The caller passes the line as JSON, its list position, and two flags that tell apart a
        // line from the product list from one already in the cart or in an order.
        String orderDetailJson = extras.getString("orderDetail");
        position = extras.getInt("position",-1);
        fromShoppingCart = extras.getBoolean("fromShoppingCart",false);
        orderExists = extras.getBoolean("orderExists",false);

        try {
            // For a line from the product list, it is passed through S2kUtility.resetOrderDetail
            // with false. That is the same call onItemSelected makes on an uncarted line after a
            // unit change.
            orderDetail = new Gson().fromJson(orderDetailJson, OrderDetail.class);
            Log.v(LOG_TAG," orderDetail costDouble = " + orderDetail.getCost());
            if(!fromShoppingCart && !orderExists){
                S2kUtility.resetOrderDetail(orderDetail, false);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        //get preference values
        myPre = new MyPreferences(ProductDetailActivity.this);
        // Preferences are read once here, so formats, currency and the multi-UOM setting changed
        // later are not seen by this screen.
        priceFormat = myPre.getPriceFormat();
        priceExtFormat =  myPre.getPriceExtFormat();
        qtyFormat = myPre.getQtyFormat();
        currency = myPre.getCurrency();
        allowMultiUom = myPre.getAllowMultiUom();

        //setup view
        viewSetup();

        //open database
        openDatabase();

        //for receiving message from web service
        PROCESS_RESPONSE = getResources().getString(R.string.serviceResponse);
        // Adding CATEGORY_DEFAULT lets broadcasts that carry that category match.
        // RECEIVER_NOT_EXPORTED keeps the receiver from taking broadcasts sent by other apps.
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        ContextCompat.registerReceiver(this, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // empty until the detail arrives; offline, getProductDetailData fills it at once
        displayProductDetailInfo(new ProductDetail());

        // the product detail request must go first
        getProductDetailData();

        // Draws the line from orderDetail, which offline already holds the ProductDb pricing. It
        // runs between the two requests because getProductDetailData sends nothing while
        // waitForResponse is set, and the sync request sets that flag.
        displayProductInfo();

         // the sync shopping list call must go last
        sendSyncShoppingListRequest();

    }

    /**
     * Undoes what onCreate set up: the receiver registration and the three open database helpers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        closeDatabase();
    }

    /**
     * This runs again each time the receiver calls invalidateOptionsMenu, so visibility follows
     * the latest replies.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_detail, menu);

        MenuItem purchaseHistory = menu.findItem(R.id.purchaseHistory);
        // Purchase history is offered only after a SyncShoppingList reply held at least one sales
        // detail.
        if(isSalesDetailListEmpty){
            purchaseHistory.setVisible(false);
        }else{
            purchaseHistory.setVisible(true);
        }

        MenuItem allLocationInventory = menu.findItem(R.id.allLocationInventory);
        // All-location inventory needs a non-empty inventory list and a user type of S, compared
        // without case.
        if(isInventoryListEmpty || !myPre.getUserType().equalsIgnoreCase("S")){
            allLocationInventory.setVisible(false);
        }else{
            allLocationInventory.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Home returns at once. The other handled items break and still fall through to
            // super.onOptionsItemSelected below.
            case android.R.id.home:
                finish();
                return true;

            case R.id.productComments:
                String docId = orderDetail.getDocid();
                if(!fromShoppingCart && !orderExists){
                    //orderDetail is crated from product list which has no docId
                    //try to find if order detail with docid is already in db
                    docId = myOrderDetailDb.getItemDocid(orderDetail);
                }
                // The comments come from the in-memory line. The docId may be empty when the item
                // has never been saved to the cart.
                gotoProductCommentActivity(orderDetail.getGeneralComments(), orderDetail.getInternalComments(), docId);
                break;
            case R.id.purchaseHistory:
                gotoPurchaseHistoryActivity();
                break;
            case R.id.allLocationInventory:
                gotoProductInventoryActivity();
                break;
            default:
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each helper is created and opened here and stays open until onDestroy. ProductDb also has
     * attachDatabase called right after open, before any query runs.
     */
    private void openDatabase() {
        myShoppingCartHeaderDb = new ShoppingCartHeaderDb(this);
        myShoppingCartHeaderDb.open();
        myProductDb = new ProductDb(this);
        myProductDb.open();
        myProductDb.attachDatabase();
        myOrderDetailDb = new OrderDetailDb(this);
        myOrderDetailDb.open();
    }

    /**
     * Each helper is checked for null, so closing skips any helper that openDatabase never
     * created.
     */
    private void closeDatabase() {
        if(myShoppingCartHeaderDb !=null){
            myShoppingCartHeaderDb.close();
        }
        if(myProductDb !=null){
            myProductDb.close();
        }
        if(myOrderDetailDb !=null){
            myOrderDetailDb.close();
        }
    }

    /**
     * Runs before openDatabase and before any product data arrives. It binds views, input limits,
     * watchers and visibility rules, and builds a first spinner from the intent's UOM list.
     */
    private void viewSetup() {

        itemImage = (ImageView) findViewById(R.id.itemImage);
        itemNo = (TextView) findViewById(R.id.itemNo);
        desc1 = (TextView) findViewById(R.id.desc1);
        desc2 = (TextView) findViewById(R.id.desc2);
        desc3 = (TextView) findViewById(R.id.desc3);
        price = (TextView) findViewById(R.id.price);
        availQty = (TextView) findViewById(R.id.availQty);
        quantity = (EditText) findViewById(R.id.qty);
        uomSpinner = (Spinner) findViewById(R.id.uomSpinner) ;
        uomSpinner.setOnItemSelectedListener(this);
        oPriceText = (TextView) findViewById(R.id.oPriceText);
        oPrice = (EditText) findViewById(R.id.oPrice);

        gpText = (TextView) findViewById(R.id.gpText);
        gpPct = (EditText) findViewById(R.id.gp);
        addToCartBtn = (Button) findViewById(R.id.addBtn);
        masterPack = (TextView) findViewById(R.id.masterPack);

        // Limits typed quantities to 0 through the preference maximum. addToCart checks the
        // maximum again on the parsed value.
        quantity.setFilters(new InputFilter[]{new InputFilterMinMax(0, myPre.getMaxQtyLimit())});
        oPriceTextWatcher = new MyTextWatcher(oPrice);
        gpPctTextWatcher = new MyTextWatcher(gpPct);

        oPrice.addTextChangedListener(oPriceTextWatcher);
        // No work happens while either price field holds focus. Once neither does,
        // displayGrossProfit takes its third branch and refills the percent from the current
        // override or list price.
        oPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                oPriceTextIsFocused = hasFocus;
                if(oPriceTextIsFocused || gpPctTextIsFocused){

                }else{
                    displayGrossProfit();
                }
            }
        });

        gpPct.addTextChangedListener(gpPctTextWatcher);
        gpPct.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                gpPctTextIsFocused = hasFocus;
                if(oPriceTextIsFocused || gpPctTextIsFocused){

                }else{
                    displayGrossProfit();
                }
            }
        });

        messageView = findViewById(R.id.messageView);
        message = (EditText) findViewById(R.id.message);

        mfg = (TextView) findViewById(R.id.manufacturer);
        mfgName = (TextView) findViewById(R.id.manufacturerName);
        stockNo = (TextView) findViewById(R.id.stockNo);

        div = (TextView) findViewById(R.id.division);
        divName = (TextView) findViewById(R.id.divisionName);
        itemClass = (TextView) findViewById(R.id.itemClass);
        itemClassName = (TextView) findViewById(R.id.itemClassName);
        subClassText = (TextView) findViewById(R.id.subClassText);
        subClass = (TextView) findViewById(R.id.subClass);
        subClassName = (TextView) findViewById(R.id.subClassName);
        subSubClassText = (TextView) findViewById(R.id.subSubClassText);
        subSubClass = (TextView) findViewById(R.id.subSubClass);
        subSubClassName = (TextView) findViewById(R.id.subSubClassName);
        weight = (TextView) findViewById(R.id.weight);
        width = (TextView) findViewById(R.id.width);
        length = (TextView) findViewById(R.id.length);
        height = (TextView) findViewById(R.id.height);
        upc = (TextView) findViewById(R.id.upc);
        ean = (TextView) findViewById(R.id.ean);
        taxable = (TextView) findViewById(R.id.taxable);
        lotCtrl = (TextView) findViewById(R.id.lotCtrl);
        serialzed = (TextView) findViewById(R.id.serialCtrl);

        // INVISIBLE, unlike GONE, keeps the fields' space in the layout. addToCart still reads the
        // override field whatever its visibility, and an empty field means no override.
        if(myPre.isAllowPriceOverride()){
            oPriceText.setVisibility(View.VISIBLE);
            oPrice.setVisibility(View.VISIBLE);
        }else{
            oPriceText.setVisibility(View.INVISIBLE);
            oPrice.setVisibility(View.INVISIBLE);
        }

        if(myPre.isDisplayGrossProfit()){
            gpText.setVisibility(View.VISIBLE);
            gpPct.setVisibility(View.VISIBLE);
        }else{
            gpText.setVisibility(View.INVISIBLE);
            gpPct.setVisibility(View.INVISIBLE);
        }

        // Built here from the UOM list carried in the intent. getProductDetailDataDoneAction
        // rebuilds it once the detail supplies the product's own list.
        displayUomSpinner();

        // Lines already in the cart or in an order keep their unit fixed. The button label tells
        // adding a new line apart from updating one.
        if(!fromShoppingCart && !orderExists){
            uomSpinner.setEnabled(allowMultiUom);
            addToCartBtn.setText("Add To Cart");
        }else{
            uomSpinner.setEnabled(false);
            addToCartBtn.setText("Update To Cart");

        }

    }

    /**
     * Online, it sends a request unless one is pending, and the reply reaches MyRequestReceiver.
     * Offline, it prices orderDetail and reads the detail from ProductDb at once, then takes the
     * same finishing path an online reply takes.
     */
    private void getProductDetailData(){

        if (myPre.getCurrentOnlineStatus()) {
            if(!waitForResponse){
                //send get product detail request
                sendGetProductDetailRequest();
            }
        }else { // offline get product detail

            // Passes orderDetail to be priced from ProductDb for the current account, with pricing
            // by location taken from the company info.
            S2kUtility.offlineGetProductPricing(myPre.getAccount(), orderDetail, myPre.getCompanyInfo().isPriceByLoc(), myProductDb);

            ProductDetail pd = myProductDb.getProductDetail(orderDetail.getCompany(), orderDetail.getItemNumber());
            getProductDetailDataDoneAction(pd);
        }

    }

    /**
     * The shared finish for both the online and offline detail paths. It copies the division into
     * the line's department, takes the product's UOM list, writes that list back to a saved cart
     * row, then redraws the detail and the spinner.
     */
    private void getProductDetailDataDoneAction(ProductDetail pd){
        orderDetail.setDepartment(pd.getDivision());
        orderDetail.setUomList(pd.getUomList());
        // An empty docid marks a line that has not been saved to the cart, so there is no row to
        // update.
        if(!orderDetail.getDocid().isEmpty()){
            //already in shopping cart, update its uom list
            myOrderDetailDb.updateUomList(orderDetail,pd);
        }
        displayProductDetailInfo(pd);
        displayUomSpinner();
    }

    /**
     * Called after a unit change. Online, the new price arrives later as a GetProductPricing
     * reply. Offline, the line is repriced from ProductDb and redrawn at once.
     */
    private void getProductPricing(){
        if (myPre.getCurrentOnlineStatus()) {
            if(!waitForResponse){
                //send get product pricing request
                sendGetProductPricingRequest();
            }
        }else { // offline get product pricing
            S2kUtility.offlineGetProductPricing(myPre.getAccount(), orderDetail, myPre.getCompanyInfo().isPriceByLoc(), myProductDb);
            displayProductInfo();
        }
    }

    /**
     * Redraws every field that comes from orderDetail. It runs at start, after unit changes, after
     * pricing replies and after returning from the image screen.
     */
    private void displayProductInfo(){
        itemNo.setText(orderDetail.getItemNumber());
        // A non-blank customer item number replaces the company item number in the header.
        if(!orderDetail.getCustomerItemNo().trim().isEmpty()){
            itemNo.setText(orderDetail.getCustomerItemNo());
        }
        desc1.setText(orderDetail.getDesc1());
        desc2.setText(orderDetail.getDesc2());
        desc3.setText(orderDetail.getDesc3());
        availQty.setTextColor(S2kUtility.getAvailQtyTextColor(this, orderDetail.getAvailability()));
        availQty.setText(S2kUtility.getAvailQtyText(orderDetail.getAvailability(),myPre.getDisplayInventory(),qtyFormat));
        price.setTextColor(S2kUtility.getOverridePriceTextColor(ProductDetailActivity.this, orderDetail.getOverridePriceFlag()));
        // The shown price is the override when the flag is set. For example, with a two-decimal
        // price format, currency $ and UOM EA, a price of 12.5 shows as $12.50/EA.
        double displayPrice = orderDetail.getOverridePriceFlag()? orderDetail.getOverridePrice(): orderDetail.getPrice();
        price.setText(currency + (priceFormat.format(displayPrice)) +  "/" + orderDetail.getUom());
        if(orderDetail.getOverridePriceFlag()){
            // This setText fires the watcher, but the watcher acts only when the field has focus,
            // so the gross profit is not recomputed here.
            oPrice.setText(priceFormat.format(orderDetail.getOverridePrice()));
        }else{
            oPrice.setText("");
        }

        // A zero quantity leaves the field empty. The add button treats an empty field as no
        // change and finishes with RESULT_CANCELED.
        if(orderDetail.getQuantity() == 0){
            quantity.setText("");
        }else{
            quantity.setText(qtyFormat.format(orderDetail.getQuantity()));
        }

        String imagePath = S2kUtility.getImageURL(orderDetail, myPre, false);
        // Universal Image Loader fetches and shows the image only when the app preference allows
        // it. Otherwise the view is removed from the layout with GONE.
        if(myPre.getAppPreference().getAllowItemImageLoad())
        {
        ImageLoader.getInstance().displayImage(imagePath, itemImage);
        }
        else {
            itemImage.setVisibility(View.GONE);
        }

        // fire base analytics helper
        if(myPre.getAllowEcommerceDataTracking()) {
            // A view_item event is logged on every redraw while tracking is on, so pricing replies
            // and unit changes log it again.
            firebase_analytics_helper();
        }

        // Recomputed last so it uses the price and override just drawn.
        displayGrossProfit();
    }

    /**
     * Rebuilds the adapter from the line's UOM list with trimmed codes, then selects the code
     * matching the line's unit without regard to case. For example, a list entry "CS " becomes
     * "CS", and a line unit of "cs" selects it and sets selectedUom to "CS".
     */
    private void displayUomSpinner() {

        selectedUom = orderDetail.getUom();

        uomCodeList = new ArrayList<>();
        for (ProductUOM uom : orderDetail.getUomList()) {
            uomCodeList.add(uom.getUom().trim());
        }

        uomSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, uomCodeList);
        uomSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        uomSpinner.setAdapter(uomSpinnerAdapter);

        for (int i = 0; i < uomCodeList.size(); i++) {
            String currentUom = uomCodeList.get(i);
            if (selectedUom.equalsIgnoreCase(currentUom)) {
                // The spinner later reports this selection to onItemSelected. Because selectedUom
                // already equals it, convertQtyUom returns false and nothing is converted.
                uomSpinner.setSelection(i);
                selectedUom = currentUom;
                break;
            }
        }

    }

    /**
     * Returns the index into orderDetail's UOM list, which has the same order as uomCodeList. It
     * compares trimmed codes without case and returns -1 when nothing matches.
     */
    private int findMatchedUOMIndex(String uom){

        for(int i = 0; i < orderDetail.getUomList().size(); i++){
            ProductUOM pu = orderDetail.getUomList().get(i);
            if(uom.equalsIgnoreCase(pu.getUom().trim())){
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the override price and gross profit percent in step. Focus on the percent field
     * computes a price, focus on the override field computes a percent, and with neither focused
     * an empty percent is refilled. Cost and list price always come from orderDetail.
     */
    private void displayGrossProfit(){

        double price = orderDetail.getPrice();
        double cost = orderDetail.getCost();

        if(gpPct.isFocused()){

            // An empty percent clears the override, so the line falls back to its list price.
            String gpString = gpPct.getText().toString().trim();
            if(!gpString.isEmpty()){
                double grossProfitPercent = S2kUtility.safeDoubleValue(gpString);
                // Forward direction: the price whose margin is the percent, the reverse of the
                // formula below. Example: price 10, cost 6, 50% gives 6 / (1 - 0.5) = 12.00. At 40%
                // the result is 10.00, within 0.1 of the list price, so the override is cleared
                // instead, as it is from 100% up, where no price has that margin.
                double newPrice = grossProfitPercent < 100 ? cost / (1 - grossProfitPercent * 0.01) : price;
                double offset = newPrice - price;
                double offsetAbs = Math.abs(offset);
                if(offsetAbs >= 0.1){
                    // Locale.US fixes the decimal separator as a period, whatever the device
                    // locale.
                    oPrice.setText(String.format(Locale.US, "%.2f",newPrice));
                }else{
                    oPrice.setText("");
                }
            }else{
                oPrice.setText("");
            }

        }else if(oPrice.isFocused()){

            // A typed override replaces the list price for this calculation only. orderDetail is
            // not changed until addToCart.
            String oPriceString = oPrice.getText().toString().trim();
            if(!oPriceString.isEmpty()){
                price = S2kUtility.safeDoubleValue(oPriceString);
            }
            // Reverse direction: margin over the override price if one is typed, otherwise over
            // the list price. Example: override 12, cost 6 gives (12 - 6) / 12 * 100 = 50. A zero
            // price has no margin, and the field is emptied.
            double grossProfitPct = ((price - cost) / price) * 100;
            gpPct.setText(price == 0 ? "" : priceExtFormat.format(grossProfitPct));

        }else {

            // When both fields hold text, the user's values are kept untouched. Otherwise the
            // percent is recomputed, for example from a list price of 10 and cost of 7 when no
            // override is typed, giving 30.
            String oPriceString = oPrice.getText().toString().trim();
            String gpString = gpPct.getText().toString().trim();
            if(oPriceString.isEmpty() || gpString.isEmpty()){

                if(!oPriceString.isEmpty()){
                    price = S2kUtility.safeDoubleValue(oPriceString);
                }

                // Dividing by a zero price gives infinity or NaN in double arithmetic. That value
                // is never shown, because the field is emptied in that case below.
                double grossProfitPct = ((price - cost) / price) * 100;
                Log.v(LOG_TAG, "priceDouble = " + price + " costDouble = " + cost);
                gpPct.setText(price == 0 ? "" : priceExtFormat.format(grossProfitPct));

            }

        }

    }

    /**
     * Fills the detail section from a ProductDetail. onCreate first calls it with an empty one,
     * and the real detail arrives through getProductDetailDataDoneAction.
     */
    private void displayProductDetailInfo(ProductDetail pd) {

        // The item number's color comes from the product status.
        itemNo.setTextColor(S2kUtility.getItemNumberTextColor(ProductDetailActivity.this,pd.getStatus()));

        // Several product messages are joined into one text. The message panel is shown only when
        // at least one exists.
        if (pd.getMessageList() != null && pd.getMessageList().size() > 0) {
            message.setText(S2kUtility.getCombinedMessage(pd.getMessageList()));
            messageView.setVisibility(View.VISIBLE);
        } else {
            message.setText("");
            messageView.setVisibility(View.GONE);
        }

        mfg.setText(pd.getManufacturer());
        mfgName.setText(pd.getManufacturerName());
        stockNo.setText(pd.getManufacturerStockNo());
        // Shows the inner pack over the master pack, for example 6/24.
        masterPack.setText(pd.getInnerPack() + "/" + pd.getMasterPack());
        //store productDetail value to orderDetail
        orderDetail.setDivisionName(pd.getDivisionName());
        orderDetail.setManufacturerName(pd.getManufacturerName());

        div.setText(pd.getDivision());
        divName.setText(pd.getDivisionName());
        itemClass.setText(pd.getItemClass());
        itemClassName.setText(pd.getItemClassName());

        // A subclass of "0000" means none. The label, code and name are hidden together, and the
        // sub-subclass below follows the same rule.
        if (pd.getSubClass().equals("0000")) {
            subClass.setText("");
            subClassName.setText("");
            subClassText.setVisibility(View.GONE);
            subClass.setVisibility(View.GONE);
            subClassName.setVisibility(View.GONE);
        } else {
            subClass.setText(pd.getSubClass());
            subClassName.setText(pd.getSubClassName());
            subClassText.setVisibility(View.VISIBLE);
            subClass.setVisibility(View.VISIBLE);
            subClassName.setVisibility(View.VISIBLE);
        }

        if (pd.getSubSubClass().equals("0000")) {
            subSubClass.setText("");
            subSubClassName.setText("");
            subSubClassText.setVisibility(View.GONE);
            subSubClass.setVisibility(View.GONE);
            subSubClassName.setVisibility(View.GONE);
        } else {
            subSubClass.setText(pd.getSubSubClass());
            subSubClassName.setText(pd.getSubSubClassName());
            subSubClassText.setVisibility(View.VISIBLE);
            subSubClass.setVisibility(View.VISIBLE);
            subSubClassName.setVisibility(View.VISIBLE);
        }

        // String.format without a locale uses the device default, so the decimal separator here
        // follows the device. The Locale.US call in displayGrossProfit does not.
        weight.setText(String.format("%.2f", pd.getWeight()));
        height.setText(String.format("%.2f", pd.getHeight()));
        width.setText(String.format("%.2f", pd.getWidth()));
        length.setText(String.format("%.2f", pd.getLength()));

        upc.setText(pd.getUpc());
        ean.setText(pd.getEan());

        taxable.setText(pd.getTaxable());
        lotCtrl.setText(pd.getLotControlled());
        serialzed.setText(pd.getSerialized());
    }

    /**
     * Both indices must be valid positions in the UOM list. It returns false when the two codes
     * match without case, so a re-selection of the current unit changes nothing. Otherwise
     * S2kUtility converts the line from the old unit to the new.
     */
    private boolean convertQtyUom(int previousUOMIndex,int newUOMIndex){
        ProductUOM previousUOM = orderDetail.getUomList().get(previousUOMIndex);
        ProductUOM curUOM = orderDetail.getUomList().get(newUOMIndex);
        Log.v(LOG_TAG,"prev uom: " + previousUOM.getUom()+" curUom: "+curUOM.getUom());
        if(previousUOM.getUom().equalsIgnoreCase(curUOM.getUom())){
            return false;
        }
        S2kUtility.resolveOrderDetailUomChange(orderDetail, previousUOM,curUOM);
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

        // This parameter position shadows the activity's position field, so only the spinner index
        // is used here.
        String newUom = (String) uomSpinnerAdapter.getItem(position);
        Log.v(LOG_TAG,"pos " + position + " selected uom: " + newUom);
        int newUomIndex = findMatchedUOMIndex(newUom);
        // The previous index is looked up before selectedUom is overwritten. If either code is
        // missing from the list, the change is recorded but nothing is converted.
        int previousUomIndex = findMatchedUOMIndex(selectedUom);
        selectedUom = newUom;
        Log.v(LOG_TAG,"newUomIndex " + newUomIndex);
        Log.v(LOG_TAG,"previousUomIndex " + previousUomIndex);

        if(newUomIndex != -1 && previousUomIndex !=-1){
            if(convertQtyUom(previousUomIndex, newUomIndex)) {

                // A product-list line is reset and loses any override, since the old override
                // price belonged to the old unit.
                if(!fromShoppingCart && !orderExists) {//the order detail was created from the product list
                    Log.v(LOG_TAG,"fromShoppingCart " + fromShoppingCart);
                    S2kUtility.resetOrderDetail(orderDetail, false);
                    orderDetail.setOverridePriceFlag(false);
                    orderDetail.setOverridePrice(0);
                }else{//order detail was added to the shopping cart
                    Log.v(LOG_TAG,"fromShoppingCart " + fromShoppingCart);
                    // A cart line is reloaded from its saved row. If that row is gone, the line is
                    // treated like a product-list line.
                    String docId = myOrderDetailDb.getItemDocid(orderDetail);
                    if(docId.isEmpty()){
                        S2kUtility.resetOrderDetail(orderDetail, false);
                        orderDetail.setOverridePriceFlag(false);
                        orderDetail.setOverridePrice(0);
                    }else {
                        orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                    }
                }

                // The line is drawn with the data at hand first. The price for the new unit
                // follows from getProductPricing, at once offline or through the receiver online.
                displayProductInfo();
                getProductPricing();

            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Dispatches clicks by view id: the image opens the image screen and the add button saves the
     * typed quantity.
     */
    public void checkBtnClick(View v) {

        switch (v.getId()) {
            case R.id.itemImage:
                gotoItemImageActivity();
                break;
            case R.id.addBtn:
                String qtyString = quantity.getText().toString().trim();
                if(qtyString.isEmpty()){
                    // An empty quantity closes the screen with RESULT_CANCELED and saves nothing.
                    finishActivity(false,"",position);
                }else {
                    addToCart(qtyString);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Saves the typed quantity. In order, it checks the limit, applies the override, works out the
     * quantity change, checks stock, then adds or updates the cart row and finishes.
     */
    private void addToCart(String qtyString){

        double addQty = S2kUtility.safeDoubleValue(qtyString);
        // For example, with a limit of 500, typing 600 shows an error and leaves the screen open
        // with nothing saved.
        if(addQty > myPre.getMaxQtyLimit()){
            S2kUtility.getErrorAlert(this, "Exceed the quantity limit " + myPre.getMaxQtyLimit());
            return;
        }

        // to set override price
        String oPriceString = oPrice.getText().toString().trim();
        Log.v(LOG_TAG, "oPriceString " + oPriceString);
        if (!oPriceString.isEmpty()) {
            double oPriceDouble = S2kUtility.safeDoubleValue(oPriceString);
            orderDetail.setOverridePriceFlag(true);
            orderDetail.setOverridePrice(oPriceDouble);
        } else {
            orderDetail.setOverridePriceFlag(false);
            orderDetail.setOverridePrice(0);
        }

        double quantityChange;
        // A line from the cart or an order changes by the difference: a saved 5 with 8 typed gives
        // +3, and 2 typed gives -3.
        if (fromShoppingCart || orderExists) {
            quantityChange = addQty - orderDetail.getQuantity();
        } else {
            //check if the item has already in the cart
            String docId = myOrderDetailDb.getItemDocid(orderDetail);
            if (!docId.isEmpty()) {
                OrderDetail tempOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
                orderDetail.setQuantity(tempOrderDetail.getQuantity());
                orderDetail.setDocid(docId);
            }
            quantityChange = addQty;
        }

        // When the change would exceed available stock for this user type, StockAlertActivity
        // decides the outcome. Its result closes this screen in onActivityResult.
        if (S2kUtility.willExceedAvailQty(myPre.getUserType(), orderDetail.getQuantity(), orderDetail.getAvailability(), quantityChange)) {

            gotoStockAlertActivity(orderDetail, quantityChange, position);
        } else {

            // Applies the change to the line's quantities, following the backorder and decimal
            // ship quantity preferences.
            S2kUtility.resolveQtyChange(myPre.isDisplayBackorder(), myPre.isAllowDecimalShipQty(),orderDetail, quantityChange);

            OrderDetail updatedOrderDetail;
            // A line without a docid is inserted and given the new id. Otherwise the existing row
            // is updated, with the online status passed along.
            if (orderDetail.getDocid().isEmpty()) {
                String docId = myOrderDetailDb.addToCart(orderDetail);
                Log.v(LOG_TAG, "added orderDetail with docid " + docId);
                updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
            } else {
                //the orderDetail was from shopping cart, need to update it
                myOrderDetailDb.updateCart(orderDetail, myPre.getCurrentOnlineStatus());
                updatedOrderDetail = myOrderDetailDb.getOrderDetailWithDocId(orderDetail.getDocid());
            }

            // The saved row is read back, and only when it is found does the caller get RESULT_OK
            // with its docid.
            if (updatedOrderDetail != null) {
                finishActivity(true, updatedOrderDetail.getDocid(),position);
            } else {
                finishActivity(false, "",position);
            }
            if (updatedOrderDetail != null) {
                Log.v(LOG_TAG, "updatedOrderDetail qty " + updatedOrderDetail.getQuantity());
            }

        }
    }

    /**
     * Sends only when an account and a line exist. The reply is expected as a PROCESS_RESPONSE
     * broadcast with requestType GetProductDetail, and waitForResponse stays set until some reply
     * arrives.
     */
    private void sendGetProductDetailRequest(){

        if (myPre.getAccount() != null && orderDetail !=null) {
            Intent httpGetIntent = new Intent(this, MyWebService.class);
            httpGetIntent.putExtra("requestType","GetProductDetail");
            httpGetIntent.putExtra("requestURL", myPre.getServiceUrl());
            httpGetIntent.putExtra("sessionId", myPre.getSessionId());
            httpGetIntent.putExtra("company", orderDetail.getCompany());
            httpGetIntent.putExtra("location",orderDetail.getLocation());
            httpGetIntent.putExtra("itemNumber", orderDetail.getItemNumber());
            startService(httpGetIntent);
            waitForResponse = true;
        }

    }

    /**
     * Unlike the other two senders, it has no account check. It sends the current quantity as text
     * along with the unit and docid, so the price matches the line's present unit.
     */
    private void sendGetProductPricingRequest(){
        Intent httpGetIntent = new Intent(this, MyWebService.class);
        httpGetIntent.putExtra("requestType","GetProductPricing");
        httpGetIntent.putExtra("requestURL", myPre.getServiceUrl());
        httpGetIntent.putExtra("sessionId", myPre.getSessionId());
        httpGetIntent.putExtra("company", orderDetail.getCompany());
        httpGetIntent.putExtra("customerId", orderDetail.getCustomer());
        httpGetIntent.putExtra("shiptoId", orderDetail.getShipto());
        httpGetIntent.putExtra("itemNumber", orderDetail.getItemNumber());
        httpGetIntent.putExtra("location", orderDetail.getLocation());
        httpGetIntent.putExtra("quantity", String.valueOf(orderDetail.getQuantity()));
        httpGetIntent.putExtra("uom", orderDetail.getUom());
        httpGetIntent.putExtra("desc1", orderDetail.getDesc1());
        httpGetIntent.putExtra("desc2", orderDetail.getDesc2());
        httpGetIntent.putExtra("docId",orderDetail.getDocid());
        httpGetIntent.putExtra("validateSku", "");

        startService(httpGetIntent);
        waitForResponse = true;
    }

    /**
     * The syncId comes from S2kUtility's request trace timestamp, and the syncType marks it as the
     * shopping list sync. Its reply fills the purchase history data.
     */
    private void sendSyncShoppingListRequest(){
        if (myPre.getAccount() != null && orderDetail !=null) {
            Intent syncShoppingListIntent = new Intent(this, MyWebService.class);
            syncShoppingListIntent.putExtra("requestType" , "SyncShoppingList");
            syncShoppingListIntent.putExtra("requestURL", myPre.getServiceUrl());
            syncShoppingListIntent.putExtra("sessionId", myPre.getSessionId());
            syncShoppingListIntent.putExtra("company", orderDetail.getCompany());
            syncShoppingListIntent.putExtra("customerId", orderDetail.getCustomer());
            syncShoppingListIntent.putExtra("shiptoId", orderDetail.getShipto());
            syncShoppingListIntent.putExtra("itemNumber", orderDetail.getItemNumber());
            syncShoppingListIntent.putExtra("syncId", S2kUtility.getRequestTraceTimeStamp(this));
            syncShoppingListIntent.putExtra("syncType", SYNC_TYPE_SHOPPING_LIST);
            startService(syncShoppingListIntent);
            waitForResponse = true;
        }
    }

    /**
     * Before opening the image screen, the line is replaced by its saved cart row when one exists,
     * so the JSON sent carries the saved quantity.
     */
    private void gotoItemImageActivity(){
        String imagePath = S2kUtility.getImageURL(orderDetail, myPre, false);
        Intent imageIntent = new Intent(this, ItemImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", imagePath);

        Gson gsonObj = new Gson();
        String docId = myOrderDetailDb.getItemDocid(orderDetail);
        if(!docId.isEmpty()) {
            orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);
            Log.v(LOG_TAG, "gotoItemImage orderDetail docid " + docId + " qty = " + orderDetail.getQuantity());
        }

        String orderDetailJsonString = gsonObj.toJson(orderDetail);

        bundle.putString("orderDetailJson",orderDetailJsonString);
        imageIntent.putExtras(bundle);

        startActivityForResult(imageIntent,ITEM_IMAGE);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

    }

    /**
     * The orderDetail parameter shadows the field. addQty is the quantity change worked out in
     * addToCart, not the new total.
     */
    private void gotoStockAlertActivity(OrderDetail orderDetail, double addQty, int fromPosition) {

        Gson gsonObj = new Gson();
        String orderDetailJson = gsonObj.toJson(orderDetail, OrderDetail.class);
        Intent alertIntent = new Intent(this, StockAlertActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", fromPosition);
        bundle.putDouble("addQty", addQty);
        bundle.putString("orderDetailJson", orderDetailJson);

        alertIntent.putExtras(bundle);
        startActivityForResult(alertIntent, STOCK_ALERT);
        overridePendingTransition(R.anim.slide_in_top,R.anim.slide_out_bottom);

    }

    /**
     * Sends both comment texts and the docid the comment screen needs to save them. A RESULT_OK
     * reply reloads the line from the database.
     */
    private void gotoProductCommentActivity(String generalComments, String internalComments, String docId){
        Intent commentIntent = new Intent(this, ProductCommentActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("generalComments",generalComments);
        bundle.putString("internalComments",internalComments);
        bundle.putString("docid", docId);

        commentIntent.putExtras(bundle);
        startActivityForResult(commentIntent,PRODUCT_COMMENTS);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

    /**
     * Passes the raw sales list JSON that the SyncShoppingList reply stored.
     */
    public void gotoPurchaseHistoryActivity(){

        Intent i = new Intent(this, PurchaseHistoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("salesDetailListJson", salesDetailListJson);
        i.putExtras(bundle);
        startActivityForResult(i, PURCHASE_HISTORY);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

    }

    /**
     * Passes the line and the raw inventory JSON from the GetProductDetail reply.
     */
    public void gotoProductInventoryActivity(){

        Intent i = new Intent(this, ProductInventoryActivity.class);
        Bundle b = new Bundle();
        b.putString("orderDetailJson", new Gson().toJson(orderDetail));
        b.putString("inventoryListJson", inventoryListJson);
        i.putExtras(b);
        startActivityForResult(i, PRODUCT_INVENTORY);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handled whatever the result code. A product-list line is reset, and a cart line is
        // reloaded from its row or the screen closes when that row is gone.
        if(requestCode == ITEM_IMAGE){
            if(!fromShoppingCart && !orderExists){
                     S2kUtility.resetOrderDetail(orderDetail, false);
            }else{
                String docId = myOrderDetailDb.getItemDocid(orderDetail);
                if(docId.isEmpty()){
                    //product detail view is created from shopping list, but now order detail it has been deleted from DB
                    finishActivity(false, "", position);
                }else {
                    orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);

                    displayProductInfo();
                }
            }
        }else if(requestCode == STOCK_ALERT) {

            // A non-empty docId from the stock alert means the line was saved, and this screen
            // closes with RESULT_OK.
            if(resultCode == RESULT_OK){
                Bundle extras = data.getExtras();
                String docId = extras.getString("docId");
                Log.v(LOG_TAG, "backfrom stock alert docid " + docId);
                if(!docId.isEmpty()){
                    finishActivity(true,docId,position);
                }else{
                    finishActivity(false,"",position);
                }
            }

        }else if(requestCode == PRODUCT_COMMENTS){

            if(resultCode == RESULT_OK){

                // Comments are saved on the cart row, so the line is reloaded from it to pick them
                // up.
                String docId = myOrderDetailDb.getItemDocid(orderDetail);
                orderDetail = myOrderDetailDb.getOrderDetailWithDocId(docId);

            }

        }

    }

    /**
     * Every exit through this method returns docId and position. RESULT_OK means the cart row with
     * that docId was written, and RESULT_CANCELED means nothing was saved.
     */
    private void finishActivity(boolean addToCartDone, String docId, int position){
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("docId",docId);
        bundle.putInt("position", position);
        i.putExtras(bundle);

        if(addToCartDone){
            setResult(Activity.RESULT_OK, i);
        }else{
            setResult(Activity.RESULT_CANCELED, i);
        }
        finish();
    }

    /**
     * Acts after each change, and only while its own field has focus. Text that displayGrossProfit
     * writes into the other, unfocused field therefore does not trigger a second calculation.
     */
    private class MyTextWatcher implements TextWatcher {

        EditText editText;

        public MyTextWatcher(EditText editText){
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            int id = editText.getId();
            switch (id){
                case R.id.oPrice:
                    if(oPrice.isFocused()){
                        displayGrossProfit();
                    }
                    break;
                case R.id.gp:
                    if(gpPct.isFocused()){
                        displayGrossProfit();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Handles every PROCESS_RESPONSE broadcast by its requestType. Each branch parses the response
     * JSON and acts only when success is true.
     */
    private class MyRequestReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared before parsing, whatever type of reply arrived.
            waitForResponse = false;//response has been received

            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");

            Gson gsonObj = new Gson();
            if(requestType.equalsIgnoreCase("GetProductDetail")){

                try {
                    JSONObject rootObj = new JSONObject(response);
                    boolean success = rootObj.getBoolean("success");
                    if(success){
                        String productJson = rootObj.getString("productDetail");
                        ProductDetail pd = gsonObj.fromJson(productJson, ProductDetail.class);
                        // The detail is applied before the inventory list is read, so a missing
                        // inventoryList key still leaves the detail drawn.
                        getProductDetailDataDoneAction(pd);

                        Type inventoryListType = new TypeToken<ArrayList<InventoryInfo>>() {
                        }.getType();
                        inventoryListJson = rootObj.getString("inventoryList");
                        ArrayList<InventoryInfo> inventoryInfos = gsonObj.fromJson(inventoryListJson, inventoryListType);
                        if (inventoryInfos != null && inventoryInfos.size() > 0) {
                            isInventoryListEmpty = false;
                        }else{
                            isInventoryListEmpty = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isInventoryListEmpty = true;
                }
                // Runs after success, failure or a parse error, so the menu always reflects the
                // current inventory flag.
                invalidateOptionsMenu();
            }else  if(requestType.trim().equalsIgnoreCase("GetProductPricing")){
                try {
                    JSONObject rootObject = new JSONObject(response);
                    boolean success = rootObject.getBoolean("success");
                    if(success){

                        // errorInfo takes precedence over productInfo. When it is present, the
                        // error is stored on the line and nothing is redrawn.
                        if(!rootObject.isNull("errorInfo")){
                            String errorMessageJsonString = rootObject.getString("errorInfo");
                            ErrorMessage errorMessage = gsonObj.fromJson(errorMessageJsonString,ErrorMessage.class);
                            orderDetail.setErrorMessage(errorMessage);
                        }else if(!rootObject.isNull("productInfo")){
                            String productInfoJson = rootObject.getString("productInfo");
                            OrderDetail updatedOrderDetail = gsonObj.fromJson(productInfoJson, OrderDetail.class);

                            //look for docid of the order
                            String docId = myOrderDetailDb.getItemDocid(updatedOrderDetail);

                            Log.d(LOG_TAG, "GET DOCID FROM PRODUCTINFO DOCID = " + docId);

                            if(!docId.isEmpty()){//the order detail was added to cart, need update it

                                // The saved row gets the new availability and price, then any
                                // unsynced cart details are sent through S2kUtility.
                                myOrderDetailDb.updateAvailQty(updatedOrderDetail.getAvailability(),docId);
                                myOrderDetailDb.updatePrice(updatedOrderDetail,docId);
                                // send the sync sales order
                                S2kUtility.sendUnSyncedShoppingCartDetail(getBaseContext(), myOrderDetailDb);
                                // A line from the cart or an order is replaced by the updated row.
                                // A product-list line keeps its own quantity and takes only the
                                // pricing, availability and name fields.
                                if(fromShoppingCart || orderExists){
                                    OrderDetail od = myOrderDetailDb.getOrderDetailWithDocId(docId);
                                    od.setNeedSyncPrice(false);
                                    orderDetail = od;
                                }else{
                                    //the updatedOrderDetail does not have qty info, use previously cached orderDetail
                                    updatedOrderDetail.setNeedSyncPrice(false);
                                    // These eight fields are copied because the pricing reply
                                    // carries no quantity. The same copy appears in the branch for
                                    // a line not in the cart.
                                    orderDetail.setPrice(updatedOrderDetail.getPrice());
                                    orderDetail.setLinePrice(updatedOrderDetail.getLinePrice());
                                    orderDetail.setLineDiscount(updatedOrderDetail.getLineDiscount());
                                    orderDetail.setPriceCode(updatedOrderDetail.getPriceCode());
                                    orderDetail.setPriceSource(updatedOrderDetail.getPriceSource());
                                    orderDetail.setAvailability(updatedOrderDetail.getAvailability());
                                    orderDetail.setManufacturerName(updatedOrderDetail.getManufacturerName());
                                    orderDetail.setDivisionName(updatedOrderDetail.getDivisionName());
                                }

                            }else{//the orderDetail is not added to cart
                                //the updatedOrderDetail does not have qty info, use previously cached orderDetail
                                updatedOrderDetail.setNeedSyncPrice(false);
                                orderDetail.setPrice(updatedOrderDetail.getPrice());
                                orderDetail.setLinePrice(updatedOrderDetail.getLinePrice());
                                orderDetail.setLineDiscount(updatedOrderDetail.getLineDiscount());
                                orderDetail.setPriceCode(updatedOrderDetail.getPriceCode());
                                orderDetail.setPriceSource(updatedOrderDetail.getPriceSource());
                                orderDetail.setAvailability(updatedOrderDetail.getAvailability());
                                orderDetail.setManufacturerName(updatedOrderDetail.getManufacturerName());
                                orderDetail.setDivisionName(updatedOrderDetail.getDivisionName());
                            }

                            // Redraws with the merged line, which also recomputes the gross profit
                            // and logs the analytics event.
                            displayProductInfo();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(requestType.equalsIgnoreCase("SyncShoppingList")) {

                try {
                    JSONObject rootObj = new JSONObject(response);
                    boolean success = rootObj.getBoolean("success");
                    if (success) {

                        Type listType = new TypeToken<ArrayList<SalesDetailInfo>>() {
                        }.getType();
                        salesDetailListJson = rootObj.getString("salesDetailList");
                        ArrayList<SalesDetailInfo> salesDetailList = gsonObj.fromJson(salesDetailListJson, listType);
                        // A parse error or an empty list hides the purchase history item once the
                        // menu is rebuilt below.
                        if (salesDetailList != null && salesDetailList.size() > 0) {
                            isSalesDetailListEmpty = false;
                        }else{
                            isSalesDetailListEmpty = true;
                        }

                    }
                } catch (JSONException e) {
                    isSalesDetailListEmpty = true;
                    e.printStackTrace();
                }
                invalidateOptionsMenu();
            }

        }

    }

    //fire base analytics helper
    public void firebase_analytics_helper() {

        // Logs a view_item event with the item nested in a bundle under product_items. The
        // currency sent is the fixed code USD, not the currency preference shown on screen.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        mFirebaseAnalytics.setCurrentScreen(this, "ProductDetails", "ProductViewed");
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, orderDetail.getItemNumber());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, orderDetail.getDesc1());
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, orderDetail.getDesc2());
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, orderDetail.getPrice());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        Bundle eventBundle = new Bundle();
        eventBundle.putBundle("product_items", bundle);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, eventBundle);

    }


}
