// Stand-in for the reader engine's style collection; the plain renderer knows one block style, the paragraph.
package org.geometerplus.zlibrary.text.view.style;

import java.util.Collections;
import java.util.List;

public class ZLTextStyleCollection {
    private final ZLTextBaseStyle myBaseStyle = new ZLTextBaseStyle();
    private final List<ZLTextNGStyleDescription> myDescriptionList =
            Collections.singletonList(new ZLTextNGStyleDescription("p"));

    public ZLTextBaseStyle getBaseStyle() {
        return myBaseStyle;
    }

    public List<ZLTextNGStyleDescription> getDescriptionList() {
        return myDescriptionList;
    }
}
