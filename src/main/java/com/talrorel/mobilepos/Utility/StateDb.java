package com.talrorel.mobilepos.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobilepos.Object.CRMType;

import java.util.ArrayList;

/**
 * Holds the state codes of each company and their names, in the table "State". Its loader reads
 * the whole GetMasterData reply, which also carries the country and CRM code lists: it fills
 * CountryDb, CRMAddressTypeDb, CRMApplicationDb, CRMDepartmentDb and CRMJobTitleDb as well,
 * since those tables have no loader of their own.
 */
public class StateDb
{
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CODE = "code";
	public static final String KEY_NAME = "name";

	public static final String TABLE = "State";
	private static final String LOG_TAG = "StateDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	private static final String DATABASE_CREATE =
		"CREATE TABLE " + TABLE + " (" + KEY_COMPANY + " TEXT, " + KEY_CODE + " TEXT, "
		+ KEY_NAME + " TEXT, PRIMARY KEY (" + KEY_COMPANY + ", " + KEY_CODE + "))";

	/**
	 * The master-data list keys and the table each one fills. All six tables have the columns
	 * company, code and name.
	 */
	private static final String[][] MASTER_LISTS = {
		{ "stateList", TABLE },
		{ "countryList", CountryDb.TABLE },
		{ "addressTypeList", CRMAddressTypeDb.TABLE },
		{ "applicationList", CRMApplicationDb.TABLE },
		{ "departmentList", CRMDepartmentDb.TABLE },
		{ "jobTitleList", CRMJobTitleDb.TABLE }
	};

	public StateDb(Context ctx) {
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

	public StateDb open() throws SQLException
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

	/**
	 * Empties the state table and the five other master-data tables.
	 */
	public boolean deleteAllItems()
	{
		for (String[] list : MASTER_LISTS)
		{
			int rtn = mDb.delete(list[1], null, null);
			Log.v(LOG_TAG, "delete table " + list[1] + " " + rtn);
		}
		return false;
	}

	/**
	 * Streams the GetMasterData reply. Returns "true" once the closing brace is read, "login"
	 * when success is false and "" on any other failure. The JSON it reads:
	 * <pre>
	 * { "success": true,                 // first; true empties all six tables, false stops ("login")
	 *   "stateList":       [ {"company":"01","code":"TX","name":"Texas"}, … ],   // → State
	 *   "countryList":     [ {"company":"01","code":"US","name":"United States"}, … ], // → Country
	 *   "addressTypeList": [ {"company","code","name"}, … ],   // → CRMAddressType
	 *   "applicationList": [ {"company","code","name"}, … ],   // → CRMApplication
	 *   "departmentList":  [ {"company","code","name"}, … ],   // → CRMDepartment (contact departments)
	 *   "jobTitleList":    [ {"company","code","name"}, … ] }  // → CRMJobTitle
	 * </pre>
	 * Each row is a CRMType; every field must be a non-null string. The lists may come in any
	 * order after success, any may be missing, and other keys are skipped.
	 */
	public String loadBulkData(final JsonReader reader)
	{
		String rtnString = "";
		String table = TABLE;
		int insCount = 0;
		final Gson gson = new Gson();

		try
		{
			String name = "";
			Log.v(LOG_TAG, "Start");
			reader.beginObject();
			while (reader.hasNext())
			{
				name = reader.nextName();
				String listTable = null;
				for (String[] list : MASTER_LISTS)
				{
					if (list[0].equals(name))
						listTable = list[1];
				}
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
				else if (listTable != null)
				{
					table = listTable;
					insCount = 0;
					SQLiteStatement insert = mDb.compileStatement("INSERT OR REPLACE into " + table
						+ "(" + KEY_COMPANY + ", " + KEY_CODE + ", " + KEY_NAME + ") VALUES (?,?,?)");
					S2kUtility.startWriteSyncHistoryService(table, "Start", insCount, false, mCtx);
					reader.beginArray();
					mDb.beginTransaction();
					try
					{
						while (reader.hasNext())
						{
							insCount++;
							CRMType s = gson.fromJson(reader, CRMType.class);
							insert.bindString(1, s.getCompany());
							insert.bindString(2, s.getCode());
							insert.bindString(3, s.getName());
							insert.executeInsert();
						}
						mDb.setTransactionSuccessful();
					}
					finally
					{
						mDb.endTransaction();
						insert.close();
					}
					reader.endArray();
					S2kUtility.startWriteSyncHistoryService(table, "End", insCount, false, mCtx);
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
			S2kUtility.startWriteSyncHistoryService(table, "Error", insCount, false, mCtx);
		}

		return rtnString;
	}

	/**
	 * The codes of one of the six master-data tables (table: e.g. CountryDb.TABLE) for the
	 * company, sorted by name.
	 */
	public ArrayList<CRMType> getCRMTypeList(String table, String company)
	{
		ArrayList<CRMType> list = new ArrayList<CRMType>();
		Cursor cursor = mDb.rawQuery("SELECT " + KEY_CODE + ", " + KEY_NAME + " FROM " + table
			+ " WHERE " + KEY_COMPANY + "=? ORDER BY " + KEY_NAME, new String[] { company });
		try
		{
			while (cursor.moveToNext())
			{
				CRMType crmType = new CRMType();
				crmType.setCompany(company);
				crmType.setCode(cursor.getString(0));
				crmType.setName(cursor.getString(1));
				list.add(crmType);
			}
		}
		finally
		{
			cursor.close();
		}
		return list;
	}

	/**
	 * The name of a state code for the company. Never null: an unknown code comes back as its
	 * own name, so the screen shows the code rather than nothing.
	 */
	public CRMType getCRMTypeFromCode(String company, String code)
	{
		return getCRMTypeFromCode(mDb, TABLE, company, code);
	}

	/**
	 * The lookup shared by the six master-data tables, which all have company, code and name.
	 */
	static CRMType getCRMTypeFromCode(SQLiteDatabase db, String table, String company, String code)
	{
		CRMType crmType = new CRMType();
		crmType.setCompany(company);
		crmType.setCode(code);
		crmType.setName(code);

		Cursor cursor = db.rawQuery("SELECT " + KEY_NAME + " FROM " + table + " WHERE "
			+ KEY_COMPANY + "=? AND " + KEY_CODE + "=?", new String[] { company, code });
		try
		{
			if (cursor.moveToFirst())
				crmType.setName(cursor.getString(0));
		}
		finally
		{
			cursor.close();
		}
		return crmType;
	}
}
