/*
 * Reaches product detail and its related screens (image, comments, purchase history, inventory and
 * lots) from a product search after logging in, and checks what they show and what they write to
 * the cart. ProductHost's helpers log in, search, click rows, open the screens started, and read a
 * cart line by item and unit through cartLine. Stock alert results are handed back with
 * receiveResult. The zoom test sends MotionEvents built by pinch and event, then reads the scale
 * from the view's image matrix.
 */
package com.talrorel.mobilepos.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobilepos.Activity.ItemImageActivity;
import com.talrorel.mobilepos.Activity.LotInformationActivity;
import com.talrorel.mobilepos.Activity.ProductCommentActivity;
import com.talrorel.mobilepos.Activity.ProductDetailActivity;
import com.talrorel.mobilepos.Activity.ProductInventoryActivity;
import com.talrorel.mobilepos.Activity.ProductSearchActivity;
import com.talrorel.mobilepos.Activity.PurchaseHistoryActivity;
import com.talrorel.mobilepos.Activity.StockAlertActivity;
import com.talrorel.mobilepos.Activity.ZoomableImageView;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.R;

import org.junit.Test;

public class ProductDetailTest extends ProductHost {

    /**
     * Logs in sales1 for account 1001, searches for the item, and opens the detail of the first
     * row.
     */
    private static ProductDetailActivity detail(String item) {
        ProductSearchActivity search = search(logIn("sales1", "sales123", "1001"), item);
        click(row(search, 0), R.id.itemRow);
        return open(search, ProductDetailActivity.class);
    }

    @Test
    public void detailShowsTheProductRepricesOnAUnitChangeAndAddsToTheCart() {
        ProductDetailActivity pd = detail("HW1001");
        View v = pd.getWindow().getDecorView();
        assertEquals("Stanley", text(v, R.id.manufacturerName));
        assertEquals("Hardware", text(v, R.id.divisionName));
        assertEquals("$15.95/EA", text(v, R.id.price));

        // a gross profit percent gives the price with that margin over the 10.40 cost
        EditText gp = pd.findViewById(R.id.gp);
        // A 50% gross profit means half the price is profit: 10.40 / (1 - 0.50) = 20.80. A 50%
        // markup would give 15.60 instead.
        gp.requestFocus();
        gp.setText("50");
        assertEquals("20.80", text(v, R.id.oPrice));
        gp.setText("");

        ((Spinner) pd.findViewById(R.id.uomSpinner)).setSelection(1);
        // The unit change reprices through a service, so the pending work is run before the price
        // is read.
        runServices();
        assertEquals("$108.24/CS", text(v, R.id.price));

        ((EditText) pd.findViewById(R.id.qty)).setText("2");
        // Adding sets RESULT_OK on the detail, and the cart line is saved in CS with the division
        // name copied onto it.
        click(v, R.id.addBtn);
        assertEquals(Activity.RESULT_OK, shadowOf(pd).getResultCode());
        OrderDetail line = cartLine("HW1001", "CS");
        assertEquals(2.0, line.getQuantity(), 0);
        assertEquals("Hardware", line.getDivisionName());
    }

    /** A store user asking no more than is available (HW2002: 6) adds it without the stock alert. */
    @Test
    public void storeUserWithinAvailabilityAddsWithoutTheStockAlert() {
        // store1 works for account 9000. Asking for 4 of the 6 available goes straight to the
        // cart.
        ProductSearchActivity search = search(logIn("store1", "store123", "9000"), "HW2002");
        click(row(search, 0), R.id.itemRow);
        ProductDetailActivity pd = open(search, ProductDetailActivity.class);
        ((EditText) pd.findViewById(R.id.qty)).setText("4");
        click(pd.getWindow().getDecorView(), R.id.addBtn);
        assertEquals(Activity.RESULT_OK, shadowOf(pd).getResultCode());
        assertEquals(4.0, cartLine("HW2002", "EA").getQuantity(), 0);
    }

    @Test
    public void detailMenusOpenCommentsPurchaseHistoryAndInventoryLots() {
        ProductDetailActivity pd = detail("HW3001");
        // The PopupMenu supplies a Menu, so onCreateOptionsMenu can be called directly and the
        // items' visibility checked.
        Menu menu = new PopupMenu(pd, pd.findViewById(R.id.itemNo)).getMenu();
        pd.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.purchaseHistory).isVisible());
        assertTrue(menu.findItem(R.id.allLocationInventory).isVisible());

        shadowOf(pd).clickMenuItem(R.id.purchaseHistory);
        PurchaseHistoryActivity history = open(pd, PurchaseHistoryActivity.class);
        // The first row's text begins with the date and the invoice number.
        assertTrue(listRow(history, 0).startsWith("May 2, 2025  Invoice 50262"));

        shadowOf(pd).clickMenuItem(R.id.allLocationInventory);
        ProductInventoryActivity inventory = open(pd, ProductInventoryActivity.class);
        assertTrue(listRow(inventory, 0).contains("Available 86"));
        ListView list = inventory.findViewById(android.R.id.list);
        // A click on a location row opens the lot screen for it, which shows each lot's number and
        // a formatted expiry date.
        list.performItemClick(null, 0, 0);
        LotInformationActivity lots = open(inventory, LotInformationActivity.class);
        View lot = ((RecyclerView) lots.findViewById(R.id.lotInfoList)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("LN2403A", text(lot, R.id.lot));
        assertEquals("Oct 31, 2026", text(lot, R.id.exp));

        shadowOf(pd).clickMenuItem(R.id.productComments);
        ProductCommentActivity comments = open(pd, ProductCommentActivity.class);
        // With no comment typed, Save stays disabled.
        assertTrue(!comments.findViewById(R.id.saveBtn).isEnabled());
    }

    @Test
    public void imageScreenOpensZoomsAndChangesTheCart() {
        ProductSearchActivity search = search(logIn("sales1", "sales123", "1001"), "HW1001");
        click(row(search, 0), R.id.itemImage);
        ItemImageActivity image = open(search, ItemImageActivity.class);
        ZoomableImageView view = image.findViewById(R.id.imageView);
        float before = scale(view);
        // Spreading the fingers from 200 to 600 apart is three times the distance, and the check
        // asks for more than twice the earlier scale.
        pinch(view, 200, 600);
        assertTrue(scale(view) > before * 2);

        // The image screen's rows have their own +, which puts one unit in the cart.
        click(row(image, 0), R.id.plusBtn);
        assertEquals(1.0, cartLine("HW1001", "EA").getQuantity(), 0);
    }

    /** Past the available quantity (store1, HW1004: none) the image screen's + goes through the stock alert. */
    @Test
    public void imageScreenTakesTheStockAlertsUnit() {
        ProductSearchActivity search = search(logIn("store1", "store123", "9000"), "HW1004");
        click(row(search, 0), R.id.itemImage);
        ItemImageActivity image = open(search, ItemImageActivity.class);
        // store1 has none of HW1004, so + starts the stock alert. Its intent is peeked so the
        // alert's result can be handed back to the image screen.
        click(row(image, 0), R.id.plusBtn);
        Intent request = shadowOf(image).peekNextStartedActivity();
        StockAlertActivity alert = open(image, StockAlertActivity.class);
        alert.findViewById(R.id.addBtn).performClick();
        shadowOf(image).receiveResult(request, Activity.RESULT_OK, shadowOf(alert).getResultIntent());
        runServices();
        assertEquals("1", text(row(image, 0), R.id.qty));

        // Going back returns RESULT_OK with the cart line's docid in the docId extra.
        shadowOf(image).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(image).getResultCode());
        assertEquals(cartLine("HW1004", "EA").getDocid(), shadowOf(image).getResultIntent().getStringExtra("docId"));
    }

    @Test
    public void commentsAreSavedOnTheCartLine() {
        ProductSearchActivity search = search(logIn("sales1", "sales123", "1001"), "HW1002");
        // The + creates the cart line that the comments are then saved on.
        click(row(search, 0), R.id.plusBtn);
        click(row(search, 0), R.id.itemRow);
        ProductDetailActivity pd = open(search, ProductDetailActivity.class);
        shadowOf(pd).clickMenuItem(R.id.productComments);
        ProductCommentActivity comments = open(pd, ProductCommentActivity.class);
        ((EditText) comments.findViewById(R.id.generalComments)).setText("Leave at the back door");
        click(comments.getWindow().getDecorView(), R.id.saveBtn);
        assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());
        assertEquals("Leave at the back door", cartLine("HW1002", "EA").getGeneralComments());
    }

    private static String listRow(Activity screen, int position) {
        // A row's text is its adapter item's toString.
        return ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getItem(position).toString();
    }

    private static float scale(View view) {
        // getValues fills the 3x3 matrix row by row, and MSCALE_X is the horizontal scale.
        float[] values = new float[9];
        Matrix m = ((ZoomableImageView) view).getImageMatrix();
        m.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers moving apart from distance from to distance to. */
    private static void pinch(View view, float from, float to) {
        // All events share t as the down time, and the later ones are spaced 20 ms apart.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, 200, from));
        // Pointer 1 goes down with its index shifted into the action, so this is a second finger
        // and not a new gesture.
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200, from));
        for (int i = 1; i <= 10; i++) {
            // Step i moves the spread to from + (to - from) x i / 10, so going from 200 to 600
            // gives 240, 280 and so on up to 600.
            view.dispatchTouchEvent(event(t + i * 20, MotionEvent.ACTION_MOVE, 2, 200, from + (to - from) * i / 10));
        }
        // Pointer 1 lifts first, then ACTION_UP ends the gesture with only pointer 0 left.
        view.dispatchTouchEvent(event(t + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200, to));
        view.dispatchTouchEvent(event(t + 240, MotionEvent.ACTION_UP, 1, 200, to));
    }

    /**
     * Places pointer 0 at center - distance / 2 and pointer 1 at center + distance / 2 on the same
     * x, so the two are distance apart. A single pointer sits at center - distance / 2.
     */
    private static MotionEvent event(long time, int action, int pointers, float center, float distance) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = center;
            coords[i].y = center + (i == 0 ? -distance : distance) / 2;
        }
        // After the coordinates, the remaining arguments are meta state, button state, x and y
        // precision of 1, device id, edge flags, source and flags, all 0 apart from the
        // precisions.
        return MotionEvent.obtain(time, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
