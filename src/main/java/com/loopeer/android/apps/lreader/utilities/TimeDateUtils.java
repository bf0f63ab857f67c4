package com.loopeer.android.apps.lreader.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeDateUtils {

    /**
     * Whole days left of a loan of expiredDay days borrowed at borrowDate, a started day counting
     * as one; 0 or less once it has run out. For example a 7-day loan borrowed an hour ago gives 7.
     */
    public static int getExpiredDay(long borrowDate, int expiredDay) {
        long left = borrowDate + Utilities.DAY_MILLIS * expiredDay - System.currentTimeMillis();
        if (left <= 0) {
            return (int) (left / Utilities.DAY_MILLIS);
        }
        return (int) ((left + Utilities.DAY_MILLIS - 1) / Utilities.DAY_MILLIS);
    }

    public static String getFormatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
