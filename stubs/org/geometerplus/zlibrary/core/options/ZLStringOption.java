// Stand-in for the reader engine's string option.
package org.geometerplus.zlibrary.core.options;

public class ZLStringOption extends ZLOption {
    private final String myDefaultValue;
    private String mySpecialName;

    public ZLStringOption(String group, String name, String defaultValue) {
        super(group, name);
        myDefaultValue = defaultValue;
    }

    public String getValue() {
        return getConfigValue(myDefaultValue);
    }

    public void setValue(String value) {
        setConfigValue(value);
    }

    /** Names the style property the value stands for, e.g. "spaceAfter". */
    public void setSpecialName(String specialName) {
        mySpecialName = specialName;
    }

    public String getSpecialName() {
        return mySpecialName;
    }
}
