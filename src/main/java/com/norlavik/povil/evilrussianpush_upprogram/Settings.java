/*
 * Settings screen that toggles workout notifications and the dark theme, opens related screens,
 * and resets all saved progress. Notification alarms are broadcasts to Alarm_Receiver built from
 * the shared receiver Intent and the calendar field, with request code 0 for the next-morning
 * alarm and 1 for the next_workout alarm. Ads depend on the stored "time" preference: once that
 * moment has passed, initAds loads a banner and an interstitial, and until then a background
 * thread checks again each minute. Reset clears the default preferences and the TinyDB lists, then
 * shows the interstitial if it has loaded and otherwise goes straight to Welcome.
 */
package com.norlavik.povil.evilrussianpush_upprogram;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Settings extends AppCompatActivity implements View.OnClickListener {


    /**
     * Result of the last checkIfNeedToShowAds call.
     */
    private Boolean needAds;

    /**
     * Volatile because the polling thread reads it while checkIfNeedToShowAds sets it on the UI
     * thread; true stops the loop.
     */
    private volatile Boolean adThreadExit;
    /**
     * Moment from which ads are shown, read from the "time" preference as epoch milliseconds.
     */
    private Date adDate;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    TinyDB tinydb;
    /**
     * Recorded workout dates from TinyDB; their count decides whether turning notifications on
     * schedules any alarm.
     */
    ArrayList<String> datesThenDone;
    ArrayList<String> resetDates;
    ArrayList<Integer> resetPushUps;

    AlarmManager alarm_manager;
    /**
     * One Intent shared by every alarm; setNotification writes its extras, and the cancel calls
     * build PendingIntents from it with matching request codes.
     */
    Intent receiver;
    PendingIntent pendingIntent;

    /**
     * Target time for the next alarm; setNotification, getTimeTillNotification and
     * getMorningNotification all read this field, so it must be set before they are called.
     */
    Calendar calendar;

    SharedPreferences sp;
    SharedPreferences.Editor editor;

    int theme;

    private Switch notificationSwitch;
    private Switch themeSwitch;
    Thread adthread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        sp = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sp.edit();

        // Applied before setContentView so the layout inflates with the chosen style; the returned
        // value later sets the switch state and the dialog colours.
        theme = SetTheme(sp);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        receiver = new Intent(Settings.this, Alarm_Receiver.class);

        // With no "time" stored, the default 0 is the epoch, so the current date is never before
        // it and ads load at once.
        adDate = new Date(sp.getLong("time", 0));


        needAds = checkIfNeedToShowAds();
         // The minute-by-minute poller starts only when the ad moment is still ahead.
         if(!needAds){

             checkAds();
         }



        tinydb = new TinyDB(this);

        alarm_manager = (AlarmManager) getSystemService(ALARM_SERVICE);

        datesThenDone = tinydb.getListString("dates");



        notificationSwitch = findViewById(R.id.notification_switch);
        // The switch is set before its listener is attached, so restoring the stored state neither
        // schedules nor cancels alarms.
        if(notificationSwitch()){

            notificationSwitch.setChecked(true);
        }else{

            notificationSwitch.setChecked(false);
        }

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {

                    editor.putBoolean("notification", true);
                    editor.apply();

                    // Alarms are scheduled only while at most 14 workout dates are recorded; past
                    // that, turning the switch on only stores the flag.
                    if(datesThenDone.size() <= 14){

                        calendar = Calendar.getInstance();
                        Log.d("DIENA", String.valueOf(calendar));
                        // Tomorrow plus the signed offset from now's hour and minute to
                        // starting_time lands tomorrow at starting_time: at 14:30:42 with start
                        // 10:00 the offset is -16,200,000 ms, giving tomorrow 10:00:42, because
                        // the seconds are kept.
                        calendar.add(Calendar.DATE, 1);

                        int laikas = getMorningNotification();

                        calendar.add(Calendar.MILLISECOND, laikas);

                        Log.d("KITA_DIENA", String.valueOf(calendar));

                        // Request code 0 holds this next-morning alarm.
                        setNotification(0);

                            // next_workout falls back to starting_time, so the second alarm is set
                            // only when a different next_workout time is stored.
                            if(sp.getString("next_workout", sp.getString("starting_time", "00:00")).equals(sp.getString("starting_time", "00:00"))){


                                }else{

                                calendar = Calendar.getInstance();

                                String sd = sp.getString("next_workout", sp.getString("starting_time", "00:00"));

                                // The offset is measured from the freshly reset calendar, so the
                                // alarm falls today at next_workout: at 09:15 with next_workout
                                // 12:00 it is +9,900,000 ms.
                                int timeTillContinue = getTimeTillNotification(sd);


                                calendar.add(Calendar.MILLISECOND, timeTillContinue);

                                    Log.d("SetNotificationTime", String.valueOf(calendar.getTime()));

                                setNotification(1);
                            }

                    }

                    notificationSwitch.setChecked(true);


                } else {


                    editor.putBoolean("notification", false);
                    editor.apply();

                    Log.d("PushUpTime", sp.getString("next_workout","00:00"));


                    // Cancelling needs a PendingIntent that matches the scheduled one; the same
                    // receiver Intent with request code 0 and then 1 identifies the two alarms set
                    // when turning on, and extras play no part in the match.
                    pendingIntent = PendingIntent.getBroadcast(Settings.this, 0, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarm_manager.cancel(pendingIntent);

                    pendingIntent = PendingIntent.getBroadcast(Settings.this, 1, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarm_manager.cancel(pendingIntent);

                    notificationSwitch.setChecked(false);

                    int ifTurned2 = 0;
                    int ifTurned3 = 0;
                    int ifTurned4 = 0;
                    int ifTurned5 = 0;
                    int ifTurned6 = 0;

                    // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so codes
                    // 2 to 6 are cancelled only if something already registered them;
                    // FLAG_UPDATE_CURRENT would create one.
                    if(PendingIntent.getBroadcast(Settings.this, 2, receiver, PendingIntent.FLAG_NO_CREATE) != null){

                        ifTurned2 = 1;

                    }

                    if(PendingIntent.getBroadcast(Settings.this, 3, receiver, PendingIntent.FLAG_NO_CREATE) != null){

                        ifTurned3 = 1;

                    }

                    if(PendingIntent.getBroadcast(Settings.this, 4, receiver, PendingIntent.FLAG_NO_CREATE) != null){

                        ifTurned4 = 1;

                    }

                    if(PendingIntent.getBroadcast(Settings.this, 5, receiver, PendingIntent.FLAG_NO_CREATE) != null){

                        ifTurned5 = 1;

                    }

                    if(PendingIntent.getBroadcast(Settings.this, 6, receiver, PendingIntent.FLAG_NO_CREATE) != null){

                        ifTurned6 = 1;

                    }



                    // Each code found above is rebuilt with FLAG_UPDATE_CURRENT and passed to
                    // cancel, which removes any alarm scheduled under it.
                    if(ifTurned2 != 0) {
                        pendingIntent = PendingIntent.getBroadcast(Settings.this, 2, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarm_manager.cancel(pendingIntent);
                    }

                    if(ifTurned3 != 0) {
                        pendingIntent = PendingIntent.getBroadcast(Settings.this, 3, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarm_manager.cancel(pendingIntent);
                    }

                    if(ifTurned4 != 0) {
                        pendingIntent = PendingIntent.getBroadcast(Settings.this, 4, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarm_manager.cancel(pendingIntent);
                    }

                    if(ifTurned5 != 0) {
                        pendingIntent = PendingIntent.getBroadcast(Settings.this, 5, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarm_manager.cancel(pendingIntent);
                    }

                    if(ifTurned6 != 0) {
                        pendingIntent = PendingIntent.getBroadcast(Settings.this, 6, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
                        alarm_manager.cancel(pendingIntent);
                    }

                }

            }
        });

        themeSwitch = findViewById(R.id.themeSwitch);

        findViewById(R.id.buttonSettingsBack).setOnClickListener(this);
        findViewById(R.id.buttonSettingsReset).setOnClickListener(this);
        findViewById(R.id.buttonProgress).setOnClickListener(this);
        findViewById(R.id.buttonPrivacy).setOnClickListener(this);
        findViewById(R.id.buttonRate).setOnClickListener(this);
        findViewById(R.id.buttonSetTime).setOnClickListener(this);

        // Set before the listener is attached in the next step, so restoring the state does not
        // trigger the restart below.
        if(theme == 2){

            themeSwitch.setChecked(true);
        }

        themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {

                    // The night mode is switched and the theme stored, then Settings restarts so
                    // onCreate applies the style again through SetTheme.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    editor.putInt("theme", 2);
                    editor.apply();
                    startIntent(Settings.class);

                } else {

                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    editor.putInt("theme", 1);
                    editor.apply();
                    startIntent(Settings.class);
                }
            }
        });
    }

    /**
     * Compares now with adDate: from that moment on it initialises ads, sets adThreadExit so the
     * poller stops, and returns true; before it, it returns false and the poller keeps running.
     */
    private boolean checkIfNeedToShowAds(){

        Date currentDate = Calendar.getInstance().getTime();

        if(!currentDate.before(adDate)){

            initAds();
            adThreadExit = true;
            return true;


        }

        adThreadExit = false;
        return false;

    }

    private void checkAds(){

        // Polls every 60 s until adThreadExit turns true or onDestroy interrupts it; the check runs
        // on the UI thread because initAds touches views.
        adthread = new Thread(){

            @Override
            public void run() {


                try{

                    while(!adThreadExit) {

                        // Sleeps before each check, so the first check comes a minute after
                        // onCreate.
                        Thread.sleep(1000 * 60); //60secs

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                needAds = checkIfNeedToShowAds();

                            }
                        });
                    }

                } catch (InterruptedException e) {
                    // An interrupt from onDestroy during sleep lands here and ends the thread.
                    e.printStackTrace();
                }

            }
        };

        adthread.start();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if(adthread != null){

            // Interrupting wakes the poller from sleep so it does not outlive the screen.
            adthread.interrupt();
        }
    }

    private void initAds(){

        MobileAds.initialize(this,"ca-app-pub-0000000000000000/0000000000");

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Closing the interstitial leads to Welcome, the same place loadAd goes when no ad is
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

                startIntent(Welcome.class);

            }
        });
    }


    /**
     * Parses the given "HH:mm" text and the calendar's hour and minute onto the same base day and
     * returns the difference in milliseconds, which is negative when the target is earlier in the
     * day; seconds are dropped from both. The result stays under a day, so the int cast cannot
     * overflow. If parsing fails, the Date stays null and the subtraction throws
     * NullPointerException.
     */
    public int getTimeTillNotification(String pushup_time_next) {

        Date next = null;
        Date current = null;

        Date currentTime = calendar.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        String now_string = sdf.format(currentTime);

        try {
            next = sdf.parse(pushup_time_next);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            current = sdf.parse(now_string);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        long differenceMills = next.getTime() - current.getTime();


        return (int) differenceMills;
    }

    /**
     * Called after a reset: shows the interstitial when it exists and has loaded, and its close
     * listener then opens Welcome; otherwise it opens Welcome directly, which also covers ads
     * never having been initialised.
     */
    public void loadAd(){

        if(mInterstitialAd != null) {

            if (mInterstitialAd.isLoaded()) {

                mInterstitialAd.show();

            } else {

                startIntent(Welcome.class);

            }
        }else{

            startIntent(Welcome.class);

        }

    }

    /**
     * A missing value counts as on, so after a fresh install or a reset the switch shows on.
     */
    public boolean notificationSwitch(){

        boolean notification = sp.getBoolean("notification", true);


        if(notification){

            return true;
        }

        return false;
    }

    /**
     * Same arithmetic as getTimeTillNotification, with the stored starting_time (default "00:00")
     * as the target.
     */
    private int getMorningNotification(){


        Date startingTime = null;
        Date current = null;
        Date currentTime = calendar.getTime();


        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        String now_string = sdf.format(currentTime);

        try {
            startingTime = sdf.parse(sp.getString("starting_time", "00:00"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            current = sdf.parse(now_string);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        long differenceMills = startingTime.getTime() - current.getTime();


        return (int) differenceMills;
    }

    /**
     * Value 2 selects the dark style and any other value, including the default 1, selects the
     * light one; the value is returned for later checks.
     */
    public int SetTheme(SharedPreferences sp){

        int temaGalutine = sp.getInt("theme", 1);

        if(temaGalutine == 2){

            setTheme(R.style.DarkTheme);

        }else{

            setTheme(R.style.AppTheme);
        }

        return temaGalutine;
    }

    /**
     * Starts cls and finishes this screen, so the old Settings instance is not kept on the back
     * stack.
     */
    private void startIntent(Class cls) {

        Intent intent = new Intent(this, cls);

        startActivity(intent);
        finish();

    }

    /**
     * The request code is whichNotification, so codes 0 and 1 each hold one alarm and a new call
     * with the same code replaces that alarm's extras. The alarm time is read from the calendar
     * field, which must be set before calling.
     */
    public void setNotification(int whichNotification){

        receiver.putExtra("extra", true);
        receiver.putExtra("whichnotification", whichNotification);

        pendingIntent = PendingIntent.getBroadcast(this, whichNotification, receiver, PendingIntent.FLAG_UPDATE_CURRENT);


        // Uses the most exact call the device supports: setExactAndAllowWhileIdle from Android 6.0
        // also fires in Doze, and setExact from 4.4 avoids the batching that plain set allows
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            alarm_manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), pendingIntent);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            alarm_manager.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), pendingIntent);

        } else {

            alarm_manager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Goes to MainActivity without calling super, so back does not simply return to the previous
     * screen.
     */
    @Override
    public void onBackPressed() {

        startIntent(MainActivity.class);

    }

    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.buttonSettingsBack){

            startIntent(MainActivity.class);
        }

        else if(view.getId() == R.id.buttonProgress){

            startIntent(Progress.class);
        }

        else if(view.getId() == R.id.buttonSetTime){

            startIntent(SetTime.class);
        }

        else if(view.getId() == R.id.buttonPrivacy){

            startIntent(PrivacyPolicies.class);
        }

        else if(view.getId() == R.id.buttonRate) {

            // The market: URI opens the store app; if no activity handles it, the
            // ActivityNotFoundException branch falls back to the store's web page.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }

            // The rate flag is stored whichever way the page was opened.
            editor.putBoolean("rate", true);
            editor.apply();

        }

        else if(view.getId() == R.id.buttonSettingsReset) {

            String message = getString(R.string.reset_pop_up);

            ForegroundColorSpan foregroundColorSpan;

            if (theme == 2) {

                foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.textcolorDarkTheme));

            } else {

                foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.textcolor));
            }


            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(message);
            // The span colours the message to match the theme, because the dialog background is
            // replaced below.
            ssbuilder.setSpan(foregroundColorSpan, 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            AlertDialog alertDialog = new AlertDialog.Builder(Settings.this)
                    .setMessage(ssbuilder)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            resetDates = new ArrayList<>();
                            resetPushUps = new ArrayList<>();

                            // clear removes every default preference, including theme, times, the
                            // notification flag and the ad time, and the TinyDB lists are then
                            // overwritten with empty ones.
                            editor.clear();
                            editor.apply();

                            tinydb.putListString("dates", resetDates);
                            tinydb.putListInt("push_ups", resetPushUps);

                            loadAd();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), null)
                    .create();

            alertDialog.show();


            // The window and buttons are styled only after show, because AlertDialog creates its
            // buttons when it is shown.
            if (theme == 2) {

                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.cardbackroundDarkTheme)));

                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.textcolorDarkTheme));
            } else {

                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.cardbackround)));

                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.textcolor));
            }

            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);

        }
    }
}
