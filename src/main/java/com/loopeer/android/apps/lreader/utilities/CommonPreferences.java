/*
 * Holds one wrapper around the default SharedPreferences, tied to the application context. It
 * reads and writes the welcome-guide version and the user name.
 */
package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CommonPreferences {
    public static final String PREF_FIRST_ENTER_APP = "first_enter_app";
    public static final String PREF_USER_NAME = "user_name";

    private static CommonPreferences sInstance;
    private final Context mContext;
    private final SharedPreferences mPrefs;

    private CommonPreferences(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized CommonPreferences getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new instance is built when the application context differs from the cached one, so a
        // stale context is never reused. Any caller's context is reduced to its application
        // context first.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new CommonPreferences(app);
        }
        return sInstance;
    }

    /**
     * Records the app version whose welcome guide has been seen.
     */
    public void setFirstEnterAPP(String version) {
        // apply writes to disk in the background; the in-memory value is visible to
        // getFirstEnterAPP at once.
        mPrefs.edit().putString(PREF_FIRST_ENTER_APP, version).apply();
    }

    public String getFirstEnterAPP() {
        // Returns the empty default until setFirstEnterAPP has stored a version.
        return mPrefs.getString(PREF_FIRST_ENTER_APP, "");
    }

    public String getUserName() {
        return mPrefs.getString(PREF_USER_NAME, "");
    }
}
