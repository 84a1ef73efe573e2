/*
 * Lists every memory verse in the tms table and opens TmsActivity for the tapped row, passing that
 * row's id as a string. loadMemoryVerses builds the list by closing the previous adapter's cursor,
 * querying a fresh cursor through getListCursor, calling MemoryVerse.reloadIds and setting a new
 * SimpleCursorAdapter on the list. The options menu launches CreateMemoryVerseActivity, and a
 * successful result opens the new verse and reloads the list. The public static flags
 * reloadOnResume and darkModeChanged are shared by every instance; onResume reads the first, and
 * the DarkModeEnabled methods read and clear the second.
 */
package com.dralatia;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dralatia.model.MemoryVerse;
import com.dralatia.util.Constants;
import com.dralatia.util.DatabaseHelper;
import com.dralatia.util.DbUtil;
import com.dralatia.util.UiUtil;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MemoryVersesActivity extends AppCompatActivity implements DarkModeEnabled {

    /**
     * Matched in onOptionsItemSelected to start CreateMemoryVerseActivity.
     */
    public static final int MENU_ID_ADD = 2001;
    /**
     * Replaced with a new adapter on every reload, after the old one's cursor is closed.
     */
    private ListAdapter adapter;
    public static boolean darkModeChanged;
    public static boolean reloadOnResume;
    private ListView list;
    /**
     * Opened lazily by getDb and reopened there if it was closed.
     */
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtil.fullscreen(this);
        // The layout is chosen once, from HomeActivity.isDarkMode at creation time.
        if (HomeActivity.isDarkMode) {
            setContentView(R.layout.activity_memory_verses_dark);
        } else {
            setContentView(R.layout.activity_memory_verses);
        }

        list = findViewById(R.id.memory_verses_list);

        // Must run after the list view is found, because it calls list.setAdapter.
        loadMemoryVerses();

        final Context context = this;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from the row's R.id.id text, which the adapter fills from the _id
                // column, so it is passed on as a string.
                TextView idView = view.findViewById(R.id.id);
                String memoryVerseId = idView.getText().toString();
                Intent intent = new Intent(context, TmsActivity.class);
                intent.putExtra(Constants.MEMORY_VERSE_ID, memoryVerseId);
                startActivity(intent);
            }
        });
    }

    private void loadMemoryVerses() {
        // Paired by position with from, so title goes to current_title, _id goes to id, code goes
        // to current_code, and so on.
        int to[] = new int[] { R.id.current_title, R.id.reference, R.id.id, R.id.current_code, R.id.memorized };
        String from[] = new String[] { "title", "reference", BaseColumns._ID, "code", "memorized" };
        // The cast holds because adapter is only ever assigned a SimpleCursorAdapter. Closing here
        // stops each reload from leaving a cursor open.
        if (adapter != null) {
            DbUtil.cleanup(((SimpleCursorAdapter) adapter).getCursor());
        }
        if (HomeActivity.isDarkMode) {
            adapter = new SimpleCursorAdapter(this, R.layout.memory_verse_list_item_dark, getListCursor(), from, to);
        } else {
            adapter = new SimpleCursorAdapter(this, R.layout.memory_verse_list_item, getListCursor(), from, to);
        }
        MemoryVerse.reloadIds(getDb());
        list.setAdapter(adapter);
    }

    private Cursor getListCursor() {
        try {
            // CursorAdapter needs a column named _id. memorized is '✓' when date_memorized is
            // longer than one character; a NULL date makes length() NULL, so the ELSE branch gives
            // ''.
            return getDb().rawQuery("SELECT _id, reference, title, code, " +
                    "CASE WHEN length(date_memorized) > 1 THEN '✓' ELSE '' END as memorized " +
                    "FROM tms", new String[]{});
        } catch (SQLiteException e) {
            // If the first query fails, the tms data is reset through DatabaseHelper and the same
            // query is tried once more. If the reset throws a parse or IO error, the method falls
            // through to return null.
            try {
                getDbHelper().resetMemoryVerses(getDb());
                return getDb().rawQuery("SELECT _id, reference, title, code, " +
                        "CASE WHEN length(date_memorized) > 1 THEN '✓' ELSE '' END as memorized " +
                        "FROM tms", new String[]{});
            } catch (ParserConfigurationException e1) {
                e1.printStackTrace();
            } catch (SAXException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return null;
    }

    public DatabaseHelper getDbHelper() {
        return DatabaseHelper.getInstance(this);
    }

    public SQLiteDatabase getDb() {
        if (db == null || !db.isOpen()) {
            db = getDbHelper().getWritableDatabase();
        }
        return db;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ID_ADD, 0, "Add Memory Verse");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ID_ADD) {
            startActivityForResult(new Intent(this, CreateMemoryVerseActivity.class), Constants.REQUEST_CODE_CREATE_MEMORY_VERSE);
        }
        // The item is always passed on to the superclass, even after it is handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The id defaults to -1 when the extra is missing. It is sent as a string, the same form
        // the list's click listener uses.
        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_CODE_CREATE_MEMORY_VERSE) {
            int memoryVerseId = data.getIntExtra(Constants.MEMORY_VERSE_ID, -1);
            UiUtil.showMessage("Memory Verse created successfully.", this);
            MemoryVerse.reloadIds(getDb());
            Intent intent = new Intent(this, TmsActivity.class);
            intent.putExtra(Constants.MEMORY_VERSE_ID, String.valueOf(memoryVerseId));
            startActivity(intent);
            // The list reloads after TmsActivity starts, so it includes the new verse when the
            // user comes back.
            loadMemoryVerses();
        }
    }

    @Override
    protected void onResume() {
        // The flag is not cleared here, so every resume reloads while it stays true.
        if (reloadOnResume) {
            loadMemoryVerses();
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
}
