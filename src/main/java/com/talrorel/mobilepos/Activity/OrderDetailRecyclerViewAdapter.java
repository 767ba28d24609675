package com.talrorel.mobilepos.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.S2kUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The rows of products and cart lines (product search, item image, order pad, quick order, quick
 * returns, cart): item, description, price, stock, quantity with minus and plus buttons, image.
 * Clicks on the row, its image and its buttons go to the screen's CustomItemClickListener.
 * A row waiting for a price (needSyncPrice) is priced online with GetProductPricing once it is
 * shown; a repriced cart line is stored and synced. While the list scrolls, rows outside the
 * last visible range wait for the screen's getPricingfor / getImageForVisibleItems.
 */
public class OrderDetailRecyclerViewAdapter extends RecyclerView.Adapter<OrderDetailRecyclerViewAdapter.ViewHolder> {

    public interface CustomItemClickListener {
        void onItemClick(View v, int position);
    }

    private final Context ctx;
    private final MyPreferences myPre;
    private ArrayList<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
    private CustomItemClickListener listener;
    /** The rows shown when scrolling last stopped; none (-1) after the whole list changed. */
    private int visibleStart = -1;
    private int visibleEnd = -1;
    /** item|uom of the GetProductPricing requests sent and not yet answered. */
    private final Set<String> pricingAsked = new HashSet<String>();
    private boolean receiverRegistered = false;

    private final BroadcastReceiver pricingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("GetProductPricing".equalsIgnoreCase(intent.getStringExtra(MyWebService.REQUEST_TYPE))) {
                applyPricing(intent.getStringExtra(MyWebService.RESPONSE_STRING));
            }
        }
    };

    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            registerReceiver();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            unregisterReceiver();
        }
    };

    public OrderDetailRecyclerViewAdapter(Context ctx) {
        this.ctx = ctx;
        this.myPre = new MyPreferences(ctx);
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                visibleStart = -1;
                visibleEnd = -1;
            }
        });
    }

    public void setOrderDetails(ArrayList<OrderDetail> orderDetails) {
        this.orderDetails = orderDetails;
    }

    public void setCustomItemClickListener(CustomItemClickListener listener) {
        this.listener = listener;
    }

    public void setVisibleItemStartAndEnd(int start, int end) {
        visibleStart = start;
        visibleEnd = end;
    }

    /** Asks the prices of the rows start..end that wait for one. */
    public void getPricingfor(int start, int end, OrderDetailRecyclerViewAdapter adapter) {
        for (int i = Math.max(start, 0); i <= end && i < adapter.getItemCount(); i++) {
            adapter.askPricing(adapter.orderDetails.get(i));
        }
    }

    public void getImageForVisibleItems(int start, int end, RecyclerView list) {
        for (int i = Math.max(start, 0); i <= end && i < orderDetails.size(); i++) {
            ViewHolder holder = (ViewHolder) list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                showImage(holder.itemImage, orderDetails.get(i));
            }
        }
    }

    @Override
    public int getItemCount() {
        return orderDetails.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.order_detail_row, parent, false));
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, position);
                }
            }
        };
        holder.itemView.setOnClickListener(click);
        holder.itemImage.setOnClickListener(click);
        holder.itemView.findViewById(R.id.plusBtn).setOnClickListener(click);
        holder.itemView.findViewById(R.id.minusBtn).setOnClickListener(click);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrderDetail od = orderDetails.get(position);
        String customerItemNo = od.getCustomerItemNo().trim();
        holder.itemNo.setText(customerItemNo.isEmpty() ? od.getItemNumber() : customerItemNo);
        holder.itemNo.setTextColor(od.getErrorMessage() != null ? Color.RED : Color.BLACK);
        holder.desc.setText((od.getDesc1() + " " + od.getDesc2()).trim());
        boolean override = od.getOverridePriceFlag();
        holder.price.setText(myPre.getCurrency() + myPre.getPriceFormat().format(override ? od.getOverridePrice() : od.getPrice())
                + "/" + od.getUom());
        holder.price.setTextColor(S2kUtility.getOverridePriceTextColor(ctx, override));
        holder.availQty.setText(S2kUtility.getAvailQtyText(od.getAvailability(), myPre.getDisplayInventory(), myPre.getQtyFormat()));
        holder.availQty.setTextColor(S2kUtility.getAvailQtyTextColor(ctx, od.getAvailability()));
        holder.qty.setText(myPre.getQtyFormat().format(od.getQuantity()));
        holder.itemImage.setImageResource(R.drawable.no_image);
        if (visibleEnd < 0 || (position >= visibleStart && position <= visibleEnd)) {
            showImage(holder.itemImage, od);
            askPricing(od);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnAttachStateChangeListener(attachListener);
        if (recyclerView.isAttachedToWindow()) {
            registerReceiver();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnAttachStateChangeListener(attachListener);
        unregisterReceiver();
    }

    private void registerReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(ctx.getString(R.string.serviceResponse));
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ContextCompat.registerReceiver(ctx, pricingReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }
    }

    private void unregisterReceiver() {
        if (receiverRegistered) {
            ctx.unregisterReceiver(pricingReceiver);
            receiverRegistered = false;
        }
    }

    private void showImage(ImageView imageView, OrderDetail od) {
        if (Boolean.TRUE.equals(myPre.getAppPreference().getAllowItemImageLoad())) {
            ImageLoader.getInstance().displayImage(S2kUtility.getImageURL(od, myPre, false), imageView);
        }
    }

    private static String pricingKey(OrderDetail od) {
        return od.getItemNumber().toUpperCase() + "|" + od.getUom().toUpperCase();
    }

    private void askPricing(OrderDetail od) {
        if (!od.isNeedSyncPrice() || !myPre.getCurrentOnlineStatus() || !pricingAsked.add(pricingKey(od))) {
            return;
        }
        Intent i = new Intent(ctx, MyWebService.class);
        i.putExtra("requestType", "GetProductPricing");
        i.putExtra("requestURL", myPre.getServiceUrl());
        i.putExtra("sessionId", myPre.getSessionId());
        i.putExtra("company", od.getCompany());
        i.putExtra("customerId", od.getCustomer());
        i.putExtra("shiptoId", od.getShipto());
        i.putExtra("itemNumber", od.getItemNumber());
        i.putExtra("location", od.getLocation());
        i.putExtra("quantity", String.valueOf(od.getQuantity()));
        i.putExtra("uom", od.getUom());
        i.putExtra("desc1", od.getDesc1());
        i.putExtra("desc2", od.getDesc2());
        i.putExtra("docId", od.getDocid());
        i.putExtra("validateSku", "");
        ctx.startService(i);
    }

    /** Puts the answered price on the rows of that item and unit; a cart line stores it and is synced. */
    private void applyPricing(String response) {
        OrderDetail priced;
        try {
            JSONObject jobj = new JSONObject(response);
            if (!jobj.optBoolean("success") || jobj.isNull("productInfo")) {
                return;
            }
            priced = new Gson().fromJson(jobj.getString("productInfo"), OrderDetail.class);
        } catch (JSONException e) {
            return;
        }
        String key = pricingKey(priced);
        if (!pricingAsked.remove(key)) {
            return;
        }
        OrderDetailDb db = null;
        for (int i = 0; i < orderDetails.size(); i++) {
            OrderDetail od = orderDetails.get(i);
            if (!od.isNeedSyncPrice() || !pricingKey(od).equals(key)) {
                continue;
            }
            od.setPrice(priced.getPrice());
            od.setCost(priced.getCost());
            od.setLinePrice(priced.getLinePrice());
            od.setLineDiscount(priced.getLineDiscount());
            od.setPriceCode(priced.getPriceCode());
            od.setPriceSource(priced.getPriceSource());
            od.setAvailability(priced.getAvailability());
            od.setNeedSyncPrice(false);
            if (!od.getDocid().isEmpty()) {
                if (db == null) {
                    db = new OrderDetailDb(ctx).open();
                }
                db.updateAvailQty(priced.getAvailability(), od.getDocid());
                db.updatePrice(priced, od.getDocid());
            }
            notifyItemChanged(i);
        }
        if (db != null) {
            S2kUtility.sendUnSyncedShoppingCartDetail(ctx, db);
            db.close();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView itemImage;
        final TextView itemNo;
        final TextView desc;
        final TextView price;
        final TextView availQty;
        final TextView qty;

        ViewHolder(View v) {
            super(v);
            itemImage = (ImageView) v.findViewById(R.id.itemImage);
            itemNo = (TextView) v.findViewById(R.id.itemNo);
            desc = (TextView) v.findViewById(R.id.desc);
            price = (TextView) v.findViewById(R.id.price);
            availQty = (TextView) v.findViewById(R.id.availQty);
            qty = (TextView) v.findViewById(R.id.qty);
        }
    }
}
