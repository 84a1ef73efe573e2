/*
 * Robolectric tests of the home screen. They cover tapping a book, which opens its intro pager;
 * reference search, which accepts several forms and reports wrong references by toast; text
 * search, which lists highlighted matches; and the jump-to dialog, which opens a picked chapter
 * and verse. Each test resets static state and reaches home through the splash screen, as a real
 * launch would.
 */
package com.dralatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestHelper.resetStaticState();
        home = AppTestHelper.startHome();
    }

    /**
     * Types the text, taps go and returns the next started intent, or null when nothing was
     * started.
     */
    private Intent search(String text) {
        ((TextView) home.findViewById(R.id.home_searchBox)).setText(text);
        home.findViewById(R.id.go_button1).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void tappingABookOpensItsIntroPageWhoseImageOpensJumpTo() {
        ListView books = home.getListView();
        // List position 42 gives _id 42, John, so list positions match book ids here.
        shadowOf(books).performItemClick(42);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(42, intent.getIntExtra("_id", -1));

        BookActivity bookActivity = AppTestHelper.start(BookActivity.class, intent).get();
        assertEquals("John", bookActivity.getSupportActionBar().getTitle());
        ViewPager pager = bookActivity.findViewById(R.id.book_pager);
        // The pager opens at the index equal to the book id.
        assertEquals(42, pager.getCurrentItem());
        View page = findPage(pager, "John");
        assertTrue(((TextView) page.findViewById(R.id.book_intro)).getText().toString().startsWith("John: book 4 of the New"));
        ImageView image = page.findViewById(R.id.book_intro_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        // Idling for one second lets work delayed by the image click run before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog jump = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("John", ((TextView) jump.findViewById(R.id.browse_book_status)).getText().toString());

        // Moving to page 43 changes the title to Acts.
        pager.setCurrentItem(43);
        assertEquals("Acts", bookActivity.getSupportActionBar().getTitle());
    }

    private static View findPage(ViewPager pager, String book) {
        // The pager keeps only a few pages as children, and child order does not follow page
        // index, so the page is found by the prefix of its intro text.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (((TextView) child.findViewById(R.id.book_intro)).getText().toString().startsWith(book + ":")) {
                return child;
            }
        }
        throw new AssertionError("no page of " + book);
    }

    @Test
    public void referenceSearchSuggestsBookTagsAndOpensTheVerse() {
        AutoCompleteTextView box = home.findViewById(R.id.home_searchBox);
        // Suggestions start after two typed characters.
        assertEquals(2, box.getThreshold());
        // Calling runQueryOnBackgroundThread directly gives the suggestion cursor synchronously;
        // for "Jo" its first row is Joshua.
        Cursor tags = ((SimpleCursorAdapter) box.getAdapter()).runQueryOnBackgroundThread("Jo");
        tags.moveToFirst();
        assertEquals("Joshua", tags.getString(0));
        // The converted suggestion ends in a space, ready for the chapter to be typed after it.
        assertEquals("Joshua ", ((SimpleCursorAdapter) box.getAdapter()).convertToString(tags).toString());

        Intent intent = search("John 3:16");
        assertEquals(ChapterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(42, intent.getIntExtra("bookId", -1));
        assertEquals(3, intent.getIntExtra("chapter", -1));
        assertEquals(16, intent.getIntExtra("verse", -1));
    }

    @Test
    public void referenceSearchReadsNumberedBooksLongTitlesAbbreviationsAndBookNames() {
        // The leading "1" is read as part of the book name, giving book 61, not a chapter.
        Intent intent = search("1 John 4:8");
        assertEquals(61, intent.getIntExtra("bookId", -1));
        assertEquals(4, intent.getIntExtra("chapter", -1));
        assertEquals(8, intent.getIntExtra("verse", -1));

        // The multi-word name resolves to book 21.
        intent = search("Song of Solomon 2:4");
        assertEquals(21, intent.getIntExtra("bookId", -1));
        assertEquals(4, intent.getIntExtra("verse", -1));

        ((TextView) home.findViewById(R.id.home_searchBox)).setText("Gen 1");
        ((TextView) home.findViewById(R.id.home_searchBox)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        intent = shadowOf(home).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("bookId", -1));
        assertEquals(1, intent.getIntExtra("verse", -1));

        // A book name alone opens the book screen instead of a chapter.
        intent = search("Genesis");
        assertEquals(BookActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("_id", -1));
    }

    @Test
    public void wrongReferencesGiveTheirMessages() {
        // Each wrong reference starts nothing and shows its own toast: an unknown book alone, an
        // unknown book with a chapter, chapter 30 past John's 21 chapters, and verse 99 past John
        // 3's 36 verses.
        assertNull(search("Xyz"));
        assertEquals("Book not found!", ShadowToast.getTextOfLatestToast());
        assertNull(search("Xyz 3"));
        assertEquals("Not found!", ShadowToast.getTextOfLatestToast());
        assertNull(search("John 30"));
        assertEquals("Invalid chapter for John", ShadowToast.getTextOfLatestToast());
        assertNull(search("John 3:99"));
        assertEquals("Invalid verse number for John 3", ShadowToast.getTextOfLatestToast());
        assertNull(search("--"));
    }

    @Test
    public void textSearchListsAndHighlightsTheMatchesAndOpensOne() {
        Spinner type = home.findViewById(R.id.home_search_type);
        // Position 1 switches the search type to text search; idling lets the selection listener
        // run.
        type.setSelection(1);
        AppTestHelper.idle();
        search("lo");
        // "lo" sets no adapter: two letters are too few for a text search.
        assertNull(home.getListView().getAdapter());

        search("love");
        // Text search runs in the background, so the test polls for the adapter for up to 20
        // seconds.
        long deadline = System.currentTimeMillis() + 20000;
        while (home.getListView().getAdapter() == null && System.currentTimeMillis() < deadline) {
            AppTestHelper.idle();
            AppTestHelper.sleep(20);
        }
        assertEquals("28 results found.", ShadowToast.getTextOfLatestToast());
        ListView results = home.getListView();
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("Song of Solomon 2:2", ((TextView) row.findViewById(R.id.text_search_label)).getText().toString());
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.text_search_english)).getText();
        // Song of Solomon 2:2 has one highlighted span, and it covers exactly "love".
        assertEquals(1, text.getSpans(0, text.length(), BackgroundColorSpan.class).length);
        assertEquals("love", text.subSequence(text.getSpanStart(text.getSpans(0, text.length(), BackgroundColorSpan.class)[0]),
                text.getSpanEnd(text.getSpans(0, text.length(), BackgroundColorSpan.class)[0])).toString());
        View loveOneAnother = null;
        // Every row is scanned for 1 John 4:7, whose four highlighted spans show that each
        // occurrence is marked, not only the first.
        for (int position = 0; position < results.getAdapter().getCount(); position++) {
            View other = results.getAdapter().getView(position, null, results);
            if (((TextView) other.findViewById(R.id.text_search_label)).getText().toString().equals("1 John 4:7")) {
                loveOneAnother = other;
            }
        }
        Spanned fourMatches = (Spanned) ((TextView) loveOneAnother.findViewById(R.id.text_search_english)).getText();
        assertEquals(4, fourMatches.getSpans(0, fourMatches.length(), BackgroundColorSpan.class).length);

        // The first result opens book 21 at verse 2.
        shadowOf(results).performItemClick(0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(21, intent.getIntExtra("bookId", -1));
        assertEquals(2, intent.getIntExtra("verse", -1));
    }

    @Test
    public void jumpToOpensThePickedChapterAndVerse() {
        // Options item 1 opens the jump-to dialog.
        home.onOptionsItemSelected(new RoboMenuItem(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner bookSpinner = dialog.findViewById(R.id.browse_book_name);
        assertEquals(View.VISIBLE, bookSpinner.getVisibility());
        // Picking book 42 sets the maximum chapter to 21 once the looper has run.
        bookSpinner.setSelection(42);
        AppTestHelper.idle();
        assertEquals("21", ((TextView) dialog.findViewById(R.id.browse_max_chapter)).getText().toString());
        ((SeekBar) dialog.findViewById(R.id.book_seek_chapter)).setProgress(3);
        ((SeekBar) dialog.findViewById(R.id.book_seek_verse)).setProgress(16);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestHelper.idle();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals("John", intent.getStringExtra("bookName"));
        assertEquals(3, intent.getIntExtra("chapter", -1));
        assertEquals(16, intent.getIntExtra("verse", -1));
    }
}
