// Stand-in for the reader engine's intent extras: the book to open and the bookmark to show.
package org.geometerplus.android.fbreader.api;

import android.content.Intent;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;

public abstract class FBReaderIntents {
    private static final String BOOK_KEY = "fbreader.book";
    private static final String BOOKMARK_KEY = "fbreader.bookmark";

    public static void putBookExtra(Intent intent, Book book) {
        // Stores the Book as a Serializable extra; FBReader stores it serialized as a string.
        intent.putExtra(BOOK_KEY, book);
    }

    public static Book getBookExtra(Intent intent) {
        return (Book) intent.getSerializableExtra(BOOK_KEY);
    }

    public static void putBookmarkExtra(Intent intent, Bookmark bookmark) {
        intent.putExtra(BOOKMARK_KEY, bookmark);
    }

    public static Bookmark getBookmarkExtra(Intent intent) {
        return (Bookmark) intent.getSerializableExtra(BOOKMARK_KEY);
    }
}
