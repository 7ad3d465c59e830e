/*
 * Sets the display settings layout as content; it extends plain Activity and, unlike the option
 * screens, adds no back view.
 */
package com.dorsazo.leansettings.display;

import android.app.Activity;
import android.os.Bundle;

import com.dorsazo.leansettings.R;

public class DisplayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_fragment);
    }
}
