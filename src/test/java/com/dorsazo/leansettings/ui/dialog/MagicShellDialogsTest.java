/*
 * Checks dialogs whose changes reach the device through the shell client connected to the host
 * that HostGlue sets up. The effects checked are Settings.System values, system properties,
 * started and stopped app components, and the reboots and wipes the host records. setUp installs
 * the host, connects the client to it and runs the main looper so the connection exists before any
 * dialog is shown; tearDown releases the client before closing the host. Each test shows a dialog,
 * presses its views and reads the result from the settings tables, SystemProperties or the host.
 */
package com.dorsazo.leansettings.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ashy.earl.magicshell.clientapi.MagicShellClient;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The dialogs that change the device through MagicShell (its stand-in here). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MagicShellDialogsTest {
    private HostGlue host;
    private Activity activity;

    @Before
    public void setUp() {
        host = HostGlue.install();
        MagicShellClient.get().installMagicShell(host.app);
        // Runs queued main-thread work so the client's connection is in place before a dialog uses
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() throws Exception {
        // The client is released before the host it is connected to is closed.
        MagicShellClient.get().release();
        host.close();
    }

    @Test
    public void screenOffTimeoutAndFontSizeGoToTheSystemTable() {
        // The stored timeout decides the checked row: 30000 is expected at position 1, and picking
        // position 3 writes 120000.
        Settings.System.putString(activity.getContentResolver(), "screen_off_timeout", "30000");
        new ScreenOffTimeoutDialog(activity).show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(3);
        assertEquals("120000", Settings.System.getString(activity.getContentResolver(), "screen_off_timeout"));

        // Likewise a font scale of 1.15 is row 2, and row 0 writes 0.85; both are kept as strings
        // in the system table.
        Settings.System.putString(activity.getContentResolver(), "font_scale", "1.15");
        new FontSizeDialog(activity).show();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        assertEquals("0.85", Settings.System.getString(activity.getContentResolver(), "font_scale"));
    }

    @Test
    public void floatBallStartsOrStopsTheOrderingApp() {
        new FloatBallDialog(activity).show();
        // Confirming starts the floating window activity through the application, so the intent is
        // read from the application's shadow; the choice is also stored as "true" in a persisted
        // property.
        ShadowDialog.getLatestDialog().findViewById(R.id.floatball_sure_bt).performClick();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.dorsazo.oderingfood.bn", started.getComponent().getPackageName());
        assertEquals("com.shutuo.floating.window.MainActivity", started.getComponent().getClassName());
        assertEquals("true", SystemProperties.get("persist.sys.openoderfood"));

        new FloatBallDialog(activity).show();
        // Cancelling stops the floating window service instead and sets the same property to
        // "false".
        ShadowDialog.getLatestDialog().findViewById(R.id.floatball_cancel_bt).performClick();
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals("com.shutuo.floating.window.MService", stopped.getComponent().getClassName());
        assertEquals("false", SystemProperties.get("persist.sys.openoderfood"));
    }

    @Test
    public void rebootAndFactoryResetReachPowerAndRecovery() throws Exception {
        new RebootDialog(activity).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.reboot_sure_bt).performClick();
        // The host records each reboot request, so one empty entry means exactly one reboot was
        // asked for, with an empty value.
        assertEquals(Collections.singletonList(""), host.magicShell.reboots);

        new RestoreFactoryDialog(activity).show();
        Dialog restore = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog, so a fresh dialog is shown for the confirm path.
        restore.findViewById(R.id.restore_cancel_bt).performClick();
        assertFalse(restore.isShowing());
        new RestoreFactoryDialog(activity).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.restore_sure_bt).performClick();
        // The wipe arrives from another thread, so the list is polled for up to 100 rounds of 20
        // ms, about 2 s, before the check.
        for (int i = 0; i < 100 && host.magicShell.wipes.isEmpty(); i++) Thread.sleep(20);
        assertEquals(Collections.singletonList(""), host.magicShell.wipes);
    }

    @Test
    public void backlightKeysStepTheSettingOnASettingsTableBoard() {
        // With this model the backlight is kept in the setting_screen_backlight entry of the
        // system table, as the checks below show.
        ShadowBuild.setModel("st-jkv352-01");
        Settings.System.putString(activity.getContentResolver(), "setting_screen_backlight", "40");
        new BackLightDialog(activity).show();
        // The dialog's reading of the stored value runs on the looper, so the looper is run before
        // the bar and label are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.backlight_seekbar);
        TextView label = dialog.findViewById(R.id.current_backlight);
        assertEquals(40, bar.getProgress());
        assertEquals(activity.getString(R.string.brightness_values, 40), label.getText().toString());

        // Keys go to the focused view, so the bar needs focus; a right press steps the value by
        // one, from 40 to 41, and saves it and updates the label.
        bar.requestFocus();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("41", Settings.System.getString(activity.getContentResolver(), "setting_screen_backlight"));
        assertEquals(activity.getString(R.string.brightness_values, 41), label.getText().toString());
        // From 1, a left press still leaves "1" stored, so the key does not take the value below
        // 1.
        bar.setProgress(1);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("1", Settings.System.getString(activity.getContentResolver(), "setting_screen_backlight"));
    }

    @Test
    public void hdmiSetsOverscanAndResolutionProperties() {
        ShadowBuild.setModel("st-jk3568-02");
        // The overscan value carries the same number for all four sides, and the dialog shows it
        // as the scale bar's progress.
        SystemProperties.set("persist.vendor.overscan.main", "overscan 90,90,90,90");
        new HdmiDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar scale = dialog.findViewById(R.id.hdmi_scale_seekbar);
        assertEquals(90, scale.getProgress());
        // Moving the bar rewrites all four sides with the new value and sets the label to the
        // scale text followed by the value and a percent sign.
        scale.setProgress(95);
        assertEquals("overscan 95,95,95,95", SystemProperties.get("persist.vendor.overscan.main"));
        assertEquals(activity.getString(R.string.scale) + "95%",
                ((TextView) dialog.findViewById(R.id.scale_textview)).getText().toString());

        dialog.findViewById(R.id.hdmi_mode_button).performClick();
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        // The mode list is the alert dialog's custom view, and its last entry is the highest mode
        // offered.
        ListView list = (ListView) shadowOf(modes).getView();
        assertEquals("3840x2160@60", list.getAdapter().getItem(list.getCount() - 1));
        // Picking position 0 writes 1280x720@60 to both resolution properties, sets
        // vendor.display.timeline to "1", shows the mode on the button and closes the list.
        list.performItemClick(null, 0, 0);
        assertEquals("1280x720@60", SystemProperties.get("persist.vendor.resolution.main"));
        assertEquals("1280x720@60", SystemProperties.get("persist.vendor.resolution.HDMI-A-0"));
        assertEquals("1", SystemProperties.get("vendor.display.timeline"));
        assertEquals("1280x720@60", ((TextView) dialog.findViewById(R.id.hdmi_mode_button)).getText().toString());
        assertFalse(modes.isShowing());
    }
}
