// Stand-in for the Baidu Cloud Push client: binding the app to the push service.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    /** Binds the app under its API key; the service answers with a bind broadcast to the app's push receiver. */
    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
        intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, apiKey == null || apiKey.isEmpty() ? 1 : 0);
        intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }
}
