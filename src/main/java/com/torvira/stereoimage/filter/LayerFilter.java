/*
 * Draws an image file over the current side-by-side stereo image, after scaling it and making
 * pixels near a chosen key colour transparent. The constructor builds the controls.
 * controllerChanged enables only the position and size sliders that the chosen size mode uses, and
 * keeps width and height equal while the aspect box is ticked. applyFilterTo loads the overlay and
 * works out its size (ow, oh) and its position. It then clips the image to the whole frame or to
 * each chosen half and calls doFilter there. doFilter stretches the overlay, keys it with
 * chromaMask and draws it with alpha.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVColorChooserButton;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVSlider;
import com.torvira.gui.GVTextField;
import com.torvira.gui.ImageScaler;
import com.torvira.gui.SMButtonGroup;
import com.torvira.gui.SMCheckBox;
import com.torvira.gui.SlideConverter;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;
import com.torvira.util.Utility;

import java.awt.Color;

public class LayerFilter extends BaseFilter {

    /**
     * Percentage from 0 to 100; it is divided by 100 before it reaches chromaMask.
     */
    GVSlider tolerance;

    private GVColorChooserButton ccColor;
    private SMButtonGroup where, how;
    private GVSlider yPos, xPos, width, height;

    /**
     * Values of the "where" radio group; they are compared with the selection through equals.
     */
    private static final Integer WHOLE = new Integer(0);
    private static final Integer BOTH = new Integer(1);
    private static final Integer LEFT = new Integer(2);
    private static final Integer RIGHT = new Integer(3);

    /**
     * Values of the "how" (size mode) radio group, chosen in applyFilterTo's if-chain.
     */
    private static final Integer FIT = new Integer(0);
    private static final Integer FIT_WIDTH = new Integer(1);
    private static final Integer FIT_HEIGHT = new Integer(2);
    private static final Integer SCALE_TO_SCREEN = new Integer(3);
    private static final Integer SCALE_TO_IMAGE = new Integer(4);

    static final Integer YIQ = new Integer(0);
    static final Integer DIV3 = new Integer(1);
    static final Integer SEPIA = new Integer(2);
    static final Integer SEPIAYIQ = new Integer(3);
    private GVTextField file;
    private SMCheckBox keepAspect;

    /**
     * These squared distances equal the constants 16384, 25600 and their difference 9216, which
     * chromaMask writes out as literals.
     */
    static final int LOWTHRESHOLD = 128 * 128;
    static final int HITRESHOLD = 160 * 160;
    static final int TRESHOLDDIFF = HITRESHOLD - LOWTHRESHOLD;

    /**
     * All controls are created first and generatePanel runs last.
     */
    public LayerFilter() {
        // What to Overlay
        addDivider(Lang.get("What"));
        // The path in this text field is read again on every apply.
        file = getFileChooser(Lang.get("Overlayimage"), true);
        // Where to place it
        addDivider(Lang.get("Where"));
        where = getRadioButtons(Lang.get("Applyto"), new String[]{Lang.get("Wholeimage"), Lang.get("Bothsides"),
            Lang.get("Left"), Lang.get("Right")}, new Integer[] {WHOLE, BOTH, LEFT, RIGHT}, 1);
        how = getRadioButtons(Lang.get("Size"), new String[]{Lang.get("Fit"), Lang.get("FitWidth"),
            Lang.get("FitHeight"), Lang.get("Scaletoscreen"), Lang.get("Scaletoimage")}, new Integer[] {FIT, FIT_WIDTH,
            FIT_HEIGHT, SCALE_TO_SCREEN, SCALE_TO_IMAGE}, 0);
        addDivider(Lang.get("Position"));
        xPos = getSlider(Lang.get("Horizontal"), 0, 100, 0, 0, Lang.get("Left"), Lang.get("Right"), new GVLabel("%"));
        yPos = getSlider(Lang.get("Vertical"), 0, 100, 0, 0, Lang.get("Top"), Lang.get("Bottom"), new GVLabel("%"));
        addDivider(Lang.get("Size"));
        width = getSliderWithIcons(Lang.get("Width"), 0, 200, 0, 0,   Images.get("SMALLER"), Images.get("SOLID_ICON"), new GVLabel("%"));
        height = getSliderWithIcons(Lang.get("Height"), 0, 200, 0, 0, Images.get("SMALLER"), Images.get("SOLID_ICON"), new GVLabel("%"));
        keepAspect = getCheckBox(Lang.get("Keepaspect"), true);
        // Chromakey
        addDivider(Lang.get("Chromakey"));
        ccColor = getColorChooser(Lang.get("Chromakey"), new Color(0, 0, 255));
        tolerance = getSliderWithIcons(Lang.get("Tolerance"), 0, 100, 0, 0, Images.get("SMALLER"), Images.get("SOLID_ICON"), new GVLabel("%"));

        // Slider positions up to 100 map one-to-one to percent. Above 100 the percent is (d/100)^4
        // * 100, so slider 150 gives 506.25% and slider 200 gives 1600%, which matches max().
        // toSlider reverses this: 506.25 / 100 = 5.0625, and its fourth root times 100 is 150.
        width.setConverter(new SlideConverter() {
            public double min() {
                return 0;
            }

            public double max() {
                return 1600;
            }

            public int toSlider(double d) {
                if (d <= 100) return (int) d;
                return (int) (Math.sqrt(Math.sqrt(d / 100)) * 100);
            }

            public double toField(int d) {
                if (d <= 100) return d;
                double dd = (double) d / 100;
                return dd * dd * dd * dd * 100;
            }
        });

        // Same mapping as the width slider, so both sizes reach 1600% at slider 200.
        height.setConverter(new SlideConverter() {
            public double min() {
                return 0;
            }

            public double max() {
                return 1600;
            }

            public int toSlider(double d) {
                if (d <= 100) return (int) d;
                return (int) (Math.sqrt(Math.sqrt(d / 100)) * 100);
            }

            public double toField(int d) {
                if (d <= 100) return d;
                double dd = (double) d / 100;
                return dd * dd * dd * dd * 100;
            }
        });

        // The sizes start at 100%, and the position and size sliders start disabled until
        // controllerChanged enables them for a mode that uses them.
        width.setValue(100);
        height.setValue(100);
        yPos.setEnabled(false);
        xPos.setEnabled(false);
        width.setEnabled(false);
        height.setEnabled(false);

        tolerance.setEnabled(true);
        generatePanel();
    }

    public String shortName() {
        return Lang.get("Overlayfilter");
    }

    public String longName() {
        return shortName();
    }

    public void applyFilterTo(StereoImage stereoImage) {
        Logger log = new Logger("LayerFilter");
        int w = stereoImage.getCurrentWidth();
        int h = stereoImage.getCurrentHeight();
        int ow = w, oh = h;
        // The overlay is reloaded on every apply; if it cannot be loaded the image is left
        // unchanged.
        GVImage overlay = Utility.loadImage(new UniFile(file.getText()));
        if(overlay == null) return;
        int xpos, ypos;
        // xpos and ypos are 0/1 factors on the slider positions. A mode that fits an axis sets
        // that factor to 0, which pins the overlay to the edge on that axis whatever the slider
        // says.
        xpos = ypos = 1;
        if(how.getSelectedItem().equals(FIT)) {
            ow = w;
            oh = h;
            // FIT stretches the overlay to the whole frame, or to one half-width view, without
            // keeping its aspect.
            if (!where.getSelectedItem().equals(WHOLE)) {
                ow /= 2;
            }
            xpos = ypos = 0;
        } else if(how.getSelectedItem().equals(FIT_WIDTH)) {
            double scale = 1;
            if (!where.getSelectedItem().equals(WHOLE)) {
                // For example, with w = 2000 and a 500x300 overlay, the half width is 1000, the
                // scale is 2.0 and oh = 600.
                scale = (double) (w >> 1) / overlay.getWidth();
                ow = w >> 1;
            } else {
                scale = (double) w / overlay.getWidth();
                ow = w;
            }
            oh = (int) (overlay.getHeight() * scale);
            xpos = 0;
        } else if (how.getSelectedItem().equals(FIT_HEIGHT)) {
            // The height is fitted and the width follows the overlay's aspect, so h = 1000 with a
            // 500x250 overlay gives a scale of 4 and ow = 2000. Clipping later keeps it inside the
            // target area.
            double scale = (double) h / overlay.getHeight();
            oh = h;
            if (!where.getSelectedItem().equals(WHOLE)) {
                ow = (int) (overlay.getWidth() * scale);
            } else {
                ow = (int) (overlay.getWidth() * scale);
            }
            ypos = 0;
        } else if (how.getSelectedItem().equals(SCALE_TO_IMAGE)) {
            // Percentages here are of the overlay's own pixel size, up to 1600%.
            ow = (int) (overlay.getWidth() * width.getDoubleValue() / 100);
            oh = (int) (overlay.getHeight() * height.getDoubleValue() / 100);
        } else if (how.getSelectedItem().equals(SCALE_TO_SCREEN)) {
            // Width is a percentage of the target area, either half the frame or the whole frame.
            if (!where.getSelectedItem().equals(WHOLE)) {
                ow = (int) ((w >> 1) * width.getDoubleValue() / 100);
            } else {
                ow = (int) ((w) * width.getDoubleValue() / 100);
            }
            if (keepAspect.isSelected()) {
                // With the aspect kept, the height follows the overlay: for ow = 500 and an
                // 800x400 overlay the ratio is 1.6 and oh = 250. If ow is 0 the ratio is infinite
                // and oh becomes 0.
                double ratio = (double) overlay.getWidth() / ow;
                oh = (int) (overlay.getHeight() / ratio);
            } else {
                oh = (int) (h * height.getDoubleValue() / 100);
            }
        }

        if (where.getSelectedItem().equals(WHOLE)) {
            // The position is a percentage of the frame, times the 0/1 factor: 25% of w = 2000
            // gives px = 500.
            int px = (int) (xpos * (xPos.getDoubleValue() * w / 100));
            int py = (int) (ypos * (yPos.getDoubleValue() * h / 100));
            // Drawing is not limited here, so the overlay can cover both views.
            stereoImage.getCurrentImage().resetClip();
            doFilter(stereoImage.getCurrentImage(), overlay, px, py, ow, oh, ccColor.getColor(), tolerance.getDoubleValue() / 100);
        }
        if (where.getSelectedItem().equals(BOTH) || where.getSelectedItem().equals(LEFT)) {
            // Clipping to the left half keeps an overlay that is wider than a view from spilling
            // into the right view.
            stereoImage.getCurrentImage().setClip(0, 0, w >> 1, h);
            int px = (int) (xpos *(xPos.getDoubleValue() * (w / 2) / 100));
            int py = (int) (ypos * (yPos.getDoubleValue() * h / 100));
            doFilter(stereoImage.getCurrentImage(), overlay, px, py, ow, oh, ccColor.getColor(), tolerance.getDoubleValue() / 100);
        }
        if (where.getSelectedItem().equals(BOTH) || where.getSelectedItem().equals(RIGHT)) {
            stereoImage.getCurrentImage().setClip(w >> 1, 0, w >> 1, h);
            int px = (int) (xpos * (xPos.getDoubleValue() * (w / 2) / 100));
            int py = (int) (ypos * (yPos.getDoubleValue() * h / 100));
            // Adding w >> 1 makes the position relative to the right view's left edge, matching
            // the clip set just above.
            doFilter(stereoImage.getCurrentImage(), overlay, px + (w >> 1), py, ow, oh, ccColor.getColor(), tolerance.getDoubleValue() / 100);
        }
        // The clip is cleared so that later drawing on this image is not confined to the last
        // half.
        stereoImage.getCurrentImage().resetClip();
        log.endLog();
    }

    /**
     * The overlay is stretched first so that keying works on pixels at their final size. Keying
     * happens before drawing so that drawAlphaImage sees the new alpha values.
     */
    private void doFilter(GVImage image, GVImage overlay, int x, int y, int w, int h, Color color, double tolerance) {
        overlay = ImageScaler.stretch(overlay, w, h);
        chromaMask(overlay.getData(), color.getRed(), color.getGreen(), color.getBlue(), tolerance);
        image.drawAlphaImage(overlay,x, y);
    }

    public StereoTypeEnum getResultStereoType() {
        return null;
    }

    boolean dualSided() {
        return false;
    }

    /**
     * Only side-by-side images are accepted, since the placement logic splits the frame into left
     * and right halves.
     */
    public boolean canHandle(StereoTypeEnum stereoType) {
        return stereoType.isSideBySide();
    }

    public void controllerChanged(Object object) {
        Integer i = (Integer) how.getSelectedItem();
        // The enabled state follows the factors in applyFilterTo. FIT zeroes both positions,
        // FIT_HEIGHT zeroes the vertical one and FIT_WIDTH zeroes the horizontal one.
        this.yPos.setEnabled(!i.equals(FIT) && !i.equals(FIT_HEIGHT));
        this.xPos.setEnabled(!i.equals(FIT) && !i.equals(FIT_WIDTH));
        this.width.setEnabled(i.equals(SCALE_TO_IMAGE) || i.equals(SCALE_TO_SCREEN));
        this.height.setEnabled(i.equals(SCALE_TO_IMAGE)  || i.equals(SCALE_TO_SCREEN));
        if(keepAspect != null)
            this.keepAspect.setEnabled(i.equals(SCALE_TO_IMAGE) || i.equals(SCALE_TO_SCREEN));
        // While the aspect box is ticked, a change to width (or ticking the box) copies width into
        // height, and a change to height copies it into width.
        if(object.equals(width) || object.equals(keepAspect)) {
            if(keepAspect.isSelected())
                height.setValue(width.getDoubleValue());
        } else if(object.equals(height)) {
            if(keepAspect.isSelected())
                width.setValue(height.getDoubleValue());
        }

    }

    /**
     * The radio groups are stored by index, and loadProperties restores them by index under the
     * same keys.
     */
    void storeProperties() {
        setProperty("tolerance", tolerance.getDoubleValue());
        setProperty("chromaKey", ccColor.getColor());
        setProperty("where", where.getSelectedIndex());
        setProperty("how", how.getSelectedIndex());
        setProperty("xPos", xPos.getDoubleValue());
        setProperty("yPos", yPos.getDoubleValue());
        setProperty("width", width.getDoubleValue());
        setProperty("height", height.getDoubleValue());
        setProperty("aspect", keepAspect.isSelected());
        setProperty("overlayFile", file.getText());
    }

    /**
     * Restoring these values is expected to trigger controllerChanged so the enabled states match
     * the restored size mode.
     */
    void loadProperties() {
        tolerance.setValue(getPropertyDouble("tolerance"));
        ccColor.setColor(getPropertyColor("chromaKey"));
        where.setSelectedIndex(getPropertyInt("where"));
        how.setSelectedIndex(getPropertyInt("how"));
        xPos.setValue(getPropertyDouble("xPos"));
        yPos.setValue(getPropertyDouble("yPos"));
        width.setValue(getPropertyDouble("width"));
        height.setValue(getPropertyDouble("height"));
        keepAspect.setSelected(getPropertyBoolean("aspect"));
        file.setText(getPropertyString("overlayFile"));
    }

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.SPECIAL;
    }

    public PositionEnum getPosition() {
        return PositionEnum.MIDDLE;
    }


    /**
     * Makes overlay pixels transparent by their squared RGB distance from the key colour. Pixels
     * far from the key become opaque, pixels near it become zero, and those in between get an
     * alpha ramp.
     */
    void chromaMask(int pixels[], int keyR, int keyG, int keyB, double tolerance) {

        // multiplier = 256 / (4 * tolerance^2), so a tolerance of 0.5 gives 256 and 1.0 gives 64.
        // A tolerance of 0 casts infinity to Integer.MAX_VALUE, and both thresholds then drop to
        // 0.
        int multiplier = (int) (1.0 / 4 / (tolerance * tolerance) * 256);

        // At a tolerance of 0.5 the thresholds are exactly 160^2 = 25600 and 128^2 = 16384. At 1.0
        // they grow to 102400 and 65536.
        int HiThresh = 25600 * 256 / multiplier;
        int LoThresh = 16384 * 256 / multiplier;
        int keyNormSq = keyR * keyR + keyG * keyG + keyB * keyB;

        for (int i = 0; i < pixels.length; i++) {
            int red = ((pixels[i] >> 16) & 0xFF) - keyR;
            int green = ((pixels[i] >> 8) & 0xFF) - keyG;
            int blue = (pixels[i] & 0xFF) - keyB;
            // The squared distance ranges from 0 to 3 * 255^2 = 195075.
            int distance = red * red + green * green + blue * blue;
            // Beyond HiThresh the alpha byte is forced to 0xFF. Below LoThresh the whole pixel,
            // alpha included, becomes 0.
            if (distance > HiThresh)
                pixels[i] |= 0xFF000000;
            else if (distance < LoThresh)
                pixels[i] = 0;
            else {
                // alpha is the squared cosine of the angle between the pixel's offset from the key
                // and the key vector, scaled to 0..256. A zero distance or a black key gives 0.
                int product = red * keyR + green * keyG + blue * keyB;
                int alpha = (distance == 0 || keyNormSq == 0) ? 0
                        : ((product * product) << 8) / (distance * keyNormSq);
                // The two products sum to multiplier * 256, so yiq = distance * multiplier / 256.
                // This maps LoThresh and HiThresh back onto 16384 and 25600.
                int yiq = (distance * (multiplier * alpha + multiplier * (256 - alpha))) >> 16;
                // In the ramp, alpha = (yiq - 16384) * 256 / 9216. For example yiq = 20992 gives
                // 128, and the largest value, at yiq = 25599, gives 255.
                if (yiq < 16384)
                    pixels[i] = 0;
                else if (yiq < 25600)
                    pixels[i] = (pixels[i] & 0x00FFFFFF) | ((((yiq - 16384) << 8) / 9216) << 24);
                else
                    pixels[i] |= 0xFF000000;
            }
        }

    }


}
