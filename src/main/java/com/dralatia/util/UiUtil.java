/*
 * Static helpers that activities call for common screen chores: centered toasts, the footer banner
 * ad, restarting after a dark-mode change, the microphone permission, fullscreen windows, opening
 * links or sibling apps from a tapped view, and the Up button. The methods share no state. Each
 * one acts only on the activity, view or context passed in, and most of them catch their own
 * exceptions instead of passing them on.
 */
package com.dralatia.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dralatia.DarkModeEnabled;
import com.dralatia.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 *
 * Special utility for interfacing the UI components
 */
public class UiUtil {

    public static void showMessage(String msg, Context context) {
        showMessageInternal(msg, context, Toast.LENGTH_LONG);
    }

    public static void showQuickMessage(String msg, Context context) {
        showMessageInternal(msg, context, Toast.LENGTH_SHORT);
    }

    /**
     * Both public message methods route here, so every toast is centered vertically; length is
     * Toast.LENGTH_LONG or Toast.LENGTH_SHORT.
     */
    private static void showMessageInternal(String msg, Context context, int length) {
        Toast toast = Toast.makeText(context, msg, length);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Returns the AdView even when loading failed and the view was hidden. Returns null when the
     * layout has no view with id ad_view, so callers must null-check the result before using it.
     */
    public static AdView setupFooterAd(Activity activity) {
        AdView adView = activity.findViewById(R.id.ad_view);
        if (adView != null) {
            try {
                // ADMOB
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception ex) {
                // Hiding the view on failure keeps an empty banner from taking up layout space.
                adView.setVisibility(View.GONE);
            }
        }
        return adView;
    }

    /**
     * Only acts when the flag is set. It finishes the activity, clears the flag, then relaunches
     * with the same intent so the screen is rebuilt.
     */
    public static void applyDarkModeChanges(DarkModeEnabled darkModeEnabled) {
        if (darkModeEnabled.isDarkModeChanged()) {
            darkModeEnabled.finish();
            darkModeEnabled.setDarkModeNotChanged();
            darkModeEnabled.startActivity(darkModeEnabled.getIntent());
        }
    }

    /**
     * Passed to requestPermissions so a permission-result callback can recognize this request by
     * the value 12; the byte widens to int.
     */
    public static final byte RECORD_REQUEST_CODE = 12;

    /**
     * Returns true only if RECORD_AUDIO is already granted. Otherwise it starts the system request
     * and finishes the calling activity, returning false, so the caller should stop setting up
     * recording.
     */
    public static boolean requestRecordPermission(AppCompatActivity activity) {
        boolean permissionGranted = 
                activity.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted) {
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_REQUEST_CODE);
            activity.finish();
        }
        return permissionGranted;
    }

    /**
     * Failures are only logged, so the activity stays windowed rather than crashing.
     */
    public static void fullscreen(Activity activity) {
        try {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL is read from the view's tag; a null or blank tag does nothing. A tag that is not a
     * String throws ClassCastException, which the catch below logs.
     */
    public static void openOtherAppUrl(View v, Activity activity) {
        try {
            String url = (String) v.getTag();
            if (StringUtils.isBlank(url)) {
                return;
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("Error", "error opening URL");
        }
    }

    /**
     * Maps the clicked view id to a package, a custom action and an activity class. Unknown ids
     * return false at once.
     */
    public static boolean openApp(View v, Activity activity) {
        String packageName = null;
        String action = null;
        String classURL = null;
        if (v.getId() == R.id.pinoyBible) {
            // pinoy bible app
            packageName = "com.pinoybible";
            action = "PINOY_BIBLE_ACTION_OPEN_APP";
            classURL = "com.pinoybible.SplashActivity";
        } else if (v.getId() == R.id.wordGizmo) {
            // word gizmo app
            packageName = "com.puasoft.wordgizmo";
            action = "WORD_GIZMO_ACTION_OPEN_APP";
            classURL = "com.puasoft.wordgizmo.MainActivity";
        } else if (v.getId() == R.id.midifunKaraoke) {
            // midifun karaoke app
            packageName = "com.midifun";
            action = "MIDIFUN_KARAOKE_ACTION_OPEN_APP";
            classURL = "com.midifun.MidiListActivity";
        } else {
            return false;
        }
        if (activity != null && !StringUtils.isBlank(packageName)) {
            PackageManager manager = activity.getApplicationContext().getPackageManager();
            try {
                // only open the app if it is installed
                Intent i = manager.getLaunchIntentForPackage(packageName);
                if (i != null) {
                    i = new Intent(action);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setClassName(packageName, classURL);
                    i.setType("plain/text");
                    activity.startActivity(i);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The Up (home) button finishes the activity. Every other item also returns true, so the
     * caller reports all items as handled.
     */
    public static boolean onOptionsItemSelected(MenuItem item, Activity activity) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                return true;
        }
        return true;
    }
}
