/*
 * Callback receiver for the Baidu push SDK. onBind records whether binding succeeded (error code
 * 0) in the preference that Utils.hasBind reads; onMessage checks the "is_push_on" preference,
 * then saves, notifies and broadcasts ACTION_INDICATOR in that order.
 */
package com.loopeer.android.apps.lreader.push;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.loopeer.android.apps.lreader.model.Message;
import com.loopeer.android.apps.lreader.utilities.NotificationUtils;

/**
 * Keeps each pushed message, notifies it and lights the main screen's indicator, unless push is
 * switched off in the settings.
 */
public class LPushMessageReceiver extends PushMessageReceiver {

    public static final String ACTION_INDICATOR = "com.loopeer.android.apps.lreader.push.indicator";

    @Override
    public void onBind(Context context, int errorCode, String appId, String channelId) {
        Utils.setBind(context, errorCode == 0);
    }

    @Override
    public void onMessage(Context context, String message, String customContent) {
        // A preference that was never written counts as on.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_push_on", true)) {
            return;
        }
        new Message(message, System.currentTimeMillis()).saveToDatabase(context);
        NotificationUtils.showNotification(message);
        // setPackage keeps the broadcast within this app's own receivers.
        context.sendBroadcast(new Intent(ACTION_INDICATOR).setPackage(context.getPackageName()));
    }
}
