/*
 * Orders books by ascending id, returning only 1 or -1; equal ids give -1.
 */
package com.dralatia.util;

import com.dralatia.model.Book;

import java.util.Comparator;

public class BookIdComparator implements Comparator<Book> {
    @Override
    public int compare(Book b1, Book b2) {
        return b1.getId() > b2.getId() ? 1 : -1;
    }
}
