/*
 * Surrounds an image with a coloured mat whose top, bottom and side thicknesses are slider
 * percentages of the image size, with an optional shaded bevel around the opening. applyFilterTo
 * builds a larger working image, then for each view calls drawBorder and draws that view's pixels
 * into the opening. Side-by-side and dual-view images get one framed panel per view, placed
 * horizontally, while above/below images get two stacked panels and other types a single frame.
 * The result replaces the StereoImage's current image. Slider values and colour persist through
 * storeProperties and loadProperties.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVColorChooserButton;
import com.torvira.gui.GVSlider;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;
import com.torvira.util.SMMath;

import java.awt.Color;

/** Add a border around the picture */
public class PassepartoutFilter extends BaseFilter {
  GVSlider topThicknessSlide, bottomThicknessSlide, sideThicknessSlide;
  GVSlider cutSizeSlide;
  GVColorChooserButton color1;
  /**
   * Set on each applyFilterTo call; the single-frame branch and the final setCurrentImage read the
   * image through it.
   */
  StereoImage stereoImage;
  Logger log = new Logger("Passepartout");
  public PassepartoutFilter() {
    topThicknessSlide = getSlider(Lang.get("Top"), 0, 100, 0, 0, Lang.get("Off"), Lang.get("Big"), null);
    bottomThicknessSlide = getSlider(Lang.get("Bottom"), 0, 100, 0, 0, Lang.get("Off"), Lang.get("Big"), null);
    sideThicknessSlide = getSlider(Lang.get("Sides"), 0, 100, 0, 0, Lang.get("Off"), Lang.get("Big"), null);
    cutSizeSlide = getSlider(Lang.get("Cutsize"), 0, 100, 0, 0, Lang.get("Off"), Lang.get("Big"), null);
    color1 = getColorChooser(Lang.get("Color"), Color.white);
    generatePanel();
  }
  /** Short name of filter */
  public String shortName() { return Lang.get("Passepartout"); }
  /** longname of filter */
  public String longName() { return Lang.get("Passepartout"); }
  /** Applies this filter to the StereoImage object */
  public void applyFilterTo(StereoImage image) {
    log.newLog();
    this.stereoImage = image;
    GVImage originalImage = image.getCurrentImage();
    int width = originalImage.getWidth(); int height = originalImage.getHeight();
    // Converts a slider percentage to pixels: 10 on a 1000-wide image gives left = 100.
    double left = sideThicknessSlide.getDoubleValue() * width / 100.0;
    double top = topThicknessSlide.getDoubleValue() * height / 100.0;
    double bot = bottomThicknessSlide.getDoubleValue() * height / 100.0;
    GVImage toReturn;
    if (image.getStereoType().isSideBySide()) {
      int jowl = width / 2;
      // The side margin is halved per view, so the two panels together add as much width as one
      // full frame would: left 100 becomes 50 on each side of each panel.
      left = left / 2.0; double right = left;
      // Bevel depth is a percentage of the thinnest mat edge, so even at 100 it reaches only the
      // smallest of the side, top and bottom margins.
      int cutSize = (int) (cutSizeSlide.getDoubleValue() * 
          SMMath.min(left, top, bot) / 100.0);
      // Each panel is half the source width plus both side margins: width 1000 and left 50 give
      // 500 + 100 = 600 per panel, 1200 in total.
      int newWidth = (int) (jowl + (left + right));
      int newHeight = (int) (height + top + bot);
      toReturn = GVImage.getWorkingImage(newWidth * 2, newHeight);
      // The border is drawn before the view, so the picture covers the filled opening and only the
      // bevel lines outside it stay visible.
      drawBorder(toReturn, 0, 0, newWidth, newHeight, height, jowl, 
          (int) left, (int) top, cutSize, color1.getColor());
      toReturn.drawImage(originalImage, 0, 0, jowl, height, (int) left, (int) top);
      drawBorder(toReturn, newWidth, 0, newWidth, newHeight, height, jowl, 
          (int) left, (int) top, cutSize, color1.getColor());
      // The right half of the source, starting at x = jowl, goes into the second panel, shifted
      // right by newWidth.
      toReturn.drawImage(originalImage, jowl, 0, jowl, height, newWidth + (int) left, (int) top);
    }
    else if (image.getStereoType().isAboveBelow()) {
      int jowl = height / 2;
      // Top and bottom margins are halved for each stacked panel, while the side margins stay at
      // full size.
      double top1 = top / 2.0; double bot1 = bot / 2.0;
      int cutSize = (int) (cutSizeSlide.getDoubleValue() * 
          SMMath.min(left, top1, bot1) / 100.0);
      int newWidth = (int) (width + left + left);
      int newHeight = (int) (jowl + (top1 + bot1));
      toReturn = GVImage.getWorkingImage(newWidth, newHeight * 2);
      drawBorder(toReturn, 0, 0, newWidth, newHeight, jowl, width, 
          (int) left, (int) top1, cutSize, color1.getColor());
      toReturn.drawImage(originalImage, 0, 0, width, jowl, (int) left, (int) top1);
      drawBorder(toReturn, 0, newHeight, newWidth, newHeight, jowl, width, 
          (int) left, (int) top1, cutSize, color1.getColor());
      // The bottom half of the source, starting at row jowl, goes into the second panel, which
      // begins at row newHeight.
      toReturn.drawImage(originalImage, 0, jowl, width, jowl, (int) left, newHeight + (int) top1);
    }
    else if (image.getStereoType().isDualView()) {
      int width1 = width / 3;
      // The side margin is split into thirds; mid and right equal left1, so each of the three
      // panels has the same margin on both sides.
      double left1 = left / 3.0; double mid = left1; double right = left1; 
      int cutSize = (int) (cutSizeSlide.getDoubleValue() *
          SMMath.min(left1, top, bot) / 100.0);
      int newWidth = (int) (width1 + mid + right);
      int newHeight = (int) (height + top + bot);
      toReturn = GVImage.getWorkingImage(newWidth * 3, newHeight);
      drawBorder(toReturn, 0, 0, newWidth, newHeight, height, width1, 
          (int) left1, (int) top, cutSize, color1.getColor());
      toReturn.drawImage(originalImage, 0, 0, width1, height, (int) left1, (int) top);
      drawBorder(toReturn, newWidth, 0, newWidth, newHeight, height, width1, 
          (int) left1, (int) top, cutSize, color1.getColor());
      toReturn.drawImage(originalImage, width1, 0, width1, height, newWidth + (int) left1, (int) top);
      drawBorder(toReturn, newWidth * 2, 0, newWidth, newHeight, height, width1, 
          (int) left1, (int) top, cutSize, color1.getColor());
      toReturn.drawImage(originalImage, width1 * 2, 0, width1, height, 2 * newWidth + (int) left1, (int) top);
    }
    else {
      int cutSize = (int) (cutSizeSlide.getDoubleValue() *
          SMMath.min(left, top, bot) / 100.0);
      // A single frame uses the full side margin on both left and right.
      int newWidth = (int) (width + left + left);
      int newHeight = (int) (height + top + bot);
      toReturn = GVImage.getWorkingImage(newWidth, newHeight);
      drawBorder(toReturn, 0, 0, newWidth, newHeight, height, width, 
          (int) left, (int) top, cutSize, color1.getColor());
      toReturn.drawImage(stereoImage.getCurrentImage(), (int) left, (int) top);
    }
    log.endLog();
    stereoImage.setCurrentImage(toReturn);
  }
  /**
   * Fills one panel at (left, top) with size width x height. It then draws a bevel around an
   * opening that is width1 wide and jowl high, placed padLeft and padTop inside the panel,
   * extending size pixels outward.
   */
  private void drawBorder(GVImage image, int left, int top, int width, int height,
      int jowl, int width1, int padLeft, int padTop, int size, Color color1) {
    image.fillRect(left, top, width, height, color1);
    int alpha = 64;
    Color lightest = new Color(192, 192, 192, alpha);
    Color light = new Color(128, 128, 128, alpha);
    Color darkest = new Color(0, 0, 0, alpha);
    Color dark = new Color(64, 64, 64, alpha);
    // Each pass draws one more ring, one pixel further out from the opening. The top is lightest,
    // bottom light, left darkest and right dark, all at alpha 64 so the mat colour shows through;
    // a size of 0 draws no bevel.
    for (int pos = 0; pos < size; pos++) {
      image.drawHorLine(left + padLeft - pos, top + padTop - pos,
          left + padLeft + width1 + pos, lightest);
      image.drawHorLine(left + padLeft - pos, top + padTop + jowl + pos,
          left + padLeft + width1 + pos, light);
      image.drawVerLine(left + padLeft - pos, top + padTop - pos,
          top + padTop + jowl + pos, darkest);
      image.drawVerLine(left + padLeft + width1 + pos, top + padTop - pos,
          top + padTop + jowl + pos, dark);
    }
  }
  
  // Not relevant
  public StereoTypeEnum getResultStereoType() {
    return null;
  }
  boolean dualSided() {
    return false; // doesn't matter
  }
  /** When showing images, can this image handle this kind of image? */
  public boolean canHandle(StereoTypeEnum type) {
    // Anaglyph images are accepted but fall into the single-frame branch of applyFilterTo.
    return (type.isMono() || type.isAnaglyph() || 
      type.isSideBySide() || type.isDualView() || type.isAboveBelow());
  }
  /** State of the controllers in here */
  void storeProperties() {
    // These keys must match those read in loadProperties.
    setProperty("top", topThicknessSlide.getDoubleValue());
    setProperty("bottom", bottomThicknessSlide.getDoubleValue());
    setProperty("sides", sideThicknessSlide.getDoubleValue());
    setProperty("cut", cutSizeSlide.getDoubleValue());
    setProperty("col1", color1.getColor());
  }
  void loadProperties() {
    topThicknessSlide.setValue(getPropertyDouble("top"));
    bottomThicknessSlide.setValue(getPropertyDouble("bottom"));
    sideThicknessSlide.setValue(getPropertyDouble("sides"));
    cutSizeSlide.setValue(getPropertyDouble("cut"));
    color1.setColor(getPropertyColor("col1"));
  }
  public FilterTypeEnum getFilterType() {
    return FilterTypeEnum.SPECIAL;
  }
  /** I guess it should be in the middle */
  public PositionEnum getPosition() {
    return PositionEnum.MIDDLE;
  }
  public void controllerChanged(Object source) {
  }
}
