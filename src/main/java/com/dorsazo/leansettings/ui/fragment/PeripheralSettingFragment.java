/*
 * Hosts a leanback settings page whose switches change device hardware state: Wi‑Fi, Ethernet, USB
 * port 1, speakers, the signal source display, USB disk access, IR control and anti-burn. The
 * outer fragment only builds PrefFragment instances from the peripheral_setting XML, either whole
 * or rooted at a nested screen's key, and pushes them onto the leanback stack. PrefFragment
 * registers a USB status receiver and inflates its preferences. initWidget then reads the current
 * state from the Wi‑Fi and Ethernet managers, the system control manager and persisted system
 * properties, and ends by broadcasting a USB status request whose reply sets the USB1 switch.
 * Clicks reach onPreferenceTreeClick, which writes properties, calls managers or sends broadcasts
 * depending on the key and on Build.MODEL.
 */
package com.dorsazo.leansettings.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import ashy.earl.magicshell.clientapi.EthernetManagerModule;
import ashy.earl.magicshell.clientapi.MagicShellClient;
import ashy.earl.magicshell.clientapi.PackageManagerModule;
import ashy.earl.magicshell.clientapi.SystemPropertiesModule;
import ashy.earl.magicshell.clientapi.UserHandle;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.model.EbMessageEvent;
import com.dorsazo.leansettings.utils.DialogUtil;
import com.dorsazo.leansettings.utils.Lg;
import com.dorsazo.leansettings.wifi.AdolphWiFiManager;
import com.dorsazo.showtopdevelopsdk.DorsazoSystemControlManager;

import org.greenrobot.eventbus.EventBus;

/**
 * A {@link LeanbackSettingsFragment} that handles
 * displaying and selecting a group of preferences decided by the root key.
 */
public class PeripheralSettingFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {

    /**
     * Bundle keys shared by buildPreferenceFragment, which writes them, and
     * PrefFragment.onCreatePreferences, which reads them, so both sides must use the same strings.
     */
    private static final String PREFERENCE_ROOT = "root";
    private static final String PREFERENCE_RESOURCE_ID = "preferenceResource";
    /**
     * The first-level fragment, set only by onPreferenceStartInitialScreen; findPreference
     * delegates to it, so it must be set before any lookup, and nested screens pushed later are
     * never stored here.
     */
    private PreferenceFragment mPreferenceFragment;

    @Override
    public void onPreferenceStartInitialScreen() {
        // A null root makes PrefFragment inflate the whole peripheral_setting XML instead of a
        // nested screen.
        mPreferenceFragment = buildPreferenceFragment(R.xml.peripheral_setting, null);
        startPreferenceFragment(mPreferenceFragment);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Returning false leaves fragment-valued preferences to the default handling; this class
        // only handles nested screens.
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        // Each nested screen becomes a new PrefFragment over the same XML, rooted at the clicked
        // screen's key so only that subtree is shown; returning true marks the event as handled.
        startPreferenceFragment(buildPreferenceFragment(R.xml.peripheral_setting, pref.getKey()));
        return true;
    }

    @Override
    public Preference findPreference(CharSequence prefKey) {
        return mPreferenceFragment.findPreference(prefKey);
    }

    /**
     * Packs the XML resource id and the optional root key into the arguments, which the fragment
     * reads back in onCreatePreferences.
     */
    private PreferenceFragment buildPreferenceFragment(int preferenceResId, String root) {
        PreferenceFragment fragment = new PrefFragment();
        Bundle args = new Bundle();
        args.putInt(PREFERENCE_RESOURCE_ID, preferenceResId);
        args.putString(PREFERENCE_ROOT, root);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One page of the peripheral settings; its switch fields are filled by initWidget and later
     * changed by clicks or by the USB status reply.
     */
    public static class PrefFragment extends LeanbackPreferenceFragment {
        private EthernetManagerModule mEthManager;
        /**
         * Stays null below API 23, and both uses check for that, so on those devices the Wi‑Fi
         * switch only writes its property.
         */
        private AdolphWiFiManager adolphWiFiManager;

        private SwitchPreference peripheral_wifi;
        private SwitchPreference ethernet;
        private SwitchPreference set_usb1;
        private SwitchPreference external_speakers;
        private SwitchPreference signal_show;
        private SwitchPreference read_u_disk;
        private SwitchPreference control_remote_ir_open_close;
        private SwitchPreference anti_burn_screen;

        @Override
        public void onCreatePreferences(Bundle b, String s) {
            // Registered before initWidget runs, because initWidget ends by sending the USB status
            // request and the reply needs this receiver in place.
            registUsbBroadcast();
            mEthManager = EthernetManagerModule.get();
            if(Build.VERSION.SDK_INT>=23) {
                adolphWiFiManager = AdolphWiFiManager.getInstance(getContext());
            }
            MagicShellClient.get().setDebug(true);
            Log.d("lk","[PeripheralSettingFragment]  onCreatePreferences mEthManager:"+mEthManager+",is = "+this);
            // getString returns null both when the key is absent and when a null root was stored,
            // and either case loads the full XML.
            String root = getArguments().getString(PREFERENCE_ROOT, null);
            int prefResId = getArguments().getInt(PREFERENCE_RESOURCE_ID);
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                // Shows only the subtree whose key equals root.
                setPreferencesFromResource(prefResId, root);
            }
            // Must follow inflation, since initWidget looks up the switches by key in the inflated
            // hierarchy.
            initWidget();
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            Lg.d("lk","[PeripheralSettingFragment]  onPreferenceTreeClick getKey:"+preference.getKey());
            // Each key block is tested on its own; the casts assume the matching preference is a
            // SwitchPreference, whose isChecked already holds the new state because the switch
            // toggles itself before the click reaches this method.
            if(preference.getKey().equals(getString(R.string.wifi))){
                SystemPropertiesModule spm = SystemPropertiesModule.get();
                // The Wi‑Fi property is written on every API level; the manager call below runs
                // only when a manager exists.
                spm.set("persist.sys.onoff.wifi",
                        String.valueOf((((SwitchPreference) preference).isChecked())));
                if(adolphWiFiManager == null){
                    // No Wi-Fi manager below API 23; only the property is stored.
                }else if(((SwitchPreference) preference).isChecked()){
                    adolphWiFiManager.openWiFi();
                }else{
                    adolphWiFiManager.closeWiFi();
                }
            }
            if(preference.getKey().equals(getString(R.string.ethernet))){
                // Ethernet state goes straight to the Ethernet manager, and no property is
                // written.
                mEthManager.setEthernetEnabled(((SwitchPreference) preference).isChecked());
            }
            // USB1 control depends on the model: the control manager on 963/982, a broadcast on
            // st-tvp560-01, and a property on Dorsazo_v660. Other models change nothing.
            if(preference.getKey().equals(getString(R.string.set_usb1))){
                if(Build.MODEL.contains("963") || Build.MODEL.contains("982")){
                    DorsazoSystemControlManager mDorsazoManager = DorsazoSystemControlManager.getInstance();
                    // Index 1 selects USB port 1, the same index initWidget reads with
                    // getUsbDisableState.
                    mDorsazoManager.setUsbDisableState(1,((SwitchPreference) preference).isChecked());
                    if(!((SwitchPreference) preference).isChecked()){
                        //断开usb1 u盘读写状态也默认断开
                        read_u_disk.setChecked(false);
                        // setChecked does not trigger onPreferenceTreeClick, so the read_u_disk
                        // property is written here by hand to match the unchecked switch.
                        SystemPropertiesModule spm = SystemPropertiesModule.get();
                        spm.set("persist.sys.usb_control", "false");
                    }
                }else if(TextUtils.equals(Build.MODEL,"st-tvp560-01")){
                    Intent mIntent = new Intent();
                    mIntent.setAction("com.intent.action.USB_LOCK");
                    // The state travels as the string "true" or "false" in the status extra.
                    mIntent.putExtra("status",String.valueOf(((SwitchPreference) preference).isChecked()));
                    getContext().sendBroadcast(mIntent);
                }else if(TextUtils.equals(Build.MODEL,"Dorsazo_v660")){
                    SystemPropertiesModule spm = SystemPropertiesModule.get();
                    // On this model the USB1 switch shares persist.sys.usb_control with the
                    // read_u_disk switch, so turning it off has already stored false before
                    // read_u_disk is unchecked below.
                    spm.set("persist.sys.usb_control",
                            Boolean.toString(((SwitchPreference) preference).isChecked()));
                    if(!((SwitchPreference) preference).isChecked()){
                        //断开usb1 u盘读写状态也默认断开
                        read_u_disk.setChecked(false);
                    }
                }
            }
            if(preference.getKey().equals(getString(R.string.external_speakers))){
                DorsazoSystemControlManager mDorsazoManager = DorsazoSystemControlManager.getInstance();
                // Applied on every model, while initWidget reads the headset status back only on
                // 963/982 models.
                mDorsazoManager.setHeadsetEnable(((SwitchPreference) preference).isChecked());
            }
            // The horn switch has no field and is not set by initWidget, so it starts from its XML
            // default; 982 models use the control manager, 963 models a property, and others
            // change nothing.
            if(preference.getKey().equals(getString(R.string.horn))){
                if(Build.MODEL.contains("982")){
                    DorsazoSystemControlManager mDorsazoManager = DorsazoSystemControlManager.getInstance();
                    mDorsazoManager.setHornSoundEnable(((SwitchPreference) preference).isChecked());
                }else  if(Build.MODEL.contains("963")){
                    SystemPropertiesModule spm = SystemPropertiesModule.get();
                    spm.set("persist.sys.horn_state",String.valueOf(((SwitchPreference) preference).isChecked()));
                }else if(TextUtils.equals(Build.MODEL,"st-tvp560-01")){
                    // nothing to do for this model
                }
            }
            if(preference.getKey().equals(getString(R.string.signal_show))){
                if(Build.MODEL.contains("963") || Build.MODEL.contains("982")){
                    String pName="com.dorsazo.showtoptools";
                    String cName="com.dorsazo.showtoptools.source.TvSourceActivity";
                    ComponentName mcomponentName =
                            new ComponentName(pName,cName);
                    // 1 and 2 match PackageManager's enabled and disabled component states, so the
                    // source activity is enabled when the switch is on and disabled when it is
                    // off.
                    int flag;
                    if(((SwitchPreference) preference).isChecked()){
                        flag = 1;
                    }else{
                        flag = 2;
                    }
                    int finalFlag = flag;
                    // runWhenReady defers the package call until the shell client is ready,
                    // passing 0 as the flags and the current user id.
                    MagicShellClient.runWhenReady(() -> PackageManagerModule.get().setComponentEnabledSetting(
                            mcomponentName, finalFlag,
                            0, UserHandle.myUserId()));
                    // Both branches store the property and post an event so that subscribers can
                    // rebuild their category rows; only this branch also toggles the activity.
                    SystemPropertiesModule spm = SystemPropertiesModule.get();
                    spm.set("persist.sys.signal_show",
                            String.valueOf(((SwitchPreference) preference).isChecked()));
                    EventBus.getDefault().post(new EbMessageEvent(
                            EbMessageEvent.EbMessageType.UPDATECATEGORYROWDATA));
                }else {
                    SystemPropertiesModule spm = SystemPropertiesModule.get();
                    spm.set("persist.sys.signal_show",
                            String.valueOf(((SwitchPreference) preference).isChecked()));
                    EventBus.getDefault().post(new EbMessageEvent(
                            EbMessageEvent.EbMessageType.UPDATECATEGORYROWDATA));
                }
            }
            if(preference.getKey().equals(getString(R.string.read_u_disk))){
                SystemPropertiesModule spm = SystemPropertiesModule.get();
                // The USB1 branches above also write this property; initWidget reads it back with
                // a default of false.
                spm.set("persist.sys.usb_control",
                        String.valueOf(((SwitchPreference) preference).isChecked()));
            }
            if(preference.getKey().equals(getString(R.string.control_remote_ir_open_close))){
                SystemPropertiesModule spm = SystemPropertiesModule.get();
                spm.set("persist.sys.ir_control",
                        String.valueOf(((SwitchPreference) preference).isChecked()));
                // Turning IR control off warns with a dialog, while turning it on shows nothing.
                if(!((SwitchPreference) preference).isChecked()){
                    DialogUtil.showIntroDialog(getContext(), null,
                            getContext().getString(R.string.remote_control_disabled),
                            5 * 1000L, true);
                }
            }
            if(preference.getKey().equals(getString(R.string.anti_burn_screen))){
                SystemPropertiesModule spm = SystemPropertiesModule.get();
                // initWidget reads this back with a default of true, so the switch appears on
                // until the property is first written.
                spm.set("persist.sys.anti_burn_screen",
                        String.valueOf(((SwitchPreference) preference).isChecked()));
            }
            // Every key, matched or not, still falls through to the default handling, whose result
            // is returned.
            return super.onPreferenceTreeClick(preference);
        }

        /**
         * Asks for the current USB state, which comes back on the reply action that
         * UsbBroadcastReceiver listens for; the send is skipped below API 23, matching the
         * receiver registration.
         */
        private void sendGetUsbStateBroadcast(){
            Intent mIntent = new Intent();
            mIntent.setAction("com.intent.action.USB_STATUS");
            if(Build.VERSION.SDK_INT>=23) {
                getContext().sendBroadcast(mIntent);
            }
        }

        private void registUsbBroadcast(){
            // The receiver is created on every API level but registered only from API 23, and
            // unRegistUsbBroadcast uses the same check so that unregistering pairs with
            // registering.
            usbBroadcastReceiver = new UsbBroadcastReceiver();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("com.action.reply.USB_STATUS");
            if(Build.VERSION.SDK_INT>=23) {
                getContext().registerReceiver(usbBroadcastReceiver, mFilter);
            }
        }

        private void unRegistUsbBroadcast(){
            if(Build.VERSION.SDK_INT>=23) {
                getContext().unregisterReceiver(usbBroadcastReceiver);
            }
        }

        @Override
        public void onDestroy(){
            super.onDestroy();
            // Pairs with the registration in onCreatePreferences so no reply reaches this fragment
            // after it is destroyed.
            unRegistUsbBroadcast();
        }

        private void initWidget(){
            peripheral_wifi  = findPreference(getString(R.string.wifi));
            ethernet = findPreference(getString(R.string.ethernet));
            set_usb1 = findPreference(getString(R.string.set_usb1));
            external_speakers = findPreference(getString(R.string.external_speakers));
            signal_show = findPreference(getString(R.string.signal_show));
            read_u_disk = findPreference(getString(R.string.read_u_disk));
            control_remote_ir_open_close = findPreference(getString(R.string.control_remote_ir_open_close));
            anti_burn_screen = findPreference(getString(R.string.anti_burn_screen));

            //初始化opr信息
            if(adolphWiFiManager != null) {
                // Without a Wi‑Fi manager the switch keeps its XML default.
                peripheral_wifi.setChecked(adolphWiFiManager.isWifiEnabled());
            }
            Log.d("lk","[PeripheralSettingFragment]  initWidget mEthManager:"+mEthManager+",is = "+this);
            ethernet.setChecked(mEthManager.getEthernetEnabledState());
            if(Build.MODEL.contains("963") || Build.MODEL.contains("982")){
                DorsazoSystemControlManager mDorsazoManager = DorsazoSystemControlManager.getInstance();
                // A nonzero disable-state value for port 1 shows the switch as on, and 0 shows it
                // as off.
                set_usb1.setChecked(mDorsazoManager.getUsbDisableState(1)==0
                        ? false : true);
                // Headset status 0 turns the speakers switch off, and any other value turns it on.
                if(mDorsazoManager.getHeadsetStatus()==0){
                    external_speakers.setChecked(false);
                }else{
                    external_speakers.setChecked(true);
                }
            }else if(TextUtils.equals(Build.MODEL,"st-tvp560-01")){
                // On this model USB1 starts off until the status reply arrives, and the speakers
                // switch is hidden; other models leave both switches at their XML defaults.
                set_usb1.setChecked(false);
                external_speakers.setVisible(false);
            }
            // Property defaults differ: signal display and USB disk access default to off, IR
            // control and anti-burn default to on.
            signal_show.setChecked(
                    SystemPropertiesModule.getBoolean("persist.sys.signal_show", false));
            read_u_disk.setChecked(
                    SystemPropertiesModule.getBoolean("persist.sys.usb_control", false));
            control_remote_ir_open_close.setChecked(
                    SystemPropertiesModule.getBoolean("persist.sys.ir_control", true));
            anti_burn_screen.setChecked(
                    SystemPropertiesModule.getBoolean("persist.sys.anti_burn_screen", true));

            // Sent last so that the reply, handled by UsbBroadcastReceiver, overrides the USB1
            // value set above.
            sendGetUsbStateBroadcast();
        }

        class UsbBroadcastReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String usbState = intent.getStringExtra("usbState");
                Log.d("lk", "[UsbBroadcastReceiver]  onReceive action---message:" +
                        intent.getAction()+"---"+usbState);
                // Only the exact string "true" checks the switch; a missing extra or any other
                // value unchecks it.
                if(TextUtils.equals(usbState,"true")){
                    set_usb1.setChecked(true);
                }else{
                    set_usb1.setChecked(false);
                }
            }
        }
        /**
         * Assigned in registUsbBroadcast and used again to unregister.
         */
        private UsbBroadcastReceiver usbBroadcastReceiver;
    }

}
