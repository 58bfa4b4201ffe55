/*
 * Parses a changed image-size preference as an integer index, stores it in
 * AppContext.mainScreenObj and applies it through the held screen.
 */
package com.mobile.msb.camera;

import android.preference.Preference;

class ImageSizePreferenceListener
        implements Preference.OnPreferenceChangeListener
{
    final MSBMainScreen screen;

    ImageSizePreferenceListener(MSBMainScreen screen)
    {
        this.screen = screen;
    }

    public boolean onPreferenceChange(Preference preference,
            Object newValue)
    {
        // A non-integer value makes Integer.parseInt throw NumberFormatException before either
        // update.
        AppContext.mainScreenObj.imageSizeIndex = Integer.parseInt(newValue
                .toString());
        screen.setCameraImageSizeIndex(Integer.parseInt(newValue
                .toString()), false);
        return true;
    }
}
