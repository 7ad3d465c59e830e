/*
 * Boot option settings: the outer fragment builds PrefFragment pages from the boot_option_settings
 * XML, either the whole tree or rooted at a nested screen's key. PrefFragment finds the
 * boot_hdmi1, boot_hdmi2 and boot_showtop switches and the start-app list. It hides or retitles
 * the HDMI switches by a system property and the device model, and checks the switch that matches
 * the stored input source. Clicks keep at most one switch on and write its source string, or an
 * empty string, to SettingsModule. Choosing a start app stores its value and may re-run the
 * boot_showtop logic.
 */
package com.dorsazo.leansettings.display;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import ashy.earl.magicshell.clientapi.SettingsModule;
import ashy.earl.magicshell.clientapi.SystemPropertiesModule;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.Lg;
import com.dorsazo.leansettings.utils.PackageUtils;

import java.util.ArrayList;

public class  BootOptionFragment extends LeanbackSettingsFragment implements
        DialogPreference.TargetFragment {
    /**
     * Root page made by onPreferenceStartInitialScreen; findPreference delegates to it, so it
     * stays null until that call has run.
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
        mPreferenceFragment = buildPreferenceFragment(R.xml.boot_option_settings, null);
        startPreferenceFragment(mPreferenceFragment);
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment preferenceFragment,
                                           PreferenceScreen preferenceScreen) {
        // Each nested screen gets a fresh PrefFragment over the same XML, rooted at that screen's
        // key; returning true tells the framework the screen was handled here.
        PreferenceFragment fragment =
                buildPreferenceFragment(R.xml.boot_option_settings, preferenceScreen.getKey());
        startPreferenceFragment(fragment);
        return true;
    }

    @Override
    public Preference findPreference(CharSequence prefKey) {
        // Lookups go only to the root page, never to a nested-screen page started later.
        return mPreferenceFragment.findPreference(prefKey);
    }

    /**
     * Bundle keys shared by buildPreferenceFragment and PrefFragment.onCreatePreferences; both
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
     * Preference page that inflates the XML named in its arguments and mirrors the boot input
     * source and boot start app values kept in SettingsModule.
     */
    public static class PrefFragment extends LeanbackPreferenceFragment {
        private SwitchPreference boot_hdmi1, boot_hdmi2, boot_showtop;
        private ArrayList<SwitchPreference> bootOptionModes = new ArrayList<SwitchPreference>();
        private ListPreference boot_start_app;

        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            Lg.d("lk", "[SettingsFragment]  onCreatePreferences");
            final String root = getArguments().getString(PREFERENCE_ROOT, null);
            final int prefResId = getArguments().getInt(PREFERENCE_RESOURCE_ID);
            // No root adds the whole XML; a root key makes setPreferencesFromResource show only
            // that nested screen.
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }
            // initWidget runs after inflation because it looks every widget up by key.
            initWidget();
        }

        private void initWidget() {
            boot_hdmi1 = (SwitchPreference) findPreference(getString(R.string.boot_hdmi1));
            boot_hdmi2 = (SwitchPreference) findPreference(getString(R.string.boot_hdmi2));
            boot_showtop = (SwitchPreference) findPreference(getString(R.string.boot_showtop));
            boot_start_app = (ListPreference) findPreference(getString(R.string.boot_start_app));
            bootOptionModes.add(boot_hdmi1);
            bootOptionModes.add(boot_hdmi2);
            bootOptionModes.add(boot_showtop);
            // When a start-app value is stored, PackageUtils turns it into an app name for the
            // list summary; a null or empty value leaves the XML summary.
            String setting_boot_start_app = SettingsModule.get().get(1,"setting_boot_start_app");
            if (!TextUtils.isEmpty(setting_boot_start_app)){
                boot_start_app.setSummary(PackageUtils.getAppName(getActivity(),setting_boot_start_app));
            }
            // The property defaults to false, so an unset property hides both HDMI switches.
            if(!SystemPropertiesModule.getBoolean("persist.sys.signal_show", false)) {
                //hide 'HDMI option in boot'-settings item if property persist.sys.signal_show is false.
                boot_hdmi1.setVisible(false);
                boot_hdmi2.setVisible(false);
            } else {
                if (TextUtils.equals(Build.MODEL,"st-jkv352-01") ||
                        TextUtils.equals(Build.MODEL,"ST_LANGO_Hi3751V352") ||
                        TextUtils.equals(Build.MODEL,"st-tvp560-01") ||
                        TextUtils.equals(Build.MODEL,"Dorsazo_v660") ||
                        TextUtils.equals(Build.MODEL,"Dorsazo_T963")) {
                    //hide the HDMI1 option on these models.
                    boot_hdmi1.setVisible(false);
                    // On these models HDMI 2 is the switch kept, retitled plain HDMI, while the
                    // stored value stays hdmi2.
                    boot_hdmi2.setTitle("HDMI");
                }
                // The reverse for this model: HDMI 2 is hidden and HDMI 1 is titled HDMI. Models
                // matching neither check keep both XML titles.
                if (TextUtils.equals( Build.MODEL , "Dorsazo_T982")){
                    boot_hdmi2.setVisible(false);
                    boot_hdmi1.setTitle("HDMI");
                }
            }
            // Stored strings are hdmi1, hdmi2 and SHOWTOP, as written by setPropValue. A known
            // value checks its switch and leaves the others as the XML set them; an unknown value
            // checks nothing.
            String setting_input_source = SettingsModule.get().get(1, "setting_input_source");
            if(!TextUtils.isEmpty(setting_input_source)){
                switch (setting_input_source){
                    case "hdmi1":
                        boot_hdmi1.setChecked(true);
                        break;
                    case "hdmi2":
                        boot_hdmi2.setChecked(true);
                        break;
                    case "SHOWTOP":
                        boot_showtop.setChecked(true);
                        break;
                }
            }else {
                // A missing or empty source is shown as boot_showtop checked and both HDMI
                // switches cleared.
                boot_hdmi1.setChecked(false);
                boot_hdmi2.setChecked(false);
                boot_showtop.setChecked(true);
            }
        }

        /**
         * Makes the three switches act like radio buttons. androidx toggles a switch before
         * onPreferenceTreeClick runs, so isChecked is the new state; only the clicked switch keeps
         * it and the other two are cleared. Example: clicking a checked HDMI 2 leaves all three
         * off and stores an empty source.
         */
        private void switchPreferenceValue(Preference preference){
            Lg.d("lk", "[SettingsFragment]  switchPreferenceValue getKey:" + preference.getKey());
            boolean isChecked = ((SwitchPreference) preference).isChecked();
            if (preference.getKey().equals(getString(R.string.boot_hdmi1))){
                boot_hdmi1.setChecked(isChecked);
                boot_hdmi2.setChecked(false);
                boot_showtop.setChecked(false);
                setPropValue(isChecked?"hdmi1":"");
            }
            if (preference.getKey().equals(getString(R.string.boot_hdmi2))){
                boot_hdmi1.setChecked(false);
                boot_hdmi2.setChecked(isChecked);
                boot_showtop.setChecked(false);
                setPropValue(isChecked?"hdmi2":"");
            }
            if (preference.getKey().equals(getString(R.string.boot_showtop))){
                boot_hdmi1.setChecked(false);
                boot_hdmi2.setChecked(false);
                boot_showtop.setChecked(isChecked);
                setPropValue(isChecked?"SHOWTOP":"");
            }
        }
        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            Lg.d("lk", "[SettingsFragment]  onPreferenceTreeClick getKey:" + preference.getKey());
            if (preference instanceof SwitchPreference) {
                switchPreferenceValue(preference);
            }

            // Each click on the list refills it from PackageUtils and re-attaches the change
            // listener. The list for argument 1 becomes the shown entries; the list for argument 2
            // becomes the entry values that are stored.
            if(preference instanceof ListPreference){
                ArrayList<String> values = PackageUtils.getInstalledAppInfo(getActivity(),1);
                ArrayList<String> entres = PackageUtils.getInstalledAppInfo(getActivity(),2);
                CharSequence[] CharSequenceValues = (CharSequence[]) values.toArray(new CharSequence[values.size()]);
                CharSequence[]  CharSequenceEntres= (CharSequence[])entres.toArray(new CharSequence[entres.size()]);

                boot_start_app.setEntries(CharSequenceValues);
                boot_start_app.setEntryValues(CharSequenceEntres);
                boot_start_app.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String value = (String) newValue;
                        Lg.d("lk", "[SettingsFragment]  onPreferenceChange newValue:" + value);
                        ListPreference listPreference = (ListPreference)preference;
                        CharSequence[] entries = listPreference.getEntries();
                        // Maps the picked value to its position so the matching entry label can
                        // become the summary.
                        int index=listPreference.findIndexOfValue(value);
                        // A pick whose label differs from the string resource wu runs
                        // switchPreferenceValue on boot_showtop. That call re-applies its current
                        // state: if checked, the HDMI switches are cleared and SHOWTOP is stored;
                        // if unchecked, all stay off and an empty source is stored.
                        if(!TextUtils.equals(entries[index],getActivity().getResources().getString(R.string.wu))){
                            switchPreferenceValue(boot_showtop);
                        }
                        listPreference.setSummary(entries[index]);
                        // Returning true lets ListPreference accept the new value as well.
                        SettingsModule.get().put(1,"setting_boot_start_app",value);
                        return true;
                    }
                });
            }
            return super.onPreferenceTreeClick(preference);
        }

        /**
         * An empty value written here is read back by initWidget as the boot_showtop default.
         */
        private void setPropValue(String value) {
            SettingsModule.get().put(1,"setting_input_source",value);
        }
    }
}
