/*
 * Home screen of a Bible reader: the spinner picks either reference search or text search, and
 * that choice (currentSearchType) selects the entries used from two strategy maps. One map holds
 * the search run by doSearch, the other the action run when a list row is tapped. Reference mode
 * lists books from SQLite through a cursor adapter and offers tag autocomplete in the search box.
 * Text mode runs TextSearchProgressTask, which finds matching verse ids off the main thread and
 * then fills the list with a TextSearchAdapter. The database is opened lazily through getDb and
 * closed in onDestroy.
 */
package com.dralatia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dralatia.model.ActivityOptions;
import com.dralatia.model.Book;
import com.dralatia.model.Chapter;
import com.dralatia.model.SearchType;
import com.dralatia.model.Verse;
import com.dralatia.util.Constants;
import com.dralatia.util.DatabaseHelper;
import com.dralatia.util.DbUtil;
import com.dralatia.util.NotFoundException;
import com.dralatia.util.Settings;
import com.dralatia.util.StringUtils;
import com.dralatia.util.TextSearchAdapter;
import com.dralatia.util.UiUtil;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class HomeActivity extends AppCompatActivity implements FooterAdListActivity, DarkModeEnabled {

  /**
   * Read once in onCreate; it picks the dark or light layouts here and in listBooks.
   */
  public static boolean isDarkMode;
  private Cursor cursor;
  private SQLiteDatabase db;
  /**
   * Book list adapter built by listBooks; BookClickActionStrategy reads rows from it when the list
   * is not alphabetical.
   */
  private static ListAdapter adapter;
  private ListView listView;
  /**
   * Static so that the static TextSearchProgressTask can reach the box's window token to hide the
   * keyboard.
   */
  private static AutoCompleteTextView searchBox;
  private ActivityOptions options;
  /**
   * Replaced by each finished text search and read by VerseClickActionStrategy and onResume; it is
   * null until the first text search completes.
   */
  private static TextSearchAdapter textSearchAdapter;
  private static Spinner searchTypeSpinner;
  /**
   * Key into both strategy maps; the constructor only puts entries for TEXT and REFERENCE.
   */
  private SearchType currentSearchType = SearchType.REFERENCE;
  private TextSearchProgressTask textSearchProgressTask;
  private Button goButton;
  /**
   * These maps are static but rebuilt by every constructor call, so their strategies are inner
   * objects bound to the most recently constructed HomeActivity.
   */
  private static Map<SearchType, SearchStrategy> searchStrategyMap;
  private static Map<SearchType, ItemClickActionStrategy> itemClickActionStrategyMap;
  /**
   * When set, onResume detaches any running search task from this activity; setDarkModeNotChanged
   * clears it.
   */
  public static boolean darkModeChanged;
  private AdView adView;

  public HomeActivity() {
    searchStrategyMap = new HashMap<>();
    searchStrategyMap.put(SearchType.TEXT, new TextSearchStrategy());
    searchStrategyMap.put(SearchType.REFERENCE, new ReferenceSearchStrategy());
    itemClickActionStrategyMap = new HashMap<>();
    itemClickActionStrategyMap.put(SearchType.REFERENCE, new BookClickActionStrategy());
    itemClickActionStrategyMap.put(SearchType.TEXT, new VerseClickActionStrategy());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UiUtil.fullscreen(this);
    getDb();
    isDarkMode = Settings.isDarkMode(getDb(), getDbHelper());
    if (isDarkMode) {
      setContentView(R.layout.home_dark);
    } else {
      setContentView(R.layout.home);
    }

    // goButton must be assigned before setupSearchBox, because the editor listener clicks it.
    searchBox = findViewById(R.id.home_searchBox);
    goButton = findViewById(R.id.go_button1);
    setupSearchBox();
    searchTypeSpinner = findViewById(R.id.home_search_type);
    listView = findViewById(R.id.books_list);
    // Row taps go to the click strategy for the current mode: a book row in reference mode, a
    // verse id in text mode.
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        itemClickActionStrategyMap.get(currentSearchType).doAction(position);
      }
    });
    adView = UiUtil.setupFooterAd(this);
    options = new ActivityOptions(this, getDbHelper());
    validateDatabase();
    // Spinner setup comes last because the listener fills the list through listView and the
    // database. Android also calls onItemSelected for the initial selection, which loads the book
    // list at start.
    setupSearchSpinner();
  }

  protected void setupSearchBox() {
    // Autocomplete suggestions start after two typed characters.
    searchBox.setThreshold(2);
    searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search key acts like pressing the go button; returning true consumes the
        // action, and any other action is left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          goButton.performClick();
          return true;
        }
        return false;
      }
    });
  }

  protected void setupSearchSpinner() {
    searchTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Blanks the selected item's label so only the background icon set below shows.
        if (view != null) {
          ((TextView) view).setText("");
        }
        String hint = null;
        // Only positions 0 and 1 are handled; any other position leaves the type unchanged and the
        // hint null.
        switch (position) {
        case 0: // Reference
          searchTypeSpinner.setBackgroundResource(R.drawable.book_icon);
          currentSearchType = SearchType.REFERENCE;
          listBooks();
          getListView().setBackgroundColor(Color.TRANSPARENT);
          hint = "Search e.g. John 3:17";
          break;
        case 1: // Text
          searchTypeSpinner.setBackgroundResource(R.drawable.quote_icon);
          currentSearchType = SearchType.TEXT;
          getListView().setAdapter(null);
          hint = "Search word or phrase";
          break;
        }
        if (position == 0) {
          // The adapter starts with a null cursor; the filter provider below supplies a fresh tag
          // cursor for each typed prefix.
          SimpleCursorAdapter adapter = new SimpleCursorAdapter(
              HomeActivity.this,
              android.R.layout.simple_dropdown_item_1line,
              null,
              new String[] {"tag"},
              new int[] {android.R.id.text1});

          adapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
              // A null constraint becomes an empty string before it reaches Book.getTags.
              String queryString = (constraint == null ? "" : constraint).toString();
              return Book.getTags(queryString, getDb());
            }
          });

          adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            public CharSequence convertToString(Cursor cursor) {
              final int columnIndex = cursor.getColumnIndexOrThrow("tag");
              final String tag = cursor.getString(columnIndex);
              // A picked suggestion is inserted as the tag followed by a space, so the user can
              // type the chapter straight after, e.g. "John " then "3:16".
              return StringUtils.join(tag, " ");
            }
          });

          HomeActivity.searchBox.setAdapter(adapter);
        } else {
          HomeActivity.searchBox.setAdapter(null);
        }
        HomeActivity.searchBox.setHint(hint);
        // Switching modes always empties the search box.
        clear(null);
      }

      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  /**
   * Returns at once when DbUtil reports the contents complete. Otherwise it shows a warning whose
   * OK button only closes the dialog.
   */
  public void validateDatabase() {
    if (DbUtil.isDatabaseComplete(getDb())) {
      return;
    }
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setTitle("Cebuano Bible");
    dialog.setMessage("Ooops! Bible contents installation did not finish properly. Please free up some phone memory and reinstall Cebuano Bible. This is to avoid unexpected results/errors while browsing the Bible.");

    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    dialog.show();
  }

  public SQLiteDatabase getDb() {
    // Opens the database on first use, or again after it was closed. If opening throws, the stack
    // trace is printed and the previous value is returned, which may be null or a closed database.
    if (db == null || !db.isOpen()) {
      try {
        db = getDbHelper().getWritableDatabase();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return db;
  }

  public DatabaseHelper getDbHelper() {
    return DatabaseHelper.getInstance(this);
  }

  /**
   * The View argument is ignored, which lets onResume rerun the search by passing null.
   */
  public void doSearch(View v) {
    searchStrategyMap.get(currentSearchType).search(getSearchText());
  }

  public void clear(View v) {
    searchBox.setText("");
  }

  /**
   * Back works in steps: a non-empty box is cleared first; then text mode returns to reference
   * mode through the spinner listener; only in reference mode with an empty box is the helper
   * singleton cleared and the screen left.
   */
  @Override
  public void onBackPressed() {
    if (searchBox.getText().toString().trim().length() > 0) {
      clear(null);
    } else {
      if (currentSearchType != SearchType.REFERENCE) {
        searchTypeSpinner.setSelection(0);
      } else {
        DatabaseHelper.clearInstance();
        super.onBackPressed();
      }
    }
  }

  /**
   * Applies the white-background setting to the results list, as TextSearchStrategy does before a
   * search.
   */
  private void setBackground() {
    ListView lv = getListView();
    if (Settings.isWhiteBackgroundEnabled(getDb(), getDbHelper())) {
      lv.setBackgroundColor(Color.WHITE);
      lv.getBackground().setAlpha(Constants.BG_ALPHA); // 80% equivalent
    } else {
      lv.setBackgroundColor(Color.TRANSPARENT);
    }
  }

  @Override
  protected void onResume() {
    // The Settings flags are only acted on in text mode. Each one is reset after handling so that
    // its change is applied once.
    if (currentSearchType == SearchType.TEXT) {
      if (Settings.fontChangedForSearch) {
        if (textSearchAdapter != null) {
          textSearchAdapter.notifyDataSetChanged();
        }
        Settings.fontChangedForSearch = false;
      }
      if (Settings.bibleVersionChangedForSearch) {
        // A changed Bible version reruns the search with whatever text is still in the box.
        doSearch(null);
        Settings.bibleVersionChangedForSearch = false;
      }
      if (Settings.whiteBackgroundChangedForSearch) {
        setBackground();
        Settings.whiteBackgroundChangedForSearch = false;
      }
    }
    // Dismissing the dialog and nulling the task's context makes a still-running search skip its
    // background query and its result display.
    if (isDarkModeChanged() && textSearchProgressTask != null) {
      textSearchProgressTask.progressDialog.dismiss();
      textSearchProgressTask.context = null;
    }
    UiUtil.applyDarkModeChanges(this);
    if (adView != null) {
      adView.resume();
    }
    super.onResume();
  }

  public void setDarkModeNotChanged() {
    darkModeChanged = false;
  }

  public boolean isDarkModeChanged() {
    return darkModeChanged;
  }

  private abstract class SearchStrategy {
    public abstract void search(String text);
  }

  private class TextSearchStrategy extends SearchStrategy {

    /**
     * Percent signs are removed first, and anything shorter than three characters after that is
     * ignored; e.g. "a%b" becomes "ab", length 2, and nothing happens.
     */
    public void search(String text) {
      text = text.replace("%", "");
      if (text.length() < 3) {
        return;
      }

      // The adapter's static search text and font size are set before the task runs, so the
      // adapter created in onPostExecute uses them.
      TextSearchAdapter.setSearchText(text);
      TextSearchAdapter.setFontSize(Settings.getFontSize(Settings.FontSize.DEFAULT_VALUE, getDb(), getDbHelper()));
      boolean whiteBackground = Settings.isWhiteBackgroundEnabled(getDb(), getDbHelper());
      ListView lv = getListView();
      if (whiteBackground) {
        lv.setBackgroundColor(Color.WHITE);
        lv.getBackground().setAlpha(Constants.BG_ALPHA); // 80% equivalent
      } else {
        lv.setBackgroundColor(Color.TRANSPARENT);
      }
      textSearchProgressTask = new TextSearchProgressTask(text, HomeActivity.this);
      textSearchProgressTask.execute();
    }
  }

  private class ReferenceSearchStrategy extends SearchStrategy {

    private void showText(String text) {
      UiUtil.showMessage(text, HomeActivity.this);
    }

    /**
     * Replaces every occurrence in place. The search resumes after the inserted text, so a
     * replacement that contains the search text cannot be matched again.
     */
    private void replaceAll(StringBuilder src, String find, String replace) {
      int index = src.indexOf(find);
      while (index != -1) {
        src.replace(index, index + find.length(), replace);
        index += replace.length();
        index = src.indexOf(find, index);
      }
    }

    public void search(String text) {
      StringBuilder ref = new StringBuilder(text);

      // Known names of this book, matched case-sensitively, are turned into the tag "Sol" before
      // parsing.
      for (String songName : new String[] {
          "Song of Solomon",
          "Song of Songs",
          "Canticle of Canticles",
          "Awit ng mga Awit",
          "Awit Ni Salomon" }) {
        replaceAll(ref, songName, "Sol");
      }

      // Only the part before the first "-" and then before the first ";" is used, so "John
      // 3:16-18; 4:1" becomes "John 3:16" and ranges or lists open their first reference. The -1
      // limit keeps the empty part of text made only of hyphens or semicolons.
      ref = new StringBuilder(ref.toString().split("-", -1)[0].split(";", -1)[0]);
      // Input shorter than two characters after trimming at "-" and ";" is ignored.
      if (ref.length() < 2) {
        return;
      }

      String bookName = null;
      Book book = null;
      int chapter = 0;
      int verse = 0;

      // "John 3:16" splits into "John 3" and "16". Three or more parts skip book parsing, so book
      // stays null and "Book not found!" is shown.
      String[] verseRef = ref.toString().split(":");
      int verseRefLength = verseRef.length;

      if (verseRefLength == 1 || verseRefLength == 2) {
        bookName = verseRef[0].trim();
        String[] bookTokens = bookName.split(" ");
        int bookTokensLength = bookTokens.length;

        // The first token is tried as a tag. If that fails and there are more tokens, the first
        // two joined by a space are tried, e.g. "1 John 3" tries "1" and then "1 John".
        try {
          book = Book.getByTag(bookTokens[0].trim(), getDb());
        } catch (NotFoundException e) {
          if (bookTokensLength > 1) {
            try {
              book = Book.getByTag(StringUtils.join(bookTokens[0].trim(), " ", bookTokens[1].trim()), getDb());
            } catch (NotFoundException e1) {
              showText("Not found!");
              Log.e("Search", "Invalid book!");
              return;
            }
          }
        }
        // The chapter is the second token for two tokens and the third for three. A token that
        // does not parse is only an error when no book was found. E.g. "1 John" finds the book
        // through its first two tokens, fails to parse "John", and keeps chapter 0.
        if (bookTokensLength == 2) {
          try {
            chapter = Integer.parseInt(bookTokens[1]);
          } catch (NumberFormatException e) {
            if (book == null) {
              showText("Not found!");
              Log.e("Search", "Invalid chapter!");
              return;
            }
          }
        } else if (bookTokensLength == 3) {
          try {
            chapter = Integer.parseInt(bookTokens[2]);
          } catch (NumberFormatException e) {
            if (book == null) {
              showText("Not found!");
              Log.e("Search", "Invalid chapter!");
              return;
            }
          }
        } else if (bookTokensLength == 1) {
          // book name only, no chapter given
        } else if (book == null) {
          showText("Not found!");
          Log.e("Search", "Invalid chapter!");
          return;
        }
      }
      // Trailing empty parts are dropped by split, so "John 3:" has one part and no verse; "John
      // 3:x" fails here.
      if (verseRefLength == 2) {
        try {
          verse = Integer.parseInt(verseRef[1]);
        } catch (NumberFormatException e) {
          showText("Verse not found!");
          Log.e("Search", "Invalid verse!");
          return;
        }
      }

      if (book == null) {
        showText("Book not found!");
        return;
      }

      // With no chapter, chapter 0, the book's own screen opens instead of a chapter.
      if (chapter == 0) {
        Intent intent = new Intent(HomeActivity.this, BookActivity.class);
        intent.putExtra("_id", book.getId());
        startActivity(intent);
        return;
      } else if (chapter > book.getChaptersCount()) {
        showText(StringUtils.join("Invalid chapter for ", book.getName()));
        return;
      }

      // A missing verse means verse 1. A given verse is checked against the chapter's highest
      // verse number in the database.
      if (verse == 0) {
        verse = 1;
      } else if (verse > (new Chapter(chapter).getMaxVerse(book.getId(), getDb()))) {
        showText(StringUtils.join("Invalid verse number for ", book.getName(), " ", chapter));
        return;
      }

      Intent intent = new Intent(HomeActivity.this, ChapterActivity.class);
      intent.putExtra(Constants.EXTRA_BOOK_NAME, book.getName());
      intent.putExtra(Constants.EXTRA_CHAPTER, chapter);
      intent.putExtra(Constants.EXTRA_BOOK_ID, book.getId());
      intent.putExtra(Constants.EXTRA_VERSE_NO, verse);
      startActivity(intent);
    }
  }

  /**
   * Static nested class, so the activity is held only through the context field, which onResume
   * can null to detach a running search.
   */
  public static class TextSearchProgressTask extends AsyncTask<String, Void, Boolean> {
    protected String queryString;
    /**
     * Stays 0 if doInBackground returns early.
     */
    protected int resultsCount;
    private ProgressDialog progressDialog;
    private HomeActivity context;
    private List<Integer> verseIds;

    public TextSearchProgressTask(String queryString, HomeActivity context) {
      this.progressDialog = new ProgressDialog(context);
      this.context = context;
      this.queryString = queryString;
    }

    @Override
    protected void onPreExecute() {
      if (context != null && progressDialog != null) {
        progressDialog.setMessage("Searching...");
        progressDialog.show();
      }
    }

    @Override
    protected Boolean doInBackground(final String... args) {
      // Both null checks return false when onResume has detached the task; the second covers a
      // detach during loadBibleVersion.
      if (context == null) {
        return false;
      }
      Settings.BibleVersion version = Settings.loadBibleVersion(context.getDb(), context.getDbHelper());
      if (context == null) {
        return false;
      }
      verseIds = Verse.searchText(queryString, context.getDb(), version);
      resultsCount = verseIds.size();
      return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
      // The success flag is not read; the context and dialog checks decide whether the results are
      // shown.
      if (context != null && progressDialog != null) {
        String msg;
        // Chooses singular wording only for exactly one result, so 0 gives "0 results found.".
        if (resultsCount == 1) {
          msg = StringUtils.join(String.valueOf(resultsCount), " result found.");
        } else {
          msg = StringUtils.join(String.valueOf(resultsCount), " results found.");
        }
        UiUtil.showMessage(msg, context);
        Settings.BibleVersion version = Settings.loadBibleVersion(context.getDb(), context.getDbHelper());
        textSearchAdapter = new TextSearchAdapter(context, verseIds, context.getDb(), version);
        context.listView.setAdapter(textSearchAdapter);
        try {
          if (progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
        } catch (IllegalArgumentException e) {
          return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(HomeActivity.searchBox.getWindowToken(), 0);
      }
    }
  }

  private abstract class ItemClickActionStrategy {
    public abstract void doAction(int position);
  }

  private class VerseClickActionStrategy extends ItemClickActionStrategy {
    public void doAction(int position) {
      // Items of the text adapter are verse ids; the verse is loaded to get its book, chapter and
      // number for the chapter screen.
      int verseId = textSearchAdapter.getItem(position);
      Verse verse = Verse.get(verseId, getDb());
      Intent intent = new Intent(HomeActivity.this, ChapterActivity.class);
      intent.putExtra(Constants.EXTRA_BOOK_NAME, verse.getBook().getName());
      intent.putExtra(Constants.EXTRA_CHAPTER, verse.getChapter().getNumber());
      intent.putExtra(Constants.EXTRA_VERSE_NO, verse.getNumber());
      intent.putExtra(Constants.EXTRA_BOOK_ID, verse.getBook().getId());
      startActivity(intent);
    }
  }

  private class BookClickActionStrategy extends ItemClickActionStrategy {

    public void doAction(int position) {
      Intent intent = new Intent(HomeActivity.this, BookActivity.class);
      Book book;

      // In alphabetical mode the row position indexes the book_names_alphabetical resource, so
      // that array's order must match the list's ordering by name.
      if (Settings.isAlphabetical(getDb(), getDbHelper())) {
        String tag = getResources().getStringArray(R.array.book_names_alphabetical)[position];
        book = Book.getByTag(tag, getDb());
        intent.putExtra("_id", book.getId());
      } else {
        // The tapped row's cursor is stored in the cursor field, so a later clearCursor closes the
        // cursor that the adapter returned.
        cursor = (Cursor) adapter.getItem(position);
        intent.putExtra("_id", cursor.getInt(cursor.getColumnIndex("_id")));
      }
      startActivity(intent);
    }

  }

  private String getSearchText() {
    return searchBox.getText().toString().trim();
  }

  /**
   * Closing and nulling makes repeated calls harmless.
   */
  private void clearCursor() {
    if (cursor != null) {
      cursor.close();
      cursor = null;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return options.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return options.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    if (adView != null) {
      adView.pause();
    }
    super.onPause();
  }

  /**
   * Clears the options reference, closes the cursor and then the database opened through getDb,
   * and destroys the ad view before calling super.
   */
  @Override
  protected void onDestroy() {
    options = null;
    clearCursor();
    DbUtil.closeDb(db);
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

  /**
   * Closes the previous cursor first. It then queries one row per book, joining b and t on
   * book_fk, with the tags concatenated into book_tags, each tag prefixed by a space. Rows are
   * ordered by name or by id depending on the alphabetical setting.
   */
  public void listBooks() {
    clearCursor();
    String selectSql;
    if (Settings.isAlphabetical(getDb(), getDbHelper())) {
      selectSql = "SELECT DISTINCT(book._id), book.name, GROUP_CONCAT(' ' || tags.tag) as book_tags, tag FROM b book, t tags WHERE book._id = tags.book_fk GROUP BY tags.book_fk ORDER BY book.name ASC ";
    } else {
      selectSql = "SELECT DISTINCT(book._id), book.name, GROUP_CONCAT(' ' || tags.tag) as book_tags, tag FROM b book, t tags WHERE book._id = tags.book_fk GROUP BY tags.book_fk ORDER BY book._id ASC ";
    }

    try {
      cursor = getDb().rawQuery(selectSql, new String[0]);
    } catch (SQLiteException e) {
      try {
        // On a query error the books are reset through the helper and the query is tried once
        // more. If the reset throws, cursor stays null and the list is given a null cursor.
        getDbHelper().resetBooks(getDb());
        cursor = getDb().rawQuery(selectSql, new String[0]);
      } catch (ParserConfigurationException e1) {
        e1.printStackTrace();
      } catch (SAXException e1) {
        e1.printStackTrace();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
      e.printStackTrace();
    }

    // Maps the name and book_tags columns onto the two text views of the list item layout.
    String[] from = new String[] { "name", "book_tags" };
    int[] to = new int[] { R.id.book_list_item_name, R.id.book_list_item_tags };
    if (isDarkMode) {
      adapter = new SimpleCursorAdapter(this, R.layout.book_list_item_dark, cursor, from, to);
    } else {
      adapter = new SimpleCursorAdapter(this, R.layout.book_list_item, cursor, from, to);
    }
    listView.setAdapter(adapter);
  }

  @Override
  public ListView getListView() {
    return listView;
  }

}
