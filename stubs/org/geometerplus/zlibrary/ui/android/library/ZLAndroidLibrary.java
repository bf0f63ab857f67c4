// Stand-in for the reader engine's Android library: display metrics of the app and the screen-hint option.
package org.geometerplus.zlibrary.ui.android.library;

import android.util.DisplayMetrics;

import com.loopeer.android.apps.lreader.LReaderApplication;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLIntegerOption;

public final class ZLAndroidLibrary extends ZLibrary {
    /** How far the reader's first-use hints have been shown; 0 shows them again. */
    public final ZLIntegerOption ScreenHintStageOption = new ZLIntegerOption("LookNFeel", "ScreenHintStage", 0);

    private static DisplayMetrics metrics() {
        return LReaderApplication.getInstance().getResources().getDisplayMetrics();
    }

    @Override
    public int getDisplayDPI() {
        return metrics().densityDpi;
    }

    @Override
    public int getWidthInPixels() {
        return metrics().widthPixels;
    }

    @Override
    public int getHeightInPixels() {
        return metrics().heightPixels;
    }
}
