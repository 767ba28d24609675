package com.talrorel.mobilepos.Utility;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.Object.OrderHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * E-commerce tracking of placed orders in Firebase Analytics (used when the user's
 * allowEcommerceDataTracking preference is on).
 */
public class FirebaseHelper {

    public FirebaseHelper() {
    }

    /**
     * Logs one "ecommerce_purchase" event for the order: its order number, total, tax, freight and
     * currency, with one bundle per line (item, name, department, price, quantity and line value)
     * under "product_items".
     */
    public void ecommerce_checkout(List<OrderDetail> orderDetails, OrderHeader orderHeader, Context context) {
        ArrayList<Bundle> items = new ArrayList<>();
        for (OrderDetail orderDetail : orderDetails) {
            double price = orderDetail.getOverridePriceFlag() ? orderDetail.getOverridePrice() : orderDetail.getPrice();
            double quantity = orderDetail.getQuantity() == null ? 0.0 : orderDetail.getQuantity();
            Bundle item = new Bundle();
            item.putString(FirebaseAnalytics.Param.ITEM_ID, orderDetail.getItemNumber());
            item.putString(FirebaseAnalytics.Param.ITEM_NAME, orderDetail.getDesc1() + " " + orderDetail.getDesc2());
            item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, orderDetail.getDepartment());
            item.putDouble(FirebaseAnalytics.Param.PRICE, price);
            item.putDouble(FirebaseAnalytics.Param.QUANTITY, quantity);
            item.putDouble(FirebaseAnalytics.Param.VALUE, quantity * price);
            items.add(item);
        }

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderHeader.getS2kOrderNo());
        params.putDouble(FirebaseAnalytics.Param.VALUE, S2kUtility.safeDoubleValue(orderHeader.getOrderTotal()));
        params.putDouble(FirebaseAnalytics.Param.TAX, S2kUtility.safeDoubleValue(orderHeader.getTax()));
        params.putDouble(FirebaseAnalytics.Param.SHIPPING, S2kUtility.safeDoubleValue(orderHeader.getFreight()));
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        params.putParcelableArrayList("product_items", items);

        FirebaseAnalytics.getInstance(context).logEvent("ecommerce_purchase", params);
    }
}
