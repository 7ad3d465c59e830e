/*
 * Builder rather than a dialog. The constructor sets up a single-choice list of screen-off
 * timeouts, preselects the entry matching the current screen_off_timeout setting, and writes a new
 * value as soon as an entry is tapped. The caller must still create and show the dialog.
 */
package com.dorsazo.leansettings.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import ashy.earl.magicshell.clientapi.SettingsModule;

import com.dorsazo.leansettings.R;

import java.util.Arrays;

public class ScreenOffTimeoutDialog extends AlertDialog.Builder {
	
	private Context mContext;

	public ScreenOffTimeoutDialog(final Context context) {
		super(context);
		mContext = context;
		// Parallel to items by index, in milliseconds. The values are ascending, which
		// Arrays.binarySearch below requires, and "never" maps to Integer.MAX_VALUE.
		final int[] time = { 15000, 30 * 1000, 60 * 1000, 2 * 60 * 1000, 5 * 60 * 1000,10*60*1000,
				30 * 60 * 1000, Integer.MAX_VALUE };
		setTitle(context.getResources().getString(R.string.screen_off_timeout));
		final String[] items = { "15 "+getString(R.string.screen_timeout_seconds), "30 "+getString(R.string.screen_timeout_seconds),
				"1 "+getString(R.string.screen_timeout_minutes), "2 "+getString(R.string.screen_timeout_minutes),
				"5 "+getString(R.string.screen_timeout_minutes), "10 "+getString(R.string.screen_timeout_minutes),
				"30 "+getString(R.string.screen_timeout_minutes), getString(R.string.screen_timeout_never) };
		String val = SettingsModule.get().get(1, "screen_off_timeout");
		Log.d("settings", "ScreenOffTimeoutDialog [setSingleChoiceItems] screen_off_timeout:" + val);
		// An empty or unset value is treated as 60000, which selects index 2, the one-minute
		// entry; non-numeric text makes parseInt throw.
		int soffTimeout = TextUtils.isEmpty(val)?60*1000:Integer.parseInt(val);
		// A stored value not in the array gives a negative result, e.g. 45000 has insertion point
		// 2 and yields -3, and a negative checked index leaves no entry preselected.
		int index = Arrays.binarySearch(time, soffTimeout);
		Log.d("settings", "ScreenOffTimeoutDialog [setSingleChoiceItems] soffTimeout---index:" + soffTimeout+"---"+index);
		setSingleChoiceItems(items, index,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Log.d("settings", "ScreenOffTimeoutDialog [setSingleChoiceItems-->onClick] which:" + arg1);
						// Writes as soon as an entry is tapped; single-choice lists do not close
						// the dialog, so cancel is the way out.
						setScreenOffTime(time[arg1]);
					}
				});
		setNegativeButton(this.mContext.getResources().getString(R.string.cancle),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
	}
	
	private String getString(int resid) {
		return mContext.getResources().getString(resid);
	}

	private void setScreenOffTime(int val) {
		Log.d("settings", "ScreenOffTimeoutDialog [setScreenOffTime] val:" + val);
		// Stored as a decimal millisecond string, e.g. "300000" for the five-minute entry.
		SettingsModule.get().put(1, "screen_off_timeout", String.valueOf(val));
	}
}
