/*
 * Loads small product, stock, order guide, sales history, price and promotion tables before each
 * test, then opens ProductDb over them and checks its offline product list and offline pricing.
 * Each table is filled by load from a JSON payload that starts with OPEN. ProductDb is opened and
 * attached only after every table is loaded, and it is closed after each test. The search test
 * checks which items each filter returns for company 01 at location MAIN, and how a cart line's
 * data shows up in the results. The pricing test switches account flags and deletes price tables
 * one at a time, which shows the order in which price sources are tried.
 */
package com.talrorel.mobilepos.Utility;

import static com.talrorel.mobilepos.Utility.DataTests.ctx;
import static com.talrorel.mobilepos.Utility.DataTests.items;
import static com.talrorel.mobilepos.Utility.DataTests.line;
import static com.talrorel.mobilepos.Utility.DataTests.load;
import static com.talrorel.mobilepos.Utility.DataTests.login;
import static com.talrorel.mobilepos.Utility.DataTests.sql;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.OrderDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** ProductDb's offline search modes and the order of preference of its offline pricing. */
@RunWith(RobolectricTestRunner.class)
public class OfflineProductTest {

    /**
     * Tolerance for the double comparisons.
     */
    private static final double E = 1e-9;
    /**
     * Each payload below appends its own list and the closing brace to this prefix.
     */
    private static final String OPEN = "{success:true,startTime:'2026-08-15 10:00:00',";

    private ProductDb products;
    /**
     * Set by the login in setup; the pricing test changes its bestPrice and promoFlag flags
     * between calls.
     */
    private Account account;

    @Before
    public void loadTables() throws Exception {
        // The account's price group G matches the customer division row, and its order guide G1
        // drives the ORDERGUIDE search mode.
        account = login("S", ",orderGuide:'G1',prcgroup:'G',priceclass:'A',crcd:'USD',promoFlag:'Y',bestPrice:'N'").getAccount();
        // HW2 belongs to company 02, so no company 01 search returns it, not even a search for its
        // description. HW1 alone has a second description, a UPC and a CS unit of 6.
        load(ProductDb.class, OPEN + "productList:["
                + "{company:'01',itemNumber:'HW1',desc1:'Claw Hammer',desc2:'16 oz',division:'HW',itemClass:'HT',upc:'0761',"
                + "uomList:[{uom:'EA',factor:1},{uom:'CS',factor:6}],cost:10},"
                + "{company:'01',itemNumber:'PL1',desc1:'PVC Pipe',division:'PL',itemClass:'PP',uomList:[{uom:'EA',factor:1}]},"
                + "{company:'01',itemNumber:'EL1',desc1:'Lamp',division:'EL',itemClass:'LB',uomList:[{uom:'EA',factor:1}]},"
                + "{company:'02',itemNumber:'HW2',desc1:'Claw Hammer',division:'HW',uomList:[{uom:'EA',factor:1}]}]}");
        // PL1 has nothing at MAIN and 9 at EAST, so the in-stock search at MAIN leaves it out.
        load(InventoryDb.class, OPEN + "inventoryList:[{company:'01',itemNumber:'HW1',location:'MAIN',uom:'EA',available:5},"
                + "{company:'01',itemNumber:'PL1',location:'MAIN',available:0},{company:'01',itemNumber:'PL1',location:'EAST',available:9},"
                + "{company:'01',itemNumber:'EL1',location:'MAIN',available:3}]}");
        // Guide G1 holds HW1 and EL1, and the ORDERGUIDE test expects them in that order rather
        // than sorted by item number.
        load(OrderGuideDb.class, OPEN + "orderGuideList:[{company:'01',guideNo:'G1',itemNumber:'HW1'},"
                + "{company:'01',guideNo:'G1',itemNumber:'EL1'},{company:'01',guideNo:'G2',itemNumber:'PL1'}]}");
        // The SHOPLIST search expects only PL1, which is customer 1001's history, not 1002's.
        load(SalesDetailListDb.class, OPEN + "salesDetailList:[{company:'01',customer:'1001',shipto:'',itemNumber:'PL1'},"
                + "{company:'01',customer:'1002',shipto:'',itemNumber:'HW1'}]}");
        // These are the list prices that the discounts below start from: HW1 costs 20 per EA and
        // 108 per CS.
        load(PriceListDb.class, OPEN + "priceList:[{company:'01',item:'HW1',uom:'EA',price:20},"
                + "{company:'01',item:'HW1',uom:'CS',price:108},{company:'01',item:'PL1',uom:'EA',price:3},"
                + "{company:'01',item:'EL1',uom:'EA',price:10}]}");
        // Customer 1001 pays 19 for HW1, or 17 when pricing by location at MAIN. The row at 2 in
        // CAD never wins, because the account's currency is USD.
        load(CustomerPriceListDb.class, OPEN + "custPriceList:[{company:'01',cust:'1001',item:'HW1',uom:'EA',price:19},"
                + "{company:'01',cust:'1001',item:'HW1',uom:'EA',loc:'MAIN',price:17},"
                + "{company:'01',cust:'1001',item:'HW1',uom:'EA',crcd:'CAD',price:2}]}");
        // This is 10% off list for price group G in division HW, so HW1 costs 20 x 0.9 = 18.
        load(CustomerDivPriceListDb.class, OPEN + "custDivPriceList:[{company:'01',prcgroup:'G',div:'HW',discRate:10,discBased:'L'}]}");
        // The HW1 row at 1 has a date range that has ended, so it never applies. PL1's row with
        // toDate 0 still applies: the search test reads 1.5 for PL1.
        load(PromoPriceListDb.class, OPEN + "promoPriceList:[{company:'01',item:'HW1',uom:'EA',price:16,fromDate:20240101,toDate:20991231},"
                + "{company:'01',item:'HW1',uom:'EA',price:1,fromDate:20200101,toDate:20201231},"
                + "{company:'01',item:'PL1',uom:'EA',price:1.5,fromDate:20240101,toDate:0}]}");
        // The HW row has no dates, and HW1's price becomes 20 x 0.95 = 19. EL1 in class LB gets 10
        // x 0.85 = 8.5.
        load(DivPromoPriceDb.class, OPEN + "promoDivPriceList:[{company:'01',div:'HW',discRate:5},"
                + "{company:'01',div:'EL',cls:'LB',discRate:15,fromDate:20240101,toDate:20991231}]}");
        products = new ProductDb(ctx());
        products.open();
        // Called after open and before any query.
        products.attachDatabase();
    }

    @After
    public void close() {
        products.close();
    }

    @Test
    public void searchModesLimitTheCompanysProducts() {
        // With no text and no filter, all three company 01 items come back, sorted by item number.
        assertEquals(asList("EL1", "HW1", "PL1"), search("", false, "", "", false));
        // Both words must match, here across desc1 and desc2, and case is ignored.
        assertEquals(asList("HW1"), search("claw 16", false, "", "", false));
        // Exact mode matches the item number without regard to case, and it also matches the UPC.
        // A division code such as HW matches nothing.
        assertEquals(asList("HW1"), search("hw1", false, "", "", true));
        assertEquals(asList("HW1"), search("0761", false, "", "", true));
        assertEquals(asList(), search("HW", false, "", "", true));
        assertEquals(asList("EL1", "HW1"), search("", true, "", "", false));
        // The dept argument filters by division.
        assertEquals(asList("PL1"), search("", false, "", "PL", false));
        assertEquals(asList("PL1"), search("", false, "SHOPLIST", "", false));
        assertEquals(asList("HW1", "EL1"), search("", false, "ORDERGUIDE", "", false));
        // PROMO mode lists items with an item promotion (HW1, PL1) or a division promotion (HW1,
        // EL1).
        assertEquals(asList("EL1", "HW1", "PL1"), search("", false, "PROMO", "", false));
        // These deletes remove HW1's current promotion and the HW division promotion.
        sql("DELETE FROM " + PromoPriceListDb.TABLE + " WHERE price=16");
        sql("DELETE FROM " + DivPromoPriceDb.TABLE + " WHERE div='HW'");
        assertEquals(asList("EL1", "PL1"), search("", false, "PROMO", "", false)); // HW1's promotion left is over

        // This puts HW1 x 2 in the cart through OrderDetailDb so that the product list can report
        // it.
        OrderDetailDb cart = new OrderDetailDb(ctx());
        cart.open();
        String docId = cart.addToCart(line("itemNumber:'HW1',quantity:2"));
        cart.close();
        // Index 1 is HW1 in sorted order. It carries the cart line's docid, the quantity 2, and
        // the 5 available at MAIN. PL1 is not in the cart, so its docid is empty.
        List<OrderDetail> found = products.getOfflineProductList("01", "MAIN", "", false, "", "", false);
        assertEquals(docId, found.get(1).getDocid());
        assertEquals(2, found.get(1).getQuantity(), E);
        assertEquals(5, found.get(1).getAvailability(), E);
        assertEquals("", found.get(2).getDocid());
        assertEquals(1.5, found.get(2).getPrice(), E);
        assertEquals(8.5, found.get(0).getPrice(), E);
    }

    /** Customer item, customer division, promotion, division promotion, then list price. */
    @Test
    public void pricingTakesTheFirstSourceOrTheLowestWithBestPrice() {
        // With bestPrice N, the first source found wins: customer price 19, code C, with a
        // discount of (20 - 19) / 20 = 5% off list. Pricing by location picks the MAIN row at 17,
        // which is 15% off.
        assertEquals("CUST 19.0 C list 20.0 off 5.0", price("EA", false));
        assertEquals("CUST 17.0 C list 20.0 off 15.0", price("EA", true));
        // With bestPrice Y, the lowest source wins. Among 19, 18, 16, 19 and 20 that is the
        // promotion at 16, with an empty code. With promoFlag N, the promotions are skipped, so
        // the division price 18 with code G wins.
        account.setBestPrice("Y");
        assertEquals("PROMO 16.0  list 20.0 off 20.0", price("EA", false));
        account.setPromoFlag("N");
        assertEquals("CUSTDIV 18.0 G list 20.0 off 10.0", price("EA", false));
        account.setBestPrice("N");
        account.setPromoFlag("Y");

        // Deleting each source in turn shows the fallback order used when bestPrice is N.
        sql("DELETE FROM " + CustomerPriceListDb.TABLE);
        assertEquals("CUSTDIV 18.0 G list 20.0 off 10.0", price("EA", false));
        sql("DELETE FROM " + CustomerDivPriceListDb.TABLE);
        assertEquals("PROMO 16.0  list 20.0 off 20.0", price("EA", false));
        sql("DELETE FROM " + PromoPriceListDb.TABLE);
        assertEquals("DIVPROMO 19.0  list 20.0 off 5.0", price("EA", false));
        sql("DELETE FROM " + DivPromoPriceDb.TABLE);
        assertEquals("LIST 20.0  list 20.0 off 0.0", price("EA", false));
        // The CS price comes from its own list row (108), not from 6 x 20.
        assertEquals("LIST 108.0  list 108.0 off 0.0", price("CS", false));
        sql("DELETE FROM " + PriceListDb.TABLE);
        // When no source applies at all, the source and code are empty and every amount is 0.
        assertEquals(" 0.0  list 0.0 off 0.0", price("EA", false));
    }

    /**
     * Searches company 01 at MAIN and keeps only the item numbers of the result.
     */
    private List<String> search(String text, boolean inStock, String mode, String dept, boolean exact) {
        return items(products.getOfflineProductList("01", "MAIN", text, inStock, mode, dept, exact));
    }

    /**
     * Prices one unit of HW1 in the given unit and joins the source, price, code, list price and
     * discount. The discount is rounded to two decimals so that a floating-point result such as 5%
     * prints as 5.0.
     */
    private String price(String uom, boolean priceByLoc) {
        OrderDetail od = line("itemNumber:'HW1',quantity:1,uom:'" + uom + "'");
        products.getOfflinePricing(account, od, priceByLoc);
        return od.getPriceSource() + " " + od.getPrice() + " " + od.getPriceCode() + " list " + od.getLinePrice()
                + " off " + Math.round(od.getLineDiscount() * 100) / 100.0;
    }
}
