/*
 * Base for preference screens that send every registered preference's click to one handler, the
 * subclass's onPreferenceClick, which tells the clicks apart by the Preference it is given.
 */
package nz.co.dalrelin.android.crichq.util;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.StringRes;

/**
 * A preference screen whose clickable preferences report their clicks to the fragment itself,
 * through {@link #onPreferenceClick(Preference)}.
 */
public abstract class ClickPreferenceFragment extends PreferenceFragment
        implements Preference.OnPreferenceClickListener {

    /**
     * Finds the preference whose key is the given string and makes this fragment its click
     * listener. The preference must already be on the screen, so addPreferencesFromResource has to
     * run first.
     *
     * @param keyResId the string resource holding the preference's key
     * @return the preference, to be cast to its own type (e.g. CheckBoxPreference)
     */
    protected Preference addPreference(@StringRes int keyResId) {
        // The key resource is turned into its string first, because findPreference matches by key
        // text. It returns null for a key not yet on the screen, and the next line then throws
        // NullPointerException.
        Preference preference = findPreference(getString(keyResId));
        preference.setOnPreferenceClickListener(this);
        return preference;
    }
}
