/*
 * Exercises the open carts, order history and order inquiry screens against the web service on
 * localhost. Each test logs in through LoginTest.logIn, opens a screen from the home menu, and
 * builds each following screen from the intent the previous one recorded, running its service
 * requests before reading it. ListView rows are built through the adapter. RecyclerViews are
 * measured and laid out by hand, so that their children exist. The order history test writes a
 * cart line, a cash deposit and an order header through the data-layer classes, then sends
 * SyncOrders, so the history screen lists an order created on this device.
 */
package com.talrorel.mobilepos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobilepos.Activity.EmailInvoiceActivity;
import com.talrorel.mobilepos.Activity.HomeMenuActivity;
import com.talrorel.mobilepos.Activity.LotInformationActivity;
import com.talrorel.mobilepos.Activity.MobileOrderHistoryActivity;
import com.talrorel.mobilepos.Activity.MobileOrderHistoryDetailActivity;
import com.talrorel.mobilepos.Activity.OpenShoppingCartActivity;
import com.talrorel.mobilepos.Activity.OrderInquiryActivity;
import com.talrorel.mobilepos.Activity.OrderInquiryDetail;
import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.Deposit;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.Object.OrderHeader;
import com.talrorel.mobilepos.Object.SummaryInfo;
import com.talrorel.mobilepos.Utility.DepositDb;
import com.talrorel.mobilepos.Utility.MyPreferences;
import com.talrorel.mobilepos.Utility.OrderDetailDb;
import com.talrorel.mobilepos.Utility.OrderHeaderDb;
import com.talrorel.mobilepos.Utility.S2kUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Open carts, order history and order inquiry, each started from the home menu. */
public class HistoryTest extends HostTest {

    /**
     * The same application instance the screens and the database classes use, so a test reads what
     * they stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Builds the screen the activity started last, as the system would, and runs its requests. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Builds the screen from the intent LoginTest.nextScreen gives for it, then runs its
        // requests so its lists are filled before the caller reads them.
        T activity = Robolectric.buildActivity(screen, LoginTest.nextScreen(from, screen)).setup().get();
        runServices();
        return activity;
    }

    private static <T extends Activity> T open(HomeMenuActivity home, int button, Class<T> screen) {
        home.findViewById(button).performClick();
        return next(home, screen);
    }

    /** The list screens' content: one ListView. */
    private static ListView list(Activity screen) {
        // Takes the content frame's first child as the list, so it only fits screens whose whole
        // content view is one ListView.
        return (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static View row(ListView list, int position) {
        // getView with no convertView builds a fresh row for any position the adapter has, without
        // a layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static RecyclerView laidOut(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // A RecyclerView creates child views only when laid out; laying it out at 480 by 2000
        // pixels creates the rows that fit in that height, and getChildAt sees only those.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Returns null when no laid-out row shows that account name, which the demo login test checks.
     */
    private static View cartRow(OpenShoppingCartActivity screen, String name) {
        RecyclerView list = laidOut(screen, R.id.cartList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.accountName).equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void openCartsListsTheServersCartsAndPickingOneBringsItsLinesInOnce() {
        OpenShoppingCartActivity screen = open(LoginTest.logIn("sales1", "sales123"), R.id.openCartsBtn, OpenShoppingCartActivity.class);
        View row = cartRow(screen, "Baker Building Supply");
        // The cart's row shows "2", matching the two lines that loading the cart brings in below.
        assertEquals("2", text(row, R.id.totalLine));

        row.performClick();
        // Accepts the dialog that picking a cart shows; runServices then runs the requests that
        // load the cart and its account.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();

        // Picking the cart makes its customer the current account.
        assertEquals("1002", new MyPreferences(app).getAccount().getCustomer());
        OrderDetailDb lines = new OrderDetailDb(app).open();
        // Exactly two lines for company 01, customer 1002, so the cart's lines were brought in
        // once and not duplicated.
        assertEquals(2, lines.getShoppingList("01", "1002", "").size());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void demoLoginListsTheDemoServersOpenCarts() {
        // A different login must also list that cart among its open carts.
        OpenShoppingCartActivity screen = open(LoginTest.logIn("299988", "demo"), R.id.openCartsBtn, OpenShoppingCartActivity.class);
        assertTrue(cartRow(screen, "Baker Building Supply") != null);
    }

    @Test
    public void orderHistoryShowsAnOrderSubmittedOnThisDeviceWithLinesPaymentsAndTotals() {
        HomeMenuActivity home = LoginTest.logIn("sales1", "sales123");
        Account account = useAccount("1003");
        // The order is submitted and synced before history opens, so the list already holds it.
        submitOrder(account, "CAFE-7");

        MobileOrderHistoryActivity history = open(home, R.id.orderHistoryBtn, MobileOrderHistoryActivity.class);
        ListView orders = list(history);
        assertTrue(text(row(orders, 0), android.R.id.text1).contains("PO CAFE-7"));
        // Selects the first order, the one just submitted, which opens its detail screen.
        orders.performItemClick(row(orders, 0), 0, 0);

        MobileOrderHistoryDetailActivity detail = next(history, MobileOrderHistoryDetailActivity.class);
        View line = row((ListView) detail.findViewById(R.id.detailList), 0);
        assertEquals("EL3001", text(line, R.id.itemNumber));
        // The line total is 2 × 27.44 = 54.88.
        assertEquals("Total $54.88", text(line, R.id.cartDesc));
        View payment = row((ListView) detail.findViewById(R.id.depositList), 0);
        assertEquals("Pay by Cash ***", text(payment, R.id.paymentType));
        assertEquals("$20.00", text(payment, R.id.paymentAmount));
        View summary = detail.findViewById(android.R.id.content);
        // The summary shows 54.88 total, less the 20.00 cash deposit, giving 34.88 due.
        assertEquals("54.88", text(summary, R.id.totalAmt));
        assertEquals("$20.00", text(summary, R.id.deposit));
        assertEquals("$34.88", text(summary, R.id.amtDue));
    }

    /** A cart line and a cash payment, then the data-layer calls of OrderReviewActivity's submit and SyncOrders. */
    private void submitOrder(Account account, String po) {
        OrderDetailDb lines = new OrderDetailDb(app).open();
        OrderDetail line = new OrderDetail();
        line.setCompany(account.getCompany());
        line.setCustomer(account.getCustomer());
        line.setShipto(account.getShipto());
        line.setItemNumber("EL3001");
        line.setUom("EA");
        // Two units at 27.44 give 54.88, the subtotal and total set in the summary below.
        line.setQuantity(2.0);
        line.setShipQuantity(2.0);
        line.setPrice(27.44);
        lines.addToCart(line);
        DepositDb deposits = new DepositDb(app).open();
        Deposit cash = new Deposit();
        cash.setCompany(account.getCompany());
        cash.setCustomer(account.getCustomer());
        cash.setShipto(account.getShipto());
        // Tagged with the shopping-cart id so the deposit belongs to the current cart until
        // updateCart moves it.
        cash.setCartId(DepositDb.SHOPPING_CART_ID);
        cash.setPaymentType("Cash");
        cash.setTenderAmt(20.0);
        deposits.submitPayment(cash);

        SummaryInfo summary = new SummaryInfo();
        summary.setSubTotal(54.88);
        summary.setOrderTotal(54.88);
        OrderHeader header = S2kUtility.prepareOrderHeader(app, account, summary, null);
        header.setPoNumber(po);
        header.setRequestedShipDate("20250901");
        // The timestamp becomes the cart id that the lines, the deposit and the header all share,
        // so they stay together as one order.
        String cartId = S2kUtility.generateTimeWithInputFormat("yyyyMMdd.HH:mm:ss.SSSZ");
        // Moves the lines from the shopping-cart id to the new id; the next line does the same for
        // the deposit.
        lines.updateCartId(account.getCompany(), account.getCustomer(), account.getShipto(), OrderDetailDb.SHOPPING_CART_ID, cartId);
        deposits.updateCart(account.getCompany(), account.getCustomer(), account.getShipto(), cartId);
        new OrderHeaderDb(app).open().submitOrder(header, false, cartId);
        // Queues SyncOrders; runServices then runs it, so the order reaches the server before the
        // history screen asks for it.
        S2kUtility.sendSyncOrders(app);
        runServices();
    }

    @Test
    public void orderInquiryShowsTheAccountsOrdersWithDetailAndEmailsTheInvoice() {
        HomeMenuActivity home = LoginTest.logIn("sales1", "sales123");
        useAccount("1001");
        OrderInquiryActivity inquiry = open(home, R.id.orderInquiryBtn, OrderInquiryActivity.class);
        ListView orders = list(inquiry);
        // The scan has no bound: it relies on an order whose first line starts with that number
        // and status being in the list.
        int position = 0;
        while (!text(row(orders, position), android.R.id.text1).startsWith("700020-0  Invoiced")) {
            position++;
        }
        // Passes the matching row and its position, so the listener opens that order's detail.
        orders.performItemClick(row(orders, position), position, 0);

        OrderInquiryDetail detail = next(inquiry, OrderInquiryDetail.class);
        View screen = detail.findViewById(android.R.id.content);
        assertEquals("PL1001", text(row((ListView) detail.findViewById(R.id.productList), 0), R.id.item));
        assertEquals("700020-0", text(screen, R.id.orderNo));
        assertEquals("269.80", text(screen, R.id.orderTotal));
        // The two tracking numbers of the order are shown one per line.
        assertEquals("UPS 1Z999AA10123456791\nUPS 1Z999AA10123456808", text(screen, R.id.trackingInfo));

        shadowOf(detail).clickMenuItem(R.id.emailInv);
        EmailInvoiceActivity email = next(detail, EmailInvoiceActivity.class);
        email.findViewById(R.id.sendBtn).performClick();
        // Sending starts a chooser, so the mail intent is read from its EXTRA_INTENT.
        Intent mail = shadowOf(email).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The first recipient comes from the account data the service returned.
        assertEquals("orders@acmehardware.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("700020-0"));
    }

    /** The detail screen as OrderInquiryActivity opens it for an order of account 1001. */
    private OrderInquiryDetail inquiryDetail(int orderNo, String status) {
        // Builds the intent OrderInquiryActivity would send; for 700050 and "Open" the header
        // extra is {"company":"01","customer":"1001","orderNo":700050,"statusDescription":"Open"}.
        Intent intent = new Intent(app, OrderInquiryDetail.class).putExtra("header",
                "{\"company\":\"01\",\"customer\":\"1001\",\"orderNo\":" + orderNo + ",\"statusDescription\":\"" + status + "\"}");
        OrderInquiryDetail detail = Robolectric.buildActivity(OrderInquiryDetail.class, intent).setup().get();
        runServices();
        return detail;
    }

    @Test
    public void lotInfoOfAnInquiryLineOpensItsLots() {
        // This test logs in before building the detail screen, whose requests then use that
        // session.
        LoginTest.logIn("sales1", "sales123");
        OrderInquiryDetail detail = inquiryDetail(700033, "Invoiced");
        // The second line of that order is the one whose lot info is opened.
        View line = row((ListView) detail.findViewById(R.id.productList), 1);
        line.findViewById(R.id.lotInfo).performClick();
        LotInformationActivity lots = next(detail, LotInformationActivity.class);
        assertEquals("LN2403A", text(laidOut(lots, R.id.lotInfoList).getChildAt(0), R.id.lot));
    }

    @Test
    public void inquiryDetailShowsOneTabPanelAtATime() {
        OrderInquiryDetail detail = inquiryDetail(700050, "Open");
        TabWidget tabs = ((TabHost) detail.findViewById(R.id.tabHost)).getTabWidget();
        assertEquals(2, tabs.getTabCount());
        // The screen opens on the first tab, with the summary panel hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.summaryTab).getVisibility());
        // Clicking the second tab hides the detail panel and shows the summary.
        tabs.getChildTabViewAt(1).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.detailTab).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.summaryTab).getVisibility());
    }

    @Test
    public void emailInvoiceIsOfferedOnlyForAnInvoicedOrder() {
        OrderInquiryDetail detail = inquiryDetail(700050, "Open");
        RoboMenu menu = new RoboMenu(app);
        // Calls onCreateOptionsMenu directly on a RoboMenu, so the menu items can be inspected
        // without an action bar.
        detail.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.emailInv).isVisible());
    }
}
