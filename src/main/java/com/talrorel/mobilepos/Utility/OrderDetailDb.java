package com.talrorel.mobilepos.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.Object.ProductDetail;
import com.talrorel.mobilepos.Object.ShoppingCartDetail;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Holds cart lines and the lines of submitted orders in the table "OrderDetail". Open sales cart
 * lines carry cartId "S2kShoppingCart", open return lines "S2kReturnCart"; placing an order moves
 * its lines to the order's own cartId. The whole OrderDetail is kept as JSON in detailData; the
 * other columns repeat what is searched, sorted or owned by this table:
 * - status "D": the line was removed and the removal still has to reach the server.
 * - syncStatus "N": the line changed since the server last acknowledged it (SyncOrderDetail).
 * - priceSync "N": the line was added or changed offline and still needs online pricing.
 * - cartPromo "Y": a cart-level promo line the server added at CartReprice.
 * - timeStamp: milliseconds of the last change made on the device, for "latest at the top".
 */
public class OrderDetailDb
{
	public static final String KEY_ROWID = "_id";
	public static final String KEY_DOCID = "docid";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_SHIPTO = "shipto";
	public static final String KEY_CARTID = "cartId";
	public static final String KEY_ITEMNO = "itemNumber";
	public static final String KEY_UOM = "uom";
	public static final String KEY_DESC1 = "desc1";
	public static final String KEY_DESC2 = "desc2";
	public static final String KEY_STATUS = "status";
	public static final String KEY_SYNCSTATUS = "syncStatus";
	public static final String KEY_PRICESYNC = "priceSync";
	public static final String KEY_CARTPROMO = "cartPromo";
	public static final String KEY_LINENO = "lineNo";
	public static final String KEY_SYNCID = "syncId";
	public static final String KEY_S2KREFID = "s2kReferenceId";
	public static final String KEY_TIMESTAMP = "timeStamp";
	public static final String KEY_DETAIL = "detailData";

	public static final String DATABASE_TABLE = "OrderDetail";
	public static final String SHOPPING_CART_ID = "S2kShoppingCart";
	public static final String RETURN_CART_ID = "S2kReturnCart";
	private static final String LOG_TAG = "OrderDetailDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private DecimalFormat df;
	private MyPreferences myPre;
	private final Gson gson = new Gson();

	private static final String DATABASE_CREATE =
		"CREATE TABLE " + DATABASE_TABLE + " ("
		+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ KEY_DOCID + " TEXT NOT NULL UNIQUE, "
		+ KEY_COMPANY + " TEXT DEFAULT '', "
		+ KEY_CUSTOMER + " TEXT DEFAULT '', "
		+ KEY_SHIPTO + " TEXT DEFAULT '', "
		+ KEY_CARTID + " TEXT NOT NULL DEFAULT '', "
		+ KEY_ITEMNO + " TEXT DEFAULT '', "
		+ KEY_UOM + " TEXT DEFAULT '', "
		+ KEY_DESC1 + " TEXT DEFAULT '', "
		+ KEY_DESC2 + " TEXT DEFAULT '', "
		+ KEY_STATUS + " TEXT NOT NULL DEFAULT '', "
		+ KEY_SYNCSTATUS + " TEXT NOT NULL DEFAULT 'N', "
		+ KEY_PRICESYNC + " TEXT NOT NULL DEFAULT 'Y', "
		+ KEY_CARTPROMO + " TEXT NOT NULL DEFAULT '', "
		+ KEY_LINENO + " INTEGER NOT NULL DEFAULT 0, "
		+ KEY_SYNCID + " TEXT DEFAULT '', "
		+ KEY_S2KREFID + " TEXT DEFAULT '', "
		+ KEY_TIMESTAMP + " INTEGER NOT NULL DEFAULT 0, "
		+ KEY_DETAIL + " TEXT NOT NULL)";

	// Open cart lines of one account that are not removed.
	private static final String OPEN_LINES = KEY_COMPANY + "=? AND " + KEY_CUSTOMER + "=? AND "
		+ KEY_SHIPTO + "=? AND " + KEY_CARTID + "=? AND " + KEY_STATUS + "<>'D'";

	public OrderDetailDb(Context ctx)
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

	public OrderDetailDb open() throws SQLException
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
	 * Adds a new line to the open sales cart and returns its new docid.
	 */
	public String addToCart(OrderDetail od)
	{
		return insertNewLine(od, SHOPPING_CART_ID);
	}

	/**
	 * Adds a new line to the open return cart and returns its new docid.
	 */
	public String addToReturnCart(OrderDetail od)
	{
		return insertNewLine(od, RETURN_CART_ID);
	}

	private String insertNewLine(OrderDetail od, String cartId)
	{
		String docId = UUID.randomUUID().toString();
		od.setDocid(docId);
		od.setCartId(cartId);
		// as in updateCart: a line of quantity 0 is a removed line, not one shown with 0
		od.setStatus(od.getQuantity().doubleValue() == 0 ? "D" : "");
		od.setSyncStatus("N");
		od.setLineNo(0);
		od.setSyncId("");
		ContentValues values = toValues(od);
		values.put(KEY_PRICESYNC, myPre.getCurrentOnlineStatus() ? "Y" : "N");
		values.put(KEY_TIMESTAMP, System.currentTimeMillis());
		mDb.insertOrThrow(DATABASE_TABLE, null, values);
		return docId;
	}

	/**
	 * Writes the caller's line over the stored row with the same docid. The row keeps its cart,
	 * server line number and sync id, and becomes unsynced. A quantity of zero leaves it with
	 * status "D", to be removed once the server has it. A change made offline marks the line for
	 * online pricing.
	 */
	public void updateCart(OrderDetail od, boolean onlineStatus)
	{
		OrderDetail stored = getOrderDetailWithDocId(od.getDocid());
		if (stored == null)
		{
			Log.v(LOG_TAG, "updateCart: no line with docid " + od.getDocid());
			return;
		}
		od.setCartId(stored.getCartId());
		od.setLineNo(stored.getLineNo());
		od.setSyncId(stored.getSyncId());
		od.setSyncStatus("N");
		if (od.getQuantity().doubleValue() == 0)
			od.setStatus("D");
		else if (od.getStatus().equalsIgnoreCase("D"))
			od.setStatus("");
		ContentValues values = toValues(od);
		if (!onlineStatus)
			values.put(KEY_PRICESYNC, "N");
		values.put(KEY_TIMESTAMP, System.currentTimeMillis());
		mDb.update(DATABASE_TABLE, values, KEY_DOCID + "=?", new String[] { od.getDocid() });
	}

	/**
	 * Returns the stored line, or null when there is none.
	 */
	public OrderDetail getOrderDetailWithDocId(String docId)
	{
		if (docId == null || docId.isEmpty())
			return null;
		ArrayList<OrderDetail> items = query(KEY_DOCID + "=?", new String[] { docId }, null);
		return items.isEmpty() ? null : items.get(0);
	}

	/**
	 * Docid of the open sales cart line for the same account, item and unit, or "".
	 */
	public String getItemDocid(OrderDetail od)
	{
		return findItemDocid(od, SHOPPING_CART_ID);
	}

	/**
	 * Docid of the open return cart line for the same account, item and unit, or "".
	 */
	public String getReturnsItemDocid(OrderDetail od)
	{
		return findItemDocid(od, RETURN_CART_ID);
	}

	private String findItemDocid(OrderDetail od, String cartId)
	{
		String docId = "";
		Cursor cursor = mDb.query(DATABASE_TABLE, new String[] { KEY_DOCID },
			OPEN_LINES + " AND " + KEY_CARTPROMO + "<>'Y' AND " + KEY_ITEMNO + "=? AND " + KEY_UOM + "=?",
			new String[] { od.getCompany(), od.getCustomer(), od.getShipto(), cartId,
				od.getItemNumber(), od.getUom() },
			null, null, KEY_ROWID + " DESC", "1");
		try
		{
			if (cursor.moveToFirst())
				docId = cursor.getString(0);
		}
		finally
		{
			cursor.close();
		}
		return docId;
	}

	/**
	 * Open sales cart lines in the order they were added.
	 */
	public List<OrderDetail> getShoppingList(String company, String customer, String shipto)
	{
		return getShoppingList(company, customer, shipto, "asOrdered");
	}

	/**
	 * Open sales cart lines, the most recently changed first when latestFirst is true, else in
	 * the order they were added.
	 */
	public List<OrderDetail> getShoppingList(String company, String customer, String shipto, Boolean latestFirst)
	{
		return getShoppingList(company, customer, shipto, latestFirst.booleanValue() ? "lasttoFirst" : "asOrdered");
	}

	/**
	 * Open sales cart lines sorted by sortCode: lasttoFirst, asOrdered, itemNoAsc, itemNoDsc,
	 * prodAsc, prodDsc (an unknown code sorts as asOrdered).
	 */
	public List<OrderDetail> getShoppingList(String company, String customer, String shipto, String sortCode)
	{
		return query(OPEN_LINES, new String[] { company, customer, shipto, SHOPPING_CART_ID }, orderBy(sortCode));
	}

	/**
	 * Open return cart lines, ordered as in getShoppingList(String, String, String, Boolean).
	 */
	public List<OrderDetail> getReturnShoppingList(String company, String customer, String shipto, boolean latestFirst)
	{
		return query(OPEN_LINES, new String[] { company, customer, shipto, RETURN_CART_ID },
			orderBy(latestFirst ? "lasttoFirst" : "asOrdered"));
	}

	private String orderBy(String sortCode)
	{
		if (sortCode.equals("lasttoFirst"))
			return KEY_TIMESTAMP + " DESC, " + KEY_ROWID + " DESC";
		if (sortCode.equals("itemNoAsc"))
			return KEY_ITEMNO + " ASC, " + KEY_ROWID;
		if (sortCode.equals("itemNoDsc"))
			return KEY_ITEMNO + " DESC, " + KEY_ROWID;
		if (sortCode.equals("prodAsc"))
			return KEY_DESC1 + " COLLATE NOCASE ASC, " + KEY_ROWID;
		if (sortCode.equals("prodDsc"))
			return KEY_DESC1 + " COLLATE NOCASE DESC, " + KEY_ROWID;
		return KEY_ROWID + " ASC";
	}

	/**
	 * Open sales cart lines added or changed offline that have not been priced online since.
	 * Lines with an override price keep the user's price and are left out.
	 */
	public List<OrderDetail> getUnsyncedOrderDetails(String company, String customer, String shipto)
	{
		List<OrderDetail> items = new ArrayList<OrderDetail>();
		for (OrderDetail od : query(OPEN_LINES + " AND " + KEY_PRICESYNC + "='N' AND " + KEY_CARTPROMO + "<>'Y'",
			new String[] { company, customer, shipto, SHOPPING_CART_ID }, KEY_ROWID))
		{
			if (!od.getOverridePriceFlag())
				items.add(od);
		}
		return items;
	}

	/**
	 * Lines of the account's open sales and return carts changed since the server last
	 * acknowledged them, removed lines ("D") included: what SyncOrderDetail sends.
	 */
	public List<OrderDetail> getUnsyncedShoppingCartDetails(String company, String customer, String shipto)
	{
		return query(KEY_COMPANY + "=? AND " + KEY_CUSTOMER + "=? AND " + KEY_SHIPTO + "=? AND "
			+ KEY_CARTID + " IN (?,?) AND " + KEY_SYNCSTATUS + "='N' AND " + KEY_CARTPROMO + "<>'Y'",
			new String[] { company, customer, shipto, SHOPPING_CART_ID, RETURN_CART_ID }, KEY_ROWID);
	}

	/**
	 * Lines of one submitted order (or cart) whose item number or descriptions contain filter;
	 * an empty filter returns every line.
	 */
	public ArrayList<OrderDetail> getOrderDetailList(String company, String customer, String shipto,
		String cartId, String filter)
	{
		String selection = OPEN_LINES;
		ArrayList<String> args = new ArrayList<String>();
		args.add(company);
		args.add(customer);
		args.add(shipto);
		args.add(cartId);
		if (!filter.trim().isEmpty())
		{
			String like = "%" + filter.trim() + "%";
			selection += " AND (" + KEY_ITEMNO + " LIKE ? OR " + KEY_DESC1 + " LIKE ? OR " + KEY_DESC2 + " LIKE ?)";
			args.add(like);
			args.add(like);
			args.add(like);
		}
		return query(selection, args.toArray(new String[args.size()]), KEY_ROWID);
	}

	/**
	 * Lines of one submitted order, in the order they were added.
	 */
	public ArrayList<OrderDetail> getOrderDetailsWithCartId(String company, String customer, String shipto, String cartId)
	{
		return query(OPEN_LINES, new String[] { company, customer, shipto, cartId }, KEY_ROWID);
	}

	/**
	 * Moves the account's lines from oldCartId to newCartId when an order is placed. Removed
	 * lines are dropped, since the order carries its own lines. Returns true when at least one
	 * line moved.
	 */
	public boolean updateCartId(String company, String customer, String shipto, String oldCartId, String newCartId)
	{
		boolean isSuccess = false;
		String[] args = new String[] { company, customer, shipto, oldCartId };
		String account = KEY_COMPANY + "=? AND " + KEY_CUSTOMER + "=? AND " + KEY_SHIPTO + "=? AND " + KEY_CARTID + "=?";
		mDb.beginTransaction();
		try
		{
			mDb.delete(DATABASE_TABLE, account + " AND " + KEY_STATUS + "='D'", args);
			ArrayList<OrderDetail> lines = query(account, args, KEY_ROWID);
			for (OrderDetail od : lines)
			{
				od.setCartId(newCartId);
				ContentValues values = new ContentValues();
				values.put(KEY_CARTID, newCartId);
				values.put(KEY_DETAIL, gson.toJson(od));
				mDb.update(DATABASE_TABLE, values, KEY_DOCID + "=?", new String[] { od.getDocid() });
			}
			mDb.setTransactionSuccessful();
			isSuccess = lines.size() > 0;
		}
		catch (SQLException e)
		{
			Log.w(LOG_TAG, e);
		}
		finally
		{
			mDb.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * Applies the server's answer to SyncOrderDetail for one line: a removed line is deleted for
	 * good, any other line takes the server's line number and sync id and becomes synced.
	 */
	public void updateLineNoAndStatus(int lineNo, String docid, String syncId)
	{
		OrderDetail od = getOrderDetailWithDocId(docid);
		if (od == null)
			return;
		if (od.getStatus().equalsIgnoreCase("D"))
		{
			mDb.delete(DATABASE_TABLE, KEY_DOCID + "=?", new String[] { docid });
			return;
		}
		od.setLineNo(lineNo);
		od.setSyncId(syncId);
		od.setSyncStatus("Y");
		mDb.update(DATABASE_TABLE, toValues(od), KEY_DOCID + "=?", new String[] { docid });
	}

	/**
	 * Stores the availability from an online pricing answer; the line counts as priced online.
	 */
	public void updateAvailQty(Double availability, String docId)
	{
		OrderDetail od = getOrderDetailWithDocId(docId);
		if (od == null)
			return;
		od.setAvailability(availability);
		ContentValues values = toValues(od);
		values.put(KEY_PRICESYNC, "Y");
		mDb.update(DATABASE_TABLE, values, KEY_DOCID + "=?", new String[] { docId });
	}

	/**
	 * Copies the pricing of an online pricing answer onto the line. The line becomes unsynced, so
	 * the next SyncOrderDetail sends the new price.
	 */
	public void updatePrice(OrderDetail priced, String docId)
	{
		OrderDetail od = getOrderDetailWithDocId(docId);
		if (od == null)
			return;
		od.setPrice(priced.getPrice());
		od.setCost(priced.getCost());
		od.setLinePrice(priced.getLinePrice());
		od.setLineDiscount(priced.getLineDiscount());
		od.setPriceCode(priced.getPriceCode());
		od.setPriceSource(priced.getPriceSource());
		od.setErrorMessage(null);
		od.setSyncStatus("N");
		ContentValues values = toValues(od);
		values.put(KEY_PRICESYNC, "Y");
		mDb.update(DATABASE_TABLE, values, KEY_DOCID + "=?", new String[] { docId });
	}

	/**
	 * Stores the product's unit list and division on the cart line of od.
	 */
	public void updateUomList(OrderDetail od, ProductDetail pd)
	{
		OrderDetail stored = getOrderDetailWithDocId(od.getDocid());
		if (stored == null)
			return;
		stored.setUomList(pd.getUomList());
		stored.setDepartment(pd.getDivision());
		stored.setDivisionName(pd.getDivisionName());
		mDb.update(DATABASE_TABLE, toValues(stored), KEY_DOCID + "=?", new String[] { stored.getDocid() });
	}

	/**
	 * Removes the cart-level promo lines the last CartReprice added.
	 */
	public void deleteCartLevelPromos()
	{
		int rtn = mDb.delete(DATABASE_TABLE, KEY_CARTPROMO + "='Y' AND " + KEY_CARTID + "=?",
			new String[] { SHOPPING_CART_ID });
		Log.v(LOG_TAG, "deleted cart level promos " + rtn);
	}

	public void deleteOrderDetail(OrderDetail od)
	{
		mDb.delete(DATABASE_TABLE, KEY_DOCID + "=?", new String[] { od.getDocid() });
	}

	/**
	 * Marks every line of the account's open sales cart removed ("D", unsynced), so the next
	 * SyncOrderDetail empties the server cart too. Cart-level promo lines are deleted at once.
	 */
	public boolean emptyShoppingCart(String company, String customer, String shipto)
	{
		boolean isSuccess = false;
		String[] args = new String[] { company, customer, shipto, SHOPPING_CART_ID };
		mDb.beginTransaction();
		try
		{
			mDb.delete(DATABASE_TABLE, OPEN_LINES + " AND " + KEY_CARTPROMO + "='Y'", args);
			for (OrderDetail od : query(OPEN_LINES, args, KEY_ROWID))
			{
				od.setStatus("D");
				od.setSyncStatus("N");
				mDb.update(DATABASE_TABLE, toValues(od), KEY_DOCID + "=?", new String[] { od.getDocid() });
			}
			mDb.setTransactionSuccessful();
			isSuccess = true;
		}
		catch (SQLException e)
		{
			Log.w(LOG_TAG, e);
		}
		finally
		{
			mDb.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * Applies the CartReprice lines: a line found by docid in the open sales cart takes the
	 * server's pricing and availability; a line the cart does not have is a cart-level promo and
	 * is added as one. The server already has these values, so nothing becomes unsynced.
	 */
	public void onlineCartReprice(ArrayList<ShoppingCartDetail> repriceList)
	{
		mDb.beginTransaction();
		try
		{
			for (ShoppingCartDetail scd : repriceList)
			{
				OrderDetail od = getOrderDetailWithDocId(scd.getDocid());
				if (od != null)
				{
					if (!od.getCartId().equals(SHOPPING_CART_ID) || od.getStatus().equalsIgnoreCase("D"))
						continue;
					od.setPrice(scd.getPrice());
					od.setLinePrice(scd.getLinePrice());
					od.setLineDiscount(scd.getLineDiscount());
					od.setPriceCode(scd.getPriceCode());
					od.setPriceSource(scd.getPriceSource());
					od.setAvailability(scd.getAvailability());
					if (scd.getLineNo() != 0)
						od.setLineNo(scd.getLineNo());
					mDb.update(DATABASE_TABLE, toValues(od), KEY_DOCID + "=?", new String[] { od.getDocid() });
				}
				else
				{
					od = toOrderDetail(scd);
					if (od.getDocid().isEmpty())
						od.setDocid(UUID.randomUUID().toString());
					od.setCartId(SHOPPING_CART_ID);
					od.setSyncStatus("Y");
					ContentValues values = toValues(od);
					values.put(KEY_CARTPROMO, "Y");
					values.put(KEY_TIMESTAMP, System.currentTimeMillis());
					mDb.insertOrThrow(DATABASE_TABLE, null, values);
				}
			}
			mDb.setTransactionSuccessful();
		}
		finally
		{
			mDb.endTransaction();
		}
	}

	/**
	 * Takes the lines of the server's open cart as the account's synced cart lines. The synced
	 * lines stored before are replaced, so a second call with the same lines stores them once;
	 * lines with changes not yet sent stay as they are.
	 */
	public void addOrderDetailToCartFromSyncAccount(ArrayList<ShoppingCartDetail> details, String s2kRefId)
	{
		mDb.beginTransaction();
		try
		{
			HashSet<String> cleared = new HashSet<String>();
			for (ShoppingCartDetail scd : details)
			{
				String[] account = new String[] { scd.getCompany(), scd.getCustomer(), scd.getShipto(), SHOPPING_CART_ID };
				if (cleared.add(scd.getCompany() + "\u0000" + scd.getCustomer() + "\u0000" + scd.getShipto()))
				{
					mDb.delete(DATABASE_TABLE, KEY_COMPANY + "=? AND " + KEY_CUSTOMER + "=? AND " + KEY_SHIPTO
						+ "=? AND " + KEY_CARTID + "=? AND (" + KEY_SYNCSTATUS + "='Y' OR " + KEY_CARTPROMO + "='Y')", account);
				}
			}
			long now = System.currentTimeMillis();
			for (ShoppingCartDetail scd : details)
			{
				OrderDetail od = toOrderDetail(scd);
				OrderDetail local = getOrderDetailWithDocId(od.getDocid());
				if (local != null)
				{
					// The device has a change of this line still to send; it wins.
					if (local.getCartId().equals(SHOPPING_CART_ID))
						continue;
					od.setDocid("");
				}
				if (od.getDocid().isEmpty())
					od.setDocid(UUID.randomUUID().toString());
				od.setCartId(SHOPPING_CART_ID);
				od.setSyncStatus("Y");
				ContentValues values = toValues(od);
				values.put(KEY_S2KREFID, s2kRefId);
				values.put(KEY_TIMESTAMP, now);
				mDb.insertOrThrow(DATABASE_TABLE, null, values);
			}
			mDb.setTransactionSuccessful();
		}
		finally
		{
			mDb.endTransaction();
		}
	}

	private OrderDetail toOrderDetail(ShoppingCartDetail scd)
	{
		OrderDetail od = new OrderDetail();
		od.setCompany(scd.getCompany());
		od.setCustomer(scd.getCustomer());
		od.setShipto(scd.getShipto());
		od.setLocation(scd.getLocation());
		od.setItemNumber(scd.getItemNumber());
		od.setCustomerItemNo(scd.getCustomerItemNo());
		od.setDesc1(scd.getDesc1());
		od.setDesc2(scd.getDesc2());
		od.setDesc3(scd.getDesc3());
		od.setUom(scd.getUom());
		od.setDocid(scd.getDocid());
		od.setStatus(scd.getStatus());
		od.setPriceCode(scd.getPriceCode());
		od.setPriceSource(scd.getPriceSource());
		od.setQuantity(scd.getQuantity());
		od.setShipQuantity(scd.getShipQuantity());
		od.setBoQuantity(scd.getBoQuantity());
		od.setAvailability(scd.getAvailability());
		od.setPrice(scd.getPrice());
		od.setOverridePrice(scd.getOverridePrice());
		od.setLinePrice(scd.getLinePrice());
		od.setLineDiscount(scd.getLineDiscount());
		od.setOverridePriceFlag(scd.getOverridePriceFlag());
		od.setLineNo(scd.getLineNo());
		return od;
	}

	/**
	 * The columns of a line; priceSync, cartPromo, s2kReferenceId and timeStamp are set by the
	 * callers that own them.
	 */
	private ContentValues toValues(OrderDetail od)
	{
		ContentValues values = new ContentValues();
		values.put(KEY_DOCID, od.getDocid());
		values.put(KEY_COMPANY, od.getCompany());
		values.put(KEY_CUSTOMER, od.getCustomer());
		values.put(KEY_SHIPTO, od.getShipto());
		values.put(KEY_CARTID, od.getCartId());
		values.put(KEY_ITEMNO, od.getItemNumber());
		values.put(KEY_UOM, od.getUom());
		values.put(KEY_DESC1, od.getDesc1());
		values.put(KEY_DESC2, od.getDesc2());
		values.put(KEY_STATUS, od.getStatus());
		values.put(KEY_SYNCSTATUS, od.getSyncStatus());
		values.put(KEY_LINENO, od.getLineNo());
		values.put(KEY_SYNCID, od.getSyncId());
		values.put(KEY_DETAIL, gson.toJson(od));
		return values;
	}

	private ArrayList<OrderDetail> query(String selection, String[] args, String orderBy)
	{
		ArrayList<OrderDetail> items = new ArrayList<OrderDetail>();
		Cursor cursor = mDb.query(DATABASE_TABLE, null, selection, args, null, null, orderBy);
		try
		{
			while (cursor.moveToNext())
				items.add(getOrderDetail(cursor));
		}
		finally
		{
			cursor.close();
		}
		return items;
	}

	private OrderDetail getOrderDetail(Cursor cursor)
	{
		OrderDetail od = gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DETAIL)), OrderDetail.class);
		od.setDocid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID)));
		od.setCartId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CARTID)));
		od.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)));
		od.setSyncStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SYNCSTATUS)));
		od.setLineNo(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_LINENO)));
		od.setSyncId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SYNCID)));
		// needSyncPrice is screen state; each screen sets it after loading.
		od.setNeedSyncPrice(false);
		return od;
	}
}
