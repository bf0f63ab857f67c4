// Stand-in for the reader engine's file handle.
package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;
import java.io.Serializable;

public class ZLFile implements Serializable {
    private final String myPath;

    public ZLFile(String path) {
        myPath = path;
    }

    public String getPath() {
        return myPath;
    }

    /** The file's name with its extension, e.g. "abc.epub". */
    public String getShortName() {
        return new File(myPath).getName();
    }
}
