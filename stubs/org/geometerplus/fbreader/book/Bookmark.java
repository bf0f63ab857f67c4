// Stand-in for the reader engine's bookmark, used here as a highlight: the passage, its offsets in the text and the note.
package org.geometerplus.fbreader.book;

import java.io.Serializable;

public class Bookmark implements Serializable {
    private final long myId;
    private final long myBookId;
    private final String myText;
    private String myHighlightText;
    public final int StartOffset;
    public final int EndOffset;

    public Bookmark(long id, long bookId, String text, String highlightText, int startOffset, int endOffset) {
        myId = id;
        myBookId = bookId;
        myText = text;
        myHighlightText = highlightText;
        StartOffset = startOffset;
        EndOffset = endOffset;
    }

    public long getId() {
        return myId;
    }

    public long getBookId() {
        return myBookId;
    }

    public String getText() {
        return myText;
    }

    public String getHighlight_text() {
        return myHighlightText;
    }

    public void setHighlight_text(String highlightText) {
        myHighlightText = highlightText;
    }
}
