/*
 * Shows the signal source settings page in a leanback settings fragment. The outer fragment builds
 * PrefFragment instances from the signal_source XML, the whole file for the first screen or a
 * subtree rooted at a nested screen's key, and pushes them onto the stack. PrefFragment inflates
 * according to its arguments, and its only click action starts a TV source activity in another
 * package when the HDMI entry is clicked on a model whose name contains 963.
 */
package com.dorsazo.leansettings.ui.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.Lg;

/**
 * A {@link LeanbackSettingsFragment} that handles
 * displaying and selecting a group of preferences decided by the root key.
 */
public class SignalSourceFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {

    private static final String PREFERENCE_ROOT = "root";
    private static final String PREFERENCE_RESOURCE_ID = "preferenceResource";
    /**
     * Set in onPreferenceStartInitialScreen; findPreference delegates here, so lookups see only
     * the first screen and need it set first.
     */
    private PreferenceFragment mPreferenceFragment;

    @Override
    public void onPreferenceStartInitialScreen() {
        mPreferenceFragment = buildPreferenceFragment(R.xml.signal_source, null);
        startPreferenceFragment(mPreferenceFragment);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Returning false leaves fragment-valued preferences to the default handling.
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        // Sub-screens are loaded from signal_source, like the initial screen.
        PreferenceFragment frag = buildPreferenceFragment(R.xml.signal_source, pref.getKey());
        startPreferenceFragment(frag);
        return true;
    }

    @Override
    public Preference findPreference(CharSequence prefKey) {
        return mPreferenceFragment.findPreference(prefKey);
    }

    /**
     * The arguments are read back in PrefFragment.onCreatePreferences, where a null root means the
     * whole XML.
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
        @Override
        public void onCreatePreferences(Bundle b, String s) {
            String root = getArguments().getString(PREFERENCE_ROOT, null);
            int prefResId = getArguments().getInt(PREFERENCE_RESOURCE_ID);
            if (root == null) {
                // A null root inflates the whole XML, and any other root only the subtree under
                // that key.
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            Lg.d("lk","[SettingsFragment]  onPreferenceTreeClick getKey:"+preference.getKey());
            if (preference.getKey().equals(getString(R.string.signal_source_hdmi))) {
                // On other models the click does nothing beyond the default handling.
                if(Build.MODEL.contains("963")){
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.zenvarel.tv.settings", "com.zenvarel.tv.settings.TvSourceActivity"));
                    // NEW_TASK lets the activity from the other package start in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }
            }
            return super.onPreferenceTreeClick(preference);
        }
    }

}
