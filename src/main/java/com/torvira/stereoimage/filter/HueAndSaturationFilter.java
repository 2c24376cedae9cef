/*
 * Shifts the hue and changes the saturation of the current stereo image's pixels in place, only
 * within the view regions that the stereo layout and the selected side call for. applyFilterTo
 * reads both sliders, works out each region's start index and size, and hands every region to
 * doFilter. doFilter converts each pixel to HLS, changes it and writes the RGB result back into
 * the same array. storeProperties and loadProperties save and restore both slider values as
 * integers under the keys "hue" and "saturation".
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVSlider;
import com.torvira.image.smgraphics.colorspace.HLS;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

public class HueAndSaturationFilter extends BaseFilter {

    /**
     * Hue shift runs from -180 to 180 and is passed on unscaled.
     */
    GVSlider hue = getSlider(Lang.get("Hue"), -180, 180, 10, 90);
    GVSlider saturation = getSliderWithIcons(Lang.get("Saturation"), -100, 100, 10, 50
    , Images.get("SEPIA_WEAK"), Images.get("SATURATION_STRONG"), null);

    public HueAndSaturationFilter() {
         generatePanel();
    }

    public String shortName() {
        return Lang.get("Huesaturation");
    }

    public String longName() {
        return Lang.get("Huesaturation");
    }

    public void applyFilterTo(StereoImage stereoImage) {
        Logger log = new Logger("HueAndSaturationFilter");
        float hueShift = (float) hue.getValue();
        // The -100..100 slider becomes a fraction, so 50 becomes 0.5 and -100 becomes -1.0.
        float deltaSaturation = (float) saturation.getValue() / 100;
        // With both settings at zero the pixels are left untouched and the log is never ended.
        if(hueShift == 0 && deltaSaturation == 0) return;
        int[] data = stereoImage.getCurrentData();
        int w = stereoImage.getCurrentWidth();
        int h = stereoImage.getCurrentHeight();
        if (stereoImage.getStereoType().isSideBySide()) {
            if (isLeftSide() || isBothSides()) {
                // Side by side: the left view is columns 0 to (w >> 1) - 1 across all rows, so for
                // w = 2000 that is columns 0 to 999.
                doFilter(data , 0, w >> 1, h, w, hueShift, deltaSaturation);
            }
            if (isRightSide() || isBothSides()) {
                // The right view's offset is a column index in the first row; doFilter adds y *
                // imgWidth for each later row.
                doFilter(data, w >> 1, w >> 1, h, w, hueShift, deltaSaturation);
            }
        } else if (stereoImage.getStereoType().isAboveBelow()) {
            if (isLeftSide() || isBothSides()) {
                // Above/below: the upper view is the first h >> 1 rows at full width.
                doFilter(data, 0, w, h >> 1, w, hueShift, deltaSaturation);
            }
            if (isRightSide() || isBothSides()) {
                // The lower view starts on row h >> 1 of the row-major pixel array.
                doFilter(data, w * (h >> 1), w, h >> 1, w, hueShift, deltaSaturation);
            }
        }
        else if (stereoImage.getStereoType().isDualView()) {
            if(isLeftSide() || isBothSides()) {
                // Dual view is split into three columns of width w / 3; "left" covers the outer
                // two and "right" the middle one, so for w = 900 the regions start at 0 and 600,
                // and at 300.
                doFilter(data, 0, w / 3, h, w, hueShift, deltaSaturation);
                doFilter(data, 2 * w / 3, w / 3, h, w, hueShift, deltaSaturation);
            }
            if(isRightSide() || isBothSides()) {
                doFilter(data, w / 3, w / 3, h, w, hueShift, deltaSaturation);
            }
        }
        else if (stereoImage.getStereoType().isMono() && isActive()) {
            // Mono images are filtered only when isActive() is true, and then as one full-size
            // region.
            doFilter(data , 0, w, h, w, hueShift, deltaSaturation);
        }
        log.endLog();
    }

    /**
     * offset is the array index of the region's top-left pixel, w and h are the region's size, and
     * imgWidth is the row stride. A pixel's index is offset + x + y * imgWidth. One HLS object is
     * reused for every pixel.
     */
    static private void doFilter(int [] pixels, int offset, int w, int h, int imgWidth, float hueShift, float saturation) {
        HLS hls = new HLS();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                hls.rgb2HLS(pixels[offset + x + (y * imgWidth)]);
                hls.changeHueAndSaturation(hueShift, saturation);
                pixels[offset + x + (y * imgWidth)] = hls.getRGBi();
            }
        }
    }

    public StereoTypeEnum getResultStereoType() {
        return null;
    }

    boolean dualSided() {
        return true;
    }

    /**
     * Accepts exactly the four layouts that applyFilterTo has branches for.
     */
    public boolean canHandle(StereoTypeEnum stereoType) {
        return (stereoType.isSideBySide() || stereoType.isAboveBelow() || stereoType.isDualView() || stereoType.isMono());
    }
    public void controllerChanged(Object object) {

    }

    /**
     * These key names must match the ones read in loadProperties.
     */
    void storeProperties() {
        setProperty("hue", hue.getValue());
        setProperty("saturation", saturation.getValue());
    }

    void loadProperties() {
        hue.setValue(getPropertyInt("hue"));
        saturation.setValue(getPropertyInt("saturation"));
    }

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.COLOR;
    }

    public PositionEnum getPosition() {
        return PositionEnum.MIDDLE;
    }

}
