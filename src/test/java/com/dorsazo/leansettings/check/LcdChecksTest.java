/*
 * Drives two LCD check activities by clicks and touches and reads their backgrounds. colorOf only
 * handles plain ColorDrawable backgrounds, so gradient backgrounds are checked by resource id
 * instead.
 */
package com.dorsazo.leansettings.check;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorsazo.leansettings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LcdChecksTest {

    @Test
    public void badPointCheckCyclesColoursOnClicksAndTouches() {
        LcdBadPointCheckActivity activity = Robolectric.setupActivity(LcdBadPointCheckActivity.class);
        View pattern = activity.findViewById(R.id.lcdtestview);
        View next = activity.findViewById(R.id.startBadPointCheck);
        assertEquals(Color.WHITE, colorOf(pattern));

        // Eight clicks step through these colours in order; the first click still shows white, the
        // same as the starting state.
        int[] cycle = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN, Color.CYAN, Color.MAGENTA};
        for (int colour : cycle) {
            next.performClick();
            assertEquals(colour, colorOf(pattern));
        }
        next.performClick(); // border pattern on
        next.performClick(); // border pattern off, the cycle starts again
        // With the cycle restarted, two touch-downs step it like clicks: white, then black.
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, at point (10, 10) with no meta state.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(Color.BLACK, colorOf(pattern));

        activity.findViewById(R.id.lcdtestexit).performClick();
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void greyLevelCheckSwitchesPatternsAndGradients() {
        LcdGrayLevelCheckActivity activity = Robolectric.setupActivity(LcdGrayLevelCheckActivity.class);
        View frame = activity.findViewById(R.id.lcd_gradient_test);
        View white = activity.findViewById(R.id.lcd_graylevel_whiteview);
        View black = activity.findViewById(R.id.lcd_graylevel_blackview);

        // Dark hides the white view, shows the black one and paints the frame black.
        activity.findViewById(R.id.contrast_dark).performClick();
        assertEquals(View.GONE, white.getVisibility());
        assertEquals(View.VISIBLE, black.getVisibility());
        assertEquals(Color.BLACK, colorOf(frame));

        activity.findViewById(R.id.gradual_change_green).performClick();
        assertEquals(View.GONE, black.getVisibility());
        // The gradient is a drawable resource, not a ColorDrawable, so colorOf would fail with a
        // cast error here; the resource id is compared instead.
        assertEquals(R.drawable.lcd_bg_gradient_green, shadowOf(frame.getBackground()).getCreatedFromResId());

        // Bright restores the white view and a white frame.
        activity.findViewById(R.id.contrast_bright).performClick();
        assertEquals(View.VISIBLE, white.getVisibility());
        assertEquals(Color.WHITE, colorOf(frame));
    }

    private static int colorOf(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
