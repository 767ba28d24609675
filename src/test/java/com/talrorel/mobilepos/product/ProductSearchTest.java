/*
 * Exercises product search end to end through the ProductHost helpers. Each test signs in as a
 * user with an account, reaches the search screen from the home menu or a department, then checks
 * the message line, the rows of the RecyclerView and the open-cart line stored for the account.
 * The expected texts and counts depend on the test data behind those users and accounts. In the
 * stock alert tests the test passes the alert's result to the search screen itself with
 * receiveResult.
 */
package com.talrorel.mobilepos.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobilepos.Activity.DepartmentActivity;
import com.talrorel.mobilepos.Activity.HomeMenuActivity;
import com.talrorel.mobilepos.Activity.ProductSearchActivity;
import com.talrorel.mobilepos.Activity.StockAlertActivity;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ProductSearchTest extends ProductHost {

    @Test
    public void searchListsPricedProductsAndPagesOnScroll() {
        ProductSearchActivity search = search(logIn("sales1", "sales123", "1001"), "0");
        RecyclerView list = search.findViewById(R.id.productList);
        // Query "0" matches 33 products, and the first page holds 10 of them.
        assertEquals("Displaying 10 of 33 Product(s)", text(search, R.id.message));
        assertEquals("$108.64/EA", text(row(search, 0), R.id.price));

        // Scrolling to position 9, the last row of the first page, asks for the next page.
        list.smoothScrollToPosition(9);
        // Idling the main looper lets the smooth scroll finish before the page request is
        // answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        runServices();
        // The second page adds 10 rows to the first 10.
        assertEquals(20, list.getAdapter().getItemCount());
    }

    /** The list's reply comes while the screen is paused under the item image, and is lost: searching goes on after. */
    @Test
    public void aReplyLostWhilePausedDoesNotStopSearching() {
        HomeMenuActivity home = logIn("sales1", "sales123", "1001");
        home.findViewById(R.id.productSearchBtn).performClick();
        // Built with its own controller instead of open() so the test can pause and resume the
        // screen.
        ActivityController<ProductSearchActivity> screen = Robolectric.buildActivity(ProductSearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ProductSearchActivity search = screen.get();
        SearchView query = search.findViewById(R.id.searchView);
        query.setQuery("HW1001", true);
        runServices();
        // This query's reply is still pending when the screen pauses.
        query.setQuery("HW1002", true);
        row(search, 0).findViewById(R.id.itemImage).performClick();
        screen.pause();
        // The HW1002 reply is answered here, while the screen is paused.
        runServices();
        screen.resume();

        // A new query after resume must still fill the list, showing the lost reply left searching
        // working.
        query.setQuery("HW1003", true);
        runServices();
        assertEquals("HW1003", text(row(search, 0), R.id.itemNo));
    }

    /** Product search in the department at that position of the home menu's department list. */
    private static ProductSearchActivity department(HomeMenuActivity home, int position) {
        home.findViewById(R.id.shopByDeptBtn).performClick();
        DepartmentActivity departments = open(home, DepartmentActivity.class);
        ((ListView) departments.findViewById(android.R.id.list)).performItemClick(null, position, 0);
        return open(departments, ProductSearchActivity.class);
    }

    /** The title and every row's item number (the customer's own where it has one). */
    private static String shown(ProductSearchActivity search) {
        List<String> items = new ArrayList<>();
        // Each row must be laid out for row() to find it, which is why the test that calls this
        // runs on a very tall screen.
        for (int i = 0; i < ((RecyclerView) search.findViewById(R.id.productList)).getAdapter().getItemCount(); i++) {
            items.add(text(row(search, i), R.id.itemNo));
        }
        // Builds "Title: item,item,..." so one assertEquals checks both the mode and the rows in
        // their order.
        return search.getActionBar().getTitle() + ": " + String.join(",", items);
    }

    /** The mode the home-menu button opens, searched for query (its empty query asks for promotions alone). */
    private static String mode(HomeMenuActivity home, int button, String query) {
        home.findViewById(button).performClick();
        ProductSearchActivity search = open(home, ProductSearchActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(query, true);
        runServices();
        return shown(search);
    }

    /**
     * A 2000dp-high screen lays out up to 10 rows at once, so row() finds a view holder for each
     * of them.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void homeMenuOpensEachSearchModeWithTheAccountsRows() {
        HomeMenuActivity home = logIn("sales1", "sales123", "1001");
        assertEquals("Shop From Prior History: EL1002,ACM-OUT15,ACM-HAM16,ACM-WS8,HW3001,ACM-PVC05,PL2001",
                mode(home, R.id.priorHistoryBtn, ""));
        // Customer parts is searched with "0", which finds only the account's four customer part
        // numbers.
        assertEquals("Shop By Customer Parts: ACM-OUT15,ACM-HAM16,ACM-WS8,ACM-PVC05", mode(home, R.id.custPartsBtn, "0"));
        // in the guide's order (orderGuide.json), as offline
        assertEquals("Shop From Order Guide: ACM-WS8,HW2002,ACM-HAM16,ACM-PVC05,PL2001,ACM-OUT15,EL1002,HW3001",
                mode(home, R.id.orderGuideBtn, ""));
        // Position 1 of the department list is Plumbing, whose first page is shown without a
        // query.
        assertEquals("Plumbing: ACM-PVC05,PL1002,PL1003,PL2001,PL2002,PL2003,PL3001,PL3002,PL4001,PL4002",
                shown(department(home, 1)));
    }

    @Test
    public void departmentAndInStockNarrowTheSearch() {
        ProductSearchActivity search = department(logIn("sales1", "sales123", "1001"), 0);
        assertEquals("Hardware", search.getActionBar().getTitle());
        // Position 0, Hardware, has 11 products and the first page holds 10.
        assertEquals("Displaying 10 of 11 Product(s)", text(search, R.id.message));

        search.findViewById(R.id.inStockCheckBox).performClick();
        runServices();
        // With in-stock checked the message takes the other form and counts 10 products.
        assertEquals("Found 10 product(s)", text(search, R.id.message));
    }

    @Test
    public void plusAndMinusStoreAndSyncTheCartLine() {
        ProductSearchActivity search = search(logIn("sales1", "sales123", "1001"), "HW1001");
        // click() runs services, so the new line has been synced by the time it is read.
        click(row(search, 0), R.id.plusBtn);
        OrderDetail line = cartLine("HW1001", "EA");
        assertEquals(1.0, line.getQuantity(), 0);
        // "Y" with a line number above zero shows the line was stored and synced.
        assertEquals("Y", line.getSyncStatus());
        assertTrue(line.getLineNo() > 0);
        assertEquals("1", text(row(search, 0), R.id.qty));

        click(row(search, 0), R.id.minusBtn);
        // Minus from 1 removes the cart line entirely rather than keeping it at quantity 0.
        assertNull(cartLine("HW1001", "EA"));
        assertEquals("0", text(row(search, 0), R.id.qty));
    }

    @Test
    public void plusPastTheAvailableQuantityOpensTheStockAlert() {
        // The store1 account sees 0 EA available for HW1004, so plus opens the stock alert.
        ProductSearchActivity search = search(logIn("store1", "store123", "9000"), "HW1004");
        click(row(search, 0), R.id.plusBtn);
        // peek keeps the Intent queued for open() below, and receiveResult later needs that same
        // request.
        Intent request = shadowOf(search).peekNextStartedActivity();
        StockAlertActivity alert = open(search, StockAlertActivity.class);
        assertTrue(text(alert, R.id.alertText).contains("Available: 0 EA"));
        alert.findViewById(R.id.addBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());

        // The alert's OK result is handed back by hand, as if it had returned to the search
        // screen.
        shadowOf(search).receiveResult(request, Activity.RESULT_OK, shadowOf(alert).getResultIntent());
        runServices();
        OrderDetail line = cartLine("HW1004", "EA");
        // With nothing available the whole unit is backordered and none is shipped.
        assertEquals(1.0, line.getBoQuantity(), 0);
        assertEquals(0.0, line.getShipQuantity(), 0);
        assertEquals("1", text(row(search, 0), R.id.qty));
    }

    @Test
    public void aShownRowIsRepricedForItsQuantityAndTheCartLineKeepsThePrice() {
        ProductSearchActivity search = search(logIn("sales1", "sales123", "1001"), "EL1001");
        for (int i = 0; i < 5; i++) {
            // Five clicks take the quantity to 5, where the quantity break applies.
            click(row(search, 0), R.id.plusBtn);
        }
        // quantity break at 5 (list 108.00) less the account's 3% division discount
        assertEquals("$104.76/EA", text(row(search, 0), R.id.price));
        // 108.00 × 0.97 = 104.76; the tolerance absorbs double rounding.
        assertEquals(104.76, cartLine("EL1001", "EA").getPrice(), 0.001);
    }

    @Test
    public void cancellingTheStockAlertLeavesTheCartAlone() {
        ProductSearchActivity search = search(logIn("store1", "store123", "9000"), "EL1003");
        click(row(search, 0), R.id.plusBtn);
        StockAlertActivity alert = open(search, StockAlertActivity.class);
        alert.findViewById(R.id.cancelBtn).performClick();
        // Cancel ends the alert with RESULT_CANCELED and no result goes back, so no cart line is
        // stored.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(alert).getResultCode());
        assertNull(cartLine("EL1003", "EA"));
    }
}
