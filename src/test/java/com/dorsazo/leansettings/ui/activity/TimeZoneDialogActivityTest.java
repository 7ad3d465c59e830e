/*
 * Opens the time zone dialog, picks Asia/Tokyo from the zone list, and checks the result in four
 * places: persist.sys.timezone, the JVM default zone, the activity's label, and that the list
 * dialog has closed. The JVM default is saved when the test is constructed and restored in
 * tearDown.
 */
package com.dorsazo.leansettings.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.ListView;
import android.widget.TextView;

import ashy.earl.magicshell.clientapi.MagicShellClient;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeZoneDialogActivityTest {
    /**
     * The default is captured here because picking a zone changes it for the whole test process.
     */
    private final TimeZone mDefault = TimeZone.getDefault();
    private HostGlue host;

    @After
    public void tearDown() throws Exception {
        // The default zone is restored before the client is released and the host is closed.
        TimeZone.setDefault(mDefault);
        MagicShellClient.get().release();
        host.close();
    }

    @Test
    public void pickedZoneIsSetThroughMagicShell() {
        host = HostGlue.install();
        MagicShellClient.get().installMagicShell(host.app);
        shadowOf(Looper.getMainLooper()).idle();
        TimeZoneDialogActivity activity = Robolectric.setupActivity(TimeZoneDialogActivity.class);
        activity.findViewById(R.id.set_time_zone).performClick();
        AlertDialog zones = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(zones).getView();
        int position = 0;
        while (!list.getAdapter().getItem(position).toString().endsWith("/Asia/Tokyo")) position++;

        // A null view is passed because the list's click listener needs only the position.
        list.performItemClick(null, position, position);

        assertEquals("Asia/Tokyo", SystemProperties.get("persist.sys.timezone"));
        assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
        // The label is expected to be the time_zone format filled with the zone's display name in
        // the default locale.
        assertEquals(activity.getString(R.string.time_zone, TimeZone.getTimeZone("Asia/Tokyo").getDisplayName()),
                ((TextView) activity.findViewById(R.id.system_zone_tv)).getText().toString());
        assertFalse(zones.isShowing());
    }
}
