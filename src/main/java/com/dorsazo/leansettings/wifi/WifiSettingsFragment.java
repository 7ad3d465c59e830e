/*
 * Shows the Wi-Fi settings screen: a list of nearby networks, or a status text when Wi-Fi is off
 * or changing. onCreate registers AdolphWiFiManager's broadcast receiver and EventBus. onResume
 * builds the view and adapter and subscribes this fragment as the manager's state, scan and
 * supplicant listener; onPause removes those listeners. refreshData asks the manager for a scan
 * and its results, turns them into sorted AccessPoints and hands them to WifiListAdapter. It runs
 * on resume, on an UPDATEWIFILIST event, on Wi-Fi enabled and on supplicant changes; onScanResults
 * does the same with pushed results. The last supplicant state is kept in connectState and stamped
 * onto the connected point whenever the list is rebuilt. A tap either connects directly or opens a
 * connect, saved or details dialog.
 */
package com.dorsazo.leansettings.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.model.EbMessageEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiSettingsFragment extends Fragment implements AdapterView.OnItemClickListener,
        OnWifiScanResultsListener, OnSupplicantStateChangedListener, OnWifiStateListener {
    private static String TAG = "WifiSettingsFragment";

    private Context mContext;
    private View view;
    private ListView wifi_ListView;
    private WifiListAdapter mWifiListAdapter;
    private AdolphWiFiManager.NetworkBroadcastReceiver mNetworkBroadcastReceiver;
    private Resources resources;

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment. The refresh
     * runnable is posted in onResume and removed in onDestroy.
     */
    private final Handler mHandler = new Handler();
    private final RefreshDateRunnable mRefreshDateRunnable = new RefreshDateRunnable();
    private AdolphWiFiManager mAdolphWiFiManager;
    private TextView wifi_state_TextView;

    private long timeInter = -1;
    /**
     * The point last tapped. Tapping the trailing row leaves it null, because getItem has no point
     * for that position.
     */
    private  AccessPoint selectededAP = null;

    /**
     * Latest state from onSupplicantState. While it is UNKNOWN, the adapter falls back to the
     * saved-configuration text for the connected row.
     */
    private AccessPoint.ConnectState connectState = AccessPoint.ConnectState.UNKNOWN;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "[WifiSettingsFragment] onCreate");
        // The host activity is kept as context, so the receiver registered here is unregistered on
        // the same context in onDestroy.
        mContext = getActivity();
        resources = mContext.getResources();
        // Pairs with unregister in onDestroy. Registration needs at least one @Subscribe method,
        // which onMessageEvent provides.
        EventBus.getDefault().register(this);

        registerBroadCast();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView, run from onResume, looks its children up in it.
        view = inflater.inflate(R.layout.wifi_content_main, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is created on each resume. It is only attached to the ListView in
        // refreshData or onScanResults, so while Wi-Fi is off the list has no adapter.
        initView();

        // The listeners set here are removed in onPause, which calls the manager directly and so
        // depends on this assignment having run first.
        mAdolphWiFiManager = AdolphWiFiManager.getInstance(mContext);
        mAdolphWiFiManager.setOnWifiStateListener(this);
        mAdolphWiFiManager.setOnWifiScanResultsListener(this);
        mAdolphWiFiManager.setOnSupplicantStateChangedListener(this);

        boolean isEnable = mAdolphWiFiManager.isWifiEnabled();
        // With Wi-Fi off, the list is hidden and the prompt shown. The list becomes visible again
        // through onWifiStateEnabled or a successful refreshData.
        if (!isEnable) {
            Log.d(TAG, "[WifiSettingsFragment] isWifiEnable:" +isEnable);
            wifi_ListView.setVisibility(View.INVISIBLE);
            wifi_state_TextView.setVisibility(View.VISIBLE);
            wifi_state_TextView.setText(resources.getString(R.string.qlease_open_wlan));

        } else {
            // A delay of 0 queues refreshData on the handler, so it runs after onResume returns
            // rather than inside it.
            mHandler.postDelayed(mRefreshDateRunnable, 0);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "[WifiSettingsFragment] onDestory");
        // Set in onCreate; the check keeps unregisterReceiver from getting null.
        if (mNetworkBroadcastReceiver != null) {
            mContext.unregisterReceiver(mNetworkBroadcastReceiver);
        }

        mHandler.removeCallbacks(mRefreshDateRunnable);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        // Needs view from onCreateView, so it must not run before that.
        wifi_ListView =  view.findViewById(R.id.wifi_ListView);
        mWifiListAdapter = new WifiListAdapter(mContext);
        wifi_ListView.setOnItemClickListener(this);
        wifi_state_TextView =  view.findViewById(R.id.wifi_state_TextView);
    }

    private void registerBroadCast() {
        mNetworkBroadcastReceiver = new AdolphWiFiManager.NetworkBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        mContext.registerReceiver(mNetworkBroadcastReceiver, intentFilter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EbMessageEvent eventMessage) {
        Log.d(TAG,"onMessageEvent: " + eventMessage.getType()) ;
        // Only UPDATEWIFILIST triggers a rebuild; other event types are just logged.
        if(eventMessage.getType() == EbMessageEvent.EbMessageType.UPDATEWIFILIST){
            refreshData();
        }
    }

    private class RefreshDateRunnable implements Runnable {
        @Override
        public void run() {
            refreshData();
        }
    }

    /**
     * Returns without changes before the first onResume (the manager is not set yet) or when there
     * are no results, so the list keeps whatever it last showed. The list is built from what
     * getScanResults returns at once, without waiting for the scan started just before.
     */
    public void refreshData() {
        if(mAdolphWiFiManager == null){
            return;
        }
        mAdolphWiFiManager.startScan();
        List<ScanResult> scanResults = mAdolphWiFiManager.getScanResults();
        if (scanResults == null || scanResults.isEmpty()) {
            return;
        }
        Log.d(TAG, "[WifiSettingsFragment] refreshData scanResults:" + scanResults);
        for (ScanResult scanResult : scanResults) {
        }

        List<ScanResult> finalResults = AdolphWiFiManager.excludeRepetition(scanResults);
        List<AccessPoint> accessPoints = constructAccessPoints(finalResults);
        // Undoes the Wi-Fi-off display set by onResume or onWifiStateDisabled.
        wifi_ListView.setVisibility(View.VISIBLE);
        wifi_state_TextView.setVisibility(View.INVISIBLE);
        mWifiListAdapter.refreshData(accessPoints);
        // Setting the adapter each time makes sure the adapter that initView created on this
        // resume is attached.
        wifi_ListView.setAdapter(mWifiListAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null for the trailing row, so tapping it does nothing.
        selectededAP = mWifiListAdapter.getItem(position);
        if(selectededAP == null){
            return;
        }
        Log.d(TAG, "[WifiSettingsFragment] [onItemClick] accesspoint wifi name : " + selectededAP.ssid);

        //明确判断是否已经连接上指定SSID
        if(mAdolphWiFiManager.isConnectedBySSID(mContext , selectededAP.ssid)){
            // 同步AccessPoint连接状态
            selectededAP.update(mAdolphWiFiManager.getWifiInfo(), mAdolphWiFiManager.getNetworkInfo());
        }

        // Applies to an open network (security 0) with no network id (-1) that is not active. It
        // connects directly unless a configuration with the same SSID is saved, in which case the
        // saved dialog is shown instead.
        if (selectededAP.security == 0  && selectededAP.networkId == -1 && !selectededAP.isActive()) {
            /**
             * 开放网络处理逻辑（未连接）
             */
            selectededAP.generateOpenNetworkConfig();
            boolean isExist = mAdolphWiFiManager.judgeExistConfigs(selectededAP.ssid);
            if (!isExist) {
                mAdolphWiFiManager.connect(selectededAP);
            } else {
                FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                CustomWifiSavedDialog customWifiSavedDialog = new CustomWifiSavedDialog(mContext, selectededAP);
                customWifiSavedDialog.show(fragmentTransaction, "saveddialog");
            }

        } else {
            /**
             * 1.已连接，显示详细信息界面
             * 2.配置文件存在，显示已保存界面
             * 3.否则，弹出连接提示框
             */
            if (selectededAP.getState() == NetworkInfo.DetailedState.CONNECTED) {
                //弹出详细信息界面
                FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                // Dialogs go through the child fragment manager, which ties them to this fragment.
                // The tags tell the three dialog kinds apart.
                CustomWifiDetailedInfoDialog detailedInfoDialog = new CustomWifiDetailedInfoDialog(mContext, selectededAP);
                detailedInfoDialog.show(fragmentTransaction, "detailedialog");
            } else {
                boolean isExist = mAdolphWiFiManager.judgeExistConfigs(selectededAP.ssid);
                if (isExist) {
                    //弹出已保存的网络信息
                    FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                    CustomWifiSavedDialog customWifiSavedDialog = new CustomWifiSavedDialog(mContext, selectededAP);
                    customWifiSavedDialog.show(fragmentTransaction, "saveddialog");
                } else {
                    //弹出连接信息
                    FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                    CustomWifiConnectDialog customWifiConnectDialog = new CustomWifiConnectDialog(mContext, selectededAP);
                    customWifiConnectDialog.show(fragmentTransaction, "connectdialog");
                }

            }
        }
    }

    /**
     * Skips results with no SSID and ad-hoc ([IBSS]) results. WifiInfo and NetworkInfo are read
     * once for the whole batch. The result is sorted by AccessPoint's own ordering. An empty
     * outcome returns the immutable empty list, which the adapter only reads via addAll.
     */
    private List<AccessPoint> constructAccessPoints(List<ScanResult> results) {
        if (results == null || results.isEmpty()) {
            return Collections.emptyList();
        }

        List<AccessPoint> scanelumen = new ArrayList<AccessPoint>();
        final WifiInfo info = mAdolphWiFiManager.getWifiInfo();
        final NetworkInfo networkInfo = mAdolphWiFiManager.getNetworkInfo();
        for (ScanResult result : results) {

            if (result.SSID == null || result.SSID.isEmpty() || result.capabilities.contains("[IBSS]")) {
                continue;
            }

            final AccessPoint accessPoint = new AccessPoint(mContext, result);
            //明确判断是否已经连接上指定SSID
            if(mAdolphWiFiManager.isConnectedBySSID(mContext,accessPoint.ssid)){
                accessPoint.update(info, networkInfo);
                // Stamps the fragment's last supplicant state, so the adapter's setWifiState shows
                // it as the connected row's second line.
                accessPoint.connectState = connectState;
                Log.d(TAG ,"[WifiSettingsFragment] constructAccessPoints connectState:" + accessPoint.connectState + "   name :"+ accessPoint.ssid);
            }
            scanelumen.add(accessPoint);
        }

        if (scanelumen.isEmpty()) {
            return Collections.emptyList();
        }

        // Relies on AccessPoint being Comparable; the row order is whatever its compareTo defines.
        Collections.sort(scanelumen);
        return scanelumen;
    }


    @Override
    public void onPause() {
        super.onPause();
        // mAdolphWiFiManager is set in onResume, which always runs before onPause, so it is not
        // null here.
        mAdolphWiFiManager.removeOnWifiStateListener();
        mAdolphWiFiManager.removeOnWifiScanResultsListener();
        mAdolphWiFiManager.removeOnSupplicantStateChangedListener();
    }

    @Override
    public void onWifiStateUnknown() {


    }

    /**
     * Only the status text changes; the list keeps its current visibility.
     */
    @Override
    public void onWifiStateEnabling() {
        Log.d(TAG, "[WifiSettingsFragment] onWifiStateEnabling");
        wifi_state_TextView.setText(resources.getString(R.string.openning_wlan));
        wifi_state_TextView.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the list and rebuilds it. If there are no results yet, refreshData returns early and
     * the list stays empty.
     */
    @Override
    public void onWifiStateEnabled() {
        Log.d(TAG, "[WifiSettingsFragment] onWifiStateEnabled");
        wifi_state_TextView.setVisibility(View.GONE);
        wifi_ListView.setVisibility(View.VISIBLE);
        refreshData();
    }

    @Override
    public void onWifiStateDisabling() {
        Log.d(TAG, "[WifiSettingsFragment] onWifiStateDisabling");
        wifi_ListView.setVisibility(View.INVISIBLE);
        wifi_state_TextView.setVisibility(View.VISIBLE);
        wifi_state_TextView.setText(resources.getString(R.string.closing_wifi));
    }

    @Override
    public void onWifiStateDisabled() {
        Log.d(TAG, "[WifiSettingsFragment] onWifiStateDisabled");
        wifi_ListView.setVisibility(View.INVISIBLE);
        wifi_state_TextView.setVisibility(View.VISIBLE);
        wifi_state_TextView.setText(resources.getString(R.string.qlease_open_wlan));

    }

    @Override
    public void onWifiStateChange() {
        timeInter = System.currentTimeMillis();
        Log.d(TAG, "[WifiSettingsFragment] onWifiStateChange timeInter:" + timeInter);
        if ((System.currentTimeMillis() - timeInter) < 10 * 1000) {
            return;
        } else {
            boolean isEnabled = mAdolphWiFiManager.isWifiEnabled();
            if (isEnabled) {
                refreshData();
            }
        }
    }

    @Override
    public void onScanResults(List<ScanResult> scanResults) {
        Log.d(TAG, "[WifiSettingsFragment] onScanResults");
        List<ScanResult> finalResults = AdolphWiFiManager.excludeRepetition(scanResults);
        List<AccessPoint> accessPoints = constructAccessPoints(finalResults);
        mWifiListAdapter.refreshData(accessPoints);
        wifi_ListView.setAdapter(mWifiListAdapter);
    }

    @Override
    public void onSupplicantState(AccessPoint.ConnectState connectState) {
        Log.d(TAG, "[WifiSettingsFragment] onSupplicantState connectState:" + connectState);
        // Stored before the rebuild, so the connected row picks up this state in
        // constructAccessPoints.
        this.connectState = connectState;
        refreshData();
    }
}
