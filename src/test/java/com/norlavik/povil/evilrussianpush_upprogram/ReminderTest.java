/*
 * Follows a reminder from the alarm to the notification. Reminders are switched on in Settings,
 * and the one scheduled alarm's PendingIntent is fired. Robolectric records started services
 * without running them, so the recorded service is then built and started by hand. The test checks
 * that the media player plays and that exactly one notification is posted, then starts the service
 * again with another extra to check which channel is chosen.
 */
package com.norlavik.povil.evilrussianpush_upprogram;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTest {

    @Test
    public void theAlarmReachesTheServiceWhichPlaysTheSoundAndPostsTheReminder() throws Exception {
        // The shadow media player needs media info for each data source it is given. This provider
        // reports a 500 ms clip with no preparation delay, so prepare and start succeed.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
        register(0, START, END);
        // Reminders are stored as off so that turning the switch on is a real change. That change
        // is expected to schedule only the request code 0 alarm.
        sp.edit().putBoolean("notification", false).apply();
        Settings settings = open(Settings.class);
        ((Switch) settings.findViewById(R.id.notification_switch)).setChecked(true);
        assertEquals(Collections.singletonList(0), alarmCodes());

        alarms().get(0).operation.send();
        shadowOf(app.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RingtonePlayingService.class.getName(), start.getComponent().getClassName());
        RingtonePlayingService service = Robolectric.buildService(RingtonePlayingService.class, start).create().startCommand(0, 1).get();
        assertTrue(service.mMediaPlayer.isPlaying());
        Notification reminder = postedReminder();
        assertEquals("morning_notification", reminder.getChannelId());
        assertEquals("Time for push-ups!", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // The same intent with whichnotification 2 is expected to pick the evening channel.
        // postedReminder still expects exactly one notification, so the evening one must replace
        // the morning one.
        start.putExtra("whichnotification", 2);
        Robolectric.buildService(RingtonePlayingService.class, start).create().startCommand(0, 1);
        assertEquals("evening_notification", postedReminder().getChannelId());
    }

    private Notification postedReminder() {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }
}
