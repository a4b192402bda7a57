/*
 * Relays an alarm broadcast to RingtonePlayingService, copying the boolean "extra" (start or stop
 * the sound) and the int "whichnotification" (0 for morning) unchanged into the service intent.
 */
package com.norlavik.povil.evilrussianpush_upprogram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Alarm_Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        boolean state = intent.getExtras().getBoolean("extra");
        int whichNotification = intent.getExtras().getInt("whichnotification");
        Log.e("MyActivity", "In the receiver with " + state);

        Intent serviceIntent = new Intent(context, RingtonePlayingService.class);


        serviceIntent.putExtra("extra", state);
        serviceIntent.putExtra("whichnotification", whichNotification);

        // Each broadcast sends a new start intent to the same service, and its onStartCommand
        // decides what to do.
        context.startService(serviceIntent);

    }
}
