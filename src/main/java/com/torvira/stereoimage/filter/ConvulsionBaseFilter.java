/*
 * Applies a 3x3 convolution kernel in place to packed RGB pixels, either to all three channels or
 * to one selected channel. Subclasses fill the matrix, divisor and constant through fillMatrix,
 * which runs at the start of every apply. The public apply call splits the image by stereo layout
 * and sends each selected region to doFilter, and doFilter picks the all-channel or single-channel
 * kernel loop. Both loops keep copies of the unmodified previous row and left neighbour, so each
 * output uses only original pixel values.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.SMComboBox;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;
import com.torvira.util.ValueContainer;

public abstract class ConvulsionBaseFilter extends BaseFilter {

  /**
   * Channel choices shown in the selector; doFilter compares the current channel against these
   * with equals.
   */
  static final ValueContainer ALL = new ValueContainer(new Integer(0), Lang.get("All"));
  static final ValueContainer RED = new ValueContainer(new Integer(1), Lang.get("Red"));
  static final ValueContainer GREEN = new ValueContainer(new Integer(2), Lang.get("Green"));
  static final ValueContainer BLUE = new ValueContainer(new Integer(3), Lang.get("Blue"));

  /**
   * Kernel in row-major 3x3 order: index 4 is the centre pixel, 0 to 2 the row above and 6 to 8
   * the row below.
   */
  int[] matrix = new int[] { 1, 2, 1, 2, 4, 2, 1, 2, 1 };
  /**
   * Each weighted sum is divided by this with integer division, so it must not be zero; for
   * example, with div 16 and the default matrix, a uniform channel value of 100 gives 1600 / 16 =
   * 100.
   */
  int div = 1;
  /**
   * Added after the division, and the result is then clamped to 0..255.
   */
  int constant = 0;
  ValueContainer channel = ALL;
  
  SMComboBox channelSelector;

  abstract void fillMatrix();

  @Override
  public void applyFilterTo(StereoImage image) {
    Logger logger = new Logger(getClass().getName() + "Filter");
    applyFilterTo(image.getCurrentImage(), image.getStereoType());
    logger.endLog();
  }

  /**
   * Regions share the full row stride width: side-by-side filters two halves of width >> 1,
   * above-below filters the top half and a bottom half starting at width * height / 2, and dual
   * view filters thirds, with the outer two counted as left and the middle as right. A null stereo
   * type is handled as side-by-side, and mono is filtered only while the filter is active.
   */
  public void applyFilterTo(GVImage img, StereoTypeEnum stereoType) {
    fillMatrix();
    int width = img.getWidth();
    int height = img.getHeight();
    int[] data = img.getData();
    if (stereoType == null || stereoType.isSideBySide()) {
      if (isLeftSide() || isBothSides())
        doFilter(data, 0, height, width >> 1, matrix, div, constant, width, this.channel);
      if (isRightSide() || isBothSides())
        doFilter(data, width >> 1, height, width >> 1, matrix, div, constant, width, this.channel);
    } else if (stereoType.isAboveBelow()) {
      if (isLeftSide() || isBothSides())
        doFilter(data, 0, height >> 1, width, matrix, div, constant, width, this.channel);
      if (isRightSide() || isBothSides())
        doFilter(data, width * height / 2, height >> 1, width, matrix, div, constant, width, this.channel);
    } else if (stereoType.isDualView()) {
      if (isLeftSide() || isBothSides()) {
        doFilter(data, 0, height, width / 3, matrix, div, constant, width, this.channel);
        doFilter(data, width * 2  / 3, height, width / 3, matrix, div, constant, width, this.channel);
      }
      if (isRightSide() || isBothSides()) {
        doFilter(data, width / 3, height, width / 3, matrix, div, constant, width, this.channel);
      }
    } else if (stereoType.isMono() && this.isActive()) {
      doFilter(data, 0, height, width, matrix, div, constant, width, this.channel);
    }
  }

  /**
   * Any channel other than red, green or blue, including ALL, filters every channel.
   */
  private static void doFilter(int[] src, int offset, int height, int width, int[] matrix, int divisor, int constant, int step, ValueContainer channel) {
    if (channel.equals(RED) || channel.equals(GREEN) || channel.equals(BLUE)) {
      doFilterChannel(src, offset, height, width, matrix, divisor, constant, step, channel);
    } else {
      doFilterAll(src, offset, height, width, matrix, divisor, constant, step);
    }
  }

  /**
   * Row 0, row height-1, column 0 and column width-1 of the region are read as neighbours but
   * never written. Pixels are written back in place, so the previous row is read from cA and the
   * left neighbour from prev, while right and lower neighbours are still unmodified in src.
   */
  private static void doFilterAll(int[] src, int offset, int height, int width, int[] matrix, int divisor, int constant, int step) {
    // cA keeps the unmodified previous row, cB collects the unmodified current row
    int[] cA = new int[width];
    int[] cB = new int[width];
    for (int x = 0; x < width; x++) {
      cA[x] = src[x + offset];
    }
    int prev, t, r0, g0, b0, r1, g1, b1, r2, g2, b2, r3, g3, b3, retR, retG, retB, r5, g5, b5, r6, g6, b6, r7, g7, b7, r8, g8, b8;
    for (int y = 1; y < height - 1; y++) {
      // Original value of column 0 in this row, used as the left neighbour of column 1.
      prev = src[offset + y * step];
      for (int x = 1; x < width - 1; x++) {
        t = cA[x - 1];
        r0 = t >> 16 & 0xff;
        g0 = t >> 8 & 0xff;
        b0 = t & 0xff;
        t = cA[x];
        r1 = t >> 16 & 0xff;
        g1 = t >> 8 & 0xff;
        b1 = t & 0xff;
        t = cA[x + 1];
        r2 = t >> 16 & 0xff;
        g2 = t >> 8 & 0xff;
        b2 = t & 0xff;
        t = src[offset + x + y * step];
        cB[x] = t;
        retR = t >> 16 & 0xff;
        retG = t >> 8 & 0xff;
        retB = t & 0xff;
        t = prev;
        // Saves the original centre value before it is overwritten, so it can serve as the left
        // neighbour of the next column.
        prev = cB[x];
        r3 = t >> 16 & 0xff;
        g3 = t >> 8 & 0xff;
        b3 = t & 0xff;
        t = src[offset + x + 1 + y * step];
        r5 = t >> 16 & 0xff;
        g5 = t >> 8 & 0xff;
        b5 = t & 0xff;
        t = src[offset + x - 1 + (y + 1) * step];
        r6 = t >> 16 & 0xff;
        g6 = t >> 8 & 0xff;
        b6 = t & 0xff;
        t = src[offset + x + (y + 1) * step];
        r7 = t >> 16 & 0xff;
        g7 = t >> 8 & 0xff;
        b7 = t & 0xff;
        t = src[offset + x + 1 + (y + 1) * step];
        r8 = t >> 16 & 0xff;
        g8 = t >> 8 & 0xff;
        b8 = t & 0xff;
        r0 = retR * matrix[4] + r0 * matrix[0] + r1 * matrix[1] + r2
            * matrix[2] + r3 * matrix[3] + r5 * matrix[5] + r6
            * matrix[6] + r7 * matrix[7] + r8 * matrix[8];
        r0 = r0 / divisor + constant;
        r0 = (r0 > 255 ? 255 : (r0 < 0 ? 0 : r0));

        g0 = retG * matrix[4] + g0 * matrix[0] + g1 * matrix[1] + g2
            * matrix[2] + g3 * matrix[3] + g5 * matrix[5] + g6
            * matrix[6] + g7 * matrix[7] + g8 * matrix[8];
        g0 = g0 / divisor + constant;
        g0 = (g0 > 255 ? 255 : (g0 < 0 ? 0 : g0));

        b0 = retB * matrix[4] + b0 * matrix[0] + b1 * matrix[1] + b2
            * matrix[2] + b3 * matrix[3] + b5 * matrix[5] + b6
            * matrix[6] + b7 * matrix[7] + b8 * matrix[8];
        b0 = b0 / divisor + constant;
        b0 = (b0 > 255 ? 255 : (b0 < 0 ? 0 : b0));

        // The three clamped channels are packed into the low 24 bits of the pixel.
        src[offset + x + y * step] = (r0 << 16 | g0 << 8 | b0);
      }
      // The original values of this row become the upper neighbours for the next row.
      System.arraycopy(cB, 0, cA, 0, width);
    }
  }

  /**
   * Same traversal as doFilterAll, but only the byte at BITSHIFT is convolved and the other
   * channel bits are carried over through MASK. Red is the default because the shift and mask are
   * changed only for GREEN or BLUE.
   */
  private static void doFilterChannel(int[] src, int offset, int height, int width, int[] matrix, int divisor, int constant, int step, ValueContainer channel) {
    int[] cA = new int[width];
    int[] cB = new int[width];
    // BITSHIFT selects the filtered channel, MASK keeps the other channels
    int BITSHIFT = 16;
    // Red: 0xFFFF keeps green and blue. Green: 0xFF00FF keeps red and blue. Blue: 0xFFFF00 keeps
    // red and green.
    int MASK = 0xFFFF;
    if (channel == GREEN) {
      BITSHIFT = 8;
      MASK = 0xFF00FF;
    }
    if (channel == BLUE) {
      BITSHIFT = 0;
      MASK = 0xFFFF00;
    }
    for (int x = 0; x < width; x++) {
      cA[x] = src[x + offset];
    }
    int prev, r0, r1, r2, r3, retR, r5, r6, r7, r8, rest, t;
    for (int y = 1; y < height - 1; y++) {
      prev = src[offset + y * step];
      for (int x = 1; x < width - 1; x++) {
        r0 = cA[x - 1] >> BITSHIFT  & 0xff;
        r1 = cA[x] >> BITSHIFT  & 0xff;
        r2 = cA[x + 1] >> BITSHIFT  & 0xff;
        t = src[offset + x + y * step];
        cB[x] = t;
        retR = t >> BITSHIFT  & 0xff;
        rest = t & MASK;
        t = prev;
        prev = cB[x];
        r3 = t >> BITSHIFT  & 0xff;
        r5 = src[offset + x + 1 + y * step] >> BITSHIFT  & 0xff;
        r6 = src[offset + x - 1 + (y + 1) * step] >> BITSHIFT  & 0xff;
        r7 = src[offset + x + (y + 1) * step] >> BITSHIFT  & 0xff;
        r8 = src[offset + x + 1 + (y + 1) * step] >> BITSHIFT  & 0xff;
        r0 = retR * matrix[4] + r0 * matrix[0] + r1 * matrix[1] + r2
            * matrix[2] + r3 * matrix[3] + r5 * matrix[5] + r6
            * matrix[6] + r7 * matrix[7] + r8 * matrix[8];
        r0 = r0 / divisor + constant;
        r0 = (r0 > 255 ? 255 : (r0 < 0 ? 0 : r0));

        // The clamped result goes back into its byte position and is ORed with the kept bits of
        // the other channels.
        src[offset + x + y * step] = (r0 << BITSHIFT) | rest;
      }
      System.arraycopy(cB, 0, cA, 0, width);
    }
  }

  @Override
  public StereoTypeEnum getResultStereoType() {
    return null;
  }

  @Override
  public boolean canHandle(StereoTypeEnum stereoType) {
    return stereoType.isSideBySide() || stereoType.isDualView() || stereoType.isAboveBelow() || stereoType.isMono();
  }

  @Override
  boolean dualSided() {
    return true;
  }

  @Override
  public void controllerChanged(Object controller) {
    // The channel changes only on events from the channel selector, which exists only after
    // createChannelSelector has been called.
    if (controller.equals(this.channelSelector)) {
      this.channel = (ValueContainer) this.channelSelector.getSelectedItem();
    } 
  }

  @Override
  abstract void storeProperties();

  @Override
  abstract void loadProperties();

  @Override
  public FilterTypeEnum getFilterType() {
    return FilterTypeEnum.EFFECT;
  }

  @Override
  public PositionEnum getPosition() {
    return PositionEnum.MIDDLE;
  }
  
  public void createChannelSelector() {
    this.channelSelector = getComboBox(Lang.get("Channel"), new ValueContainer[] {ALL, RED, GREEN, BLUE}, null, 100);
  }

}
