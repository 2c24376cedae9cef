/*
 * Turns a side-by-side stereo image into one mono print image for a lenticular sheet, or into a
 * pitch test chart. applyFilterTo converts the requested print size to pixels. It then scales each
 * half, centring or cropping it, into its own half of a new canvas. makeLenticular slices the two
 * halves into alternating strips one lens wide, or makePithTestImage replaces the canvas with
 * striped bands at 21 trial pitches. controllerChanged and itemStateChanged keep the size field
 * consistent with the unit, DPI and paper preset, and storeProperties and loadProperties persist
 * the settings.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVColorChooserButton;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVNumField;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVSlider;
import com.torvira.gui.RenderHints;
import com.torvira.gui.SMButtonGroup;
import com.torvira.gui.SMCheckBox;
import com.torvira.gui.SMComboBox;
import com.torvira.gui.SMPointField;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.SMMath;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.JLabel;

/**
 * Lenticular print filter: interleaves the left and right halves of a
 * side-by-side image in strips matching the pitch of a lenticular sheet.
 */
public class LenticularFilter extends BaseFilter implements ItemListener {
    /**
     * Values carried by the Fit radio buttons; BOTH (Best) scales by whichever axis lets the whole
     * half image fit.
     */
    private static final Integer WIDTH = new Integer(2);
    private static final Integer HEIGHT = new Integer(1);
    private static final Integer BOTH = new Integer(0);
    /**
     * Values carried by the unit radio buttons, which list Inch, CM and Pixels in that order, so
     * the default index 0 selects INCHES.
     */
    private static final Integer INCHES = new Integer(2);
    private static final Integer CM = new Integer(1);
    private static final Integer PIXELS = new Integer(0);
    GVSlider jsClipAdjust;
    StereoImage stereoImage;
    SMButtonGroup bgFit;
    SMButtonGroup bgUnit;
    GVNumField nfDPI;
    GVNumField nfLPI;
    SMPointField pfSize;
    SMComboBox paperSize;
    GVColorChooserButton background;
    SMCheckBox pitchTest;
    /**
     * Pitch adjustment in tenths of a line per inch, from -1.0 to +1.0 LPI; index 10 holds 0, and
     * the same 21 steps label the bands of the pitch test image.
     */
    SMComboBox adjValue = new SMComboBox(new Integer[]{new Integer(-10), new Integer(-9), new Integer(-8), new Integer(-7), new Integer(-6), new Integer(-5), new Integer(-4), new Integer(-3), new Integer(-2), new Integer(-1), new Integer(0), new Integer(1), new Integer(2), new Integer(3), new Integer(4), new Integer(5), new Integer(6), new Integer(7), new Integer(8), new Integer(9), new Integer(10)});

    public LenticularFilter() {
        // The pitch adjustment label and combo box are grouped in their own panel and passed along
        // with the LPI field.
        GVPanel gvp = new GVPanel();
        GridBagConstraints gbc = new GridBagConstraints();
        gvp.add(new GVLabel(Lang.get("Pitchadj")), gbc);
        gvp.add(adjValue, gbc);

        paperSize = getComboBox(Lang.get("Presets"), MediaSize.list, new GVLabel(""));
        // Defaults to a 6 x 4 print in the Inch unit selected below, at 300 DPI and 67 LPI.
        pfSize = getPointField(Lang.get("Size"), 6.0, 4.0, "x");
        bgUnit = getRadioButtons("", new String[]{Lang.get("Inch"), Lang.get("CM"), Lang.get("Pixels")}, new Object[]{INCHES, CM, PIXELS}, 0);
        nfDPI = getNumField(Lang.get("PrinterDPI"), 300);
        nfLPI = getNumField(Lang.get("LenticularsheetLPI"), 67d, gvp);
        pitchTest = getCheckBox(Lang.get("Makepitchtestimage"), false, new JLabel(Lang.get("Justforcontrol")));
        bgFit = getRadioButtons(Lang.get("Fit"), new String[]{Lang.get("Best"), Lang.get("Height"), Lang.get("Width")}, new Object[]{BOTH, HEIGHT, WIDTH}, 0);
        jsClipAdjust = getSlider(Lang.get("Clipadjustment"), 0, 100, 10, 25, Lang.get("Top-left"), Lang.get("Bottom-right"), null);
        background = getColorChooser(Lang.get("Framecolor"), Color.white);
        generatePanel();
        // Fit starts at Best, so the clip slider starts disabled, matching the rule in
        // controllerChanged.
        jsClipAdjust.setEnabled(false);
        paperSize.setEditable(false);
        // Choosing a preset rewrites the size field through itemStateChanged.
        paperSize.addItemListener(this);
        nfLPI.setPrecision(false);
        // Index 10 is the zero adjustment.
        adjValue.setSelectedIndex(10);
        jsClipAdjust.setFieldVisible(false);
        jsClipAdjust.setPaintLabels(false);
        jsClipAdjust.setPaintTicks(false);
    }

    public String shortName() {
        return Lang.get("Lenticular") + " pre-beta";
    }

    public String longName() {
        return Lang.get("Lenticular") + " pre-beta version.";
    }

    public void applyFilterTo(StereoImage stereoImage) {
        this.stereoImage = stereoImage;
        Integer fit = (Integer) bgFit.getSelectedItem();
        int clip = jsClipAdjust.getValue();
        int dpi = (int) nfDPI.getDoubleValue();
        int lpi = (int) nfLPI.getDoubleValue();

        // Each eye is one half of the side-by-side source.
        int srcWidth = stereoImage.getCurrentWidth() / 2;
        int srcHeight = stereoImage.getCurrentHeight();
        int imgSizeX1, imgSizeY1, imgSizeX2, imgSizeY2, imgSizeX, imgSizeY;

        // Target size in printer pixels, e.g. 6 x 4 inches at 300 DPI gives 1800 x 1200, and 15 x
        // 10 cm gives 1771 x 1181 after truncation.
        if (INCHES.equals(bgUnit.getSelectedItem())) {
            imgSizeX1 = (int) (pfSize.getFirstValue() * dpi);
            imgSizeY1 = (int) (pfSize.getSecondValue() * dpi);
        } else if (CM.equals(bgUnit.getSelectedItem())) {
            imgSizeX1 = (int) (pfSize.getFirstValue() * dpi / 2.54);
            imgSizeY1 = (int) (pfSize.getSecondValue() * dpi / 2.54);
        } else {
            imgSizeX1 = (int) pfSize.getFirstValue();
            imgSizeY1 = (int) pfSize.getSecondValue();
        }
        // imgSizeX2/Y2 keep the full canvas size, while imgSizeX1/Y1 may shrink below to the size
        // actually drawn.
        imgSizeX2 = imgSizeX1;
        imgSizeY2 = imgSizeY1;
        // offx1/offy1 centre the image on the canvas, sx1/sy1 are the crop origin inside the
        // source half and sizex1/sizey1 the source area used.
        int offx1 = 0, offy1 = 0, sx1 = 0, sy1 = 0, sizex1 = srcWidth, sizey1 = srcHeight;

        // Width fit, or Best when the width scale is the smaller one. Example: halves of 1000 x
        // 800 on a 1800 x 1200 canvas give scales 1.8 and 1.5, so Best takes the height branch:
        // width 1200 * 1000 / 800 = 1500, offx1 = 150 and imgSizeX1 = 1500.
        if (fit.equals(WIDTH) || (fit.equals(BOTH) && ((double) imgSizeX1 / sizex1 < (double) imgSizeY1 / sizey1))) {
            imgSizeX = imgSizeX1;
            imgSizeY = imgSizeX1 * sizey1 / sizex1;
            // Scaled image too tall: crop source rows instead, with the clip value 0 to 100 moving
            // the crop window from the top to the bottom.
            if (imgSizeY > imgSizeY1) {
                sizey1 = imgSizeY1 * sizex1 / imgSizeX1;
                sy1 = (int) ((srcHeight - sizey1) * clip / 100);
            } else {
                // Image fits: centre it vertically and draw only the scaled height.
                offy1 = (imgSizeY2 - imgSizeY) / 2;
                imgSizeY1 = imgSizeY;
            }
        } else {
            imgSizeY = imgSizeY1;
            imgSizeX = imgSizeY1 * sizex1 / sizey1;
            if (imgSizeX > imgSizeX1) {
                sizex1 = imgSizeX1 * sizey1 / imgSizeY1;
                sx1 = (int) ((srcWidth - sizex1) * clip / 100);
            } else {
                offx1 = (imgSizeX2 - imgSizeX) / 2;
                imgSizeX1 = imgSizeX;
            }
        }
        // Both halves are squeezed to half width, so the horizontal margin is halved too; in the
        // example p1 = (75, 0) and p2 = (975, 0), and each 750-wide half sits centred in its
        // 900-wide half of the canvas.
        Point p1 = new Point(offx1 / 2, offy1);
        Point p2 = new Point(imgSizeX2 / 2 + offx1 / 2, offy1);
        GVImage im = GVImage.getWorkingImage(imgSizeX2, imgSizeY2);
        Graphics2D g2d = (Graphics2D) im.getGraphics();
        g2d.setRenderingHints(RenderHints.renderHints);
        // Canvas area outside the drawn halves keeps the frame colour.
        g2d.setColor(background.getColor());
        g2d.fillRect(0, 0, imgSizeX2, imgSizeY2);
        g2d.drawImage(stereoImage.getCurrentImage().getFinalImage().getSubimage(sx1, sy1, sizex1, sizey1), p1.x, p1.y, imgSizeX1 / 2, imgSizeY1, null);
        g2d.drawImage(stereoImage.getCurrentImage().getFinalImage().getSubimage(srcWidth + sx1, sy1, sizex1, sizey1), p2.x, p2.y, imgSizeX1 / 2, imgSizeY1, null);
        g2d.dispose();
        // The test chart replaces the drawn picture entirely, because makePithTestImage clears
        // every pixel first.
        if (pitchTest.isSelected()) {
            makePithTestImage(im, dpi, lpi, imgSizeX2, imgSizeY2);
        } else {
            makeLenticular(im, dpi, lpi, imgSizeX2, imgSizeY2, ((Integer) (adjValue.getSelectedItem())).intValue());
        }
        // The result is one image, with the DPI recorded for printing.
        stereoImage.setCurrentImage(im);
        stereoImage.setDPI(dpi);
        System.gc();
    }

    private void makeLenticular(GVImage gvi, int dpi, int lpi, int imgSizeX, int imgSizeY, int adjPitch) {
        int[] a = gvi.getData();
        // Each lens spans d printer pixels: its first half takes the left strip, its second half
        // the right strip. Example: 300 DPI, 67 LPI and adjustment +5 give d = 300 / 67.5 ≈ 4.44
        // and p ≈ 2.22, so a lens starting at 0 gets 3 left pixels then 2 right pixels.
        double d = (double) dpi / ((double) lpi + (double) adjPitch / (double) 10);
        double p = d / 2;
        // Row buffers for the two compressed halves, each imgSizeX / 2 wide.
        int left[] = new int[imgSizeX / 2];
        int right[] = new int[imgSizeX / 2];
        int n = 0;
        for (int j = 0; j < imgSizeY; j++) {
            // Copy the row's halves out, then clear the row; pixels that no strip reaches stay 0.
            for (int i = 0; i < imgSizeX / 2; i++) {
                left[i] = a[i + j * imgSizeX];
                right[i] = a[i + j * imgSizeX + imgSizeX / 2];
                a[i + j * imgSizeX] = 0;
                a[i + j * imgSizeX + imgSizeX / 2] = 0;
            }
            // pitchOffset stays fractional, so lens boundaries drift across whole pixels instead
            // of rounding the pitch. Source columns advance at half the output rate because each
            // half already holds the image at half width.
            for (double pitchOffset = 0; pitchOffset < imgSizeX; pitchOffset += d) {
                double offset;
                for (offset = 0; offset < p; offset++) {
                    // Left sample for this output pixel: half the lens start plus the position
                    // inside the lens.
                    n = (int) (pitchOffset / 2 + offset);
                    if (n < left.length) {
                        a[(int) (pitchOffset + j * imgSizeX + offset)] = left[n];
                    }
                }
                // Continues from where the left part stopped; subtracting p makes the right index
                // also start at pitchOffset / 2.
                for (; offset < d; offset++) {
                    if ((int) (pitchOffset / 2 + offset - p) < right.length && (int) (pitchOffset + offset) < imgSizeX) {
                        a[(int) (pitchOffset + j * imgSizeX + offset)] = right[(int) (pitchOffset / 2 + offset - p)];
                    }
                }
            }
        }
    }

    private void makePithTestImage(GVImage gvi, int dpi, int lpi, int imgSizeX, int imgSizeY) {
        int[] a = gvi.getData();
        int step;
        double d = 0;
        double pitch;
        double p;
        // Text height is half a band's height (imgSizeY / 42 against imgSizeY / 21).
        int fontSize = imgSizeY / 42;
        Graphics2D g2d = (Graphics2D) gvi.getGraphics();
        Font font = g2d.getFont();
        g2d.setColor(Color.RED);
        g2d.setFont(new Font(font.getName(), Font.BOLD, fontSize));
        // Clears the copied picture so only the chart remains.
        Arrays.fill(a, 0);
        int adj;
        // Starts one below -10 because the first label, drawn at row 0, lands above the image.
        // Band k is then labelled k - 10 at the start of band k + 1, just below its own stripes,
        // and the call after the loop labels the last band +10.
        adj = -11;
        int nR = 0;
        for (int j = 0; j < imgSizeY; j++) {
            // j * 21 / imgSizeY is integer division giving band k = 0 to 20; e.g. 300 DPI and 67
            // LPI give a pitch of 300 / 66 ≈ 4.55 pixels in band 0 and 300 / 68 ≈ 4.41 in band 20.
            pitch = (double) dpi / ((double) (lpi - 1) + (double) (j * 21 / imgSizeY) / 10);
            // A new pitch marks a band's first row: the label goes fontSize above it, into rows
            // the loop has already filled, and the row counter restarts.
            if (pitch != d) { g2d.drawString("Pitch = " + lpi + "     adj." + (adj++), gvi.getWidth() / 20, j - fontSize); d = pitch; nR = 0; }
            nR++;
            // Only the first imgSizeY / 25 rows of each band are striped; the remaining rows,
            // about imgSizeY / 21 - imgSizeY / 25, are white and carry the label.
            if (nR< (imgSizeY / 25)) {
                p = pitch / 2;
                // Stripes of period pitch: black for the first half, white for the second.
                for (double pitchOffset = 0; pitchOffset < imgSizeX; pitchOffset += pitch) {
                    double offset;
                    for (offset = 0; offset < p; offset++) {
                        step = (int) (pitchOffset + j * imgSizeX + offset);
                        a[step] = 0;
                    }
                    for (; offset < pitch; offset++) {
                        step = (int) (pitchOffset + j * imgSizeX + offset);
                        a[step] = 0xFFFFFF;
                    }
                }
            } else {
                for (double offset = 0; offset < imgSizeX; offset++) {
                    a[(int) (offset + j * imgSizeX)] = 0xFFFFFF;
                }
            }
        }
        g2d.drawString("Pitch = " + lpi + "     adj." + (adj++), gvi.getWidth() / 20, imgSizeY - fontSize);
    }

    /**
     * Adds a colour at a fractional index (offset + x + y) split over two neighbours: with a
     * fraction of 0.3, the lower pixel gets 70% and the next pixel 30% of each channel. Each
     * channel sum is passed through SMMath.mid with bounds 0 and 255, and a write is skipped when
     * its index falls past the array's end.
     */
    private void put(int[] a, double y, double offset, double x, int color) {
        double weightX1, weightX0;
        offset += x + y;
        weightX1 = 1 - (offset - (int) offset);
        weightX0 = 1 - weightX1;
        int r = color >> 16 & 0xFF;
        int g = color >> 8 & 0xFF;
        int b = color & 0xFF;
        if ((1 + (int) (offset)) > a.length) { return; }
        int oldColor = a[(int) offset];
        a[(int) offset] =
                (SMMath.mid(0, (int) ((oldColor >> 16 & 0xFF) + r * weightX1), 255) << 16) +
                        (SMMath.mid(0, (int) ((oldColor >> 8 & 0xFF) + g * weightX1), 255) << 8) +
                        SMMath.mid(0, (int) ((oldColor & 0xFF) + b * weightX1), 255);
        if ((2 + (int) (offset)) > a.length) { return; }
        oldColor = a[1 + (int) offset];
        a[1 + (int) offset] =
                (SMMath.mid(0, (int) ((oldColor >> 16 & 0xFF) + r * weightX0), 255) << 16) +
                        (SMMath.mid(0, (int) ((oldColor >> 8 & 0xFF) + g * weightX0), 255) << 8) +
                        SMMath.mid(0, (int) ((oldColor & 0xFF) + b * weightX0), 255);
    }

    /**
     * The interleaved print is a single image, not a stereo pair.
     */
    public StereoTypeEnum getResultStereoType() {
        return StereoTypeEnum.MONO;
    }

    boolean dualSided() {
        return false;
    }

    /**
     * Needs the two views side by side, since applyFilterTo splits the width in half.
     */
    public boolean canHandle(StereoTypeEnum t) {
        return t.isSideBySide();
    }

    /**
     * Converts the size field from the previous unit to the new one so the physical size is kept,
     * e.g. 6 inches become 15.24 cm or, at 300 DPI, 1800 pixels; pixel values get precision 0, the
     * others 2.
     */
    public void controllerChanged(Object controller) {
        if (controller.equals(bgUnit)) {
            Object newUnit = bgUnit.getSelectedItem();
            Object oldUnit = bgUnit.getPreviousItem();
            pfSize.setPrecision(2);
            if (INCHES.equals(newUnit)) {
                if (CM.equals(oldUnit)) {
                    pfSize.setValues(pfSize.getFirstValue() / 2.54, pfSize.getSecondValue() / 2.54);
                } else if (PIXELS.equals(oldUnit)) {
                    pfSize.setValues(pfSize.getFirstValue() / nfDPI.getValue(), pfSize.getSecondValue() / nfDPI.getValue());
                }
            } else if (CM.equals(newUnit)) {
                if (INCHES.equals(oldUnit)) {
                    pfSize.setValues(pfSize.getFirstValue() * 2.54, pfSize.getSecondValue() * 2.54);
                } else if (PIXELS.equals(oldUnit)) {
                    pfSize.setValues(pfSize.getFirstValue() * 2.54 / nfDPI.getValue(), pfSize.getSecondValue() * 2.54 / nfDPI.getValue());
                }
            } else if (PIXELS.equals(newUnit)) {
                pfSize.setPrecision(0);
                if (INCHES.equals(oldUnit)) {
                    pfSize.setValues(pfSize.getFirstValue() * nfDPI.getValue(), pfSize.getSecondValue() * nfDPI.getValue());
                } else if (CM.equals(oldUnit)) {
                    pfSize.setValues(pfSize.getFirstValue() * nfDPI.getValue() / 2.54, pfSize.getSecondValue() * nfDPI.getValue() / 2.54);
                }
            }
        }
        // Clip only matters when Width or Height fit can crop, so it is disabled for Best.
        jsClipAdjust.setEnabled(!bgFit.getSelectedItem().equals(BOTH));
    }

    void storeProperties() {
        setProperty("unit", ((Integer) bgUnit.getSelectedItem()).intValue());
        setProperty("sizeX", pfSize.getFirstValue());
        setProperty("sizeY", pfSize.getSecondValue());
        setProperty("fit", bgFit.getSelectedItem());
        setProperty("clip", jsClipAdjust.getValue());
        setProperty("dpi", nfDPI.getDoubleValue());
        setProperty("lpi", nfLPI.getDoubleValue());
        setProperty("bckgnd", background.getColor());
        setProperty("name", paperSize.getSelectedItem().toString());
        // adjPitch is stored as the combo index, so 10 means no adjustment.
        setProperty("adjPitch", adjValue.getSelectedIndex());
    }

    void loadProperties() {
        // The preset is matched by its display text; an unmatched name leaves the selection
        // unchanged.
        String name = getPropertyString("name");
        for (int i = 0; i < MediaSize.list.length; i++) {
            if (MediaSize.list[i].toString().equals(name)) {
                paperSize.setSelectedItem(MediaSize.list[i]);
                break;
            }
        }
        // Unit and size are set after the preset, so the stored size values are the last written
        // even if the preset or unit change rewrites the field.
        bgUnit.setSelectedItem(getPropertyInteger("unit"));
        pfSize.setFirstValue(getPropertyDouble("sizeX"));
        pfSize.setSecondValue(getPropertyDouble("sizeY"));
        bgFit.setSelectedItem(getPropertyInteger("fit"));
        jsClipAdjust.setValue(getPropertyInt("clip"));
        nfDPI.setText(getPropertyInteger("dpi"));
        nfLPI.setText(getPropertyInteger("lpi"));
        background.setColor(getPropertyColor("bckgnd"));
        adjValue.setSelectedIndex(getPropertyInt("adjPitch"));
    }

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.SPECIAL;
    }

    public PositionEnum getPosition() {
        return PositionEnum.LAST;
    }

    /**
     * Preset sizes are in centimetres: used as they are for CM, divided by 2.54 for inches and
     * scaled by DPI / 2.54 for pixels.
     */
    public void itemStateChanged(ItemEvent ie) {
        MediaSize h = (MediaSize) paperSize.getSelectedItem();
        Object u = bgUnit.getSelectedItem();
        if (INCHES.equals(u)) {
            pfSize.setFirstValue(h.x / 2.54);
            pfSize.setSecondValue(h.y / 2.54);
        } else if (CM.equals(u)) {
            pfSize.setFirstValue(h.x);
            pfSize.setSecondValue(h.y);
        } else if (PIXELS.equals(u)) {
            pfSize.setFirstValue(h.x * nfDPI.getValue() / 2.54);
            pfSize.setSecondValue(h.y * nfDPI.getValue() / 2.54);
        }
    }
}
