/*
 * Models one verse row of table v with its three version texts, loads a verse by id and finds
 * verse ids by text. get reads the row, resolves its book through Book.getById, builds a Chapter
 * and fills the texts with setTexts; getForBookmark and getForTextSearchResult return the same
 * result as get. searchText builds one LIKE condition per shown version, joins them with OR and
 * returns the matching ids sorted by _id. buildMemoryVerseIntent picks the text that matches a
 * version description and sends it, with the label, to CreateMemoryVerseFromVerseActivity.
 */
package com.dralatia.model;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dralatia.CreateMemoryVerseFromVerseActivity;
import com.dralatia.R;
import com.dralatia.util.Constants;
import com.dralatia.util.DbUtil;
import com.dralatia.util.Settings;
import com.dralatia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of table "v". The id is the verse's position in the whole Bible, so ids sort in Bible
 * order.
 */
public class Verse implements Comparable<Verse> {
	/**
	 * The query ends in a space so that get can append its WHERE clause directly.
	 */
	private static final String COLUMNS = "SELECT _id, book, chapter, verse_no, verse, verse2, pinadayag FROM v ";
	/**
	 * Matthew is book 39, so every book before it is Old Testament.
	 */
	private static final int FIRST_NEW_TESTAMENT_BOOK = 39;

	private int id;
	private Book book;
	private Chapter chapter;
	private int number;
	private String text;
	private String text2;
	private String pinadayagText;
	/**
	 * Only setSelected changes this flag, and nothing here stores it in the database.
	 */
	private boolean selected;

	/**
	 * The texts stay null until setTexts is called, as get does straight after construction.
	 */
	public Verse(int id, Book book, Chapter chapter, int number) {
		this.id = id;
		this.book = book;
		this.chapter = chapter;
		this.number = number;
	}

	/**
	 * The parameters map in order to the columns verse, verse2 and pinadayag, which getText,
	 * getText2 and getPinadayagText return.
	 */
	public void setTexts(String kingJames, String bugna, String pinadayag) {
		this.text = kingJames;
		this.text2 = bugna;
		this.pinadayagText = pinadayag;
	}

	public int getId() {
		return id;
	}

	public Book getBook() {
		return book;
	}

	public Chapter getChapter() {
		return chapter;
	}

	public int getNumber() {
		return number;
	}

	public String getStringNumber() {
		return String.valueOf(number);
	}

	public String getText() {
		return text;
	}

	public String getText2() {
		return text2;
	}

	public String getPinadayagText() {
		return pinadayagText;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * "Book chapter:verse", e.g. "John 3:16".
	 */
	public String getLabel() {
		return StringUtils.join(book.getName(), " ", chapter.getNumber(), ":", number);
	}

	public boolean isOldTestament() {
		// Book id 38 gives true and 39 gives false.
		return book.getId() < FIRST_NEW_TESTAMENT_BOOK;
	}

	/**
	 * The text handed on is the one of the version whose description is given.
	 */
	public Intent buildMemoryVerseIntent(int versionDescription, Activity activity) {
		String passage;
		// Any description other than the bugna and pinadayag ones falls back to the King James
		// text.
		if (versionDescription == R.string.version_desc_bugna) {
			passage = text2;
		} else if (versionDescription == R.string.version_desc_pinadayag) {
			passage = pinadayagText;
		} else {
			passage = text;
		}
		Intent intent = new Intent(activity, CreateMemoryVerseFromVerseActivity.class);
		intent.putExtra(Constants.EXTRA_VERSE, passage);
		// The extra holds the resolved string of the resource, not the resource id.
		intent.putExtra(Constants.EXTRA_VERSION, activity.getString(versionDescription));
		intent.putExtra(Constants.EXTRA_REFERENCE, getLabel());
		return intent;
	}

	@Override
	public int compareTo(Verse other) {
		// Only ids are compared, so two Verse objects with the same id but different texts compare
		// equal; Integer.compare cannot overflow the way a subtraction could.
		return Integer.compare(id, other.id);
	}

	/**
	 * Expects a verse with this id to exist.
	 */
	public static Verse get(int id, SQLiteDatabase db) {
		Cursor cursor = db.rawQuery(COLUMNS + "WHERE _id = ?", new String[] { String.valueOf(id) });
		cursor.moveToFirst();
		// Columns are looked up by name, so their order in COLUMNS does not matter; resolving the
		// book runs a second query on the same database.
		Book book = Book.getById(cursor.getInt(cursor.getColumnIndex("book")), db);
		Chapter chapter = new Chapter(book, cursor.getInt(cursor.getColumnIndex("chapter")));
		Verse verse = new Verse(id, book, chapter, cursor.getInt(cursor.getColumnIndex("verse_no")));
		verse.setTexts(cursor.getString(cursor.getColumnIndex("verse")),
				cursor.getString(cursor.getColumnIndex("verse2")),
				cursor.getString(cursor.getColumnIndex("pinadayag")));
		// The cursor is released only after every column has been copied into the Verse.
		DbUtil.cleanup(cursor);
		return verse;
	}

	public static Verse getForBookmark(int verseId, SQLiteDatabase db) {
		return get(verseId, db);
	}

	public static Verse getForTextSearchResult(int verseId, SQLiteDatabase db) {
		return get(verseId, db);
	}

	/**
	 * Ids, in Bible order, of the verses that hold the text, ignoring case, in any shown version.
	 */
	public static List<Integer> searchText(String text, SQLiteDatabase db, Settings.BibleVersion version) {
		List<String> conditions = new ArrayList<>();
		List<String> args = new ArrayList<>();
		// For example, "love" becomes "%love%", which matches the word anywhere in a column.
		String pattern = StringUtils.join("%", text, "%");
		// Each condition is added together with its argument, so the placeholders and the
		// arguments stay aligned: with all three versions shown there are three "?" and three
		// copies of the pattern.
		if (version.isShowKingJames()) {
			conditions.add("verse LIKE ?");
			args.add(pattern);
		}
		if (version.isShowBugna()) {
			conditions.add("verse2 LIKE ?");
			args.add(pattern);
		}
		if (version.isShowPinadayag()) {
			conditions.add("pinadayag LIKE ?");
			args.add(pattern);
		}
		// Because the conditions are joined with OR, a verse that matches in several versions
		// still appears once.
		Cursor cursor = db.rawQuery(StringUtils.join("SELECT _id FROM v WHERE ",
				StringUtils.joinByDelimiter(conditions, " OR "), " ORDER BY _id"),
				args.toArray(new String[args.size()]));
		List<Integer> ids = new ArrayList<>();
		while (cursor.moveToNext()) {
			// Column 0 is _id, the only column selected.
			ids.add(cursor.getInt(0));
		}
		DbUtil.cleanup(cursor);
		return ids;
	}
}
