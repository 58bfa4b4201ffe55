/*
 * Forwards each preference change, unchanged, to the held fragment's handlePreferenceChange.
 */
package com.mobile.msb.camera;

import android.preference.Preference;

class FragmentPreferenceForwarder
        implements Preference.OnPreferenceChangeListener
{
    final Fragment fragment;

    FragmentPreferenceForwarder(Fragment fragment)
    {
        this.fragment = fragment;
    }

    public boolean onPreferenceChange(Preference preference,
            Object newValue)
    {
        fragment.handlePreferenceChange(preference, newValue);
        // Returning true lets the preference framework store the new value.
        return true;
    }
}
