package com.norlavik.povil.evilrussianpush_upprogram;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a local clock at 12:00, the stored state a registered user has, screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String START = "10:00";
    static final String END = "20:00";

    Application app;
    SharedPreferences sp;
    private final List<MainActivity> mainScreens = new ArrayList<>();

    @Before
    public void setUpApp() {
        localTimeIs(12, 0);
        app = RuntimeEnvironment.getApplication();
        sp = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Ends the once-a-minute threads of the main screens, which would run into later tests. */
    @After
    public void stopMainScreens() {
        for (MainActivity main : mainScreens) {
            main.threadExit = true;
            main.adThreadExit = true;
            for (Thread thread : new Thread[]{main.thread, main.adthread}) {
                if (thread != null) thread.interrupt();
            }
        }
    }

    /** Moves the default time zone so that the local clock reads hour:minute now. */
    static void localTimeIs(int hour, int minute) {
        long now = Calendar.getInstance().getTimeInMillis();
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * 60000L - now % 86400000L), "local"));
    }

    /** The local time, minutes from now, as the app writes it. */
    static String time(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat("HH:mm").format(c.getTime());
    }

    /** The date, days from today, as the app stores it. */
    static String date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime());
    }

    /** Epoch millis of the given local time, days from today. */
    static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    /** What Welcome stores: a first test of 20 push-ups and a program starting days from today. */
    void register(int startDay, String start, String end) {
        sp.edit().putBoolean("registration_done", true).putInt("first_day_push_ups", 20)
                .putString("starting_day", date(startDay)).putString("starting_time", start)
                .putString("ending_time", end).apply();
    }

    /** Program days done before today: day i (from 1) on its own date with i push-ups. */
    void daysDone(int days) {
        ArrayList<String> dates = new ArrayList<>();
        ArrayList<Integer> counts = new ArrayList<>();
        for (int day = 1; day <= days; day++) {
            dates.add(date(day - days - 1));
            counts.add(day);
        }
        TinyDB tinyDB = new TinyDB(app);
        tinyDB.putListString("dates", dates);
        tinyDB.putListInt("push_ups", counts);
    }

    /** Opens the main screen; created only, where it hands on in onCreate. */
    MainActivity openMain(boolean createOnly) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        mainScreens.add(controller.get());
        return createOnly ? controller.create().get() : controller.setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    void assertOpened(Class<? extends Activity> screen) {
        assertEquals(screen.getName(), started().getComponent().getClassName());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sets the time picker that is showing to hour:minute and confirms it. */
    static void pick(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The request codes of the scheduled alarms, sorted by their time. */
    List<Integer> alarmCodes() {
        List<Integer> codes = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) codes.add(shadowOf(alarm.operation).getRequestCode());
        return codes;
    }

    long alarmTime(int requestCode) {
        for (ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) return alarm.triggerAtTime;
        }
        throw new AssertionError("no alarm " + requestCode);
    }

    Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }
}
