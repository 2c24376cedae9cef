/*
 * Remaps pixel brightness through a 256-entry lookup table built from a region's histogram. The
 * curve is picked in the panel: cumulative equalization, a linear stretch between the lowest and
 * highest occupied levels, or a stretch that clips a percentage at each end. applyFilterTo cuts
 * the packed pixel array into the regions of the stereo layout. doFilter builds a histogram and a
 * table for each region, so every region is treated on its own, and changeLuminans then rescales
 * that region's pixels in place.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVSlider;
import com.torvira.gui.SMButtonGroup;
import com.torvira.gui.SlideConverter;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;
import com.torvira.util.Utility;

public class HistogramFilter extends BaseFilter {
    /**
     * The choices map to the Integer constants below. Those are static, so they are set before
     * this instance field is built, and the selection is compared with equals.
     */
    SMButtonGroup type = getRadioButtons(Lang.get("Type"),
                                         new String[]{Lang.get("Equalize") + "  ",
                                         Lang.get("Contraststretch") + "  ",
                                         Lang.get("Endsincontraststretch") + "(*)  "},
                                         new Integer[]{EQUALIZE, STRETCH,
                                         ENDSIN}, 0);
    GVSlider lowThreshold = getSlider("(*)" + Lang.get("Lowthreshold"), 0, 100, 5, 20);
    GVSlider highThreshold = getSlider("(*)" + Lang.get("Highthreshold"), 0, 100, 5, 20);
    static final Integer EQUALIZE = new Integer(0);
    static final Integer STRETCH = new Integer(1);
    static final Integer ENDSIN = new Integer(2);

    /**
     * Both sliders start disabled because the initial selection, index 0, is equalize.
     * controllerChanged enables them when the ends-in curve is chosen, and the panel is generated
     * only after the sliders are configured.
     */
    public HistogramFilter() {
        lowThreshold.setEnabled(false);
        highThreshold.setEnabled(false);
        lowThreshold.setConverter(conv);
        highThreshold.setConverter(conv);
        generatePanel();
    }

    public String shortName() {
        return Lang.get("Histogramoperation");
    }

    public String longName() {
        return Lang.get("Histogramoperation");
    }

    public void applyFilterTo(StereoImage img) {
        Logger log = new Logger("HistogramFilter");
        int w = img.getCurrentWidth();
        int h = img.getCurrentHeight();
        int d[] = img.getCurrentData();
        // Each region is an offset, a width and a height, with the full width as the row pitch.
        // Side-by-side splits the columns at w/2, and above-below starts the lower half at offset
        // w*(h/2). Dual view treats the two outer thirds as the left side and the middle third as
        // the right, and each outer third gets its own histogram.
        if (img.getStereoType().isSideBySide()) {
            if (isLeftSide() || isBothSides()) {
                doFilter(d, 0, w / 2, h, w);
            }
            if (isRightSide() || isBothSides()) {
                doFilter(d, w / 2, w / 2, h, w);
            }
        } else if (img.getStereoType().isAboveBelow()) {
            if (isLeftSide() || isBothSides()) {
                doFilter(d, 0, w, h / 2, w);
            }
            if (isRightSide() || isBothSides()) {
                doFilter(d, w * (h / 2), w, h / 2, w);
            }
        } else if (img.getStereoType().isDualView()) {
            if (isLeftSide() || isBothSides()) {
                doFilter(d, 0, w / 3, h, w);
                doFilter(d, w * 2 / 3, w / 3, h, w);
            }
            if (isRightSide() || isBothSides()) {
                doFilter(d, w / 3, w / 3, h, w);
            }
        } else if (img.getStereoType().isMono() && isActive()) {
            doFilter(d, 0, w, h, w);
        }
        log.endLog();
    }

    private void doFilter(int[] d, int offs, int w1, int h1,
                          int pitch) {
        int[] hist = Utility.getHistogram(d, offs, h1, w1, pitch);
        float[] lookupTable = null;
        if (type.getSelectedItem().equals(EQUALIZE)) {
            lookupTable = equalizeHistogram(hist, (float)w1 * h1);
        } else if (type.getSelectedItem().equals(STRETCH)) {
            lookupTable = contrastStretchHistogram(hist);
        } else {
            // The high threshold is passed one above the slider value. With both sliders at 5,
            // levels are clipped where under 5% of pixels lie at or below and where under 6%
            // remain above.
            lookupTable = endsInContrastStretchHistogram(hist,
                    lowThreshold.getValue(), highThreshold.getValue() + 1,
                    (float)w1 * h1);
        }
        changeLuminans(d, offs, h1, w1, pitch, lookupTable);
    }

    public StereoTypeEnum getResultStereoType() {
        return null;
    }

    private float[] endsInContrastStretchHistogram(int[] hist, float lowT,
            float highT, float pixels) {
        float[] l1UT = new float[256];
        int q75 = 0;
        int q25 = 0;
        int level = 0;
        // One cumulative pass sets q25 to the last level still under lowT percent. It stops at
        // q75, the first level with under highT percent of pixels above it. Example with 100
        // pixels, lowT 5 and highT 6: if 4 pixels are at 10, 92 at 100 and 4 at 200, then q25 is
        // 10 and q75 is 100.
        for (int i = 0; i < 256; i++) {
            level += hist[i];
            if (level * 100f / pixels < lowT) {
                q25 = i;
            }
            if ((pixels - level) * 100 / pixels < highT) {
                q75 = i;
                break;
            }
        }
        // When q25 equals q75 the ramp loop does not run, so a zero q1 is never used as a divisor.
        float q1 = q75 - q25;
        for (int i = 0; i < q25; i++) {
            l1UT[i] = 0f;
        }
        for (int i = q25; i < q75; i++) {
            l1UT[i] = 255f * (i - q25) / q1;
        }
        for (int i = q75; i < 256; i++) {
            l1UT[i] = 255f;
        }
        return l1UT;
    }

    private float[] contrastStretchHistogram(int[] hist) {
        float[] l2UT = new float[256];
        int x0;
        int x1;
        for (x0 = 0; x0 < 256; x0++) {
            if (hist[x0] != 0) {
                break;
            }
        }
        for (x1 = 255; x1 > 0; x1--) {
            if (hist[x1] != 0) {
                break;
            }
        }
        float y1 = x1 - x0;
        for (int i = 0; i < 256; i++) {
            // This maps x0 to 0 and x1 to 255, so occupied levels 50 to 150 send 100 to 127.5.
            // With one occupied level, or with none (x0 256, x1 0), y1 is not positive and the
            // table is the identity.
            l2UT[i] = y1 > 0 ? 255f * (i - x0) / y1 : i;
        }
        return l2UT;
    }

    private float[] equalizeHistogram(int[] hist, float pixels) {
        float[] pUT = new float[256];
        int level = 0;
        for (int i = 0; i < 256; i++) {
            level += hist[i];
            // Each entry is the cumulative fraction up to that level times 256, so 250 of 1000
            // pixels at or below level 40 gives 64.
            pUT[i] = level * 256f / pixels;
        }
        return pUT;
    }

    private void changeLuminans(int pix[], int offs, int h, int w,
                                int pitch, float lookupTable[]) {
        int r;
        int b;
        int g;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pix[offs + x + y * pitch];
                r = p >> 16 & 0xff;
                g = p >> 8 & 0xff;
                b = p & 0xff;
                // The weights keep i within 0 to 255 as a table index. One factor f scales all
                // three channels, which changes brightness but keeps their ratios. Example:
                // (200,100,50) gives i = 124.2, and a table value of 186.3 makes f 1.5, so the
                // channels become 255 (clamped from 300), 150 and 75.
                float i = (r * 299f + g * 587f + b * 114f) / 1000f;
                // A black pixel gives 0/0 or x/0, but every channel is 0, and 0 times NaN or
                // infinity casts to int 0, so black stays black.
                float f = lookupTable[(int)i] / i;
                r = (int)(r * f);
                g = (int)(g * f);
                b = (int)(b * f);
                // The rebuilt pixel holds only the three colour bytes, so its top byte is zero.
                pix[offs + x + y * pitch] = ((r > 255 ? 255 : r) << 16) +
                                            ((g > 255 ? 255 : g) << 8) +
                                            (b > 255 ? 255 : b);
            }
        }
    }

    boolean dualSided() {
        return true;
    }

    public boolean canHandle(StereoTypeEnum stype) {
        return stype.isSideBySide() || stype.isAboveBelow() ||
               stype.isDualView() || stype.isMono();
    }

    public void controllerChanged(Object controller) {
        lowThreshold.setEnabled(type.getSelectedItem().equals(ENDSIN));
        highThreshold.setEnabled(type.getSelectedItem().equals(ENDSIN));
    }

    void storeProperties() {
        // These keys must match loadProperties, and type is stored as the constant's int value.
        setProperty("type", ((Integer)type.getSelectedItem()).intValue());
        setProperty("lowThreshold", lowThreshold.getDoubleValue());
        setProperty("highThreshold", highThreshold.getDoubleValue());
    }

    void loadProperties() {
        type.setSelectedItem(getPropertyInteger("type"));
        lowThreshold.setValue(getPropertyDouble("lowThreshold"));
        highThreshold.setValue(getPropertyDouble("highThreshold"));
    }

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.COLOR;
    }

    public PositionEnum getPosition() {
        return PositionEnum.MIDDLE;
    }

    public static final SlideConverter conv = new SlideConverter() {
        public double min = -100.0;
        public double max = 100.0;

        public double min() {
            return -100;
        }

        public double max() {
            return 100;
        }

        public int toSlider(double aVal) {
            return (int)aVal;
        }

        public double toField(int aVal) {
            return aVal;
        }

    };

}
