/*
 * Keeps a local copy of customer accounts in an SQLite FTS4 virtual table and returns them as
 * Account objects. A caller constructs an instance with a Context and calls open() for a writable
 * database. It then uses loadBulkData to refill the table from a streamed JSON reply,
 * updateDiscountPct to change one stored field, and getAccountList to list a company's accounts
 * with optional prefix search, mapping each row through getAccount. The static onCreate and
 * onUpgrade work on a database passed in and build or rebuild the table from DATABASE_CREATE. Sync
 * progress goes to S2kUtility's history service, while the server sync date and the success flag
 * go to MyPreferences.
 */
package com.talrorel.mobilepos.Utility;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobilepos.Object.Account;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AccountDb 
{
	  /**
	   * Column filled only by loadBulkData, which builds it from other fields of each account
	   * rather than reading it from the JSON. It is declared last in the table but bound second in
	   * the insert.
	   */
	  public static final String KEY_SEARCH = "searchData";
	  public static final String KEY_STATUS = "status"; 
	  public static final String KEY_COMPANY = "company";  
	  public static final String KEY_CUSTOMER = "customer";
	  public static final String KEY_SHIPTO = "shipto";
	  public static final String KEY_SALESREP = "salesrep";
	  public static final String KEY_CNAME = "cname";
	  public static final String KEY_CADDR1 = "caddress1";
	  public static final String KEY_CADDR2 = "caddress2";
	  public static final String KEY_CADDR3 = "caddress3";
	  public static final String KEY_CCITY = "ccity";
	  public static final String KEY_CSTATE = "cstate";
	  public static final String KEY_CZIP = "czip";
	  public static final String KEY_CCOUNTRY = "ccountry";
	  public static final String KEY_SNAME = "sname";
	  public static final String KEY_SADDR1 = "saddress1";
	  public static final String KEY_SADDR2 = "saddress2";
	  public static final String KEY_SADDR3 = "saddress3";
	  public static final String KEY_SCITY = "scity";
	  public static final String KEY_SSTATE = "sstate";
	  public static final String KEY_SZIP = "szip";
	  public static final String KEY_SCOUNTRY = "scountry";
	  public static final String KEY_TERMS = "terms";
	  public static final String KEY_LOC = "location";
	  public static final String KEY_PRICECLS = "priceclass"; 
	  public static final String KEY_PRCGROUP = "prcgroup";
	  public static final String KEY_PRCMATRIX = "prcmatrix";
	  public static final String KEY_CRCD = "crcd"; 
	  public static final String KEY_CURR = "curr";   
	  public static final String KEY_AGE1 = "age1";
	  public static final String KEY_AGE2 = "age2";
	  public static final String KEY_AGE3 = "age3";
	  public static final String KEY_AGE4 = "age4";
	  public static final String KEY_BALDUE = "baldue";
	  public static final String KEY_FUTURE = "future";
	  public static final String KEY_POMN = "pomn";
	  public static final String KEY_TERMSDESC = "termsDesc";
	  public static final String KEY_EXCLTERMS = "exclTerms";
	  public static final String KEY_PROMOFLAG = "promoFlag";
	  public static final String KEY_BESTPRICE = "bestPrice";
	  public static final String KEY_CHRGFRT = "chrgFrt";
	  public static final String KEY_PHONE = "phone";
	  public static final String KEY_TAXPERCENT = "taxPercent";
	  public static final String KEY_ORDDISCOUNT = "ordDiscount";
	  public static final String KEY_STATETAXPERC = "stateTaxPercent";
	  public static final String KEY_COUNTYTAXPERC = "countyTaxPercent";
	  public static final String KEY_LOCAL1TAXPERC = "local1TaxPercent";
	  public static final String KEY_LOCAL2TAXPERC = "local2TaxPercent";
	  public static final String KEY_ORDGUIDE = "orderGuide";
	  public static final String KEY_CREDITLIMIT = "creditLimit";
	  public static final String KEY_CREDITCHECK = "creditCheck";
	  public static final String KEY_OPENORDAMT = "openOrdAmt";
	  public static final String KEY_PASTDUEHOLDDAYS = "pastDueHoldDays"; 
	  public static final String KEY_EMAIL = "email";
	  public static final String KEY_ACCTDOCID = "accountDocid";
	  public static final String KEY_DFTACCT = "defaultAccount";
	  public static final String KEY_ACCESSID = "accessId";
	  public static final String KEY_ACCTTYPE = "accountType";
	  public static final String KEY_LICENCE = "licence";
	  public static final String KEY_COUNTY = "county";
	  public static final String KEY_LOCAL1 = "local1";
	  public static final String KEY_LOCAL2 = "local2";
	  public static final String KEY_SHIPVIA = "shipVia";
	  public static final String KEY_LAT = "latitude";
	  public static final String KEY_LNG = "longitude";
	  public static final String KEY_RESTRICTORDGUIDE = "restrictOrderGuide";
	  public static final String KEY_CREATETRANSFER = "createTransfer";
	  public static final String KEY_INTERLOC = "interLocation";
	  public static final String KEY_NEWACCTID = "newAccountId";
	  public static final String KEY_OEMSG = "oeMessage";
	  public static final String KEY_SALESINFO = "salesInfo";
	  public static final String KEY_CHARGEHANDLING = "chargeHandling";
	  public static final String KEY_TIMESTAMP = "timeStamp";
	  public static final String KEY_EXTRA1 = "extra1";
	  public static final String KEY_EXTRA2 = "extra2";
	  public static final String KEY_EXTRA3 = "extra3";
	  public static final String KEY_EXTRA4 = "extra4";
	  public static final String KEY_EXTRA5 = "extra5";
	  public static final String KEY_EXTRA6 = "extra6";
	  public static final String KEY_EXTRA7 = "extra7";
	  public static final String KEY_EXTRA8 = "extra8";
	  public static final String KEY_EXTRA9 = "extra9";
	  public static final String KEY_EXTRA10 = "extra10";
	  public static final String KEY_DOCID = "docid";
	
	  /**
	   * Used as the FTS4 table name, as the left side of MATCH and the argument of OFFSETS in
	   * getAccountList, and as the label sent to the sync history service.
	   */
	  public static final String FTS_VIRTUAL_TABLE = "Account";
	  private static final String LOG_TAG = "AccountDb";
	 
	  
		/**
		 * Set only by open(), so close() before open() finds it null and does nothing.
		 */
		private MyDatabaseHelper mDbHelper;
	    /**
	     * Null until open() runs, so every read and write method here needs open() first.
	     */
	    private SQLiteDatabase mDb;
	    private final Context mCtx;
	    private DecimalFormat df;
	    /**
	     * Receives the server start time and the account sync success flag while loadBulkData
	     * runs.
	     */
	    private MyPreferences myPre;
	    
	    /**
	     * FTS4 columns carry no declared types, so each value keeps the type it was bound with
	     * (text, real or integer). Column order also fixes the column numbers that OFFSETS
	     * reports: status 0, company 1, customer 2, cname 5, caddress1 6. The ordering in
	     * getAccountList relies on those numbers, so reordering columns changes search results.
	     * The extra columns are created but never written by this class.
	     */
	    private static final String DATABASE_CREATE =
	        "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE +
	        " USING fts4(" + KEY_STATUS + ", " + KEY_COMPANY + ", " + KEY_CUSTOMER + ", "
	        + KEY_SHIPTO + ", " + KEY_SALESREP + ", " + KEY_CNAME + ", " + KEY_CADDR1
	        + ", " + KEY_CADDR2 + ", " + KEY_CADDR3 + ", " + KEY_CCITY + ", " + KEY_CSTATE
	        + ", " + KEY_CZIP + ", " + KEY_CCOUNTRY + ", " + KEY_SNAME + ", " + KEY_SADDR1
	        + ", " + KEY_SADDR2 + ", " + KEY_SADDR3 + ", " + KEY_SCITY + ", " + KEY_SSTATE
	        + ", " + KEY_SZIP + ", " + KEY_SCOUNTRY + ", " + KEY_TERMS + ", " + KEY_LOC
	        + ", " + KEY_PRICECLS + ", " + KEY_PRCGROUP + ", " + KEY_PRCMATRIX + ", "
	        + KEY_CRCD + ", " + KEY_CURR + ", " + KEY_AGE1  + ", "
	        + KEY_AGE2 + ", " + KEY_AGE3 + ", " + KEY_AGE4 + ", " + KEY_BALDUE
	        + ", " + KEY_FUTURE + ", " + KEY_POMN + ", " + KEY_TERMSDESC + ", "
	        + KEY_EXCLTERMS + ", " + KEY_PROMOFLAG + ", " + KEY_BESTPRICE + ", "
	        + KEY_CHRGFRT + ", " + KEY_PHONE + ", " + KEY_TAXPERCENT + ", " + KEY_ORDDISCOUNT
	        + ", " + KEY_STATETAXPERC + ", " + KEY_COUNTYTAXPERC + ", " + KEY_LOCAL1TAXPERC
	        + ", " + KEY_LOCAL2TAXPERC + ", " + KEY_ORDGUIDE  + ", " + KEY_CREDITLIMIT
	        + ", " + KEY_CREDITCHECK + ", " + KEY_OPENORDAMT + ", " + KEY_PASTDUEHOLDDAYS
	        + ", " + KEY_EMAIL + ", " + KEY_ACCTDOCID + ", " + KEY_DFTACCT + ", "
	        + KEY_ACCESSID + ", " + KEY_ACCTTYPE + ", " + KEY_LICENCE + ", "
	        + KEY_COUNTY + ", " + KEY_LOCAL1 + ", " + KEY_LOCAL2 + ", " + KEY_SHIPVIA
	        + ", " + KEY_LAT + ", " + KEY_LNG + ", " + KEY_RESTRICTORDGUIDE + ", "
	        + KEY_CREATETRANSFER + ", " + KEY_INTERLOC + ", " + KEY_NEWACCTID + ", "
	        + KEY_OEMSG + ", " + KEY_SALESINFO + ", " + KEY_CHARGEHANDLING + ", "
	        + KEY_TIMESTAMP + ", " + KEY_EXTRA1 + ", " + KEY_EXTRA2 + ", " + KEY_EXTRA3
	        + ", " + KEY_EXTRA4 + ", " + KEY_EXTRA5 + ", " + KEY_EXTRA6 + ", "
	        + KEY_EXTRA7 + ", " + KEY_EXTRA8 + ", " + KEY_EXTRA9 + ", " + KEY_EXTRA10
	        + ", " + KEY_SEARCH + ")";
	    

	    /**
	     * Only stores the context and builds helpers; no database is touched until open().
	     */
	    public AccountDb(Context ctx) {
	        mCtx = ctx;
	        myPre = new MyPreferences(mCtx);
    		df = new DecimalFormat("0.00");
	    }
	    
		  /**
		   * Logs and runs the create statement on the database it is given; it uses no instance
		   * state, so it can run before any AccountDb exists.
		   */
		  public static void onCreate(SQLiteDatabase db) 
		  {
		    Log.v(LOG_TAG,
		      DATABASE_CREATE);
		    db.execSQL(DATABASE_CREATE);
		  }

		  /**
		   * Drops and recreates the table empty, so any version change loses every stored account
		   * until loadBulkData fills it again.
		   */
		  public static void onUpgrade(SQLiteDatabase db, int oldVersion,
		      int newVersion) 
		  {
		    Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
		       + newVersion + ", which will destroy all old data");
		    db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
		    onCreate(db);
		  }
	    
	    /**
	     * Returns this so the call can be chained with a query.
	     */
	    public AccountDb open() throws SQLException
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
		   * A null where clause matches every row, so the whole table is emptied; the count
		   * removed is only logged.
		   */
		  public boolean deleteAllItems()
		  {
				boolean isSuccess = false;

			  	int rtn = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
			  	Log.v(LOG_TAG, "delete table " + FTS_VIRTUAL_TABLE + Integer.toString(rtn));

			  	return isSuccess;
		  }
		  
			/**
			 * Streams the reply object one key at a time rather than loading it whole. It returns
			 * "true" once the object has been read to its end and "" when an exception is caught.
			 * It sets "login" when the server reports success as false.
			 */
			public String loadBulkData(final JsonReader reader)
			{
				SQLiteStatement insert;
				String rtnString = "";
				int insCount = 0;
		        final Gson gson = new Gson(); 		
		        // Compiled once and reused for every account. It lists 73 columns against 73
		        // placeholders (30 + 30 + 13). Each bind index below must follow this column
		        // order, with searchData second and timeStamp last.
		        insert = mDb.compileStatement("INSERT OR REPLACE into " + FTS_VIRTUAL_TABLE 
		        		+ "(" + KEY_STATUS + ", " + KEY_SEARCH + ", " + KEY_COMPANY + ", " + KEY_CUSTOMER + ", "
		        	        + KEY_SHIPTO + ", " + KEY_SALESREP + ", " + KEY_CNAME + ", " + KEY_CADDR1
		        	        + ", " + KEY_CADDR2 + ", " + KEY_CADDR3 + ", " + KEY_CCITY + ", " + KEY_CSTATE
		        	        + ", " + KEY_CZIP + ", " + KEY_CCOUNTRY + ", " + KEY_SNAME + ", " + KEY_SADDR1
		        	        + ", " + KEY_SADDR2 + ", " + KEY_SADDR3 + ", " + KEY_SCITY + ", " + KEY_SSTATE
		        	        + ", " + KEY_SZIP + ", " + KEY_SCOUNTRY + ", " + KEY_TERMS + ", " + KEY_LOC
		        	        + ", " + KEY_PRICECLS + ", " + KEY_PRCGROUP + ", " + KEY_PRCMATRIX + ", "
		        	        + KEY_CRCD + ", " + KEY_CURR + ", " + KEY_AGE1  + ", "
		        	        + KEY_AGE2 + ", " + KEY_AGE3 + ", " + KEY_AGE4 + ", " + KEY_BALDUE
		        	        + ", " + KEY_FUTURE + ", " + KEY_POMN + ", " + KEY_TERMSDESC + ", "
		        	        + KEY_EXCLTERMS + ", " + KEY_PROMOFLAG + ", " + KEY_BESTPRICE + ", "
		        	        + KEY_CHRGFRT + ", " + KEY_PHONE + ", " + KEY_TAXPERCENT + ", " + KEY_ORDDISCOUNT
		        	        + ", " + KEY_STATETAXPERC + ", " + KEY_COUNTYTAXPERC + ", " + KEY_LOCAL1TAXPERC
		        	        + ", " + KEY_LOCAL2TAXPERC + ", " + KEY_ORDGUIDE  + ", " + KEY_CREDITLIMIT
		        	        + ", " + KEY_CREDITCHECK + ", " + KEY_OPENORDAMT + ", " + KEY_PASTDUEHOLDDAYS
		        	        + ", " + KEY_EMAIL + ", " + KEY_ACCTDOCID + ", " + KEY_DFTACCT + ", "
		        	        + KEY_ACCESSID + ", " + KEY_ACCTTYPE + ", " + KEY_LICENCE + ", "
		        	        + KEY_COUNTY + ", " + KEY_LOCAL1 + ", " + KEY_LOCAL2 + ", " + KEY_SHIPVIA
		        	        + ", " + KEY_LAT + ", " + KEY_LNG + ", " + KEY_RESTRICTORDGUIDE + ", "
		        	        + KEY_CREATETRANSFER + ", " + KEY_INTERLOC + ", " + KEY_NEWACCTID + ", "
		        	        + KEY_OEMSG + ", " + KEY_SALESINFO + ", " + KEY_CHARGEHANDLING + ", "
		        	        + KEY_TIMESTAMP + ")" 
		        	        + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
		        	        + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
		        	        + "?,?,?,?,?,?,?,?,?,?,?,?,?)");
				
				try
				{
					String name = "";
					Log.v(LOG_TAG, "Start");
					// Keys are handled in arrival order. A true success deletes all rows, so
					// success must arrive before accountsList; arriving after the list, it would
					// wipe the rows just inserted.
					reader.beginObject();
			        while (reader.hasNext()) 
			        {
			            name = reader.nextName();
			            if (name.equals("success")) 
			            {
			            	if(reader.nextBoolean())
			            	{
			            		deleteAllItems();
			            	}
			            	else
			            	{
			            		// Leaves the key loop without reading the remaining keys of the
			            		// object.
			            		rtnString = "login";
			            		break;
			            	}
			            }
			            else if(name.equals("startTime"))
			            {
			            	// The server's start time is kept as the account sync date.
			            	String syncDate = reader.nextString();
			            	myPre.setSyncAccountsServerDate(syncDate);
			            }
			            else if (name.equals("accountsList")) 
			            {
			            	Account s;
							String createTransferStr;
			            	// Logged while insCount is still 0; the End and Error entries carry
			            	// the number of records reached.
			            	S2kUtility.startWriteSyncHistoryService(FTS_VIRTUAL_TABLE, "Start", 
			            			insCount, false, mCtx);
				            reader.beginArray();
				            // All rows of the list share one transaction. If any record fails to
				            // parse or bind, endTransaction runs without setTransactionSuccessful
				            // and rolls back every insert of this list. The earlier deleteAllItems
				            // ran outside this transaction, so it stays applied.
				            mDb.beginTransaction();
				            try 
				            {
					            while (reader.hasNext()) 
					            {
				            		// Counted before parsing, so an Error entry includes the
				            		// record that failed.
				            		insCount++;
				                    // Gson consumes exactly one array element from the shared
				                    // reader and leaves it at the next element.
				                    s = gson.fromJson(reader, Account.class);
				                    // full-text search field: customer-shipto, ship-to name, city, state and zip
				                    StringBuilder sb = new StringBuilder();
				                    // Example: customer 1001, shipto 01, ship-to name Main Store,
				                    // city Austin, state TX and zip 78701 give "1001-01 Main Store
				                    // Austin TX 78701". A null part is appended as the text
				                    // "null".
				                    sb.append(s.getCustomer()).append("-").append(s.getShipto()).append(" ").append(s.getSname()).append(" ");
				                    sb.append(s.getScity()).append(" ").append(s.getSstate()).append(" ").append(s.getSzip());
				                    String searchString = sb.toString();
				                    
				                	// Android's bindString throws IllegalArgumentException on a
				                	// null value, so any null text field in the JSON aborts the
				                	// whole list through the catch below.
				                	insert.bindString(1,s.getStatus());
				                	insert.bindString(2,searchString);
				                	insert.bindString(3,s.getCompany());
				                	insert.bindString(4,s.getCustomer());
				                	insert.bindString(5,s.getShipto());
				                	insert.bindString(6,s.getSalesrep());
				                	insert.bindString(7,s.getCname());
				                	insert.bindString(8,s.getCaddress1());
				                	insert.bindString(9,s.getCaddress2());
				                	insert.bindString(10,s.getCaddress3());
				                	insert.bindString(11,s.getCcity());
				                	insert.bindString(12,s.getCstate());
				                	insert.bindString(13,s.getCzip());
				                	insert.bindString(14,s.getCcountry());
				                	insert.bindString(15,s.getSname());
				                	insert.bindString(16,s.getSaddress1());
				                	insert.bindString(17,s.getSaddress2());
				                	insert.bindString(18,s.getSaddress3());
				                	insert.bindString(19,s.getScity());
				                	insert.bindString(20,s.getSstate());
				                	insert.bindString(21,s.getSzip());
				                	insert.bindString(22,s.getScountry());
				                	insert.bindString(23,s.getTerms());
				                	insert.bindString(24,s.getLocation());
				                	insert.bindString(25,s.getPriceclass());
				                	insert.bindString(26,s.getPrcgroup());
				                	insert.bindString(27,s.getPrcmatix());
				                	insert.bindString(28,s.getCrcd());
				                	// Balances and aging amounts are bound as doubles and read
				                	// back with getDouble in getAccount.
				                	insert.bindDouble(29,s.getCurr());
				                	insert.bindDouble(30,s.getAge1());
				                	insert.bindDouble(31,s.getAge2());
				                	insert.bindDouble(32,s.getAge3());
				                	insert.bindDouble(33,s.getAge4());
				                	insert.bindDouble(34,s.getBaldue());
				                	insert.bindDouble(35,s.getFuture());
				                	insert.bindString(36,s.getPomn());
				                	insert.bindString(37,s.getTermsDesc());
				                	insert.bindString(38,s.getExclTerms());
				                	insert.bindString(39,s.getPromoFlag());
				                	insert.bindString(40,s.getBestPrice());
				                	insert.bindString(41,s.getChrgFrt());
				                	insert.bindString(42,s.getPhone());
				                	insert.bindDouble(43,s.getTaxPercent());
				                	insert.bindDouble(44,s.getOrdDiscount());
				                	insert.bindDouble(45,s.getStateTaxPercent());
				                	insert.bindDouble(46,s.getCountyTaxPercent());
				                	insert.bindDouble(47,s.getLoc1taxPercent());
				                	insert.bindDouble(48,s.getLoc2taxPercent());
				                	insert.bindString(49,s.getOrderGuide());
				                	insert.bindDouble(50,s.getCreditLimit());
				                	// Booleans are stored as "Y" or an empty string, and
				                	// getAccount turns them back with equalsIgnoreCase("Y").
				                	insert.bindString(51,s.isCreditCheck()? "Y":"");
				                	insert.bindDouble(52,s.getOpenOrdAmt());
				                	// Unboxed here, so a null pastDueHoldDays throws and fails the
				                	// list.
				                	insert.bindLong(53,s.getPastDueHoldDays().intValue());
				                	insert.bindString(54,s.getEmail());
				                	// The account's own docid is stored in the accountDocid
				                	// column, not in the table's row id.
				                	insert.bindString(55,s.getDocid());
				                	insert.bindString(56,s.isDefaultAccount()? "Y":"");
				                	insert.bindString(57,s.getAccessId());
				                	insert.bindString(58,s.getAccountType());
				                	insert.bindString(59,s.getLicence());
				                	insert.bindString(60,s.getCounty());
				                	insert.bindString(61,s.getLocal1());
				                	insert.bindString(62,s.getLocal2());
				                	insert.bindString(63,s.getShipVia());
				                	insert.bindString(64,s.getLatitude());
				                	insert.bindString(65,s.getLongitude());
				                	insert.bindString(66,s.isRestrictOrderGuide()? "Y":"");
				                	createTransferStr = s.isCreateTransfer() ? "Y":"";
				                	insert.bindString(67, createTransferStr);
				                	insert.bindString(68,s.getInterLocation());
				                	insert.bindString(69,s.getNewAccountId());
				                	insert.bindString(70,s.getOeMessage());
				                	insert.bindString(71,s.getSalesInfo());
				                	insert.bindString(72,s.getChargeHandling());
				                	// The row timestamp is the device time at insert, not a value
				                	// sent by the server.
				                	insert.bindString(73,S2kUtility.getCurrentTime());
				                	insert.executeInsert();
					            }
					            // Reached only after every element was inserted, so only a
					            // complete list is committed.
					            mDb.setTransactionSuccessful();
					        }
				            finally
			            	{
				            	mDb.endTransaction();
			            	}
				            reader.endArray(); 
			            	S2kUtility.startWriteSyncHistoryService(FTS_VIRTUAL_TABLE, "End", 
			            			insCount, false, mCtx);
			               	// Set only when an accountsList key was processed; a reply without one
			               	// leaves the flag unchanged.
			               	myPre.setAccountSyncSuccess(true);
			            }
			            else
			            {
			            	// Unknown keys are skipped whole, including nested objects and arrays,
			            	// so the reader stays aligned on the next key.
			            	reader.skipValue();
			            }
			        }
			        reader.endObject();
			        // The reader is closed only on this normal path.
			        reader.close();
					rtnString = "true";
					Log.v(LOG_TAG, "Done");
				} 
				catch (Exception e) 
				{
					// Any failure while reading, parsing or binding lands here. It logs the error,
					// records an Error history entry with the count reached and marks the account
					// sync failed. rtnString keeps whatever value it held.
					Log.w(LOG_TAG, e);
					S2kUtility.startWriteSyncHistoryService(FTS_VIRTUAL_TABLE, "Error", 
							insCount, false, mCtx);
	               	myPre.setAccountSyncSuccess(false);
				}
				finally
				{
					// Releases the compiled statement on every path, including after an exception.
					insert.close();
				}

				return rtnString;
			}
			
			/**
			 * Sets ordDiscount on every row whose company, customer and shipto equal the
			 * account's. The discount goes into the SQL text through Java's double formatting
			 * while the three keys are bound in order. For example, 5.0 gives "UPDATE Account SET
			 * ordDiscount=5.0 WHERE company=? AND customer=? AND shipto=?".
			 */
			public void updateDiscountPct(Account acc)
			{
				StringBuilder sb = new StringBuilder();
				sb.append("UPDATE ").append(FTS_VIRTUAL_TABLE).append(" SET ").append(KEY_ORDDISCOUNT);
				sb.append("=").append(acc.getOrdDiscount()).append(" WHERE ");
				sb.append(KEY_COMPANY).append("=? AND ");
				sb.append(KEY_CUSTOMER).append("=? AND ");
				sb.append(KEY_SHIPTO).append("=?");
				String qry = sb.toString();
				Log.v(LOG_TAG,"update discount query " + qry);
				mDb.execSQL(qry, new Object[] { acc.getCompany(), acc.getCustomer(), acc.getShipto() });
			}
			
			/**
			 * Returns every account of company comp, narrowed by a full-text prefix search when
			 * search holds at least three non-blank characters, or an empty list when nothing
			 * matches. search must not be null, because it is trimmed first.
			 */
			public ArrayList<Account> getAccountList(String comp, String search)
			{
				Account acct;
				ArrayList<Account> items = new ArrayList<Account>();
				ArrayList<String> args = new ArrayList<String>();
				Cursor cursor = null;
				StringBuilder sb;
				String searchQuery = "";
				String orderBy = "";
				
				// Fewer than three characters after trimming, such as "ab", skips both MATCH and
				// ordering, so every account of the company comes back.
				if(search.trim().length() >= 3)
				{
					sb = new StringBuilder();
					// The untrimmed search text is placed into an FTS query. For example, "smi"
					// gives "customer:smi* OR cname:smi* OR caddress1:smi*", a prefix match on
					// customer number, customer name or first address line. The query is bound as
					// a parameter, not spliced into the SQL.
					sb.append(KEY_CUSTOMER).append(":").append(search).append("*").append(" OR ");
					sb.append(KEY_CNAME).append(":").append(search).append("*").append(" OR ");
					sb.append(KEY_CADDR1).append(":").append(search).append("*");
					args.add(sb.toString());
					searchQuery = " " + FTS_VIRTUAL_TABLE + " MATCH ?";
					// OFFSETS returns space-separated integers, and the first of them is the
					// column number of the first match. Its first two characters sort the rows by
					// that column as text. With customer at 2, cname at 5 and caddress1 at 6,
					// customer-number hits come first, then name hits, then address hits.
					orderBy = " ORDER BY SUBSTR(OFFSETS(" + FTS_VIRTUAL_TABLE + "),1,2)";
				}
				
				StringBuilder query = new StringBuilder();
				query.append("SELECT * FROM ").append(FTS_VIRTUAL_TABLE).append(" WHERE ");
				query.append(searchQuery);
				// AND is added only when a MATCH clause exists, so the WHERE never begins with
				// AND.
				if(searchQuery.length() > 0)
					query.append(" AND ");
				query.append(KEY_COMPANY).append("=?").append(orderBy);
				// Added after the MATCH argument so the argument order follows the placeholders; a
				// null comp becomes the text "null".
				args.add(String.valueOf(comp));
				
				cursor = mDb.rawQuery(query.toString(), args.toArray(new String[args.size()]));
				try
				{
					Log.v(LOG_TAG, "getOfflineProductList query = " + query.toString());
					// An empty cursor skips the loop, so the do/while never reads a row that does
					// not exist.
					if(cursor != null && cursor.getCount()>0)
					{
						cursor.moveToFirst();
						do
						{
							acct = getAccount(cursor);
							items.add(acct);
						}while (cursor.moveToNext());
					}
				}
				catch(SQLException e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Closes the cursor on every path.
					if(cursor != null && !cursor.isClosed())
						cursor.close();
				}
				return items;
			}
			
			/**
			 * Maps the cursor's current row by column name, so the cursor must sit on a row whose
			 * query returns all these columns; searchData, timeStamp and the extra columns are not
			 * read. A null in one of the Y/empty flag columns would throw at equalsIgnoreCase, but
			 * rows written by loadBulkData always hold a string there.
			 */
			public Account getAccount(Cursor cursor)
			{
				Account acc = new Account();
				
				acc.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)));
				acc.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMPANY)));
				acc.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSTOMER)));
				acc.setShipto(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHIPTO)));
				acc.setSalesrep(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SALESREP)));
				acc.setCname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CNAME)));
				acc.setCaddress1(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CADDR1)));
				acc.setCaddress2(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CADDR2)));
				acc.setCaddress3(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CADDR3)));
				acc.setCcity(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CCITY)));
				acc.setCstate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CSTATE)));
				acc.setCzip(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CZIP)));
				acc.setCcountry(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CCOUNTRY)));
				acc.setSname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SNAME)));
				acc.setSaddress1(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SADDR1)));
				acc.setSaddress2(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SADDR2)));
				acc.setSaddress3(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SADDR3)));
				acc.setScity(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SCITY)));
				acc.setSstate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SSTATE)));
				acc.setSzip(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SZIP)));
				acc.setScountry(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SCOUNTRY)));	
				acc.setTerms(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TERMS)));
				acc.setLocation(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOC)));
				acc.setPriceclass(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRICECLS)));
				acc.setPrcgroup(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRCGROUP)));
				acc.setPrcmatix(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PRCMATRIX)));
				acc.setCrcd(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CRCD)));
				acc.setCurr(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_CURR)));
				acc.setAge1(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_AGE1)));
				acc.setAge2(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_AGE2)));
				acc.setAge3(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_AGE3)));
				acc.setAge4(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_AGE4)));
				acc.setBaldue(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_BALDUE)));
				acc.setFuture(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_FUTURE)));
				acc.setPomn(cursor.getString(cursor.getColumnIndexOrThrow(KEY_POMN)));
				acc.setTermsDesc(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TERMSDESC)));
				acc.setExclTerms(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EXCLTERMS)));
				acc.setPromoFlag(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PROMOFLAG)));
				acc.setBestPrice(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BESTPRICE)));
				acc.setChrgFrt(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHRGFRT)));
				acc.setPhone(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PHONE)));
				acc.setTaxPercent(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_TAXPERCENT)));
				acc.setOrdDiscount(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_ORDDISCOUNT)));
				acc.setStateTaxPercent(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_STATETAXPERC)));
				acc.setCountyTaxPercent(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_COUNTYTAXPERC)));
				acc.setLoc1taxPercent(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LOCAL1TAXPERC)));
				acc.setLoc2taxPercent(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LOCAL2TAXPERC)));
				acc.setOrderGuide(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDGUIDE)));
				acc.setCreditLimit(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_CREDITLIMIT)));
				acc.setCreditCheck(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CREDITCHECK)).equalsIgnoreCase("Y"));
				acc.setOpenOrdAmt(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_OPENORDAMT)));
				// Read back as an int, matching the bindLong used at insert.
				acc.setPastDueHoldDays(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_PASTDUEHOLDDAYS)));
				acc.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL)));
				acc.setDocid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCTDOCID)));
				acc.setDefaultAccount(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DFTACCT)).equalsIgnoreCase("Y"));
				acc.setAccessId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCESSID)));
				acc.setAccountType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCTTYPE)));
				acc.setLicence(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LICENCE)));
				acc.setCounty(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COUNTY)));
				acc.setLocal1(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOCAL1)));
				acc.setLocal2(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOCAL2)));
				acc.setShipVia(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHIPVIA)));
				acc.setLatitude(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LAT)));
				acc.setLongitude(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LNG)));
				acc.setRestrictOrderGuide(cursor.getString(cursor.getColumnIndexOrThrow(KEY_RESTRICTORDGUIDE)).equalsIgnoreCase("Y"));
				acc.setCreateTransfer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CREATETRANSFER)).equalsIgnoreCase("Y"));
				acc.setInterLocation(cursor.getString(cursor.getColumnIndexOrThrow(KEY_INTERLOC)));
				acc.setNewAccountId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NEWACCTID)));
				acc.setOeMessage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OEMSG)));
				acc.setSalesInfo(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SALESINFO)));
				acc.setChargeHandling(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CHARGEHANDLING)));
				
				return acc;
			}
}
