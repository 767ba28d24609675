/*
 * Keeps past sales rows in the SQLite table SalesDetail and replaces them all from a streamed JSON
 * reply. open() must run before deleteAllItems or loadBulkData, since both use the database handle
 * it sets, and close() releases it afterwards. The static onCreate and onUpgrade take a database
 * handle and build or rebuild the table schema. loadBulkData parses each row with Gson and inserts
 * it through one reused compiled statement inside one transaction. It reports start, end and error
 * counts to the sync-history service and records the outcome in the preferences.
 */
package com.talrorel.mobilepos.Utility;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobilepos.Object.SalesDetailInfo;

/**
 * Holds the accounts' past sales (purchase history) in the table "SalesDetail", one row per
 * SalesDetailInfo. ProductDb's offline search reads it for the "SHOPLIST" (shop from prior
 * history) mode: the items sold before to the current account's customer and ship-to.
 */
public class SalesDetailListDb
{
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_SHIPTO = "shipto";
	public static final String KEY_ITEM = "itemNumber";
	public static final String KEY_DESC1 = "desc1";
	public static final String KEY_UOM = "uom";
	public static final String KEY_ORDERNO = "orderNo";
	public static final String KEY_INVOICENO = "invoiceNo";
	public static final String KEY_INVOICEDATE = "invoiceDate";
	public static final String KEY_QUANTITY = "quantity";
	public static final String KEY_PRICE = "price";
	public static final String KEY_EXTPRICE = "extPrice";

	public static final String TABLE = "SalesDetail";
	private static final String LOG_TAG = "SalesDetailListDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private MyPreferences myPre;

	private static final String DATABASE_CREATE =
		"CREATE TABLE " + TABLE + " (" + KEY_COMPANY + " TEXT, " + KEY_CUSTOMER + " TEXT, "
		+ KEY_SHIPTO + " TEXT, " + KEY_ITEM + " TEXT, " + KEY_DESC1 + " TEXT, " + KEY_UOM + " TEXT, "
		+ KEY_ORDERNO + " TEXT, " + KEY_INVOICENO + " TEXT, " + KEY_INVOICEDATE + " TEXT, "
		+ KEY_QUANTITY + " REAL, " + KEY_PRICE + " REAL, " + KEY_EXTPRICE + " REAL)";

	/**
	 * The index leads with company, then customer, shipto and item, so lookups that filter on a
	 * leading prefix of these columns, such as company and customer, can use it.
	 */
	private static final String INDEX_CREATE =
		"CREATE INDEX " + TABLE + "_account ON " + TABLE + " (" + KEY_COMPANY + ", " + KEY_CUSTOMER + ", "
			+ KEY_SHIPTO + ", " + KEY_ITEM + ")";

	public SalesDetailListDb(Context ctx) {
		mCtx = ctx;
		myPre = new MyPreferences(mCtx);
	}

	/**
	 * The table must be created before the index, because the index statement refers to it.
	 */
	public static void onCreate(SQLiteDatabase db)
	{
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
		db.execSQL(INDEX_CREATE);
	}

	/**
	 * Whatever the two versions are, the table is dropped and rebuilt empty, so every stored sales
	 * row is lost.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
			+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Returns this so that construction and opening can be chained.
	 */
	public SalesDetailListDb open() throws SQLException
	{
		Log.v(LOG_TAG, "open");
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Does nothing if open() was never called.
	 */
	public void close()
	{
		if (mDbHelper != null)
			mDbHelper.close();
	}

	/**
	 * A null where clause deletes every row; the count of deleted rows is only logged.
	 */
	public boolean deleteAllItems()
	{
		int rtn = mDb.delete(TABLE, null, null);
		Log.v(LOG_TAG, "delete table " + TABLE + " " + rtn);
		return false;
	}

	/**
	 * Streams the SyncShoppingListOffline reply. Returns "true" once the closing brace is read, "login"
	 * when success is false and "" on any other failure. The JSON it reads:
	 * <pre>
	 * { "success": true,                 // first; true empties the table, false stops ("login")
	 *   "startTime": "…",                // optional, not kept
	 *   "salesDetailList": [ {SalesDetailInfo}, … ] }
	 * </pre>
	 * A row is a SalesDetailInfo (the same rows as SyncShoppingList's salesDetailList):
	 * "company","customer","shipto","itemNumber","desc1","uom","orderNo","invoiceNo",
	 * "invoiceDate" (strings), "quantity","price","extPrice" (numbers). Strings must be non-null;
	 * other keys are skipped.
	 */
	public String loadBulkData(final JsonReader reader)
	{
		String rtnString = "";
		int insCount = 0;
		final Gson gson = new Gson();
		// One compiled statement serves every row; each row rebinds all twelve parameters before
		// executeInsert, so no value carries over from the previous row.
		SQLiteStatement insert = mDb.compileStatement("INSERT into " + TABLE + "(" + KEY_COMPANY + ", "
			+ KEY_CUSTOMER + ", " + KEY_SHIPTO + ", " + KEY_ITEM + ", " + KEY_DESC1 + ", " + KEY_UOM + ", "
			+ KEY_ORDERNO + ", " + KEY_INVOICENO + ", " + KEY_INVOICEDATE + ", " + KEY_QUANTITY + ", "
			+ KEY_PRICE + ", " + KEY_EXTPRICE + ")"
			+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");

		try
		{
			String name = "";
			Log.v(LOG_TAG, "Start");
			reader.beginObject();
			while (reader.hasNext())
			{
				name = reader.nextName();
				if (name.equals("success"))
				{
					if (reader.nextBoolean())
					{
						// This delete runs outside the row transaction below, so it is committed
						// even if loading the list later fails.
						deleteAllItems();
					}
					else
					{
						rtnString = "login";
						break;
					}
				}
				else if (name.equals("salesDetailList"))
				{
					S2kUtility.startWriteSyncHistoryService(TABLE, "Start", insCount, false, mCtx);
					reader.beginArray();
					// All rows of the list go in one transaction. If any row throws,
					// endTransaction runs without setTransactionSuccessful and rolls back every
					// insert from this list, which leaves the table empty after the earlier
					// delete.
					mDb.beginTransaction();
					try
					{
						while (reader.hasNext())
						{
							// The count rises before the row is parsed, so an error count includes
							// the failing row. For example, three good rows followed by a row with
							// a null company report 4.
							insCount++;
							SalesDetailInfo s = gson.fromJson(reader, SalesDetailInfo.class);
							insert.bindString(1, s.getCompany());
							insert.bindString(2, s.getCustomer());
							insert.bindString(3, s.getShipto());
							insert.bindString(4, s.getItemNumber());
							insert.bindString(5, s.getDesc1());
							insert.bindString(6, s.getUom());
							insert.bindString(7, s.getOrderNo());
							insert.bindString(8, s.getInvoiceNo());
							insert.bindString(9, s.getInvoiceDate());
							insert.bindDouble(10, s.getQuantity());
							insert.bindDouble(11, s.getPrice());
							insert.bindDouble(12, s.getExtPrice());
							insert.executeInsert();
						}
						mDb.setTransactionSuccessful();
					}
					finally
					{
						mDb.endTransaction();
					}
					reader.endArray();
					S2kUtility.startWriteSyncHistoryService(TABLE, "End", insCount, false, mCtx);
					myPre.setSalesHistorySyncSuccess(true);
				}
				else
				{
					// Unknown keys such as startTime are skipped whole, nested values included.
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
			rtnString = "true";
			Log.v(LOG_TAG, "Done");
		}
		catch (Exception e)
		{
			Log.w(LOG_TAG, e);
			// The error entry and the false preference are written whatever failed, whether
			// parsing, binding or inserting.
			S2kUtility.startWriteSyncHistoryService(TABLE, "Error", insCount, false, mCtx);
			myPre.setSalesHistorySyncSuccess(false);
		}
		finally
		{
			// The compiled statement is closed on every path, errors included.
			insert.close();
		}

		return rtnString;
	}
}
