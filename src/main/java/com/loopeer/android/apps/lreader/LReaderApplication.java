/*
 * Process-wide singleton that the rest of the app reaches through static getters. onCreate stores
 * the instance and initialises PrefUtils, so before the framework has created the application
 * getInstance returns null and getAppContext throws NullPointerException. The Volley queue and the
 * device info are built on first request and then reused; onTerminate cancels and stops the queue
 * and shuts ServiceUtils down.
 */
package com.loopeer.android.apps.lreader;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.loopeer.android.apps.lreader.utilities.IdDevice;
import com.loopeer.android.apps.lreader.utilities.PrefUtils;
import com.loopeer.android.apps.lreader.utilities.ServiceUtils;

public class LReaderApplication extends Application {
    private static LReaderApplication sInstance;
    private static AppInfo sAppInfo;
    private RequestQueue mRequestQueue;

    public static class AppInfo {
        public String deviceId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        PrefUtils.init(this);
    }

    /**
     * Called only where the process is emulated (as under test) when it ends: what it still has in
     * flight is dropped, so nothing of it reaches the next one.
     */
    @Override
    public void onTerminate() {
        if (mRequestQueue != null) {
            // A filter that accepts every request makes cancelAll drop all queued and running ones
            // before stop halts the dispatchers.
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            mRequestQueue.stop();
        }
        ServiceUtils.shutdown();
        super.onTerminate();
    }

    public static LReaderApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * The versionName of the installed package, e.g. "1.0".
     */
    public String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name lets the about screen show its label without a version instead of
            // failing.
            return "";
        }
    }

    public static AppInfo getAppInfo() {
        // Built once per process; the device id is read only on this first call and kept
        // afterwards.
        if (sAppInfo == null) {
            sAppInfo = new AppInfo();
            sAppInfo.deviceId = IdDevice.getDeviceID();
        }
        return sAppInfo;
    }

    public RequestQueue getAppRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }
}
