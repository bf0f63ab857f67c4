// Stand-in for the reader engine's view options: page margins, colour profile and text styles.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class ViewOptions {
    public final ZLIntegerRangeOption LeftMargin = new ZLIntegerRangeOption("Options", "LeftMargin", 0, 200, 36);
    public final ZLIntegerRangeOption RightMargin = new ZLIntegerRangeOption("Options", "RightMargin", 0, 200, 36);
    public final ZLIntegerRangeOption TopMargin = new ZLIntegerRangeOption("Options", "TopMargin", 0, 200, 15);
    public final ZLIntegerRangeOption BottomMargin = new ZLIntegerRangeOption("Options", "BottomMargin", 0, 200, 20);
    /** "defaultLight" or "defaultDark". */
    public final ZLStringOption ColorProfileName = new ZLStringOption("Options", "ColorProfile", "defaultLight");

    /**
     * Fixed base style plus one paragraph style; FBReader fills its collection from a style sheet
     * with many block styles.
     */
    private final ZLTextStyleCollection myTextStyleCollection = new ZLTextStyleCollection();

    public ZLTextStyleCollection getTextStyleCollection() {
        return myTextStyleCollection;
    }
}
