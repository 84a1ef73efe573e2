/*
 * Builds the shared options menu and the "jump to" dialog for the app's screens, and routes menu
 * picks to other activities. jump() inflates the dialog, looks up its views and wires a book
 * spinner and two seek bars whose listeners keep chapter and verse ranges consistent with the
 * chosen book, reading limits from the SQLite database through getDb(). The views are found only
 * inside jump(), so the seek bar callbacks and getSelectedSpinnerBook() assume jump() has already
 * run. Subclasses override the protected hooks to supply the current chapter and to handle a jump
 * within the chapter already shown.
 */
package com.dralatia.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatia.AboutActivity;
import com.dralatia.BookmarkActivity;
import com.dralatia.ChapterActivity;
import com.dralatia.DevotionActivity;
import com.dralatia.MemoryVersesActivity;
import com.dralatia.R;
import com.dralatia.SettingsActivity;
import com.dralatia.VideoActivity;
import com.dralatia.util.Constants;
import com.dralatia.util.DatabaseHelper;
import com.dralatia.util.Settings;
import com.dralatia.util.StringUtils;

/**
 * Registered as the listener for both dialog seek bars; the bar's view id tells which one moved.
 */
public class ActivityOptions implements SeekBar.OnSeekBarChangeListener {

  protected Activity activity;
  protected DatabaseHelper dbHelper;
  protected SQLiteDatabase db;
  protected View alertView;

  protected TextView gotoStatusBook;
  protected TextView gotoStatusChapter;
  protected TextView gotoStatusVerse;
  protected TextView maxVerseView;
  protected TextView chapterLabelView;
  protected TextView verseLabelView;
  protected Spinner bookNamesSpinner;
  protected SeekBar chapterSeekbar;
  protected SeekBar verseSeekbar;

  /**
   * Read from settings on each jump(); it picks which spinner is shown and how a spinner row maps
   * back to a Book.
   */
  protected boolean isAlphabetical;

  public ActivityOptions(Activity activity, DatabaseHelper dbHelper) {
    this.activity = activity;
    this.dbHelper = dbHelper;
  }

  /**
   * Opens the database lazily and opens it again if it was closed, so callers can use the result
   * directly.
   */
  public SQLiteDatabase getDb() {
    if (db == null) {
      db = this.dbHelper.getWritableDatabase();
    } else if (!db.isOpen()) {
      db = this.dbHelper.getWritableDatabase();
    }
    return db;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    int id = seekBar.getId();
    // Progress 0 is ignored, so the labels never show chapter or verse 0.
    if (progress == 0) return;

    if (id == R.id.book_seek_chapter) {
      chapterLabelView.setText(StringUtils.join("Chapter ", progress));
      gotoStatusChapter = alertView.findViewById(R.id.browse_chapter_status);
      gotoStatusChapter.setText(String.valueOf(progress));
    } else if (id == R.id.book_seek_verse) {
      verseLabelView.setText(StringUtils.join("Verse ", progress));
      gotoStatusVerse = alertView.findViewById(R.id.browse_verse_status);
      gotoStatusVerse.setText(String.valueOf(progress));
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) { }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    int id = seekBar.getId();
    if (id == R.id.book_seek_chapter) {
      // The verse count depends on both the selected book and the chapter just chosen.
      int maxValPerChapter = new Chapter(chapterSeekbar.getProgress()).getMaxVerse(getSelectedSpinnerBook().getId(), getDb());
      verseSeekbar.setMax(maxValPerChapter);
      // The verse resets to 1 because the old verse may be past the new chapter's end.
      verseSeekbar.setProgress(1);

      maxVerseView = alertView.findViewById(R.id.browse_max_verse);
      maxVerseView.setText(String.valueOf(maxValPerChapter));
    }
  }

  public void jump(View view) {
    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
    // Must be set before the spinner is chosen and before any Book lookup, since both branch on
    // it.
    isAlphabetical = Settings.isAlphabetical(getDb(), dbHelper);

    LayoutInflater factory = LayoutInflater.from(activity);
    alertView = factory.inflate(R.layout.jump_to, null);

    alert.setView(alertView);

    alert.setPositiveButton("Browse", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        // A chapter bar left at 0 is treated as chapter 1.
        int chapter = getSafeReferenceNumber(chapterSeekbar.getProgress());
        Book selectedBook = getSelectedSpinnerBook();
        // Same chapter: the subclass only moves to the verse instead of reopening the screen.
        if (isSameAsCurrentChapter(selectedBook.getId(), chapter)) {
          setSelectedVerse();
        } else {
          int verse = getSafeReferenceNumber(verseSeekbar.getProgress());

          Intent intent = new Intent(activity, ChapterActivity.class);
          intent.putExtra(Constants.EXTRA_BOOK_NAME, selectedBook.getName());
          intent.putExtra(Constants.EXTRA_CHAPTER, chapter);
          intent.putExtra(Constants.EXTRA_VERSE_NO, verse);
          intent.putExtra(Constants.EXTRA_BOOK_ID, selectedBook.getId());
          // The current activity is finished before the new chapter screen starts, so it is not
          // left on the back stack.
          activity.finish();
          activity.startActivity(intent);
        }
      }
    });

    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        // Canceled.
      }
    });

    // The dialog is shown first; the views below are then looked up in alertView, the layout given
    // to the dialog.
    alert.show();
    chapterSeekbar = alertView.findViewById(R.id.book_seek_chapter);
    chapterSeekbar.setOnSeekBarChangeListener(this);

    verseSeekbar = alertView.findViewById(R.id.book_seek_verse);
    verseSeekbar.setOnSeekBarChangeListener(this);

    chapterLabelView = alertView.findViewById(R.id.book_chapter_label);
    verseLabelView = alertView.findViewById(R.id.book_verse_label);

    // Two spinners share the layout; only the one matching the sort setting is made visible.
    int spinnerId = this.isAlphabetical ? R.id.browse_book_name_alphabetical : R.id.browse_book_name;
    bookNamesSpinner = alertView.findViewById(spinnerId);
    bookNamesSpinner.setVisibility(View.VISIBLE);

    // Lets the subclass put the spinner on the current book before the selection listener is
    // attached.
    setSelectedSpinnerBook();

    bookNamesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        gotoStatusBook = alertView.findViewById(R.id.browse_book_status);
        Book bookSelected = getSelectedSpinnerBook();
        gotoStatusBook.setText(bookSelected.getName());

        // Chapter Max
        int bookId = bookSelected.getId();
        int maxChapter = Book.getById(bookId, getDb()).getChaptersCount();
        updateMaxChapter(maxChapter);
        int selectedChapter = getSafeChapterProgress(maxChapter);
        chapterSeekbar.setProgress(selectedChapter);
        setSelectedChapter(selectedChapter);

        // Verse Max
        int maxVerse = new Chapter(selectedChapter).getMaxVerse(bookId, getDb());
        verseSeekbar.setMax(maxVerse);
        verseSeekbar.setProgress(1);

        // Max Verse Text
        maxVerseView = alertView.findViewById(R.id.browse_max_verse);
        maxVerseView.setText(String.valueOf(maxVerse));
      }

      private void updateMaxChapter(int chaptersCount) {
        TextView view = alertView.findViewById(R.id.browse_max_chapter);
        view.setText(String.valueOf(chaptersCount));
        chapterSeekbar.setMax(chaptersCount);
      }

      // Keeps the remembered chapter when the new book has that many chapters, otherwise falls
      // back to 1 and stores it. Example: chapter 50 selected, switch to a book of 5 chapters, so
      // 5 < 50 and the chapter becomes 1.
      private int getSafeChapterProgress (int chaptersCount) {
        int chapter = getSelectedChapter();
        if (chaptersCount < chapter) {
          chapter = 1;
          setSelectedChapter(chapter);
        }
        return chapter;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) { }
    });
  }

  /**
   * Will be overriden
   */
  protected boolean isSameAsCurrentChapter(int bookId, int chapter) { return false; }

  /**
   * Will be overriden
   */
  protected void setSelectedVerse() { }

  /**
   * Will be overriden
   */
  protected void setSelectedChapter(int selectedChapter) { }

  /**
   * Default starting chapter when a subclass does not supply one.
   */
  protected int getSelectedChapter() { return 1; }

  /**
   * Will be overriden
   */
  protected void setSelectedSpinnerBook() { }

  /**
   * In alphabetical mode the row text is looked up as a book tag; otherwise the row position is
   * passed as the book id.
   */
  private Book getSelectedSpinnerBook() {
     int position = bookNamesSpinner.getSelectedItemPosition();
    return isAlphabetical ?
            Book.getByTag(bookNamesSpinner.getItemAtPosition(position).toString(), getDb()) :
            Book.getById(position, getDb());
  }

  /**
   * Clamps to a minimum of 1: 0 becomes 1, 7 stays 7.
   */
  private int getSafeReferenceNumber(int referenceNumber) {
    return referenceNumber < 1 ? 1 : referenceNumber;
  }

  /**
   * Each item id is matched in onOptionsItemSelected, so an item added here needs a case there.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(0, Constants.MENU_ID_JUMP_TO, 0, Constants.MENU_JUMP_TO_LABEL);
    menu.add(0, Constants.MENU_ID_BOOKMARKS, 0, Constants.MENU_BOOKMARKS_LABEL);
    menu.add(0, Constants.MENU_ID_DEVOTION, 0, Constants.MENU_DEVOTION_LABEL);
    menu.add(0, Constants.MENU_ID_MEMORY_VERSES, 0, Constants.MENU_MEMORY_VERSES_LABEL);
    menu.add(0, Constants.MENU_ID_VIDEO, 0, Constants.MENU_VIDEO_LABEL);
    menu.add(0, Constants.MENU_ID_SETTINGS, 0, Constants.MENU_SETTINGS_LABEL);
    menu.add(0, Constants.MENU_ID_ABOUT, 0, Constants.MENU_ABOUT_LABEL);
    return true;
  }

  /**
   * Unmatched ids also return true, so every selection counts as handled here.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case Constants.MENU_ID_JUMP_TO:
        jump(null);
        return true;
      case Constants.MENU_ID_SETTINGS:
        activity.startActivity(new Intent(activity, SettingsActivity.class));
        return true;
      case Constants.MENU_ID_BOOKMARKS:
        activity.startActivity(new Intent(activity, BookmarkActivity.class));
        return true;
      case Constants.MENU_ID_DEVOTION:
        activity.startActivity(new Intent(activity, DevotionActivity.class));
        return true;
      case Constants.MENU_ID_MEMORY_VERSES:
        activity.startActivity(new Intent(activity, MemoryVersesActivity.class));
        return true;
      case Constants.MENU_ID_VIDEO:
        // Video opens a chooser first; the chosen id is added to this intent before it starts.
        showEnglishVideoOptions(new Intent(activity, VideoActivity.class));
        return true;
      case Constants.MENU_ID_ABOUT:
        activity.startActivity(new Intent(activity, AboutActivity.class));
        return true;
    }
    return true;
  }

  /**
   * Row 0 and row 1 each put a different video id extra on the shared intent and then start it;
   * any other index does nothing.
   */
  private void showEnglishVideoOptions(final Intent intent) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle("Choose Video");
    builder.setItems(new String[]{"English", "English (with subtitle)"}, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case 0:
            intent.putExtra(Constants.Youtube.VIDEO_ID, Constants.Youtube.GOOD_PERSON_VIDEO_ID_ENGLISH);
            activity.startActivity(intent);
            break;
          case 1:
            intent.putExtra(Constants.Youtube.VIDEO_ID, Constants.Youtube.GOOD_PERSON_VIDEO_ID_ENGLISH_SUBTITLED);
            activity.startActivity(intent);
            break;
        }
      }
    });
    builder.show();
  }

  @SuppressWarnings("unused")
  private void showBothLanguageVideoOptions(final Intent intent) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle("Choose Video");
    builder.setItems(new String[]{"English", "English (with subtitle)"}, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case 0:
            intent.putExtra(Constants.Youtube.VIDEO_ID, Constants.Youtube.GOOD_PERSON_VIDEO_ID_ENGLISH);
            activity.startActivity(intent);
            break;
          case 1:
            intent.putExtra(Constants.Youtube.VIDEO_ID, Constants.Youtube.GOOD_PERSON_VIDEO_ID_ENGLISH_SUBTITLED);
            activity.startActivity(intent);
            break;
        }
      }
    });
    builder.show();
  }
}
