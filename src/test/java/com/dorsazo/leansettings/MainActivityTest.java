/*
 * Launches MainActivity under Robolectric and checks the leanback browse rows, the engineer-mode
 * passcode flow, and that every card opens something. setUp turns engineer mode off and installs
 * HostGlue. launch() builds the activity, takes MainFragment from main_frame and idles the main
 * looper. rows() reads header names and card names from the fragment's adapter. The rows are
 * rebuilt by posting an UPDATECATEGORYROWDATA event on the default EventBus, which the tests do
 * after changing engineer mode, the device model or system properties. tearDown destroys the
 * activity, if one was launched, before closing the host.
 */
package com.dorsazo.leansettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.model.EbMessageEvent;
import com.dorsazo.leansettings.model.FunctionModule;
import com.dorsazo.leansettings.ui.fragment.MainFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** The start: the launcher activity, its menu rows, engineer mode and what each card opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Taken from main_frame after launch; its adapter holds the ListRows that rows(), open() and
     * findCard read.
     */
    private MainFragment fragment;
    private HostGlue host;

    @Before
    public void setUp() {
        // Every test starts with engineer mode off; the passcode test and the card test turn it
        // on.
        App.setEngineerMode(false);
        host = HostGlue.install();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        host.close();
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // Runs the work posted during setup so the adapter is filled before any row is read.
        idle();
    }

    private static void idle() {
        // Runs everything already due on the paused main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String s(int id) {
        return activity.getString(id);
    }

    /** Row header -> card names, as the browse screen's adapter holds them. */
    private Map<String, List<String>> rows() {
        // A LinkedHashMap keeps the adapter's row order, so the first test can compare the header
        // order against a list.
        Map<String, List<String>> rows = new LinkedHashMap<>();
        ObjectAdapter adapter = fragment.getAdapter();
        for (int i = 0; i < adapter.size(); i++) {
            ListRow row = (ListRow) adapter.get(i);
            List<String> cards = new ArrayList<>();
            for (int j = 0; j < row.getAdapter().size(); j++) {
                // functonName is the card's label and is compared with string resources
                // throughout.
                cards.add(((FunctionModule) row.getAdapter().get(j)).functonName);
            }
            rows.put(row.getHeaderItem().getName(), cards);
        }
        return rows;
    }

    private void key(int keyCode) {
        // A full key press is a down event followed by an up event, and the looper is idled after
        // both.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    private void enterPasscode(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.engineering_mode_e)).setText(code);
        dialog.findViewById(R.id.engineering_mode_bt).performClick();
        idle();
        // The dialog closes after the button whether or not the code was right; the first attempt,
        // with a wrong code, relies on that.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void launchShowsTheFourRowsAndTheCardsOfTheDevice() {
        launch();
        Map<String, List<String>> rows = rows();
        // The headers must appear in exactly this order.
        assertEquals(Arrays.asList(s(R.string.net_set), s(R.string.parameter_set),
                s(R.string.hardware_detection), s(R.string.about_device)), new ArrayList<>(rows.keySet()));
        assertEquals(Arrays.asList(s(R.string.wireless_network), s(R.string.wired_network),
                s(R.string.net_check), s(R.string.net_ping_test)), rows.get(s(R.string.net_set)));
        // A device model without a board of its own: only volume and boot option.
        assertEquals(Arrays.asList(s(R.string.volume_v), s(R.string.boot_option)),
                rows.get(s(R.string.parameter_set)));
        // Without engineer mode the about row ends at exit; the engineer cards are appended after
        // it.
        assertEquals(Arrays.asList(s(R.string.device_activation), s(R.string.device_info),
                s(R.string.app_storage_app), s(R.string.language), s(R.string.date_time),
                s(R.string.reboot), s(R.string.exit)), rows.get(s(R.string.about_device)));
        // The rows are on screen, each header with its label.
        assertTrue(fragment.getView().isShown());
        // findText matches only shown views, so a non-null result means the net_set header is
        // drawn.
        assertNotNull(StartMain.findText(fragment.getView(), s(R.string.net_set)));
    }

    @Test
    public void passcodeTurnsEngineerModeOnAndBackTurnsItOff() {
        launch();
        // A long press on the bottom-left corner asks for the passcode; a wrong one changes nothing.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The long-press target is the content view's last child, which is drawn above the browse
        // fragment.
        content.getChildAt(content.getChildCount() - 1).performLongClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        enterPasscode(dialog, "1234");
        // The wrong code leaves the mode off and adds no restore_factory card.
        assertFalse(App.isEngineerMode());
        assertFalse(rows().get(s(R.string.about_device)).contains(s(R.string.restore_factory)));

        // MENU asks again; the default passcode adds the three engineer cards.
        key(KeyEvent.KEYCODE_MENU);
        Dialog second = ShadowDialog.getLatestDialog();
        // MENU creates a new dialog rather than showing the first one again.
        assertNotSame(dialog, second);
        enterPasscode(second, "0000");
        assertTrue(App.isEngineerMode());
        List<String> about = rows().get(s(R.string.about_device));
        // The three engineer cards come last in the about row, in this order.
        assertEquals(Arrays.asList(s(R.string.restore_factory), s(R.string.one_key_recovery),
                s(R.string.advanced_setting)), about.subList(about.size() - 3, about.size()));

        // Back leaves engineer mode; the next rebuild of the rows drops the cards.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(App.isEngineerMode());
        // The test posts the rebuild event itself and idles, so the adapter holds the new rows
        // before they are read.
        EventBus.getDefault().post(new EbMessageEvent(EbMessageEvent.EbMessageType.UPDATECATEGORYROWDATA));
        idle();
        assertFalse(rows().get(s(R.string.about_device)).contains(s(R.string.restore_factory)));
    }

    @Test
    public void everyCardOpensItsScreenOrDialog() {
        launch();
        // Engineer mode and the four show properties add the cards that depend on them.
        App.setEngineerMode(true);
        for (String prop : new String[]{"persist.sys.signal_show", "persist.sys.hdmi_mode_show",
                "persist.sys.camera_show", "persist.sys.bluetooth_show"}) {
            ShadowSystemProperties.override(prop, "true");
        }
        // No single board shows every card: go through the models whose cards differ.
        String[][] devices = {{"Dorsazo_T982", "false"}, {"st-tb8788p1-01", "true"},
                {"dorsazo-jk3288-c", "false"}, {"st-jkv351-01", "false"}};
        // Names already clicked; add returns false for a duplicate, so a card shown for several
        // models is opened only the first time.
        TreeSet<String> opened = new TreeSet<>();
        String exit = s(R.string.exit);
        // Each model, with its mobile-network setting, yields a different card set; together they
        // must cover the full list checked at the end.
        for (String[] device : devices) {
            ShadowBuild.setModel(device[0]);
            ShadowSystemProperties.override("persist.sys.mobile_network", device[1]);
            EventBus.getDefault().post(new EbMessageEvent(EbMessageEvent.EbMessageType.UPDATECATEGORYROWDATA));
            idle();
            ObjectAdapter adapter = fragment.getAdapter();
            for (int i = 0; i < adapter.size(); i++) {
                ListRow row = (ListRow) adapter.get(i);
                for (int j = 0; j < row.getAdapter().size(); j++) {
                    FunctionModule card = (FunctionModule) row.getAdapter().get(j);
                    // Exit is skipped in the loop because it finishes the activity.
                    if (card.functonName.equals(exit) || !opened.add(card.functonName)) {
                        continue;
                    }
                    open(row, card);
                }
            }
        }
        // Exit, last: it closes the settings.
        ListRow about = (ListRow) fragment.getAdapter().get(3);
        // Calls the listener with null view and holder arguments, the same way open() does.
        fragment.getOnItemViewClickedListener().onItemClicked(null, findCard(about, exit), null, about);
        assertTrue(activity.isFinishing());
        opened.add(exit);

        TreeSet<String> all = new TreeSet<>();
        for (int id : new int[]{R.string.wireless_network, R.string.wired_network, R.string.net_check,
                R.string.net_4g_check, R.string.net_4g, R.string.net_ping_test, R.string.display,
                R.string.peripheral_interface, R.string.backlight_brightness, R.string.volume_v,
                R.string.boot_option, R.string.float_ball, R.string.signal_source, R.string.off_mode,
                R.string.screen_off_timeout, R.string.font_size, R.string.hdmi_mode, R.string.screen,
                R.string.gray_level, R.string.voice, R.string.remote_control, R.string.app_storage_info,
                R.string.camera, R.string.bluetooth, R.string.device_activation, R.string.device_info,
                R.string.app_storage_app, R.string.language, R.string.date_time, R.string.reboot,
                R.string.exit, R.string.restore_factory, R.string.one_key_recovery, R.string.advanced_setting}) {
            all.add(s(id));
        }
        // Equality means every expected card appeared for some model and was opened, and no card
        // outside the list turned up.
        assertEquals(all, opened);
    }

    /**
     * Returns the first card in the row with this name, or null when there is none.
     */
    private static FunctionModule findCard(ListRow row, String name) {
        for (int j = 0; j < row.getAdapter().size(); j++) {
            FunctionModule card = (FunctionModule) row.getAdapter().get(j);
            if (card.functonName.equals(name)) {
                return card;
            }
        }
        return null;
    }

    /** Clicks the card and checks that its activity, intent or dialog opened. */
    private void open(ListRow row, FunctionModule card) {
        // The latest dialog before the click, so the dialog found afterwards can be told apart
        // from an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        fragment.getOnItemViewClickedListener().onItemClicked(null, card, null, row);
        idle();
        // getNextStartedActivity also removes the intent, so the next card's check cannot see this
        // one.
        Intent started = shadowOf(activity).getNextStartedActivity();
        String name = card.functonName;
        // A card with a jumpClass must start exactly that class.
        if (card.jumpClass != null) {
            assertNotNull(name, started);
            assertEquals(name, card.jumpClass.getName(), started.getComponent().getClassName());
        } else if (name.equals(s(R.string.net_4g))) {
            assertEquals("android.settings.DATA_ROAMING_SETTINGS", started.getAction());
        } else if (name.equals(s(R.string.signal_source))) {
            // signal_source starts an activity of another package, named by its class.
            assertEquals("com.dorsazo.showtoptools.source.TvSourceDialogActivity",
                    started.getComponent().getClassName());
        } else {
            // Any other card must show a new dialog. It is dismissed so the next card starts with
            // no dialog showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(name, dialog);
            assertNotSame(name, before, dialog);
            assertTrue(name, dialog.isShowing());
            dialog.dismiss();
            idle();
        }
    }
}
