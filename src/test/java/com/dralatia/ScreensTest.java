/*
 * Robolectric tests for the screens reached from home's menu: daily readings, the reading date
 * stepper, settings, dark mode, book order, videos and About. setUp runs the launcher and starts
 * home from the intent it returns, keeping the controller so the dark-mode test can pause and
 * resume home. Settings are opened through home's menu, and their stored values are read back
 * through Settings calls that need both the database and the DatabaseHelper instance.
 */
package com.dralatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatia.model.devotion.DateIterator;
import com.dralatia.util.DatabaseHelper;
import com.dralatia.util.Settings;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Kept alongside the activity because darkModeRestartsOpenScreensInTheDarkLayouts drives
     * home's lifecycle through it.
     */
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    @Before
    public void setUp() {
        AppTestHelper.resetStaticState();
        // runSplash returns the intent the launcher started, and home is built from that intent.
        homeController = AppTestHelper.start(HomeActivity.class, AppTestHelper.runSplash());
        home = homeController.get();
    }

    private SettingsActivity openSettings() {
        // Menu item 2 starts the settings screen.
        home.onOptionsItemSelected(new RoboMenuItem(2));
        return AppTestHelper.start(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).get();
    }

    private DatabaseHelper helper() {
        return DatabaseHelper.getInstance(home);
    }

    @Test
    public void dailyReadingShowsItsQuotesAndATappedQuoteOpensItsChapter() {
        // Menu item 5 starts the daily reading screen.
        home.onOptionsItemSelected(new RoboMenuItem(5));
        DevotionActivity devotion = AppTestHelper.start(DevotionActivity.class, shadowOf(home).getNextStartedActivity()).get();
        LinearLayout quotes = devotion.findViewById(R.id.quote_wrapper);
        // the sample covers 15 December to 14 January: step to it from any date
        for (int step = 0; quotes.getChildCount() == 0 && step < 800; step++) {
            // The loop stops at the first date with quotes; 800 steps bound the search.
            devotion.next(null);
        }
        String label = ((TextView) devotion.findViewById(R.id.date_label)).getText().toString();
        assertTrue(label, label.startsWith("December") || label.startsWith("January"));
        // Child 1 is taken as a tappable reference.
        TextView reference = (TextView) quotes.getChildAt(1);
        // Drops three leading characters, keeps text up to the first comma and splits at the space
        // before "digits:"; for "1 John 4:8" this gives "1 John" and "4:8", so a leading book
        // number stays in the name.
        String[] parts = reference.getText().toString().substring(3).split(",")[0].split(" (?=\\d+:)");

        reference.performClick();
        // Idling lets work posted by the click run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(devotion).getNextStartedActivity();
        assertEquals(parts[0], intent.getStringExtra("bookName"));
        // The chapter extra is the number before the colon, 4 in the example above.
        assertEquals(Integer.parseInt(parts[1].split(":")[0]), intent.getIntExtra("chapter", -1));
        ChapterActivity chapter = AppTestHelper.start(ChapterActivity.class, intent).get();
        assertTrue(chapter.getListView().getAdapter().getCount() > 0);
    }

    @Test
    public void readingsStepMorningEveningAcrossTheYearsEnd() {
        DateIterator dates = new DateIterator();
        // Keys take the form dec31_pm; 800 steps exceed a year of morning and evening readings (at
        // most 732).
        for (int step = 0; !dates.current().equals("dec31_pm"); step++) {
            assertTrue(step < 800);
            dates.next();
        }
        assertEquals("December 31", dates.getMonthDayLabel());
        assertTrue(dates.isEvening());
        // Stepping past dec31_pm wraps to jan01_am, and previous walks back across the same
        // boundary.
        assertEquals("jan01_am", dates.next());
        assertEquals("January 1", dates.getMonthDayLabel());
        assertFalse(dates.isEvening());
        assertEquals("jan01_pm", dates.next());
        assertEquals("jan01_am", dates.previous());
        assertEquals("dec31_pm", dates.previous());
        assertEquals("dec31_am", dates.previous());
    }

    @Test
    public void settingsSaveFontSizeBackgroundAndVersions() {
        SettingsActivity settings = openSettings();
        ((Spinner) settings.findViewById(R.id.settings_font_size)).setSelection(2);
        AppTestHelper.idle();
        settings.findViewById(R.id.settings_white_background).performClick();
        settings.findViewById(R.id.switch_bugna).performClick();
        // 16 is the value getFontSize falls back to, so reading 20 proves the setting was stored.
        assertEquals(20, Settings.getFontSize(16, home.getDb(), helper()));
        assertTrue(Settings.isWhiteBackground(home.getDb(), helper()));
        assertTrue(Settings.loadBibleVersion(home.getDb(), helper()).isShowBugna());
    }

    @Test
    public void turningOffTheLastShownVersionIsUndone() {
        SettingsActivity settings = openSettings();
        // With Pinadayag off, turning off King James would leave no version shown, so the switch
        // is turned back on with a toast.
        settings.findViewById(R.id.switch_pinadayag).performClick();
        settings.findViewById(R.id.switch_king_james).performClick();
        assertEquals(settings.getString(R.string.bible_version_required_note), ShadowToast.getTextOfLatestToast());
        assertTrue(((CompoundButton) settings.findViewById(R.id.switch_king_james)).isChecked());
        Settings.BibleVersion version = Settings.loadBibleVersion(home.getDb(), helper());
        // The stored choice ends as King James only.
        assertTrue(version.isShowKingJamesOnly());
    }

    @Test
    public void darkModeRestartsOpenScreensInTheDarkLayouts() {
        SettingsActivity settings = openSettings();
        // Dark mode sets the static flag and closes settings at once.
        settings.findViewById(R.id.settings_dark_mode).performClick();
        assertTrue(HomeActivity.isDarkMode);
        assertTrue(settings.isFinishing());

        // On resume, home sees the changed mode, finishes and starts a new copy of itself, which
        // is started here to check its colours.
        homeController.pause().resume();
        assertTrue(home.isFinishing());
        HomeActivity darkHome = AppTestHelper.start(HomeActivity.class, shadowOf(home).getNextStartedActivity()).get();
        ListView books = darkHome.getListView();
        TextView name = books.getAdapter().getView(0, null, books).findViewById(R.id.book_list_item_name);
        assertEquals(darkHome.getResources().getColor(R.color.text_dark), name.getCurrentTextColor());
    }

    @Test
    public void alphabeticalOrderReordersHome() {
        SettingsActivity settings = openSettings();
        // After choosing alphabetical order, going back starts a new home instead of returning to
        // the old one.
        settings.findViewById(R.id.settings_alphabetical).performClick();
        settings.onBackPressed();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());

        HomeActivity sorted = AppTestHelper.start(HomeActivity.class, intent).get();
        Cursor first = (Cursor) sorted.getListView().getAdapter().getItem(0);
        assertEquals("1 Chronicles", first.getString(first.getColumnIndex("name")));
        shadowOf(sorted.getListView()).performItemClick(0);
        // The click passes the row's own _id, 12, not its position 0.
        assertEquals(12, shadowOf(sorted).getNextStartedActivity().getIntExtra("_id", -1));
    }

    @Test
    public void videoMenuCuesTheChosenVideo() {
        // Menu item 9 shows a list dialog; item 1 picks the video whose id is passed on.
        home.onOptionsItemSelected(new RoboMenuItem(9));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("pYZw0dfLmLk", intent.getStringExtra("VIDEO_ID"));
        VideoActivity video = AppTestHelper.start(VideoActivity.class, intent).get();
        // The player view shows the cued id, which confirms the id reached the player.
        assertEquals("Video pYZw0dfLmLk", ((TextView) video.findViewById(R.id.youtube_view)).getText().toString());
    }

    @Test
    public void aboutSendsFeedbackAndOpensTheOtherAppsPages() {
        home.onOptionsItemSelected(new RoboMenuItem(100));
        AboutActivity about = AppTestHelper.start(AboutActivity.class, shadowOf(home).getNextStartedActivity()).get();
        // Feedback goes out as a SENDTO intent with a mailto address.
        about.sendFeedback(null);
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        about.findViewById(R.id.wordGizmo).performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.puasoft.wordgizmo", link.getDataString());
    }
}
