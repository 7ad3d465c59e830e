/*
 * Shows a brightness dialog whose seek bar reads the current backlight level on open and writes
 * every D-pad step straight back, with no separate save step. initWidget picks the source by
 * Build.MODEL substring: for one model group a read-only system property chooses between a
 * SettingsModule key and DorsazoSystemControlManager, a second group always uses the
 * SettingsModule key, and other models start at 100. dispatchKeyEvent turns left/right presses
 * into setChangeProgress calls, which clamp the step with countPgrogress and write through the
 * same per-model route.
 */
package com.dorsazo.leansettings.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import ashy.earl.magicshell.clientapi.SettingsModule;
import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.CommonUtils;
import com.dorsazo.leansettings.utils.Lg;
import com.dorsazo.showtopdevelopsdk.DorsazoSystemControlManager;

public class BackLightDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Step applied per D-pad press; with 1, each press moves the bar and the brightness by one
     * unit.
     */
    private int interval = 1;//进度条变化值
    private final Context mContext;
    private TextView current_backlight;
    /**
     * Upper bound of the seek bar and divisor of the shown percentage; at 100 the stored value and
     * the shown percentage are equal.
     */
    private final int maxVolume=100;

    public BackLightDialog( Context context) {
        super(context);
        mContext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backlight_dialog);
        initWidget();

    }
    private void initWidget() {
        SeekBar backlight_seekbar = findViewById(R.id.backlight_seekbar);
        current_backlight = findViewById(R.id.current_backlight);
        Button backlight_sure_bt=findViewById(R.id.backlight_sure_bt);
        int index=0;
        backlight_sure_bt.setOnClickListener(this);
        if(Build.MODEL.contains("963")||Build.MODEL.contains("982")){
            // This property picks the store for these models, and setChangeProgress checks the
            // same property, so reads and writes use one place.
            boolean isFlippedDataSetting = SystemPropertiesModule.getBoolean("ro.config.setting_screen_backlight", false);
            if (isFlippedDataSetting) {
                String setting_screen_backlight = SettingsModule.get().get(1,"setting_screen_backlight");
                Lg.d("settings","[VolumeDialog] initWidget settings system setting_screen_backlight:"+setting_screen_backlight);
                // A missing, empty or non-digit value such as "80.5" or "-5" is shown as full
                // brightness 100.
                if(!TextUtils.isEmpty(setting_screen_backlight)&&TextUtils.isDigitsOnly(setting_screen_backlight)){
                    index =Integer.valueOf(setting_screen_backlight);
                }else{
                    index =100;
                }
            }else {
                int backlight_zhenlong = DorsazoSystemControlManager.getInstance().GetBacklight();
                index=backlight_zhenlong;
            }
        }else if(Build.MODEL.contains("352")||Build.MODEL.contains("351")
                ||Build.MODEL.contains("560")||Build.MODEL.contains("3288")||Build.MODEL.contains("v660")){
            String setting_screen_backlight = SettingsModule.get().get(1,"setting_screen_backlight");
            Lg.d("settings","[VolumeDialog] initWidget settings system setting_screen_backlight:"+setting_screen_backlight);
            if(!TextUtils.isEmpty(setting_screen_backlight)&&TextUtils.isDigitsOnly(setting_screen_backlight)){
                index =Integer.valueOf(setting_screen_backlight);
            }else{
                index =100;
            }
        }else {
            index =100;
        }
        Lg.d("settings","[VolumeDialog] initWidget index-maxVolume:"+index+"-"+maxVolume);
        // Progress is set while the bar still has its default max of 100, so a larger stored value
        // is clamped to 100 by the bar.
        backlight_seekbar.setProgress(index);
        current_backlight.setText(String.format(CommonUtils.getStringByid(mContext,R.string.brightness_values), index));
        backlight_seekbar.setMax(maxVolume);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Lg.d("settings","[BackLightDialog] dispatchKeyEvent action:"+event.getAction()+"   KeyCode:"+event.getKeyCode());
        // Only key-down left/right presses are consumed, so the SeekBar's own arrow handling never
        // runs and every step goes through setChangeProgress; key-ups and other keys reach the
        // default dispatch, keeping up/down focus moves and the button working.
        if (event.getAction()== KeyEvent.ACTION_DOWN&& (event.getKeyCode()==KeyEvent.KEYCODE_DPAD_RIGHT||event.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT)) {
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    setChangeProgress(true);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    setChangeProgress(false);
                    break;
            }
            // Returns true even when the seek bar lacks focus, so left/right then change nothing.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Clamps to [1, max]: at 100 a right press stays 100, at 2 a left press gives 1, at 1 it stays
     * 1, so this path never sets brightness to 0.
     */
    private int countPgrogress(SeekBar seekBar, boolean isAdd){
        int progress;
        if(isAdd){
            progress=seekBar.getProgress()+interval;
            if(progress>=seekBar.getMax()){
                progress=seekBar.getMax();
            }
        }else{
            progress=seekBar.getProgress()-interval;
            if(progress<=1){
                progress=1;
            }
        }
        return progress;
    }
    private void setChangeProgress(boolean isAdd) {
        View focusedView = getCurrentFocus();
        if (focusedView instanceof SeekBar) {
            SeekBar focusedSeekBar = ((SeekBar) focusedView);
            int progress= countPgrogress(focusedSeekBar,isAdd);
            focusedSeekBar.setProgress(progress);
            // Same branches as initWidget, so the value lands where the next opening reads it;
            // other models only move the bar.
            if(Build.MODEL.contains("963")||Build.MODEL.contains("982")){
                boolean isFlippedDataSetting = SystemPropertiesModule.getBoolean("ro.config.setting_screen_backlight", false);
                if (isFlippedDataSetting) {
                    SettingsModule.get().put(1,"setting_screen_backlight",String.valueOf(progress));
                }else {
                    DorsazoSystemControlManager.getInstance().SetBacklight(progress);
                }
            }else if(Build.MODEL.contains("352")||Build.MODEL.contains("351")||Build.MODEL.contains("560")||Build.MODEL.contains("3288")||Build.MODEL.contains("v660")){
                SettingsModule.get().put(1,"setting_screen_backlight",String.valueOf(progress));
            }
            // With maxVolume 100, progress 37 shows 37*100/100 = 37.
            current_backlight.setText(String.format(CommonUtils.getStringByid(mContext,R.string.brightness_values), progress * 100 / maxVolume));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backlight_sure_bt:
                dismiss();
                break;
        }
    }
}
