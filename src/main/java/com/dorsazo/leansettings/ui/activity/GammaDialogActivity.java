/*
 * Adjusts per-channel red, green and blue gain from a dialog driven by a TV remote's D-pad. init
 * picks a backend once: a comma-separated settings string when the
 * "ro.config.setting_whitebalance_gain" property is true, otherwise the system control manager on
 * models whose name contains 963 or 982. It then loads the current gains into three SeekBars and
 * their labels. dispatchKeyEvent turns left and right presses into one-step changes on the focused
 * SeekBar. setChangeProgress applies each step at once through setRGBgain, which repeats init's
 * backend choice. The confirm button only closes the dialog, since every step is already saved.
 */
package com.dorsazo.leansettings.ui.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import ashy.earl.magicshell.clientapi.SettingsModule;
import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.Lg;
import com.dorsazo.showtopdevelopsdk.DorsazoSystemControlManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GammaDialogActivity extends Activity implements View.OnClickListener {
    /**
     * Labels showing each channel's numeric gain; init fills them and setChangeProgress refreshes
     * the one whose SeekBar moved.
     */
    private TextView gamma_r_value;
    private TextView gamma_g_value;
    private TextView gamma_b_value;
    private static final String MODEL_982 = "982";
    private static final String MODEL_963 = "963";
    private static final String MODEL_V660 = "v660";
    private static final String MODEL_3288 = "3288";

    /**
     * Assigned only on init's 963/982 path and null otherwise, which is why handle9x2Series checks
     * it before use.
     */
    private DorsazoSystemControlManager dorsazoSystemControlManager;

    /**
     * These strings are stored as SeekBar tags and read back in setChangeProgress and the set
     * handlers, so the tags and switch cases must use the same constants.
     */
    public static final String COLOR_RED = "red";
    public static final String COLOR_GREEN = "green";
    public static final String COLOR_BLUE = "blue";

    /**
     * Marker kept only in source, tagging String parameters that should hold one of the COLOR_
     * values; nothing checks this at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ColorType {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView(R.layout.gamma_dialog);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init(){
        gamma_r_value = (TextView)findViewById(R.id.gamma_r_value);
        gamma_g_value = (TextView)findViewById(R.id.gamma_g_value);
        gamma_b_value = (TextView)findViewById(R.id.gamma_b_value);
        Button gamma_sure = (Button)findViewById(R.id.gamma_sure);
        SeekBar red_seekbar = (SeekBar)findViewById(R.id.red_seekbar);
        SeekBar green_seekbar = (SeekBar)findViewById(R.id.green_seekbar);
        SeekBar blue_seekbar = (SeekBar)findViewById(R.id.blue_seekbar);
        gamma_sure.setOnClickListener(this);

        // The tag is the only link from a focused SeekBar back to its channel.
        red_seekbar.setTag(COLOR_RED);
        green_seekbar.setTag(COLOR_GREEN);
        blue_seekbar.setTag(COLOR_BLUE);

        if (SystemPropertiesModule.getBoolean("ro.config.setting_whitebalance_gain", false)){
            Lg.d("settings","[GammaDialogActivity] init setting_whitebalance_gain is ture");

            // The value is read as "r,g,b"; for example, "100,200,300" fills the labels and
            // SeekBars with 100, 200 and 300.
            String whitebalanceStr = SettingsModule.get()
                    .get(1, "setting_whitebalance_gain");
            int red = 0;
            int green = 0;
            int blue = 0;
            // A missing or empty string, or one that doesn't split into exactly three parts,
            // leaves all three gains at 0. A parse failure midway keeps the channels parsed so
            // far; "5,x,7" gives red 5 with green and blue 0.
            if (!TextUtils.isEmpty(whitebalanceStr)) {
                try {
                    String[] params = whitebalanceStr.split(",");
                    if (params.length == 3) {
                        red = Integer.parseInt(params[0]);
                        green = Integer.parseInt(params[1]);
                        blue = Integer.parseInt(params[2]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            gamma_r_value.setText(String.valueOf(red));
            gamma_g_value.setText(String.valueOf(green));
            gamma_b_value.setText(String.valueOf(blue));

            // The max is set before setProgress because SeekBar clamps progress to its current
            // max, which defaults to 100. Stored gains above 100 would otherwise be cut down.
            int max = SystemPropertiesModule.getInt("ro.config.whitebalance_gain_max", 2048);
            red_seekbar.setMax(max);
            green_seekbar.setMax(max);
            blue_seekbar.setMax(max);

            red_seekbar.setProgress(red);
            green_seekbar.setProgress(green);
            blue_seekbar.setProgress(blue);
        }else {
            // On models that match neither path, the SeekBars keep their layout values and any
            // step changes only the label.
            if (Build.MODEL.contains(MODEL_963)||Build.MODEL.contains(MODEL_982)){
                Lg.d("settings","[GammaDialogActivity] init setting_whitebalance_gain is false");
                dorsazoSystemControlManager = DorsazoSystemControlManager.getInstance();
                // The manager is read with indices 1, 2 and 3 for red, green and blue, the same
                // mapping handle9x2Series uses.
                gamma_r_value.setText(String.valueOf(dorsazoSystemControlManager.getRGBgain(1)));
                gamma_g_value.setText(String.valueOf(dorsazoSystemControlManager.getRGBgain(2)));
                gamma_b_value.setText(String.valueOf(dorsazoSystemControlManager.getRGBgain(3)));

                red_seekbar.setMax(2048);
                green_seekbar.setMax(2048);
                blue_seekbar.setMax(2048);

                red_seekbar.setProgress(dorsazoSystemControlManager.getRGBgain(1));
                green_seekbar.setProgress(dorsazoSystemControlManager.getRGBgain(2));
                blue_seekbar.setProgress(dorsazoSystemControlManager.getRGBgain(3));

            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Lg.d("settings","[GammaDialogActivity] dispatchKeyEvent action:"+event.getAction()
                +"   KeyCode:"+event.getKeyCode());
        // Left and right presses are consumed by returning true, so the SeekBar's own key handling
        // and focus movement never see them. Each press moves the gain by exactly one step.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode()==KeyEvent.KEYCODE_DPAD_RIGHT
                || event.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT)){
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    setChangeProgress(true);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    setChangeProgress(false);
                    break;
            }
            return true;
        }

        // Up and down ask the focused view to pass focus in that direction, then still fall
        // through to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode()==KeyEvent.KEYCODE_DPAD_DOWN
                || event.getKeyCode()==KeyEvent.KEYCODE_DPAD_UP)){
            View currentFocus = getCurrentFocus();
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    currentFocus.requestFocus(View.FOCUS_DOWN);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    currentFocus.requestFocus(View.FOCUS_UP);
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Computes the next progress value, capped at the SeekBar max going right and floored at 1
     * going left. With max 2048, right from 2047 or 2048 gives 2048, and left from 1 or 2 gives 1.
     */
    private int countPgrogress(SeekBar seekBar,boolean isright){
        int result = 1;
        int progress;
        if (isright){
            progress = seekBar.getProgress() + 1;
            result = progress >= seekBar.getMax() ? seekBar.getMax():progress;
        }else {
            progress = seekBar.getProgress() - 1;
            result = progress > 1 ? progress:1;
        }
        return result;
    }

    private void setChangeProgress(boolean isright){
        View currentFocus = getCurrentFocus();
        // Key steps are ignored unless a SeekBar has focus, e.g. when the confirm button does.
        if (currentFocus instanceof SeekBar){
            SeekBar b = (SeekBar) currentFocus;
            int result = countPgrogress(b,isright);
            b.setProgress(result);
            // The gain is written to the backend before the label is updated, so each single step
            // is saved right away.
            setRGBgain((String) b.getTag(),result);
            String type = (String) b.getTag();
            switch (type){
                case COLOR_RED:
                    gamma_r_value.setText(String.valueOf(result));
                    break;
                case COLOR_GREEN:
                    gamma_g_value.setText(String.valueOf(result));
                    break;
                case COLOR_BLUE:
                    gamma_b_value.setText(String.valueOf(result));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.gamma_sure:
                finish();
                break;
        }
    }

    /**
     * Repeats init's property check and model check at every step, so writes go to the same
     * backend the values were loaded from.
     */
    private void setRGBgain(@ColorType String type, int value) {
        Log.d("settings", "[GammaDialogActivity] setRGBgain type:" + type + ", value:" + value);
        String model = Build.MODEL;

        if (SystemPropertiesModule.getBoolean("ro.config.setting_whitebalance_gain", false)) {
            handleWhitebalance(type, value);
        } else if (model.contains(MODEL_963) || model.contains(MODEL_982)) {
            handle9x2Series(type, value);
        }
    }

    /**
     * Handle 963 / 982 models through the system control manager
     */
    private void handle9x2Series(@ColorType String type, int value) {
        // Reads all three current gains, then passes the changed channel's index first with the
        // full triple, replacing only the chosen channel.
        if (dorsazoSystemControlManager == null) return;
        int redGain = dorsazoSystemControlManager.getRGBgain(1);
        int greenGain = dorsazoSystemControlManager.getRGBgain(2);
        int blueGain = dorsazoSystemControlManager.getRGBgain(3);

        switch (type) {
            case COLOR_RED:
                dorsazoSystemControlManager.setRGBgain(1, value, greenGain, blueGain);
                break;

            case COLOR_GREEN:
                dorsazoSystemControlManager.setRGBgain(2, redGain, value, blueGain);
                break;

            case COLOR_BLUE:
                dorsazoSystemControlManager.setRGBgain(3, redGain, greenGain, value);
                break;
        }
    }

    /**
     * Handle whitebalance gain setting
     */
    private void handleWhitebalance(@ColorType String type, int value) {
        // Re-reads the stored string on every step so the untouched channels keep their saved
        // values. With "100,200,300", a green step to 250 stores "100,250,300".
        String whitebalanceStr = SettingsModule.get()
                .get(1, "setting_whitebalance_gain");
        Log.d("settings", "[GammaDialogActivity] handleV660Series whitebalanceStr:" + whitebalanceStr);

        int[] whitebalance = parseWhiteBalance(whitebalanceStr);
        int redGain = whitebalance[0];
        int greenGain = whitebalance[1];
        int blueGain = whitebalance[2];

        switch (type) {
            case COLOR_RED:
                redGain = value;
                break;

            case COLOR_GREEN:
                greenGain = value;
                break;

            case COLOR_BLUE:
                blueGain = value;
                break;
        }

        // Writes back the same comma-separated order that parseWhiteBalance and init read.
        String newWhitebalance = String.format("%d,%d,%d", redGain, greenGain, blueGain);
        Log.d("settings", "[GammaDialogActivity] handleV660Series newWhitebalance:" + newWhitebalance);
        SettingsModule.get().put(1,
                "setting_whitebalance_gain", newWhitebalance);
    }

    /**
     * Parse whitebalance string return [R, G, B] as int array
     */
    private int[] parseWhiteBalance(String whitebalanceString) {
        // Defaults to {0, 0, 0}, which is returned for null, empty or wrong-length input.
        int[] whitebalance = new int[] { 0, 0, 0};

        if (!TextUtils.isEmpty(whitebalanceString)) {
            try {
                String[] params = whitebalanceString.split(",");
                if (params.length == 3) {
                    whitebalance[0] = Integer.parseInt(params[0]);
                    whitebalance[1] = Integer.parseInt(params[1]);
                    whitebalance[2] = Integer.parseInt(params[2]);
                }
            } catch (NumberFormatException e) {
                Lg.e("settings", "Failed to parse whitebalance string: "
                        + whitebalanceString + e.toString());
            }
        }

        return whitebalance;
    }

}
