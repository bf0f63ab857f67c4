// Stand-in for the reader engine's view helpers.
package org.geometerplus.android.util;

import android.view.View;
import android.widget.TextView;

public abstract class ViewUtil {
    public static TextView findTextView(View container, int id) {
        return (TextView) container.findViewById(id);
    }
}
