package com.loopeer.android.apps.lreader.utilities;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.api.transforms.AppVersion;
import com.loopeer.android.apps.lreader.ui.fragments.CustomerDialogFragment;

import java.io.File;

public class Utilities {
    public static final long DAY_MILLIS = 86400000L;

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * True once a loan of expiredDay days borrowed at borrowDate has run out. A loan of 0 (or
     * fewer) days never ends.
     */
    public static boolean expiredDay(long borrowDate, int expiredDay) {
        if (expiredDay <= 0) {
            return false;
        }
        return System.currentTimeMillis() > borrowDate + DAY_MILLIS * expiredDay;
    }

    /**
     * The time seven days ago in milliseconds, as text for a selection argument.
     */
    public static String getSevenDaysTime() {
        return String.valueOf(System.currentTimeMillis() - 7 * DAY_MILLIS);
    }

    /**
     * The download folder on the internal volume, in the form DownloadUtil.getDownloadParent stores.
     */
    public static String getInternalStoragePath(Context context) {
        return new File(new StorageManager(context).getVolumePaths()[0], "/Download/lreader").getAbsolutePath();
    }

    /**
     * The download folder on the SD card volume, or null without one.
     */
    public static String getExternalStoragePath(Context context) {
        String[] paths = new StorageManager(context).getVolumePaths();
        return paths.length > 1 ? new File(paths[1], "/Download/lreader").getAbsolutePath() : null;
    }

    /**
     * The token of the update check: the app name and the time in seconds, Base64 encoded.
     */
    public static String createUpdateAppToken() {
        String raw = "LReader|" + System.currentTimeMillis() / 1000;
        return Base64.encodeToString(raw.getBytes(), Base64.NO_WRAP);
    }

    /**
     * The installed versionName as a number, e.g. "1.0" gives 1.0; -1 when it can't be read.
     */
    public static float getVerCode(Context context) {
        try {
            return Float.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Compares two versionNames part by part as numbers, so "1.10" is newer than "1.9" and "1.1.1"
     * newer than "1.1"; a missing or non-numeric part counts as 0.
     */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && x[i].matches("\\d{1,18}") ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && y[i].matches("\\d{1,18}") ? Long.parseLong(y[i]) : 0;
            if (p != q) return p > q ? 1 : -1;
        }
        return 0;
    }

    /**
     * Asks with the given text; on 立即更新 the system DownloadManager fetches the new package into
     * Downloads/<app_name>.apk and notifies when done.
     */
    public static void doNewVersionUpdate(final Activity activity, String message, final AppVersion appVersion) {
        DialogUtil.doNewVersionUpdate(activity, message, new CustomerDialogFragment.OnButtonPressedListener() {
            @Override
            public void onButton1Pressed() {
            }

            @Override
            public void onButton2Pressed() {
                String url = appVersion.Data.DownloadUrl;
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, activity.getString(R.string.app_name) + ".apk");
                request.setTitle(activity.getString(R.string.app_name) + " " + appVersion.Data.Version);
                DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
            }
        });
    }

    public static int resolveAttributeToResourceId(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        theme.resolveAttribute(attr, value, true);
        return value.resourceId;
    }
}
