/*
 * Checks S2kUtility's static order-line rules on OrderDetail lines built from JSON: when a user is
 * stopped at the available quantity, how a quantity change splits into ship and back-order
 * quantities, what a reset clears, how a unit change converts amounts, and how the cart summary is
 * totalled. The summary test logs in with tax rates, opens four table helpers, and fills the cart.
 * Between calls to getSummaryInfo it changes the stored header, the preferences and the tax
 * tables, and it closes the helpers at the end.
 */
package com.talrorel.mobilepos.Utility;

import static com.talrorel.mobilepos.Utility.DataTests.ctx;
import static com.talrorel.mobilepos.Utility.DataTests.json;
import static com.talrorel.mobilepos.Utility.DataTests.line;
import static com.talrorel.mobilepos.Utility.DataTests.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrorel.mobilepos.Object.AppPreference;
import com.talrorel.mobilepos.Object.ErrorMessage;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.Object.ProductUOM;
import com.talrorel.mobilepos.Object.ShoppingCartHeader;
import com.talrorel.mobilepos.Object.SummaryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quantity, back-order, availability and totals rules of S2kUtility the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class S2kUtilityRulesTest {

    /**
     * Tolerance for the double comparisons.
     */
    private static final double E = 1e-9;

    @Test
    public void onlyStoreUsersAreStoppedAtTheAvailableQuantity() {
        // The three cases fit the first quantity plus the third being compared with the second: 3
        // + 1 = 4 does not exceed 4, while 3 + 1.5 = 4.5 does. Type O is stopped even when the
        // available quantity is 0.
        assertFalse(S2kUtility.willExceedAvailQty("O", 3, 4, 1));
        assertTrue(S2kUtility.willExceedAvailQty("O", 3, 4, 1.5));
        assertTrue(S2kUtility.willExceedAvailQty("O", 0, 0, 1));
        // Each of these back-ordering types passes even with nothing available.
        for (String backOrdering : new String[] {"C", "S", "A"}) {
            assertFalse(S2kUtility.willExceedAvailQty(backOrdering, 3, 0, 1));
        }
    }

    @Test
    public void quantityChangeSplitsShipAndBackOrder() {
        // Whole units only: from availability 5.5, 5 units ship and the rest of the new 7 (2) goes
        // to back order.
        OrderDetail od = line("quantity:4,shipQuantity:4,availability:5.5");
        S2kUtility.resolveQtyChange(true, false, od, 3);
        assertQty(od, 7, 5, 2);

        // With the second flag true, a fractional ship quantity is kept: 5.5 ship and 1.5 back
        // order.
        od = line("quantity:4,availability:5.5");
        S2kUtility.resolveQtyChange(true, true, od, 3);
        assertQty(od, 7, 5.5, 1.5);

        // With the first flag false, all 7 ship whatever the availability, and the earlier back
        // order of 9 is dropped.
        od = line("quantity:4,boQuantity:9,availability:0");
        S2kUtility.resolveQtyChange(false, false, od, 3);
        assertQty(od, 7, 7, 0);

        // A decrease past zero stops at 0 rather than going to -1.
        od = line("quantity:1,shipQuantity:1,availability:5");
        S2kUtility.resolveQtyChange(true, false, od, -2);
        assertQty(od, 0, 0, 0);
    }

    @Test
    public void resetKeepsThePriceOverrideUnlessForced() {
        // This line has a docid, a status, quantities, a price override and comments, so the reset
        // can be checked against each field.
        OrderDetail od = line("docid:'D1',status:'D',lineNo:3,quantity:2,shipQuantity:2,overridePriceFlag:true,"
                + "overridePrice:7,generalComments:'rush',price:9,availability:4");
        // The error message is set so that the forced reset can be seen to clear it.
        od.setErrorMessage(new ErrorMessage());
        // An unforced reset clears the docid, the status and the quantities, and keeps the
        // override, the comments, the price and the availability.
        S2kUtility.resetOrderDetail(od, false);
        assertEquals("", od.getDocid());
        assertEquals("", od.getStatus());
        assertQty(od, 0, 0, 0);
        assertTrue(od.getOverridePriceFlag());
        assertEquals("rush", od.getGeneralComments());
        assertEquals(9, od.getPrice(), E);
        assertEquals(4, od.getAvailability(), E);

        S2kUtility.resetOrderDetail(od, true);
        assertFalse(od.getOverridePriceFlag());
        assertEquals(0, od.getOverridePrice(), E);
        assertEquals("", od.getGeneralComments());
        assertNull(od.getErrorMessage());
    }

    @Test
    public void uomChangeConvertsQuantitiesAvailabilityAndPrices() {
        // From EA to CS with factor 12, quantities and availability are divided by 12 (24 becomes
        // 2, 30 becomes 2.5), and prices are multiplied by 12 (1.5 becomes 18).
        OrderDetail od = line("quantity:24,shipQuantity:18,boQuantity:6,availability:30,price:1.5,linePrice:2");
        S2kUtility.resolveOrderDetailUomChange(od, json("{uom:'EA',factor:1}", ProductUOM.class),
                json("{uom:'CS',factor:12}", ProductUOM.class));
        assertEquals("CS", od.getUom());
        assertQty(od, 2, 1.5, 0.5);
        assertEquals(2.5, od.getAvailability(), E);
        assertEquals(18, od.getPrice(), E);
        assertEquals(24, od.getLinePrice(), E);
    }

    /**
     * Lines 2 x 10.00 and 3 at an override of 4.00 (a removed line does not count); the header's
     * discount, freight and handling; tax from CartReprice, or at the account's rates without it.
     */
    @Test
    public void summaryTotalsTheOpenCart() {
        // The account gives a 5% order discount, an 8% single rate, and the state, county and two
        // local rates used for multi-state tax.
        MyPreferences myPre = login("S", ",ordDiscount:0.05,taxPercent:8,stateTaxPercent:5,countyTaxPercent:1,"
                + "loc1taxPercent:0.5,loc2taxPercent:0.25");
        // Multi-state tax is off until near the end, so tax starts at the single 8% rate.
        AppPreference singleRate = new AppPreference();
        singleRate.setMultiStateTax(false);
        myPre.setAppPreference(singleRate);
        OrderDetailDb lines = new OrderDetailDb(ctx());
        ShoppingCartHeaderDb headers = new ShoppingCartHeaderDb(ctx());
        ProductTaxDb productTax = new ProductTaxDb(ctx());
        MultiStateTaxDb multiStateTax = new MultiStateTaxDb(ctx());
        lines.open();
        headers.open();
        productTax.open();
        multiStateTax.open();
        // Line A is 2 x 10 = 20 and line B uses its override, 3 x 4 = 12, so the subtotal is 32.
        // Ship units are 2 + 1 = 3 and back-order units are 2.
        lines.addToCart(line("itemNumber:'A',quantity:2,shipQuantity:2,price:10"));
        lines.addToCart(line("itemNumber:'B',quantity:3,shipQuantity:1,boQuantity:2,price:5,overridePriceFlag:true,overridePrice:4"));
        // Line C is saved and then set to quantity 0 through updateCart.
        OrderDetail removed = lines.getOrderDetailWithDocId(lines.addToCart(line("itemNumber:'C',quantity:1,price:100")));
        removed.setQuantity(0.0);
        lines.updateCart(removed, true);

        // no stored header yet: the account's discount, no charges; no CartReprice yet: tax at 8%
        ShoppingCartHeader header = headers.getShoppingCartHeader("01", "1001", "", "sales1");
        SummaryInfo s = S2kUtility.getSummaryInfo(myPre, lines, productTax, multiStateTax, header, false);
        assertEquals(32.00, s.getSubTotal(), E);
        assertEquals(0.05, s.getDiscountPct(), E);
        assertEquals(1.60, s.getDiscount(), E);
        assertEquals(3, s.getShipUnit(), E);
        assertEquals(2, s.getBackOrdUnit(), E);
        assertEquals(2.43, s.getTax(), E); // 32 x 0.95 x 8%
        // 32 - 1.60 + 2.43 = 32.83.
        assertEquals(32.83, s.getOrderTotal(), E);

        // The header is read again so that the stored freight, handling and 10% discount are used
        // (32 x 0.10 = 3.20). The stored tax amount of 2.50 is then taken as the tax as it is.
        headers.updateShipViaInfo("UPS", "10.0", "2.5", header);
        headers.updateDiscountPct(0.10, header);
        header = headers.getShoppingCartHeader("01", "1001", "", "sales1");
        myPre.setTaxAmount("2.50");
        s = S2kUtility.getSummaryInfo(myPre, lines, productTax, multiStateTax, header, false);
        assertEquals(3.20, s.getDiscount(), E);
        assertEquals(10.0, s.getFreight(), E);
        assertEquals(2.5, s.getHandCharges(), E);
        assertEquals(2.50, s.getTax(), E);
        assertEquals(43.80, s.getOrderTotal(), E); // 32 - 3.20 + 10 + 2.50 + 2.50

        // local rates: an item ProductTaxDb marks untaxed pays none; multi-state tax adds the ship-to's rates
        assertEquals(2.30, S2kUtility.getSummaryInfo(myPre, lines, productTax, multiStateTax, header, true).getTax(), E);
        // The call above passed true, so it ignored the stored 2.50 and taxed at the local rate:
        // 32 x 0.9 x 8% = 2.304, which rounds to 2.30. Clearing the stored amount brings back the
        // computed tax for the calls that follow.
        myPre.setTaxAmount("");
        // Item B is now marked untaxed, so only A pays: 20 x 0.9 x 8% = 1.44.
        DataTests.sql("INSERT INTO " + ProductTaxDb.TABLE_NAME + " VALUES ('01','B','N')");
        assertEquals(1.44, S2kUtility.getSummaryInfo(myPre, lines, productTax, multiStateTax, header, false).getTax(), E);
        DataTests.sql("INSERT INTO " + MultiStateTaxDb.TABLE_NAME + " VALUES ('01','IL','A','Y','N','Y','Y')");
        // 20 x 0.9 x 5.75% = 1.035 and 12 x 0.9 x 6.75% = 0.729, which add up to 1.764 and round
        // to 1.76.
        singleRate.setMultiStateTax(true);
        myPre.setAppPreference(singleRate);
        // A at 5.75% (no county tax in IL), B at 6.75%: 20 x 0.9 x 5.75% + 12 x 0.9 x 6.75%
        assertEquals(1.76, S2kUtility.getSummaryInfo(myPre, lines, productTax, multiStateTax, header, false).getTax(), E);
        lines.close();
        headers.close();
        productTax.close();
        multiStateTax.close();
    }

    /**
     * Checks the quantity, ship quantity and back-order quantity together within E.
     */
    private static void assertQty(OrderDetail od, double qty, double ship, double bo) {
        assertEquals(qty, od.getQuantity(), E);
        assertEquals(ship, od.getShipQuantity(), E);
        assertEquals(bo, od.getBoQuantity(), E);
    }
}
