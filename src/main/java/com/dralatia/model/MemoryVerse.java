/*
 * MemoryVerse is a memory verse row in the tms table, with instance methods to insert and update
 * it and static helpers that work by id. Memorized state lives in date_memorized, which holds
 * milliseconds when memorized and "" when not. A static list of row ids, filled in ascending order
 * by reloadIds, maps list positions to ids for getCount, getIdByPosition, getPositionById and
 * exists. Callers must run reloadIds before using those four methods and again after rows are
 * added or removed, because no other method here touches the list.
 */
package com.dralatia.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemoryVerse {
	public static final String TABLE = "tms";
	public static final String COL_ID = "_id";
	public static final String COL_TITLE = "title";
	public static final String COL_REFERENCE = "reference";
	public static final String COL_VERSE = "verse";
	public static final String COL_CODE = "code";
	public static final String COL_VERSION = "bible_version";
	public static final String COL_DATE_MEMORIZED = "date_memorized";
	
	public int id;
	public String title;
	public String reference;
	public String verse;
	public String version;
	public String code;
	/**
	 * A null value is written as "", which isMemorized reads as not memorized.
	 */
	public Date dateMemorized;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public String getVerse() {
		return verse;
	}
	public void setVerse(String verse) {
		this.verse = verse;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public Date getDateMemorized() {
		return dateMemorized;
	}
	public void setDateMemorized(Date dateMemorized) {
		this.dateMemorized = dateMemorized;
	}
	
	/**
	 * A new row always starts as not memorized, with date_memorized set to "". A null version is
	 * stored as "". Returns the row id from insert.
	 */
	public long create(SQLiteDatabase db) {
		ContentValues values = new ContentValues(1);
		values.put(COL_TITLE, title);
		values.put(COL_REFERENCE, reference);
		values.put(COL_VERSE, verse);
		values.put(COL_CODE, code);
		values.put(COL_VERSION, version != null ? version : "");
		values.put(COL_DATE_MEMORIZED, "");
		return db.insert(TABLE, null, values);
	}
	
	/**
	 * Overwrites every column of the row with this object's id, including the memorized date.
	 */
	public void update(SQLiteDatabase db) {
		ContentValues values = new ContentValues(1);
		values.put(COL_TITLE, title);
		values.put(COL_REFERENCE, reference);
		values.put(COL_VERSE, verse);
		values.put(COL_CODE, code);
		values.put(COL_VERSION, version != null ? version : "");
		if(dateMemorized != null) {
			values.put(COL_DATE_MEMORIZED, dateMemorized.getTime());
		} else {
			values.put(COL_DATE_MEMORIZED, "");
		}
		
		db.update(TABLE, values, "_id = ?", new String[]{ String.valueOf(id) });
	}

	public static void deleteById(int id, SQLiteDatabase db) {
		db.delete(TABLE, "_id = ?", new String[]{ String.valueOf(id) });
	}

	/**
	 * Returns the code from the first row found; the loop returns on its first pass. With no row
	 * for the id, it returns "".
	 */
	public static String getCode(long id, SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT code FROM " + TABLE + " WHERE _id = " + id, null);
		int codeIndex = cursor.getColumnIndex(COL_CODE);
		while(cursor.moveToNext()) {
			String code = cursor.getString(codeIndex);
			cursor.close();
			return code;
		}
		cursor.close();
		
		return "";
	}
	
	/**
	 * Shared static cache of ids sorted ascending, so a list position is an index into that order.
	 */
	private static List<Long> memoryVerseIds;
	
	public static void reloadIds(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT _id FROM " + TABLE + " ORDER BY _id", null);
		int size = cursor.getCount();
		memoryVerseIds = new ArrayList<Long>(size);
		
		int idIndex = cursor.getColumnIndex(COL_ID);
		while(cursor.moveToNext()) {
			memoryVerseIds.add(cursor.getLong(idIndex));
		}
		cursor.close();
	}

	/**
	 * Any non-blank stored value counts as memorized; "" or null counts as not memorized.
	 */
	public static boolean isMemorized(long id, SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT " + COL_DATE_MEMORIZED + " FROM " + TABLE + " WHERE _id = " + id, null);
		int dateIndex = cursor.getColumnIndex(COL_DATE_MEMORIZED);
		cursor.moveToNext();
		String dateMemorized = cursor.getString(dateIndex);
		cursor.close();
		return dateMemorized != null && dateMemorized.trim().length() >= 1;
	}

	/**
	 * Returns the date that was stored, or null when the mark is cleared, so callers can show the
	 * date without reading the row again.
	 */
	public static Date setMemorized(long id, boolean isMemorized, SQLiteDatabase db) {
		ContentValues values = new ContentValues(1);
		
		Date date = null;
		if(isMemorized) {
			date = new Date();
			values.put(COL_DATE_MEMORIZED, date.getTime());
		} else {
			values.put(COL_DATE_MEMORIZED, "");
		}
		
		db.update(TABLE, values , COL_ID + " = ?" , new String[]{ String.valueOf(id) });
		return date;
	}

	/**
	 * Checks whether a code is already taken. With idToExclude set, the row being edited is
	 * ignored: editing id 7 without changing its code counts only the other rows.
	 */
	public static boolean isUsed(String code, Integer idToExclude, SQLiteDatabase db) {
		String sql = idToExclude == null 
					 ? "SELECT count(_id) AS count FROM " + TABLE +" WHERE code = ?"
					 : "SELECT count(_id) AS count FROM " + TABLE + " WHERE code = ? AND _id != " + idToExclude;
		Cursor cursor = db.rawQuery(sql, new String[]{ String.valueOf(code) });
		cursor.moveToNext();
		long count = cursor.getLong(cursor.getColumnIndex("count"));
		cursor.close();
		
		return count > 0;
	}

	/**
	 * -1 means reloadIds has not run yet, which keeps it apart from 0, an empty table.
	 */
	public static int getCount() {
		int count;
		
		if(memoryVerseIds == null) {
			count = -1;
		} else {
			count = memoryVerseIds.size();
		}
		
		return count;
	}

	/**
	 * position must be between 0 and getCount() - 1; otherwise the list throws
	 * IndexOutOfBoundsException.
	 */
	public static long getIdByPosition(int position) {
		return memoryVerseIds.get(position);
	}

	/**
	 * The long is boxed to Long so indexOf compares values. It returns -1 when the id is not
	 * cached.
	 */
	public static int getPositionById(long tmsId) {
		return memoryVerseIds.indexOf(tmsId);
	}

	/**
	 * Checks only the cached list, not the database.
	 */
	public static boolean exists(long tmsId) {
		return memoryVerseIds.contains(tmsId);
	}

}
