/*
 * Removes noise with either a true 3x3 median or a cheaper pseudomedian, picked by radio buttons.
 * applyFilterTo loads each neighbourhood into the shared fields a–i, and the value helpers read
 * them for each colour channel separately. The channels are rejoined into one pixel, which is
 * written back in place into the image's own data array. By default only the left half of a
 * side-by-side image is processed.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.SMButtonGroup;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

public class MedianFilter extends BaseFilter {

    SMButtonGroup type;
    static final Integer MEDIAN = new Integer(0);
    static final Integer PSEUDOMEDIAN = new Integer(1);

    /**
     * The current neighbourhood: a–c are the top row, d–f the middle row, g–i the bottom row. They
     * are set by applyFilterTo and read by the value helpers, so the helpers only give correct
     * results straight after the fields are loaded.
     */
    int a;
    int b;
    int c;
    int d;
    int e;
    int f;
    int g;
    int h;
    int i;

    public MedianFilter() {
        super();
        type = getRadioButtons(Lang.get("Type"), new String[]{Lang.get("Median") + "  ", Lang.get("Pseudomedian") + " "}, new Integer[]{MedianFilter.MEDIAN, MedianFilter.PSEUDOMEDIAN}, 0);
        generatePanel();
    }

    public String shortName() {
        return Lang.get("Mediandenoiser");
    }

    public String longName() {
        return Lang.get("Mediandenoiserfilter");
    }

    public void applyFilterTo(StereoImage sti) {
        Logger l = new Logger("MedianFilter");
        int w = sti.getCurrentWidth();
        int w2 = w<<1;
        int w_2 = w>>1;
        int h = sti.getCurrentHeight();
        int[] data = sti.getCurrentData();

        // w_2 starts as half the width, the left view alone. Both-sides or right-side mode widens
        // it to the full row, so processing still starts at x=0.
        if (this.isBothSides()) {
            w_2 = w;
        }
        else if (this.isRightSide()) {
            w_2 = w;
        }

        // The loops stop two short of the width and height so the 3x3 window stays inside the
        // data. Each result is written to the window's top-left pixel, so later windows read
        // pixels that have already been filtered.
        if (type.getSelectedItem().equals(MEDIAN)) {
            for (int y = 0; y < h-2; y++) {
                int rowstart = y * w;
                for (int x = 0; x < w_2-2; x++) {
                    a = data[x + rowstart];
                    b = data[x + 1 + rowstart];
                    c = data[x + 2 + rowstart];
                    d = data[x + w + rowstart];
                    e = data[x + 1 + w + rowstart];
                    f = data[x + 2 + w + rowstart];
                    g = data[x + w2 + rowstart];
                    // The local h holds the image height and hides the field, so the field is
                    // reached through this.
                    this.h = data[x + 1 + w2 + rowstart];
                    i = data[x + 2 + w2 + rowstart];
                    // Each channel is masked, its median is taken, and the result is masked again;
                    // bits above 0xffffff are never set, so the stored pixel has alpha 0.
                    data[x + rowstart] = (0xff0000 & getMedianValue(0xff0000))	| (0x00ff00 & getMedianValue(0x00ff00) ) | (0x0000ff & getMedianValue(0x0000ff) );
                }
            }
        }
        else if (type.getSelectedItem().equals(PSEUDOMEDIAN)) {
            // The pseudomedian window is five pixels: three on the current row (a–c) and two on
            // the next row (d, e).
            for (int y = 0; y < h-2; y++) {
                int rowstart = y * w;
                for (int x = 0; x < w_2-2; x++) {
                    a = data[x + rowstart];
                    b = data[x + 1 + rowstart];
                    c = data[x + 2 + rowstart];
                    d = data[x + w + rowstart];
                    e = data[x + 1 + w + rowstart];
                    data[x + rowstart] = (0xff0000 & getPseudoMedianValue(0xff0000))	| (0x00ff00 & getPseudoMedianValue(0x00ff00) ) | (0x0000ff & getPseudoMedianValue(0x0000ff) );
                }
            }
        }
        l.endLog();
    }

    public StereoTypeEnum getResultStereoType() {
        return null;
    }

    /**
     * A fixed network of 19 compare-and-swap steps that leaves the median of the nine values in
     * ee. Values keep their channel's bit position, which does not change their order within a
     * mask.
     */
    private final int getMedianValue(int mask) {
        int aa = a & mask;
        int bb = b & mask;

        int cc = c & mask;
        int dd = d & mask;
        int ee = e & mask;
        int ff = f & mask;
        int gg = g & mask;
        int hh = h & mask;
        int iii = i & mask;
        int sw;

        if (bb > cc) {
            sw = bb;
            bb = cc;
            cc = sw;
        }
        if (ee > ff) {
            sw = ee;
            ee = ff;
            ff = sw;
        }
        if( hh > iii ) {
            sw = hh;
            hh = iii;
            iii = sw;
        }
        if( aa > bb ) {
            sw = aa;
            aa = bb;
            bb = sw;
        }
        if( dd > ee ) {
            sw = dd;
            dd = ee;
            ee = sw;
        }
        if( gg > hh ) {
            sw = gg;
            gg = hh;
            hh = sw;
        }
        if( bb > cc ) {
            sw = bb;
            bb = cc;
            cc = sw;
        }
        if( ee > ff ) {
            sw = ee;
            ee = ff;
            ff = sw;
        }
        if (hh > iii) {
            sw = hh;
            hh = iii;
            iii = sw;
        }
        if( aa > dd ) {
            sw = aa;
            aa = dd;
            dd = sw;
        }
        if( ff > iii  ) {
            sw = ff;
            ff = iii;
            iii = sw;
        }
        if( ee > hh  ) {
            sw = ee;
            ee = hh;
            hh = sw;
        }
        if( dd > gg  ) {
            sw = dd;
            dd = gg;
            gg = sw;
        }
        if( bb > ee  ) {
            sw = bb;
            bb = ee;
            ee = sw;
        }
        if( cc > ff  ) {
            sw = cc;
            cc = ff;
            ff = sw;
        }
        if( ee > hh  ) {
            sw = ee;
            ee = hh;
            hh = sw;
        }
        if( ee > cc  ) {
            sw = ee;
            ee = cc;
            cc = sw;
        }
        if( gg > ee  ) {
            sw = gg;
            gg = ee;
            ee = sw;
        }
        if( ee > cc  ) {
            sw = ee;
            ee = cc;
            cc = sw;
        }




        return ee;
    }

    /**
     * Averages the largest of the three-in-a-row minimums with the smallest of the three-in-a-row
     * maximums, halving each before adding. Halving can push bits below the channel, which the
     * final mask drops: red terms 0x110000 and 0x120000 give 0x088000 + 0x090000 = 0x118000, then
     * 0x110000.
     */
    private final int getPseudoMedianValue(int mask) {
        int aa = a & mask;
        int bb = b & mask;
        int cc = c & mask;
        int dd = d & mask;
        int ee = e & mask;

        int pm = max(min(aa,bb,cc), min(bb,cc,dd), min(cc,dd,ee))/2
                + min(max(aa,bb,cc), max(bb,cc,dd), max(cc,dd,ee))/2;
        return (pm & mask);
    }

    private int max(int arg0, int arg1, int arg2) {
        int result;
        if (arg0 > arg1) {
            result = arg0;
        }
        else {
            result = arg1;
        }

        if (result > arg2) {
            return result;
        }
        else {
            return arg2;
        }
    }

    private int min(int arg0, int arg1, int arg2) {
        int result;
        if (arg0 < arg1) {
            result = arg0;
        }
        else {
            result = arg1;
        }

        if (result < arg2) {
            return result;
        }
        else {
            return arg2;
        }
    }

    boolean dualSided() {
        return true;
    }

    /**
     * Only side-by-side pairs are accepted, matching the half-width scan in applyFilterTo.
     */
    public boolean canHandle(StereoTypeEnum st) {
        return (st.isSideBySide());
    }

    public void controllerChanged(Object source) {
    }

    /**
     * Saves the selected type's value, 0 for median or 1 for pseudomedian; loadProperties selects
     * it again by that Integer.
     */
    void storeProperties() {
        setProperty("type", ((Integer)type.getSelectedItem()).intValue() );
    }

    void loadProperties() {
        type.setSelectedItem(getPropertyInteger("type") );
    }

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.EFFECT;
    }

    public PositionEnum getPosition() {
        return PositionEnum.MIDDLE;
    }

}
