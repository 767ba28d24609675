package com.talrorel.mobilepos.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobilepos.Object.Account;
import com.talrorel.mobilepos.Object.OrderDetail;
import com.talrorel.mobilepos.Object.ProductDetail;
import com.talrorel.mobilepos.Object.ProductUOM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the synced products in the table "Product", one row per item of a company, for offline
 * work: the product search, the product detail and the offline pricing, which reads the price and
 * inventory tables of the other Db classes in the same database. The uomList and messageList of
 * an item are kept as JSON text.
 */
public class ProductDb
{
	public static final String KEY_COMPANY = "company";
	public static final String KEY_ITEM = "itemNumber";
	public static final String KEY_DESC1 = "desc1";
	public static final String KEY_DESC2 = "desc2";
	public static final String KEY_DESC3 = "desc3";
	public static final String KEY_UOM = "uom";
	public static final String KEY_STATUS = "status";
	public static final String KEY_DIVISION = "division";
	public static final String KEY_DIVISIONNAME = "divisionName";
	public static final String KEY_ITEMCLASS = "itemClass";
	public static final String KEY_ITEMCLASSNAME = "itemClassName";
	public static final String KEY_SUBCLASS = "subClass";
	public static final String KEY_SUBCLASSNAME = "subClassName";
	public static final String KEY_SUBSUBCLASS = "subSubClass";
	public static final String KEY_SUBSUBCLASSNAME = "subSubClassName";
	public static final String KEY_MANUFACTURER = "manufacturer";
	public static final String KEY_MANUFACTURERNAME = "manufacturerName";
	public static final String KEY_MANUFACTURERSTOCKNO = "manufacturerStockNo";
	public static final String KEY_UPC = "upc";
	public static final String KEY_EAN = "ean";
	public static final String KEY_TAXABLE = "taxable";
	public static final String KEY_LOTCONTROLLED = "lotControlled";
	public static final String KEY_SERIALIZED = "serialized";
	public static final String KEY_INNERPACK = "innerPack";
	public static final String KEY_MASTERPACK = "masterPack";
	public static final String KEY_WEIGHT = "weight";
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_WIDTH = "width";
	public static final String KEY_LENGTH = "length";
	public static final String KEY_SMALLIMAGE = "smallImage";
	public static final String KEY_COST = "cost";
	public static final String KEY_UOMLIST = "uomList";
	public static final String KEY_MESSAGELIST = "messageList";
	public static final String KEY_TIMESTAMP = "timeStamp";

	public static final String TABLE = "Product";
	private static final String LOG_TAG = "ProductDb";

	/**
	 * The offline search returns at most this many rows; ProductSearchActivity shows "500+" when
	 * it gets more than 500.
	 */
	private static final int SEARCH_LIMIT = 501;

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private MyPreferences myPre;
	private final Gson gson = new Gson();

	private static final String DATABASE_CREATE =
		"CREATE TABLE " + TABLE + " (" + KEY_COMPANY + " TEXT, " + KEY_ITEM + " TEXT, "
		+ KEY_DESC1 + " TEXT, " + KEY_DESC2 + " TEXT, " + KEY_DESC3 + " TEXT, " + KEY_UOM + " TEXT, "
		+ KEY_STATUS + " TEXT, " + KEY_DIVISION + " TEXT, " + KEY_DIVISIONNAME + " TEXT, "
		+ KEY_ITEMCLASS + " TEXT, " + KEY_ITEMCLASSNAME + " TEXT, " + KEY_SUBCLASS + " TEXT, "
		+ KEY_SUBCLASSNAME + " TEXT, " + KEY_SUBSUBCLASS + " TEXT, " + KEY_SUBSUBCLASSNAME + " TEXT, "
		+ KEY_MANUFACTURER + " TEXT, " + KEY_MANUFACTURERNAME + " TEXT, "
		+ KEY_MANUFACTURERSTOCKNO + " TEXT, " + KEY_UPC + " TEXT, " + KEY_EAN + " TEXT, "
		+ KEY_TAXABLE + " TEXT, " + KEY_LOTCONTROLLED + " TEXT, " + KEY_SERIALIZED + " TEXT, "
		+ KEY_INNERPACK + " INTEGER, " + KEY_MASTERPACK + " INTEGER, " + KEY_WEIGHT + " REAL, "
		+ KEY_HEIGHT + " REAL, " + KEY_WIDTH + " REAL, " + KEY_LENGTH + " REAL, "
		+ KEY_SMALLIMAGE + " TEXT, " + KEY_COST + " REAL, " + KEY_UOMLIST + " TEXT, "
		+ KEY_MESSAGELIST + " TEXT, " + KEY_TIMESTAMP + " TEXT, "
		+ "UNIQUE (" + KEY_COMPANY + ", " + KEY_ITEM + "))";

	public ProductDb(Context ctx) {
		mCtx = ctx;
		myPre = new MyPreferences(mCtx);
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

	public ProductDb open() throws SQLException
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
	 * The screens call this right after open() so that the offline search and pricing can join
	 * the price, inventory, order-guide, sales-history and cart tables. All of those live in the
	 * one database of MyDatabaseHelper that open() connected to, so there is nothing further to
	 * attach.
	 */
	public void attachDatabase()
	{
		Log.v(LOG_TAG, "attachDatabase: price, inventory and cart tables share " + MyDatabaseHelper.DATABASE_NAME);
	}

	public boolean deleteAllItems()
	{
		int rtn = mDb.delete(TABLE, null, null);
		Log.v(LOG_TAG, "delete table " + TABLE + " " + rtn);
		return false;
	}

	/**
	 * Streams the SyncProducts reply. Returns "true" once the closing brace is read, "login" when
	 * success is false and "" on any other failure. The JSON it reads:
	 * <pre>
	 * { "success": true,                 // first; true empties the table, false stops ("login")
	 *   "startTime": "…",                // optional, not kept
	 *   "productList": [ {product}, … ] }
	 * </pre>
	 * A product row is a ProductDetail plus three OrderDetail keys, read from the same object:
	 * "company","itemNumber","desc1","desc2","desc3","status","manufacturer","manufacturerName",
	 * "manufacturerStockNo","division","divisionName","itemClass","itemClassName","subClass",
	 * "subClassName","subSubClass","subSubClassName" ("0000" = none),"upc","ean","taxable",
	 * "lotControlled","serialized" (strings), "innerPack","masterPack" (int), "weight","height",
	 * "width","length" (numbers), "messageList" (array of strings), "uomList" (array of ProductUOM
	 * {"uom","description","factor"}), and "uom" (the selling unit; "" = the first of uomList),
	 * "smallImage" (string), "cost" (number, per selling unit). Strings must be non-null; other
	 * keys are skipped. A later row for the same company and item replaces the earlier one.
	 */
	public String loadBulkData(final JsonReader reader)
	{
		String rtnString = "";
		int insCount = 0;
		SQLiteStatement insert = mDb.compileStatement("INSERT OR REPLACE into " + TABLE + "("
			+ KEY_COMPANY + ", " + KEY_ITEM + ", " + KEY_DESC1 + ", " + KEY_DESC2 + ", " + KEY_DESC3 + ", "
			+ KEY_UOM + ", " + KEY_STATUS + ", " + KEY_DIVISION + ", " + KEY_DIVISIONNAME + ", "
			+ KEY_ITEMCLASS + ", " + KEY_ITEMCLASSNAME + ", " + KEY_SUBCLASS + ", " + KEY_SUBCLASSNAME + ", "
			+ KEY_SUBSUBCLASS + ", " + KEY_SUBSUBCLASSNAME + ", " + KEY_MANUFACTURER + ", "
			+ KEY_MANUFACTURERNAME + ", " + KEY_MANUFACTURERSTOCKNO + ", " + KEY_UPC + ", " + KEY_EAN + ", "
			+ KEY_TAXABLE + ", " + KEY_LOTCONTROLLED + ", " + KEY_SERIALIZED + ", " + KEY_INNERPACK + ", "
			+ KEY_MASTERPACK + ", " + KEY_WEIGHT + ", " + KEY_HEIGHT + ", " + KEY_WIDTH + ", " + KEY_LENGTH
			+ ", " + KEY_SMALLIMAGE + ", " + KEY_COST + ", " + KEY_UOMLIST + ", " + KEY_MESSAGELIST + ", "
			+ KEY_TIMESTAMP + ")"
			+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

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
				else if (name.equals("productList"))
				{
					S2kUtility.startWriteSyncHistoryService(TABLE, "Start", insCount, false, mCtx);
					reader.beginArray();
					mDb.beginTransaction();
					try
					{
						while (reader.hasNext())
						{
							insCount++;
							JsonObject row = gson.fromJson(reader, JsonObject.class);
							ProductDetail s = gson.fromJson(row, ProductDetail.class);
							OrderDetail sell = gson.fromJson(row, OrderDetail.class);
							String uom = sell.getUom();
							if (uom.isEmpty() && !s.getUomList().isEmpty())
								uom = s.getUomList().get(0).getUom();
							insert.bindString(1, s.getCompany());
							insert.bindString(2, s.getItemNumber());
							insert.bindString(3, s.getDesc1());
							insert.bindString(4, s.getDesc2());
							insert.bindString(5, s.getDesc3());
							insert.bindString(6, uom);
							insert.bindString(7, s.getStatus());
							insert.bindString(8, s.getDivision());
							insert.bindString(9, s.getDivisionName());
							insert.bindString(10, s.getItemClass());
							insert.bindString(11, s.getItemClassName());
							insert.bindString(12, s.getSubClass());
							insert.bindString(13, s.getSubClassName());
							insert.bindString(14, s.getSubSubClass());
							insert.bindString(15, s.getSubSubClassName());
							insert.bindString(16, s.getManufacturer());
							insert.bindString(17, s.getManufacturerName());
							insert.bindString(18, s.getManufacturerStockNo());
							insert.bindString(19, s.getUpc());
							insert.bindString(20, s.getEan());
							insert.bindString(21, s.getTaxable());
							insert.bindString(22, s.getLotControlled());
							insert.bindString(23, s.getSerialized());
							insert.bindLong(24, s.getInnerPack());
							insert.bindLong(25, s.getMasterPack());
							insert.bindDouble(26, s.getWeight());
							insert.bindDouble(27, s.getHeight());
							insert.bindDouble(28, s.getWidth());
							insert.bindDouble(29, s.getLength());
							insert.bindString(30, sell.getSmallImage());
							insert.bindDouble(31, sell.getCost());
							insert.bindString(32, gson.toJson(s.getUomList()));
							insert.bindString(33, gson.toJson(s.getMessageList()));
							insert.bindString(34, S2kUtility.getCurrentTime());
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
					myPre.setProductSyncSuccess(true);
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
			S2kUtility.startWriteSyncHistoryService(TABLE, "Error", insCount, false, mCtx);
			myPre.setProductSyncSuccess(false);
		}
		finally
		{
			insert.close();
		}

		return rtnString;
	}

	/**
	 * Offline product search. Returns at most 501 products of the company as OrderDetail lines
	 * of the current account (its customer and ship-to) at the location, ordered by item number
	 * (by the guide's order in "ORDERGUIDE" mode), each priced for the account and with its stock
	 * at the account's location. A product already in the account's open cart carries that
	 * line's docid, quantities and price override, so the plus and minus buttons update the line;
	 * any other product has docid "".
	 * <ul>
	 * <li>exactItem: the item number (any case), UPC or EAN equals search: a typed or scanned
	 * item. Otherwise every word of search must appear in the item number, descriptions, UPC,
	 * EAN or manufacturer stock number; an empty search matches every product.</li>
	 * <li>inStockOnly: only products with an available quantity above 0 at the location.</li>
	 * <li>mode "SHOPLIST": products sold before to the account's customer and ship-to;
	 * "ORDERGUIDE": products of the account's order guide; "PROMO": products with a promotion
	 * (item or division) running today; "": no such limit.</li>
	 * <li>dept: when not empty, only products of that division.</li>
	 * </ul>
	 */
	public ArrayList<OrderDetail> getOfflineProductList(String company, String location, String search,
		boolean inStockOnly, String mode, String dept, boolean exactItem)
	{
		ArrayList<OrderDetail> items = new ArrayList<OrderDetail>();
		ArrayList<String> args = new ArrayList<String>();
		Account account = myPre.getAccount();
		String today = getToday();

		StringBuilder query = new StringBuilder();
		query.append("SELECT p.* FROM ").append(TABLE).append(" p");
		query.append(" LEFT JOIN ").append(InventoryDb.TABLE).append(" i ON i.").append(InventoryDb.KEY_COMPANY)
			.append("=p.").append(KEY_COMPANY).append(" AND i.").append(InventoryDb.KEY_ITEM).append("=p.")
			.append(KEY_ITEM).append(" AND i.").append(InventoryDb.KEY_LOC).append("=?");
		args.add(location);
		if (mode.equals("ORDERGUIDE"))
		{
			query.append(" JOIN ").append(OrderGuideDb.TABLE).append(" g ON g.").append(OrderGuideDb.KEY_COMPANY)
				.append("=p.").append(KEY_COMPANY).append(" AND g.").append(OrderGuideDb.KEY_ITEM).append("=p.")
				.append(KEY_ITEM).append(" AND g.").append(OrderGuideDb.KEY_GUIDENO).append("=?");
			args.add(account.getOrderGuide());
		}
		query.append(" WHERE p.").append(KEY_COMPANY).append("=?");
		args.add(company);

		if (exactItem)
		{
			query.append(" AND (p.").append(KEY_ITEM).append("=? COLLATE NOCASE OR (p.").append(KEY_UPC)
				.append("<>'' AND p.").append(KEY_UPC).append("=?) OR (p.").append(KEY_EAN).append("<>'' AND p.")
				.append(KEY_EAN).append("=?))");
			args.add(search);
			args.add(search);
			args.add(search);
		}
		else
		{
			for (String word : search.trim().split("\\s+"))
			{
				if (word.isEmpty())
					continue;
				query.append(" AND (p.").append(KEY_ITEM).append(" || ' ' || p.").append(KEY_DESC1)
					.append(" || ' ' || p.").append(KEY_DESC2).append(" || ' ' || p.").append(KEY_DESC3)
					.append(" || ' ' || p.").append(KEY_UPC).append(" || ' ' || p.").append(KEY_EAN)
					.append(" || ' ' || p.").append(KEY_MANUFACTURERSTOCKNO).append(") LIKE ? ESCAPE '\\'");
				args.add("%" + word.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
			}
		}

		if (inStockOnly)
			query.append(" AND i.").append(InventoryDb.KEY_AVAILABLE).append(">0");

		if (!dept.isEmpty())
		{
			query.append(" AND p.").append(KEY_DIVISION).append("=?");
			args.add(dept);
		}

		if (mode.equals("SHOPLIST"))
		{
			query.append(" AND p.").append(KEY_ITEM).append(" IN (SELECT ").append(SalesDetailListDb.KEY_ITEM)
				.append(" FROM ").append(SalesDetailListDb.TABLE).append(" WHERE ")
				.append(SalesDetailListDb.KEY_COMPANY).append("=p.").append(KEY_COMPANY).append(" AND ")
				.append(SalesDetailListDb.KEY_CUSTOMER).append("=? AND ").append(SalesDetailListDb.KEY_SHIPTO)
				.append("=?)");
			args.add(account.getCustomer());
			args.add(account.getShipto());
		}
		else if (mode.equals("PROMO"))
		{
			query.append(" AND (EXISTS (SELECT 1 FROM ").append(PromoPriceListDb.TABLE).append(" pp WHERE pp.")
				.append(PromoPriceListDb.KEY_COMPANY).append("=p.").append(KEY_COMPANY).append(" AND pp.")
				.append(PromoPriceListDb.KEY_ITEM).append("=p.").append(KEY_ITEM).append(" AND (pp.")
				.append(PromoPriceListDb.KEY_LOC).append("=? OR pp.").append(PromoPriceListDb.KEY_LOC)
				.append("='') AND ").append(dateClause("pp.")).append(")");
			args.add(location);
			args.add(today);
			args.add(today);
			query.append(" OR EXISTS (SELECT 1 FROM ").append(DivPromoPriceDb.TABLE).append(" dp WHERE dp.")
				.append(DivPromoPriceDb.KEY_COMPANY).append("=p.").append(KEY_COMPANY).append(" AND dp.")
				.append(DivPromoPriceDb.KEY_DIV).append("=p.").append(KEY_DIVISION).append(" AND (dp.")
				.append(DivPromoPriceDb.KEY_CLS).append("=p.").append(KEY_ITEMCLASS).append(" OR dp.")
				.append(DivPromoPriceDb.KEY_CLS).append("='') AND (dp.").append(DivPromoPriceDb.KEY_LOC)
				.append("=? OR dp.").append(DivPromoPriceDb.KEY_LOC).append("='') AND ")
				.append(dateClause("dp.")).append("))");
			args.add(location);
			args.add(today);
			args.add(today);
		}

		if (mode.equals("ORDERGUIDE"))
			query.append(" ORDER BY g.").append(OrderGuideDb.KEY_SEQ);
		else
			query.append(" ORDER BY p.").append(KEY_ITEM);
		query.append(" LIMIT ").append(SEARCH_LIMIT);

		Log.v(LOG_TAG, "getOfflineProductList query = " + query.toString());
		Cursor cursor = mDb.rawQuery(query.toString(), args.toArray(new String[args.size()]));
		try
		{
			while (cursor.moveToNext())
			{
				OrderDetail od = getOrderDetail(cursor);
				od.setLocation(location);
				items.add(od);
			}
		}
		finally
		{
			cursor.close();
		}

		// Lines already in the open cart, then the account's prices and the stock at its location.
		OrderDetailDb orderDetailDb = new OrderDetailDb(mCtx);
		orderDetailDb.open();
		try
		{
			boolean priceByLoc = myPre.getCompanyInfo().isPriceByLoc();
			for (OrderDetail od : items)
			{
				S2kUtility.prepareOnlinePriceRequestParams(mCtx, od, orderDetailDb);
				getOfflinePricing(account, od, priceByLoc);
			}
		}
		finally
		{
			orderDetailDb.close();
		}
		return items;
	}

	/**
	 * The product's detail, with its units of measure. Never null: an item that was not synced
	 * gives an empty ProductDetail carrying only the company and item number.
	 */
	public ProductDetail getProductDetail(String company, String itemNumber)
	{
		ProductDetail pd = new ProductDetail();
		pd.setCompany(company);
		pd.setItemNumber(itemNumber);

		Cursor cursor = mDb.rawQuery("SELECT * FROM " + TABLE + " WHERE " + KEY_COMPANY + "=? AND "
			+ KEY_ITEM + "=?", new String[] { company, itemNumber });
		try
		{
			if (cursor.moveToFirst())
			{
				pd.setDesc1(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC1)));
				pd.setDesc2(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC2)));
				pd.setDesc3(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC3)));
				pd.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)));
				pd.setDivision(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIVISION)));
				pd.setDivisionName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIVISIONNAME)));
				pd.setItemClass(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEMCLASS)));
				pd.setItemClassName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEMCLASSNAME)));
				pd.setSubClass(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SUBCLASS)));
				pd.setSubClassName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SUBCLASSNAME)));
				pd.setSubSubClass(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SUBSUBCLASS)));
				pd.setSubSubClassName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SUBSUBCLASSNAME)));
				pd.setManufacturer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANUFACTURER)));
				pd.setManufacturerName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANUFACTURERNAME)));
				pd.setManufacturerStockNo(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANUFACTURERSTOCKNO)));
				pd.setUpc(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UPC)));
				pd.setEan(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EAN)));
				pd.setTaxable(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TAXABLE)));
				pd.setLotControlled(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOTCONTROLLED)));
				pd.setSerialized(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SERIALIZED)));
				pd.setInnerPack(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_INNERPACK)));
				pd.setMasterPack(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MASTERPACK)));
				pd.setWeight(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_WEIGHT)));
				pd.setHeight(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_HEIGHT)));
				pd.setWidth(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_WIDTH)));
				pd.setLength(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LENGTH)));
				pd.setUomList(getUomList(cursor));
				pd.setMessageList(gson.<ArrayList<String>>fromJson(
					cursor.getString(cursor.getColumnIndexOrThrow(KEY_MESSAGELIST)),
					new TypeToken<ArrayList<String>>() {}.getType()));
			}
		}
		finally
		{
			cursor.close();
		}
		return pd;
	}

	/**
	 * Prices the line in place from the synced price tables, the way the ERP does, and sets its
	 * cost and its availability at the account's location. Every price row must be of the line's
	 * company, valid today (fromDate/toDate, 0 = open), reached by the line's quantity (sqty is the
	 * quantity break, 0 for the base price) and, with priceByLoc, at the account's location or
	 * blank (without priceByLoc only blank-location rows count); the most specific row wins
	 * (exact unit, location, class before blank ones; the highest break).
	 * <ul>
	 * <li>list price: PriceListDb, by item and unit, for the account's price class or blank;</li>
	 * <li>customer price: CustomerPriceListDb by item and unit, then CustomerDivPriceListDb by the
	 * product's division and item class; a row is for the account's customer, else its price
	 * matrix, price group or price class (in that order), in its currency or blank;</li>
	 * <li>promotion: PromoPriceListDb by item and unit, then DivPromoPriceDb by division and
	 * class; skipped when the account's promoFlag is "N".</li>
	 * </ul>
	 * A row gives its price when above 0, else its discount rate off list (off cost when
	 * discBased is "C"), else its markup on cost (on list when markupOn is "L"; an amount when
	 * markupType is "$", else a percent). The first of customer item, customer division, promotion
	 * item, promotion division and list price that gives a price is taken; with the account's
	 * bestPrice "Y" the lowest of them is. The line gets price (net), linePrice (list, or net when
	 * the item has no list price), lineDiscount (percent off list), priceSource (CUST, CUSTDIV,
	 * PROMO, DIVPROMO or LIST) and priceCode (C customer, M matrix, G group, P price class for
	 * customer prices; "" otherwise). With no price at all they are 0 and "".
	 */
	public void getOfflinePricing(Account account, OrderDetail od, boolean priceByLoc)
	{
		String company = od.getCompany();
		String item = od.getItemNumber();
		String uom = od.getUom();
		String location = account.getLocation();
		String qty = String.valueOf(od.getQuantity() == null ? 0.0 : od.getQuantity().doubleValue());
		String today = getToday();

		String division = "";
		String itemClass = "";
		String productUom = uom;
		double cost = od.getCost();
		ArrayList<ProductUOM> uomList = od.getUomList();
		Cursor cursor = mDb.rawQuery("SELECT * FROM " + TABLE + " WHERE " + KEY_COMPANY + "=? AND "
			+ KEY_ITEM + "=?", new String[] { company, item });
		try
		{
			if (cursor.moveToFirst())
			{
				division = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIVISION));
				itemClass = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEMCLASS));
				productUom = cursor.getString(cursor.getColumnIndexOrThrow(KEY_UOM));
				uomList = getUomList(cursor);
				// The product's cost is per its selling unit; the line may be in another unit.
				cost = convertQty(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_COST)), uom, productUom,
					uomList);
			}
		}
		finally
		{
			cursor.close();
		}

		String locClause = priceByLoc ? "(loc=? OR loc='')" : "loc=''";
		String customerClause = "((cust<>'' AND cust=?) OR (cust='' AND prcmatrix<>'' AND prcmatrix=?)"
			+ " OR (cust='' AND prcmatrix='' AND prcgroup<>'' AND prcgroup=?)"
			+ " OR (cust='' AND prcmatrix='' AND prcgroup='' AND priceclass<>'' AND priceclass=?))"
			+ " AND (crcd='' OR crcd=?)";
		String customerLevel = "CASE WHEN cust<>'' THEN 'C' WHEN prcmatrix<>'' THEN 'M'"
			+ " WHEN prcgroup<>'' THEN 'G' ELSE 'P' END";
		String[] customerArgs = new String[] { account.getCustomer(), account.getPrcmatix(),
			account.getPrcgroup(), account.getPriceclass(), account.getCrcd() };

		// list price
		double list = -1;
		cursor = priceQuery(PriceListDb.TABLE, "''",
			"item=? AND (uom=? OR uom='') AND (priceclass=? OR priceclass='')",
			new String[] { item, uom, account.getPriceclass() }, "uom DESC, priceclass DESC",
			company, qty, today, locClause, location);
		try
		{
			if (cursor.moveToFirst())
				list = cursor.getDouble(cursor.getColumnIndexOrThrow("price"));
		}
		finally
		{
			cursor.close();
		}

		String[] sources = { "CUST", "CUSTDIV", "PROMO", "DIVPROMO" };
		double[] prices = { -1, -1, -1, -1 };
		String[] codes = { "", "", "", "" };

		cursor = priceQuery(CustomerPriceListDb.TABLE, customerLevel,
			"item=? AND (uom=? OR uom='') AND " + customerClause,
			concat(new String[] { item, uom }, customerArgs), "level, uom DESC",
			company, qty, today, locClause, location);
		readPrice(cursor, 0, prices, codes, list, cost);

		cursor = priceQuery(CustomerDivPriceListDb.TABLE, customerLevel,
			"div=? AND (cls=? OR cls='') AND " + customerClause,
			concat(new String[] { division, itemClass }, customerArgs), "level, cls DESC",
			company, qty, today, locClause, location);
		readPrice(cursor, 1, prices, codes, list, cost);

		if (!account.getPromoFlag().equalsIgnoreCase("N"))
		{
			cursor = priceQuery(PromoPriceListDb.TABLE, "''", "item=? AND (uom=? OR uom='')",
				new String[] { item, uom }, "uom DESC", company, qty, today, locClause, location);
			readPrice(cursor, 2, prices, codes, list, cost);

			cursor = priceQuery(DivPromoPriceDb.TABLE, "''", "div=? AND (cls=? OR cls='')",
				new String[] { division, itemClass }, "cls DESC", company, qty, today, locClause, location);
			readPrice(cursor, 3, prices, codes, list, cost);
		}

		double net = list;
		String source = list >= 0 ? "LIST" : "";
		String code = "";
		boolean bestPrice = account.getBestPrice().equalsIgnoreCase("Y");
		for (int i = prices.length - 1; i >= 0; i--)
		{
			// Walking from the last candidate to the first leaves the first one found, or with
			// bestPrice the lowest (the first of equal ones).
			if (prices[i] < 0)
				continue;
			if (!bestPrice || net < 0 || prices[i] <= net)
			{
				net = prices[i];
				source = sources[i];
				code = codes[i];
			}
		}

		if (net < 0)
		{
			od.setPrice(0);
			od.setLinePrice(0);
			od.setLineDiscount(0);
		}
		else
		{
			net = S2kUtility.round2(net);
			double linePrice = list >= 0 ? list : net;
			od.setPrice(net);
			od.setLinePrice(linePrice);
			od.setLineDiscount(linePrice > 0 && net < linePrice ? (linePrice - net) / linePrice * 100 : 0);
		}
		od.setPriceSource(source);
		od.setPriceCode(code);
		od.setCost(cost);

		// availability at the account's location, in the line's unit
		double available = 0.0;
		cursor = mDb.rawQuery("SELECT " + InventoryDb.KEY_AVAILABLE + ", " + InventoryDb.KEY_UOM + " FROM "
			+ InventoryDb.TABLE + " WHERE " + InventoryDb.KEY_COMPANY + "=? AND " + InventoryDb.KEY_ITEM
			+ "=? AND " + InventoryDb.KEY_LOC + "=?", new String[] { company, item, location });
		try
		{
			if (cursor.moveToFirst())
			{
				String invUom = cursor.getString(1).isEmpty() ? productUom : cursor.getString(1);
				available = convertQty(cursor.getDouble(0), invUom, uom, uomList);
			}
		}
		finally
		{
			cursor.close();
		}
		od.setAvailability(available);
	}

	/**
	 * The best row of one price table for the line: match is the table's own condition with its
	 * arguments, level an SQL expression returned as column "level" and orderBy the preference
	 * before location and quantity break.
	 */
	private Cursor priceQuery(String table, String level, String match, String[] matchArgs, String orderBy,
		String company, String qty, String today, String locClause, String location)
	{
		ArrayList<String> args = new ArrayList<String>();
		args.add(company);
		for (String arg : matchArgs)
			args.add(arg);
		args.add(qty);
		args.add(today);
		args.add(today);
		if (locClause.contains("?"))
			args.add(location);
		String query = "SELECT *, " + level + " AS level FROM " + table + " WHERE company=? AND " + match
			+ " AND sqty<=? AND " + dateClause("") + " AND " + locClause
			+ " ORDER BY " + orderBy + ", loc DESC, sqty DESC LIMIT 1";
		return mDb.rawQuery(query, args.toArray(new String[args.size()]));
	}

	/**
	 * Reads the net price of the first row (if any) into prices[index] and its level into
	 * codes[index], and closes the cursor. -1 stays when the row gives no price.
	 */
	private void readPrice(Cursor cursor, int index, double[] prices, String[] codes, double list, double cost)
	{
		try
		{
			if (!cursor.moveToFirst())
				return;
			double price = cursor.getDouble(cursor.getColumnIndexOrThrow("price"));
			double discRate = cursor.getDouble(cursor.getColumnIndexOrThrow("discRate"));
			int markupIdx = cursor.getColumnIndex("markup");
			double markup = markupIdx < 0 ? 0 : cursor.getDouble(markupIdx);
			if (price > 0)
			{
				prices[index] = price;
			}
			else if (discRate > 0)
			{
				int basedIdx = cursor.getColumnIndex("discBased");
				double base = basedIdx >= 0 && cursor.getString(basedIdx).equalsIgnoreCase("C") ? cost : list;
				if (base >= 0)
					prices[index] = base * (1 - discRate / 100);
			}
			else if (markup > 0)
			{
				String markupOn = cursor.getString(cursor.getColumnIndexOrThrow("markupOn"));
				double base = markupOn.equalsIgnoreCase("L") ? list : cost;
				if (base >= 0)
				{
					if (cursor.getString(cursor.getColumnIndexOrThrow("markupType")).equals("$"))
						prices[index] = base + markup;
					else
						prices[index] = base * (1 + markup / 100);
				}
			}
			String level = cursor.getString(cursor.getColumnIndexOrThrow("level"));
			codes[index] = level;
		}
		finally
		{
			cursor.close();
		}
	}

	private static String dateClause(String alias)
	{
		return "(" + alias + "fromDate=0 OR " + alias + "fromDate<=?) AND (" + alias + "toDate=0 OR "
			+ alias + "toDate>=?)";
	}

	private static String getToday()
	{
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	private static String[] concat(String[] first, String[] second)
	{
		String[] all = new String[first.length + second.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	/**
	 * A quantity in unit from, expressed in unit to, through the units' factors (stocking units
	 * per unit; an unknown unit counts as 1).
	 */
	private static double convertQty(double qty, String from, String to, ArrayList<ProductUOM> uomList)
	{
		return qty * factor(from, uomList) / factor(to, uomList);
	}

	private static double factor(String uom, ArrayList<ProductUOM> uomList)
	{
		for (ProductUOM productUOM : uomList)
		{
			if (productUOM.getUom().equals(uom) && productUOM.getFactor() > 0)
				return productUOM.getFactor();
		}
		return 1.0;
	}

	private ArrayList<ProductUOM> getUomList(Cursor cursor)
	{
		return gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UOMLIST)),
			new TypeToken<ArrayList<ProductUOM>>() {}.getType());
	}

	/**
	 * A product row as a line for the search list: no customer, docid or quantity yet.
	 */
	private OrderDetail getOrderDetail(Cursor cursor)
	{
		OrderDetail od = new OrderDetail();
		od.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMPANY)));
		od.setItemNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM)));
		od.setDesc1(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC1)));
		od.setDesc2(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC2)));
		od.setDesc3(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC3)));
		od.setUom(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UOM)));
		od.setDepartment(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIVISION)));
		od.setDivisionName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DIVISIONNAME)));
		od.setManufacturerName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANUFACTURERNAME)));
		od.setSmallImage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SMALLIMAGE)));
		od.setCost(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_COST)));
		od.setUomList(getUomList(cursor));
		return od;
	}
}
