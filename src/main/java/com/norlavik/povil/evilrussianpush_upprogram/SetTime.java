/*
 * Lets the user pick the day's start and end times with 24-hour TimePickerDialogs and saves each
 * pick to the default SharedPreferences as soon as it is set. onCreate applies the stored theme,
 * reads the saved times (10:00 and 20:00 when absent), shows them zero-padded through formatTime,
 * and gives each field its own picker. The back button and the system back key both leave by
 * starting Settings and finishing this screen.
 */
package com.norlavik.povil.evilrussianpush_upprogram;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen for choosing the start and end of the day, stored as "starting_time" and "ending_time" in
 * "HH:mm" text that Settings and TestPushUps read back.
 */
public class SetTime extends AppCompatActivity implements View.OnClickListener{

    SharedPreferences sp;
    SharedPreferences.Editor editor;

    int theme;

    EditText timeStart;
    EditText timeEnd;

    String[] start_parts;
    String[] finish_parts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        sp = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sp.edit();

        // Applied before setContentView so the inflated views take the chosen style; value 2
        // selects the dark style.
        theme = SetTheme(sp);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_time);

        findViewById(R.id.buttonBack).setOnClickListener(this);

        timeStart = findViewById(R.id.startHour);
        timeEnd = findViewById(R.id.endHour);


        // Each stored value is split on the colon and both halves are parsed as integers, so
        // "9:05" and "09:05" both work, but a string without a colon makes index [1] below throw.
        start_parts = sp.getString("starting_time", "10:00").split(":");
        finish_parts = sp.getString("ending_time", "20:00").split(":");

        timeStart.setText(formatTime(Integer.parseInt(start_parts[0]), Integer.parseInt(start_parts[1])));
        timeEnd.setText(formatTime(Integer.parseInt(finish_parts[0]), Integer.parseInt(finish_parts[1])));


        timeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at start_parts, which holds the value read in onCreate and is
                // not updated by a pick; the final true asks for 24-hour mode.
                TimePickerDialog timePickerDialog = new TimePickerDialog(SetTime.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        // The text shown and the text saved are the same formatTime output, so
                        // hour and minute are each stored with two digits.
                        timeStart.setText(formatTime(hourOfDay, minute));
                        editor.putString("starting_time", String.valueOf(timeStart.getText()));
                        editor.apply();
                    }
                }, Integer.parseInt(start_parts[0]), Integer.parseInt(start_parts[1]), true);
                timePickerDialog.show();
            }
        });

        timeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TimePickerDialog timePickerDialog = new TimePickerDialog(SetTime.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        timeEnd.setText(formatTime(hourOfDay, minute));
                        editor.putString("ending_time", String.valueOf(timeEnd.getText()));
                        editor.apply();
                    }
                }, Integer.parseInt(finish_parts[0]), Integer.parseInt(finish_parts[1]), true);

                timePickerDialog.show();


            }
        });
    }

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
     * Pads each part below 10 with a leading zero: (9, 5) gives "09:05", (14, 7) gives "14:07",
     * and (20, 30) gives "20:30".
     */
    public String formatTime(int hour, int minute){

        Boolean ifHour = false;
        Boolean ifMinut = false;
        String hour_string = "";
        String minut_string = "";


        if(hour < 10){

            ifHour = true;
            hour_string = String.format("%02d", hour);
        }

        if(minute < 10){

            ifMinut = true;
            minut_string = String.format("%02d", minute);
        }

        if(ifHour && ifMinut){

            return hour_string + ":" + minut_string;
        }

        if(ifHour){

            return hour_string + ":" + minute;
        }

        if(ifMinut){

            return hour + ":" + minut_string;
        }

        return hour + ":" + minute;

    }

    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.buttonBack){

            startIntent(Settings.class);
        }
    }

    /**
     * super.onBackPressed finishes this screen, and startIntent then opens Settings explicitly
     * instead of returning to whatever lies underneath.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        startIntent(Settings.class);
    }

    /**
     * Opens cls and finishes this activity so it is not kept on the back stack.
     */
    private void startIntent(Class cls) {

        Intent intent = new Intent(this, cls);

        startActivity(intent);
        finish();

    }
}
