package com.talrorel.mobilepos.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Items whose sales tax differs from the default, for the single tax rate of an account
 * (Account.taxPercent, used when the company has no multi-state tax). An item without a row is
 * taxable. Nothing in the app loads the table yet, so every item counts as taxable; the cart tax
 * shown on order review normally comes from the server (CartReprice taxAmount) anyway.
 */
public class ProductTaxDb
{
    public static final String KEY_COMPANY = "company";
    public static final String KEY_ITEM = "itemNumber";
    public static final String KEY_TAXABLE = "taxable";

    public static final String TABLE_NAME = "ProductTax";
    private static final String LOG_TAG = "ProductTaxDb";

    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private final Context mCtx;

    private static final String DATABASE_CREATE =
        "CREATE TABLE " + TABLE_NAME + " (" + KEY_COMPANY + " TEXT NOT NULL, "
        + KEY_ITEM + " TEXT NOT NULL, " + KEY_TAXABLE + " TEXT NOT NULL DEFAULT 'Y', "
        + "PRIMARY KEY (" + KEY_COMPANY + ", " + KEY_ITEM + "))";

    public ProductTaxDb(Context ctx) {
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

    public ProductTaxDb open() throws SQLException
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
     * False only when the item has a row whose taxable flag is "N".
     */
    public boolean isTaxable(String company, String itemNumber)
    {
        Cursor cursor = mDb.query(TABLE_NAME, new String[] {KEY_TAXABLE},
            KEY_COMPANY + " = ? AND " + KEY_ITEM + " = ?",
            new String[] {company.trim(), itemNumber.trim()}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return !"N".equalsIgnoreCase(cursor.getString(0).trim());
            }
            return true;
        } finally {
            cursor.close();
        }
    }
}
