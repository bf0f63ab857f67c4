// Stand-in for the reader engine's colour profiles ("defaultLight", "defaultDark").
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

import java.util.HashMap;

public class ColorProfile {
    private static final HashMap<String, ColorProfile> ourProfiles = new HashMap<String, ColorProfile>();

    public static ColorProfile get(String name) {
        ColorProfile profile = ourProfiles.get(name);
        if (profile == null) {
            profile = new ColorProfile(name);
            ourProfiles.put(name, profile);
        }
        return profile;
    }

    /**
     * Only background and regular text options exist here; FBReader's profile also has wallpaper,
     * selection, highlighting and link colours.
     */
    public final ZLColorOption BackgroundOption;
    public final ZLColorOption RegularTextOption;

    private ColorProfile(String name) {
        boolean dark = "defaultDark".equals(name);
        BackgroundOption = new ZLColorOption("Colors", name + ":Background", new ZLColor(dark ? 0x0E1013 : 0xFFFFFF));
        RegularTextOption = new ZLColorOption("Colors", name + ":Text", new ZLColor(dark ? 0x8A8D93 : 0x333333));
    }
}
