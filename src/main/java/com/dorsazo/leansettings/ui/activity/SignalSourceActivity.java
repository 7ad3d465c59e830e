/*
 * Shows the signal source layout as a plain activity that does nothing beyond setting its content
 * view.
 */
package com.dorsazo.leansettings.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dorsazo.leansettings.R;

public class SignalSourceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signal_source_fragment);
	}
}
