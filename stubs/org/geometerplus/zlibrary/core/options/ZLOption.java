// Stand-in for the reader engine's persistent options: each option is a named value kept in SharedPreferences.
package org.geometerplus.zlibrary.core.options;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopeer.android.apps.lreader.LReaderApplication;

public abstract class ZLOption {
    private final String myKey;

    protected ZLOption(String group, String name) {
        myKey = group + ":" + name;
    }

    private static SharedPreferences preferences() {
        return LReaderApplication.getInstance().getSharedPreferences("zloptions", Context.MODE_PRIVATE);
    }

    protected String getConfigValue(String defaultValue) {
        return preferences().getString(myKey, defaultValue);
    }

    protected void setConfigValue(String value) {
        preferences().edit().putString(myKey, value).apply();
    }
}
