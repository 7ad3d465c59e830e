/*
 * Decides whether the device supports screen rotation and reports the answer by broadcast. On
 * resume it shows a non-cancelable spinner and sets a flag from Build.MODEL, and for one model
 * also from the incremental build version. After 5 seconds it sends the flag as the screen_rotate
 * extra of a device.screen.ortientation.info broadcast and finishes. A configuration change to
 * landscape or portrait while it waits also sets the flag.
 */
package com.dorsazo.autodebug.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.util.CommonUtils;

public class PhysicalRotateCheckActivity extends Activity {
    private ProgressDialog mDialog;
    private Handler mHandler = new Handler();
    private String orientationAction = "device.screen.ortientation.info";
    /**
     * Only the BAOFENG T962 match sets this back to false, so a true from an earlier resume or a
     * configuration change carries into the next report.
     */
    private boolean supportOrientaion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.physical_rotate_check_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume replaces the non-cancelable dialog and restarts the delayed report.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new ProgressDialog(this);
        mDialog.setCancelable(false);
        mDialog.setMessage(getResources().getString(R.string.checking_system_info));
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.show();

        String model = Build.MODEL;
        // The checks run in sequence and a later match wins. Names are compared exactly, except
        // the two BAOFENG names, which are compared with spaces removed, so "BAOFENG_TV AML_T962"
        // still matches and forces false.
        if(TextUtils.equals("A2204H1",model))
            supportOrientaion = true;
        if (!TextUtils.isEmpty(model)) {
            if (TextUtils.equals("BAOFENG_TVAML_T962",
                    model.replace(" ", ""))) {
                supportOrientaion = false;
            }
            if (TextUtils.equals("BAOFENG_TVMST_6A639",
                    model.replace(" ", ""))) {
                supportOrientaion = true;
            }
            // Any model that starts with the lowercase prefix dorsazo counts as supporting
            // rotation.
            if (!TextUtils.isEmpty(model) && model.startsWith("dorsazo")) {
                supportOrientaion = true;
            }
        }

        if (TextUtils.equals("p212", model)) {
            // For p212 the flag is set only when CommonUtils.compareVersion returns true for
            // Build.VERSION.INCREMENTAL against 3.3.2; otherwise the earlier result stands.
            if (CommonUtils.compareVersion(Build.VERSION.INCREMENTAL, "3.3.2"))
                supportOrientaion = true;
        }
        if (TextUtils.equals("st-S700-01",model) || TextUtils.equals("st-p212-01",model))
            supportOrientaion = true;

        // Clearing pending runnables first means a pause and resume within the 5 seconds restarts
        // the countdown instead of sending two broadcasts.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                sentBroadcast(supportOrientaion);
                finish();
            }
        }, 5000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            supportOrientaion = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            supportOrientaion = true;
        }
    }

    private int checkCurrentOrientation() {
        int screenState = 0;
        DisplayMetrics dm = new DisplayMetrics();
        PhysicalRotateCheckActivity.this.getWindowManager()
                .getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (width >= height) {
            screenState = 0;//land
        } else {
            screenState = 1;//port
        }
        return screenState;
    }

    private void sentBroadcast(boolean hasScreen) {
        Intent intent = new Intent(orientationAction);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("screen_rotate",hasScreen);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing callbacks here keeps the delayed runnable from broadcasting or calling finish
        // after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.cancel();
        }
    }

}
