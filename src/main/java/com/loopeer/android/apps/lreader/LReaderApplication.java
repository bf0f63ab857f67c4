package com.loopeer.android.apps.lreader;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.loopeer.android.apps.lreader.utilities.IdDevice;
import com.loopeer.android.apps.lreader.utilities.PrefUtils;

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
            return "";
        }
    }

    public static AppInfo getAppInfo() {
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
