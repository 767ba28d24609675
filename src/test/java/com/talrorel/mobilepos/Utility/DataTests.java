package com.talrorel.mobilepos.Utility;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.Object.UserProfile;

import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** What the data-layer tests share: a signed-in user and account, objects from JSON, loaders, SQL. */
final class DataTests {
    static final Gson GSON = new Gson();
    static final String ACCOUNT = "{company:'01',customer:'1001',shipto:'',location:'MAIN',sstate:'IL'";

    private DataTests() {
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static <T> T json(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /** A line of account 01/1001 from the JSON fields given, e.g. "itemNumber:'A',quantity:2". */
    static OrderDetail line(String fields) {
        return json("{company:'01',customer:'1001',shipto:'',uom:'EA'," + fields + "}", OrderDetail.class);
    }

    /** Signs sales1 in with the user type and makes 01/1001 (with the extra account fields) current. */
    static MyPreferences login(String userType, String accountFields) {
        MyPreferences myPre = new MyPreferences(ctx());
        myPre.setUserInfo(json("{userId:'sales1',userType:'" + userType + "'}", UserProfile.class));
        myPre.setAccount(json(ACCOUNT + accountFields + "}", Account.class));
        return myPre;
    }

    /** Opens a Db class, streams the JSON into its loadBulkData as MyWebService does, and closes it. */
    static String load(Class<?> dbClass, String json) throws Exception {
        Object db = dbClass.getConstructor(Context.class).newInstance(ctx());
        dbClass.getMethod("open").invoke(db);
        try {
            JsonReader reader = new JsonReader(new StringReader(json));
            reader.setStrictness(Strictness.LENIENT);
            return (String) dbClass.getMethod("loadBulkData", JsonReader.class).invoke(db, reader);
        } finally {
            dbClass.getMethod("close").invoke(db);
        }
    }

    static void sql(String statement) {
        MyDatabaseHelper helper = new MyDatabaseHelper(ctx());
        helper.getWritableDatabase().execSQL(statement);
        helper.close();
    }

    /** The first column of each row of the query, as text. */
    static List<String> query(String sql) {
        MyDatabaseHelper helper = new MyDatabaseHelper(ctx());
        List<String> values = new ArrayList<>();
        try (Cursor c = helper.getWritableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        helper.close();
        return values;
    }

    static List<String> items(List<OrderDetail> lines) {
        List<String> items = new ArrayList<>();
        for (OrderDetail od : lines) {
            items.add(od.getItemNumber());
        }
        return items;
    }
}
