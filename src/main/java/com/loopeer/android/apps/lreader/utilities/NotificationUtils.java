/*
 * Posts status notifications for the app using one fixed notification id, so each new one replaces
 * the one before. show builds the notification with NotificationCompat, adds light, sound and
 * vibration for dismissible ones, and opens a given activity when tapped. showNotification is the
 * public entry and always passes the app name, no ticker, the non-resident style and
 * MessagesActivity.
 */
package com.loopeer.android.apps.lreader.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.activities.MessagesActivity;

public class NotificationUtils {

    /**
     * Shared id for every notification posted here, so at most one is shown at a time.
     */
    public final static int NOTIFI_ID = 2222;

    /**
     * A resident notification is ongoing and not auto-cancelled and gets no extra alerts;
     * otherwise it clears on tap and flashes red, plays the default sound and vibrates.
     */
    private static void show(
            String title, String content, String ticker, boolean resident,
            Class clz) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                LReaderApplication.getAppContext())
                .setAutoCancel(!resident)
                .setOngoing(resident)
                .setContentTitle(title)
                .setContentText(content)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_launcher);

        if (!TextUtils.isEmpty(ticker)) {
            builder.setTicker(ticker);
        }

        if (!resident) {
            builder.setLights(Color.argb(255, 255, 0, 0), 1000, 1000);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // Waits 200 ms and then vibrates for 800 ms, once.
            long[] pattern = {200, 800};
            builder.setVibrate(pattern);
        }

        // Launcher-style main intent pointed at clz, so tapping opens that activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(LReaderApplication.getAppContext(), clz);

        // Request code 0 and flags 0 mean later notifications reuse the same pending intent slot.
        builder.setContentIntent(PendingIntent.getActivity(LReaderApplication.getAppContext(), 0,
                intent, 0));

        NotificationManager mNotificationManager =
                (NotificationManager) LReaderApplication.getInstance()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFI_ID, builder.build());

    }

    /**
     * Uses the app name as the title and the message as the body text.
     */
    public static void showNotification(String erroMessage) {
        String title = LReaderApplication.getAppContext().getString(R.string.app_name);
        show(title, erroMessage, null, false, MessagesActivity.class);
    }


}
