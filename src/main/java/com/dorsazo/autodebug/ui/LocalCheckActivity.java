/*
 * Hosts the local check screen. It picks a landscape or portrait layout, builds the check
 * fragments, shows one at a time in the fragment container, and starts network, speed, system or
 * server checks when their tiles are clicked. It publishes a BluetoothCheckCommunicationListener
 * on MApplication so remote commands can start checks or close the screen. onDestroy withdraws it
 * only if MApplication still holds this instance's listener. ThreadManager stops the worker
 * threads for the linkage action and for a remote exit. D-pad focus between tiles is wired by hand
 * and differs by orientation.
 */
package com.dorsazo.autodebug.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorsazo.autodebug.R;
import com.dorsazo.autodebug.common.CheckEntry;
import com.dorsazo.autodebug.impl.BluetoothCheckCommunicationListener;
import com.dorsazo.autodebug.task.basistask.LinkageTask;
import com.dorsazo.autodebug.workthread.ThreadManager;

import java.util.Locale;

public class LocalCheckActivity extends AppCompatActivity
        implements View.OnClickListener , View.OnFocusChangeListener {

    /**
     * Request code for the storage permission prompt.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together, although only the write permission is checked.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    private TextView title, screenId, link_text;
    private NetCheckFragment mNetCheckFragment;
    private SpeedCheckFragment mSpeedCheckFragment;
    private ServerCheckFragment mServerCheckFragment;
    private SystemCheckFragment mSystemCheckFragment;
    private AppFunctionCheckFragment mAppFunctionCheckFragment;
    private NetStableFragment mNetStableFragment;
    private RelativeLayout speedRelative;
    private RelativeLayout netRelative;
    private RelativeLayout softwareRelative;
    private RelativeLayout serverRelative;
    private ImageView icon, link_icon;

    private Context mContext;
    private View view;
    private LinearLayout topLinear;
    private LinearLayout link_linear;
    private Resources mResources;

    private CheckEntry mCheckEntry = null;
    private ThreadManager threadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getBaseContext();

        // Both layouts must contain every id that initView and setFocues look up.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            view = LayoutInflater.from(mContext).inflate(R.layout.optimize_autodebug_main, null, false);
        else
            view = LayoutInflater.from(mContext).inflate(R.layout.optimize_autodebug_main_p, null, false);
        setContentView(view);

        // initMoudel sets mResources, which the focus listener uses, and initView fills the tile
        // fields that setFocues reads, so the order matters.
        initMoudel();
        initView();
        setFocues();
    }

    @Override
    protected void onDestroy() {
        // The shared CheckEntry is released. The static listener is cleared only when it is still
        // this activity's own, so one published by another instance stays in place.
        mCheckEntry.release();
        mCheckEntry = null;
        if (MApplication.mBluetoothCheckCommunicationListener == mBluetoothCheckCommunicationListener) {
            MApplication.mBluetoothCheckCommunicationListener = null;
        }
        finish();
        super.onDestroy();
    }

    private void initMoudel() {
        mResources = mContext.getResources();
        // The new instance is not kept.
        new MApplication(mContext);
        threadManager = ThreadManager.getInstance();
        mCheckEntry = CheckEntry.getInstance();
        Log.d("lk", "initMoudel mCheckEntry:" + mCheckEntry);
        // Published before any check starts, so remote commands are routed to this activity's
        // callbacks.
        MApplication.mBluetoothCheckCommunicationListener = mBluetoothCheckCommunicationListener;

        verifyStoragePermissions(this);
    }

    private void initView() {
        // Each fragment is created once and reused. addFragment adds it only if it is not already
        // added.
        mNetStableFragment = new NetStableFragment();
        mNetCheckFragment = new NetCheckFragment();
        mSpeedCheckFragment = new SpeedCheckFragment();
        mServerCheckFragment = new ServerCheckFragment();
        mSystemCheckFragment = new SystemCheckFragment();
        mAppFunctionCheckFragment = new AppFunctionCheckFragment();
        topLinear = (LinearLayout) view.findViewById(R.id.top_linear);
        title = (TextView) view.findViewById(R.id.pager_title);
        icon = (ImageView) view.findViewById(R.id.icon);
        screenId = (TextView)view.findViewById(R.id.screenId);
        link_linear = (LinearLayout) view.findViewById(R.id.linkage_linear);
        link_linear.setOnFocusChangeListener(this);
        link_icon = (ImageView) view.findViewById(R.id.linkage_image);
        link_text = (TextView) view.findViewById(R.id.linkage_text);
        netRelative = (RelativeLayout) view.findViewById(R.id.net);
        speedRelative = (RelativeLayout) view.findViewById(R.id.speed);
        softwareRelative = (RelativeLayout) view.findViewById(R.id.system);
        serverRelative = (RelativeLayout) view.findViewById(R.id.server);
        title.setOnClickListener(this);
        icon.setOnClickListener(this);
        link_linear.setOnClickListener(this);
        netRelative.setOnClickListener(this);
        speedRelative.setOnClickListener(this);
        softwareRelative.setOnClickListener(this);
        serverRelative.setOnClickListener(this);
        // The net fragment is shown first, without starting a check.
        addFragment(mNetCheckFragment);
        // Shows the screenId label followed by the persist.sys.inst_id system property, or the
        // get_failed text when that property is empty.
        screenId.setText(String.format(Locale.CHINA, "%s%s", getString(R.string.screenId),
                SystemProperties.get("persist.sys.inst_id", getString(R.string.get_failed))));
    }

    @Override
    public void onClick(View view) {
        // The ids are distinct, so at most one of these branches runs per click.
        int id = view.getId();
        if (id == R.id.net) {
            addFragment(mNetCheckFragment);
            // The commits in addFragment are asynchronous. The start call that follows therefore
            // runs before the transaction is carried out.
            startNetCheck();
        }
        if (id == R.id.speed) {
            addFragment(mSpeedCheckFragment);
            mSpeedCheckFragment.startSpeedCheck();
        }
        if (id == R.id.system) {
            addFragment(mSystemCheckFragment);
            mSystemCheckFragment.startLogicCheck();
        }
        if (id == R.id.server) {
            addFragment(mServerCheckFragment);
            mServerCheckFragment.startServerCheck();
        }
        if (id == R.id.pager_title || id == R.id.icon) {
            finish();
        }
        if (id == R.id.linkage_linear) {
            // Launches the linkage flow and then stops both worker threads.
            LinkageTask.get().startIntent(mContext);
            stopAutoCheckUi();
        }
    }

    private void addFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragmentToaddFragment = fm.findFragmentById(R.id.fragment);
        // Anything else in the container is removed first. The given fragment is then added in a
        // second transaction unless it is already added.
        if (fragmentToaddFragment != null && fragmentToaddFragment != fragment) {
            fm.beginTransaction().remove(fragmentToaddFragment).commit();
        }
        if (!fragment.isAdded()) {
            fm.beginTransaction().add(R.id.fragment, fragment).commit();
        }
    }

    private void removeFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(R.id.fragment);
        // Removes the given fragment, checking only that the container holds some fragment.
        if (currentFragment != null) {
            fm.beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only link_linear has this listener. The else branch therefore restores the normal icon
        // and colour when it loses focus.
        if (hasFocus && v.getId() == R.id.linkage_linear) {
            link_icon.setImageDrawable(mResources.getDrawable(R.drawable.link_check));
            link_text.setTextColor(mResources.getColor(R.color.blue_focues));
        } else {
            link_icon.setImageDrawable(mResources.getDrawable(R.drawable.linkage));
            link_text.setTextColor(mResources.getColor(R.color.common));
        }
    }

    /**
     * A field initializer, so the listener exists before onCreate publishes it. Each callback only
     * delegates, and exitLocalCheckActivity stops the threads before finishing.
     */
    BluetoothCheckCommunicationListener mBluetoothCheckCommunicationListener = new BluetoothCheckCommunicationListener() {
        @Override
        public void netCheck() {
            startNetCheck();
        }

        @Override
        public void deviceCheck() {
            startDeviceCheck();
        }

        @Override
        public void autoCheck() {
            startAutoCheckUi();
        }

        @Override
        public void appLogicCheck() {
            startAppLogicCheck();
        }

        @Override
        public void softwareCheck() {
            startSoftwareCheck();
        }

        @Override
        public void exitLocalCheckActivity() {
            stopAutoCheckUi();
            finish();
        }
    };

    protected void startAutoCheckUi() {
        // The net-stable fragment is removed before CheckEntry starts the automatic test.
        removeFragment(mNetStableFragment);
        mCheckEntry.startAutoTest();
    }

    protected void stopAutoCheckUi() {
        // Stops both the work thread and the work-flow thread.
        threadManager.stopWorkThread();
        threadManager.stopWorkFlowThread();
    }

    private void startNetCheck() {
        mCheckEntry.startNetBasicTest();
    }

    protected void startDeviceCheck() {
        mCheckEntry.startDeviceBasicTest();
    }

    protected void startSoftwareCheck() {
        mCheckEntry.startSystemBasicTest();
    }

    protected void startAppLogicCheck() {
        mCheckEntry.startAppLogicTest();
    }

    public void verifyStoragePermissions(Activity activity) {

        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // When write access is missing, the user is prompted for both storage permissions.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    private void setFocues() {
        netRelative.requestFocus();
        // Left and right links chain net, speed, server and system, so right from server goes to
        // system. Down links from net and speed exist only in portrait, and down from the linkage
        // button goes to net.
        netRelative.setNextFocusRightId(R.id.speed);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            netRelative.setNextFocusDownId(R.id.server);

        speedRelative.setNextFocusRightId(R.id.server);
        speedRelative.setNextFocusLeftId(R.id.net);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            speedRelative.setNextFocusDownId(R.id.system);

        softwareRelative.setNextFocusLeftId(R.id.server);
        softwareRelative.setNextFocusUpId(R.id.speed);

        serverRelative.setNextFocusRightId(R.id.system);
        serverRelative.setNextFocusLeftId(R.id.speed);
        serverRelative.setNextFocusUpId(R.id.net);
        link_linear.setNextFocusDownId(R.id.net);
    }
}
