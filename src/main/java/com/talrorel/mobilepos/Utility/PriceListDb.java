package com.talrorel.mobilepos.Utility;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobilepos.Object.CustPriceList;

/**
 * Holds list prices in the table "ListPrice": the price of an item in a unit from a quantity
 * break (sqty) up, for a price class (blank = every class) and a location (blank = every
 * location), between fromDate and toDate (yyyyMMdd, 0 = open). The rows come as CustPriceList,
 * whose customer, discount and markup fields a list price does not use. ProductDb.getOfflinePricing
 * takes the list price from here and works discounts from it.
 */
public class PriceListDb
{
	public static final String KEY_COMPANY = "company";
	public static final String KEY_PRICECLS = "priceclass";
	public static final String KEY_LOC = "loc";
	public static final String KEY_ITEM = "item";
	public static final String KEY_UOM = "uom";
	public static final String KEY_SQTY = "sqty";
	public static final String KEY_PRICE = "price";
	public static final String KEY_FROMDATE = "fromDate";
	public static final String KEY_TODATE = "toDate";

	public static final String TABLE = "ListPrice";
	private static final String LOG_TAG = "PriceListDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private MyPreferences myPre;

	private static final String DATABASE_CREATE =
		"CREATE TABLE " + TABLE + " (" + KEY_COMPANY + " TEXT, " + KEY_PRICECLS + " TEXT, "
			+ KEY_LOC + " TEXT, " + KEY_ITEM + " TEXT, " + KEY_UOM + " TEXT, "
			+ KEY_SQTY + " REAL, " + KEY_PRICE + " REAL, " + KEY_FROMDATE + " INTEGER, "
			+ KEY_TODATE + " INTEGER" + ")";

	private static final String INDEX_CREATE =
		"CREATE INDEX " + TABLE + "_item ON " + TABLE + " (" + KEY_COMPANY + ", " + KEY_ITEM + ")";

	public PriceListDb(Context ctx) {
		mCtx = ctx;
		myPre = new MyPreferences(mCtx);
	}

	public static void onCreate(SQLiteDatabase db)
	{
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
		db.execSQL(INDEX_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
			+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public PriceListDb open() throws SQLException
	{
		Log.v(LOG_TAG, "open");
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		if (mDbHelper != null)
			mDbHelper.close();
	}

	public boolean deleteAllItems()
	{
		int rtn = mDb.delete(TABLE, null, null);
		Log.v(LOG_TAG, "delete table " + TABLE + " " + rtn);
		return false;
	}

	/**
	 * Streams the SyncListPrice reply. Returns "true" once the closing brace is read, "login"
	 * when success is false and "" on any other failure. The JSON it reads:
	 * <pre>
	 * { "success": true,                 // first; true empties the table, false stops ("login")
	 *   "startTime": "…",                // optional, not kept
	 *   "priceList": [ {CustPriceList}, … ] }
	 * </pre>
	 * A row is a CustPriceList of which these keys are read: "company","priceclass","loc","item",
	 * "uom" (strings, "" = every class, location or unit), "sqty","price" (numbers), "fromDate",
	 * "toDate" (int yyyyMMdd, 0 = open). Strings must be non-null; other keys are skipped.
	 */
	public String loadBulkData(final JsonReader reader)
	{
		String rtnString = "";
		int insCount = 0;
		final Gson gson = new Gson();
		SQLiteStatement insert = mDb.compileStatement("INSERT into " + TABLE + "(" + KEY_COMPANY + ", "
			+ KEY_PRICECLS + ", " + KEY_LOC + ", " + KEY_ITEM + ", " + KEY_UOM + ", " + KEY_SQTY + ", "
			+ KEY_PRICE + ", " + KEY_FROMDATE + ", " + KEY_TODATE + ")"
			+ " VALUES (?,?,?,?,?,?,?,?,?)");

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
						deleteAllItems();
					}
					else
					{
						rtnString = "login";
						break;
					}
				}
				else if (name.equals("priceList"))
				{
					S2kUtility.startWriteSyncHistoryService(TABLE, "Start", insCount, false, mCtx);
					reader.beginArray();
					mDb.beginTransaction();
					try
					{
						while (reader.hasNext())
						{
							insCount++;
							CustPriceList s = gson.fromJson(reader, CustPriceList.class);
							insert.bindString(1, s.getCompany());
							insert.bindString(2, s.getPriceclass());
							insert.bindString(3, s.getLoc());
							insert.bindString(4, s.getItem());
							insert.bindString(5, s.getUom());
							insert.bindDouble(6, s.getSqty());
							insert.bindDouble(7, s.getPrice());
							insert.bindLong(8, s.getFromDate());
							insert.bindLong(9, s.getToDate());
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
					myPre.setPriceSyncSuccess(true);
				}
				else
				{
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
			S2kUtility.startWriteSyncHistoryService(TABLE, "Error", insCount, false, mCtx);
			myPre.setPriceSyncSuccess(false);
		}
		finally
		{
			insert.close();
		}

		return rtnString;
	}
}
