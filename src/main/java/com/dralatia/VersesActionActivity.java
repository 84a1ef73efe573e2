/*
 * Shows one chapter's verses from the local SQLite table v as a checkable list, lets the user pick
 * verses, and turns the picks into a heading plus text for an action a subclass defines. onCreate
 * reads book, chapter and verse from the launching Intent and resolves the Book. renderActivity
 * then calls list, which runs the query, builds Verse objects, preselects the starting verse and
 * installs the adapter. Row taps and checkbox clicks both go through onCheckboxClicked, which
 * keeps selectedVerses and each Verse's selected flag in step. buildActionBean later reads that
 * set in sorted order.
 */
package com.dralatia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dralatia.model.Book;
import com.dralatia.model.Chapter;
import com.dralatia.model.Verse;
import com.dralatia.model.VersesAction;
import com.dralatia.model.VersesActionBean;
import com.dralatia.util.ActionVerseAdapter;
import com.dralatia.util.Constants;
import com.dralatia.util.DatabaseHelper;
import com.dralatia.util.Settings;
import com.dralatia.util.StringUtils;
import com.dralatia.util.UiUtil;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply getAction, which sets the button label, the title and the copy or share
 * choice, and onActionClicked for what the button does.
 */
public abstract class VersesActionActivity extends AppCompatActivity implements FooterAdListActivity {

    /* Book/Chapter/Verse selector fields */
    protected String bookName;
    protected int bookId;
    protected int chapter;
    protected int verseNo;

    /** Book being shown. Set in onCreate */
    protected Book book;

    private ListView versesListView;
    private ActionVerseAdapter verseAdapter;
    private Cursor cursor;
    private RelativeLayout headerView;
    private Button actionButton;

    /**
     * Verses currently checked; as a set it holds each verse once, and buildActionBean sorts a
     * copy before use.
     */
    protected Set<Verse> selectedVerses = new HashSet<>();

    private AdView adView;

    /*
     * SELECTION LOGIC
     */

    public void onCheckboxClicked(CheckBox checkBox, Verse verse,
                                  View view) {
        // Reads the checkbox after it has toggled, so the set and the Verse flag follow whatever
        // the box now shows.
        if (checkBox.isChecked()) {
            selectedVerses.add(verse);
        } else {
            selectedVerses.remove(verse);
        }
        verse.setSelected(checkBox.isChecked());

        updateActionButton();

    }


    public void updateActionButton() {
        // The button is disabled whenever the set is empty, so it cannot be pressed with no verse
        // selected.
        actionButton.setEnabled(selectedVerses.size() != 0);
    }

    @Override
    protected void onResume() {
        // The Settings flags are static and set elsewhere; each is cleared here once acted on, so
        // one change causes one refresh rather than one on every resume.
        boolean forceRefresh = false;
        if (Settings.fontChangedForVerses) {
            forceRefresh = true;
            Settings.fontChangedForVerses = false;
        }

        if (Settings.bibleVersionChangedForVerses) {
            forceRefresh = true;
            Settings.bibleVersionChangedForVerses = false;
        }

        if (forceRefresh) {
            // Redraws the existing rows with the new font or version without running the query
            // again.
            verseAdapter.notifyDataSetChanged();
        }

        if (Settings.whiteBackgroundChangedForVerses) {
            setBackground();
            Settings.whiteBackgroundChangedForVerses = false;
        }

        // adView is null-checked here and in onPause and onDestroy before each use.
        if (adView != null) adView.resume();
        super.onResume();
    }
    public abstract VersesAction getAction();

    public abstract void onActionClicked(View v);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtil.fullscreen(this);

        if (HomeActivity.isDarkMode)
            setContentView(R.layout.verses_action_dark);
        else
            setContentView(R.layout.verses_action);

        // Views are looked up only after setContentView, because findViewById searches the
        // inflated layout.
        adView = UiUtil.setupFooterAd(this);

        headerView = findViewById(R.id.chapter_header);
        actionButton = findViewById(R.id.action);

        Intent intent = getIntent();

        // getAction is called before the Intent extras are read, so a subclass's getAction cannot
        // rely on bookId, chapter or book.
        VersesAction action = getAction();

        actionButton.setText(action.getLabel());

        // Defaults: chapter 0, verseNo -1 meaning no preselected verse, bookId -1 meaning the book
        // is found by name instead.
        chapter = intent.getIntExtra(Constants.EXTRA_CHAPTER, 0);
        verseNo = intent.getIntExtra(Constants.EXTRA_VERSE_NO, -1);
        bookId = intent.getIntExtra(Constants.EXTRA_BOOK_ID, -1);
        bookName = intent.getStringExtra(Constants.EXTRA_BOOK_NAME);
        // Without an id, the name is used as a tag to find the Book and its id; with an id,
        // bookName keeps whatever the Intent carried.
        if (bookId == -1) {
            book = Book.getByTag(bookName, getDb());
            bookId = book.getId();

        } else {
            book = Book.getById(bookId, getDb());
        }
        renderActivity();
        // Runs after renderActivity so a verse preselected from verseNo already enables the
        // button.
        updateActionButton();

    }

    /**
     * Opens lazily and reopens if the database was closed, so callers call getDb each time instead
     * of caching the result.
     */
    public SQLiteDatabase getDb() {
        if (db == null) {
            db = getDbHelper().getWritableDatabase();
        } else if (!db.isOpen()) {
            db = getDbHelper().getWritableDatabase();
        }
        return db;
    }
    private SQLiteDatabase db;

    public DatabaseHelper getDbHelper() {
        // Each call asks DatabaseHelper.getInstance; this class keeps no reference to the helper.
        return DatabaseHelper.getInstance(this);
    }

    private void renderActivity() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(StringUtils.join(bookName, " ", chapter, " » ", getAction().getTitle()));

        list(book, chapter, verseNo);

        // setSelection takes a zero-based position, so verse 5 scrolls to position 4; a verseNo of
        // 0 or -1 leaves the list at the top.
        if (verseNo > 0) {
            versesListView.setSelection(verseNo - 1);
        }

    }

    private void list(Book book, int chapter, int verseNo) {
        SQLiteDatabase db = getDb();
        // Closes the cursor from any earlier call before the field is replaced, so only one stays
        // open.
        clearCursor();

        // Both values are bound as strings, and filtering on chapter and book reads only this
        // chapter of this book.
        cursor = db.rawQuery(
                "SELECT _id, verse_no, verse, verse2, pinadayag FROM v WHERE chapter = ? AND book = ?",
                new String[]{String.valueOf(chapter), String.valueOf(book.getId())});

        List<Verse> verses = new ArrayList<>();
        String text = null, text2 = null, pinadayagText = null;
        Verse verse;
        int verseId, verseNumber;
        while (cursor.moveToNext()) {
            // Columns are found by name on each row, so their order in the SELECT does not matter.
            text = cursor.getString(cursor.getColumnIndex("verse"));
            text2 = cursor.getString(cursor.getColumnIndex("verse2"));
            pinadayagText = cursor.getString(cursor.getColumnIndex("pinadayag"));

            verseId = cursor.getInt(cursor.getColumnIndex("_id"));
            verseNumber = cursor.getInt(cursor.getColumnIndex("verse_no"));
            verse = new Verse(verseId, book, new Chapter(chapter), verseNumber);

            verse.setTexts(text, text2, pinadayagText);
            verses.add(verse);
        }

        // The list view is looked up here, not in onCreate; setBackground and renderActivity's
        // setSelection need it set first.
        versesListView = findViewById(R.id.verses);

        // Preselect the verse the activity was opened with
        if (verseNo > 0) {
            // Picks by list position, taking verse n as the nth row read: verseNo 3 selects
            // verses.get(2).
            verse = verses.get(verseNo - 1);
            verse.setSelected(true);
            selectedVerses.add(verse);
        }
        Settings.BibleVersion bibleVersion = Settings
                .loadBibleVersion(getDb(), getDbHelper());
        if (HomeActivity.isDarkMode)
            verseAdapter = new ActionVerseAdapter(this, R.layout.action_verse_list_item_dark, verses, getDb(),
                    bibleVersion);
        else
            verseAdapter = new ActionVerseAdapter(this, R.layout.action_verse_list_item, verses, getDb(),
                    bibleVersion);

        // The adapter gets the database, the helper and the loaded version setting in addition to
        // the verse list.
        verseAdapter.setDbHelper(getDbHelper());

        versesListView.setAdapter(verseAdapter);

        // Tapping anywhere on a row flips its checkbox and then follows the same path as a direct
        // checkbox click.
        versesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
                CheckBox checkBox = view.findViewById(R.id.selected);

                // Just toggle the checked state of the checkbox
                checkBox.setChecked(!checkBox.isChecked());

                // The Verse comes from the adapter by position, so the selection matches the row's
                // data.
                Verse verse = verseAdapter.getItem(position);
                onCheckboxClicked(checkBox, verse, view);
            }
        });
        // Applied after the adapter is set, using the view fields list and onCreate have just
        // filled.
        setBackground();

    }

    private void clearCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Setting a color gives each view a background drawable whose alpha is then lowered to
     * Constants.BG_ALPHA; the transparent branch sets no alpha.
     */
    private void setBackground() {
        if (Settings.isWhiteBackgroundEnabled(getDb(), getDbHelper())) {
            versesListView.setBackgroundColor(Color.WHITE);
            headerView.setBackgroundColor(Color.WHITE);
            versesListView.getBackground().setAlpha(Constants.BG_ALPHA);
            headerView.getBackground().setAlpha(Constants.BG_ALPHA);
        } else {
            versesListView.setBackgroundColor(Color.TRANSPARENT);
            headerView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public ListView getListView() {
        return versesListView;
    }

    /**
     * Cancel behaves exactly like the back button.
     */
    public void onCancelPressed(View v) {
        onBackPressed();
    }


    /**
     * Returns a bean directly when the version setting leaves no choice; otherwise it shows a
     * chooser dialog, returns null at once, and the dialog's click handler copies or shares the
     * chosen text itself, so callers must handle null.
     */
    protected VersesActionBean buildActionBean() {

        final StringBuilder versesBuilder = new StringBuilder();
        // Declared final because the dialog's anonymous listener appends to these later.
        final List<Integer> verseNumbers = new ArrayList<>(selectedVerses.size());


        final List<Verse> selectedVersesList = new ArrayList<>(selectedVerses);
        // Sorting uses Verse's natural order, so output follows that order rather than the order
        // of clicks.
        Collections.sort(selectedVersesList);

        Settings.BibleVersion bibleVersion = Settings
                .loadBibleVersion(getDb(), getDbHelper());

        // A single version is shown: use it directly
        if (bibleVersion.isShowKingJamesOnly() || bibleVersion.isShowBugnaOnly() || bibleVersion.isShowPinadayagOnly()) {
            // The single shown version is found from the isShow flags; when neither of the first
            // two is set, the Pinadayag text is used.
            if (bibleVersion.isShowKingJames()) {
                for (Verse verse : selectedVersesList) {
                    versesBuilder.append(verse.getText()).append("\n");
                    verseNumbers.add(verse.getNumber());
                }
            } else if (bibleVersion.isShowBugna()) {
                for (Verse verse : selectedVersesList) {
                    versesBuilder.append(verse.getText2()).append("\n");
                    verseNumbers.add(verse.getNumber());
                }
            } else {
                for (Verse verse : selectedVersesList) {
                    versesBuilder.append(verse.getPinadayagText()).append("\n");
                    verseNumbers.add(verse.getNumber());
                }
            }

            // Heading is book, space, chapter, colon, then joinVerseNumbers of the numbers, e.g.
            // John, 3 and verses [16, 17] give "John 3:" plus that joined form.
            StringBuilder heading = new StringBuilder(bookName)
                    .append(" ")
                    .append(chapter)
                    .append(":")
                    .append(StringUtils.joinVerseNumbers(verseNumbers));
            // Content joins the verse lines, a blank-line separator and the heading, in that
            // order.
            return new VersesActionBean(
                    heading.toString(),
                    StringUtils.join(versesBuilder, "\n\n", heading)
            );
        } else if (!bibleVersion.isShowKingJames() && bibleVersion.isShowBugna() && bibleVersion.isShowPinadayag() &&
                selectedVersesList.get(0).isOldTestament()) {

            for (Verse verse : selectedVersesList) {
                versesBuilder.append(verse.getPinadayagText()).append("\n");
                verseNumbers.add(verse.getNumber());
            }

            StringBuilder heading = new StringBuilder(bookName)
                    .append(" ")
                    .append(chapter)
                    .append(":")
                    .append(StringUtils.joinVerseNumbers(verseNumbers));
            return new VersesActionBean(
                    heading.toString(),
                    StringUtils.join(versesBuilder, "\n\n", heading)
            );
        } else {
            boolean isShowKingJames = bibleVersion.isShowKingJames();
            boolean isShowBugna = bibleVersion.isShowBugna();
            boolean isShowPinadayag = bibleVersion.isShowPinadayag();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (getAction() == VersesAction.COPY) {
                builder.setTitle("Choose verse to copy");
            } else {
                builder.setTitle("Choose verse to share");
            }

            final String kingJamesDesc = getString(R.string.version_desc_king_james);
            final String bugnaDesc = getString(R.string.version_desc_bugna);
            final String pinadayagDesc = getString(R.string.version_desc_pinadayag);

            List<String> versionsList = new ArrayList<>();
            // The dialog lists only the versions now shown, in this fixed order, so which indexes
            // into versionsArray.
            if (isShowKingJames) versionsList.add(kingJamesDesc);
            if (isShowBugna) versionsList.add(bugnaDesc);
            if (isShowPinadayag) versionsList.add(pinadayagDesc);

            final String[] versionsArray = versionsList.toArray(new String[versionsList.size()]);

            builder.setItems(versionsArray, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String version = versionsArray[which];

                    // The chosen label is matched back to a description; anything matching neither
                    // of the first two uses the Pinadayag text.
                    if (kingJamesDesc.equalsIgnoreCase(version)) {
                        for (Verse verse : selectedVersesList) {
                            versesBuilder.append(verse.getText()).append("\n");
                            verseNumbers.add(verse.getNumber());
                        }
                    } else if (bugnaDesc.equalsIgnoreCase(version)) {
                        for (Verse verse : selectedVersesList) {
                            versesBuilder.append(verse.getText2())
                                    .append("\n");
                            verseNumbers.add(verse.getNumber());
                        }
                    } else {
                        for (Verse verse : selectedVersesList) {
                            versesBuilder.append(verse.getPinadayagText())
                                    .append("\n");
                            verseNumbers.add(verse.getNumber());
                        }
                    }

                    StringBuilder heading = new StringBuilder(bookName)
                            .append(" ")
                            .append(chapter)
                            .append(":")
                            .append(StringUtils.joinVerseNumbers(verseNumbers));
                    VersesActionBean actionBean = new VersesActionBean(
                            heading.toString(),
                            StringUtils.join(versesBuilder, "\n\n", heading)
                    );
                    // Copy finishes the activity once the content is on the clipboard; share
                    // leaves it open.
                    if (getAction() == VersesAction.COPY) {

                        StringUtils.toClipboard(actionBean.getContent(), VersesActionActivity.this);
                        VersesActionActivity.this.finish();

                    } else {
                        StringUtils.performShare(actionBean, VersesActionActivity.this);
                    }

                    return;
                }
            });

            builder.show();

        }
        // Reached only after the dialog is shown, since the other branches return earlier.
        return null;
    }

    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) adView.destroy();
        // Closes the last cursor opened by list.
        clearCursor();
        super.onDestroy();
    }
}
