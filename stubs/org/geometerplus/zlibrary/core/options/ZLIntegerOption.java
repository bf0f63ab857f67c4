// Stand-in for the reader engine's integer option.
package org.geometerplus.zlibrary.core.options;

public class ZLIntegerOption extends ZLOption {
    private final int myDefaultValue;

    public ZLIntegerOption(String group, String name, int defaultValue) {
        super(group, name);
        myDefaultValue = defaultValue;
    }

    public int getValue() {
        // A non-number stored value throws here; FBReader's option keeps the default.
        return Integer.parseInt(getConfigValue(String.valueOf(myDefaultValue)));
    }

    public void setValue(int value) {
        setConfigValue(String.valueOf(value));
    }
}
