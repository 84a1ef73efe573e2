/*
 * Binds each Verse to a list row that shows up to three text versions, each prefixed with the
 * verse number, with the version flags and font size read from settings. A checkbox in each row
 * writes its state onto the Verse and reports the click to the owning activity. The database is
 * reopened on demand through the helper passed to setDbHelper. That call must come before the
 * first row is bound whenever the database passed in is null or closed.
 */
package com.dralatia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dralatia.R;
import com.dralatia.VersesActionActivity;
import com.dralatia.model.Verse;

import java.util.List;

public class ActionVerseAdapter extends ArrayAdapter<Verse> {
	private List<Verse> verses;
	/**
	 * Holds the row currently being bound; getView overwrites it on every call, so it must not be
	 * read after the call returns.
	 */
	private View verseItemView;
	private int resource;
	protected SQLiteDatabase db;
	protected DatabaseHelper dbHelper;
	/**
	 * Static, so every instance of this adapter uses the version passed to the most recently
	 * constructed one.
	 */
	private static Settings.BibleVersion bibleVersion;
	private VersesActionActivity context;
	
	public ActionVerseAdapter(VersesActionActivity context,
			int resource,
			List<Verse> verses,
			SQLiteDatabase db,
			Settings.BibleVersion bibleVersion) {
		super(context, resource, verses);
		this.context = context;
		this.verses = verses;
		this.db = db;
		this.resource = resource;
		ActionVerseAdapter.bibleVersion = bibleVersion;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; only when the list passes none is a new row inflated.
		verseItemView = convertView;
		
		if(verseItemView==null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			verseItemView = layoutInflater.inflate(resource, null, false);		
		}
		
		final Verse verse = verses.get(position);
		// The font size is read from settings for each row bound, so a changed setting shows on
		// the next bind without rebuilding the adapter.
		int fontSize = Settings.getFontSize(Settings.FontSize.DEFAULT_VALUE, this.getDb(), dbHelper);
		
		if (verse != null) {
			String verseNo = verse.getStringNumber();
			
			TextView englishTextView = verseItemView.findViewById(R.id.verse_english_text);
			if (bibleVersion.isShowKingJames()) {
				String verseEnglishText = StringUtils.join(verseNo, "  ", verse.getText());
				englishTextView.setText(verseEnglishText);
				englishTextView.setTextSize(fontSize);
				englishTextView.setVisibility(View.VISIBLE);
				
			} else {
				englishTextView.setVisibility(View.GONE);
			}
			TextView tagalogTextView = verseItemView.findViewById(R.id.verse_tagalog_text);
			if (bibleVersion.isShowBugna()) {
				String verseTagalogText = StringUtils.join(verseNo, "  ", verse.getText2());
				tagalogTextView.setText(verseTagalogText);
				tagalogTextView.setTextSize(fontSize);
				tagalogTextView.setVisibility(View.VISIBLE);
			} else {
				tagalogTextView.setVisibility(View.GONE);
			}
			TextView pinadayagTextView = verseItemView.findViewById(R.id.verse_pinadayag);
			if (bibleVersion.isShowPinadayag()) {
				String versePinadayagText = StringUtils.join(verseNo, "  ", verse.getPinadayagText());
				pinadayagTextView.setText(versePinadayagText);
				pinadayagTextView.setTextSize(fontSize);
				pinadayagTextView.setVisibility(View.VISIBLE);
			} else {
				pinadayagTextView.setVisibility(View.GONE);
			}
			
			// Stores a 1-based verse number: position 0 is tagged 1, position 4 is tagged 5.
			verseItemView.setTag(R.integer.long_pressed_verse, position+1);
			
			final CheckBox isSelectedCheckbox = verseItemView.findViewById(R.id.selected);
			// The row bound now; the field moves on to the rows bound later.
			final View rowView = verseItemView;
			// A new listener is set on every bind, so a recycled checkbox reports the verse it
			// shows now, not the one it showed before.
			isSelectedCheckbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The Verse is updated before the activity is told, so the activity sees the
					// new selection state.
					verse.setSelected(isSelectedCheckbox.isChecked());
					context.onCheckboxClicked(isSelectedCheckbox, verse, rowView);
				}
			});
			// Set after the listener; setChecked does not fire an OnClickListener, so restoring
			// the saved state does not count as a user click.
			isSelectedCheckbox.setChecked(verse.isSelected());
		}
				
		return verseItemView;
	}
	
	/**
	 * Returns the held database, or a new writable one from the helper when the held one is null
	 * or has been closed.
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
