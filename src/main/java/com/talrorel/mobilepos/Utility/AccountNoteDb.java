package com.talrorel.mobilepos.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.mobilepos.Object.AccountNote;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds account notes in the table "AccountNote". status "P" marks a note the server has
 * (loaded by SyncAccountNotes, or acknowledged in the UpdateAccountNotes reply); any other status
 * is a note written on the device that UpdateAccountNotes still has to send.
 */
public class AccountNoteDb
{
	public static final String KEY_ROWID = "_id";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_SHIPTO = "shipto";
	public static final String KEY_NOTEID = "noteId";
	public static final String KEY_NOTETYPE = "noteType";
	public static final String KEY_NOTE = "note";
	public static final String KEY_USERID = "userId";
	public static final String KEY_NOTEDATE = "noteDate";
	public static final String KEY_STATUS = "status";
	public static final String KEY_TIMESTAMP = "timeStamp";

	public static final String DATABASE_TABLE = "AccountNote";
	private static final String LOG_TAG = "AccountNoteDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private DecimalFormat df;
	private MyPreferences myPre;

	private static final String DATABASE_CREATE =
		"CREATE TABLE " + DATABASE_TABLE + " ("
		+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ KEY_COMPANY + " TEXT DEFAULT '', " + KEY_CUSTOMER + " TEXT DEFAULT '', "
		+ KEY_SHIPTO + " TEXT DEFAULT '', " + KEY_NOTEID + " TEXT DEFAULT '', "
		+ KEY_NOTETYPE + " TEXT DEFAULT '', " + KEY_NOTE + " TEXT DEFAULT '', "
		+ KEY_USERID + " TEXT DEFAULT '', " + KEY_NOTEDATE + " TEXT DEFAULT '', "
		+ KEY_STATUS + " TEXT DEFAULT '', " + KEY_TIMESTAMP + " TEXT DEFAULT '')";

	private static final String WHERE_UNSYNCED = "IFNULL(" + KEY_STATUS + ",'')<>'P'";

	public AccountNoteDb(Context ctx)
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

	public AccountNoteDb open() throws SQLException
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
	 * Deletes the notes the server has; notes still to be sent stay.
	 */
	public void deleteProcessedNotes()
	{
		int rtn = mDb.delete(DATABASE_TABLE, KEY_STATUS + "='P'", null);
		Log.v(LOG_TAG, "deleted processed notes " + rtn);
	}

	/**
	 * Streams the SyncAccountNotes reply and stores its notes as processed ("P"):
	 * <pre>
	 * { "success": true,            // before notesList; false returns "login" and stops
	 *   "notesList": [ {AccountNote}, ... ],
	 *   anything else is skipped }
	 * </pre>
	 * Returns "true" once the object is read, "login" when success is false and "" on any
	 * other failure, which rolls back the notes of the list.
	 */
	public String loadBulkData(final JsonReader reader)
	{
		String rtnString = "";
		int insCount = 0;
		final Gson gson = new Gson();
		SQLiteStatement insert = mDb.compileStatement("INSERT INTO " + DATABASE_TABLE + "("
			+ KEY_COMPANY + ", " + KEY_CUSTOMER + ", " + KEY_SHIPTO + ", " + KEY_NOTEID + ", "
			+ KEY_NOTETYPE + ", " + KEY_NOTE + ", " + KEY_USERID + ", " + KEY_NOTEDATE + ", "
			+ KEY_STATUS + ", " + KEY_TIMESTAMP + ") VALUES (?,?,?,?,?,?,?,?,?,?)");
		try
		{
			String name;
			reader.beginObject();
			while (reader.hasNext())
			{
				name = reader.nextName();
				if (name.equals("success"))
				{
					if (!reader.nextBoolean())
					{
						rtnString = "login";
						break;
					}
				}
				else if (name.equals("notesList"))
				{
					S2kUtility.startWriteSyncHistoryService(DATABASE_TABLE, "Start", insCount, false, mCtx);
					reader.beginArray();
					mDb.beginTransaction();
					try
					{
						while (reader.hasNext())
						{
							insCount++;
							AccountNote note = gson.fromJson(reader, AccountNote.class);
							insert.clearBindings();
							bindText(insert, 1, note.getCompany());
							bindText(insert, 2, note.getCustomer());
							bindText(insert, 3, note.getShipto());
							bindText(insert, 4, note.getNoteId());
							bindText(insert, 5, note.getNoteType());
							bindText(insert, 6, note.getNote());
							bindText(insert, 7, note.getUserId());
							bindText(insert, 8, note.getNoteDate());
							insert.bindString(9, "P");
							insert.bindString(10, S2kUtility.getCurrentTime());
							insert.executeInsert();
						}
						mDb.setTransactionSuccessful();
					}
					finally
					{
						mDb.endTransaction();
					}
					reader.endArray();
					S2kUtility.startWriteSyncHistoryService(DATABASE_TABLE, "End", insCount, false, mCtx);
				}
				else
				{
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
			rtnString = "true";
		}
		catch (Exception e)
		{
			Log.w(LOG_TAG, e);
			S2kUtility.startWriteSyncHistoryService(DATABASE_TABLE, "Error", insCount, false, mCtx);
		}
		finally
		{
			insert.close();
		}
		return rtnString;
	}

	private static void bindText(SQLiteStatement insert, int index, String value)
	{
		if (value == null)
			insert.bindNull(index);
		else
			insert.bindString(index, value);
	}

	public boolean isUnsynedNotesExist()
	{
		Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM " + DATABASE_TABLE + " WHERE " + WHERE_UNSYNCED, null);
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
	 * The notes written on the device and not yet acknowledged by the server.
	 */
	public ArrayList<AccountNote> getUnsyncedAccountNotes()
	{
		ArrayList<AccountNote> items = new ArrayList<AccountNote>();
		Cursor cursor = mDb.query(DATABASE_TABLE, null, WHERE_UNSYNCED, null, null, null, KEY_ROWID);
		try
		{
			while (cursor.moveToNext())
			{
				AccountNote note = new AccountNote();
				note.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMPANY)));
				note.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSTOMER)));
				note.setShipto(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHIPTO)));
				note.setNoteId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTEID)));
				note.setNoteType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTETYPE)));
				note.setNote(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTE)));
				note.setUserId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USERID)));
				note.setNoteDate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTEDATE)));
				note.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)));
				items.add(note);
			}
		}
		finally
		{
			cursor.close();
		}
		return items;
	}

	/**
	 * Marks the notes of the UpdateAccountNotes reply processed, matched by company, customer,
	 * ship-to and note id; a note written on the device has no id yet and is matched by its text,
	 * and takes the id the server gave it.
	 */
	public void updateSyncedNotesStatus(ArrayList<AccountNote> notes)
	{
		ContentValues values = new ContentValues();
		values.put(KEY_STATUS, "P");
		String where = KEY_COMPANY + "=? AND " + KEY_CUSTOMER + "=? AND " + KEY_SHIPTO + "=? AND ";
		for (AccountNote note : notes)
		{
			values.put(KEY_NOTEID, note.getNoteId());
			if (mDb.update(DATABASE_TABLE, values, where + KEY_NOTEID + "=?",
				new String[] { note.getCompany(), note.getCustomer(), note.getShipto(), note.getNoteId() }) == 0)
				mDb.update(DATABASE_TABLE, values, where + KEY_NOTEID + "='' AND " + KEY_NOTE + "=?",
					new String[] { note.getCompany(), note.getCustomer(), note.getShipto(), note.getNote() });
		}
	}
}
