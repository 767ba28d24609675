package com.talrorel.mobilepos.Utility;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobilepos.Object.CustDivPriceList;

/**
 * Holds customer division prices in the table "CustDivPrice", one row per CustDivPriceList. It is
 * CustomerPriceListDb's table with a product division (div) and item class (cls; blank = every
 * class of the division) where that table has item and uom: the row is for a customer, price
 * matrix, price group or price class, and gives a net price, a discount rate or a markup the same
 * way. ProductDb.getOfflinePricing reads it with the Product row's division and itemClass.
 */
public class CustomerDivPriceListDb
{
	public static final String KEY_COMPANY = "company";
	public static final String KEY_PRCMATRIX = "prcmatrix";
	public static final String KEY_PRCGROUP = "prcgroup";
	public static final String KEY_CUST = "cust";
	public static final String KEY_FROMDATE = "fromDate";
	public static final String KEY_TODATE = "toDate";
	public static final String KEY_LOC = "loc";
	public static final String KEY_DIV = "div";
	public static final String KEY_CLS = "cls";
	public static final String KEY_SQTY = "sqty";
	public static final String KEY_PRICE = "price";
	public static final String KEY_PRICECLS = "priceclass";
	public static final String KEY_CRCD = "crcd";
	public static final String KEY_DISCRATE = "discRate";
	public static final String KEY_DISCBASED = "discBased";
	public static final String KEY_MARKUP = "markup";
	public static final String KEY_MARKUPON = "markupOn";
	public static final String KEY_MARKUPTYPE = "markupType";

	public static final String TABLE = "CustDivPrice";
	private static final String LOG_TAG = "CustomerDivPriceListDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private MyPreferences myPre;

	private static final String DATABASE_CREATE =
		"CREATE TABLE " + TABLE + " (" + KEY_COMPANY + " TEXT, " + KEY_PRCMATRIX + " TEXT, "
		+ KEY_PRCGROUP + " TEXT, " + KEY_CUST + " TEXT, " + KEY_FROMDATE + " INTEGER, "
		+ KEY_TODATE + " INTEGER, " + KEY_LOC + " TEXT, " + KEY_DIV + " TEXT, " + KEY_CLS + " TEXT, "
		+ KEY_SQTY + " REAL, " + KEY_PRICE + " REAL, " + KEY_PRICECLS + " TEXT, " + KEY_CRCD + " TEXT, "
		+ KEY_DISCRATE + " REAL, " + KEY_DISCBASED + " TEXT, " + KEY_MARKUP + " REAL, "
		+ KEY_MARKUPON + " TEXT, " + KEY_MARKUPTYPE + " TEXT)";

	private static final String INDEX_CREATE =
		"CREATE INDEX " + TABLE + "_div ON " + TABLE + " (" + KEY_COMPANY + ", " + KEY_DIV + ")";

	public CustomerDivPriceListDb(Context ctx) {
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

	public CustomerDivPriceListDb open() throws SQLException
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
	 * Streams the SyncCustDivPrice reply. Returns "true" once the closing brace is read, "login"
	 * when success is false and "" on any other failure. The JSON it reads:
	 * <pre>
	 * { "success": true,                 // first; true empties the table, false stops ("login")
	 *   "startTime": "…",                // optional, not kept
	 *   "custDivPriceList": [ {CustDivPriceList}, … ] }
	 * </pre>
	 * A CustDivPriceList row: "company","prcmatrix","prcgroup","cust" (strings), "fromDate","toDate"
	 * (int yyyyMMdd, 0 = open), "loc","div","cls" (strings), "sqty","price" (numbers),
	 * "priceclass","crcd" (strings), "discRate" (number), "discBased" (string), "markup" (number),
	 * "markupOn","markupType" (strings). Strings must be non-null ("" when unused); other keys
	 * are skipped.
	 */
	public String loadBulkData(final JsonReader reader)
	{
		String rtnString = "";
		int insCount = 0;
		final Gson gson = new Gson();
		SQLiteStatement insert = mDb.compileStatement("INSERT into " + TABLE + "(" + KEY_COMPANY
			+ ", " + KEY_PRCMATRIX + ", " + KEY_PRCGROUP + ", " + KEY_CUST + ", " + KEY_FROMDATE
			+ ", " + KEY_TODATE + ", " + KEY_LOC + ", " + KEY_DIV + ", " + KEY_CLS + ", " + KEY_SQTY
			+ ", " + KEY_PRICE + ", " + KEY_PRICECLS + ", " + KEY_CRCD + ", " + KEY_DISCRATE + ", "
			+ KEY_DISCBASED + ", " + KEY_MARKUP + ", " + KEY_MARKUPON + ", " + KEY_MARKUPTYPE + ")"
			+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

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
				else if (name.equals("custDivPriceList"))
				{
					S2kUtility.startWriteSyncHistoryService(TABLE, "Start", insCount, false, mCtx);
					reader.beginArray();
					mDb.beginTransaction();
					try
					{
						while (reader.hasNext())
						{
							insCount++;
							CustDivPriceList s = gson.fromJson(reader, CustDivPriceList.class);
							insert.bindString(1, s.getCompany());
							insert.bindString(2, s.getPrcmatrix());
							insert.bindString(3, s.getPrcgroup());
							insert.bindString(4, s.getCust());
							insert.bindLong(5, s.getFromDate());
							insert.bindLong(6, s.getToDate());
							insert.bindString(7, s.getLoc());
							insert.bindString(8, s.getDiv());
							insert.bindString(9, s.getCls());
							insert.bindDouble(10, s.getSqty());
							insert.bindDouble(11, s.getPrice());
							insert.bindString(12, s.getPriceclass());
							insert.bindString(13, s.getCrcd());
							insert.bindDouble(14, s.getDiscRate());
							insert.bindString(15, s.getDiscBased());
							insert.bindDouble(16, s.getMarkup());
							insert.bindString(17, s.getMarkupOn());
							insert.bindString(18, s.getMarkupType());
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
