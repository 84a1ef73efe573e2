/*
 * Form for entering a memory verse by hand and storing it in the database. The fields are found in
 * onCreate from the dark or light layout. save checks title, reference, verse and code in that
 * order and shows a message for the first blank one, then rejects a code already in use. Otherwise
 * it inserts the row and returns its new id to the caller as a RESULT_OK result under
 * Constants.MEMORY_VERSE_ID. The version field is stored but is not required.
 */
package com.dralatia;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.dralatia.model.MemoryVerse;
import com.dralatia.util.Constants;
import com.dralatia.util.DatabaseHelper;
import com.dralatia.util.StringUtils;
import com.dralatia.util.UiUtil;

public class CreateMemoryVerseActivity extends AppCompatActivity {

    private EditText referenceViewTop;
    private EditText verseView;
    private EditText titleView;
    private EditText codeView;
    private EditText bibleVersionView;

    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtil.fullscreen(this);

        if (HomeActivity.isDarkMode) {
            setContentView(R.layout.activity_edit_memory_verse_dark);
        } else {
            setContentView(R.layout.activity_edit_memory_verse);
        }

        referenceViewTop = this.findViewById(R.id.current_reference_top);
        verseView = this.findViewById(R.id.current_verse);
        titleView = this.findViewById(R.id.current_title);
        codeView = this.findViewById(R.id.current_code);
        bibleVersionView = this.findViewById(R.id.current_bible_version);
    }

    public DatabaseHelper getDbHelper() {
        return DatabaseHelper.getInstance(this);
    }

    /**
     * Opens the writable database lazily and opens it again if the held handle was closed.
     */
    public SQLiteDatabase getDb() {
        if (db == null) {
            db = getDbHelper().getWritableDatabase();
        } else if (!db.isOpen()) {
            db = getDbHelper().getWritableDatabase();
        }

        return db;
    }

    public void back(View view) {
        onBackPressed();
    }

    public void save(View view) {
        MemoryVerse memoryVerse = new MemoryVerse();

        memoryVerse.setTitle(titleView.getText().toString());
        memoryVerse.setVerse(verseView.getText().toString());
        memoryVerse.setReference(referenceViewTop.getText().toString());
        memoryVerse.setCode(codeView.getText().toString());
        memoryVerse.setVersion(bibleVersionView.getText().toString());

        if (StringUtils.isBlank(memoryVerse.getTitle())) {
            UiUtil.showMessage("Please enter Title for this Memory Verse.", this);
        } else if (StringUtils.isBlank(memoryVerse.getReference())) {
            UiUtil.showMessage("Please enter Reference for this Memory Verse.", this);
        } else if (StringUtils.isBlank(memoryVerse.getVerse())) {
            UiUtil.showMessage("Please enter Verse for this Memory Verse.", this);
        } else if (StringUtils.isBlank(memoryVerse.getCode())) {
            UiUtil.showMessage("Please enter any Unique Code for this Memory Verse.", this);
        } else if (MemoryVerse.isUsed(memoryVerse.getCode(), null, getDb())) {
            UiUtil.showMessage("Unique Code used already. Please enter another Unique Code for this Memory Verse.", this);
        } else {
            // create returns the new row id, which is narrowed to int for the result extra.
            int newMemoryVerseId = (int) memoryVerse.create(getDb());

            Intent resultIntent = new Intent();
            resultIntent.putExtra(Constants.MEMORY_VERSE_ID, newMemoryVerseId);

            // The activity stays open after any validation message, so the user can correct the
            // field and save again.
            setResult(Activity.RESULT_OK, resultIntent);

            this.finish();
        }
    }
}
