package com.talrorel.mobilepos.Utility;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.JsonObject;

/**
 * Holds the order guides in the table "OrderGuide": the items of each guide (Account.orderGuide
 * names an account's guide), in the order the guide lists them (seq). ProductDb's offline search
 * reads it for the "ORDERGUIDE" mode. No Object class describes a guide row, so rows are read as
 * plain JSON objects.
 */
public class OrderGuideDb
{
	public static final String KEY_COMPANY = "company";
	public static final String KEY_GUIDENO = "guideNo";
	public static final String KEY_ITEM = "itemNumber";
	public static final String KEY_SEQ = "seq";

	public static final String TABLE = "OrderGuide";
	private static final String LOG_TAG = "OrderGuideDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	private static final String DATABASE_CREATE =
		"CREATE TABLE " + TABLE + " (" + KEY_COMPANY + " TEXT, " + KEY_GUIDENO + " TEXT, "
		+ KEY_ITEM + " TEXT, " + KEY_SEQ + " INTEGER, UNIQUE (" + KEY_COMPANY + ", " + KEY_GUIDENO
		+ ", " + KEY_ITEM + "))";

	public OrderGuideDb(Context ctx) {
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
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public OrderGuideDb open() throws SQLException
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
	 * Streams the SyncOrderGuide reply. Returns "true" once the closing brace is read, "login"
	 * when success is false and "" on any other failure. The JSON it reads:
	 * <pre>
	 * { "success": true,                 // first; true empties the table, false stops ("login")
	 *   "startTime": "…",                // optional, not kept
	 *   "orderGuideList": [ {"company":"01","guideNo":"G1","itemNumber":"ABC123"}, … ] }
	 * </pre>
	 * All three row keys are required non-null strings; the list order is the guide's order
	 * (stored as seq). Other keys are skipped.
	 */
	public String loadBulkData(final JsonReader reader)
	{
		String rtnString = "";
		int insCount = 0;
		final Gson gson = new Gson();
		SQLiteStatement insert = mDb.compileStatement("INSERT OR REPLACE into " + TABLE
			+ "(" + KEY_COMPANY + ", " + KEY_GUIDENO + ", " + KEY_ITEM + ", " + KEY_SEQ
			+ ") VALUES (?,?,?,?)");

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
				else if (name.equals("orderGuideList"))
				{
					S2kUtility.startWriteSyncHistoryService(TABLE, "Start", insCount, false, mCtx);
					reader.beginArray();
					mDb.beginTransaction();
					try
					{
						while (reader.hasNext())
						{
							insCount++;
							JsonObject s = gson.fromJson(reader, JsonObject.class);
							insert.bindString(1, s.get("company").getAsString());
							insert.bindString(2, s.get("guideNo").getAsString());
							insert.bindString(3, s.get("itemNumber").getAsString());
							insert.bindLong(4, insCount);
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
		}
		finally
		{
			insert.close();
		}

		return rtnString;
	}
}
