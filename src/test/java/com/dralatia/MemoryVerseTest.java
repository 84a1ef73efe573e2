/*
 * Robolectric tests drive the memory-verse screens end to end: the verse list, the create and edit
 * forms, the pager of verse cards and the recitation screen. Each test gets a fresh home screen
 * from setUp, and its getDb() is the database the assertions query and the model calls write to.
 * listWithAddedVerse is the shared starting point: it opens the list, runs the create form and
 * hands the form's result back to the list, leaving one verse with id 1 and code P1. Activity
 * results only arrive through receiveResult, so every form's result code and intent are passed
 * back explicitly before the caller's screen is checked.
 */
package com.dralatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.BaseColumns;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dralatia.model.MemoryVerse;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MemoryVerseTest {

    /**
     * Started anew for each test; its database handle is passed to MemoryVerse calls and counted
     * with queryNumEntries.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        // The reset runs before startHome, so the home screen and everything after it are built on
        // the reset state.
        AppTestHelper.resetStaticState();
        home = AppTestHelper.startHome();
    }

    /**
     * Sets all four fields on every call, so a case that leaves one field empty or as a space
     * never inherits text from an earlier case on the same form.
     */
    private static void fill(Activity form, String title, String reference, String verse, String code) {
        ((TextView) form.findViewById(R.id.current_title)).setText(title);
        ((TextView) form.findViewById(R.id.current_reference_top)).setText(reference);
        ((TextView) form.findViewById(R.id.current_verse)).setText(verse);
        ((TextView) form.findViewById(R.id.current_code)).setText(code);
    }

    /**
     * After this returns, the table holds one verse (title Shepherd, code P1, id 1) and the list
     * has already received its create result.
     */
    private MemoryVersesActivity listWithAddedVerse() {
        MemoryVersesActivity list = AppTestHelper.start(MemoryVersesActivity.class, new Intent(home, MemoryVersesActivity.class)).get();
        list.onOptionsItemSelected(new RoboMenuItem(MemoryVersesActivity.MENU_ID_ADD));
        Intent create = shadowOf(list).getNextStartedActivityForResult().intent;
        CreateMemoryVerseActivity form = AppTestHelper.start(CreateMemoryVerseActivity.class, create).get();
        fill(form, "Shepherd", "Psalms 23:1", "The LORD is my shepherd; I shall not want.", "P1");
        // save is called directly instead of through a click on the form.
        form.save(null);
        // Finishing is the sign that every field passed the form's checks; the failing cases in
        // formKeepsItsMessageForABlankFieldOrAUsedCode assert the opposite.
        assertTrue(form.isFinishing());
        // Delivers the form's own result code and intent to the list, as happens when the form
        // closes, so the list can react to the new verse.
        shadowOf(list).receiveResult(create, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        return list;
    }

    /**
     * Relies on the list having started the pager itself after the create result; the queued
     * intent is taken instead of building a new one.
     */
    private TmsActivity openPager(MemoryVersesActivity list) {
        return AppTestHelper.start(TmsActivity.class, shadowOf(list).getNextStartedActivity()).get();
    }

    /**
     * With one verse there is one card, so the first card_container found is that verse's page.
     */
    private static View page(TmsActivity tms) {
        return tms.findViewById(R.id.card_container);
    }

    @Test
    public void addedMemoryVerseIsListedAndShownInThePager() {
        MemoryVersesActivity list = listWithAddedVerse();
        assertEquals("Memory Verse created successfully.", ShadowToast.getTextOfLatestToast());
        ListView rows = list.findViewById(R.id.memory_verses_list);
        // Builds row 0 straight from the adapter, so the check does not depend on the list having
        // been laid out.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Shepherd", ((TextView) row.findViewById(R.id.current_title)).getText().toString());
        assertEquals("P1", ((TextView) row.findViewById(R.id.current_code)).getText().toString());

        TmsActivity tms = openPager(list);
        assertEquals("Psalms 23:1", ((TextView) page(tms).findViewById(R.id.reference_top)).getText().toString());
        // The pager indents the verse with eight spaces before its text.
        assertEquals("        The LORD is my shepherd; I shall not want.",
                ((TextView) page(tms).findViewById(R.id.verse)).getText().toString());

        Cursor shown = ((SimpleCursorAdapter) rows.getAdapter()).getCursor();
        list.onOptionsItemSelected(new RoboMenuItem(MemoryVersesActivity.MENU_ID_ADD));
        Intent create = shadowOf(list).getNextStartedActivityForResult().intent;
        // Answers the add request with RESULT_OK and an int memoryVerseId of 1 without running the
        // form, which is enough to make the list reload.
        shadowOf(list).receiveResult(create, Activity.RESULT_OK, new Intent().putExtra("memoryVerseId", 1));
        assertTrue(shown.isClosed());
    }

    @Test
    public void pagerCopiesAndRefreshesTheShownPageBesideItsNeighbourAndSurvivesARecreate() {
        listWithAddedVerse();
        // The second verse is inserted through the model rather than the form, so it never passes
        // through the list screen.
        MemoryVerse second = new MemoryVerse();
        second.setTitle("Still waters");
        second.setReference("Psalms 23:2");
        second.setVerse("He leadeth me beside the still waters.");
        second.setCode("P2");
        second.create(home.getDb());
        // Re-run after the direct insert and before the pager starts, so the pager is built after
        // both rows exist.
        MemoryVerse.reloadIds(home.getDb());
        // Here memoryVerseId is passed as the String "1".
        Intent intent = new Intent(home, TmsActivity.class).putExtra("memoryVerseId", "1");
        ActivityController<TmsActivity> controller = AppTestHelper.start(TmsActivity.class, intent);
        TmsActivity tms = controller.get();
        ((ViewPager) tms.findViewById(R.id.container)).setCurrentItem(1);
        AppTestHelper.idle();

        // Menu item 2016 copies the shown page: the clip starts with P2, a CRLF and the title, so
        // it took the second page rather than the first.
        tms.onOptionsItemSelected(new RoboMenuItem(2016));
        ClipboardManager clipboard = (ClipboardManager) tms.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("P2\r\nStill waters"));

        // Menu item 2010 opens the edit form for the shown page; only the title is changed there.
        tms.onOptionsItemSelected(new RoboMenuItem(2010));
        Intent edit = shadowOf(tms).getNextStartedActivityForResult().intent;
        EditMemoryVerseActivity form = AppTestHelper.start(EditMemoryVerseActivity.class, edit).get();
        ((TextView) form.findViewById(R.id.current_title)).setText("Beside still waters");
        form.save(null);
        shadowOf(tms).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // Both the untouched neighbour and the renamed page must be present; comparing sets
        // ignores the order of the pager's children.
        assertEquals(new HashSet<>(Arrays.asList("Shepherd", "Beside still waters")), titles(tms));

        // After recreate the titles are read from the new activity, which controller.get() now
        // returns.
        controller.recreate();
        AppTestHelper.idle();
        assertEquals(new HashSet<>(Arrays.asList("Shepherd", "Beside still waters")), titles(controller.get()));
    }

    /**
     * Reads only the pages the ViewPager currently holds as children; with two verses and the
     * default offscreen limit of one, both pages are held.
     */
    private static Set<String> titles(TmsActivity tms) {
        ViewPager pager = tms.findViewById(R.id.container);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Each case fails on exactly one field, and the last reuses P1, the code saved by
     * listWithAddedVerse.
     */
    @Test
    public void formKeepsItsMessageForABlankFieldOrAUsedCode() {
        listWithAddedVerse();
        CreateMemoryVerseActivity form = AppTestHelper.start(CreateMemoryVerseActivity.class,
                new Intent(home, CreateMemoryVerseActivity.class)).get();
        // The second case uses a single space as the reference, so a reference of only whitespace
        // must count as blank.
        String[][] cases = {
            {"", "Psalms 23:2", "He maketh me", "P2", "Please enter Title for this Memory Verse."},
            {"Pastures", " ", "He maketh me", "P2", "Please enter Reference for this Memory Verse."},
            {"Pastures", "Psalms 23:2", "", "P2", "Please enter Verse for this Memory Verse."},
            {"Pastures", "Psalms 23:2", "He maketh me", "", "Please enter any Unique Code for this Memory Verse."},
            {"Pastures", "Psalms 23:2", "He maketh me", "P1",
                "Unique Code used already. Please enter another Unique Code for this Memory Verse."},
        };
        // One form serves all cases; a failed save leaves it open, so the next case reuses it.
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3]);
            form.save(null);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            // A failed check shows its message and keeps the form open instead of finishing it.
            assertFalse(form.isFinishing());
        }
        // Only the verse from listWithAddedVerse is in the tms table, so none of the failed saves
        // inserted a row.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(home.getDb(), "tms"));
    }

    @Test
    public void pagerEditsCopiesMarksAndDeletesAMemoryVerse() {
        MemoryVersesActivity list = listWithAddedVerse();
        TmsActivity tms = openPager(list);

        TextView memorized = page(tms).findViewById(R.id.memorized_view);
        page(tms).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(View.VISIBLE, memorized.getVisibility());
        // A marked card shows a check mark followed by a space.
        assertTrue(memorized.getText().toString().startsWith("\u2713 "));
        assertTrue(MemoryVerse.isMemorized(1, home.getDb()));
        tms.onOptionsItemSelected(new RoboMenuItem(2010));
        Intent edit = shadowOf(tms).getNextStartedActivityForResult().intent;
        EditMemoryVerseActivity form = AppTestHelper.start(EditMemoryVerseActivity.class, edit).get();
        assertEquals("P1", ((TextView) form.findViewById(R.id.current_code)).getText().toString());
        ((TextView) form.findViewById(R.id.current_title)).setText("My shepherd");
        form.save(null);
        shadowOf(tms).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The edit result is handed back, and the card must show the new title without reopening
        // the pager.
        assertEquals("My shepherd", ((TextView) page(tms).findViewById(R.id.title)).getText().toString());

        tms.onOptionsItemSelected(new RoboMenuItem(2016));
        ClipboardManager clipboard = (ClipboardManager) tms.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is the code, CRLF, the title and a space, two CRLFs, then the reference, a
        // space, the verse and a trailing space.
        assertEquals("P1\r\nMy shepherd \r\n\r\nPsalms 23:1 The LORD is my shepherd; I shall not want. ",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertEquals(View.VISIBLE, memorized.getVisibility());
        assertTrue(MemoryVerse.isMemorized(1, home.getDb()));
        page(tms).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(View.GONE, memorized.getVisibility());
        assertFalse(MemoryVerse.isMemorized(1, home.getDb()));

        // Menu item 2011 asks for confirmation; idling after the positive button lets the delete
        // finish, the pager close and the table empty.
        tms.onOptionsItemSelected(new RoboMenuItem(2011));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestHelper.idle();
        assertTrue(tms.isFinishing());
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(home.getDb(), "tms"));
    }

    @Test
    public void recitationRecordsSavesPlaysBackAndShowsAChallenge() {
        // Permission and mounted storage are set before the screens open, so recording is
        // available from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TmsActivity tms = openPager(listWithAddedVerse());
        // Menu item 2014 starts the recitation screen with the verse id as an int _ID extra.
        tms.onOptionsItemSelected(new RoboMenuItem(2014));
        Intent intent = shadowOf(tms).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra(BaseColumns._ID, -1));
        RecitationActivity recitation = AppTestHelper.start(RecitationActivity.class, intent).get();
        assertEquals("P1", ((TextView) recitation.findViewById(R.id.code)).getText().toString());
        assertEquals(View.INVISIBLE, recitation.findViewById(R.id.verse).getVisibility());

        recitation.findViewById(R.id.record).performClick();
        // Recording reveals save; cancelling shows a toast and brings back the record button.
        assertEquals(View.VISIBLE, recitation.findViewById(R.id.save).getVisibility());
        recitation.findViewById(R.id.cancel).performClick();
        assertEquals("Recording cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, recitation.findViewById(R.id.record).getVisibility());

        recitation.findViewById(R.id.record).performClick();
        // The test creates _1.3gp in place of the recorder; save then leaves it as 1.3gp.
        File folder = RecitationActivity.getRecordingsFolder();
        assertTrue(writeRecording(folder));
        recitation.findViewById(R.id.save).performClick();
        File saved = new File(folder, "1.3gp");
        assertTrue(saved.exists());
        // ShadowMediaPlayer plays only sources it has info for; this registers a 1000 ms clip with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recitation, Uri.parse(saved.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        recitation.findViewById(R.id.play).performClick();
        // Advancing the main looper by one second lets the 1000 ms clip play to its end before the
        // toast and verse are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("▶ Playing recorded audio...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, recitation.findViewById(R.id.verse).getVisibility());

        // Menu item 23 opens the challenge dialog, whose message must mention Memory Verse.
        recitation.onOptionsItemSelected(new RoboMenuItem(23));
        AlertDialog challenge = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(challenge).getMessage().toString().contains("Memory Verse"));
    }

    /** The recorder of the host writes the file; here the test writes it as the microphone would. */
    private static boolean writeRecording(File folder) {
        try {
            // createNewFile returns true only when it made a new file, so a leftover file from
            // earlier would fail the assertion.
            return new File(folder, "_1.3gp").createNewFile();
        } catch (java.io.IOException e) {
            // Turning the checked IOException into an AssertionError keeps the helper free of a
            // throws clause.
            throw new AssertionError(e);
        }
    }
}
