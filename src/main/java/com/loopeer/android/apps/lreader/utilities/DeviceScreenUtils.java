package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;
import android.content.res.Resources;

import com.loopeer.android.apps.lreader.LReaderApplication;

public class DeviceScreenUtils {

    public static int dp2px(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The screen width in pixels; with a null context the application's display is used.
     */
    public static int getScreenWidth(Context context) {
        Resources res = context == null ? LReaderApplication.getInstance().getResources() : context.getResources();
        return res.getDisplayMetrics().widthPixels;
    }
}
