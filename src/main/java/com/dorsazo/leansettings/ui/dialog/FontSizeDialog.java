/*
 * Builds a single-choice list of four font scales and writes the chosen value to the "font_scale"
 * setting through SettingsModule. The constructor reads the current value to pre-check the
 * matching row. Because this is an AlertDialog.Builder, the caller still has to create and show
 * the dialog.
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

public class FontSizeDialog extends AlertDialog.Builder {
	private Context mContext;

	public FontSizeDialog(final Context context) {
		super(context);
		mContext = context;

		setTitle(context.getResources().getString(R.string.screen_off_timeout));

		// Must stay in ascending order, because Arrays.binarySearch below needs a sorted array;
		// the index also has to match labels.
		final float[] scales = new float[] { 0.85f, 1.0f, 1.15f, 1.30f };
		final String[] labels = new String[] {
				getString(R.string.font_small),
				getString(R.string.font_default),
				getString(R.string.font_large),
				getString(R.string.font_largest), };

		float soffTimeout = 1.0f;
		// An empty value falls back to 1.0, which pre-checks "default".
		String val = SettingsModule.get().get(1, "font_scale");
		if (!TextUtils.isEmpty(val))
			soffTimeout = Float.parseFloat(val);

		// Needs an exact float match. For example, "1.15" gives index 2 (font_large) and "1.3"
		// equals 1.30f at index 3. A stored value that is not among the four gives a negative
		// index.
		int index = Arrays.binarySearch(scales, soffTimeout);
		Log.d("settings", "FontSizeDialog [FontSizeDialog] soffTimeout---index:" + soffTimeout + "---" + index);
		setSingleChoiceItems(labels, index,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d("settings", "FontSizeDialog [setSingleChoiceItems-->onClick] which:" + which);
						// The choice is applied at once on tap; the cancel button only dismisses
						// and does not restore the previous scale.
						final float val = scales[which];
						setFontSize(val);
					}
				});
		this.setNegativeButton(this.mContext.getResources().getString(R.string.cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	private String getString(int id) {
		return mContext.getResources().getString(id);
	}

	private void setFontSize(final float val) {
		Log.d("settings", "FontSizeDialog [setFontSize] val:"+ val);
		// String.valueOf writes 1.30f as "1.3", which parses back to the same float, so the row is
		// checked again on the next open.
		SettingsModule.get().put(1,
				"font_scale", String.valueOf(val));
	}
}
