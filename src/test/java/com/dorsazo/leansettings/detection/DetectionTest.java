/*
 * Four Robolectric tests over hardware detection screens: per-channel sound playback, storage
 * sizes with a timed write and read, camera preview tied to the surface lifecycle, and an on/off
 * time picker. ReflectionHelpers reads the dialogs' private mMediaPlayer and mCamera fields to
 * check the objects they hold at each step.
 */
package com.dorsazo.leansettings.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.ui.activity.OnoffDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetectionTest {

    @Test
    public void voiceCheckPlaysLeftThenRightAndExitStops() {
        // Gives every data source a duration of 1000 ms and no preparation delay; the shadow
        // player needs media info for a source before it will play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        HardwareDetectionActivity activity = Robolectric.setupActivity(HardwareDetectionActivity.class);
        activity.findViewById(R.id.voice_detection).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("music.mp3", ((TextView) dialog.findViewById(R.id.music_name)).getText().toString());

        dialog.findViewById(R.id.left_voice).performClick();
        // Read right after the click, so this is the player made for the left channel.
        MediaPlayer left = ReflectionHelpers.getField(dialog, "mMediaPlayer");
        assertChannels(left, 1f, 0f);
        dialog.findViewById(R.id.right_voice).performClick();
        // Choosing the right channel ends the left player before a new one is stored, so the field
        // is read again below.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(left).getState());
        MediaPlayer right = ReflectionHelpers.getField(dialog, "mMediaPlayer");
        assertChannels(right, 0f, 1f);

        // Exit ends the current player and dismisses the dialog.
        dialog.findViewById(R.id.exit).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(right).getState());
        assertFalse(dialog.isShowing());
    }

    /**
     * Volumes are compared with zero tolerance: 1/0 for left, 0/1 for right.
     */
    private static void assertChannels(MediaPlayer player, float left, float right) {
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        assertEquals(left, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(right, shadowOf(player).getRightVolume(), 0f);
    }

    @Test
    public void storageCheckShowsSizesAndTimedWriteRead() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Runs the library's app setup with this application before StorageDialog is created.
        ashy.earl.common.app.App.appOnCreate(activity.getApplication());
        new StorageDialog(activity).show();
        TextView result = ShadowDialog.getLatestDialog().findViewById(R.id.storage_result);
        assertEquals(activity.getString(R.string.calculation), result.getText().toString());

        // The sizes are computed asynchronously; this polls up to 250 times, 20 ms apart (about 5
        // s), until the placeholder text changes.
        for (int i = 0; i < 250 && result.getText().toString().equals(activity.getString(R.string.calculation)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = result.getText().toString();
        // The expected byte count is the length of the test.mp3 asset, for example "write
        // test.mp3: <size> bytes".
        long size = activity.getAssets().openFd("test.mp3").getLength();
        assertTrue(text, text.contains(activity.getString(R.string.internal_memory) + ":"));
        assertTrue(text, text.contains(activity.getString(R.string.ram_memory)));
        assertTrue(text, text.contains("write test.mp3: " + size + " bytes"));
        // The read line ends with the same byte count, then a newline and the time-used label.
        assertTrue(text, text.contains(": " + size + " bytes\n" + activity.getString(R.string.sdwritetestusetime)));
        // The written copy is left in the files dir and must match the asset's length.
        assertEquals(size, new File(activity.getFilesDir(), "storage_test.tmp").length());
    }

    @Test
    public void cameraPreviewsWhileTheSurfaceLives() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers one back-facing camera with id 0, so the dialog can open a camera.
        ShadowCamera.addCameraInfo(0, info);
        Activity activity = Robolectric.setupActivity(Activity.class);
        CameraDialog dialog = new CameraDialog(activity);
        dialog.show();
        SurfaceView surface = dialog.findViewById(R.id.camera_surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();

        // The fake holder does not fire its callbacks, so each is called by hand to simulate the
        // surface appearing.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        Camera camera = ReflectionHelpers.getField(dialog, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(holder, shadowOf(camera).getPreviewDisplay());
        assertEquals(640, camera.getParameters().getPreviewSize().width);

        // Destroying the surface must release the camera and clear the dialog's field.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        assertTrue(shadowOf(camera).isReleased());
        assertNull(ReflectionHelpers.getField(dialog, "mCamera"));
    }

    @Test
    public void onOffTimeIsPickedIntoItsField() {
        HardwareDetectionActivity menu = Robolectric.setupActivity(HardwareDetectionActivity.class);
        // The button with this id is expected to launch OnoffDialogActivity.
        menu.findViewById(R.id.storage_detection).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(OnoffDialogActivity.class.getName(), started.getComponent().getClassName());
        // Built from the recorded intent, so any extras it carries reach the activity.
        OnoffDialogActivity activity = Robolectric.buildActivity(OnoffDialogActivity.class, started).setup().get();

        activity.findViewById(R.id.off_macmainal).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.select_time_wheel_left)).setValue(7);
        ((NumberPicker) picker.findViewById(R.id.select_time_wheel_right)).setValue(5);
        // Confirming with 7 and 5 is expected to write the zero-padded "07:05" into the off field
        // only; the idle lets any posted update land.
        picker.findViewById(R.id.select_time_sure_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("07:05", ((EditText) activity.findViewById(R.id.off_macmainal)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.on_macmianal)).getText().toString());
    }
}
