/*
 * Robolectric tests for the launcher's database work: first setup, the completeness check, a
 * version upgrade, moving a legacy database file and a failing copy. setUp only resets static
 * state; each test starts the app itself, either by running the launcher or through startHome. The
 * upgrade and legacy tests close the database and clear the helper singleton before reopening, so
 * the next getInstance opens the file afresh.
 */
package com.dralatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.dralatia.model.Bookmark;
import com.dralatia.model.MemoryVerse;
import com.dralatia.util.DatabaseHelper;
import com.dralatia.util.DbUtil;
import com.dralatia.util.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartAndDatabaseTest {

    @Before
    public void setUp() {
        AppTestHelper.resetStaticState();
    }

    @Test
    public void launcherSetsUpTheDatabaseAndHomeListsTheBooks() {
        Intent next = AppTestHelper.runSplash();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = AppTestHelper.start(HomeActivity.class, next).get();
        ListView books = home.getListView();
        // All 66 books are listed, Genesis first in the default order.
        assertEquals(66, books.getAdapter().getCount());
        Cursor first = (Cursor) books.getAdapter().getItem(0);
        assertEquals("Genesis", first.getString(first.getColumnIndex("name")));
        assertTrue(DbUtil.isDatabaseComplete(home.getDb()));
    }

    @Test
    public void setupWithoutTheLastVersesFileIsIncomplete() {
        HomeActivity home = AppTestHelper.startHome();
        SQLiteDatabase db = home.getDb();
        // With the rows above 28800 gone the check fails, and with the table dropped it still
        // returns false.
        db.execSQL("DELETE FROM v WHERE _id > 28800");
        assertFalse(DbUtil.isDatabaseComplete(db));
        db.execSQL("DROP TABLE v");
        assertFalse(DbUtil.isDatabaseComplete(db));
    }

    @Test
    public void upgradeKeepsBookmarksSettingsAndMemoryVerses() {
        HomeActivity home = AppTestHelper.startHome();
        SQLiteDatabase db = home.getDb();
        Bookmark.addNew(26137, "Gospel", db);
        Settings.setFontSize(20, db);
        Settings.setShowBugna(true, db);
        MemoryVerse verse = new MemoryVerse();
        verse.setTitle("Love");
        verse.setReference("1 John 4:8");
        verse.setVerse("God is love.");
        verse.setCode("L1");
        verse.create(db);
        // Marks the file as version 10; closing it and clearing the singleton makes the next open
        // run the upgrade to 11.
        db.setVersion(10);
        db.close();
        DatabaseHelper.clearInstance();

        SQLiteDatabase upgraded = DatabaseHelper.getInstance(home).getWritableDatabase();
        assertEquals(11, upgraded.getVersion());
        // The bookmark, both settings and the verse code written before the upgrade are still
        // there afterwards.
        assertEquals("Gospel", Bookmark.findAll(upgraded, home).get(0).getName());
        assertEquals(20, Settings.getFontSize(16, upgraded, DatabaseHelper.getInstance(home)));
        assertTrue(Settings.getShowBugna(upgraded, DatabaseHelper.getInstance(home)));
        assertEquals("L1", MemoryVerse.getCode(1, upgraded));
        assertTrue(DbUtil.isDatabaseComplete(upgraded));
    }

    @Test
    public void startMovesACompleteLegacyDatabaseAndItsUserData() throws Exception {
        HomeActivity home = AppTestHelper.startHome();
        Bookmark.addNew(31102, "Last verse", home.getDb());
        home.getDb().close();
        DatabaseHelper.clearInstance();
        // The current database is moved to the legacy path, so the next launch finds only a legacy
        // copy.
        File legacy = new File(DatabaseHelper.LEGACY_DB_PATH);
        legacy.getParentFile().mkdirs();
        File current = new File(DatabaseHelper.getDbPath(home));
        Files.move(current.toPath(), legacy.toPath());

        Application app = RuntimeEnvironment.getApplication();
        // Write permission is granted before the launcher runs, so the move can go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppTestHelper.runSplash();

        // The legacy file is gone, and its bookmark is in the current database.
        assertFalse(legacy.exists());
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "bm", "verse_id = 31102"));
        assertTrue(DbUtil.isDatabaseComplete(db));
    }

    @Test
    public void aCopyThatFailsMidwayThrowsSoTheLegacyDatabaseIsKept() {
        HomeActivity home = AppTestHelper.startHome();
        File database = new File(DatabaseHelper.getDbPath(home));
        // Writes to /dev/full fail for lack of space, so copyFile must throw IOException rather
        // than return normally.
        assertThrows(IOException.class, () -> DbUtil.copyFile(database, new File("/dev/full"), home));
    }
}
