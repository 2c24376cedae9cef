/*
 * Applies contrast and brightness as a per-channel linear map in fixed point with 10 fractional
 * bits: out = (offset + v * gain) >> 10, clamped to 0..255. Channels left unticked in the RGB
 * boxes get gain 1024 and offset 0, so they stay unchanged. The layout and the side selection
 * decide which regions are processed. Anaglyph images use the red channel for the left view and
 * green plus blue for the right view, over the whole image.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVLabel;
import com.torvira.gui.GVSlider;
import com.torvira.gui.RGBCheckBox;
import com.torvira.gui.SlideConverter;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

public class ContrastAndBrightnessFilter extends BaseFilter {

  /**
   * Range -100..100 with start value 0; contrastConv maps slider positions one to one.
   */
  GVSlider contrastSlider =
    getSliderWithIcons(
      Lang.get("Contrast"),
      -100,
      100,
      0,
      0,
      Images.get("CONTRAST_LO"),
      Images.get("CONTRAST_HI"),
      null);
  /**
   * Range -256..256; brightnessConv maps slider positions one to one.
   */
  GVSlider brightnessSlider =
    getSliderWithIcons(
      Lang.get("Brightness"),
      -256,
      256,
      0,
      0,
      Images.get("BRIGHTNESS_LO"),
      Images.get("BRIGHTNESS_HI"),
      null);
  /**
   * All three channels start selected; doFilter and doFilterAnaglyph read the boxes on every call.
   */
  RGBCheckBox rgb =
    getRGBCheckBoxes(Lang.get("Applyto"), true, true, true,
      new GVLabel(Lang.get("channel")));

  public ContrastAndBrightnessFilter() {

    contrastSlider.setPaintLabels(false);
    brightnessSlider.setPaintLabels(false);

    contrastSlider.setConverter(contrastConv);
    brightnessSlider.setConverter(brightnessConv);

    generatePanel();
  }

  @Override
  public String shortName() {
    return Lang.get("Contrastbrightness");
  }

  @Override
  public String longName() {
    return Lang.get("Contrastbrightnessadjustment");
  }

  @Override
  public final void applyFilterTo(StereoImage si) {
    Logger lg = new Logger("ContrastAndBrightnessFilter");

    double contrast = contrastSlider.getDoubleValue();
    double brightness = brightnessSlider.getDoubleValue();

    // With both values at 0, the image is left unchanged.
    if (contrast == 0 && brightness == 0)
      return;

    // A contrast between -1 and 1 is treated as 0, which becomes a factor of 1 below.
    if (contrast > -1 && contrast < 1)
      contrast = 0;

    // Contrast is clamped to -100..100, then mapped to a gain: c >= 1 gives 1 + c / 9 (18 gives
    // 3), c <= -1 gives (100 + c) / 100 (-50 gives 0.5), and anything else gives 1.
    double cVal = contrast > 100 ? 100 : contrast < -100 ? -100 : contrast;
    if (cVal >= 1)
      cVal = 1 + cVal / 9;
    else if (cVal <= -1)
      cVal = 0.01 * (100 + cVal);
    else
      cVal = 1;
    // Brightness is clamped to -255..255, although the slider reaches 256.
    double bVal =
      brightness > 255 ? 255 : brightness < -255 ? -255 : brightness;
    // Despite its name, iBrightness holds the contrast gain times 1024: 1024 for gain 1, 3072 for
    // gain 3.
    int iBrightness = (int) (cVal * 1024);
    // iContrast is the offset: (b - 128) * gain * 1024 + 128 * 1024. Output is then gain * (v + b
    // - 128) + 128, so brightness is added first and contrast pivots at 128. Example: b = 0 with
    // gain 3 gives -262144, so v = 128 stays 128 and v = 200 becomes 344, clamped to 255.
    int iContrast = (int) ((bVal - 128) * iBrightness + 128 * 1024);

    final int width = si.getCurrentWidth();
    final int height = si.getCurrentHeight();
    int[] data = si.getCurrentData();

    // Each layout sends only the selected side's region to doFilter, with the full width as the
    // row stride.
    if (si.getStereoType().isSideBySide()) {
      if (isLeftSide() || isBothSides())
        doFilter(data, 0, width >> 1, height, width, iContrast, iBrightness);
      if (isRightSide() || isBothSides())
        doFilter(
          data,
          width >> 1,
          width >> 1,
          height,
          width,
          iContrast,
          iBrightness);
    } else if (si.getStereoType().isAboveBelow()) {
      if (isLeftSide() || isBothSides())
        doFilter(data, 0, width, height >> 1, width, iContrast, iBrightness);
      if (isRightSide() || isBothSides())
        doFilter(
          data,
          width * height / 2,
          width,
          height >> 1,
          width,
          iContrast,
          iBrightness);
    } else if (si.getStereoType().isDualView()) {
      if (isLeftSide() || isBothSides()) {
        doFilter(data, 0, width / 3, height, width, iContrast, iBrightness);
        doFilter(
          data,
          2 * width / 3,
          width / 3,
          height,
          width,
          iContrast,
          iBrightness);
      }
      if (isRightSide() || isBothSides())
        doFilter(data, width / 3, width / 3, height, width, iContrast, iBrightness);
    } else if (si.getStereoType().isMono()) {
      // MONO
      if (isActive())
        doFilter(data, 0, width, height, width, iContrast, iBrightness);
    } else if (si.getStereoType().isAnaglyph()) {
      // left: red channel, right: green and blue channels
      if (isLeftSide() || isBothSides())
        doFilterAnaglyph(data, 0, width, height, width, iContrast, iBrightness, true);
      if (isRightSide() || isBothSides())
        doFilterAnaglyph(data, 0, width, height, width, iContrast, iBrightness, false);
    }
    lg.endLog();
  }


  private void doFilterAnaglyph(int[] data, int start, int width, int height, int add, int iContrast, int iBrightness, boolean left) {
    // An unticked channel gets offset 0 and gain 1024, so (0 + v * 1024) >> 10 returns v.
    final int iContrastR = rgb.isRedSelected() ? iContrast : 0;
    final int iBrightnessR = rgb.isRedSelected() ? iBrightness : 1024;

    final int iContrastG = rgb.isGreenSelected() ? iContrast : 0;
    final int iBrightnessG = rgb.isGreenSelected() ? iBrightness : 1024;

    final int iContrastB = rgb.isBlueSelected() ? iContrast : 0;
    final int iBrightnessB = rgb.isBlueSelected() ? iBrightness : 1024;

    // Left view: only red is changed, and the old green and blue are ORed back in.
    if (left) {
      for (int y = 0; y < height; y++)
        for (int x = 0; x < width; x++) {
          int c = data[start + x + y * add];
          int r = c >> 16 & 0xff;

          r = (iContrastR + r * iBrightnessR) >> 10;

          // & binds tighter than |, so only the low 16 bits of the old pixel are added to the new
          // red; the alpha byte is dropped.
          data[start + x + y * add] =
            (
              r < 0
                ? 0
                : r > 255
                  ? 255 << 16
                  : r << 16)
                  | c & 0x0000ffff;
        }
    } else {
      for (int y = 0; y < height; y++)
        for (int x = 0; x < width; x++) {
          int c = data[start + x + y * add];
          // G
          int g = c >> 8 & 0xff;
          g = (iContrastG + g * iBrightnessG) >> 10;
          int g2 =
            (
              g < 0
                ? 0
                : g > 255
                  ? 255 << 8
                  : g << 8);
          // B
          int b = (c & 0xff);
          b = (iContrastB + b * iBrightnessB) >> 10;
          // + binds tighter than |, so the new green and blue are summed first and then ORed with
          // the old red.
          data[start + x + y * add] = g2 + (
            b < 0
              ? 0
              : b > 255
                ? 255
                : b) | c & 0x00ff0000;
        }

    }
  }

  private void doFilter(
    int[] data,
    int start,
    int width,
    int height,
    int add,
    int iContrast,
    int iBrightness) {

    // Same per-channel selection as in doFilterAnaglyph: an unticked channel passes through
    // unchanged.
    final int iContrastR = rgb.isRedSelected() ? iContrast : 0;
    final int iBrightnessR = rgb.isRedSelected() ? iBrightness : 1024;

    final int iContrastG = rgb.isGreenSelected() ? iContrast : 0;
    final int iBrightnessG = rgb.isGreenSelected() ? iBrightness : 1024;

    final int iContrastB = rgb.isBlueSelected() ? iContrast : 0;
    final int iBrightnessB = rgb.isBlueSelected() ? iBrightness : 1024;

    for (int y = 0; y < height; y++)
      for (int x = 0; x < width; x++) {
        int c = data[start + x + y * add];

        int r = c >> 16 & 0xff;
        // R
        r = (iContrastR + r * iBrightnessR) >> 10;
        // Negative results clamp to 0 and values above 255 to 255, each shifted into its byte.
        int r2 =
          (
            r < 0
              ? 0
              : r > 255
                ? 255 << 16
                : r << 16);

        // G
        int g = c >> 8 & 0xff;
        g = (iContrastG + g * iBrightnessG) >> 10;
        int g2 =
          (
            g < 0
              ? 0
              : g > 255
                ? 255 << 8
                : g << 8);
        // B
        int b = c & 0xff;
        b = (iContrastB + b * iBrightnessB) >> 10;
        // The three clamped fields do not overlap, so adding them packs the pixel; no alpha bits
        // are set.
        data[start + x + y * add] = r2 + g2 + (
          b < 0
            ? 0
            : b > 255
              ? 255
              : b);
      }
  }

  @Override
  public StereoTypeEnum getResultStereoType() {
    return null;
  }

  @Override
  public boolean canHandle(StereoTypeEnum t) {
    return true;
  }

  @Override
  boolean dualSided() {
    return true;
  }


  @Override
  public void controllerChanged(Object o) {
  }

  @Override
  void storeProperties() {
    // Stored in the same order that loadProperties reads them back; the channels are saved as the
    // int from getSelectedInt.
    setProperty("contrast", contrastSlider.getDoubleValue());
    setProperty("brightness", brightnessSlider.getDoubleValue());
    setProperty("channels", rgb.getSelectedInt());
  }

  @Override
  void loadProperties() {
    contrastSlider.setValue(getPropertyDouble("contrast"));
    brightnessSlider.setValue(getPropertyDouble("brightness"));
    rgb.setSelected(getPropertyInt("channels"));
  }

  @Override
  public FilterTypeEnum getFilterType() {
    return FilterTypeEnum.COLOR;
  }

  @Override
  public PositionEnum getPosition() {
    return PositionEnum.MIDDLE;
  }

  /**
   * Maps slider positions and field values one to one over -100..100.
   */
  public static final SlideConverter contrastConv = new SlideConverter() {
    public double min = -100;
    public double max = 100;

    @Override
    public double min() {
      return -100;
    }

    @Override
    public double max() {
      return 100;
    }

    @Override
    public int toSlider(double value) {
      // The cast truncates toward zero, e.g. 12.7 becomes 12 and -12.7 becomes -12.
      return (int) value;
    }

    @Override
    public double toField(int value) {
      return value;
    }
  };

  public static final SlideConverter brightnessConv = new SlideConverter() {

    @Override
    public double min() {
      return -256;
    }

    @Override
    public double max() {
      return 256;
    }

    @Override
    public int toSlider(double value) {
      // Same truncation as contrastConv, over -256..256.
      return (int) value;
    }

    @Override
    public double toField(int value) {
      return value;
    }
  };


}
