/*
 * Builds the settings screen from the stored values and writes each change straight back through
 * Settings, using one writable database handle. onCreate picks the layout from
 * HomeActivity.isDarkMode, fills every control from storage, and only then attaches the check
 * listeners. Changes reach other screens through static flags on Settings and on the other
 * activity classes. A change to the book sort order is remembered until back is pressed, which
 * then returns to HomeActivity.
 */
package com.dralatia;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.dralatia.util.BookmarkAdapter;
import com.dralatia.util.DatabaseHelper;
import com.dralatia.util.Settings;
import com.dralatia.util.TextSearchAdapter;
import com.dralatia.util.UiUtil;

/**
 * Shows the settings screen and saves the user's setting changes.
 *
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Bound in the setup methods; the change handlers read their checked state rather than the
     * view passed in.
     */
    private CheckBox alphabeticalCheckBox;
    private CheckBox whiteBackgroundCheckBox;
    private CheckBox darkModeCheckBox;

    /**
     * The three Bible version toggles; the click handlers compare all three so at least one stays
     * on.
     */
    private SwitchCompat switchKingJames;
    private SwitchCompat switchBugna;
    private SwitchCompat switchPinadayag;

    /**
     * Cached handle; getDb reopens it whenever it is null or has been closed.
     */
    private SQLiteDatabase db;
    // set when the book sort order changes; checked when leaving the screen
    private boolean alphabeticalSettingChanged;

    /**
     * Looked up through DatabaseHelper.getInstance on every call rather than kept in a field.
     */
    public DatabaseHelper getDbHelper() {
        return DatabaseHelper.getInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtil.fullscreen(this);
        // The layout is fixed at creation from the static flag, which is why darkModeChanged
        // restarts this activity to switch themes.
        if (HomeActivity.isDarkMode) {
            setContentView(R.layout.settings_dark);
        } else {
            setContentView(R.layout.settings);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Opens the database up front; the setup methods below reuse this handle through getDb
        // while it stays open.
        getDb();

        // The controls are filled before any check listener exists, so setting them from storage
        // does not re-save values. It also keeps the dark mode handler from finishing and
        // restarting the screen in a loop.
        setupWhiteBackgroundOption();
        setupAlphabeticalOption();
        setupDarkModeOption();
        setupFontSizeOption();
        setupBibleVersions();

        // The same checkboxes are looked up again by id, and the null checks skip a listener when
        // the current layout lacks that control.
        CheckBox settingsWhiteBackground = findViewById(R.id.settings_white_background);
        if (settingsWhiteBackground != null) {
            settingsWhiteBackground.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            whiteBackgroundChanged(buttonView);
                        }
                    }
            );
        }

        CheckBox settingsAlphabetical = findViewById(R.id.settings_alphabetical);
        if (settingsAlphabetical != null) {
            settingsAlphabetical.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            alphabeticalChanged(buttonView);
                        }
                    }
            );
        }

        CheckBox settingsDarkMode = findViewById(R.id.settings_dark_mode);
        if (settingsDarkMode != null) {
            settingsDarkMode.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            darkModeChanged(buttonView);
                        }
                    }
            );
        }
    }

    /**
     * Each click handler runs after the switch has already toggled. For example, if only King
     * James is on and the user turns it off, all three are off. The handler then flips it back and
     * shows the note. Otherwise it saves only that switch and marks the other screens for reload.
     */
    private void setupBibleVersions() {
        switchKingJames = findViewById(R.id.switch_king_james);
        switchBugna = findViewById(R.id.switch_bugna);
        switchPinadayag = findViewById(R.id.switch_pinadayag);

        Settings.BibleVersion bibleVersion = Settings.loadBibleVersion(getDb(), getDbHelper());

        switchKingJames.setChecked(bibleVersion.isShowKingJames());
        switchBugna.setChecked(bibleVersion.isShowBugna());
        switchPinadayag.setChecked(bibleVersion.isShowPinadayag());

        switchKingJames.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!hasSelectedBibleVersion()) {
                    switchKingJames.setChecked(!switchKingJames.isChecked());
                    UiUtil.showMessage(getString(R.string.bible_version_required_note), SettingsActivity.this);
                } else {
                    Settings.setShowKingJames(switchKingJames.isChecked(), getDb());
                    bibleVersionChanged();
                }
            }
        });

        switchBugna.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!hasSelectedBibleVersion()) {
                    switchBugna.setChecked(!switchBugna.isChecked());
                    UiUtil.showMessage(getString(R.string.bible_version_required_note), SettingsActivity.this);
                } else {
                    Settings.setShowBugna(switchBugna.isChecked(), getDb());
                    bibleVersionChanged();
                }
            }
        });

        switchPinadayag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!hasSelectedBibleVersion()) {
                    switchPinadayag.setChecked(!switchPinadayag.isChecked());
                    UiUtil.showMessage(getString(R.string.bible_version_required_note), SettingsActivity.this);
                } else {
                    Settings.setShowPinadayag(switchPinadayag.isChecked(), getDb());
                    bibleVersionChanged();
                }
            }
        });
    }

    /**
     * Reads the switches' state after the click has toggled one, so false means the click would
     * have left none selected.
     */
    private boolean hasSelectedBibleVersion() {
        return switchKingJames.isChecked() || switchBugna.isChecked() || switchPinadayag.isChecked();
    }

    /**
     * Three separate flags let bookmarks, verses and search each notice the change on their own.
     */
    private void bibleVersionChanged() {
        Settings.bibleVersionChangedForBookmarks = true;
        Settings.bibleVersionChangedForVerses = true;
        Settings.bibleVersionChangedForSearch = true;
    }

    private void setupWhiteBackgroundOption() {
        whiteBackgroundCheckBox = findViewById(R.id.settings_white_background);

        // hide this option for dark mode users
        View whiteBackgroundWrapper = findViewById(R.id.settings_white_background_wrapper);
        // Only the wrapper is hidden in dark mode; the checkbox is still bound and set from
        // storage so whiteBackgroundChanged keeps working.
        if (HomeActivity.isDarkMode && whiteBackgroundWrapper != null) {
            whiteBackgroundWrapper.setVisibility(View.GONE);
        }

        boolean isWhiteBackground = Settings.isWhiteBackground(getDb(), getDbHelper());
        whiteBackgroundCheckBox.setChecked(isWhiteBackground);
    }

    private void setupAlphabeticalOption() {
        alphabeticalCheckBox = findViewById(R.id.settings_alphabetical);

        boolean isAlphabetical = Settings.isAlphabetical(getDb(), getDbHelper());
        alphabeticalCheckBox.setChecked(isAlphabetical);
    }

    private void setupDarkModeOption() {
        darkModeCheckBox = findViewById(R.id.settings_dark_mode);

        boolean isDarkMode = Settings.isDarkMode(getDb(), getDbHelper());
        darkModeCheckBox.setChecked(isDarkMode);
    }

    /**
     * Maps between the stored size value and the spinner position through the FontSize constants.
     * A stored value matching none of the three cases leaves the spinner at its layout default.
     */
    private void setupFontSizeOption() {
        Spinner spinner = findViewById(R.id.settings_font_size);

        int fontSize = Settings.getFontSize(Settings.FontSize.DEFAULT_VALUE, getDb(), getDbHelper());
        switch (fontSize) {
            case Settings.FontSize.NORMAL_VALUE:
                spinner.setSelection(Settings.FontSize.NORMAL_ID);
                break;
            case Settings.FontSize.LARGER_VALUE:
                spinner.setSelection(Settings.FontSize.LARGER_ID);
                break;
            case Settings.FontSize.LARGEST_VALUE:
                spinner.setSelection(Settings.FontSize.LARGEST_ID);
                break;
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stays 0 if the position matches none of the three IDs, and that 0 is what gets
                // saved.
                int fontSize = 0;
                switch (position) {
                    case Settings.FontSize.NORMAL_ID:
                        fontSize = Settings.FontSize.NORMAL_VALUE;
                        break;
                    case Settings.FontSize.LARGER_ID:
                        fontSize = Settings.FontSize.LARGER_VALUE;
                        break;
                    case Settings.FontSize.LARGEST_ID:
                        fontSize = Settings.FontSize.LARGEST_VALUE;
                        break;
                }

                // Besides saving, the size is pushed directly into the two adapters' static
                // setting so their next rows use it.
                Settings.setFontSize(fontSize, getDb());
                TextSearchAdapter.setFontSize(fontSize);
                BookmarkAdapter.setFontSize(fontSize);

                // inform other activities to react to this setting change
                Settings.fontChangedForVerses = true;
                Settings.fontChangedForSearch = true;
                Settings.fontChangedForBookmarks = true;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void whiteBackgroundChanged(View view) {
        // Uses the field rather than the view argument; both are the same checkbox.
        Settings.setWhiteBackground(whiteBackgroundCheckBox.isChecked(), getDb());

        // inform other activities to react to this setting change
        Settings.whiteBackgroundChangedForVerses = true;
        Settings.whiteBackgroundChangedForSearch = true;
        Settings.whiteBackgroundChangedForBookmarks = true;
    }

    public void alphabeticalChanged(View view) {
        // Saved at once, but the reload is deferred to onBackPressed through the flag below.
        Settings.setAlphabetical(alphabeticalCheckBox.isChecked(), getDb());

        // force user to reload Books
        alphabeticalSettingChanged = true;
    }

    /**
     * Saves the choice and updates the static flag, then finishes and restarts this screen with
     * its own intent so onCreate picks the other layout. Six activity classes are flagged so each
     * can react to the theme change.
     */
    public void darkModeChanged(View view) {
        Settings.setDarkMode(darkModeCheckBox.isChecked(), getDb());

        HomeActivity.isDarkMode = darkModeCheckBox.isChecked();
        finish();
        startActivity(getIntent());

        HomeActivity.darkModeChanged = true;
        BookActivity.darkModeChanged = true;
        ChapterActivity.darkModeChanged = true;
        BookmarkActivity.darkModeChanged = true;
        DevotionActivity.darkModeChanged = true;
        MemoryVersesActivity.darkModeChanged = true;
    }

    /**
     * Lazily opens or reopens the writable database; every read and write in this class goes
     * through here.
     */
    public SQLiteDatabase getDb() {
        if (db == null || !db.isOpen()) {
            db = getDbHelper().getWritableDatabase();
        }
        return db;
    }

    // action bar item clicks are handled by UiUtil
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return UiUtil.onOptionsItemSelected(item, this);
    }

    /**
     * After a sort change, CLEAR_TOP brings an existing HomeActivity to the front and drops the
     * activities above it. The normal back handling still runs afterwards.
     */
    public void onBackPressed() {
        if (alphabeticalSettingChanged) {
            UiUtil.showMessage("Book sort settings saved successfully.", SettingsActivity.this);

            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        super.onBackPressed();
    }
}
