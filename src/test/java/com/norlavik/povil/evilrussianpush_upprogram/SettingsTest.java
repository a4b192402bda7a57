/*
 * Exercises the settings screen and the screens it leads to. Every test starts from the shared
 * 12:00 clock. The tests cover switching reminders off and on, the dark theme, the background and
 * animation each screen picks per theme, the confirmed reset, the navigation buttons, progress
 * after a completed set, the ending of the ad-check threads, and time picking. A click only
 * records the next activity, so each hand-over is checked with assertOpened and the next screen is
 * opened on its own.
 */
package com.norlavik.povil.evilrussianpush_upprogram;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Test
    public void remindersOffCancelsThemAndOnSchedulesTomorrowsAndTheNextSets() {
        register(0, START, END);
        // A full setup of the main screen on the starting day schedules the six alarms. A next set
        // at 13:00 is then stored for Settings to find.
        openMain(false);
        assertEquals(Arrays.asList(0, 2, 3, 4, 5, 6), alarmCodes());
        sp.edit().putString("next_workout", "13:00").apply();
        Switch reminders = open(Settings.class).findViewById(R.id.notification_switch);
        assertTrue(reminders.isChecked());

        // Switching off is expected to cancel every alarm, including those the main screen set,
        // and to store false under notification.
        reminders.setChecked(false);
        assertTrue(alarms().isEmpty());
        assertFalse(sp.getBoolean("notification", true));
        reminders.setChecked(true);
        // Switching on again is expected to schedule code 1 for the stored next set at 13:00 today
        // and code 0 for tomorrow's 10:00 start. Codes are listed by time, so 1 comes first.
        assertEquals(Arrays.asList(1, 0), alarmCodes());
        assertEquals(at(1, 10, 0), alarmTime(0), 60000);
        assertEquals(at(0, 13, 0), alarmTime(1), 60000);
        assertTrue(sp.getBoolean("notification", false));
    }

    @Test
    public void theDarkThemeSwitchStoresTheThemeAndReopensSettingsDark() {
        Settings settings = open(Settings.class);
        ((Switch) settings.findViewById(R.id.themeSwitch)).setChecked(true);
        // The default read here is theme 1. The switch stores 2 and is expected to restart
        // Settings, and the reopened screen must show the dark background.
        assertEquals(2, sp.getInt("theme", 1));
        assertOpened(Settings.class);
        settings = open(Settings.class);
        assertTrue(((Switch) settings.findViewById(R.id.themeSwitch)).isChecked());
        assertEquals(ContextCompat.getColor(app, R.color.cardbackroundDarkTheme), windowColour(settings));
    }

    @Test
    public void everyScreenOpensInBothThemesWithItsOwnAnimation() {
        register(0, START, END);
        Class<?>[] screens = {MainActivity.class, Welcome.class, Settings.class, Progress.class, SetTime.class, TestPushUps.class, PrivacyPolicies.class};
        int[] backgrounds = {R.color.cardbackround, R.color.cardbackroundDarkTheme};
        int[] animations = {R.drawable.push_ups_gif, R.drawable.push_ups_gif_dark};
        // Stored theme values 1 and 2 index the expected background and animation arrays at theme
        // minus 1.
        for (int theme = 1; theme <= 2; theme++) {
            sp.edit().putInt("theme", theme).apply();
            for (Class<?> screen : screens) {
                Activity activity = screen == MainActivity.class ? openMain(false) : open(screen.asSubclass(Activity.class));
                assertEquals(screen.getSimpleName(), ContextCompat.getColor(app, backgrounds[theme - 1]), windowColour(activity));
                ImageView animation = activity.findViewById(R.id.gifPushUps);
                // Only screens whose layout contains the animation view have its drawable checked.
                if (animation != null) {
                    assertEquals(animations[theme - 1], shadowOf(animation.getDrawable()).getCreatedFromResId());
                }
            }
        }
    }

    @Test
    public void resetOnceConfirmedClearsAllDataAndEndsOnWelcome() {
        register(-3, START, END);
        // Three done days give the reset real data to clear.
        daysDone(3);
        Settings settings = open(Settings.class);
        click(settings, R.id.buttonSettingsReset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel must leave registration and all three stored dates untouched.
        assertTrue(sp.getBoolean("registration_done", false));
        assertEquals(3, new TinyDB(app).getListString("dates").size());

        click(settings, R.id.buttonSettingsReset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs anything the confirm button posted before the preferences are
        // read.
        shadowOf(app.getMainLooper()).idle();
        // After the reset only the two list keys are expected to remain, and both must read back
        // as empty lists through TinyDB.
        assertEquals(new HashSet<>(Arrays.asList("dates", "push_ups")), sp.getAll().keySet());
        assertTrue(new TinyDB(app).getListString("dates").isEmpty());
        assertTrue(new TinyDB(app).getListInt("push_ups").isEmpty());
        assertOpened(Welcome.class);
    }

    @Test
    public void settingsButtonsOpenTheirScreensAndTheStore() {
        Settings settings = open(Settings.class);
        int[] buttons = {R.id.buttonProgress, R.id.buttonSetTime, R.id.buttonPrivacy, R.id.buttonSettingsBack};
        Class<?>[] screens = {Progress.class, SetTime.class, PrivacyPolicies.class, MainActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(settings, buttons[i]);
            assertOpened(screens[i].asSubclass(Activity.class));
        }
        // Rate is expected to open this package's store page through a market URI and to store
        // true under rate.
        click(settings, R.id.buttonRate);
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        assertTrue(sp.getBoolean("rate", false));
    }

    @Test
    public void aSetCompletedOnTheMainScreenShowsInProgressUnderItsOwnDay() {
        register(-10, START, END);
        // Ten done days hold counts 1 to 10, which the first ten progress cells must show. With a
        // week-two result of 40, the set completed today, day 11, is expected to add 26.
        daysDone(10);
        sp.edit().putInt("eight_day_push_ups", 40).apply();
        click(openMain(false), R.id.complete);

        Progress progress = open(Progress.class);
        int[] days = {R.id.first, R.id.second, R.id.third, R.id.fourth, R.id.fifth, R.id.sixth, R.id.seventh,
                R.id.eigth, R.id.nineth, R.id.tenth};
        for (int day = 1; day <= 10; day++) assertEquals(String.valueOf(day), text(progress, days[day - 1]));
        assertEquals("26", text(progress, R.id.eleventh));
        assertEquals("-", text(progress, R.id.twelve));
        // The total is expected to read 26, not the 81 that the stored counts add up to. daysDone
        // writes only the two lists and no running total.
        assertEquals("26", text(progress, R.id.all));
        click(progress, R.id.buttonBack);
        assertOpened(Settings.class);
    }

    @Test
    public void leavingSettingsOrProgressWhileAdsAreHiddenStopsTheirAdCheck() throws InterruptedException {
        // A stored time one day ahead is expected to mean that ads are hidden, which is the case
        // in which both screens run an ad-check thread.
        sp.edit().putLong("time", at(1, 12, 0)).apply();
        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
        click(settings.get(), R.id.buttonProgress);
        settings.pause().stop().destroy();
        ActivityController<Progress> progress = Robolectric.buildActivity(Progress.class).setup();
        click(progress.get(), R.id.buttonBack);
        progress.pause().stop().destroy();
        for (Thread adCheck : new Thread[]{settings.get().adthread, progress.get().adthread}) {
            // Each screen has been paused, stopped and destroyed after its button click. The join
            // waits up to five seconds for each thread to end.
            adCheck.join(5000);
            assertFalse(adCheck.isAlive());
        }
    }

    @Test
    public void setTimeShowsTheStoredTimesAndStoresAPickedOneAsHoursAndMinutes() {
        // Times are stored as HH:mm text. Picked single-digit hours and minutes are expected to be
        // zero-padded, so 6 and 5 become 06:05.
        sp.edit().putString("starting_time", "07:30").putString("ending_time", "21:00").apply();
        SetTime setTime = open(SetTime.class);
        assertEquals("07:30", text(setTime, R.id.startHour));
        assertEquals("21:00", text(setTime, R.id.endHour));

        click(setTime, R.id.startHour);
        pick(6, 5);
        click(setTime, R.id.endHour);
        pick(14, 7);
        assertEquals("06:05", sp.getString("starting_time", null));
        assertEquals("14:07", sp.getString("ending_time", null));
        assertEquals("06:05", text(setTime, R.id.startHour));
        click(setTime, R.id.buttonBack);
        assertOpened(Settings.class);
    }

    @Test
    public void privacyPolicyOpensFromSettingsAndGoesBackToIt() {
        click(open(Settings.class), R.id.buttonPrivacy);
        assertOpened(PrivacyPolicies.class);
        click(open(PrivacyPolicies.class), R.id.buttonBack);
        assertOpened(Settings.class);
    }

    /**
     * Resolves windowBackground from the activity's theme with references followed. For a plain
     * colour background, the ARGB value ends up in data, which is what the comparisons use.
     */
    private static int windowColour(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        return value.data;
    }
}
