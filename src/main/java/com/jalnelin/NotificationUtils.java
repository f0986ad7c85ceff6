/*
 * Wraps a Context to register one notification channel and build notifications for it. The
 * constructor registers the channel at once: high importance with vibration when alerts are
 * wanted, otherwise low importance with sound removed and vibration off.
 * getAndroidChannelNotification returns a builder bound to that channel id. The
 * NotificationManager is looked up once and reused.
 */
package com.jalnelin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

public class NotificationUtils extends ContextWrapper {

    private NotificationManager mManager;
    /**
     * Every notification built here uses this fixed id. Registering a channel that already exists
     * does not change its importance, so the choice made on first registration persists.
     */
    public static final String ANDROID_CHANNEL_ID = "com.twinmessenger.pushnotifications.Channel";
    public static final String ANDROID_CHANNEL_NAME = "TWINMSG CHANNEL";


    public NotificationUtils(Context base, boolean avisar_con_sonidos) {
        super(base);
        createChannels(avisar_con_sonidos);
    }

    public void createChannels(boolean avisar_con_sonidos) {
        NotificationChannel androidChannel = null;

        if (avisar_con_sonidos) {
            androidChannel = new NotificationChannel(ANDROID_CHANNEL_ID,
                    ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        } else {
            androidChannel = new NotificationChannel(ANDROID_CHANNEL_ID,
                    ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            // A null sound removes the default notification sound from the quiet channel.
            androidChannel.setSound(null, null);
        }
        // Sets whether notification posted to this channel should vibrate.
        androidChannel.enableVibration(avisar_con_sonidos);

        getManager().createNotificationChannel(androidChannel);
    }

    public NotificationManager getManager() {
        // Looked up lazily on the first call and cached for later calls.
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public Notification.Builder getAndroidChannelNotification(String title,
                                                              String body, int iconshow, Bitmap imagen_a_mostrar_in, PendingIntent mycontentIntent) {

        // Returns an unbuilt builder so callers can add more settings before calling build().
        return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentIntent(mycontentIntent)
                .setContentText(body)
                .setSmallIcon(iconshow);
    }

}
