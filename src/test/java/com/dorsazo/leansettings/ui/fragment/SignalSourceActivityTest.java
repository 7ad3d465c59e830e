/*
 * Checks that on the T963 model, clicking the HDMI entry of the signal source screen starts the TV
 * source activity, read from the activity Robolectric records as started next.
 */
package com.dorsazo.leansettings.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.display.PrefScreens;
import com.dorsazo.leansettings.ui.activity.SignalSourceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignalSourceActivityTest {

    @Test
    public void hdmiOpensTheTvSourceAppOn963() {
        // Set before the screen opens, so the screen is built while this model is reported.
        ShadowBuild.setModel("Dorsazo_T963");
        PrefScreens screen = PrefScreens.open(SignalSourceActivity.class, R.id.signalSourceFragment);

        screen.click(R.string.signal_source_hdmi);

        Intent started = shadowOf(screen.activity()).getNextStartedActivity();
        assertEquals("com.zenvarel.tv.settings.TvSourceActivity", started.getComponent().getClassName());
    }
}
