package com.dorsazo.leansettings.utils;

import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    /**
     * Returns def when the key has not been saved in sp.
     */
    public static String getString(SharedPreferences sp, String key, String def) {
        return sp.getString(key, def);
    }
}
