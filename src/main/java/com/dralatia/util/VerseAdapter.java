/*
 * List adapter that draws each Verse as up to three text rows, one per translation. A row appears
 * only when the current Bible version enables it, and its size comes from the font size in the
 * settings database. The version is a static field, so the constructor or setBibleVersion changes
 * it for every adapter instance at once. The database opens lazily through the helper, so
 * setDbHelper must be called before drawing if db is null or closed.
 */
package com.dralatia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dralatia.R;
import com.dralatia.model.Verse;

import java.util.List;

public class VerseAdapter extends ArrayAdapter<Verse> {

    private List<Verse> verses;
    private int resource;
    protected SQLiteDatabase db;
    private Context context;
    protected DatabaseHelper dbHelper;
    private static Settings.BibleVersion bibleVersion;

    public VerseAdapter(Context context, int resource, List<Verse> verses, SQLiteDatabase db, Settings.BibleVersion bibleVersion) {
        super(context, resource, verses);
        this.context = context;
        this.verses = verses;
        this.db = db;
        this.resource = resource;
        VerseAdapter.bibleVersion = bibleVersion;
    }

    public static void setBibleVersion(Settings.BibleVersion bibleVersion) {
        VerseAdapter.bibleVersion = bibleVersion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given; otherwise a new one is inflated from the resource.
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(resource, null, false);
        }

        TextView englishTextView = v.findViewById(R.id.verse_english_text);
        TextView tagalogTextView = v.findViewById(R.id.verse_tagalog_text);
        TextView pinadayagTextView = v.findViewById(R.id.verse_pinadayag);

        Verse verse = verses.get(position);
        // The font size is read from the database on every getView call, so a setting change shows
        // on the next redraw.
        int fontSize = Settings.getFontSize(Settings.FontSize.DEFAULT_VALUE, getDb(), dbHelper);
        // For a null verse, a recycled row keeps whatever text and visibility it had before.
        if (verse != null) {
            String number = verse.getStringNumber();
            // Disabled translations use GONE so they take no space. The number and text are joined
            // with two spaces, for example "3  In the beginning".
            if (bibleVersion.isShowKingJames()) {
                englishTextView.setText(StringUtils.join(number, "  ", verse.getText()));
                englishTextView.setTextSize(fontSize);
                englishTextView.setVisibility(View.VISIBLE);
            } else {
                englishTextView.setVisibility(View.GONE);
            }
            if (bibleVersion.isShowBugna()) {
                tagalogTextView.setText(StringUtils.join(number, "  ", verse.getText2()));
                tagalogTextView.setTextSize(fontSize);
                tagalogTextView.setVisibility(View.VISIBLE);
            } else {
                tagalogTextView.setVisibility(View.GONE);
            }
            if (bibleVersion.isShowPinadayag()) {
                pinadayagTextView.setText(StringUtils.join(number, "  ", verse.getPinadayagText()));
                pinadayagTextView.setTextSize(fontSize);
                pinadayagTextView.setVisibility(View.VISIBLE);
            } else {
                pinadayagTextView.setVisibility(View.GONE);
            }
            // Stores the 1-based verse number under long_pressed_verse; position 0 gives 1, for a
            // long-press handler to read.
            v.setTag(R.integer.long_pressed_verse, position + 1);
        }
        return v;
    }

    /**
     * Reopens through dbHelper when db is null or closed; both branches do the same thing and need
     * dbHelper to be set.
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
