/*
 * Shows one memory verse as a card and lets the user record, cancel, save and replay a spoken
 * recitation of it. The verse id comes from the launching intent's _id extra, and the text is read
 * from the tms table. All verse details stay hidden except the code until playback. Recording runs
 * through a static RecordHelper; saving stops it and renames the file "_<id>.3gp" to "<id>.3gp" in
 * the recordings folder. Play and record each run a flip animation on the card: playback starts
 * when the play flip ends, and the record flip hides the verse as it starts. The buttons toggle
 * between two sets: record, plus play when a saved file exists; or cancel and save while
 * recording. The options menu shows a random recitation challenge, which stays the same until back
 * is pressed.
 */
package com.dralatia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralatia.model.MemoryVerse;
import com.dralatia.util.Constants;
import com.dralatia.util.DatabaseHelper;
import com.dralatia.util.DbUtil;
import com.dralatia.util.RecordHelper;
import com.dralatia.util.StringUtils;
import com.dralatia.util.UiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RecitationActivity extends AppCompatActivity {

    /**
     * Filled once by the static block with 16 entries, from which onOptionsItemSelected picks one.
     */
    private static final List<String> CHALLENGES = new ArrayList<>();

    private int memoryVerseId;
    /**
     * Static, so this value, recordingsFolder and recordHelper are shared by every instance and
     * outlive a single activity.
     */
    private static File sdCard;
    private static File recordingsFolder;
    private static RecordHelper recordHelper;
    private TextView referenceViewTop;
    private TextView referenceViewBottom;
    private TextView verseView;
    private TextView titleView;
    private TextView bibleVersionView;
    private TextView codeView;
    private ImageButton cancelButton;
    private ImageButton saveButton;
    private ImageButton playButton;
    private ImageButton recordButton;
    private Animation recordFlip;
    private Animation playFlip;
    private ScrollView cardScrollView;
    private MediaPlayer mediaPlayer;
    /**
     * Null until the menu first asks for it, and cleared in onBackPressed.
     */
    private String challenge;
    private SQLiteDatabase db;

    static {
        CHALLENGES.add("Whisper the Memory Verse");
        CHALLENGES.add("Say the Memory Verse aloud");
        CHALLENGES.add("Say the Memory Verse fast (without rushing)");
        CHALLENGES.add("Say the Memory Verse slowly");
        CHALLENGES.add("Say the Memory Verse with nose pinched");
        CHALLENGES.add("Pick a tune and sing the the Memory Verse");
        CHALLENGES.add("Say the Memory Verse in a robotic voice");
        CHALLENGES.add("Say the Memory Verse in a chipmunk's voice");
        CHALLENGES.add("Say the Memory Verse in a toddler's voice");
        CHALLENGES.add("Say the Memory Verse with gestures");
        CHALLENGES.add("Say the Memory Verse like telling a story");
        CHALLENGES.add("Say the Memory Verse and say how it relates to you");
        CHALLENGES.add("Say the Memory Verse using your favorite actor's accent");
        CHALLENGES.add("Say the Memory Verse and tell it's context");
        CHALLENGES.add("Say the Memory Verse with eyes close");
        CHALLENGES.add("Say the Memory Verse while smiling");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtil.fullscreen(this);
        // When UiUtil.requestRecordPermission returns false, onCreate returns before any layout is
        // set, so none of the view fields are assigned.
        if (!UiUtil.requestRecordPermission(this)) {
            return;
        }
        if (HomeActivity.isDarkMode) {
            setContentView(R.layout.activity_recitation_dark);
        } else {
            setContentView(R.layout.activity_recitation);
        }

        referenceViewTop = findViewById(R.id.reference_top);
        referenceViewBottom = findViewById(R.id.reference_bottom);
        verseView = findViewById(R.id.verse);
        titleView = findViewById(R.id.title);
        bibleVersionView = findViewById(R.id.bible_version);
        codeView = findViewById(R.id.code);
        // Everything is hidden except the code view, which hideVerseDetails leaves visible.
        hideVerseDetails();

        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing. Every query and file path here uses this id.
        memoryVerseId = intent.getIntExtra(BaseColumns._ID, -1);

        // The code is fetched separately and also passed to loadDetails, which sets it on codeView
        // again.
        String code = MemoryVerse.getCode(memoryVerseId, getDb());
        codeView.setText(code);

        cancelButton = findViewById(R.id.cancel);
        saveButton = findViewById(R.id.save);
        playButton = findViewById(R.id.play);
        recordButton = findViewById(R.id.record);
        cardScrollView = findViewById(R.id.card);

        cancelButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);

        // Play is shown only when "<id>.3gp" already exists in the recordings folder.
        setupPlayButtonVisibility();
        recordButton.setVisibility(View.VISIBLE);
        loadDetails(code);

        // Two instances of the same flip animation, so each can carry its own listener.
        playFlip = AnimationUtils.loadAnimation(this, R.anim.flip);
        recordFlip = AnimationUtils.loadAnimation(this, R.anim.flip);

        final Context context = this;

        playFlip.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The button is re-enabled in the completion listener, or at once by the early
                // returns below.
                playButton.setEnabled(false);
                showVerseDetails();
                // For id 7 this gives "<recordings folder>/7.3gp", the saved file rather than the
                // "_7.3gp" temp name.
                String filePath = StringUtils.join(getRecordingsPath(), "/", memoryVerseId, ".3gp");
                final File file = new File(filePath);
                if (!file.exists()) {
                    UiUtil.showMessage("Cannot play. Recording file not found...", context);
                    playButton.setEnabled(true);
                    return;
                }
                UiUtil.showMessage("▶ Playing recorded audio...", context);
                // Releases any player left from an earlier playback before creating a new one.
                cleanMediaPlayer();
                // MediaPlayer.create returns null when the file cannot be prepared, which the next
                // check handles.
                mediaPlayer = MediaPlayer.create(context, Uri.parse(filePath));
                if (mediaPlayer == null) {
                    UiUtil.showMessage("Error encountered while playing your recording. Sorry about that...", context);
                    playButton.setEnabled(true);
                    return;
                } else {
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The player is released after playback ends, and only then can play
                            // be tapped again.
                            cleanMediaPlayer();
                            playButton.setEnabled(true);
                        }
                    });
                }
                mediaPlayer.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        recordFlip.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The verse is hidden as soon as the record flip begins, not when it ends.
                hideVerseDetails();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void showVerseDetails() {
        referenceViewTop.setVisibility(View.VISIBLE);
        referenceViewBottom.setVisibility(View.VISIBLE);
        verseView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        codeView.setVisibility(View.VISIBLE);
        bibleVersionView.setVisibility(View.VISIBLE);
    }

    private void hideVerseDetails() {
        referenceViewTop.setVisibility(View.INVISIBLE);
        referenceViewBottom.setVisibility(View.INVISIBLE);
        verseView.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        codeView.setVisibility(View.VISIBLE);
        bibleVersionView.setVisibility(View.INVISIBLE);
    }

    private void loadDetails(String memoryVerseCode) {
        // Reads the first row whose _id matches memoryVerseId. The cursor is closed before the
        // views are filled, so only the copied strings are used afterwards.
        Cursor cursor = getDb().rawQuery("SELECT reference, verse, bible_version, title, code, date_memorized " +
                "FROM tms WHERE _id = ?", new String[]{String.valueOf(memoryVerseId)});
        cursor.moveToFirst();

        String reference = cursor.getString(cursor.getColumnIndex("reference"));
        String verse = cursor.getString(cursor.getColumnIndex("verse"));
        String bibleVersion = cursor.getString(cursor.getColumnIndex("bible_version"));
        String title = cursor.getString(cursor.getColumnIndex("title"));

        DbUtil.cleanup(cursor);

        referenceViewTop.setText(reference);
        referenceViewBottom.setText(reference);
        // Eight spaces indent the first line of the verse text.
        verseView.setText("        " + verse);
        titleView.setText(title);
        codeView.setText(memoryVerseCode);
        bibleVersionView.setText(bibleVersion);
    }

    private void setupPlayButtonVisibility() {
        String filePath = StringUtils.join(getRecordingsPath(), "/", memoryVerseId, ".3gp");
        final File file = new File(filePath);
        if (file.exists()) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }
    }

    public DatabaseHelper getDbHelper() {
        return DatabaseHelper.getInstance(this);
    }

    private SQLiteDatabase getDb() {
        // Opens the database lazily, and opens it again if the cached handle was closed.
        if (db == null) {
            db = getDbHelper().getWritableDatabase();
        } else if (!db.isOpen()) {
            db = getDbHelper().getWritableDatabase();
        }
        return db;
    }

    public static File getSdCard() {
        if (sdCard == null) {
            // Cached on first call; later calls return the same File.
            sdCard = Environment.getExternalStorageDirectory();
        }
        return sdCard;
    }

    private static String getSdCardPath() {
        return getSdCard().getAbsolutePath();
    }

    /**
     * The path is <external storage>/DralaTia/MemoryVerse/Recordings. The folder object is
     * cached, but it is recreated whenever it is missing.
     */
    public static File getRecordingsFolder() {
        if (recordingsFolder == null) {
            String path = StringUtils.join(getSdCardPath(), File.separator, "DralaTia", File.separator, "MemoryVerse", File.separator, "Recordings");
            recordingsFolder = new File(path);
        }
        if (!recordingsFolder.exists()) {
            recordingsFolder.mkdirs();
        }
        return recordingsFolder;
    }

    /**
     * Stops the player if it is playing, then releases it, and ignores any exception. The field
     * still points to the released player, so a later call reaches the catch block.
     */
    public void cleanMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                } else {
                    mediaPlayer.release();
                }
            } catch (Exception e) {
                //Do Nothing
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, Constants.MENU_ID_MEMORY_VERSE_CHALLENGE, 0, "Show Challenge");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Constants.MENU_ID_MEMORY_VERSE_CHALLENGE) {
            if (challenge == null) {
                // nextInt(size) returns 0 through 15 here. The pick happens only while challenge
                // is null, so the dialog repeats the same challenge until back is pressed.
                Random random = new Random();
                challenge = CHALLENGES.get(random.nextInt(CHALLENGES.size()));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Recitation Challenge");
            builder.setMessage(challenge);
            // The OK button does nothing more than close the dialog.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
        return super.onOptionsItemSelected(item);
    }

    public void startRecording(View view) {
        // The static helper may still be left from an earlier recording or activity, so it is
        // stopped before being replaced.
        if (recordHelper != null) {
            recordHelper.stop();
        }
        recordHelper = new RecordHelper(this, memoryVerseId);
        // If start fails, the method returns and the buttons and card stay as they were.
        if (recordHelper.start()) {
            cancelButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            UiUtil.showMessage("Recording started...", this);
        } else {
            return;
        }
        // Flips the card only when recording started and the verse is showing. If it is already
        // hidden, no animation runs.
        if (referenceViewTop.getVisibility() == View.VISIBLE) {
            cardScrollView.startAnimation(recordFlip);
        }
    }

    public void cancelRecording(View view) {
        // The cancel button is only made visible after a successful start, which also assigns
        // recordHelper.
        recordHelper.cancel();
        UiUtil.showMessage("Recording cancelled.", this);
        cancelButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        // Play comes back only if a saved recording file still exists.
        setupPlayButtonVisibility();
        recordButton.setVisibility(View.VISIBLE);
    }

    public void playRecording(View view) {
        // The playback work runs in playFlip's onAnimationEnd, not here.
        cardScrollView.startAnimation(playFlip);
    }

    public void saveRecording(View view) {
        try {
            // An IllegalStateException from stop is reported as having no audio to save; any other
            // exception shows its own message.
            recordHelper.stop();
            // For id 7, "_7.3gp" is renamed to "7.3gp", so the new take takes the saved
            // recording's name.
            String tempPath = StringUtils.join(getRecordingsPath(), "/_", memoryVerseId, ".3gp");
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                String newPath = StringUtils.join(getRecordingsPath(), "/", memoryVerseId, ".3gp");
                File newFile = new File(newPath);
                tempFile.renameTo(newFile);
            }
        } catch (IllegalStateException e) {
            UiUtil.showMessage("No audio to save...", this);
        } catch (Exception e) {
            UiUtil.showMessage(e.getMessage(), this);
        }
        // The buttons are reset in every case, and play is made visible whether or not a file was
        // saved.
        cancelButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.VISIBLE);
    }

    private String getRecordingsPath() {
        return getRecordingsFolder().getAbsolutePath();
    }

    @Override
    public void onBackPressed() {
        // Clearing challenge means the next visit draws a new one. Any recording in progress is
        // cancelled and the player released before leaving.
        challenge = null;
        if (recordHelper != null) {
            recordHelper.cancel();
        }
        cleanMediaPlayer();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the player again in case the activity ends without the back button.
        cleanMediaPlayer();
        super.onDestroy();
    }
}
