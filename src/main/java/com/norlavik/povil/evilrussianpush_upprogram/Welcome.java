/*
 * Walks a new user through a step-by-step introduction and registration wizard in one screen, then
 * schedules the first exercise reminder. The integer step drives everything: the forward and back
 * buttons (and the system back key) change it, and setDescription redraws the texts and shows or
 * hides layouts for the new value. Registration answers (first-day push-up count, start day, start
 * and end times) are written to the default SharedPreferences as the user leaves steps 6 and 7.
 * Step 8 reads the stored start time back, computes a delay with the time helpers, stores it into
 * the shared Calendar cal and hands that to setNotification, which arms an AlarmManager broadcast.
 */
package com.norlavik.povil.evilrussianpush_upprogram;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class Welcome extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * The alarm manager, the broadcast Intent for Alarm_Receiver and the last PendingIntent built
     * from it are shared by setNotification.
     */
    AlarmManager alarm_manager;
    /**
     * Target moment of the first alarm: set to now in step 8, read by getMorningNotification for
     * the current HH:mm, then moved forward and passed to the AlarmManager.
     */
    Calendar cal;
    PendingIntent pendingIntent;
    Intent receiver;
    Calendar calendar;

    SharedPreferences sp;
    SharedPreferences.Editor editor;

    private final String CHANNEL_ID = "personal_notifications";

    int step;
    TextView txtDescription, txtBold, txtWhatToDo;
    EditText testPushUps, timeStart, timeEnd;
    /**
     * True once the start-day spinner has reported a selection; step 7 refuses to advance while it
     * is false.
     */
    boolean spinnerChoosen = false;
    Button btnBack;
    LinearLayout registrationLayoutPushUps, registrationLayoutDate;
    Spinner startingDay;
    GifImageView pushUpsGif;

    ArrayList<String> startDay;

    protected void onCreate(Bundle savedInstanceState) {

        // Preferences must be opened before the theme is chosen, since the stored "theme" value
        // decides it.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sp.edit();

        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout uses its styles.
        SetTheme(sp);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        alarm_manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        receiver = new Intent(this, Alarm_Receiver.class);

        findViewById(R.id.buttonForward).setOnClickListener(this);
        txtDescription = findViewById(R.id.txtDescription);
        txtBold = findViewById(R.id.txtWelcome);
        btnBack = findViewById(R.id.buttonBack);
        testPushUps = findViewById(R.id.testPushUps);

        btnBack.setOnClickListener(this);

        registrationLayoutPushUps = findViewById(R.id.registerPushUps);
        registrationLayoutDate = findViewById(R.id.registerTime);
        pushUpsGif = findViewById(R.id.gifPushUps);
        timeStart = findViewById(R.id.startHour);
        timeEnd = findViewById(R.id.endHour);
        txtWhatToDo = findViewById(R.id.textWhatToDo);

        // Default active window is 10:00 to 20:00, shown as text the user changes only through the
        // time pickers below.
        timeStart.setText(formatTime(10,0));
        timeEnd.setText(formatTime(20,0));

        timeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens at 10:00 in 24-hour mode, whatever the field currently
                // shows.
                int hour = 10;
                int minute = 0;

                TimePickerDialog timePickerDialog = new TimePickerDialog(Welcome.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        timeStart.setText(formatTime(hourOfDay, minute));

                    }
                }, hour, minute, true);
                timePickerDialog.show();
            }
        });

        timeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = 20;
                int minute = 0;

                TimePickerDialog timePickerDialog = new TimePickerDialog(Welcome.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        timeEnd.setText(formatTime(hourOfDay, minute));
                    }
                }, hour, minute, true);
                timePickerDialog.show();
            }
        });

        setGif(sp);

        startingDay = findViewById(R.id.startDay);
        startingDay.setOnItemSelectedListener(this);


        // Start-day choices are compared later by their displayed text, so these same three
        // strings drive getFirstNotificationTime and dateThenStartPushUps.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.today));
        list.add(getString(R.string.tomorrow));
        list.add(getString(R.string.next_monday));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);

        startingDay.setAdapter(dataAdapter);

        // The wizard step: 1 to 7 are screens, 8 finishes registration, and going back
        // from 1 reaches 0, which leaves the app.
        step = 1;
        setDescription();

    }

    //Get time period until the first notification in the morning
    private int getMorningNotification(){

        // cal must already hold the current time; step 8 sets it just before this is reached.
        Date date = cal.getTime();

        //Set date and time formats
        SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm");

        String dateNowString  = dateFormatTime.format(date);

        Date dateTimeFirstNotification = null, dateNow = null;

        try {
            // Both values are parsed from HH:mm alone, so they fall on the same base day and their
            // difference is just the gap in time of day; the stored "starting_time" is written
            // when leaving step 7.
            dateTimeFirstNotification = dateFormatTime.parse(sp.getString("starting_time", "00:00"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            dateNow = dateFormatTime.parse(dateNowString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Example: start 10:00 and now 14:30 gives -16,200,000 ms, so adding it to a moment one
        // day ahead lands on tomorrow at 10:00.
        long dateDifference = dateTimeFirstNotification.getTime() - dateNow.getTime();

        return (int) dateDifference;

    }

    //Format time as HH:mm, adding '0' before hours and minutes less than 10
    @SuppressLint("DefaultLocale")
    public String formatTime(int hour,int minute) {
        // Pads only the parts below ten with a leading zero: formatTime(9, 5) gives "09:05",
        // formatTime(14, 5) gives "14:05" and formatTime(14, 30) gives "14:30".
        String beforeHour = "", beforeMinute = "";
        Boolean hourBelowTen = false, minuteBelowTen = false;
        if (hour < 10) {
            beforeHour = String.format("%02d", hour);
            hourBelowTen = true;
        }
        if (minute < 10) {
            beforeMinute = String.format("%02d", minute);
            minuteBelowTen = true;
        }

        if (hourBelowTen && minuteBelowTen) return beforeHour + ':' + beforeMinute;
        else if (hourBelowTen) return beforeHour + ':' + minute;
        else if (minuteBelowTen) return hour + ":" + beforeMinute;
        else return hour + ":" + minute;

    }

    //Set gif depending on selected theme
    public void setGif(SharedPreferences sp) {

        // Theme 2 selects the dark animation; any other value, including the default 1, selects
        // the light one.
        int theme = sp.getInt("theme", 1);

        if (theme == 2) pushUpsGif.setImageResource(R.drawable.push_ups_gif_dark);
        else pushUpsGif.setImageResource(R.drawable.push_ups_gif);

    }

    //Set theme depending on selected theme
    public void SetTheme(SharedPreferences sp) {
        // Mirrors setGif: stored theme 2 means DarkTheme, everything else AppTheme.
        int theme = sp.getInt("theme", 1);
        if (theme == 2) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
    }

    //Start selected activity
    private void startIntent(Class<?> classToLaunch) {
        startActivity(new Intent(this, classToLaunch));
        // Finishing removes the wizard from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    //Set description accordingly to the viewed message
    public void setDescription() {

        // Backward navigation reuses this switch, so each case resets the visibilities that its
        // neighbouring steps changed, for example step 5 shows the description again after
        // stepping back from 6.
        switch (step) {
            case 1:
                txtDescription.setText(getString(R.string.description));
                txtBold.setText(getString(R.string.welcome));
                // The back button is hidden on the first screen; leaving step 1 backwards is still
                // possible through the system back key, which reaches case 0.
                btnBack.setVisibility(View.GONE);
                break;

            case 2:
                txtDescription.setText(getString(R.string.description_second));
                txtBold.setText(getString(R.string.week) + " 1");
                btnBack.setVisibility(View.VISIBLE);
                break;

            case 3:
                txtBold.setText(getString(R.string.week) + " 1");
                txtDescription.setText(getString(R.string.day) + " 1: 100% " + getString(R.string.test)+ ", " + getString(R.string.then) + " 30% " + getString(R.string.every) + " 60 " + getString(R.string.minutes) + "\n\n" +
                        getString(R.string.day) +" 2: 50% "   + getString(R.string.every) + " 60 " + getString(R.string.minutes) + "\n\n" +
                        getString(R.string.day) +" 3: 60% "   + getString(R.string.every) + " 45 " + getString(R.string.minutes) + "\n\n" +
                        getString(R.string.day) +" 4: 25% "   + getString(R.string.every) + " 60 " + getString(R.string.minutes) + "\n\n" +
                        getString(R.string.day) +" 5: 45% "   + getString(R.string.every) + " 30 " + getString(R.string.minutes) + "\n\n" +
                        getString(R.string.day) +" 6: 40% "   + getString(R.string.every) + " 60 " + getString(R.string.minutes) + "\n\n" +
                        getString(R.string.day) +" 7: 20% "   + getString(R.string.every) + " 90 " + getString(R.string.minutes));
                break;

            case 4:
                txtBold.setText(getString(R.string.week) + " 2");
                txtDescription.setText(getString(R.string.day) + " 1: 100% " + getString(R.string.test)+ ", " + getString(R.string.then) + " 35% " + getString(R.string.every) + " 45 " + getString(R.string.minutes) + "\n\n" +
                        getString(R.string.day) +" 2: 55% "   + getString(R.string.every) + " 20 " + getString(R.string.minutes) + "\n\n" +
                        getString(R.string.day) +" 3: 30% "   + getString(R.string.every) + " 15 " + getString(R.string.minutes) + "\n\n" +
                        getString(R.string.day) +" 4: 65% "   + getString(R.string.every) + " 60 " + getString(R.string.minutes) + "\n\n" +
                        getString(R.string.day) +" 5: 35% "   + getString(R.string.every) + " 45 " + getString(R.string.minutes) + "\n\n" +
                        getString(R.string.day) +" 6: 45% "   + getString(R.string.every) + " 60 " + getString(R.string.minutes) + "\n\n" +
                        getString(R.string.day) +" 7: 25% "   + getString(R.string.every) + " 120 " + getString(R.string.minutes));
                break;

            case 5:
                txtBold.setText(getString(R.string.week) + " 3");
                txtDescription.setText(getString(R.string.day) +  " 1: 100% "+ getString(R.string.final_test));
                txtDescription.setVisibility(View.VISIBLE);
                registrationLayoutPushUps.setVisibility(View.GONE);
                pushUpsGif.setVisibility(View.GONE);
                txtWhatToDo.setVisibility(View.GONE);
                break;

            case 6:
                // Step 6 swaps the description for the push-up count form and animation and hides
                // the time form in case the user came back from step 7.
                txtDescription.setVisibility(View.GONE);
                registrationLayoutPushUps.setVisibility(View.VISIBLE);
                pushUpsGif.setVisibility(View.VISIBLE);
                registrationLayoutDate.setVisibility(View.GONE);
                txtWhatToDo.setVisibility(View.VISIBLE);
                txtBold.setText(getString(R.string.registration));
                break;

            case 7:
                registrationLayoutPushUps.setVisibility(View.GONE);
                registrationLayoutDate.setVisibility(View.VISIBLE);
                pushUpsGif.setVisibility(View.GONE);
                txtWhatToDo.setVisibility(View.GONE);
                break;

            case  8:
                // Step 8 is reached only through step 7's guard, so this normally holds; otherwise
                // onBackPressed drops back to step 7.
                if (spinnerChoosen) {
                    editor.putBoolean("registration_done", true);
                    editor.apply();
                    // Set to now before getFirstNotificationTime, because getMorningNotification
                    // reads cal.
                    cal = Calendar.getInstance();

                    int firstNotification = getFirstNotificationTime();

                    // Zero means no reminder is armed: "today" with the start time already passed
                    // or equal, or a selection matching none of the three texts.
                    if (firstNotification != 0) {
                        cal.add(Calendar.MILLISECOND, firstNotification);
                        // The extra minute puts the alarm just after the chosen start minute,
                        // since cal also carries the current seconds.
                        cal.add(Calendar.MINUTE, 1);
                        setNotification(3);
                    }

                    startIntent(MainActivity.class);


                } else {
                    onBackPressed();
                }
                break;

            case 0:
                // Step 0 sends the user to the home screen, closes this activity and ends the
                // process.
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                System.exit(0);
                break;

            default:
                txtDescription.setText(getString(R.string.error));
                txtBold.setText(getString(R.string.error));
                break;
        }
    }

    //Schedule the notification alarm at the time stored in cal
    public void setNotification(int whichNotification) {
        // Both extras travel with the broadcast to Alarm_Receiver; this wizard always passes 3 as
        // the notification number.
        receiver.putExtra("extra", true);
        receiver.putExtra("whichnotification", whichNotification);

        // The notification number doubles as the request code, so a later call with the same
        // number and FLAG_UPDATE_CURRENT updates that PendingIntent's extras instead of making a
        // second one.
        pendingIntent = PendingIntent.getBroadcast(this, whichNotification, receiver, PendingIntent.FLAG_UPDATE_CURRENT);

        // API 23 and up use an exact alarm that fires even in idle mode, API 19 to 22 a plain
        // exact alarm and older versions set(), which was already exact there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarm_manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarm_manager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        } else {
            alarm_manager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }

    }

    //Get current time as HH:mm
    public String getNowTime() {
        // Local Calendar shadows the cal field, so this does not disturb the alarm target.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(cal.getTime());

    }

    //Get time period until the first notification
    private long getTimePeriodUntilNotification(String timeNow) {
        // Reads the start time straight from the field, not from preferences; it matches because
        // step 7 stored the same text.
        String startTime = String.valueOf(timeStart.getText());

        //Set date and time formats
        SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm");

        Date dateNow = null, dateTimeNotification = null;

        try {
            dateNow = dateFormatTime.parse(timeNow);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            dateTimeNotification = dateFormatTime.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Example: now "09:15" and start "10:00" gives 2,700,000 ms; a start earlier than now
        // gives a negative value.
        return dateTimeNotification.getTime() - dateNow.getTime();


    }

    //Calculate first notification the following day
    public long getTommorrowNotificationTime() {
        // Moves one day ahead, then shifts by the signed gap to the morning start time, ending at
        // tomorrow's start time with the current seconds kept.
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.add(Calendar.DATE, 1);

        newCalendar.add(Calendar.MILLISECOND, getMorningNotification());

        Calendar tmpCalendar = Calendar.getInstance();

        Date dateTommorrow = newCalendar.getTime();
        Date dateToday = tmpCalendar.getTime();

        // Result is measured against a fresh now, so it is the delay that step 8 adds to cal.
        return dateTommorrow.getTime() - dateToday.getTime();

    }

    //Calculate time until the first notification
    private int getFirstNotificationTime() {

        long firstNotificationDifference = 0;

        // "today" keeps the raw same-day gap and gives up on a negative gap.
        if(startingDay.getSelectedItem().toString().equals(getString(R.string.today))) {
            firstNotificationDifference = getTimePeriodUntilNotification(getNowTime());
            if (firstNotificationDifference < 0){
                return 0;
            }

        } else if(startingDay.getSelectedItem().toString().equals(getString(R.string.tomorrow))) {
            firstNotificationDifference = getTommorrowNotificationTime();
        } else if(startingDay.getSelectedItem().toString().equals(getString(R.string.next_monday))) {
            Calendar dateFuture = Calendar.getInstance();
            // On a Monday the day is skipped first, so "next Monday" from a Monday is seven days
            // ahead; from a Wednesday the loop stops five days ahead.
            if(checkNextModay(dateFuture)) {
                dateFuture.add(Calendar.DATE, 1);
            }
            while (!checkNextModay(dateFuture)) {
                dateFuture.add(Calendar.DATE, 1);
            }

            // Same signed time-of-day shift as the tomorrow case, so the target is that Monday at
            // the start time.
            dateFuture.add(Calendar.MILLISECOND, getMorningNotification());

            Calendar tmpCalendar = Calendar.getInstance();

            Date dateNextMonday = dateFuture.getTime();
            Date dateToday = tmpCalendar.getTime();

            firstNotificationDifference = dateNextMonday.getTime() - dateToday.getTime();

        }
        // At most about eight days here, roughly 700,000,000 ms, which fits an int.
        return (int) firstNotificationDifference;
    }

    //Check if EditText is empty
    private boolean isEmpty(EditText etText) {
        // Whitespace-only input counts as empty.
        return etText.getText().toString().trim().length() == 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonForward:

                // Step 6 needs a push-up count and step 7 needs a start day; every other step
                // passes both checks and just advances.
                if(step != 6 || step == 6 && !isEmpty(testPushUps)) {
                    if(step != 7 || step == 7 && spinnerChoosen) {
                        if(step == 6 && !isEmpty(testPushUps)) {
                            // The count is parsed as a whole number and stored as the first day's
                            // push-ups.
                            editor.putInt("first_day_push_ups",Integer.parseInt(testPushUps.getText().toString()));
                            editor.apply();
                        } else if (step == 7 && spinnerChoosen){
                            // Start day is stored as a formatted date and the two times as their
                            // displayed HH:mm text; step 8 later reads "starting_time" back.
                            editor.putString("starting_day", dateThenStartPushUps());
                            editor.putString("starting_time", String.valueOf(timeStart.getText()));
                            editor.putString("ending_time", String.valueOf(timeEnd.getText()));
                            editor.apply();

                        }
                        // Incrementing before setDescription means leaving step 7 runs case 8,
                        // which finishes registration.
                        step = step + 1;
                        setDescription();

                    }
                    else{
                        // Both refusals mark the push-up count field with the empty-field error.
                        testPushUps.setError(getString(R.string.empty_field));}
                }
                else{
                    testPushUps.setError(getString(R.string.empty_field));}

                break;

            case R.id.buttonBack:
                onBackPressed();
                break;

        }
    }

    //Which week day did the user choose to start?
    public String dateThenStartPushUps() {
        // Uses its own calendar field, so cal for the alarm is untouched.
        calendar = Calendar.getInstance();
        String futureDate;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

        if(startingDay.getSelectedItem().toString().equals(getString(R.string.today))) {
            futureDate = sdf.format(calendar.getTime());

        } else if(startingDay.getSelectedItem().toString().equals(getString(R.string.tomorrow))) {
            calendar.add(Calendar.DATE, 1);
            futureDate = sdf.format(calendar.getTime());

        } else if(startingDay.getSelectedItem().toString().equals(getString(R.string.next_monday))) {
            // Same Monday rule as getFirstNotificationTime: a Monday skips a full week.
            if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                calendar.add(Calendar.DATE, 1);
            }
            while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                calendar.add(Calendar.DATE, 1);
            }
            futureDate = sdf.format(calendar.getTime());
        }   else
        {
            // An unmatched selection stores the error text as the start day.
            futureDate = getString(R.string.error);
        }

        return futureDate;

    }

    //Check if the date is a Monday
    public boolean checkNextModay(Calendar date) {
        boolean nextMonday;

        // Compares only the weekday, ignoring the time of day.
        if(date.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            nextMonday = true;
        } else {
            nextMonday = false;
        }
        return nextMonday;
    }

    @Override
    public void onBackPressed() {
        // One step back for both the back button and the system back key; from step 1 this reaches
        // case 0 and exits.
        this.step = this.step - 1;
        setDescription();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any position counts; the chosen text is read later from getSelectedItem.
        spinnerChoosen = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        spinnerChoosen = false;
    }
}
