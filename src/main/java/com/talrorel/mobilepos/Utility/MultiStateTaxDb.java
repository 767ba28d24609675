package com.talrorel.mobilepos.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrorel.mobilepos.Object.Account;

/**
 * Multi-state sales tax (AppPreference.multiStateTax): for an item shipped into a state, which of
 * the four taxes of the ship-to (state, county, local 1, local 2; their percentages are on the
 * Account) apply. A flag is "Y" or "N"; an item without a row for the state pays all four.
 * Nothing in the app loads the table yet, so every item pays the full rate of its ship-to.
 */
public class MultiStateTaxDb
{
    public static final String KEY_COMPANY = "company";
    public static final String KEY_STATE = "state";
    public static final String KEY_ITEM = "itemNumber";
    public static final String KEY_STATE_TAX = "stateTax";
    public static final String KEY_COUNTY_TAX = "countyTax";
    public static final String KEY_LOCAL1_TAX = "local1Tax";
    public static final String KEY_LOCAL2_TAX = "local2Tax";

    public static final String TABLE_NAME = "MultiStateTax";
    private static final String LOG_TAG = "MultiStateTaxDb";

    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private final Context mCtx;

    private static final String DATABASE_CREATE =
        "CREATE TABLE " + TABLE_NAME + " (" + KEY_COMPANY + " TEXT NOT NULL, "
        + KEY_STATE + " TEXT NOT NULL, " + KEY_ITEM + " TEXT NOT NULL, "
        + KEY_STATE_TAX + " TEXT NOT NULL DEFAULT 'Y', " + KEY_COUNTY_TAX + " TEXT NOT NULL DEFAULT 'Y', "
        + KEY_LOCAL1_TAX + " TEXT NOT NULL DEFAULT 'Y', " + KEY_LOCAL2_TAX + " TEXT NOT NULL DEFAULT 'Y', "
        + "PRIMARY KEY (" + KEY_COMPANY + ", " + KEY_STATE + ", " + KEY_ITEM + "))";

    public MultiStateTaxDb(Context ctx) {
        mCtx = ctx;
    }

    public static void onCreate(SQLiteDatabase db)
    {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
            + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public MultiStateTaxDb open() throws SQLException
    {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        if (mDbHelper != null)
            mDbHelper.close();
    }

    /**
     * The tax percent (e.g. 7.25) that applies to the item on the account's ship-to: the sum of the
     * account's state, county, local 1 and local 2 percentages whose flag for the item in the
     * ship-to state is not "N".
     */
    public double getTaxPercent(Account account, String itemNumber)
    {
        boolean state = true, county = true, local1 = true, local2 = true;
        Cursor cursor = mDb.query(TABLE_NAME,
            new String[] {KEY_STATE_TAX, KEY_COUNTY_TAX, KEY_LOCAL1_TAX, KEY_LOCAL2_TAX},
            KEY_COMPANY + " = ? AND " + KEY_STATE + " = ? AND " + KEY_ITEM + " = ?",
            new String[] {account.getCompany().trim(), account.getSstate().trim(), itemNumber.trim()},
            null, null, null);
        try {
            if (cursor.moveToFirst()) {
                state = !"N".equalsIgnoreCase(cursor.getString(0).trim());
                county = !"N".equalsIgnoreCase(cursor.getString(1).trim());
                local1 = !"N".equalsIgnoreCase(cursor.getString(2).trim());
                local2 = !"N".equalsIgnoreCase(cursor.getString(3).trim());
            }
        } finally {
            cursor.close();
        }
        double percent = 0.0;
        if (state) percent += account.getStateTaxPercent();
        if (county) percent += account.getCountyTaxPercent();
        if (local1) percent += account.getLoc1taxPercent();
        if (local2) percent += account.getLoc2taxPercent();
        return percent;
    }
}
