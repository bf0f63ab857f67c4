// Stand-in for the reader engine's colour value.
package org.geometerplus.zlibrary.core.util;

public final class ZLColor {
    private final int myArgb;

    public ZLColor(int argb) {
        myArgb = argb | 0xFF000000;
    }

    public int intValue() {
        return myArgb;
    }
}
