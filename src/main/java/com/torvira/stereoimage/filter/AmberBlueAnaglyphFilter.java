/*
 * Builds an amber-blue anaglyph pixel by pixel. Red and green come from one view with a share of
 * its blue folded in, and blue carries the brightness of the view at deltaLeft.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import javax.swing.Icon;

public class AmberBlueAnaglyphFilter extends BaseAnaglyphFilter {

  public String shortName() {
      return Lang.get("OptimizedAna") + " - " + Lang.get("Amberblue");
  }

  public String longName() {
    return Lang.get("OptimizedAnaglyph") + " - " + Lang.get("Amberblue");
  }

  public String viewName() {
      return Lang.get("Amberblue") + " - " + Lang.get("OptimizedAnaglyph");
  }

    @Override
    protected void createAnaglyph(int[] pix, int[] pixRes, int width, int height, int width3, int deltaLeft) {
        int i, j, offsetClr, orgClr;
        int rDelta, gDelta, bDelta;
        int orgBlue;
        int maxClr = 255;

        for (j = 0; j < height; j++) {
            for (i = 0; i < width; i++) {
                // Source rows are width3 wide and deltaLeft reaches the other view; results are
                // packed into rows only width wide.
                offsetClr = pix[i + j * width3 + deltaLeft];
                orgClr = pix[i + j * width3];

                rDelta = (offsetClr >> 16) & 0xff;
                gDelta = (offsetClr >> 8) & 0xff;
                bDelta = (offsetClr) & 0xff;

                // get blue amount
                orgBlue = (orgClr) & 0xff;

                // calculate res; blue is the grey value of the offset pixel
                bDelta = 25 + ((rDelta * 30 + gDelta * 59 + bDelta * 11) / 100);
                // Example: an original pixel (200,100,50) gives red 210 and green 105, and an
                // offset pixel of grey 100 gives blue 125 after the added 25.
                rDelta = ((orgClr >> 16) & 0xff) + orgBlue / 5;
                gDelta = ((orgClr >> 8) & 0xff) + orgBlue / 10;

                // Sums can pass 255 (red 250 with blue 255 gives 301), so each channel is capped
                // before packing; alpha is left zero.
                rDelta = rDelta > maxClr ? maxClr : rDelta;
                gDelta = gDelta > maxClr ? maxClr : gDelta;
                bDelta = bDelta > maxClr ? maxClr : bDelta;

                pixRes[i + j * width] = (rDelta << 16) + (gDelta << 8) + bDelta;
            }
        }
    }

    public Icon getIcon() {
        return Images.get("AMBERBLUE");
    }
}
