/*
 * Lists the open shopping carts that the web service returns for the session, and lets the user
 * switch the current account to the one a cart belongs to. On every onResume the activity
 * registers a receiver for the service-response broadcast, starts an order sync and asks the
 * service for open carts. The receiver does one of two things: it redraws the list, or, after an
 * account switch, it saves the account, replaces that account's local open cart with the server's
 * copy and finishes. Each row carries its list position as a tag, and the click handler uses that
 * tag to find the tapped cart.
 */
package com.talrorel.mobilepos.Activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.OpenCart;
import com.talrorel.mobilepos.Object.ShoppingCartHeader;
import com.talrorel.mobilepos.Object.StoreInfo;
import com.talrorel.mobilepos.Object.WebServiceParam;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.S2kUtility;
import com.talrorel.mobilepos.Utility.ShoppingCartHeaderDb;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenShoppingCartActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView openCartRecycleView;
    private MyAdapter adapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private static final String LOG_TAG = "OpenCartActivity";
    private ArrayList<OpenCart> openCartArrayList = new ArrayList<>();
    private MyPreferences myPre;
    /**
     * Set true whenever a request goes out and reset to false as soon as any response broadcast
     * arrives; the account-sync branch of the receiver reads it before it starts a new order.
     */
    private boolean waitForResponse = false;

    /**
     * Broadcast action taken from the serviceResponse string resource in onResume; the receiver's
     * filter matches only this action.
     */
    private String PROCESS_RESPONSE = "";
    /**
     * A new instance is created in each onResume and unregistered in onPause, so no response is
     * handled while the activity is paused.
     */
    private MyRequestReceiver myReceiver;
    private ShoppingCartHeaderDb myShoppingCartHeaderDb;
    private OrderDetailDb myOrderDetailDb;
    private TextView emptyListText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_shopping_cart);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Open Carts");
        myPre = new MyPreferences(this);
        // The databases are opened here, before any request is sent, because the receiver writes
        // to them when an account sync answers.
        openDatabases();
        viewSetup();
    }

    private void openDatabases() {
        myShoppingCartHeaderDb = new ShoppingCartHeaderDb(this);
        myShoppingCartHeaderDb.open();

        myOrderDetailDb = new OrderDetailDb(this);
        myOrderDetailDb.open();
    }

    /**
     * The null checks let this run even if openDatabases never assigned the fields.
     */
    private void closeDatabases() {
        if(myShoppingCartHeaderDb != null) {
            myShoppingCartHeaderDb.close();
        }
        if(myOrderDetailDb != null) {
            myOrderDetailDb.close();
        }
    }

    @Override
    protected void onResume()   {
        super.onResume();

        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        myReceiver = new MyRequestReceiver();
        // Not exported, so broadcasts from other apps do not reach this receiver; it is registered
        // before the requests below go out, so their answers have a listener.
        ContextCompat.registerReceiver(this, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        S2kUtility.sendSyncOrders(this);

        sendGetOpenCartsRequest();
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        this.unregisterReceiver(this.myReceiver);
    }

    protected void onDestroy() {
        super.onDestroy();
        closeDatabases();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void viewSetup(){
        emptyListText = (TextView)findViewById(R.id.emptyListText);

        openCartRecycleView = (RecyclerView)findViewById(R.id.cartList);
        openCartRecycleView.setHasFixedSize(true);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        openCartRecycleView.addItemDecoration(decoration);

        //use linear layout manager for the recycle view
        mLayoutManager = new LinearLayoutManager(this);
        openCartRecycleView.setLayoutManager(mLayoutManager);
    }

    /**
     * The adapter is rebuilt on every response because the receiver replaces the list object
     * rather than editing it; INVISIBLE keeps the empty-list text's layout space when it is
     * hidden.
     */
    private void displayOpenCartList(){
        if (openCartArrayList.size() == 0)
        {
            emptyListText.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyListText.setVisibility(View.INVISIBLE);
        }
        adapter = new MyAdapter(openCartArrayList);
        openCartRecycleView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void sendGetOpenCartsRequest(){
        Intent intent = new Intent(this, MyWebService.class);
        // The receiver recognises the answer by this same requestType value.
        intent.putExtra("requestType", "GetOpenShoppingCarts");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        startService(intent);
        waitForResponse = true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Rows get this listener in ViewHolder; only the openCart view id is handled.
        if (viewId == R.id.openCart)
        {
            //ask whether to switch to the account of the selected cart
            int itemPosition = (int)v.getTag();
            OpenCart openCart = openCartArrayList.get(itemPosition);
            final ShoppingCartHeader shoppingCartHeader = openCart.getOrderHeader();
            // Tapping a cart of the account that is already current does nothing, and no dialog is
            // shown.
            if (isCurrentAccount(shoppingCartHeader) == true) {
                return;
            }
            String shipToName = shoppingCartHeader.getShiptoName().trim();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you want to change account to " + shipToName)
                   .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                            // Sync the account of the selected cart
                            String company = shoppingCartHeader.getCompany().trim();
                            String customer = shoppingCartHeader.getCustomer().trim();
                            String shipTo = shoppingCartHeader.getShipto().trim();
                            // Only Ok starts the sync; its result is handled by the
                            // SyncSingleAccount branch of MyRequestReceiver.
                            sendSyncSingleAccountRequest(company, customer, shipTo);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            // Create the alert object and show it
            builder.create().show();
        }
    }

    /**
     * Matches only when company, customer and ship-to are all equal, ignoring case. No current
     * account (none chosen since the login) matches nothing.
     */
    private boolean isCurrentAccount(ShoppingCartHeader shoppingCartHeader) {
        Account account = myPre.getAccount();
        if (account != null && shoppingCartHeader.getCompany().equalsIgnoreCase(account.getCompany())
            && shoppingCartHeader.getCustomer().equalsIgnoreCase(account.getCustomer())
            && shoppingCartHeader.getShipto().equalsIgnoreCase(account.getShipto())) {
            return true;
        } else {
            return false;
        }
    }

    private void sendSyncSingleAccountRequest(String company, String customer, String shipTo) {
        String serviceUrl = myPre.getServiceUrl();
        String sessionId = myPre.getSessionId();
        WebServiceParam param = new WebServiceParam();
        param.setServiceURL(serviceUrl);
        param.setSessionId(sessionId);
        param.setCompany(company);
        param.setCustomer(customer);
        param.setShipTo(shipTo);
        S2kUtility.sendSyncSingleAccountRequest(param, this);
        waitForResponse = true;
    }

    /**
     * Keeps the list object it was given, so when the receiver replaces the list,
     * displayOpenCartList must build a new adapter.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private ArrayList<OpenCart> openCartOrderList;

        public class ViewHolder extends RecyclerView.ViewHolder {
            // views of one open cart row
            private TextView accountName;
            private TextView address1;
            private TextView address2;
            private TextView address3;
            private TextView phoneNo;
            private TextView accountId;
            private TextView totalLines;

            public ViewHolder(View view){
                super(view);
                accountName = (TextView)view.findViewById(R.id.accountName);
                address1 = (TextView)view.findViewById(R.id.addr1);
                address2 = (TextView)view.findViewById(R.id.addr2);
                address3 = (TextView)view.findViewById(R.id.addr3);
                phoneNo = (TextView)view.findViewById(R.id.phone);
                accountId = (TextView)view.findViewById(R.id.accountId);
                totalLines = (TextView)view.findViewById(R.id.totalLine);

                view.setOnClickListener(OpenShoppingCartActivity.this);
            }
        }

        public MyAdapter(ArrayList<OpenCart> openCartOrderList) {
            this.openCartOrderList = openCartOrderList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.open_cart_row, parent, false);
            ViewHolder vh = new ViewHolder(row);

            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // fill the row with the ship-to data of the cart at this position
            OpenCart openCart = openCartOrderList.get(position);
            ShoppingCartHeader orderHeader = openCart.getOrderHeader();
            holder.accountName.setText(orderHeader.getShiptoName().trim());
            holder.address1.setText(orderHeader.getShiptoAddress1());
            String address2 = orderHeader.getShiptoAddress2();
            if (!orderHeader.getShiptoAddress3().trim().isEmpty()) {
                if (address2.isEmpty()) {
                    address2 = orderHeader.getShiptoAddress3().trim();
                } else {
                    address2 += " " + orderHeader.getShiptoAddress3().trim();
                }
            }
            holder.address2.setText(address2);
            // Produces text such as "City, ST 12345".
            String address3 = orderHeader.getShiptoCity() + ", " + orderHeader.getShiptoState() + " " + orderHeader.getShiptoZip();
            holder.address3.setText(address3);
            holder.phoneNo.setText("Phone " + orderHeader.getShiptoPhone());
            // Shows the customer id, plus " - " and the ship-to code when there is one, e.g. "C100
            // - 02"; a blank ship-to leaves "C100".
            String displayId = orderHeader.getCustomer().trim();
            if (!orderHeader.getShipto().trim().isEmpty()) {
                displayId += " - " + orderHeader.getShipto().trim();
            }
            holder.accountId.setText(displayId);
            holder.totalLines.setText(String.valueOf(orderHeader.getTotalLines()));

            // Rewritten on every bind, so a recycled row always reports its current position to
            // onClick.
            holder.itemView.setTag(position);

            // Change background color for each row
            if (position % 2 == 0) {
                holder.itemView.setBackgroundColor(Color.rgb(247, 248, 253));
            } else {
                holder.itemView.setBackgroundColor(Color.rgb(255, 255, 255));
            }

        }

        @Override
        public int getItemCount() {
            return openCartOrderList.size();
        }

    }

    public class MyRequestReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Dispatches on the requestType extra; request types other than the two below are
            // ignored apart from clearing waitForResponse.
            String requestType = intent.getStringExtra("requestType");
            String responseJsonStr = intent.getStringExtra("response");
            Gson gson = new Gson();

            waitForResponse = false;
            Log.v(LOG_TAG, responseJsonStr);
            if(requestType.equalsIgnoreCase("GetOpenShoppingCarts")) {
                try {
                    JSONObject jObject = new JSONObject(responseJsonStr);
                    Type openCartListType = new TypeToken<ArrayList<OpenCart>>(){}.getType();
                    String openCartListStr = jObject.getString("openCartList");
                    // On a JSONException the previous list stays on screen unchanged.
                    openCartArrayList = gson.fromJson(openCartListStr, openCartListType);
                    displayOpenCartList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(requestType.equalsIgnoreCase("SyncSingleAccount")) {
                try {
                    JSONObject jObject = new JSONObject(responseJsonStr);
                    Type accountListType = new TypeToken<ArrayList<Account>>(){}.getType();
                    String accountListJson = jObject.getString("accountsList");
                    ArrayList<Account> accountArrayList = gson.fromJson(accountListJson, accountListType);
                    // Only the first returned account is used; an empty account list changes
                    // nothing.
                    if (accountArrayList.size() > 0){
                        Account selectedAccount = accountArrayList.get(0);
                        // For user type O, the account's ship-to name, address, location and tax
                        // percents are overwritten with the stored store info.
                        if(myPre.getUserType().equalsIgnoreCase("O")) {
                            StoreInfo storeInfo = myPre.getStoreInfo();
                            selectedAccount.setSname(storeInfo.getName());
                            selectedAccount.setSaddress1(storeInfo.getAddress1());
                            selectedAccount.setSaddress2(storeInfo.getAddress2());
                            selectedAccount.setScity(storeInfo.getCity());
                            selectedAccount.setSstate(storeInfo.getState());
                            selectedAccount.setSzip(storeInfo.getZip());
                            selectedAccount.setScountry(storeInfo.getCountry());
                            selectedAccount.setLocal1(storeInfo.getLocal1());
                            selectedAccount.setLocal2(storeInfo.getLocal2());
                            selectedAccount.setLocation(storeInfo.getLocation());
                            selectedAccount.setStateTaxPercent(storeInfo.getStateTaxPercent());
                            selectedAccount.setCountyTaxPercent(storeInfo.getCountyTaxPercent());
                            selectedAccount.setLoc1taxPercent(storeInfo.getLoc1taxPercent());
                            selectedAccount.setLoc2taxPercent(storeInfo.getLoc2taxPercent());
                        }

                        // Makes this the current account, which isCurrentAccount compares against.
                        myPre.setAccount(selectedAccount);

                        // Deletes any local open cart for this account and user first, so the
                        // server copy inserted below does not sit beside an older one.
                        myShoppingCartHeaderDb.deleteExistOpenShoppingCart(selectedAccount.getCompany(), selectedAccount.getCustomer(), selectedAccount.getShipto(), myPre.getUserId());

                        if (selectedAccount.getOpenCartList().size() > 0) {
                            //insert the open cart into local database
                            OpenCart openCart = selectedAccount.getOpenCartList().get(0);
                            ShoppingCartHeader shoppingCartHeader = S2kUtility.prepareShoppingCartHeader(selectedAccount, myPre);
                            shoppingCartHeader.setS2kReferenceId(openCart.getOrderHeader().getS2kReferenceId().trim());
                            shoppingCartHeader.setStatus(openCart.getOrderHeader().getStatus().trim());
                            myShoppingCartHeaderDb.submitShoppingCartHeader(shoppingCartHeader);

                            if(openCart.getOrderDetailList().size() > 0) {
                                myOrderDetailDb.addOrderDetailToCartFromSyncAccount(openCart.getOrderDetailList(), openCart.getOrderHeader().getS2kReferenceId().trim());
                            }
                            finish();
                        } else {
                            // The server has no open cart for this account, so a header marked NEW
                            // is sent instead and the activity stays open.
                            if (waitForResponse == false) {
                                //create new s2k open order
                                S2kUtility.sendUnSyncedShoppingCartHeader(OpenShoppingCartActivity.this, "NEW");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
