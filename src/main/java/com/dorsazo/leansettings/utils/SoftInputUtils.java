package com.dorsazo.leansettings.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtils {

    /**
     * Focuses v and shows the soft keyboard for it. The request is repeated 200 ms later, after
     * the focus change has taken effect.
     */
    public static void showSoftInput(Context context, final View v) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(v, 0);
            }
        }, 200);
    }

    /**
     * Clears the focus of v and hides the soft keyboard 200 ms later.
     */
    public static void hideSoftInputFromWindow(Context context, final View v) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        v.clearFocus();
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }, 200);
    }
}
