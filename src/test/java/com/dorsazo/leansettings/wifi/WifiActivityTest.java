/*
 * Drives the Wi-Fi screen end to end: scan results are put into Robolectric's WifiManager,
 * WifiActivity is built and the main looper idled, then rows are clicked and the dialogs that open
 * are filled in and submitted. Outcomes are read back from WifiManager's configured networks, the
 * shadow's enabled and saved flags, the "wifiConfig" preferences and the visible views. setUp
 * clears two singletons and turns Wi-Fi on before each test. tearDown winds the activity down and,
 * only when a test installed a host, releases the MagicShell client and closes the host. The
 * helpers fragment, list, rows and clickRow all read the current controller, so they work only
 * after launch.
 */
package com.dorsazo.leansettings.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IpConfiguration;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ashy.earl.magicshell.clientapi.MagicShellClient;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The Wi-Fi screen's jobs, through WifiActivity and the WifiSettingsFragment its layout hosts,
 * under Robolectric's WifiManager and ConnectivityManager.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {
    /**
     * Capability strings as scan results carry them. securityModeFollowsCapabilities shows that
     * PSK is read as WPA2 and OPEN as an open network.
     */
    private static final String PSK = "[WPA2-PSK-CCMP][ESS]";
    private static final String OPEN = "[ESS]";

    private Context app;
    private WifiManager wifiManager;
    private ShadowWifiManager shadowWifi;
    private ActivityController<WifiActivity> controller;
    private HostGlue host;

    @Before
    public void setUp() throws Exception {
        // The manager and the password store are process singletons: each test starts them afresh
        // on its own application.
        resetSingleton(AdolphWiFiManager.class, "instance");
        resetSingleton(WifiConfigSharedPreUtils.class, "instance");
        app = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowWifi = shadowOf(wifiManager);
        // Wi-Fi starts on so the network list is shown. switchTurnsWifiOffAndOn turns it off
        // itself before launching.
        wifiManager.setWifiEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Only launch builds the controller, so tests that never launch leave it null.
            controller.pause().stop().destroy();
        }
        // Only switchTurnsWifiOffAndOn sets host. The client is released before the host closes.
        if (host != null) {
            MagicShellClient.get().release();
            host.close();
        }
    }

    /**
     * Nulls a static field through reflection. getDeclaredField looks only at cls itself, so the
     * field must be declared there or setUp fails with NoSuchFieldException.
     */
    private static void resetSingleton(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static ScanResult scan(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The BSSID ends with the level's low three bits, always one digit from 0 to 7. For
        // example, -50 & 7 = 6 gives 02:00:00:00:00:06. Levels 8 apart share a BSSID.
        result.BSSID = "02:00:00:00:00:0" + (level & 7);
        result.capabilities = capabilities;
        result.level = level;
        return result;
    }

    private WifiActivity launch(ScanResult... results) {
        // The results go into a mutable copy. setup() runs the activity through create, start and
        // resume, and the idle that follows runs the posted work so the list is filled before
        // returning.
        shadowWifi.setScanResults(new ArrayList<>(Arrays.asList(results)));
        controller = Robolectric.buildActivity(WifiActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WifiSettingsFragment fragment() {
        // Looked up by id in the current activity's fragment manager, so after recreate it is the
        // new activity's fragment.
        return (WifiSettingsFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.wifiFragment);
    }

    private ListView list() {
        return fragment().requireView().findViewById(R.id.wifi_ListView);
    }

    private List<String> rows() {
        WifiListAdapter adapter = (WifiListAdapter) list().getAdapter();
        List<String> ssids = new ArrayList<>();
        // The loop stops one short of getCount, so the adapter's last item is left out. For
        // example, a count of 4 yields 3 SSIDs.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            ssids.add(adapter.getItem(i).ssid);
        }
        return ssids;
    }

    /** Clicks the row of ssid and returns the dialog that opened, by its tag. */
    private Dialog clickRow(String ssid, String dialogTag) {
        int position = rows().indexOf(ssid);
        // The clicked view is null, and both the position and the id are the row index.
        list().performItemClick(null, position, position);
        idle();
        // Dialogs open as child fragments of the settings fragment and are found by tag after
        // idling. Null means no dialog with that tag opened.
        return dialog(fragment(), dialogTag);
    }

    private static Dialog dialog(Fragment host, String tag) {
        DialogFragment dialogFragment = (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
        return dialogFragment == null ? null : dialogFragment.getDialog();
    }

    private WifiConfiguration configured(String ssid) {
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            // Configured SSIDs are held in double quotes, so the plain name is wrapped before
            // comparing. For example, Office matches "Office" with its quotes.
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    private String savedPassword(String ssid) {
        // The connect dialog keeps passwords under the SSID in the "wifiConfig" preferences. Null
        // means none was saved.
        return app.getSharedPreferences("wifiConfig", Context.MODE_PRIVATE).getString(ssid, null);
    }

    @Test
    public void switchTurnsWifiOffAndOn() {
        // MagicShell, which writes the switch's system property, is another app: the host puts it.
        host = HostGlue.install();
        // The install is followed by an idle so its posted work runs before the screen opens.
        MagicShellClient.get().installMagicShell(host.app);
        idle();
        // Wi-Fi is off at launch, so the screen opens with the switch unchecked and the list
        // invisible.
        wifiManager.setWifiEnabled(false);
        WifiActivity activity = launch(scan("Office", PSK, -50));
        Switch wifiSwitch = activity.findViewById(R.id.wifi_onoff_switch);
        View networks = activity.findViewById(R.id.wifiFragmentLayout);
        TextView state = activity.findViewById(R.id.wifi_onoff_state);
        assertFalse(wifiSwitch.isChecked());
        assertEquals(View.INVISIBLE, networks.getVisibility());

        // Checking the switch must enable Wi-Fi, show the list, hide the state text and write
        // "true" to persist.sys.onoff.wifi. Unchecking it reverses each of these and shows the
        // prompt text.
        wifiSwitch.setChecked(true);
        idle();
        assertTrue(wifiManager.isWifiEnabled());
        assertEquals(View.VISIBLE, networks.getVisibility());
        assertEquals(View.GONE, state.getVisibility());
        assertEquals(Arrays.asList("Office"), rows());
        assertEquals("true", SystemProperties.get("persist.sys.onoff.wifi"));

        wifiSwitch.setChecked(false);
        idle();
        assertFalse(wifiManager.isWifiEnabled());
        assertEquals(View.INVISIBLE, networks.getVisibility());
        assertEquals(app.getString(R.string.qlease_open_wlan), state.getText().toString());
        assertEquals("false", SystemProperties.get("persist.sys.onoff.wifi"));
    }

    @Test
    public void scannedNetworksAreSortedBySignalWithOneRowPerSsid() {
        // Five results: Home appears twice, at -70 and -30, and one has an empty SSID. The empty
        // SSID is dropped and Home is kept once, at -30. Rows then run strongest first: Home at
        // -30, Strong at -40, Weak at -80.
        launch(scan("Weak", OPEN, -80), scan("Home", PSK, -70), scan("Strong", PSK, -40),
                scan("Home", PSK, -30), scan("", OPEN, -20));

        assertEquals(Arrays.asList("Home", "Strong", "Weak"), rows());
        assertEquals(-30, ((WifiListAdapter) list().getAdapter()).getItem(0).mRssi);
        assertEquals(View.VISIBLE, list().getVisibility());
    }

    @Test
    public void openNetworkIsJoinedWithoutDialog() {
        launch(scan("Cafe", OPEN, -50));

        // The null is the point: an open network is joined straight from the click, with no
        // dialog.
        assertNull(clickRow("Cafe", "connectdialog"));

        WifiConfiguration config = configured("Cafe");
        assertNotNull(config);
        // The open network is configured with key management NONE, then enabled and saved.
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertTrue(shadowWifi.isNetworkEnabled(config.networkId));
        assertTrue(shadowWifi.wasConfigurationSaved());
    }

    @Test
    public void wpa2NetworkIsJoinedWithTheDialogPassword() {
        launch(scan("Office", PSK, -50));
        Dialog dialog = clickRow("Office", "connectdialog");
        assertNotNull(dialog);
        assertEquals("Network: Office", ((TextView) dialog.findViewById(R.id.custom_wifiname)).getText().toString());

        ((EditText) dialog.findViewById(R.id.custom_password)).setText("secret123");
        dialog.findViewById(R.id.custom_mConnect_Button).performClick();
        idle();

        WifiConfiguration config = configured("Office");
        assertNotNull(config);
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The preSharedKey is stored in quotes, while the preferences keep the password plain.
        assertEquals("\"secret123\"", config.preSharedKey);
        assertTrue(shadowWifi.isNetworkEnabled(config.networkId));
        assertEquals("secret123", savedPassword("Office"));
        // A successful connect closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void connectDialogRefusesPasswordUnderEightCharacters() {
        launch(scan("Office", PSK, -50));
        Dialog dialog = clickRow("Office", "connectdialog");
        EditText password = dialog.findViewById(R.id.custom_password);
        Button connect = dialog.findViewById(R.id.custom_mConnect_Button);

        // Connect becomes focusable only from eight characters: seven leave it unfocusable, eight
        // make it focusable.
        password.setText("1234567");
        assertFalse(connect.isFocusable());
        password.setText("12345678");
        assertTrue(connect.isFocusable());
    }

    @Test
    public void connectDialogWithStaticIpAndNoPrefixLengthAddsNothing() {
        launch(scan("Office", PSK, -50));
        Dialog dialog = clickRow("Office", "connectdialog");
        ((EditText) dialog.findViewById(R.id.custom_password)).setText("secret123");
        ((RadioGroup) dialog.findViewById(R.id.custom_mWifi_RadioGroup)).check(R.id.custom_mStaticIP_RadioButton);
        ((EditText) dialog.findViewById(R.id.custom_ipaddress)).setText("192.168.1.50");
        ((EditText) dialog.findViewById(R.id.custom_gateway)).setText("192.168.1.1");
        // Static IP is chosen but the prefix length is left empty, so connect adds no network and
        // the dialog stays open.
        dialog.findViewById(R.id.custom_mConnect_Button).performClick();
        idle();

        assertNull(configured("Office"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void savedNetworkDialogForgetsIt() {
        // The network is configured before launch, so its row opens the saved-network dialog
        // instead of the connect dialog.
        AdolphWiFiManager.getInstance(app).connectWPA2Network("Office", "secret123");
        launch(scan("Office", PSK, -50));
        assertNotNull(configured("Office"));

        Dialog dialog = clickRow("Office", "saveddialog");
        assertNotNull(dialog);
        // Forgetting removes the configuration, but the row stays because Office is still in the
        // scan results.
        dialog.findViewById(R.id.wifisvaed_mCancleSaved_Button).performClick();
        idle();

        assertNull(configured("Office"));
        assertEquals(Arrays.asList("Office"), rows());
    }

    @Test
    public void connectedNetworkShowsItsDetails() {
        // The returned id goes into the connection info, tying the connected network to Office's
        // configuration.
        int netId = AdolphWiFiManager.getInstance(app).setWPA2Network("Office", "secret123");
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = shadowOf(info);
        shadowInfo.setSSID("Office");
        shadowInfo.setNetworkId(netId);
        shadowInfo.setRssi(-42);
        shadowInfo.setLinkSpeed(72);
        shadowInfo.setFrequency(5180);
        shadowWifi.setConnectionInfo(info);
        // The active network is Wi-Fi and CONNECTED, so Office is treated as connected and, in the
        // rows that follow, placed ahead of the stronger Cafe.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        launch(scan("Cafe", OPEN, -30), scan("Office", PSK, -60));
        // The connected network comes first although its signal is weaker.
        assertEquals(Arrays.asList("Office", "Cafe"), rows());

        Dialog dialog = clickRow("Office", "detailedialog");
        assertNotNull(dialog);
        // The values come from the connection info: RSSI -42, link speed 72 and frequency 5180,
        // shown as the 5 GHz band. Security follows the PSK capabilities.
        assertEquals("State: Connected", text(dialog, R.id.wifiDetail_stateinfo));
        assertEquals("Signal: -42dBm", text(dialog, R.id.wifiDetail_signal));
        assertEquals("Link speed: 72Mbps", text(dialog, R.id.wifiDetail_speed));
        assertEquals("Band: 5 GHz", text(dialog, R.id.wifiDetail_frequency));
        assertEquals("Security: WPA/WPA2 PSK", text(dialog, R.id.wifiDetail_security));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Dialog openAddDialog(String ssid, String password) {
        // Launches with no scan results. The add dialog is found by tag in the activity's fragment
        // manager, not in the settings fragment's child manager.
        WifiActivity activity = launch();
        activity.findViewById(R.id.add_wifi_button).performClick();
        idle();
        DialogFragment add = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Add Wifi Network");
        Dialog dialog = add.getDialog();
        ((EditText) dialog.findViewById(R.id.custom_add_wifiname)).setText(ssid);
        ((EditText) dialog.findViewById(R.id.custom_add_password)).setText(password);
        return dialog;
    }

    @Test
    public void networkAddedByHandWithDhcp() {
        Dialog dialog = openAddDialog("Hidden", "password1");
        // No radio button is checked, so the dialog's default IP choice is used.
        dialog.findViewById(R.id.custom_add_mConnect_Button).performClick();
        idle();

        WifiConfiguration config = configured("Hidden");
        assertEquals("\"password1\"", config.preSharedKey);
        assertTrue(shadowWifi.isNetworkEnabled(config.networkId));
    }

    @Test
    public void networkAddedByHandWithStaticIp() {
        Dialog dialog = openAddDialog("Lab", "password1");
        ((RadioGroup) dialog.findViewById(R.id.custom_add_mWifi_RadioGroup)).check(R.id.custom_add_mStaticIP_RadioButton);
        // Choosing static IP reveals the static fields.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.custom_add_staticip).getVisibility());
        ((EditText) dialog.findViewById(R.id.custom_add_ipaddress)).setText("192.168.1.50");
        ((EditText) dialog.findViewById(R.id.custom_add_gateway)).setText("192.168.1.1");
        ((EditText) dialog.findViewById(R.id.custom_add_network_prefix_length)).setText("24");
        ((EditText) dialog.findViewById(R.id.custom_add_dns1)).setText("192.168.1.2");
        dialog.findViewById(R.id.custom_add_mConnect_Button).performClick();
        idle();

        WifiConfiguration config = configured("Lab");
        assertEquals("\"password1\"", config.preSharedKey);
        assertEquals(IpConfiguration.IpAssignment.STATIC, config.getIpAssignment());
        assertEquals("192.168.1.50/24", config.getStaticIpConfiguration().getIpAddress().toString());
        assertEquals("192.168.1.1", config.getStaticIpConfiguration().getGateway().getHostAddress());
        assertTrue(shadowWifi.isNetworkEnabled(config.networkId));
        assertTrue(shadowWifi.wasConfigurationSaved());
    }

    @Test
    public void openDialogsCloseWhenTheScreenIsRecreated() {
        launch(scan("Office", PSK, -50));
        assertNotNull(clickRow("Office", "connectdialog"));
        controller.get().findViewById(R.id.add_wifi_button).performClick();
        idle();
        // The screen is recreated with two dialogs open. Afterwards neither tag is found, and the
        // list is rebuilt from the same scan results.
        controller.recreate();
        idle();

        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("Add Wifi Network"));
        assertNull(fragment().getChildFragmentManager().findFragmentByTag("connectdialog"));
        assertEquals(Arrays.asList("Office"), rows());
    }

    @Test
    public void securityModeFollowsCapabilities() {
        BaseWiFiManager manager = AdolphWiFiManager.getInstance(app);
        // Both the WPA2 and RSN tags map to WPA2, WPA-TKIP maps to WPA, and WEP to WEP. With no
        // security tag, the mode is OPEN.
        assertEquals(SECURITY_MODE.WPA2, manager.getSecurityMode("[WPA2-PSK-CCMP][ESS]"));
        assertEquals(SECURITY_MODE.WPA2, manager.getSecurityMode("[RSN-PSK-CCMP][ESS]"));
        assertEquals(SECURITY_MODE.WPA, manager.getSecurityMode("[WPA-PSK-TKIP][ESS]"));
        assertEquals(SECURITY_MODE.WEP, manager.getSecurityMode("[WEP][ESS]"));
        assertEquals(SECURITY_MODE.OPEN, manager.getSecurityMode("[ESS]"));
    }
}
