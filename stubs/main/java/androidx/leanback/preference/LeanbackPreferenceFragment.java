package androidx.leanback.preference;

import android.app.Fragment;

import androidx.preference.PreferenceFragment;

/**
 * Small working replacement for LeanbackPreferenceFragment of androidx.leanback:leanback-preference
 * (framework-Fragment flavour), which no registry serves. A preference screen over the served
 * androidx.preference PreferenceFragment that hands its callbacks (sub-screen and fragment
 * preference clicks) to the LeanbackSettingsFragment it is shown in.
 */
public abstract class LeanbackPreferenceFragment extends PreferenceFragment {

    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
