/*
 * Displaces the pixels of each half of a side-by-side image horizontally by amounts taken from the
 * brightness of a bump map, to fake depth. The map is either loaded from the chosen file or taken
 * from the right half. In the second case the left half is first copied over the right, so both
 * views start from the same picture. doFilter then runs bump once per half with that half's slider
 * amount. bump rebuilds each row in a scratch buffer, stretching and blending the pixels it moves
 * before writing the row back.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVLabel;
import com.torvira.gui.GVSlider;
import com.torvira.gui.GVTextField;
import com.torvira.gui.ImageScaler;
import com.torvira.gui.SMCheckBox;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;
import com.torvira.util.Utility;

public class BumpMapFilter extends BaseFilter {

    GVSlider leftShift, rightShift;
    private GVTextField file;
    /**
     * Selected by default; controllerChanged disables the file field while it is selected.
     */
    SMCheckBox useRight = getCheckBox(Lang.get("BumpOnRightside"), true, new GVLabel("(" + Lang.get("Unchecktousefile") + ")"));

    public BumpMapFilter() {
        file = getFileChooser(Lang.get("Bumpmap"), true);
        leftShift = getSlider(Lang.get("Leftshift"), -100, 100, 0, 0, Lang.get("Left"), Lang.get("Right"), new GVLabel(""));
        rightShift = getSlider(Lang.get("Rightshift"), -100, 100, 0, 0, Lang.get("Left"), Lang.get("Right"), new GVLabel(""));
        generatePanel();
    }

    public String shortName() {
        return Lang.get("BumpMapfilter");
    }

    public String longName() {
        return shortName();
    }

    public void applyFilterTo(StereoImage stereoImage) {
        Logger log = new Logger("BumpMapFilter");
        // File mode: the map is stretched to one view's size so its row stride matches what bump
        // reads.
        if (!useRight.isSelected()) {
            int width = stereoImage.getCurrentWidth();
            int height = stereoImage.getCurrentHeight();
            UniFile f = new UniFile(file.getText());
            GVImage bumpImage = Utility.loadImage(f);

            if (bumpImage == null) {
                return; // file could not be loaded
            }
            bumpImage = ImageScaler.stretch(bumpImage, (width) / 2, height);
            stereoImage.getCurrentImage().resetClip();
            // The sliders run from -100 to 100 and are passed on as -1 to 1.
            doFilter(stereoImage.getCurrentImage(), bumpImage, leftShift.getDoubleValue() / 100.0, rightShift.getDoubleValue() / 100.0);
        } else { // use right side for shift
            int width = stereoImage.getCurrentWidth();
            int height = stereoImage.getCurrentHeight();
            GVImage bumpImage = new GVImage(width / 2, height);
            int[] bumpBuffer = bumpImage.getData();
            int[] srcBuffer = stereoImage.getCurrentImage().getData();
            // Takes the right view as the map and overwrites it with the left view, so the right
            // half's shift starts from the left picture.
            for (int x = 0; x < width / 2; x++) {
                for (int y = 0; y < height; y++) {
                    try {
                        bumpBuffer[x + y * (width / 2)] = srcBuffer[((width) / 2) + x + y * width];
                        srcBuffer[((width) / 2) + x + y * width] = srcBuffer[x + y * width];
                    } catch (Exception e) {
                    }
                }
            }
            doFilter(stereoImage.getCurrentImage(), bumpImage, leftShift.getDoubleValue() / 100.0, rightShift.getDoubleValue() / 100.0);
        }
        log.endLog();
    }

    /**
     * Each bump call reads and writes only its own half, so running the left half first does not
     * affect the right.
     */
    private void doFilter(GVImage result, GVImage bumpImage, double leftAmount, double rightAmount) {
        bump(result, bumpImage, leftAmount, true);
        bump(result, bumpImage, rightAmount, false);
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
        if (source.equals(useRight)) {
            file.setEnabled(!useRight.isSelected());
        }
    }

    void storeProperties() {
        setProperty("useRightSide", useRight.isSelected());
        setProperty("leftShift", leftShift.getDoubleValue());
        setProperty("rightShift", rightShift.getDoubleValue());
        setProperty("bumpFile", file.getText());
    }

    void loadProperties() {
        useRight.setSelected(getPropertyBoolean("useRightSide"));
        leftShift.setValue(getPropertyDouble("leftShift"));
        rightShift.setValue(getPropertyDouble("rightShift"));
        file.setText(getPropertyString("bumpFile"));
    }

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.SPECIAL;
    }

    public PositionEnum getPosition() {
        return PositionEnum.MIDDLE;
    }

    /**
     * Rewrites one half row by row: each source pixel at x moves to x plus its map brightness
     * times melt. A shift of 0 leaves the half unchanged.
     */
    void bump(GVImage srcImage, GVImage bumpmap, double shift, boolean leftSide) {

        if (shift == 0) {
            return; // nothing will happen
        }
        int[] srcBuffer = srcImage.getData();
        int[] bumpBuffer = bumpmap.getData();
        int h = srcImage.getHeight();
        int w = srcImage.getWidth();
        // bumpBuffer is read with row stride sw, so the map must be exactly sw wide.
        int sw = Math.min(bumpmap.getWidth(), srcImage.getWidth() / 2);
        int xOffset = leftSide ? 0 : sw;
        // Scales the shift to the view width. Example: sw = 1024 and shift = 1 give melt = 1/3, so
        // a white map pixel (channel sum 765) moves its source pixel 255 columns and a black one
        // leaves it in place.
        double melt = shift * (sw / 1024.0) / 3.0;
        // Holds one output row and is reused for every row without being cleared, so any column
        // not written in a row keeps its value from the row before.
        int[] cc = new int[sw];
        for (int y = 0; y < h; y++) {
            if (melt > 0) { // case 1: shift > 0
                // A positive shift moves pixels right; scanning from the right means a pixel
                // further left, written later, covers any pixel at the column it lands on.
                for (int x = sw - 1; x >= 0; x--) {
                    int c = bumpBuffer[x + y * sw];
                    double factor = ((c >> 16 & 0xff) + (c >> 8 & 0xff) + (c & 0xff)) * melt;
                    int x2 = (int) (x + factor);
                    // Targets at column 0, or at sw and beyond, are dropped.
                    if (x2 > 0 && x2 < sw) {
                        int c2 = srcBuffer[x + y * w + xOffset];
                        // Fills the gap from x to x2 - 1 with a ramp from the left neighbour c3
                        // toward c2, with pos climbing by 1/(x2 - x) from 0. Example: factor 2.25
                        // at x = 10 gives x2 = 12, cc[10] fully c3, cc[11] half and half, and
                        // cc[12] = c2.
                        if (x2 > x) { // make anti-aliased area if x slides more than one pixel
                            int c3 = x - 1 > 0 ? srcBuffer[x + y * w + xOffset - 1] : c2;
                            double pos = 0;
                            double move = 1.0 / (x2 - x);
                            for (int x3 = x; x3 < x2; x3++) {
                                // Channels are recombined as (red << 16) + (green << 8) + blue, so
                                // the written pixel's top byte is zero.
                                cc[x3] = ((((int) ((c2 >> 16 & 0xff) * pos + (c3 >> 16 & 0xff) * (1 - pos))) << 16) + (((int) ((c2 >> 8 & 0xff) * pos + (c3 >> 8 & 0xff) * (1 - pos))) << 8) + ((int) ((c2 & 0xff) * pos + (c3 & 0xff) * (1 - pos))));
                                pos += move;
                            }
                        }
                        cc[x2] = c2;
                        // second element
                        if (x2 + 1 < sw) {
                            // The fractional part of the move bleeds into the next column: with
                            // factor 2.25, cc[13] becomes 75 percent of its old value plus 25
                            // percent of c2.
                            double frac = factor - (int) (factor); // part after decimal point
                            double fracInv = 1 - frac;
                            int c3 = cc[x2 + 1];
                            cc[x2 + 1] = ((((int) ((c3 >> 16 & 0xff) * fracInv + (c2 >> 16 & 0xff) * frac)) << 16) + (((int) ((c3 >> 8 & 0xff) * fracInv + (c2 >> 8 & 0xff) * frac)) << 8) + ((int) ((c3 & 0xff) * fracInv + (c2 & 0xff) * frac)));
                        }
                    }
                } // END of case 1
            } else if (melt < 0) { // case 2: shift < 0
                // A negative shift moves pixels left; scanning from the left lets the later,
                // further-right pixel win where two land on the same column.
                for (int x = 0; x < sw; x++) {
                    int c = bumpBuffer[x + y * sw];
                    double factor = ((c >> 16 & 0xff) + (c >> 8 & 0xff) + (c & 0xff)) * melt;
                    // The cast truncates toward zero, so a factor of -2.75 moves a pixel 2 columns
                    // and the remaining 0.75 is blended into x2 - 1 below.
                    int x2 = (int) (x + factor);
                    if (x2 >= 0 && x2 <= sw) {
                        int c2 = srcBuffer[x + y * w + xOffset];
                        // Mirror of the right-shift ramp: fills x2 up to x - 1 using the right
                        // neighbour c3, or c2 at the half's last column.
                        if (x2 < x) { // make anti-aliased area if x slides more than one pixel
                            int c3 = x + 1 < sw ? srcBuffer[x + y * w + xOffset + 1] : c2;
                            double pos = 0;
                            double move = 1.0 / (x - x2);
                            for (int x3 = x2; x3 < x; x3++) {
                                cc[x3] = ((((int) ((c2 >> 16 & 0xff) * pos + (c3 >> 16 & 0xff) * (1 - pos))) << 16) + (((int) ((c2 >> 8 & 0xff) * pos + (c3 >> 8 & 0xff) * (1 - pos))) << 8) + ((int) ((c2 & 0xff) * pos + (c3 & 0xff) * (1 - pos))));
                                pos += move;
                            }
                        }
                        cc[x2] = c2;
                        // second element
                        if (x2 - 1 >= 0) {
                            double frac = (int) (factor) - factor; // part after decimal point
                            double fracInv = 1 - frac;
                            int c3 = cc[x2 - 1];
                            cc[x2 - 1] = ((((int) ((c3 >> 16 & 0xff) * fracInv + (c2 >> 16 & 0xff) * frac)) << 16) + (((int) ((c3 >> 8 & 0xff) * fracInv + (c2 >> 8 & 0xff) * frac)) << 8) + ((int) ((c3 & 0xff) * fracInv + (c2 & 0xff) * frac)));
                        }
                    }
                }
            }//End of case 2
            // Writes the rebuilt row back into this half only.
            System.arraycopy(cc, 0, srcBuffer, y * w + xOffset, sw);
        }
    }
}
