package com.talrorel.mobilepos.Utility;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.DecimalFormat;

/**
 * Holds the invoices picked for an AR payment that is being taken, in the table "OpenARTemp":
 * currentAmt is what the invoice still owes (from OpenARDb), payAmt what this payment puts on it.
 */
public class OpenARTempDb
{
	public static final String KEY_ROWID = "_id";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_SHIPTO = "shipto";
	public static final String KEY_INVOICENO = "invoiceNo";
	public static final String KEY_CURRENTAMT = "currentAmt";
	public static final String KEY_PAYAMT = "payAmt";
	public static final String KEY_TIMESTAMP = "timeStamp";

	public static final String DATABASE_TABLE = "OpenARTemp";
	private static final String LOG_TAG = "OpenARTempDb";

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
		+ KEY_CURRENTAMT + " REAL DEFAULT 0, " + KEY_PAYAMT + " REAL DEFAULT 0, "
		+ KEY_TIMESTAMP + " TEXT DEFAULT '')";

	public OpenARTempDb(Context ctx)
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

	public OpenARTempDb open() throws SQLException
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
	 * After OpenARDb was refreshed: each picked invoice of the customer takes the open amount the
	 * server now reports (0 when the invoice is no longer open), and a payment amount above it is
	 * cut down to it.
	 */
	public void updateCurrentAmt(String company, String customer)
	{
		String[] args = new String[] { company, customer };
		String where = " WHERE " + KEY_COMPANY + "=? AND " + KEY_CUSTOMER + "=?";
		mDb.beginTransaction();
		try
		{
			mDb.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_CURRENTAMT + "=IFNULL((SELECT "
				+ OpenARDb.KEY_OPENAMOUNT + " FROM " + OpenARDb.DATABASE_TABLE + " o WHERE o."
				+ OpenARDb.KEY_COMPANY + "=" + DATABASE_TABLE + "." + KEY_COMPANY + " AND o."
				+ OpenARDb.KEY_CUSTOMER + "=" + DATABASE_TABLE + "." + KEY_CUSTOMER + " AND o."
				+ OpenARDb.KEY_INVOICENO + "=" + DATABASE_TABLE + "." + KEY_INVOICENO + " LIMIT 1), 0)"
				+ where, args);
			mDb.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_PAYAMT + "=" + KEY_CURRENTAMT
				+ where + " AND " + KEY_PAYAMT + ">" + KEY_CURRENTAMT, args);
			mDb.setTransactionSuccessful();
		}
		finally
		{
			mDb.endTransaction();
		}
	}
}
