/*
 * Checks the codes DeviceActivateDialog shows for this screen, its refusal of a code that is too
 * short, and unbinding the screen through OneKeyRecoveryDialog. The app is connected through
 * Device.start. Values are compared against the cloud's record of the screen and the server's MAC.
 * Results that come from other threads are waited for with Device.await.
 */
package com.dorsazo.leansettings.ui.dialog.netdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.App;
import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.ui.dialog.DeviceActivateDialog;
import com.dorsazo.leansettings.ui.dialog.OneKeyRecoveryDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The activation dialog's codes of this screen, and unbinding it at the cloud stand-in. (Binding with
 * a typed code: ActivationCodeTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenBindingDialogsTest {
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
    public void dialogShowsTheScreenKeyAndMacCodesAndRefusesAShortCode() throws Exception {
        new DeviceActivateDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String key = host.cloud.screen(HostGlue.SCREEN_ID).getString("screen_key");
        // The screen key QR holds the key as its content description.
        assertEquals(key, dialog.findViewById(R.id.screenKeyQr).getContentDescription().toString());
        // The barcode is filled later, with ST followed by the MAC without colons.
        Device.await(() -> dialog.findViewById(R.id.barcodeB).getContentDescription() != null);
        assertEquals("ST" + host.server.mac().replace(":", ""),
                dialog.findViewById(R.id.barcodeB).getContentDescription().toString());

        ((EditText) dialog.findViewById(R.id.device_activate_e)).setText("1234567890");
        // A ten-digit entry leaves OK unclickable and shows the invalid-screen message right away.
        assertFalse(dialog.findViewById(R.id.activate_sure_bt).isClickable());
        assertEquals(activity.getString(R.string.screen_is_invalid),
                ((TextView) dialog.findViewById(R.id.device_activate_request_result)).getText().toString());
    }

    @Test
    public void unbindShowsSuccessAndTheScreenIsUnbound() throws Exception {
        // Binding the screen to the server's user and waiting for the app to see it gives the
        // dialog a bound screen to unbind.
        host.cloud.registerScreen(host.cloud.screen(HostGlue.SCREEN_ID).put("bind", true)
                .put("bind_user_id", host.server.userId()));
        Device.await(() -> App.getScreenInfo().bind);
        new OneKeyRecoveryDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.restore_sure_bt).performClick();
        TextView result = dialog.findViewById(R.id.unbind_result);
        // The result line stays empty until the unbind answer comes back.
        Device.await(() -> result.getText().length() > 0);
        assertEquals(activity.getString(R.string.unbind_successfully), result.getText().toString());
        assertFalse(host.cloud.screen(HostGlue.SCREEN_ID).getBoolean("bind"));
        // The app's screen info follows the cloud later, so it is waited for last.
        Device.await(() -> !App.getScreenInfo().bind);
    }
}
