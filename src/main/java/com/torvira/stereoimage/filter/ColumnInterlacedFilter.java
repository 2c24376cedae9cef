/*
 * Turns a side-by-side image into a half-width image whose even columns come from the left view
 * and odd columns from the right view. Each output pixel is the channel-wise average of two
 * neighbouring source pixels. Any other layout passes through unchanged. The filter runs last, and
 * its result type is HORIZONTAL_INTERLACED.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

public class ColumnInterlacedFilter extends BaseFilter {

  public ColumnInterlacedFilter() {
    generatePanel();
  }

  @Override
  public String shortName() {
    return Lang.get("Interlaced") + " - " + Lang.get("Column");
  }

  @Override
  public String longName() {
    return Lang.get("Interlaced") + " - " + Lang.get("Column");
  }


  public GVImage applyViewType(GVImage image, StereoImage si) {
    GVImage targetImage = image;
    final int width = image.getWidth();
    final int height = image.getHeight();

    if (si.getStereoType().isSideBySide()) {
      // Output width is half the source width; the row stride is the full width, and add is the
      // offset to the right view.
      targetImage = getInterlaced(image, width >> 1, height, width, width >> 1);
    }
    return targetImage;
  }

  /**
   * Writes into a fresh working image of width x height. Source index x + y * step + offset reads
   * column x of the chosen view. Example: with an 800-wide source, output column 3 averages source
   * columns 403 and 404.
   */
  protected GVImage getInterlaced(GVImage src, int width, int height, int step, int add) {
    GVImage dest = GVImage.getWorkingImage(width, height);
    final int[] srcData = src.getData();
    final int[] destData = dest.getData();

    int offset;
    // The loop stops before x = width - 1, so the last output column is not written here.
    for (int x = 0; x < width - 1; x++) {
      // even columns from the left half, odd columns from the right half
      offset = x % 2 == 0 ? 0 : add;
      for (int y = 0; y < height; y++) {
        final int pL = srcData[x + y * step + offset];
        final int pR = srcData[x + y * step + 1 + offset];
        // Red, green and blue are averaged separately and packed by shifts; no alpha bits are set.
        destData[x + y * width] =
                ((((pL >> 16 & 0xff) + (pR >> 16 & 0xff)) / 2) << 16) +
                        ((((pL >> 8 & 0xff) + (pR >> 8 & 0xff)) / 2) << 8) +
                        ((((pL & 0xff) + (pR & 0xff)) / 2));
      }
    }

    return dest;

  }

  @Override
  public void applyFilterTo(StereoImage si) {
    Logger lg = new Logger(getClass().getName());
    // For layouts that are not side by side, applyViewType returns the same image, so setting it
    // back changes nothing.
    final GVImage targetImage = applyViewType(si.getCurrentImage(), si);
    si.setCurrentImage(targetImage);
    lg.endLog();
  }

  @Override
  public StereoTypeEnum getResultStereoType() {
    return StereoTypeEnum.HORIZONTAL_INTERLACED;
  }

  @Override
  boolean dualSided() {
    return false;
  }

  @Override
  public boolean canHandle(StereoTypeEnum t) {
    return t.isSideBySide();
  }

  @Override
  public void controllerChanged(Object o) {
  }


  public boolean showAsViewHandler() {
    return true;
  }

  @Override
  void storeProperties() {
  }

  @Override
  void loadProperties() {
  }

  @Override
  public FilterTypeEnum getFilterType() {
    return FilterTypeEnum.SPECIAL;
  }

  @Override
  public PositionEnum getPosition() {
    return PositionEnum.LAST;
  }

}
