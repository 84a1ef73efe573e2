/*
 * Shows the stored memory verses one per swipeable page, opening on the verse whose id arrives in
 * the launching intent. Pager positions and row ids are converted through MemoryVerse, and each
 * page fragment reads its own row from the tms table when its view is built. The options menu acts
 * on the page being shown: it edits through a result-returning screen and then re-reads that row
 * into the page, deletes after a confirm dialog and closes, copies the page's text to the
 * clipboard, or starts recitation. Every change made here, including a long-press toggle of
 * memorized state on a page, sets MemoryVersesActivity.reloadOnResume so the list screen reloads.
 */
package com.dralatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatia.model.MemoryVerse;
import com.dralatia.util.Constants;
import com.dralatia.util.DatabaseHelper;
import com.dralatia.util.DbUtil;
import com.dralatia.util.StringUtils;
import com.dralatia.util.UiUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TmsActivity extends AppCompatActivity {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the memory verses. It is a
     * {@link FragmentStatePagerAdapter} derivative.
     */
    private SectionsPagerAdapter sectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;

    /**
     * Opened on first use by getDb and reopened if found closed. It is used by the delete dialog
     * and by the refresh after an edit.
     */
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtil.fullscreen(this);

        // The static dark-mode flag is read only when the screen is created, so the layout stays
        // as chosen until the activity is recreated.
        if (HomeActivity.isDarkMode) {
            setContentView(R.layout.activity_tms_dark);
        } else {
            setContentView(R.layout.activity_tms);
        }

        // Create the adapter that will return a fragment for each memory verse.
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), this);

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);

        // go to selected memory verse
        String selectedMemoryVerseIdStr = getIntent().getStringExtra(Constants.MEMORY_VERSE_ID);
        // The extra arrives as a string. Long.parseLong throws NumberFormatException if it is
        // missing or not numeric, so the launching screen must always supply it.
        long selectedMemoryVerseId = Long.parseLong(selectedMemoryVerseIdStr);
        // The id becomes a pager position through MemoryVerse, so the order behind getPositionById
        // must match the order the fragments use in getIdByPosition.
        viewPager.setCurrentItem(MemoryVerse.getPositionById(selectedMemoryVerseId));
    }

    public DatabaseHelper getDbHelper() {
        return DatabaseHelper.getInstance(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item id is matched in onOptionsItemSelected. Recite uses the literal 2014 in both
        // places, so it must not equal any of the Constants menu ids.
        menu.add(Menu.NONE, Constants.MENU_MEMORY_VERSE_EDIT, Menu.NONE, "Edit");
        menu.add(Menu.NONE, Constants.MENU_MEMORY_VERSE_DELETE, Menu.NONE, "Delete");
        menu.add(Menu.NONE, Constants.MENU_MEMORY_VERSE_COPY, Menu.NONE, "Copy this Verse");
        menu.add(Menu.NONE, 2014, Menu.NONE, "Recite");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Whichever branch runs, the method then falls through to return the result of the
        // superclass call.
        switch (item.getItemId()) {
            case Constants.MENU_MEMORY_VERSE_EDIT:
                showEditScreen();
                break;
            case Constants.MENU_MEMORY_VERSE_DELETE:
                showDeleteDialog();
                break;
            case 2014:
                Intent recitationIntent = new Intent(this, RecitationActivity.class);
                // getCurrentMemoryVerseId gives an int, passed under the BaseColumns._ID key,
                // while the edit screen receives its id under Constants.MEMORY_VERSE_ID.
                recitationIntent.putExtra(BaseColumns._ID, getCurrentMemoryVerseId());
                startActivity(recitationIntent);
                break;
            case Constants.MENU_MEMORY_VERSE_COPY:
                // Views are looked up inside the shown page only, because the neighbouring pages
                // carry the same view ids.
                View page = getCurrentPage();
                TextView referenceTopView = page.findViewById(R.id.reference_top);
                TextView verseView = page.findViewById(R.id.verse);
                TextView titleView = page.findViewById(R.id.title);
                TextView codeView = page.findViewById(R.id.code);
                TextView bibleVersionView = page.findViewById(R.id.bible_version);

                String code = codeView.getText().toString().trim();
                String title = titleView.getText().toString().trim();
                String reference = referenceTopView.getText().toString().trim();
                String verse = verseView.getText().toString().trim();
                String bibleVersion = bibleVersionView.getText().toString().trim();

                // Each field is trimmed, and blank ones are skipped. For example, code A-1, title
                // Life, reference John 3:16, verse text V and version NIV give "A-1\r\nLife
                // \r\n\r\nJohn 3:16 V (NIV)". The trim also removes the eight-space indent that
                // the page puts before the verse.
                StringBuilder stringBuilder = new StringBuilder();
                if (!StringUtils.isBlank(code)) {
                    stringBuilder.append(code).append("\r\n"); // carriage return and new line
                }

                if (!StringUtils.isBlank(title)) {
                    stringBuilder.append(title).append(" ");
                }

                if (!StringUtils.isBlank(reference)) {
                    stringBuilder.append("\r\n\r\n").append(reference).append(" ");
                }

                if (!StringUtils.isBlank(verse)) {
                    stringBuilder.append(verse).append(" ");
                }

                if (!StringUtils.isBlank(bibleVersion)) {
                    stringBuilder.append("(").append(bibleVersion).append(")");
                }

                String memoryVerseDetails = stringBuilder.toString();
                // This happens only when all five fields are blank, since any one of them adds
                // text.
                if(StringUtils.isBlank(memoryVerseDetails)) {
                    UiUtil.showMessage("No memory details copied.", this);
                    break;
                }

                StringUtils.toClipboard(memoryVerseDetails, this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showEditScreen() {
        Intent editActivityIntent = new Intent(this, EditMemoryVerseActivity.class);
        editActivityIntent.putExtra(Constants.MEMORY_VERSE_ID, getCurrentMemoryVerseId());
        // Started for a result, so that onActivityResult can refresh the shown page when the edit
        // returns RESULT_OK.
        startActivityForResult(editActivityIntent, Constants.REQUEST_CODE_EDIT_MEMORY_VERSE);
    }

    private int getCurrentMemoryVerseId() {
        // The pager position is mapped to the row id, and intValue keeps only the low 32 bits of
        // that long.
        return Long.valueOf(MemoryVerse.getIdByPosition(viewPager.getCurrentItem())).intValue();
    }

    /**
     * The shown page's own view. The pages beside it are attached too, so a lookup over the whole
     * activity can find theirs first.
     */
    private View getCurrentPage() {
        // The page on screen is already held by the FragmentStatePagerAdapter, so instantiateItem
        // returns that existing fragment rather than building a new one.
        return ((Fragment) sectionsPagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).getView();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm delete");
        builder.setMessage("Are you sure you want to delete this Memory Verse?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The row for the shown page is deleted and the list screen is flagged to reload.
                // The activity then finishes instead of rebuilding the pager around the removed
                // page.
                MemoryVerse.deleteById(getCurrentMemoryVerseId(), getDb());
                MemoryVersesActivity.reloadOnResume = true;

                UiUtil.showMessage("Memory Verse discarded successfully.", TmsActivity.this);
                finish();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        builder.show();
    }

    /**
     * The handle is opened lazily. It is fetched again from the shared helper when it is null or
     * has been closed.
     */
    private SQLiteDatabase getDb() {
        if (db == null) {
            db = getDbHelper().getWritableDatabase();
        } else if (!db.isOpen()) {
            db = getDbHelper().getWritableDatabase();
        }

        return db;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful edit refreshes the page. A cancelled edit leaves the shown text as it
        // was.
        if(requestCode == Constants.REQUEST_CODE_EDIT_MEMORY_VERSE && resultCode == Activity.RESULT_OK) {
            UiUtil.showMessage("Memory Verse updated successfully.", this);

            // refresh currently viewed page data
            View rootView = getCurrentPage();
            TextView referenceTopView = rootView.findViewById(R.id.reference_top);
            TextView referenceBottomView = rootView.findViewById(R.id.reference_bottom);
            TextView verseView = rootView.findViewById(R.id.verse);
            TextView titleView = rootView.findViewById(R.id.title);
            TextView codeView = rootView.findViewById(R.id.code);
            TextView bibleVersionView = rootView.findViewById(R.id.bible_version);
            TextView currentMemorizedTextView = rootView.findViewById(R.id.memorized_view);

            Cursor cursor = getDb().rawQuery("SELECT reference, verse, bible_version, title, code, date_memorized FROM tms WHERE _id = ?"
                    , new String[]{String.valueOf(getCurrentMemoryVerseId())});
            cursor.moveToFirst();
            String reference = cursor.getString(cursor.getColumnIndex("reference"));
            String verse = cursor.getString(cursor.getColumnIndex("verse"));
            String bibleVersion = cursor.getString(cursor.getColumnIndex("bible_version"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String code = cursor.getString(cursor.getColumnIndex("code"));
            String dateMemorized = cursor.getString(cursor.getColumnIndex("date_memorized"));
            // A null or blank date hides the memorized label. Otherwise the value is parsed as
            // epoch milliseconds and shown as a check mark followed by the month abbreviation, a
            // two-digit day and a four-digit year.
            if(dateMemorized == null || dateMemorized.trim().length() <= 0) {
                currentMemorizedTextView.setText("");
                currentMemorizedTextView.setVisibility(View.GONE);
            } else {
                DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                currentMemorizedTextView.setText(
                        StringUtils.join("\u2713 ", dateFormat.format(new Date(Long.parseLong(dateMemorized)))));
                currentMemorizedTextView.setVisibility(View.VISIBLE);
            }
            DbUtil.cleanup(cursor);

            referenceTopView.setText(reference);
            referenceBottomView.setText(reference);
            // The eight spaces indent the first line of the verse text.
            verseView.setText("        " + verse);
            titleView.setText(title);
            codeView.setText(code);
            bibleVersionView.setText(bibleVersion);

            // The list screen shows this row too, so it is told to reload when it resumes.
            MemoryVersesActivity.reloadOnResume = true; // important
        }
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The activity that is handed to every fragment this adapter creates.
         */
        private final Activity context;

        public SectionsPagerAdapter(FragmentManager fm, Activity context) {
            super(fm);
            this.context = context;
        }

        /**
         * Pager positions start at 0, but the fragment argument starts at 1. Position 0 becomes
         * section 1, and onCreateView subtracts 1 again before looking up the id.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position + 1, context);
        }

        /**
         * The count is asked of MemoryVerse each time the pager needs it. It is not cached here.
         */
        @Override
        public int getCount() {
            // Show number of total pages.
            return MemoryVerse.getCount();
        }

        /**
         * Every page returns the same title, whatever its position.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "Memory Verses";
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The fragment's own lazily opened handle, separate from the activity's, and obtained the
         * same way.
         */
        private SQLiteDatabase db;

        /**
         * Used for the database helper and for the long-press dialog. It is set in newInstance and
         * set again in onCreateView.
         */
        private Activity context;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, Activity context) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);

            // Only the section number goes into the arguments bundle. The activity is held on this
            // instance alone, and onCreateView sets it again.
            fragment.context = context;

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView;
            // Also set here, because a fragment that the framework recreates skips newInstance.
            context = getActivity();

            // The same static flag as the activity, read each time a page view is inflated.
            if(HomeActivity.isDarkMode) {
                rootView = inflater.inflate(R.layout.fragment_tms_dark, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_tms, container, false);
            }

            // Only the position survives in the arguments. The row id is looked up again at each
            // view creation, so it follows MemoryVerse's current order.
            int pageIndexStartingFromOne = getArguments().getInt(ARG_SECTION_NUMBER);
            long memoryVerseId = MemoryVerse.getIdByPosition(pageIndexStartingFromOne - 1);

            loadMemoryVerseById(memoryVerseId, rootView);
            return rootView;
        }

        /**
         * Fills one page from the row with the given id, then attaches the long-press menu that
         * toggles memorized state for that same id.
         */
        private void loadMemoryVerseById(final long memoryVerseId, View rootView) {
            TextView referenceTopView = rootView.findViewById(R.id.reference_top);
            TextView referenceBottomView = rootView.findViewById(R.id.reference_bottom);
            TextView verseView = rootView.findViewById(R.id.verse);
            TextView titleView = rootView.findViewById(R.id.title);
            TextView codeView = rootView.findViewById(R.id.code);
            TextView bibleVersionView = rootView.findViewById(R.id.bible_version);
            final TextView currentMemorizedTextView = rootView.findViewById(R.id.memorized_view);
            LinearLayout cardContainer = rootView.findViewById(R.id.card_container);

            // note that memoryVerseId is interpreted as _id
            Cursor cursor = getDb().rawQuery("SELECT reference, verse, bible_version, title, code, date_memorized FROM tms WHERE _id = ?"
                    , new String[]{String.valueOf(memoryVerseId)});
            // The query filters on the primary key, so at most one row comes back and only the
            // first is read.
            cursor.moveToFirst();
            String reference = cursor.getString(cursor.getColumnIndex("reference"));
            String verse = cursor.getString(cursor.getColumnIndex("verse"));
            String bibleVersion = cursor.getString(cursor.getColumnIndex("bible_version"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String code = cursor.getString(cursor.getColumnIndex("code"));
            String dateMemorized = cursor.getString(cursor.getColumnIndex("date_memorized"));
            // Same rule as the refresh after an edit: a blank date hides the label, and any other
            // value is read as epoch milliseconds.
            if(dateMemorized == null || dateMemorized.trim().length() <= 0) {
                currentMemorizedTextView.setText("");
                currentMemorizedTextView.setVisibility(View.GONE);
            } else {
                DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                currentMemorizedTextView.setText(
                        StringUtils.join("\u2713 ", dateFormat.format(new Date(Long.parseLong(dateMemorized)))));
                currentMemorizedTextView.setVisibility(View.VISIBLE);
            }
            // The cursor is released before the views are filled, since every value has already
            // been copied into local strings.
            DbUtil.cleanup(cursor);

            referenceTopView.setText(reference);
            referenceBottomView.setText(reference);
            verseView.setText("        " + verse);
            titleView.setText(title);
            codeView.setText(code);
            bibleVersionView.setText(bibleVersion);

            // A long press anywhere on the card opens a one-item dialog. The item offered is the
            // opposite of the verse's current state.
            cardContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Choose action");
                    // The state is read from the database when the card is pressed, not from the
                    // label, so the dialog offers the correct action even if the label is out of
                    // date.
                    final boolean isMemorized = MemoryVerse.isMemorized(memoryVerseId, getDb());
                    if(isMemorized) {
                        builder.setItems(new String[] { "Set as not yet memorized" }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The list holds a single item, so the only index that can arrive
                                // is 0.
                                switch(which) {
                                    case 0:
                                        // set as not memorized
                                        MemoryVerse.setMemorized(memoryVerseId, false, getDb());
                                        currentMemorizedTextView.setText("");
                                        currentMemorizedTextView.setVisibility(View.GONE);

                                        // Clearing the label locally avoids re-querying the row,
                                        // and the flag lets the list screen pick up the change.
                                        MemoryVersesActivity.reloadOnResume = true; // important
                                        break;
                                }
                            }
                        });
                    } else {
                        builder.setItems(new String[] { "Set as memorized" }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which) {
                                    case 0:
                                        // set as memorized
                                        Date now = MemoryVerse.setMemorized(memoryVerseId, true, getDb());

                                        DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                                        currentMemorizedTextView.setText(
                                                StringUtils.join("\u2713 ", dateFormat.format(now)));
                                        currentMemorizedTextView.setVisibility(View.VISIBLE);

                                        MemoryVersesActivity.reloadOnResume = true; // important
                                        break;
                                }
                            }
                        });
                    }

                    builder.show();
                    return true;
                }
            });
        }

        private DatabaseHelper getDbHelper() {
            // The helper is obtained with the context field, which onCreateView sets from
            // getActivity before any database access happens.
            return DatabaseHelper.getInstance(context);
        }

        /**
         * Opened on first use and fetched again if the stored handle has been closed, so each call
         * returns a handle that was open when checked.
         */
        private SQLiteDatabase getDb() {
            if(db == null) {
                db = getDbHelper().getWritableDatabase();
            } else if (!db.isOpen()){
                db = getDbHelper().getWritableDatabase();
            }

            return db;
        }

    }
}
