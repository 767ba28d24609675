package com.talrorel.mobilepos.Utility;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.talrorel.mobilepos.Activity.MyWebService;
import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.AppPreference;
import com.talrorel.mobilepos.Object.InquiryDetail;
import com.talrorel.mobilepos.Object.Order;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.Object.OrderHeader;
import com.talrorel.mobilepos.Object.ProductUOM;
import com.talrorel.mobilepos.Object.ShoppingCartHeader;
import com.talrorel.mobilepos.Object.StoreInfo;
import com.talrorel.mobilepos.Object.SummaryInfo;
import com.talrorel.mobilepos.Object.WebServiceParam;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens, the web service and the Db classes: dates and trace ids,
 * the cart's quantity rules and totals, building cart and order headers, the web-service requests
 * that sync the cart, and small view helpers.
 */
public class S2kUtility {

    private static final String LOG_TAG = "S2kUtility";

    /** The field kinds isValidFieldPattern can check. */
    public enum FieldType {
        Email
    }

    private S2kUtility() {
    }

    // ================================ dates and ids ================================

    /**
     * A request id: the user id and the time to the millisecond, e.g. "jsmith-20260815143005123".
     * MyWebService adds it to every URL as traceId; sync requests also send it as syncId.
     */
    public static String getRequestTraceTimeStamp(Context ctx) {
        String userId = Uri.encode(new MyPreferences(ctx).getUserId().trim());
        return userId + "-" + generateTimeWithInputFormat("yyyyMMddHHmmssSSS");
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss", the timeStamp of synced rows. */
    public static String getCurrentTime() {
        return generateTimeWithInputFormat("yyyy-MM-dd HH:mm:ss");
    }

    /** The current time in the given SimpleDateFormat pattern, e.g. "yyyy/MM/dd". */
    public static String getCurrentTimeWithFormat(String format) {
        return generateTimeWithInputFormat(format);
    }

    /** The current time in the given SimpleDateFormat pattern. */
    public static String generateTimeWithInputFormat(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /**
     * Re-formats a date, e.g. ("20260815", "yyyyMMdd", "EE, MMMM dd, yyyy") gives
     * "Sat, August 15, 2026". Text that does not parse in the input pattern (for example "" or a
     * date already in another pattern) comes back unchanged.
     */
    public static String convertDateWithFormat(String date, String fromFormat, String toFormat) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat in = new SimpleDateFormat(fromFormat, Locale.getDefault());
        in.setLenient(false);
        try {
            Date parsed = in.parse(date.trim());
            return new SimpleDateFormat(toFormat, Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    // ================================ text and files ================================

    /** The number in the text ("1,234.50" gives 1234.5); 0 for empty or non-numeric text. */
    public static double safeDoubleValue(String value) {
        if (value == null) {
            return 0.0;
        }
        try {
            return Double.parseDouble(value.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public static boolean isValidFieldPattern(String value, FieldType fieldType) {
        switch (fieldType) {
            case Email:
                return Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
            default:
                return false;
        }
    }

    /** Deletes everything inside the directory; the directory itself stays. */
    public static void deleteAllFiles(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteAllFiles(file);
            }
            if (!file.delete()) {
                Log.w(LOG_TAG, "could not delete " + file);
            }
        }
    }

    /** The messages one per line. */
    public static String getCombinedMessage(List<?> messages) {
        StringBuilder combined = new StringBuilder();
        if (messages != null) {
            for (Object message : messages) {
                if (combined.length() > 0) {
                    combined.append("\n");
                }
                combined.append(String.valueOf(message).trim());
            }
        }
        return combined.toString();
    }

    // ================================ screens ================================

    /** Shows the message in an error dialog with an OK button. The context must be an Activity. */
    public static void getErrorAlert(Context ctx, String message) {
        new AlertDialog.Builder(ctx)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Shows the working mode under the screen title: "Online" or "Offline". */
    public static void actionBarSetup(Activity activity, boolean online) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(online ? "Online" : "Offline");
        }
    }

    public static void setDrawable(Context ctx, ImageView imageView, int drawableId) {
        imageView.setImageDrawable(ctx.getDrawable(drawableId));
    }

    /** The available quantity as text, or "" when the user may not see stock ("N"). */
    public static String getAvailQtyText(double availQty, String displayInventory, DecimalFormat qtyFormat) {
        if ("N".equalsIgnoreCase(displayInventory.trim())) {
            return "";
        }
        return qtyFormat.format(availQty);
    }

    /** Dark green when stock is available, red when there is none. */
    public static int getAvailQtyTextColor(Context ctx, double availQty) {
        return availQty > 0 ? Color.rgb(0, 128, 0) : Color.RED;
    }

    /** Blue for an overridden price, black for the normal price. */
    public static int getOverridePriceTextColor(Context ctx, boolean overridePrice) {
        return overridePrice ? Color.BLUE : Color.BLACK;
    }

    /** Black for an active item (status "A" or blank), red for any other status. */
    public static int getItemNumberTextColor(Context ctx, String status) {
        String s = status == null ? "" : status.trim();
        return (s.isEmpty() || s.equalsIgnoreCase("A")) ? Color.BLACK : Color.RED;
    }

    /**
     * The item's image: the company's image URL (AppPreference.imageURL), the item number and
     * the large or small image suffix, e.g. "http://host/images/" + "ABC-1" + "_s.jpg". "" when the
     * company has no image URL.
     */
    public static String getImageURL(OrderDetail orderDetail, MyPreferences myPre, boolean large) {
        return imageURL(myPre.getAppPreference(), orderDetail.getItemNumber(), large);
    }

    /** As getImageURL, for a line of a server order: small or large image. */
    public static String getInquiryDetailImageURL(InquiryDetail detail, MyPreferences myPre, boolean small) {
        return imageURL(myPre.getAppPreference(), detail.getItemNumber(), !small);
    }

    private static String imageURL(AppPreference appPreference, String itemNumber, boolean large) {
        String base = appPreference.getImageURL() == null ? "" : appPreference.getImageURL().trim();
        if (base.isEmpty()) {
            return "";
        }
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        String suffix = large ? appPreference.getLargeImageSuffix() : appPreference.getSmallImageSuffix();
        return base + Uri.encode(itemNumber.trim()) + (suffix == null ? "" : suffix.trim());
    }

    // ================================ quantities ================================

    /**
     * True when adding addQty to currentQty goes past the available quantity and the user must
     * go through the stock alert. Customers, salesmen and admins (user types C, S and A) may order
     * past availability (the excess is back-ordered), so for them it is always false.
     */
    public static boolean willExceedAvailQty(String userType, double currentQty, double availQty, double addQty) {
        String type = userType == null ? "" : userType.trim();
        if (type.equalsIgnoreCase("C") || type.equalsIgnoreCase("S") || type.equalsIgnoreCase("A")) {
            return false;
        }
        return currentQty + addQty > availQty;
    }

    /**
     * Adds change (negative to remove) to the line's quantity, never below 0, and splits the new
     * quantity into ship and back-order quantities. With back orders on, what is not available is
     * back-ordered; without decimal ship quantities the ship quantity is a whole number. With back
     * orders off the whole quantity ships. E.g. quantity 4, change +3, availability 5: quantity 7,
     * ship 5, back order 2.
     */
    public static void resolveQtyChange(boolean displayBackorder, boolean allowDecimalShipQty,
                                        OrderDetail orderDetail, double change) {
        double quantity = value(orderDetail.getQuantity()) + change;
        if (quantity < 0) {
            quantity = 0.0;
        }
        double shipQty = quantity;
        double boQty = 0.0;
        if (displayBackorder) {
            double avail = Math.max(0.0, value(orderDetail.getAvailability()));
            shipQty = Math.min(quantity, avail);
            if (!allowDecimalShipQty) {
                shipQty = Math.floor(shipQty);
            }
            boQty = quantity - shipQty;
        }
        orderDetail.setQuantity(quantity);
        orderDetail.setShipQuantity(shipQty);
        orderDetail.setBoQuantity(boQty);
    }

    /**
     * Makes the line a product that is not in the cart: no docid, status, line number or
     * quantities. force also drops the price override, the comments and any error of the line.
     */
    public static void resetOrderDetail(OrderDetail orderDetail, boolean force) {
        orderDetail.setDocid("");
        orderDetail.setStatus("");
        orderDetail.setSyncStatus("");
        orderDetail.setLineNo(0);
        orderDetail.setSyncId("");
        orderDetail.setQuantity(0.0);
        orderDetail.setShipQuantity(0.0);
        orderDetail.setBoQuantity(0.0);
        if (force) {
            orderDetail.setOverridePriceFlag(false);
            orderDetail.setOverridePrice(0);
            orderDetail.setGeneralComments("");
            orderDetail.setInternalComments("");
            orderDetail.setErrorMessage(null);
        }
    }

    /**
     * Moves the line from one unit of measure to another. Quantities and availability are
     * converted through the units' factors and the unit prices scaled, e.g. 24 EA (factor 1) become
     * 2 CS (factor 12) and a price of 1.00/EA becomes 12.00/CS until the line is priced again.
     */
    public static void resolveOrderDetailUomChange(OrderDetail orderDetail, ProductUOM previousUom, ProductUOM currentUom) {
        double previousFactor = previousUom.getFactor() > 0 ? previousUom.getFactor() : 1.0;
        double currentFactor = currentUom.getFactor() > 0 ? currentUom.getFactor() : 1.0;
        double qtyRatio = previousFactor / currentFactor;
        double priceRatio = currentFactor / previousFactor;

        orderDetail.setQuantity(value(orderDetail.getQuantity()) * qtyRatio);
        orderDetail.setShipQuantity(value(orderDetail.getShipQuantity()) * qtyRatio);
        orderDetail.setBoQuantity(value(orderDetail.getBoQuantity()) * qtyRatio);
        orderDetail.setAvailability(value(orderDetail.getAvailability()) * qtyRatio);
        orderDetail.setPrice(orderDetail.getPrice() * priceRatio);
        orderDetail.setLinePrice(orderDetail.getLinePrice() * priceRatio);
        orderDetail.setCost(orderDetail.getCost() * priceRatio);
        orderDetail.setOverridePrice(orderDetail.getOverridePrice() * priceRatio);
        orderDetail.setUom(currentUom.getUom());
    }

    /** The row of the line with this docid, or -1. */
    public static int getMatchedOrderDetailIndex(String docId, List<OrderDetail> orderDetails) {
        for (int i = 0; i < orderDetails.size(); i++) {
            if (orderDetails.get(i).getDocid().equals(docId)) {
                return i;
            }
        }
        return -1;
    }

    private static double value(Double number) {
        return number == null ? 0.0 : number.doubleValue();
    }

    // ================================ account and lines ================================

    /** The account a resent SyncSingleAccount is for: the current account. */
    public static Account getAccountForSync(Context ctx) {
        return new MyPreferences(ctx).getAccount();
    }

    /** Puts the account's company, customer, ship-to and location on the line. */
    public static void setAccountInfoToOrderDetail(Account account, OrderDetail orderDetail) {
        if (account == null) {
            return;
        }
        orderDetail.setCompany(account.getCompany());
        orderDetail.setCustomer(account.getCustomer());
        orderDetail.setShipto(account.getShipto());
        orderDetail.setLocation(account.getLocation());
    }

    /**
     * Readies a product from the server's search list for its price request and the plus and minus
     * buttons: it gets the current account's customer and ship-to (and its company and location
     * when the server sent none). When the item is in the open cart the product takes that line's
     * docid, quantities, status and price override; otherwise it is a product with no quantity.
     */
    public static void prepareOnlinePriceRequestParams(Context ctx, OrderDetail orderDetail, OrderDetailDb orderDetailDb) {
        Account account = new MyPreferences(ctx).getAccount();
        if (account != null) {
            orderDetail.setCustomer(account.getCustomer());
            orderDetail.setShipto(account.getShipto());
            if (orderDetail.getCompany().trim().isEmpty()) {
                orderDetail.setCompany(account.getCompany());
            }
            if (orderDetail.getLocation().trim().isEmpty()) {
                orderDetail.setLocation(account.getLocation());
            }
        }
        String docId = orderDetailDb.getItemDocid(orderDetail);
        OrderDetail cartLine = docId.isEmpty() ? null : orderDetailDb.getOrderDetailWithDocId(docId);
        if (cartLine == null || cartLine.getStatus().equalsIgnoreCase("D")) {
            resetOrderDetail(orderDetail, false);
            return;
        }
        orderDetail.setDocid(cartLine.getDocid());
        orderDetail.setStatus(cartLine.getStatus());
        orderDetail.setQuantity(cartLine.getQuantity());
        orderDetail.setShipQuantity(cartLine.getShipQuantity());
        orderDetail.setBoQuantity(cartLine.getBoQuantity());
        orderDetail.setOverridePriceFlag(cartLine.getOverridePriceFlag());
        orderDetail.setOverridePrice(cartLine.getOverridePrice());
    }

    /**
     * Refreshes the shown row of the line with this docid after a sync: the row takes the stored
     * line (no longer waiting for a price), or leaves the list when the line is gone or removed
     * ("D"). A docid not shown changes nothing.
     */
    public static void updateAndRefreshShoppingList(String docId, List<OrderDetail> orderDetails,
                                                    OrderDetailDb orderDetailDb, RecyclerView.Adapter<?> adapter) {
        int position = getMatchedOrderDetailIndex(docId, orderDetails);
        if (position == -1) {
            return;
        }
        OrderDetail stored = orderDetailDb.getOrderDetailWithDocId(docId);
        if (stored == null || stored.getStatus().equalsIgnoreCase("D")) {
            orderDetails.remove(position);
            adapter.notifyDataSetChanged();
        } else {
            stored.setNeedSyncPrice(false);
            orderDetails.set(position, stored);
            adapter.notifyItemChanged(position);
        }
    }

    /** Prices the line from the local price tables (offline). */
    public static void offlineGetProductPricing(Account account, OrderDetail orderDetail, boolean priceByLoc, ProductDb productDb) {
        productDb.getOfflinePricing(account, orderDetail, priceByLoc);
    }

    // ================================ headers and totals ================================

    /** A new open-cart header for the account and the signed-in user. */
    public static ShoppingCartHeader prepareShoppingCartHeader(Account account, MyPreferences myPre) {
        ShoppingCartHeader header = new ShoppingCartHeader();
        header.setCompany(account.getCompany());
        header.setCustomer(account.getCustomer());
        header.setShipto(account.getShipto());
        header.setUserId(myPre.getUserId());
        header.setShiptoName(account.getSname());
        header.setShiptoAddress1(account.getSaddress1());
        header.setShiptoAddress2(account.getSaddress2());
        header.setShiptoAddress3(account.getSaddress3());
        header.setShiptoCity(account.getScity());
        header.setShiptoState(account.getSstate());
        header.setShiptoZip(account.getSzip());
        header.setShiptoPhone(account.getPhone());
        header.setShipVia(account.getShipVia());
        header.setTerms(account.getTerms());
        header.setLocation(account.getLocation());
        header.setDiscountPct(account.getOrdDiscount());
        return header;
    }

    /**
     * Fills an order header (a new one when orderHeader is null) with the account, its ship-to
     * (the store's address for store users, type "O", as order review shows it), its customer as
     * bill-to, the user, and the totals of the summary as text with two decimals.
     */
    public static OrderHeader prepareOrderHeader(Context ctx, Account account, SummaryInfo summaryInfo, OrderHeader orderHeader) {
        MyPreferences myPre = new MyPreferences(ctx);
        OrderHeader header = orderHeader == null ? new OrderHeader() : orderHeader;
        header.setCompany(account.getCompany());
        header.setCustomer(account.getCustomer());
        header.setShipto(account.getShipto());
        header.setUserId(myPre.getUserId());
        header.setContactPhone(account.getPhone());

        if (myPre.getUserType().equalsIgnoreCase("O")) {
            StoreInfo store = myPre.getStoreInfo();
            header.setShiptoName(store.getName());
            header.setShiptoAddress1(store.getAddress1());
            header.setShiptoAddress2(store.getAddress2());
            header.setShiptoCity(store.getCity());
            header.setShiptoState(store.getState());
            header.setShiptoZip(store.getZip());
            header.setShiptoCountry(store.getCountry());
        } else {
            header.setShiptoName(account.getSname());
            header.setShiptoAddress1(account.getSaddress1());
            header.setShiptoAddress2(account.getSaddress2());
            header.setShiptoCity(account.getScity());
            header.setShiptoState(account.getSstate());
            header.setShiptoZip(account.getSzip());
            header.setShiptoCountry(account.getScountry());
        }
        header.setoBillToName(account.getCname());
        header.setoBillToAddr1(account.getCaddress1());
        header.setoBillToAddr2(account.getCaddress2());
        header.setoBillToCity(account.getCcity());
        header.setoBillToState(account.getCstate());
        header.setoBillToZipcode(account.getCzip());
        header.setoBillToCountry(account.getCcountry());

        header.setSubTotal(money(summaryInfo.getSubTotal()));
        header.setDiscount(money(summaryInfo.getDiscount()));
        header.setMiscCharges(money(summaryInfo.getMiscCharges()));
        header.setFreight(money(summaryInfo.getFreight()));
        header.setHandCharges(money(summaryInfo.getHandCharges()));
        header.setTax(money(summaryInfo.getTax()));
        header.setOrderTotal(money(summaryInfo.getOrderTotal()));
        return header;
    }

    /**
     * The totals of the current account's open cart.
     * <ul>
     * <li>subTotal: the sum over the lines of unit price (the override price when set) times quantity;
     * shipUnit and backOrdUnit: the summed ship and back-order quantities.</li>
     * <li>discountPct: the cart header's discount fraction (the account's ordDiscount when the cart
     * has no header yet); discount = subTotal x discountPct.</li>
     * <li>freight and handCharges: the ship via charges stored on the header.</li>
     * <li>tax: the amount the server computed at the last CartReprice (MyPreferences taxAmount), unless
     * calculateTaxLocally is true or there is no such amount. Then each line is taxed on its discounted
     * amount at the account's rate: with multi-state tax (AppPreference.multiStateTax) the state, county
     * and local percentages that MultiStateTaxDb lets apply, otherwise Account.taxPercent when
     * ProductTaxDb says the item is taxable. With both tables empty every line pays the full rate.</li>
     * <li>orderTotal = subTotal - discount + miscCharges + freight + handCharges + tax.</li>
     * </ul>
     * Nothing in the cart carries miscellaneous charges, so miscCharges is 0. Amounts are rounded to cents.
     */
    public static SummaryInfo getSummaryInfo(MyPreferences myPre, OrderDetailDb orderDetailDb, ProductTaxDb productTaxDb,
                                             MultiStateTaxDb multiStateTaxDb, ShoppingCartHeader header,
                                             boolean calculateTaxLocally) {
        SummaryInfo summary = new SummaryInfo();
        Account account = myPre.getAccount();
        if (account == null) {
            return summary;
        }

        double discountPct = header.getCompany().trim().isEmpty() ? account.getOrdDiscount() : header.getDiscountPct();
        boolean multiStateTax = Boolean.TRUE.equals(myPre.getAppPreference().getMultiStateTax());

        List<OrderDetail> lines = orderDetailDb.getShoppingList(account.getCompany(), account.getCustomer(), account.getShipto());
        double subTotal = 0.0;
        double shipUnit = 0.0;
        double backOrdUnit = 0.0;
        double localTax = 0.0;
        for (OrderDetail line : lines) {
            if (line.getStatus().equalsIgnoreCase("D")) {
                continue;
            }
            double unitPrice = line.getOverridePriceFlag() ? line.getOverridePrice() : line.getPrice();
            double amount = round2(unitPrice * value(line.getQuantity()));
            subTotal += amount;
            shipUnit += value(line.getShipQuantity());
            backOrdUnit += value(line.getBoQuantity());

            double taxPercent;
            if (multiStateTax) {
                taxPercent = multiStateTaxDb.getTaxPercent(account, line.getItemNumber());
            } else {
                taxPercent = productTaxDb.isTaxable(account.getCompany(), line.getItemNumber()) ? account.getTaxPercent() : 0.0;
            }
            localTax += amount * (1 - discountPct) * taxPercent / 100.0;
        }
        subTotal = round2(subTotal);
        double discount = round2(subTotal * discountPct);
        double freight = round2(safeDoubleValue(header.getFreightAmt()));
        double handCharges = round2(safeDoubleValue(header.getHandlingAmt()));
        double miscCharges = 0.0;

        String serverTax = myPre.getTaxAmount().trim();
        double tax = (!calculateTaxLocally && !serverTax.isEmpty()) ? round2(safeDoubleValue(serverTax)) : round2(localTax);

        summary.setSubTotal(subTotal);
        summary.setDiscountPct(discountPct);
        summary.setDiscount(discount);
        summary.setMiscCharges(miscCharges);
        summary.setShipUnit(shipUnit);
        summary.setBackOrdUnit(backOrdUnit);
        summary.setFreight(freight);
        summary.setHandCharges(handCharges);
        summary.setTax(tax);
        summary.setOrderTotal(round2(subTotal - discount + miscCharges + freight + handCharges + tax));
        return summary;
    }

    static double round2(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    // ================================ web-service requests ================================

    private static Intent serviceIntent(Context ctx, String requestType, String serviceUrl, String sessionId) {
        Intent intent = new Intent(ctx, MyWebService.class);
        intent.putExtra(MyWebService.REQUEST_TYPE, requestType);
        intent.putExtra(MyWebService.URL_STRING, serviceUrl);
        intent.putExtra("sessionId", sessionId);
        return intent;
    }

    /** SyncSingleAccount: the server's copy of the account and its open cart. */
    public static void sendSyncSingleAccountRequest(WebServiceParam param, Context ctx) {
        Intent intent = serviceIntent(ctx, "SyncSingleAccount", param.getServiceURL(), param.getSessionId());
        intent.putExtra("company", param.getCompany());
        intent.putExtra("customer", param.getCustomer());
        intent.putExtra("shipTo", param.getShipTo());
        ctx.startService(intent);
    }

    /** SyncOrders: MyWebService sends the placed orders waiting in OrderHeaderDb, if any. */
    public static void sendSyncOrders(Context ctx) {
        MyPreferences myPre = new MyPreferences(ctx);
        ctx.startService(serviceIntent(ctx, "SyncOrders", myPre.getServiceUrl(), myPre.getSessionId()));
    }

    /** SyncContacts: MyWebService sends the unsynced contacts and stores the account's contacts. */
    public static void sendContacts(Context ctx, String serviceUrl, String sessionId, String accessId, String company) {
        Intent intent = serviceIntent(ctx, "SyncContacts", serviceUrl, sessionId);
        intent.putExtra("company", company);
        intent.putExtra("accessId", accessId);
        ctx.startService(intent);
    }

    /**
     * SyncOrderDetail: when working online, sends the current account's open-cart lines that
     * changed since their last sync (removed lines with status "D") as the JSON array
     * orderDetailData. The reply's detailList gives each line's lineNo and syncId by docid. Nothing
     * is sent offline or when no line is waiting.
     */
    public static void sendUnSyncedShoppingCartDetail(Context ctx, OrderDetailDb orderDetailDb) {
        MyPreferences myPre = new MyPreferences(ctx);
        Account account = myPre.getAccount();
        if (!myPre.getCurrentOnlineStatus() || account == null) {
            return;
        }
        List<OrderDetail> lines = orderDetailDb.getUnsyncedShoppingCartDetails(account.getCompany(),
                account.getCustomer(), account.getShipto());
        if (lines.isEmpty()) {
            return;
        }
        Intent intent = serviceIntent(ctx, "SyncOrderDetail", myPre.getServiceUrl(), myPre.getSessionId());
        intent.putExtra("company", account.getCompany());
        intent.putExtra("orderDetailData", new Gson().toJson(lines));
        ctx.startService(intent);
    }

    /**
     * SyncOrderHeader: sends the current account's open-cart header as orderHeaderData (a header
     * made from the account is stored first when the cart has none). syncType tells the server what
     * to do and travels as the header's status: "NEW" opens a new server cart (after an order was
     * placed, or when the server has none), "RESET" empties it, "" updates it. The reply's
     * headerList gives the cart's s2kReferenceId.
     */
    public static void sendUnSyncedShoppingCartHeader(Context ctx, String syncType) {
        MyPreferences myPre = new MyPreferences(ctx);
        Account account = myPre.getAccount();
        if (account == null) {
            return;
        }
        ShoppingCartHeaderDb headerDb = new ShoppingCartHeaderDb(ctx);
        headerDb.open();
        ShoppingCartHeader header = headerDb.getShoppingCartHeader(account.getCompany(), account.getCustomer(),
                account.getShipto(), myPre.getUserId());
        if (header.getCompany().trim().isEmpty()) {
            header = prepareShoppingCartHeader(account, myPre);
            headerDb.submitShoppingCartHeader(header);
        }
        headerDb.close();

        if (!syncType.isEmpty()) {
            header.setStatus(syncType);
        }
        Intent intent = serviceIntent(ctx, "SyncOrderHeader", myPre.getServiceUrl(), myPre.getSessionId());
        intent.putExtra("company", header.getCompany());
        intent.putExtra("orderHeaderData", new Gson().toJson(header));
        ctx.startService(intent);
    }

    // ================================ sync progress and Firebase ================================

    /**
     * Records a step of a bulk sync (status "Start", "End" or "Error", with the rows loaded so far).
     * The app has no sync-history screen, so the step is only logged.
     */
    public static void startWriteSyncHistoryService(String tableName, String status, int count,
                                                    boolean partialSync, Context ctx) {
        Log.i(LOG_TAG, "sync " + tableName + " " + status + " rows " + count + " partialSync " + partialSync);
    }

    /** Keeps a copy of a sent order in Firestore, under orders/<cartId> (app-debug only). */
    public static void sendToFirebaseFirestore(String cartId, Order order) {
        FirebaseFirestore.getInstance().collection("orders").document(cartId).set(order);
    }
}
