// Stand-in for the reader engine's base text style: size, line spacing (tenths) and typeface of the text.
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;

public class ZLTextBaseStyle {
    public final ZLIntegerRangeOption FontSizeOption = new ZLIntegerRangeOption("Style", "Base:fontSize", 10, 150, 54);
    public final ZLIntegerRangeOption LineSpaceOption = new ZLIntegerRangeOption("Style", "Base:lineSpacing", 5, 30, 12);
    public final ZLStringOption FontFamilyOption = new ZLStringOption("Style", "Base:fontFamily", "sans-serif");
}
