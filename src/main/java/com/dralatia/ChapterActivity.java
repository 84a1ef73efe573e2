/*
 * Shows the verses of one chapter of a book from the local SQLite database, with menus to copy,
 * share, bookmark or memorize a verse and to move between chapters. doOnCreate checks the
 * database, resolves the book from the intent by id or by tag, and builds ChapterActivityOptions.
 * renderActivity then creates a Chapter and an AudioPlayer, and list queries the verses into a
 * VerseAdapter. A long press stores the row's verse number in longPressedVerse, which the menu
 * handlers later use to fetch the Verse. onResume reloads or restyles the list when static
 * Settings flags were raised elsewhere, and the static playersRegistry lets a new instance or a
 * chapter change release older audio players.
 */
package com.dralatia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatia.model.AudioPlayer;
import com.dralatia.model.Book;
import com.dralatia.model.Bookmark;
import com.dralatia.model.Chapter;
import com.dralatia.model.ChapterActivityOptions;
import com.dralatia.model.Verse;
import com.dralatia.util.Constants;
import com.dralatia.util.DatabaseHelper;
import com.dralatia.util.DbUtil;
import com.dralatia.util.NotFoundException;
import com.dralatia.util.Settings;
import com.dralatia.util.StringUtils;
import com.dralatia.util.UiUtil;
import com.dralatia.util.VerseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChapterActivity extends AppCompatActivity implements DarkModeEnabled {

    private ListView verseList;

    /**
     * Chapter currently shown, 1-based. It starts from the intent extra (0 when absent) and only
     * gotoChapter changes it afterwards.
     */
    private int chapterNo;
    /**
     * 1-based verse to scroll to. Scrolling uses verseNo - 1 as the list position, and gotoChapter
     * resets it to 1.
     */
    private int verseNo;
    /**
     * -1 means the intent carried no id, so the book is looked up by the tag in bookName instead.
     */
    private int bookId;
    private String bookName;
    private VerseAdapter verseAdapter;
    /**
     * Kept so that clearCursor can close the previous query's cursor before the next query and in
     * onDestroy.
     */
    private Cursor cursor;
    private Book book;
    /**
     * Set by renderActivity. list passes this field, not its own int parameter of the same name,
     * to each Verse.
     */
    private Chapter chapter;

    private ChapterActivityOptions options;

    private SQLiteDatabase db;

    /**
     * 1-based verse number taken from the tag of the long-pressed row. Handlers subtract 1 to get
     * the adapter position; for example, a long press on verse 5 reads the item at position 4.
     */
    private int longPressedVerse;
    private ActionBar actionBar;
    private View chapterHeader;

    /**
     * Player for the current render. Each renderActivity replaces it with a new instance.
     */
    private AudioPlayer audioPlayer;

    /**
     * This list is static, so it outlives any single instance. newInstanceCreated walks it to
     * release players left by earlier instances. renderActivity adds a player on every render;
     * gotoChapter and onDestroy remove the one they release.
     */
    static List<AudioPlayer> playersRegistry = new ArrayList<>();

    /**
     * Static, so a flag raised through any instance is seen by whichever instance checks it next.
     */
    public static boolean darkModeChanged = false;

    @Override
    public void setDarkModeNotChanged() {
        darkModeChanged = false;
    }

    @Override
    public boolean isDarkModeChanged() {
        return darkModeChanged;
    }

    @Override
    protected void onResume() {
        if (options == null) {
            // options is null when doOnCreate failed and finish() was invoked
            super.onResume();
            return;
        }

        // The shown chapter and the resolved book are set again on every resume.
        options.setSelectedChapter(chapterNo);
        options.setSelectedBook(bookId);

        // Both setting flags feed one boolean so the verse list is rebuilt once, even when font
        // and version changed together. Each flag is cleared as soon as it is read so the next
        // resume does not reload again.
        boolean refreshList = false;

        if (Settings.fontChangedForVerses) {
            Settings.fontChangedForVerses = false;
            refreshList = true;
        }

        if (Settings.bibleVersionChangedForVerses) {
            Log.d("bibleVersionChanged", String.valueOf(Settings.bibleVersionChangedForVerses));
            Settings.bibleVersionChangedForVerses = false;
            refreshList = true;
        }

        if (refreshList) {
            // Reloading resets the adapter, so the scroll position is restored to verseNo
            // afterwards.
            list(book, chapterNo, verseNo);
            verseList.setSelection(verseNo - 1);
        }

        // A background change only restyles the existing list and player; no query is run.
        if (Settings.whiteBackgroundChangedForVerses) {
            setBackground();
            Settings.whiteBackgroundChangedForVerses = false;
        }

        UiUtil.applyDarkModeChanges(this);

        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtil.fullscreen(this);

        // The layout is chosen from the static HomeActivity.isDarkMode at creation time only.
        if (HomeActivity.isDarkMode) {
            setContentView(R.layout.chapter_dark);
        } else {
            setContentView(R.layout.chapter);
        }

        try {
            // If NotFoundException escapes here, options is still null, which is exactly what
            // onResume tests before touching it.
            doOnCreate();
        } catch (NotFoundException e) {
            UiUtil.showMessage(e.getMessage(), this);
            this.finish();
        }
    }

    private void doOnCreate() {
        // The order matters: validateDbHelper may already have called finish() and started
        // SplashActivity, which the isFinishing check below detects before any data is read.
        validateDbHelper();

        chapterHeader = this.findViewById(R.id.chapterheader);

        verseList = this.findViewById(R.id.verse_list);

        // An incomplete database has already sent the user to SplashActivity.
        if (isFinishing()) {
            return;
        }

        // in case the activity is recreated on top of an existing Audio Player, stop it first
        newInstanceCreated();

        Intent intent = getIntent();
        chapterNo = intent.getIntExtra(Constants.EXTRA_CHAPTER, 0);
        this.verseNo = intent.getIntExtra(Constants.EXTRA_VERSE_NO, 0);
        // Missing extras default to chapter 0, verse 0 and book id -1; the -1 selects the tag
        // lookup below.
        bookId = intent.getIntExtra(Constants.EXTRA_BOOK_ID, -1);
        bookName = intent.getStringExtra(Constants.EXTRA_BOOK_NAME);

        if (bookId == -1) {
            book = Book.getByTag(bookName, getDb());
            bookId = book.getId();
        } else {
            book = Book.getById(bookId, getDb());
        }

        // options must exist before renderActivity, which reads the selected chapter from it.
        options = new ChapterActivityOptions(bookId, chapterNo, this, this.getDbHelper());

        actionBar = getSupportActionBar();
        actionBar.setTitle(StringUtils.join(book.getName(), " ", chapterNo));

        renderActivity();

        promptReference(chapterNo);

        // The listener returns false, leaving the long press unconsumed, so the context menu
        // registered below still opens after longPressedVerse is recorded.
        verseList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                longPressedVerse = (int) view.getTag(R.integer.long_pressed_verse);
                return false;
            }
        });

        registerForContextMenu(verseList);
    }

    public Chapter getChapter() {
        return chapter;
    }

    /**
     * Opens the writable database lazily and opens it again whenever the held handle has been
     * closed.
     */
    public SQLiteDatabase getDb() {
        if (db == null || !db.isOpen()) {
            db = getDbHelper().getWritableDatabase();
        }

        return db;
    }

    /**
     * An incomplete database is turned into an SQLiteException so that it takes the same path as a
     * real open or query failure: print, start SplashActivity, finish.
     */
    public void validateDbHelper() {
        db = this.getDbHelper().getWritableDatabase();

        try {
            boolean databaseComplete = DbUtil.isDatabaseComplete(db);

            if (!databaseComplete) {
                throw new SQLiteException();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();

            Intent splashIntent = new Intent(this, SplashActivity.class);

            startActivity(splashIntent);
            finish();
        }

    }

    public DatabaseHelper getDbHelper() {
        return DatabaseHelper.getInstance(this);
    }

    /**
     * The AudioPlayer has to exist before list runs, because list ends in setBackground, which
     * calls audioPlayer.setBackground. Each call registers a new player, so a caller replacing a
     * chapter releases and unregisters the old one first.
     */
    private void renderActivity() {
        int selectedChapter = options.getSelectedChapter();

        chapter = new Chapter(book, selectedChapter);

        audioPlayer = new AudioPlayer(this);
        registerPlayer(audioPlayer);

        list(book, selectedChapter, verseNo);
        verseList.setSelection(verseNo - 1);

        // The title uses the chapterNo field; gotoChapter keeps it equal to the selected chapter
        // before calling this.
        actionBar.setTitle(StringUtils.join(book.getName(), " ", chapterNo));
    }

    private void promptReference(int chapterNo) {
        // Shows the reference as a message; for chapter 3 and verse 1 the text is bookName, "
        // 3:1".
        UiUtil.showMessage(StringUtils.join(bookName, " ", chapterNo, ":", verseNo), this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Choose Action");

        menu.add( 0, Constants.MENU_ID_COPY_VERSE, 0, "Copy verse");
        menu.add( 0, Constants.MENU_ID_SHARE_VERSE, 0, "Share verse");
        menu.add( 0, Constants.MENU_ID_BOOKMARK, 0, "Add to Bookmarks");
        menu.add( 0, Constants.MENU_ID_MEMORY_VERSE, 0, "Add to Memory Verses");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // longPressedVerse was set by the long-click listener just before this menu opened.
        Verse currentSelectedVerse = (Verse) verseList.getItemAtPosition(longPressedVerse - 1);
        int currentlySelectedChapter = options.getSelectedChapter();

        setupMenuOnclick(item, currentSelectedVerse, currentlySelectedChapter);

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the four context-menu ids; any other id falls through without effect. Copy and Share
     * hand the shown chapter, the verse number, the book id and the book name to the action
     * screens.
     */
    private void setupMenuOnclick(MenuItem item, final Verse selectedVerse, int currentlySelectedChapter) {
        if (item.getItemId() == Constants.MENU_ID_COPY_VERSE) {
            // Copy Verse

            Intent intent = new Intent(this, CopyVersesActionActivity.class);
            intent.putExtra(Constants.EXTRA_CHAPTER, chapterNo);
            intent.putExtra(Constants.EXTRA_VERSE_NO, selectedVerse.getNumber());
            intent.putExtra(Constants.EXTRA_BOOK_ID, bookId);
            intent.putExtra(Constants.EXTRA_BOOK_NAME, bookName);

            startActivity(intent);
        } else if (item.getItemId() == Constants.MENU_ID_SHARE_VERSE) {
            // Share Verse

            Intent intent = new Intent(this, ShareVersesActionActivity.class);
            intent.putExtra(Constants.EXTRA_CHAPTER, chapterNo);
            intent.putExtra(Constants.EXTRA_VERSE_NO, selectedVerse.getNumber());
            intent.putExtra(Constants.EXTRA_BOOK_ID, bookId);
            intent.putExtra(Constants.EXTRA_BOOK_NAME, bookName);

            startActivity(intent);
        } else if (item.getItemId() == Constants.MENU_ID_BOOKMARK) {
            // Add to Bookmarks

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(selectedVerse.getLabel());

            LayoutInflater inflater = LayoutInflater.from(this);
            // The bookmark name field is read only when Save is pressed, so the text typed in the
            // dialog is what gets stored.
            final View alertView = inflater.inflate(R.layout.edit_bookmark, null);
            builder.setView(alertView);

            builder.setPositiveButton("Save bookmark", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditText bookmarkName = alertView.findViewById(R.id.add_bookmark_name);
                    String name = bookmarkName.getText().toString();

                    // The bookmark is keyed by the verse's database row id, not by its number
                    // within the chapter.
                    Bookmark.addNew(selectedVerse.getId(), name, getDb());

                    UiUtil.showMessage("Bookmark added succesfully.", getApplicationContext());
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.show();
        } else if (item.getItemId() == Constants.MENU_ID_MEMORY_VERSE) {
            // Add to Memory Verses

            addToMemoryVersesOptionSelected(selectedVerse);
        }
    }

    /**
     * Picks the version for the memory verse. If only one version is shown, that version is used
     * at once. If King James is hidden and Bugna and Pinadayag are both shown, an Old Testament
     * verse goes to Bugna without asking. Every other case asks the user in a dialog.
     */
    private void addToMemoryVersesOptionSelected(final Verse selectedVerse) {
        Settings.BibleVersion bibleVersion = Settings.loadBibleVersion(getDb(), getDbHelper());

        if (bibleVersion.isShowKingJamesOnly()) {
            Intent memoryVerseIntent = selectedVerse.buildMemoryVerseIntent(R.string.version_desc_king_james, this);
            startActivity(memoryVerseIntent);
        } else if (bibleVersion.isShowBugnaOnly()) {
            Intent memoryVerseIntent = selectedVerse.buildMemoryVerseIntent(R.string.version_desc_bugna, this);
            startActivity(memoryVerseIntent);
        } else if (bibleVersion.isShowPinadayagOnly()) {
            Intent memoryVerseIntent = selectedVerse.buildMemoryVerseIntent(R.string.version_desc_pinadayag, this);
            startActivity(memoryVerseIntent);
        } else if (!bibleVersion.isShowKingJames() && bibleVersion.isShowBugna() && bibleVersion.isShowPinadayag() && selectedVerse.isOldTestament()) {
            Intent memoryVerseIntent = selectedVerse.buildMemoryVerseIntent(R.string.version_desc_bugna, this);
            startActivity(memoryVerseIntent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Choose Memory Verse language");

            // Options are added in the fixed order King James, Bugna, Pinadayag, and only for
            // versions the settings show. The dialog's index therefore maps back through this same
            // list.
            final List<String> versionOptions = new ArrayList<>();

            if (bibleVersion.isShowKingJames()) {
                versionOptions.add(this.getString(R.string.version_desc_king_james));
            }

            if (bibleVersion.isShowBugna()) {
                versionOptions.add(this.getString(R.string.version_desc_bugna));
            }

            if (bibleVersion.isShowPinadayag()) {
                versionOptions.add(this.getString(R.string.version_desc_pinadayag));
            }

            builder.setItems(versionOptions.toArray(new String[versionOptions.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen label is matched against the three version strings ignoring case
                    // to pick the resource id; a label matching none of them starts nothing.
                    String selectedOption = versionOptions.get(which);

                    if (getString(R.string.version_desc_king_james).equalsIgnoreCase(selectedOption)) {
                        Intent memoryVerseIntent = selectedVerse.buildMemoryVerseIntent(R.string.version_desc_king_james, ChapterActivity.this);
                        startActivity(memoryVerseIntent);
                    } else if (getString(R.string.version_desc_bugna).equalsIgnoreCase(selectedOption)) {
                        Intent memoryVerseIntent = selectedVerse.buildMemoryVerseIntent(R.string.version_desc_bugna, ChapterActivity.this);
                        startActivity(memoryVerseIntent);
                    } else if (getString(R.string.version_desc_pinadayag).equalsIgnoreCase(selectedOption)) {
                        Intent memoryVerseIntent = selectedVerse.buildMemoryVerseIntent(R.string.version_desc_pinadayag, ChapterActivity.this);
                        startActivity(memoryVerseIntent);
                    }
                }
            });

            builder.show();
        }
    }

    /**
     * The int parameter chapter shadows the field. The query uses the int, while each Verse is
     * built with the field this.chapter set by renderActivity.
     */
    private void list(Book book, int chapter, int verseNo) {
        getDb();
        clearCursor();

        // The argument order follows the placeholders, chapter first and then book id. For chapter
        // 3 of book 1 that gives {"3", "1"}.
        String[] selectionArgs = new String[] {String.valueOf(chapter), String.valueOf(book.getId())};
        String query = "SELECT _id, verse_no, verse, verse2, pinadayag FROM v WHERE chapter = ? AND book = ?";

        cursor = getDb().rawQuery(query, selectionArgs);

        List<Verse> verseList = new ArrayList<>();

        // Each row becomes one Verse carrying all three version texts. The adapter is given the
        // loaded BibleVersion to decide which texts to show.
        while (cursor.moveToNext()) {
            String verseKingJames = cursor.getString(cursor.getColumnIndex("verse"));
            String verseBugna = cursor.getString(cursor.getColumnIndex("verse2"));
            String versePinadayag = cursor.getString(cursor.getColumnIndex("pinadayag"));
            int verseUniqueId = cursor.getInt(cursor.getColumnIndex("_id"));
            int verseNumber = cursor.getInt(cursor.getColumnIndex("verse_no"));

            Verse verse = new Verse(verseUniqueId, book, this.chapter, verseNumber);
            verse.setTexts(verseKingJames, verseBugna, versePinadayag);
            verseList.add(verse);
        }

        Settings.BibleVersion bibleVersion = Settings.loadBibleVersion(getDb(), getDbHelper());

        if (HomeActivity.isDarkMode) {
            this.verseAdapter = new VerseAdapter(this, R.layout.verse_list_item_dark, verseList, getDb(), bibleVersion);
        } else {
            this.verseAdapter = new VerseAdapter(this, R.layout.verse_list_item, verseList, getDb(), bibleVersion);
        }

        this.verseAdapter.setDbHelper(getDbHelper());

        this.verseList.setAdapter(verseAdapter);

        this.verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });

        setBackground();
    }

    private void clearCursor() {
        // to save on memory, clear the content of the cursor first
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Reads the white-background setting from the database each time. When it is on, the list gets
     * a white colour with alpha Constants.BG_ALPHA; otherwise it is transparent. The audio player
     * is told the same setting.
     */
    private void setBackground() {
        boolean isWhiteBackground = Settings.isWhiteBackgroundEnabled(getDb(), getDbHelper());
        if (isWhiteBackground) {
            verseList.setBackgroundColor(Color.WHITE);
            verseList.getBackground().setAlpha(Constants.BG_ALPHA);
        } else {
            verseList.setBackgroundColor(Color.TRANSPARENT);
        }

        audioPlayer.setBackground(isWhiteBackground);
    }

    public void jump(View view) {
        options.jump(view);
    }

    public ListView getListView() {
        return this.verseList;
    }

    private void gotoChapter(int chapterNo) {
        Log.d("gotoChapter", String.valueOf(chapterNo));
        // Only chapters 1 to getChaptersCount() are accepted. For example, Previous on chapter 1
        // asks for 0, and Next on the last chapter asks for count + 1; both are ignored with
        // nothing changed.
        if (chapterNo >= 1 && book.getChaptersCount() >= chapterNo) {
            Log.d("gotoChapter", "pasok: " + chapterNo);
            // The old player is released and removed from the registry before renderActivity
            // creates and registers its replacement.
            audioPlayer.release();
            unregisterPlayer(audioPlayer);

            this.chapterNo = chapterNo;
            options.setSelectedChapter(this.chapterNo);
            // A new chapter always opens at its first verse.
            verseNo = 1;
            renderActivity();

            promptReference(this.chapterNo);
        }
    }

    public void next(View view) {
        gotoChapter(chapterNo + 1);
    }

    public void previous(View view) {
        Log.d("previous", "chapterNo: " + chapterNo);
        Log.d("previous", "gotoChapter param: " + (chapterNo - 1));

        gotoChapter(chapterNo - 1);
    }

    @Override
    protected void onDestroy() {
        // Clearing options marks the instance as torn down, and the cursor and player are closed
        // here.
        options = null;
        clearCursor();
        if (audioPlayer != null) {
            audioPlayer.release();
            unregisterPlayer(audioPlayer);
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Previous, Next and Audio go in the action bar, if there is room, only on Honeycomb and
        // later. If adding them fails, or on older versions, the in-layout chapterHeader is shown
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                MenuItem mi = menu.add(0, Constants.MENU_ID_PREVIOUS, 0, Constants.MENU_PREVIOUS_LABEL);
                mi.setIcon(R.drawable.previous_dark);
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                mi = menu.add(0, Constants.MENU_ID_NEXT, 0, Constants.MENU_NEXT_LABEL);
                mi.setIcon(R.drawable.next_dark);
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                mi = menu.add(0, Constants.MENU_ID_AUDIO, 0, Constants.MENU_AUDIO_LABEL);
                mi.setIcon(R.drawable.audio_on_dark);
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                chapterHeader.setVisibility(View.GONE);
            } catch (Exception e) {
                chapterHeader.setVisibility(View.VISIBLE);
            }
        } else {
            chapterHeader.setVisibility(View.VISIBLE);
        }

        // These entries are added on every SDK level, whether or not the action-bar items above
        // were added.
        menu.add(0, Constants.MENU_ID_JUMP_TO, 0, Constants.MENU_JUMP_TO_LABEL);
        menu.add(0, Constants.MENU_ID_BOOKMARKS, 0, Constants.MENU_BOOKMARKS_LABEL);
        menu.add(0, Constants.MENU_ID_DEVOTION, 0, Constants.MENU_DEVOTION_LABEL);
        menu.add(0, Constants.MENU_ID_MEMORY_VERSES, 0, Constants.MENU_MEMORY_VERSES_LABEL);
        menu.add(0, Constants.MENU_ID_SHARE, 0, "Share");
        menu.add(0, Constants.MENU_ID_COPY, 0, "Copy");
        menu.add(0, Constants.MENU_ID_SETTINGS, 0, Constants.MENU_SETTINGS_LABEL);
        menu.add(0, Constants.MENU_ID_ABOUT, 0, Constants.MENU_ABOUT_LABEL);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The long-pressed verse is looked up and setupMenuOnclick is run for every options item
        // too; for ids outside the four context-menu ids it does nothing.
        Verse currentSelectedVerse = (Verse) verseList.getItemAtPosition(longPressedVerse - 1);
        int currentlySelectedChapter = options.getSelectedChapter();

        setupMenuOnclick(item, currentSelectedVerse, currentlySelectedChapter);

        final int id = item.getItemId();

        if (id == Constants.MENU_ID_JUMP_TO) {
            jump(null);
        } else if (id == Constants.MENU_ID_SETTINGS) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == Constants.MENU_ID_BOOKMARKS) {
            startActivity(new Intent(this, BookmarkActivity.class));
        } else if (id == Constants.MENU_ID_DEVOTION) {
            startActivity(new Intent(this, DevotionActivity.class));
        } else if (id == Constants.MENU_ID_SHARE) {
            // Unlike the context-menu versions, the Share and Copy items pass no verse number,
            // only chapter, book id and book name.
            Intent intent = new Intent(this, ShareVersesActionActivity.class);
            intent.putExtra(Constants.EXTRA_CHAPTER, chapterNo);
            intent.putExtra(Constants.EXTRA_BOOK_ID, bookId);
            intent.putExtra(Constants.EXTRA_BOOK_NAME, bookName);

            startActivity(intent);
        } else if (id == Constants.MENU_ID_COPY) {
            Intent intent = new Intent(this, CopyVersesActionActivity.class);
            intent.putExtra(Constants.EXTRA_CHAPTER, chapterNo);
            intent.putExtra(Constants.EXTRA_BOOK_ID, bookId);
            intent.putExtra(Constants.EXTRA_BOOK_NAME, bookName);

            startActivity(intent);
        } else if (id == Constants.MENU_ID_MEMORY_VERSES) {
            startActivity(new Intent(this, MemoryVersesActivity.class));
        } else if (id == Constants.MENU_ID_ABOUT) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == Constants.MENU_ID_AUDIO) {
            toggleAudioControls(null);
        } else if (id == Constants.MENU_ID_PREVIOUS) {
            previous(null);
        } else if (id == Constants.MENU_ID_NEXT) {
            next(null);
        }

        // Every item is reported as handled, including ids matched by none of the branches.
        return true;
    }

    public void playOrPause(View view) {
        // playOrPause, stop and toggleAudioControls all act on the player of the current render;
        // the menu calls toggleAudioControls with a null view.
        audioPlayer.playOrPause(view);
    }

    public void stop(View view) {
        audioPlayer.stop(view);
    }

    public void toggleAudioControls(View view) {
        audioPlayer.toggleAudioControls(view);
    }

    @Override
    public void onBackPressed() {
        // Audio stops before the activity leaves; onDestroy still unregisters the player
        // afterwards.
        audioPlayer.release();
        super.onBackPressed();
    }

    /*
     * Releases every registered audio player so that audio of previous instances
     * does not keep running in the background.
     */
    public static void newInstanceCreated() {
        // Entries are only released here and are not removed from the list; null entries are
        // skipped.
        for (AudioPlayer player : playersRegistry) {
            if (player != null) {
                player.release();
            }
        }
    }

    public void registerPlayer(AudioPlayer audioPlayer) {
        playersRegistry.add(audioPlayer);
    }

    public void unregisterPlayer(AudioPlayer audioPlayer) {
        playersRegistry.remove(audioPlayer);
    }
}
