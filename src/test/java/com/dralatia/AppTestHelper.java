/*
 * Supports the Robolectric tests. resetStaticState clears the static flags and registries that
 * outlive an activity, and tests call it before startHome. startHome runs SplashActivity, waits
 * until it starts the next activity and launches HomeActivity with that intent. start builds and
 * sets up any activity from an intent, then drains the main looper so that posted work has run
 * before the test looks.
 */
package com.dralatia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dralatia.util.DatabaseHelper;
import com.dralatia.util.Settings;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does (the launcher activity, then what it opens) and resets the static
 * state that lives on between tests in one JVM.
 */
public final class AppTestHelper {

    private AppTestHelper() {
    }

    public static void resetStaticState() {
        DatabaseHelper.clearInstance();
        HomeActivity.isDarkMode = false;
        HomeActivity.darkModeChanged = false;
        BookActivity.darkModeChanged = false;
        ChapterActivity.darkModeChanged = false;
        BookmarkActivity.darkModeChanged = false;
        DevotionActivity.darkModeChanged = false;
        MemoryVersesActivity.darkModeChanged = false;
        MemoryVersesActivity.reloadOnResume = false;
        Settings.fontChangedForVerses = Settings.fontChangedForSearch = Settings.fontChangedForBookmarks = true;
        Settings.bibleVersionChangedForVerses = Settings.bibleVersionChangedForSearch = true;
        Settings.bibleVersionChangedForBookmarks = true;
        Settings.whiteBackgroundChangedForVerses = Settings.whiteBackgroundChangedForSearch = true;
        Settings.whiteBackgroundChangedForBookmarks = true;
        ChapterActivity.playersRegistry.clear();
    }

    /** Runs the splash screen to the end of its background setup and returns what it started. */
    public static Intent runSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The 60-second limit makes a splash screen that never opens anything fail the test
        // instead of hanging it.
        long deadline = System.currentTimeMillis() + 60000;
        Intent next;
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the splash screen opened nothing");
            }
            // idle runs the work posted to the main thread, and the 20 ms sleep gives the
            // background setup time to finish between polls.
            idle();
            sleep(20);
        }
        return next;
    }

    /** Starts the app and returns its home screen. */
    public static HomeActivity startHome() {
        // Home is started with the splash screen's own intent, so its extras match a real launch.
        return start(HomeActivity.class, runSplash()).get();
    }

    public static <T extends android.app.Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the interrupt flag, so the flag is set again
            // for callers.
            Thread.currentThread().interrupt();
        }
    }
}
