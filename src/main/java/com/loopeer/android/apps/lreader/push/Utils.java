package com.loopeer.android.apps.lreader.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.umeng.analytics.MobclickAgent;

public class Utils {
    public static final String PREF_BIND_FLAG = "bind_flag";

    /**
     * Whether the push service has reported a successful bind (stored by setBind).
     */
    public static boolean hasBind(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_BIND_FLAG, false);
    }

    public static void setBind(Context context, boolean flag) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_BIND_FLAG, flag).apply();
    }

    /**
     * Reads a <meta-data> value of the application from the manifest, null when absent.
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            return metaData == null ? null : metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return String.valueOf(context.getApplicationInfo().loadLabel(pm));
    }

    /**
     * Counts a user action under its numeric event id in the analytics service.
     */
    public static void pushEvent(Context context, int eventId) {
        MobclickAgent.onEvent(context, String.valueOf(eventId));
    }
}
