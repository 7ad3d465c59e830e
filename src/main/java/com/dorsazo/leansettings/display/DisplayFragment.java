/*
 * Display settings: the outer fragment builds PrefFragment pages from the display_settings XML,
 * whole or from a nested screen's key. PrefFragment treats three color temperature switches as one
 * radio group. At startup it loads the current mode, and it writes each click to one of two stores
 * chosen by the ro.config.setting_color_temp property. Other keys open the gamma dialog, launch a
 * color-mode activity in a separate package, or call factoryResetPQMode and reboot. The gamma item
 * is hidden when its property is false.
 */
package com.dorsazo.leansettings.display;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import ashy.earl.magicshell.clientapi.PowerManagerModule;
import ashy.earl.magicshell.clientapi.SettingsModule;
import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.ui.activity.GammaDialogActivity;
import com.dorsazo.leansettings.utils.Lg;
import com.dorsazo.leansettings.utils.PackageUtils;
import com.dorsazo.showtopdevelopsdk.DorsazoSystemControlManager;

import java.util.ArrayList;

public class DisplayFragment extends LeanbackSettingsFragment implements
        DialogPreference.TargetFragment {
    /**
     * Root page from onPreferenceStartInitialScreen; findPreference asks only this page, so it
     * must have run first.
     */
    private PreferenceFragment mPreferenceFragment;

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment,
                                             Preference preference) {
        // We don't have any fragments to launch from our header.
        return false;
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        mPreferenceFragment = buildPreferenceFragment(R.xml.display_settings, null);
        startPreferenceFragment(mPreferenceFragment);
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment preferenceFragment,
                                           PreferenceScreen preferenceScreen) {
        // Each nested screen gets a fresh page over the same XML, rooted at the screen's key; true
        // marks the screen as handled.
        PreferenceFragment fragment =
                buildPreferenceFragment(R.xml.display_settings, preferenceScreen.getKey());
        startPreferenceFragment(fragment);
        return true;
    }

    @Override
    public Preference findPreference(CharSequence prefKey) {
        return mPreferenceFragment.findPreference(prefKey);
    }

    /**
     * Bundle keys that buildPreferenceFragment writes and onCreatePreferences reads back; both
     * sides must use the same strings.
     */
    private static final String PREFERENCE_RESOURCE_ID = "preferenceResource";
    private static final String PREFERENCE_ROOT = "root";

    private PreferenceFragment buildPreferenceFragment(int preferenceResId, String root) {
        PreferenceFragment fragment = new PrefFragment();
        Bundle args = new Bundle();
        args.putInt(PREFERENCE_RESOURCE_ID, preferenceResId);
        args.putString(PREFERENCE_ROOT, root);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Preference page for one display_settings tree. initWidget must run after inflation so its
     * findPreference calls find the keys.
     */
    public static class PrefFragment extends LeanbackPreferenceFragment {
        private SwitchPreference display_color_mode_standard, display_color_mode_warm, display_color_mode_cool;
        private Preference gamma_adjustPreference;
        /**
         * Group walked by switchPreference to keep at most one color mode switch checked.
         */
        private ArrayList<SwitchPreference> displayColorModes = new ArrayList<SwitchPreference>();

        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            final String root = getArguments().getString(PREFERENCE_ROOT, null);
            final int prefResId = getArguments().getInt(PREFERENCE_RESOURCE_ID);
            // No root adds the whole XML; a root key shows only that nested screen.
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }

            initWidget();
        }

        private void initWidget() {
            display_color_mode_standard = (SwitchPreference) findPreference(getString(R.string.display_color_mode_standard));
            display_color_mode_warm = (SwitchPreference) findPreference(getString(R.string.display_color_mode_warm));
            display_color_mode_cool = (SwitchPreference) findPreference(getString(R.string.display_color_mode_cool));
            gamma_adjustPreference = findPreference(getString(R.string.gamma_adjust));
            displayColorModes.add(display_color_mode_standard);
            displayColorModes.add(display_color_mode_warm);
            displayColorModes.add(display_color_mode_cool);
            // The property defaults to true, so the gamma item is hidden only when it is
            // explicitly false.
            boolean enable_gamma = SystemPropertiesModule.getBoolean("persist.sys.gamma.adjust", true);
            if(!enable_gamma) {
                gamma_adjustPreference.setVisible(false);
            }
            // Colour temperature comes from one of two stores. When this property is true it is a
            // SettingsModule string. Otherwise it is read from DorsazoSystemControlManager, only
            // on models whose name contains 963 or 982.
            boolean setting_color_temp = SystemPropertiesModule.getBoolean("ro.config.setting_color_temp",false);
            // Stays 0 unless the control manager is read; only the manager branch uses it.
            int color_temp = 0;
            if (setting_color_temp){
                Lg.d("settings", "[DisplayFragment] initWidget setting_color_temp is true");
                // String codes here are 0 standard, 2 warm, 1 cool, unlike the manager's 0, 1, 2
                // order. A null or other value checks no switch and leaves the XML defaults.
                String colroTemp = SettingsModule.get().get(1,"setting_color_temp");
                if (TextUtils.equals(colroTemp, String.valueOf(0))){
                    switchPreference(display_color_mode_standard);
                }
                if (TextUtils.equals(colroTemp,String.valueOf(2))){
                    switchPreference(display_color_mode_warm);
                }
                if (TextUtils.equals(colroTemp,String.valueOf(1))){
                    switchPreference(display_color_mode_cool);
                }
            }else {
                // Either substring enables the manager; for example, a model name containing 982
                // qualifies. Other models neither read a value nor change any switch.
                boolean setting_supports = false;
                if (Build.MODEL.contains("963")) {
                    setting_supports = true;
                }
                if (Build.MODEL.contains("982")) {
                    setting_supports = true;
                }
                if (setting_supports) {
                    // Manager codes are 0 standard, 1 warm, 2 cool; any other value leaves the
                    // switches as inflated.
                    color_temp = DorsazoSystemControlManager.getInstance().getColorTemperature();
                    Lg.d("settings", "[DisplayFragment] initWidget setting_color_temp is false color_temp:" + color_temp);
                    if (color_temp == 0) {
                        switchPreference(display_color_mode_standard);
                    }
                    if (color_temp == 1) {
                        switchPreference(display_color_mode_warm);
                    }
                    if (color_temp == 2) {
                        switchPreference(display_color_mode_cool);
                    }
                }
            }
        }

        /**
         * Checks the switch whose key equals the given key and unchecks the rest. A checked switch
         * that androidx just toggled off on click is turned back on here.
         */
        private void switchPreference(Preference preference) {
            for (SwitchPreference displaycolorModePreference : displayColorModes) {
                if (TextUtils.equals(preference.getKey(),displaycolorModePreference.getKey())){
                    displaycolorModePreference.setChecked(true);
                }else {
                    displaycolorModePreference.setChecked(false);
                }
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            Lg.d("lk", "[SettingsFragment]  onPreferenceTreeClick getKey:" + preference.getKey());
            // The property is re-read on every click, so clicks write to the same store that
            // initWidget read from.
            boolean setting_color_temp = SystemPropertiesModule.getBoolean("ro.config.setting_color_temp",false);
            if (setting_color_temp) {
                Lg.d("settings", "[DisplayFragment] onPreferenceTreeClick setting_color_temp is true");
                if (preference.getKey().equals(getString(R.string.display_color_mode_standard))) {
                    switchPreference(preference);
                    // Example: tapping warm stores the string 2, which initWidget maps back to
                    // warm.
                    SettingsModule.get().put(1,"setting_color_temp",String.valueOf(0));
                }
                if (preference.getKey().equals(getString(R.string.display_color_mode_warm))) {
                    switchPreference(preference);
                    SettingsModule.get().put(1,"setting_color_temp",String.valueOf(2));
                }
                if (preference.getKey().equals(getString(R.string.display_color_mode_cool))) {
                    switchPreference(preference);
                    SettingsModule.get().put(1,"setting_color_temp",String.valueOf(1));
                }
            }else {
                // Same substring test as initWidget. On other models a color switch click writes
                // nothing, and the toggled state from androidx stays.
                if (Build.MODEL.contains("963") || Build.MODEL.contains("982")) {
                    Lg.d("settings", "[DisplayFragment] onPreferenceTreeClick setting_color_temp is false");
                    if (preference.getKey().equals(getString(R.string.display_color_mode_standard))) {
                        switchPreference(preference);
                        // The first argument follows the codes initWidget maps from
                        // getColorTemperature: 0 standard, 1 warm, 2 cool.
                        DorsazoSystemControlManager.getInstance().SetColorTemperature(0, 1);
                    }
                    if (preference.getKey().equals(getString(R.string.display_color_mode_warm))) {
                        switchPreference(preference);
                        DorsazoSystemControlManager.getInstance().SetColorTemperature(1, 1);
                    }
                    if (preference.getKey().equals(getString(R.string.display_color_mode_cool))) {
                        switchPreference(preference);
                        DorsazoSystemControlManager.getInstance().SetColorTemperature(2, 1);
                    }
                }
            }



            // These keys are tested after the color branches; their keys match no color switch, so
            // those branches do nothing for them.
            if (preference.getKey().equals(getString(R.string.gamma_adjust))) {
                startActivity(new Intent(getActivity(), GammaDialogActivity.class));
            }
            if(preference.getKey().equals(getString(R.string.display_color_mode))) {
                // Starts the color-mode dialog activity of another package through PackageUtils,
                // by explicit package and class name.
                PackageUtils.startActivity(getActivity(),"com.dorsazo.showtoptools", "com.dorsazo.showtoptools.color.SetColorModelDialogActivity");
            }

            if (preference.getKey().equals(getString(R.string.rest_display_color_mode))) {
                // The reboot follows the reset call directly, with no confirmation step in this
                // code.
                DorsazoSystemControlManager.getInstance().factoryResetPQMode();
                PowerManagerModule.get().reboot(false, null, false);
            }
            // Always defers to the framework afterwards, whether or not a key matched.
            return super.onPreferenceTreeClick(preference);
        }
    }
}
