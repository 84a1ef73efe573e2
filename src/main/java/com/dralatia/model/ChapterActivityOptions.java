/*
 * Extends the book options with a selected chapter, for use inside a ChapterActivity. It scrolls
 * that activity's list to the verse chosen on the seek bar, and it reports whether a book and
 * chapter choice matches the one already shown.
 */
package com.dralatia.model;

import android.app.Activity;

import com.dralatia.ChapterActivity;
import com.dralatia.util.DatabaseHelper;

public class ChapterActivityOptions extends BookActivityOptions {

	private int selectedChapter;

	public ChapterActivityOptions(int selectedBook, int selectedChapter, Activity activity, DatabaseHelper dbHelper) {
		super(selectedBook, activity, dbHelper);
		setSelectedChapter(selectedChapter);
	}

	@Override
	public void setSelectedChapter(int selectedChapter) {
		this.selectedChapter = selectedChapter;
	}

	@Override
	public int getSelectedChapter() {
		return selectedChapter;
	}
	
	/**
	 * The seek bar progress is a 1-based verse number while list positions start at 0, so verse 1
	 * maps to position 0. activity must be a ChapterActivity for the cast to work.
	 */
	@Override
	protected void setSelectedVerse() {
		((ChapterActivity)activity).getListView().setSelection(verseSeekbar.getProgress() - 1);
	}

	/**
	 * Both the book index and the chapter index must match the current selection.
	 */
	@Override
	protected boolean isSameAsCurrentChapter(int selectedBookIndex,	int selectedChapterIndex) {
		return this.selectedBook == selectedBookIndex && this.selectedChapter == selectedChapterIndex;
	}
	
}
