// Stand-in for the reader engine's colour option.
package org.geometerplus.zlibrary.core.options;

import org.geometerplus.zlibrary.core.util.ZLColor;

public class ZLColorOption extends ZLOption {
    private final ZLColor myDefaultValue;

    public ZLColorOption(String group, String name, ZLColor defaultValue) {
        super(group, name);
        myDefaultValue = defaultValue;
    }

    public ZLColor getValue() {
        return new ZLColor(Integer.parseInt(getConfigValue(String.valueOf(myDefaultValue.intValue()))));
    }

    public void setValue(ZLColor value) {
        setConfigValue(String.valueOf(value.intValue()));
    }
}
