/*
 * Null-tolerant closing of databases and cursors, a completeness check on the verse table, a byte
 * copy between files, and a one-time move of a database kept at a legacy path. handleLegacyDb ties
 * the others together. It checks the legacy database with isDatabaseComplete and lifts its user
 * data out. It then overwrites the current database file with copyFile and writes the user data
 * back.
 */
package com.dralatia.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DbUtil {
    public static void closeDb(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    public static void cleanup(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Runs max(_id) on table v and returns false when the query throws or the maximum is under
     * 31102. For example, a maximum of 31000 gives false and 31102 gives true. Any exception,
     * including a missing table, is printed and treated as incomplete.
     */
    public static boolean isDatabaseComplete(SQLiteDatabase db) {
        boolean hasError = false;

        int actualMaxId = 0;

        try {
            Cursor cursor = db.rawQuery("SELECT max(_id) as max_id FROM v", new String[] {});
            cursor.moveToFirst();
            actualMaxId = cursor.getInt(cursor.getColumnIndex("max_id"));
            cleanup(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            hasError = true;
        }

        // a complete database holds every verse
        return !hasError && actualMaxId >= 31102;
    }

    /**
     * Overwrites dst. Failing to open either stream throws IOException to the caller; an error
     * inside the copy loop is also shown as a message, on the UI thread, and then thrown, so the
     * caller keeps the source.
     */
    public static void copyFile(File src, File dst, final Activity activity) throws IOException {
        InputStream in = new FileInputStream(src);
        FileOutputStream out = null;

        byte[] buf = new byte[1024];
        int len;
        try {
            out = new FileOutputStream(dst);
            while ((len = in.read(buf)) != -1){
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (final IOException e) {
            // The message is posted only once dst was opened; a failure opening dst skips it and
            // just rethrows, while finally still closes the input stream.
            if (out != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.showMessage(e.getMessage(), activity);
                    }
                });
            }
            throw e;
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }


    /**
     * Does nothing unless external storage write permission is granted and a file exists at the
     * legacy path. A complete legacy database replaces the current one; an incomplete one is
     * closed and deleted.
     */
    public static void handleLegacyDb(Activity activity) {
        int grantedWrite = activity.checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean writePermitted = grantedWrite == PackageManager.PERMISSION_GRANTED;

        if (!writePermitted) {
            return;
        }

        File oldDbLocation = new File(DatabaseHelper.LEGACY_DB_PATH);
        if (!oldDbLocation.exists()) {
            return;
        }

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity);
        SQLiteDatabase oldDb = dbHelper.getLegacyDatabase();
        if (DbUtil.isDatabaseComplete(oldDb)) {
            // User data is read before the old database is closed, because the copy below
            // overwrites the current file and saveUserData then writes this bean back into the
            // reopened database.
            UserDataBean data = dbHelper.buildUserDataBean(oldDb);
            oldDb.close();

            File newDbLocation = new File(DatabaseHelper.getDbPath(activity));
            if (newDbLocation.exists()) {
                newDbLocation.delete();
            }

            try {
                copyFile(oldDbLocation, newDbLocation, activity);

                SQLiteDatabase newDb = dbHelper.getWritableDatabase();
                dbHelper.saveUserData(newDb, data);

                // The legacy file is deleted only after the copy and save succeed; an IOException
                // leaves it in place for the next call.
                oldDbLocation.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            oldDb.close();
            oldDbLocation.delete();
        }
    }

}
