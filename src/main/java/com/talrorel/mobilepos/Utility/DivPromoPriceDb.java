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
 * Holds division promotions in the table "DivPromoPrice": between fromDate and toDate (yyyyMMdd,
 * 0 = open) the items of a product division (div) and item class (cls; blank = every class) at a
 * location (blank = every location) sell from a quantity break (sqty) up at a discount rate off
 * list, or at a flat price when price is set. The rows come as CustDivPriceList, whose customer
 * and markup fields a promotion does not use. ProductDb reads it for offline pricing and for the
 * promotion search mode.
 */
public class DivPromoPriceDb
{
	public static final String KEY_COMPANY = "company";
	public static final String KEY_LOC = "loc";
	public static final String KEY_DIV = "div";
	public static final String KEY_CLS = "cls";
	public static final String KEY_SQTY = "sqty";
	public static final String KEY_PRICE = "price";
	public static final String KEY_DISCRATE = "discRate";
	public static final String KEY_FROMDATE = "fromDate";
	public static final String KEY_TODATE = "toDate";

	public static final String TABLE = "DivPromoPrice";
	private static final String LOG_TAG = "DivPromoPriceDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private MyPreferences myPre;

	private static final String DATABASE_CREATE =
		"CREATE TABLE " + TABLE + " (" + KEY_COMPANY + " TEXT, " + KEY_LOC + " TEXT, "
			+ KEY_DIV + " TEXT, " + KEY_CLS + " TEXT, " + KEY_SQTY + " REAL, "
			+ KEY_PRICE + " REAL, " + KEY_DISCRATE + " REAL, " + KEY_FROMDATE + " INTEGER, "
			+ KEY_TODATE + " INTEGER" + ")";

	private static final String INDEX_CREATE =
		"CREATE INDEX " + TABLE + "_div ON " + TABLE + " (" + KEY_COMPANY + ", " + KEY_DIV + ")";

	public DivPromoPriceDb(Context ctx) {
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

	public DivPromoPriceDb open() throws SQLException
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
	 * Streams the SyncPromoDivPrice reply. Returns "true" once the closing brace is read, "login"
	 * when success is false and "" on any other failure. The JSON it reads:
	 * <pre>
	 * { "success": true,                 // first; true empties the table, false stops ("login")
	 *   "startTime": "…",                // optional, not kept
	 *   "promoDivPriceList": [ {CustDivPriceList}, … ] }
	 * </pre>
	 * A row is a CustDivPriceList of which these keys are read: "company","loc","div","cls"
	 * (strings, "" = every location or class), "sqty","price","discRate" (numbers; discRate in
	 * percent, used when price is 0), "fromDate","toDate" (int yyyyMMdd, 0 = open). Strings must
	 * be non-null; other keys are skipped.
	 */
	public String loadBulkData(final JsonReader reader)
	{
		String rtnString = "";
		int insCount = 0;
		final Gson gson = new Gson();
		SQLiteStatement insert = mDb.compileStatement("INSERT into " + TABLE + "(" + KEY_COMPANY + ", "
			+ KEY_LOC + ", " + KEY_DIV + ", " + KEY_CLS + ", " + KEY_SQTY + ", " + KEY_PRICE + ", "
			+ KEY_DISCRATE + ", " + KEY_FROMDATE + ", " + KEY_TODATE + ")"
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
				else if (name.equals("promoDivPriceList"))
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
							insert.bindString(2, s.getLoc());
							insert.bindString(3, s.getDiv());
							insert.bindString(4, s.getCls());
							insert.bindDouble(5, s.getSqty());
							insert.bindDouble(6, s.getPrice());
							insert.bindDouble(7, s.getDiscRate());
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
