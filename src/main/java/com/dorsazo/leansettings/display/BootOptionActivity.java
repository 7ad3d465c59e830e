/*
 * Sets the boot option layout as this activity's content, then calls the inherited
 * addBackImageView, in that order.
 */
package com.dorsazo.leansettings.display;

import android.os.Bundle;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.ui.activity.BaseActivity;

public class BootOptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boot_option_fragment);
        addBackImageView();
    }
}
