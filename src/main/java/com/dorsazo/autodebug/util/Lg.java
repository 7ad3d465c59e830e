package com.dorsazo.autodebug.util;

import android.util.Log;

/**
 * Debug log of the self-check module, under one tag.
 */
public class Lg {
    private static final String TAG = "autodebug";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
