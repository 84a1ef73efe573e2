/*
 * Pages through the books with a ViewPager that holds one BookPage fragment per book, in canonical
 * or alphabetical order as stored in Settings. onCreate turns the "_id" extra into a starting page
 * and title. The page listener then keeps the action bar title and the selected book in
 * BookActivityOptions in step with the visible page. Menu and jump actions are handed to that
 * options object, and all database reads go through getDb.
 */
package com.dralatia;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dralatia.model.Book;
import com.dralatia.model.BookActivityOptions;
import com.dralatia.model.BookPage;
import com.dralatia.util.DatabaseHelper;
import com.dralatia.util.Settings;
import com.dralatia.util.UiUtil;

public class BookActivity extends AppCompatActivity implements DarkModeEnabled {

  private BookActivityOptions      options;
  private ActionBar                actionBar;
  private SQLiteDatabase           db;
  public static boolean darkModeChanged;

  String[] alphabeticalBookNames;
  String[] bookNames;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UiUtil.fullscreen(this);
    if(HomeActivity.isDarkMode){
      setContentView(R.layout.book_pager_dark);
    }else {
      setContentView(R.layout.book_pager);
    }
    alphabeticalBookNames = getResources().getStringArray(R.array.book_names_alphabetical);
    bookNames = getResources().getStringArray(R.array.book_names);
    actionBar = getSupportActionBar();
    Intent i = getIntent();
    int bookId = i.getIntExtra("_id", 0);
    ViewPager pager = findViewById(R.id.book_pager);
    FragmentStatePagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
    pager.setAdapter(pagerAdapter);
    if(Settings.isAlphabetical(getDb(), getDbHelper())) {
      String bookName = Book.getById(bookId, getDb()).getName();
      // Linear search for the book's name; in alphabetical mode the resulting index is both the
      // pager position and the index of the title.
      int index = 0;
      for(String name : alphabeticalBookNames) {
        if(bookName.equals(name)) {
          break;
        }
        index++;
      }
      pager.setCurrentItem(index);
      actionBar.setTitle(alphabeticalBookNames[index]);
    } else {
      // In canonical order the book id is used directly as the pager position and as the index
      // into bookNames, so id 3 opens page 3.
      pager.setCurrentItem(bookId);
      actionBar.setTitle(bookNames[bookId]);
    }
    // Set after the first page is chosen, so the starting title comes from the code above and the
    // starting book reaches the options object through its constructor.
    pager.setOnPageChangeListener(new BookPageChangeListener());
    options = new BookActivityOptions(bookId, this, getDbHelper());
  }

  /**
   * Opens the writable database on first use, and again whenever the held handle has been closed.
   */
  public SQLiteDatabase getDb() {
    if (db == null) {
      db = getDbHelper().getWritableDatabase();
    } else if (!db.isOpen()) {
      db = getDbHelper().getWritableDatabase();
    }
    return db;
  }

  public DatabaseHelper getDbHelper() {
    return DatabaseHelper.getInstance(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return options.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return options.onOptionsItemSelected(item);
  }

  public void jump(View button) {
    options.jump(button);
  }

  @Override
  protected void onDestroy() {
    options = null;
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    UiUtil.applyDarkModeChanges(this);
    super.onResume();
  }

  @Override
  public void setDarkModeNotChanged() {
    darkModeChanged = false;
  }

  @Override
  public boolean isDarkModeChanged() {
    return darkModeChanged;
  }

  private class BookPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    @Override
    public void onPageSelected(int position) {
      // Alphabetical positions do not match book ids, so the id is looked up by name; in canonical
      // order the position is the id.
      if(Settings.isAlphabetical(getDb(), getDbHelper())) {
        String newTitle = alphabeticalBookNames[position];
        actionBar.setTitle(newTitle);
        Book book = Book.getByTag(newTitle, getDb());
        options.setSelectedBook(book.getId());
      } else {
        String newTitle = bookNames[position];
        actionBar.setTitle(newTitle);
        options.setSelectedBook(position);
      }
    }
  }

  private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Fixed page count for both orders; positions 0 to 65 must be valid indexes into both name
     * arrays.
     */
    public static final int PAGES_COUNT = 66;

    public ScreenSlidePagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      Book book;
      if(Settings.isAlphabetical(getDb(), getDbHelper())) {
        book = Book.getByTag(alphabeticalBookNames[position], getDb());
      } else {
         book = Book.getById(position, getDb());
      }
      BookPage fragment = new BookPage();
      fragment.setBook(book);
      fragment.setContext(BookActivity.this);
      return fragment;
    }

    @Override
    public int getCount() {
      return PAGES_COUNT;
    }

  }

}
