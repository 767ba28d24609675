/*
 * InvalidItemDb keeps per-account lists of rejected order lines. addInvalidItem writes an
 * OrderDetail as JSON next to its company, customer and ship-to. getInValidItemList reads back the
 * rows matching those three values and decodes them. deleteInvalidItems removes the same rows.
 * open() must run before any of these, since it is the only place mDb is set, and close() hands
 * this object's use of the connection back to MyDatabaseHelper.
 */
package com.talrorel.mobilepos.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.talrorel.mobilepos.Object.OrderDetail;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the cart lines that online pricing rejected (they leave the cart for this table) in the
 * table "InvalidItem". The whole OrderDetail, with its error, is kept as JSON in detailData.
 */
public class InvalidItemDb
{
	public static final String KEY_ROWID = "_id";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_SHIPTO = "shipto";
	public static final String KEY_DOCID = "docid";
	public static final String KEY_ITEMNO = "itemNumber";
	public static final String KEY_TIMESTAMP = "timeStamp";
	public static final String KEY_DETAIL = "detailData";

	public static final String DATABASE_TABLE = "InvalidItem";
	private static final String LOG_TAG = "InvalidItemDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private DecimalFormat df;
	private MyPreferences myPre;
	private final Gson gson = new Gson();

	/**
	 * Only detailData must be present. The key columns default to '' and exist so the reads and
	 * deletes can filter without parsing the JSON.
	 */
	private static final String DATABASE_CREATE =
		"CREATE TABLE " + DATABASE_TABLE + " ("
		+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ KEY_COMPANY + " TEXT DEFAULT '', " + KEY_CUSTOMER + " TEXT DEFAULT '', "
		+ KEY_SHIPTO + " TEXT DEFAULT '', " + KEY_DOCID + " TEXT DEFAULT '', "
		+ KEY_ITEMNO + " TEXT DEFAULT '', " + KEY_TIMESTAMP + " TEXT DEFAULT '', "
		+ KEY_DETAIL + " TEXT NOT NULL)";

	public InvalidItemDb(Context ctx)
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
		// An upgrade drops the table and recreates it, so every stored rejected line is lost.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		onCreate(db);
	}

	public InvalidItemDb open() throws SQLException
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

	public void addInvalidItem(OrderDetail od)
	{
		ContentValues values = new ContentValues();
		values.put(KEY_COMPANY, od.getCompany());
		values.put(KEY_CUSTOMER, od.getCustomer());
		values.put(KEY_SHIPTO, od.getShipto());
		values.put(KEY_DOCID, od.getDocid());
		values.put(KEY_ITEMNO, od.getItemNumber());
		values.put(KEY_TIMESTAMP, S2kUtility.getCurrentTime());
		values.put(KEY_DETAIL, gson.toJson(od));
		// insertOrThrow throws SQLException when the row can't be written, instead of returning -1
		// the way insert does, so the caller sees the failure.
		mDb.insertOrThrow(DATABASE_TABLE, null, values);
	}

	/**
	 * The account's rejected lines, in the order they were rejected.
	 */
	public List<OrderDetail> getInValidItemList(String company, String customer, String shipto)
	{
		List<OrderDetail> items = new ArrayList<OrderDetail>();
		// AUTOINCREMENT ids only grow, so ordering by _id gives insertion order. For example, rows
		// 3, 7 and 9 come back as 3, 7, 9.
		Cursor cursor = mDb.query(DATABASE_TABLE, new String[] { KEY_DETAIL },
			KEY_COMPANY + "=? AND " + KEY_CUSTOMER + "=? AND " + KEY_SHIPTO + "=?",
			new String[] { company, customer, shipto }, null, null, KEY_ROWID);
		try
		{
			// Only column 0, detailData, is read. The whole OrderDetail, including its error,
			// comes from the JSON, not from the key columns.
			while (cursor.moveToNext())
				items.add(gson.fromJson(cursor.getString(0), OrderDetail.class));
		}
		finally
		{
			// The finally block closes the cursor even if Gson throws on a malformed row.
			cursor.close();
		}
		return items;
	}

	/**
	 * Forgets the account's rejected lines once they were shown.
	 */
	public void deleteInvalidItems(String company, String customer, String shipto)
	{
		// The where clause matches getInValidItemList's, so exactly the rows it returned are
		// removed. An account with no rows deletes nothing.
		mDb.delete(DATABASE_TABLE, KEY_COMPANY + "=? AND " + KEY_CUSTOMER + "=? AND " + KEY_SHIPTO + "=?",
			new String[] { company, customer, shipto });
	}
}
