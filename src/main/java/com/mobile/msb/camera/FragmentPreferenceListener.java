/*
 * Passes every preference change, with its new value, to the held fragment's
 * handlePreferenceChange.
 */
package com.mobile.msb.camera;

import android.preference.Preference;

class FragmentPreferenceListener
        implements Preference.OnPreferenceChangeListener
{
    final Fragment fragment;

    FragmentPreferenceListener(Fragment fragment)
    {
        this.fragment = fragment;
    }

    public boolean onPreferenceChange(Preference preference,
            Object newValue)
    {
        fragment.handlePreferenceChange(preference, newValue);
        // Returning true accepts the change, so the new value is stored.
        return true;
    }
}
