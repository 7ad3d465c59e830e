/*
 * Passes debug, error and info messages to android.util.Log only while isDebug is true.
 */
package com.dorsazo.leansettings.utils;

import android.util.Log;

public class Lg {

    /**
     * isDebug starts as true, so every call logs.
     */
    private static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }
}
