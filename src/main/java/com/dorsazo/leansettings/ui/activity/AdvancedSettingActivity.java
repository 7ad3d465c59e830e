/*
 * Shows the advanced settings screen by inflating its layout and adding the back image view
 * supplied by the base activity.
 */
package com.dorsazo.leansettings.ui.activity;

import android.os.Bundle;

import com.dorsazo.leansettings.R;

public class AdvancedSettingActivity extends  BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView(R.layout.advanced_setting_fragment);
        addBackImageView();
    }
}
