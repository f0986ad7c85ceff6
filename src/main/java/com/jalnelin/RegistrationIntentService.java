/*
 * Runs once per start intent on the IntentService worker thread: it fetches a GCM instance-ID
 * token, stores it through IConstants.setAPP_KEY and subscribes it to each topic in TOPICS. On
 * Android O and later it then moves the service to the foreground with an empty notification. Any
 * exception from these steps is logged, and the intent is dropped.
 */
package com.jalnelin;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.ixsavio.IConstants;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each entry is subscribed as "/topics/" plus the name.
     */
    private static final String[] TOPICS = {"twinmessenger"};


    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // A blocking network call, allowed here because onHandleIntent runs off the UI thread;
            // an IOException ends up in the catch below.
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            // With a null or empty token nothing is stored and no topics are subscribed, but the
            // foreground step still runs.
            if (token != null) {
                if (!"".equalsIgnoreCase(token)) {
                    IConstants.setAPP_KEY(getApplicationContext(), token);
                    subscribeTopics(token);
                }
            }

            // On API 26 and later the service enters the foreground with an empty, auto-cancelling
            // notification under id 555, on a channel id distinct from NotificationUtils' channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final String ANDROID_CHANNEL_ID = "com.twinmessenger.Location.Channel";
                final int NOTIFICATION_ID = 555;

                Notification.Builder builder = new Notification.Builder(this, ANDROID_CHANNEL_ID)
                        .setContentTitle("")
                        .setContentText("")
                        .setAutoCancel(true);

                Notification notification = builder.build();
                startForeground(NOTIFICATION_ID, notification);
            }

        } catch (Exception e) {
            // Catches failures from the token fetch, the topic subscription or startForeground.
            Log.e(TAG, "Token fetch or topic subscription failed", e);
        }

    }

    /**
     * Subscribes topics in array order; the first failure stops the loop and propagates to
     * onHandleIntent.
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
