/*
 * Shows a splash layout while a background task brings the database up to date, then opens
 * HomeActivity and finishes. The task first handles any legacy database, rebuilds everything if
 * the database is missing or incomplete, and then always runs the verse migration script. Back
 * presses are ignored until the task is done.
 */
package com.dralatia;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dralatia.util.DatabaseHelper;
import com.dralatia.util.DbUtil;

import java.lang.ref.WeakReference;

/**
 * Sets up the database in the background, then opens the home screen.
 *
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        new DbSetupTask(this).execute();
    }

    // do not allow navigation until splash (db setup) is complete
    @Override
    public void onBackPressed() {

    }

    /**
     * Static, so it holds no implicit reference to the activity.
     */
    public static class DbSetupTask extends AsyncTask<String, Void, Boolean> {

        /**
         * A weak reference keeps a pending task from holding a destroyed activity alive, so get()
         * can return null.
         */
        private final WeakReference<SplashActivity> activityReference;

        private DbSetupTask(SplashActivity context) {
            activityReference = new WeakReference<SplashActivity>(context);
        }

        @Override
        protected Boolean doInBackground(String... args) {
            DbUtil.handleLegacyDb(activityReference.get());

            try {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(activityReference.get());
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                try {
                    // An incomplete database is turned into the same exception as a failed query,
                    // so both cases rebuild the whole database with setupAllDb.
                    if (!DbUtil.isDatabaseComplete(db)) {
                        throw new SQLiteException();
                    }
                } catch (SQLiteException e) {
                    Log.e("DatabaseHelper", e.getMessage(), e);
                    dbHelper.setupAllDb(db);
                }

                // run database migration scripts
                DatabaseHelper.executeStatements(db, R.raw.db_verses_migration, activityReference.get());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always true, and errors are only printed, so the home screen opens even when setup
            // fails.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            SplashActivity context = activityReference.get();
            // the activity may already be gone, e.g. after a rotation
            if (context == null) {
                return;
            }
            Intent home = new Intent(context, HomeActivity.class);
            context.startActivity(home);
            context.finish();
        }

    }
}
