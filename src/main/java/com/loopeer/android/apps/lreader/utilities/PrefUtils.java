/*
 * Reads and writes user settings in the app's default shared preferences, one key constant next to
 * each getter and setter pair. Setters use apply(), so writes are made asynchronously and no
 * result is returned. Defaults when a key is missing: Wi-Fi auto download off, internal storage
 * on, storage path null and skin path empty. DownloadUtil reads the storage keys to choose and
 * cache where files go.
 */
package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

    /**
     * Does nothing; every method reads the preferences afresh from the given context.
     */
    public static void init(Context context) {
    }

    public static final String PREF_WIFI_AUTO_DOWNLOAD = "pref_wifi_auto_download";

    /**
     * Returns false until markWifiAutoDownload has stored a value.
     */
    public static boolean isWifiAutoDownload(Context mContext) {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(PREF_WIFI_AUTO_DOWNLOAD, false);
    }

    public static void markWifiAutoDownload(Context mContext, boolean isWifiAutoDownload) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putBoolean(PREF_WIFI_AUTO_DOWNLOAD, isWifiAutoDownload).apply();
    }

    public static final String PREF_IS_INTERNAL_STORAGE = "is_internal_storage";

    /**
     * Read by DownloadUtil.getDownloadParent only when no storage path is stored yet; changing it
     * afterwards has no effect there while a path is stored.
     */
    public static void markInternalStorage(Context mContext, boolean enable) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putBoolean(PREF_IS_INTERNAL_STORAGE, enable).apply();
    }

    /**
     * Defaults to true, so the first storage volume is chosen unless the user opts out.
     */
    public static boolean isInternalStorage(Context mContext) {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(PREF_IS_INTERNAL_STORAGE, true);
    }

    public static final String PREF_STORAGE = "storage";

    /**
     * Written by DownloadUtil.getDownloadParent with the absolute download root the first time it
     * resolves one.
     */
    public static void markStorage(Context mContext, String storage) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putString(PREF_STORAGE, storage).apply();
    }

    /**
     * Returns null when nothing was stored, which DownloadUtil treats as "choose a volume".
     */
    public static String getStorage(Context mContext) {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(PREF_STORAGE, null);
    }

    public static final String PREF_SKIN_PATH = "skin_path";

    public static void markSkinPath(Context mContext, String skinPath) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putString(PREF_SKIN_PATH, skinPath).apply();

    }

    /**
     * Returns an empty string rather than null when no skin path was stored.
     */
    public static String getSkinPath(Context mContext) {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(PREF_SKIN_PATH, "");

    }

}
