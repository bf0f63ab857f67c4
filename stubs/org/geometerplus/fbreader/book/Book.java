// Stand-in for the reader engine's book record.
package org.geometerplus.fbreader.book;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;

import java.io.Serializable;

/**
 * Holds only an id and a file; FBReader's Book also carries title, authors, tags and more.
 */
public class Book implements Serializable {
    public final ZLFile File;
    private final long myId;

    public Book(long id, ZLFile file) {
        myId = id;
        File = file;
    }

    public long getId() {
        return myId;
    }
}
