/*
 * Bookmark is a bookmark stored in the bm table, holding a name, a verse id and a timestamp in
 * milliseconds. Instance and static methods insert, rename, delete and read rows. findAll returns
 * every bookmark, newest first. If that first query throws an SQLiteException, it asks the
 * DatabaseHelper singleton to reset bookmarks and runs the query again.
 */
package com.dralatia.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dralatia.util.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Bookmark {
	
	public static final String TABLE = "bm";
	public static final String COL_VERSE_ID = "verse_id";
	public static final String COL_NAME = "name";
	public static final String COL_DATE = "date";
	
	private int id;
	private String name;
	private int verseId;
	/**
	 * Milliseconds since the epoch, as produced by Date.getTime in update and addNew.
	 */
	private long date;
	
	public Bookmark(int id, String name, int verseId, long date) {
		this.id = id;
		this.name = name;
		this.verseId = verseId;
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVerseId() {
		return verseId;
	}

	public void setVerseId(int verseId) {
		this.verseId = verseId;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * Unlike addNew, this inserts with the explicit _id, so the row keeps this object's id instead
	 * of getting a new one. A null or blank name is stored as the empty string.
	 */
	public void saveCompleteInstance(SQLiteDatabase db) {
		ContentValues values = new ContentValues(1);
		// Only blank names are normalised. A whitespace-only "  " is stored as "", while " note "
		// is stored untrimmed.
		values.put(COL_NAME, name != null && name.trim().length() > 0 ? name: "");
		values.put(COL_DATE, date);
		values.put(COL_VERSE_ID, verseId);
		values.put("_id", id);
		
		db.insert(TABLE, null, values);
	}
	
	/**
	 * Renaming also resets the date to now, which moves the bookmark to the top of findAll's
	 * date-descending order. The verse id is left unchanged.
	 */
	public static void update(int bookmarkId, String name, SQLiteDatabase db) {
		ContentValues values = new ContentValues(1);
		values.put(COL_NAME, name != null && name.trim().length() > 0 ? name: "");
		values.put(COL_DATE, new Date().getTime());
		db.update(TABLE, values, "_id = ?", new String[] { String.valueOf(bookmarkId) });
	}

	/**
	 * Lets the database assign _id and stamps the row with the current time.
	 */
	public static void addNew(int verseId, String name, SQLiteDatabase db) {
		ContentValues values = new ContentValues(1);
		values.put(COL_VERSE_ID, String.valueOf(verseId));
		values.put(COL_NAME, name != null && name.trim().length() > 0 ? name: "");
		values.put(COL_DATE, new Date().getTime());
		db.insert(TABLE, null, values);
	}

	public static void deleteById(int id, SQLiteDatabase db) {
		db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * Reads the first row for this id and builds a Bookmark from all four columns.
	 */
	public static Bookmark get(int bookmarkId, SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT _id, verse_id, name, date FROM " + TABLE + " WHERE _id = ?", 
				new String[]{ String.valueOf(bookmarkId) });
		cursor.moveToFirst();
		
		String name = cursor.getString(cursor.getColumnIndex(COL_NAME));
		int verseId = cursor.getInt(cursor.getColumnIndex(COL_VERSE_ID));
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		long date = cursor.getLong(cursor.getColumnIndex(COL_DATE));
		
		cursor.close();
		
		return new Bookmark(id, name, verseId, date);
	}
	
	/**
	 * Results are ordered by date descending, so the most recently added or renamed bookmark comes
	 * first.
	 */
	public static List<Bookmark> findAll(SQLiteDatabase db, Context context) {
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery("SELECT _id, verse_id, name, date FROM " + TABLE + " ORDER BY " + COL_DATE + " DESC", new String[]{});
		} catch (SQLiteException e) {
			// The reset can throw XML parsing or I/O exceptions; these are printed, and the retry
			// query runs only if the reset returned normally.
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
			try {
				dbHelper.resetBookmarks(db);
				cursor = db.rawQuery("SELECT _id, verse_id, name, date FROM " + TABLE + " ORDER BY " + COL_DATE + " DESC", new String[]{});
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			} catch (SAXException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		while(cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex(COL_NAME));
			int verseId = cursor.getInt(cursor.getColumnIndex(COL_VERSE_ID));
			int bookmarkId = cursor.getInt(cursor.getColumnIndex("_id"));
			long date = cursor.getLong(cursor.getColumnIndex(COL_DATE));
			
			bookmarks.add(new Bookmark(bookmarkId, name, verseId, date));
		}
		cursor.close();
		
		return bookmarks;
	}
}
