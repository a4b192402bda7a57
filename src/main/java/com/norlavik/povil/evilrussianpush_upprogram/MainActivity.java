/*
 * Drives a two-week push-up programme screen. It records the first visit of each day, at or after
 * the starting time, as a programme day, works out that day's target from stored test results, and
 * picks a screen: the target, a rest countdown, come back tomorrow, a start notice or a final
 * summary. onCreate and onResume call setTimeAndDate, then saveDate, then setUI, and a worker
 * thread repeats that trio every minute while the activity is in front. Completing a set stores
 * the count, picks the next exercise time from a per-day table and schedules exact alarms, while
 * saveDate schedules the next morning's alarms. Ads load unless a rewarded view stored an ad-free
 * end time, which a second thread rechecks each minute.
 */
package com.norlavik.povil.evilrussianpush_upprogram;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Acts as the click listener for the settings, no-ads and complete buttons, and as the rewarded
 * video listener that initAds registers.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, RewardedVideoAdListener {

    ArrayList<String> quotes;
    TextView txtQuotes, txtWeek, txtDay, txtHowManyToDo, txtPushUpText;
    Button complete;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * prisijungimoLaikas holds the current time as an HHmm integer, and minutesUntilNextExercise
     * is set by setTimeAndDate for the rest countdown.
     */
    int prisijungimoLaikas, minutesUntilNextExercise;
    String prisijungimoData, timeForWorkout, startingDay = "";
    /**
     * Holds one dd-MMM-yyyy string per programme day, appended by saveDate; its size is the day
     * number that drives every table lookup below (targets, rest gaps, ad caps, week and day
     * labels).
     */
    ArrayList<String> datesThenDone;
    /**
     * Runs parallel to datesThenDone: saveDate appends a 0 for each new day, and each completed
     * set adds the day's target to the last entry.
     */
    ArrayList<Integer> pushUpCount;
    TinyDB tinydb;
    int theme, howMuchPushUpsAllTime;
    /**
     * Shared between the two worker threads and the UI thread, hence volatile; threadExit ends the
     * refresh thread and adThreadExit ends the ad polling thread.
     */
    volatile Boolean isNotificationNeeded, threadExit, needAds,adThreadExit;
    Thread thread, adthread;
    Calendar calendar;
    AlarmManager alarm_manager;
    PendingIntent pendingIntent;
    /**
     * needToWorkout comes from setTimeAndDate; tooLate mirrors the too_late preference, meaning
     * today's sets are over.
     */
    boolean needToWorkout, tooLate;
    Intent receiver;
    boolean twiceClickedBackButton = false;
    private Button buttonNoAds;
    private AdView mAdView;
    /**
     * Marks the end of the ad-free period, read from the time preference; the default 0 lies in
     * the past, so ads show until a reward is earned.
     */
    private Date adDate;
    private RewardedVideoAd mRewardedVideoAd;
    private InterstitialAd mInterstitialAd;
    /**
     * Counts interstitials shown on the current programme day, persisted under interstitial_showed
     * and reset to 0 when saveDate records a new day.
     */
    private int interstitialShowed; //kiek rodyti pilnoekranes


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The preferences are read and the theme set before super.onCreate and setContentView, so
        // the chosen theme applies to the inflated layout.
        sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        editor = sp.edit();
        theme = SetTheme(sp);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Until registration is done the user goes to Welcome and this activity finishes, so none
        // of the state below is set up.
        if (!sp.getBoolean("registration_done", false)) {
            startIntent(Welcome.class);
        } else {

            adDate = new Date(sp.getLong("time", 0));
            interstitialShowed = sp.getInt("interstitial_showed", 0);
            threadExit = false;
            // The refresh thread sleeps a minute before its first pass, so it can start before the
            // lists below are loaded.
            reloadUi();
            tinydb = new TinyDB(this);
            datesThenDone = tinydb.getListString("dates");
            pushUpCount = tinydb.getListInt("push_ups");
            // When ads are needed, checkIfNeedToShowAds has already loaded them; a polling thread
            // starts only during an ad-free period, to notice its end.
            needAds = this.checkIfNeedToShowAds();
            if (!needAds) {
                checkAds();
            }



            // Order matters: setTimeAndDate fills prisijungimoData, and alarm_manager, receiver
            // and isNotificationNeeded must exist before saveDate can schedule alarms.
            setTimeAndDate();
            alarm_manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            receiver = new Intent(MainActivity.this, Alarm_Receiver.class);

            isNotificationNeeded = sp.getBoolean("notification", true);
            //<-------------------------------------NOTIFICATIONS
            timeForWorkout = sp.getString("next_workout", sp.getString("starting_time", "00:00"));
            startingDay = sp.getString("starting_day", getString(R.string.error));
            howMuchPushUpsAllTime = sp.getInt("push_ups_all_time", 0);
            saveDate(datesThenDone);
            setUI();
        }

    }

    /**
     * Decides only from adDate, which onCreate reads once, so a reward takes effect through the
     * restart in onRewardedVideoAdClosed. Once the period is over it loads the ads and sets
     * adThreadExit, which stops the polling loop.
     */
    private boolean checkIfNeedToShowAds() {
        Calendar cal = Calendar.getInstance();
        Date currentDate = cal.getTime();
        if (currentDate.before(adDate)) {
            adThreadExit = false;
            return false;
        } else {
            initAds();
            adThreadExit = true;
            return true;
        }
    }

    private void checkAds() {

        // Polls once a minute on a worker thread and hands each check to the UI thread, because
        // initAds touches views. The loop ends after the check that finds the period over; onPause
        // also sets adThreadExit, so the thread ends after its current sleep.
        adthread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!adThreadExit) {
                        Thread.sleep(1000 * 60);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                needAds = checkIfNeedToShowAds();
                            }
                        });

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        };
        adthread.start();
    }

    private void initAds() {
        // Loads a banner into adView and a rewarded video whose callbacks come back to this
        // activity; onRewardedVideoAdLoaded then enables the no-ads button.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build());

        // An interstitial is created only while today's cap from getMaxAdCount exceeds the count
        // already shown; otherwise mInterstitialAd stays null and startInterstitialAd shows
        // nothing. Example: day 4 has a cap of 3, so after three shows no interstitial is created
        // on a later initAds that day.
        if (!(getMaxAdCount(datesThenDone.size()) > interstitialShowed)) { //jeigu dar nereikia parodyt interstitial

        } else {  //need to show ads
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                // Reloading after each close keeps one ad ready for the next completed set.
                public void onAdClosed() {
                    // Load the next interstitial.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLoaded() {
                    Log.d("lololo", "The interstitial loaded.");
                }
            });

        }

    }

    /**
     * Shows an interstitial with a one-in-three chance: nextInt(3) + 1 gives 1, 2 or 3, and only 3
     * passes the modulo test. It also needs the day's cap above interstitialShowed and a loaded
     * ad; the count is raised and saved before the ad shows.
     */
    private void startInterstitialAd(int adCount) {
        Random r = new Random();
        int randomNumber = r.nextInt(3) + 1;
        Log.d("TAG", String.valueOf(randomNumber));
        if (!(randomNumber % 3 == 0) || !(adCount > interstitialShowed)) {
        } else {
            if (mInterstitialAd != null) {
                if (mInterstitialAd.isLoaded()) {
                    interstitialShowed++;
                    editor.putInt("interstitial_showed", interstitialShowed).apply();
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }

        }
    }


    /**
     * Returns the milliseconds from now to the starting time. Both are parsed as HH:mm on one
     * reference day, so the result is negative when the start is earlier in the day. Example:
     * start 07:00 at 21:30 gives -52,200,000; saveDate adds that to now plus one day, which lands
     * on tomorrow at 07:00 and keeps the current seconds.
     */
    private int getMorningNotification() {
        Date a = calendar.getTime();
        SimpleDateFormat values = new SimpleDateFormat("HH:mm");
        String currentTime = values.format(a);
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = values.parse(sp.getString("starting_time", "00:00"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            d2 = values.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int difference = (int) ((d1.getTime() - d2.getTime()));

        return difference;
    }

    /**
     * Refreshes time, the day and UI every minute on the UI thread. The interrupt from onPause ends
     * the sleep, and the outer loop ends once threadExit is true.
     */
    private void reloadUi() {

        thread = new Thread() {


            @Override
            public void run() {

                while (!threadExit) {
                    try {
                        // If onResume resets threadExit before this thread sees it, the caught
                        // interrupt leaves the thread running, and onResume starts no second
                        // thread because isAlive is still true.
                        while (!thread.isInterrupted()) {
                            Thread.sleep(1000 * 60);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the same trio in the same order as onCreate and
                                    // onResume, so a day boundary passed while the screen is open
                                    // gets recorded.
                                    setTimeAndDate();
                                    saveDate(datesThenDone);
                                    setUI();

                                }
                            });

                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } // end of while


            }
        };

        thread.start();


    }

    /**
     * Asks once for a store rating: rate is set to true as soon as the dialog shows, so setUI
     * never asks again, whichever button is pressed.
     */
    private void RateAnApp() {
        String rate;
        ForegroundColorSpan color;
        rate = getString(R.string.rate_ask);
        if (theme == 2)
            color = new ForegroundColorSpan(getResources().getColor(R.color.textcolorDarkTheme));
        else
            color = new ForegroundColorSpan(getResources().getColor(R.color.textcolor));

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(rate);
        ssBuilder.setSpan(color, 0, rate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setMessage(ssBuilder).setCancelable(false)
                .setPositiveButton(getString(R.string.rate), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Tries the market scheme first; ActivityNotFoundException means no app
                        // handles it, so the web page opens instead.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // To count with Play market backstack, After pressing back button,
                        // to taken back to our application, we need to add following flags to intent.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                }).setNegativeButton(getString(R.string.rate_no), null).create();
        dialog.show();
        // Styling happens after show, because AlertDialog creates its buttons only then and
        // getButton would return null earlier.
        if (theme == 2) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.cardbackroundDarkTheme)));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.textcolorDarkTheme));

        } else {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.cardbackround)));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.textcolor));
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.rgb(34, 139, 34));
        editor.putBoolean("rate", true);
        editor.apply();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // threadExit is set before the interrupt so the woken refresh thread leaves its outer
        // loop; the ad thread is only flagged and stops after its current sleep.
        threadExit = true;
        thread.interrupt();
        adThreadExit = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        threadExit = false;
        needAds = this.checkIfNeedToShowAds();
        // A running ad check goes on; a new one starts only when none is alive.
        if (!needAds && (adthread == null || !adthread.isAlive())) {
            checkAds();

        }
        // A new refresh thread is needed only when the old one has already finished after onPause.
        if (!thread.isAlive())
            reloadUi();
        // Refreshes at once rather than waiting for the thread's first minute.
        setTimeAndDate();
        saveDate(datesThenDone);
        setUI();
    }

    /**
     * Returns the stored value so other methods can choose dark (2) or light colors; any other
     * value gives the light theme.
     */
    public int SetTheme(SharedPreferences sp) {
        //Setting dark theme from preferences
        int theme;
        theme = sp.getInt("theme", 1);
        if (theme != 2) { //not equals to 2, because we have only light and dark options, so checking for light = 1 is not necessary.
            this.setTheme(R.style.AppTheme);
        } else {
            this.setTheme(R.style.DarkTheme);
        }
        return theme;
    }


    public void saveDate(ArrayList<String> savedList) {
        //Here we save the dates, on wicht you signed in
        Date date1 = null, date2 = null;
        // Both dates are parsed with the same dd-MMM-yyyy pattern, so starting_day must be stored
        // in that form.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

        try {
            date1 = sdf.parse(prisijungimoData);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            date2 = sdf.parse(sp.getString("starting_day", getString(R.string.error)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String timeNow = getTime();
        // A new day is recorded only once, and only when today is not yet listed, the starting day
        // is on or before today, and the time is not before starting_time. Example: starting day
        // today, start 07:00, opened at 06:30: nothing is recorded until a refresh at 07:00 or
        // later.
        if (!savedList.contains(prisijungimoData) && (date2.compareTo(date1) <= 0) && !tooEarly(timeNow)) {
            //days 1 to 14 set tomorrow's notifications; day 15 is the last
            if (isNotificationNeeded && savedList.size() < 14) {
                // calendar is a shared field: setNotification reads it, and getLateExerciseTime
                // advances it by 15 minutes on every loop test.
                calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                int millis;
                millis = getMorningNotification();
                calendar.add(Calendar.MILLISECOND, millis);
                //msg z0 added for the main norification (or morning notification)
                setNotification(0); //0 because it is a morning notification
                int z = 1; // further reminders every 15 minutes until the ending time, at most 5 of them
                // Follow-ups use request codes 2 to 6. Example: start 07:00, end 07:40 schedules
                // 07:15 (code 2) and 07:30 (code 3); 07:45 is after 07:40, so the loop stops.
                while (!tooLate(getLateExerciseTime(15, calendar)) && !(z == 6)) {
                    z++;
                    Log.d("LAIKAI", calendar.getTime().toString());
                    setNotification(z);
                }
            }

            // Each new day resets the interstitial count and opens a zero push-up entry, which
            // keeps pushUpCount the same length as the date list.
            interstitialShowed = 0;
            editor.putInt("interstitial_showed", interstitialShowed).apply();
            savedList.add(prisijungimoData);
            pushUpCount.add(0);
            tinydb.putListInt("push_ups", pushUpCount);
            tinydb.putListString("dates", savedList);
            editor.putBoolean("too_late", false); //sets it to false if no day missed
            // next_workout goes back to starting_time, so setTimeAndDate measures the day's first
            // set from the start time.
            editor.putString("next_workout", sp.getString("starting_time", "00:00"));
            editor.apply();
        }
        // Runs on every call, so tooLate follows the stored flag even when no new day was
        // recorded.
        if (sp.getBoolean("too_late", false))
            tooLate = true;
        else
            tooLate = false;

    }


    /**
     * Sets prisijungimoData, prisijungimoLaikas, needToWorkout and minutesUntilNextExercise from
     * the clock and the stored next_workout. Only HH:mm values are compared, so both times fall on
     * one reference day.
     */
    public void setTimeAndDate() {
        //We get the current date here
        Calendar c = Calendar.getInstance();
        Date temp = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat values = new SimpleDateFormat("HHmm");
        SimpleDateFormat values2 = new SimpleDateFormat("HH:mm");
        prisijungimoData = sdf.format(temp);
        String prisijungimoLaikasString = values.format(temp);
        String prisijungimoLaikas2 = values2.format(temp);
        // Example: 09:05 becomes 905.
        prisijungimoLaikas = Integer.parseInt(prisijungimoLaikasString);

        Date d1 = null;
        Date dateWorkout = null;

        try {
            d1 = values2.parse(prisijungimoLaikas2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            dateWorkout = values2.parse(sp.getString("next_workout", "00:00"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long difference;
        // 00:00 counts as no stored workout, so starting_time is used instead; here reaching the
        // start minute itself is enough (<= 0).
        if (sp.getString("next_workout", "00:00").equals("00:00")) { // if it is no workout yet
            try {
                dateWorkout = values2.parse(sp.getString("starting_time", "00:00"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            difference = ((dateWorkout.getTime() - d1.getTime()));
            if (difference <= 0)
                needToWorkout = true;
            else
                needToWorkout = false;
        } else {
            difference = ((dateWorkout.getTime() - d1.getTime()));
            // A stored time already past today (< 0) means a set is due. A time still ahead is
            // also due when the last set was on another day and it is not before starting_time,
            // since the stored time is then left over from that day. With no last_workout_date the
            // default is today, so this test stays false.
            if (difference < 0) // workout needed now (not in future)
                needToWorkout = true;
            else if (!sp.getString("last_workout_date", getDate()).equals(getDate()) && !tooEarly(getTime()))//and was not worked out today (...in the future)
                needToWorkout = true;
            else
                needToWorkout = false;
        }

        // Division truncates toward zero: next 10:45 at 10:00 gives 2,700,000 ms, which is 45
        // minutes. The value is shown only when needToWorkout is false, where the difference is
        // not negative.
        minutesUntilNextExercise = (int) (difference / (1000 * 60));

        // if difference < 0 then this exercise time was in the past, therefore need to workout now

    }

    /**
     * True when timeNow is earlier in the day than starting_time, and false for equal times; since
     * only HH:mm is compared, a time just after midnight counts as early.
     */
    private boolean tooEarly(String timeNow) {
        String sts = sp.getString("starting_time", "00:00");

        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date2 = null;
        Date date1 = null;
        try {
            date2 = format.parse(timeNow);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            date1 = format.parse(sts);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date2.before(date1))
            return true;
        else
            return false;
    }

    /**
     * True only when the given HH:mm is strictly after ending_time; the ending minute itself still
     * counts as in time.
     */
    public boolean tooLate(String a) {

        String ets = sp.getString("ending_time", "00:00");
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date2 = null;
        Date date1 = null;
        try {
            date2 = format.parse(a);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            date1 = format.parse(ets);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date2.after(date1)) {
            return true;
        }
        return false;

    }


    /**
     * Every navigation finishes this activity, so coming back means a new instance runs onCreate
     * again.
     */
    private void startIntent(Class<?> activityClass) {
        startActivity(new Intent(MainActivity.this, activityClass));
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonSettings) {
            startIntent(Settings.class);
        } else if (id == R.id.buttonNoAds) {
            // The button stays disabled until onRewardedVideoAdLoaded enables it again; if no
            // video is loaded, nothing is shown.
            buttonNoAds.setEnabled(false);
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }
        } else if (id == R.id.complete) {
            // The interstitial chance is taken before the counts change, using today's cap from
            // getMaxAdCount.
            startInterstitialAd(getMaxAdCount(datesThenDone.size())); //<-----------------------------------interstitial

            int newCount;
            // Adds today's target to today's entry, the last element that saveDate appended.
            // Example: day 3 with a first-day result of 20 adds round(20 x 0.6) = 12.
            newCount = pushUpCount.get(pushUpCount.size() - 1);
            newCount += getPushUps(datesThenDone.size());
            pushUpCount.remove(pushUpCount.size() - 1);
            pushUpCount.add(newCount);

            tinydb.putListInt("push_ups", pushUpCount);
            howMuchPushUpsAllTime += getPushUps(datesThenDone.size()); //čia jam pridedam tiek, kiek pašipompot
            editor.putInt("push_ups_all_time", howMuchPushUpsAllTime);
            editor.apply();
            // The next set time is now plus the day's rest gap. If it lands after ending_time, or
            // wraps past midnight to before starting_time, the day is finished. Example: day 7 at
            // 22:00 with end 23:00 gives 23:30, which ends the day.
            if (tooLate(getFutureExcersizeTime(datesThenDone.size())) || tooEarly(getFutureExcersizeTime(datesThenDone.size()))) { //
                // if we get when we need to workout next time
                //is its too late, it means that we cant do workout today anymore. so save str time and set boolean for too late

                editor.putString("next_workout", sp.getString("starting_time", "00:00"));
                editor.putString("last_workout_date", getDate());
                editor.putBoolean("too_late", true);
                editor.apply();
                tooLate = true;

            } else {  //else we save next workout time here

                // Stores the displayed next time; the alarm below uses getFutureExcersize, which
                // is one minute later.
                editor.putString("next_workout", getFutureExcersizeTime(datesThenDone.size()));
                editor.putString("last_workout_date", getDate());
                editor.apply();

                if (isNotificationNeeded) {
                    calendar = Calendar.getInstance();
                    // The extra minute makes the alarm fire after the stored minute, when
                    // setTimeAndDate sees a negative difference; at the stored minute itself the
                    // difference is 0, which the stored-time branch does not count as due.
                    calendar.add(Calendar.MINUTE, getFutureExcersize(datesThenDone.size()));
                    //msg z1 added for the regular notifications
                    setNotification(1);
                    // Follow-ups reuse codes 2 to 6, the same codes as the morning follow-ups, so
                    // AlarmManager replaces any alarms pending under them.
                    int z = 1;
                    while (!tooLate(getLateExerciseTime(15, calendar)) && !(z == 6)) {
                        z++;
                        Log.d("LAIKAI", calendar.getTime().toString());
                        setNotification(z);
                    }
                }
                // Recomputes needToWorkout so setUI switches to the rest countdown.
                setTimeAndDate();

            }
            setUI();
        }
    }

    /**
     * Advances the given Calendar itself by the minutes and returns its new HH:mm; the
     * notification loops rely on this side effect to move the shared calendar forward.
     */
    public String getLateExerciseTime(int minutes, Calendar whenStarted) {
        whenStarted.add(Calendar.MINUTE, minutes);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Log.d("LAIKAIVELIAU", sdf.format(whenStarted.getTime()));
        return sdf.format(whenStarted.getTime());
    }

    /**
     * The message number doubles as the request code, so each code keeps its own PendingIntent;
     * FLAG_UPDATE_CURRENT with the same code and intent updates it and replaces its alarm. The
     * extras are written onto the single shared receiver intent before each call.
     */
    public void setNotification(int msg) {
        receiver.putExtra("extra", true);
        receiver.putExtra("whichnotification", msg);
        pendingIntent = PendingIntent.getBroadcast(MainActivity.this, msg, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
        // From API 23, setExactAndAllowWhileIdle also fires in Doze. From API 19 plain set became
        // inexact, so setExact is used there; older releases keep set, which was exact on them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarm_manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarm_manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarm_manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Rebinds views and listeners and rebuilds the quote list on every call, then picks one screen
     * state. The branches are tested in order, so the test and summary states take precedence over
     * tooLate.
     */
    public void setUI() {

        buttonNoAds = findViewById(R.id.buttonNoAds);
        buttonNoAds.setOnClickListener(this);
        quotes = new ArrayList<>();
        addQuates();
        txtQuotes = findViewById(R.id.lineFromString);
        findViewById(R.id.buttonSettings).setOnClickListener(this);
        txtWeek = findViewById(R.id.txtWeeks);
        txtDay = findViewById(R.id.txtDay);
        txtHowManyToDo = findViewById(R.id.howManyPushUpsToDo);
        txtPushUpText = findViewById(R.id.pushUpsText);
        complete = findViewById(R.id.complete);
        findViewById(R.id.complete).setOnClickListener(this);

        // && binds tighter than ||: a test is due on day 8 with no eighth-day result, or on day 15
        // with no fifteenth-day result.
        if (datesThenDone.size() == 8 && sp.getInt("eight_day_push_ups", 0) == 0 || datesThenDone.size() == 15 && sp.getInt("fifteenth_day_push_ups", 0) == 0) {
            startIntent(TestPushUps.class);
        } else if (datesThenDone.size() > 14 && sp.getInt("fifteenth_day_push_ups", 0) != 0) {
            if (!sp.getBoolean("rate", false)) {
                RateAnApp();
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtQuotes.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params = (RelativeLayout.LayoutParams) txtPushUpText.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.lineFromString);
            txtQuotes.setText(getString(R.string.first_day_push_ups) + " " + sp.getInt("first_day_push_ups", 0) + ", " + getString(R.string.now_you_can_do) + " " + sp.getInt("fifteenth_day_push_ups", 0));
            txtHowManyToDo.setVisibility(View.GONE);
            // Progress is the fifteenth-day result divided by the first-day result: 30 after 20
            // shows 1.50.
            float progress = (float) sp.getInt("fifteenth_day_push_ups", 0) / (float) sp.getInt("first_day_push_ups", 0);
            txtPushUpText.setText(getString(R.string.it_is) + " " + String.format("%.2f", progress) + " " + getString(R.string.more));
            txtPushUpText.setVisibility(View.VISIBLE);
            complete.setVisibility(View.GONE);
        } else if (tooLate) {
            txtQuotes.setText(getString(R.string.come_back_tommorrow) + " " + getString(R.string.at));
            txtHowManyToDo.setText(sp.getString("starting_time", getString(R.string.error)));
            txtPushUpText.setVisibility(View.GONE); // not showing push up string
            complete.setVisibility(View.GONE);
        } else if (datesThenDone.size() == 0) {
            txtHowManyToDo.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtQuotes.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            txtQuotes.setLayoutParams(params);
            txtQuotes.setText(getString(R.string.start_push_up_routine) + " " + sp.getString("starting_day", getString(R.string.error)) + "\n" + "\n" + getString(R.string.at) + " " + sp.getString("starting_time", getString(R.string.error)));
            txtPushUpText.setVisibility(View.GONE);
            complete.setVisibility(View.GONE);
        } else if (!needToWorkout) {
            txtQuotes.setText(getString(R.string.rest) + " " + getString(R.string.in));
            txtHowManyToDo.setText(String.valueOf(minutesUntilNextExercise));
            txtPushUpText.setVisibility(View.VISIBLE);
            txtPushUpText.setText(R.string.minute);
            complete.setVisibility(View.GONE);
        } else {
            int howMuchPushUpsToDo;
            // Shows today's target and one of the four quotes at random.
            if (datesThenDone.size() != 0) {
                howMuchPushUpsToDo = (int) getPushUps(datesThenDone.size());
                complete.setVisibility(View.VISIBLE);
                txtHowManyToDo.setText(String.valueOf(howMuchPushUpsToDo));
                txtHowManyToDo.setVisibility(View.VISIBLE);
                Random generator = new Random();
                int j = generator.nextInt(quotes.size());
                txtQuotes.setText(quotes.get(j));
                txtPushUpText.setText(R.string.push_ups);
                txtPushUpText.setVisibility(View.VISIBLE);
            }
        }
        // Week 1 covers days 1 to 7, week 2 days 8 to 14, and week 3 anything after.
        if (datesThenDone.size() == 0)
            txtWeek.setText(setWeek(0));
        else if (datesThenDone.size() <= 7)
            txtWeek.setText(setWeek(1));
        else if (datesThenDone.size() <= 14)
            txtWeek.setText(setWeek(2));
        else
            txtWeek.setText(setWeek(3));
        txtDay.setText(setDay());
    }

    /**
     * Maps the programme day to the rest gap after a completed set and returns now plus that gap
     * as HH:mm. Example: day 7 at 20:30 gives 22:00. Day 0 and days past 14 add nothing and return
     * the current time.
     */
    public String getFutureExcersizeTime(int datesSize) {
        Calendar c = Calendar.getInstance();
        int minutes;

        if (datesSize == 1 || datesSize == 2 || datesSize == 4
                || datesSize == 6 || datesSize == 13 || datesSize == 11)
            minutes = 60;
        else if (datesSize == 7)
            minutes = 90;
        else if (datesSize == 14)
            minutes = 120;
        else if (datesSize == 3 || datesSize == 8 || datesSize == 12)
            minutes = 45;
        else if (datesSize == 10)
            minutes = 15;
        else if (datesSize == 9)
            minutes = 20;
        else if (datesSize == 5)
            minutes = 30;
        else
            minutes = 0;

        c.add(Calendar.MINUTE, minutes);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        return (sdf.format(c.getTime()));
    }
    /**
     * Gives the current time as HH:mm, the form that every time comparison in this class parses.
     */
    public String getTime() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        return (sdf.format(c.getTime()));
    }
    /**
     * Gives the current date in the same dd-MMM-yyyy form as the date list and last_workout_date,
     * so plain string equality works.
     */
    public String getDate() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

        return (sdf.format(c.getTime()));
    }

    /**
     * setUI picks among these four quotes by list size.
     */
    public void addQuates() {
        //Add motivation quotes
        quotes.add(getString(R.string.line_one));
        quotes.add(getString(R.string.line_two));
        quotes.add(getString(R.string.line_three));
        quotes.add(getString(R.string.line_four));

    }

    @Override
    public void onBackPressed() {

        // A second press within three seconds sends the user home, finishes the activity and ends
        // the process.
        if (twiceClickedBackButton) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            System.exit(0);
        }

        Toast.makeText(this, getString(R.string.app_exit), Toast.LENGTH_SHORT).show();

        // The first press shows a hint and arms the flag; the delayed reset disarms it after 3000
        // ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                twiceClickedBackButton = false;
            }
        }, 3000);

        twiceClickedBackButton = true;

    }

    public String setWeek(int week) {
        return getString(R.string.week) + " " + week;
    }

    /**
     * Maps the day count to a day within its week: days 8 to 14 reuse 1 to 7, and anything past 14
     * shows day 1.
     */
    public String setDay() {
        if (datesThenDone.size() == 0)
            return getString(R.string.day) + " 0";
        else if (datesThenDone.size() == 1 || datesThenDone.size() == 8 || datesThenDone.size() > 14)
            return getString(R.string.day) + " 1";
        else if (datesThenDone.size() == 2 || datesThenDone.size() == 9)
            return getString(R.string.day) + " 2";
        else if (datesThenDone.size() == 3 || datesThenDone.size() == 10)
            return getString(R.string.day) + " 3";
        else if (datesThenDone.size() == 4 || datesThenDone.size() == 11)
            return getString(R.string.day) + " 4";
        else if (datesThenDone.size() == 5 || datesThenDone.size() == 12)
            return getString(R.string.day) + " 5";
        else if (datesThenDone.size() == 6 || datesThenDone.size() == 13)
            return getString(R.string.day) + " 6";
        else if (datesThenDone.size() == 7 || datesThenDone.size() == 14)
            return getString(R.string.day) + " 7";
        else
            return getString(R.string.error);
    }

    //NEXT IF THE DAY IF BELOW 7(1-7) FIRST TESTUS NUMBER IS AMOUNT IN TEST, OTHERWISE ITS SECOND TESTUS
    public long getPushUps(int datesSize) { //get push ups to do today

        // Day targets are fixed fractions of a test result: days 1 to 7 use first_day_push_ups and
        // days 8 to 14 use eight_day_push_ups. Math.round returns a long. Example: day 9 after an
        // eighth-day result of 30 gives round(16.5) = 17.
        int ptf = sp.getInt("first_day_push_ups", 0);  //pull test first push ups
        int psn = sp.getInt("eight_day_push_ups", 0);
        if (datesSize <= 7) {
            switch (datesSize) {
                case 0:
                    return 0;
                case 1:
                    return Math.round(ptf * 0.3);
                case 2:
                    return Math.round(ptf * 0.5);
                case 3:
                    return Math.round(ptf * 0.6);
                case 4:
                    return Math.round(ptf * 0.25);
                case 5:
                    return Math.round(ptf * 0.45);
                case 6:
                    return Math.round(ptf * 0.4);
                case 7:
                    return Math.round(ptf * 0.2);

            }
        } else if (datesSize <= 14) {
            // Without an eighth-day result, the test screen opens, this activity finishes, and the
            // method falls through to 0.
            if (psn == 0) {
                startIntent(TestPushUps.class);
            } else {
                switch (datesSize) {
                    case 8:
                        return Math.round(psn * 0.35);
                    case 9:
                        return Math.round(psn * 0.55);
                    case 10:
                        return Math.round(psn * 0.30);
                    case 11:
                        return Math.round(psn * 0.65);
                    case 12:
                        return Math.round(psn * 0.35);
                    case 13:
                        return Math.round(psn * 0.45);
                    case 14:
                        return Math.round(psn * 0.25);

                }
            }
        }
        // Day 0, days past 14 and the missing-test case all return 0.
        return 0;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Lets the no-ads button be pressed again once a video is ready.
        buttonNoAds.setEnabled(true);
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }


    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Restarting the activity lets onCreate read the new ad-free end time that onRewarded
        // wrote.
        startIntent(MainActivity.class);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Calendar c = Calendar.getInstance();
        // The ad-free period ends 24 hours from now; commit writes it synchronously, before the
        // toast and before the restart on close.
        c.add(Calendar.HOUR, 24);
        Date newTime = c.getTime();
        editor.putLong("time", newTime.getTime());
        editor.commit();
        Toast.makeText(this, getString(R.string.turn_off_message), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Gives, in minutes for the alarm, the same table as getFutureExcersizeTime plus one minute
     * per day: day 5 gives 31 against 30.
     */
    public int getFutureExcersize(int datesSize) {
        int minutes;//
        switch (datesSize) {
            case 0:
                minutes = 0;
                break;
            case 1:
                minutes = 61;
                break;
            case 2:
                minutes = 61;
                break;
            case 4:
                minutes = 61;
                break;
            case 5:
                minutes = 31;
                break;
            case 6:
                minutes = 61;
                break;
            case 7:
                minutes = 91;
                break;
            case 9:
                minutes = 21;
                break;
            case 11:
                minutes = 61;
                break;
            case 14:
                minutes = 121;
                break;
            case 10:
                minutes = 16;
                break;
            case 3:
                minutes = 46;
                break;
            case 8:
                minutes = 46;
                break;
            case 12:
                minutes = 46;
                break;
            case 13:
                minutes = 61;
                break;

            default:
                minutes = 0;
        }
        return minutes;
    }

    /**
     * Sets the daily cap of interstitials per programme day; days 0, 1 and anything past 14 allow
     * none.
     */
    public int getMaxAdCount(int datesSize) {
        int adCount;
        switch (datesSize) {
            case 0:
                adCount = 0;
                break;
            case 1:
                adCount = 0;
                break;
            case 2:
                adCount = 1;
                break;
            case 4:
                adCount = 3;
                break;
            case 5:
                adCount = 4;
                break;
            case 6:
                adCount = 3;
                break;
            case 7:
                adCount = 3;
                break;
            case 9:
                adCount = 5;
                break;
            case 11:
                adCount = 3;
                break;
            case 14:
                adCount = 3;
                break;
            case 10:
                adCount = 6;
                break;
            case 3:
                adCount = 2;
                break;
            case 8:
                adCount = 4;
                break;
            case 12:
                adCount = 4;
                break;
            case 13:
                adCount = 3;
                break;

            default:
                adCount = 0;
        }
        return adCount;
    }
}
