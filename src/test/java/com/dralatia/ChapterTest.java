/*
 * Robolectric tests of the chapter screen and the screens it opens: verse rows and chapter paging,
 * the return to the splash screen when table v is missing, audio streaming with a fallback source,
 * copying and sharing through the verse action screens, bookmarks, and memory verses. Each test
 * resets static state and starts the app through the splash screen, then opens John 3 by intent
 * extras. Menu choices are made with RoboMenuItem ids, and dialogs are reached through
 * ShadowAlertDialog.getLatestAlertDialog.
 */
package com.dralatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatia.util.Settings;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChapterTest {

    private HomeActivity home;

    @Before
    public void setUp() {
        // State is reset before the app starts, so flags left by an earlier test in the same JVM
        // cannot change this one.
        AppTestHelper.resetStaticState();
        home = AppTestHelper.startHome();
    }

    /**
     * Book id 42 is John in this database, the same id the home screen tests see for John.
     */
    private ChapterActivity openJohn3(int verse) {
        Intent intent = new Intent(home, ChapterActivity.class);
        intent.putExtra("bookName", "John");
        intent.putExtra("bookId", 42);
        intent.putExtra("chapter", 3);
        intent.putExtra("verse", verse);
        return AppTestHelper.start(ChapterActivity.class, intent).get();
    }

    /**
     * Verse numbers are 1-based and list positions are 0-based, so verse 16 is position 15. The
     * row is built through the adapter and handed straight to the long-click listener, so the
     * context menu item chosen next applies to that verse.
     */
    private static View longPress(ChapterActivity chapter, int verse) {
        ListView verses = chapter.getListView();
        View row = verses.getAdapter().getView(verse - 1, null, verses);
        verses.getOnItemLongClickListener().onItemLongClick(verses, row, verse - 1, verse - 1);
        return row;
    }

    private static void tapRow(ListView list, int position) {
        // The position is passed as both the position and the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String clipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip as text, which is what the copy and share
        // actions put there.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void chapterShowsItsVersesInTheShownVersionsAndMovesBetweenChapters() {
        ChapterActivity chapter = openJohn3(16);
        assertEquals("John 3", chapter.getSupportActionBar().getTitle());
        ListView verses = chapter.getListView();
        // John 3 has 36 verses, and position 15 holds verse 16.
        assertEquals(36, verses.getAdapter().getCount());
        View row = verses.getAdapter().getView(15, null, verses);
        assertTrue(((TextView) row.findViewById(R.id.verse_english_text)).getText().toString()
                .startsWith("16  For God so loved the world"));
        // The Pinadayag line uses the same layout as the English line: the verse number, two
        // spaces, then the stored text.
        assertEquals("16  [Pinadayag] John 3:16", ((TextView) row.findViewById(R.id.verse_pinadayag)).getText().toString());
        // Under the default version settings the tagalog view is GONE.
        assertEquals(View.GONE, row.findViewById(R.id.verse_tagalog_text).getVisibility());
        assertEquals(16f, ((TextView) row.findViewById(R.id.verse_english_text)).getTextSize(), 0.01f);

        // The paging methods accept a null View. The chapter goes from John 3 to 4, then back to 3
        // and 2.
        chapter.next(null);
        assertEquals("John 4", chapter.getSupportActionBar().getTitle());
        chapter.previous(null);
        chapter.previous(null);
        assertEquals("John 2", chapter.getSupportActionBar().getTitle());
        // After three chapter changes the registry still holds one entry, so paging within one
        // screen does not add players.
        assertEquals(1, ChapterActivity.playersRegistry.size());
    }

    @Test
    public void anIncompleteDatabaseSendsTheChapterToTheSplashScreen() {
        home.getDb().execSQL("DROP TABLE v");
        ChapterActivity chapter = openJohn3(1);
        assertTrue(chapter.isFinishing());
        assertNull(chapter.getChapter());
        assertEquals(SplashActivity.class.getName(), shadowOf(chapter).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void audioStreamsTheChapterAndStopReleasesIt() {
        String url = "https://www.dropbox.com/s/sample-john-003/john_003.mp3?dl=1";
        // Registers the stream for the shadow player: a 60000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final MediaPlayer[] created = new MediaPlayer[1];
        // The listener keeps the last MediaPlayer the app creates; a one-element array is used
        // because a lambda can only write to an effectively final local.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        ChapterActivity chapter = openJohn3(1);

        chapter.toggleAudioControls(null);
        assertEquals(View.VISIBLE, chapter.findViewById(R.id.audioControls).getVisibility());
        chapter.findViewById(R.id.playPause).performClick();
        // Idling lets the asynchronous prepare finish, so the player reaches STARTED.
        AppTestHelper.idle();
        ShadowMediaPlayer shadow = shadowOf(created[0]);
        assertEquals(DataSource.toDataSource(url), shadow.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());

        chapter.findViewById(R.id.stop).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
        // Stop ends the player, and the stop button stays disabled until play is pressed again.
        assertFalse(chapter.findViewById(R.id.stop).isEnabled());

        String fallback = "http://englishtagalogbible.com/audio/englishaudio/vernon_mcgee/john_004.mp3";
        // The first source for chapter 4 fails with an IOException, so playing chapter 4 has to
        // switch to the fallback source.
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://www.dropbox.com/s/sample-john-004/john_004.mp3?dl=1"),
                new IOException("unreachable"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fallback), new ShadowMediaPlayer.MediaInfo(60000, 0));
        chapter.next(null);
        chapter.findViewById(R.id.playPause).performClick();
        AppTestHelper.idle();
        // created[0] now holds the new player made for chapter 4.
        assertEquals(DataSource.toDataSource(fallback), shadowOf(created[0]).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(created[0]).getState());
        // The final stop leaves no player running after the test.
        chapter.findViewById(R.id.stop).performClick();
    }

    @Test
    public void copyVerseFromTheLongPressMenuAsksForTheVersionAndCopies() {
        ChapterActivity chapter = openJohn3(1);
        longPress(chapter, 16);
        // The context item chosen here starts an intent whose verse extra is the long-pressed
        // verse.
        chapter.onContextItemSelected(new RoboMenuItem(15));
        Intent intent = shadowOf(chapter).getNextStartedActivity();
        assertEquals(16, intent.getIntExtra("verse", -1));

        CopyVersesActionActivity copy = AppTestHelper.start(CopyVersesActionActivity.class, intent).get();
        // The title is the chapter, " » ", then the action's title.
        assertEquals("John 3 » Copy Verses", copy.getSupportActionBar().getTitle());
        // The action button is enabled from the start because verse 16 comes preselected. Tapping
        // position 16 then adds verse 17, which gives the heading "John 3:16-17".
        assertTrue(copy.findViewById(R.id.action).isEnabled());
        tapRow(copy.getListView(), 16);
        copy.findViewById(R.id.action).performClick();
        AlertDialog versions = ShadowAlertDialog.getLatestAlertDialog();
        // Two versions are shown by default, so the dialog lists two, and item 0 copies the
        // English text.
        assertEquals(2, versions.getListView().getCount());
        shadowOf(versions).clickOnItem(0);
        assertTrue(clipboard(copy).startsWith("For God so loved the world"));
        // The copied text ends with a blank line and then the joined reference.
        assertTrue(clipboard(copy).endsWith("\n\nJohn 3:16-17"));
        assertTrue(copy.isFinishing());
    }

    @Test
    public void copyWithOneVersionShownJoinsVerseRangesInTheHeading() {
        // With only one version shown, no version dialog appears, as checked below.
        Settings.setShowPinadayag(false, home.getDb());
        Intent intent = new Intent(home, CopyVersesActionActivity.class);
        intent.putExtra("bookName", "John");
        intent.putExtra("bookId", 42);
        intent.putExtra("chapter", 3);
        CopyVersesActionActivity copy = AppTestHelper.start(CopyVersesActionActivity.class, intent).get();
        // Without a verse extra nothing is preselected, so the action button starts disabled.
        assertFalse(copy.findViewById(R.id.action).isEnabled());
        // Positions 4, 0, 2 and 1 are verses 5, 1, 3 and 2. Tap order does not matter: sorted they
        // are 1, 2, 3, 5, and the run 1 to 3 collapses into "1-3" while 5 stays alone.
        for (int position : new int[] {4, 0, 2, 1}) {
            tapRow(copy.getListView(), position);
        }
        copy.findViewById(R.id.action).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(clipboard(copy).startsWith("There was a man of the Pharisees"));
        assertTrue(clipboard(copy).endsWith("\n\nJohn 3:1-3,5"));
    }

    @Test
    public void shareVersesEndsInTheShareChooser() {
        ChapterActivity chapter = openJohn3(1);
        // The options item chosen here starts the intent that the share screen is built from.
        chapter.onOptionsItemSelected(new RoboMenuItem(6));
        Intent intent = shadowOf(chapter).getNextStartedActivity();
        ShareVersesActionActivity share = AppTestHelper.start(ShareVersesActionActivity.class, intent).get();
        assertEquals("Share", ((TextView) share.findViewById(R.id.action)).getText().toString());
        // Position 2 is verse 3.
        tapRow(share.getListView(), 2);
        share.findViewById(R.id.action).performClick();
        // Item 1 is the second shown version, whose text starts the shared message.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("John 3:3", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The subject is the reference alone; the text is the verse text followed by the
        // reference.
        assertEquals("[Pinadayag] John 3:3\n\n\nJohn 3:3", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bookmarkIsAddedListedOpenedRenamedAndDeleted() {
        ChapterActivity chapter = openJohn3(1);
        longPress(chapter, 16);
        chapter.onContextItemSelected(new RoboMenuItem(14));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.add_bookmark_name)).setText("Gospel");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the save finish before the toast is read.
        AppTestHelper.idle();
        assertEquals("Bookmark added succesfully.", ShadowToast.getTextOfLatestToast());

        BookmarkActivity bookmarks = AppTestHelper.start(BookmarkActivity.class, new Intent(home, BookmarkActivity.class)).get();
        ListView list = bookmarks.findViewById(R.id.bookmarks_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("John 3:16", ((TextView) row.findViewById(R.id.bookmark_verse_reference)).getText().toString());
        assertEquals("Gospel", ((TextView) row.findViewById(R.id.bookmark_label)).getText().toString());

        // Tapping the bookmark starts the chapter screen at chapter 3, verse 16.
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(16, open.getIntExtra("verse", -1));
        assertEquals(3, open.getIntExtra("chapter", -1));

        // After a long press on the first row, item 22 opens the rename dialog, which reuses the
        // add_bookmark_name field.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        bookmarks.onContextItemSelected(new RoboMenuItem(22));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.add_bookmark_name)).setText("Love");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestHelper.idle();
        row = list.getAdapter().getView(0, null, list);
        assertEquals("Love", ((TextView) row.findViewById(R.id.bookmark_label)).getText().toString());

        // Item 21 acts on the same long-pressed row and deletes it, which leaves the list empty.
        bookmarks.onContextItemSelected(new RoboMenuItem(21));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void addToMemoryVersesFromAVersePrefillsTheForm() {
        // With Pinadayag hidden, the form is prefilled with the King James text and description.
        Settings.setShowPinadayag(false, home.getDb());
        ChapterActivity chapter = openJohn3(1);
        longPress(chapter, 16);
        chapter.onContextItemSelected(new RoboMenuItem(17));
        Intent intent = shadowOf(chapter).getNextStartedActivity();
        CreateMemoryVerseFromVerseActivity form = AppTestHelper.start(CreateMemoryVerseFromVerseActivity.class, intent).get();
        assertEquals("John 3:16", ((TextView) form.findViewById(R.id.current_reference_top)).getText().toString());
        assertEquals("King James Version", ((TextView) form.findViewById(R.id.current_bible_version)).getText().toString());
        assertTrue(((TextView) form.findViewById(R.id.current_verse)).getText().toString().startsWith("For God so loved"));
        ((TextView) form.findViewById(R.id.current_title)).setText("God's love");
        ((TextView) form.findViewById(R.id.current_code)).setText("J316");
        form.save(null);
        assertEquals("Memory Verse added successfully.", ShadowToast.getTextOfLatestToast());
        // Counts the rows in table tms that carry the code J316.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(home.getDb(), "tms", "code = 'J316'"));

        // A second save with the same intent and code is refused: a toast asks for another code,
        // the form stays open and the count stays at 1.
        CreateMemoryVerseFromVerseActivity again = AppTestHelper.start(CreateMemoryVerseFromVerseActivity.class, intent).get();
        ((TextView) again.findViewById(R.id.current_title)).setText("Love again");
        ((TextView) again.findViewById(R.id.current_code)).setText("J316");
        again.save(null);
        assertEquals("Unique Code used already. Please enter another Unique Code for this Memory Verse.", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(home.getDb(), "tms", "code = 'J316'"));
    }
}
