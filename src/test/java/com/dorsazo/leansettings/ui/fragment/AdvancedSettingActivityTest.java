/*
 * Clicks each switch on the advanced settings screen once and checks that the change lands in the
 * store behind it. The stores are a row in the app's content provider, Settings.System,
 * Settings.Global, the power-on mode of the system control manager, and several persisted system
 * properties. The screen is then closed and opened again, and every switch must read back as
 * checked from those stores. PrefScreens starts the device with a fixed model in setUp and stops
 * it in tearDown.
 */
package com.dorsazo.leansettings.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.SystemProperties;
import android.provider.Settings;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.display.PrefScreens;
import com.dorsazo.leansettings.ui.activity.AdvancedSettingActivity;
import com.dorsazo.leansettings.utils.ContentResolverUtils;
import com.dorsazo.showtopdevelopsdk.DorsazoSystemControlManager;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdvancedSettingActivityTest {
    private HostGlue host;

    @Before
    public void setUp() {
        ShadowBuild.setModel("Dorsazo_T963");
        host = PrefScreens.startDevice();
    }

    @After
    public void tearDown() throws IOException {
        PrefScreens.stopDevice(host);
    }

    @Test
    public void switchesChangedAreHeldByTheirStoresAndShownAgain() {
        // The two stores set here start at 0, so one click turns those switches on; the other
        // switches start from the device's defaults.
        ContentValues row = new ContentValues();
        row.put("key", "updatelevel");
        row.put("value", "0");
        host.app.getContentResolver().insert(ContentResolverUtils.CONTENT_URI, row);
        DorsazoSystemControlManager.getInstance().setPowerOnMode(0);
        PrefScreens screen = PrefScreens.open(AdvancedSettingActivity.class, R.id.advancedSettingFragment);

        screen.click(R.string.update_mode);
        screen.click(R.string.quick_response);
        screen.click(R.string.power_on_mode);
        screen.click(R.string.set_adb);
        screen.click(R.string.open_factory_mode);
        screen.click(R.string.anti_burn_screen);
        screen.click(R.string.control_remote_ir_open_close);

        // The checks follow the click order, with eight checks for seven clicks across the
        // provider row, the system table, the power-on mode, the global ADB flag and four
        // properties.
        assertEquals("1", providerValue("updatelevel"));
        assertEquals("900", Settings.System.getString(host.app.getContentResolver(), "dorsazo_server_im_gap"));
        assertEquals(1, DorsazoSystemControlManager.getInstance().getPowerOnMode());
        assertEquals(1, Settings.Global.getInt(host.app.getContentResolver(), Settings.Global.ADB_ENABLED, 0));
        assertEquals("true", SystemProperties.get("persist.sys.allow_factorytest"));
        assertEquals("true", SystemProperties.get("persist.sys.factorymode"));
        assertEquals("true", SystemProperties.get("persist.sys.anti_burn_screen"));
        assertEquals("true", SystemProperties.get("persist.sys.ir_control"));
        // Closing and reopening makes the new screen read each state from its store rather than
        // from the old screen.
        screen.close();
        PrefScreens again = PrefScreens.open(AdvancedSettingActivity.class, R.id.advancedSettingFragment);
        assertTrue(again.checked(R.string.update_mode));
        assertTrue(again.checked(R.string.quick_response));
        assertTrue(again.checked(R.string.power_on_mode));
        assertTrue(again.checked(R.string.set_adb));
        assertTrue(again.checked(R.string.open_factory_mode));
        assertTrue(again.checked(R.string.anti_burn_screen));
        assertTrue(again.checked(R.string.control_remote_ir_open_close));
    }

    private String providerValue(String key) {
        try (Cursor c = host.app.getContentResolver().query(ContentResolverUtils.CONTENT_URI,
                new String[]{"value"}, "key = ?", new String[]{key}, null)) {
            // Assumes the row exists; the value comes from the one column asked for, and the try
            // block closes the cursor.
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
