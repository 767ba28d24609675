package com.talrorel.mobilepos.Utility;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobilepos.Object.InventoryInfo;

/**
 * Holds the stock of each item at each location in the table "Inventory", one row per
 * InventoryInfo (its bin list is not kept). ProductDb reads the available quantity for offline
 * search (the in-stock filter) and for the availability it sets when pricing offline.
 */
public class InventoryDb
{
	public static final String KEY_COMPANY = "company";
	public static final String KEY_ITEM = "itemNumber";
	public static final String KEY_LOC = "location";
	public static final String KEY_LOCNAME = "locationName";
	public static final String KEY_UOM = "uom";
	public static final String KEY_ONHAND = "onHand";
	public static final String KEY_COMMITTED = "committed";
	public static final String KEY_AVAILABLE = "available";
	public static final String KEY_ONORDER = "onOrder";

	public static final String TABLE = "Inventory";
	private static final String LOG_TAG = "InventoryDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private MyPreferences myPre;

	/**
	 * One row per company, item and location; the unique key is also the index the lookups use.
	 */
	private static final String DATABASE_CREATE =
		"CREATE TABLE " + TABLE + " (" + KEY_COMPANY + " TEXT, " + KEY_ITEM + " TEXT, "
		+ KEY_LOC + " TEXT, " + KEY_LOCNAME + " TEXT, " + KEY_UOM + " TEXT, " + KEY_ONHAND + " REAL, "
		+ KEY_COMMITTED + " REAL, " + KEY_AVAILABLE + " REAL, " + KEY_ONORDER + " REAL, UNIQUE ("
		+ KEY_COMPANY + ", " + KEY_ITEM + ", " + KEY_LOC + "))";

	public InventoryDb(Context ctx) {
		mCtx = ctx;
		myPre = new MyPreferences(mCtx);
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
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public InventoryDb open() throws SQLException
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
	 * Streams the SyncInventory reply. Returns "true" once the closing brace is read, "login"
	 * when success is false and "" on any other failure. The JSON it reads:
	 * <pre>
	 * { "success": true,                 // first; true empties the table, false stops ("login")
	 *   "startTime": "…",                // optional, not kept
	 *   "inventoryList": [ {InventoryInfo}, … ] }
	 * </pre>
	 * A row is an InventoryInfo (the same rows as GetProductDetail's inventoryList):
	 * "company","itemNumber","location","locationName","uom" (strings; uom is the unit the
	 * quantities are in, "" = the item's selling unit), "onHand","committed","available","onOrder"
	 * (numbers). Strings must be non-null; "binList" and other keys are skipped. A later row for
	 * the same company, item and location replaces the earlier one.
	 */
	public String loadBulkData(final JsonReader reader)
	{
		String rtnString = "";
		int insCount = 0;
		final Gson gson = new Gson();
		SQLiteStatement insert = mDb.compileStatement("INSERT OR REPLACE into " + TABLE + "(" + KEY_COMPANY + ", "
			+ KEY_ITEM + ", " + KEY_LOC + ", " + KEY_LOCNAME + ", " + KEY_UOM + ", " + KEY_ONHAND + ", "
			+ KEY_COMMITTED + ", " + KEY_AVAILABLE + ", " + KEY_ONORDER + ")"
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
				else if (name.equals("inventoryList"))
				{
					S2kUtility.startWriteSyncHistoryService(TABLE, "Start", insCount, false, mCtx);
					reader.beginArray();
					mDb.beginTransaction();
					try
					{
						while (reader.hasNext())
						{
							insCount++;
							InventoryInfo s = gson.fromJson(reader, InventoryInfo.class);
							insert.bindString(1, s.getCompany());
							insert.bindString(2, s.getItemNumber());
							insert.bindString(3, s.getLocation());
							insert.bindString(4, s.getLocationName());
							insert.bindString(5, s.getUom());
							insert.bindDouble(6, s.getOnHand());
							insert.bindDouble(7, s.getCommitted());
							insert.bindDouble(8, s.getAvailable());
							insert.bindDouble(9, s.getOnOrder());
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
					myPre.setInventorySyncSuccess(true);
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
			myPre.setInventorySyncSuccess(false);
		}
		finally
		{
			insert.close();
		}

		return rtnString;
	}
}
