package androidx.leanback.preference;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.PreferenceFragment;

/**
 * Small working replacement for LeanbackSettingsFragment of androidx.leanback:leanback-preference
 * (framework-Fragment flavour), which no registry serves. Only what the settings screens use: it
 * starts the initial screen once (onPreferenceStartInitialScreen), shows each preference fragment
 * handed to startPreferenceFragment in one container, keeping the previous ones on its back stack
 * so BACK returns to them, and receives the clicks on sub-screens and fragment preferences of its
 * LeanbackPreferenceFragment children (onPreferenceStartScreen / onPreferenceStartFragment).
 */
public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback,
        PreferenceFragment.OnPreferenceStartScreenCallback {
    private static final String PREFERENCE_FRAGMENT_TAG =
            "androidx.leanback.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && getChildFragmentManager().getBackStackEntryCount() > 0) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        getChildFragmentManager().popBackStack();
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        // The container is a child: a <fragment> tag gives the root view the tag's own id.
        FrameLayout screens = new FrameLayout(inflater.getContext());
        screens.setId(R.id.settings_preference_fragment_container);
        root.addView(screens);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a restore the child fragment manager brings back the screens itself.
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    /** Called once, when the first screen should be shown: start it with startPreferenceFragment. */
    public abstract void onPreferenceStartInitialScreen();

    /** Shows fragment in place of the current screen; BACK brings the current one back. */
    public void startPreferenceFragment(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        android.app.FragmentTransaction transaction = fm.beginTransaction();
        if (fm.findFragmentByTag(PREFERENCE_FRAGMENT_TAG) != null) {
            transaction.addToBackStack(null).replace(R.id.settings_preference_fragment_container,
                    fragment, PREFERENCE_FRAGMENT_TAG);
        } else {
            transaction.add(R.id.settings_preference_fragment_container, fragment,
                    PREFERENCE_FRAGMENT_TAG);
        }
        transaction.commit();
    }
}
