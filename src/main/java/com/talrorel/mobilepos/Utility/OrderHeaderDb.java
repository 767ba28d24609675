package com.talrorel.mobilepos.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.talrorel.mobilepos.Object.Order;
import com.talrorel.mobilepos.Object.OrderHeader;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds the headers of orders and quotes placed on the device in the table "OrderHeader", one row
 * per cartId (the id that also tags the order's lines in OrderDetailDb and its payments in
 * DepositDb). The whole OrderHeader is kept as JSON in headerData. syncStatus is "N" until the
 * server acknowledged the order in its SyncOrders reply, then "Y"; the row stays as history.
 */
public class OrderHeaderDb
{
	public static final String KEY_ROWID = "_id";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_SHIPTO = "shipto";
	public static final String KEY_CARTID = "cartId";
	public static final String KEY_S2KORDERNO = "s2kOrderNo";
	public static final String KEY_ORDERTYPE = "orderType";
	public static final String KEY_SYNCSTATUS = "syncStatus";
	public static final String KEY_TIMESTAMP = "timeStamp";
	public static final String KEY_HEADER = "headerData";

	public static final String DATABASE_TABLE = "OrderHeader";
	private static final String LOG_TAG = "OrderHeaderDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private DecimalFormat df;
	private MyPreferences myPre;
	private final Gson gson = new Gson();

	private static final String DATABASE_CREATE =
		"CREATE TABLE " + DATABASE_TABLE + " ("
		+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ KEY_COMPANY + " TEXT DEFAULT '', " + KEY_CUSTOMER + " TEXT DEFAULT '', "
		+ KEY_SHIPTO + " TEXT DEFAULT '', " + KEY_CARTID + " TEXT NOT NULL UNIQUE, "
		+ KEY_S2KORDERNO + " TEXT DEFAULT '', " + KEY_ORDERTYPE + " TEXT DEFAULT '', "
		+ KEY_SYNCSTATUS + " TEXT NOT NULL DEFAULT 'N', " + KEY_TIMESTAMP + " TEXT DEFAULT '', "
		+ KEY_HEADER + " TEXT NOT NULL)";

	public OrderHeaderDb(Context ctx)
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

	public OrderHeaderDb open() throws SQLException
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
	 * Stores a placed order ("Q" for a quote, else "O") under cartId, waiting for SyncOrders.
	 */
	public void submitOrder(OrderHeader orderHeader, boolean isQuote, String cartId)
	{
		orderHeader.setCartId(cartId);
		orderHeader.setOrderType(isQuote ? "Q" : "O");
		ContentValues values = new ContentValues();
		values.put(KEY_COMPANY, orderHeader.getCompany());
		values.put(KEY_CUSTOMER, orderHeader.getCustomer());
		values.put(KEY_SHIPTO, orderHeader.getShipto());
		values.put(KEY_CARTID, cartId);
		values.put(KEY_S2KORDERNO, orderHeader.getS2kOrderNo());
		values.put(KEY_ORDERTYPE, orderHeader.getOrderType());
		values.put(KEY_SYNCSTATUS, "N");
		values.put(KEY_TIMESTAMP, S2kUtility.getCurrentTime());
		values.put(KEY_HEADER, gson.toJson(orderHeader));
		mDb.insertWithOnConflict(DATABASE_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * True when a placed order still waits for the server.
	 */
	public boolean dataExists()
	{
		Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM " + DATABASE_TABLE + " WHERE " + KEY_SYNCSTATUS + "='N'", null);
		try
		{
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * The orders waiting for the server, each with its lines (OrderDetailDb) and payments
	 * (DepositDb) of the same cartId.
	 */
	public ArrayList<Order> getOrders()
	{
		ArrayList<Order> orders = new ArrayList<Order>();
		ArrayList<OrderHeader> headers = new ArrayList<OrderHeader>();
		Cursor cursor = mDb.query(DATABASE_TABLE, new String[] { KEY_HEADER }, KEY_SYNCSTATUS + "='N'",
			null, null, null, KEY_ROWID);
		try
		{
			while (cursor.moveToNext())
				headers.add(gson.fromJson(cursor.getString(0), OrderHeader.class));
		}
		finally
		{
			cursor.close();
		}
		if (headers.isEmpty())
			return orders;

		OrderDetailDb orderDetailDb = new OrderDetailDb(mCtx);
		DepositDb depositDb = new DepositDb(mCtx);
		orderDetailDb.open();
		depositDb.open();
		try
		{
			for (OrderHeader header : headers)
			{
				Order order = new Order();
				order.setOrderHeader(header);
				order.setOrderDetailList(orderDetailDb.getOrderDetailsWithCartId(header.getCompany(),
					header.getCustomer(), header.getShipto(), header.getCartId()));
				order.setDepositList(depositDb.getDepositList(header.getCompany(),
					header.getCustomer(), header.getShipto(), header.getCartId()));
				orders.add(order);
			}
		}
		finally
		{
			depositDb.close();
			orderDetailDb.close();
		}
		return orders;
	}

	/**
	 * Every order placed on this device, synced or not, newest first.
	 */
	public ArrayList<OrderHeader> getOrderHeaders()
	{
		ArrayList<OrderHeader> headers = new ArrayList<OrderHeader>();
		Cursor cursor = mDb.query(DATABASE_TABLE, new String[] { KEY_HEADER }, null, null, null, null, KEY_ROWID + " DESC");
		try
		{
			while (cursor.moveToNext())
				headers.add(gson.fromJson(cursor.getString(0), OrderHeader.class));
		}
		finally
		{
			cursor.close();
		}
		return headers;
	}

	/**
	 * Marks the orders of the SyncOrders reply (matched by cartId) as synced.
	 */
	public void markOrdersSynced(ArrayList<OrderHeader> headerList)
	{
		ContentValues values = new ContentValues();
		values.put(KEY_SYNCSTATUS, "Y");
		for (OrderHeader synced : headerList)
		{
			int rtn = mDb.update(DATABASE_TABLE, values, KEY_CARTID + "=?", new String[] { synced.getCartId() });
			Log.v(LOG_TAG, "order " + synced.getCartId() + " synced " + rtn);
		}
	}
}
