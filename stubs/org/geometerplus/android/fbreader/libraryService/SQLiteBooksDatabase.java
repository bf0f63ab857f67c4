// Stand-in for the reader engine's book database: the books opened and their highlights, in SQLite.
package org.geometerplus.android.fbreader.libraryService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

import java.util.ArrayList;
import java.util.List;

public class SQLiteBooksDatabase {
    /**
     * A decrypted copy is kept beside its download as "<name>-decryption.epub": the download's name
     * plus 11 characters, as FBReaderUtil.openBookByBookMark takes it apart.
     */
    public static final String DECRYPTED_SUFFIX = "-decryption";

    private final SQLiteOpenHelper myHelper;
    private final SQLiteDatabase myDatabase;

    public SQLiteBooksDatabase(Context context) {
        // Only a version 1 schema of two tables with an empty onUpgrade, where FBReader's own
        // database holds many tables and migrates older schema versions when opened.
        myHelper = new SQLiteOpenHelper(context.getApplicationContext(), "books.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Books(book_id INTEGER PRIMARY KEY, path TEXT UNIQUE NOT NULL, short_name TEXT NOT NULL)");
                db.execSQL("CREATE TABLE Bookmarks(bookmark_id INTEGER PRIMARY KEY, book_id INTEGER NOT NULL,"
                        + " text TEXT, highlight_text TEXT, start_offset INTEGER, end_offset INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        myDatabase = myHelper.getWritableDatabase();
    }

    public void close() {
        myHelper.close();
    }

    /** The book stored for this file, added on its first opening. */
    public Book getBook(String path) {
        ZLFile file = new ZLFile(path);
        Cursor cursor = myDatabase.rawQuery("SELECT book_id FROM Books WHERE path = ?", new String[]{path});
        try {
            if (cursor.moveToFirst()) {
                return new Book(cursor.getLong(0), file);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("short_name", file.getShortName());
        return new Book(myDatabase.insert("Books", null, values), file);
    }

    public Book loadBook(long id) {
        Cursor cursor = myDatabase.rawQuery("SELECT path FROM Books WHERE book_id = ?", new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst() ? new Book(id, new ZLFile(cursor.getString(0))) : null;
        } finally {
            cursor.close();
        }
    }

    /** The book that has highlights and whose file is the download "name.epub" or its decrypted copy. */
    public Book getBookHighLightExist(String name) {
        Cursor cursor = myDatabase.rawQuery("SELECT book_id, path FROM Books b WHERE short_name IN (?, ?)"
                        + " AND EXISTS (SELECT 1 FROM Bookmarks m WHERE m.book_id = b.book_id)",
                new String[]{name + ".epub", name + DECRYPTED_SUFFIX + ".epub"});
        try {
            return cursor.moveToFirst() ? new Book(cursor.getLong(0), new ZLFile(cursor.getString(1))) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean isBookHighLightExistNEW(String name) {
        return getBookHighLightExist(name) != null;
    }

    public List<Bookmark> loadBookhighLight(BookmarkQuery query) {
        List<Bookmark> list = new ArrayList<Bookmark>();
        Cursor cursor = myDatabase.rawQuery("SELECT bookmark_id, text, highlight_text, start_offset, end_offset"
                        + " FROM Bookmarks WHERE book_id = ? ORDER BY start_offset, bookmark_id LIMIT ? OFFSET ?",
                new String[]{String.valueOf(query.Book.getId()), String.valueOf(query.Limit),
                        String.valueOf(query.Page * query.Limit)});
        try {
            while (cursor.moveToNext()) {
                list.add(new Bookmark(cursor.getLong(0), query.Book.getId(), cursor.getString(1),
                        cursor.getString(2), cursor.getInt(3), cursor.getInt(4)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public long saveBookhighLight(Bookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("book_id", bookmark.getBookId());
        values.put("text", bookmark.getText());
        values.put("highlight_text", bookmark.getHighlight_text());
        values.put("start_offset", bookmark.StartOffset);
        values.put("end_offset", bookmark.EndOffset);
        return myDatabase.insert("Bookmarks", null, values);
    }

    public void updateBookhighLight(Bookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("highlight_text", bookmark.getHighlight_text());
        myDatabase.update("Bookmarks", values, "bookmark_id = ?", new String[]{String.valueOf(bookmark.getId())});
    }

    public void deleteBookhighLight(Bookmark bookmark) {
        myDatabase.delete("Bookmarks", "bookmark_id = ?", new String[]{String.valueOf(bookmark.getId())});
    }
}
