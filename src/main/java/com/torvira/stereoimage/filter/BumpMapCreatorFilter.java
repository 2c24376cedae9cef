/*
 * Builds a grey-scale depth map from a side-by-side pair by block matching. For each small window
 * in the left view it searches the right view for the closest-matching window and records how far
 * left that match lies. applyFilterTo scales the image down according to the quality slider, then
 * bump fills the map row by row through getBestMatchingPoint and normalises it to grey. The map is
 * scaled back up and drawn over the right half, and unless the checkbox is selected it then
 * becomes the whole result.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVLabel;
import com.torvira.gui.GVSlider;
import com.torvira.gui.ImageScaler;
import com.torvira.gui.SMCheckBox;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;
import com.torvira.util.SMMath;

public class BumpMapCreatorFilter extends BaseFilter {

    GVSlider quality;
    SMCheckBox jalla;
    /**
     * Side of the square comparison window in pixels, used by both bump and getBestMatchingPoint.
     */
    int windowSize = 3;

    public BumpMapCreatorFilter() {
        quality = getSlider(Lang.get("Quality"), 0, 100, 10, 50);
        jalla = getCheckBox(Lang.get("Keepleft"), false, new GVLabel("(" + Lang.get("Unchecktokeeponlybump") + ")"));
        generatePanel();
    }

    public String shortName() {
        return Lang.get("BumpMapGenerator");
    }

    public String longName() {
        return shortName();
    }

    public void applyFilterTo(StereoImage stereoImage) {
        Logger log = new Logger("BumpMapGeneratorFilter");
        // The slider's range of 0 to 100 is scaled to 0 to 80, so the work image never reaches
        // full resolution.
        int qualityPecentage = (int) (quality.getDoubleValue() * 0.8);

        int width = stereoImage.getCurrentImage().getWidth();
        int height = stereoImage.getCurrentImage().getHeight();

        // Blends the real size with a floor of 400 by 200 per view. Example: width 2000, height
        // 1000 and slider 50 give 40 percent, so the size is 800 + 240 = 1040 by 400 + 120 = 520.
        int qTargetWidth = (int) ((width * qualityPecentage) / 100 + (400 * (100 - qualityPecentage)) / 100);
        int qTargetHeight = (int) ((height * qualityPecentage) / 100 + (200 * (100 - qualityPecentage)) / 100);

        // srcImage holds both views, each qTargetWidth wide, so the map has the size of one view.
        GVImage srcImage = ImageScaler.stretch(stereoImage.getCurrentImage(), qTargetWidth * 2, qTargetHeight);
        GVImage bumpMap = new GVImage(qTargetWidth, qTargetHeight);

        bump(srcImage, bumpMap);

        // The map is enlarged to one view's size and pasted into the right half, replacing the
        // right view.
        bumpMap = ImageScaler.stretch(bumpMap, stereoImage.getCurrentWidth() / 2, stereoImage.getCurrentHeight());

        stereoImage.getCurrentImage().drawImage(bumpMap, (stereoImage.getCurrentWidth()) / 2, 0);

        // When jalla is not selected, the map alone replaces the image and the left view is
        // dropped.
        if (!jalla.isSelected()) {
            bumpMap.setAsWorkingImage();
            bumpMap.setWorkingAsCurrent();
        }
        log.endLog();
    }

    public StereoTypeEnum getResultStereoType() {
        return null;
    }

    boolean dualSided() {
        return false;
    }

    public boolean canHandle(StereoTypeEnum ste) {
        return ste.isSideBySide();
    }

    public void controllerChanged(Object source) {
    }

    void storeProperties() {
        setProperty("quality", quality.getDoubleValue());
        setProperty("rightSide", jalla.isSelected());
    }

    void loadProperties() {
        quality.setValue(getPropertyDouble("quality"));
        jalla.setSelected(getPropertyBoolean("rightSide"));
    }

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.SPECIAL;
    }

    public PositionEnum getPosition() {
        return PositionEnum.MIDDLE;
    }

    void bump(GVImage srcImage, GVImage destImage) {
        int[] srcBuffer = srcImage.getData();
        int[] destBuffer = destImage.getData();
        int h = srcImage.getHeight();
        int w = srcImage.getWidth();
        // sw is one view's width in the scaled source and also the row stride used for destBuffer;
        // applyFilterTo makes the map exactly that wide.
        int sw = Math.min(destImage.getWidth(), srcImage.getWidth() / 2);

        // bestBest starts at 1 so the normalising division never divides by zero, even when every
        // disparity is 0.
        int bestBest = 1;
        int shiftX = 1;
        POI point;

        for (int y = 0; y < h - windowSize; y++) {
            System.out.println(y * 100.0 / h + "%");
            for (int x = 0; x < sw - windowSize; x += shiftX) {
                point = getBestMatchingPoint(srcBuffer, new POI(0L, x, y), sw, h, w);
                // d is the horizontal distance to the match and is never negative, because the
                // search looks only left of x; flat windows return p itself and give 0.
                int d = x - point.x;
                destBuffer[x + y * sw] = d; // store to buffer
                if (bestBest < d) {
                    bestBest = d;
                }
            }
        }
        // normalize
        for (int i = 0; i < destBuffer.length; i++) {
            // Larger disparity gives a darker grey: d = 0 gives 255, d = bestBest gives -1 and is
            // clamped to 0, and half of bestBest gives 127.
            int c = 255 - ((destBuffer[i] << 8) / bestBest);
            destBuffer[i] = c > 0 ? c * 65793 : 0; // 65793= 1+(1<<8)+(1<<16)
        }
        srcImage.drawImage(destImage, 0, 0);
    }

    /**
     * Returns the top-left corner of the window in the right view, in left-view coordinates, whose
     * colours differ least from the window at p in the left view. data has row stride w, and lw is
     * the offset from a left-view pixel to its right-view partner.
     */
    private POI getBestMatchingPoint(int[] data, POI p, int lw, int h, int w) {
        // The search spans h/80 rows above and below p and up to 128 columns to its left. When h
        // is under 80, ym is 0 and the row range is empty, so unless the window is flat the result
        // stays at (0, 0).
        int ym = h / 80;
        int startY = SMMath.max(0, p.y - ym);
        int endY = SMMath.min(h - windowSize - 1, p.y + ym);
        int startX = SMMath.max(0, p.x - 128);
        int endX = SMMath.min(lw - windowSize - 1, p.x);
        int i = 0;
        int[] buffer = new int[windowSize * windowSize * 3];
        int maxRed = 0, maxGreen = 0, maxBlue = 0;
        int minRed = 255, minGreen = 255, minBlue = 255;
        int avgRed = 0, avgGreen = 0, avgBlue = 0;

        for (int y = 0; y < windowSize; y++) {
            for (int x = 0; x < windowSize; x++) {
                int c = data[p.x + x + (p.y + y) * w];
                int red = (c & 0xff0000) >> 16;
                int green = (c & 0xff00) >> 8;
                int blue = (c & 0xff);
                buffer[i++] = red;
                buffer[i++] = green;
                buffer[i++] = blue;
                avgRed += red;
                avgGreen += green;
                avgBlue += blue;
                if (red > maxRed) {
                    maxRed = red;
                }
                if (green > maxGreen) {
                    maxGreen = green;
                }
                if (blue > maxBlue) {
                    maxBlue = blue;
                }
                if (red < minRed) {
                    minRed = red;
                }
                if (green < minGreen) {
                    minGreen = green;
                }
                if (blue < minBlue) {
                    minBlue = blue;
                }
            }
        }
        // A window whose summed channel ranges are under 32 has too little texture to match, so p
        // comes back unchanged and gives zero disparity.
        if (maxRed + maxGreen + maxBlue - (minRed + minGreen + minBlue) < 32) {
            return p;
        }

        POI best = new POI(0L, 0, 0);
        // Starts just above the largest possible sum of absolute differences, 27 * 255 = 6885, so
        // the first candidate is always taken.
        int bestDiff = windowSize * windowSize * 3 * 256;
        int diff = 0;
        int red, green, blue, index;

        for (int y = startY; y < endY; y++) {
            for (int x = startX; x < endX; x++) {
                index = 0;
                diff = 0;
                for (int my = y; my < y + windowSize; my++) {
                    // mx adds lw to read the candidate from the right view while x stays in
                    // left-view coordinates.
                    for (int mx = x + lw; mx < x + lw + windowSize; mx++) {
                        int c = data[mx + my * w];
                        red = buffer[index++] - ((c & 0xff0000) >> 16);
                        green = buffer[index++] - ((c & 0xff00) >> 8);
                        blue = buffer[index++] - (c & 0xff);
                        diff += (red > 0 ? red : -red) + (green > 0 ? green : -green) + (blue > 0 ? blue : -blue);
                    }
                }
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best.setLocation(x, y, diff);
                }
            }
        }
        return best;
    }
}
