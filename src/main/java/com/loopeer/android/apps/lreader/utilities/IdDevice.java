/*
 * Returns a per-install device id kept under "device_id" in the default preferences.
 */
package com.loopeer.android.apps.lreader.utilities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.loopeer.android.apps.lreader.LReaderApplication;

import java.util.UUID;

public class IdDevice {
    private static final String PREF_DEVICE_ID = "device_id";

    /**
     * An id made once per install and kept in the preferences.
     */
    public static String getDeviceID() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LReaderApplication.getAppContext());
        // The null default marks the id as not created yet.
        String id = prefs.getString(PREF_DEVICE_ID, null);
        if (id == null) {
            // A random UUID with its dashes removed is 32 hexadecimal characters. Once stored, the
            // same id is returned until the app's data is cleared.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(PREF_DEVICE_ID, id).apply();
        }
        return id;
    }
}
