// Stand-in for the reader engine's integer option limited to a range.
package org.geometerplus.zlibrary.core.options;

public class ZLIntegerRangeOption extends ZLOption {
    public final int MinValue;
    public final int MaxValue;
    private final int myDefaultValue;

    public ZLIntegerRangeOption(String group, String name, int minValue, int maxValue, int defaultValue) {
        super(group, name);
        MinValue = minValue;
        MaxValue = maxValue;
        myDefaultValue = defaultValue;
    }

    public int getValue() {
        // Read without the clamping or parse fallback FBReader's option applies; only setValue
        // clamps.
        return Integer.parseInt(getConfigValue(String.valueOf(myDefaultValue)));
    }

    public void setValue(int value) {
        setConfigValue(String.valueOf(Math.max(MinValue, Math.min(MaxValue, value))));
    }
}
