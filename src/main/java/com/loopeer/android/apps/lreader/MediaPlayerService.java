/*
 * Bridges notification buttons and the player fragment. A client binds, gets this instance from
 * LocalBinder.getService and registers its ServiceCallbacks with setCallbacks; each button is a
 * PendingIntent that restarts the service with an action string, and onStartCommand turns it into
 * togglePlayPause, playPrevious or playNext on the fragment, then redraws the notification.
 * Intents that arrive while no callbacks or no fragment are available are dropped.
 */
package com.loopeer.android.apps.lreader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.loopeer.android.apps.lreader.ui.fragments.PlayerFragment;
import com.loopeer.android.apps.lreader.video.ServiceCallbacks;

/**
 * Shows the playback notification (id 1, which MainActivity also cancels); its actions come back
 * here and reach the player through the bound activity's ServiceCallbacks.
 */
public class MediaPlayerService extends Service {

    public static final String ACTION_PLAY = "action_play";
    /**
     * The three actions onStartCommand matches; each one also seeds its PendingIntent's request
     * code.
     */
    public static final String ACTION_TOGGLE = "action_toggle";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_NEXT = "action_next";
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "player";

    private final IBinder mBinder = new LocalBinder();
    /**
     * Null until a bound client registers; while it is null, onStartCommand does nothing.
     */
    private ServiceCallbacks mCallbacks;

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setCallbacks(ServiceCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PlayerFragment player = mCallbacks == null ? null : mCallbacks.getPlayerFragment();
        String action = intent == null ? null : intent.getAction();
        // An action other than the three still redraws the notification without touching playback.
        if (player != null && action != null) {
            if (ACTION_TOGGLE.equals(action)) {
                player.togglePlayPause();
            } else if (ACTION_PREVIOUS.equals(action)) {
                player.playPrevious();
            } else if (ACTION_NEXT.equals(action)) {
                player.playNext();
            }
            showNotification(player);
        }
        // Not sticky: if the system kills the service it is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    private void showNotification(PlayerFragment player) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel; creating one whose id already exists does
        // not add a second, so doing it on every redraw is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Decides whether the notification is ongoing (not swipeable) and which icon and label the
        // toggle button shows.
        boolean playing = player.mMediaPlayer != null && player.mMediaPlayer.isPlaying();
        // The title needs videosChilds to be set and playposition to be within its range.
        builder.setSmallIcon(R.drawable.ic_pause_white_48dp)
                .setContentTitle(player.videosChilds.get(player.playposition).Title)
                .setContentText(getString(R.string.app_name))
                .setOngoing(playing)
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.player_previous), action(ACTION_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(playing ? R.string.player_pause : R.string.player_play), action(ACTION_TOGGLE))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.player_next), action(ACTION_NEXT));
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent action(String action) {
        Intent intent = new Intent(this, MediaPlayerService.class).setAction(action);
        // FLAG_IMMUTABLE stops holders of the PendingIntent from filling in its intent; on API 31
        // and up a mutability flag is required.
        return PendingIntent.getService(this, action.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public void removeNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
