package com.talrorel.mobilepos.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.talrorel.mobilepos.Object.Contact;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds the CRM contacts of accounts in the table "Contact". The name, phone and e-mail columns
 * feed the contact list; the whole Contact, with its addresses and applications, is kept as JSON
 * in contactData. status "P" marks a contact as the server sent it; any other status is a change
 * made on the device that SyncContacts still has to send.
 */
public class ContactDb
{
	public static final String KEY_ROWID = "_id";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_ACCESS = "access";
	public static final String KEY_CONTACTSEQ = "contactSeq";
	public static final String KEY_FIRSTNAME = "firstName";
	public static final String KEY_MIDDLENAME = "middleName";
	public static final String KEY_LASTNAME = "lastName";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_STATUS = "status";
	public static final String KEY_TIMESTAMP = "timeStamp";
	public static final String KEY_CONTACT = "contactData";

	public static final String DATABASE_TABLE = "Contact";
	private static final String LOG_TAG = "ContactDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private DecimalFormat df;
	private MyPreferences myPre;
	private final Gson gson = new Gson();

	private static final String DATABASE_CREATE =
		"CREATE TABLE " + DATABASE_TABLE + " ("
		+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ KEY_COMPANY + " TEXT DEFAULT '', " + KEY_ACCESS + " TEXT DEFAULT '', "
		+ KEY_CONTACTSEQ + " TEXT DEFAULT '', " + KEY_FIRSTNAME + " TEXT DEFAULT '', "
		+ KEY_MIDDLENAME + " TEXT DEFAULT '', " + KEY_LASTNAME + " TEXT DEFAULT '', "
		+ KEY_PHONE + " TEXT DEFAULT '', " + KEY_EMAIL + " TEXT DEFAULT '', "
		+ KEY_STATUS + " TEXT DEFAULT '', " + KEY_TIMESTAMP + " TEXT DEFAULT '', "
		+ KEY_CONTACT + " TEXT NOT NULL)";

	public ContactDb(Context ctx)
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

	public ContactDb open() throws SQLException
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

	public void addContact(Contact contact)
	{
		ContentValues values = new ContentValues();
		values.put(KEY_COMPANY, contact.getCompany());
		values.put(KEY_ACCESS, contact.getAccess());
		values.put(KEY_CONTACTSEQ, contact.getContactSeq());
		values.put(KEY_FIRSTNAME, contact.getFirstName());
		values.put(KEY_MIDDLENAME, contact.getMiddleName());
		values.put(KEY_LASTNAME, contact.getLastName());
		values.put(KEY_PHONE, contact.getPhone());
		values.put(KEY_EMAIL, contact.getEmail());
		values.put(KEY_STATUS, contact.getStatus());
		values.put(KEY_TIMESTAMP, S2kUtility.getCurrentTime());
		values.put(KEY_CONTACT, gson.toJson(contact));
		mDb.insertOrThrow(DATABASE_TABLE, null, values);
	}

	/**
	 * Replaces the contact of row rowId (the _id of getContacts), keeping its _id.
	 */
	public void updateContact(String rowId, Contact contact)
	{
		ContentValues values = new ContentValues();
		values.put(KEY_FIRSTNAME, contact.getFirstName());
		values.put(KEY_MIDDLENAME, contact.getMiddleName());
		values.put(KEY_LASTNAME, contact.getLastName());
		values.put(KEY_PHONE, contact.getPhone());
		values.put(KEY_EMAIL, contact.getEmail());
		values.put(KEY_STATUS, contact.getStatus());
		values.put(KEY_TIMESTAMP, S2kUtility.getCurrentTime());
		values.put(KEY_CONTACT, gson.toJson(contact));
		mDb.update(DATABASE_TABLE, values, KEY_ROWID + "=?", new String[] { rowId });
	}

	/**
	 * Deletes the contacts of one account (company and access id).
	 */
	public void deleteContactRecord(String company, String accessId)
	{
		int rtn = mDb.delete(DATABASE_TABLE, KEY_COMPANY + "=? AND " + KEY_ACCESS + "=?",
			new String[] { company, accessId });
		Log.v(LOG_TAG, "deleted contacts " + rtn);
	}

	/**
	 * The contacts not yet sent to the server.
	 */
	public ArrayList<Contact> getUnsycnContacts()
	{
		ArrayList<Contact> items = new ArrayList<Contact>();
		Cursor cursor = mDb.query(DATABASE_TABLE, new String[] { KEY_CONTACT },
			"IFNULL(" + KEY_STATUS + ",'')<>'P'", null, null, null, KEY_ROWID);
		try
		{
			while (cursor.moveToNext())
				items.add(gson.fromJson(cursor.getString(0), Contact.class));
		}
		finally
		{
			cursor.close();
		}
		return items;
	}

	/**
	 * The account's contacts sorted by name, for a cursor adapter: _id, company, access,
	 * contactSeq, firstName, middleName, lastName, phone, email (NULL read as ""). The caller owns
	 * the cursor.
	 */
	public Cursor getContacts(String company, String accessId)
	{
		return mDb.rawQuery("SELECT " + KEY_ROWID + ", "
			+ "IFNULL(" + KEY_COMPANY + ",'') AS " + KEY_COMPANY + ", "
			+ "IFNULL(" + KEY_ACCESS + ",'') AS " + KEY_ACCESS + ", "
			+ "IFNULL(" + KEY_CONTACTSEQ + ",'') AS " + KEY_CONTACTSEQ + ", "
			+ "IFNULL(" + KEY_FIRSTNAME + ",'') AS " + KEY_FIRSTNAME + ", "
			+ "IFNULL(" + KEY_MIDDLENAME + ",'') AS " + KEY_MIDDLENAME + ", "
			+ "IFNULL(" + KEY_LASTNAME + ",'') AS " + KEY_LASTNAME + ", "
			+ "IFNULL(" + KEY_PHONE + ",'') AS " + KEY_PHONE + ", "
			+ "IFNULL(" + KEY_EMAIL + ",'') AS " + KEY_EMAIL
			+ " FROM " + DATABASE_TABLE + " WHERE " + KEY_COMPANY + "=? AND " + KEY_ACCESS + "=?"
			+ " ORDER BY " + KEY_LASTNAME + " COLLATE NOCASE, " + KEY_FIRSTNAME + " COLLATE NOCASE, " + KEY_ROWID,
			new String[] { company, accessId });
	}

	/**
	 * The contact's company, access id and sequence from the cursor's current row.
	 */
	public Contact getContactFromCursor(Cursor cursor)
	{
		Contact contact = new Contact();
		contact.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMPANY)));
		contact.setAccess(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCESS)));
		contact.setContactSeq(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CONTACTSEQ)));
		contact.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIRSTNAME)));
		contact.setMiddleName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MIDDLENAME)));
		contact.setLastName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LASTNAME)));
		contact.setPhone(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PHONE)));
		contact.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL)));
		return contact;
	}

	/**
	 * The whole contact of row rowId (the _id of getContacts), or an empty Contact.
	 */
	public Contact getContactInfo(String rowId)
	{
		Contact contact = new Contact();
		Cursor cursor = mDb.query(DATABASE_TABLE, new String[] { KEY_CONTACT }, KEY_ROWID + "=?",
			new String[] { rowId }, null, null, null);
		try
		{
			if (cursor.moveToFirst())
				contact = gson.fromJson(cursor.getString(0), Contact.class);
		}
		finally
		{
			cursor.close();
		}
		return contact;
	}
}
