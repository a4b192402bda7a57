/*
 * Shows the user's push-up history: up to 14 per-entry counts from the TinyDB list "push_ups" and
 * the all-time total from shared preferences. Ads load at once when the stored "time" preference,
 * in milliseconds, is not in the future; otherwise a background thread re-checks once a minute and
 * loads them after that time has passed. The shared adThreadExit flag, set by checkIfNeedToShowAds
 * on the UI thread, is what ends that thread, and onDestroy interrupts it when the screen closes.
 */
package com.norlavik.povil.evilrussianpush_upprogram;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Progress extends AppCompatActivity implements View.OnClickListener {

    TinyDB tinydb;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    private Switch notificationSwitch;
    ArrayList<String> datesThenDone;
    ArrayList<Integer> pushUpCount;
    TextView[] textViews;
    TextView all;
    int theme;
    int allPushUps;
    private AdView mAdView;
    private Date adDate;
    /**
     * volatile because the polling thread reads it while the UI thread writes it.
     */
    private volatile Boolean adThreadExit;
    Thread adthread;
    private Boolean needAds;
    private Switch themeSwitch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sp.edit();
        // Applied before super.onCreate so that the layout inflated below uses the chosen theme.
        theme = SetTheme(sp);

        tinydb = new TinyDB(this);
        datesThenDone = tinydb.getListString("dates");
        pushUpCount = tinydb.getListInt("push_ups");

        allPushUps = sp.getInt("push_ups_all_time", 0);
        Log.d("PUSHUPS", String.valueOf(pushUpCount));


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        findViewById(R.id.buttonBack).setOnClickListener(this);
        // With no stored value the date is the epoch, which is already past, so ads are shown at
        // once.
        adDate = new Date(sp.getLong("time", 0));
        needAds = checkIfNeedToShowAds();
        if (!needAds) {
            checkAds();
        }
        setUI();
    }

    public void setUI() {

        textViews = new TextView[14];
        textViews[0] = findViewById(R.id.first);
        textViews[1] = findViewById(R.id.second);
        textViews[2] = findViewById(R.id.third);
        textViews[3] = findViewById(R.id.fourth);
        textViews[4] = findViewById(R.id.fifth);
        textViews[5] = findViewById(R.id.sixth);
        textViews[6] = findViewById(R.id.seventh);
        textViews[7] = findViewById(R.id.eigth);
        textViews[8] = findViewById(R.id.nineth);
        textViews[9] = findViewById(R.id.tenth);
        textViews[10] = findViewById(R.id.eleventh);
        textViews[11] = findViewById(R.id.twelve);
        textViews[12] = findViewById(R.id.thirteenth);
        textViews[13] = findViewById(R.id.fourteenth);
        all = findViewById(R.id.all);
        // Only the first 14 entries fit: 20 stored counts show entries 0 to 13 and skip the rest,
        // while fewer than 14 leaves the remaining views as the layout set them.
        int size = pushUpCount.size();
        for (int i = 0; i < size; i++) {
            if (i > 13) {
                break;
            } else {
                textViews[i].setText(String.valueOf(pushUpCount.get(i)));
            }
        }

        all.setText(String.valueOf(allPushUps));
    }

    public int SetTheme(SharedPreferences sp) {
        final int currenttheme = sp.getInt("theme", 1);

        switch (currenttheme) {
            case 2:
                setTheme(R.style.DarkTheme);
                break;
            default:
                setTheme(R.style.AppTheme); // default
                break;
        }
        return currenttheme;

    }

    private void startIntent(Class<?> intentCls) {
        Intent intent = new Intent(this, intentCls);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {

        // super is not called here; startIntent opens Settings and finishes this activity itself.
        startIntent(Settings.class);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.buttonBack:
                startIntent(Settings.class);
                break;
        }
    }

    private boolean checkIfNeedToShowAds() {
        Date currentDate = Calendar.getInstance().getTime();
        // The banner stays hidden while now is before adDate; once adDate is reached, ads are
        // loaded and adThreadExit is set so the polling loop stops.
        boolean isBannerClosed = currentDate.before(adDate);

        if (isBannerClosed) {
            adThreadExit = false;

        } else {
            initAds();
            adThreadExit = true;
        }
        return !isBannerClosed;
    }

    private void checkAds() {
        adthread = new Thread() {
            public void run() {
                try {
                    // Sleeps first, so the first re-check happens 60 seconds after the screen
                    // opens; the check is posted to the UI thread because initAds touches views.
                    while (!adThreadExit) {
                        Thread.sleep(60000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                needAds = checkIfNeedToShowAds();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // Reached when onDestroy interrupts the sleep; the thread then ends.
                    e.printStackTrace();
                }
            }
        };

        // start thread
        adthread.start();
    }

    /** Ends the polling thread, which would otherwise outlive the screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adthread != null) {
            adthread.interrupt();
        }
    }

    private void initAds() {


        // Initializes the ads SDK before the banner in the layout loads its request.
        MobileAds.initialize(this,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");


        mAdView = findViewById(R.id.adView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

    }
}
