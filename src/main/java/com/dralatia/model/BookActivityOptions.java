/*
 * Keeps the selected book for a book-choosing screen and moves the inherited book spinner to it.
 * In alphabetical mode, spinner positions follow name order rather than book ids.
 */
package com.dralatia.model;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.dralatia.util.DatabaseHelper;

public class BookActivityOptions extends ActivityOptions {
	protected int selectedBook;

	public BookActivityOptions(int selectedBook, Activity activity, DatabaseHelper dbHelper) {
		super(activity, dbHelper);
		this.selectedBook = selectedBook;
	}

	public void setSelectedBook(int selectedBook) {
		this.selectedBook = selectedBook;
	}

	public int getSelectedBook() {
		return this.selectedBook;
	}

	/**
	 * When isAlphabetical, the book is loaded by id and its name's position in the adapter is
	 * used. Otherwise selectedBook is used directly as the spinner position.
	 */
	@Override
	protected void setSelectedSpinnerBook() {
		if(isAlphabetical) {
			Book book = Book.getById(selectedBook, getDb());
    		int indexOf = ((ArrayAdapter<String>)bookNamesSpinner.getAdapter()).getPosition(book.getName());
    		bookNamesSpinner.setSelection(indexOf);
		} else {
			bookNamesSpinner.setSelection(selectedBook);
		}
	}
	
	
	
}
