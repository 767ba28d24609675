package com.talrorel.mobilepos.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrorel.mobilepos.Object.Deposit;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds the payments taken on the device in the table "Deposit". Payments of the open cart carry
 * cartId "S2kShoppingCart" until the order is placed. voidStatus is "Y" for a voided payment and
 * "D" for a declined card, "" otherwise. A card payment keeps its card number until the
 * authorization approves it; cleanAcceptedCreditCardInfo then wipes it, so a card payment with a
 * number is one still waiting for authorization.
 */
public class DepositDb
{
	public static final String KEY_ROWID = "_id";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_SHIPTO = "shipto";
	public static final String KEY_CARTID = "cartId";
	public static final String KEY_REFNUMBER = "refNumber";
	public static final String KEY_PAYMENTTYPE = "paymentType";
	public static final String KEY_PAYMENTTYPEDISPLAY = "paymentTypeDisplay";
	public static final String KEY_DAILYSUMMARYDATE = "dailySummaryDate";
	public static final String KEY_CHECKNUMBER = "checkNumber";
	public static final String KEY_VOIDSTATUS = "voidStatus";
	public static final String KEY_LAST4DIGITS = "last4Digits";
	public static final String KEY_CARDTYPE = "cardType";
	public static final String KEY_CARDNUMBER = "cardNumber";
	public static final String KEY_EXPDATE = "expDate";
	public static final String KEY_CVV = "cvv";
	public static final String KEY_FOROPENAR = "forOpenAR";
	public static final String KEY_TENDERAMT = "tenderAmt";
	public static final String KEY_TIMESTAMP = "timeStamp";

	public static final String DATABASE_TABLE = "Deposit";
	public static final String SHOPPING_CART_ID = "S2kShoppingCart";
	private static final String LOG_TAG = "DepositDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private DecimalFormat df;
	private MyPreferences myPre;

	private static final String DATABASE_CREATE =
		"CREATE TABLE " + DATABASE_TABLE + " ("
		+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ KEY_COMPANY + " TEXT DEFAULT '', " + KEY_CUSTOMER + " TEXT DEFAULT '', "
		+ KEY_SHIPTO + " TEXT DEFAULT '', " + KEY_CARTID + " TEXT DEFAULT '', "
		+ KEY_REFNUMBER + " TEXT DEFAULT '', " + KEY_PAYMENTTYPE + " TEXT DEFAULT '', "
		+ KEY_PAYMENTTYPEDISPLAY + " TEXT DEFAULT '', " + KEY_DAILYSUMMARYDATE + " TEXT DEFAULT '', "
		+ KEY_CHECKNUMBER + " TEXT DEFAULT '', " + KEY_VOIDSTATUS + " TEXT DEFAULT '', "
		+ KEY_LAST4DIGITS + " TEXT DEFAULT '', " + KEY_CARDTYPE + " TEXT DEFAULT '', "
		+ KEY_CARDNUMBER + " TEXT DEFAULT '', " + KEY_EXPDATE + " TEXT DEFAULT '', "
		+ KEY_CVV + " TEXT DEFAULT '', " + KEY_FOROPENAR + " TEXT DEFAULT '', "
		+ KEY_TENDERAMT + " REAL DEFAULT 0, " + KEY_TIMESTAMP + " TEXT DEFAULT '')";

	private static final String WHERE_CART = KEY_COMPANY + "=? AND " + KEY_CUSTOMER + "=? AND "
		+ KEY_SHIPTO + "=? AND " + KEY_CARTID + "=?";

	// A card payment of the open cart, not voided or declined and not yet authorized.
	private static final String WHERE_OPEN_CARD = WHERE_CART + " AND " + KEY_CARDTYPE + "<>'' AND "
		+ KEY_CARDNUMBER + "<>'' AND " + KEY_VOIDSTATUS + " NOT IN ('Y','D')";

	public DepositDb(Context ctx)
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

	public DepositDb open() throws SQLException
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

	public void submitPayment(Deposit deposit)
	{
		ContentValues values = new ContentValues();
		values.put(KEY_COMPANY, deposit.getCompany());
		values.put(KEY_CUSTOMER, deposit.getCustomer());
		values.put(KEY_SHIPTO, deposit.getShipto());
		values.put(KEY_CARTID, deposit.getCartId());
		values.put(KEY_REFNUMBER, deposit.getRefNumber());
		values.put(KEY_PAYMENTTYPE, deposit.getPaymentType());
		values.put(KEY_PAYMENTTYPEDISPLAY, deposit.getPaymentTypeDisplay());
		values.put(KEY_DAILYSUMMARYDATE, deposit.getDailySummaryDate());
		values.put(KEY_CHECKNUMBER, deposit.getCheckNumber());
		values.put(KEY_VOIDSTATUS, deposit.getVoidStatus());
		values.put(KEY_LAST4DIGITS, deposit.getLast4Digits());
		values.put(KEY_CARDTYPE, deposit.getCardType());
		values.put(KEY_CARDNUMBER, deposit.getCardNumber());
		values.put(KEY_EXPDATE, deposit.getExpDate());
		values.put(KEY_CVV, deposit.getCvv());
		values.put(KEY_FOROPENAR, deposit.isForOpenAR() ? "Y" : "");
		values.put(KEY_TENDERAMT, deposit.getTenderAmt());
		values.put(KEY_TIMESTAMP, S2kUtility.getCurrentTime());
		long rowId = mDb.insertOrThrow(DATABASE_TABLE, null, values);
		deposit.setRowId(rowId);
	}

	/**
	 * Sum of the payments of the cart that are neither voided nor declined.
	 */
	public double getPaidAmount(String company, String customer, String shipto, String cartId)
	{
		double paid = 0.0;
		Cursor cursor = mDb.rawQuery("SELECT TOTAL(" + KEY_TENDERAMT + ") FROM " + DATABASE_TABLE + " WHERE "
			+ WHERE_CART + " AND " + KEY_VOIDSTATUS + " NOT IN ('Y','D')",
			new String[] { company, customer, shipto, cartId });
		try
		{
			if (cursor.moveToFirst())
				paid = cursor.getDouble(0);
		}
		finally
		{
			cursor.close();
		}
		return paid;
	}

	/**
	 * Every payment of the cart, voided and declined ones included, in the order taken.
	 */
	public ArrayList<Deposit> getDepositList(String company, String customer, String shipto, String cartId)
	{
		ArrayList<Deposit> items = new ArrayList<Deposit>();
		Cursor cursor = getDepositCursor(company, customer, shipto, cartId);
		try
		{
			while (cursor.moveToNext())
				items.add(getDepositFromCursor(cursor));
		}
		finally
		{
			cursor.close();
		}
		return items;
	}

	/**
	 * Every payment of the cart with all columns, _id included, for a cursor adapter. The caller
	 * owns the cursor.
	 */
	public Cursor getDepositCursor(String company, String customer, String shipto, String cartId)
	{
		return mDb.query(DATABASE_TABLE, null, WHERE_CART, new String[] { company, customer, shipto, cartId },
			null, null, KEY_ROWID);
	}

	/**
	 * The payment at the cursor's current row.
	 */
	public Deposit getDepositFromCursor(Cursor cursor)
	{
		Deposit d = new Deposit();
		d.setRowId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ROWID)));
		d.setCompany(text(cursor, KEY_COMPANY));
		d.setCustomer(text(cursor, KEY_CUSTOMER));
		d.setShipto(text(cursor, KEY_SHIPTO));
		d.setCartId(text(cursor, KEY_CARTID));
		d.setRefNumber(text(cursor, KEY_REFNUMBER));
		d.setPaymentType(text(cursor, KEY_PAYMENTTYPE));
		d.setPaymentTypeDisplay(text(cursor, KEY_PAYMENTTYPEDISPLAY));
		d.setDailySummaryDate(text(cursor, KEY_DAILYSUMMARYDATE));
		d.setCheckNumber(text(cursor, KEY_CHECKNUMBER));
		d.setVoidStatus(text(cursor, KEY_VOIDSTATUS));
		d.setLast4Digits(text(cursor, KEY_LAST4DIGITS));
		d.setCardType(text(cursor, KEY_CARDTYPE));
		d.setCardNumber(text(cursor, KEY_CARDNUMBER));
		d.setExpDate(text(cursor, KEY_EXPDATE));
		d.setCvv(text(cursor, KEY_CVV));
		d.setForOpenAR(text(cursor, KEY_FOROPENAR).equalsIgnoreCase("Y"));
		d.setTenderAmt(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_TENDERAMT)));
		return d;
	}

	/**
	 * The open cart's card payment still waiting for authorization, or null.
	 */
	public Deposit getNonDeclinedCreditCardPayment(String company, String customer, String shipto)
	{
		Deposit deposit = null;
		Cursor cursor = mDb.query(DATABASE_TABLE, null, WHERE_OPEN_CARD,
			new String[] { company, customer, shipto, SHOPPING_CART_ID }, null, null, KEY_ROWID + " DESC", "1");
		try
		{
			if (cursor.moveToFirst())
				deposit = getDepositFromCursor(cursor);
		}
		finally
		{
			cursor.close();
		}
		return deposit;
	}

	public boolean hasNonDeclinedCreditCardPayment(String company, String customer, String shipto)
	{
		return getNonDeclinedCreditCardPayment(company, customer, shipto) != null;
	}

	public void voidPayment(long rowId)
	{
		updateVoidStatus(rowId, "Y");
	}

	public void declinePayment(long rowId)
	{
		updateVoidStatus(rowId, "D");
	}

	private void updateVoidStatus(long rowId, String voidStatus)
	{
		ContentValues values = new ContentValues();
		values.put(KEY_VOIDSTATUS, voidStatus);
		mDb.update(DATABASE_TABLE, values, KEY_ROWID + "=?", new String[] { String.valueOf(rowId) });
	}

	/**
	 * After approval the card number, expiry date and CVV are wiped; the last four digits stay
	 * for display.
	 */
	public void cleanAcceptedCreditCardInfo(long rowId)
	{
		mDb.execSQL("UPDATE " + DATABASE_TABLE + " SET " + KEY_LAST4DIGITS + "=SUBSTR(" + KEY_CARDNUMBER + ",-4) WHERE "
			+ KEY_ROWID + "=? AND " + KEY_LAST4DIGITS + "=''", new Object[] { rowId });
		ContentValues values = new ContentValues();
		values.put(KEY_CARDNUMBER, "");
		values.put(KEY_EXPDATE, "");
		values.put(KEY_CVV, "");
		mDb.update(DATABASE_TABLE, values, KEY_ROWID + "=?", new String[] { String.valueOf(rowId) });
	}

	/**
	 * Moves the open cart's payments to the placed order's cartId.
	 */
	public void updateCart(String company, String customer, String shipto, String cartId)
	{
		ContentValues values = new ContentValues();
		values.put(KEY_CARTID, cartId);
		mDb.update(DATABASE_TABLE, values, WHERE_CART, new String[] { company, customer, shipto, SHOPPING_CART_ID });
	}

	/**
	 * Callers call length() and equalsIgnoreCase on these, so a NULL column reads as "".
	 */
	private static String text(Cursor cursor, String column)
	{
		String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
		return value == null ? "" : value;
	}
}
