/*
 * Lets the user switch the system locale to Chinese (China) or English and then closes the dialog.
 * setLanguage reaches the activity manager through reflection on framework classes, takes its
 * current Configuration, sets the locale and the userSetLocale flag, pushes the configuration
 * back, and notifies backup that settings data changed. changeSystemLanguage performs the same
 * update through the ActivityManagerModule client instead.
 */
package com.dorsazo.leansettings.ui.dialog;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ashy.earl.magicshell.clientapi.ActivityManagerModule;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.Lg;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public class LanguageDialog extends AlertDialog implements View.OnClickListener{

	private Button chinese_b;
	private Button english_b;

	public LanguageDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language_dialog);
		initWidget();
	}
	
	private void initWidget(){
		chinese_b = (Button) findViewById(R.id.chinese_b);
		english_b = (Button) findViewById(R.id.english_b);
		chinese_b.setOnClickListener(this);
		english_b.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.chinese_b:
			// Locale.CHINA carries both language and country (zh_CN), while Locale.ENGLISH carries
			// only the language "en".
			setLanguage(Locale.CHINA);
			// dismiss runs even when setLanguage fails, because setLanguage catches and prints
			// every exception.
			dismiss();
			break;
		case R.id.english_b:
			setLanguage(Locale.ENGLISH);
			dismiss();
			break;
		}
	}

	private void setLanguage(Locale locale){
		Lg.d("settings", "[LanguageDialog] setLanguage:"+locale.getLanguage());
		try {
			Class<?> iActMag = Class.forName("android.app.ActivityManagerNative");
			Method getDefault = iActMag.getDeclaredMethod("getDefault");
			Object amn = null;
			Configuration config = null;
			try {
				// getDefault is static, so the Class passed as the receiver is ignored by invoke.
				amn = getDefault.invoke(iActMag);
				Class<?> iAmm = Class.forName("android.app.IActivityManager"); // 获取IActivityManager的class
				Method getConfiguration = iAmm.getDeclaredMethod("getConfiguration");
				config = (Configuration) getConfiguration.invoke(amn);
				config.setLocale(locale);// 设置系统的语言
				// 保存语言
				Class configClass = Class.forName("android.content.res.Configuration");
				Field userSetLocale = configClass.getField("userSetLocale");
				userSetLocale.set(config,true);
				Method updateConfiguration = iAmm.getDeclaredMethod("updateConfiguration",Configuration.class);
				// The edited configuration only takes effect once passed back through
				// updateConfiguration; setting the locale on the fetched copy alone changes
				// nothing system-wide.
				updateConfiguration.invoke(amn, config);
				// Tells backup that the settings provider's data changed, so the new locale is
				// included in the next backup.
				BackupManager.dataChanged("com.android.providers.settings");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns without change when the locale is null or the module client is unavailable.
	 */
	private void changeSystemLanguage(Locale lanType) {
		if (lanType == null) return;
		ActivityManagerModule activityManagerModule = ActivityManagerModule.get();
		if (activityManagerModule == null) return;
		Configuration configuration = activityManagerModule.getConfiguration();
		configuration.setLocale(lanType);
		activityManagerModule.updateConfiguration(configuration);
		BackupManager.dataChanged("com.android.providers.settings");
	}
}
