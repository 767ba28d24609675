/*
 * Stores product departments in a SQLite table keyed by id and refills it from a streamed sync
 * reply. open must run before any other instance method, since it sets the database handle that
 * deleteAllItems, getDepartmentList and loadBulkData share; close releases the helper.
 * loadBulkData empties the table when success is true, then inserts each Department in one
 * transaction, stamping each row with the current time. onUpgrade drops and recreates the table,
 * so its rows are lost.
 */
package com.talrorel.mobilepos.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobilepos.Object.Department;

import java.util.ArrayList;

/**
 * Holds the product departments (divisions) in the table "Department". The id is the division
 * code that ProductDb's offline search filters on.
 */
public class DepartmentDb
{
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_TIMESTAMP = "timeStamp";

	public static final String TABLE = "Department";
	private static final String LOG_TAG = "DepartmentDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	/**
	 * id is the primary key, so with INSERT OR REPLACE a repeated id overwrites the earlier row
	 * instead of failing.
	 */
	private static final String DATABASE_CREATE =
		"CREATE TABLE " + TABLE + " (" + KEY_ID + " TEXT PRIMARY KEY, " + KEY_NAME + " TEXT, "
		+ KEY_TIMESTAMP + " TEXT)";

	public DepartmentDb(Context ctx) {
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

	public DepartmentDb open() throws SQLException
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
		// Always returns false; the deleted-row count only goes to the log.
		return false;
	}

	/** The departments the table holds, as loaded. */
	public ArrayList<Department> getDepartmentList()
	{
		ArrayList<Department> items = new ArrayList<Department>();
		// No selection or ordering, so every row comes back in SQLite's own order; timeStamp is
		// not read.
		Cursor cursor = mDb.query(TABLE, new String[] { KEY_ID, KEY_NAME }, null, null, null, null, null);
		try
		{
			while (cursor.moveToNext())
			{
				Department d = new Department();
				d.setId(cursor.getString(0));
				d.setName(cursor.getString(1));
				items.add(d);
			}
		}
		finally
		{
			cursor.close();
		}
		return items;
	}

	/**
	 * Streams the SyncDepartments reply. Returns "true" once the closing brace is read, "login"
	 * when success is false and "" on any other failure. The JSON it reads:
	 * <pre>
	 * { "success": true,                 // first; true empties the table, false stops ("login")
	 *   "departmentList": [ {"id":"10","name":"Hardware"}, … ] }   // Department rows
	 * </pre>
	 * id and name must be non-null strings; other keys are skipped.
	 */
	public String loadBulkData(final JsonReader reader)
	{
		String rtnString = "";
		int insCount = 0;
		final Gson gson = new Gson();
		SQLiteStatement insert = mDb.compileStatement("INSERT OR REPLACE into " + TABLE
			+ "(" + KEY_ID + ", " + KEY_NAME + ", " + KEY_TIMESTAMP + ") VALUES (?,?,?)");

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
					// The table is emptied only if success comes before departmentList; if the
					// list comes first, old rows stay and matching ids are replaced.
					if (reader.nextBoolean())
					{
						deleteAllItems();
					}
					else
					{
						rtnString = "login";
						// Leaves the loop before endObject, so the method returns "login" rather
						// than "true".
						break;
					}
				}
				else if (name.equals("departmentList"))
				{
					S2kUtility.startWriteSyncHistoryService(TABLE, "Start", insCount, false, mCtx);
					reader.beginArray();
					// One transaction for the whole array: if any row throws, nothing from the
					// array is kept, but the earlier delete ran outside it, so the table stays
					// empty.
					mDb.beginTransaction();
					try
					{
						while (reader.hasNext())
						{
							insCount++;
							Department s = gson.fromJson(reader, Department.class);
							// bindString rejects null, so a missing id or name throws into the
							// catch and the method returns "".
							insert.bindString(1, s.getId());
							insert.bindString(2, s.getName());
							insert.bindString(3, S2kUtility.getCurrentTime());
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
			// Reached only after the whole object is read; any exception skips it and leaves "".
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
