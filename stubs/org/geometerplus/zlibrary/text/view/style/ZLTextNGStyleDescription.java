// Stand-in for the reader engine's style of one kind of text block (here: the paragraph).
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLStringOption;

public class ZLTextNGStyleDescription {
    public final String Name;
    /** Space after the block, "<n>px". */
    public final ZLStringOption MarginBottomOption;

    ZLTextNGStyleDescription(String name) {
        Name = name;
        MarginBottomOption = new ZLStringOption("Style", name + ":margin-bottom", "10px");
    }
}
