/*
 * Mirrors pixels left to right within the selected views, in place in the packed pixel array.
 * applyFilterTo cuts the image into regions (offset, width, height and a full-width row pitch) for
 * each stereo layout and calls flip on each region. An anaglyph holds both views in one frame, so
 * flipAnaglyph mirrors only the channels of the chosen side.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

public class HorizontalFlipFilter extends BaseFilter {

    public HorizontalFlipFilter() {
        generatePanel();
    }

    public String shortName() {
        return Lang.get("Horizontalflip");
    }

    public String longName() {
        return Lang.get("Horizontalflip");
    }

    public void applyFilterTo(StereoImage img) {
        Logger log = new Logger("HorizontalFlipFilter");
        int w = img.getCurrentWidth();
        int h = img.getCurrentHeight();
        int d[] = img.getCurrentData();
        if (img.getStereoType().isSideBySide()) {
            if (isLeftSide() || isBothSides()) {
                flip(d, 0, w / 2, h, w);
            }
            if (isRightSide() || isBothSides()) {
                flip(d, w / 2, w / 2, h, w);
            }
        } else if (img.getStereoType().isAboveBelow()) {
            if (isLeftSide() || isBothSides()) {
                flip(d, 0, w, h / 2, w);
            }
            if (isRightSide() || isBothSides()) {
                flip(d, w * (h / 2), w, h / 2, w);
            }
        } else if (img.getStereoType().isDualView()) {
            // In dual view the left side is the two outer thirds, each mirrored on its own, and
            // the right side is the middle third.
            if (isLeftSide() || isBothSides()) {
                flip(d, 0, w / 3, h, w);
                flip(d, w * 2 / 3, w / 3, h, w);
            }
            if (isRightSide() || isBothSides()) {
                flip(d, w / 3, w / 3, h, w);
            }
        } else if (img.getStereoType().isMono()) {
            if (isActive()) {
                flip(d, 0, w, h, w);
            }
        } else if (img.getStereoType().isAnaglyph()) {
            // Choosing both sides runs two passes, red and then green and blue, which together
            // mirror all three colour channels.
            if (isLeftSide() || isBothSides()) {
                flipAnaglyph(d, 0, w, h, w, true);
            }
            if (isRightSide() || isBothSides()) {
                flipAnaglyph(d, 0, w, h, w, false);
            }
        }
        log.endLog();
    }

    public StereoTypeEnum getResultStereoType() {
        return null;
    }

    private static final void flip(int[] dest, int destP, int w, int h, int pitch) {
        // After the decrement w is the last column, and m is half the width rounded down. A width
        // of 5 swaps 0 with 4 and 1 with 3 and leaves the centre column. A width of 4 swaps 0 with
        // 3 and 1 with 2.
        w--;
        int m = (w + 1) >> 1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < m; x++) {
                int t = dest[destP + w - x + y * pitch];
                dest[destP + w - x + y * pitch] = dest[destP + x + y * pitch];
                dest[destP + x + y * pitch] = t;
            }
        }
    }

    private static final void flipAnaglyph(int[] dest, int destP, int w, int h, int pitch, boolean swap) {
        w--;
        int m = (w + 1) >> 1;
        if (swap) {
            // mirror only the red channel
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < m; x++) {
                    int t2 = dest[destP + w - x + y * pitch];
                    int t = dest[destP + x + y * pitch];
                    // Each write joins the red byte from one end with the green and blue bytes
                    // from the other. The masks leave out the top byte, so these pixels come back
                    // with it zero.
                    dest[destP + w - x + y * pitch] = 0xff0000 & t | 0xffff & t2;
                    dest[destP + x + y * pitch] = 0xff0000 & t2 | 0xffff & t;
                }
            }
        } else {
            // mirror only the green and blue channels
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < m; x++) {
                    int t2 = dest[destP + w - x + y * pitch];
                    int t = dest[destP + x + y * pitch];
                    dest[destP + w - x + y * pitch] = 0xff0000 & t2 | 0xffff & t;
                    dest[destP + x + y * pitch] = 0xff0000 & t | 0xffff & t2;
                }
            }
        }
    }

    boolean dualSided() {
        return true;
    }

    public boolean canHandle(StereoTypeEnum stype) {
        return stype.isSideBySide() || stype.isAboveBelow() || stype.isDualView() ||
               stype.isMono() || stype.isAnaglyph();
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
        return PositionEnum.MIDDLE;
    }
}
