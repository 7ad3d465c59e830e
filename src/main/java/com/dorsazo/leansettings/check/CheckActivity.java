/*
 * Activity that only inflates the R.layout.checklist screen and adds no code beyond that.
 */
package com.dorsazo.leansettings.check;

import android.app.Activity;
import android.os.Bundle;

import com.dorsazo.leansettings.R;

public class CheckActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checklist);
    }
}
