/*
 * Records the result of a push-up test and returns to MainActivity. A zero or missing
 * eight_day_push_ups marks the week 2 test, so the count entered goes there and next_workout is
 * reset to starting_time; otherwise the count goes to fifteenth_day_push_ups as the week 3 test.
 * The header and the themed GIF are chosen from the same preferences when the screen opens.
 */
package com.norlavik.povil.evilrussianpush_upprogram;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import pl.droidsonroids.gif.GifImageView;

public class TestPushUps extends AppCompatActivity implements View.OnClickListener{

    SharedPreferences sp;
    SharedPreferences.Editor editor;

    GifImageView pushUpsGif;

    TextView header;
    EditText testPushUps;
    Button done;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        sp = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sp.edit();

        // Applied before setContentView so the layout inflates with the chosen style.
        SetTheme(sp);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_pushups);


        pushUpsGif = findViewById(R.id.gifPushUps);
        // Picks the dark or light animation from the same theme preference that SetTheme reads.
        setGif(sp);

        testPushUps = findViewById(R.id.testPushUps);

        header = findViewById(R.id.txtWeek);
        done = findViewById(R.id.buttonTestPushUpsDone);
        done.setOnClickListener(this);

        // Same test as in onClick, so the header names the test that Done will record.
        if(sp.getInt("eight_day_push_ups", 0) == 0){

            header.setText(getString(R.string.week) + " 2 " + getString(R.string.test));

        }else{

            header.setText(getString(R.string.week) + " 3 " + getString(R.string.test));

        }

    }

    public void SetTheme(SharedPreferences sp){


        int temaGalutine = sp.getInt("theme", 1);

        if(temaGalutine == 2){

            setTheme(R.style.DarkTheme);

        }else{

            setTheme(R.style.AppTheme);
        }

    }

    public void setGif(SharedPreferences sp){

        int temaGalutine = sp.getInt("theme", 1);

        if(temaGalutine == 2){

            pushUpsGif.setImageResource(R.drawable.push_ups_gif_dark);

        }else{

            pushUpsGif.setImageResource(R.drawable.push_ups_gif);

        }
    }


    private void startIntent(Class cls) {


        Intent intent = new Intent(this, cls);

        startActivity(intent);
        finish();

    }

    private boolean isEmpty(EditText etText) {
        // Input of only whitespace counts as empty.
        return etText.getText().toString().trim().length() == 0;
    }


    @Override
    public void onClick(View view) {


        if(view.getId() == R.id.buttonTestPushUpsDone){

            if(!isEmpty(testPushUps)){

                testPushUps.setError(null);

                // Entering 0 leaves eight_day_push_ups at 0, so the next visit shows the week 2
                // test again.
                if(sp.getInt("eight_day_push_ups", 0) == 0){

                    editor.putInt("eight_day_push_ups", Integer.parseInt(testPushUps.getText().toString()));
                    // Setting next_workout equal to starting_time means Settings schedules no
                    // separate next_workout alarm.
                    editor.putString("next_workout", sp.getString("starting_time", "00:00"));
                    editor.apply();

                }else{

                    editor.putInt("fifteenth_day_push_ups", Integer.parseInt(testPushUps.getText().toString()));
                    editor.apply();

                }

                startIntent(MainActivity.class);

            }else {

                // Nothing is saved, and the screen stays open until a value is entered.
                testPushUps.setError(getString(R.string.empty_field));

            }

        }



    }
}
