/*
 * Gathers the system calls the download code needs behind one interface: clock time, mobile byte
 * limits, network and roaming state, broadcasts and package ownership.
 */
package com.loopeer.android.providers.downloads;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;

interface SystemFacade {
    long currentTimeMillis();

    Long getMaxBytesOverMobile();

    void sendBroadcast(Intent intent);

    Long getRecommendedMaxBytesOverMobile();

    NetworkInfo getActiveNetworkInfo(int uid);

    boolean isNetworkRoaming();

    boolean isActiveNetworkMetered();

    /**
     * Callers must handle NameNotFoundException, which this method declares.
     */
    boolean userOwnsPackage(int uid, String packageName) throws PackageManager.NameNotFoundException;
}
