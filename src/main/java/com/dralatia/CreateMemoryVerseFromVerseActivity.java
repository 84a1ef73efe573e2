package com.dralatia;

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

/**
 * Activity to create memory verse.
 */
public class CreateMemoryVerseFromVerseActivity extends AppCompatActivity {
	private EditText referenceViewTop;
	private EditText verseView;
	private EditText titleView;
	private EditText codeView;
	private EditText bibleVersionView;

	private SQLiteDatabase db;

	/**
	 * {@inheritDoc} Used only for initialization
	 */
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

		// The extras are read under these exact keys, including the space in "verse passage".
		// Title and code start empty, so the user must fill them in before saving.
		verseView.setText(intent.getStringExtra(Constants.EXTRA_VERSE));
		bibleVersionView.setText(intent.getStringExtra(Constants.EXTRA_VERSION));
		referenceViewTop.setText(intent.getStringExtra(Constants.EXTRA_REFERENCE));
	}

	/** Get SQLiteOpenHelper instance */
	public DatabaseHelper getDbHelper() {
		return DatabaseHelper.getInstance(this);
	}

	/** Get SQLiteDatabase instance */
	public SQLiteDatabase getDb() {
		// The handle is cached and reopened through the helper if it was closed, so callers always
		// get an open database.
		if (db == null) {
			db = this.getDbHelper().getWritableDatabase();
		} else {
			if (!db.isOpen()) {
				db = this.getDbHelper().getWritableDatabase();
			}
		}

		return this.db;
	}

	/** Back to previous activity */
	public void back(View view) {
		onBackPressed();
	}

	/** Save the new memory verse */
	public void save(View view) {
		MemoryVerse memoryVerse = new MemoryVerse();
		memoryVerse.setTitle(titleView.getText().toString());
		memoryVerse.setVerse(verseView.getText().toString());
		memoryVerse.setReference(referenceViewTop.getText().toString());
		memoryVerse.setCode(codeView.getText().toString());
		memoryVerse.setVersion(bibleVersionView.getText().toString());

		// Checks run in the order title, reference, verse, code, then the code's uniqueness. The first
		// failing check shows its message and stops the save, so nothing is written. Version may be
		// left blank.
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

		} else if (MemoryVerse.isUsed(memoryVerse.getCode(), null, this.getDb())) {
			UiUtil.showMessage("Unique Code used already. Please enter another Unique Code for this Memory Verse.", this);
			return;
		}

		// This is reached only after all four required fields are non-blank and the code is unused.
		memoryVerse.create(this.getDb());
		UiUtil.showMessage("Memory Verse added successfully.", this);

		this.finish();
	}
}
