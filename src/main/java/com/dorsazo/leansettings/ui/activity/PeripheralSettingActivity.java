/*
 * Shows the peripheral settings layout, then calls addBackImageView from BaseActivity once the
 * content view is set.
 */
package com.dorsazo.leansettings.ui.activity;

import android.os.Bundle;

import com.dorsazo.leansettings.R;

public class PeripheralSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peripheral_setting_fragment);
        addBackImageView();
    }
}
