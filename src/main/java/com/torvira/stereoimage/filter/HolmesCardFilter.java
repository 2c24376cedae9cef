/*
 * Builds a single 6 by 4 inch card at the chosen DPI from a side-by-side pair. The card is filled
 * with the frame colour, and each half-image view is scaled into its own 2.6875 by 3.125 inch
 * window. Rounded corners can be painted over the window edges in the frame colour, and a title
 * and a text line are drawn above the windows. The fit choice decides whether a view is cropped or
 * padded, and the clip slider positions the crop. The result replaces the image's current picture
 * and DPI.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVColorChooserButton;
import com.torvira.gui.GVFontChooser;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVNumField;
import com.torvira.gui.GVSlider;
import com.torvira.gui.GVTextField;
import com.torvira.gui.RenderHints;
import com.torvira.gui.SMButtonGroup;
import com.torvira.gui.SMCheckBox;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class HolmesCardFilter extends BaseFilter {
    private static final Integer WIDTH = new Integer(2);
    private static final Integer HEIGHT = new Integer(1);
    private static final Integer BOTH = new Integer(0);
    GVSlider jsClipAdjust;
    GVSlider jsRadiusSlide;
    StereoImage aStereoImage;
    SMCheckBox cbRoundCorners;
    GVTextField tfTitle;
    GVTextField tfText;
    SMButtonGroup bgFit;
    GVNumField nfDPI;
    GVColorChooserButton ccColor;
    /**
     * These choosers are created at field initialization, so they exist before the constructor
     * passes them to getTextField.
     */
    GVFontChooser fcTitle = new GVFontChooser();
    GVFontChooser fcText = new GVFontChooser();

    public HolmesCardFilter() {
        jsRadiusSlide = getSlider(Lang.get("Sizetoproundcorners"), 0, 100, 0,
                                               0, Lang.get("Off"),
                                               Lang.get("Big"), null);
        cbRoundCorners = getCheckBox(Lang.get("Roundallcorners"),
                                                   false);
        tfTitle = getTextField(Lang.get("Title"), "", fcTitle);
        tfText = getTextField(Lang.get("Text"), "", fcText);
        bgFit = getRadioButtons(Lang.get("Fit"),
                                              new String[]{Lang.get("Best"),
                                              Lang.get("Height"),
                                              Lang.get("Width"),},
                                              new Object[]{BOTH, HEIGHT, WIDTH},
                                              0);
        jsClipAdjust = getSlider(Lang.get("Clipadjustment"), 0, 100, 0,
                                              0, Lang.get("Top-left"),
                                              Lang.get("Bottom-right"), null);
        nfDPI = getNumField(Lang.get("DPI"),
                                          300.0,
                                          new GVLabel("(" + Lang.get("Dotsperinch") + ")"));
        ccColor = getColorChooser(Lang.get("Framecolor"),
                                                new Color(0xffffff));
        // The clip slider starts disabled because the default fit, Best, never crops.
        jsClipAdjust.setEnabled(false);
        generatePanel();
    }

    public String shortName() {
        return Lang.get("Holmescard");
    }

    public String longName() {
        return Lang.get("Holmescard64");
    }

    public void applyFilterTo(StereoImage img) {
        Logger log = new Logger("HolmesCardFilter");
        aStereoImage = img;
        boolean bRoundTag = cbRoundCorners.isSelected();
        String sTitle = tfTitle.getText();
        String sText = tfText.getText();
        Integer iFileStretch = (Integer)bgFit.getSelectedItem();
        int iOffsetAdjust = jsClipAdjust.getValue();
        int iRcRadius = jsRadiusSlide.getValue();
        int dpi = (int)nfDPI.getDoubleValue();
        Color cFrame = ccColor.getColor();
        GVImage lIrm = img.getCurrentImage();
        int w = lIrm.getWidth() / 2;
        int h = lIrm.getHeight();
        // The names are crossed. srcX, srcY, destW and destH end up as the region read from the
        // source. destX, destY, srcW and srcH end up as the offset and the size of the window on
        // the card. At 300 DPI the card is 1800x1200 and each window is 806x937.
        int ws = dpi * 6;
        int hs = dpi * 4;
        int srcW = (int)(dpi * 2.6875);
        int srcH = (int)(dpi * 3.125);
        int destX = 0;
        int destY = 0;
        int srcX = 0;
        int srcY = 0;
        int destW = w;
        int destH = h;
        if (iFileStretch.equals(WIDTH)) {
            // newDestH is the height of a view scaled to the window width. If it is too tall, the
            // source height is cut to the window's aspect, and the slider picks the rows as a
            // percentage of the spare rows (0 top, 100 bottom). Otherwise the window shrinks to
            // newDestH and is centred vertically. Example: a 1000x1000 view at 300 DPI gives
            // newDestH 806 and destY 65.
            int newDestH = srcW * destH / destW;
            if (newDestH > (int)(dpi * 3.125)) {
                destH = srcH * destW / srcW;
                srcY = (h - destH) * iOffsetAdjust / 100;
            } else {
                destY = (srcH - newDestH) / 2;
                srcH = newDestH;
            }
        } else if (iFileStretch.equals(HEIGHT)) {
            // This is the same as Width fit across the other axis: the view is cropped
            // horizontally by the slider, or the window is narrowed and centred.
            int newDestW = srcH * destW / destH;
            if (newDestW > (int)(dpi * 2.6875)) {
                destW = srcW * destH / srcH;
                srcX = (w - destW) * iOffsetAdjust / 100;
            } else {
                destX = (srcW - newDestW) / 2;
                srcW = newDestW;
            }
        } else {
            // compare aspect ratios without integer truncation
            if ((long)destH * srcW < (long)destW * srcH) {
                // The view is relatively wider than the window, so it fills the window width and
                // is centred vertically. The else branch does the same across the height, so Best
                // never crops.
                destY = (srcH - srcW * h / w) / 2;
                srcH = srcW * h / w;
            } else {
                destX = (srcW - srcH * w / h) / 2;
                srcW = srcH * w / h;
            }
        }
        // v is a quarter-inch left margin and u a gap between the windows, and the windows' top
        // edge is at lineH plus twice delta. At 300 DPI, p1 is (75, 204) and p2 is (918, 204),
        // before destX and destY are added.
        int v = ws / 24;
        int u = ws / 48;
        int delta = hs * 3 / 64;
        int lineH = hs * 5 / 65;
        Point p1 = new Point(v + destX, lineH + delta * 2 + destY);
        Point p2 = new Point(ws / 2 + u / 2 + destX,
                             lineH + delta * 2 + destY);
        GVImage dest = GVImage.getWorkingImage(ws, hs);
        dest.fillRect(0, 0, ws, hs, cFrame);
        // The source rectangle lies in the current image, shifted by w for the right view, and it
        // is drawn into a window of srcW by srcH.
        dest.drawImage(img.getCurrentImage(),
                         new Rectangle(srcX, srcY, destW, destH),
                         new Rectangle(p1.x, p1.y, srcW, srcH));
        dest.drawImage(img.getCurrentImage(),
                         new Rectangle(w + srcX, srcY, destW, destH),
                         new Rectangle(p2.x, p2.y, srcW, srcH));
        // The slider rounds only the top corners of each window. The checkbox adds a fixed
        // rounding to all four corners. Both use the adjusted window size and position, so the
        // corners follow a padded view.
        if (iRcRadius != 0) {
            drawRoundCorners(dest, iRcRadius, false,
                                    srcW, srcH, cFrame, p1, p2);
        }
        if (bRoundTag) {
            drawRoundCorners(dest, 5, true,
                                    srcW, srcH, cFrame, p1, p2);
        }
        Graphics2D g2d = (Graphics2D)dest.getGraphics();
        g2d.setRenderingHints(RenderHints.renderHints);
        g2d.setColor(fcTitle.getColor());
        // The title and text start at the margin v, with baselines at 102 and 148 at 300 DPI,
        // above the windows.
        g2d.setFont(fcTitle.getFont(lineH / 2));
        g2d.drawString(sTitle, v, lineH / 2 + delta);
        g2d.setColor(fcText.getColor());
        g2d.setFont(fcText.getFont(lineH / 4));
        g2d.drawString(sText, v, lineH + delta);
        img.setCurrentImage(dest);
        img.setDPI(dpi);
        log.endLog();
    }

    public StereoTypeEnum getResultStereoType() {
        // The card is reported as mono, and canHandle accepts only side-by-side input because the
        // views are cut at half the width.
        return StereoTypeEnum.MONO;
    }

    public boolean canHandle(StereoTypeEnum stype) {
        return stype.isSideBySide();
    }

    // Midpoint circle: paints the frame color over the outside of each rounded corner
    private static void drawRoundCorners(GVImage im, int aRadius,
                                         boolean both, int w, int h,
                                         Color color,
                                         Point p1, Point p2) {
        // The radius is scaled to the window width: a slider value of 100 on an 806-pixel window
        // gives 403, and the fixed value 5 gives 20.
        int radius = aRadius * w / 200;
        int x = radius;
        int y = radius;
        int d = 1 - radius;
        int deltaE = 3;
        int deltaSE = -2 * radius + 5;
        // This walks one octant of the midpoint circle, with i stepping from the corner while y
        // drops from the radius. d is the decision value, and deltaE and deltaSE are its
        // increments.
        for (int i = 0; y > i; i++) {
            if (d < 0) {
                d += deltaE;
                deltaSE += 2;
            } else {
                d += deltaSE;
                deltaSE += 4;
                y--;
            }
            deltaE += 2;
            // Each span runs from the window edge in to the arc, with two spans per corner for the
            // mirrored octants. The right corners end one pixel short of w minus the span.
            int a = x - i;
            int b = x - y;
            im.drawHorLine(p1.x, p1.y + a, p1.x + b, color);
            im.drawHorLine(p1.x, p1.y + b, p1.x + a, color);
            im.drawHorLine(p1.x + w, p1.y + a, p1.x + w - b - 1, color);
            im.drawHorLine(p1.x + w, p1.y + b, p1.x + w - a - 1, color);
            im.drawHorLine(p2.x, p2.y + a, p2.x + b, color);
            im.drawHorLine(p2.x, p2.y + b, p2.x + a, color);
            im.drawHorLine(p2.x + w, p2.y + a, p2.x + w - b - 1, color);
            im.drawHorLine(p2.x + w, p2.y + b, p2.x + w - a - 1, color);
            // The same spans are mirrored from the bottom edge, using h minus the row offset.
            if (both) {
                im.drawHorLine(p1.x, p1.y + h - a, p1.x + b,
                                  color);
                im.drawHorLine(p1.x, p1.y + h - b, p1.x + a,
                                  color);
                im.drawHorLine(p1.x + w, p1.y + h - a,
                                  p1.x + w - b - 1, color);
                im.drawHorLine(p1.x + w, p1.y + h - b,
                                  p1.x + w - a - 1, color);
                im.drawHorLine(p2.x, p2.y + h - a, p2.x + b,
                                    color);
                im.drawHorLine(p2.x, p2.y + h - b, p2.x + a,
                                    color);
                im.drawHorLine(p2.x + w, p2.y + h - a,
                                    p2.x + w - b - 1, color);
                im.drawHorLine(p2.x + w, p2.y + h - b,
                                    p2.x + w - a - 1, color);
            }
        }
    }

    boolean dualSided() {
        return false;
    }

    public void controllerChanged(Object controller) {
        jsClipAdjust.setEnabled(!bgFit.getSelectedItem().equals(BOTH));
    }

    void storeProperties() {
        // These keys must match loadProperties. Fonts are kept as a name and a style with a
        // separate colour, and the DPI is kept as a truncated integer.
        setProperty("fit", bgFit.getSelectedItem());
        setProperty("clip", jsClipAdjust.getValue());
        setProperty("radius", jsRadiusSlide.getValue());
        setProperty("dpi", (int)nfDPI.getDoubleValue());
        setProperty("bordercolor", ccColor.getColor());
        setProperty("title", tfTitle.getText());
        setProperty("titleFont", fcTitle.getFont().getName());
        setProperty("titleStyle", fcTitle.getFont().getStyle());
        setProperty("titleColor", fcTitle.getColor());
        setProperty("text", tfText.getText());
        setProperty("textFont", fcText.getFont().getName());
        setProperty("textStyle", fcText.getFont().getStyle());
        setProperty("textColor", fcText.getColor());
        setProperty("roundcorners", cbRoundCorners.isSelected());
    }

    void loadProperties() {
        bgFit.setSelectedItem(getPropertyInteger("fit"));
        jsClipAdjust.setValue(getPropertyInt("clip"));
        jsRadiusSlide.setValue(getPropertyInt("radius"));
        nfDPI.setText(getProperty("dpi"));
        ccColor.setColor(getPropertyColor("bordercolor"));
        tfTitle.setText(getProperty("title"));
        fcTitle.setFontAndStyle(getPropertyString("titleFont"),
                                getPropertyInt("titleStyle"),
                                getPropertyColor("titleColor"));
        tfText.setText(getProperty("text"));
        fcText.setFontAndStyle(getPropertyString("textFont"),
                               getPropertyInt("textStyle"),
                               getPropertyColor("textColor"));
        cbRoundCorners.setSelected(getPropertyBoolean("roundcorners"));
    }

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.SPECIAL;
    }

    public PositionEnum getPosition() {
        return PositionEnum.LAST;
    }

}
