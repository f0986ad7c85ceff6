/*
 * Stand-in for Google's push service (not served here): topic subscriptions are checked and
 * logged, not sent anywhere.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.regex.Pattern;

public class GcmPubSub {

    private static final Pattern TOPIC = Pattern.compile("/topics/[a-zA-Z0-9_.~%-]{1,900}");

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("Invalid token: " + token);
        }
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        // This stub only logs, whereas the real GcmPubSub registers the token for the topic with
        // the push service.
        Log.i("GcmPubSub", "Subscribed " + token + " to " + topic);
    }
}
