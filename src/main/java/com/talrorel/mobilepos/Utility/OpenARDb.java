package com.talrorel.mobilepos.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;

/**
 * Holds the open receivables (unpaid invoices) of accounts in the table "OpenAR", loaded from the
 * SyncOpenAR reply:
 * <pre>
 * { "success": true,
 *   "openARList": [ { "company": "01", "customer": "1001", "shipto": "", "invoiceNo": "123456",
 *                     "openAmount": 125.50, ...any other fields }, ... ] }
 * </pre>
 * company, customer, shipto, invoiceNo and openAmount have their own columns; each whole row is
 * kept as JSON text in rowData.
 */
public class OpenARDb
{
	public static final String KEY_ROWID = "_id";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_SHIPTO = "shipto";
	public static final String KEY_INVOICENO = "invoiceNo";
	public static final String KEY_OPENAMOUNT = "openAmount";
	public static final String KEY_TIMESTAMP = "timeStamp";
	public static final String KEY_ROWDATA = "rowData";

	public static final String DATABASE_TABLE = "OpenAR";
	private static final String LOG_TAG = "OpenARDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private DecimalFormat df;
	private MyPreferences myPre;

	private static final String DATABASE_CREATE =
		"CREATE TABLE " + DATABASE_TABLE + " ("
		+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ KEY_COMPANY + " TEXT DEFAULT '', " + KEY_CUSTOMER + " TEXT DEFAULT '', "
		+ KEY_SHIPTO + " TEXT DEFAULT '', " + KEY_INVOICENO + " TEXT DEFAULT '', "
		+ KEY_OPENAMOUNT + " REAL DEFAULT 0, " + KEY_TIMESTAMP + " TEXT DEFAULT '', "
		+ KEY_ROWDATA + " TEXT)";

	public OpenARDb(Context ctx)
	{
		mCtx = ctx;
		myPre = new MyPreferences(mCtx);
		df = new DecimalFormat("0.00");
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
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		onCreate(db);
	}

	public OpenARDb open() throws SQLException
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
	 * Deletes the open receivables of one customer, every ship-to.
	 */
	public void deleteExistData(String company, String customer)
	{
		int rtn = mDb.delete(DATABASE_TABLE, KEY_COMPANY + "=? AND " + KEY_CUSTOMER + "=?",
			new String[] { company, customer });
		Log.v(LOG_TAG, "deleted open AR " + rtn);
	}

	/**
	 * Stores the rows of openARList, all or none. A reply without success true stores nothing.
	 */
	public void loadBulkData(JSONObject json)
	{
		if (!json.optBoolean("success"))
			return;
		mDb.beginTransaction();
		try
		{
			JSONArray list = json.optJSONArray("openARList");
			for (int i = 0; list != null && i < list.length(); i++)
			{
				JSONObject row = list.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put(KEY_COMPANY, row.optString(KEY_COMPANY));
				values.put(KEY_CUSTOMER, row.optString(KEY_CUSTOMER));
				values.put(KEY_SHIPTO, row.optString(KEY_SHIPTO));
				values.put(KEY_INVOICENO, row.optString(KEY_INVOICENO));
				values.put(KEY_OPENAMOUNT, row.optDouble(KEY_OPENAMOUNT, 0.0));
				values.put(KEY_TIMESTAMP, S2kUtility.getCurrentTime());
				values.put(KEY_ROWDATA, row.toString());
				mDb.insertOrThrow(DATABASE_TABLE, null, values);
			}
			mDb.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.w(LOG_TAG, e);
		}
		finally
		{
			mDb.endTransaction();
		}
	}
}
