// Stand-in for the reader engine's page-turning options: the turn animation and the automatic turn.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLEnumOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.view.ZLView;

public class PageTurningOptions {
    public final ZLEnumOption<ZLView.Animation> Animation =
            new ZLEnumOption<ZLView.Animation>("Options", "Animation", ZLView.Animation.slide);
    /** Seconds between automatic page turns; 0 turns pages by hand only. */
    public final ZLIntegerRangeOption AutoTurnInterval = new ZLIntegerRangeOption("Options", "AutoTurnInterval", 0, 600, 0);
}
