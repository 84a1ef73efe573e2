/*
 * Shared keys and codes: intent extra names, menu labels and their numeric item ids, activity
 * request codes, a background alpha value, and the YouTube video ids. The interface fields are
 * implicitly public static final, so any class can read them by name.
 */
package com.dralatia.util;

public interface Constants {
    /**
     * Names for values passed between screens as intent extras.
     */
    String EXTRA_VERSE = "verse passage";
    String EXTRA_CHAPTER = "chapter";
    String EXTRA_VERSE_NO = "verse";
    String EXTRA_BOOK_ID = "bookId";
    String EXTRA_BOOK_NAME = "bookName";
	String EXTRA_CODE = "code";
	String EXTRA_REFERENCE = "reference";
	String EXTRA_VERSION = "version";
	/**
	 * Text shown for menu entries; each label pairs with an id below.
	 */
	String MENU_JUMP_TO_LABEL = "Jump To";
    String MENU_SETTINGS_LABEL = "Settings";
    String MENU_SEARCH_LABEL = "Search";
    String MENU_BOOKMARKS_LABEL = "Bookmarks";
    String MENU_DEVOTION_LABEL = "Daily Readings";
    String MENU_ABOUT_LABEL = "About";
    String MENU_VIDEO_LABEL = "Video: Are You a Good Person";
    String MENU_MEMORY_VERSES_LABEL = "Memory Verses";
    String MENU_NEXT_LABEL = "Next";
	String MENU_PREVIOUS_LABEL = "Previous";
	String MENU_AUDIO_LABEL = "Audio";
    String MEMORY_VERSE_ID = "memoryVerseId";
    /**
     * Name of the id column, used when queries are bound to list views.
     */
    String COL_ID = "_id";
	/**
	 * Menu item ids; within this interface no two are equal.
	 */
	int MENU_ID_JUMP_TO = 1;
	int MENU_ID_SETTINGS = 2;
	int MENU_ID_SEARCH = 3;
	int MENU_ID_BOOKMARKS = 4;
    int MENU_ID_DEVOTION = 5;
    int MENU_ID_ABOUT = 100;
	int MENU_ID_PREVIOUS = 121;
	int MENU_ID_NEXT = 122;
    int MENU_ID_AUDIO = 120;
    int MENU_ID_VIDEO = 9;
    int MENU_ID_MEMORY_VERSES = 8;
    /**
     * Request codes for starting memory-verse screens for a result.
     */
    int REQUEST_CODE_CREATE_MEMORY_VERSE = 1000;
    int REQUEST_CODE_EDIT_MEMORY_VERSE = 1001;
    /**
     * Ids for the context menu on a memory verse.
     */
    int MENU_MEMORY_VERSE_EDIT = 2010;
    int MENU_MEMORY_VERSE_DELETE = 2011;
    int MENU_MEMORY_VERSE_MARK_AS_MEMORIZED = 2012;
    int MENU_MEMORY_VERSE_MARK_AS_NOT_MEMORIZED = 2013;
	int MENU_MEMORY_VERSE_COPY = 2016;
    int MENU_MEMORY_VERSE_CHALLENGE = 2015;
	int MENU_ID_COPY = 7;
    int MENU_ID_SHARE = 6;
    int MENU_ID_BOOKMARK = 14;
	int MENU_ID_COPY_VERSE = 15;
    int MENU_ID_SHARE_VERSE = 16;
    int MENU_ID_MEMORY_VERSE = 17;
    int MENU_ID_DELETE_BOOKMARK = 21;
    int MENU_ID_RENAME_BOOKMARK = 22;
    int MENU_ID_MEMORY_VERSE_CHALLENGE = 23;
	/**
	 * An alpha value on the 0 to 255 scale.
	 */
	int BG_ALPHA = 204;
	
	/**
	 * YouTube playback values: an API key, an extra name, and ids of the same video in English,
	 * English subtitled and Tagalog.
	 */
	class Youtube {
		public static final String KEY = "YOUR_YOUTUBE_API_KEY";
		public static final String VIDEO_ID = "VIDEO_ID";
		public static final String GOOD_PERSON_VIDEO_ID_ENGLISH = "TCSUKIhjevo";
		public static final String GOOD_PERSON_VIDEO_ID_ENGLISH_SUBTITLED = "pYZw0dfLmLk";
		public static final String GOOD_PERSON_VIDEO_ID_TAGALOG = "7F_Bbjfe4gE";
	}
}
