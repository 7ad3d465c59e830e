/*
 * Shows a dialog for adjusting HDMI output scale and resolution, with both stored in vendor system
 * properties. On creation the seek bar and the mode button are filled from the current overscan
 * and resolution properties. Every seek bar change writes the overscan property straight away. The
 * mode button opens a second list dialog; picking an entry writes the resolution properties, bumps
 * a timeline property and applies the mode through a display output manager loaded by reflection.
 * The confirm button only dismisses, because each change is written as soon as it is made.
 */
package com.dorsazo.leansettings.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.DisplayOutputManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.leansettings.DeviceInfoActivity;
import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.Lg;
import com.dorsazo.leansettings.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

public class HdmiDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener,View.OnClickListener{
	private Button hdmi_mode_button;
	private Button hdmi_sure_bt;
	private SeekBar hdmi_scale_seekbar;
	private TextView scale_textview;
	private AlertDialog hdmiModesDialog;
	private Context mContext;
	/**
	 * Written to vendor.display.timeline after each mode pick and post-incremented, so successive
	 * picks in one dialog instance write "1", "2", "3", and so on.
	 */
	private int timeline = 1;
	private final String TAG = DeviceInfoActivity.class.getName();


	private DisplayOutputManager mDisplayManagement;

	public HdmiDialog(Context context) {
		super(context);
		this.mContext = context;
		// If construction throws RemoteException, the field stays null and the null check below
		// skips the call.
		try{
			mDisplayManagement = new DisplayOutputManager();
		}catch(RemoteException e){
			e.printStackTrace();
		}
		if(mDisplayManagement != null){
			mDisplayManagement.getDisplayNumber();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hdmi_dialog);
		initWidget();
	}

	private void initWidget() {
		hdmi_scale_seekbar = (SeekBar) findViewById(R.id.hdmi_scale_seekbar);
		scale_textview = (TextView) findViewById(R.id.scale_textview);
		// Label is the localized scale text followed by the percent, e.g. "...90%".
		scale_textview.setText(mContext.getString(R.string.scale)+getHdmiScale()+"%");

		hdmi_mode_button = (Button) findViewById(R.id.hdmi_mode_button);
		hdmi_mode_button.setOnClickListener(this);
		hdmi_sure_bt = (Button) findViewById(R.id.hdmi_sure_bt);
		hdmi_sure_bt.setOnClickListener(this);
		hdmi_scale_seekbar.setMax(100);
		hdmi_scale_seekbar.setProgress(getHdmiScale());
		// The listener is attached after setProgress, so the initial progress does not trigger
		// onProgressChanged and rewrite the property.
		hdmi_scale_seekbar.setOnSeekBarChangeListener(this);
		hdmi_mode_button.setText(getHdmiMode());

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Fires for every step of a drag as well as for programmatic changes, so the property is
		// rewritten on each step, not only when the touch ends.
		int p = seekBar.getProgress();
		Lg.i("settings", "[HdmiDialog] onProgressChanged progress:" + progress);
		scale_textview.setText(mContext.getString(R.string.scale)+p+"%");
		setHdmiScale(p);
		
	}
	
	/**
	 * Returns the number after the last comma of the overscan property, or 100 when the property
	 * is empty or unset. Example: "overscan 90,90,90,90" has its last comma just before the final
	 * "90", so the substring is "90" and the result is 90. A value without a comma is parsed
	 * whole, since lastIndexOf gives -1 and -1 + 1 = 0; text that is not an integer makes
	 * Integer.valueOf throw.
	 */
	private int getHdmiScale(){
		int overscan = 100;
		String OVERSCAN_KEY = "persist.vendor.overscan.main";
		String value = SystemPropertiesModule.get(OVERSCAN_KEY);
		if (!TextUtils.isEmpty(value)) {
			// The logged substring starts at the comma itself, so it includes the comma.
			Lg.i("settings", "[HdmiDialog] getHdmiScale overscan.main: " + value.substring(value.lastIndexOf(",")));
			overscan = Integer.valueOf(value.substring(value.lastIndexOf(",")+1));
		}
		return overscan;
	}
	
	private void setHdmiScale(int progress){
		String OVERSCAN_KEY = "persist.vendor.overscan.main";
		// The same percent is written to all four fields, e.g. progress 90 gives "overscan
		// 90,90,90,90", which getHdmiScale reads back from the last field.
		SystemPropertiesModule.get().set(OVERSCAN_KEY, "overscan "+progress+","+progress+","+progress+","+progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.hdmi_mode_button:
			showHdmiModesDialog();
			break;
		case R.id.hdmi_sure_bt:
			dismiss();
			break;
		}
	}
	
	/**
	 * Builds a new list dialog on each press and keeps it in hdmiModesDialog, so the item listener
	 * can dismiss it after a choice.
	 */
	private void showHdmiModesDialog(){
		ListView listView = new ListView(mContext);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,android.R.layout.simple_list_item_1, getModes());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String hdmiMode = parent.getItemAtPosition(position).toString();
				Lg.d("settings", "[TimeZoneDialogActivity] zone list view value:" + hdmiMode);
				// Models whose Build.MODEL contains "3568" also get the HDMI-A-0 resolution
				// property.
				if (Build.MODEL.contains("3568")) {
					SystemPropertiesModule.get().set("persist.vendor.resolution.HDMI-A-0", hdmiMode);

				}
				// This is the property getHdmiMode reads, so the button text set below shows the
				// new pick.
				SystemPropertiesModule.get().set("persist.vendor.resolution.main", hdmiMode);
				SystemPropertiesModule.get().set("vendor.display.timeline", ""+(timeline++));

				// The properties are already written before this call, so they keep the new mode
				// even if the reflective apply returns early.
				setHdmiMode(hdmiMode);

				hdmi_mode_button.setText(getHdmiMode());
				hdmiModesDialog.dismiss();

			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.hdmi_mode)).setView(listView);
		hdmiModesDialog = builder.create();
		hdmiModesDialog.show();
	}
	
	/**
	 * Falls back to "1920x1080@60" when the resolution property is unset.
	 */
	private String getHdmiMode(){
		String resolution = "1920x1080@60";
		String RESOLUTION_KEY = "persist.vendor.resolution.main";
		resolution = SystemPropertiesModule.get(RESOLUTION_KEY,"1920x1080@60");
		return resolution;
	}

	/**
	 * Always lists 720p and 1080p at 60 first. 3840x2160@30 is added when the 4k support property
	 * is true, and 3840x2160@60 is added on models containing "3568"; both can be added. The list
	 * order is the order shown.
	 */
	private String[] getModes(){
		List<String> list = new ArrayList<>();
		list.add("1280x720@60");
		list.add("1920x1080@60");
		if (SystemPropertiesModule.getBoolean("persist.sys.suport_hdmi_out_4k", false)) {
			list.add("3840x2160@30");
		}
		if (Build.MODEL.contains("3568")) {
			list.add("3840x2160@60");
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Any failure to load or instantiate the manager class is swallowed, leaving it null, and the
	 * method then returns without applying the mode.
	 */
	private void setHdmiMode(String mode){
		Object rkDisplayOutputManager = null;
		try {
			Class<?> clz =Class.forName("android.os.RkDisplayOutputManager");
			rkDisplayOutputManager = clz.newInstance();
			Log.d(TAG, "getDisplayInfoList->rkDisplayOutputManager->name:" + rkDisplayOutputManager.getClass().getName());
		} catch (Exception e) {
		}
		if (null == rkDisplayOutputManager) {
			return;
		}
		Log.d(TAG, " setHdmiMode 1");

		// Display 0 is used throughout; the mode is set on that display's current interface and
		// the config saved only when the interface list is non-empty.
		int[] ifaces = (int[])ReflectUtils.invokeMethod(rkDisplayOutputManager, "getIfaceList",new Class[]{int.class},new Object[]{0});
		Log.d(TAG, " setHdmiMode 2");
		if (ifaces != null && ifaces.length > 0) {
			Log.d(TAG, " setHdmiMode mode = "+mode);
			int currInterface = (int)ReflectUtils.invokeMethod(rkDisplayOutputManager, "getCurrentInterface",new Class[]{int.class},new Object[]{0});
			ReflectUtils.invokeMethod(rkDisplayOutputManager, "setMode",new Class[]{int.class,int.class,String.class},new Object[]{0,currInterface,mode});
			int saveResult = (int)ReflectUtils.invokeMethod(rkDisplayOutputManager, "saveConfig",new Class[]{},new Object[]{});
		}
		Log.d(TAG, " setHdmiMode 3");


		
	}

}
