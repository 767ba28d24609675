/*
 * Shows one order in two tabs: its line items in a list, and its totals, addresses, dates and
 * notes in a summary. onCreate decodes the order header from the launching intent, builds the
 * views and starts a GetOrderDetails request on the web service. The reply comes back as a
 * broadcast to the inner receiver. The receiver decodes the order, then passes its lines to
 * displayDetailList and its summary parts to displaySummary. The refresh button and taps on a
 * row's image or lot link all route through the activity's onClick, and the email-invoice menu
 * item appears only when the order's status reads Invoiced.
 */
package com.talrorel.mobilepos.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrorel.mobilepos.Object.BillTo;
import com.talrorel.mobilepos.Object.InquiryDetail;
import com.talrorel.mobilepos.Object.InquiryDetailSummary;
import com.talrorel.mobilepos.Object.OrderInquiryHeader;
import com.talrorel.mobilepos.Object.OrderInquiryInfo;
import com.talrorel.mobilepos.Object.ShipTo;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.S2kUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInquiryDetail extends BaseActivity implements View.OnClickListener {

    
    private static String LOG_TAG = "OrderInquiryDetail";
    
    /**
     * Request code for the email-invoice screen; ITEM_IMAGE plays the same role for the item image
     * screen.
     */
    private static int EMAIL_INVOICE = 2;
    private static final int ITEM_IMAGE = 1;
    
    /**
     * Decoded from the "header" extra in onCreate. The status label, the menu, the email extras
     * and every detail request read it, so it must be set before viewSetup runs.
     */
    private OrderInquiryHeader header;
    
    /**
     * Broadcast action read from a string resource in onCreate. The receiver's filter matches only
     * this action, so replies must be broadcast with it to reach this screen.
     */
    private String PROCESS_RESPONSE = "";
    private MyRequestReceiver myReceiver;
    
    private MyPreferences myPre;
    /**
     * Read from a boolean resource. When true and a line has a non-blank catch-weight unit, the
     * row prices per that unit and adds the catch weight to the shipped quantity.
     */
    private boolean foodPackage;
    
    /**
     * Formats from preferences: qtyFormat for shipped and back-ordered quantities, priceFormat for
     * unit price and the discount base. The line total uses "%.2f" instead.
     */
    private DecimalFormat qtyFormat;
    
    private DecimalFormat priceFormat;

    private TextView updateTimeText;
    private Button refreshBtn;
    
    private ListView detaiListView;

    private TabHost tabHost;
    
    private String imageURL = "";
    private String smallImageSuffix = "";
    
    /**
     * Replaced on every reply that carries a line list. onClick looks rows up in it by the
     * position tag, so image taps depend on a reply having arrived.
     */
    private MyArrayAdapter arrayAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_inquiry_detail);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Detail");
        
        myPre = new MyPreferences(this);
        
        PROCESS_RESPONSE = getResources().getString(R.string.serviceResponse);
        // The category is added so the filter also accepts broadcasts that carry the default
        // category.
        IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        
        myReceiver = new MyRequestReceiver();
        // Registered for the life of the activity and paired with unregisterReceiver in onDestroy.
        // Replies that arrive while the screen is in the background still update its views.
        this.registerReceiver(myReceiver, intentFilter);
        
        foodPackage = getResources().getBoolean(R.bool.foodPackage);
        imageURL = myPre.getAppPreference().getImageURL();
        smallImageSuffix = myPre.getAppPreference().getSmallImageSuffix();
        
        priceFormat = myPre.getPriceFormat();
        qtyFormat = myPre.getQtyFormat();
        
        // The shared ImageLoader must be configured before the list rows call displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        
        // Requires extras holding a "header" string in Gson's JSON form of OrderInquiryHeader;
        // with no extras, getString is called on null and onCreate fails.
        String json = getIntent().getExtras().getString("header");
        header = (new Gson()).fromJson(json, OrderInquiryHeader.class);
        
        // viewSetup must run first because sendGetInquiryDetailRequest writes to updateTimeText,
        // which viewSetup looks up.
        viewSetup();
        sendGetInquiryDetailRequest();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation closes the screen, and the email item opens the email screen. Other ids
        // fall through to the base class.
        if (id == android.R.id.home) {
            finish();
            return true;
        }else if (id == R.id.emailInv) {
            goToEmailInvoice();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(myReceiver);
        
    }

    private void viewSetup(){
        updateTimeText = (TextView)findViewById(R.id.updateTime);
        
        refreshBtn = (Button)findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(this);
        
        tabHost = (TabHost)findViewById(R.id.tabHost);
        // A TabHost found by id needs setup() before addTab, or adding tabs throws.
        tabHost.setup();
        
        TabHost.TabSpec tab1 = tabHost.newTabSpec("Detail");
        tab1.setContent(R.id.detailTab);
        tab1.setIndicator("Detail");
        
        TabHost.TabSpec tab2 = tabHost.newTabSpec("Summary");
        tab2.setContent(R.id.summaryTab);
        tab2.setIndicator("Summary");
        
        tabHost.addTab(tab1);
        tabHost.addTab(tab2);

        detaiListView = (ListView)findViewById(R.id.productList);
        
        TextView statusText = (TextView)findViewById(R.id.status);
        // The status comes from the header, so it shows before any reply arrives.
        statusText.setText(header.getStatusDescription());
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.arhistory_row_menu, menu);
        
        MenuItem viewDetail = menu.findItem(R.id.viewDetail);
        MenuItem emailInv = menu.findItem(R.id.emailInv);
        
        // Only the email item can ever show on this screen; viewDetail is always hidden.
        viewDetail.setVisible(false);
        
        String mode = header.getStatusDescription().trim();
        // The status is trimmed and compared without case, so " INVOICED " shows the item and any
        // other status hides it.
        if(mode.equalsIgnoreCase("Invoiced")){
            emailInv.setVisible(true);
        }else{
            emailInv.setVisible(false);
        }
        
        return true;
    }
    
    private void goToEmailInvoice(){
        
        Intent intent = new Intent(this, EmailInvoiceActivity.class);
        // The email screen identifies the order by its number and back-order code.
        intent.putExtra("order", header.getOrderNo());
        intent.putExtra("backOrd", header.getBackOrderCode());
        startActivityForResult(intent, EMAIL_INVOICE);
        
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    

    /**
     * Fills the summary tab from a decoded reply. It reads summary, billTo, shipTo and
     * trackingInfo without null checks, so all four must be present. Each optional section
     * (special instruction, comments, tracking) is shown or collapsed by whether it has text.
     */
    private void displaySummary(InquiryDetailSummary summary, BillTo billTo, ShipTo shipTo, ArrayList<String> trackingInfo){
        /**
         * Order info display
         */
        TextView tvId = (TextView)findViewById(R.id.orderNo);
        TextView tvodt = (TextView)findViewById(R.id.orderDate);
        TextView tvidt = (TextView)findViewById(R.id.invDate);
        TextView tvin = (TextView)findViewById(R.id.invNo);
        
        // Order number and back-order code joined by a dash; order 1234 with code 0 shows
        // "1234-0".
        tvId.setText(Integer.toString(summary.getOrderNo()) + "-" + Integer.toString(summary.getBackOrderCode()));
        
        // Dates come as yyyyMMdd integers. Zero means no date and shows blank; otherwise the
        // number is reformatted as weekday, month, day and year.
        if(summary.getOrderDate() != 0){
            tvodt.setText(S2kUtility.convertDateWithFormat(Integer.toString(summary.getOrderDate()), "yyyyMMdd", "E, MMM dd, yyyy"));
        }else{
            tvodt.setText("");
        }

        if(summary.getInvoiceDate() != 0){
            tvidt.setText(S2kUtility.convertDateWithFormat(Integer.toString(summary.getInvoiceDate()), "yyyyMMdd", "E, MMM dd, yyyy"));
        }else{
            tvidt.setText("");
        }

        // An invoice number of zero means not invoiced and shows blank.
        if(summary.getInvoiceNo() != 0){
            tvin.setText(Integer.toString(summary.getInvoiceNo()));
        }else{
            tvin.setText("");
        }
        
        /**
         * Order totals display
         */
        
        TextView materialTotal = (TextView)findViewById(R.id.materialTotal);
        TextView disc1 = (TextView)findViewById(R.id.discount1);
        TextView discPct1 = (TextView)findViewById(R.id.discPct1);
        TextView disc2 = (TextView)findViewById(R.id.discount2);
        TextView discPct2 = (TextView)findViewById(R.id.discPct2);
        TextView disc3 = (TextView)findViewById(R.id.discount3);
        TextView discPct3 = (TextView)findViewById(R.id.discPct3);
        TextView handlingCharge = (TextView)findViewById(R.id.handling);
        TextView freight = (TextView)findViewById(R.id.freight);
        TextView miscCharge = (TextView)findViewById(R.id.miscCharge);
        TextView tax = (TextView)findViewById(R.id.tax);
        TextView orderTotal = (TextView)findViewById(R.id.orderTotal);
        TextView orderDeposit = (TextView)findViewById(R.id.orderDeposit);
        
        // "%.2f" uses the default locale and rounds to two places, so 1250.5 shows "1250.50". The
        // percent fields use one place, so 12.5 shows "12.5%".
        materialTotal.setText(String.format("%.2f", summary.getMaterialTotal()));
        disc1.setText(String.format("%.2f", summary.getDiscount1()));
        discPct1.setText(String.format("%.1f", summary.getDiscountPct1()) + "%");
        disc2.setText(String.format("%.2f", summary.getDiscount2()));
        discPct2.setText(String.format("%.1f", summary.getDiscountPct2()) + "%");
        disc3.setText(String.format("%.2f", summary.getDiscount3()));
        discPct3.setText(String.format("%.1f", summary.getDiscountPct3()) + "%");
        handlingCharge.setText(String.format("%.2f", summary.getHandlingCharge()));
        freight.setText(String.format("%.2f", summary.getFreight()));
        miscCharge.setText(String.format("%.2f", summary.getMiscCharge()));
        tax.setText(String.format("%.2f", summary.getTax()));
        orderTotal.setText(String.format("%.2f", summary.getOrderTotal()));
        orderDeposit.setText(String.format("%.2f", summary.getOrderDeposit()));        
        
        /**
         * Ship To
         */
        
        TextView sname = (TextView)findViewById(R.id.sname);
        TextView saddr1 = (TextView)findViewById(R.id.saddr1);
        TextView saddr2 = (TextView)findViewById(R.id.saddr2);
        TextView saddr3 = (TextView)findViewById(R.id.saddr3);
        
        // Each part is trimmed before joining with single spaces. An empty part still leaves its
        // separator, so an empty address3 leaves a trailing space on the second line.
        sname.setText(shipTo.getName().trim());
        saddr1.setText(shipTo.getAddress1().trim());
        saddr2.setText(shipTo.getAddress2().trim() + " " + shipTo.getAddress3().trim());
        saddr3.setText(shipTo.getCity().trim() + " " + shipTo.getState().trim() + " " + shipTo.getZip().trim() + " " + shipTo.getCountry().trim());

        /**
         * Customer
         */
        TextView cname = (TextView)findViewById(R.id.cname);
        TextView caddr1 = (TextView)findViewById(R.id.caddr1);
        TextView caddr2 = (TextView)findViewById(R.id.caddr2);
        TextView caddr3 = (TextView)findViewById(R.id.caddr3);
        
        cname.setText(billTo.getName().trim());
        caddr1.setText(billTo.getAddress1().trim());
        caddr2.setText(billTo.getAddress2().trim() + " " + billTo.getAddress3().trim());
        caddr3.setText(billTo.getCity().trim() + " " + billTo.getState().trim() + " " + billTo.getZip().trim() + " " + billTo.getCountry().trim());
        
        /**
         * Shipping Detail
         */
        TextView tvshipDate = (TextView)findViewById(R.id.shipDate);
        TextView tvPONumber = (TextView)findViewById(R.id.poNumber);
        TextView tvshipVia = (TextView)findViewById(R.id.shipVia);

        
        if(summary.getShipDate() != 0){
            tvshipDate.setText(S2kUtility.convertDateWithFormat(Integer.toString(summary.getShipDate()), "yyyyMMdd", "E, MMM dd, yyyy"));
        }else{
            tvshipDate.setText("");
        }

        // The PO number is trimmed; ship-via is shown as received.
        tvPONumber.setText(summary.getPoNumber().trim());
        tvshipVia.setText(summary.getShipVia());
        
        /**
         * Special Instruction
         */
        
        TextView tvspiTitle = (TextView)findViewById(R.id.specialInstructionTitle);
        RelativeLayout spiLayout = (RelativeLayout)findViewById(R.id.specialInstructionLayout);
        
        TextView tvspi = (TextView)findViewById(R.id.specialInstruction);
        tvspi.setText(summary.getSpecialInstruction());
        
        // The title and box collapse together when there is no instruction. isEmpty does not trim,
        // so a whitespace-only instruction still counts as present.
        if(!summary.getSpecialInstruction().isEmpty()){
            tvspiTitle.setVisibility(View.VISIBLE);
            spiLayout.setVisibility(View.VISIBLE);
        }else{
            tvspiTitle.setVisibility(View.GONE);
            spiLayout.setVisibility(View.GONE);
        }
        
        /**
         * Comment
         */
        TextView tvcmtTitle = (TextView)findViewById(R.id.commentsTitle);
        RelativeLayout cmtLayout = (RelativeLayout)findViewById(R.id.commentsLayout);
        

        TextView tvcmt1 = (TextView)findViewById(R.id.comments1);
        TextView tvcmt2 = (TextView)findViewById(R.id.comments2);
        TextView tvcmt3 = (TextView)findViewById(R.id.comments3);
        
        tvcmt1.setText(summary.getComment1());
        tvcmt2.setText(summary.getComment2());
        tvcmt3.setText(summary.getComment3());
        
        // The comments section hides only when all three comments are empty; one non-empty comment
        // shows the title and all three fields.
        if(summary.getComment1().isEmpty() && summary.getComment2().isEmpty() && summary.getComment3().isEmpty()){
            tvcmtTitle.setVisibility(View.GONE);
            cmtLayout.setVisibility(View.GONE);
        }else{
            tvcmtTitle.setVisibility(View.VISIBLE);
            cmtLayout.setVisibility(View.VISIBLE);
        }
        
        /**
         * Tracking Info
         */
        TextView tvtrakcingTitle = (TextView)findViewById(R.id.trackingInfoTitle);
        RelativeLayout trackingLayout = (RelativeLayout)findViewById(R.id.trackingInfoLayout);

        TextView tvtracking = (TextView)findViewById(R.id.trackingInfo);
        
        // The text is set only when entries exist. Otherwise the section is collapsed and any
        // earlier text stays hidden in it.
        if(!trackingInfo.isEmpty()){
            tvtracking.setText(getTrackingInfoString(trackingInfo));
            tvtrakcingTitle.setVisibility(View.VISIBLE);
            trackingLayout.setVisibility(View.VISIBLE);
        }else{
            tvtrakcingTitle.setVisibility(View.GONE);
            trackingLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Joins entries with newlines and no separator after the last, so ["A", "B"] becomes "A\nB".
     * An empty list gives "".
     */
    private String getTrackingInfoString(ArrayList<String> trackingInfo){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < trackingInfo.size(); i++){
            sb.append(trackingInfo.get(i));
            if(i < trackingInfo.size() -1 ){
                sb.append("\n");
            }
        }
        
        // trim also strips leading spaces of the first entry and trailing spaces of the last.
        return sb.toString().trim();
    }

    /*
     * Web service functions
     */
    
    private void sendGetInquiryDetailRequest(){
        // Stays until a GetOrderDetails reply replaces it with the update stamp.
        updateTimeText.setText("Updating...");
        
        // The service gets the session, company, customer and order key as extras. The order
        // number and back-order code are sent as strings, not ints.
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "GetOrderDetails");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company", header.getCompany());
        intent.putExtra("customerId", header.getCustomer());
        intent.putExtra("orderNo", Integer.toString(header.getOrderNo())); 
        intent.putExtra("backOrderCode", Integer.toString(header.getBackOrderCode()));
        startService(intent);
    }
    
    /**
     * An inner, non-static class so onReceive can reach the activity's views and helpers.
     */
    public class MyRequestReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast on the shared action reaches this receiver, and only GetOrderDetails
            // replies are acted on. Such a reply that is not valid JSON shows a server error.
            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");
            Gson gson = new Gson();
            
            try {
                // The response is parsed before the request type is checked. A reply of another
                // type that fails to parse only prints a stack trace.
                JSONObject jObj = new JSONObject(response);
                
                if(requestType.equalsIgnoreCase("GetOrderDetails")){
                    
                    // Stamped on every GetOrderDetails reply that parses, even one with no order
                    // in it.
                    updateTimeText.setText("Updated: " + S2kUtility.generateTimeWithInputFormat("E, MMM dd, yyyy"));
                    
                    Log.v(LOG_TAG, response);
                    
                    // A missing or null "order" leaves the current list and summary unchanged.
                    if(!jObj.isNull("order")){
                        OrderInquiryInfo inquiryInfo = gson.fromJson(jObj.getString("order"), OrderInquiryInfo.class);
                        
                        // Both tabs are filled only when a line list is present, so a reply with a
                        // summary but no list updates nothing.
                        if(inquiryInfo != null && inquiryInfo.getOrderDetailList() != null){
                            /**
                             * Display Order Detail
                             */
                            displayDetailList(inquiryInfo.getOrderDetailList());
                            
                            displaySummary(inquiryInfo.getOrderSummary(), inquiryInfo.getBillTo(), inquiryInfo.getShipTo(), inquiryInfo.getTrackingInfo());
                        }        
                    }
                }
                
            } catch (JSONException e) {
                if(requestType.equalsIgnoreCase("GetOrderDetails")){
                    S2kUtility.getErrorAlert(OrderInquiryDetail.this, "Server error, please try again later");
                }
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        
        if(id == R.id.refreshBtn){
            // A refresh rebuilds the list and summary from the new reply, as on first load.
            sendGetInquiryDetailRequest();
        }else if(id == R.id.itemImage){
            // The position tag is set on the image view in getView.
            int position = (Integer)view.getTag();
            InquiryDetail detail = arrayAdapter.getItem(position);
            gotoInquiryItemImageActivty(detail);
        }else if(id == R.id.lotInfo){
            // the link (android:onClick in the row) carries the row's InquiryDetail as its tag
            Intent intent = new Intent(this, LotInformationActivity.class);
            intent.putExtra("lotsInfoJson", new Gson().toJson(((InquiryDetail)view.getTag()).getLotList()));
            intent.putExtra("fromOrderInquiryDetail", true);
            startActivity(intent);
        }
            
    }
    /*
     * getView based list
     */
    private void displayDetailList(ArrayList<InquiryDetail> inquiryDetailList){
        // A new adapter is built on each reply, backed directly by the decoded list, and swapped
        // into the ListView.
        arrayAdapter = new MyArrayAdapter(this, R.layout.order_inquiry_detail_row, inquiryDetailList);
        detaiListView.setAdapter(arrayAdapter);
    }
    
    private void gotoInquiryItemImageActivty(InquiryDetail detail){
        // Builds the URL with false as the last argument, where the list rows pass true. The item
        // is then sent on as Gson JSON with the URL.
        String imageURL = S2kUtility.getInquiryDetailImageURL(detail, myPre, false);
        Intent intent = new Intent(this, InquiryItemImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", imageURL);
        bundle.putString("inquiryDetailJson", new Gson().toJson(detail));
        intent.putExtras(bundle);
        startActivityForResult(intent, ITEM_IMAGE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
    public class MyArrayAdapter extends ArrayAdapter<InquiryDetail>{

        /**
         * Keeps the same list instance passed to the superclass, so getItem and this field read
         * the same rows.
         */
        private List<InquiryDetail> detailArray;
        
        public MyArrayAdapter(Context context, int textViewResourceId, List<InquiryDetail> objects) {
            super(context, textViewResourceId, objects);
            detailArray = objects;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            
            // A recycled row is reused as it is, so every visibility that varies by row is set
            // explicitly below.
            if(v == null){
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.order_inquiry_detail_row, parent, false);
            }
            
            InquiryDetail detail = detailArray.get(position);
            
            if(v != null){
                RelativeLayout detailLayout = (RelativeLayout)v.findViewById(R.id.detail);
                TextView descriptionText = (TextView)v.findViewById(R.id.description);
                
                // Comment lines hide the item block and show only the two descriptions joined by a
                // space.
                if(detail.isComment()){
                    detailLayout.setVisibility(View.GONE);
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionText.setText(detail.getDescription1() + " " + detail.getDescription2());
                }else{
                    detailLayout.setVisibility(View.VISIBLE);
                    descriptionText.setVisibility(View.GONE);
                    TextView item = (TextView)v.findViewById(R.id.item);
                    item.setText(detail.getItemNumber());
                    
                    TextView discountText = (TextView)v.findViewById(R.id.discount);
                    // Reset first because a recycled row may still show the previous row's
                    // discount.
                    discountText.setVisibility(View.INVISIBLE);
                    if(detail.getDiscount() != 0){
                        discountText.setVisibility(View.VISIBLE);
                        // A 10 percent discount shows "(10% off $" followed by the line price in
                        // priceFormat, then ")".
                        discountText.setText("(" + detail.getDiscount() + "% off $" + priceFormat.format(detail.getLinePrice()) + ")");
                    }
                    
                    TextView desc1 = (TextView)v.findViewById(R.id.desc1);
                    desc1.setText(detail.getDescription1());
                    
                    TextView desc2 = (TextView)v.findViewById(R.id.desc2);
                    desc2.setText(detail.getDescription2());
                    
                    TextView price = (TextView)v.findViewById(R.id.price);
                    TextView lineTotalText = (TextView)v.findViewById(R.id.lineTotal);
                    TextView lineTotalTitle = (TextView)v.findViewById(R.id.lineTotalText);
                    
                    // INVISIBLE keeps the price's space in the layout, while the line total and
                    // its title collapse with GONE.
                    if(myPre.isHidePricing()){
                        price.setVisibility(View.INVISIBLE);
                        discountText.setVisibility(View.INVISIBLE);
                        lineTotalText.setVisibility(View.GONE);
                        lineTotalTitle.setVisibility(View.GONE);
                    }else{
                        price.setVisibility(View.VISIBLE);
                        lineTotalText.setVisibility(View.VISIBLE);
                        lineTotalTitle.setVisibility(View.VISIBLE);
                        
                        // Shows the discount again, since this branch runs after the reset above
                        // and only when pricing is shown.
                        if(detail.getDiscount() != 0){
                            discountText.setVisibility(View.VISIBLE);
                        }
                        
                        // Price per unit of measure, as "$", the formatted price, "/" and the
                        // unit.
                        price.setText("$" + priceFormat.format(detail.getPrice()) + "/" + detail.getUom());
                        
                        lineTotalText.setText("$" + String.format("%.2f", detail.getExtPrice()));
                        
                        // For food packaging with a catch-weight unit, this overwrites the price
                        // text with the price per that unit.
                        if(foodPackage){
                            if(!detail.getPcUOM().trim().isEmpty()){
                                price.setText("$" + priceFormat.format(detail.getPricePcUOM()) + "/" + detail.getPcUOM());
                            }
                        }
                    }
                    
                    TextView shipQty = (TextView)v.findViewById(R.id.shipQty);
                    
                    String strQty = qtyFormat.format(detail.getQtyShip());
                    
                    TextView back = (TextView)v.findViewById(R.id.backOrdQty);
                    back.setText(qtyFormat.format(detail.getQtyBo()));
                    
                    TextView tvboQty = (TextView)v.findViewById(R.id.boQtyText);
                    // INVISIBLE rather than GONE keeps the row layout steady when there is no back
                    // order.
                    if(detail.getQtyBo() != 0){
                        tvboQty.setVisibility(View.VISIBLE);
                        back.setVisibility(View.VISIBLE);
                    }else{
                        tvboQty.setVisibility(View.INVISIBLE);
                        back.setVisibility(View.INVISIBLE);
                    }
                        
                    if(foodPackage){
                        if(!detail.getPcUOM().trim().isEmpty()){
                            // Appends the catch weight to two places, so Q with a weight of 52.3
                            // and unit "LB" becomes "Q @52.30 LB".
                            strQty += " @" + String.format("%.2f", detail.getTotalCatchWeight()) + " " + detail.getPcUOM(); 
                        }
                    }
                    
                    shipQty.setText(strQty);
                    
                    TextView lotInfo = (TextView)v.findViewById(R.id.lotInfo);
                    lotInfo.setText(Html.fromHtml("<u>Lot Info</u>"));
                    
                    // The link shows only for a non-empty lot list. That is also the only case
                    // that sets the tag onClick reads the lots from.
                    if(detail.getLotList() != null){
                        if(detail.getLotList().size() > 0){
                            lotInfo.setVisibility(View.VISIBLE);
                            lotInfo.setTag(detail);
                        }else{
                            lotInfo.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        lotInfo.setVisibility(View.INVISIBLE);
                    }
                    
                    ImageView itemImage = (ImageView)v.findViewById(R.id.itemImage);
                    // Image taps go to the activity's onClick, which finds the row by the position
                    // tag set below.
                    itemImage.setOnClickListener(OrderInquiryDetail.this);
                    if(myPre.getAppPreference().getAllowItemImageLoad()){
                        String imageURL = S2kUtility.getInquiryDetailImageURL(detail, myPre, true);
                        // The placeholder is set before the async load so a recycled row does not
                        // keep showing the previous item's image.
                        itemImage.setImageResource(R.drawable.no_image);
                        ImageLoader.getInstance().displayImage(imageURL, itemImage);
                    }else{
                        itemImage.setVisibility(View.GONE);
                    }
                    
                    // Set for every non-comment row, whether or not images load, so onClick can
                    // always look up the item.
                    itemImage.setTag(position);
                }
                
                // Alternates row colours: even positions get a light tint and odd positions stay
                // white.
                if(position % 2 == 0){
                    v.setBackgroundColor(Color.rgb(247, 248, 253));
                }else{
                    v.setBackgroundColor(Color.rgb(255, 255, 255));
                }
            }
            return v;
        }
        
    }
    
}
