/*
 * Lists the user-installed packages and opens a details dialog for the one chosen. onCreate fills
 * the list through loadApps, which keeps mApps in the same order as the adapter rows. showDetails
 * records the chosen package in mApp and a freshly inflated view in mDetailsView, then loadSizes
 * asks MagicShell for sizes asynchronously. onClick acts on mApp and refreshes either the sizes or
 * the whole list when MagicShell reports back. mDetailsView also marks which dialog is current, so
 * a size answer for an earlier dialog is dropped.
 */
package com.dorsazo.leansettings.applicationlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import ashy.earl.magicshell.clientapi.PackageManagerModule;
import ashy.earl.magicshell.clientapi.RuntimeModule;
import ashy.earl.magicshell.clientapi.UserHandle;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.PackageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The installed (non-system) apps with their versions. Choosing one opens its details: name,
 * version and storage sizes, with Start, Delete, Clear data and Clear cache. Sizes, delete and
 * clearing go through the MagicShell service.
 */
public class AppsActivity extends Activity implements View.OnClickListener {
	private ListView mListView;
	/**
	 * Parallel to the adapter rows; loadApps replaces it together with the adapter.
	 */
	private List<PackageInfo> mApps;
	/**
	 * Package of the most recently opened dialog; onClick and loadSizes both read it.
	 */
	private PackageInfo mApp;
	/**
	 * Replaced for each dialog and compared by identity in the size callback.
	 */
	private View mDetailsView;
	/**
	 * Kept so a successful delete can close the dialog.
	 */
	private AlertDialog mDetailsDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps);
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes mApps directly, which holds because loadApps adds to
				// mApps and to rows in the same loop step.
				showDetails(mApps.get(position));
			}
		});
		loadApps();
	}

	private void loadApps() {
		PackageManager pm = getPackageManager();
		mApps = new ArrayList<PackageInfo>();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			// Packages flagged FLAG_SYSTEM are left out of both the list and mApps, including
			// updated system apps, which keep that flag.
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			mApps.add(info);
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", pm.getApplicationLabel(info.applicationInfo).toString());
			row.put("version", getString(R.string.app_version, info.versionName));
			rows.add(row);
		}
		// The keys "name" and "version" land in text1 and text2 of the built-in two-line row.
		mListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[]{"name", "version"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}

	private void showDetails(PackageInfo app) {
		mApp = app;
		mDetailsView = getLayoutInflater().inflate(R.layout.installed_app_details, null);
		((TextView) mDetailsView.findViewById(R.id.app_name))
				.setText(getPackageManager().getApplicationLabel(app.applicationInfo));
		((TextView) mDetailsView.findViewById(R.id.app_version))
				.setText(getString(R.string.app_version, app.versionName));
		mDetailsView.findViewById(R.id.app_start).setOnClickListener(this);
		mDetailsView.findViewById(R.id.app_delete).setOnClickListener(this);
		mDetailsView.findViewById(R.id.clean_up_storage_data).setOnClickListener(this);
		mDetailsView.findViewById(R.id.clean_up_storage_cache).setOnClickListener(this);
		// show() returns the dialog, which is stored so the delete callback can dismiss it.
		mDetailsDialog = new AlertDialog.Builder(this).setTitle(R.string.app_detail_info)
				.setView(mDetailsView).show();
		loadSizes();
	}

	private void loadSizes() {
		// Captures the view current at request time, so the callback can tell whether its dialog
		// is still the one showing.
		final View detailsView = mDetailsView;
		PackageManagerModule.get().getPackageSizeInfo(mApp.packageName,
				new PackageManagerModule.PackageStatsObserver() {
					@Override
					public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
						// If another dialog was opened meanwhile, its fields would otherwise
						// receive the previous app's sizes; on failure the fields keep the
						// layout's text.
						if (!succeeded || detailsView != mDetailsView) {
							return;
						}
						// The total adds code, external code, data and external data, leaving
						// cache out: 10 MB code plus 5 MB data shows 15 MB.
						showSize(R.id.app_storage_total, R.string.app_storage_total, stats.codeSize
								+ stats.externalCodeSize + stats.dataSize + stats.externalDataSize);
						showSize(R.id.app_storage_app, R.string.app_storage_app, stats.codeSize);
						showSize(R.id.app_storage_usb, R.string.app_storage_usb, stats.externalCodeSize);
						showSize(R.id.app_storage_data, R.string.app_storage_data, stats.dataSize);
						showSize(R.id.app_storage_sd, R.string.app_storage_sd, stats.externalDataSize);
						showSize(R.id.app_storage_cache, R.string.app_storage_cache, stats.cacheSize);
					}
				});
	}

	/**
	 * Writes into the current mDetailsView, which the check in the callback guarantees is the view
	 * the request was made for.
	 */
	private void showSize(int viewId, int labelId, long size) {
		((TextView) mDetailsView.findViewById(viewId))
				.setText(getString(labelId) + ": " + Formatter.formatFileSize(this, size));
	}

	@Override
	public void onClick(View v) {
		// Read once at click time, so the background thread below keeps this package's cache path
		// even if mApp changes later.
		final String packageName = mApp.packageName;
		final String dataDir = mApp.applicationInfo.dataDir;
		switch (v.getId()) {
		case R.id.app_start:
			PackageUtils.startApp(this, packageName);
			break;
		case R.id.app_delete:
			PackageManagerModule.get().deletePackage(packageName,
					new PackageManagerModule.PackageDeleteObserver() {
						@Override
						public void onPackageDeleted(String name, int resultCode, String message) {
							// The dialog closes only on success, but the list is reloaded either
							// way so it shows what is actually installed.
							if (resultCode == PackageManager.DELETE_SUCCEEDED) {
								mDetailsDialog.dismiss();
							}
							loadApps();
						}
					}, 0, UserHandle.myUserId());
			break;
		case R.id.clean_up_storage_data:
			PackageManagerModule.get().clearApplicationUserData(packageName,
					new PackageManagerModule.PackageDataObserver() {
						@Override
						public void onRemoveCompleted(String name, boolean succeeded) {
							// Sizes are queried again whether or not clearing succeeded.
							loadSizes();
						}
					}, UserHandle.myUserId());
			break;
		case R.id.clean_up_storage_cache:
			// The shell runs in the MagicShell service, which may write other apps' data.
			new Thread() {
				@Override
				public void run() {
					// This shell call runs off the UI thread; loadSizes is then posted back to the
					// UI thread, where its other callers run it.
					RuntimeModule.get().helperSimpleShell("rm -rf " + dataDir + "/cache/*");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadSizes();
						}
					});
				}
			}.start();
			break;
		}
	}
}
