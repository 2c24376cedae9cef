/*
 * Remixes the red, green and blue channels of each pixel with percentage weights of the three
 * input channels plus a constant offset per output channel, set by twelve sliders, four per output
 * channel. applyFilterTo selects the regions of the current pixel array that belong to the chosen
 * views and calls doFilter on each one. doFilter turns the slider values into factors once per
 * call and rewrites every pixel of its region in place, clamping each channel to 0..255. The
 * defaults form the identity mix, so an untouched filter keeps each pixel's RGB values.
 * storeProperties and loadProperties save and restore all twelve sliders under matching keys.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVLabel;
import com.torvira.gui.GVSlider;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

/**
 * This filter allows color manipulation
 * 
 */
public class ChannelMixerFilter extends BaseFilter {
    /**
     * Each group of four sliders drives one output channel: the percentage of input red, green and
     * blue it takes, plus a constant given as a percentage of 256.
     */
    GVSlider redRed;
    GVSlider redGreen;
    GVSlider redBlue;
    GVSlider redConstant;
    GVSlider greenRed;
    GVSlider greenGreen;
    GVSlider greenBlue;
    GVSlider greenConstant;
    GVSlider blueRed;
    GVSlider blueGreen;
    GVSlider blueBlue;
    GVSlider blueConstant;

    /**
     * constructor
     */
    public ChannelMixerFilter() {
        super();
        addDivider(Lang.get("Redchannel"));
        // The range -200..200 lets a weight run from minus two to plus two times an input channel.
        this.redRed = getSlider(Lang.get("Red"), -200, 200, 0, 0, new GVLabel("%"));
        this.redGreen = getSlider(Lang.get("Green"), -200, 200, 0, 0, new GVLabel("%"));
        this.redBlue = getSlider(Lang.get("Blue"), -200, 200, 0, 0, new GVLabel("%"));
        this.redConstant = getSlider(Lang.get("Constant"), -200, 200, 10, 50, new GVLabel("%"));

        addDivider(Lang.get("Greenchannel"));
        this.greenRed = getSlider(Lang.get("Red"), -200, 200, 0, 0, new GVLabel("%"));
        this.greenGreen = getSlider(Lang.get("Green"), -200, 200, 0, 0, new GVLabel("%"));
        this.greenBlue = getSlider(Lang.get("Blue"), -200, 200, 0, 0, new GVLabel("%"));
        this.greenConstant = getSlider(Lang.get("Constant"), -200, 200, 10, 50, new GVLabel("%"));

        addDivider(Lang.get("Bluechannel"));
        this.blueRed = getSlider(Lang.get("Red"), -200, 200, 0, 0, new GVLabel("%"));
        this.blueGreen = getSlider(Lang.get("Green"), -200, 200, 0, 0, new GVLabel("%"));
        this.blueBlue = getSlider(Lang.get("Blue"), -200, 200, 0, 0, new GVLabel("%"));
        this.blueConstant = getSlider(Lang.get("Constant"), -200, 200, 10, 50, new GVLabel("%"));

        // Each output channel takes 100% of the same input channel, with no cross terms and no
        // offset, so rN equals rV exactly, and likewise for green and blue.
        this.redRed.setDefaultAndValue(100);
        this.redGreen.setDefaultAndValue(0);
        this.redBlue.setDefaultAndValue(0);
        this.redConstant.setDefaultAndValue(0);

        this.greenRed.setDefaultAndValue(0);
        this.greenGreen.setDefaultAndValue(100);
        this.greenBlue.setDefaultAndValue(0);
        this.greenConstant.setDefaultAndValue(0);

        this.blueRed.setDefaultAndValue(0);
        this.blueGreen.setDefaultAndValue(0);
        this.blueBlue.setDefaultAndValue(100);
        this.blueConstant.setDefaultAndValue(0);

        generatePanel();
    } // end constructor

    public String shortName() {
        return Lang.get("Channelmixer");
    }

    public String longName() {
        return Lang.get("Channelmixer");
    }

    public void applyFilterTo(StereoImage stereoImage) {
        Logger log = new Logger("ChannelMixerFilter");
        final int[] data = stereoImage.getCurrentData();
        int width = stereoImage.getCurrentWidth();
        int height = stereoImage.getCurrentHeight();

        if (stereoImage.getStereoType().isSideBySide()) {
            if (isLeftSide() || isBothSides()) {
                doFilter(data, 0, height, width >> 1, width);
            }
            if (isRightSide() || isBothSides()) {
                doFilter(data, width >> 1, height, width >> 1, width);
            }
        } else if (stereoImage.getStereoType().isAboveBelow()) {
            if (isLeftSide() || isBothSides()) {
                doFilter(data, 0, height >> 1, width, width);
            }
            if (isRightSide() || isBothSides()) {
                // The lower half starts (height>>1) full rows into the array. For example, width
                // 800 and height 600 give offset 240000.
                doFilter(data, width * (height >> 1), height >> 1, width, width);
            }
        } else if (stereoImage.getStereoType().isDualView()) {
            if (isLeftSide() || isBothSides()) {
                // The outer thirds form the left side and the middle third the right side, so the
                // left side takes two calls. Each call rereads the sliders.
                doFilter(data, 0, height, (int) (width / 3), width);
                doFilter(data, (int) ((width * 2) / 3), height, (int) (width / 3), width);
            }
            if (isRightSide() || isBothSides()) {
                doFilter(data, (int) (width / 3), height, (int) (width / 3), width);
            }
        } else if (stereoImage.getStereoType().isAnaglyph() || stereoImage.getStereoType().isMono()) {
            // Anaglyph images are mixed as a single whole region, like mono, and only when
            // isActive holds.
            if (isActive()) {
                doFilter(data, 0, height, width, width);
            }
        } // end if
        log.endLog();
    } // end applyFilterTo

    /** perform the correction */
    private final void doFilter(final int[] data, final int start, final int height, final int width, final int fw) {
        // Constants are percentages of 256: 50 adds 128 and 100 adds 256, which alone saturates
        // the channel unless negative weights pull it down. mixRedRedFactor, mixGreenRedFactor and
        // mixBlueRedFactor hold these offsets.
        final float mixRedRedFactor = (float) (this.redConstant.getDoubleValue() * 256.0 / 100.0);
        // The other nine factors turn percentages into multipliers, so 150 becomes 1.5 and -50
        // becomes -0.5.
        final float mixRedREFactor = (float) (this.redRed.getDoubleValue() / 100.0);
        final float mixRedRGFactor = (float) (this.redGreen.getDoubleValue() / 100.0);
        final float mixRedRBFactor = (float) (this.redBlue.getDoubleValue() / 100.0);
        final float mixGreenRedFactor = (float) (this.greenConstant.getDoubleValue() * 256.0 / 100.0);
        final float mixGreenGRFactor = (float) (this.greenRed.getDoubleValue() / 100.0);
        final float mixGreenGGFactor = (float) (this.greenGreen.getDoubleValue() / 100.0);
        final float mixGreenGBFactor = (float) (this.greenBlue.getDoubleValue() / 100.0);
        final float mixBlueRedFactor = (float) (this.blueConstant.getDoubleValue() * 256.0 / 100.0);
        final float mixBlueBRFactor = (float) (this.blueRed.getDoubleValue() / 100.0);
        final float mixBlueBGFactor = (float) (this.blueGreen.getDoubleValue() / 100.0);
        final float mixBlueBBFactor = (float) (this.blueBlue.getDoubleValue() / 100.0);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int xyIND = start + x + y * fw;
                int pixelV = data[xyIND];
                int rV = pixelV >> 16 & 0xff;
                int gV = pixelV >> 8 & 0xff;
                int bV = pixelV & 0xff;
                // Example: red weights 30, 59 and 11 with no constant on (200, 100, 50) give about
                // 60 + 59 + 5.5 = 124.5, and the int cast truncates this toward zero to 124. A
                // value of -0.7 likewise becomes 0.
                int rN = (int) (mixRedRedFactor + rV * mixRedREFactor + gV * mixRedRGFactor + bV * mixRedRBFactor);
                int gN = (int) (mixGreenRedFactor + rV * mixGreenGRFactor + gV * mixGreenGGFactor + bV * mixGreenGBFactor);
                int bN = (int) (mixBlueRedFactor + rV * mixBlueBRFactor + gV * mixBlueBGFactor + bV * mixBlueBBFactor);
                // Each channel is clamped to 0..255 before packing. Nothing is written above bit
                // 23, so any source alpha is dropped.
                data[xyIND] = ((rN > 255 ? 255 : rN < 0 ? 0 : rN) << 16) | ((gN > 255 ? 255 : gN < 0 ? 0 : gN) << 8)
                        | (bN > 255 ? 255 : bN < 0 ? 0 : bN);
            }
        }
    } // end doFilter

    public StereoTypeEnum getResultStereoType() {
        return null;
    }

    public boolean canHandle(StereoTypeEnum sourceStereoType) {
        // Anaglyph is accepted here because applyFilterTo treats it as one region, like mono.
        return sourceStereoType.isAboveBelow() //
                || sourceStereoType.isAnaglyph() //
                || sourceStereoType.isDualView() //
                || sourceStereoType.isSideBySide() //
                || sourceStereoType.isMono();
    }

    boolean dualSided() {
        return true;
    }

    public void controllerChanged(Object c) {

    } // end controllerChanged

    void storeProperties() {
        // These keys must match the ones loadProperties reads.
        setProperty("red-red", this.redRed.getDoubleValue());
        setProperty("red-green", this.redGreen.getDoubleValue());
        setProperty("red-blue", this.redBlue.getDoubleValue());
        setProperty("red-constant", this.redConstant.getDoubleValue());

        setProperty("green-red", this.greenRed.getDoubleValue());
        setProperty("green-green", this.greenGreen.getDoubleValue());
        setProperty("green-blue", this.greenBlue.getDoubleValue());
        setProperty("green-constant", this.greenConstant.getDoubleValue());

        setProperty("blue-red", this.blueRed.getDoubleValue());
        setProperty("blue-green", this.blueGreen.getDoubleValue());
        setProperty("blue-blue", this.blueBlue.getDoubleValue());
        setProperty("blue-constant", this.blueConstant.getDoubleValue());
    } // end storeProperties

    void loadProperties() {
        // Reads back the values storeProperties saved under the same keys.
        this.redRed.setValue(getPropertyDouble("red-red"));
        this.redGreen.setValue(getPropertyDouble("red-green"));
        this.redBlue.setValue(getPropertyDouble("red-blue"));
        this.redConstant.setValue(getPropertyDouble("red-constant"));

        this.greenRed.setValue(getPropertyDouble("green-red"));
        this.greenGreen.setValue(getPropertyDouble("green-green"));
        this.greenBlue.setValue(getPropertyDouble("green-blue"));
        this.greenConstant.setValue(getPropertyDouble("green-constant"));

        this.blueRed.setValue(getPropertyDouble("blue-red"));
        this.blueGreen.setValue(getPropertyDouble("blue-green"));
        this.blueBlue.setValue(getPropertyDouble("blue-blue"));
        this.blueConstant.setValue(getPropertyDouble("blue-constant"));
    } // end loadProperties

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.COLOR;
    }

    public PositionEnum getPosition() {
        return PositionEnum.MIDDLE;
    }

} // end class ChannelMixerFilter
