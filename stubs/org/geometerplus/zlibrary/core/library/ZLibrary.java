// Stand-in for the reader engine's library singleton: screen facts and the orientation option.
package org.geometerplus.zlibrary.core.library;

import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public abstract class ZLibrary {
    private static ZLibrary ourImplementation;

    public static ZLibrary Instance() {
        if (ourImplementation == null) {
            ourImplementation = new ZLAndroidLibrary();
        }
        return ourImplementation;
    }

    private final ZLStringOption myOrientationOption = new ZLStringOption("LookNFeel", "Orientation", "sensor");

    /** "sensor", "portrait", "landscape", "reversePortrait" or "reverseLandscape". */
    public ZLStringOption getOrientationOption() {
        return myOrientationOption;
    }

    public abstract int getDisplayDPI();

    public abstract int getWidthInPixels();

    public abstract int getHeightInPixels();
}
