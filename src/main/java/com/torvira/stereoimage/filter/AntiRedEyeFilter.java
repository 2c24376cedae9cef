/*
 * Finds strongly red pixels, cleans that mask with a 3x3 dilate followed by an erode, and darkens
 * the red channel under the mask. applyFilterTo hands doFilter the current pixel array plus a
 * scratch array for the mask. doFilter edits the current pixels in place, and no new image is set
 * on the StereoImage.
 */
package com.torvira.stereoimage.filter;

import com.torvira.image.smgraphics.FloodFill;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

import java.awt.Color;


public class AntiRedEyeFilter extends BaseFilter {

    int color[] = {0x00ff00, 0xffff00, 0xff00ff, 0x00ffff, 0x0000ff };
    int colPos = 0;

    public boolean isBeta() {return true;}

    public AntiRedEyeFilter() {
        generatePanel();
    }

    public String shortName() {
        return Lang.get("AntiRedEye");
    }

    public String longName() {
        return Lang.get("AntiRedEye");
    }

    public final void applyFilterTo(StereoImage stereo) {
        Logger log = new Logger("ContrastAndBrightnessFilter");
        int width = stereo.getCurrentWidth();
        int height = stereo.getCurrentHeight();
        int[] current = stereo.getCurrentData();
        int[] result = new int[width * height];

        doFilter(current, result, width, height);
        log.endLog();
    }

    private void doFilter(int[] current, int[] res, int width, int height) {

        for(int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int col = current[x + y * width];
                int r = (col & 0x00ff0000) >> 16;
                int g = (col & 0x0000ff00) >> 8;
                int b = (col & 0x000000ff);
                // m averages green and blue, plus 1 so that a pixel with neither cannot divide by
                // zero.
                int m = (g + b)/2 + 1;
                int col2 =  0;
                // Red must exceed 2.4 times that average: (200,40,40) gives m of 41 and a ratio
                // near 4.9, so the pixel is marked.
                if ((double) r / m > 2.4) {
                    col2 = 0x00ff0000;
                }
                res[x + y * width]  = col2;
            }
        }
        // Dilate
        int lastLine[] = new int[width];
        // Each pass needs neighbour values from before the pass, so writes trail reads by one row
        // and one column. pending holds the value just computed and lastLine the previous row's
        // values, and res at (x-1, y-1) is written only after its last reader has run.
        for(int y = 1; y < height - 1; y++) {
            int pending = res[y * width];
            for (int x = 1; x < width - 1; x++) {
                int col = res[x + y * width];
                if (col == 0) {
                    col =
                         res[x - 1 + (y - 1) * width] |
                         res[x + (y - 1) * width    ] |
                         res[x + 1 + (y - 1) * width] |
                         res[x - 1 + y * width      ] |
                         res[x + 1 + y * width      ] |
                         res[x - 1 + (y + 1) * width] |
                         res[x + (y + 1) * width    ] |
                         res[x + 1 + (y + 1) * width];
                }

                res[x - 1 + (y - 1) * width] = lastLine[x - 1];
                lastLine[x - 1] = pending;
                // Dilation turns any pixel with a marked neighbour into pure red, so the mask
                // holds only 0 or 0x00ff0000.
                pending = (col != 0) ? 0x00ff0000 : 0;
            }
            if (width > 2) {
                // Flushes the value for column width - 2 that the inner loop leaves pending.
                res[width - 2 + (y - 1) * width] = lastLine[width - 2];
                lastLine[width - 2] = pending;
            }
        }
        // Writes the last buffered row to height - 2 and clears lastLine, so the erode pass starts
        // from zeros just as this one did; row 0 receives those zeros.
        for (int x=0; x< width - 1 && height > 2; x++) {
            res[x + (height - 2) * width] = lastLine[x];
            lastLine[x] = 0;
        }
        // Erode
        for(int y = 1; y < height - 1; y++) {
            int pending = res[y * width];
            for (int x = 1; x < width - 1; x++) {
                int col = res[x + y * width];
                // Erosion keeps a marked pixel only if all eight neighbours are marked, which
                // removes specks grown by the dilation.
                if (col != 0) {
                    col =
                         res[x - 1 + (y - 1) * width] &
                         res[x + (y - 1) * width    ] &
                         res[x + 1 + (y - 1) * width] &
                         res[x - 1 + y * width      ] &
                         res[x + 1 + y * width      ] &
                         res[x - 1 + (y + 1) * width] &
                         res[x + (y + 1) * width    ] &
                         res[x + 1 + (y + 1) * width];
                }
                res[x - 1 + (y - 1) * width] = lastLine[x - 1];
                lastLine[x - 1] = pending;
                pending = col;
            }
            if (width > 2) {
                res[width - 2 + (y - 1) * width] = lastLine[width - 2];
                lastLine[width - 2] = pending;
            }
        }
        for (int x=0; x< width - 1 && height > 2; x++) {
            res[x + (height - 2) * width] = lastLine[x];
        }

        // Every marked inner pixel seeds a white fill in the mask, and the final loop treats any
        // nonzero value as masked.
        FloodFill ff = new FloodFill();
        ff.setImage(res, width, height);

        int hiCount = 0;

        for(int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                if (res[x + (y) * width] == 0x00ff0000) {
                    ff.fill(x, y, Color.white);
                }
            }
        }
        for(int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                if (res[x + (y) * width] != 0) {
                    // The red byte is replaced by the byte that lands there after shifting the
                    // whole pixel right by three, so for a pixel with no alpha bits set, a red of
                    // 200 becomes 25; green and blue are kept.
                    int lightenRed = current[x + (y) * width] >> 3;
                    lightenRed &= 0x00ff0000;
                    current[x + (y) * width] = (current[x + (y) * width] & 0x0000ffff) | lightenRed;
                }
            }
        }
    }

    public StereoTypeEnum getResultStereoType() {
        return null;
    }

    public boolean canHandle(StereoTypeEnum ste) {
         return true;
    }

    boolean dualSided() {
        return false;
    }

    public void controllerChanged(java.lang.Object o) {
    }

    @Override
    void storeProperties() {
    }

    @Override
    void loadProperties() {
    }

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.SPECIAL;
    }

    public PositionEnum getPosition() {
        return PositionEnum.MIDDLE;
    }
}
