/*
 * Wraps the Android context so the download code can read the clock, send broadcasts, query
 * connectivity and check package ownership through one interface. Each network query fetches the
 * ConnectivityManager again and reads it live, and both mobile byte limits come back null.
 */
package com.loopeer.android.providers.downloads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * {@link SystemFacade} over the device's own services. No size limit applies over mobile data.
 */
class RealSystemFacade implements SystemFacade {
    private final Context mContext;

    RealSystemFacade(Context context) {
        mContext = context;
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public Long getMaxBytesOverMobile() {
        return null;
    }

    @Override
    public void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    @Override
    public Long getRecommendedMaxBytesOverMobile() {
        return null;
    }

    @Override
    public NetworkInfo getActiveNetworkInfo(int uid) {
        // The uid is not used: every caller gets the device's current active network, or null when
        // there is none.
        return connectivity().getActiveNetworkInfo();
    }

    @Override
    public boolean isNetworkRoaming() {
        NetworkInfo info = connectivity().getActiveNetworkInfo();
        // No active network counts as not roaming.
        return info != null && info.isRoaming();
    }

    @Override
    public boolean isActiveNetworkMetered() {
        return connectivity().isActiveNetworkMetered();
    }

    @Override
    public boolean userOwnsPackage(int uid, String packageName) throws PackageManager.NameNotFoundException {
        // Looks the package up by name and compares its owning uid; an unknown package makes
        // getApplicationInfo throw NameNotFoundException to the caller.
        return mContext.getPackageManager().getApplicationInfo(packageName, 0).uid == uid;
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
