/*
 * Reads and writes user preferences as text rows in table s, one row per code with a value column,
 * and stores booleans as 1 or 0. Reads go through get, which handles a failing query or a missing
 * row by asking DatabaseHelper to reset the settings and retrying once. getInt and getBoolean turn
 * the text into numbers and fall back when parsing fails. An instance bundles one full set of
 * preferences, and save writes them all, including the nested BibleVersion flags.
 */
package com.dralatia.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dralatia.HomeActivity;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Settings {

	public static final String WHITE_BACKGROUND = "white_background";
	public static final String DARK_MODE = "dark_mode";
	public static final String FONT_SIZE = "font_size";
	public static final String ALPHABETICAL = "alphabetical";
	public static final String SHOW_KING_JAMES = "show_king_james";
	public static final String SHOW_BUGNA = "show_bugna";
	public static final String SHOW_PINADAYAG = "show_pinadayag";

	/**
	 * Static flags shared across the process, each starting true; nothing in this class reads or
	 * clears them.
	 */
	public static boolean whiteBackgroundChangedForVerses = true;
	public static boolean whiteBackgroundChangedForBookmarks = true;
	public static boolean whiteBackgroundChangedForSearch = true;

	public static boolean fontChangedForVerses = true;
	public static boolean fontChangedForBookmarks = true;
	public static boolean fontChangedForSearch = true;

	public static boolean bibleVersionChangedForVerses = true;
	public static boolean bibleVersionChangedForBookmarks = true;
	public static boolean bibleVersionChangedForSearch = true;

	public static final String VERSE_TO_SHOW = "verse_to_show";

	public static final String TABLE = "s";

	public static final class FontSize {
		public static final int NORMAL_VALUE = 14;
		public static final int LARGER_VALUE = 16;
		public static final int LARGEST_VALUE = 20;
		/**
		 * The default is the middle size, 16; the *_ID constants are indexes 0 to 2, not sizes.
		 */
		public static final int DEFAULT_VALUE = LARGER_VALUE;

		public static final int NORMAL_ID = 0;
		public static final int LARGER_ID = 1;
		public static final int LARGEST_ID = 2;
	}

	private boolean isWhiteBackground;
	private boolean isDarkMode;
	private boolean isAlphabetical;
	private int fontSize;

	private BibleVersion bibleVersion;

	public Settings(boolean isWhiteBackground, boolean isAlphabetical,
			int fontSize, BibleVersion bibleVersion, boolean isDarkMode) {
		this.isWhiteBackground = isWhiteBackground;
		this.isAlphabetical = isAlphabetical;
		this.fontSize = fontSize;
		this.bibleVersion = bibleVersion;
		this.isDarkMode = isDarkMode;
	}

	/**
	 * Each setter only updates an existing row, so a value whose code row is missing is not
	 * written.
	 */
	public void save(SQLiteDatabase db) {
		setAlphabetical(isAlphabetical, db);
		setFontSize(fontSize, db);
		setWhiteBackground(isWhiteBackground, db);
		setDarkMode(isDarkMode, db);

		bibleVersion.save(db);
	}

	/**
	 * Unlike the other getters, any exception here is swallowed and read as false.
	 */
	public static boolean isAlphabetical(SQLiteDatabase db, DatabaseHelper dbhelper) {
		try {
			return getBoolean(ALPHABETICAL, db, dbhelper);
		} catch (Exception e) {
			return false;
		}
	}

	public static void setAlphabetical(boolean isAlphabetical, SQLiteDatabase db) {
		update(ALPHABETICAL, isAlphabetical ? 1 : 0, db);
	}

	/**
	 * Falls back to defaultValue when the stored text is missing or not a number; a null value
	 * from get makes parseInt throw, which returns defaultValue.
	 */
	public static int getFontSize(int defaultValue, SQLiteDatabase db, DatabaseHelper dbhelper) {
		return getInt(Settings.FONT_SIZE, defaultValue, db, dbhelper);
	}

	public static void setFontSize(final int fontSize, SQLiteDatabase db) {
		update(FONT_SIZE, fontSize, db);
	}

	/**
	 * Always false while HomeActivity.isDarkMode is set, whatever the stored white background flag
	 * says.
	 */
	public static boolean isWhiteBackgroundEnabled (SQLiteDatabase db, DatabaseHelper dbhelper) {
		return !HomeActivity.isDarkMode && isWhiteBackground(db, dbhelper);
	}

	public static boolean isWhiteBackground(SQLiteDatabase db, DatabaseHelper dbhelper) {
		return getBoolean(WHITE_BACKGROUND, db, dbhelper);
	}

	public static void setWhiteBackground(boolean isWhiteBackground, SQLiteDatabase db) {
		update(WHITE_BACKGROUND, isWhiteBackground ? 1 : 0, db);
	}

	public static boolean isDarkMode(SQLiteDatabase db,	DatabaseHelper dbhelper) {
		return getBoolean(DARK_MODE, db, dbhelper);
	}

	public static void setDarkMode(boolean isDarkMode, SQLiteDatabase db) {
		update(DARK_MODE, isDarkMode ? 1 : 0, db);
	}

	public static boolean getShowKingJames(SQLiteDatabase db, DatabaseHelper dbhelper) {
		return getBoolean(SHOW_KING_JAMES, db, dbhelper);
	}

	public static boolean getShowBugna(SQLiteDatabase db, DatabaseHelper dbhelper) {
		return getBoolean(SHOW_BUGNA, db, dbhelper);
	}

	public static boolean getShowPinadayag(SQLiteDatabase db, DatabaseHelper dbhelper) {
		return getBoolean(SHOW_PINADAYAG, db, dbhelper);
	}

	public static void setShowKingJames(boolean isShowKingJames, SQLiteDatabase db) {
		update(SHOW_KING_JAMES, isShowKingJames ? 1 : 0, db);
	}

	public static void setShowBugna(boolean isShowBugna, SQLiteDatabase db) {
		update(SHOW_BUGNA, isShowBugna ? 1 : 0, db);
	}

	public static void setShowPinadayag(boolean isShowPinadayag, SQLiteDatabase db) {
		update(SHOW_PINADAYAG, isShowPinadayag ? 1 : 0, db);
	}

	// private helper methods

	private static <T> void update(String code, T value, SQLiteDatabase db) {
        // String.valueOf stores the value as text, so true-false settings must be passed as 1 or 0
        // for getBoolean to read them back. db.update changes matching rows only and never
        // inserts.
        ContentValues values = new ContentValues(1);
        values.put("value", String.valueOf(value));
        db.update(TABLE, values, StringUtils.join("code='", code, "'"), null);
    }

	/**
	 * Returns the value text for code, or null when the row is still missing after a reset.
	 */
	private static String get(String code, SQLiteDatabase db, DatabaseHelper dbhelper) {
		final String sql = "SELECT value FROM s WHERE code = ?";

		Cursor cursor;

		try {
			cursor = db.rawQuery(sql, new String[]{code});
		} catch (SQLiteException se) {
			try {
				// A failing query, such as one on a missing table, triggers a settings reset and
				// one retry; if the retry also throws, the exception reaches the caller.
				dbhelper.resetSettings(db);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			cursor = db.rawQuery(sql, new String[]{code});
		}

		cursor.moveToFirst();

		String value = null;
		try {
			// On an empty cursor moveToFirst leaves it before the first row, so getString throws
			// CursorIndexOutOfBoundsException, which serves as the missing-row signal handled
			// below.
			value = cursor.getString(cursor.getColumnIndex("value"));
		} catch (CursorIndexOutOfBoundsException cioobe) {
			Log.e("Settings error", StringUtils.join("Error getting value for ", code));

			// reset settings database records
			try {
				dbhelper.resetSettings(db);

				cursor.close();
				cursor = db.rawQuery("SELECT value FROM s WHERE code = ?", new String[]{code});
				cursor.moveToFirst();
				// If the row is still absent after the reset, this throws again and value stays
				// null.
				value = cursor.getString(cursor.getColumnIndex("value"));
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (CursorIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		cursor.close();

		return value;
	}

	/**
	 * Only a stored 1 counts as true; 0, other numbers, a missing row or unparsable text all give
	 * false.
	 */
	private static boolean getBoolean(String code, SQLiteDatabase db, DatabaseHelper dbhelper) {
		return getInt(code, db, dbhelper) == 1;
	}

	/**
	 * A missing row or non-numeric text reads as 0.
	 */
	private static int getInt(String code, SQLiteDatabase db, DatabaseHelper dbhelper) {
		try {
			return Integer.parseInt(get(code, db, dbhelper));
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	private static int getInt(String code, int defaultValue, SQLiteDatabase db, DatabaseHelper dbhelper) {
		try {
			return Integer.parseInt(get(code, db, dbhelper));
		} catch (NumberFormatException nfe) {
			return defaultValue;
		}
	}

	/**
	 * Overwrites all three default flags of a fresh BibleVersion with the stored values.
	 */
	public static BibleVersion loadBibleVersion(SQLiteDatabase db,
			DatabaseHelper dbHelper) {
		BibleVersion version = new BibleVersion();
		version.showKingJames = getShowKingJames(db, dbHelper);
		version.showBugna = getShowBugna(db, dbHelper);
		version.showPinadayag = getShowPinadayag(db, dbHelper);

		return version;
	}

	public static class BibleVersion {
		private boolean showKingJames = true;
		private boolean showBugna = false;
		private boolean showPinadayag = true;

		/**
		 * King James is reported as shown whenever neither other version is, so at least one of
		 * the three getters is true. For example, stored flags false, false, false read as King
		 * James only.
		 */
		public boolean isShowKingJames() {
			if (isShowBugna() || isShowPinadayag()) {
				return showKingJames;
			} else {
				return true;
			}
		}

		public boolean isShowBugna() {
			return showBugna;
		}

		public boolean isShowPinadayag() {
			return showPinadayag;
		}

		public boolean isShowKingJamesOnly() {
			return isShowKingJames() && !isShowBugna() && !isShowPinadayag();
		}

		public boolean isShowBugnaOnly() {
			return !isShowKingJames() && isShowBugna() && !isShowPinadayag();
		}

		public boolean isShowPinadayagOnly() {
			return !isShowKingJames() && !isShowBugna() && isShowPinadayag();
		}

		/**
		 * Writes the raw fields, so a King James flag of false is stored as false even though
		 * isShowKingJames reports true when the other two are off.
		 */
		public void save(SQLiteDatabase db) {
			setShowKingJames(showKingJames, db);
			setShowBugna(showBugna, db);
			setShowPinadayag(showPinadayag, db);
		}

		@Override
		public String toString() {
			return "BibleVersion{" +
					"showKingJames=" + showKingJames +
					", showBugna=" + showBugna +
					", showPinadayag=" + showPinadayag +
					'}';
		}
	}
}
