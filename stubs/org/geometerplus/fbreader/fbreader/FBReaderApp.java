// Stand-in for the reader engine's reading application: options, the open book and its highlights.
package org.geometerplus.fbreader.fbreader;

import com.loopeer.android.apps.lreader.LReaderApplication;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.fbreader.libraryService.SQLiteBooksDatabase;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.options.PageTurningOptions;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.application.ZLApplication;

public class FBReaderApp extends ZLApplication {
    public final ViewOptions ViewOptions = new ViewOptions();
    public final PageTurningOptions PageTurningOptions = new PageTurningOptions();
    public final BookCollectionShadow Collection;

    private Bookmark mySelection;

    public FBReaderApp(BookCollectionShadow collection) {
        Collection = collection;
    }

    /**
     * Here this only resets the page widget; FBReader's version clears the text views' caches
     * instead.
     */
    public void clearTextCaches() {
        getViewWidget().reset();
    }

    /** The passage (book, text and offsets) that addSelectionHighLight stores. */
    public void setSelection(Bookmark selection) {
        mySelection = selection;
    }

    public void addSelectionHighLight(String note) {
        mySelection.setHighlight_text(note);
        SQLiteBooksDatabase database = new SQLiteBooksDatabase(LReaderApplication.getInstance());
        database.saveBookhighLight(mySelection);
        database.close();
        mySelection = null;
        clearTextCaches();
        getViewWidget().repaint();
    }
}
