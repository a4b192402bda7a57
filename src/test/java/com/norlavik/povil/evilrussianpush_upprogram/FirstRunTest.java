/*
 * Drives a first launch from start to end. The launch intent makes the main screen finish and hand
 * on to Welcome. The test then pages through Welcome's steps, enters the push-up count and an end
 * time, and checks what registration leaves in the default preferences along with the single alarm
 * it schedules. The shared clock reads 12:00, so the stored date and the alarm time are worked out
 * from that.
 */
package com.norlavik.povil.evilrussianpush_upprogram;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FirstRunTest extends AppTest {

    @Test
    public void launcherHandsOverToWelcomeWhoseStepsRegisterAndScheduleTheFirstReminder() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only create is run, because with no registration stored the main screen is expected to
        // finish inside onCreate and start Welcome.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).create().get();
        assertTrue(main.isFinishing());
        assertOpened(Welcome.class);

        Welcome welcome = open(Welcome.class);
        assertEquals("Welcome", text(welcome, R.id.txtWelcome));
        assertEquals(View.GONE, welcome.findViewById(R.id.buttonBack).getVisibility());
        click(welcome, R.id.buttonForward);
        assertEquals("Week 1", text(welcome, R.id.txtWelcome));
        click(welcome, R.id.buttonBack);
        assertEquals("Welcome", text(welcome, R.id.txtWelcome));
        // Five more forward clicks from the first page reach the registration step. An empty count
        // is then expected to keep the screen there and show an error.
        for (int step = 1; step < 6; step++) click(welcome, R.id.buttonForward);
        assertEquals("Registration", text(welcome, R.id.txtWelcome));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.gifPushUps).getVisibility());

        EditText count = welcome.findViewById(R.id.testPushUps);
        click(welcome, R.id.buttonForward);
        assertEquals("Enter the number of push-ups", count.getError().toString());
        assertEquals("Registration", text(welcome, R.id.txtWelcome));
        count.setText("20");
        click(welcome, R.id.buttonForward);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.registerTime).getVisibility());

        ((Spinner) welcome.findViewById(R.id.startDay)).setSelection(1);
        click(welcome, R.id.endHour);
        // Only the end time is picked, so the start time is expected to keep its 10:00 default.
        // Spinner position 1 is expected to mean tomorrow.
        pick(21, 30);
        click(welcome, R.id.buttonForward);

        assertTrue(sp.getBoolean("registration_done", false));
        assertEquals(20, sp.getInt("first_day_push_ups", 0));
        assertEquals(date(1), sp.getString("starting_day", null));
        assertEquals("10:00", sp.getString("starting_time", null));
        assertEquals("21:30", sp.getString("ending_time", null));
        assertEquals(Collections.singletonList(3), alarmCodes());
        // The first reminder, request code 3, is expected at 10:01 tomorrow, one minute after the
        // stored start, checked to within a minute.
        assertEquals(at(1, 10, 1), alarmTime(3), 60000);
        assertOpened(MainActivity.class);
    }
}
