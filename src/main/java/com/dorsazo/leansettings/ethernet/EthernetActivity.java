/*
 * Shows the Ethernet settings screen by placing a new EthernetFragment into the content container
 * of the ethernet_main layout, then adds the base class's back image view.
 */
package com.dorsazo.leansettings.ethernet;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.ui.activity.BaseActivity;

public class EthernetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ethernet_main);
		FragmentManager fragmentManager = getFragmentManager();  
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();  
        EthernetFragment fragment = new EthernetFragment();  
        // replace swaps out any fragment already in R.id.content instead of stacking another one
        // on it.
        fragmentTransaction.replace(R.id.content, fragment);  
        fragmentTransaction.commit();  
        addBackImageView();
	}
	
	@Override  
	protected void onDestroy() {  
	    super.onDestroy();  
	    finish();  
	}  
}
