/*
 * Book is a model for one book of the text, holding its id, name, an optional Tagalog name and its
 * chapter count. Static lookups read the b table, either directly by id or joined to the t table
 * by a tag, and turn the first row into a Book. getTags instead hands the caller a raw cursor of
 * matching tags. Equality and hashing use only the id, so two Book objects with the same id are
 * interchangeable in sets and maps even if their other fields differ.
 */
package com.dralatia.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dralatia.util.DbUtil;
import com.dralatia.util.NotFoundException;
import com.dralatia.util.StringUtils;

public class Book {
	/**
	 * Column names used to read getByTag's cursor; they match the unqualified result names of
	 * book._id, book.name and chapters_count in its query.
	 */
	private static final String COL_ID = "_id";
	private static final String COL_CHAPTERS_COUNT = "chapters_count";
	private static final String COL_NAME = "name";
	private int id;
	private String name;
	/**
	 * Filled only through setTagalogName; neither lookup in this class sets it, so it stays null
	 * on books they return.
	 */
	private String tagalogName;
	private int chaptersCount;
	
	public Book() {
		
	}
	
	public Book(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getChaptersCount() {
		return chaptersCount;
	}
	public void setChaptersCount(int chaptersCount) {
		this.chaptersCount = chaptersCount;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTagalogName() {
		return tagalogName;
	}
	public void setTagalogName(String tagalogName) {
		this.tagalogName = tagalogName;
	}
	
	/**
	 * Joins b to t on book_fk and compares LOWER on both sides, so "genesis" finds a tag stored as
	 * "Genesis". Only the first matching row is used; with no row it throws NotFoundException.
	 */
	public static Book getByTag(String tag, SQLiteDatabase db) {
		
		Cursor booksCursor = db.rawQuery("SELECT book._id, book.name, chapters_count FROM b book, t tags "
				+ "WHERE book._id = tags.book_fk AND LOWER(tags.tag) = LOWER(?)", new String[]{tag});
		
		if(booksCursor.getCount() < 1) {
			// The cursor is closed before throwing so the failure path does not leave it open.
			booksCursor.close();
			throw new NotFoundException(tag + " Book not found.");
		}
		
		booksCursor.moveToFirst();
		int id = booksCursor.getInt(booksCursor.getColumnIndex(COL_ID));
		int chaptersCount = booksCursor.getInt(booksCursor.getColumnIndex(COL_CHAPTERS_COUNT));
		String name = booksCursor.getString(booksCursor.getColumnIndex(COL_NAME));
		booksCursor.close();
		
		Book book = new Book(id, name);
		book.setChaptersCount(chaptersCount);
		
		return book;
	}
	
	/**
	 * The tag is wrapped in % wildcards, so "cor" becomes "%cor%" and matches any tag containing
	 * it. Rows come back ordered by priority, and the caller owns the returned cursor and must
	 * close it.
	 */
	public static Cursor getTags(String tag, SQLiteDatabase db) {
		return db.rawQuery("SELECT tag, _id FROM t tags "
								+ "WHERE tags.tag like ? ORDER BY priority", 
								new String[]{StringUtils.join("%", tag, "%")});
	}

	/**
	 * Reads the first row for this id. The cursor is closed through DbUtil.cleanup only after both
	 * columns have been read.
	 */
	public static Book getById(int id, SQLiteDatabase db) {
		
		Cursor result = db.rawQuery("SELECT name, chapters_count FROM b WHERE _id = ?", new String[] {String.valueOf(id)});
		
		result.moveToFirst();
		String name = result.getString(result.getColumnIndex("name"));
		int chaptersCount = result.getInt(result.getColumnIndex("chapters_count"));
		
		Book book = new Book(id, name);
		book.chaptersCount = chaptersCount;
		
		DbUtil.cleanup(result);
		return book;
	}

	@Override
	public String toString() {
		return StringUtils.join("Book [id=", id, ", "
								,"name=", name, ", "
								,"tagalogName=", tagalogName, ", "
								,"chaptersCount=", chaptersCount,"]");
	}

	/**
	 * Only id feeds the hash, matching equals. For example, id 3 gives 31 * 1 + 3 = 34.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Book other = (Book) obj;
		if (id != other.id)
			return false;
		return true;
	}

	
	
}
