package com.talrorel.mobilepos.orderentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.firebasebarcodescan.LivePreview;
import com.talrorel.mobilepos.Activity.HomeMenuActivity;
import com.talrorel.mobilepos.Activity.OrderPadActivity;
import com.talrorel.mobilepos.Activity.QuickOrderActivity;
import com.talrorel.mobilepos.Activity.QuickReturnsActivity;
import com.talrorel.mobilepos.Activity.ReturnProductDetailActivity;
import com.talrorel.mobilepos.Activity.ReturnShoppingCartActivity;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.R;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.product.ProductHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/** Jobs O1-O3 from the home menu: order pad, quick order, quick returns; quick order offline (S2). */
public class OrderEntryTest extends ProductHost {

    private HomeMenuActivity home;

    /** Each test starts from the stand-in's data files (it keeps carts); sales1 works for account 1001. */
    @Before
    public void logIn() throws Exception {
        StandIn.stop();
        StandIn.start();
        home = logIn("sales1", "sales123", "1001");
    }

    private <T extends Activity> T fromHome(int button, Class<T> screen) {
        home.findViewById(button).performClick();
        return open(home, screen);
    }

    /** Types (or a scan delivers) the item into the search view and submits it. */
    private static void submit(Activity screen, String query) {
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery(query, true);
        runServices();
    }

    private static void orderPad(OrderPadActivity pad, String item, String qty) {
        ((SearchView) pad.findViewById(R.id.itemEditTextSearch)).setQuery(item, false);
        ((EditText) pad.findViewById(R.id.qtyEditText)).setText(qty);
        click(pad.getWindow().getDecorView(), R.id.submit);
    }

    /** item x quantity @ price of each line, in order. */
    private static String lines(List<OrderDetail> lines) {
        List<String> s = new ArrayList<>();
        for (OrderDetail od : lines) {
            s.add(od.getItemNumber() + "x" + od.getQuantity() + "@" + od.getPrice());
        }
        return String.join(",", s);
    }

    private static String cart(boolean returns) {
        OrderDetailDb db = new OrderDetailDb(RuntimeEnvironment.getApplication()).open();
        String s = lines(returns ? db.getReturnShoppingList("01", "1001", "", false) : db.getShoppingList("01", "1001", ""));
        db.close();
        return s;
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void orderPadAddsAPricedLineAndUpdatesIt() {
        OrderPadActivity pad = fromHome(R.id.orderPadBtn, OrderPadActivity.class);
        orderPad(pad, "HW1001", "3");
        orderPad(pad, "HW1001", "2");
        assertEquals("HW1001x5.0@15.95", cart(false));
        assertEquals(1, ((RecyclerView) pad.findViewById(R.id.productList)).getAdapter().getItemCount());
        assertEquals("5", text(row(pad, 0), R.id.qty));
    }

    @Test
    public void quickOrderAddsOneUnitPerTypedOrScannedItem() {
        QuickOrderActivity qo = fromHome(R.id.quickOrderBtn, QuickOrderActivity.class);
        submit(qo, "hw1001");
        submit(qo, "HW1001");
        click(qo.getWindow().getDecorView(), R.id.scanBtn);
        Intent scan = shadowOf(qo).getNextStartedActivity();
        assertEquals(LivePreview.class.getName(), scan.getComponent().getClassName());
        shadowOf(qo).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barcodeString", "076174337252"));
        runServices();
        assertEquals("HW1001x2.0@15.95,HW1002x1.0@11.99", cart(false));

        submit(qo, "ZZ999");
        assertEquals("Item ZZ999 was not found.", dialogMessage());
    }

    @Test
    public void quickReturnsPutItemsIntoTheReturnCart() {
        QuickReturnsActivity qr = fromHome(R.id.quickReturnsBtn, QuickReturnsActivity.class);
        submit(qr, "HW1001");
        submit(qr, "HW1002");
        shadowOf(qr).clickMenuItem(R.id.shoppingCart);
        while (shadowOf(qr).peekNextStartedActivity().getComponent().getClassName()
                .equals(ReturnProductDetailActivity.class.getName())) {
            shadowOf(qr).getNextStartedActivity();
        }
        ReturnShoppingCartActivity cart = open(qr, ReturnShoppingCartActivity.class);
        RecyclerView list = cart.findViewById(R.id.returnList);
        assertEquals("ACM-HAM16", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.itemNo));
        assertEquals("HW1002", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.itemNo));
    }

    @Test
    public void offlineQuickOrderPricesFromTheSyncedTables() {
        prefs().setCurrentOnlineStatus(false);
        QuickOrderActivity qo = fromHome(R.id.quickOrderBtn, QuickOrderActivity.class);
        submit(qo, "HW1001");
        submit(qo, "HW1002");
        assertEquals("HW1001x1.0@15.95,HW1002x1.0@11.99", cart(false));
    }
}
