/*
 * Surrounds each view of a stereo image with a solid frame of one colour and can round the inner
 * corners of the picture. The result replaces the current image with a larger one. applyFilterTo
 * reads the four controls and picks a layout from the stereo type. It turns thickness and corner
 * radii into pixels from the image width, allocates the enlarged canvas and calls drawFrame once
 * per view. drawFrame fills the view's panel with the frame colour, pastes the view's source
 * rectangle inset by the thickness, then paints over the picture's corners with midpoint-circle
 * arcs.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVColorChooserButton;
import com.torvira.gui.GVSlider;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.util.SMSizeException;

import java.awt.Color;

public class BorderFilter extends BaseFilter {

    /**
     * The three sliders hold percentages from 0 to 100, and applyFilterTo turns them into pixels
     * relative to the width of one view rather than of the whole image.
     */
    GVSlider thicknessSlide = getSliderWithIcons(Lang.get("Framethickness"), 0, 100, 0, 0,
            Images.get("SMALLER"), Images.get("SOLID_ICON"), null);
    GVSlider radiusSlideTop = getSlider(Lang.get("Sizeofroundedcorners") + " " + Lang.get("Top"), 0, 100, 0, 0, Lang.get("Off"), Lang.get("Big"), null);
    GVSlider radiusSlideBottom = getSlider(Lang.get("Sizeofroundedcorners") + " " + Lang.get("Bottom"), 0, 100, 0, 0, Lang.get("Off"), Lang.get("Big"), null);
    GVColorChooserButton ccBorderColor = getColorChooser(Lang.get("Framecolor"), Color.white);

    StereoImage stereoImage;

    public BorderFilter() {
        generatePanel();
    }

    public String shortName() {
        return Lang.get("Frame");
    }

    public String longName() {
        return Lang.get("Framefilter");
    }

    public void applyFilterTo(StereoImage stereoImage) throws SMSizeException {
        double thickNess = thicknessSlide.getDoubleValue();
        double radiusTop = radiusSlideTop.getDoubleValue();
        double radiusBottom = radiusSlideBottom.getDoubleValue();
        Color color = ccBorderColor.getColor();

        // With all three amounts at zero the image is left untouched, so choosing a frame colour
        // alone never enlarges the image.
        if (thickNess == 0 && radiusTop == 0 && radiusBottom == 0) {
            return;
        }

        this.stereoImage = stereoImage;

        GVImage original = stereoImage.getCurrentImage();
        GVImage border = null;

        int width = original.getWidth();
        int height = original.getHeight();
        int px, rTop, rBottom;

        // Side-by-side: each half gets px of frame on every side, so the output grows by 4px in
        // width and 2px in height. Example: width 2000, height 1000 and thickness 10 give px =
        // 10*2000/200 = 100 and an output of 2400 by 1200, where each 1200-wide panel holds a 1000
        // by 1000 half at offset 100.
        if (stereoImage.getStereoType().isSideBySide()) {
            px = (int) ((thickNess * width) / (100 * 2));
            rTop = (int) ((radiusTop * width) / (100 * 2));
            rBottom = (int) ((radiusBottom * width) / (100 * 2));
            int outWidth = (width + px * 4);
            int outHeight = (height + px * 2);
            border = GVImage.getWorkingImage(outWidth, outHeight);
            int panelWidth = outWidth >> 1;
            // The two calls differ only in the panel's x on the canvas and the source x, which are
            // half the output width and half the input width respectively.
            drawFrame(border, color, 0, 0, 0, 0, width >> 1, height, panelWidth, outHeight, px, rTop, rBottom, original);
            drawFrame(border, color, (outWidth) >> 1, 0, width >> 1, 0, width >> 1, height, panelWidth, outHeight, px, rTop, rBottom, original);
        } else if (stereoImage.getStereoType().isAboveBelow()) {
            px = (int) ((thickNess * width) / 100);
            rTop = (int) ((radiusTop * width) / 100);
            rBottom = (int) ((radiusBottom * width) / 100);
            int outWidth = (width + px * 2);
            int outHeight = (height + px * 4);
            int panelHeight = outHeight >> 1;
            border = GVImage.getWorkingImage(outWidth, outHeight);
            drawFrame(border, color, 0, 0, 0, 0, width, height >> 1, outWidth, panelHeight, px, rTop, rBottom, original);
            drawFrame(border, color, 0, (outHeight) >> 1, 0, height >> 1, width, height >> 1, outWidth, panelHeight, px, rTop, rBottom, original);
        } else if (stereoImage.getStereoType().isDualView()) {
            px = (int) ((thickNess * width) / (100 * 3));
            rTop = (int) ((radiusTop * width) / (100 * 3));
            rBottom = (int) ((radiusBottom * width) / (100 * 3));
            int outWidth = (width + px * 6);
            int outHeight = (height + px * 2);
            int panelWidth = outWidth / 3;
            border = GVImage.getWorkingImage(outWidth, outHeight);
            drawFrame(border, color, 0, 0, 0, 0, width / 3, height, panelWidth, outHeight, px, rTop, rBottom, original);
            drawFrame(border, color, outWidth / 3, 0, width / 3, 0, width / 3, height, panelWidth, outHeight, px, rTop, rBottom, original);
            drawFrame(border, color, 2 * outWidth / 3, 0, 2 * (width) / 3, 0, width / 3, height, panelWidth, outHeight, px, rTop, rBottom, original);
        } else if (stereoImage.getStereoType().isMono() || stereoImage.getStereoType().isAnaglyph()) {
            px = (int) ((thickNess * width) / (100));
            rTop = (int) ((radiusTop * width) / (100));
            rBottom = (int) ((radiusBottom * width) / (100));
            int outWidth = width + px * 2;
            int outHeight = height + px * 2;
            border = GVImage.getWorkingImage(outWidth, outHeight);
            drawFrame(border, color, 0, 0, 0, 0, width, height, outWidth, outHeight, px, rTop, rBottom, original);
        }

        // border stays null only for a stereo type that none of the branches handle (the branches
        // cover the same five types canHandle accepts); the current image is then kept as it was.
        if (border != null) {
            stereoImage.setCurrentImage(border);
        }
    }

    /**
     * Draws one framed view into the panel at (x, y) of size w by h. thickness is the frame width
     * in pixels, round1 and round2 are the top and bottom corner radii, and imageX, imageY,
     * imageWidth, imageHeight give the source rectangle in original.
     */
    private void drawFrame(GVImage g, Color c, int x, int y, int imageX, int imageY, int imageWidth, int imageHeight, int w, int h, int thickness, int round1, int round2, GVImage original) {
        Color cc = new Color(c.getRed(), c.getGreen(), c.getBlue(), 128); // semi-transparent color for the anti-aliased edge
        // Filling the whole panel first and drawing the picture over it leaves only the frame band
        // in colour c; the corner arcs are then painted on top of the picture.
        g.fillRect(x, y, w, h, c);
        g.drawImage(original, imageX, imageY, imageWidth, imageHeight, x + thickness, y + thickness);
        ///////////////// top region
        int r = round1;
        // Midpoint circle setup for one octant: p is the decision value, e and se are its
        // increments for a plain step in y0 or a diagonal step, and ym is the arc centre's
        // distance from the panel edge. With round1 at 0 the loop never runs and the corners stay
        // square.
        int ym = r + thickness;
        int x0 = r;
        int y0 = 0;
        int p = 1 - r;
        int e = 3;
        int se = -2 * r + 5;

        // Each pass advances y0 by one and also decrements x0 when p is not negative, stopping
        // where the octant meets the diagonal. Example r = 3: p = -2 keeps x0 at 3 on the first
        // pass, then p = 1 moves x0 to 2, and the loop ends once y0 reaches 2.
        while (x0 > y0) {
            if (p < 0) {
                p += e;
                se += 2;
            } else {
                p += se;
                se += 4;
                x0--;
            }
            e += 2;
            // outer and inner are distances from the panel edge to the arc for this step; by the
            // circle's symmetry each pair is also used with rows and columns swapped, so two lines
            // cover both octants of a corner.
            int outer = ym - y0;
            int inner = ym - x0;
            // Each line fills from the inner edge of the frame out to the arc with the frame
            // colour, hiding the picture's corner; the right-hand lines mirror the left ones about
            // the panel's inner right edge.
            g.drawHorLine(x + thickness, y + outer, x + inner, c);
            g.drawHorLine(x + thickness, y + inner, x + outer, c);
            g.drawHorLine(x + w - thickness, y + outer, x + w - thickness - round1 + x0 + 1, c);
            g.drawHorLine(x + w - thickness, y + inner, x + w - thickness - round1 + y0 + 1, c);
            // Arc pixels get the half-transparent cc so the curve blends into the picture instead
            // of stepping.
            g.drawPoint(x + inner, y + outer, cc);
            g.drawPoint(x + outer, y + inner, cc);
            g.drawPoint(x + w - thickness - round1 + x0, y + outer, cc);
            g.drawPoint(x + w - thickness - round1 + y0, y + inner, cc);
            y0++;
        }
        ///////////////// bottom region
        ym = round2 + thickness;
        // The bottom corners reuse the same arc with rows measured up from y + h, so round2 rounds
        // them independently of the top.
        r = round2;
        x0 = r;
        y0 = 0;
        p = 1 - r;
        e = 3;
        se = -2 * r + 5;

        while (x0 > y0) {
            if (p < 0) {
                p += e;
                se += 2;
            } else {
                p += se;
                se += 4;
                x0--;
            }
            e += 2;
            int outer = ym - y0;
            int inner = ym - x0;
            g.drawHorLine(x + thickness, y + h - outer, x + inner, c);
            g.drawHorLine(x + thickness, y + h - inner, x + outer, c);
            g.drawHorLine(x + w - thickness, y + h - outer, x + w - thickness - round2 + x0 + 1, c);
            g.drawHorLine(x + w - thickness, y + h - inner, x + w - thickness - round2 + y0 + 1, c);
            g.drawPoint(x + inner, y + h - outer, cc);
            g.drawPoint(x + outer, y + h - inner, cc);
            g.drawPoint(x + w - thickness - round2 + x0, y + h - outer, cc);
            g.drawPoint(x + w - thickness - round2 + y0, y + h - inner, cc);
            y0++;
        }
    }

    public StereoTypeEnum getResultStereoType() {
        return null;
    }

    boolean dualSided() {
        return false;
    }

    /**
     * Accepts exactly the five layouts that applyFilterTo has a branch for.
     */
    public boolean canHandle(StereoTypeEnum ste) {
        return ste.isSideBySide() || ste.isAboveBelow() || ste.isDualView() || ste.isMono() || ste.isAnaglyph();
    }

    /**
     * The keys written here must match those read in loadProperties.
     */
    void storeProperties() {
        setProperty("thickness", thicknessSlide.getDoubleValue());
        setProperty("radiustop", radiusSlideTop.getDoubleValue());
        setProperty("radiusbottom", radiusSlideBottom.getDoubleValue());
        setProperty("color", ccBorderColor.getColor());
    }

    void loadProperties() {
        thicknessSlide.setValue(getPropertyDouble("thickness"));
        radiusSlideTop.setValue(getPropertyDouble("radiustop"));
        radiusSlideBottom.setValue(getPropertyDouble("radiusbottom"));
        ccBorderColor.setColor(getPropertyColor("color"));
    }

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.SPECIAL;
    }

    public PositionEnum getPosition() {
        return PositionEnum.MIDDLE;
    }

    public void controllerChanged(Object source) {
    }
}
