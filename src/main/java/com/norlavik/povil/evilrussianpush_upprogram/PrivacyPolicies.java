/*
 * Shows the privacy policy screen in the theme stored in default shared preferences; both the
 * on-screen back button and the system back key open Settings and finish this activity.
 */
package com.norlavik.povil.evilrussianpush_upprogram;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicies extends AppCompatActivity implements View.OnClickListener {
    int theme;
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sp.edit();

        // The theme has to be set before super.onCreate and setContentView so that the layout is
        // inflated with it.
        theme = SetTheme(sp);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.buttonBack).setOnClickListener(this);

    }
    private void startIntent(Class<?> intentCls) {
        Intent intent = new Intent(this, intentCls);
        startActivity(intent);
        finish();
    }
    public int SetTheme(SharedPreferences sp) {
        // A stored value of 2 picks DarkTheme; 1 (the default when nothing is stored) or any other
        // value falls back to AppTheme.
        final int currenttheme = sp.getInt("theme", 1);
        switch (currenttheme) {
            case 2:
                setTheme(R.style.DarkTheme);
                break;
            default:
                setTheme(R.style.AppTheme);
                break;
        }
        return currenttheme;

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

    @Override
    public void onBackPressed() {
        // super finishes the activity, and startIntent then opens Settings so that back leads
        // there.
        super.onBackPressed();
        startIntent(Settings.class);
    }
}
