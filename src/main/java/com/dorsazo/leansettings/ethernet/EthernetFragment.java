/*
 * Presents Ethernet state and IP settings as preferences and applies changes through
 * EthernetManagerModule. Manager listener callbacks, switch clicks and mode changes each post
 * message 1 with a delay to MyHandler, which calls refreshUI. refreshUI reads the enable and
 * connect state, fills the five address fields from either the DHCP query or the stored static
 * configuration, writes them as summaries and sets the mode list. Choosing StaticIP opens
 * EthernetStaticIpDialog, whose values arrive through mGetStaticIpInfo into those same fields;
 * onConnectListener then builds a static IpConfiguration from them and hands it to the manager.
 * The listener is added in onResume and removed, together with pending refresh messages, in
 * onStop.
 */
package com.dorsazo.leansettings.ethernet;

import android.content.Context;
import android.net.LinkAddress;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.util.Log;

import ashy.earl.magicshell.clientapi.EthernetManagerModule;
import ashy.earl.magicshell.module.net.IpConfiguration;
import ashy.earl.magicshell.module.net.LinkAddressHideApi;
import ashy.earl.magicshell.module.net.StaticIpConfiguration;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.Lg;
import com.dorsazo.leansettings.utils.NetUtils;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;

public class EthernetFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, EthernetStaticIpDialog.EthernetConntectOnListener {
	private EthernetManagerModule mEthManager;
	private Context mContext;
	private ListPreference mkeyEthMode;
	/**
	 * Placeholder shown for any address that cannot be read; each address field starts with it.
	 */
	private static final String nullIpInfo = "0.0.0.0";
    private SwitchPreference mEthCheckBox;
    /**
     * Kept so onConnectListener can ask the same dialog instance to save its input.
     */
    private EthernetStaticIpDialog mDialog;
    /**
     * Set by setStaticIpConfiguration only after all required values parse; it keeps its previous
     * value (null at first) when building fails.
     */
    private IpConfiguration mIpConfiguration;
    private StaticIpConfiguration mStaticIpConfiguration;
	
    /**
     * Message 1 sent to this handler means refresh the UI.
     */
    private final MyHandler handler = new MyHandler(this);
    
    private static final String KEY_ETH_IP_ADDRESS = "ethernet_ip_addr";
    private static final String KEY_ETH_NET_MASK = "ethernet_netmask";
    private static final String KEY_ETH_GATEWAY = "ethernet_gateway";
    private static final String KEY_ETH_DNS1 = "ethernet_dns1";
    private static final String KEY_ETH_DNS2 = "ethernet_dns2";
    private static final String KEY_ETH_MODE = "ethernet_mode_select";
    
    /**
     * Shared state: getEthInfo overwrites these from the current configuration, the dialog
     * callbacks overwrite them with user input, and setStaticIpConfiguration reads them.
     */
    private String mEthIpAddress = nullIpInfo;
    private String mEthNetmask = nullIpInfo;
    private String mEthGateway = nullIpInfo;
    private String mEthdns1 = nullIpInfo;
    private String mEthdns2 = nullIpInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.ethernet_settings);
		mContext = getActivity().getApplicationContext();
		// updateEthState and updateEthModeCheckbox do nothing but log or return when the manager
		// is null.
		mEthManager = EthernetManagerModule.get();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Preferences are looked up again on each resume; the switch shows unchecked until the
		// first refresh, 500 ms later, sets the real state.
		mkeyEthMode = (ListPreference)findPreference(KEY_ETH_MODE);
		mkeyEthMode.setOnPreferenceChangeListener(this);
		mEthCheckBox = (SwitchPreference) findPreference("ethernet");
		mEthCheckBox.setChecked(false);
		if(mEthManager!=null){
		    mEthManager.addListener(ethListener);
		}
		handler.sendEmptyMessageDelayed(1, 500);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with addListener in onResume; removing message 1 keeps a pending refresh from
		// touching the preferences after the fragment stops.
		mEthManager.removeListener(ethListener);
		handler.removeMessages(1);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 设置eth0各LinkProperties参数
	 */
    private void setStringSummary(String key, String value) {
        // Any RuntimeException from the lookup or from setSummary leads to a second attempt with
        // an empty summary.
        try {
        	findPreference(key).setSummary(value);
        } catch (RuntimeException e) {
        	findPreference(key).setSummary("");
        }
    }
    /**
     * 获取eth0各LinkProperties参数
     */
    private String getStringFromPref(String key){
        try {
            // Returns null when the preference or its summary is missing, because the resulting
            // NullPointerException is caught.
            return findPreference(key).getSummary().toString();
        } catch (RuntimeException e) {
            return null;
        }
    }
    
    /**
     * Only link and connect state changes trigger a refresh, 1000 ms later; availability and
     * enable changes are only logged.
     */
    private final EthernetManagerModule.Listener ethListener = new EthernetManagerModule.Listener() {
		@Override
		public void onAvailabilityChanged(String iface, boolean isAvailable) {
			Log.d("settings","[EthernetFragment] ethListener onAvailabilityChanged");
		}
		@Override
		public void onLinkStateChanged(String iface, boolean up) {
			handler.sendEmptyMessageDelayed(1, 1000);
			Log.d("settings","[EthernetFragment] ethListener onLinkStateChanged");
		}
		@Override
		public void onEnableChanged(String iface, boolean up) {
			Log.d("settings","[EthernetFragment] ethListener onEnableChanged");
		}
		@Override
		public void onConnectStateChanged(String iface,int connectState) {
			handler.sendEmptyMessageDelayed(1, 1000);
			Log.d("settings","[EthernetFragment] ethListener onConnectStateChanged");
		}
    };
	
    /**
     * 更新UI->使能/禁用eth0
     */
    private void updateEthState(){
    	// Connect states 0, 1 and 2 are handled as disconnected, connecting and connected, as the
    	// log text names them; any other value leaves the summary and mode list as they were.
    	if(mEthManager != null){
			int connectState = mEthManager.getEthernetConnectState();
			boolean enableState = mEthManager.getEthernetEnabledState();
        	
			// The switch keeps separate on and off summaries, so the enabled branch sets only
			// summaryOn and the disabled branch only summaryOff. The mode list is usable only
			// while connecting or connected.
			if(enableState){
				mEthCheckBox.setChecked(enableState);
				switch(connectState){
					case 0:
						Log.d("settings","[EthernetFragment] updateEthState connectState:ETHER_STATE_DISCONNECTED");
						mEthCheckBox.setSummaryOn(getString(R.string.ether_state_disconnected));
						mkeyEthMode.setEnabled(false);
						break;
					case 1:
						Log.d("settings","[EthernetFragment] updateEthState connectState:ETHER_STATE_CONNECTING");
						mkeyEthMode.setEnabled(true);
						mEthCheckBox.setSummaryOn(getString(R.string.ether_state_connecting));
						break;
					case 2:
						mkeyEthMode.setEnabled(true);
						Log.d("settings","[EthernetFragment] updateEthState connectState:ETHER_STATE_CONNECTED");
						mEthCheckBox.setSummaryOn(getString(R.string.ether_state_connected));
						break;
				}
			}else{
				mkeyEthMode.setEnabled(false);
        		mEthCheckBox.setChecked(enableState);
				// Example: disabled with state 0 shows the off text, a "/" and the disconnected
				// text; disabled with any other state shows only the off text.
				if(connectState == 0){
					mEthCheckBox.setSummaryOff(getString(R.string.ethernet_quick_toggle_summary_off)+"/"
							+getString(R.string.ether_state_disconnected));
				}else{
					mEthCheckBox.setSummaryOff(getString(R.string.ethernet_quick_toggle_summary_off));
				}
			}
			Log.d("settings","[EthernetFragment] updateEthState connectState:"+connectState + " enableState:"+enableState);
        }else{
        	Log.d("settings","[EthernetFragment] updateEthState mEthManager is null");
        }
    }
    
    private void refreshUI(){
    	// Order matters: getEthInfo must fill the address fields before they are written as
    	// summaries.
    	updateEthState();
    	getEthInfo();
    	setStringSummary(KEY_ETH_IP_ADDRESS,mEthIpAddress);
    	setStringSummary(KEY_ETH_NET_MASK,mEthNetmask);
    	setStringSummary(KEY_ETH_GATEWAY,mEthGateway);
    	setStringSummary(KEY_ETH_DNS1,mEthdns1);
    	setStringSummary(KEY_ETH_DNS2,mEthdns2);
    	updateEthModeCheckbox();
    }
    
    private synchronized void updateEthModeCheckbox() {
        // A missing manager or configuration leaves the mode list unchanged.
        if (mEthManager == null) {  
          return;  
        } 
		final IpConfiguration ipcfg = mEthManager.getConfiguration();
		if(ipcfg == null){
			return;
		}
        final IpConfiguration.IpAssignment ipAssign = ipcfg.ipAssignment;
        // UNASSIGNED counts as DHCP; every other assignment, STATIC included, shows StaticIP.
        boolean useDhcp = (ipAssign == IpConfiguration.IpAssignment.DHCP || ipAssign == IpConfiguration.IpAssignment.UNASSIGNED);
        Log.i("settings","[EthernetFragment] [updateCheckbox] useDhcp:"+useDhcp);
        if (useDhcp){
        	mkeyEthMode.setValue("DHCP");
        	mkeyEthMode.setSummary(R.string.usedhcp);
        }else{
        	mkeyEthMode.setValue("StaticIP");
        	mkeyEthMode.setSummary(R.string.usestatic);
        }
    }
	
	@Override  
	public boolean onPreferenceChange(Preference preference, Object objValue) {
		// While disconnected (state 0) the new value is accepted with no configuration applied.
		// Every path returns true, so the ListPreference always stores the chosen value.
		int connectState = mEthManager.getEthernetConnectState();
		Lg.d("settings","[EthernetFragment] onPreferenceChange connectState:"+connectState);
		if(connectState == 0){
			return true;
		}
		if (preference == mkeyEthMode) {
			String value = (String) objValue;
			if (value.equals("DHCP")){
				// A fresh DHCP configuration with no static part replaces the current one; a
				// refresh 3000 ms later shows the addresses obtained.
				IpConfiguration ipcfg = new IpConfiguration();
				ipcfg.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
				ipcfg.setStaticIpConfiguration(null);
				mEthManager.setConfiguration(ipcfg);
				handler.sendEmptyMessageDelayed(1,3000);
			}else if (value.equals("StaticIP")){
				// The dialog gets mGetStaticIpInfo to report its fields and this fragment as its
				// connect listener; the configuration is applied later, in onConnectListener.
				mDialog = new EthernetStaticIpDialog(getActivity(), mGetStaticIpInfo);
				mDialog.setOnEthernetConntectOnListener(this);
				mDialog.show();
			}
		}
		return true;
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Lg.d("settings", "onPreferenceTreeClick ");
		// The switch has already toggled when this runs, so isChecked gives the requested new
		// state.
		if (preference == mEthCheckBox && TextUtils.equals(preference.getKey(),"ethernet")){
			Lg.d("settings", "onPreferenceTreeClick eth0 state:" + mEthManager.getEthernetConnectState());
			if (((SwitchPreference)preference).isChecked()) {
				Lg.d("settings", "onPreferenceChange true");
                mEthManager.setEthernetEnabled(true);
            } else {
            	Lg.d("settings", "onPreferenceChange false");
                mEthManager.setEthernetEnabled(false);
            }
			// Refresh 3500 ms later to show the state that follows the change.
			handler.sendEmptyMessageDelayed(1, 3500);
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	/**
	 * 静态添加addr,gw,dns
	 */
	private boolean setStaticIpConfiguration() {
		// mStaticIpConfiguration is replaced on every call, even when validation then fails.
		mStaticIpConfiguration = new StaticIpConfiguration();
		Inet4Address inetAddr = NetUtils.getIPv4Address(mEthIpAddress);
		// A prefix length of 0 is rejected below, so a mask that converts to 0 rejects the whole
		// setting.
		int prefixlength = NetUtils.maskStr2InetMask(mEthNetmask);
		InetAddress gateway = NetUtils.getIPv4Address(mEthGateway);
		InetAddress dnsAddr = NetUtils.getIPv4Address(mEthdns1);
		String dns2 = mEthdns2;
		
		// Address, prefix, gateway and first DNS are required; if any is missing, false is
		// returned before anything is assigned to the new configuration.
		if(inetAddr == null || 	(inetAddr.getAddress().toString().isEmpty()) ||
				 prefixlength == 0 || gateway == null || gateway.toString().isEmpty() || dnsAddr == null || dnsAddr.toString().isEmpty()){
			return false;
		}
		mStaticIpConfiguration.ipAddress = LinkAddressHideApi.newInstance(inetAddr, prefixlength);
        mStaticIpConfiguration.gateway = gateway;
        mStaticIpConfiguration.dnsServers.add(dnsAddr);
        // The second DNS is optional: an empty string skips it, but a non-empty one that fails to
        // parse rejects the whole configuration.
        if(!dns2.isEmpty()){
        	InetAddress dnsAddr2 = NetUtils.getIPv4Address(dns2);
        	if(dnsAddr2 == null){
        		return false;
        	}
        	mStaticIpConfiguration.dnsServers.add(dnsAddr2);
        }
        // Static assignment with no proxy; the last argument is passed as null.
        mIpConfiguration = new IpConfiguration(IpConfiguration.IpAssignment.STATIC, IpConfiguration.ProxySettings.NONE, mStaticIpConfiguration,null);
        return true;
	}
	
	/**
	 * Each callback stores its string in the matching field and reports success; no parsing
	 * happens until setStaticIpConfiguration.
	 */
	public GetStaticIpInfo mGetStaticIpInfo = new GetStaticIpInfo() {

		@Override
		public boolean getStaticIp(String str) {
			mEthIpAddress = str;
			return true;
		}

		@Override
		public boolean getStaticNetMask(String str) {
			mEthNetmask = str;
			return true;
		}

		@Override
		public boolean getStaticGateway(String str) {
			mEthGateway = str;
			return true;
		}

		@Override
		public boolean getStaticDns1(String str) {
			mEthdns1 = str;
			return true;
		}

		@Override
		public boolean getStaticDns2(String str) {
			mEthdns2 = str;
			return true;
		}
		
	};
	
	public void getEthInfoFromDhcp(){
    	String tempIpInfo = EthernetInfo.getInstance().getEthernetIp(mContext);
        Lg.d("settings", "[EthernetFragment] getEthInfoFromDhcp tempIpInfo:"+tempIpInfo);
        if (TextUtils.isEmpty(tempIpInfo) || TextUtils.equals(tempIpInfo, "null")) {
        	mEthIpAddress = nullIpInfo;
        } else {
        	mEthIpAddress = tempIpInfo;
        }
        
        tempIpInfo = EthernetInfo.getInstance().getEthernetMask(mContext);
        if (TextUtils.isEmpty(tempIpInfo) || TextUtils.equals(tempIpInfo, "null")) {
        	mEthNetmask = nullIpInfo;
        } else {
        	mEthNetmask = tempIpInfo;
        }
        
        tempIpInfo = EthernetInfo.getInstance().getEthernetGateway(mContext);
        if (TextUtils.isEmpty(tempIpInfo) || TextUtils.equals(tempIpInfo, "null")) {
        	mEthGateway = nullIpInfo;
        } else {
        	mEthGateway = tempIpInfo;
        }
        
        tempIpInfo = EthernetInfo.getInstance().getEthernetDNS1(mContext);
        if (TextUtils.isEmpty(tempIpInfo) || TextUtils.equals(tempIpInfo, "null")) {
        	mEthdns1 = nullIpInfo;
        } else {
        	mEthdns1 = tempIpInfo;
        }
        
        tempIpInfo = EthernetInfo.getInstance().getEthernetDNS2(mContext);
        if (TextUtils.isEmpty(tempIpInfo) || TextUtils.equals(tempIpInfo, "null")) {
        	mEthdns2 = nullIpInfo;
        } else {
        	mEthdns2 = tempIpInfo;
        }
	}

	
	public void getEthInfoFromStaticIp(){
		// Only values present in the stored static configuration overwrite the fields; a missing
		// address, gateway or DNS keeps the field's previous value.
		IpConfiguration ipcfg = mEthManager.getConfiguration();
		StaticIpConfiguration staticIpConfiguration = ipcfg.getStaticIpConfiguration();
		if(staticIpConfiguration == null)
			return;
		LinkAddress linkAddress = staticIpConfiguration.ipAddress;
		InetAddress gateway = staticIpConfiguration.gateway;
		ArrayList<InetAddress> dns = staticIpConfiguration.dnsServers;
		
		if(linkAddress != null){
			mEthIpAddress = linkAddress.getAddress().getHostAddress(); 
			// The netmask string is rebuilt from the prefix length by NetUtils.
			mEthNetmask = NetUtils.interMask2String(linkAddress.getPrefixLength());
			Log.e("settings","getEthInfoFromStaticIp  mEthIpAddress:"+mEthIpAddress);
			Log.e("settings","getEthInfoFromStaticIp  mEthNetmask:"+mEthNetmask);
		}
		if(gateway != null){
			mEthGateway = gateway.getHostAddress();
			Log.e("settings","getEthInfoFromStaticIp  mEthGateway:"+mEthGateway);
		}
		// The first DNS entry goes to dns1 and the second to dns2; further entries are ignored.
		if(dns.size() > 0){
			mEthdns1 = dns.get(0).getHostAddress();
			Log.e("settings","getEthInfoFromStaticIp  mEthdns1:"+mEthdns1);
		}
		if(dns.size() > 1){
			mEthdns2 = dns.get(1).getHostAddress();
		}
	}
	
	public void getEthInfo(){
		// A null configuration, or an assignment other than DHCP, UNASSIGNED or STATIC, leaves the
		// fields untouched.
		IpConfiguration ipcfg = mEthManager.getConfiguration();
		Log.e("settings","[EthernetFragment]  getEthInfo:"+ipcfg);
		if (ipcfg != null) {
	        final IpConfiguration.IpAssignment ipAssign = ipcfg.getIpAssignment();
	        if (ipAssign == IpConfiguration.IpAssignment.DHCP || ipAssign == IpConfiguration.IpAssignment.UNASSIGNED) {
	        	getEthInfoFromDhcp();
	        } else if (ipAssign == IpConfiguration.IpAssignment.STATIC){
	        	getEthInfoFromStaticIp();
	        } 
		}
	}

	/**
	 * static ip success listener interface
	 */
	@Override
	public void onConnectListener() {
		Log.e("settings","onConnectListener  step 1");
		// saveIpSettingInfo runs before setStaticIpConfiguration, which reads the address fields
		// that the dialog fills through mGetStaticIpInfo.
		mDialog.saveIpSettingInfo();
		if(setStaticIpConfiguration()){
			Log.e("settings","onConnectListener  step 2");
			// Applied only when every required value parsed; otherwise the manager's configuration
			// is left as it was.
			mEthManager.setConfiguration(mIpConfiguration);
		}else{
			Log.e("settings",String.valueOf(mIpConfiguration));
		}
		// Refreshing in both cases reads the state again, so the screen shows what is in effect
		// rather than the dialog input.
		refreshUI();
		Log.e("settings","onConnectListener  step 3");
	}
	
	/**
	 * Static and holding only a weak reference, so queued messages do not keep the fragment
	 * reachable; once the fragment is gone, messages are dropped.
	 */
	public static class MyHandler extends Handler {
		private WeakReference<EthernetFragment> reference;
		
		public MyHandler(EthernetFragment fragment){
			reference = new WeakReference<EthernetFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(reference.get() != null){
				switch(msg.what){
					case 1:
						reference.get().refreshUI();
						break;
					default:
						break;
				}
			}
		}
	}
}
