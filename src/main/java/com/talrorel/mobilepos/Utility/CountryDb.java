package com.talrorel.mobilepos.Utility;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrorel.mobilepos.Object.CRMType;

/**
 * Holds the country codes of each company and their names, in the table "Country". The table
 * has no loader of its own: StateDb.loadBulkData fills it from the "countryList" list of the
 * GetMasterData reply.
 */
public class CountryDb
{
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CODE = "code";
	public static final String KEY_NAME = "name";

	public static final String TABLE = "Country";
	private static final String LOG_TAG = "CountryDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	private static final String DATABASE_CREATE =
		"CREATE TABLE " + TABLE + " (" + KEY_COMPANY + " TEXT, " + KEY_CODE + " TEXT, "
		+ KEY_NAME + " TEXT, PRIMARY KEY (" + KEY_COMPANY + ", " + KEY_CODE + "))";

	public CountryDb(Context ctx) {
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

	public CountryDb open() throws SQLException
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
	 * The name of a code for the company. Never null: an unknown code comes back as its own name,
	 * so the screen shows the code rather than nothing.
	 */
	public CRMType getCRMTypeFromCode(String company, String code)
	{
		return StateDb.getCRMTypeFromCode(mDb, TABLE, company, code);
	}
}
