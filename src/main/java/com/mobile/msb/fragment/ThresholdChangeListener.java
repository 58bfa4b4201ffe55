/*
 * Turns seek-bar positions into conversion thresholds for EnhanceFragment. Each recognised
 * position sets the fragment's threshold, starts a fresh EnhanceTask and stores the value in the
 * ScanSettings singleton. The next EnhanceFragment reads that stored value in onActivityCreated.
 */
package com.mobile.msb.fragment;

import com.mobile.msb.config.ScanSettings;
import com.mobile.msb.seekbar.RangeSeekBar;

class ThresholdChangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {
    final EnhanceFragment enhanceFragment;

    ThresholdChangeListener(EnhanceFragment fragment) {
        this.enhanceFragment = fragment;
    }

    @Override
    public void onValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

        // Position p maps to threshold 2p + 7, so 1 gives 9, 4 gives 15 and 9 gives 25. A position
        // outside 1 to 9 changes nothing and starts no task, and a null minValue fails when the
        // switch unboxes it.
        switch (minValue) {
            case 1:
                enhanceFragment.threshold = 9;
                enhanceFragment.new EnhanceTask(enhanceFragment.threshold).execute();
                break;
            case 2:
                enhanceFragment.threshold = 11;
                enhanceFragment.new EnhanceTask(enhanceFragment.threshold).execute();
                break;
            case 3:
                enhanceFragment.threshold = 13;
                enhanceFragment.new EnhanceTask(enhanceFragment.threshold).execute();
                break;
            case 4:
                enhanceFragment.threshold = 15;
                enhanceFragment.new EnhanceTask(enhanceFragment.threshold).execute();
                break;
            case 5:
                enhanceFragment.threshold = 17;
                enhanceFragment.new EnhanceTask(enhanceFragment.threshold).execute();
                break;
            case 6:
                enhanceFragment.threshold = 19;
                enhanceFragment.new EnhanceTask(enhanceFragment.threshold).execute();
                break;
            case 7:
                enhanceFragment.threshold = 21;
                enhanceFragment.new EnhanceTask(enhanceFragment.threshold).execute();
                break;
            case 8:
                enhanceFragment.threshold = 23;
                enhanceFragment.new EnhanceTask(enhanceFragment.threshold).execute();
                break;
            case 9:
                enhanceFragment.threshold = 25;
                enhanceFragment.new EnhanceTask(enhanceFragment.threshold).execute();
                break;
        }

        // Saves the threshold even when the switch matched no case. The singleton is fetched here
        // if onCreateView has not yet assigned the fragment's settings field.
        if (enhanceFragment.settings != null) {
            enhanceFragment.settings.setThreshold(enhanceFragment.threshold);
        } else {
            enhanceFragment.settings = ScanSettings.getInstance();
            enhanceFragment.settings.setThreshold(enhanceFragment.threshold);
        }
    }

}
