/*
 * Keeps one SQLiteOpenHelper per process for a database file stored under the app's files
 * directory. Creating the database runs a fixed sequence of raw XML resources; each element named
 * s holds one SQL statement, executed in order inside a transaction per resource. An upgrade first
 * reads the user's bookmarks, settings and memory verses, rebuilds every table through onCreate,
 * then writes that data back. A separate legacy database on external storage can be opened
 * directly.
 */
package com.dralatia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.dralatia.R;
import com.dralatia.model.Bookmark;
import com.dralatia.model.MemoryVerse;
import com.dralatia.model.MemoryVerseBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Read once at class load from the external storage directory.
	 */
	public static final String LEGACY_FILES_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String DATABASE_NAME = "dralaTiaDb";
	public static final String LEGACY_DB_PATH = StringUtils.join(LEGACY_FILES_FOLDER_PATH, File.separator , DATABASE_NAME);
	
	private static final int CURRENT_VERSION = 11;
    private final Context context;
	private static DatabaseHelper instance;
    private static boolean isInDevelopment;
    
    /**
     * Re-reads the development flag on every call, but builds the helper only once, from the
     * application context, so no activity is held by the singleton.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
		isInDevelopment = context.getResources().getBoolean(R.bool.isInDevelopment);
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Drops the singleton so the next getInstance builds a new helper.
	 */
	public static void clearInstance() {
		instance = null;
	}
	
	private DatabaseHelper(Context context) {
		// An absolute path as the name makes SQLiteOpenHelper open the file at that path instead
		// of the default databases folder.
		super(context, getDbPath(context), null, CURRENT_VERSION);
		this.context = context;
	}

	public static String getDbPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator + DATABASE_NAME;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("onCreate", "onCreate()");
		setupAllDb(db);
	}
	
	/**
	 * Order matters: metadata, settings and books come first, then the verse text in numbered
	 * parts, then migration and correction resources that change rows already loaded. An exception
	 * thrown out of any step is caught below and ends the sequence silently, leaving later
	 * resources unloaded.
	 */
	public void setupAllDb(SQLiteDatabase db) {
		try {
			executeStatements(db, R.raw.db_metadata);
			resetSettings(db);
			resetBooks(db);
			executeStatements(db, R.raw.db_bookmarks);
			executeStatements(db, R.raw.db_book_tags);
			executeStatements(db, R.raw.db_verses_count);
			executeStatements(db, R.raw.db_memory_verses);
			executeStatements(db, R.raw.db_verses);
			executeStatements(db, R.raw.db_verses_1);
			executeStatements(db, R.raw.db_verses_2);
			executeStatements(db, R.raw.db_verses_3);
			executeStatements(db, R.raw.db_verses_4);
			executeStatements(db, R.raw.db_verses_5);
			executeStatements(db, R.raw.db_verses_6);
			executeStatements(db, R.raw.db_verses_7);
			executeStatements(db, R.raw.db_verses_8);
			executeStatements(db, R.raw.db_verses_9);
			executeStatements(db, R.raw.db_verses_10);
			executeStatements(db, R.raw.db_verses_11);
			executeStatements(db, R.raw.db_verses_12);
			executeStatements(db, R.raw.db_verses_migration);
			executeStatements(db, R.raw.db_verses_13_special_characters_fix);
			executeStatements(db, R.raw.db_verses_13_verse_correction);
			executeStatements(db, R.raw.db_verses_13_pinadayag);
			executeStatements(db, R.raw.db_book_tags2);
		} catch (Exception e) {}
	}
	
	public void resetMemoryVerses(SQLiteDatabase db) throws ParserConfigurationException, SAXException, IOException {
		executeStatements(db, R.raw.db_memory_verses);
	}
	
	public void resetBooks(SQLiteDatabase db) throws ParserConfigurationException, SAXException, IOException {
		executeStatements(db, R.raw.db_books);
	}
	
	public void resetBookmarks(SQLiteDatabase db) throws ParserConfigurationException, SAXException, IOException {
		executeStatements(db, R.raw.db_bookmarks);
	}
	
	public void resetSettings(SQLiteDatabase db) throws ParserConfigurationException, SAXException, IOException {
		executeStatements(db, R.raw.db_settings);
	}
	
	private void executeStatements(SQLiteDatabase db, int rawFile) throws ParserConfigurationException, SAXException, IOException {
		DatabaseHelper.executeStatements(db, rawFile, context);
	}
	
	/**
	 * A null database returns at once and runs nothing.
	 */
	public static void executeStatements(SQLiteDatabase db, int rawFile, Context context) throws ParserConfigurationException, SAXException, IOException {
		if (db == null) {
			return;
		}
		
		InputStream in = null;
		try {
			// One transaction for the whole resource, so its statements are committed together.
			db.beginTransaction();
			// Namespace-aware, so every parser reports the element name as localName.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(new DataHandler(db));
			in = context.getResources().openRawResource(rawFile);
			reader.parse(new InputSource(in));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
			if (in != null) {
				in.close();
			}
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("onUpgrade", "from " + oldVersion + " to " + newVersion);
		UserDataBean userDataBean = buildUserDataBean(db);
		MemoryVerse.reloadIds(db);
		onCreate(db);
		saveUserData(db, userDataBean);
	}
	
	public UserDataBean buildUserDataBean(SQLiteDatabase db) {
		List<Bookmark> bookmarks = Bookmark.findAll(db, context);
		boolean isAlphabetical = Settings.isAlphabetical(db, this);
		boolean isWhiteBackgroundEnabled = Settings.isWhiteBackgroundEnabled(db, this);
		int fontSize = Settings.getFontSize(Settings.FontSize.DEFAULT_VALUE, db, this);
		boolean isDarkMode = Settings.isDarkMode(db, this);
		Settings.BibleVersion bibleVersion = Settings.loadBibleVersion(db, this);
		Settings settings = new Settings(isWhiteBackgroundEnabled, isAlphabetical, fontSize, bibleVersion, isDarkMode);
		List<MemoryVerseBean> memoryVerseBeans = MemoryVerseBean.findAll(db);
		return new UserDataBean(settings, bookmarks, memoryVerseBeans, bibleVersion);
	}
	
	/**
	 * A null snapshot writes nothing. Bookmarks, settings and memory verses are written in one
	 * transaction, and MemoryVerse.reloadIds runs after the tables are rebuilt and before the
	 * memory verses are saved.
	 */
	public void saveUserData(SQLiteDatabase db, UserDataBean userDataBean) {
		if (userDataBean == null) {
			return;
		}
		
		db.beginTransaction();
		
		for (Bookmark bookmark : userDataBean.getBookmarks()) {
			bookmark.saveCompleteInstance(db);
		}
		
		userDataBean.getSettings().save(db);
		MemoryVerse.reloadIds(db);
		
		for (MemoryVerseBean memoryVerseBean : userDataBean.getMemoryVerses()) {
			memoryVerseBean.save(db);
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * In development this helper's own writable database is returned; otherwise the file at
	 * LEGACY_DB_PATH is opened for reading and writing.
	 */
	public SQLiteDatabase getLegacyDatabase() {
        if (isInDevelopment) {
            return super.getWritableDatabase();
        } else {
            return	SQLiteDatabase.openDatabase(LEGACY_DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        }
	}

	// Runs the text of every <s> element in a raw XML resource as an SQL statement
	private static class DataHandler extends DefaultHandler {
		/**
		 * Compared with localName, so a statement element written with a namespace prefix still
		 * matches.
		 */
		private static final String STATEMENT_TAG = "s";
		private final StringBuilder builder = new StringBuilder();
		private final SQLiteDatabase db;
		
		private DataHandler(SQLiteDatabase db) {
			this.db = db;
		}
		
		/**
		 * Clearing at each opening tag keeps only the text after the latest start tag: for
		 * <s>DELETE FROM t</s> the buffer holds DELETE FROM t when the element ends.
		 */
		@Override
		public void startElement(String nameSpace, String localName, String qName, Attributes attributes) throws SAXException {
			builder.delete(0, builder.length());
		}
		
		@Override
		public void endElement(String namespace, String localName, String qName) throws SAXException {
			if (STATEMENT_TAG.equals(localName)) {
				this.db.execSQL(builder.toString());
			}
		}
		
		@Override
		public void characters(char ch[], int start, int length) throws SAXException {
			builder.append(ch, start, length);
		}
	}
}
