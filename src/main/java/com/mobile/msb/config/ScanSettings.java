package com.mobile.msb.config;

/**
 * Single shared holder for scan options chosen across screens. Values live only in memory and stay
 * null (strings) or 0 (threshold) until a setter runs.
 */
public class ScanSettings {

    private static ScanSettings instance = null;
    private int threshold;
    private String orientation;
    private String colorMode;
    private String pageSize;

    private ScanSettings() {

    }

    /**
     * Created on first call. Every later call returns the same object, so a setter anywhere
     * changes what all readers see.
     */
    public static ScanSettings getInstance() {
        if (instance == null) {
            instance = new ScanSettings();
        }
        return instance;
    }

    /**
     * @param threshold value for Black and White Mode. Range: 9 to 25
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * @param orientation page orientation. Values: portrait/Landscape/Automatic
     */
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    /**
     * @return page orientation
     */
    public String getOrientation() {
        return orientation;
    }

    /**
     * @param colorMode mode for saving image. Values: color/grey/bw
     */
    public void setColorMode(String colorMode) {
        this.colorMode = colorMode;
    }

    /**
     * @return String value of color mode
     */
    public String getColorMode() {
        return colorMode;
    }

    /**
     * @param pagesize value of the page size selected
     */
    public void setPageSize(String pagesize) {
        this.pageSize = pagesize;
    }

    /**
     * @return value of page size selected
     */
    public String getPageSize() {
        return pageSize;
    }

    /**
     * @return value of threshold for Black and White image
     */
    public int getThreshold() {
        return threshold;
    }

}
