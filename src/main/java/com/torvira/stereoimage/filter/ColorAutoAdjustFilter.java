/*
 * Matches the colour balance of one stereo half to the other, changing the pixels of the current
 * image in place. The per-channel totals of both halves are gathered, and HiFiRGB turns them into
 * lookup tables that remap the half being changed. The radio group names the reference half. In
 * "best image" mode, histograms of both halves are scored by isLeftHistogramBest to choose it.
 * Side-by-side, above/below and dual-view layouts are handled; dual view measures its halves but
 * remaps thirds.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.SMButtonGroup;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;
import com.torvira.util.SMMath;
import com.torvira.util.Utility;

public class ColorAutoAdjustFilter extends BaseFilter {
  /**
   * Items are the Integer codes AUTO, LEFT and RIGHT; the default index 1 selects RIGHT.
   */
  private SMButtonGroup match = getRadioButtons(Lang.get("Adaptto"), new String[] {Lang.get("Left"), Lang.get("Right"), Lang.get("Bestimage")},
                                                 new Object[] {LEFT, RIGHT, AUTO}, 1);


  static final Integer AUTO = new Integer(0);
  static final Integer LEFT = new Integer(1);
  static final Integer RIGHT = new Integer(2);


  public ColorAutoAdjustFilter() {
    generatePanel();
  }

  @Override
  public String shortName() {
    return Lang.get("Autocoloradjust");
  }

  @Override
  public String longName() {
    return Lang.get("Autocoloradjust");
  }


  @Override
  public void applyFilterTo(StereoImage si) {
    Logger lg = new Logger("AutoColorAdjust");

    if (!isActive())
      return;

    int[] data = si.getCurrentData();
    int width = si.getCurrentWidth();
    int height = si.getCurrentHeight();

    // doLeftSide true means the left half is the reference and the right part is remapped.
    boolean doLeftSide = match.getSelectedItem().equals(LEFT);
    int[] leftHist = null;
    int[] rightHist = null;
    boolean doBoth = match.getSelectedItem().equals(AUTO);

    HiFiRGB meanColorLeft = null;
    HiFiRGB meanColorRight = null;

    if (si.getStereoType().isSideBySide() || si.getStereoType().isDualView()) {
      if (doBoth) {
        // Histograms are built only in AUTO mode; otherwise leftHist and rightHist stay null and
        // are never read.
        leftHist = Utility.getHistogram(data, 0, height, (width >> 1), width);
        rightHist = Utility.getHistogram(data, (width >> 1), height, (width >> 1), width);
      }
      meanColorLeft = getMeanColor(data, 0, height, (width >> 1), width);
      meanColorRight = getMeanColor(data, (width >> 1), height, (width >> 1), width);
    } else if (si.getStereoType().isAboveBelow()) {
      if (doBoth) {
        leftHist = Utility.getHistogram(data, 0, height >> 1, width, width);
        // width * height / 2 is the first pixel of the bottom half, e.g. 100 for a 10x20 image.
        rightHist = Utility.getHistogram(data, width * height / 2, height >> 1, width, width);
      }
      meanColorLeft = getMeanColor(data, 0, height >> 1, width, width);
      meanColorRight = getMeanColor(data, width * height / 2, height >> 1, width, width);
    }


    if (doBoth) {
      // The histogram score replaces the LEFT/RIGHT selection in AUTO mode.
      doLeftSide = isLeftHistogramBest(leftHist, rightHist, width, height);
    }

    // Neither layout branch matched, so there is nothing to compare.
    if (meanColorRight == null || meanColorLeft == null) {
      lg.endLog();
      return;
    }

    if (si.getStereoType().isSideBySide()) {
      if (!doLeftSide)
        adjustColor(data, 0, height, (width >> 1), width, meanColorRight.getRedAdj(meanColorLeft), meanColorRight.getGreenAdj(meanColorLeft), meanColorRight.getBlueAdj(meanColorLeft));
      else {
        adjustColor(data, (width >> 1), height, (width >> 1), width, meanColorLeft.getRedAdj(meanColorRight), meanColorLeft.getGreenAdj(meanColorRight), meanColorLeft.getBlueAdj(meanColorRight));
      }
    } else if (si.getStereoType().isAboveBelow()) {
      if (!doLeftSide)
        adjustColor(data, 0, height >> 1, width, width, meanColorRight.getRedAdj(meanColorLeft), meanColorRight.getGreenAdj(meanColorLeft), meanColorRight.getBlueAdj(meanColorLeft));
      else {
        adjustColor(data, width * height / 2, height >> 1, width, width, meanColorLeft.getRedAdj(meanColorRight), meanColorLeft.getGreenAdj(meanColorRight), meanColorLeft.getBlueAdj(meanColorRight));
      }
    } else if (si.getStereoType().isDualView()) {
      // Dual view: when the left half is not the reference, both outer thirds are remapped;
      // otherwise only the middle third is.
      if (!doLeftSide) {
        adjustColor(data, 0, height, width / 3, width, meanColorRight.getRedAdj(meanColorLeft), meanColorRight.getGreenAdj(meanColorLeft), meanColorRight.getBlueAdj(meanColorLeft));
        adjustColor(data, 2 * width / 3, height, width / 3, width, meanColorRight.getRedAdj(meanColorLeft), meanColorRight.getGreenAdj(meanColorLeft), meanColorRight.getBlueAdj(meanColorLeft));
      } else {
        adjustColor(data, width / 3, height, width / 3, width, meanColorLeft.getRedAdj(meanColorRight), meanColorLeft.getGreenAdj(meanColorRight), meanColorLeft.getBlueAdj(meanColorRight));
      }
    }
    lg.endLog();
  }

  /**
   * Scores each half by how many of its pixels fall in bins 0-51 (weight 2), 52-103 (weight 1) and
   * 207-255 (weight 1). Returns true when the left half scores lower, making it the reference.
   */
  private boolean isLeftHistogramBest(int[] leftHist, int[] rightHist, int width, int height) {
    int left3 = 0;
    int right3 = 0;
    int left2 = 0;
    int right2 = 0;
    int left1 = 0;
    int right1 = 0;

    int i = 0;
    for (i = 0; i < 52; i++) {
      left3 += leftHist[i];
      right3 += rightHist[i];
    }
    for (i = 52; i < 104; i++) {
      left2 += leftHist[i];
      right2 += rightHist[i];
    }
    for (i = 207; i < 256; i++) {
      left1 += leftHist[i];
      right1 += rightHist[i];
    }

    // Take percent
    if (width >= height) {
      // Each half has width * height / 2 pixels, so multiplying by 200 gives a percentage of one
      // half, e.g. 1000 of 5000 pixels gives 1000 * 200 / 10000 = 20.
      left3 = (left3 * 200) / (width * height);
      right3 = (right3 * 200) / (width * height);
      left2 = (left2 * 200) / (width * height);
      right2 = (right2 * 200) / (width * height);
      left1 = (left1 * 200) / (width * height);
      right1 = (right1 * 200) / (width * height);
    } else {
      left3 = (left3 * 200) / (width * height);
      right3 = (right3 * 200) / (width * height);
      left2 = (left2 * 200) / (width * height);
      right2 = (right2 * 200) / (width * height);
      left1 = (left1 * 200) / (width * height);
      right1 = (right1 * 200) / (width * height);
    }

    int weightLeft = 0;
    int weightRight = 0;
    // Only differences above 5 percentage points count, so two similar halves add no weight.
    if (left3 > right3 && SMMath.abs(left3 - right3) > 5)
      weightLeft += 2;
    if (left3 < right3 && SMMath.abs(left3 - right3) > 5)
      weightRight += 2;

    if (left2 > right2 && SMMath.abs(left2 - right2) > 5)
      weightLeft++;
    if (left2 < right2 && SMMath.abs(left2 - right2) > 5)
      weightRight++;

    if (left1 > right1 && SMMath.abs(left1 - right1) > 5)
      weightLeft++;
    if (left1 < right1 && SMMath.abs(left1 - right1) > 5)
      weightRight++;

    // A tie, including 0 to 0, returns false and makes the right half the reference.
    if (weightLeft < weightRight)
      return true;
    else
      return false;
  }

  /**
   * Adds up the red, green and blue bytes over h rows of w pixels, starting at index start with a
   * row stride of add, and passes the totals to HiFiRGB. Both halves have the same pixel count, so
   * their totals can be compared.
   */
  private HiFiRGB getMeanColor(int[] data, int start, int h, int w, int add) {
    long r = 0;
    long g = 0;
    long b = 0;
    // End offset of the region within a row; each row runs from y + start up to type + y.
    int type = w + start;
    for (int y = 0; y < add * h; y += add)
      for (int x = y + start; x < type + y; x++) {
        r += ((data[x] >> 16) & 0xff);
        g += ((data[x] >> 8) & 0xff);
        b += ((data[x]) & 0xff);
      }
    return new HiFiRGB(r, g, b);
  }

  /**
   * Remaps the same kind of region as getMeanColor through the three tables. Each table needs at
   * least 512 entries, because the index adds 256 on every other pixel.
   */
  private void adjustColor(int[] data, int start, int h, int w, int add, int[] rTab, int[] gTab, int[] bTab) {
    int type = w + start;
    boolean odd = false;
    for (int y = 0; y < add * h; y += add)
      for (int x = y + start; x < type + y; x++) {
        // odd alternates on every pixel and is not reset at row starts, so the alternation carries
        // over from one row to the next.
        int r = rTab[(odd ? 256 : 0) + ((data[x] >> 16) & 0xff)];
        int g = gTab[(odd ? 256 : 0) + ((data[x] >> 8) & 0xff)];
        int b = bTab[(odd ? 256 : 0) + ((data[x]) & 0xff)];
        // Table entries are ORed as they are, so they must already hold each channel in its bit
        // position; nothing else of the old pixel is kept.
        data[x] = r | g | b;
        odd = odd ? false : true;
      }
  }

  @Override
  public StereoTypeEnum getResultStereoType() {
    return null;
  }

  @Override
  public boolean canHandle(StereoTypeEnum t) {
    return t.isAboveBelow() || t.isDualView() || t.isSideBySide();
  }

  @Override
  boolean dualSided() {
    return false;
  }

  @Override
  public void controllerChanged(Object o) {
  }


  /**
   * Switches the selection to AUTO, the same choice as the "best image" radio button.
   */
  public void setMatchBest() {
    match.setSelectedItem(AUTO);
  }

  @Override
  void storeProperties() {
    // Stored as an int; loadProperties reads it back as an Integer, so it matches the Integer
    // items by equals.
    setProperty("adaptto", ((Integer) match.getSelectedItem()).intValue());
  }

  @Override
  void loadProperties() {
    match.setSelectedItem(getPropertyInteger("adaptto"));
  }

  @Override
  public FilterTypeEnum getFilterType() {
    return FilterTypeEnum.COLOR;
  }

  @Override
  public PositionEnum getPosition() {
    return PositionEnum.MIDDLE;
  }
}
