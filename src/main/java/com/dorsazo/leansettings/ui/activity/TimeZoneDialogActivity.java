/*
 * Shows the current system time and time zone, with a button that opens a list of every available
 * time zone. List entries are built as "display name/ID", and the ID is recovered as the text
 * after the first slash. Picking an entry asks AlarmManagerModule to set that zone. Only if that
 * call returns true are the label updated and the list dialog closed.
 */
package com.dorsazo.leansettings.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ashy.earl.magicshell.clientapi.AlarmManagerModule;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.DateUtill;
import com.dorsazo.leansettings.utils.Lg;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneDialogActivity extends Activity implements View.OnClickListener {
	private Button mButton_exit;
	private TextView system_time_tv;
	private TextView system_zone_tv;
	private Button set_time_zone;
	/**
	 * Kept in a field so the item listener can close it; each press of the button replaces it.
	 */
	private AlertDialog zoneBuilder;
	private ArrayList<String> zone;
	private String[] ids = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_zone_dialog);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void init() {
		system_time_tv = (TextView)findViewById(R.id.system_time_tv);
		// Set once in init, so the shown time does not refresh while the screen stays open.
		system_time_tv.setText(DateUtill.getSystemDataATime());
		system_zone_tv = (TextView) findViewById(R.id.system_zone_tv);
		// Passing null makes setTimezoneText fall back to the device's default zone.
		setTimezoneText(null);
		set_time_zone = (Button) findViewById(R.id.set_time_zone);
		mButton_exit = (Button) findViewById(R.id.exit);
		mButton_exit.setOnClickListener(this);
		set_time_zone.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.exit:
			finish();
			break;
		case R.id.set_time_zone:
			showSetTimeZoneDialog();
			break;
		}
	}
	
	private ArrayList<String> addTimeZoom(){
		TimeZone tz;
		// A new entry list is built each time the dialog opens.
		ids = TimeZone.getAvailableIDs();
		zone = new ArrayList<String>(ids.length);
		for (String id : ids) {
			tz = TimeZone.getTimeZone(id);
			if(!zone.contains(tz.getDisplayName())){
				zone.add(tz.getDisplayName()+"/"+id);
			}
		}
		return zone;
	}
	
	private void setTimezoneText(String string) {
			// With a Chinese locale the fallback label is the zone's display name, otherwise its
			// ID; a non-empty argument is used as given in both cases.
			if (TextUtils.equals(Locale.getDefault().getLanguage(), "zh")) {
					if (TextUtils.isEmpty(string)) {
							string = TimeZone.getDefault().getDisplayName();
					}
			} else {
					if (TextUtils.isEmpty(string)) {
							string = TimeZone.getDefault().getID();
					}
			}
		// The resource string is a format pattern, and the zone text is put into it.
		system_zone_tv.setText(String.format(getString(R.string.time_zone), string));
	}
	
	private void showSetTimeZoneDialog(){
		ListView listView = new ListView(this); //定义一个ListView
		listView.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,addTimeZoom())); //设置适配器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
				String str = arg0.getItemAtPosition(position).toString();
				// IDs can contain slashes themselves, so only the first slash splits the entry:
				// "Central European Standard Time/Europe/Paris" yields "Europe/Paris".
				String zoneId = str.substring(str.indexOf("/")+1);
				Lg.d("settings", "[TimeZoneDialogActivity] zone list view value-position--zoomId:"+str+"-"+position+"--"+zoneId);
				
				// If this returns false, the label is left as it was and the list stays open for
				// another pick.
				if(AlarmManagerModule.get().setTimeZone(zoneId)){
					TimeZone tz = TimeZone.getTimeZone(zoneId);
					// After a change the label shows the chosen zone's display name whatever the
					// locale.
					setTimezoneText(tz.getDisplayName());
					Lg.d("settings", "[TimeZoneDialogActivity]  zone.get:"+ tz.getDisplayName());
					Lg.d("settings", "[TimeZoneDialogActivity]  zone.getDisplayName:"+ TimeZone.getDefault().getDisplayName());
					zoneBuilder.dismiss();
				}
			}	
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.time_zone_v)).setView(listView);//在这里把写好的这个listview的布局加载dialog中
		zoneBuilder = builder.create();
		zoneBuilder.show();
	}
}
