/*
 * Binds the screen at the cloud held by HostGlue with the verify code that DeviceActivateDialog
 * shows, and checks the messages for a good code, an expired code and an already used code.
 * Device.start connects the app and waits for its screen info before each test. The helpers split
 * the work: open shows a new dialog, shownCode waits for the code to load and cuts it out of the
 * label, and submit types it, presses OK and collects every text the result line takes. The
 * assertions then wait on that list and on the cloud's record of the screen.
 */
package com.dorsazo.leansettings.ui.dialog.netdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsazo.host.HostGlue;
import com.dorsazo.leansettings.App;
import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.ui.dialog.DeviceActivateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Binding this screen at the cloud stand-in with the verify code the activation dialog shows. */
@RunWith(RobolectricTestRunner.class)
public class ActivationCodeTest {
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
    public void typedCodeBindsTheScreenAndTheDialogShowsBound() throws Exception {
        Dialog dialog = open();
        List<String> results = submit(dialog, shownCode(dialog));
        // The result comes after the cloud answers on another thread, so the test waits on the
        // recorded texts rather than the line's last value.
        Device.await(() -> results.contains(activity.getString(R.string.config_bind_successed)));
        TextView state = dialog.findViewById(R.id.bind_state);
        Device.await(() -> state.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.binded), state.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.bind_linearLayout).getVisibility());
        // The cloud's own record must say bound, not just the dialog.
        assertTrue(host.cloud.screen(HostGlue.SCREEN_ID).getBoolean("bind"));
    }

    @Test
    public void expiredCodeShowsItsMessage() {
        Dialog dialog = open();
        String code = shownCode(dialog);
        // Expiring the code after it was read but before it is sent gives the expired message.
        host.cloud.expireVerifyCode(HostGlue.SCREEN_ID);
        List<String> results = submit(dialog, code);
        Device.await(() -> results.contains(activity.getString(R.string.code_expired)));
    }

    @Test
    public void usedCodeShowsItsMessageAndBindsAgainByForce() throws Exception {
        Dialog first = open();
        String code = shownCode(first);
        List<String> results = submit(first, code);
        Device.await(() -> results.contains(activity.getString(R.string.config_bind_successed)));
        // Marks the screen unbound at the cloud and waits for the app's screen info to follow, so
        // the same code is tried again against a free screen.
        host.cloud.registerScreen(host.cloud.screen(HostGlue.SCREEN_ID).put("bind", false));
        Device.await(() -> !App.getScreenInfo().bind);
        first.dismiss();

        Dialog again = open();
        List<String> retried = submit(again, code);
        Device.await(() -> retried.contains(activity.getString(R.string.config_bind_successed)));
        // The retry shows the used-code message and then binds anyway, so both texts end up in the
        // list.
        assertTrue(retried.contains(activity.getString(R.string.activation_code_used)));
        assertTrue(host.cloud.screen(HostGlue.SCREEN_ID).getBoolean("bind"));
    }

    private Dialog open() {
        new DeviceActivateDialog(activity).show();
        return ShadowDialog.getLatestDialog();
    }

    private String shownCode(Dialog dialog) {
        TextView verify = dialog.findViewById(R.id.verifyCode);
        // Until the code arrives the label ends with the loading text, and the wait ends once it
        // no longer does.
        Device.await(() -> !verify.getText().toString().endsWith(activity.getString(R.string.getting_verifycode)));
        // Formatting verify_code with an empty argument gives the label's prefix; cutting off that
        // prefix's length leaves only the code.
        return verify.getText().toString().substring(activity.getString(R.string.verify_code, "").length());
    }

    /** Types the code, presses OK and records every text the result line shows. */
    private List<String> submit(Dialog dialog, String code) {
        // The watcher fills this list when the result line's text changes, so callers read it only
        // after Device.await has run the looper.
        List<String> texts = new ArrayList<>();
        ((TextView) dialog.findViewById(R.id.device_activate_request_result)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) { }
            @Override public void afterTextChanged(Editable s) { texts.add(s.toString()); }
        });
        ((EditText) dialog.findViewById(R.id.device_activate_e)).setText(code);
        Button sure = dialog.findViewById(R.id.activate_sure_bt);
        // A refused code leaves the button unclickable, so this check fails early if the dialog
        // did not accept the typed code.
        assertTrue(sure.isClickable());
        sure.performClick();
        return texts;
    }
}
