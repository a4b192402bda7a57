package com.norlavik.povil.evilrussianpush_upprogram;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps lists in the app's default SharedPreferences, each as one text under its key with the
 * items joined by commas (dates such as 17-Dec-2026 and counts hold none). A key never written,
 * or an empty list, reads back as an empty list.
 */
public class TinyDB {

    private static final String SEPARATOR = ",";

    private final SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public ArrayList<String> getListString(String key) {
        String joined = preferences.getString(key, "");
        if (joined.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(joined.split(SEPARATOR)));
    }

    public void putListString(String key, ArrayList<String> list) {
        preferences.edit().putString(key, TextUtils.join(SEPARATOR, list)).apply();
    }

    public ArrayList<Integer> getListInt(String key) {
        ArrayList<Integer> list = new ArrayList<>();
        for (String item : getListString(key)) {
            list.add(Integer.parseInt(item));
        }
        return list;
    }

    public void putListInt(String key, ArrayList<Integer> list) {
        preferences.edit().putString(key, TextUtils.join(SEPARATOR, list)).apply();
    }
}
