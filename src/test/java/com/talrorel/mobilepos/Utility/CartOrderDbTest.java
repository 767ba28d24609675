/*
 * Works the order tables directly on Robolectric's SQLite: OrderDetailDb holds cart lines,
 * DepositDb payments, OrderHeaderDb placed orders and ShoppingCartHeaderDb the checkout form. Each
 * test first signs sales1 in through DataTests.login with account 01/1001 current. @Before opens
 * the line and payment tables, and @After closes them in reverse order. Open lines and payments
 * carry the cart id S2kShoppingCart until placing an order renames them to a real cart id, and the
 * server's acknowledgement of that order clears them. A removed line keeps status D until a sync
 * answer deletes it, so the listing queries and the sync queries see different sets of lines.
 */
package com.talrorel.mobilepos.Utility;

import static com.talrorel.mobilepos.Utility.DataTests.ctx;
import static com.talrorel.mobilepos.Utility.DataTests.items;
import static com.talrorel.mobilepos.Utility.DataTests.json;
import static com.talrorel.mobilepos.Utility.DataTests.line;
import static com.talrorel.mobilepos.Utility.DataTests.login;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.talrorel.mobilepos.Object.Deposit;
import com.talrorel.mobilepos.Object.Order;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.Object.OrderHeader;
import com.talrorel.mobilepos.Object.ShoppingCartDetail;
import com.talrorel.mobilepos.Object.ShoppingCartHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** How the cart, its header, the payments and the placed orders are kept and moved. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderDbTest {

    /**
     * Tolerance for comparing doubles; every expected amount here is a small exact sum.
     */
    private static final double E = 1e-9;
    /**
     * The cart id that open lines and payments carry before an order is placed.
     */
    private static final String CART = "S2kShoppingCart";

    private OrderDetailDb lines;
    private DepositDb deposits;

    @Before
    public void open() {
        // User type S with no extra account fields; the line and payment helpers build every row
        // for account 01/1001.
        login("S", "");
        lines = new OrderDetailDb(ctx());
        deposits = new DepositDb(ctx());
        lines.open();
        deposits.open();
    }

    @After
    public void close() {
        deposits.close();
        lines.close();
    }

    @Test
    public void cartLinesAreSortedAndAQuantityOfZeroRemovesThem() {
        // addToCart returns the new line's docid, which later steps use to fetch or update that
        // line.
        String a = lines.addToCart(line("itemNumber:'HW2',desc1:'hammer',quantity:1"));
        String b = lines.addToCart(line("itemNumber:'HW1',desc1:'Anvil',quantity:1"));
        lines.addToCart(line("itemNumber:'HW3',desc1:'bolt',quantity:1"));
        // A line for customer 1002, which none of the 1001 listings may show.
        lines.addToCart(json("{company:'01',customer:'1002',shipto:'',itemNumber:'HW5',quantity:1}", OrderDetail.class));

        // asOrdered and lasttoFirst follow the order of adding, itemNoAsc and itemNoDsc sort by
        // item number, and prodAsc and prodDsc sort by description: Anvil, bolt, hammer gives HW1,
        // HW3, HW2.
        assertEquals(asList("HW2", "HW1", "HW3"), items(lines.getShoppingList("01", "1001", "", "asOrdered")));
        assertEquals(asList("HW3", "HW1", "HW2"), items(lines.getShoppingList("01", "1001", "", "lasttoFirst")));
        assertEquals(asList("HW1", "HW2", "HW3"), items(lines.getShoppingList("01", "1001", "", "itemNoAsc")));
        assertEquals(asList("HW3", "HW2", "HW1"), items(lines.getShoppingList("01", "1001", "", "itemNoDsc")));
        assertEquals(asList("HW1", "HW3", "HW2"), items(lines.getShoppingList("01", "1001", "", "prodAsc")));
        assertEquals(asList("HW2", "HW3", "HW1"), items(lines.getShoppingList("01", "1001", "", "prodDsc")));
        // getItemDocid finds an item's open line and returns an empty string when there is none.
        assertEquals(a, lines.getItemDocid(line("itemNumber:'HW2'")));
        assertEquals("", lines.getItemDocid(line("itemNumber:'HW9'")));

        OrderDetail minus = lines.getOrderDetailWithDocId(a);
        minus.setQuantity(0.0);
        // Updating a line to quantity 0 marks it D rather than deleting it, and a line added with
        // quantity 0 is D at once.
        lines.updateCart(minus, true);
        String zero = lines.addToCart(line("itemNumber:'HW4',quantity:0"));
        assertEquals("D", lines.getOrderDetailWithDocId(a).getStatus());
        assertEquals("D", lines.getOrderDetailWithDocId(zero).getStatus());
        // Lines with status D drop out of the shopping list and out of getItemDocid, yet they
        // remain fetchable by docid.
        assertEquals(asList("HW1", "HW3"), items(lines.getShoppingList("01", "1001", "")));
        assertEquals("", lines.getItemDocid(line("itemNumber:'HW2'")));

        // removals wait for SyncOrderDetail; its answer deletes them and marks the other lines synced
        assertEquals(asList("HW2", "HW1", "HW3", "HW4"), items(lines.getUnsyncedShoppingCartDetails("01", "1001", "")));
        // With an empty status the removed line a is deleted outright; with S1, line b gets line
        // number 1 and leaves the unsynced list.
        lines.updateLineNoAndStatus(0, a, "");
        lines.updateLineNoAndStatus(1, b, "S1");
        assertNull(lines.getOrderDetailWithDocId(a));
        assertEquals(1, lines.getOrderDetailWithDocId(b).getLineNo());
        // HW4 stays unsynced even though it is D, because no answer has yet been recorded for it.
        assertEquals(asList("HW3", "HW4"), items(lines.getUnsyncedShoppingCartDetails("01", "1001", "")));
    }

    /** Check-out first prices online, one by one, the lines added or changed offline (not those at an override price). */
    @Test
    public void linesChangedOfflineWaitForOnlinePricing() {
        MyPreferences myPre = new MyPreferences(ctx());
        // A is added offline, so it needs online pricing; B is also added offline, but its
        // override price keeps it off the list.
        myPre.setCurrentOnlineStatus(false);
        String a = lines.addToCart(line("itemNumber:'A',quantity:1,price:9"));
        lines.addToCart(line("itemNumber:'B',quantity:1,overridePriceFlag:true,overridePrice:2"));
        myPre.setCurrentOnlineStatus(true);
        lines.addToCart(line("itemNumber:'C',quantity:1"));
        // C is added online and never changed, so it is not listed; D is added online and then
        // updated with the flag false, which puts it on the list.
        String d = lines.addToCart(line("itemNumber:'D',quantity:1"));
        OrderDetail changed = lines.getOrderDetailWithDocId(d);
        changed.setQuantity(2.0);
        lines.updateCart(changed, false);
        assertEquals(asList("A", "D"), items(lines.getUnsyncedOrderDetails("01", "1001", "")));

        // Applying the priced answer to A sets its price to 4.5 and its availability from
        // updateAvailQty, and takes A off the list, leaving D.
        lines.updateAvailQty(7.0, a);
        lines.updatePrice(line("price:4.5,linePrice:5,priceSource:'LIST'"), a);
        assertEquals(4.5, lines.getOrderDetailWithDocId(a).getPrice(), E);
        assertEquals(7, lines.getOrderDetailWithDocId(a).getAvailability(), E);
        assertEquals(asList("D"), items(lines.getUnsyncedOrderDetails("01", "1001", "")));
    }

    @Test
    public void placingAnOrderMovesTheCartLinesAndPaymentsUntilTheServerHasIt() {
        // A and B should reach the order; C is removed and X belongs to customer 1002, so neither
        // may move.
        lines.addToCart(line("itemNumber:'A',quantity:2,price:5"));
        lines.addToCart(line("itemNumber:'B',quantity:1,price:3"));
        OrderDetail removed = lines.getOrderDetailWithDocId(lines.addToCart(line("itemNumber:'C',quantity:1")));
        removed.setQuantity(0.0);
        lines.updateCart(removed, true);
        lines.addToCart(json("{company:'01',customer:'1002',shipto:'',itemNumber:'X',quantity:1}", OrderDetail.class));
        // Cash 4 stays valid, while the check for 2 is voided; it still travels with the order but
        // is left out of the paid amount.
        deposits.submitPayment(payment("paymentType:'Cash',tenderAmt:4"));
        Deposit voided = payment("paymentType:'Check',tenderAmt:2");
        deposits.submitPayment(voided);
        deposits.voidPayment(voided.getRowId());

        OrderHeaderDb orders = new OrderHeaderDb(ctx());
        orders.open();
        assertFalse(orders.dataExists());
        // Renames 1001's open lines to C1 and returns true because there were some; the payments
        // are renamed next, and submitOrder is then called with C1.
        assertTrue(lines.updateCartId("01", "1001", "", CART, "C1"));
        deposits.updateCart("01", "1001", "", "C1");
        orders.submitOrder(json("{company:'01',customer:'1001',shipto:'',s2kOrderNo:'700100'}", OrderHeader.class), false, "C1");

        // 1001's open cart is empty afterwards, while 1002's X is untouched; C1 holds only A and
        // B, not the removed C.
        assertTrue(lines.getShoppingList("01", "1001", "").isEmpty());
        assertEquals(asList("X"), items(lines.getShoppingList("01", "1002", "")));
        // Nothing is paid under the old cart id, and 4 is paid under C1, with the voided check
        // excluded.
        assertEquals(0, deposits.getPaidAmount("01", "1001", "", CART), E);
        assertEquals(4, deposits.getPaidAmount("01", "1001", "", "C1"), E);
        assertEquals(asList("A", "B"), items(lines.getOrderDetailsWithCartId("01", "1001", "", "C1")));

        assertTrue(orders.dataExists());
        // The single unsent order carries its header, lines A and B, and both payments, the voided
        // one included.
        ArrayList<Order> toSend = orders.getOrders();
        assertEquals(1, toSend.size());
        assertEquals("C1", toSend.get(0).getOrderHeader().getCartId());
        assertEquals("O", toSend.get(0).getOrderHeader().getOrderType());
        assertEquals(asList("A", "B"), items(toSend.get(0).getOrderDetailList()));
        assertEquals(2, toSend.get(0).getDepositList().size());

        // Acknowledging C1 with its order number leaves no unsent order; a later rename finds no
        // open 1001 lines and returns false.
        orders.markOrdersSynced(new ArrayList<>(Collections.singletonList(json("{cartId:'C1',s2kOrderNo:'700100'}", OrderHeader.class))));
        assertFalse(orders.dataExists());
        assertTrue(orders.getOrders().isEmpty());
        assertFalse(lines.updateCartId("01", "1001", "", CART, "C2"));
        orders.close();
    }

    @Test
    public void paidAmountLeavesOutVoidedAndDeclinedPayments() {
        // Paid amount counts the cash 10 and the approved card 7, and leaves out the voided check
        // 5 and the declined card 20: 10 first, then 17.
        deposits.submitPayment(payment("paymentType:'Cash',tenderAmt:10"));
        Deposit check = payment("paymentType:'Check',tenderAmt:5");
        deposits.submitPayment(check);
        deposits.voidPayment(check.getRowId());
        deposits.submitPayment(payment("paymentType:'Credit',cardType:'VISA',cardNumber:'4111111111111111',tenderAmt:20"));

        assertTrue(deposits.hasNonDeclinedCreditCardPayment("01", "1001", ""));
        // After the only card payment is declined, the check returns false and the lookup returns
        // null.
        deposits.declinePayment(deposits.getNonDeclinedCreditCardPayment("01", "1001", "").getRowId());
        assertFalse(deposits.hasNonDeclinedCreditCardPayment("01", "1001", ""));
        assertNull(deposits.getNonDeclinedCreditCardPayment("01", "1001", ""));
        assertEquals(10, deposits.getPaidAmount("01", "1001", "", CART), E);

        deposits.submitPayment(payment("paymentType:'Credit',cardType:'VISA',cardNumber:'4222222222224444',tenderAmt:7"));
        Deposit approved = deposits.getNonDeclinedCreditCardPayment("01", "1001", "");
        // Clears the stored card number of the accepted payment while its last four digits remain,
        // as the cursor row below shows.
        deposits.cleanAcceptedCreditCardInfo(approved.getRowId());
        assertEquals(17, deposits.getPaidAmount("01", "1001", "", CART), E);

        // The cursor lists all four payments of the cart, voided and declined ones included, and
        // its last row is the approved card.
        try (Cursor c = deposits.getDepositCursor("01", "1001", "", CART)) {
            assertEquals(4, c.getCount());
            c.moveToLast();
            Deposit row = deposits.getDepositFromCursor(c);
            assertEquals(approved.getRowId(), c.getLong(c.getColumnIndexOrThrow("_id")));
            assertEquals(7, c.getDouble(c.getColumnIndexOrThrow("tenderAmt")), E);
            assertEquals("", row.getCardNumber());
            assertEquals("4444", row.getLast4Digits());
        }
    }

    @Test
    public void cartHeaderIsNeverNullAndKeepsTheCheckoutForm() {
        // The account carries an ordDiscount of 0.1 and an orginOrdDiscount of 0.02; the reset
        // below must return to the latter.
        login("S", ",ordDiscount:0.1,orginOrdDiscount:0.02");
        ShoppingCartHeaderDb headers = new ShoppingCartHeaderDb(ctx());
        headers.open();
        // With no stored header the call still returns a header object, with company and reference
        // id blank.
        ShoppingCartHeader header = headers.getShoppingCartHeader("01", "1001", "", "sales1");
        assertEquals("", header.getCompany());
        assertEquals("", header.getS2kReferenceId());

        // Storing a reference id creates the header row, which the following updates change.
        headers.updateS2kReferenceId(json("{company:'01',customer:'1001',shipto:'',s2kReferenceId:'R1',status:'NEW'}",
                ShoppingCartHeader.class));
        header = headers.getShoppingCartHeader("01", "1001", "", "sales1");
        headers.updateShipViaInfo("FDX", "12.5", "1.0", header);
        headers.updatePoNumberAndEmail("PO1", "a@b.example", "20260815", "note", "c1", "c2", "c3", header);
        headers.updateDiscountPct(0.1, header);
        header = headers.getShoppingCartHeader("01", "1001", "", "sales1");

        // after an order the next cart starts over, and the one-order discount goes back to the account's own
        headers.resetShoppingCartHeader(header);
        // After the reset the company is kept and the discount is back to 0.02; the other fields
        // are joined into one string, so a single check shows each of them is empty.
        header = headers.getShoppingCartHeader("01", "1001", "", "sales1");
        assertEquals("01", header.getCompany());
        assertEquals(0.02, header.getDiscountPct(), E);
        assertEquals("", header.getS2kReferenceId() + header.getPoNumber() + header.getFreightAmt()
                + header.getRequestedShipDate() + header.getComment() + header.getShipVia());

        // Deleting sales1's open cart header brings back the blank default header.
        headers.deleteExistOpenShoppingCart("01", "1001", "", "sales1");
        assertEquals("", headers.getShoppingCartHeader("01", "1001", "", "sales1").getCompany());
        headers.close();
    }

    /** SyncSingleAccount's reply is imported by MyWebService and again by OpenShoppingCartActivity. */
    @Test
    public void serverCartImportIsIdempotentAndKeepsUnsentChanges() {
        // HW9 is a local line not yet synced, and GONE comes from an import under reference R0.
        lines.addToCart(line("itemNumber:'HW9',quantity:5"));
        lines.addOrderDetailToCartFromSyncAccount(cartLines("{docid:'old',itemNumber:'GONE',quantity:1}"), "R0");
        ArrayList<ShoppingCartDetail> server = cartLines("{docid:'seed-1',itemNumber:'PL1002',quantity:20,price:5.89},"
                + "{docid:'seed-2',itemNumber:'PL4002',quantity:10,price:1.19}");

        // Importing the same reply twice leaves one copy of each server line and drops GONE;
        // imported lines count as synced, so only HW9 is unsynced.
        lines.addOrderDetailToCartFromSyncAccount(server, "R1");
        lines.addOrderDetailToCartFromSyncAccount(server, "R1");
        assertEquals(asList("HW9", "PL1002", "PL4002"), items(lines.getShoppingList("01", "1001", "", "itemNoAsc")));
        assertEquals(20, lines.getOrderDetailWithDocId("seed-1").getQuantity(), E);
        assertEquals(asList("HW9"), items(lines.getUnsyncedShoppingCartDetails("01", "1001", "")));

        OrderDetail changed = lines.getOrderDetailWithDocId("seed-1");
        changed.setQuantity(25.0);
        // A local change to an imported line survives a later import of the same reply: the
        // quantity stays 25 and no duplicate appears.
        lines.updateCart(changed, true);
        lines.addOrderDetailToCartFromSyncAccount(server, "R1");
        assertEquals(25, lines.getOrderDetailWithDocId("seed-1").getQuantity(), E);
        assertEquals(3, lines.getShoppingList("01", "1001", "").size());
    }

    @Test
    public void cartRepriceAppliesServerPricesAndItsPromoLinesUntilTheNextReprice() {
        // The reprice takes the server's price and availability for the line whose docid is a, and
        // adds the promotion line P1 that the reply carries.
        String a = lines.addToCart(line("itemNumber:'HW1',quantity:2,price:10"));
        lines.onlineCartReprice(cartLines("{docid:'" + a + "',itemNumber:'HW1',quantity:2,price:9,availability:40},"
                + "{docid:'P1',itemNumber:'GIFT',quantity:1,price:0}"));
        assertEquals(9, lines.getOrderDetailWithDocId(a).getPrice(), E);
        assertEquals(40, lines.getOrderDetailWithDocId(a).getAvailability(), E);
        assertEquals(asList("HW1", "GIFT"), items(lines.getShoppingList("01", "1001", "")));

        // Removes the line the reprice added and keeps HW1; emptying the cart then marks HW1 D and
        // returns true.
        lines.deleteCartLevelPromos();
        assertEquals(asList("HW1"), items(lines.getShoppingList("01", "1001", "")));
        assertTrue(lines.emptyShoppingCart("01", "1001", ""));
        assertTrue(lines.getShoppingList("01", "1001", "").isEmpty());
        assertEquals("D", lines.getOrderDetailWithDocId(a).getStatus());
    }

    private static Deposit payment(String fields) {
        // A payment of 01/1001 on the open cart id; the fields passed in add the type and amount.
        return json("{company:'01',customer:'1001',shipto:'',cartId:'" + CART + "'," + fields + "}", Deposit.class);
    }

    private static ArrayList<ShoppingCartDetail> cartLines(String rows) {
        // Every opening brace gets the account fields and uom, so {docid:'P1',...} becomes
        // {company:'01',customer:'1001',shipto:'',uom:'EA',docid:'P1',...}; for that reason rows
        // must not contain nested objects.
        return DataTests.GSON.fromJson(("[" + rows + "]").replace("{", "{company:'01',customer:'1001',shipto:'',uom:'EA',"),
                new TypeToken<ArrayList<ShoppingCartDetail>>() { }.getType());
    }
}
