/*
 * Checks the remote-control test screen. Each key press marks its button by swapping the
 * background drawable, and a second press of the same key swaps it back. OK also recolours its
 * button's text, and BACK must be pressed twice to finish the activity. press sends a down event
 * then an up event, so handlers on either edge run.
 */
package com.dorsazo.leansettings.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.Button;

import com.dorsazo.leansettings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteControlActivityTest {

    @Test
    public void eachKeyMarksItsButtonAndDoubleBackExits() {
        RemoteControlActivity activity = Robolectric.setupActivity(RemoteControlActivity.class);
        Button up = activity.findViewById(R.id.remote_up);
        Button ok = activity.findViewById(R.id.remote_ok);

        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(R.drawable.remote_up_ok, shadowOf(up.getBackground()).getCreatedFromResId());
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        // The second UP press restores remote_up, so the mark toggles with each press instead of
        // staying on.
        assertEquals(R.drawable.remote_up, shadowOf(up.getBackground()).getCreatedFromResId());

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(R.drawable.remote_ok_ok, shadowOf(ok.getBackground()).getCreatedFromResId());
        // parseColor gives the ARGB int with full alpha, which is compared with the button's
        // current text colour.
        assertEquals(Color.parseColor("#1afa29"), ok.getCurrentTextColor());

        press(activity, KeyEvent.KEYCODE_BACK);
        // A single BACK press leaves the activity open.
        assertFalse(activity.isFinishing());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    private static void press(RemoteControlActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
