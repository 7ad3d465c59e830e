/*
 * Drives three dialogs against Robolectric's device services and checks the device state each one
 * leaves behind: the music stream volume, the Bluetooth adapter together with its discoverable
 * request, and the system locale. Each test builds a plain Activity, shows a dialog, takes it from
 * ShadowDialog.getLatestDialog and works its views directly. The locale test goes through the
 * nested shadow of ActivityManagerNative. The test seeds that shadow's static configuration first
 * and reads it back after each button press.
 */
package com.dorsazo.leansettings.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.Application;
import android.app.Dialog;
import android.app.IActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorsazo.leansettings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.Locale;

/** The dialogs that act on the device through the platform's own services. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = DeviceDialogsTest.ShadowSystemActivityManager.class)
public class DeviceDialogsTest {

    @Test
    public void volumeBarSetsTheMusicStream() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Starts from a known volume of 3 so the label's first value can be predicted.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        new VolumeDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView label = dialog.findViewById(R.id.current_volume);
        // The label shows the volume as an integer percent of the stream's maximum; with a maximum
        // of 15, for example, 3 * 100 / 15 gives 20.
        assertEquals(activity.getString(R.string.volume, 3 * 100 / max), label.getText().toString());

        ((SeekBar) dialog.findViewById(R.id.volume_seekbar)).setProgress(max);
        // Moving the bar to its maximum must write that same index to the music stream and move
        // the label to 100.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(activity.getString(R.string.volume, 100), label.getText().toString());
    }

    @Test
    public void bluetoothSwitchTurnsTheAdapterOnAndShowsNameAndAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts off, so the dialog opens unchecked and the first click turns it on.
        shadowOf(adapter).setEnabled(false);
        // A fixed address and name let the tip be checked for both once the adapter is on.
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
        adapter.setName("tv-box");
        Activity activity = Robolectric.setupActivity(Activity.class);
        new BluetoothDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox onoff = dialog.findViewById(R.id.bluetooth_checkBox);
        TextView tip = dialog.findViewById(R.id.bluetooth_tip);
        assertFalse(onoff.isChecked());
        assertEquals(activity.getString(R.string.bluth_unopen), tip.getText().toString());

        // Turning the adapter on also asks to make the device discoverable; that request is read
        // back below from the activity's started intents.
        onoff.performClick();
        assertTrue(adapter.isEnabled());
        assertTrue(tip.getText().toString().contains("tv-box"));
        assertTrue(tip.getText().toString().contains("00:11:22:33:44:55"));
        Intent discoverable = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
        // The dialog asks for a discoverable duration of 120 seconds.
        assertEquals(120, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));

        // A second click turns the adapter off and puts the tip back to the not-open text.
        onoff.performClick();
        assertFalse(adapter.isEnabled());
        assertEquals(activity.getString(R.string.bluth_unopen), tip.getText().toString());
    }

    @Test
    public void languageButtonsSetTheSystemLocale() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The shadow reads and writes only this static field, so it is seeded from the activity's
        // own configuration; it carries over between tests, so a test that uses it sets it first.
        ShadowSystemActivityManager.config = new Configuration(activity.getResources().getConfiguration());
        new LanguageDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing a language button writes the locale through updateConfiguration, marks it as
        // set by the user and closes the dialog.
        dialog.findViewById(R.id.chinese_b).performClick();
        assertEquals(Locale.CHINA, ShadowSystemActivityManager.config.getLocales().get(0));
        assertTrue(ShadowSystemActivityManager.config.userSetLocale);
        assertFalse(dialog.isShowing());

        // A new dialog is shown because the first one is no longer showing.
        new LanguageDialog(activity).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.english_b).performClick();
        assertEquals(Locale.ENGLISH, ShadowSystemActivityManager.config.getLocales().get(0));
    }

    /**
     * STAND-IN for the system's activity manager (the device side of the hidden
     * ActivityManagerNative.getDefault()): it keeps the global configuration that the system
     * would apply to every app.
     */
    @Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
    public static class ShadowSystemActivityManager {
        /**
         * Holds the configuration between calls; getConfiguration hands out a copy and
         * updateConfiguration replaces it with a copy, so changes made to an object the caller
         * still holds never reach it.
         */
        static Configuration config;

        /**
         * Answers with a dynamic proxy that handles only getConfiguration and updateConfiguration,
         * matched by method name; any other call throws UnsupportedOperationException naming the
         * method, so a dialog that needs more of the manager fails the test.
         */
        @Implementation
        protected static IActivityManager getDefault() {
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[]{IActivityManager.class}, (proxy, method, args) -> {
                        if (method.getName().equals("getConfiguration")) {
                            return new Configuration(config);
                        }
                        if (method.getName().equals("updateConfiguration")) {
                            config = new Configuration((Configuration) args[0]);
                            return true;
                        }
                        throw new UnsupportedOperationException(method.getName());
                    });
        }
    }
}
