/*
 * Loads one stored memory verse by the id passed in the intent, fills the same edit layout the
 * create screen uses, and writes changes back. onCreate ends the screen when no id was given;
 * loadMemoryVerseById reads the row from the tms table and keeps its memorized date. save
 * validates the fields in a fixed order, checks code uniqueness, updates the row and returns
 * RESULT_OK to the caller.
 */
package com.dralatia;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dralatia.model.MemoryVerse;
import com.dralatia.util.Constants;
import com.dralatia.util.DatabaseHelper;
import com.dralatia.util.DbUtil;
import com.dralatia.util.StringUtils;
import com.dralatia.util.UiUtil;

import java.util.Date;

/**
 * Activity to view and edit memory verse details
 */
public class EditMemoryVerseActivity extends AppCompatActivity {
	private EditText referenceViewTop;
	private EditText verseView;
	private EditText titleView;
	private EditText codeView;
	private EditText bibleVersionView;

	private SQLiteDatabase db;

	/**
	 * Set in onCreate and used by save both as the row to update and in the uniqueness check.
	 */
	private int memoryVerseId;
	private Date dateMemorized;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtil.fullscreen(this);

		if (HomeActivity.isDarkMode) {
			setContentView(R.layout.activity_edit_memory_verse_dark);
		} else {
			setContentView(R.layout.activity_edit_memory_verse);
		}

		referenceViewTop = findViewById(R.id.current_reference_top);
		verseView = findViewById(R.id.current_verse);
		titleView = findViewById(R.id.current_title);
		codeView = findViewById(R.id.current_code);
		bibleVersionView = findViewById(R.id.current_bible_version);


		Intent intent = getIntent();
		// -1 is the default when the extra is absent, so it marks a missing verse.
		int id = intent.getIntExtra(Constants.MEMORY_VERSE_ID, -1);
		if (-1 == id) {
			Toast.makeText(EditMemoryVerseActivity.this, "Memory Verse not found.", Toast.LENGTH_SHORT).show();
			//return to the Main activity
			this.finish();
			// finish does not end onCreate, so this return keeps the load from running without an
			// id.
			return;
		}

		memoryVerseId = id;
		loadMemoryVerseById(memoryVerseId);
	}

	private void loadMemoryVerseById(int memoryVerseId) {
		SQLiteDatabase db = this.getDb();
		// The id is bound as a query argument and is expected to match an existing row; columns
		// are read by name, so the select list order does not matter.
		Cursor cursor = db.rawQuery("SELECT reference, verse, bible_version, title, code, date_memorized FROM tms WHERE _id = ?", new String[]{String.valueOf(memoryVerseId)});
		cursor.moveToFirst();
		final String reference = cursor.getString(cursor.getColumnIndex("reference"));
		final String verse = cursor.getString(cursor.getColumnIndex("verse"));
		final String bibleVersion = cursor.getString(cursor.getColumnIndex("bible_version"));
		final String title = cursor.getString(cursor.getColumnIndex("title"));
		final String code = cursor.getString(cursor.getColumnIndex("code"));
		final String dateMemorizedText = cursor.getString(cursor.getColumnIndex("date_memorized"));
		// Every value has been copied into locals before the cursor is released.
		DbUtil.cleanup(cursor);
		// Kept so that saving the edit leaves the memorized mark as it was.
		dateMemorized = StringUtils.isBlank(dateMemorizedText) ? null : new Date(Long.parseLong(dateMemorizedText));

		referenceViewTop.setText(reference);
		verseView.setText(verse);
		titleView.setText(title);
		codeView.setText(code);
		bibleVersionView.setText(bibleVersion);
	}

	/** Get SQLiteOpenHelper instance */
	private DatabaseHelper getDbHelper() {
		return DatabaseHelper.getInstance(this);
	}

	/** Get SQLiteDatabase instance */
	public SQLiteDatabase getDb() {
		// Reuses the cached handle, fetching a writable one again if none exists yet or it has
		// been closed.
		if (db == null) {
			db = this.getDbHelper().getWritableDatabase();
		} else {
			if (!db.isOpen()) {
				db = this.getDbHelper().getWritableDatabase();
			}
		}

		return this.db;
	}

	/** Save the edited memory verse */
	public void save(View view) {
		MemoryVerse memoryVerse = new MemoryVerse();
		memoryVerse.setId(memoryVerseId);
		memoryVerse.setTitle(titleView.getText().toString());
		memoryVerse.setVerse(verseView.getText().toString());
		memoryVerse.setReference(referenceViewTop.getText().toString());
		memoryVerse.setCode(codeView.getText().toString());
		memoryVerse.setVersion(bibleVersionView.getText().toString());
		memoryVerse.setDateMemorized(dateMemorized);

		// Checks run title, reference, verse, code, then uniqueness; the first failure shows its
		// message and nothing is written.
		if (StringUtils.isBlank(memoryVerse.getTitle())) {
			UiUtil.showMessage("Please enter Title for this Memory Verse.", this);
			return;

		} else if (StringUtils.isBlank(memoryVerse.getReference())) {
			UiUtil.showMessage("Please enter Reference for this Memory Verse.", this);
			return;

		} else if (StringUtils.isBlank(memoryVerse.getVerse())) {
			UiUtil.showMessage("Please enter Verse for this Memory Verse.", this);
			return;

		} else if (StringUtils.isBlank(memoryVerse.getCode())) {
			UiUtil.showMessage("Please enter any Unique Code for this Memory Verse.", this);
			return;

		} else if (MemoryVerse.isUsed(memoryVerse.getCode(), memoryVerseId, this.getDb())) {
			UiUtil.showMessage("Unique Code used already. Please enter another Unique Code for this Memory Verse.", this);
			return;
		}

		memoryVerse.update(this.getDb());

		// An empty Intent with RESULT_OK tells the caller the row was updated; leaving through
		// back sets no result here.
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		this.finish();
	}

	/** Back to previous activity */
	public void back(View view) {
		onBackPressed();
	}
}
