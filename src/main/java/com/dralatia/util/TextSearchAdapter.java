/*
 * List adapter that shows text search results, one row per verse id, loading each verse from the
 * database as its row is drawn. Each row shows the verse label and, for every Bible version
 * switched on in the shared BibleVersion, the verse text with each case-insensitive occurrence of
 * the search text highlighted. Search text, font size and BibleVersion are static, so every
 * instance shares them and the latest constructor or setter call wins.
 */
package com.dralatia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dralatia.HomeActivity;
import com.dralatia.R;
import com.dralatia.model.Verse;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSearchAdapter extends ArrayAdapter<Integer>  {

	private static final BackgroundColorSpan LIGHT_SPAN_BG = new BackgroundColorSpan(Color.YELLOW);
	private static final BackgroundColorSpan DARK_SPAN_BG = new BackgroundColorSpan(Color.DKGRAY);

	private static String searchText;

	private Context context;

	private List<Integer> verseIds;

	private static int fontSize;

	protected DatabaseHelper dbHelper;
	protected SQLiteDatabase db;

	private static Settings.BibleVersion bibleVersion;

	/**
	 * Stores db but no helper, so setDbHelper must be called before getDb has to reopen a null or
	 * closed database.
	 */
	public TextSearchAdapter(Context context, List<Integer> verseIds,
			SQLiteDatabase db, Settings.BibleVersion bibleVersion) {
		super(context, R.layout.text_search_list_item, verseIds);
		this.context = context;
		this.verseIds = verseIds;
		this.db = db;

		TextSearchAdapter.bibleVersion = bibleVersion;
	}

	public List<Integer> getVerseIds() {
		return verseIds;
	}

	public static void setFontSize(int fontSize) {
		TextSearchAdapter.fontSize = fontSize;
	}

	public static void setSearchText(String searchText) {
		TextSearchAdapter.searchText = searchText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// Rows are recycled, so the dark or light layout is chosen only when a row is first
		// inflated, and a reused row keeps its layout.
		if(rowView == null){
			// get a new view to hold data for the current item
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (HomeActivity.isDarkMode) {
				rowView = inflater.inflate(R.layout.text_search_list_item_dark, null, false);
			} else {
				rowView = inflater.inflate(R.layout.text_search_list_item, null, false);
			}
		}

		Verse verse = Verse.getForTextSearchResult(verseIds.get(position), this.getDb());

		TextView english = rowView.findViewById(R.id.text_search_english);
		if (bibleVersion.isShowKingJames()) {
			english.setText(highlightSearchKey(verse.getText(), searchText));
			english.setTextSize(fontSize);
			english.setVisibility(View.VISIBLE);
		} else {
			english.setVisibility(View.GONE);
		}

		TextView tagalog = rowView.findViewById(R.id.text_search_tagalog);
		if (bibleVersion.isShowBugna()) {
			tagalog.setText(highlightSearchKey(verse.getText2(), searchText));
			tagalog.setTextSize(fontSize);
			tagalog.setVisibility(View.VISIBLE);
		} else {
			tagalog.setVisibility(View.GONE);
		}

		TextView pinadayag = rowView.findViewById(R.id.text_search_pinadayag);
		if (bibleVersion.isShowPinadayag()) {
			pinadayag.setText(highlightSearchKey(verse.getPinadayagText(), searchText));
			pinadayag.setTextSize(fontSize);
			pinadayag.setVisibility(View.VISIBLE);
		} else {
			pinadayag.setVisibility(View.GONE);
		}

		TextView label = rowView.findViewById(R.id.text_search_label);
		label.setText(verse.getLabel());
		// The label is drawn 3 units larger than the verse text, for example 19 for a font size of
		// 16.
		label.setTextSize(fontSize + 3);

		return rowView;
	}

	private Spannable highlightSearchKey(final String content, String searchKey) {
		// Matching runs on the plain text of the rendered HTML, which is the same text the
		// Spannable below holds, so match offsets line up with its characters.
		String unencodedContent = Html.fromHtml(content).toString();

		final Spannable s = (Spannable) Html.fromHtml(content);

		// the search key is matched literally, ignoring case
		Pattern pattern = Pattern.compile(StringUtils.join("(?i)", Pattern.quote(String.valueOf(searchKey))));
		// String.valueOf turns a null search key into the literal text null, which is then
		// searched for like any other key.
		Matcher matcher = pattern.matcher(unencodedContent);


		if (HomeActivity.isDarkMode) {
			while (matcher.find()) {
				// A span object marks one range only, so each match gets its own copy.
				s.setSpan(new BackgroundColorSpan(DARK_SPAN_BG.getBackgroundColor()), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Dark mode marks matches with cyan text over dark gray; light mode uses a yellow
				// background only.
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.CYAN);
				s.setSpan(fcs, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			while (matcher.find()) {
				s.setSpan(new BackgroundColorSpan(LIGHT_SPAN_BG.getBackgroundColor()), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return s;
	}

	/**
	 * Reopens through dbHelper whenever db is null or closed, and keeps the new handle for later
	 * rows.
	 */
	public SQLiteDatabase getDb() {
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		} else if (!db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}

		return db;
	}

	public void setDbHelper(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
}
