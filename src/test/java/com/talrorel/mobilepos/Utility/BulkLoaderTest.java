/*
 * Feeds each bulk-data loader JSON in the streamed form the app receives, then checks the loader's
 * table with a sorted query. DataTests.load constructs the loader's Db class by reflection, hands
 * it a lenient JsonReader and closes it. The string it returns is the loader's verdict: these
 * tests expect "true" for a successful reply and "login" when success is false. Rows come from the
 * JSON files under stubs/webservice/data, cut to at most four per list. LOADERS drives one loop
 * over thirteen loaders, and a separate test covers the master-data reply, which fills six lookup
 * tables through StateDb alone.
 */
package com.talrorel.mobilepos.Utility;

import static com.talrorel.mobilepos.Utility.DataTests.load;
import static com.talrorel.mobilepos.Utility.DataTests.query;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrorel.mobilepos.Object.CRMType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stream loaders MyWebService hands the bulk replies to, fed the rows of the stand-in
 * service's data files in the shape it streams them: success first, startTime, then the list.
 */
@RunWith(RobolectricTestRunner.class)
public class BulkLoaderTest {

    /** Loader, list key, stand-in data file, table, and a column that holds the rows' field of the same name. */
    private static final Object[][] LOADERS = {
            {StateDb.class, "stateList", "masterData", StateDb.TABLE, "name"},
            {DepartmentDb.class, "departmentList", "departments", DepartmentDb.TABLE, "id"},
            {OrderGuideDb.class, "orderGuideList", "orderGuide", OrderGuideDb.TABLE, "itemNumber"},
            {AccountDb.class, "accountsList", "accounts", AccountDb.FTS_VIRTUAL_TABLE, "customer"},
            {ProductDb.class, "productList", "products", ProductDb.TABLE, "itemNumber"},
            {InventoryDb.class, "inventoryList", "inventory", InventoryDb.TABLE, "location"},
            {PriceListDb.class, "priceList", "listPrices", PriceListDb.TABLE, "item"},
            {CustomerPriceListDb.class, "custPriceList", "custPrices", CustomerPriceListDb.TABLE, "item"},
            {CustomerDivPriceListDb.class, "custDivPriceList", "custDivPrices", CustomerDivPriceListDb.TABLE, "div"},
            {PromoPriceListDb.class, "promoPriceList", "promoPrices", PromoPriceListDb.TABLE, "item"},
            {DivPromoPriceDb.class, "promoDivPriceList", "promoDivPrices", DivPromoPriceDb.TABLE, "div"},
            {AccountNoteDb.class, "notesList", "accountNotes", AccountNoteDb.DATABASE_TABLE, "note"},
            {SalesDetailListDb.class, "salesDetailList", "salesHistory", SalesDetailListDb.TABLE, "itemNumber"},
    };

    @Test
    public void eachLoaderFillsItsTableOnceAndSuccessFalseLeavesIt() throws Exception {
        // For each loader, the expected list is the sorted values of the chosen field in the
        // file's rows; the query's ORDER BY on the same column is what it is compared against.
        for (Object[] l : LOADERS) {
            Class<?> db = (Class<?>) l[0];
            String key = (String) l[1];
            String table = (String) l[3];
            String column = (String) l[4];
            JsonArray rows = rows((String) l[2], key);
            List<String> expected = values(rows, column);
            String select = "SELECT " + column + " FROM " + table + " ORDER BY " + column;
            String name = db.getSimpleName();

            // For AccountNoteDb this deletes processed notes first, the state MyWebService leaves
            // before the reply; for every other loader it does nothing.
            beforeReply(db);
            assertEquals(name, "true", load(db, stream(true, key, rows)));
            assertEquals(name, expected, query(select));
            beforeReply(db);
            // every reply is the whole table: a second one replaces the rows rather than adding to them
            assertEquals(name, "true", load(db, stream(true, key, rows)));
            assertEquals(name, expected, query(select));

            // A failed reply carrying one row must leave the loaded rows as they were and return
            // login instead of true.
            JsonArray other = new JsonArray();
            other.add(rows.get(0));
            assertEquals(name, "login", load(db, stream(false, key, other)));
            assertEquals(name, expected, query(select));
        }
    }

    /** GetMasterData is the one reply that fills the state, country and CRM lookups ContactDetailActivity shows. */
    @Test
    public void masterDataFillsEveryLookup() throws Exception {
        JsonObject data;
        try (Reader in = new FileReader("stubs/webservice/data/masterData.json")) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        // The file has no success field, so one is inserted after the first brace:
        // {"stateList":... becomes {"success":true,"stateList":... The escaped brace passed to
        // replaceFirst changes only the opening one.
        assertEquals("true", load(StateDb.class, data.toString().replaceFirst("\\{", "{\"success\":true,")));
        Object[][] lookups = {{StateDb.class, "stateList"}, {CountryDb.class, "countryList"},
                {CRMAddressTypeDb.class, "addressTypeList"}, {CRMApplicationDb.class, "applicationList"},
                {CRMDepartmentDb.class, "departmentList"}, {CRMJobTitleDb.class, "jobTitleList"}};
        for (Object[] l : lookups) {
            JsonArray rows = data.getAsJsonArray((String) l[1]);
            // Uses the last row of each list, so a loader that stopped partway through the list
            // would fail the check.
            JsonObject row = rows.get(rows.size() - 1).getAsJsonObject();
            assertEquals(row.get("name").getAsString(), lookup((Class<?>) l[0], row.get("code").getAsString()));
        }
        // CA names a state in one table and a country in the other, so each lookup must read its
        // own table.
        assertEquals("California", lookup(StateDb.class, "CA"));
        assertEquals("Canada", lookup(CountryDb.class, "CA"));
        assertEquals("ZZ", lookup(CRMJobTitleDb.class, "ZZ"));
    }

    /**
     * Builds any lookup Db class by reflection and asks getCRMTypeFromCode for company 01; close
     * runs in finally even if the lookup throws.
     */
    private static String lookup(Class<?> dbClass, String code) throws Exception {
        Object db = dbClass.getConstructor(Context.class).newInstance(DataTests.ctx());
        dbClass.getMethod("open").invoke(db);
        try {
            return ((CRMType) dbClass.getMethod("getCRMTypeFromCode", String.class, String.class).invoke(db, "01", code)).getName();
        } finally {
            dbClass.getMethod("close").invoke(db);
        }
    }

    /** MyWebService deletes the processed notes before it streams SyncAccountNotes; the other loaders clear their table. */
    private static void beforeReply(Class<?> db) {
        if (db == AccountNoteDb.class) {
            AccountNoteDb notes = new AccountNoteDb(DataTests.ctx());
            notes.open();
            notes.deleteProcessedNotes();
            notes.close();
        }
    }

    private static String stream(boolean success, String key, JsonArray rows) {
        // Success comes first and startTime before the list, the key order this test feeds every
        // loader; JsonArray's toString writes the rows out as JSON text.
        return "{\"success\":" + success + ",\"startTime\":\"2026-08-15 10:00:00\",\"" + key + "\":" + rows + "}";
    }

    /** Up to four rows of the stand-in's data file (of its list key when the file holds several lists). */
    private static JsonArray rows(String file, String key) throws Exception {
        // A file that is a JSON object holds several lists, and the key picks one; a file that is
        // a plain array is used whole. A list with fewer than four rows is kept entire.
        try (Reader in = new FileReader("stubs/webservice/data/" + file + ".json")) {
            JsonElement data = JsonParser.parseReader(in);
            JsonArray all = data.isJsonObject() ? data.getAsJsonObject().getAsJsonArray(key) : data.getAsJsonArray();
            JsonArray rows = new JsonArray();
            for (int i = 0; i < Math.min(4, all.size()); i++) {
                rows.add(all.get(i));
            }
            return rows;
        }
    }

    /**
     * getAsString turns numeric fields into text, so they compare with the strings the query reads
     * back; the sort matches the query's ORDER BY.
     */
    private static List<String> values(JsonArray rows, String field) {
        List<String> values = new ArrayList<>();
        for (JsonElement row : rows) {
            values.add(((JsonObject) row).get(field).getAsString());
        }
        Collections.sort(values);
        return values;
    }
}
