/*
 * Reads and writes values in the private SharedPreferences file "hwlib". Each getInstance call
 * wraps a new object, but all use the same named file, so a value written through one is seen by
 * all others.
 */
package com.velmetia.hwlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: SharedPreferences 存取
 *
 */
public class PreferencesHelper {
    private static final String PREFS_NAME = "hwlib";
    private final SharedPreferences prefs;

    private PreferencesHelper(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesHelper getInstance(Context context) {
        return new PreferencesHelper(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // a put in the same process already sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
