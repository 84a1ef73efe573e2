/*
 * MemoryVerseBean is a flat copy of a tms row that keeps date_memorized as its raw stored string,
 * with no conversion to Date. findAll reads every row into beans, and save writes a bean back.
 * save chooses between update and insert using MemoryVerse's cached id list, so
 * MemoryVerse.reloadIds must have run first.
 */
package com.dralatia.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MemoryVerseBean {
	public int id;
	public String title;
	public String reference;
	public String verse;
	public String version;
	public String code;
	/**
	 * The raw column value: milliseconds as text when memorized, or "" or null when not.
	 */
	public String dateMemorized;

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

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

	public String getDateMemorized() {
		return dateMemorized;
	}

	public void setDateMemorized(String dateMemorized) {
		this.dateMemorized = dateMemorized;
	}

	/**
	 * The query has no ORDER BY, so rows come back in whatever order SQLite returns them. Column
	 * indices are looked up once, before the loop.
	 */
	public static List<MemoryVerseBean> findAll(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT _id, reference, verse, title, code, bible_version, date_memorized FROM " + MemoryVerse.TABLE, null);
		int idIndex = cursor.getColumnIndex(MemoryVerse.COL_ID);
		int referenceIndex = cursor.getColumnIndex(MemoryVerse.COL_REFERENCE);
		int titleIndex = cursor.getColumnIndex(MemoryVerse.COL_TITLE);
		int verseIndex = cursor.getColumnIndex(MemoryVerse.COL_VERSE);
		int versionIndex = cursor.getColumnIndex(MemoryVerse.COL_VERSION);
		int codeIndex = cursor.getColumnIndex(MemoryVerse.COL_CODE);
		int dateMemorizedIndex = cursor.getColumnIndex(MemoryVerse.COL_DATE_MEMORIZED);
		
		List<MemoryVerseBean> mvs = new ArrayList<MemoryVerseBean>();
		while(cursor.moveToNext()) {
			MemoryVerseBean mv = new MemoryVerseBean();
			mv.setId(cursor.getInt(idIndex));
			mv.setReference(cursor.getString(referenceIndex));
			mv.setTitle(cursor.getString(titleIndex));
			mv.setVerse(cursor.getString(verseIndex));
			mv.setVersion(cursor.getString(versionIndex));
			mv.setCode(cursor.getString(codeIndex));
			mv.setDateMemorized(cursor.getString(dateMemorizedIndex));
			mvs.add(mv);
		}
		cursor.close();
		
		return mvs;
	}

	/**
	 * Updates the MemoryVerse identified by the MemoryVerseId if it exists. Else, inserts
	 * a new MemoryVerse
	 * @param db
	 */
	public void save(SQLiteDatabase db) {
		// Uses the static id cache in MemoryVerse rather than querying the table, so the result is
		// only as current as the last reloadIds.
		boolean exists = MemoryVerse.exists(id);
		
		ContentValues values = new ContentValues(1);
		values.put(MemoryVerse.COL_TITLE, title);
		values.put(MemoryVerse.COL_REFERENCE, reference);
		values.put(MemoryVerse.COL_VERSE, verse);
		values.put(MemoryVerse.COL_CODE, code);
		values.put(MemoryVerse.COL_VERSION, version != null ? version : "");
		// A null date is stored as "", which MemoryVerse.isMemorized reads as not memorized.
		values.put(MemoryVerse.COL_DATE_MEMORIZED, dateMemorized!= null ? dateMemorized : "");
		
		if (exists) {
			db.update(MemoryVerse.TABLE, values, "_id = ?", new String[]{ String.valueOf(id) });
		} else {
			// On insert the explicit _id is added, so the new row keeps the bean's id instead of
			// getting one from the database.
			values.put(MemoryVerse.COL_ID, id);
			db.insert(MemoryVerse.TABLE, null, values);
		}
		
	}
	
	@Override
	public String toString() {
		return "MemoryVerseBean{" +
				"id=" + id +
				", title='" + title + '\'' +
				", reference='" + reference + '\'' +
				", verse='" + verse + '\'' +
				", version='" + version + '\'' +
				", code='" + code + '\'' +
				", dateMemorized='" + dateMemorized + '\'' +
				'}';
	}
}
