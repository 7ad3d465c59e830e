/*
 * Standby mode settings: the outer fragment builds PrefFragment pages from the off_option_settings
 * XML, either the whole tree or rooted at a nested screen. PrefFragment treats the shutdown,
 * standby and resting_screen switches as a radio group. The group is backed by the
 * setting_standby_mode string in SettingsModule, whose codes are shutdown, str and lightsleep. On
 * creation it checks the switch for the stored code, falling back to shutdown. A click that leaves
 * a switch on makes it the only checked one and stores its code.
 */
package com.dorsazo.leansettings.display;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import ashy.earl.magicshell.clientapi.SettingsModule;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.Lg;

import java.util.ArrayList;

public class OffOptionFragment extends LeanbackSettingsFragment implements
        DialogPreference.TargetFragment {
    /**
     * Root page from onPreferenceStartInitialScreen; findPreference delegates only to it, so it is
     * null before that call.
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
        mPreferenceFragment = buildPreferenceFragment(R.xml.off_option_settings, null);
        startPreferenceFragment(mPreferenceFragment);
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment preferenceFragment,
                                           PreferenceScreen preferenceScreen) {
        // Each nested screen gets a fresh page over the same XML, rooted at the screen's key.
        PreferenceFragment fragment =
                buildPreferenceFragment(R.xml.off_option_settings, preferenceScreen.getKey());
        startPreferenceFragment(fragment);
        return true;
    }

    @Override
    public Preference findPreference(CharSequence prefKey) {
        return mPreferenceFragment.findPreference(prefKey);
    }

    /**
     * Bundle keys shared by buildPreferenceFragment and onCreatePreferences; both must use the
     * same strings.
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

    public static class PrefFragment extends LeanbackPreferenceFragment {
        private SwitchPreference shutdown, standby, resting_screen;
        /**
         * Filled by initWidget; switchPreferenceValue walks it, so it must be filled before any
         * switch is set or clicked.
         */
        private ArrayList<SwitchPreference> offOptionModes = new ArrayList<SwitchPreference>();

        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            Lg.d("lk", "[OffOptionFragment]  onCreatePreferences");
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
            shutdown = (SwitchPreference) findPreference(getString(R.string.shutdown));
            standby = (SwitchPreference) findPreference(getString(R.string.standby));
            resting_screen = (SwitchPreference) findPreference(getString(R.string.resting_screen));
            offOptionModes.add(shutdown);
            offOptionModes.add(standby);
            offOptionModes.add(resting_screen);
            // Example: a stored str checks only standby; an unknown code, null or an empty string
            // all fall back to shutdown.
            String mode = SettingsModule.get().get(1,"setting_standby_mode");
            Lg.d("lk", "[OffOptionFragment]  initWidget mode:" + mode);
            if (!TextUtils.isEmpty(mode)){
                switch (mode){
                    case "shutdown":
                        switchPreferenceValue(shutdown);
                        break;
                    case "str":
                        switchPreferenceValue(standby);
                        break;
                    case "lightsleep":
                        switchPreferenceValue(resting_screen);
                        break;
                    default:
                        switchPreferenceValue(shutdown);
                        break;
                }
            }else {
                switchPreferenceValue(shutdown);
            }
        }

        /**
         * Checks the switch whose key matches the given one and unchecks the other two.
         */
        private void switchPreferenceValue(Preference preference) {
            for (SwitchPreference offOptionModePreference : offOptionModes) {
                if (TextUtils.equals(preference.getKey(), offOptionModePreference.getKey())){
                    offOptionModePreference.setChecked(true);
                }else {
                    offOptionModePreference.setChecked(false);
                }
            }
        }
        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            Lg.d("lk", "[OffOptionFragment]  onPreferenceTreeClick getKey:" + preference.getKey());
            if (preference instanceof SwitchPreference) {
                // androidx toggles the switch before this runs, so isChecked is the new state.
                // Turning the checked switch off leaves all three off and writes nothing.
                boolean isChecked = ((SwitchPreference) preference).isChecked();
                if (isChecked) {
                    if (preference.getKey().equals(getString(R.string.shutdown))) {
                        switchPreferenceValue(preference);
                        setSettingsValue("shutdown");
                    }
                    if (preference.getKey().equals(getString(R.string.standby))) {
                        switchPreferenceValue(preference);
                        setSettingsValue("str");
                    }
                    if (preference.getKey().equals(getString(R.string.resting_screen))) {
                        switchPreferenceValue(preference);
                        setSettingsValue("lightsleep");
                    }

                }
            }
            // Always defers to the framework afterwards.
            return super.onPreferenceTreeClick(preference);
        }

        /**
         * Writes the code that initWidget reads back from setting_standby_mode.
         */
        private void setSettingsValue(String value) {
            SettingsModule.get().put(1,"setting_standby_mode",value);
        }
    }
}
