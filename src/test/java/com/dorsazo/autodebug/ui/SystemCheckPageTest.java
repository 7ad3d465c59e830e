/*
 * Opens the system-check page of LocalCheckActivity against the local host and follows it through
 * to the host's side. One test publishes a newer release and drives the upgrade dialog through
 * Sure, two progress reports and Cancel. The other removes MagicShell and expects the first step
 * to fail. setUp starts the host and Wi-Fi, and open() clicks the system button and waits for
 * systemcheck_text. tearDown takes the activity down, closes the NTP responder if one was started,
 * and closes the host last. The upgrade test checks both what the dialog shows and what
 * host.server records in manualUpgrades().
 */
package com.dorsazo.autodebug.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.dorsazo.autodebug.CheckDevice;
import com.dorsazo.autodebug.NtpResponder;
import com.dorsazo.autodebug.R;
import com.dorsazo.data.UpgradeInfo;
import com.dorsazo.host.HostGlue;
import com.dorsazo.screen.ScreenClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The system page: MagicShell installed, storage, memory, time, versions; a release newer than the
 * installed app opens the upgrade dialog, whose Sure hands the upgrade to the server app and shows
 * its progress, and whose Cancel withdraws it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemCheckPageTest {
    private HostGlue host;
    private ActivityController<LocalCheckActivity> controller;
    /**
     * Only the upgrade test creates a responder, so tearDown closes it only when it is set.
     */
    private NtpResponder ntp;

    @Before
    public void setUp() throws Exception {
        host = CheckDevice.start();
        CheckDevice.wifi();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        if (ntp != null) ntp.close();
        host.close();
    }

    private LocalCheckActivity open() throws InterruptedException {
        controller = Robolectric.buildActivity(LocalCheckActivity.class).setup();
        LocalCheckActivity activity = controller.get();
        activity.findViewById(R.id.system).performClick();
        CheckDevice.waitFor("system page", () -> activity.findViewById(R.id.systemcheck_text) != null);
        return activity;
    }

    @Test
    public void outdatedAppOpensTheUpgradeDialog() throws Exception {
        ntp = new NtpResponder(0);
        // The release's version 3.200.0 is the one the dialog offers and the one the server later
        // receives as getToVersion.
        host.cloud.publishSysApk(new JSONObject().put("pkg", "com.dorsazo.player").put("version", "3.200.0")
                .put("c_version", "3.100.0").put("url", host.cloud.baseUrl() + "/apk/player.apk")
                .put("md5", "0123456789abcdef0123456789abcdef").put("length", 1024));
        // a running box has its screen from the server app before the check opens
        CheckDevice.waitFor("screen", () -> ScreenClient.get().getScreenStr() != null);
        LocalCheckActivity activity = open();
        // MagicShell connected with the app, before the page: the memory step may read memory
        assertTrue(MApplication.isMagicShellConnected);
        TextView status = activity.findViewById(R.id.systemcheck_text);
        String outdated = activity.getString(R.string.release_app_version_isnot_latest_version);

        // ShadowDialog.getLatestDialog returns the most recently created dialog, so the first
        // dialog to appear here is the upgrade dialog.
        CheckDevice.waitFor("upgrade dialog", () -> ShadowDialog.getLatestDialog() != null, status::getText);
        assertEquals(outdated, status.getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tip = dialog.findViewById(R.id.show_test_result);
        // The tip is check_to, then "player", the last segment of the package name, then
        // new_version, then the version followed by a comma, then is_update.
        assertEquals(activity.getString(R.string.check_to) + "player" + activity.getString(R.string.new_version)
                + "3.200.0," + activity.getString(R.string.is_update), tip.getText().toString());

        dialog.findViewById(R.id.sure).performClick();
        // Sure hands the upgrade to host.server, which must then hold exactly one manual upgrade,
        // for the published package and version.
        CheckDevice.waitFor("manual upgrade", () -> host.server.manualUpgrades().size() == 1);
        UpgradeInfo asked = host.server.manualUpgrades().get(0);
        assertEquals("com.dorsazo.player", asked.pkg);
        assertEquals("3.200.0", asked.getToVersion());

        // the server app reports its progress on the upgrade it holds
        assertTrue(host.server.reportManualProgress(asked.pkg, UpgradeInfo.STATE_DOWNLOADING, "downloading - 42%"));
        // The message "downloading - 42%" reaches the tip as "player: 42%", so only the percentage
        // is kept while downloading.
        CheckDevice.waitFor("progress", () -> tip.getText().toString().equals("player: 42%"));
        assertTrue(host.server.reportManualProgress(asked.pkg, UpgradeInfo.STATE_INSTALLING, "installing"));
        // In the installing state the message is shown unchanged after the name: "player:
        // installing".
        CheckDevice.waitFor("status", () -> tip.getText().toString().equals("player: installing"), tip::getText);

        dialog.findViewById(R.id.cancel).performClick();
        // Cancel has to do two things: empty the server's list of manual upgrades and dismiss the
        // dialog.
        CheckDevice.waitFor("withdrawn", () -> host.server.manualUpgrades().isEmpty());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void withoutMagicShellTheFirstStepFails() throws Exception {
        // The MagicShell package is deleted before the page opens, so the installed check that
        // runs first fails.
        shadowOf(host.app.getPackageManager()).deletePackage(HostGlue.MAGIC_SHELL_PKG);
        LocalCheckActivity activity = open();
        TextView status = activity.findViewById(R.id.systemcheck_text);
        String missing = activity.getString(R.string.magicshell_uninstwalled);

        CheckDevice.waitFor("no MagicShell", () -> missing.equals(status.getText().toString()), status::getText);
    }
}
