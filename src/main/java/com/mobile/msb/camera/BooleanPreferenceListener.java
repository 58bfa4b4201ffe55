/*
 * Parses a changed preference's value as a boolean and hands it to
 * Fragment.applyBooleanPreference.
 */
package com.mobile.msb.camera;

import android.preference.Preference;

class BooleanPreferenceListener implements Preference.OnPreferenceChangeListener
{
    final Fragment fragment;

    BooleanPreferenceListener(Fragment fragment)
    {
        this.fragment = fragment;
    }

    public boolean onPreferenceChange(Preference preference,
            Object newValue)
    {
        // Only "true", in any letter case, parses as true.
        Fragment.applyBooleanPreference(Boolean.parseBoolean(newValue.toString()));
        return true;
    }
}
