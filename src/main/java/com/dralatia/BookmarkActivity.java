/*
 * Lists saved bookmarks newest first and lets the user open, rename or delete them. list reads
 * every row of the bm table into Bookmark objects and binds them to a BookmarkAdapter, together
 * with the font size and Bible version from Settings; tapping a row opens ChapterActivity at that
 * verse. A long press stores the row's bookmark id in longPressedBookmark, and the context menu
 * then acts on that id and rebuilds the list afterwards. onResume rebuilds the list or repaints
 * the background only when the matching Settings flags were raised elsewhere.
 */
package com.dralatia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatia.model.ActivityOptions;
import com.dralatia.model.Bookmark;
import com.dralatia.model.Verse;
import com.dralatia.util.BookmarkAdapter;
import com.dralatia.util.Constants;
import com.dralatia.util.DatabaseHelper;
import com.dralatia.util.Settings;
import com.dralatia.util.UiUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class BookmarkActivity extends AppCompatActivity implements DarkModeEnabled {

    private ActivityOptions options;
    private ListView bookmarksListView;
    private SQLiteDatabase db;
    private Cursor cursor;
    /**
     * Id of the bookmark most recently long-pressed; the context menu handlers read it, including
     * later when the rename dialog's Save is pressed.
     */
    private int longPressedBookmark;
    private BookmarkAdapter adapter;
    /**
     * Static so the flag can be raised without a reference to this activity; setDarkModeNotChanged
     * clears it, and onResume hands the activity to UiUtil.applyDarkModeChanges.
     */
    public static boolean darkModeChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtil.fullscreen(this);
        if (HomeActivity.isDarkMode) {
            setContentView(R.layout.bookmarks_dark);
        } else {
            setContentView(R.layout.bookmarks);
        }
        bookmarksListView = findViewById(R.id.bookmarks_list);
        list();
        options = new ActivityOptions(this, getDbHelper());
    }

    /**
     * Rebuilds the whole list and its listeners; called on create, after a delete or rename, and
     * from onResume when the font or version changed.
     */
    private void list() {
        getDb();
        // Closes any earlier cursor before findAll replaces the field.
        clearCursor();
        List<Bookmark> bookmarks =  findAll();
        int textSize = Settings.getFontSize(Settings.FontSize.DEFAULT_VALUE, getDb(), getDbHelper());
        Settings.BibleVersion bibleVersion = Settings.loadBibleVersion(getDb(), getDbHelper());
        adapter = new BookmarkAdapter(this, bookmarks, getDb(), textSize, bibleVersion);
        bookmarksListView.setAdapter(adapter);
        bookmarksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bookmark bookmark = adapter.getItem(position);
            // The bookmark stores only a verse id; the verse supplies the book name, chapter,
            // verse number and book id for ChapterActivity.
            Verse verse = Verse.getForBookmark(bookmark.getVerseId(), getDb());
            Intent intent = new Intent(BookmarkActivity.this, ChapterActivity.class);
            intent.putExtra(Constants.EXTRA_BOOK_NAME, verse.getBook().getName());
            intent.putExtra(Constants.EXTRA_CHAPTER, verse.getChapter().getNumber());
            intent.putExtra(Constants.EXTRA_VERSE_NO, verse.getNumber());
            intent.putExtra(Constants.EXTRA_BOOK_ID, verse.getBook().getId());
            startActivity(intent);
          }
        });
        // With no bookmarks, a hint is shown and this call attaches no long-click listener, so no
        // id is captured.
        if(bookmarks.size() == 0){
            UiUtil.showMessage("Bookmark list is empty. Long-press a verse to bookmark.", this);
        }else{
            bookmarksListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row view carries its bookmark id under this tag key. Returning false
                    // leaves the long press unconsumed, so the registered context menu still
                    // opens.
                    longPressedBookmark = (Integer) view.getTag(R.integer.long_pressed_bookmark);
                    return false;
                }
            });
        }
        setBackground();
        // Registered on each rebuild; onCreateContextMenu below supplies the delete and rename
        // entries.
        registerForContextMenu(bookmarksListView);
    }

    /**
     * If the query fails with SQLiteException, resetBookmarks is called and the query is run once
     * more; the parser and IO exceptions that resetBookmarks can throw are only logged.
     */
    private List<Bookmark> findAll() {
        try{
            cursor = getDb().rawQuery("SELECT _id, verse_id, name, date FROM bm ORDER BY date DESC", new String[]{});
        }catch(SQLiteException ex){
            try {
                DatabaseHelper.getInstance(this).resetBookmarks(getDb());
                cursor = getDb().rawQuery("SELECT _id, verse_id, name, date FROM bm ORDER BY date DESC", new String[]{});
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        List<Bookmark> bookmarks = new ArrayList<>();
        // Columns are looked up by name, so their order in the SELECT does not matter; the cursor
        // is closed once all rows are copied.
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int verseId = cursor.getInt(cursor.getColumnIndex("verse_id"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            Bookmark bm = new Bookmark(id, name, verseId, date);
            bookmarks.add(bm);
        }
        cursor.close();
        return bookmarks;
    }

    /**
     * White when the white-background setting is on and transparent otherwise, then given the
     * alpha Constants.BG_ALPHA.
     */
    private void setBackground() {
        int bgColor = Color.TRANSPARENT;
        if(Settings.isWhiteBackgroundEnabled(getDb(), DatabaseHelper.getInstance(this))) {
            bgColor = Color.WHITE;
        }
        bookmarksListView.setBackgroundColor(bgColor);
        bookmarksListView.getBackground().setAlpha(Constants.BG_ALPHA);
    }

    private void clearCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Returns the open writable database, reopening it through the DatabaseHelper singleton when
     * the held handle is missing or closed.
     */
    public SQLiteDatabase getDb() {
        if (db == null) {
            db = getWritableDb();
        } else if (!db.isOpen()) {
            db = getWritableDb();
        }
        return db;
    }

    public DatabaseHelper getDbHelper() {
        return DatabaseHelper.getInstance(this);
    }

    protected SQLiteDatabase getWritableDb() {
        return DatabaseHelper.getInstance(this).getWritableDatabase();
    }

    @Override
    protected void onResume() {
        // Font and version changes both need a full rebuild, so they are merged into one list
        // call; each flag is cleared so that a change is applied only once.
        boolean changed = false;
        if (Settings.fontChangedForBookmarks) {
            changed = true;
            Settings.fontChangedForBookmarks = false;
        }
        if (Settings.bibleVersionChangedForBookmarks) {
            changed = true;
            Settings.bibleVersionChangedForBookmarks = false;
        }
        if (changed && adapter != null) {
            list();
        }
        // A background change only repaints the list view and does not reload it.
        if(Settings.whiteBackgroundChangedForBookmarks) {
            setBackground();
            Settings.whiteBackgroundChangedForBookmarks = false;
        }
        UiUtil.applyDarkModeChanges(this);
        super.onResume();
    }

    @Override
    public void setDarkModeNotChanged() {
        darkModeChanged = false;
    }

    @Override
    public boolean isDarkModeChanged() {
        return darkModeChanged;
    }

    /**
     * Closes any open cursor before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        clearCursor();
        options = null;
        super.onDestroy();
    }

    /**
     * Four fixed entries; the selection is handled by ActivityOptions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, Constants.MENU_ID_JUMP_TO, 0, Constants.MENU_JUMP_TO_LABEL);
        menu.add(0, Constants.MENU_ID_SETTINGS, 0, Constants.MENU_SETTINGS_LABEL);
        menu.add(0, Constants.MENU_ID_MEMORY_VERSES, 0, Constants.MENU_MEMORY_VERSES_LABEL);
        menu.add(0, Constants.MENU_ID_ABOUT, 0, Constants.MENU_ABOUT_LABEL);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return options.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Choose Action");
        menu.add(0, Constants.MENU_ID_DELETE_BOOKMARK, 0, "Delete bookmark");
        menu.add(0, Constants.MENU_ID_RENAME_BOOKMARK, 0, "Rename bookmark");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Deletes the bookmark by the stored id, then reloads so that the row disappears.
        if(item.getItemId() == Constants.MENU_ID_DELETE_BOOKMARK) {
            Bookmark.deleteById(longPressedBookmark, getDb());
            list();
        }else if(item.getItemId() == Constants.MENU_ID_RENAME_BOOKMARK){
            // Rename dialog: it is titled with the verse label and prefilled with the current
            // name, selected so that typing replaces it. Save writes the new name and reloads;
            // Cancel does nothing.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final Bookmark bookmark = Bookmark.get(longPressedBookmark, getDb());
            builder.setTitle(Verse.get(bookmark.getVerseId(), getDb()).getLabel());
            LayoutInflater inflater = LayoutInflater.from(BookmarkActivity.this);
            final View dialogView = inflater.inflate(R.layout.edit_bookmark, null);
            final EditText nameView = dialogView.findViewById(R.id.add_bookmark_name);
            nameView.setText(bookmark.getName());
            nameView.selectAll();
            builder.setView(dialogView);
            builder.setPositiveButton("Save bookmark", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String name = nameView.getText().toString();
                    Bookmark.update(longPressedBookmark, name, getDb());
                    UiUtil.showMessage("Bookmark renamed succesfully.", getApplicationContext());
                    list();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.show();
        }
        return super.onOptionsItemSelected(item);
    }
}
