/*
 * Chapter is a chapter, numbered from 1, that can belong to a Book. It reads its verse count from
 * the vc table and builds an audio file name from the book name and the chapter number. Equality
 * combines the book, which is compared by id, with the number.
 */
package com.dralatia.model;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;

import com.dralatia.util.StringUtils;

public class Chapter {

	private int number;
	private Book book;
	
	public Chapter() {
	}
	
	public Chapter(int number) {
		setNumber(number);
	}

	public Chapter(Book book, int number) {
		setNumber(number);
		this.book = book;
	}
	
	public Book getBook() {
		return book;
	}
	
	public void setBook(Book book) {
		this.book = book;
	}

	public int getNumber() {
		return number;
	}

	/**
	 * Values below 1 are clamped, so 0 or -5 become 1. The constructors go through this setter
	 * too.
	 */
	public void setNumber(int number) {
		if(number < 1) {
			this.number = 1;
		} else {
			this.number = number;
		}
	}

	@Override
	public String toString() {
		return StringUtils.join("Chapter [number=", number,"]");
	}

	/**
	 * The book id is passed in rather than taken from the book field. If reading count fails, for
	 * example because no row exists, the cursor is closed and a CursorIndexOutOfBoundsException
	 * naming the book and chapter is thrown.
	 */
	public int getMaxVerse(int bookId, SQLiteDatabase db) {
		String bookStr = toString(bookId);
		String chapterStr = toString(number);
		String sql = "SELECT count FROM vc WHERE book = ? AND chapter = ?";
		Cursor resultSet = db.rawQuery(sql, new String[] { bookStr, chapterStr });
		resultSet.moveToFirst();
		int maxVerse;
		try {
			maxVerse = resultSet.getInt(resultSet.getColumnIndex("count"));
		} catch (Exception e) {
			cleanup(resultSet);
			throw new CursorIndexOutOfBoundsException(StringUtils.join("Error while retrieving bookId: ", bookId, "; chapter: ", number));
		}
		
		cleanup(resultSet);
		return maxVerse;
	}
	
	/**
	 * An overload of toString that takes an int and returns String.valueOf(i); it is used to build
	 * the query arguments.
	 */
	private String toString(int i) {
		return String.valueOf(i);
	}
	
	/**
	 * Null-safe, and it closes each cursor passed in.
	 */
	private static void cleanup(Cursor... cursors) {
		for (Cursor cursor : cursors) {
			if(cursor != null) {
				cursor.close();
			}
		}	
	}

	/**
	 * Needs a non-null book. For example, "Genesis" chapter 5 gives "genesis" + "_" + "005" =
	 * "genesis_005"; the number is zero-padded to three digits.
	 */
	@SuppressLint("DefaultLocale")
	public String buildAudioReference() {
		return StringUtils.join(book.getName().toLowerCase().replaceAll(" ", "_"), "_", String.format("%03d", number));
	}

	/**
	 * With a book whose hash is 34 and chapter 2: 31 * 1 + 34 = 65, then 31 * 65 + 2 = 2017.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((book == null) ? 0 : book.hashCode());
		result = prime * result + number;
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
		final Chapter other = (Chapter) obj;
		if (book == null) {
			if (other.book != null)
				return false;
		} else if (!book.equals(other.book))
			return false;
		if (number != other.number)
			return false;
		return true;
	}
}
