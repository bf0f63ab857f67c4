// Stand-in for the reader engine's enum option.
package org.geometerplus.zlibrary.core.options;

public class ZLEnumOption<T extends Enum<T>> extends ZLOption {
    private final T myDefaultValue;

    public ZLEnumOption(String group, String name, T defaultValue) {
        super(group, name);
        myDefaultValue = defaultValue;
    }

    public T getValue() {
        // Unknown stored names throw here; FBReader's option returns the default.
        return Enum.valueOf(myDefaultValue.getDeclaringClass(), getConfigValue(myDefaultValue.name()));
    }

    public void setValue(T value) {
        setConfigValue(value.name());
    }
}
