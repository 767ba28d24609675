package com.talrorel.mobilepos.Utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The one database of the app. Every Db class creates its own helper in open() and closes it in
 * close(), but all helpers of one application share a single connection: screens keep their Db
 * objects open while MyWebService writes from its worker thread, and separate connections would
 * make those writes fail with "database is locked". The shared connection is closed when the
 * last open helper is closed.
 */
public class MyDatabaseHelper extends SQLiteOpenHelper
{
    private static final String LOG_TAG = "MyDatabaseHelper";
    public static final String DATABASE_NAME = "MobilePOS.db";
    public static final int DATABASE_VERSION = 1;

    // The helper that owns the connection, and how many helpers are using it.
    private static MyDatabaseHelper sShared;
    private static int sUsers = 0;

    private final Context mAppCtx;
    private boolean mInUse = false;

    public MyDatabaseHelper(Context ctx)
    {
        super(ctx.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        mAppCtx = ctx.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Log.v(LOG_TAG, "create database version " + DATABASE_VERSION);
        AccountDb.onCreate(db);
        ProductDb.onCreate(db);
        PriceListDb.onCreate(db);
        CustomerPriceListDb.onCreate(db);
        CustomerDivPriceListDb.onCreate(db);
        PromoPriceListDb.onCreate(db);
        DivPromoPriceDb.onCreate(db);
        InventoryDb.onCreate(db);
        DepartmentDb.onCreate(db);
        OrderGuideDb.onCreate(db);
        SalesDetailListDb.onCreate(db);
        StateDb.onCreate(db);
        CountryDb.onCreate(db);
        CRMAddressTypeDb.onCreate(db);
        CRMApplicationDb.onCreate(db);
        CRMDepartmentDb.onCreate(db);
        CRMJobTitleDb.onCreate(db);
        ProductTaxDb.onCreate(db);
        MultiStateTaxDb.onCreate(db);
        OrderDetailDb.onCreate(db);
        ShoppingCartHeaderDb.onCreate(db);
        OrderHeaderDb.onCreate(db);
        DepositDb.onCreate(db);
        InvalidItemDb.onCreate(db);
        ContactDb.onCreate(db);
        AccountNoteDb.onCreate(db);
        ARHistoryDb.onCreate(db);
        ARPaymentHistoryDb.onCreate(db);
        OpenARDb.onCreate(db);
        OpenARTempDb.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.v(LOG_TAG, "upgrade database from " + oldVersion + " to " + newVersion);
        AccountDb.onUpgrade(db, oldVersion, newVersion);
        ProductDb.onUpgrade(db, oldVersion, newVersion);
        PriceListDb.onUpgrade(db, oldVersion, newVersion);
        CustomerPriceListDb.onUpgrade(db, oldVersion, newVersion);
        CustomerDivPriceListDb.onUpgrade(db, oldVersion, newVersion);
        PromoPriceListDb.onUpgrade(db, oldVersion, newVersion);
        DivPromoPriceDb.onUpgrade(db, oldVersion, newVersion);
        InventoryDb.onUpgrade(db, oldVersion, newVersion);
        DepartmentDb.onUpgrade(db, oldVersion, newVersion);
        OrderGuideDb.onUpgrade(db, oldVersion, newVersion);
        SalesDetailListDb.onUpgrade(db, oldVersion, newVersion);
        StateDb.onUpgrade(db, oldVersion, newVersion);
        CountryDb.onUpgrade(db, oldVersion, newVersion);
        CRMAddressTypeDb.onUpgrade(db, oldVersion, newVersion);
        CRMApplicationDb.onUpgrade(db, oldVersion, newVersion);
        CRMDepartmentDb.onUpgrade(db, oldVersion, newVersion);
        CRMJobTitleDb.onUpgrade(db, oldVersion, newVersion);
        ProductTaxDb.onUpgrade(db, oldVersion, newVersion);
        MultiStateTaxDb.onUpgrade(db, oldVersion, newVersion);
        OrderDetailDb.onUpgrade(db, oldVersion, newVersion);
        ShoppingCartHeaderDb.onUpgrade(db, oldVersion, newVersion);
        OrderHeaderDb.onUpgrade(db, oldVersion, newVersion);
        DepositDb.onUpgrade(db, oldVersion, newVersion);
        InvalidItemDb.onUpgrade(db, oldVersion, newVersion);
        ContactDb.onUpgrade(db, oldVersion, newVersion);
        AccountNoteDb.onUpgrade(db, oldVersion, newVersion);
        ARHistoryDb.onUpgrade(db, oldVersion, newVersion);
        ARPaymentHistoryDb.onUpgrade(db, oldVersion, newVersion);
        OpenARDb.onUpgrade(db, oldVersion, newVersion);
        OpenARTempDb.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Returns the shared connection, opening it on first use. A new application context (a new
     * process, or a new test) gets a new shared helper.
     */
    @Override
    public SQLiteDatabase getWritableDatabase()
    {
        synchronized (MyDatabaseHelper.class)
        {
            if (sShared == null || sShared.mAppCtx != mAppCtx)
            {
                if (sShared != null)
                    sShared.closeConnection();
                sShared = this;
                sUsers = 0;
            }
            if (!mInUse)
            {
                mInUse = true;
                sUsers++;
            }
            return sShared.openConnection();
        }
    }

    /**
     * Releases this helper's use of the shared connection; the last one out closes it.
     */
    @Override
    public void close()
    {
        synchronized (MyDatabaseHelper.class)
        {
            if (!mInUse)
                return;
            mInUse = false;
            if (sShared == null || sShared.mAppCtx != mAppCtx)
                return;
            sUsers--;
            if (sUsers <= 0)
            {
                sUsers = 0;
                sShared.closeConnection();
            }
        }
    }

    private SQLiteDatabase openConnection()
    {
        return super.getWritableDatabase();
    }

    private void closeConnection()
    {
        super.close();
    }
}
