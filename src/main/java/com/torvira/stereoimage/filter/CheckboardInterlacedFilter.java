/*
 * Turns a side by side pair into one checkerboard-interlaced image as wide as a single view, where
 * neighbouring pixels alternate between the left and right views and the pattern shifts by one
 * column on every row. applyFilterTo passes the current image to applyViewType, which calls
 * getInterlaced only for side by side input and otherwise returns the same image, and the result
 * replaces the current image.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

public class CheckboardInterlacedFilter extends BaseFilter {

    public CheckboardInterlacedFilter() {
        generatePanel();
    }

    public String shortName() {
        return new StringBuffer().append(Lang.get("Interlaced")).append(" - ").append(Lang.get("Checkboard")).toString();
    }

    public String longName() {
        return new StringBuffer().append(Lang.get("Interlaced")).append(" - ").append(Lang.get("Checkboard")).toString();
    }

    public GVImage applyViewType(GVImage image, StereoImage stereoImage) {
        GVImage newImage = image;
        int w = image.getWidth();
        int h = image.getHeight();
        if (stereoImage.getStereoType().isSideBySide()) {
            // w >> 1 serves both as the width of one view and as the offset of the right view
            // within each source row, whose stride is the full width w.
            newImage = getInterlaced(image, w >> 1, h, w, w >> 1);
        }
        return newImage;
    } // end applyViewType

    protected GVImage getInterlaced(final GVImage image, final int w, final int h, final int width, final int wOffs) {
        GVImage workingImg = GVImage.getWorkingImage(w, h);
        final int[] data = image.getData();
        final int[] data2 = workingImg.getData();
        for (int y = 0; y < h; y++) {
            final int offsL = y * width;
            // Even rows put the left pixel at column x and the right pixel at x+1, and odd rows
            // swap them. For example, y = 1 and x = 0 write right at column 0 and left at column
            // 1.
            final int offsV = y & 1; // start even/odd
            final int offsS = 1 - offsV;
            // Columns are taken in pairs, and each view's pair is averaged into the one output
            // pixel that view gets, so each view keeps half its horizontal detail. With an odd w,
            // the last output column is not written by this loop.
            for (int x = 0; x < w - 1; x += 2) {
                final int rgbA = data[x + offsL]; // left pixel
                final int rgbB = data[x + offsL + 1];
                // This is a per-channel average that truncates and sets no alpha bits. For
                // example, 0xFF0000 and 0x000000 give 0x7F0000.
                final int rgbL = (((((rgbA >> 16) & 0xFF) + ((rgbB >> 16) & 0xFF)) >> 1) << 16)
                        | (((((rgbA >> 8) & 0xFF) + ((rgbB >> 8) & 0xFF)) >> 1) << 8) //
                        | ((((rgbA) & 0xFF) + ((rgbB) & 0xFF)) >> 1);
                data2[x + y * w + offsV] = rgbL;
                final int rgbAS = data[x + offsL + wOffs]; // right pixel
                final int rgbBS = data[x + offsL + wOffs + 1];
                final int rgbS = (((((rgbAS >> 16) & 0xFF) + ((rgbBS >> 16) & 0xFF)) >> 1) << 16)
                        | (((((rgbAS >> 8) & 0xFF) + ((rgbBS >> 8) & 0xFF)) >> 1) << 8) //
                        | ((((rgbAS) & 0xFF) + ((rgbBS) & 0xFF)) >> 1);
                data2[x + y * w + offsS] = rgbS;
            }
        }
        return workingImg;
    }// end getInterlaced

    public void applyFilterTo(StereoImage stereoImage) {

        Logger log = new Logger(getClass().getName());

        // Only side by side input is changed; other layouts get back the same image object.
        stereoImage.setCurrentImage(applyViewType(stereoImage.getCurrentImage(), stereoImage));

        log.endLog();

    } // end applyFilterTo

    public StereoTypeEnum getResultStereoType() {
        return StereoTypeEnum.CHECKERBOARD;
    }

    boolean dualSided() {
        return false;
    }

    public boolean canHandle(StereoTypeEnum sourceStereoType) {
        return sourceStereoType.isSideBySide();
    }

    public void controllerChanged(Object c) {

    } // end controllerChanged

    void storeProperties() {
        // nothing to store
    } // end storeProperties

    void loadProperties() {
        // nothing to load
    } // end loadProperties

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.SPECIAL;
    }

    public PositionEnum getPosition() {
        return PositionEnum.LAST;
    }

    public boolean showAsViewHandler() {
        return true;
    }

} // end class CheckboardInterlacedFilter
