/*
 * Plays a sound and posts a notification when asked to start, and stops the sound when asked to
 * stop, depending on the boolean "extra" in each start intent. isRunning carries over between
 * calls, so only a start while idle creates a MediaPlayer and only a stop while playing releases
 * it; a repeated start or stop is ignored. The int "whichnotification" chooses the channel ID
 * ("morning_notification" for 0, otherwise evening) and the PendingIntent request code used by
 * getNotification.
 */
package com.norlavik.povil.evilrussianpush_upprogram;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class RingtonePlayingService extends Service {

    private boolean isRunning;
    private Context context;
    private int startId;
    private String CHANNEL_ID;
    int whichNotification;

    MediaPlayer mMediaPlayer;

    public static String NOTIFICATION = "notification";
    public static String NOTIFICATION_ID = "notification-id";

    public RingtonePlayingService() {

    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returns null, so clients get no binder; the service is driven by start intents.
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        boolean state = intent.getExtras().getBoolean("extra");
        whichNotification = intent.getExtras().getInt("whichnotification");
        // Any value other than 0, such as 1, maps to the evening channel.
        if(whichNotification ==0) {
            CHANNEL_ID = "morning_notification";
        }else {
            CHANNEL_ID = "evening_notification";
        }
        // Built on every call, including stops, which also creates the channel as a side effect on
        // Android O and later.
        Notification notification = getNotification();

        Log.e("what is going on here  ", String.valueOf(state));

        if (!this.isRunning && state) {
            Log.e("if there was not sound ", " and you want start");
            mMediaPlayer = MediaPlayer.create(this, R.raw.notification);
            mMediaPlayer.start();
            // Fixed ID 0, so a new notification replaces one still showing rather than stacking.
            notificationManager.notify(0, notification);

            this.isRunning = true;
            this.startId = 0;
        }

        else if (!this.isRunning  && !state) {
            Log.e("if there was not sound ", " and you want end");


            this.isRunning = false;
            this.startId = 0;

        }


        else if (this.isRunning  && state) {
            Log.e("if there is sound ", " and you want start");


            this.isRunning = true;
            this.startId = 0;
        }


        else {
            // Stopping releases the player; the next start creates a new one.
            Log.e("if there is sound ", " and you want end");

            // Here isRunning is true, so mMediaPlayer holds the player created by the earlier
            // start.
            mMediaPlayer.stop();
            mMediaPlayer.release();

            this.isRunning = false;
            this.startId = 0;
        }

        Log.e("MyActivity", "In the service");
        // START_NOT_STICKY: if the system kills the service, it is not restarted until another
        // start intent arrives.
        return START_NOT_STICKY;
    }
    private void createNotificationChannel() {
        // Channels exist only from Android O; on older versions the builder's channel ID is
        // ignored.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public Notification getNotification() {
        createNotificationChannel();
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this,CHANNEL_ID);

        Intent intent = new Intent(this, MainActivity.class);

        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code differs between the morning (0) and evening notifications, and
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same code.
        PendingIntent pIntent = PendingIntent.getActivity(this, whichNotification, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // build notification
        notification.setContentTitle(getString(R.string.time_for_push_ups));
        notification.setSmallIcon(R.drawable.ic_notification_logo);
        notification.setContentIntent(pIntent);
        notification.setAutoCancel(true);
        notification.setPriority(NotificationCompat.PRIORITY_MAX);


                    return(notification.build());


    }

    @Override
    public void onDestroy() {

        Log.e("JSLog", "on destroy called");


        super.onDestroy();
        // Releases the player only if it is still playing; a stop has already released it.
        if (this.isRunning) {
            mMediaPlayer.release();
        }
        this.isRunning = false;
    }
}
