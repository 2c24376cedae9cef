/*
 * Crops both views of a side-by-side image, with the corners given as percentages of one half. The
 * left view uses northwest and southeast corners, while the right view has only a northwest corner
 * and takes the same width and height as the left. controllerChanged keeps the values consistent,
 * and the visual-aid path exchanges all corners and centres with a CropRectangle in a ZoomWindow.
 * The two views are then drawn next to each other into a new working image, which replaces the
 * current image.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVLabel;
import com.torvira.gui.SMPointField;
import com.torvira.stereoimage.CropRectangle;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereoimage.ZoomWindow;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.util.AdjustmentModeEnum;
import com.torvira.util.FilterPauseException;
import com.torvira.util.Logger;
import com.torvira.util.SMMath;

import java.awt.event.ActionEvent;

public class CropFilter extends BaseFilter {

  /**
   * leftCof and rightCof are created directly rather than through getPointField, so they are only
   * saved, loaded and exchanged with the crop rectangle.
   */
  SMPointField leftCof;
  SMPointField rightCof;
  SMPointField leftNW;
  SMPointField leftSE;
  SMPointField rightNW;

  boolean visualMode = false;
  CropRectangle cropRect = null;

  public CropFilter() {
    addDivider(Lang.get("Left"));
    this.leftNW = getPointField(Lang.get("Northwestcorner"), 0d, 0d, ",", new GVLabel("%"));
    this.leftSE = getPointField(Lang.get("Southeastcorner"), 100d, 100d, ",", new GVLabel("%"));
    leftCof = new SMPointField(0.5d, 0.5d, "");
    addDivider(Lang.get("Right"));
    this.rightNW = getPointField(Lang.get("Northwestcorner"), 0d, 0d, ",", new GVLabel("%"));
    rightCof = new SMPointField(0.5d, 0.5d, "");
    addText(Lang.get("Allvalues0-100%"));
    addVisualAidButton();
    generatePanel();
  }

  @Override
  public final String shortName() {
    return Lang.get("Crop");
  }

  @Override
  public final String longName() {
    return Lang.get("Cropfilter");
  }

  @Override
  public final void applyFilterTo(StereoImage image) throws FilterPauseException {
    Logger l = new Logger("CropFilter");
    GVImage img = image.getCurrentImage();
    // Percentages refer to one half of the side-by-side image. For example, for a 2000x1000 image,
    // left NW (10,20) and SE (90,80) give offsets 100,200 and a crop of 800x600; right NW (5,20)
    // gives x 1050, y 200, and the buffer is 1600x600.
    int origWidth = img.getWidth() / 2;
    int origHeight = img.getHeight();
    int offsetLSX = (int) (this.leftNW.getFirstValue() * origWidth / 100d);
    int offsetLSY = (int) (this.leftNW.getSecondValue() * origHeight / 100d);
    int newLeftSEX = (int) (this.leftSE.getFirstValue() * origWidth / 100d);
    int newLeftSEY = (int) (this.leftSE.getSecondValue() * origHeight / 100d);
    // Adding origWidth moves the right crop origin into the right half of the source.
    int offsetRSX = (int) (this.rightNW.getFirstValue() * origWidth / 100d) + origWidth;
    int offsetRSY = (int) (this.rightNW.getSecondValue() * origHeight / 100d);
    int width = newLeftSEX - offsetLSX;
    int height = newLeftSEY - offsetLSY;
    GVImage buffer = GVImage.getWorkingImage(width * 2, height);
    buffer.drawImage(img, offsetLSX, offsetLSY, width, height, 0, 0);
    // The right crop is placed at x = width, directly after the left crop, so both views keep the
    // same size.
    buffer.drawImage(img, offsetRSX, offsetRSY, width, height, width, 0);
    image.setCurrentImage(buffer);
    l.endLog();
  }

  @Override
  public boolean isActive() {
    return super.isActive() || this.visualMode;
  }

  @Override
  public StereoTypeEnum getResultStereoType() {
    return null;
  }

  @Override
  boolean dualSided() {
    return false;
  }

  @Override
  public boolean canHandle(StereoTypeEnum stereoType) {
    return stereoType.isSideBySide();
  }

  /**
   * Each axis is limited to 0..100 with SMMath.mid. If NW lies past SE, NW is moved to 0.1 before
   * SE. The right NW is then pulled back so that a right crop of the left width still fits; for
   * example, with left 20..70 and right 60, the right value becomes 50.
   */
  @Override
  public void controllerChanged(Object controller) {
    double val, val2, val3;
    val = SMMath.mid(0d, this.leftNW.getFirstValue(), 100d);
    val2 = SMMath.mid(0d, this.leftSE.getFirstValue(), 100d);
    val3 = SMMath.mid(0d, this.rightNW.getFirstValue(), 100d);
    if (val > val2) {
      val = SMMath.mid(0d, val2 - 0.1d, 100d);
    }
    if (val > val2) {
      val2 = SMMath.mid(0d, val + 0.1d, 100d);
    }
    if (val3 + (val2 - val) > 100d) {
      val3 = 100d - (val2 - val);
    }
    this.leftNW.setFirstValue(val);
    this.leftSE.setFirstValue(val2);
    this.rightNW.setFirstValue(val3);
    val = SMMath.mid(0d, this.leftNW.getSecondValue(), 100d);
    val2 = SMMath.mid(0d, this.leftSE.getSecondValue(), 100d);
    val3 = SMMath.mid(0d, this.rightNW.getSecondValue(), 100d);
    if (val > val2) {
      val = SMMath.mid(0d, val2 - 0.1d, 100d);
    }
    if (val > val2) {
      val2 = SMMath.mid(0d, val + 0.1d, 100d);
    }
    if (val3 + (val2 - val) > 100d) {
      val3 = 100d - (val2 - val);
    }
    this.leftNW.setSecondValue(val);
    this.leftSE.setSecondValue(val2);
    this.rightNW.setSecondValue(val3);
  }

  @Override
  void storeProperties() {
    setProperty("leftNWX", this.leftNW.getFirstValue());
    setProperty("leftNWY", this.leftNW.getSecondValue());
    setProperty("leftSEX", this.leftSE.getFirstValue());
    setProperty("leftSEY", this.leftSE.getSecondValue());
    setProperty("rightNWX", this.rightNW.getFirstValue());
    setProperty("rightNWY", this.rightNW.getSecondValue());
    setProperty("leftCofX", this.leftCof.getFirstValue());
    setProperty("leftCofY", this.leftCof.getSecondValue());
    setProperty("rightCofX", this.rightCof.getFirstValue());
    setProperty("rightCofY", this.rightCof.getSecondValue());
  }

  @Override
  void loadProperties() {
    this.leftNW.setFirstValue(getPropertyDouble("leftNWX"));
    this.leftNW.setSecondValue(getPropertyDouble("leftNWY"));
    this.leftSE.setFirstValue(getPropertyDouble("leftSEX"));
    this.leftSE.setSecondValue(getPropertyDouble("leftSEY"));
    this.rightNW.setFirstValue(getPropertyDouble("rightNWX"));
    this.rightNW.setSecondValue(getPropertyDouble("rightNWY"));
    this.leftCof.setFirstValue(getPropertyDouble("leftCofX"));
    this.leftCof.setSecondValue(getPropertyDouble("leftCofY"));
    this.rightCof.setFirstValue(getPropertyDouble("rightCofX"));
    this.rightCof.setSecondValue(getPropertyDouble("rightCofY"));
  }

  @Override
  public FilterTypeEnum getFilterType() {
    return FilterTypeEnum.IMAGE;
  }

  @Override
  public PositionEnum getPosition() {
    return PositionEnum.FIRST;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    super.actionPerformed(event);
  }

  /**
   * Switches the work area to clipping mode and loads the current percentages, as floats, into its
   * crop rectangle; manualAdjustmentEnded reads them back.
   */
  protected void setupForManualAdjustement(ZoomWindow workArea) {
    workArea.setSelectionMode(AdjustmentModeEnum.CLIPPING);
    cropRect = workArea.getCropValues();
    cropRect.setValues((float) this.leftNW.getFirstValue(), (float) this.leftNW.getSecondValue(), (float) this.leftSE.getFirstValue(), (float) this.leftSE.getSecondValue(), (float) this.leftCof.getFirstValue(), (float) this.leftCof.getSecondValue(), (float) this.rightNW
        .getFirstValue(), (float) this.rightNW.getSecondValue(), (float) this.rightCof.getFirstValue(), (float) this.rightCof.getSecondValue());
  }

  protected void manualAdjustmentEnded(boolean canceled, ZoomWindow workArea) {
    // Values are copied back only when the adjustment was not canceled, and cropRect is cleared in
    // both cases, so an end call without a new setup changes nothing.
    if (!canceled && cropRect != null) {
      this.leftNW.setFirstValue(cropRect.getLeftWest());
      this.leftNW.setSecondValue(cropRect.getLeftNorth());
      this.leftSE.setFirstValue(cropRect.getLeftEast());
      this.leftSE.setSecondValue(cropRect.getLeftSouth());
      this.leftCof.setFirstValue(cropRect.getLeftCof().getX());
      this.leftCof.setSecondValue(cropRect.getLeftCof().getY());
      this.rightNW.setFirstValue(cropRect.getRightWest());
      this.rightNW.setSecondValue(cropRect.getRightNorth());
      this.rightCof.setFirstValue(cropRect.getRightCof().getX());
      this.rightCof.setSecondValue(cropRect.getRightCof().getY());
    }
    cropRect = null;
  }

}
