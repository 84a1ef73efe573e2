/*
 * Immutable holder that groups settings, bookmarks, memory verses and the chosen Bible version
 * into one value, so a save or restore step can pass them together. The lists are stored as given,
 * not copied, so later changes by the caller show through the getters.
 */
package com.dralatia.util;

import com.dralatia.model.Bookmark;
import com.dralatia.model.MemoryVerseBean;

import java.util.List;

/**
 *
 * A bean that serves as input and output for saving user data
 */
public class UserDataBean {

    private final Settings settings;
    private final List<Bookmark> bookmarks;
    private final List<MemoryVerseBean> memoryVerses;
    private final Settings.BibleVersion bibleVersion;

    public UserDataBean(Settings settings,
            List<Bookmark> bookmarks,
            List<MemoryVerseBean> memoryVerses,
            Settings.BibleVersion bibleVersion) {
        this.settings = settings;
        this.bookmarks = bookmarks;
        this.memoryVerses = memoryVerses;
        this.bibleVersion = bibleVersion;
    }

    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public Settings getSettings() {
        return settings;
    }

    public List<MemoryVerseBean> getMemoryVerses() {
        return memoryVerses;
    }

    public Settings.BibleVersion getBibleVersion() {
        return bibleVersion;
    }

}
