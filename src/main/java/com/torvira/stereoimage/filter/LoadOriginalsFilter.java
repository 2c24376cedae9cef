/*
 * Filter named Redo that asks the stereo image to reload its images, accepting any input type and
 * reporting a side-by-side result. It has no settings, so its controller and property methods do
 * nothing.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVLabel;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.util.SMSizeException;

public class LoadOriginalsFilter extends BaseFilter {
    public LoadOriginalsFilter() {
        // The panel holds only an informational label.
        addJComponent(new GVLabel(Lang.get("Originalsmustnotbemoved")));
        generatePanel();
    }

    public String shortName() {
        return Lang.get("Redo");
    }

    public String longName() {
        return Lang.get("Redo");
    }

    public void applyFilterTo(StereoImage stereoImage) {
        try {
            // An SMSizeException is caught and ignored, so the filter returns normally.
            stereoImage.reloadImages();
        } catch (SMSizeException e) {
        }
    }

    public boolean canHandle(StereoTypeEnum stereoType) {
        return true;
    }

    public StereoTypeEnum getResultStereoType() {
        // Declares the result as side by side whatever the input type was.
        return StereoTypeEnum.SIDEBYSIDE;
    }

    boolean dualSided() {
        return false;
    }

    public void controllerChanged(Object controller) {
    }

    void storeProperties() {
    }

    void loadProperties() {
    }

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.IMAGE;
    }

    public PositionEnum getPosition() {
        return PositionEnum.LAST;
    }
}
