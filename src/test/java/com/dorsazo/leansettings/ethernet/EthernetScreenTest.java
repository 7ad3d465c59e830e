/*
 * Drives the wired network screen, which is built on the framework android.preference classes
 * rather than androidx, against eth0 as reported through EthernetManagerModule. setUp installs the
 * host and the MagicShell client, builds EthernetActivity and advances the main looper by 600 ms.
 * The tests then click rows by key, fill in dialogs and advance the looper with idle so that
 * delayed work lands before each check. One test enters a static address and checks both the
 * system properties and the interface's reported configuration; the other turns the interface off
 * with the switch.
 */
package com.dorsazo.leansettings.ethernet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemProperties;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import ashy.earl.magicshell.clientapi.EthernetManagerModule;
import ashy.earl.magicshell.clientapi.MagicShellClient;
import ashy.earl.magicshell.module.net.IpConfiguration;
import ashy.earl.magicshell.module.net.StaticIpConfiguration;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The wired network screen (EthernetActivity) over the MagicShell stand-in's eth0. */
@RunWith(RobolectricTestRunner.class)
public class EthernetScreenTest {
    private HostGlue host;
    private EthernetActivity activity;
    private PreferenceFragment page;

    @Before
    public void setUp() {
        host = HostGlue.install();
        MagicShellClient.get().installMagicShell(host.app);
        // Idling before the activity is built lets the client connect first.
        idle(0);
        activity = Robolectric.buildActivity(EthernetActivity.class).setup().get();
        page = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        // Advancing 600 ms of looper time lets any updates the screen schedules after creation run
        // before the tests read summaries.
        idle(600);
    }

    @After
    public void tearDown() throws Exception {
        MagicShellClient.get().release();
        host.close();
    }

    @Test
    public void staticAddressEnteredIsWhatTheInterfaceThenReports() {
        // A fresh interface is expected to be in DHCP mode.
        assertEquals(activity.getString(R.string.usedhcp), summary("ethernet_mode_select"));
        click("ethernet_mode_select");
        // Item 1 of the mode dialog is expected to be static; choosing it opens
        // EthernetStaticIpDialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EthernetStaticIpDialog);
        Button connect = dialog.findViewById(R.id.ethernet_mConnect_Button);
        type(dialog, R.id.ipaddress, "192.168.7.300");
        type(dialog, R.id.network_prefix_length, "24");
        type(dialog, R.id.gateway, "192.168.7.1");
        type(dialog, R.id.dns1, "192.168.7.2");
        assertFalse(connect.isEnabled());
        type(dialog, R.id.ipaddress, "192.168.7.30");
        assertTrue(connect.isEnabled());

        connect.performClick();
        idle(0);
        // The netmask is stored as the prefix length "24", not in dotted form.
        assertEquals("192.168.7.30", SystemProperties.get("persist.sys.static.ip"));
        assertEquals("24", SystemProperties.get("persist.sys.static.netmask"));
        assertEquals("192.168.7.1", SystemProperties.get("persist.sys.static.gateway"));
        IpConfiguration reported = EthernetManagerModule.get().getConfiguration();
        assertEquals(IpConfiguration.IpAssignment.STATIC, reported.getIpAssignment());
        StaticIpConfiguration config = reported.getStaticIpConfiguration();
        assertEquals("192.168.7.30/24", config.ipAddress.toString());
        assertEquals("192.168.7.1", config.gateway.getHostAddress());
        assertEquals("192.168.7.2", config.dnsServers.get(0).getHostAddress());
        assertEquals("192.168.7.30", summary("ethernet_ip_addr"));
        // The row shows prefix 24 in dotted form: 24 one-bits fill the first three octets, giving
        // 255.255.255.0.
        assertEquals("255.255.255.0", summary("ethernet_netmask"));
        assertEquals(activity.getString(R.string.usestatic), summary("ethernet_mode_select"));
    }

    @Test
    public void switchTurnsTheInterfaceOffAndTheScreenSaysSo() {
        SwitchPreference onoff = (SwitchPreference) page.findPreference("ethernet");
        assertTrue(onoff.isChecked());
        assertEquals(activity.getString(R.string.ether_state_connected), onoff.getSummaryOn().toString());
        click("ethernet");
        // The check waits 3600 ms of looper time so that delayed state updates have run.
        idle(3600);
        assertFalse(EthernetManagerModule.get().getEthernetEnabledState());
        assertFalse(onoff.isChecked());
        // The off summary joins the quick-toggle off text and the disconnected state text with
        // "/".
        assertEquals(activity.getString(R.string.ethernet_quick_toggle_summary_off) + "/"
                + activity.getString(R.string.ether_state_disconnected), onoff.getSummaryOff().toString());
        // With the interface off, the mode row is expected to be disabled.
        assertFalse(page.findPreference("ethernet_mode_select").isEnabled());
    }

    private String summary(String key) {
        // String.valueOf turns a null summary into "null" instead of throwing.
        return String.valueOf(page.findPreference(key).getSummary());
    }

    /** Clicks the preference's row in the screen's list, as the remote's OK key does. */
    private void click(String key) {
        ListView list = page.getView().findViewById(android.R.id.list);
        Preference preference = page.findPreference(key);
        // Rows are matched by identity against the adapter's items. getView builds a row view for
        // performItemClick, which calls the list's item click listener just as a real row press
        // would.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle(0);
                return;
            }
        }
        // A key that is not among the list's rows fails the test here.
        throw new AssertionError("no row " + key);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void idle(long millis) {
        // idleFor advances the clock and runs tasks that come due. The extra idle then runs
        // anything those tasks posted for the current time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
