/*
 * Shows a Leanback settings screen of device-level switches and writes each change straight to a
 * backing store. The store is a system property, a SettingsModule entry, a content-resolver record
 * or a DorsazoSystemControlManager call, chosen by preference key and by the Build.MODEL string.
 * The outer fragment inflates R.xml.advanced_setting into a PrefFragment, either whole or rooted
 * at a nested screen's key. When PrefFragment creates its preferences, initWidget loads the
 * current state into the switches and hides the ones that don't apply to the model. Each later
 * click writes the switch's new state back in onPreferenceTreeClick.
 */
package com.dorsazo.leansettings.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import ashy.earl.magicshell.clientapi.SettingsModule;
import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.model.EbMessageEvent;
import com.dorsazo.leansettings.utils.ContentResolverUtils;
import com.dorsazo.leansettings.utils.Lg;
import com.dorsazo.showtopdevelopsdk.DorsazoSystemControlManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts the preference fragments and serves as the DialogPreference target; preference lookups
 * from dialogs go through findPreference below.
 */
public class AdvancedSettingFragment extends LeanbackSettingsFragment implements
        DialogPreference.TargetFragment{
    private static final String PREFERENCE_ROOT = "root";
    private static final String PREFERENCE_RESOURCE_ID = "preferenceResource";
    /**
     * Holds only the fragment built for the initial screen; fragments started for nested screens
     * are not kept here, so findPreference searches the root fragment.
     */
    private PreferenceFragment mPreferenceFragment;

    @Override
    public void onPreferenceStartInitialScreen() {
        mPreferenceFragment = buildPreferenceFragment(R.xml.advanced_setting, null);
        startPreferenceFragment(mPreferenceFragment);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        // Returning false tells the Leanback host that this fragment doesn't start fragment-type
        // preferences itself.
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment preferenceFragment, PreferenceScreen preferenceScreen) {
        // A nested screen reuses the same XML file, rooted at the clicked screen's key, so
        // PrefFragment inflates only that subtree.
        PreferenceFragment preferenceFragment1 = buildPreferenceFragment(R.xml.advanced_setting, preferenceScreen.getKey());
        startPreferenceFragment(preferenceFragment1);
        return true;
    }

    @Override
    public Preference findPreference(CharSequence charSequence) {
        // Relies on onPreferenceStartInitialScreen having already assigned mPreferenceFragment.
        return mPreferenceFragment.findPreference(charSequence);
    }

    /**
     * Packs the XML resource id and optional root key into the arguments that PrefFragment reads
     * back in onCreatePreferences; a null root means the whole file.
     */
    private PreferenceFragment buildPreferenceFragment(int preferenceResId, String root) {
        PreferenceFragment fragment = new PrefFragment();
        Bundle args = new Bundle();
        args.putInt(PREFERENCE_RESOURCE_ID, preferenceResId);
        args.putString(PREFERENCE_ROOT, root);
        fragment.setArguments(args);
        return fragment;
    }

    public static class PrefFragment extends LeanbackPreferenceFragment {
        private SwitchPreference demand_onoff;
        private SwitchPreference update_mode;
        private SwitchPreference lian_dong_debug;
        private SwitchPreference quick_response;

        private SwitchPreference set_adb;
        private SwitchPreference set_usb1;
        private SwitchPreference power_on_mode;
        private SwitchPreference horn;
        private SwitchPreference external_speakers;
        private SwitchPreference read_u_disk;
        private SwitchPreference signal_show;
        private SwitchPreference open_factory_mode;
        private ContentResolverUtils mContentResolverUtils;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The root comes from the arguments set by buildPreferenceFragment, not from the
            // rootKey parameter.
            String root = getArguments().getString(PREFERENCE_ROOT, null);
            int prefResId = getArguments().getInt(PREFERENCE_RESOURCE_ID);
            if (root == null) {
                // With no root the whole resource is added; otherwise setPreferencesFromResource
                // inflates only the subtree under that key.
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }
            // Must follow inflation, because initWidget fetches every switch by key from the
            // inflated hierarchy.
            initWidget();
        }
        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // For a SwitchPreference the toggle has already happened when this runs, so isChecked
            // gives the new state. Each key test is independent, with no else, and a key with no
            // matching branch does nothing here.
            Lg.d("lk", "[AdvancedSettingFragment]  onPreferenceTreeClick getKey:" + preference.getKey());
            if (preference.getKey().equals(getString(R.string.demand_onoff))) {
                // Stores 1 or 0 in the content-resolver record under "demand", the same record
                // initWidget reads back at startup.
                updateCheck(demand_onoff, "demand");
            }
            if (preference.getKey().equals(getString(R.string.update_mode))) {
                updateCheck(update_mode, "updatelevel");
            }
            if (preference.getKey().equals(getString(R.string.lian_dong_debug))) {
                updateCheck(lian_dong_debug, "linkdebug");
            }
            if(preference.getKey().equals(getString(R.string.quick_response))){
                // On writes "900" and off writes "10". initWidget treats an empty value or exactly
                // 10 as off, so any other stored number shows as on.
                if(((SwitchPreference)preference).isChecked()){
                    SettingsModule.get().put(1, "dorsazo_server_im_gap","900");
                }else{
                    SettingsModule.get().put(1, "dorsazo_server_im_gap","10");
                }
            }
            if (preference.getKey().equals(getString(R.string.set_adb))) {
                // Models containing "963" go through the vendor manager. The listed exact models
                // instead set the adb TCP port property to 5296 when on and 0 when off, and that
                // port is what initWidget checks.
                if(Build.MODEL.contains("963")) {
                    DorsazoSystemControlManager.getInstance().writeAdbSetting(getActivity(), ((SwitchPreference) preference).isChecked());
                } else if(TextUtils.equals(Build.MODEL,"st-jkv352-01")||TextUtils.equals(Build.MODEL,"dorsazo-jk3288-c")
                        || TextUtils.equals(Build.MODEL,"ST_LANGO_Hi3751V352") || TextUtils.equals(Build.MODEL, "st-bd3368box-01")
                        || TextUtils.equals(Build.MODEL, "st-rk3399-11") || TextUtils.equals(Build.MODEL, "st-jk3568-02")){
                    if(((SwitchPreference) preference).isChecked()){
                        SystemPropertiesModule.get().set("persist.adb.tcp.port","5296");
                    }else{
                        SystemPropertiesModule.get().set("persist.adb.tcp.port","0");
                    }
                }
                // Runs for every model after the model-specific branch, so the adb_enabled setting
                // and its broadcast always follow the switch.
                writeAdbSetting(getActivity(), ((SwitchPreference) preference).isChecked());
            }
            if (preference.getKey().equals(getString(R.string.set_usb1))) {
                // Passes index 1 and the checked state to the manager. Turning this on also
                // unchecks read_u_disk and sets its property to false, so both switches don't read
                // as on together.
                DorsazoSystemControlManager.getInstance().setUsbDisableState(1, ((SwitchPreference) preference).isChecked());
                if(((SwitchPreference) preference).isChecked()) {
                    read_u_disk.setChecked(false);
                    SystemPropertiesModule.get().set("persist.sys.usb_control", "false");
                }
            }
            if(preference.getKey().equals(getString(R.string.power_on_mode))){
                // Only 963 models (manager call with 1 or 0) and v660 models (SettingsModule key
                // "setting_poweron_mode") act on this switch; other models ignore the click.
                if(Build.MODEL.contains("963")){
                    if(((SwitchPreference) preference).isChecked()){
                        Lg.i("settings", "[AdvancedSettingFragment] onPreferenceTreeClick setPowerOnMode 1");
                        DorsazoSystemControlManager.getInstance().setPowerOnMode(1);
                    }else{
                        Lg.i("settings", "[AdvancedSettingFragment] onPreferenceTreeClick setPowerOnMode 0");
                        DorsazoSystemControlManager.getInstance().setPowerOnMode(0);
                    }
                }else if(Build.MODEL.contains("v660")){
                    if(((SwitchPreference) preference).isChecked()){
                        Lg.i("settings","[AdvancedSettingFragment] onPreferenceTreeClick setting_poweron_mode 1");
                        SettingsModule.get().put(1,"setting_poweron_mode","1");
                    }else{
                        Lg.i("settings","[AdvancedSettingFragment] onPreferenceTreeClick setting_poweron_mode 0");
                        SettingsModule.get().put(1,"setting_poweron_mode","0");
                    }
                }
            }
            // 982 models use the manager. 963 models store "true" or "false" in a property that
            // initWidget reads with a default of true.
            if(preference.getKey().equals(getString(R.string.horn))){
                if (Build.MODEL.contains("982")){
                    DorsazoSystemControlManager.getInstance().setHornSoundEnable(((SwitchPreference) preference).isChecked());
                }else if(Build.MODEL.contains("963")) {
                    SystemPropertiesModule.get().set("persist.sys.horn_state", String.valueOf(((SwitchPreference) preference).isChecked()));
                }
            }
            if (preference.getKey().equals(getString(R.string.external_speakers))) {
                DorsazoSystemControlManager.getInstance().setHeadsetEnable(((SwitchPreference) preference).isChecked());
            }
            if(preference.getKey().equals(getString(R.string.read_u_disk))){
                SystemPropertiesModule.get().set("persist.sys.usb_control",String.valueOf(((SwitchPreference) preference).isChecked()));
            }
            if(preference.getKey().equals(getString(R.string.signal_show))){
                SystemPropertiesModule.get().set("persist.sys.signal_show",String.valueOf(((SwitchPreference) preference).isChecked()));
                // After the property is written, subscribers on the default EventBus are told to
                // refresh category row data.
                EventBus.getDefault().post(new EbMessageEvent(EbMessageEvent.EbMessageType.UPDATECATEGORYROWDATA));
            }
            // This key and the IR control key below have no field; they are handled by key alone
            // and just mirror the checked state into a property.
            if(preference.getKey().equals(getString(R.string.anti_burn_screen))){
                SystemPropertiesModule.get().set("persist.sys.anti_burn_screen",String.valueOf(((SwitchPreference) preference).isChecked()));
            }
            if(preference.getKey().equals(getString(R.string.control_remote_ir_open_close))){
                SystemPropertiesModule.get().set("persist.sys.ir_control",String.valueOf(((SwitchPreference)preference).isChecked()));
            }
            if(preference.getKey().equals(getString(R.string.open_factory_mode))){
                SystemPropertiesModule.get().set("persist.sys.allow_factorytest",String.valueOf(((SwitchPreference)preference).isChecked()));
                // allow_factorytest is always written. factorymode is also written on 982 or 963
                // models, or when persist.sys.suport.facmode is true. initWidget shows the switch
                // on if either property is true.
                if(Build.MODEL.contains("982") || Build.MODEL.contains("963") || SystemPropertiesModule.getBoolean("persist.sys.suport.facmode", false)){
                    SystemPropertiesModule.get().set("persist.sys.factorymode",String.valueOf(((SwitchPreference)preference).isChecked()));
                }
            }
            return super.onPreferenceTreeClick(preference);
        }

        private void initWidget(){
            // Each key must map to a SwitchPreference in the XML, or the cast fails.
            demand_onoff = (SwitchPreference) findPreference(getString(R.string.demand_onoff));
            update_mode = (SwitchPreference) findPreference(getString(R.string.update_mode));
            lian_dong_debug = (SwitchPreference) findPreference(getString(R.string.lian_dong_debug));
            quick_response = (SwitchPreference) findPreference(getString(R.string.quick_response));
            set_adb = (SwitchPreference) findPreference(getString(R.string.set_adb));
            set_usb1 = (SwitchPreference) findPreference(getString(R.string.set_usb1));
            power_on_mode = (SwitchPreference)findPreference(getString(R.string.power_on_mode));
            horn = (SwitchPreference)findPreference(getString(R.string.horn));
            external_speakers = (SwitchPreference) findPreference(getString(R.string.external_speakers));
            read_u_disk = (SwitchPreference)findPreference(getString(R.string.read_u_disk));
            signal_show = (SwitchPreference)findPreference(getString(R.string.signal_show));
            open_factory_mode = (SwitchPreference)findPreference(getString(R.string.open_factory_mode));
            // Created here so that updateCheck, which runs on later clicks, has a resolver to
            // write through.
            mContentResolverUtils = new ContentResolverUtils(getActivity());
            HashMap<String, String> settings = mContentResolverUtils.getSettingsConfigRecord();
            if (settings != null) {
                Lg.i("settings","[AdvancedSettingFragment] initWidget:" + settings.toString());
                if(settings.containsKey("updatelevel")) {
                    // Stored values are parsed with Integer.valueOf, so a non-numeric value
                    // throws. setChecked acts only on 0 or 1; a stored "2" leaves the switch at
                    // its XML default.
                    setChecked(update_mode, Integer.valueOf((String) settings.get("updatelevel")));
                }
                if(settings.containsKey("demand")) {
                    setChecked(demand_onoff,Integer.valueOf((String)settings.get("demand")));
                }
                if(settings.containsKey("linkdebug")) {
                    setChecked(lian_dong_debug,Integer.valueOf((String)settings.get("linkdebug")));
                }
            }
            // For example, "900" shows on, while "10", an empty string or null shows off; a
            // non-numeric value makes Integer.parseInt throw.
            String imGap = SettingsModule.get().get(1,
                    "dorsazo_server_im_gap");
            if(TextUtils.isEmpty(imGap) || Integer.parseInt(imGap) == 10) {
                quick_response.setChecked(false);
            }else{
                quick_response.setChecked(true);
            }
            // The property defaults to false, so the switch shows off when it is unset.
            read_u_disk.setChecked(SystemPropertiesModule.getBoolean("persist.sys.usb_control",false));
            // Visibility is chosen by model. 982 hides most switches. 963 loads its hardware
            // switches from the manager. The three exact box models hide four switches, and every
            // other model also hides set_adb.
            if(Build.MODEL.contains("982")){
                demand_onoff.setVisible(false);
                update_mode.setVisible(false);
                lian_dong_debug.setVisible(false);
                quick_response.setVisible(false);
                set_usb1.setVisible(false);
                power_on_mode.setVisible(false);
                horn.setVisible(false);
                external_speakers.setVisible(false);
                read_u_disk.setVisible(false);
                signal_show.setVisible(false);
            }else if(Build.MODEL.contains("963")){
                // A headset status of 0 means off and any other value means on.
                if (DorsazoSystemControlManager.getInstance().getHeadsetStatus() == 0){
                    external_speakers.setChecked(false);
                }else {
                    external_speakers.setChecked(true);
                }
                // Any nonzero disable state for index 1 shows the switch on.
                set_usb1.setChecked(DorsazoSystemControlManager.getInstance().getUsbDisableState(1) != 0);
                power_on_mode.setChecked(DorsazoSystemControlManager.getInstance().getPowerOnMode() == 1);
                boolean mHornState = SystemPropertiesModule.getBoolean("persist.sys.horn_state", true);
                horn.setChecked(mHornState);
            }else if(TextUtils.equals(Build.MODEL,"st-bd3368box-01") || TextUtils.equals(Build.MODEL,"st-rk3399-11") || TextUtils.equals(Build.MODEL,"st-jk3568-02")){
                set_usb1.setVisible(false);
                power_on_mode.setVisible(false);
                horn.setVisible(false);
                external_speakers.setVisible(false);
            }else{
                set_usb1.setVisible(false);
                power_on_mode.setVisible(false);
                horn.setVisible(false);
                set_adb.setVisible(false);
                external_speakers.setVisible(false);
            }
            if(TextUtils.equals(Build.MODEL,"st-jkv352-01")||TextUtils.equals(Build.MODEL,"dorsazo-jk3288-c")
                    || TextUtils.equals(Build.MODEL,"ST_LANGO_Hi3751V352") || TextUtils.equals(Build.MODEL, "st-bd3368box-01")
                    || TextUtils.equals(Build.MODEL, "st-rk3399-11") || TextUtils.equals(Build.MODEL, "st-jk3568-02")){
                // An unset port reads as "0", which shows off; any other value, such as "5296",
                // shows on.
                String result = SystemPropertiesModule.get("persist.adb.tcp.port","0");
                set_adb.setChecked(!TextUtils.equals(result,"0"));
            }
            if(Build.MODEL.contains("963")){
                // On 963 models the manager's adb state decides this switch; the port property
                // check above doesn't apply to them.
                set_adb.setChecked(DorsazoSystemControlManager.getInstance().isAdbEnabled(getActivity()));
            }
            signal_show.setChecked(SystemPropertiesModule.getBoolean("persist.sys.signal_show",false));
            // The switch shows on if either factory property is true, matching the pair written on
            // click.
            boolean open_fac_mode = SystemPropertiesModule.getBoolean("persist.sys.allow_factorytest",false)
                    || SystemPropertiesModule.getBoolean("persist.sys.factorymode",false);
            open_factory_mode.setChecked(open_fac_mode);
        }

        /**
         * Maps a stored 0 to off and 1 to on; any other value leaves the switch unchanged.
         */
        private void setChecked(SwitchPreference switchPreference,int value){
            if (value == 0){
                switchPreference.setChecked(false);
            }else if(value == 1){
                switchPreference.setChecked(true);
            }
        }

        /**
         * Writes the new state as "1" or "0" through the content-resolver record, the format that
         * setChecked reads back.
         */
        private void updateCheck(SwitchPreference switchPreference,String key){
            if (switchPreference.isChecked()){
                mContentResolverUtils.updateRecord(key,String.valueOf(1));
            }else {
                mContentResolverUtils.updateRecord(key, String.valueOf(0));
            }
        }
        /**
         * 写入adb开关设置
         * @param context 上下文
         * @param value true 为 开启adb ， false 为 关闭
         * @return 是否设置成功
         */
        public boolean writeAdbSetting(Context context, boolean value) {
            try {
                if (null != context) {
                    // Stores adb_enabled as "1" or "0" in SettingsModule table 3, then sends a
                    // local broadcast. That broadcast reaches only receivers registered with
                    // LocalBroadcastManager in this process.
                    SettingsModule.get().put(3,"adb_enabled", String.valueOf(value ? 1 : 0));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent("com.android.settingslib.development.AbstractEnableAdbController.ENABLE_ADB_STATE_CHANGED"));
                    // True is returned only when the context is non-null and neither call throws;
                    // the click handler ignores this result.
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }

    }
}
