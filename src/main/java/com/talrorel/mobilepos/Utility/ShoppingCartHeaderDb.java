/*
 * Keeps one editable order header per company, customer, ship-to and user, and nothing here works
 * until open() has set mDb. Reads go through getHeader, which copies every column of the matching
 * row into a new ShoppingCartHeader. Writes take two forms. submitShoppingCartHeader replaces the
 * whole row from toValues. The update methods build a small ContentValues and pass it to
 * updateColumns, which stamps the time and falls back to inserting the header first when no row
 * exists yet. Every write sets timeStamp to the current time.
 */
package com.talrorel.mobilepos.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.ShoppingCartHeader;

import java.text.DecimalFormat;

/**
 * Holds the header of the open cart of each account and user in the table "ShoppingCartHeader",
 * one row per company, customer, ship-to and user id. The update methods change only their own
 * columns of the stored row, so a header object read earlier cannot undo a later change (such as
 * the reference id the server gave in between). When no header is stored yet they store the one
 * passed in first, or, for an empty one, a header made from the current account.
 */
public class ShoppingCartHeaderDb
{
	/**
	 * Column names; the first four together form the primary key, and every lookup and update
	 * binds them in that order.
	 */
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_SHIPTO = "shipto";
	public static final String KEY_USERID = "userId";
	public static final String KEY_SHIPTONAME = "shiptoName";
	public static final String KEY_SHIPTOADDR1 = "shiptoAddress1";
	public static final String KEY_SHIPTOADDR2 = "shiptoAddress2";
	public static final String KEY_SHIPTOADDR3 = "shiptoAddress3";
	public static final String KEY_SHIPTOCITY = "shiptoCity";
	public static final String KEY_SHIPTOSTATE = "shiptoState";
	public static final String KEY_SHIPTOZIP = "shiptoZip";
	public static final String KEY_SHIPTOPHONE = "shiptoPhone";
	public static final String KEY_S2KREFID = "s2kReferenceId";
	public static final String KEY_STATUS = "status";
	public static final String KEY_SHIPVIA = "shipVia";
	public static final String KEY_PONUMBER = "poNumber";
	public static final String KEY_CONTACTEMAIL = "contactEmail";
	public static final String KEY_SPECIALNOTE = "specialNote";
	public static final String KEY_COMMENT = "comment";
	public static final String KEY_COMMENT2 = "comment2";
	public static final String KEY_COMMENT3 = "comment3";
	public static final String KEY_REQSHIPDATE = "requestedShipDate";
	public static final String KEY_TERMS = "terms";
	public static final String KEY_LOC = "location";
	public static final String KEY_FREIGHTAMT = "freightAmt";
	public static final String KEY_HANDLINGAMT = "handlingAmt";
	public static final String KEY_DISCOUNTPCT = "discountPct";
	public static final String KEY_TOTALLINES = "totalLines";
	public static final String KEY_TIMESTAMP = "timeStamp";

	public static final String DATABASE_TABLE = "ShoppingCartHeader";
	private static final String LOG_TAG = "ShoppingCartHeaderDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private DecimalFormat df;
	private MyPreferences myPre;

	/**
	 * Freight and handling are kept as TEXT, the discount as REAL and the line count as INTEGER.
	 * The four-column primary key is what lets CONFLICT_REPLACE in submitShoppingCartHeader
	 * overwrite rather than add a second row.
	 */
	private static final String DATABASE_CREATE =
		"CREATE TABLE " + DATABASE_TABLE + " ("
		+ KEY_COMPANY + " TEXT, " + KEY_CUSTOMER + " TEXT, " + KEY_SHIPTO + " TEXT, "
		+ KEY_USERID + " TEXT, " + KEY_SHIPTONAME + " TEXT, " + KEY_SHIPTOADDR1 + " TEXT, "
		+ KEY_SHIPTOADDR2 + " TEXT, " + KEY_SHIPTOADDR3 + " TEXT, " + KEY_SHIPTOCITY + " TEXT, "
		+ KEY_SHIPTOSTATE + " TEXT, " + KEY_SHIPTOZIP + " TEXT, " + KEY_SHIPTOPHONE + " TEXT, "
		+ KEY_S2KREFID + " TEXT, " + KEY_STATUS + " TEXT, " + KEY_SHIPVIA + " TEXT, "
		+ KEY_PONUMBER + " TEXT, " + KEY_CONTACTEMAIL + " TEXT, " + KEY_SPECIALNOTE + " TEXT, "
		+ KEY_COMMENT + " TEXT, " + KEY_COMMENT2 + " TEXT, " + KEY_COMMENT3 + " TEXT, "
		+ KEY_REQSHIPDATE + " TEXT, " + KEY_TERMS + " TEXT, " + KEY_LOC + " TEXT, "
		+ KEY_FREIGHTAMT + " TEXT, " + KEY_HANDLINGAMT + " TEXT, " + KEY_DISCOUNTPCT + " REAL, "
		+ KEY_TOTALLINES + " INTEGER, " + KEY_TIMESTAMP + " TEXT, "
		+ "PRIMARY KEY (" + KEY_COMPANY + ", " + KEY_CUSTOMER + ", " + KEY_SHIPTO + ", " + KEY_USERID + "))";

	/**
	 * The key arrays built below must list company, customer, ship-to and user id in this order,
	 * matching the four placeholders.
	 */
	private static final String WHERE_KEY = KEY_COMPANY + "=? AND " + KEY_CUSTOMER + "=? AND "
		+ KEY_SHIPTO + "=? AND " + KEY_USERID + "=?";

	/**
	 * Does not touch the database; open() must run before any read or write, since mDb is assigned
	 * only there.
	 */
	public ShoppingCartHeaderDb(Context ctx)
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

	/**
	 * Any version change drops the table, so every stored cart header is lost and the table starts
	 * empty.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
			+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		onCreate(db);
	}

	/**
	 * Each call makes a new helper and writable database; returning this allows new
	 * ShoppingCartHeaderDb(ctx).open().
	 */
	public ShoppingCartHeaderDb open() throws SQLException
	{
		Log.v(LOG_TAG, "open");
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Does nothing if open() never ran; after closing, open() is needed again before further use.
	 */
	public void close()
	{
		if (mDbHelper != null)
			mDbHelper.close();
	}

	/**
	 * The stored header, or an empty header (company "") when none is stored. Never null.
	 */
	public ShoppingCartHeader getShoppingCartHeader(String company, String customer, String shipto, String userId)
	{
		ShoppingCartHeader header = new ShoppingCartHeader();
		Cursor cursor = mDb.query(DATABASE_TABLE, null, WHERE_KEY,
			new String[] { company, customer, shipto, userId }, null, null, null);
		try
		{
			// The primary key allows at most one matching row, so only the first is read; with
			// none, the default header made above is returned.
			if (cursor.moveToFirst())
				header = getHeader(cursor);
		}
		finally
		{
			// Closed in finally so an exception while copying columns still releases the cursor.
			cursor.close();
		}
		return header;
	}

	/**
	 * Stores the header, replacing the one with the same company, customer, ship-to and user.
	 */
	public void submitShoppingCartHeader(ShoppingCartHeader header)
	{
		// On a key clash the old row is removed and this one inserted, so every column comes from
		// header and timeStamp becomes now.
		mDb.insertWithOnConflict(DATABASE_TABLE, null, toValues(header), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteExistOpenShoppingCart(String company, String customer, String shipto, String userId)
	{
		// The count is 0 or 1, given the four-column primary key.
		int rtn = mDb.delete(DATABASE_TABLE, WHERE_KEY, new String[] { company, customer, shipto, userId });
		Log.v(LOG_TAG, "deleted open cart headers " + rtn);
	}

	/**
	 * Stores the reference id and status the server gave the current user's cart of that account
	 * (SyncOrderHeader). The server's header is stored when the device has none.
	 */
	public void updateS2kReferenceId(ShoppingCartHeader fromServer)
	{
		ContentValues values = new ContentValues();
		values.put(KEY_S2KREFID, fromServer.getS2kReferenceId());
		values.put(KEY_STATUS, fromServer.getStatus());
		// The user id comes from preferences, not from fromServer, so the row changed is the
		// current user's cart for that account.
		String[] key = new String[] { fromServer.getCompany(), fromServer.getCustomer(), fromServer.getShipto(),
			myPre.getUserId() };
		// update returns the number of rows changed; 0 means no header is stored for this key.
		if (mDb.update(DATABASE_TABLE, values, WHERE_KEY, key) == 0)
		{
			// This sets the user id on the caller's object as well, before the whole header is
			// stored.
			fromServer.setUserId(myPre.getUserId());
			submitShoppingCartHeader(fromServer);
		}
	}

	/**
	 * After an order is placed: the cart starts over without PO, e-mail, notes, ship date, ship
	 * via, charges, status and server reference id, and with the account's own discount (an
	 * override is for one order; order review resets the account's the same way).
	 */
	public void resetShoppingCartHeader(ShoppingCartHeader header)
	{
		ContentValues values = new ContentValues();
		values.put(KEY_PONUMBER, "");
		values.put(KEY_CONTACTEMAIL, "");
		values.put(KEY_SPECIALNOTE, "");
		values.put(KEY_COMMENT, "");
		values.put(KEY_COMMENT2, "");
		values.put(KEY_COMMENT3, "");
		values.put(KEY_REQSHIPDATE, "");
		values.put(KEY_SHIPVIA, "");
		values.put(KEY_FREIGHTAMT, "");
		values.put(KEY_HANDLINGAMT, "");
		values.put(KEY_STATUS, "");
		values.put(KEY_S2KREFID, "");
		// With no account in preferences, the discount column keeps its current value while the
		// other fields are still cleared.
		Account account = myPre.getAccount();
		if (account != null)
			values.put(KEY_DISCOUNTPCT, account.getOrginOrdDiscount());
		updateColumns(header, values);
	}

	/**
	 * Changes only the discount and the time stamp, leaving every other column of the stored row
	 * as it is.
	 */
	public void updateDiscountPct(double discountPct, ShoppingCartHeader header)
	{
		ContentValues values = new ContentValues();
		values.put(KEY_DISCOUNTPCT, discountPct);
		updateColumns(header, values);
	}

	/**
	 * Saves the order review form: PO, e-mail, requested ship date (yyyyMMdd or ""), special
	 * note and the three comments.
	 */
	public void updatePoNumberAndEmail(String poNumber, String email, String requestedShipDate, String specialNote,
		String comment1, String comment2, String comment3, ShoppingCartHeader header)
	{
		ContentValues values = new ContentValues();
		values.put(KEY_PONUMBER, poNumber);
		values.put(KEY_CONTACTEMAIL, email);
		values.put(KEY_REQSHIPDATE, requestedShipDate);
		values.put(KEY_SPECIALNOTE, specialNote);
		values.put(KEY_COMMENT, comment1);
		values.put(KEY_COMMENT2, comment2);
		values.put(KEY_COMMENT3, comment3);
		updateColumns(header, values);
	}

	/**
	 * Saves the chosen ship via and its freight and handling charges (as text).
	 */
	public void updateShipViaInfo(String shipVia, String freight, String handling, ShoppingCartHeader header)
	{
		ContentValues values = new ContentValues();
		values.put(KEY_SHIPVIA, shipVia);
		values.put(KEY_FREIGHTAMT, freight);
		values.put(KEY_HANDLINGAMT, handling);
		updateColumns(header, values);
	}

	/**
	 * Applies values to the stored row for header's key. A company that is blank after trimming
	 * means the caller has no stored header, so the key and any row to insert come from a header
	 * built from the current account; with no account nothing is written at all.
	 */
	private void updateColumns(ShoppingCartHeader header, ContentValues values)
	{
		if (header.getCompany().trim().isEmpty())
		{
			Account account = myPre.getAccount();
			if (account == null)
				return;
			header = S2kUtility.prepareShoppingCartHeader(account, myPre);
		}
		String[] key = new String[] { header.getCompany(), header.getCustomer(), header.getShipto(), header.getUserId() };
		// This adds the time stamp to the caller's ContentValues object itself.
		values.put(KEY_TIMESTAMP, S2kUtility.getCurrentTime());
		// When no row matched, the whole header is stored first and the same values applied again,
		// so the requested columns win over header's copies. For example, updateShipViaInfo("UPS",
		// "12.50", "0.00", header) with nothing stored inserts header with its own ship via, then
		// sets it to UPS.
		if (mDb.update(DATABASE_TABLE, values, WHERE_KEY, key) == 0)
		{
			submitShoppingCartHeader(header);
			mDb.update(DATABASE_TABLE, values, WHERE_KEY, key);
		}
	}

	/**
	 * Maps all 29 columns. The time stamp is never taken from h; it is always the current time.
	 */
	private ContentValues toValues(ShoppingCartHeader h)
	{
		ContentValues values = new ContentValues();
		values.put(KEY_COMPANY, h.getCompany());
		values.put(KEY_CUSTOMER, h.getCustomer());
		values.put(KEY_SHIPTO, h.getShipto());
		values.put(KEY_USERID, h.getUserId());
		values.put(KEY_SHIPTONAME, h.getShiptoName());
		values.put(KEY_SHIPTOADDR1, h.getShiptoAddress1());
		values.put(KEY_SHIPTOADDR2, h.getShiptoAddress2());
		values.put(KEY_SHIPTOADDR3, h.getShiptoAddress3());
		values.put(KEY_SHIPTOCITY, h.getShiptoCity());
		values.put(KEY_SHIPTOSTATE, h.getShiptoState());
		values.put(KEY_SHIPTOZIP, h.getShiptoZip());
		values.put(KEY_SHIPTOPHONE, h.getShiptoPhone());
		values.put(KEY_S2KREFID, h.getS2kReferenceId());
		values.put(KEY_STATUS, h.getStatus());
		values.put(KEY_SHIPVIA, h.getShipVia());
		values.put(KEY_PONUMBER, h.getPoNumber());
		values.put(KEY_CONTACTEMAIL, h.getContactEmail());
		values.put(KEY_SPECIALNOTE, h.getSpecialNote());
		values.put(KEY_COMMENT, h.getComment());
		values.put(KEY_COMMENT2, h.getComment2());
		values.put(KEY_COMMENT3, h.getComment3());
		values.put(KEY_REQSHIPDATE, h.getRequestedShipDate());
		values.put(KEY_TERMS, h.getTerms());
		values.put(KEY_LOC, h.getLocation());
		values.put(KEY_FREIGHTAMT, h.getFreightAmt());
		values.put(KEY_HANDLINGAMT, h.getHandlingAmt());
		values.put(KEY_DISCOUNTPCT, h.getDiscountPct());
		values.put(KEY_TOTALLINES, h.getTotalLines());
		values.put(KEY_TIMESTAMP, S2kUtility.getCurrentTime());
		return values;
	}

	/**
	 * Columns are looked up by name, so their order in the table does not matter. The time stamp
	 * column is not copied into the header.
	 */
	private ShoppingCartHeader getHeader(Cursor cursor)
	{
		ShoppingCartHeader h = new ShoppingCartHeader();
		h.setCompany(text(cursor, KEY_COMPANY));
		h.setCustomer(text(cursor, KEY_CUSTOMER));
		h.setShipto(text(cursor, KEY_SHIPTO));
		h.setUserId(text(cursor, KEY_USERID));
		h.setShiptoName(text(cursor, KEY_SHIPTONAME));
		h.setShiptoAddress1(text(cursor, KEY_SHIPTOADDR1));
		h.setShiptoAddress2(text(cursor, KEY_SHIPTOADDR2));
		h.setShiptoAddress3(text(cursor, KEY_SHIPTOADDR3));
		h.setShiptoCity(text(cursor, KEY_SHIPTOCITY));
		h.setShiptoState(text(cursor, KEY_SHIPTOSTATE));
		h.setShiptoZip(text(cursor, KEY_SHIPTOZIP));
		h.setShiptoPhone(text(cursor, KEY_SHIPTOPHONE));
		h.setS2kReferenceId(text(cursor, KEY_S2KREFID));
		h.setStatus(text(cursor, KEY_STATUS));
		h.setShipVia(text(cursor, KEY_SHIPVIA));
		h.setPoNumber(text(cursor, KEY_PONUMBER));
		h.setContactEmail(text(cursor, KEY_CONTACTEMAIL));
		h.setSpecialNote(text(cursor, KEY_SPECIALNOTE));
		h.setComment(text(cursor, KEY_COMMENT));
		h.setComment2(text(cursor, KEY_COMMENT2));
		h.setComment3(text(cursor, KEY_COMMENT3));
		h.setRequestedShipDate(text(cursor, KEY_REQSHIPDATE));
		h.setTerms(text(cursor, KEY_TERMS));
		h.setLocation(text(cursor, KEY_LOC));
		h.setFreightAmt(text(cursor, KEY_FREIGHTAMT));
		h.setHandlingAmt(text(cursor, KEY_HANDLINGAMT));
		// The two numeric columns are read directly, without the "" substitution that text
		// applies.
		h.setDiscountPct(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_DISCOUNTPCT)));
		h.setTotalLines(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TOTALLINES)));
		return h;
	}

	/**
	 * Callers trim and compare the header's strings, so a NULL column reads as "".
	 */
	private static String text(Cursor cursor, String column)
	{
		// getColumnIndexOrThrow throws IllegalArgumentException if the column is not in the
		// cursor.
		String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
		return value == null ? "" : value;
	}
}
