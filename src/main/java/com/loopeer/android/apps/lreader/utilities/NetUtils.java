/*
 * Each check passes the context unchanged to the same-named method of the download provider's
 * NetUtils and returns its answer.
 */
package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;

/**
 * The app's network checks; the download provider's NetUtils does the work.
 */
public class NetUtils {

    public static boolean isNetworkAvailable(Context context) {
        return com.loopeer.android.providers.downloads.NetUtils.isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        return com.loopeer.android.providers.downloads.NetUtils.isWifiConnected(context);
    }

    public static boolean isMobileConnected(Context context) {
        return com.loopeer.android.providers.downloads.NetUtils.isMobileConnected(context);
    }
}
