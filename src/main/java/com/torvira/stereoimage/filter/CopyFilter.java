/*
 * Overwrites one half of a side-by-side image with the other half, row by row, in place. A combo
 * box selects the direction. The selected index is saved and restored through the filter
 * properties, and the filter accepts only the SIDEBYSIDE layout.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVContainerObject;
import com.torvira.gui.SMComboBox;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.util.SMSizeException;
import com.torvira.util.FilterPauseException;

public class CopyFilter extends BaseFilter {

  private SMComboBox what;

  public CopyFilter() {
    // The combo box holds the two directions; the static Integer keys are already set because
    // static fields are initialized before any constructor runs.
    this.what =
        getComboBox(Lang.get("Copy"),
            new GVContainerObject[] {new GVContainerObject(Lang.get("Copylefttoright"), LEFT_TO_RIGHT), new GVContainerObject(Lang.get("Copyrighttoleft"), RIGHT_TO_LEFT)}, null);
    this.what.setEditable(false);
    generatePanel();
  }

  private static final Integer LEFT_TO_RIGHT = new Integer(0);
  private static final Integer RIGHT_TO_LEFT = new Integer(1);

  @Override
  public String shortName() {
    return Lang.get("CopyFilter");
  }

  @Override
  public String longName() {
    String append = "";
    // Appends the selected direction text only when the combo box and its selection both exist.
    if (what != null && this.what.getSelectedItem() != null)
      append = " - " + ((GVContainerObject) this.what.getSelectedItem()).getText();
    return Lang.get("Copyfilter") + append;
  }

  @Override
  public void applyFilterTo(StereoImage image) throws FilterPauseException, SMSizeException {
    // Passes half the width as the copy width and the full width as the row step; for an 800-wide
    // image, pixel (10, y) is copied between y*800+10 and y*800+410.
    doFilter(image.getCurrentData(), image.getCurrentWidth() / 2, image.getCurrentHeight(), image.getCurrentWidth()); // works only for side by side
  }

  @Override
  public StereoTypeEnum getResultStereoType() {
    return null;
  }

  @Override
  public void controllerChanged(Object controller) {
    // nothing to do here
  }

  @Override
  public boolean canHandle(StereoTypeEnum stereoType) {
    return stereoType == StereoTypeEnum.SIDEBYSIDE;
  }

  @Override
  boolean dualSided() {
    return false;
  }

  @Override
  public FilterTypeEnum getFilterType() {
    return FilterTypeEnum.SPECIAL;
  }

  @Override
  public PositionEnum getPosition() {
    return PositionEnum.LAST;
  }

  /**
   * Each of height rows copies width pixels between column x and column x + width of the same row.
   * If the selection matches neither key, nothing is changed.
   */
  protected void doFilter(int[] data, int width, int height, int step) {
    if (this.what.getSelectedItem().equals(LEFT_TO_RIGHT)) {
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          data[x + y * step + width] = data[x + y * step];
        }
      }
    } else if (this.what.getSelectedItem().equals(RIGHT_TO_LEFT)) {
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          data[x + y * step] = data[x + y * step + width];
        }
      }
    }
  }

  @Override
  void storeProperties() {
    // Saves the selected index rather than the item, so loadProperties restores it by index.
    setProperty("what", this.what.getSelectedIndex());
  }

  @Override
  void loadProperties() {
    this.what.setSelectedIndex(getPropertyInt("what"));
  }

  public boolean showAsViewHandler() {
    return false;
  }

}
