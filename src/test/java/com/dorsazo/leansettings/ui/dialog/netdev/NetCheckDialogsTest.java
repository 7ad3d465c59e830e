/*
 * Runs the ping dialog on a typed host and the 4G check against the server's env base URL, with
 * the app connected through Device.start. Each test shows a dialog and uses Device.await to wait
 * until work done on other threads reaches the dialog's views. The last test shuts the cloud down
 * first, so the same check reports an error.
 */
package com.dorsazo.leansettings.ui.dialog.netdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.ui.dialog.CustomNetCheckDialog;
import com.dorsazo.leansettings.ui.dialog.Net4GCheckDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ping test (the device's /system/bin/ping, a link to this machine's ping) and the 4G check
 * (the env base URL of the server stand-in, served by the cloud stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class NetCheckDialogsTest {
    private HostGlue host;
    private Activity activity;

    @Before
    public void setUp() {
        host = Device.start();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() throws Exception {
        Device.stop(host);
    }

    @Test
    public void pingOfATypedHostShowsItsOutput() {
        new CustomNetCheckDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.net_ping_test_radiogroup)).check(R.id.custom_radiaobutton);
        ((EditText) dialog.findViewById(R.id.net_ping_test_e)).setText(" 127.0.0.1 ");
        // The typed host has spaces on both sides, yet the run must still ping 127.0.0.1.
        Button start = dialog.findViewById(R.id.net_ping_test_sure_bt);
        start.performClick();
        // The start button is disabled while the ping runs, so its return marks the end of the
        // run.
        Device.await(start::isEnabled);
        String output = ((TextView) dialog.findViewById(R.id.net_ping_test_result)).getText().toString();
        assertTrue(output, output.contains("127.0.0.1"));
        // The output holds the ping's own text, with four packets sent, followed by the success
        // string.
        assertTrue(output, output.contains("4 packets transmitted"));
        assertTrue(output, output.endsWith(activity.getString(R.string.test_sussful)));
    }

    @Test
    public void fourGCheckIsNormalWhenTheEnvBaseUrlAnswers() {
        new Net4GCheckDialog(activity).show();
        TextView state = ShadowDialog.getLatestDialog().findViewById(R.id.sim_state);
        // The state starts as the sim_state text and changes once the check has an answer.
        Device.await(() -> !activity.getString(R.string.sim_state).equals(state.getText().toString()));
        assertEquals(activity.getString(R.string.net_4g_state_normal), state.getText().toString());
    }

    @Test
    public void fourGCheckIsAnErrorWhenTheEnvBaseUrlIsDown() throws Exception {
        // With the cloud down the base URL gives no answer, and the state turns to the error text.
        host.cloud.shutdown();
        new Net4GCheckDialog(activity).show();
        TextView state = ShadowDialog.getLatestDialog().findViewById(R.id.sim_state);
        Device.await(() -> !activity.getString(R.string.sim_state).equals(state.getText().toString()));
        assertEquals(activity.getString(R.string.net_4g_state_error), state.getText().toString());
    }
}
