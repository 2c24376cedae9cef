/*
 * Saves the current image and its stereo type into one of four image slots, or loads them back
 * from one. Two radio groups pick the direction and the slot. The slots are static, so every
 * instance of the filter reads and writes the same four images. applyFilterTo moves the pixels.
 * canHandle also records the incoming type into the selected slot while in save mode, and
 * getResultStereoType reports the type held by that slot.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.SMButtonGroup;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

import java.io.File;

import javax.swing.Icon;

public class ClipboardFilter extends BaseFilter {
  static final String fileName = "settings" + File.separator;

  /**
   * The items are the Integer codes, so the other methods compare the selection with equals
   * against LOAD, LOADANDCLEAR and SAVE; index 2 makes saving the default.
   */
  SMButtonGroup direction = getRadioButtons(Lang.get("Action"), new Icon[] {Images.get("FROMCLIPBOARD"), Images.get("FROMCLIPBOARDCLEAN"), Images.get("TOCLIPBOARD")}, new Integer[] {LOAD, LOADANDCLEAR, SAVE}, 2);
  SMButtonGroup box = getRadioButtons(Lang.get("Clipboard") + " No.", new String[] {"1", "2", "3", "4"}, new GVImage[] {one, two, three, four}, 0);

  /**
   * These codes and the slot images below are static, so they already exist when the instance
   * fields above read them during construction.
   */
  static final Integer LOAD = new Integer(0);
  static final Integer LOADANDCLEAR = new Integer(1);
  static final Integer SAVE = new Integer(2);

  /**
   * Shared slots: every instance of the filter works on these same four images.
   */
  static final GVImage one = new GVImage(1, 1);
  static final GVImage two = new GVImage(1, 1);
  static final GVImage three = new GVImage(1, 1);
  static final GVImage four = new GVImage(1, 1);

  @Override
  void storeProperties() {
    setProperty("direction", direction.getSelectedItem());
    // The box is stored by index because its items are the shared image slots, not plain values;
    // loadProperties restores it the same way.
    setProperty("box", box.getSelectedIndex());
  }

  @Override
  void loadProperties() {
    direction.setSelectedItem(getPropertyInteger("direction"));
    box.setSelectedIndex(getPropertyInt("box"));
  }

  @Override
  public PositionEnum getPosition() {
    return PositionEnum.MIDDLE;
  }

  public ClipboardFilter() {
    generatePanel();
  }

  @Override
  public String shortName() {
    return Lang.get("Clipboard");
  }

  @Override
  public String longName() {
    return Lang.get("Clipboard");
  }

  @Override
  public void applyFilterTo(StereoImage si) {
    Logger lg = new Logger("Clipboard");
    final GVImage currentBox = (GVImage) box.getSelectedItem();

    // Any choice other than SAVE takes the load branch; LOADANDCLEAR also resets the box afterwards.
    // The box keeps a copy with its size: the current image's array is the shared working buffer.
    if (direction.getSelectedItem().equals(SAVE)) {
      currentBox.copy(si.getCurrentImage());
      // The type is stored with the pixels so that a later load can restore both.
      currentBox.setType(si.getStereoType());
    } else if (currentBox != null) {
      final GVImage image = currentBox;
      if (image != null) {
        si.getCurrentImage().copy(image);
        si.setStereoType(currentBox.getType());
        if (direction.getSelectedItem().equals(LOADANDCLEAR)) {
          currentBox.copy(new GVImage(1, 1));
        }
      }
    }
    lg.endLog();
  }

  @Override
  public StereoTypeEnum getResultStereoType() {
    // Reports the type held by the selected slot, which is the type a load would set.
    final GVImage currentBox = (GVImage) box.getSelectedItem();
    if (currentBox != null) {
      return currentBox.getType();
    } else {
      return StereoTypeEnum.SIDEBYSIDE;
    }
  }

  @Override
  boolean dualSided() {
    return false;
  }

  @Override
  public boolean canHandle(StereoTypeEnum t) {
    // In save mode the slot takes the incoming type during this check, or SIDEBYSIDE when the
    // filter is inactive; every type is accepted.
    if (direction.getSelectedItem().equals(SAVE)) {
      final GVImage currentBox = (GVImage) box.getSelectedItem();
      if (currentBox != null) {
        currentBox.setType(isActive() ? t : StereoTypeEnum.SIDEBYSIDE);
      }
    }
    return true;
  }

  @Override
  public void controllerChanged(Object o) {
  }

  @Override
  public FilterTypeEnum getFilterType() {
    return FilterTypeEnum.IMAGE;
  }
}
