/*
 * Binds each Bookmark to a list row by loading its verse from the database and showing the enabled
 * text versions, the verse reference and an optional bookmark name. Font size and version flags
 * are static and shared by every instance, so the constructor or setFontSize changes them for all
 * rows bound afterwards. The database is reopened through the singleton helper whenever it is null
 * or closed.
 */
package com.dralatia.util;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dralatia.HomeActivity;
import com.dralatia.R;
import com.dralatia.model.Bookmark;
import com.dralatia.model.Verse;

import java.util.List;

public class BookmarkAdapter extends ArrayAdapter<Bookmark> {
	private List<Bookmark> bookmarks;
	protected SQLiteDatabase db;
	private Activity context;
	/**
	 * Static; the constructor and setFontSize both overwrite it for every instance.
	 */
	private static int fontSize = Settings.FontSize.DEFAULT_VALUE;
	private static Settings.BibleVersion bibleVersion;
	
	public BookmarkAdapter(Activity context,
			List<Bookmark> bookmarks,
			SQLiteDatabase db,
			int fontSize,
			Settings.BibleVersion bibleVersion) {
		super(context, R.layout.bookmark_list_item, bookmarks);
		this.context = context;
		this.bookmarks = bookmarks;
		this.db = db;
		BookmarkAdapter.fontSize = fontSize;
		BookmarkAdapter.bibleVersion = bibleVersion;
	}
	
	public List<Bookmark> getBookmarks() {
		return bookmarks;
	}
	
	public static void setFontSize(int fontSize) {
		BookmarkAdapter.fontSize = fontSize;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewRow = convertView;
		
		if(viewRow==null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// The dark or light layout is chosen only when a row is inflated, so a recycled row
			// keeps the layout it was first built with.
			int itemViewId = HomeActivity.isDarkMode ? R.layout.bookmark_list_item_dark : R.layout.bookmark_list_item;
			
			viewRow = layoutInflater.inflate(itemViewId, null, false);
		}
		
		Bookmark bookmark = bookmarks.get(position);
		// One database lookup per bound row, made through getDb so a closed handle is reopened
		// first.
		Verse verse = Verse.getForBookmark(bookmark.getVerseId(), this.getDb());
		
		TextView englishTv = viewRow.findViewById(R.id.bookmark_english);
		if (bibleVersion.isShowKingJames()) {
			englishTv.setText(verse.getText());
			englishTv.setTextSize(fontSize);
			englishTv.setVisibility(View.VISIBLE);
		} else {
			englishTv.setVisibility(View.GONE);
		}
		
		TextView tagalogTv = viewRow.findViewById(R.id.bookmark_tagalog);
		if (bibleVersion.isShowBugna()) {
			tagalogTv.setText(verse.getText2());
			tagalogTv.setTextSize(fontSize);
			tagalogTv.setVisibility(View.VISIBLE);
		} else {
			tagalogTv.setVisibility(View.GONE);
		}
		
		TextView pinadayagTv = viewRow.findViewById(R.id.bookmark_pinadayag);
		if (bibleVersion.isShowPinadayag()) {
			pinadayagTv.setText(verse.getPinadayagText());
			pinadayagTv.setTextSize(fontSize);
			pinadayagTv.setVisibility(View.VISIBLE);
		} else {
			pinadayagTv.setVisibility(View.GONE);
		}
		
		TextView verseReference = viewRow.findViewById(R.id.bookmark_verse_reference);
		verseReference.setText(verse.getLabel());
		// The reference is drawn 3 units larger than the verse text; with a font size of 14 it is
		// set to 17.
		verseReference.setTextSize(fontSize+3);
		
		TextView bookmarkLabelTv = viewRow.findViewById(R.id.bookmark_label);
		// A name made only of spaces counts as empty; the text is cleared so a recycled row does
		// not show another bookmark's name.
		if (bookmark.getName() != null && bookmark.getName().trim().length() > 0) {
			bookmarkLabelTv.setVisibility(View.VISIBLE);
			bookmarkLabelTv.setText(bookmark.getName());
			bookmarkLabelTv.setTextSize(fontSize+3);
		} else {
			bookmarkLabelTv.setText("");
			bookmarkLabelTv.setVisibility(View.GONE);
		}
		
		// The bookmark id is stored on the row under a resource key, to be read back when the row
		// is long-pressed.
		viewRow.setTag(R.integer.long_pressed_bookmark, bookmark.getId());
		
		return viewRow;
	}
	
	public DatabaseHelper getDbHelper() {
		return DatabaseHelper.getInstance(context);
	}
	
	public SQLiteDatabase getDb() {
		if (db == null) {
			db = getDbHelper().getWritableDatabase();
		} else if (!db.isOpen()) {
			db = getDbHelper().getWritableDatabase();
		}
		return db;
	}
}
