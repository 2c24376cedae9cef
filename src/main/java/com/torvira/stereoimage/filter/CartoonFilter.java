/*
 * Turns an image into a cartoon-like picture by smoothing each pixel toward neighbours of similar
 * brightness and blackening pixels whose brightness stands out from their 3x3 average. Two
 * sliders, Smooth and Pen, set the limits. applyFilterTo reads them, picks the regions of the
 * current pixel array that belong to each selected view for the image's stereo layout, and runs
 * doFilter on each region in place. doFilter walks a region row by row with two row buffers, so
 * every neighbour it reads still holds its original colour even after earlier pixels have been
 * rewritten. storeProperties and loadProperties save and restore both sliders under matching keys.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVSlider;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

/**
 * This filter makes the image look like a cartoon
 * 
 */
public class CartoonFilter extends BaseFilter {

    /**
     * Smooth limit, default 256. doFilter adds a neighbour to the mean only when its brightness is
     * closer to the 3x3 average than this value. Since brightness differences never exceed 255,
     * 256 takes in almost every neighbour and 0 takes in none.
     */
    GVSlider threshold  = getSlider(Lang.get("Smooth"), 0, 256, 0, 0, Lang.get("Weak"), Lang.get("Strong"), null);
    /**
     * Pen limit, default 12. A pen mark is drawn when the tested brightness is more than this away
     * from the 3x3 average, so lower values draw more lines.
     */
    GVSlider threshold2 = getSlider(Lang.get("Pen"), 0, 50, 0, 0, Lang.get("Thick"), Lang.get("Thin"), null);

    /**
     * constructor
     */
    public CartoonFilter() {
        super();
        this.threshold.setDefaultAndValue(256);
        this.threshold2.setDefaultAndValue(12);
        generatePanel();
    } // end constructor

    public String shortName() {
        return Lang.get("Cartoon");
    }

    public String longName() {
        return Lang.get("Cartoon");
    }

    public void applyFilterTo(StereoImage stereoImage) {
        Logger log = new Logger("CartoonFilter");
        // The cast truncates any fractional slider value, while the pen limit is passed on as a
        // double.
        int smooth = (int) this.threshold.getDoubleValue();
        int width = stereoImage.getCurrentWidth();
        int height = stereoImage.getCurrentHeight();
        int[] data = stereoImage.getCurrentData();
        // Each branch only changes the region handed to doFilter: a start offset into the full
        // array, the region's height and width, and the full row width used as the stride.
        if (stereoImage.getStereoType().isSideBySide()) {
            if (isLeftSide() || isBothSides()) {
                // The left view is the first width>>1 columns. With an odd width such as 101, both
                // halves are 50 wide, start at 0 and 50, and the last column is never filtered.
                doFilter(data, 0, height, width >> 1, smooth, this.threshold2.getDoubleValue(), width);
            }
            if (isRightSide() || isBothSides()) {
                doFilter(data, (width >> 1), height, width >> 1, smooth, this.threshold2.getDoubleValue(), width);
            }
        } else if (stereoImage.getStereoType().isAboveBelow()) {
            if (isLeftSide() || isBothSides()) {
                doFilter(data, 0, height >> 1, width, smooth, this.threshold2.getDoubleValue(), width);
            }
            if (isRightSide() || isBothSides()) {
                // The lower half starts (height>>1) full rows into the array. For example, height
                // 600 and width 800 give offset 240000.
                doFilter(data, (height >> 1) * width, height >> 1, width, smooth, this.threshold2.getDoubleValue(), width);
            }
        } else if (stereoImage.getStereoType().isDualView()) {
            // In dual view the outer thirds belong to the left side and the middle third to the
            // right side, so the left side needs two calls. For width 900 these start at 0 and
            // 600, and the right side starts at 300.
            if (isLeftSide() || isBothSides()) {
                doFilter(data, 0, height, width / 3, smooth, this.threshold2.getDoubleValue(), width);
                doFilter(data, (width * 2) / 3, height, width / 3, smooth, this.threshold2.getDoubleValue(), width);
            }
            if (isRightSide() || isBothSides()) {
                doFilter(data, (width) / 3, height, width / 3, smooth, this.threshold2.getDoubleValue(), width);
            }
        } else if (stereoImage.getStereoType().isMono()) {
            // Mono has a single view, so isActive alone decides whether it is filtered.
            if (isActive()) {
                doFilter(data, 0, height, width, smooth, this.threshold2.getDoubleValue(), width);
            }
        } // end if
        log.endLog();
    } // end applyFilterTo

    /**
     * Smooths areas of similar brightness and draws dark pen lines where a pixel differs from the
     * average brightness of its 3x3 neighbourhood.
     * 
     * @param data
     *            the pixels of the whole image
     * @param start
     *            offset of the first pixel of the area to filter
     * @param height
     *            height of the area
     * @param width
     *            width of the area
     * @param smooth
     *            brightness difference limit for neighbours taken into the mean
     * @param threshold2
     *            brightness difference above which a pen line is drawn
     * @param fieldWidth
     *            width of a full image row
     */
    private final static void doFilter(int[] data, final int start, final int height, final int width, final int smooth, final double threshold2,
            final int fieldWidth) {
        // buffer1 holds the unmodified previous row, buffer2 the unmodified current row
        final int[] buffer1 = new int[width];
        final int[] buffer2 = new int[width];

        // Lets read the first row/line
        for (int x = 0; x < width; x++) {
            // Row 0 of the region is never rewritten itself; it only serves as the top neighbours
            // of row 1.
            buffer1[x] = data[x + start];
        } // end for (x

        // Only rows 1 to height-2 are filtered because each needs a row above and a row below, so
        // a region fewer than 3 rows high stays unchanged.
        for (int y = 1; y < height - 1; y++) {
            // unmodified pixel left of the current one
            int left = data[start + y * fieldWidth];
            // The inner loop never stores the edge columns, so they are copied here for the next
            // row to read as top neighbours. The guard skips this when no inner column exists, for
            // example width 0, where width - 1 would be out of range.
            if (width > 2) {
                // The edge columns are never filtered, but the next row reads them as neighbours.
                buffer2[0] = left;
                buffer2[width - 1] = data[start + width - 1 + y * fieldWidth];
            }

            // Columns 1 to width-2 are rewritten. The top row comes from buffer1, while the
            // current row from x+1 onward and the whole bottom row are read from data, which the
            // loop has not yet reached there, so they are still original.
            for (int x = 1; x < width - 1; x++) {
                final int tl = buffer1[x - 1];
                final int tlR = tl >> 16 & 0xFF;
                final int tlG = tl >> 8 & 0xFF;
                final int tlB = tl & 0xFF;
                // Brightness is the integer weighted sum R*299 + G*587 + B*114 divided by 1000,
                // which always falls in 0..255. For example, pure red 0xFF0000 gives 76245/1000 =
                // 76. The same formula is repeated for all nine pixels.
                final int tlI = (tlR * 299 + tlG * 587 + tlB * 114) / 1000;

                final int t = buffer1[x];
                final int tR = t >> 16 & 0xFF;
                final int tG = t >> 8 & 0xFF;
                final int tB = t & 0xFF;
                final int tI = (tR * 299 + tG * 587 + tB * 114) / 1000;

                final int tr = buffer1[x + 1];
                final int trR = tr >> 16 & 0xFF;
                final int trG = tr >> 8 & 0xFF;
                final int trB = tr & 0xFF;
                final int trI = (trR * 299 + trG * 587 + trB * 114) / 1000;

                // The centre is read before any write and saved in buffer2, so the next row still
                // sees its original value.
                final int c = data[start + x + y * fieldWidth];
                buffer2[x] = c;
                final int cR = c >> 16 & 0xFF;
                final int cG = c >> 8 & 0xFF;
                final int cB = c & 0xFF;
                final int cI = (cR * 299 + cG * 587 + cB * 114) / 1000;

                // l is the original left neighbour, and left now takes the original centre for the
                // next x, since data[x] may be overwritten below. The pen test and the starting
                // value of the mean both use l.
                final int l = left;
                left = buffer2[x];
                final int lR = l >> 16 & 0xFF;
                final int lG = l >> 8 & 0xFF;
                final int lB = l & 0xFF;
                final int lI = (lR * 299 + lG * 587 + lB * 114) / 1000;

                final int rt = data[start + x + 1 + y * fieldWidth];
                final int rtR = rt >> 16 & 0xFF;
                final int rtG = rt >> 8 & 0xFF;
                final int rtB = rt & 0xFF;
                final int rtI = (rtR * 299 + rtG * 587 + rtB * 114) / 1000;

                // y + 1 is at most height - 1, so the bottom row stays inside the region.
                final int bl = data[start + x - 1 + (y + 1) * fieldWidth];
                final int blR = bl >> 16 & 0xFF;
                final int blG = bl >> 8 & 0xFF;
                final int blB = bl & 0xFF;
                final int blI = (blR * 299 + blG * 587 + blB * 114) / 1000;

                final int bo = data[start + x + (y + 1) * fieldWidth];
                final int boR = bo >> 16 & 0xFF;
                final int boG = bo >> 8 & 0xFF;
                final int boB = bo & 0xFF;
                final int boI = (boR * 299 + boG * 587 + boB * 114) / 1000;

                final int br = data[start + x + 1 + (y + 1) * fieldWidth];
                final int brR = br >> 16 & 0xFF;
                final int brG = br >> 8 & 0xFF;
                final int brB = br & 0xFF;
                final int brI = (brR * 299 + brG * 587 + brB * 114) / 1000;

                // Pixel average
                int pa = (tlI + tI + trI + cI + lI + rtI + blI + boI + brI) / 9;

                // Compare to the average
                if (lI > pa && lI - pa > threshold2 || lI < pa && pa - lI > threshold2) {
                    // Element diferent than average
                    pa = 256 - lI;

                    // pa now holds 256 - lI, a darkness from 1 to 256 that decides how many extra
                    // pixels join the pen mark. The centre always becomes 0, which clears every
                    // bit including any above the colour bytes.
                    data[start + x + y * fieldWidth] = 0;

                    // Each darkness step adds one pixel: the left pixel above 32, the pixel above
                    // it above 64, above-left above 96, and above-right above 128. For example, lI
                    // = 50 gives 206 and marks all five, while lI = 200 gives 56 and marks only
                    // the centre and the left pixel. All targets were already processed and are
                    // read only from buffers, so later reads never see the black, but edge columns
                    // and row 0 can be blackened this way.
                    if (pa > 32) {
                        data[start + x + y * fieldWidth - 1] = 0;
                    }
                    if (pa > 64) {
                        data[start + x + (y - 1) * fieldWidth] = 0;
                    }
                    if (pa > 96) {
                        data[start + x + (y - 1) * fieldWidth - 1] = 0;
                    }
                    if (pa > 128) {
                        data[start + x + (y - 1) * fieldWidth + 1] = 0;
                    }
                } else {
                    // Lets make the mean
                    int red = lR;
                    int green = lG;
                    int blue = lB;
                    // The mean starts from l alone with n = 1, so n ends between 1 and 9 and the
                    // divisions below never divide by zero.
                    int n = 1;

                    // tl and t use two strict comparisons, so a neighbour whose brightness equals
                    // pa exactly is left out. The ternary tests for the other six take such a
                    // neighbour in whenever smooth is above 0.
                    if (tlI > pa && tlI - pa < smooth || tlI < pa && pa - tlI < smooth) {
                        red += tlR;
                        green += tlG;
                        blue += tlB;
                        n++;
                    } // end if

                    if (tI > pa && tI - pa < smooth || tI < pa && pa - tI < smooth) {
                        red += tR;
                        green += tG;
                        blue += tB;
                        n++;
                    } // end if

                    if ((trI > pa ? trI - pa : pa - trI) < smooth) {
                        red += trR;
                        green += trG;
                        blue += trB;
                        n++;
                    } // end if

                    if ((cI > pa ? cI - pa : pa - cI) < smooth) {
                        red += cR;
                        green += cG;
                        blue += cB;
                        n++;
                    } // end if

                    if ((rtI > pa ? rtI - pa : pa - rtI) < smooth) {
                        red += rtR;
                        green += rtG;
                        blue += rtB;
                        n++;
                    } // end if

                    if ((blI > pa ? blI - pa : pa - blI) < smooth) {
                        red += blR;
                        green += blG;
                        blue += blB;
                        n++;
                    } // end if

                    if ((boI > pa ? boI - pa : pa - boI) < smooth) {
                        red += boR;
                        green += boG;
                        blue += boB;
                        n++;
                    } // end if

                    if ((brI > pa ? brI - pa : pa - brI) < smooth) {
                        red += brR;
                        green += brG;
                        blue += brB;
                        n++;
                    } // end if

                    // Integer division truncates. For example, reds 200, 100 and 51 with n = 3
                    // give 117.
                    red = red / n;
                    green = green / n;
                    blue = blue / n;

                    final int vR = red > 255 ? 255 : red < 0 ? 0 : red;
                    final int vG = green > 255 ? 255 : green < 0 ? 0 : green;
                    final int vB = blue > 255 ? 255 : blue < 0 ? 0 : blue;

                    // The packed value has no bits above bit 23, so any alpha in the source is
                    // dropped for rewritten pixels.
                    data[start + x + y * fieldWidth] = (vR << 16) | (vG << 8) | vB;
                } // end if

            } // end for (x

            // Copying the original current row into buffer1 gives the next row unmodified top
            // neighbours rather than the smoothed or blackened values just written.
            System.arraycopy(buffer2, 0, buffer1, 0, width);

        } // end for (y
    } // end doFilter

    public StereoTypeEnum getResultStereoType() {
        return null;
    }

    public boolean canHandle(StereoTypeEnum sourceStereoType) {
        // These are exactly the four layouts that applyFilterTo has a branch for.
        return sourceStereoType.isSideBySide() //
                || sourceStereoType.isAboveBelow() //
                || sourceStereoType.isDualView() //
                || sourceStereoType.isMono();
    }

    boolean dualSided() {
        return true;
    }

    public void controllerChanged(Object c) {

    }

    void storeProperties() {
        // These keys must match the ones loadProperties reads.
        setProperty("threshold", this.threshold.getDoubleValue());
        setProperty("threshold2", this.threshold2.getDoubleValue());
    } // end storeProperties

    void loadProperties() {
        // Reads back the values storeProperties saved under the same keys.
        this.threshold.setValue(getPropertyDouble("threshold"));
        this.threshold2.setValue(getPropertyDouble("threshold2"));
    } // end loadProperties

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.EFFECT;
    }

    public PositionEnum getPosition() {
        return PositionEnum.MIDDLE;
    }

} // end class CartoonFilter
