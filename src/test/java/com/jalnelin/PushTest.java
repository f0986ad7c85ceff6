/*
 * Tests the push setup. RegistrationIntentService must store a token under APP_KEY, subscribe it
 * to /topics/twinmessenger and enter the foreground. NotificationUtils must make its channel loud
 * or quiet according to its flag and build notifications on that channel. The subscription is
 * checked through the line that GcmPubSub logs.
 */
package com.jalnelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zallatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registrationStoresTheTokenSubscribesAndEntersTheForeground() throws Exception {
        // startCommand(0, 1) delivers flags 0 and start id 1, as a started service would receive
        // them.
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class)
                .create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        // Registration finishes on another thread, so the test polls for up to about ten seconds
        // for the foreground notification before it reads the token.
        for (int i = 0; i < 1000 && shadow.getLastForegroundNotification() == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull(shadow.getLastForegroundNotification());

        // IConstants.setAPP_KEY writes to the default preferences; the empty default makes a
        // missing token fail the test.
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("APP_KEY", "");
        assertFalse(token.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("GcmPubSub").stream()
                .anyMatch(log -> log.msg.equals("Subscribed " + token + " to /topics/twinmessenger")));
    }

    @Test
    public void soundsOnGiveALoudChannelAndBuildersOnIt() {
        // true asks for sound, giving high importance with vibration; false gives low importance,
        // no sound and no vibration.
        NotificationUtils utils = new NotificationUtils(app, true);
        NotificationChannel channel = utils.getManager().getNotificationChannel(NotificationUtils.ANDROID_CHANNEL_ID);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldVibrate());

        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
        PendingIntent intent = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = utils.getAndroidChannelNotification("Título", "Texto",
                R.drawable.twincontacto, null, intent).build();
        assertEquals(NotificationUtils.ANDROID_CHANNEL_ID, notification.getChannelId());
        assertEquals("Título", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Texto", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.twincontacto, notification.getSmallIcon().getResId());
        assertEquals(intent, notification.contentIntent);
    }

    @Test
    public void soundsOffGiveAQuietChannel() {
        NotificationChannel channel = new NotificationUtils(app, false).getManager()
                .getNotificationChannel(NotificationUtils.ANDROID_CHANNEL_ID);
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertNull(channel.getSound());
        assertFalse(channel.shouldVibrate());
    }
}
