/*
 * Checks the main screen's daily workout rules against stored registration and history. Each test
 * sets the clock, writes registration and done days, opens the main screen, and reads back the
 * stored lists, preferences, alarms and shown texts. Some tests call the screen's helper methods
 * directly. Together the tests fix which day and week a history length maps to, each day's target
 * and rest pause, when a day starts and ends, the test days, the final result, and how ads are
 * limited.
 */
package com.norlavik.povil.evilrussianpush_upprogram;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WorkoutTest extends AppTest {

    @Test
    public void aWorkoutDayCountsTheDayAndEachSetThenRestsUntilTheNextSet() {
        // Registration is yesterday with one day done, so opening today is expected to append
        // today's date with a count of 0 and show week 1, day 2.
        register(-1, START, END);
        daysDone(1);
        MainActivity main = openMain(false);

        TinyDB tinyDB = new TinyDB(app);
        assertEquals(Arrays.asList(date(-1), date(0)), tinyDB.getListString("dates"));
        assertEquals(Arrays.asList(1, 0), tinyDB.getListInt("push_ups"));
        assertEquals(Arrays.asList(0, 2, 3, 4, 5, 6), alarmCodes());
        assertEquals(at(1, 10, 0), alarmTime(0), 60000);
        // Follow-up codes 2 to 6 are expected a quarter hour apart after tomorrow's 10:00 start
        // alarm, which puts code 6 at 11:15.
        assertEquals(at(1, 11, 15), alarmTime(6), 60000);
        assertEquals("Week 1", text(main, R.id.txtWeeks));
        assertEquals("Day 2", text(main, R.id.txtDay));
        // The expected targets match the registration result of 20 for days 1 to 7 and the
        // week-two result for days 8 to 14. Day 2 here is 10, which is 20 times 0.5.
        assertEquals("10", text(main, R.id.howManyPushUpsToDo));
        assertEquals("push-ups", text(main, R.id.pushUpsText));

        // Completing at 12:00 is expected to record 10 for today and add it to the all-time total.
        // Day 2's 60-minute pause sets the next set at 13:00, and code 1 fires a minute later.
        click(main, R.id.complete);
        assertEquals(Arrays.asList(1, 10), tinyDB.getListInt("push_ups"));
        assertEquals(10, sp.getInt("push_ups_all_time", 0));
        assertEquals("13:00", sp.getString("next_workout", null));
        assertEquals(at(0, 13, 1), alarmTime(1), 60000);
        assertEquals("Rest. Next set in", text(main, R.id.lineFromString));
        assertEquals("60", text(main, R.id.howManyPushUpsToDo));
        assertEquals("min", text(main, R.id.pushUpsText));
        assertEquals(View.GONE, main.findViewById(R.id.complete).getVisibility());

        // The clock moves to 13:01 and the screen is reopened, so the set shows again. The date
        // list stays at two, so a same-day reopen adds no date.
        localTimeIs(13, 1);
        main = openMain(false);
        assertEquals("10", text(main, R.id.howManyPushUpsToDo));
        assertEquals(View.VISIBLE, main.findViewById(R.id.complete).getVisibility());
        assertEquals(2, tinyDB.getListString("dates").size());
    }

    @Test
    public void whenTheNextSetWouldFallPastTheEndTimeTheDayIsDoneUntilTomorrow() {
        // The day ends at 12:30. Day 1's 60-minute pause would put the next set at 13:00, past
        // that end, so the day is expected to close with tomorrow's start as the next workout.
        register(0, START, "12:30");
        MainActivity main = openMain(false);
        click(main, R.id.complete);

        assertTrue(sp.getBoolean("too_late", false));
        assertEquals(START, sp.getString("next_workout", null));
        assertEquals("Done for today. Come back tomorrow at", text(main, R.id.lineFromString));
        assertEquals(START, text(main, R.id.howManyPushUpsToDo));
        // Reopening must keep the done-for-today message, so the state has to come from storage
        // and not from the old screen.
        main = openMain(false);
        assertEquals("Done for today. Come back tomorrow at", text(main, R.id.lineFromString));
    }

    @Test
    public void beforeTheStartingDayTheMainScreenSaysWhenTheRoutineStarts() {
        // The start date is tomorrow, so history and alarms are expected to stay empty and week
        // and day to show 0.
        register(1, START, END);
        MainActivity main = openMain(false);

        assertEquals("The push-up routine starts on " + date(1) + "\n\nat 10:00", text(main, R.id.lineFromString));
        assertEquals("Week 0", text(main, R.id.txtWeeks));
        assertEquals("Day 0", text(main, R.id.txtDay));
        assertEquals(View.GONE, main.findViewById(R.id.complete).getVisibility());
        assertTrue(new TinyDB(app).getListString("dates").isEmpty());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void theDayStartsAtTheStartTimeAndEndsAfterTheEndTime() {
        // At 12:00 a start of 12:01 is still ahead, so no date is added. A start of exactly 12:00
        // counts, so the start boundary is inclusive.
        register(0, "12:01", END);
        openMain(false);
        assertTrue(new TinyDB(app).getListString("dates").isEmpty());

        register(0, "12:00", END);
        MainActivity main = openMain(false);
        assertEquals(Collections.singletonList(date(0)), new TinyDB(app).getListString("dates"));
        // tooLate compares the given time with the stored end: 20:00 itself is allowed and 20:01
        // is not.
        assertFalse(main.tooLate(END));
        assertTrue(main.tooLate("20:01"));
    }

    @Test
    public void followUpRemindersComeEveryQuarterHourUntilTheEndTime() {
        // With the end at 10:40, follow-ups at 10:15 and 10:30 fit and 10:45 does not, so only
        // codes 2 and 3 follow the start alarm.
        register(0, START, "10:40");
        openMain(false);
        assertEquals(Arrays.asList(0, 2, 3), alarmCodes());
        assertEquals(at(1, 10, 30), alarmTime(3), 60000);
    }

    @Test
    public void testDaysOpenTheTestScreenWhichSavesTheWeekTwoThenTheFinalResult() {
        // Seven done days make today day 8, a test day. The screen is created only and is expected
        // to finish and hand on to the test screen.
        register(-7, START, END);
        daysDone(7);
        assertTrue(openMain(true).isFinishing());
        assertOpened(TestPushUps.class);
        TestPushUps test = open(TestPushUps.class);
        assertEquals("Week 2 test", text(test, R.id.txtWeek));
        click(test, R.id.buttonTestPushUpsDone);
        assertEquals("Enter the number of push-ups", ((EditText) test.findViewById(R.id.testPushUps)).getError().toString());
        ((EditText) test.findViewById(R.id.testPushUps)).setText("30");
        click(test, R.id.buttonTestPushUpsDone);
        assertEquals(30, sp.getInt("eight_day_push_ups", 0));
        assertOpened(MainActivity.class);

        // Fourteen done days make today day 15, the second test. Its result goes under its own key
        // and leaves the week-two result at 30.
        daysDone(14);
        assertTrue(openMain(true).isFinishing());
        assertOpened(TestPushUps.class);
        test = open(TestPushUps.class);
        assertEquals("Week 3 test", text(test, R.id.txtWeek));
        ((EditText) test.findViewById(R.id.testPushUps)).setText("36");
        click(test, R.id.buttonTestPushUpsDone);
        assertEquals(36, sp.getInt("fifteenth_day_push_ups", 0));
        assertEquals(30, sp.getInt("eight_day_push_ups", 0));
        assertOpened(MainActivity.class);
    }

    @Test
    public void afterTheFinalTestTheMainScreenShowsTheResultAndAsksOnceForARating() {
        // Fifteen done days with both results stored end the program. 30 divided by the
        // registration result of 20 gives the 1.50 shown, written to two decimals.
        register(-15, START, END);
        daysDone(15);
        sp.edit().putInt("eight_day_push_ups", 25).putInt("fifteenth_day_push_ups", 30).apply();
        MainActivity main = openMain(false);

        assertEquals("On the first day you did 20, now you can do 30", text(main, R.id.lineFromString));
        assertEquals("That is 1.50 times as many", text(main, R.id.pushUpsText));
        assertEquals("Week 3", text(main, R.id.txtWeeks));
        // No alarms are expected once the program is over.
        assertTrue(alarms().isEmpty());
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertTrue(sp.getBoolean("rate", false));
        // The rate flag stored when the dialog first shows is expected to stop a reopened screen
        // from asking again, so only one dialog is ever shown.
        rating.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        openMain(false);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aWatchedRewardedVideoHidesTheAdsForADay() {
        register(0, START, END);
        MainActivity main = openMain(false);
        Button noAds = main.findViewById(R.id.buttonNoAds);
        assertTrue(noAds.isEnabled());
        // The click alone is expected to grant the reward. time is set 24 hours ahead, checked to
        // within a minute, and a reopened screen turns needAds off and disables the button.
        click(main, R.id.buttonNoAds);

        assertEquals(System.currentTimeMillis() + 24 * 3600000L, sp.getLong("time", 0), 60000);
        assertEquals("Thank you! Ads are off for 24 hours.", ShadowToast.getTextOfLatestToast());
        assertOpened(MainActivity.class);
        main = openMain(false);
        assertFalse(main.needAds);
        assertFalse(((Button) main.findViewById(R.id.buttonNoAds)).isEnabled());
    }

    @Test
    public void interstitialsAfterASetStayWithinTheDaysQuota() {
        // With no history the screen is on day 1, and forty completions leave the counter at 0.
        // Reopening after one done day puts it on day 2, which is expected to allow exactly one
        // interstitial.
        register(-1, START, END);
        MainActivity main = openMain(false);
        for (int set = 0; set < 40; set++) click(main, R.id.complete);
        assertEquals(0, sp.getInt("interstitial_showed", -1));

        daysDone(1);
        main = openMain(false);
        for (int set = 0; set < 40; set++) click(main, R.id.complete);
        assertEquals(1, sp.getInt("interstitial_showed", 0));
    }

    @Test
    public void eachDaysTargetIsTheTestResultTimesTheDaysFraction() {
        register(0, START, END);
        MainActivity main = openMain(false);
        sp.edit().putInt("eight_day_push_ups", 40).apply();
        // These targets follow the same split: days 1 to 7 scale 20 and days 8 to 14 scale 40. For
        // example, day 8 is 14, which is 40 times 0.35, and day 11 is 26, which is 40 times 0.65.
        long[] targets = {6, 10, 12, 5, 9, 8, 4, 14, 22, 12, 26, 14, 18, 10};
        for (int day = 1; day <= 14; day++) assertEquals("day " + day, targets[day - 1], main.getPushUps(day));

        // A week-two result of 0 is expected to give a target of 0 and to send the screen to the
        // test.
        sp.edit().putInt("eight_day_push_ups", 0).apply();
        assertEquals(0, main.getPushUps(9));
        assertOpened(TestPushUps.class);
    }

    @Test
    public void eachDayHasItsRestPauseAndItsReminderAMinuteLater() {
        register(0, START, END);
        MainActivity main = openMain(false);
        // The array is indexed by day, and day 0 has no pause. getFutureExcersizeTime is expected
        // to give now plus the pause as HH:mm, and getFutureExcersize the pause plus one minute.
        // For day 10 that is 12:20 and 21.
        int[] pauses = {0, 60, 60, 45, 60, 30, 60, 90, 45, 20, 15, 60, 45, 60, 120};
        for (int day = 0; day <= 14; day++) {
            assertEquals("day " + day, time(pauses[day]), main.getFutureExcersizeTime(day));
            assertEquals("day " + day, day == 0 ? 0 : pauses[day] + 1, main.getFutureExcersize(day));
        }
    }

    @Test
    public void theDayOfTheWeekStartsAgainInTheSecondWeek() {
        register(0, START, END);
        MainActivity main = openMain(false);
        // setDay reads the length of datesThenDone: lengths 1 to 7 give days 1 to 7, 8 starts
        // again at day 1, 14 gives day 7, and 15 gives day 1 again.
        String[] days = {"Day 0", "Day 1", "Day 7", "Day 1", "Day 2", "Day 7", "Day 1"};
        int[] sizes = {0, 1, 7, 8, 9, 14, 15};
        for (int i = 0; i < sizes.length; i++) {
            main.datesThenDone = new ArrayList<>(Collections.nCopies(sizes[i], date(0)));
            assertEquals("size " + sizes[i], days[i], main.setDay());
        }
    }
}
